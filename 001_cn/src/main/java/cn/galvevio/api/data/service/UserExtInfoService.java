package cn.galvevio.api.data.service;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.data.model.StatSource;
import cn.galvevio.api.opent.model.MblogAuth;

import java.util.List;
import java.util.Map;

/**
 * Deprecated. Several methods repeat lookups found in other services.
 */
@Deprecated
public interface UserExtInfoService {

    /**
     * Array of two counts: statuses and favorites.
     */
    public int[] getStatusAndFavoriteCount(long uid);

    /**
     * Batch form, with the same two-count array per uid.
     */
    public Map<Long, int[]> getStatusAndFavoriteCountBatch(long[] uids);

    /**
     * Array of two counts per uid: friends and followers.
     */
    public Map<Long, int[]> getFriendsAndFollowersCountBatch(long uids[]);

    /**
     * 需要删除的接口！
     *
     * @param blogId
     * @return
     */
    public MblogAuth getMblogAuth(String blogId);

    /**
     * 需要删除的接口！
     *
     * @param postSourceId
     * @return
     */
    public PostSource getPostSource(int postSourceId);

    /**
     * 需要删除的接口！
     *
     * @param source
     */
    public void saveAppStat(StatSource source);

    /**
     * List of repost and comment counts per mid.
     */
    public Map<Long, List<Integer>> getRTCommentCounters(long mids[]);

    /**
     * 更新拓展的mblog信息
     *
     * @param uid
     * @param midId
     * @param wContent
     * @param sourceId
     * @param sDate
     * @param pic_pid
     * @param numericId
     * @param address
     */
    public void updateMblog(long uid, long midId, String wContent,
                             String sourceId, String sDate, long pic_pid, String numericId,
                             String address);

}
