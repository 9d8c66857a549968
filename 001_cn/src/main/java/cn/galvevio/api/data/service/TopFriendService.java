/*
 * Declares top attentions of a uid: read them as UserAttentions, check one friend or a set, create
 * or destroy one, and clear cached entries.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.user.UserAttentions;

import java.util.Set;

public interface TopFriendService {

    public UserAttentions getTopAttentions(long uid);

    public boolean isTopFriend(long uid, long friend);

    /** should use a wrapper **/
    public Set<Long> checkTopFriends(long uid, Set<Long> friends);

    public boolean createTopAttention(long uid, long tie, int from, String ip,
                                       long entry);

    public boolean destroyTopAttention(long uid, long tie);

    /**
     * Takes an array of ties, one entry, and a flag for the uid's own cache.
     */
    public void clearAttentionMC(long uid, long[] ties, long entry,
                                  boolean clearSelfCache);

}
