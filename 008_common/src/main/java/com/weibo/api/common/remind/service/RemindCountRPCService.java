/*
 * Declares the remind counter RPC calls. They set, increment and batch-increment per-user unread
 * counts by type, as well as per-group unread counts, page counts and camera remind counts. Unread
 * summaries can be read either from loose flags or from a RemindParameter. Further calls save and
 * read several privacy settings and a moments state per user.
 */
package com.weibo.api.common.remind.service;

import cn.galvevio.remind.service.RemindPrivacyService;

import com.sina.mblogapi.remind.service.moments.PushMomentsToMe;
import com.weibo.api.common.remind.module.RemindParameter;

import java.util.Map;
import java.util.Set;

/**
 * 
 * 提醒计数器rpc服务
 * 
 */
public interface RemindCountRPCService {

    /**
     * The timestamp is a long here, while incrRemindCount and batchIncrRemindCount take it as a
     * String.
     */
    public String setRemindCount(long uid, String cntType, int step, long timestamp);

    public String incrRemindCount(long uid, String cntType, int step, String timestamp);
    
	public String batchIncrRemindCount(long[] uids, String cntType, int step, String timestamp);
    
    public String incrSGroupUnreadCount(long uid, long gId, int incr);

    int getSGroupUnreadCount(long uid, long groupId);
    
    public String clearSGroupUnreadCount(long uid, long groupId);

    public String batchIncrSGroupUnreadCount(long[] uids, long gId, int incr);

    public void saveMsgboxPrivacy(long uid, long value);

    public int getMsgboxPrivacy(long uid);

    public Map<String, Long> getUserUnreadCounts(long uid);

    /**
     * v5 minirefresh 提醒接口
     */
    public String getRemindUnreadCountV5(long uid, long platId, boolean withCount, int statusType, boolean trimNull,
            boolean withSettings, String feature, boolean with_friends_suggestions, boolean withMoments);

    /**
     * This overload takes the options bundled in a RemindParameter, which also carries fields the
     * flag form lacks, such as group_id, need_backs and withReminding.
     */
    public String getRemindUnreadCountV5(RemindParameter parameter);

    /**
     * Batch counterpart of the RemindParameter overload, returning a map from Long keys to Strings
     * instead of a single String.
     */
    public Map<Long, String> getRemindUnreadCountV5_batch(RemindParameter parameter);

    public Map<Long, Long> batchGetExtPrivacies(Set<Long> uids);

    public String incPageCount(long bindId, String appKey, int inc);

    public String batchIncPageCount(long[] bindId, String appKey, int inc);

    /*
     * 获取私信隐私设置
     */
    public String getDirectMessagePrivacy(long uid);
    
    /**
     * 调用未读数服务累加或设置未读数
     * @param uids 数组
     * @param type 未读数类型
     * @param flag all累计 或者 设置为count数值
     * @param count 未读数
     */
    public boolean clientSetCount(long[] uids, String type, String flag, int count);

    public boolean clearDynamicFriendsAttention(long uid);

    public boolean clearDynamicFriendsAttention(long uid, int client);

    void savePrivacy(long uid, long value);

    long getPrivacy(long uid);

    void changeUserState(long atUid, PushMomentsToMe.MomentsToMeState state);

    PushMomentsToMe.MomentsToMeState checkUserState(long atUid);

    void saveExtPrivacy(long uid, RemindPrivacyService.ExtPrivacy extPrivacy, boolean hasLocalAddress);

    long getExtPrivacy(long uid);

    public String incrCameraRemindCount(long uid, String cntType, int step);

    public String setCameraRemindCount(long uid, String cntType, int step);

    String getCameraRemindUnreadCount(long uid, boolean removeDirectMessage);

    /**
     * Follows the same pairing as getRemindUnreadCountV5: a short flag form and a RemindParameter
     * form.
     */
    String getCameraRemindUnreadCount(RemindParameter parameter);

	public boolean setNCFollowerSetting(long uid, int status);
	
	public int getNCFollowerSetting(long uid);
	

}
