/*
 * Declares strong ties between users, each tagged with a FriendShipType. It covers checks, maps
 * from tie uid to type, create and destroy for one tie or many, reads of ties as UserTies, counts,
 * and cache clearing. The batch create and destroy calls return an int, while the single forms
 * return a boolean.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.user.UserFriendShipAttributes;
import cn.galvevio.api.user.UserTies;

import java.util.Map;
import java.util.Set;

/**
 * 强关系接口
 */
public interface StrongTiesService {

    /**
     * 验证关系, master <br />
     * 返回false的时候可能是不存在
     */
    public boolean checkTie(long uid, long tie, UserFriendShipAttributes.FriendShipType type);

    /**
     * 验证关系, master<br />
     */
    public Set<Long> checkTies(long uid, long[] ties, UserFriendShipAttributes.FriendShipType type);

    /**
     * 获取关注关系
     */
    public Map<Long, UserFriendShipAttributes.FriendShipType> showTies(long uid, long[] ties);

    /**
     * 获取双向关系
     */
    public Map<Long, UserFriendShipAttributes.FriendShipType> showBiTies(long uid, long[] ties);

    // -----操作接口-----

    /**
     * 创建关系,成功返回 true <br />
     * 创建时,仅验证是否存在相同记录
     */
    public boolean createTie(long uid, long tie, long willFlush,
                              UserFriendShipAttributes.FriendShipType type);

    /**
     * 拉群关注用
     */
    public int createTies(long uid, long[] uids, long willFlush,
                           UserFriendShipAttributes.FriendShipType type);

    /**
     * 删除关系 成功时返回 true
     */
    public boolean destroyTie(long uid, long tie, UserFriendShipAttributes.FriendShipType type);

    /**
     * 拉群关注用 (组强关联关系)
     */
    public int destroyTies(long uid, long[] uids, UserFriendShipAttributes.FriendShipType type);

    /**
     * 获取用户强关系<br />
     * loadSelf=true时，加载用户自身<br />
     * 如果cache无数据，将会更新缓存数据<br />
     */
    public UserTies getTies(long uid, UserFriendShipAttributes.FriendShipType[] type, boolean loadSelf);

    /**
     * 获取用户强关系<br />
     * 相当于loadSelf=true
     */
    public UserTies getTies(long uid, UserFriendShipAttributes.FriendShipType[] type);

    /**
     * Single-type form of getTies, taking one FriendShipType and an explicit loadSelf flag.
     */
    public UserTies getTie(long uid, UserFriendShipAttributes.FriendShipType type, boolean loadSelf);

    /**
     * Counts the ties of one type for uid and returns the count as an int.
     */
    public int getTieCount(long uid, UserFriendShipAttributes.FriendShipType type);

    /**
     * 缓存向level1 flush数据的接口
     *
     * @param uid
     */
    public void clearTieMC(long uid, long tie, UserFriendShipAttributes.FriendShipType type,
                            int sub_threshold);

}
