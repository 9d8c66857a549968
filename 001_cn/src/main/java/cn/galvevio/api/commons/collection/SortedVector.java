package cn.galvevio.api.commons.collection;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Distinct long ids in ascending order, at most maxSize of them: past that the smallest (oldest)
 * ids are dropped. Kept in memcache as a serialized object.
 */
public class SortedVector implements Serializable {

	private static final long serialVersionUID = -3184640917356625318L;

	/** Cap of a vector made with no size given. */
	private static final int DEFAULT_MAX_SIZE = 200;

	private long[] items;
	private int len;
	private final int maxSize;

	public SortedVector() {
		this(0, DEFAULT_MAX_SIZE);
	}

	/**
	 * An empty vector with room for initialSize ids before it grows.
	 */
	public SortedVector(int initialSize, int maxSize) {
		this.maxSize = maxSize;
		// The initial capacity is clamped to 0..maxSize, so a negative size gives an empty array.
		this.items = new long[Math.max(0, Math.min(initialSize, maxSize))];
		this.len = 0;
	}

	/**
	 * Takes the first len ids of the array, in any order; duplicates are kept once and only the
	 * maxSize largest stay.
	 */
	public SortedVector(int len, int maxSize, long[] ids) {
		this.maxSize = maxSize;
		int n = ids == null ? 0 : Math.max(0, Math.min(len, ids.length));
		// Copies so the caller's array is left as it was, unlike SortedObjectVector.
		long[] sorted = n == 0 ? new long[0] : Arrays.copyOf(ids, n);
		Arrays.sort(sorted);
		int distinct = 0;
		for (int i = 0; i < sorted.length; i++) {
			// Dedups in place over the sorted copy; the first distinct slots are rewritten.
			if (distinct == 0 || sorted[distinct - 1] != sorted[i]) {
				sorted[distinct++] = sorted[i];
			}
		}
		// For example 250 distinct ids with maxSize 200 give from = 50, keeping the 200 largest.
		int from = Math.max(0, distinct - Math.max(0, maxSize));
		this.items = Arrays.copyOfRange(sorted, from, distinct);
		this.len = this.items.length;
	}

	/**
	 * Adds the id unless present. On a full vector the smallest id goes, which may be this one.
	 */
	public void add(long id) {
		// Searches only the first len slots, since slots past len hold stale ids.
		int pos = Arrays.binarySearch(items, 0, len, id);
		if (pos >= 0 || maxSize <= 0) {
			return;
		}
		int insert = -pos - 1;
		if (len >= maxSize) {
			// The id is smaller than all ids of a full vector, so it is not kept.
			if (insert == 0) {
				return;
			}
			// drop the smallest, shifting the ids below the insert point down by one
			System.arraycopy(items, 1, items, 0, insert - 1);
			items[insert - 1] = id;
			return;
		}
		if (len == items.length) {
			// Grows by about half, at least to 8 and never past maxSize. For example len 8 grows
			// to 13.
			items = Arrays.copyOf(items, Math.min(maxSize, Math.max(8, len + (len >> 1) + 1)));
		}
		System.arraycopy(items, insert, items, insert + 1, len - insert);
		items[insert] = id;
		len++;
	}

	public void delete(long id) {
		int pos = Arrays.binarySearch(items, 0, len, id);
		if (pos < 0) {
			return;
		}
		System.arraycopy(items, pos + 1, items, pos, len - pos - 1);
		// The stale last slot is left as it is; reads stop at len.
		len--;
	}

	/**
	 * A copy of the ids, ascending.
	 */
	public long[] getActualItems() {
		return Arrays.copyOf(items, len);
	}

	@Override
	public String toString() {
		return "SortedVector[len=" + len + ", max=" + maxSize + ", " + Arrays.toString(getActualItems()) + "]";
	}
}
