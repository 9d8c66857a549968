package cn.galvevio.api.data.service;

import cn.galvevio.api.user.UserAttentions;

/**
 * Reads of a user's fans, paged by offset and count or bounded by keys.
 */
public interface FansHBaseService {

	/**
	 * 从it取全量粉丝
	 * @param uid
	 * @param offset
	 * @param count
	 * @return
	 */
	public UserAttentions getFans(long uid, int offset, int count);

	/**
	 * 从it取时间区间的粉丝
	 * @param uid
	 * @param startKey
	 * @param endKey
	 * @param offset
	 * @param count
	 * @return
	 */
	public UserAttentions getFansByKey(long uid, long startKey, long endKey, int offset, int count);

	/**
	 * 从it取time key区间的粉丝
	 * @param uid
	 * @param startKey
	 * @param endKey
	 * @param offset
	 * @param count
	 * @return
	 */
	public UserAttentions getFansBetweenKeys(long uid, byte[] startKey, byte[] endKey, int offset, int count);

	/**
	 * 按addtime分页获取粉丝，先获取addtime比time大的前count个,再获取addtime比time小的前count个,都是降序
	 *
	 * @param uid
	 * @param time
	 * @param count
	 * @return
	 */
	public long[] getFansByRegTime(long uid, long time, int count);
}
