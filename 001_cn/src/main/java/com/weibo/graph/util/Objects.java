package com.weibo.graph.util;

import com.google.common.base.MoreObjects;

/**
 * toString helpers of the graph models: ClassName{field=value, ...}.
 */
public final class Objects {

    private Objects() {
    }

    /**
     * Named after the object's class.
     */
    public static MoreObjects.ToStringHelper toStringHelper(Object self) {
        return MoreObjects.toStringHelper(self);
    }

    public static MoreObjects.ToStringHelper toStringHelper(Class<?> clazz) {
        return MoreObjects.toStringHelper(clazz);
    }
}
