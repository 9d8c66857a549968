/*
 * Declares a deprecated contract for the follow graph: friend and follower reads, paging and
 * counts, attribute carriers, and single and batch inserts and deletes of attentions and
 * followers.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.user.UserFriendShipCarrier;

import java.util.Map;

@Deprecated
public interface AttentionDao {
    
    boolean isFriend(long fromuid, long touid);
    
    /**
     * 得到uid的朋友
     * @param uid
     * @return
     */
    long[] getFriends(long uid);
    
    /**
     * 得到uid的粉丝
     * @param uid
     * @return
     */
    long[] getFollowers(long uid, int offset, int count);
    
    /**
     * Takes only a count, with no offset, unlike the paged getFollowers.
     */
    long[] getFollowersForeMost(long uid, int count);
    
    int getFollowersCount(long uid);
    
    Map<Long, Long> getAttentions(long uid);
    
    int getAttentionsCount(long uid);
    
    Map<Long, Long> getFollowers(long uid);
    
    UserFriendShipCarrier getFriendsAttributes(long uid) ;
    
    UserFriendShipCarrier getFansAttributes(long uid) ;
    
    boolean addAttention(long fromuid, long touid, int type, String remark, long addtime);
    
    /**
     * The two overloads differ in which side is batched: one source to many targets, or many
     * sources to one target; addFollowers, delFollowers and delAttentions split the same way.
     */
    int addAttentions(long fromuid, long[] touids, int type, String remark, long addtime);
    
    int addAttentions(long[] fromuids, long touid, int type, String remark, long addtime);
    
    boolean addFollower(long fromuid, long touid, int type, String remark, long addtime);
    
    int addFollowers(long[] fromuids, long touid, int type, String remark, long addtime);
    
    int addFollowers(long fromuid, long[] touids, int type, String remark, long addtime);
    
    /**
     * Here the single uid is named uid, not fromuid, yet it still pairs with a batch of touids.
     */
    int delFollowers(long uid, long[] touids);
    
    int delFollowers(long[] fromuids, long touid);
    
    boolean delAttention(long fromuid, long touid);
    
    int delAttentions(long fromuid, long[] touids);
    
    int delAttentions(long[] fromuids, long touid);
    
    boolean delFollower(long fromuid, long touid);
}
