package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.FeedFilter;

import java.util.Date;
import java.util.List;

/**
 * Per-user filters that hide one app's posts or single posts; the update flag on writes controls
 * cache invalidation.
 */
public interface FeedFilterService {
    /**
     * 添加一个应用过滤
     *
     * @param uid      用户ID
     * @param appId    应用带话题
     * @param block_to 过期时间
     * @param update   delete cache
     * @return 成功为1 失败为0
     */
	public int addAppFilter(long uid, long appId, Date block_to, boolean update);

    /**
     * 添加一个微博过滤
     *
     * @param uid      用户ID
     * @param mid      微博 ID
     * @param block_to 过期时间
     * @param update   delete cache
     * @return 成功为1 失败为0
     */
	public int addStatusFilter(long uid, long mid, Date block_to,
            boolean update);

    /**
     * 删除一个微博过滤
     *
     * @param statusId
     * @param uid
     * @param update
     */
	public int deleteStatusFilter(long statusId, long uid, boolean update);

    /**
     * 删除所有微博过滤
     *
     * @param uid
     * @return
     */
	public boolean deleteAllStatusFilters(long uid, boolean update);

    /**
     * 删除一个应用过滤
     *
     * @param appId
     * @param uid
     * @param update
     * @return
     */
	public int deleteAppFilter(long appId, long uid, boolean update);
    /**
     * 删除所有应用过滤
     *
     * @param uid
     * @return
     */
    public boolean deleteAllAppFilters(long uid,boolean update);

    /**
     * 获取某个UID 的应用过滤
     *
     * @param uid
     * @return A list of appid
     */
	public List<FeedFilter> getAppFilters(long uid);

    /**
     * 获取某个UID 的微博过滤 List
     *
     * @param uid
     * @return A list of statusids
     */
	public List<Long> getStatusFilterIds(long uid);

    /**
     * 查看某应用是否被过滤
     *
     * @param uid
     * @param appid
     * @return boolean value
     */
	public boolean appHasFiltered(long uid, long appid);

    /**
     * 获取用户所有过滤（应用+微博）向量
     *
     * @param uid
     * @return long[0][] 为应用过滤 long[1][] 为微博过滤
     */
	public long[][] getFeedFilterVectorIds(long uid);

    /**
     * 查询用户是否有过滤
     *
     * @param uid
     * @return
     */
	public boolean hasFilters(long uid);

    /**
     * 查询用户是否有应用过滤
     *
     * @param uid
     * @return
     */
	public boolean hasAppFilters(long uid);
    /**
     * 添加一个应用过滤 在原有的基础上将 is_valid 设置为1
     *
     * @param uid   用户ID
     * @param appId 应用带话题
     * @return 成功为1 失败为0
     */
    public int addAppFilterIsValid(long uid,long appId);

    /**
     * 添加一个微博过滤 在原有的基础上将 is_valid 设置为1
     *
     * @param uid 用户ID
     * @param mid 微博 ID
     * @return 成功为1 失败为0
     */

    public int addStatusFilterIsValids(long uid,long mid);

}
