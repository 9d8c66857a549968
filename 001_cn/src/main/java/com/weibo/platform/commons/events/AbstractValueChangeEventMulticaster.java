/*
 * Keeps registered listeners in a list, skipping duplicates, and hands out read-only views of it;
 * subclasses supply onValueChange to broadcast.
 */
package com.weibo.platform.commons.events;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 提供注册监听器功能和获取所有注册监听器的功能。
 *
 */

public abstract class AbstractValueChangeEventMulticaster<V, L extends ValueChangeListener<V>> implements
        ValueChangeEventMulticaster<V, L> {

    protected List<L> listeners = new LinkedList<L>();

    @Override
    public synchronized void registerListener(L listener) {
        // contains compares by equals, and synchronized keeps this check and the add together
        // between concurrent registrations.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public List<L> getListeners() {
        return Collections.unmodifiableList(listeners);
    }
}
