/*
 * Pairs a status id with an expire value, ordered by expire, with equality and hashing based on id
 * alone.
 */
package com.weibo.api.data.status.model;

import java.io.Serializable;

public class TopStatusIndex implements Serializable, Comparable<TopStatusIndex> {
    private static final long serialVersionUID = -900981114973305951L;
    public long id;
    public long expire;

    public TopStatusIndex(long id, long expire) {
        this.id = id;
        this.expire = expire;
    }

    @Override
    public int compareTo(TopStatusIndex o) {
        // A later expire sorts first, so 200 against 100 gives -1. Equal expires compare as 0 even
        // when the ids differ.
        return expire == o.expire ? 0 : expire > o.expire ? -1 : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TopStatusIndex)) return false;
        final TopStatusIndex other = (TopStatusIndex) o;
        return id == other.id;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Starts at 17 and adds 37*17 plus the folded id, so id 1 hashes to 647.
        result += 37*result + (int)(id^(id>>>32));
        return result;
    }
}
