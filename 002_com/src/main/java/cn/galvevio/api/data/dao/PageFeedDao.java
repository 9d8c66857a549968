/*
 * Declares storage for a page's feed: insert and cancel a status with a timestamp, query
 * associated recommendations, and page the timeline by offset, within a month, or from a tail
 * position bounded by status id or max id and max timestamp.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.model.PageFeedItem;

import java.util.List;

public interface PageFeedDao {
    public boolean insert(long pageId, Status status, long addtime);

    public boolean cancel(final long pageId, final Status status, final long deleteTime);

    public List<PageFeedItem> queryAssociateRecommend(Status st);

    public List<PageFeedItem> queryAssociateRecommend(Status firstStatus, long last, int count);

    public List<PageFeedItem> queryTimeline(long pageId, int offset, int realLimit);

    public List<PageFeedItem> queryTimelineInMonth(long page_id, int offset, int realLimit);

    public List<PageFeedItem> queryTailTimeline(long pageId, long statusId, long maxTs, int offset, int realLimit,
            int flag);

    public List<PageFeedItem> queryTailTimelineByMaxId(long pageId, long maxId, long maxTs, int offset, int realLimit);

}
