package cn.galvevio.api.data.service;

import java.util.Map;

/**
 * Per-user unread counts of attitudes on their posts.
 */
public interface AttitudeByStatusUnreadService {
    
    /**
     * Get Attitude By Status Unread
     * @param uids
     * @return
     */
    Map<Long, Integer> getUnread(long[] uids);

    /**
     * Single-user form of getUnread.
     */
    int getUnread(long uid);

    /**
     * Resets uid's unread count.
     */
    void clearUnread(long uid);

    /**
     * Adds one to uid's unread count.
     */
    void incrUnread(long uid);
    
}
