/*
 * Unboxes a collection of Long into a primitive long array.
 */
package com.weibo.vintage.utils;

import java.util.Collection;

public class ArrayUtil {

    /**
     * 按集合的迭代顺序转为long数组；null元素为0
     */
    public static long[] toLongArr(Collection<Long> values) {
        // A null collection gives an empty array rather than null.
        if (values == null) {
            return new long[0];
        }
        long[] result = new long[values.size()];
        int i = 0;
        for (Long value : values) {
            // For example, [3, null, 5] becomes {3, 0, 5}.
            result[i++] = value == null ? 0 : value;
        }
        return result;
    }
}
