package com.weibo.graph.util;

import java.util.Arrays;

/**
 * Growable list of primitive longs.
 */
public class LongArray {

    private long[] values;
    private int size;

    public LongArray(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("initialCapacity must >= 0: " + initialCapacity);
        }
        this.values = new long[initialCapacity];
    }

    /**
     * A copy of the given values.
     */
    public LongArray(long[] values) {
        this.values = values.clone();
        this.size = values.length;
    }

    /**
     * A copy of the other array's values.
     */
    public LongArray(LongArray other) {
        this.values = other.toArray();
        this.size = this.values.length;
    }

    public void add(long value) {
        if (size == values.length) {
            values = Arrays.copyOf(values, Math.max(8, size + (size >> 1) + 1));
        }
        values[size++] = value;
    }

    public long get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        return values[index];
    }

    public int size() {
        return size;
    }

    /**
     * A copy of the values, in the order they were added.
     */
    public long[] toArray() {
        return Arrays.copyOf(values, size);
    }

    @Override
    public String toString() {
        return Arrays.toString(toArray());
    }
}
