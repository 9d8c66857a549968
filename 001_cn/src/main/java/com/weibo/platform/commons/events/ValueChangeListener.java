package com.weibo.platform.commons.events;

/**
 * 属性值变化事件监听者接口
 *
 */

public interface ValueChangeListener<V> {
    /**
     * 执行属性变化检测逻辑
     */
    void onValueChange(ValueChangeEvent<V> event);
}
