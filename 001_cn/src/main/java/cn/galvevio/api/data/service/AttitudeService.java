package cn.galvevio.api.data.service;

import cn.galvevio.api.data.AttitudeFilter;
import cn.galvevio.api.data.model.Attitude;
import cn.galvevio.api.data.param.AttitudeIdsAggregatorContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 赞相关接口
 * 
 */
public interface AttitudeService {
    /**
     * 命中微博用户的赞的ID.不命中返回null.会命中memcached key
     * c:attitude:map:{mid}:{uid}.对应的value为long[]
     * 
     * @param mid
     * @param uid
     * @return
     */
    public Long getRowAttitude(long mid, long uid);

    /**
     * Loads one attitude by its own id, not by mid or uid.
     */
    public Attitude getAttitude(long id);

    /**
     * 依据mid,uid获取所有的赞的id.该方法使用要小心,调用时要说明为何要用全部的Id,若uid,mid有误会导致sql语句超长. 会命中memcached key
     * c:attitude:list:{mid}
     * 
     * @param mid
     * @param uid
     * @return
     */
    public Set<Long> getStatusAllAttitudeIds(long mid, long uid);

    /**
     * 删除赞.
     * <p>
     * 请使用该方法,方法内会写memcached
     * </p>
     * 
     * @param attitude
     * @param type
     * @return
     */
    public int delAttitude(Attitude attitude, int type);

    /**
     * 依据条件筛选出某条微博的最新的赞.
     * 
     * @param mid
     * @param uid
     * @param maxId
     * @param offset
     * @param count
     * @return
     */
    public List<Long> getTailAttitudeIdsOfStatus(long mid, long uid, long maxId, int offset, int count);

    /**
     * 依据条件筛选出某条微博的最新的传入的Ids.
     * 
     * @param mid
     * @param uid
     * @param maxId
     * @param offset
     * @param count
     * @return
     */
    public List<Long> getTailAttitudeInIds(long mid, long uid, long maxId, int offset, int count, boolean isFollowing,
            AttitudeFilter filter, AttitudeIdsAggregatorContext context);

    /**
     * 插入赞增量插入父微博的赞数目,清除dependency
     * 
     * @param attitude
     * @return
     */
    public int insertOrUpdateAttitude(Attitude attitude);

    /**
     * 获取用户赞过的status id
     * 
     * @param uid
     * @param mids
     * @return
     */
    public List<Long> getUserAttitudedStatus(long uid, long[] mids);

    /**
     * 添加回用户赞过的status
     * 
     * @param attitude
     */
    public void addToUserAttitudedStatus(Attitude attitude);

    /**
     * 从用户赞过的status列表里删除一条
     * 
     * @param attitude
     */
    public void deleteFromUserAttitudedStatus(Attitude attitude);

    /**
     * 获取微博赞总数
     * 
     * @param mid
     * @return
     */
    public int getStatusAttitudeCount(long mid);
    
    
    /**
     * Batch form of getAttitude keyed by attitude id; ids not found may be absent from the map.
     */
    public Map<Long,Attitude> getAttitudes(long[] ids);
}
