package cn.galvevio.api.data.dao;

/**
 * Each repost tree belongs to a root statusId; saveRepost links newRepostId in after preRepostId.
 */
public interface RepostDao {
    /**
     * 对一条微博的转发树进行更新
     * 
     * @param statusId
     * @param preRepostId
     * @param newRepostId
     * @return
     */
    public boolean saveRepost(long statusId, long preRepostId, long newRepostId);

    /**
     * 对一条微博的转发树进行删除
     * 
     * @param statusId
     * @param repostId
     * @return
     */
    public boolean deleteFromRepost(long statusId, long repostId);

    /**
     * 保存转发树的特征值
     * 
     * @param statusId
     * @param max_ts
     * @param value
     * @return
     */
    public boolean saveFeatureValueById(final long statusId, long max_ts, long value);

    /**
     * 获取单条微博被转发的列表
     * 
     * @param statusId
     * @return
     */
    public long[] getRepostTimeLineIds(long statusId, long maxId, long sinceId, int offset, int limit);

    /**
     * 获取单条微博被转发的列表
     * 
     * @param statusId
     * @return
     */
    public long[] getRepostTimeLineIdsByOffset(final long statusId, final long maxTs, final long sinceTs,
            final int offset, final int limit);

    /**
     * 恢复删除的微博
     * 
     * @param statusId
     * @param max_ts
     * @param repostId
     * @return
     */
    public boolean restoreRepost(long statusId, long max_ts, long repostId);

}
