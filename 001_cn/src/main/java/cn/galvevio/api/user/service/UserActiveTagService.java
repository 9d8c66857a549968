package cn.galvevio.api.user.service;

import cn.galvevio.api.user.model.UserActiveTag;

import java.util.List;

/**
 * 排序活跃标签
 */
public interface UserActiveTagService {

    /**
     * 获取用户当前活跃排序标签
     * @param uid
     * @return
     */
    public UserActiveTag getUserActiveTag(String uid);
    /**
     * 获取用户当前活跃排序标签
     * @param uid
     * @return
     */
    public List<UserActiveTag> getUserActiveTag(String[] uid);
    /**
     * 更新用户活跃排序标签
     *@param activeTag
     *@return
     */
    public boolean setUserActiveTag(String uid, UserActiveTag activeTag);

}
