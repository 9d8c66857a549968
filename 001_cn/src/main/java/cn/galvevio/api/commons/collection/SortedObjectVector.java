package cn.galvevio.api.commons.collection;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Distinct items (Comparable) in ascending natural order, at most maxSize of them: past that the smallest are
 * dropped. Items equal by compareTo count as the same item. Kept in memcache as a serialized
 * object.
 */
public class SortedObjectVector<T> implements Serializable {

	/**
	 * Kept fixed so vectors already serialized in memcache still read back; changing fields must
	 * stay compatible with it.
	 */
	private static final long serialVersionUID = 2791336745182054633L;

	/** Cap of a vector made with no size given, unless more items are given. */
	private static final int DEFAULT_MAX_SIZE = 200;

	/**
	 * items[0, len) is ascending, distinct and non-null; slots past len are null or unused.
	 */
	private Object[] items;
	private int len;
	private final int maxSize;
	/** Component type of the arrays handed out; null until known from the items. */
	private Class<?> itemType;

	/**
	 * All the given items (none for null), capped at 200 or at their number when larger.
	 */
	public SortedObjectVector(T[] items) {
		// For example 5 items give a cap of 200, and 300 items a cap of 300.
		this(items == null ? 0 : items.length, Math.max(DEFAULT_MAX_SIZE, items == null ? 0 : items.length), items);
	}

	/**
	 * Takes the first len items of the array, in any order, and sorts them in place, ascending with
	 * nulls last, so that the caller's array reads in the vector's order; only the maxSize largest stay.
	 */
	public SortedObjectVector(int len, int maxSize, T[] items) {
		this.maxSize = maxSize;
		// Taken from the runtime array so getActualItems can hand out the same array type, such as
		// String[].
		this.itemType = items == null ? null : items.getClass().getComponentType();
		int n = items == null ? 0 : Math.max(0, Math.min(len, items.length));
		if (n > 0) {
			Arrays.sort(items, 0, n, new Comparator<T>() {
				public int compare(T a, T b) {
					// Nulls sort last so the loop below can stop at the first null.
					return a == null ? (b == null ? 0 : 1) : b == null ? -1 : SortedObjectVector.this.compare(a, b);
				}
			});
		}
		Object[] distinct = new Object[n];
		int count = 0;
		// Stops at the first null; after the sort every later slot is null too.
		for (int i = 0; i < n && items[i] != null; i++) {
			if (count == 0 || compare(distinct[count - 1], items[i]) != 0) {
				distinct[count++] = items[i];
			}
		}
		// A negative maxSize keeps nothing. For example 250 distinct items with maxSize 200 give
		// from = 50, so the 200 largest stay.
		int from = Math.max(0, count - Math.max(0, maxSize));
		this.items = Arrays.copyOfRange(distinct, from, count);
		this.len = this.items.length;
	}

	/**
	 * Adds the item unless an equal one is present. On a full vector the smallest goes, which may
	 * be this one; false when nothing changed.
	 */
	public boolean add(T item) {
		// A vector with maxSize 0 or less can never hold anything.
		if (item == null || maxSize <= 0) {
			return false;
		}
		int pos = search(item);
		if (pos >= 0) {
			return false;
		}
		int insert = -pos - 1;
		if (len >= maxSize) {
			// The item is smaller than everything in a full vector, so it would be the one
			// dropped.
			if (insert == 0) {
				return false;
			}
			// Drops items[0] and shifts the smaller items down. For example a full [2, 4, 6] plus
			// 5 gives insert 2 and becomes [4, 5, 6].
			System.arraycopy(items, 1, items, 0, insert - 1);
			items[insert - 1] = item;
			return true;
		}
		if (len == items.length) {
			// Grows by about half, at least to 8 and never past maxSize. For example len 8 grows
			// to 13.
			items = Arrays.copyOf(items, Math.min(maxSize, Math.max(8, len + (len >> 1) + 1)));
		}
		System.arraycopy(items, insert, items, insert + 1, len - insert);
		items[insert] = item;
		len++;
		return true;
	}

	/**
	 * Removes the item equal to this one; false when there was none.
	 */
	public boolean delete(T item) {
		if (item == null) {
			return false;
		}
		int pos = search(item);
		if (pos < 0) {
			return false;
		}
		System.arraycopy(items, pos + 1, items, pos, len - pos - 1);
		// Clears the freed slot so the removed item isn't still referenced.
		items[--len] = null;
		return true;
	}

	public int getLen() {
		return len;
	}

	/**
	 * A copy of the items, ascending, as an array of their common class.
	 */
	@SuppressWarnings("unchecked")
	public T[] getActualItems() {
		T[] copy = (T[]) Array.newInstance(componentType(), len);
		System.arraycopy(items, 0, copy, 0, len);
		return copy;
	}

	/**
	 * The items, ascending, as a read-only list.
	 */
	@SuppressWarnings("unchecked")
	public List<T> getItems() {
		List<T> list = new ArrayList<T>(len);
		for (int i = 0; i < len; i++) {
			list.add((T) items[i]);
		}
		return Collections.unmodifiableList(list);
	}

	/**
	 * The given array's type when all items fit it, else the nearest superclass of them all.
	 */
	private Class<?> componentType() {
		Class<?> type = itemType;
		for (int i = 0; i < len; i++) {
			if (type == null) {
				type = items[i].getClass();
			}
			// Ends at Object at the latest, since every item is an Object. For example Integer and
			// Long meet at Number, which is not Comparable, so the array becomes Comparable[].
			while (!type.isInstance(items[i])) {
				type = type.getSuperclass();
			}
		}
		return type != null && Comparable.class.isAssignableFrom(type) ? type : Comparable.class;
	}

	/**
	 * Returns the index, or -(insertion point) - 1 like Arrays.binarySearch, over items[0, len)
	 * only.
	 */
	private int search(T item) {
		int low = 0;
		int high = len - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int cmp = compare(items[mid], item);
			if (cmp < 0) {
				low = mid + 1;
			} else if (cmp > 0) {
				high = mid - 1;
			} else {
				return mid;
			}
		}
		return -(low + 1);
	}

	@SuppressWarnings("unchecked")
	private int compare(Object a, T b) {
		// Throws ClassCastException when items aren't mutually Comparable.
		return ((Comparable<Object>) a).compareTo(b);
	}

	@Override
	public String toString() {
		return "SortedObjectVector[len=" + len + ", max=" + maxSize + ", " + Arrays.toString(Arrays.copyOf(items, len))
				+ "]";
	}
}
