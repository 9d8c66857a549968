package cn.galvevio.api.data.service;

import cn.galvevio.api.user.UserAttentions;

import java.util.Set;

/**
 * 
 *         互相关注关系类
 */
public interface BothFriendService {

    /**
     * 返回uid的互相关注人
     * 
     * @param uid
     * @return
     */
    public UserAttentions getBothFriendList(long uid);

    /**
     * 依靠原来的getBothFriendList方法返回的结果进行判断
     * 
     * @method 返回好友中和uid互相关注的id
     * @param uid
     * @return
     */
    public Set<Long> checkBothFriends(long uid, Set<Long> fids);

    /**
     * 添加互相关注关系
     * 
     * @param uid
     * @param uids
     */
    public int addBothFriendList(long uid, long[] uids, long operatorId);

    /**
     * 删除互相关注关系
     * 
     * @param uid
     * @param uids
     */
    public int delBothFriendList(long uid, long[] uids);

    /**
     * 添加uid单向 互相关注关系
     * 
     * @param uid
     * @param uids
     */
    public int addBothFriendListSingle(long uid, long[] uids, long operatorId);

    /**
     * 删除uid单向 互相关注关系
     * 
     * @param uid
     * @param uids
     */
    public int delBothFriendListSingle(long uid, long[] uids);

    /**
     * 判断两个人是否是互相关注
     * 
     * return boolean, true:uid2和uid1是互相关注关系 false可能数据库也没有数据,这时候会引起直访DB
     * 
     * @param uid1
     * @param uid2
     * @return
     */
    public boolean checkBothFriend(long uid1, long uid2);

    /**
     * Reads the mutual-follow relation straight from the database, skipping the cache that
     * checkBothFriend uses first.
     */
    public boolean checkBothFriendFromDB(long uid1, long uid2);

    /**
     * 
     * return set<long>,those friends who are both friends,please be care of
     * the pagination
     * 
     * @param uid1
     * @param uid2List
     * @return
     */
    public /* NonNull */Set<Long> checkBothFriendsFromDB(/* NonNull */long uid1, long[] uid2List);

    /**
     * Number of mutual followers of uid1.
     */
    public /* NonNull */int getBothFriendCount(/* NonNull */long uid1);

    /**
     * true : set to both friend,false: set to the normal follow
     * 
     * @param uid1
     * @param uid2List
     * @param flag
     * @return
     */
    public boolean updateMC(long uid1, long[] uid2List, long operatorId, boolean flag);

    /**
     * 删除互关缓存
     * 
     * @param uid1
     * @param uid2
     * @return
     */
    public boolean deleteBothFriendRelationCache(long uid1, long uid2);

    /**
     * 更新互关缓存
     * 
     * @param uid1
     * @param uid2
     * @param relation
     * @return
     */
    public boolean updateBothFriendRelation(long uid1, long uid2, String relation);

    /**
     * 获取uid1和uid2的互关关系缓存
     * 
     * @param uid1
     * @param uid2
     * @return
     */
    public String getBothFriendRelation(long uid1, long uid2);
}
