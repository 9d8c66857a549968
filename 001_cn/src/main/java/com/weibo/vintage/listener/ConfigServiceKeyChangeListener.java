package com.weibo.vintage.listener;

import com.weibo.vintage.model.NotifyAction;

import java.util.concurrent.Executor;

/**
 * 配置服务单个key变更的监听者。
 */
public interface ConfigServiceKeyChangeListener {

    /**
     * key的值有变更（或首次订阅）时回调；key被删除时value为null
     */
    void handleKeyChange(String groupId, String key, String value, NotifyAction notifyAction) throws Exception;

    /**
     * 执行回调的线程池；返回null时在client的心跳线程里回调
     */
    Executor getExecutor();
}
