/*
 * Tries to claim a scheduled task; true means the caller may run it.
 */
package com.weibo.ca.core.dao;

import com.weibo.ca.core.bean.Task;

public interface TaskDao {
	boolean getTask(Task task);
}
