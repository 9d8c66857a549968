/*
 * Converts id sequences between List, Collection, Set and long[], keeping or reversing their
 * order, and pages through an id list by position bounds. Most converters return null for null
 * input, while fetchFromIds returns an empty list.
 */
package cn.galvevio.dm.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionUtil {


	public static long[] listToArr(List<Long> list) {
		if (list == null) {
			return null;
		}
		long[] arr = new long[list.size()];
		int i = 0;
		// Unboxing a null element throws a NullPointerException.
		for (long l : list) {
			arr[i++] = l;
		}
		return arr;
	}

	public static long[] reverseListToArr(List<Long> list) {
		if (list == null) {
			return null;
		}
		long[] arr = new long[list.size()];
		// Fills from the end, so [1, 2, 3] becomes {3, 2, 1}.
		int i = list.size() - 1;
		for (long l : list) {
			arr[i--] = l;
		}
		return arr;
	}

	public static List<Long> reverseArrtoList(long[] arr) {
		if (arr == null) {
			return null;
		}
		List<Long> list = new ArrayList<Long>();
		for (int i = arr.length - 1; i >= 0; i--) {
			list.add(arr[i]);
		}
		return list;
	}

	public static List<Long> arrToList(long[] arr) {
		if (arr == null) {
			return null;
		}
		List<Long> list = new ArrayList<Long>();
		for (int i = 0; i < arr.length; i++) {
			list.add(arr[i]);
		}
		return list;
	}

    /**
     * Unlike its neighbours this is an instance method; the trailing comma is cut, so {3, 4} gives
     * "3,4".
     */
    public String arrToString(long[] values)
    {
        if(values == null || values.length == 0)
        {
            return "";
        }
        StringBuilder builder = new StringBuilder("");
        for(long v : values)
        {
            builder.append(v).append(",");
        }
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }

	public static long[] collectionToArr(Collection<Long> collection) {
		if (collection == null) {
			return null;
		}
		long[] arr = new long[collection.size()];
		int i = 0;
		for (long l : collection) {
			arr[i++] = l;
		}
		return arr;
	}

	public static Set<Long> arrToSet(long[] arr) {
		if (arr == null) {
			return null;
		}
		Set<Long> set = new HashSet<Long>();
		for (long id : arr) {
			set.add(id);
		}
		return set;
	}

	/**
	 * maxId fixes the first index, page and count shift it by (page - 1) * count, sinceId caps the
	 * last index, and at most count ids are taken; values of 0 or less mean no bound. Example: if
	 * the search for maxId returns 2 and the search for sinceId returns 4, page 1 and count 2 give
	 * start 2 and end 4, trimmed to end 3, so idAttr[2] and idAttr[3] are returned.
	 */
	public static List<Long> fetchFromIds(List<Long> ids, long sinceId,
			long maxId, int page, int count) {
		if (ids == null || ids.size() == 0) {
			return new ArrayList<Long>(0);
		}
		long[] idAttr = listToArr(ids);
		int start=0;
		int end = ids.size() - 1;

		if (maxId > 0) {
			int index = SearchUtil.indexedBinarySearchDesc(idAttr, maxId);
			if (index < 0) {
				// A negative result is read as -(insertion point) - 1, so -3 starts the page at
				// index 2.
				start = -1 * (index + 1);
			} else {
				start = index;
			}
		}

		start = start + (page - 1) * count;
		if (start >= ids.size()) {
			return new ArrayList<Long>(0);
		}

		if (sinceId > 0) {
			int index = SearchUtil.indexedBinarySearchDesc(idAttr, sinceId);
			if (index < 0) {
				// When sinceId is absent, end stops one before its insertion point; an exact match
				// keeps sinceId in the range.
				end = -1 * (index + 1) - 1;
			} else {
				end = index;
			}
		}
		if (start > end) {
			return new ArrayList<Long>(0);
		}
		if (end - start+1> count) {
			end = start + count-1;
		}
		List<Long> result = new ArrayList<Long>(end - start+1);
		for (int i = start; i <= end; i++) {
			result.add(idAttr[i]);
		}
		return result;
	}
	
    
}
