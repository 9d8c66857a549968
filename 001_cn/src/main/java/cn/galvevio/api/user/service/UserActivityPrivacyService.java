/*
 * Declares per-action privacy settings that one uid holds toward a target uid. They are read and
 * written singly or in batch, and a pair of group switch methods opens and closes them for chat
 * members.
 */
package cn.galvevio.api.user.service;

import cn.galvevio.api.user.model.UserActivityPrivacy;

import java.util.List;
import java.util.Map;

public interface UserActivityPrivacyService {
    /**
     * Takes a map from target uid to the action names to look up, and returns one generic
     * String-keyed map per result.
     */
    public List<Map<String,Object>> getActivityPrivacyBatch(long uid,Map<Long,List<String>> uid2actMaps);
    
    public UserActivityPrivacy getActivityPrivacy(long uid,long target_uid,String action);
    
    public boolean setActivityPrivacy(long uid,long target_uid,String action,int privacy_level, String values);
    
    public boolean setActivitiPrivacyBatch(long uid,String[] actions,List<UserActivityPrivacy> privacy);
    
    public Map<Long,UserActivityPrivacy> getPrivacyBatchByUids(long[] uids,long target_uid,String actionName);
    
    //用户聊天成员时，需要开放群里聊天成员用户的主页可查看
    public boolean openGroupSwitch(long uid,long target_uid);
    
    //用户退出聊天，聊天成员用户主页可查看是默认配置的开关将被关闭
    public boolean closeGroupSwitch(long uid,long target_uid);
}
