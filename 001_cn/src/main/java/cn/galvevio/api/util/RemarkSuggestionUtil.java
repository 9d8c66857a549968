/*
 * Builds cache keys by appending a type suffix to a decimal id; for example, 42 and ".rms" give
 * "42.rms".
 */
package cn.galvevio.api.util;

import org.apache.commons.lang.ArrayUtils;

public class RemarkSuggestionUtil {
	public static final String REMARK_SUGGESTIONS_SUFFIX = ".rms";

	public static String getCacheKey(long rawKey, String type) {
		return rawKey + type;
	}
	
	public static String[] getCacheMultiKey(long[] rawKeys, String type) {
		String[] rst = null;
		// Null or empty input returns null.
		if (ArrayUtils.isNotEmpty(rawKeys)) {
			rst = new String[rawKeys.length];
			int i = 0;
			for (long rkey : rawKeys) {
				rst[i++] = getCacheKey(rkey, type);
			}
		}
		return rst;
	}

}
