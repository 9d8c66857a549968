package cn.galvevio.api.commons.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数组与集合的转换、裁剪等工具。Null arrays and collections are read as empty unless a method
 * says otherwise.
 */
public class ArrayUtil {

	public static long[] toLongArr(Collection<Long> values) {
		if (values == null || values.isEmpty()) {
			return new long[0];
		}
		long[] result = new long[values.size()];
		int i = 0;
		for (Long value : values) {
			// Unboxing: a null element throws NullPointerException.
			result[i++] = value;
		}
		return result;
	}

	/**
	 * Boxes the array, e.g. for Arrays.asList or StringUtils.join.
	 */
	public static Long[] toLongArr(long[] values) {
		if (values == null) {
			return new Long[0];
		}
		Long[] result = new Long[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i];
		}
		return result;
	}

	public static int[] toIntArr(Collection<Integer> values) {
		if (values == null) {
			return new int[0];
		}
		int[] result = new int[values.size()];
		int i = 0;
		for (Integer value : values) {
			result[i++] = value;
		}
		return result;
	}

	/**
	 * Each piece is trimmed and parsed; one that is not a number throws NumberFormatException.
	 */
	public static long[] toRawLongArr(String[] strs) {
		if (strs == null) {
			return new long[0];
		}
		long[] result = new long[strs.length];
		for (int i = 0; i < strs.length; i++) {
			result[i] = Long.parseLong(strs[i].trim());
		}
		return result;
	}

	/**
	 * Each piece is trimmed and parsed; one that is not a number throws NumberFormatException.
	 */
	public static int[] toRawIntArr(String[] strs) {
		if (strs == null) {
			return new int[0];
		}
		int[] result = new int[strs.length];
		for (int i = 0; i < strs.length; i++) {
			result[i] = Integer.parseInt(strs[i].trim());
		}
		return result;
	}

	/**
	 * A new modifiable list in array order.
	 */
	public static List<Long> arrayToList(long[] values) {
		if (values == null) {
			return new ArrayList<Long>();
		}
		List<Long> result = new ArrayList<Long>(values.length);
		for (long value : values) {
			result.add(value);
		}
		return result;
	}

	/**
	 * A new modifiable set, so callers may retainAll or add to it.
	 */
	public static Set<Long> arrayToSet(long[] values) {
		if (values == null) {
			return new HashSet<Long>();
		}
		// Capacity above n/0.75, so n values fit under the default load factor without a rehash;
		// 30 values give 41.
		Set<Long> result = new HashSet<Long>(values.length * 4 / 3 + 1);
		for (long value : values) {
			result.add(value);
		}
		return result;
	}

	/**
	 * The values joined by commas, e.g. "a,b"; the form picids are stored in.
	 */
	public static String arrayToString(String[] values) {
		return arrayToString(values, ",");
	}

	/**
	 * Null gives "".
	 */
	public static String arrayToString(String[] values, String separator) {
		if (values == null || values.length == 0) {
			return "";
		}
		// 16 characters per value is only an estimate; the builder grows when values are longer.
		StringBuilder sb = new StringBuilder(values.length * 16);
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * The ids joined by commas without brackets, e.g. "11,12"; toRawLongArr of the split text gives
	 * the ids back.
	 */
	public static String toSimpleString(long[] values) {
		if (values == null || values.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(values.length * 17);
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * For logs and toString: "[1,2]"; null gives "null".
	 */
	public static String longArrToPrintableString(long[] values) {
		if (values == null) {
			return "null";
		}
		return new StringBuilder(values.length * 17 + 2).append('[').append(toSimpleString(values)).append(']')
				.toString();
	}

	/**
	 * For logs and toString: "[a,b]"; null gives "null".
	 */
	public static String stringArrToPrintableString(String[] values) {
		if (values == null) {
			return "null";
		}
		return new StringBuilder(values.length * 16 + 2).append('[').append(arrayToString(values, ","))
				.append(']').toString();
	}

	/**
	 * The ids of values that are not in excluded, in their order.
	 */
	public static long[] removeAll(long[] values, Collection<Long> excluded) {
		if (values == null) {
			return new long[0];
		}
		if (excluded == null || excluded.isEmpty()) {
			// A copy, so this method never returns the caller's array, even when nothing is
			// removed.
			return values.clone();
		}
		long[] result = new long[values.length];
		int len = 0;
		for (long value : values) {
			if (!excluded.contains(value)) {
				result[len++] = value;
			}
		}
		// Trimmed only when something was removed; 5 values with 2 excluded give a copy of length
		// 3.
		return len == result.length ? result : Arrays.copyOf(result, len);
	}

	public static long[] removeAll(long[] values, long[] excluded) {
		// The set gives fast contains lookups in the loop instead of scanning excluded once per
		// value.
		return removeAll(values, arrayToSet(excluded));
	}

	/**
	 * Reverses the array in place.
	 */
	public static void reverse(long[] values) {
		if (values == null) {
			return;
		}
		// The indexes meet in the middle; in an odd-length array the middle element stays where it
		// is.
		for (int i = 0, j = values.length - 1; i < j; i++, j--) {
			long tmp = values[i];
			values[i] = values[j];
			values[j] = tmp;
		}
	}

	/**
	 * The last n values in reverse order: for an ascending array, the n largest, largest first. n
	 * is capped at the array length.
	 */
	public static long[] reverseCopy(long[] values, int n) {
		if (values == null || n <= 0) {
			return new long[0];
		}
		int count = Math.min(n, values.length);
		long[] result = new long[count];
		for (int i = 0; i < count; i++) {
			// [1,2,3,4,5] with n 2 gives [5,4].
			result[i] = values[values.length - 1 - i];
		}
		return result;
	}

	/**
	 * The first limit values; the array itself when it is not longer than that.
	 */
	public static long[] getLimited(long[] values, int limit) {
		if (values == null) {
			return new long[0];
		}
		// A negative limit means no limit. Here the caller's own array comes back, not a copy, so
		// writing into the result changes it.
		if (limit < 0 || values.length <= limit) {
			return values;
		}
		return Arrays.copyOf(values, limit);
	}

	/**
	 * Adds id to an ascending array and keeps its largest max values, so the oldest ids go first.
	 * An id already present leaves the contents as they are. The input array is not changed.
	 */
	public static long[] addTo(long[] values, long id, int max) {
		if (values == null) {
			values = new long[0];
		}
		// binarySearch needs ascending order, and sorting a copy leaves the caller's array as it
		// was.
		long[] sorted = values.clone();
		Arrays.sort(sorted);
		int index = Arrays.binarySearch(sorted, id);
		long[] result;
		if (index >= 0) {
			result = sorted;
		} else {
			// For a missing key binarySearch returns -(insertion point)-1; -3 means insert at
			// index 2.
			int insert = -index - 1;
			result = new long[sorted.length + 1];
			System.arraycopy(sorted, 0, result, 0, insert);
			result[insert] = id;
			System.arraycopy(sorted, insert, result, insert + 1, sorted.length - insert);
		}
		if (max >= 0 && result.length > max) {
			// The smallest ids are dropped from the front; [1,3,5] plus 4 with max 3 gives
			// [3,4,5]. A negative max means no cap, and 0 gives an empty array.
			result = Arrays.copyOfRange(result, result.length - max, result.length);
		}
		return result;
	}

	/**
	 * For an ascending list, the index of the first element not smaller than key, i.e. the number
	 * of elements smaller than key; list.size() when all are smaller.
	 */
	public static <T extends Comparable<? super T>> int binarySearchForInsert(List<? extends T> list, T key) {
		int low = 0;
		int high = list.size();
		while (low < high) {
			// The unsigned shift keeps mid correct even when low + high overflows int.
			int mid = (low + high) >>> 1;
			// On an equal element high moves down, so the first of several equal keys is found;
			// [1,3,3,5] with key 3 gives 1.
			if (list.get(mid).compareTo(key) < 0) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		return low;
	}
}
