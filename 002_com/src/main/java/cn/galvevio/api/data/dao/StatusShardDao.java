package cn.galvevio.api.data.dao;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.dao.util.InvalidDBAccessException;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.MonthTableExtSI;
import cn.galvevio.api.data.model.MonthTableMentionSI;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Status base, mid mapping, mentions and feature hashes for statuses; many lookups take a uid and
 * a ctime.
 */
public interface StatusShardDao {
    /**
     * 存入status base
     * 
     * @param status
     * @return true若插入成功
     */
    public boolean saveStatusBase(final Status status);

    /**
     * 保存mid映射
     * 
     * @param mid
     * @param id
     * @return 若插入成功返回true
     */
    public boolean saveMid(final String mid, final long id);

    /**
     * 保存提及表
     * 
     * @param uid
     * @param statusId
     * @param type
     * @param ctime
     * @param mentionType
     * @return 若插入成功返回 true
     */
    public boolean saveMention(long uid, final long statusId, final byte type, final Date ctime,
            final Status.MentionType mentionType);

    /**
     * 通用更新函数
     * 
     * @param status
     * @param uid
     * @return
     */
    public boolean updateMentionState(final Status status, long uid);

    /**
     * 更新extTimeline的SI
     * 
     * @param uid
     * @param cTime
     * @param statusId
     * @param position
     * @param value
     * @return
     */
    public boolean updateExtTimelineSI(final long uid, final Date cTime, final long statusId, final int position,
            final int value);

    /**
     * 更新extMetion的SI
     * 
     * @param uid
     * @param cTime
     * @param statusId
     * @param position
     * @param value
     * @return
     */
    public boolean updateExtMentionSI(final long uid, final Date cTime, final long statusId, final int position,
            final int value);

    /**
     * 更新用户被Mention的SI
     * 
     * @param uid
     * @param ctime
     * @param statusId
     * @param mentionType
     * @param oc
     * @return
     * @throws InvalidDBAccessException
     */
    public boolean updateMentionSI(final long uid, final Date ctime, final long statusId,
            final Status.MentionType mentionType, boolean oc) throws InvalidDBAccessException;

    /**
     * 删除feature hash
     * 
     * @param uid
     * @param statusId
     * @return
     */
    public boolean deleteFeatureHashByUid(final long uid, final long statusId);

    /**
     * 删除feature hash
     * 
     * @param statusId
     * @return
     */
    public boolean deleteFeatureHashById(long statusId);

    /**
     * 删除base
     * 
     * @param statusId
     * @return 是否删除成功
     */
    public boolean deleteBase(final long statusId);

    /**
     * 删除mid映射
     * 
     * @param mid
     * @param id
     * @return
     */
    public boolean deleteMid(final String mid, final long id);

    /**
     * 删除用户被mention的顺序
     * 
     * @param uid
     * @param statusId
     * @param ctime
     * @return
     */
    public boolean deleteMention(long uid, final long statusId, final Date ctime);

    /**
     * 根据mid获取id
     * 
     * @param mid
     * @return
     */
    public String getIdByMid(final String mid);

    /**
     * 根据mid获取id列表
     * 
     * @param mids
     * @return
     */
    public Map<String, String> getIdsByMids(final String[] mids, String key);

    /**
     * 根据id获取mids
     * 
     * @param ids
     * @return
     */
    public Map<String, String> getMidsByIds(final long[] ids, String key);

    /**
     * @param mids
     * @return
     */
    public Map<String, String> getStateFromIds(final String[] mids, String key);

    /**
     * 读取用户被提及的列表
     * 
     * @param uid
     * @param lastDate
     * @param endCursor
     * @param stateFlag
     * @param op
     * @return
     */
    @Deprecated
    public List<Long> getTimelineByCursor(long uid, Date lastDate, final long endCursor, final int stateFlag,
            final byte op);

    /**
     * 读取extTimeline的索引序
     * 
     * @param uid
     * @param extIndex
     * @param count
     * @return
     */
    public List<MonthTableExtSI> getExtTimelineSI(final long uid, final int extIndex, final int count);

    /**
     * 读取extMention的索引序
     * 
     * @param uid
     * @param month
     * @param stateFlag
     * @return
     */
    public List<MonthTableExtSI> getExtMentionSI(final long uid, final int month, final int stateFlag);

    /**
     * 
     * @param uid
     * @param month
     * @param lower
     * @param need
     * @param needSans
     * @return
     */
    public List<Long> getMentionedStatusIds(long uid, Date month, final int lower, final int need,
            Status.MentionType needSans);

    

    /**
     * Returns every mentioned status id up to endDate, with no paging.
     */
    public List<Long> getMentionedStatusIdsAll(long uid, Date endDate, Status.MentionType needSans);

    /**
     * Starts reading from endCursor rather than from an offset; stateFlag filters by state.
     */
    public List<Long> getMentionedStatusIdsByCursor(long uid, Date endDate, final long endCursor,
            final int stateFlag, Status.MentionType needSans);

    /**
     * Gives the position of statusId in the uid's mention list; last selects the period searched.
     */
    public int getMentionedStatusPos(final long uid, final Date last, final long statusId,
            Status.MentionType needSans);

    /**
     * 读取Mention的SI数据
     * @param uid 
     * @param month
     * @return
     */
    public List<MonthTableMentionSI> getMentionSI(final long uid, final int month);

    /**
     * 从feature hash中抽取微博ID
     * 
     * @param uid
     * @return
     */
    public List<IdFlag> getIdFromFeatureByUid(long uid, int max, int limit);

    /**
     * 获取用户所有原创微博
     * 
     * @param uid
     * @param last
     * @return
     */
    public List<Status> getTimelineAll(long uid, Date last);

    /**
     * 获取用户所有show微博
     * 
     * @param uid
     * @param last
     * @return
     */
    public List<Status> getTimelineShowAll(long uid, Date last);

    /**
     * 根据id获取feature
     * 
     * @param statusId
     * @return
     */
    public String getFeatureById(long statusId);

    /**
     * 根据微博id批量获取feature
     * 
     * @param statusIds
     * @param key
     * @return
     */
    public Map<String, String> getFeatureValuesByMblogIds(String[] statusIds, String key);

    /**
     * 获取转发数
     * 
     * @param statusId
     * @return
     */
    public int getRTCountFromDb(long statusId);

    /**
     * 获取uid转发数
     * 
     * @param uid
     * @return
     */
    public int getUserRTCountFromDb(long uid);

    /**
     * 加载监控用户
     * 
     * @return
     */
    public Set<Long> loadMonitors();

    /**
     * show is passed through to choose which mid is returned for the id.
     */
    public String getApproachMidById(long statusId, boolean show);
}
