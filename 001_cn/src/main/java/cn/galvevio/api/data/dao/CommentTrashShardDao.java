/*
 * Declares a per-user comment trash timeline: save, read and delete trashed comment ids, with
 * overloads that page by position and by id bounds.
 */
package cn.galvevio.api.data.dao;

import java.util.List;

public interface CommentTrashShardDao {
    
    boolean saveTrashTimeline(long commentId, long uid);
    
    long getRawTrash(long uid, long commentId);
    
    boolean deleteTrashTimeline(long uid, long commentId);

    boolean deleteTrashTimelineAll(long uid);
    
    List<Long> getTrashTimeline(long uid);
    
    List<Long> getTrashTimeline(long uid, int startPos, int count);
    
    /**
     * Combines paging by position with sinceId and maxId bounds.
     */
    List<Long> getTrashTimeline(long uid, int startIdx, int count,
        long sinceId, long maxId);
}
