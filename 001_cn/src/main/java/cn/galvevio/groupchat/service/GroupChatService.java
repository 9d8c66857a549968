/*
 * Declares the group chat room operations: creating, changing and closing rooms, membership (join,
 * exit, kick, privilege checks), per-user room info, active-group listings, unread counts, message
 * paging and deletion, and per-user settings such as flags and blacklists. Rooms and users are
 * both identified by long ids. Bulk lookups take a collection of ids and return a map keyed by
 * Long, or by GroupChat where member or activity data is attached.
 */
package cn.galvevio.groupchat.service;

import cn.galvevio.groupchat.bean.ActiveGroup;
import cn.galvevio.groupchat.bean.ActiveGroupDetail;
import cn.galvevio.groupchat.bean.ActiveGroupInfo;
import cn.galvevio.groupchat.bean.GroupChat;
import cn.galvevio.groupchat.bean.GroupMember;
import cn.galvevio.api.data.model.GroupMessage;
import cn.galvevio.groupchat.bean.JoinResult;
import cn.galvevio.groupchat.bean.UserGroupInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface GroupChatService {
    /**
     * Takes the room description plus the initial user ids and reports through JoinResult, the
     * same result type that joinGroupChat returns.
     */
    public JoinResult createGroupChat(GroupChat groupChat, List<Long> uids);

    /**
     * The int type selects which property changes, and value carries its new content as a String;
     * uid is the acting user.
     */
    public int updateGroupChat(long roomId, long uid, int type,
                               String value);

    public int closeGroupChat(long roomId, long uid);

    /**
     * 获取用户信息
     *
     * @param uid
     * @return Map<Long, UserGroupInfo>
     */
    public Map<Long, UserGroupInfo> getUserGroupInfos(long uid);

    public UserGroupInfo getUserGroupInfo(long roomId, long uid);

    public void setUserGroupInfo(long roomId, long uid, UserGroupInfo userGroupInfo);

    public GroupChat getGroupChat(long id);

    public Map<Long, GroupChat> getGroupChat(Collection<Long> roomIds);

    /**
     * Pairs each GroupChat key with a list of GroupMember; count is the only size argument.
     */
    public Map<GroupChat, List<GroupMember>> getGroupChat(long uid, Collection<Long> roomIds, int count);

    public long getJoinTime(long roomId, long uid);

    public boolean isJoinGroup(long roomId, long uid);

    public boolean isGroupMember(long roomId, long uid);

    public boolean hasGroupPrivilege(long roomId, long uid);

    public JoinResult joinGroupChat(long roomId, long uid, Collection<Long> uids);

    public int exitGroupChat(long roomId, long uid);

    public int kickMembers(long roomId, long uid, List<Long> uids);

    public List<ActiveGroup> getActiveGroups(long uid);

    /**
     * The deprecated pair at 59 and 62 returns a List of ActiveGroupDetail; getActiveGroupInfo at
     * 65 and 67 takes the same two argument shapes and returns a map keyed by GroupChat instead.
     */
    @Deprecated
    public List<ActiveGroupDetail> getActiveGroupDetail(long uid, Map<Long, Long> lastReadTimes);

    @Deprecated
    public List<ActiveGroupDetail> getActiveGroupDetail(long uid, Collection<Long> roomIds);

    /**
     * lastReadTimes maps Long keys to Long times; the overload below takes only a collection of
     * room ids.
     */
    public Map<GroupChat, ActiveGroupInfo> getActiveGroupInfo(long uid, Map<Long, Long> lastReadTimes);

    public Map<GroupChat, ActiveGroupInfo> getActiveGroupInfo(long uid, Collection<Long> roomIds);

    public Map<GroupChat, List<GroupMember>> getGroupsForSearch(long uid);

    public int getGroupMembersCount(long roomId);

    public Map<Long, Integer> getGroupMembersCount(Collection<Long> roomIds);

    public List<GroupMember> getGroupMembers(long roomId, int offset, int count, boolean withDetails);

    public int sendMessage(GroupMessage gm, String client);

    public Map<Long, Integer> getGroupsUnread(long uid, Collection<Long> roomIds);

    public Map<Long, Integer> getGroupsUnread(long uid, boolean showProfile);

    public void clearUnread(long uid);

    public void clearUnread(long uid, long roomId);

    public void clearYellowUnread(long uid);

    /**
     * Recent and history paging mirror each other: this one is anchored on bottomMsgId,
     * getHistoryMessages on topMsgId, each limited by count.
     */
    public List<GroupMessage> getRecentMessages(long uid, long roomId, long bottomMsgId, int count);

    public List<GroupMessage> getHistoryMessages(long uid, long roomId, long topMsgId, int count);

    public int deleteMessages(long uid, long roomId);

    public int deleteMessage(long uid, long roomId, List<Long> msgIds);

    public GroupMessage getMessage(long roomId, long msgId);

    public List<GroupMessage> getMessages(long roomId, List<Long> msgIds);

    public boolean canAccessMessage(long uid, long roomId, long msgId);

    public void updateUserSettings(long uid, long roomId, Map<String, String> settings);

    public void onGroupPushSwitchStateChange(long groupId, long uid, boolean pushOpen, boolean isMention);

    public int addProfileAffiliation(long uid, long myUid);

    public int deleteProfileAffiliation(long uid, long myUid);

    //主人模式设置
    public int addMasterModeFlag(long uid, long friendUid, String masterFlag);

    public int deleteMasterModeFlag(long uid, long friendUid, String masterFlag);


    public Map<String, Long> queryMasterModeFlag(long uid);


    //黑名单
    public int addToBlacklist(long blockfriendUid, long myUid);

    public int deleteFromBlacklist(long blockfriendUid, long myUid);

    //查询列表
    public List<Long> queryBlacklist(long myUid);

    /**
     * Overload of getUserGroupInfos(long) with an extra long protocal argument.
     */
    public Map<Long, UserGroupInfo> getUserGroupInfos(long uid, long protocal);

}
