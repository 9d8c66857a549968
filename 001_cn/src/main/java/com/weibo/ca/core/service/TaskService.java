package com.weibo.ca.core.service;

import com.weibo.ca.core.bean.Task;

/**
 * Scheduled job run at each period start to assign and check tasks.
 */
public interface TaskService {

    /**
     * 定时任务， 在每个周期开始时进行任务分配、检测
     *
     * @param task
     * @return
     */
    public boolean getTask(Task task);
}
