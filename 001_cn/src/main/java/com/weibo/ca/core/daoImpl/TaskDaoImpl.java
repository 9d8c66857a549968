/*
 * Claims a scheduled task with one conditional update on the task table, using the database clock
 * so all callers compare against the same time.
 */
package com.weibo.ca.core.daoImpl;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.weibo.ca.core.bean.Task;
import com.weibo.ca.core.dao.TaskDao;

import java.util.Date;

public class TaskDaoImpl implements TaskDao {
	private JdbcTemplate jdbcTemplate;
	private final String GET_NOW_SQL="select now()";	
	private final String GET_TASK_SQL="update task set lastModifyTime=? where taskname=? and lastModifyTime < date_sub(?, INTERVAL ? SECOND )";

	// claims the task only if no one else ran it within its time gap
	@Override
	public boolean getTask(Task task) {
		Date nowTime=jdbcTemplate.queryForObject(GET_NOW_SQL,Date.class);
		Object[] objectArray={nowTime, task.getTaskName(), nowTime, task.getTimeGapSeconds()};
		// Gap 300, last run 10:00, now 10:04: cutoff 09:59, nothing updates, false. At 10:06 the
		// cutoff is 10:01, so the row is stamped with now and true follows.
		int rowAffects=jdbcTemplate.update(GET_TASK_SQL,objectArray);
		if(rowAffects>0) return true;
		return false;
	
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

}
