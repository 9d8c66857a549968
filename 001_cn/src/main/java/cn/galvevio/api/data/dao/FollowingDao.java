package cn.galvevio.api.data.dao;

import cn.galvevio.api.user.UserFriendShipCarrier;

import java.util.Map;

/**
 * Reads and writes the relations a user follows, one by one or in batches. The batch methods
 * return a count.
 */
public interface FollowingDao {
    /**
     * 检测两个人之间是否存在关注关系
     * 
     * @param userID
     *            源用户
     * @param targetID
     *            目标用户
     * @return true or false
     */
    public boolean checkFriend(long userID, long targetID);

    /**
     * 获取用户的关注列表中互相关注用户的id
     * 
     * @param userId
     *            源用户
     * @return 与 userId 互关用户的id列表
     */
    public long[] getFriends(long userId);

    /**
     * 获取用户关注表, key为关注用户id
     * 
     * @param userId
     *            源用户
     */
    public Map<Long, Long> getAttentions(long userId);

    /**
     * 获取用户的关注数
     * 
     * @param userId
     *            源用户
     * @return 用户的关注数
     */
    public int getAttentionsCount(long userId);

    /**
     * 获取用户的互相关注用户列表以及分组信息Carrier结构
     * 
     * @param userID
     *            源用户
     * @return 分组信息
     */
    public UserFriendShipCarrier getFriendsAttributes(long userID);

    /**
     * 获取用户的分组信息
     * 
     * @param userID
     *            源用户
     * @param targetIDs
     *            查询对象集合
     * @return targetIDs集合中出现在userID的关注列表里的用户之间的分组信息
     */
    public UserFriendShipCarrier getFollowings(long userID, long[] targetIDs);

    /**
     * 添加关注关系
     * 
     * @param userId
     *            源用户
     * @param toUid
     *            目标用户
     * @param flag
     *            是否显示转发， 0:显示， 1:不显示
     * @param remark
     *            备注
     * @param date
     *            关注时间
     */
    public boolean addAttention(long userId, long toUid, int flag, String remark, long date);

    /**
     * 同一用户关注多个用户
     * 
     * @param userId
     *            源用户
     * @param fromUids
     *            目标用户(多个)
     * @param flag
     *            是否显示转发， 0:显示， 1:不显示
     * @param remark
     *            备注
     * @param date
     *            关注时间
     */
    public int addAttentions(long userId, long[] fromUids, int flag, String remark, long date);

    /**
     * 同一个用户被多个用户关注
     * 
     * @param userIds
     *            源用户(多个)
     * @param toUid
     *            目标用户
     * @param flag
     *            是否显示转发， 0:显示， 1:不显示
     * @param remark
     *            备注
     * @param date
     *            关注时间
     */
    public int addAttentions(long[] userIds, long toUid, int flag, String remark, long date);

    /**
     * 同一个用户被多个用户关注(不在事务内)
     * 
     * @param userIds
     *            源用户(多个)
     * @param toUid
     *            目标用户
     * @param flag
     *            是否显示转发， 0:显示， 1:不显示
     * @param remark
     *            备注
     * @param date
     *            关注时间
     */
    public int addAttentionsUninterruptibly(long[] userIds, long toUid, int flag, String remark, long date);

    /**
     * 取消关注关系
     * 
     * @param userId
     *            源用户
     * @param toUid
     *            目标用户
     * @return 操作成功返回true
     */
    public boolean delAttention(long userId, long toUid);

    /**
     * 同一用户取消关注多个用户
     * 
     * @param userId
     *            源用户
     * @param fromUids
     *            目标用户(多个)
     */
    public int delAttentions(long userId, long[] fromUids);

    /**
     * 多个用户取消关注同一个用户
     * 
     * @param userIds
     *            源用户(多个)
     * @param toUid
     *            目标用户
     */
    public int delAttentions(long[] userIds, long toUid);

    /**
     * 多个用户取消关注同一个用户 (不在事务内)
     * 
     * @param userIds
     *            源用户(多个)
     * @param toUid
     *            目标用户
     */
    public int delAttentionsUninterruptibly(long[] userIds, long toUid);

    /**
     * 按关注时间排序获取用户的分组信息
     * 
     * @param userId
     *            源用户
     * @param ids
     *            查询对象集合
     * @param isAsc
     *            是否为升序
     */
    public UserFriendShipCarrier getFollowingsOrderByTime(long userId, long[] ids, boolean isAsc);

}
