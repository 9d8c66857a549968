/*
 * Holds a single value and sends a ValueChangeEvent to listeners when setValue changes it. The
 * swap happens under the object lock. The equality test and the notification happen outside it,
 * over a copy of the inherited listeners list.
 */
package com.weibo.platform.commons.events;

import cn.galvevio.api.commons.util.ApiLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 持有一个值，值变化时向所有注册的监听者广播ValueChangeEvent，事件的source为本对象。
 * <p>
 * 值不变（equals）时不广播；监听者在设置值的线程中依次执行，一个监听者出错不影响其他监听者。
 * 序列化时只保存值，不保存监听者。
 */

public class ValueChangeSupport<V> extends AbstractValueChangeEventMulticaster<V, ValueChangeListener<V>> implements
        Serializable {

    private static final long serialVersionUID = -6049522935883326380L;

    /**
     * Volatile, so getValue sees the latest value without taking the lock.
     */
    private volatile V value;

    /**
     * @param value 初始值，不触发事件；null表示尚未初始化
     */
    public ValueChangeSupport(V value) {
        this.value = value;
    }

    public V getValue() {
        return value;
    }

    /**
     * 设置新值，值有变化时广播事件。
     *
     * @param newValue 新值
     */
    public void setValue(V newValue) {
        V oldValue;
        synchronized (this) {
            oldValue = this.value;
            this.value = newValue;
        }
        // Null-safe comparison: null to null and equal values skip the event, e.g. setting "a"
        // twice notifies once.
        if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
            onValueChange(new ValueChangeEvent<V>(this, oldValue, newValue));
        }
    }

    @Override
    public void onValueChange(ValueChangeEvent<V> event) {
        List<ValueChangeListener<V>> snapshot;
        // registerListener同步在本对象上，取快照后在锁外通知
        synchronized (this) {
            snapshot = new ArrayList<ValueChangeListener<V>>(listeners);
        }
        for (ValueChangeListener<V> listener : snapshot) {
            // Only RuntimeException is caught and logged, so one failing listener does not stop
            // the rest; Errors still propagate.
            try {
                listener.onValueChange(event);
            } catch (RuntimeException e) {
                ApiLogger.error("ValueChangeSupport listener " + listener + " failed on " + event, e);
            }
        }
    }
}
