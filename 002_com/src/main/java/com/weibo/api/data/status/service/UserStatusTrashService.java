package com.weibo.api.data.status.service;

import com.weibo.api.data.status.model.TrashStatusIndex;

import java.util.List;

/**
 * 用户垃圾箱服务
 */
public interface UserStatusTrashService {

    
    /**
     * 获取用户垃圾箱微博信息
     * @param uid 用户ID
     * @return 用户垃圾箱微博信息
     */
    public List<TrashStatusIndex> list(long uid);
    
    /**
     * 保存微博信息到垃圾箱
     * 
     * @param uid 用户ID
     * @param index 微博索引信息
     */
    public void save(long uid, TrashStatusIndex index);

    /**
     * 从垃圾箱中删除微博信息
     * 
     * @param uid 用户ID
     * @param sid 微博ID
     */
    public void remove(long uid, long sid);
    
}
