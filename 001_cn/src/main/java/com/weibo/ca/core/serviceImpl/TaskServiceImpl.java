/*
 * Passes task lookups straight to the injected TaskDao, which has to be set through setTaskDao
 * before getTask is called.
 */
package com.weibo.ca.core.serviceImpl;

import com.weibo.ca.core.bean.Task;
import com.weibo.ca.core.dao.TaskDao;
import com.weibo.ca.core.service.TaskService;

public class TaskServiceImpl implements TaskService{
	
	private TaskDao taskDao;
	@Override
	public boolean getTask(Task task) {
		return taskDao.getTask(task);
	}
	public void setTaskDao(TaskDao taskDao) {
		this.taskDao = taskDao;
	}
	
}
