/*
 * Declares the data layer for a user's follow groups. It covers like and member counters, member
 * uid lists paged by cursor, by page number or by flag, and reads and writes of groups, their
 * members and one order String per uid. It also covers cache-clearing calls and a reverse index
 * that stores a fid under a uid and gid with a score. Most single-item methods have an array or
 * batch overload beside them.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.data.model.AttentionResult;
import cn.galvevio.api.data.model.GroupInfo;

import java.util.Map;

/**
 * Methods are keyed by an owner uid and a group id gid in most cases. The exceptions are the batch
 * counter reads, which take only gids; changeGroup and getGroupMembersReasons, which take an
 * operator first; and the reverse-index reads, which start from gid or uid alone.
 */
public interface GroupService {

    /**
     * Raises the like counter of one group by cnt. cnt is a long, while the value returned is an
     * int.
     */
    public int incrGroupLikeCounter(long uid, long gid, long cnt);

    /**
     * Single-group read. The overload below drops uid and takes only an array of gids.
     */
    public int getGroupLikeCounters(long uid, long gid);

    /**
     * Batch read with Long keys. It takes no owner uid, unlike the single-group form.
     */
    public Map<Long, Integer> getGroupLikeCounters(long[] gids);

    /**
     * Member count of one group of uid. The batch form below takes gids only.
     */
    public int getGroupMemberCounters(long uid, long gid);

    /**
     * 同时获得多个群的成员数
     *
     * @param gids
     * @return
     */
    public Map<Long, Integer> getGroupMemberCounters(long[] gids);

    /**
     *
     * @desc 返回的nextCursor第二位表示是否有新分组的情况，如果要获得所有未分组的所有成员，建议循环<br />
     *
     *       uid = 1; <br />
     *       while(nextCursor>0) { <br />
     *       AttentionResult<Long> aa = getUnGroupedMemebersUids(uid, nextCursor,
     *       10);<br />
     *       nextCursor = aa.getNextCursor(); } <br />
     *       <br />
     *       nextCursor%2==1 表示有其它组成员进入未分组列表，如果需要得到所有未分组成员，应该从头再来一遍
     *
     * @param uid
     * @param nextCursor
     * @param pageSize
     * @return
     */
    public AttentionResult<long[]> getUnGroupedMembersUids(long uid,
                                                            long nextCursor, int pageSize);

    /**
     * Works from a SinaUser object rather than a uid, so the limit can depend on the operator's
     * user type.
     */
    public int getGroupMemberLimitByUserType(SinaUser operator);

    /**
     * 如果gid为GROUP_ALL，将返回所有数据<br />
     */
    public AttentionResult<long[]> getGroupMembersUids(long uid, long gid,
                                                        long nextCursor, int pageSize);

    /**
     * gid should not be GROUP_ALL;
     */
    public AttentionResult<long[]> getGroupPageMembersUids(long uid, long gid,
                                                            int page, int pageSize);

    /**
     * Takes an int flag where the neighbouring member-list methods take a cursor or a page number.
     * The size still comes from pageSize.
     */
    public AttentionResult<long[]> getGroupUserMembersUids(long uid, long gid,
                                                            int flag, int pageSize);

    /**
     * 取得分组内所有成员(gid 可以是 Group.GROUP_ALL, 表示所有成员)
     */
    public AttentionResult<long[]> getGroupMembersUids(long uid, long gid);

    /**
     * 取得分组内成员的分组原因。 当gid=0时，支持查看其他人的分组原因
     */
    public Map<Long, String> getGroupMembersReasons(long operator, long gid,
                                                     long[] members);

    /**
     * Takes both an owner uid and a friend uid, and answers with a long array rather than a map.
     */
    public long[] getUserListedGroups(long uid, long friend);

    /** --------- group ---------- **/
    public GroupInfo.Group getGroup(long uid, long gid);

    /**
     * Returns the groups of uid wrapped in one GroupInfo. getGroupsId below gives only the ids.
     */
    public GroupInfo getGroups(long uid);

    public long[] getGroupsId(long uid);

    /**
     * Filters by an array of GroupStatus values, so several states can be asked for in one call.
     * The next method applies the same filter but returns ids only.
     */
    public GroupInfo getGroupsByStatus(long uid, GroupInfo.Group.GroupStatus[] status);

    public long[] getGroupsIdsByStatus(long uid, GroupInfo.Group.GroupStatus[] status);

    /**
     * Checks the given gids against uid and returns the result as a long array.
     */
    public long[] groupsBelongToUser(long uid, long[] gids);

    /**
     * @param group
     * @return 是否创建成功
     */
    public boolean createGroup(long uid, GroupInfo.Group group);

    /**
     *
     * @return 成功创建的分组数
     */
    public int createGroups(long uid, GroupInfo group);

    /**
     * Removes one group of uid and reports success as a boolean.
     */
    public boolean deleteGroup(long uid, long gid);

    public boolean clearUnGroupCache(long uid);

    public boolean changeGroupName(long uid, long gid, String groupName);

    public boolean changeGroupStatus(long uid, long gid, GroupInfo.Group.GroupStatus status);

    /**
     * Unlike the two methods above, it takes a whole Group object plus an operator instead of uid
     * and gid.
     */
    public boolean changeGroup(long operator, GroupInfo.Group group);

    /**
     * First of five addGroupMember overloads, all of which take an operator. This one adds a
     * Member array to one group.
     */
    public boolean addGroupMember(long uid, long gid,
                                   cn.galvevio.api.data.model.GroupMember.Member[] members, long operator);

    /**
     * Adds one member uid, with a String flag, to one group.
     */
    public boolean addGroupMember(long uid, long gid, long member,
                                   String flag, long operator);

    public boolean addGroupMember(long uid, long gid,
                                   cn.galvevio.api.data.model.GroupMember.Member member, long operator);

    /**
     * Adds the same member to group gid for each owner in uids.
     */
    public boolean addGroupMember(long[] uids, long gid, long member,
                                   String flag, long operator);

    /**
     * Takes a Long-keyed map of Member arrays between two long parameters named operator and
     * operator1.
     */
    public boolean addGroupMember(long operator,
                                   Map<Long, cn.galvevio.api.data.model.GroupMember.Member[]> groupMembers, long operator1);

    /**
     * Returns the members of one group as Member objects, not as uids.
     */
    public cn.galvevio.api.data.model.GroupMember.Member[] getGroupMembers(
            long uid, long gid);

    /**
     * 更新group成员,会同时更新分组原因<br />
     * 如果成功添加分组成员，返回true
     */
    public boolean updateGroupMember(long uid, long gid,
                                      cn.galvevio.api.data.model.GroupMember.Member member);

    /**
     * Batch form of updateGroupMember for a Member array. It reports a single boolean for the
     * whole array.
     */
    public boolean updateGroupMemberBatch(long uid, long gid,
                                           cn.galvevio.api.data.model.GroupMember.Member[] members);

    /**
     * Array form; the overload below removes one member.
     */
    public boolean removeGroupMember(long uid, long gid, long[] members);

    public boolean removeGroupMember(long uid, long gid, long member);

    /**
     * The group order of a uid is kept as a single String. It has create, update and destroy
     * methods but no read here.
     */
    public boolean createGroupOrder(long uid, String order);

    public boolean updateGroupOrder(long uid, String order);

    public boolean destroyGroupOrder(long uid);

    /** --------- cache ---------- **/
    public void clearListedCache(long uid, long gid);

    /**
     * Removes one member from one group and returns a boolean, although it is declared among the
     * cache methods.
     */
    public boolean doRemoveMemberInGroup(long uid, long gid, long member);

    /**
     * opStatus is an int code passed through with the Group whose cached info is cleared.
     */
    public void clearGroupInfoMC(long uid, GroupInfo.Group group, int opStatus);

    /**
     * Takes removed uids rm and added members as a Long-to-String map together, plus gid and an
     * int sub_threshold.
     */
    public void clearGroupMemberMC(long uid, long[] rm, Map<Long, String> add,
                                    long gid, int sub_threshold);

    /**
     * Clears the cached group order of uid, the value written by the three order methods above.
     */
    public void clearGroupOrderMC(long uid);

    /** --------- group member reverse index ---------- **/
    /**
     * 新增group member的倒排索引
     *
     * @param uid
     *            被关注者
     * @param gid
     *            group id
     * @param fid
     *            粉丝
     * @param score
     *            索引（影响排序）
     * @param opStatus
     * @return
     */
    public boolean addGroupMemberReverse(long uid, long gid, long fid,
                                          long score, int opStatus);

    /**
     * 删除group member索引
     *
     * @param uid
     *            被关注者
     * @param gid
     *            group id
     * @param fid
     *            粉丝
     * @param opStatus
     * @return
     */
    public boolean delGroupMemberReverse(long uid, long gid, long fid,
                                          int opStatus);

    /**
     * 获取倒排索引
     *
     * @param gid
     *            group id
     * @param pageNum
     * @param numPerPage
     * @param opStatus
     * @return
     */
    public long[] listGroupMemberReverse(long gid, int pageNum,
                                          int numPerPage, int opStatus);

    /**
     * 获取倒排索引
     *
     * @param uid
     * @param pageNum
     * @param numPerPage
     * @param opStatus
     * @return
     */
    public Map<Long, Long> getGroupMemberReverse(long uid, int pageNum,
                                                  int numPerPage, int opStatus);

    /**
     * 获取倒排索引的数量
     *
     * @param gid
     * @param opStatus
     * @return
     */
    public int getGroupMemberReverseCounter(long gid, int opStatus);

}
