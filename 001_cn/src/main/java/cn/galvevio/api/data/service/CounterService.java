/*
 * Declares the counter store contract for statuses (mid), users (uid), groups and pages. Most
 * counter kinds come as a set of methods: a single read returning Integer, a batch read over a
 * long[] returning a map keyed by id, an increment and a decrement returning Integer, and a setter
 * returning boolean, with a delete on only a few kinds. Alongside the dedicated methods, the
 * generic getCounter, getCounters, incrCounter, decrCounter, setCounter and delCounter choose the
 * counter through a CounterType argument. Combined reads return fixed-order lists of Integer, and
 * the page and frozen-follower batch reads key their maps by String rather than Long.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.CounterType;

import java.util.List;
import java.util.Map;

/**
 * A boxed Integer or Long return type lets an implementation return null, so unboxing a result
 * straight into an int or long can throw NullPointerException.
 */
public interface CounterService {
	/** 微博设置的读取计数器为空时的默认值 */
	public static final Integer statusCounterDefaultValue = 0;

	/* 关注列表设置的读取计数器为空时的默认值 */
	public static final Integer userCounterDefaultValue = 0;

	/**
	 * Takes no id, so it answers for the service as a whole rather than for any one counter.
	 */
	public boolean isAvailable();

	/**
	 * Returned as a boxed Long while setStatusCounterSinceID takes a primitive long, so a null
	 * read must be handled before the value is passed back to the setter.
	 */
	public Long getStatusCounterSinceID();

	public boolean setStatusCounterSinceID(long sinceId);

	/**
	 * RT counters are keyed by status id (mid), and this group is one of the few that also has a
	 * delete, delRTCounter.
	 */
	public Integer getRTCounter(long mid);

	/**
	 * The increment and decrement return an Integer rather than a success flag, unlike
	 * setRTCounter and delRTCounter, which return boolean.
	 */
	public Integer incrRTCounter(long mid);

	public Integer decrRTCounter(long mid);

	public boolean setRTCounter(long mid, int count);

	public boolean delRTCounter(long mid);
	
	/**
	 * Batch read over a long[] of status ids; the reply map is keyed by the boxed id, so results
	 * are looked up by id rather than by array position.
	 */
	public Map<Long, Integer> getRTCounters(long[] mids);

	/**
	 * Comment counters mirror the RT group: read, increment, decrement, set, delete and batch
	 * read.
	 */
	public Integer getCommentCounter(long mid);

	public Integer incrCommentCounter(long mid);
	
	public Integer decrCommentCounter(long uid);
	
	public boolean setCommentCounter(long mid,int count);

	public boolean delCommentCounter(long mid);

	public Map<Long, Integer> getCommentCounters(long[] mids);

	/**
	 * Pairs with setRTCommentCounter, whose javadoc documents a four-slot list with the sum of
	 * comments and reposts in the third slot, so 5 comments and 3 reposts put 8 there.
	 */
	public List<Integer> getRTCommentCounter(long mid);

	/**
	 * 设置转发评论数.
	 *
	 * @param mid
	 * @param counters 四个元素的列表,依次为:评论数、转发数、评论和转发数相加、赞数
	 * @return
	 */
	public boolean setRTCommentCounter(long mid, List<Integer> counters);

	/**
	 * 获得微博的转发数和评论数（数据可能从外层接口或数据接口获取）
	 *
	 * @param mids
	 * @return
	 */
	public Map<Long, List<Integer>> getRTCommentCounters(long[] mids);



	/**
	 * 根据配置，数据接口或直接从IT获取comment_count,rt_count,c_rt_count（评论数、转发数、评论转发数）.
	 *
	 * @param mids
	 * @return keys: comment_count,rt_count,c_rt_count
	 */
	public Map<Long, List<Integer>> getRTCommentCountersFromIT(long[] mids);

	/**
	 * The plain status count has only a read, a deprecated increment and a batch read, while the
	 * Api variant below also has a setter and a decrement.
	 */
	public Integer getStatusCounter(long uid);

	@Deprecated
	public Integer incrStatusCounter(long uid);

	/**
	 * The reply map uses Long keys, unlike the page and frozen-follower batch reads further down,
	 * whose maps use String keys.
	 */
	public Map<Long, Integer> getStatusCounters(long[] uids);

	/**
	 * Api status counter with read, increment, set, decrement and batch read, all taking uid.
	 */
	public Integer getApiStatusCounter(long uid);

	public Integer incrApiStatusCounter(long uid);

	public boolean setApiStatusCounter(long uid, int count);

	public Integer decrApiStatusCounter(long uid);

	public Map<Long, Integer> getApiStatusCounters(long[] uids);

	/**
	 * UserFav counter with read, increment, decrement, set and batch read.
	 */
	public Integer getUserFavCounter(long uid);

	public Integer incrUserFavCounter(long uid);

	public Integer decrUserFavCounter(long uid);

	public boolean setUserFavCounter(long uid, int count);

	public Map<Long, Integer> getUserFavCounters(long[] uids);

	/**
	 * Followers and followings follow the same pattern as the status count: the plain forms keep
	 * only a read, a deprecated increment and a batch read, and the Api forms further down also
	 * carry a setter and a decrement.
	 */
	public Integer getFollowersCounter(long uid);

	@Deprecated
	public Integer incrFollowersCounter(long uid);

	public Map<Long, Integer> getFollowersCounters(long[] uids);

	public Integer getFollowingsCounter(long uid);

	@Deprecated
	public Integer incrFollowingsCounter(long uid);

	public Map<Long, Integer> getFollowingsCounters(long[] uids);

	/**
	 * setApiFollowersCounter returns boolean, while the increment and decrement return Integer.
	 */
	public Integer getApiFollowersCounter(long uid);

	public Integer incrApiFollowersCounter(long uid);

	public boolean setApiFollowersCounter(long uid, int count);

	public Integer decrApiFollowersCounter(long uid);

	public Map<Long, Integer> getApiFollowersCounters(long[] uids);

	public Integer getApiFollowingsCounter(long uid);

	public Integer incrApiFollowingsCounter(long uid);

	public boolean setApiFollowingsCounter(long uid, int count);

	public Integer decrApiFollowingsCounter(long uid);

	public Map<Long, Integer> getApiFollowingsCounters(long[] uids);

	/**
	 * BiFollowers counter with read, increment, decrement, set and batch read, keyed by uid.
	 */
	public Integer getBiFollowersCounter(long uid);

	public Integer incrBiFollowersCounter(long uid);

	public Integer decrBiFollowersCounter(long uid);

	public boolean setBiFollowersCounter(long uid, int count);

	public Map<Long, Integer> getBiFollowersCounters(long[] uids);

	/**
	 * getMultiUserCounters documents a four-slot order of statuses, followers, followings and
	 * reposts, so a user with 10, 200, 50 and 3 appears there as [10, 200, 50, 3].
	 */
	public List<Integer> getUserCounters(long uid);

	/**
	 * 获得用户计数.
	 *
	 * @param uids
	 * @return 由四个元素组成的列表，依次为：用户微博数、粉丝数、关注人数、转发数
	 */
	public Map<Long, List<Integer>> getMultiUserCounters(long[] uids);

	/**
	 * 根据配置，数据接口或直接从IT获取statuses_count,followers_count,recomm_friend_count,rt_count
	 *
	 * @param uids
	 * @return
	 */
	public Map<Long, List<Integer>> getMultiUserCounts(long[] uids);

	/**
	 * 从IT批量获取用户的微博数、粉丝数、关注数、转发数.
	 *
	 * @param uids
	 * @return keys: statuses_count,followers_count,recomm_friend_count,rt_count
	 */
	public Map<Long, List<Integer>> getMultiUserCountersFromIT(long[] uids);

	/**
	 * CommentTimeline has only a read and a deprecated batch read, with no increment, decrement or
	 * setter in this interface.
	 */
	public Integer getCommentTimelineCounter(long uid);

	/**
	 * Every batch read of the comment, mention and repost timeline counters, from here down to
	 * getRepostByMeCounters, is deprecated, while their single reads are not.
	 */
	@Deprecated
	public Map<Long, Integer> getCommentTimelineCounters(long[] uids);

	/**
	 * CommentByMe counter with read, deprecated batch read, increment, decrement and set.
	 */
	public Integer getCommentByMeCounter(long uid);

	@Deprecated
	public Map<Long, Integer> getCommentByMeCounters(long[] uids);

	public Integer incrCommentByMeCounter(long uid);

	public Integer decrCommentByMeCounter(long uid);

	public boolean setCommentByMeCounter(long uid, int count);

	/**
	 * CommentToMe, CommentToMeByFriends, Mentions, CommentMentions and RepostByMe below repeat the
	 * same five-method shape as CommentByMe.
	 */
	public Integer getCommentToMeCounter(long uid);

	@Deprecated
	public Map<Long, Integer> getCommentToMeCounters(long[] uids);

	public Integer incrCommentToMeCounter(long uid);

	public Integer decrCommentToMeCounter(long uid);

	public boolean setCommentToMeCounter(long uid, int count);

	public Integer getCommentToMeByFriendsCounter(long uid);

	@Deprecated
	public Map<Long, Integer> getCommentToMeByFriendsCounters(long[] uids);

	public Integer incrCommentToMeByFriendsCounter(long uid);

	public Integer decrCommentToMeByFriendsCounter(long uid);

	public boolean setCommentToMeByFriendsCounter(long uid, int count);

	/**
	 * CommentToMeByOthers, like CommentTimeline, exposes only a read and a deprecated batch read.
	 */
	public Integer getCommentToMeByOthersCounter(long uid);

	@Deprecated
	public Map<Long, Integer> getCommentToMeByOthersCounters(long[] uids);

	public Integer getMentionsCounter(long uid);

	@Deprecated
	public Map<Long, Integer> getMentionsCounters(long[] uids);

	public Integer incrMentionsCounter(long uid);

	public Integer decrMentionsCounter(long uid);

	public boolean setMentionsCounter(long uid, int count);

	public Integer getCommentMentionsCounter(long uid);

	@Deprecated
	public Map<Long, Integer> getCommentMentionsCounters(long[] uids);

	public Integer incrCommentMentionsCounter(long uid);

	public Integer decrCommentMentionsCounter(long uid);

	public boolean setCommentMentionsCounter(long uid, int count);

	public Integer getRepostByMeCounter(long uid);

	@Deprecated
	public Map<Long, Integer> getRepostByMeCounters(long[] uids);

	public Integer incrRepostByMeCounter(long uid);

	public Integer decrRepostByMeCounter(long uid);

	public boolean setRepostByMeCounter(long uid, int count);

	/**
	 * This variant of the Api status counter has its own read, batch read, increment, decrement
	 * and set, and its batch form is not deprecated.
	 */
	public Integer getApiStatusCounterWithoutSourceLimit(long uid);

	public Map<Long, Integer> getApiStatusCountersWithoutSourceLimit(long[] uids);

	public Integer incrApiStatusCounterWithoutSourceLimit(long uid);

	public Integer decrApiStatusCounterWithoutSourceLimit(long uid);

	public boolean setApiStatusCounterWithoutSourceLimit(long uid, int count);

	/**
	 * AttentionSecret counter per uid with read, batch read, increment, decrement and set.
	 */
	public Integer getAttentionSecretCounter(long uid);

	public Map<Long, Integer> getAttentionSecretCounters(long[] uids);

	public Integer incrAttentionSecretCounter(long uid);

	public Integer decrAttentionSecretCounter(long uid);

	public boolean setAttentionSecretCounter(long uid, int count);

	/**
	 * Group counters are keyed by groupId rather than uid, and the like and member counts each
	 * have read, batch read, increment, decrement and set.
	 */
	public Integer getGroupLikeCounter(long groupId);

	public Map<Long, Integer> getGroupLikeCounters(long[] groupIds);

	public Integer incrGroupLikeCounter(long groupId);

	public Integer decrGroupLikeCounter(long groupId);

	public boolean setGroupLikeCounter(long groupId, int count);

	public Integer getGroupMemberCounter(long groupId);

	public Map<Long, Integer> getGroupMemberCounters(long[] groupIds);

	public Integer incrGroupMemberCounter(long groupId);

	public Integer decrGroupMemberCounter(long groupId);

	public boolean setGroupMemberCounter(long groupId, int count);

	/**
	 * Keyed by groupId plus an int type, so each type holds its own count; unlike the other
	 * setters this one returns void and takes a boxed Integer, so a null argument compiles.
	 */
	public void setGroupMemberReverseCounter(long groupId, int type, Integer num);

	public Integer getGroupMemberReverseCounter(long groupId, int type);

	public Integer incrGroupMemberReverseCounter(long groupId, int type);

	public Integer decrGroupMemberReverseCounter(long groupId, int type);

	/**
	 * Pick counter methods are spread across the interface: this setter, getPickCounter,
	 * getMultiPickCounter and incrPickCounter further down, and decrPickCounter after the
	 * close-friend group.
	 */
	public boolean setPickCounter(long uid, int count);

	/**
	 * AttitudeToMe counter per uid; its CommentAttitudeToMe companion has a read, increment,
	 * decrement and set but no batch read.
	 */
	public Integer getAttitudeToMeCounter(long uid);

	public Integer getCommentAttitudeToMeCounter(long uid);

	public Map<Long, Integer> getAttitudeToMeCounters(long[] uids);

	public Integer incrAttitudeToMeCounter(long uid);

	public Integer incrCommentAttitudeToMeCounter(long uid);

	public Integer decrCommentAttitudeToMeCounter(long uid);

	public Integer decrAttitudeToMeCounter(long uid);

	public boolean setAttitudeToMeCounter(long uid, int count);

	public boolean setCommentAttitudeToMeCounter(long uid, int count);

	/**
	 * AttitudeToMeOrderByStatus counter with read, batch read, increment, decrement and set.
	 */
	public Integer getAttitudeToMeOrderByStatusCounter(long uid);

	public Map<Long, Integer> getAttitudeToMeOrderByStatusCounters(long[] uids);

	public Integer incrAttitudeToMeOrderByStatusCounter(long uid);

	public Integer decrAttitudeToMeOrderByStatusCounter(long uid);

	public boolean setAttitudeToMeOrderByStatusCounter(long uid, int count);

	/**
	 * The StatusAttitude counter takes a uid parameter and has the same five-method shape.
	 */
	public Integer getStatusAttitudeCounter(long uid);

	public Map<Long, Integer> getStatusAttitudeCounters(long[] uids);

	public Integer incrStatusAttitudeCounter(long uid);

	public Integer decrStatusAttitudeCounter(long uid);

	public boolean setStatusAttitudeCounter(long uid, int count);

	public Integer getPickCounter(long uid);

	public Map<Long, Integer> getMultiPickCounter(long[] uids);

	public Integer incrPickCounter(long uid);

	/**
	 * Four close-friend counters follow, Direct, OriginMentionToMe, MentionToMe and CommentToMe,
	 * each with read, batch read, increment, decrement and set keyed by uid.
	 */
	public Integer getCloseFriendDirectCounter(long uid);

	public Map<Long, Integer> getCloseFriendDirectCounters(long[] uids);

	public Integer incrCloseFriendDirectCounter(long uid);

	public Integer decrCloseFriendDirectCounter(long uid);

	public boolean setCloseFriendDirectCounter(long uid, int count);

	public Integer getCloseFriendOriginMentionToMeCounter(long uid);

	public Map<Long, Integer> getCloseFriendOriginMentionToMeCounters(long[] uids);

	public Integer incrCloseFriendOriginMentionToMeCounter(long uid);

	public Integer decrCloseFriendOriginMentionToMeCounter(long uid);

	public boolean setCloseFriendOriginMentionToMeCounter(long uid, int count);

	public Integer getCloseFriendMentionToMeCounter(long uid);

	public Map<Long, Integer> getCloseFriendMentionToMeCounters(long[] uids);

	public Integer incrCloseFriendMentionToMeCounter(long uid);

	public Integer decrCloseFriendMentionToMeCounter(long uid);

	public boolean setCloseFriendMentionToMeCounter(long uid, int count);

	public Integer getCloseFriendCommentToMeCounter(long uid);

	public Map<Long, Integer> getCloseFriendCommentToMeCounters(long[] uids);

	public Integer incrCloseFriendCommentToMeCounter(long uid);

	public Integer decrCloseFriendCommentToMeCounter(long uid);

	public boolean setCloseFriendCommentToMeCounter(long uid, int count);

	public Integer decrPickCounter(long uid);

	/**
	 * The setter for the CommonCmtToMe counter, setCommonCmtToMeCounter, comes after the
	 * MicroContactsTask methods.
	 */
	public Integer getCommonCmtToMeCounter(long uid);

	public Map<Long, Integer> getCommonCmtToMeCounters(long[] uids);

	public Integer incrCommonCmtToMeCounter(long uid);

	public Integer decrCommonCmtToMeCounter(long uid);

	/**
	 * MicroContactsTask has increment, decrement, delete, set and read but no batch read, and its
	 * setter and getter end in Count rather than Counter.
	 */
	public Integer incrMicroContactsTaskCounter(long uid);

	public Integer decrMicroContactsTaskCounter(long uid);

	public boolean delMicroContactsTaskCounter(long uid);

	public boolean setMicroContactsTaskCount(long uid, int count);

	public Integer getMicroContactsTaskCount(long uid);

	public boolean setCommonCmtToMeCounter(long uid, int count);

	/**
	 * 获取计数
	 *
	 * @param uid
	 * @param counterType
	 * @return
	 */
	public Integer getCounter(long uid, CounterType counterType);

	/**
	 * 批量获取计数
	 *
	 * @param uid
	 * @param counterType
	 * @return
	 */
	public Map<Long, Integer> getCounters(long[] uid, CounterType counterType);

	/**
	 * 增加计数
	 *
	 * @param uid
	 * @param counterType
	 * @return
	 */
	public Integer incrCounter(long uid, CounterType counterType);

	/**
	 * 减少计数
	 *
	 * @param uid
	 * @param counterType
	 * @return
	 */
	public Integer decrCounter(long uid, CounterType counterType);

	/**
	 * 设置计数
	 *
	 * @param uid
	 * @param counterType
	 * @param count
	 * @return
	 */
	public boolean setCounter(long uid, int count, CounterType counterType);

	/**
	 * Generic delete with no javadoc of its own; like the other generic methods it selects the
	 * counter from the CounterType argument, and it returns boolean.
	 */
	public boolean delCounter(long uid, CounterType counterType);

	// ******************************page attention******************************
	/**
	 * 获取关注计数
	 *
	 * @param pageId
	 * @return
	 */
	public Integer getPageAttentionCount(long pageId);

	/**
	 * 批量获取 uid关注计数
	 *
	 * @param uids
	 * @return
	 */
	public Map<String, Integer> getMultiPageAttentionCount(long[] uids);

	/**
	 * 手工设置
	 *
	 * @param pageId
	 * @param count
	 * @return
	 */
	public boolean setPageAttentionCount(long pageId, int count);

	/**
	 * 删除 + 申请设置缓存token
	 *
	 * @param pageId
	 * @return
	 */
	public boolean delPageAttentionCounter(long pageId);

	/**
	 * 关注递增
	 *
	 * @param pageId
	 * @return
	 */
	public Integer incrPageAttentionCounter(long pageId);

	/**
	 * 取关递减
	 *
	 * @param pageId
	 * @return
	 */
	public Integer decrPageAttentionCounter(long pageId);

	// ****************************粉丝数****************************

	/**
	 * 获取 pageId粉丝计数
	 *
	 * @param pageId
	 * @return
	 */
	public Integer getPageFansCount(long pageId);

	/**
	 * 获取批量 uid粉丝计数
	 *
	 * @param pageIds
	 * @return
	 */
	public Map<String, Integer> getMultiPageFansCount(long[] pageIds);

	/**
	 * 设置 pageId粉丝计数
	 *
	 * @param pageId
	 * @param count
	 * @return
	 */
	public boolean setPageFansCount(long pageId, int count);

	/**
	 * 删除 + 申请设置缓存token
	 *
	 * @param pageId
	 * @return
	 */
	public boolean delPageFansCounter(long pageId);

	/**
	 * 增加
	 *
	 * @param pageId
	 * @return
	 */
	public Integer incrPageFansCounter(long pageId);

	/**
	 * 减少
	 *
	 * @param pageId
	 * @return
	 */
	public Integer decrPageFansCounter(long pageId);

	// ****************************微群/页微博****************************
	/**
	 * 获取 pageId微群微博计数
	 * 
	 * @param pageId
	 * @return
	 */
	public Integer getPageStatusCount(long pageId);

	/**
	 * 手动设 pageId的微群微博计数
	 * 
	 * @param pageId
	 * @return
	 */
	public boolean setPageStatusCount(long pageId, int count);

	/**
	 * 删除 + 申请设置缓存token
	 * 
	 * @param pageId
	 * @return
	 */
	public boolean delPageStatusCounter(long pageId);

	/**
	 * 增加
	 * 
	 * @param pageId
	 * @return
	 */
	public Integer incrPageStatusCounter(long pageId);

	/**
	 * 减少
	 * 
	 * @param pageId
	 * @return
	 */
	public Integer decrPageStatusCounter(long pageId);

	// ****************************冻结粉丝数****************************
	/**
	 * 获取批量 uid冻结粉丝计数
	 * 
	 * @param uids
	 * @return
	 */
	public Map<String, Integer> getMultiFrozenFollowersCount(long[] uids);

	/**
	 * 增加
	 * 
	 * @param uid
	 * @return
	 */
	public Integer incrFrozenFollowersCounter(long uid);

	/**
	 * 减少
	 * 
	 * @param uid
	 * @return
	 */
	public Integer decrFrozenFollowersCounter(long uid);

	/**
	 * 获取uid冻结粉丝计数
	 * 
	 * @param uid
	 * @return
	 */
	public Integer getFrozenFollowersCount(long uid);

	/**
	 * 获取uid冻结粉丝计数
	 * 
	 * @param uid
	 * @return
	 */
	public Integer getFrozenFollowersCount(long uid, boolean useCache);

	/**
	 * 手动修改contact_count为1的行
	 * 
	 * @param uid
	 * @param count
	 * @return
	 */
	public boolean setFrozenFollowersCount(long uid, int count);

	/**
	 * 作者被关注的粉丝数
	 * 
	 * @param ofuid
	 * @param type
	 * @return
	 */
	public int getDisplayFollowerCount(int ofuid, int type);

	/**
	 * ObjectAttitudeToMe counter per uid with read, set, increment and decrement but no batch
	 * read.
	 */
	public Integer getObjectAttitudeToMeCounter(long uid);
	
	public boolean setObjectAttitudeToMeCounter(long uid,int count);
	
	public Integer incrObjectAttitudeToMeCounter(long uid);
	
	public Integer decrObjectAttitudeToMeCounter(long uid);
}
