/*
 * Declares hooks for added, deleted and updated statuses, plus reads of each user's last status
 * either as full Status objects or as ids, for one uid or a batch.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.Status;

import java.util.Map;

/**
 * 用户最后一条微博(10065)
 * 
 */
public interface UserLastStatusService {
	/**
	 * @param status
	 */
	public void onAddStatus(Status status);

	/**
	 * 删除统计信息
	 */
	public void onDelStatus(Status status);

	public void onUpdateStatus(Status status);

	/**
	 * 获取指定前台用户一批用户的最后读到（10065）、login 信息 （暂时只用于login的10065）
	 */
	public Map<Long, Status> getLastStatuses(long[] uids);

	/**
	 * 获取指定前台用户一批用户的最后读到（10065）、login 信息 （暂时只用于login的10065）
	 */
	public long[] getLastStausIds(long[] uids);

	/**
	 * 获取最后一条微博时，不取cache，直接查数据库（用于浪尖页）
	 */
	public Map<Long, Long> getLastStatusIds(long[] uids);

	/**
	 * 获取指定前台用户最后读到 最后登陆（10065）
	 */
	public Status getLastStatus(long uid);
}
