package com.weibo.api.data.status.service;

import com.weibo.api.data.status.model.SortMode;

import java.util.List;

/**
 * 访问feed的历史记录
 * 
 */
public interface AccessRecordService {
	
	/**
	 * 添加记录
	 */
	void addRecord(long uid, long id, SortMode mode);
	
	/**
	 * 获取历史访问记录
	 */
	List<Long> getRecords(long uid, SortMode mode);
}
