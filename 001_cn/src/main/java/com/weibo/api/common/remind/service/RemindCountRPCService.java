/*
 * Declares remote operations that set, increment, read and clear per-user remind and unread
 * counts, with batch forms over uid arrays, along with privacy lookups and saves.
 */
package com.weibo.api.common.remind.service;

import com.weibo.api.common.remind.module.RemindParameter;

import java.util.Map;
import java.util.Set;

public interface RemindCountRPCService {

    String setRemindCount(long uid, String type, int count, long groupId);

    String incrRemindCount(long uid, String type, int count, String feature);

    String batchIncrRemindCount(long[] uid, String type, int count, String feature);

    String incrSGroupUnreadCount(long receivedUid, long sendUid, int count);

    int getSGroupUnreadCount(long receivedUid, long sendUid);

    String clearSGroupUnreadCount(long receivedUid, long sendUid);

    String batchIncrSGroupUnreadCount(long[] receivedUids, long sendUid, int count);

    void saveMsgboxPrivacy(long uid, long privacy);

    int getMsgboxPrivacy(long uid);

    Map<String, Long> getUserUnreadCounts(long uid);

    /**
     * The positional form takes with_push, which RemindParameter has no field for, while the
     * object form carries extra fields such as need_backs and with_moments.
     */
    String getRemindUnreadCountV5(long userId, long group_id, boolean withclosefriends, int status_type, boolean trim_null,
                                  boolean with_bilateral_status, String feature, boolean with_settings, boolean with_push);

    public String getRemindUnreadCountV5(RemindParameter param);

    Map<Long, Long> batchGetExtPrivacies(Set<Long> ids);

    public String incPageCount(long uid, String type, int count);

    public String batchIncPageCount(long[] uids, String type, int count);

    public String getDirectMessagePrivacy(long uid);

    /**
     * Unlike the other batch calls, which return a String, this one reports its outcome as a
     * boolean.
     */
    boolean clientSetCount(long[] uids, String uids_type, String feature, int count);
}
