/*
 * Declares storage for a list's status timeline: save and delete one status, update a timeline SI
 * entry by position, page stored items between max and since ids, and count them.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.model.ListStatusVectorItem;

import java.util.Date;
import java.util.List;

public interface ListStatusDao {
    public boolean saveTimeline(long listId, Status status);

    public boolean deleteTimeline(long listId, Status status);

    public void updateTimelineSI(long listId, Date ctime, int position);

    public List<ListStatusVectorItem> getListStatusTimelineFromDB(long listId, long maxId, long sinceId, int offset,
            int realLimit);

    public int getTotalListStatusCount(long listId);
}
