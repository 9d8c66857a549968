/*
 * Immutable event carrying the old and new value of a change, with the changed object as the
 * EventObject source; ValueChangeSupport builds one per change.
 */
package com.weibo.platform.commons.events;

import java.util.EventObject;

/**
 * 属性值变化事件，source为值发生变化的对象。
 *
 */

public class ValueChangeEvent<V> extends EventObject {

    private static final long serialVersionUID = 3362618466322862353L;

    private final V oldValue;

    private final V newValue;

    /**
     * @param source   值发生变化的对象
     * @param oldValue 变化前的值
     * @param newValue 变化后的值
     */
    public ValueChangeEvent(Object source, V oldValue, V newValue) {
        super(source);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public V getOldValue() {
        return oldValue;
    }

    public V getNewValue() {
        return newValue;
    }

    @Override
    public String toString() {
        // Uses the runtime class name and the source's own toString, e.g.
        // ValueChangeEvent[source=x, oldValue=a, newValue=b].
        return getClass().getSimpleName() + "[source=" + getSource() + ", oldValue=" + oldValue + ", newValue="
                + newValue + "]";
    }
}
