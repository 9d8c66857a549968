package cn.galvevio.api.data.dao;

import cn.galvevio.api.user.UserAttentions;

import java.util.Set;

/**
 * Mutual-follow relations, stored per user.
 */
public interface BothFriendDao {
    
    /**
     * 根据用户uid获取双向关注列表.
     * @param uid
     * @return
     */
    UserAttentions getBothFriends(long uid);
    
    /**
     * 添加双向关注.
     * @param fromuid
     * @param touids
     * @param time
     * @return
     */
    int addBothFriends(long fromuid, long[] touids, long time);
    
    
    /**
     * times must line up index by index with touids.
     */
    int addBothFriendsWithTime(long fromuid, long[] touids, long[] times);
    
    
    /**
     * 解除双向关系.
     * @param fromuid
     * @param touids
     * @return
     */
    int delBothFriends(long fromuid, long[] touids);
    
    
    /**
     * 获取相互关注的两个用户之间的关系，直接从数据库中获取，不用缓存
     * @param fromuid
     * @param touid
     * @return
     */
    String getBothFriendRelation(long fromuid, long touid);
    
    public boolean updateBothFriendRelation(final long fromuid, final long touid, final String tag);
    
    /**
     * Returns the subset of assistUds that are mutual friends of uid, read from the database.
     */
    public Set<Long> checkBothFriendsInDB(long uid, long[] assistUds);
}
