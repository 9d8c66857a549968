package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.AttentionResult;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.user.UserFriendShipCarrier;

import com.weibo.api.commons.memcache.CacheAble;

import java.util.Map;
import java.util.Set;

/**
 * 关注（好友）关系接口
 */
public interface FriendService {
	/**
	 * Relation between two users. both means each follows the other.
	 */
	public enum Type {
		none, follower, friend, both;
	}

	/**
	 * Size cap for list data kept in Redis.
	 */
	public static final int MAXREDISLISTSIZE = 5000;

	/**
	 * 接口是否可用
	 *
	 * @return
	 */
	public boolean isAvailable();

	/**
	 * 获取用户的关注（排序后的关注列表）
	 *
	 * @param uid
	 *            用户uid
	 * @param useCache
	 *            是否使用Cache
	 * @return 关注列表的uid集合
	 */
	public long[] getFriendUids(long uid, boolean useCache);

	/**
	 * 不排序获取用户关注列表，使用给定的offset逐步获取用户关注列表
	 * @param uid
	 * @param offset
	 * @return
	 */
	public long[] getFriendUidsWithoutOrder(long uid, int offset);

	/**
	 * 获取uid关注targetUids的关注途径
	 *
	 * @param uid
	 * @param targetUids
	 * @return
	 */
	public Map<Long, Integer> getFriendSources(long uid, long[] targetUids);

	/**
	 * 从当前用户关注的用户列表中进行判断给定用户列表是否是当前用户的关注.
	 *
	 * @param uid
	 *            当前用户ID
	 * @param uids
	 *            待判断的用户ID，Set集合
	 * @return 返回为当前用户关注的用户的拷贝
	 */
	public Set<Long> checkFriends(long uid, Set<Long> uids);

	/**
	 * 获取用户的关注分页信息。
	 *
	 * @param uid
	 * @param page
	 * @param count
	 * @return
	 */
	public AttentionResult<long[]> getFriends(long uid, int page, int count);

	/**
	 * 设定偏移量，拿出大咖和"关注微博用户"，进行数组归并操作
	 * @param uid
	 * @param page
	 * @param page_start
	 * @param count
	 * @param uids
	 * @return
	 */
	public AttentionResult<long[]> partionFriendIds(long uid, int page, int page_start, int count, long[] uids);

	/**
	 * 获取用户关注的个数.
	 *
	 * @param uid
	 * @return
	 */
	public int getFriendsCount(long uid);

	/**
	 * 获取用户的粉丝.
	 *
	 * @param uid
	 * @return
	 */
	public long[] getFollowerUids(long uid);

	/**
	 * 不排序的逐步获取用户粉丝列表，需要使用获取到的结果数组中的值更新offset
	 * @param uid
	 * @param offset
	 * @return
	 */
	public long[] getFollowerUidsWithoutOrder(long uid, int offset);

	/**
	 * 设定范围查询粉丝数（只从it中获取）
	 * @param uid
	 * @param page_start
	 * @param count
	 * @return
	 */
	public AttentionResult<long[]> getAbsoluteFollowers(long uid, int page_start, int count);

	/**
	 * 获取用户的粉丝（查询比sinceId近的粉丝，并且比 sinceId， maxId这个粉丝大）
	 *
	 * @param uid
	 * @param sinceId
	 * @param count
	 * @return
	 */
	public AttentionResult<long[]> getFollowersForeMost(long uid, long sinceId, int count);
	
	/**
	 * 获取uid的粉丝targetUids的关注途径
	 *
	 * @param uid
	 * @param targetUids
	 * @return
	 */
	public Map<Long, Integer> getFollowerSources(long uid, long[] targetUids);

	/**
	 * 检查给定的用户列表是否是uid的粉丝.
	 *
	 * @param uid
	 * @param uids
	 * @return
	 */
	public Set<Long> checkFollowers(long uid, Set<Long> uids);

	/**
	 * 获取某个用户的粉丝,用于分页信息的填充.
	 *
	 * @param uid
	 * @param page
	 * @param count
	 * @return
	 */
	public AttentionResult<long[]> getFollowers(long uid, int page, int count);

	/**
	 * 获取用户的粉丝个数.
	 *
	 * @param uid
	 * @return
	 */
	public int getFollowersCount(long uid);

	/**
	 * True when uid follows fid.
	 */
	public boolean isFriend(long uid, long fid);

	/**
	 * Time at which uid began to follow fid.
	 */
	public long getAddFriendTime(long uid, long fid);

	/**
	 * 给定的用户是否是当前用户相互的关注.
	 *
	 * @param uid
	 * @param fid
	 * @return
	 */
	public boolean isBothFriend(long uid, long fid);

	/**
	 * 获取当前用户相互关注的uid列表.
	 *
	 * @param uid
	 * @return
	 */
	public long[] getBothFriendUids(long uid);

	/**
	 * 检查给定的用户列表是否是uid相互关注的用户.
	 *
	 * @param uid
	 * @param fids
	 * @return
	 */
	public Set<Long> checkBothFriends(long uid, Set<Long> fids);

	/**
	 * Paged mutual follows; page and count define the slice.
	 */
	public AttentionResult<long[]> getBothFriends(long uid, int page, int count);

	/**
	 * 获取当前用户的彼此关注的列表
	 *
	 * @param uid
	 * @return
	 */
	public UserAttentions getBothFriends(long uid);

	/**
	 * 获取当前用户的彼此关注数.
	 *
	 * @param uid
	 * @return
	 */
	public int getBothFriendCount(long uid);

	/**
	 * 获取备注
	 *
	 * @param uid
	 * @param fid
	 * @return
	 */
	public String getRemark(long uid, long fid);

	/**
	 * 获取备注
	 *
	 * @param uid
	 * @param fids
	 * @return
	 */
	public Map<Long, String> getRemarks(long uid, long[] fids);

	/**
	 * 设置备注
	 *
	 * @param uid
	 * @param fid
	 * @param remark
	 */
	@Deprecated
	public void setRemark(long uid, long fid, String remark);

	/**
	 * 添加备注
	 *
	 * @param uid
	 * @param fid
	 * @param remark
	 * @param order
	 * @return
	 */
	@Deprecated
	public boolean addRemark(long uid, long fid, String remark, long order);

	/**
	 * 更新备注信息
	 *
	 * @param uid
	 * @param fid
	 * @param remark
	 * @return
	 */
	@Deprecated
	public boolean updateRemark(long uid, long fid, String remark);

	/**
	 * 删除备注
	 *
	 * @param uid
	 * @param fid
	 * @return
	 */
	@Deprecated
	public boolean delRemark(long uid, long fid);

	/**
	 * 更新关注关系.
	 *
	 * @param uid
	 * @param fid
	 * @param del
	 */
	@Deprecated
	public void updateAttention(long uid, long fid, boolean del);

	/**
	 * 更新关注关系.
	 *
	 * @param uid
	 * @param fid
	 * @param del
	 * @param group
	 */
	public void updateAttention(long uid, long fid, boolean del, int group);

	/**
	 * 增加关注(32)
	 *
	 * @param uid
	 * @param fid
	 */
	@Deprecated
	public void addAttention(long uid, long fid, long addTime);
	/**
	 * 增加关注，并指定组
	 *
	 * @param uid
	 * @param fid
	 */
	public void addAttention(long uid, long fid, long addTime, int groupId);

	/**
	 * 删除关注
	 *
	 * @param uid
	 * @param fid
	 */
	public void delAttention(long uid, long fid, long addTime);

	/**
	 * 添加关注
	 *
	 * @param uid
	 * @param fid
	 * @return
	 */
	public boolean createAttention(long uid, long fid, int addsource, String remark, long time);

	/**
	 * 批量关注用户
	 *
	 * @param uid
	 * @param fids
	 * @return
	 */
	public boolean createAttentions(long uid, long[] fids, int addsource, String remark, long time);

	/**
	 * 删除关注
	 *
	 * @param uid
	 * @param fid
	 * @return
	 */
	public boolean destroyAttention(long uid, long fid);

	/**
	 * 批量取消用户关注
	 *
	 * @param uid
	 * @param fids
	 * @return
	 */
	public int destroyAttentions(long uid, final long[] fids);

	/**
	 * 添加粉丝
	 * @param uid
	 * @param fids
	 * @return
	 */
	public int createFollowers(long uid, long[] fids, int addsource, String remark, long time);

	/**
	 * 删除粉丝
	 * @param uid
	 * @param fids
	 * @return
	 */
	public int destroyFollowers(long uid, final long[] fids);

	/**
	 * 相互关注（排除黑名单以外的uid）.
	 *
	 * @param uid
	 * @param flag
	 * @return
	 */
	public long[] getFilteredBothFriendIds(long uid, boolean flag);

	/**
	 * 关注列表（排除黑名单以外的uids）
	 *
	 * @param uid
	 * @param flag 是否排序
	 * @return
	 */
	public long[] getFilteredFriendIds(long uid, boolean flag);

	/**
	 * 获取接口返回的friends_ids的值.
	 *
	 * @param uid
	 * @return
	 */
	public long[] getFilteredFriendIds(long uid);

	/**
	 * 优先返回直接关注列表，如果库中没有直接关注列表，则返回全量的列表.
	 *
	 * @param uid
	 * @param removeBlack
	 * @return
	 */
	public long[] getUltimateFriendIds(long uid, boolean removeBlack);

	/**
	 * 优先返回直接关注列表，如果库中没有直接关注列表，则返回全量的列表.
	 *
	 * @param uid
	 * @param removeBlack
	 * @param useCache 是否使用缓存
	 * @return
	 */
	public long[] getUltimateFriendIds(long uid, boolean removeBlack, boolean useCache);

	/**
	 * 获取分页后的黑名单.
	 *
	 * @param uid
	 * @param page
	 * @return
	 */
	public UserAttentions getFilteredIds(long uid, int page);

	/**
	 * Overload without paging arguments.
	 */
	public UserAttentions getFilteredIds(long uid);

	/**
	 * 获取用户的黑名单.
	 *
	 * @param uid
	 * @param page
	 * @param count
	 * @param filterType
	 * @return
	 */
	public UserAttentions getFilteredIds(long uid, int page, int count, int filterType);

	/**
	 * 检查是否被过滤.
	 *
	 * @param uid
	 * @param fid
	 * @param filterType
	 * @return
	 */
	public boolean checkFiltered(long uid, long fid, int filterType);

	/**
	 * Batch form: returns the subset of fids filtered under filterType.
	 */
	public Set<Long> checkFiltered(long uid, Set<Long> fids, int filterType);

	/**
	 * 添加到分组.
	 *
	 * @param uid
	 * @param fid
	 * @param order
	 * @param filterType
	 */
	public void addFiltered(long uid, long fid, long order, int filterType);

	/**
	 * 批量添加到分组.
	 *
	 * @param uid
	 * @param fids
	 * @param order
	 * @param filterType
	 */
	public void addFilteredBatch(long uid, Set<Long> fids, long order, int filterType);

	/**
	 * 将被过滤的用户从分组中删除
	 *
	 * @param uid
	 * @param boUid
	 * @param filterType
	 */
	public void delFiltered(long uid, long boUid, long order, int filterType);

	/**
	 * 将被过滤的用户从分组中删除.
	 *
	 * @param uid
	 * @param boUids
	 * @param filterType
	 */
	public void delFilteredBatch(long uid, Set<Long> boUids, long order, int filterType);

	/**
	 * @param uid
	 * @param fid
	 * @param addTime
	 * @return
	 */
	public boolean addSecretAttention(long uid, long fid, long addTime);

	/**
	 * @param uid
	 * @param fids
	 * @param addTime
	 * @return
	 */
	public boolean addSecretAttentionBatch(long uid, long[] fids, long addTime);

	/**
	 * @param uid
	 * @param fid
	 * @param addTime
	 * @return
	 */
	public boolean addSecretAttentionFreely(long uid, long fid, long addTime);

	/**
	 * @param uid
	 * @param boUid
	 * @param addTime
	 * @return
	 */
	public boolean delSecretAttention(long uid, long boUid, long addTime);

	/**
	 * @param uid
	 * @param boUids
	 * @param addTime
	 * @return
	 */
	public boolean delSecretAttentionBatch(long uid, long[] boUids, long addTime);

	/**
	 * @param uid
	 * @return
	 */
	public int getSecretAttentionCount(long uid);

	/**
	 * @param uid
	 * @return
	 */
	public UserAttentions getSecretAttentionIds(long uid);

	/**
	 * @param uid
	 * @param page
	 * @param count
	 * @return
	 */
	public UserAttentions getPartitionSecretAttentionIds(long uid, int page, int count);

    /**
     * 判断该用户是否为自己的悄悄关注.
     *
     * @param uid
     * @param fid
     * @return
     */
	public boolean checkSecretAttention(long uid, long fid);

	/**
	 * 批量判断该用户是否为自己的悄悄关注.
	 *
	 * @param uid
	 * @param fids
	 * @return
	 */
	public Set<Long> checkSecretAttentionBatch(long uid, long[] fids);

	/**
	 * 判断该用户（不管在不在自己的粉丝）是否为操作者的悄悄关注用户.
	 *
	 * @param sapi
	 * @param uid
	 * @return
	 */
	public Set<Long> checkFollowerBatch(long sapi, long[] uid);

    /**
     * 获得当前用户的部分关注
     *
     * @param uid
     * @param maxId
     * @param sinceId
     * @param page
     * @param count
     */
	public long[] getAttentionIds(long uid, long maxId, long sinceId, int page, int count);

	/**
	 * 获取好友间存在的关注度.
	 *
	 * @param uid
	 * @param start
	 * @param end
	 * @return
	 */
	public int getAttentionCount(long uid, long start, long end);

	/**
	 * 获取当前用户的指定范围的关注.
	 *
	 * @param uid
	 * @param sinceId 起始UID
	 * @param maxId
	 * @param page
	 * @param count 请求个数
	 * @return
	 */
	public UserFriendShipCarrier getAttentions(long uid, long sinceId, long maxId, int page, int count);

	/**
	 * 获取指定起始ID的粉丝数据.
	 *
	 * @param uid
	 * @param sinceId
	 * @param page
	 * @param count
	 * @return
	 */
	public UserFriendShipCarrier getFans(long uid, long sinceId, int page, int count);

	/**
	 * 获取指定范围的粉丝数据.
	 *
	 * @param uid
	 * @param startNum
	 * @param endNum
	 * @param page
	 * @param count
	 * @return
	 */
	public UserFriendShipCarrier getFans(long uid, long startNum, long endNum, int page, int count);

	/**
	 * type and time pick the cache entries to clear. The overloads with sis take one more
	 * selector.
	 */
	public void clearAttentionMC(long uid, long friendId, long time, int type);
	/**
	 * Array form of the overload above.
	 */
	public void clearAttentionMC(long uid, long[] friendIds, long time, int type);

	/**
	 * Same as above with the extra sis selector.
	 */
	public void clearAttentionMC(long uid, long friendId, long time, int type, int sis);
	/**
	 * Array form with sis.
	 */
	public void clearAttentionMC(long uid, long[] friendIds, long time, int type, int sis);

	/**
	 * Deprecated; clears cached secret-attention data for one id.
	 */
	@Deprecated
	void clearAttentionSecretMC(final long uid, final long attentionSecret);

	/**
	 * Drops cached filter lists for uid.
	 */
	public void clearFiltedCache(long uid);

	/**
	 * Reads straight from the database, skipping caches.
	 */
	public long[] getFriendListUidsFromDB(long uid);

	/**
	 * withBlack adds a choice on top of the two-argument overload.
	 */
	public long[] getFilteredBothFriendIds(long uid, boolean b, boolean withBlack);

	/**
	 * Total followers count for uid.
	 */
	public int getAllFollowersCount(long uid);

	/**
	 * Set difference of array_a and array_b for uid's lists.
	 */
	public long[] differenceSetsArrayCompute(long uid, long[] array_a, long[] array_b);

	/**
	 * noSameKeep adds a choice on top of the three-argument getFriends.
	 */
	public AttentionResult<long[]> getFriends(long uid, int page, int count, boolean noSameKeep);

	/**
	 * Compare-and-set update of a cached followers entry. A false result means the update did not
	 * apply, so callers re-read and retry or drop it.
	 */
	public boolean updateFollowersCacheCAS(String key, CacheAble<byte[]> feed, long bigUId,
			long beAdd, int opType);

	/**
	 * Stores the mutual relation for a pair as a JSON string.
	 */
	public boolean updateBothFriendRelation(long uid, long fid, String json);

	/**
	 * Returns that stored JSON string.
	 */
	public String getBothFriendRelation(long uid, long fid);
	
	/**
	 * Maps each uid to the subset of fid it has as followers.
	 */
	public Map<Long, Set<Long>> batchCheckFollowers(Set<Long> uid,Set<Long> fid);
	
	/**
	 * 按关注时间获取按addtime降序排列所有比给定addtime小的包含addtime在内的count个关注
	 *
	 * @param uid
	 * @param time
	 * @param count
	 * @return
	 */
	public UserAttentions getFriendsByAddtime(long uid,long time,int count);
	
	/**
	 * maxUidRequestCount limits how many uids one call fetches.
	 */
	public AttentionResult<long[]> getFriendsWithPage(long uid, int page, int maxUidRequestCount);
}
