package com.weibo.platform.commons.events;

import java.util.List;

/**
 * 事件多点广播器
 *
 */

public interface ValueChangeEventMulticaster<V, L extends ValueChangeListener<V>> {

    /**
     * 注册事件监听器
     *
     * @param listener 事件监听器
     */
    void registerListener(L listener);

    /**
     * 触发属性变化事件，并广播给所有的监听者。
     *
     * @param event 属性变化事件对象
     */
    void onValueChange(ValueChangeEvent<V> event);

    /**
     * 获取所有已注册的监听者。
     *
     * @return 监听者不可变列表
     */
    List<L> getListeners();
}
