/*
 * Declares tracking of each user's last status id: updates from Status objects or from an explicit
 * uid and sinceId, removal by status or by a long key, and single or batch reads.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.Status;

import java.util.Map;

public interface UserLastStatusIdService {
	/**
	 * @param status
	 */
	public void addStatus(Status status);

	public void setStatus(long uid, long sinceId);

	/**
	 * 删除统计信息
	 */
	public void delStatus(Status status);

	public void delStatus(long idx);

	public void updateStatus(Status status);

	/**
	 * 获取指定前台用户一批用户的最后读到（10065）、login 信息 （暂时只用于login的10065）
	 */
	public Map<Long, Long> getLastStatuses(long[] uids);

	/**
	 * 获取指定前台用户最后读到 最后登陆（10065）
	 */
	public long getLastStatus(long uid);
}
