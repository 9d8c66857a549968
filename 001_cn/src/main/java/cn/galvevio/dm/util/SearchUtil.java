package cn.galvevio.dm.util;

/**
 * 在降序排列的id数组中二分查找。
 */
public class SearchUtil {

	/**
	 * @return the index of key in ids (descending), or -(insertion point) - 1 when it is absent,
	 *         as java.util.Arrays.binarySearch does for ascending arrays
	 */
	public static int indexedBinarySearchDesc(long[] ids, long key) {
		int low = 0;
		int high = ids.length - 1;
		while (low <= high) {
			// The unsigned shift keeps the midpoint right even if low + high overflows int.
			int mid = (low + high) >>> 1;
			long midVal = ids[mid];
			if (midVal > key) {
				low = mid + 1;
			} else if (midVal < key) {
				high = mid - 1;
			} else {
				return mid;
			}
		}
		// For ids {9, 5, 2} and key 4, low ends at 2, so the result is -3.
		return -(low + 1);
	}
}
