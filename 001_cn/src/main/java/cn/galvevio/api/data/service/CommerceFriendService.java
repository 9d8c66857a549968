/*
 * Declares reads of a commercial follow list keyed by sid: offset pages, a deprecated page read,
 * cursor reads, add-time windows, the follower count and the first follower.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.AttentionResult;
import cn.galvevio.api.user.UserAttentions;

public interface CommerceFriendService {

    public AttentionResult<long[]> getFollowers(long sid, int start_index, int count);

    @Deprecated
    public UserAttentions getAllFollowersByPage(long sid, long page, int count, long direction);
    
    public UserAttentions getAllFollowersByCursor(long sid, Long cursor, int count, Long direction);
    
    public int getFollowersCount(long sid);

    @Deprecated
    public UserAttentions getFollowersByAddtime(long sid, long addtime, int count);

    /**
     * 获取商业关注按update_time正序偏移的addtime值
     * 
     * @param uid
     * @param offset
     * @return
     */
    public long getLimitFollowAddtime(long uid, int offset);

    public UserAttentions getFollowersByTimes(long sid, long st, long et);

    /**
     * 获取商业关注的第一个人
     * 
     * @param sid
     * @return
     */
    public UserAttentions getFirstFollower(long sid);
    
    /**
     * Bounded both by the st-to-end add-time window and by count, unlike getFollowersByTimes,
     * which takes no count.
     */
    public UserAttentions getFollowBetweenAddtimes(long sid, long st, long end, int count);
}
