package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.AttentionDynamicModel;
import cn.galvevio.api.data.model.AttentionModel;
import cn.galvevio.api.data.model.RecentAttentionsMcModel;
import cn.galvevio.api.user.UserAttentions;

import java.util.List;
import java.util.Map;
import java.util.Set;

import reactor.tuple.Tuple3;

/**
 * Follow relations served from MC and Redis caches as well as from storage. Callers pick the
 * source through the method they call.
 */
public interface FriendAttentionService {

	/**
	 * Full attention list for one user, as a UserAttentions.
	 */
	public UserAttentions getFriendAttentions(long uid);

	/**
	 * Answers from the MC cache only, so it can differ from storage.
	 */
	public boolean checkFriendFromMC(long uid, long fuid);

	/**
	 * Friend list for one user.
	 */
	public UserAttentions getFriends(long uid);

	/**
	 * Reads from the Redis cache only.
	 */
	public UserAttentions getFriendsFromRedisCache(long uid);

	/**
	 * Goes to storage, bypassing both caches.
	 */
	public UserAttentions doGetFriendAttentionFromStroage(long uid);

	/**
	 * Number of friend attentions for one user.
	 */
	public int getFriendAttentionsCount(long uid);

	/**
	 * Returns the subset of fuids that uid follows. Varargs allow zero ids, which should give an
	 * empty set.
	 */
	public Set<Long> checkFriends(long uid, long... fuids);

	/**
	 * Argument roles are reversed from checkFriends: it returns the subset of uids that follow
	 * fuid.
	 */
	public Set<Long> checkFollowers(long fuid, long... uids);

	/**
	 * isAddAtte chooses add or remove for the attention id. The MC and Redis caches are updated by
	 * separate calls, so callers update both to keep them in step.
	 */
	public boolean updateAttentionMCCache(long uid, boolean isAddAtte, long attention, long[] attentionSecret);

	/**
	 * Redis counterpart of updateAttentionMCCache, with the same arguments.
	 */
	public boolean updateAttentionRedisCache(long uid, boolean isAddAtte, long attention, long[] attentionSecret);

	/**
	 * Drops the cached relations for uid; later reads refill from storage.
	 */
	public boolean clearCache(long uid);

	/**
	 * 批量从MC获取用户的关注
	 * @param uids
	 * @return
	 */
	public Map<String, UserAttentions> getFriendAttentionsFromMC(long[] uids);

	/**
	 * 关注链分页算法
	 * @param uid
	 * @param resultAttentions
	 * @param count
	 * @return
	 */
	public List<AttentionModel> getAttentionChainTimeLine(long uid, long[] resultAttentions, int count);

	/**
	 * 关注链读取算法(new)
	 * @param uid
	 * @param resultAttentions
	 * @param sinceids
	 * @return
	 */
	public AttentionDynamicModel getAttentionChainTimeLine(long uid, long[] resultAttentions, long[] sinceids);

	/**
	 * 创建最近关注
	 * @param uid
	 * @param addsource
	 * @param rd
	 * @param remarks
	 * @return
	 */
	public boolean createRecentAttention(long uid, long addsource, long[] rd, List<String> remarks);

	/**
	 * 删除最近的关注
	 * @param uid
	 * @param offsource
	 * @param rd
	 * @return
	 */
	public boolean destroyRecentAttention(long uid, long offsource, long[] rd);

	/**
	 * 批量从MC获取最近关注
	 * @param uids
	 * @return
	 */
	public Map<String, RecentAttentionsMcModel> getRecentAttentionFromMC(long[] uids);

	/**
	 * 从最近关注里面取数据
	 * @param uid
	 * @param sec
	 * @param sinceIds
	 * @param flag
	 * @return
	 */
	public Tuple3<Map<Long, AttentionModel>, Map<Long, AttentionModel>, List<Long>> getAttentionChainTimeLineNew(
			long uid, long[] sec, long[] sinceIds, int flag);

	/**
	 * 关注链读取算法--统计回填数据接口
	 * @param uid
	 * @param sec
	 * @param sinceIds
	 * @return
	 */
	public int getRecentAttentionCount(long uid, long[] sec, long[] sinceIds);

	/**
	 * 读多个微博
	 * @param uid
	 * @param sec
	 * @param sinceIds
	 * @param type
	 * @return
	 */
	public List<AttentionModel> getAttentionChainTimeLineGroupByFriend(long uid, long[] sec, long[] sinceIds, int type);

	/**
	 * The mark is read and set per uid; set takes no value.
	 */
	public int getAccountTimeLineMark(final long uid);

	/**
	 * Sets the mark for uid; unlike other setters it takes no value argument.
	 */
	public boolean setAccountTimeLineMark(final long uid);

}
