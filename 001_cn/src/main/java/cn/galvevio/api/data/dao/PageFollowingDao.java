/*
 * Tracks which pages a user follows, each follow tagged with an int type. It checks and reads
 * follows, adds and deletes them singly or in batches, and updates types in bulk.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.user.UserFriendShipCarrier;

import java.util.List;
import java.util.Map;

public interface PageFollowingDao {

    public boolean checkFriend(long tUserId, long fUserId, int type);

    public int getPageType(long tUserId, long fuserId);

    public Map<Long, Integer> getFriends(long userId, int type);

    public Map<Long, List<Long>> getAttentions(long userId, int offset);

    public int getAttentionsCount(long userId, int type);

    public boolean addAttention(long userId, long toUid, int flag, String remark, long date, int type);

    /**
     * Pairs each target id with a type at the same index in the int[].
     */
    public int addAttention(long userId, long toUid[], int flag, String remark, long date, int[] type);

    public int addAttentions(long[] userId, long toUid, int flag, String remark, long date, int type);

    public boolean delAttention(long userId, long toUid);

    public int delAttention(long userId, long toUid[]);

    public int delAttention(long userId[], long toUid);

    public UserFriendShipCarrier getFriendsPageAttributes(long userId);

    /**
     * Takes page ids and types as parallel lists and returns an int array from the update.
     */
    public int[] updateAttentions(long userId, List<Long> pages, List<Integer> type);

}
