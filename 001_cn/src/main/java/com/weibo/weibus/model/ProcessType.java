package com.weibo.weibus.model;

/**
 * 处理类型
 *
 */

public enum ProcessType {

    /**
     * 本地Dispatch
     */
    localDispatch,

    /**
     * 远程Dispatch
     */
    remoteDispatch,

    /**
     * 本地收集
     */
    collect
}
