/*
 * Stores a user's groups, their members, the user's group ordering and a reverse member index.
 * Group reads come singly, as lists, or batched into maps keyed by user id. The ordering is
 * written as a String and read back as a LinkedList of ids per user.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.model.GroupInfo;
import cn.galvevio.api.data.model.GroupInfo.Group;
import cn.galvevio.api.data.model.GroupMember;
import cn.galvevio.api.data.model.GroupMember.Member;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface GroupDao {

    public GroupInfo getGroups(long userId);

    public Map<Long, GroupInfo> getGroups(Long[] userId);

    /**
     * Unlike the overloads below, this one takes group ids with no owning user.
     */
    @Deprecated
    public List<Group> getGroupsById(Long[] groupId);

    public List<Group> getGroupsByIds(long userId, Long[] groupId);

    public Group getGroupById(long userId, long groupId);

    public List<Group> getGroupsById(long userId, Long[] groupId);

    public LinkedList<Long> getGroupsOrder(long userId);

    public Map<Long, LinkedList<Long>> getGroupsOrders(Long[] userId);

    public long getGroupFirstMember(long userId, long groupId);

    public GroupMember getGroupMembers(long userId, long groupId);

    /**
     * Batched member lookup driven by a Long-to-Long map, with results keyed by Long.
     */
    public Map<Long, GroupMember> getGroupMmebers(Map<Long, Long> map);

    public Map<Long, List<Long>> getListedGroups(Long[] user);

    public boolean addGroup(long userId, long groupId, String groupName, int count, long time);

    public boolean addGroup(long userId, Group group);

    /**
     * Bulk add of a whole GroupInfo; the int result suits counting the groups written, in contrast
     * with the boolean single adds.
     */
    public int addGroups(long userId, GroupInfo groups);

    public boolean updateGroup(long userId, Group group);

    public boolean updateGroup(long userId, long groupId, String groupName, int display);

    public boolean updateGroupName(long userId, long groupId, String groupName);

    public boolean updateGroupDisplay(long userId, long groupId, int display);

    public boolean updateGroupStatus(long userId, long groupId, int status);

    public boolean delGroup(long userId, long groupId);

    /**
     * The member overloads cover: one group and many members, one member, a member given by id and
     * remark, one member added under many user ids at once, and a map from group id to members.
     */
    public int addMember(long userId, long groupId, Member[] member, long time);

    public boolean addMember(long userId, long groupId, Member member, long time);

    public boolean addMember(long userId, long groupId, long member, String remark, long time);

    public int addMember(long[] userId, long groupId, long member, String remark, long time);

    public int addMember(long userId, Map<Long, Member[]> member, long time);

    public boolean updateMember(long userId, long groupId, Member member);

    public boolean updateMemberBatch(long userId, long groupId, Member[] member);

    public boolean delMember(long userId, long groupId, long[] member);

    public boolean delMember(long userId, long groupId, long member);

    /**
     * Order methods either replace the user's whole ordering from a String (addGroupOrder,
     * updateGroupOrder) or insert or remove one group id within it (addGroupToOrder,
     * removeGroupFromOrder). addGroupsToOrder appends every group in a GroupInfo.
     */
    public boolean addGroupOrder(long userId, String order);

    public boolean addGroupToOrder(long userId, long groupId);

    public boolean addGroupsToOrder(long userId, GroupInfo group);

    public boolean removeGroupFromOrder(long userId, long groupId);

    public boolean updateGroupOrder(long userId, String order);

    public boolean delGroupOrder(long userId);

    @Deprecated
    public String getRemark(long userId, long friendId);

    /**
     * Unlike every other lookup here, this takes a group id with no owning user.
     */
    public Set<Long> getGroupMember(long groupId);

    /**
     * Reverse entries carry an int type, and listMemberReverse pages them by that type with offset
     * and limit.
     */
    public boolean addMemberReverse(long userId, long groupId, long member, long time, int type);

    public boolean delMemberReverse(long userId, long groupId, long member);

    public Map<Long, Long> listMemberReverse(long userId, int type, int offset, int limit);

}
