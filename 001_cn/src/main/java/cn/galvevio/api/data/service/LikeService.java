package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.Attitude;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.LikeType;
import cn.galvevio.api.data.service.impl.LikeServiceImpl;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Likes ("attitudes") on statuses and other objects. Each change has a store method and a matching
 * cache method.
 */
public interface LikeService {
	/**
	 * 给mid点赞的uid+1
	 * @param attitude
	 * @param checkExist 是否检查already like
	 * @param hasAttitude 是否需要考虑点赞状态
	 */
	@Deprecated
	public int like(Attitude attitude, boolean checkExist, boolean hasAttitude);

	/**
	 * Preferred over the deprecated three-argument form. The Attitude carries all inputs.
	 */
	public int like(Attitude attitude);

	/**
	 * Applies only the cache side of like. Call it alongside like so the cache matches storage.
	 */
	public void likeCache(Attitude attitude);

	/**
	 * 给mid点赞的uid-1
	 * @param attitude
	 * @param checkExist
	 * @param hasAttitude
	 * @return
	 */
	public int unlike(Attitude attitude, boolean checkExist, boolean hasAttitude);

	/**
	 * Counterpart of like(Attitude) and reverses it.
	 */
	public int unlike(Attitude attitude);

	/**
	 * Cache-only counterpart of unlikeCache. Keep it paired with unlike.
	 */
	public void unlikeCache(Attitude attitude);

	/**
	 *
	 * @param attitude
	 * @param changeCount
	 * @param recomLike
	 * @return
	 */
	@Deprecated
	public int likeStatus(Attitude attitude, boolean changeCount,
                                boolean recomLike,boolean changeRoll);

	/**
	 * Replaces the deprecated form that took flags for count change, recommendation and roll.
	 */
	public int likeStatus(Attitude attitude);

	/**
	 *
	 * @param attitude
	 * @return
	 */
	public int unlikeStatus(Attitude attitude);

	/**
	 * Cache-only versions of likeStatus and unlikeStatus. Pair each with its storage call.
	 */
	public void likeStatusCache(Attitude attitude);

	/**
	 * Cache-only counterpart of unlikeStatus(Attitude).
	 */
	public void unlikeStatusCache(Attitude attitude);

	/**
	 * uid like mids via uid
	 * @param uid
	 * @return <sourceMid, count>
	 */
	public Map<Integer, Integer> likeByMeCount(long uid);

	/**
	 * 拿到喜欢mid列表
	 * @param mid
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public List<Long> objectLikeList(long mid, int pageNum, int pageSize);

	/**
	 * Likes made by uid, restricted to the given source mids, one page at a time.
	 */
	public Map<Long, Long> likeByMeList(long uid, Set<Integer> srcMids, int pageNum,
                                              int pageSize);

	/**
	 * @param uid
	 * @param srcMids
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public Map<Integer, Map<Long, Long>> likeByMeMixTimelineList(long uid,
                                                                       Set<Integer> srcMids, int pageNum, int pageSize);

	/**
	 * 批量得到用户赞的id, 赞后的id此处是status, 所以返回mids
	 * @param uids
	 * @param srcMids
	 * @param count
	 * @return
	 */
	public Map<Long, List<Long>> getLikeByMeBatch(long[] uids,
                                                        Set<Integer> srcMids, int count);

	/**
	 * Read from cache only, up to count ids.
	 */
	public List<Long> getLikeByMeIdsCache(long uid, int count);

	/**
	 * One TreeSet per entry, so the types within each set come out in sorted order and without
	 * duplicates.
	 */
	public List<TreeSet<LikeType>> likeByMeTypes(long uid, Set<Integer> srcMids,
                                                       int count);

	/**
	 * 批量得到某用户喜欢的sids
	 * @param mids
	 * @return
	 */
	public Map<Long, List<IdFlag>> getObjectLikeListBatch(long[] mids);

	/**
	 * Same as the single-argument form, with the list per mid capped at count.
	 */
	public Map<Long, List<IdFlag>> getObjectLikeListBatch(long[] mids, int count);

	/**
	 * Returns only ids, without the flags that getObjectLikeListBatch carries.
	 */
	public Map<Long, List<Long>> getObjectLikeIdsBatch(long[] mids, int count);

	/**
	 * 检测用户是否已经喜欢某mid
	 * @param uid
	 * @param objectIds
	 * @return
	 */
	public Map<Long, Boolean> checkLikeExists(long uid,
                                                    Collection<Long> objectIds);

	/**
	 * Removes earlier likes tied to recomId. The flags have the same meaning as in the deprecated
	 * like.
	 */
	public void deleteOldLike(long uid, long recomId,
                                    List<Attitude> attitudeList, boolean checkExist,
                                    boolean hasAttitude);

	/**
	 * viewerId is an Integer and may be null.
	 */
	public Map<Long, Long> latestlikesByMe(long uid, Integer viewerId);

	/**
	 * 把点赞id添加到UidLikesB的BloomFilter中;把点赞type=status的id添加到UidAtitudesB的BloomFilter中
	 * @param attitude
	 */
	public void writeLikesAndAttitudesToBloomFilter(Attitude attitude);

	/**
	 * 把多个点赞id添加到UidLikesStatusB的BloomFilter中
	 * @param uid
	 * @param mid2stime 用于取staus时间
	 * @return
	 */
	public boolean writeLikesAndAttitudesToBloomFilterByUidAndMid(long uid, Map<Long, String> mid2stime);

	/**
	 * 由uid和mid生成Bloom Filter的key
	 * @param uid
	 * @param mid
	 * @return
	 */
	public String getBloomFilterKeyFromUidAndMid(long uid, long mid);


	/**
	 * 添加到用户的最新赞列表尾部
	 * @param uid 被赞的用户id
	 * @param cacheItem 赞内容
	 * @return
	 */
	public boolean addToLikeTailCache(long uid, LikeServiceImpl.LikeByMeCacheItem cacheItem);

	/**
	 * 从用户的最新赞列表中删除
	 * @param uid 被赞的用户id
	 * @param cacheItem 赞内容
	 * @return
	 */
	public boolean deleteFromLikeTailCache(long uid, LikeServiceImpl.LikeByMeCacheItem cacheItem);
}
