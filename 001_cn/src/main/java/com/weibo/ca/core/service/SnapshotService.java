/*
 * A single scheduled job that persists resource data and may be interrupted.
 */
package com.weibo.ca.core.service;

public interface SnapshotService {

    /**
     * 定时任务，进行持久化资源表操作
     */
    public void snapshotResW() throws InterruptedException;
}
