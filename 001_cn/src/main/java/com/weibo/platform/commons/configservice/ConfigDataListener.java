package com.weibo.platform.commons.configservice;

import com.weibo.platform.commons.events.ValueChangeListener;

/**
 * 配置项值变化的监听器，继承自 ValueChangeListener 接口。
 */
public interface ConfigDataListener extends ValueChangeListener<String> {
    

}
