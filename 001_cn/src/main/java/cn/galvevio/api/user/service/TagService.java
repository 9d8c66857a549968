package cn.galvevio.api.user.service;

import cn.galvevio.api.user.model.Tag;
import cn.galvevio.api.user.model.UserAuthTag;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Desc tag的相关服务
 * 
 */
public interface TagService {
    /**
     * 添加新tag，如果tag已经存过，则更新weight
     *@param tag
     *@return
     */
    public boolean addTag(Tag tag);

    /**
     * 增加tag权重
     *@param tid tag id
     *@param weight 增加的权重
     *@return
     */
    public boolean incrWeight(long tid, int weight);

    /**
     * 减少tag权重
     *@param tid tag id
     *@param weight 减少的权重
     *@return
     */
    public boolean decrWeigth(long tid, int weight);

    /**
     * Sets the flag value of the tag with this id.
     */
    public boolean updateTagFlag(long tid, int flag);
    
    /**
     * 根据id搜索tag
     *@param tid tag id
     *@return 对应id的tag
     */
    public Tag getTagById(long tid);
    
    /**
     * 根据多个tag_id获取对应的tag
     * @param ids
     * @return
     */
    public Map<Long, Tag> getTagMultiByIds(long[] ids);
    
    /*
     * 根据Tag内容搜索tag
     */
    public Tag getTagByContent(String content);

    /**
         * 获取tag推荐
     *@param uid
     *@return
     */
    public List<Tag> getUserRmdTag(long uid);

    /*
     * 增加用户授权Tag
     */
    public boolean addUserAuthTag(long uid, String tag, float score, String mcptag);

    /*
     * 获取用户授权Tag_v1
     */
    public Map<String, Float> getUserAuthTag(long uid);

    /*
     * 删除用户特定授权Tag
     */
    public boolean deleteUserAuthTag(long uid, String tag);
    /*
     * 删除用户所有授权Tag
     */
    public boolean deleteUserAuthTag(long uid);

    /*
     * 获取用户特定Mcptag
     */
    public Map<String, String> getMcptag(long uid);






    /*
     * 获取用户授权Tag
     */
    public Set<UserAuthTag> getUserAuthTagNew(long uid);

    /*
     * 获取用户特定授权Tag
     */
    public Map<String, UserAuthTag> checkUserAuthTagNew(long uid, String[] tag);

    /*
     * 获取用户按时间排序Tag
     */
    public List<String> getTopAuthTagNew(long uid);

    /*
     * 增加用户授权Tag
     */
    public boolean addUserAuthTagNew(UserAuthTag tag_new);

    /*
     * 删除用户授权Tag
     */
    public boolean deleteUserAuthTagNew(long uid, String tag);
    /*
     * 删除用户所有授权Tag
     */
    public boolean deleteUserAuthTagNew(long uid);

    /**
     * 获取黑名单
     * @param type 类型 USERTAG_BLACKLIST = 1,MICROCONTACTS_TAG_BLACKLIST=2
     * @return
     */
    public Set<String> getUserAuthTagBlackList(int type);
    
    /**
     * 添加tag黑名单
     * @param tag
     * @param type 类型 USERTAG_BLACKLIST = 1,MICROCONTACTS_TAG_BLACKLIST=2
     * @return
     */
    public boolean addBlackAuthTag(String tag, int type);
    
    /**
     * 删除tag黑名单
     * @param tag
     * @return
     */
    public boolean deleteBlackAuthTag(String tag);
}
