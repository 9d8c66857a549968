package com.weibo.vintage.listener;

import com.weibo.vintage.model.NotifyAction;

import java.util.concurrent.Executor;

/**
 * 配置服务分组数据变更的监听者。
 */
public interface ConfigServiceChangeListener {

    /**
     * 分组数据有变更（或首次订阅）时回调，data为该分组全部配置（Map&lt;String, String&gt;）
     */
    void handleDataChange(String groupId, Object data, NotifyAction notifyAction) throws Exception;

    /**
     * 执行回调的线程池；返回null时在client的心跳线程里回调
     */
    Executor getExecutor();
}
