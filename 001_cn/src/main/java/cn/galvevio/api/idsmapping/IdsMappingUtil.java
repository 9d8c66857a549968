/*
 * Formats string arrays, or the name fields of ResponseInfo.Node arrays, as bracketed
 * comma-separated lists, and tests array membership with equals.
 */
package cn.galvevio.api.idsmapping;

/**
 * ids mapping过滤器用到的数组工具
 */
public class IdsMappingUtil {

	public static String arrayToString(String[] array) {
		return join(array);
	}

	public static String arrayToString(ResponseInfo.Node[] nodes) {
		if (nodes == null) {
			return "null";
		}
		String[] names = new String[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			// A null node contributes a null name, which join prints as "null"; for example {n1,
			// null} gives "[n1,null]".
			names[i] = nodes[i] == null ? null : nodes[i].name;
		}
		return join(names);
	}

	public static boolean isInArray(String[] array, String value) {
		// Null entries in the array never match, because equals is called on value.
		if (array == null || value == null) {
			return false;
		}
		for (String s : array) {
			if (value.equals(s)) {
				return true;
			}
		}
		return false;
	}

	private static String join(String[] array) {
		if (array == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(array[i]);
		}
		return sb.append("]").toString();
	}
}
