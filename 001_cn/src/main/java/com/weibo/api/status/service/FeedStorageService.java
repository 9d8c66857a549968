package com.weibo.api.status.service;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.model.DoubleLongitudeVectorItem;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.protobuf.MetaItemValue;

import java.util.List;
import java.util.Map;

/**
 * fs接口定义
 *
 */

public interface FeedStorageService {

    /**
     * 存正文
     *
     * @param status
     * @return
     */
    public boolean saveContent(Status status);

    /**
     * 删除正文
     *
     */
    public boolean deleteContent(long id);

    /**
     * 更新正文
     *
     * @param status
     * @return
     */
    public boolean updateContent(Status status);

    /**
     * get a raw status object.
     *
     * @param use_cache <br>
     *        true for get content from cache, else will get data from DB.
     * @param id
     * @return
     */
    public Status getRawStatus(long id, boolean use_cache);

    /**
     * 批量获取正文
     *
     * @param ids
     */
    public List<Status> getRawStatuses(long[] ids);

    /**
     * 收微博
     *
     * @param status
     * @return
     */
    public boolean saveTimeline(Status status);

    /**
     *
     * 更新可见状态
     *
     * @param status
     */
    public boolean updateTimelineState(Status status);

    /**
     *
     * 分组服务更新/添加可见状态
     *
     * @param status
     * @return
     */
    public boolean updateTimelineState(Status status, int vistible, int visible_group);

    /**
     * 用于删除非关注分组好友的feed库
     *
     * @param status
     * @param vistible
     * @param visible_group
     * @return
     */
    public boolean deleteTimeline(Status status, int vistible, int visible_group);

    /**
     * 删除博文时删除其相关的timeline
     *
     * @param status
     */
    public void deleteTimeline(Status status);

    /**
     * 获取最新单发微博ID列表
     *
     * @param count
     * @return
     */
    public List<Long> getLatestStatusIds(int count);

    /****************************************<br>
     * 以下方法用于增量获取timeline数据<br>
     * *******************************************/

    /**
     * 获取某个用户的所有timeline列表 按照timeline的id升序
     *
     * @param uid 用户id
     * @param offset 当前获取的最大id
     * @param count 获取的条目数
     * @return
     */
    public List<IdFlag> getAllUserTimelineAsc(long uid, int offset, int count);

    /**
     * 获取某个用户的所有timeline列表,包括被设置visible为false的记录 按照timeline的id升序
     *
     * @param uid 用户id
     * @param offset 当前获取的最大id
     * @param count 获取的条目数
     * @return
     */
    public List<IdFlag> getAllUserTimelineIncludeNotShowAsc(long uid, int offset, int count);

    /**
     * 用户timeline数量
     * 
     * @param uid
     * @return
     */
    public int getUserStatusCountFrmDb(long uid);

    /****************************************
     *
     * 获取辅助数据
     *
     *************************************/
    /**
     * 获取某个用户的新微博vector(stringvector格式)
     *
     * @param uid
     * @param vistible
     * @return
     */
    public VectorItem getUserVsl(String uid, int vistible);

    /**
     * 获取某个用户的尾部timeline列表
     *
     * @param uid 用户id
     * @param maxId 最大id，尾部翻页为当前页码的最小id减一
     * @param minId 最小id
     * @param count 返回的条目数
     * @param page
     * @return
     */
    public List<IdFlag> getTailUserTimeline(long uid, long maxId, long minId, int count, int page);

    /**
     * 获取某个用户的新微博vector(stringvector格式，mblogid+timestamp)
     *
     * @return
     */
    public DoubleLongitudeVectorItem getUserSpecTimeline(String uid, int type, boolean isNext);

    /**
     * 批量获取用户的最新微博列表
     *
     * @param uids
     * @return
     */
    public Map<Long, VectorItem> getMultiVsl(long[] uids);

    /**
     * 批量获取用户的最新微博列表
     *
     * @param uids
     * @return
     */
    public Map<Long, DoubleLongitudeVectorItem> getMultiDlVector(long[] uids);

    /**
     * 批量获取用户的最新微博列表
     *
     * @param uids
     * @param type ,1代表公开可见，2代表友邻可见，3代表好友可见，4代表身份指定可见，5代表备份
     * @param filterGift 是否过滤礼物微博
     * @return
     */
    public Map<Long, MetaItemValue.MetaItem> getMultiMvd(long[] uids, int type, int filterGift);

    /**
     * Returns one user's MetaItem vector for the given visibility type; state is passed through
     * unchanged to the backing store.
     */
    public MetaItemValue.MetaItem getUserMvd(String uid, int vistible, int state);

    /**
     * 批量获取多个用户的vector数据
     *
     * @param uids
     * @param type ,1代表公开可见，2代表友邻可见，3代表好友可见，4代表身份指定可见，5代表备份
     * @param state, 是否过滤广告以及删除状态
     * @return
     */
    public Map<Long, MetaItemValue.MetaItem> getMultiMvl(long[] uids, int type, int state);

    /**
     * 根据指定用户以及类型，获取该用户的vector数据
     *
     * @param uid
     * @param type ,1代表公开可见，2代表友邻可见，3代表好友可见，4代表身份指定可见，5代表备份
     * @param state, 是否过滤广告以及删除状态
     * @return
     */
    public MetaItemValue.MetaItem getUserMvl(String uid, int type, int state);

    /**
     * 导出用户微博
     *
     * @param uid
     * @param maxId
     * @param minId
     * @param count
     * @param page
     * @return
     */
    public long[] exportUserTimelineFromDb(long uid, long maxId, long minId, int count, long page);

    /**
     * 获取指定正文的mid
     * 
     * @param id
     * @return
     */
    public String getMidById(long id);
}
