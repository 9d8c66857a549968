package cn.galvevio.api.data.dao;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.MonthTableWithSelfSI;

import java.util.Date;
import java.util.List;

/**
 * Reads and writes of feed content, timelines and their SI data; timeline lookups are scoped by a
 * uid and a ctime.
 */
public interface FeedShardDao {
    /**
     * 直接存入feed content
     * 
     * @param status
     * @return
     */
    public boolean saveContent(Status status);

    /**
     * 物理删除feed content
     * 
     * @param id
     * @return
     */
    public boolean deleteContent(final long id);

    /**
     * 用于更新各种转发、审核状态用
     * 
     * @param status
     * @return
     */
    public boolean updateContent(final Status status);

    /**
     * 通过ID获取Mid
     * 
     * @param id
     * @return
     */
    public String getMidById(final long id);

    /**
     * 存入一条key
     * 
     * @param status
     * @return
     */
    public boolean saveTimeline(final Status status);

    /**
     * 更新Timeline状态
     * 
     * @param status
     * @return
     */
    public boolean updateTimelineState(final Status status);

    /**
     * 删除Timeline里匹配的一条key
     * 
     * @param status
     * @return
     */
    public boolean deleteTimeline(final Status status);

    /**
     * 获取单条微博
     * 
     * @param statusId
     * @param containSelf
     * @return
     */
    public Status getRawStatus(final long statusId, final boolean containSelf);

    /**
     * 通过列表获取微博
     * 
     * @param ids
     * @return
     */
    public List<Status> getRawStatuses(long[] ids);

    /**
     * 更新指定时间线上feed的SI
     * 
     * @param uid
     * @param cTime
     * @param statusId
     * @param position
     * @param value
     * @return
     */
    public boolean updateTimelineSI(final long uid, final Date cTime, final long statusId, final int position,
            final int value);

    /**
     * 从时间线上取出这个月的SI数据
     * 
     * @param uid
     * @param month
     * @return
     */
    public List<MonthTableWithSelfSI> getTimelineSI(final long uid, final int month);

    /**
     * helper
     * 
     * @param uid
     * @param ctime
     * @param isSelf
     * @return
     */
    public List<IdFlag> getTimelineAllWithFlag(long uid, Date ctime, boolean isSelf);

    /**
     * 根据id在timeline表中查找某条微博的下标
     * 
     * @param uid
     * @param ctime
     * @param id
     * @return
     */
    public int getStatusPosInTl(long uid, Date ctime, long id);

    /**
     * 获取随机的最新N条feedID
     * 
     * @param count
     * @return
     */
    public List<Long> getRandomLastestStatusIds(final int count);

    /**
     * Pages through a timeline using offset and count; isSelf picks the flag set returned with
     * each id.
     */
    public List<IdFlag> getTimelineWithFlag(long uid, Date ctime, int offset, int count, boolean isSelf);

    /**
     * Counts every status on the uid's timeline for the period that ctime selects.
     */
    public int getAllStatusCounterFromTimeLine(long uid, Date ctime);

    /**
     * Same paging as getTimelineWithFlag, but entries that are not shown are included.
     */
    public List<IdFlag> getTimelineAllIncludeNotShowWithFlag(long uid, Date ctime, boolean isSelf, int offset, int count);

    /**
     * Counts only the timeline entries whose state equals the given byte.
     */
    public int getStatusCounterFromTimeline(long uid, Date ctime, byte state);

    public int getStatusCounterFromTimeline(long uid, Date ctime);

    /**
     * Returns the first entry of the timeline as a list of IdFlag.
     */
    public List<IdFlag> getFirstStatusWithFlag(long uid, Date ctime);
}
