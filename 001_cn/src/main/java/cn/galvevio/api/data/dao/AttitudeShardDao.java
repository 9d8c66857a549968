package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.AttitudeFilter;
import cn.galvevio.api.data.model.Attitude;
import cn.galvevio.api.data.model.AttitudeMeta;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.MonthTableSI;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each attitude (like) is stored in several places: the raw record, a per-status list, the user's
 * timeline, the timeline extension, and the liked-by-me index. Saves and deletes must cover all of
 * them to keep them consistent.
 */
public interface AttitudeShardDao {

    public Attitude getRawAttitude(long attId);
    
    public List<Attitude> getRawAttitudes(long[] attitudeIds);
    
    public boolean saveAttitude(Attitude attitude);
    
    /**
     * Paged by offset and count with no id cursor.
     */
    public List<IdFlag> getStatusAttitudeUid(long statusId, int offset, int count);
    
    /**
     * sinceId and maxId bound the id range, and offset and count page within it.
     */
    public List<IdFlag> getStatusAttitude(long statusId, long sinceId,
            long maxId, int offset, int count);
    
    /**
     * The parameter order differs from getStatusAttitude because maxId comes last. Check the
     * argument order at each call site.
     */
    public List<AttitudeMeta> getStatusAttitudeMetas(long statusId,
            long sinceId, int offset, int count, long maxId);
    
    /**
     * 根据用户id获取某条微博的赞
     * @param uid
     * @param statusId
     * @return attitudeId
     */
    public long getStatusAttitudeByUid(long uid, long statusId);
    
    public List<Attitude> queryOldLike(long uid, long statusId);
    
    /**
     * DB to insert status attitude item.
     * @param attitude
     */
    public int saveStatusAttitude(Attitude attitude, int type);
    
    public List<Long> getTimeline(long uid, int offset, int count);
    
    public List<Long> getTimeline(long uid, AttitudeFilter filter,
            long sinceId, long maxId, int offset, int count);
    
    /**
     * 由于按statusId降序排序是必须的, 故方法只用于获取最新赞ID(statusId降序).
     * @param uid
     * @param count
     * @return
     */
    public List<IdFlag> getTimelineOrderByStatusId(long uid, int count);
    
    /**
     * 由于按statusId降序排序是必须的, 故方法只用于获取分页赞ID(statusId降序).
     * @param uid
     * @param sinceId
     * @param maxId
     * @param offset
     * @param count
     * @return
     */
    public List<IdFlag> getTimelineOrderByStatusId(long uid, long sinceId,
            long maxId, int offset, int count);
    
    /**
     * 保存点赞数据到TimeLine中.
     * @param attitude 点赞
     * @return
     */
    public int saveTimeline(Attitude attitude);
    
    /**
     * Timeline write keyed by status. It is paired with deleteTimeLineByStatus.
     */
    public int saveTimelineByStatus(Attitude attitude);
    
    /**
     * 根据uid和filter中指定的参数来查询经过排序和过滤的运算后的SI表.
     * @param uid
     * @param filter 过滤条件
     * @return
     */
    public List<MonthTableSI> getTimelineSI(long uid, AttitudeFilter filter);
    
    /**
     * 分页查询用户的所有赞，支持filter过滤.
     * @param uid
     * @param filter 过滤条件
     * @param sinceId
     * @param maxId
     * @param offset
     * @param count
     * @return
     */
    public List<IdFlag> getTimelineExt(long uid, AttitudeFilter filter,
            long sinceId, long maxId, int offset, int count);
    
    /**
     * DB to insert timeline extension item.
     * @param attitude Attitude object.
     */
    public int saveTimelineExt(Attitude attitude, int type);
    
    public int deleteAttitude(long id);
    
    public int deleteStatusAttitude(Attitude attitude);
    
    public int deleteTimelineExt(Attitude attitude);
    
    public int deleteTimelineExt(long uid, long statusId);
    
    /**
     * Removes SI index entries older than deleteBefore for one sourceType.
     */
    public int deleteTimelineSI(long uid, int sourceType, Date deleteBefore);
    
    public int deleteTimeLineByStatus(Attitude attitude);
    
    public int deleteTimelineByStatus(long uid, long statusId);
    
    public List<Attitude> queryObjectLikedByMe(long uid, Set<Integer> filterSet, int offset, int count);
    
    /**
     * attId acts as the starting point and offset as the page start. This differs from
     * queryObjectLikedByMe, which filters by uid.
     */
    public List<Attitude> queryObjectLikeByMe(long attId, int offset);
    
    public int saveObjectLikeByMe(Attitude attitude);
    
    public int deleteObjectLikedByMe(Attitude attitude);
    
    /**
     * Maps a type to its count for the user.
     */
    public Map<Integer, Integer> queryLikeByMeCount(long uid);
}
