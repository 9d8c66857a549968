package cn.galvevio.api.data.service;

import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.user.UserFriendShipCarrier;

/**
 * Writes and reads of fan relations. addFans has two overloads: one user with many fans, and many
 * users with one fan.
 */
public interface FansHbaseRPC {

	/**
	 * 添加粉丝
	 * @param uid
	 * @param fanUid
	 * @return
	 */
	public boolean addFans(long uid, long[] fanUid, long addTime, int source, long regTime);

	/**
	 * 添加粉丝
	 * @param uid
	 * @param fanUid
	 * @return
	 */
	public boolean addFans(long[] uid, long fanUid, long addTime, int source, long regTime);

	/**
	 * 删除粉丝
	 * @param uid
	 * @param fanUid
	 * @return
	 */
	public boolean delFans(long uid, long fanUid, long addTime);

	/**
	 * 获取粉丝属性
	 * @param uid
	 * @return
	 */
	public UserFriendShipCarrier getFansAttributes(long uid);

	/**
	 * 按offset和count获取粉丝
	 * @param uid
	 * @param offset
	 * @param count
	 * @return
	 */
	public long[] getFansUidByCount(long uid, int offset, int count, boolean[] flag);

	/**
	 * 按offset和count获取粉丝
	 * @param uid
	 * @param offset
	 * @param count
	 * @return
	 */
	public UserAttentions getFansByCount(long uid, int offset, int count);

	/**
	 * 按照时间区间查找粉丝
	 */
	public UserFriendShipCarrier getFansBetweenAddtimes(long attentionUid, long startTime, long endTime, int offset,
			int count);

}
