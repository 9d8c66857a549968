package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.AttentionResult;
import cn.galvevio.api.data.model.PageAttentionResult;
import cn.galvevio.api.user.UserAttentions;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Follow relations involving pages, page filters, and the caches for both.
 */
public interface PageFriendService {

    /**
     *
     * @param uid
     * @param pageNum
     * @param numPerPage
     * @return
     */
    public PageAttentionResult<long[]> getFriends(long uid, int pageNum,
                                                   int numPerPage);

    /**
     * Cursor paging within one pageType. The other overload pages by page number.
     */
    public PageAttentionResult<long[]> getFriends(long uid, int pageType,
                                                   int pageCursor, int pageSize);

    /**
     * Followers of a page, read by page number.
     */
    public AttentionResult<long[]> getFollowers(long pageId, int pageNum,
                                                 int numPerPage);

    /**
     * The "ultimate" friend id list. A second overload caps the size at num.
     */
    public long[] getUltimateFriendIds(long uid);

    /**
     * Same list, without group information.
     */
    public long[] getUltimateFriendIdsWithoutGroup(long uid);

    public long[] getUltimateFriendIds(long uid, int num);

    /**
     * Count of uid's friends. The multi form takes an array of uids.
     */
    public int getFriendsCount(long uid);

    public Map<Long, Integer> getMultiFriendsCount(long[] uids);

    /**
     * Count of followers of fid. The multi form takes an array.
     */
    public int getFollowersCount(long fid);

    public Map<Long, Integer> getMultiFollowersCount(long fids[]);

    /**
     *
     * @param uid
     *            被要检查的 uid, 一般是自己
     * @param friend
     * @return
     */
    public boolean isFriend(long uid, long friend);

    /**
     * uid 作为被要检查的 uid, 一般是自己
     *
     * @param uid
     * @param friends
     * @return
     */
    public Set<Long> checkFriends(long uid, Set<Long> friends);

    /**
     * followers 作为被要检查的 uid, 一般是自己
     *
     * @param uid
     * @param followers
     * @return
     */
    public Set<Long> checkFollowers(long uid, Set<Long> followers);

    /**
     * thae real attentionByTime pool
     */
    public boolean createAttention(long uid, long friend, int from, String ip,
                                    long source, int filter);

    /**
     * fuids and groupIds are read in parallel, so they must have the same length.
     */
    public boolean createAttention(long uid, long[] fuids, int from, String ip,
                                    long source, int[] groupIds);

    /**
     * Many followers to one friend, all placed in one groupId.
     */
    public boolean createAttention(long[] uids, long friend, int from,
                                    String ip, long source, int groupId);

    /**
     * Removes the attention from uid to friend. The overloads below handle many at once.
     */
    public boolean destroyAttention(long uid, long friend);

    public boolean destroyAttention(long uid, long[] fuids);

    public boolean destroyAttention(long[] uids, long friend);

    /**
     * True if fansId has been filtered on uid's page.
     */
    public boolean checkPageFiltered(long uid, long fansId);

    /**
     * With no type and count given, the full filtered set is returned.
     */
    public UserAttentions getPageFilteredIds(long uid);

    public UserAttentions getPageFilteredIds(long uid, int type, int count);

    /**
     * 传入的 pageIds 必须是分页返回的 ids
     *
     * @param uid
     * @param pageIds
     * @return
     */
    public Set<Long> checkPageFiltered(long uid, long[] pageIds);

    /**
     * filterFrom is stored to record where the filter came from.
     */
    public boolean createPageFilter(long uid, long pageId, long filterFrom);

    /**
     * Batch version of createPageFilter, with one from value for all pageIds.
     */
    public boolean createBatchPageFilter(long uid, long[] pageIds, long from);

    /**
     * master & user
     *
     * @param uid
     * @param pageId
     * @return
     */
    public boolean destroyPageFilter(long uid, long pageId);

    /**
     * master & user
     *
     * @param uid
     * @param pageIds
     * @return
     */
    public boolean destroyBatchPageFilter(long uid, long[] pageIds);

    /**
     * Drops the attention caches after a change. clearSelfCache also clears uid's own entries, and
     * sub_threshold goes to the cache layer.
     */
    public void clearAttentionMC(long uid, long[] fuids, long friend,
                                  int[] filters, boolean clearSelfCache, int sub_threshold);

    /**
     * self chooses whether uid's own filter cache is also cleared.
     */
    public void clearFilterMC(long uid, long[] pageIds, long filterBy,
                               boolean self);

    /**
     * self chooses whether uid's own cache is also cleared.
     */
    public void clearFollowerMC(long uid, long follower, boolean self);

    /**
     * key is formated to pid_pagetype_uid, value is specially divide through by
     * 4, pid make %4 (1 status 2 photo 3 blog 4 album)
     *
     * @param uid
     * @return
     */
    public Map<Long, Integer> getFriendPageSources(long uid, long[] pids);

    /**
     * Overwrites the stored count and does not recompute it.
     */
    public boolean setPageFriendsCount(long uid, int val);

    /**
     * Overwrites the stored count and does not recompute it.
     */
    public boolean setPageFansCount(long uid, int val);

    /**
     * fuids and types are read in parallel, so they must be the same size. This only updates the
     * cache.
     */
    public void updateAttentionMC(long uid, List<Long> fuids, List<Integer> types);

    /**
     * Writes the same pairs as updateAttentionMC to storage.
     */
    public boolean flushAttentionType(long uid, List<Long> fuids, List<Integer> types);
}
