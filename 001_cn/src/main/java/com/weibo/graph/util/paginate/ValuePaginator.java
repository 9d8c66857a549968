package com.weibo.graph.util.paginate;

import java.util.Collections;
import java.util.List;

/**
 * Cuts a list of values into pages of a fixed size; pages count from 1.
 */
public class ValuePaginator<T> {

    private final List<? extends T> values;
    private final int pageSize;

    public ValuePaginator(List<? extends T> values, int pageSize) {
        if (values == null) {
            throw new NullPointerException("values");
        }
        if (pageSize <= 0) {
            throw new IllegalArgumentException("pageSize must > 0: " + pageSize);
        }
        this.values = values;
        this.pageSize = pageSize;
    }

    /**
     * The values of the page, in list order; empty for a page before the first or past the last.
     * A view of the list, so it follows changes of the list.
     */
    public List<T> page(int pageNo) {
        if (pageNo < 1) {
            return Collections.emptyList();
        }
        long from = (long) (pageNo - 1) * pageSize;
        int size = values.size();
        if (from >= size) {
            return Collections.emptyList();
        }
        int to = (int) Math.min(size, from + pageSize);
        return Collections.<T>unmodifiableList(values.subList((int) from, to));
    }

    /**
     * Number of values over all pages.
     */
    public int recordCount() {
        return values.size();
    }
}
