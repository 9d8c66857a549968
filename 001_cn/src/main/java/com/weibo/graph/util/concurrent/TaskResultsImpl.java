/*
 * Stores the outcome of each finished task in a fixed-size array, either its value or the
 * Throwable it threw, in the order they are added. Readers walk it once with next and getAsObject.
 * A stored Throwable is thrown again, wrapped in ConcurrentExecutionException.
 */
package com.weibo.graph.util.concurrent;

import com.google.common.base.Preconditions;

public class TaskResultsImpl<R> implements TaskResults<R> {
    /**
     * Holds both result values and Throwables, so its element type is Object.
     */
    Object[] elementData;
    private int size;
    /**
     * Starts at -1 so that the first next call moves to index 0.
     */
    private int cursor = -1;

    public TaskResultsImpl(int capacity) {
        Preconditions.checkArgument(capacity >= 0, "capacity must >= 0");
        elementData = new Object[capacity];
    }

    @Override
    public int size() {
        return size;
    }

    public boolean addTaskResult(R r) {
        // Throws IndexOutOfBoundsException once the capacity given to the constructor is full.
        Preconditions.checkElementIndex(size, elementData.length);
        elementData[size++] = r;
        return true;
    }

    public boolean addTaskException(Throwable exception) {
        Preconditions.checkElementIndex(size, elementData.length);
        elementData[size++] = exception;
        return true;
    }

    @Override
    public boolean next() {
        // The cursor is never reset, so the results can only be walked once.
        return ++cursor < size;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R getAsObject() throws ConcurrentExecutionException {
        // Fails if next has not been called first, or if it has already returned false.
        Preconditions.checkElementIndex(cursor, size);
        Object resultOrException = elementData[cursor];
        if (resultOrException instanceof Throwable) {
            throw new ConcurrentExecutionException((Throwable) resultOrException);
        }
        return (R) resultOrException;
    }

}
