/*
 * Declares storage of statuses: insert, state and content updates, and delete. It also maps
 * numeric ids to String mids and back, one at a time or in batch, and covers database timeline
 * reads, repost counts, and the mapping between days and ids.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.model.IdFlag;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface StatusService {
    public int insertStatus(Status status);

    /**
     * Takes two byte codes, the new state and orig_status, plus the Status to write, and returns
     * an int.
     */
    public int updateStatusState(byte status, byte orig_status,
                                  Status status2insert);

    public boolean saveMidId(long id, String mblogid);

    public int updateStatusContent(Status status2update);

    public long getIdByMid(String mid);

    public String getMidById(long id);

    /**
     * The batch mappings run both ways, and each result map is keyed by the type of its input
     * list.
     */
    public Map<Long, String> getMidsByIds(List<Long> ids);

    public Map<String, Long> getidsBymids(List<String> mids);

    /**
     * 得到微博的发布源，比如1是手机
     *
     * @param id
     * @return
     */
    public int getStatusSourceIdById(long id);

    public Status getStatus(long id);

    public Status getStatusV4(long id);

    /**
     * Pages with pageNum and numPerPage. The IncludeNotShow variant uses the same paging, and the
     * tail variant adds tailTimeline and pos.
     */
    public List<IdFlag> getAllUserTimelineFromDB(long uid, int pageNum,
                                                  int numPerPage);

    public List<IdFlag> getAllUserTimelineFromDBIncludeNotShow(long uid,
                                                                int pageNum, int numPerPage);

    public List<IdFlag> getTailUserTimelineFromDB(long uid,
                                                   long tailTimeline, long pos, int pageNum, int numPerPage);

    public List<Status> getLatestStatuses(int size);

    /**
     * 取提到我的微博<br/>
     * 返回原创FX的标志位、提到我的人、给我转发的微博、某人对我转发的微博的回复
     */
    public void loadSatausStateAndMention(Status status);

    /**
     * 删除微博，并且清理微博及赞/转发/评论的feed_list_another_status缓存
     *
     * 由于转发和@数据量过大，暂时不加入到另一个status缓存feed_list_another_status中
     */
    public boolean deleteStatus(byte status, Status status2delete);

    /**
     * 监控需要置顶的id
     *
     * @return
     */
    public Set<Long> loadMonitors();

    public Status getDeletedStatusFrmDB(long id);

    /**
     * 取得用户发表的微博数
     */
    public int getUserStatusCountFrmDb(long uid);

    /**
     * getRTCount has a FromDb twin, so the two may read from different sources.
     */
    public int getRTCount(long wid);

    public int getRTCountFromDb(long wid);

    public int getUserRTCountFromDb(long uid);

    public long getFlag(long id);

    /**
     * The start id for a Date and the day of an id are declared as a pair of reverse lookups.
     */
    public long getStartIdByDay(Date date);

    public Date getDayById(long id);

    /**
     * matchExact switches between an exact match and the approach match the name implies.
     */
    public String getApproachMidById(long id, boolean matchExact);
}
