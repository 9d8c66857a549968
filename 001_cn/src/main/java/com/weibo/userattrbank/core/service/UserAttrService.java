package com.weibo.userattrbank.core.service;

import com.weibo.userattrbank.core.enums.UserAttrType;
import com.weibo.userattrbank.core.model.UserAttr;

import java.util.List;
import java.util.Map;

/**
 * 对外提供的接口定义
 */
public interface UserAttrService {
    
    /**
     * 根据uid获取用户质量
     */
    public int getUserValueByUid(long userid);
    
    
    /**
     * Gives the level of each uid in the list; uids with no stored level are left out of the map.
     */
    public Map<Long, Integer> getUserValueByUidList(List<Long> useridList);
        


    /**
     * 根据uidList获取用户属性
     * 
     * @param useridList
     *            用户列表
     */
    public Map<Long, UserAttr> getUserAttrByUidList(List<Long> useridList);
    
    /**
     * 根据uid 和 type 获取用户属性
     * 
     * @param userid
     * @param userAttrType
     * @return
     */
    public int getUserAttr(long userid, UserAttrType userAttrType);
    
    /**
     * 根据uid获取用户属性
     * 
     * @param userid
     * @return
     */
    public UserAttr getUserAttr(long userid);

    /**
     * 插入或更新用户属性
     * 
     * @param userid
     * @param userAttrType
     * @param value
     * @return
     */
    public boolean insertOrUpdateUserAttr(long userid, UserAttrType userAttrType, int value);
    
    /**
     * 删除一个 uid 的所有属性
     * @param userid
     * @return
     */
    public boolean deleteUserAttr(long userid);


    /**
     * 根据给定的type，获得uidList的属性
     * 
     * @param useridList
     * @param userAttrType
     * @return
     */
    public Map<Long, Integer> getUserAttrByUidListAndType(List<Long> useridList, UserAttrType userAttrType);
    
}
