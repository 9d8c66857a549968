package com.weibo.api.data.status.service;

import cn.galvevio.api.Status;

import java.util.Date;
import java.util.Map;

/**
 * 微博内容缓存服务<br/>
 * <br/>
 * 所有方法的入参都可以为null
 * 
 */
public interface StatusContentService {

    /**
     * 从缓存和持久存储中获取微博内容(id数组长度大于1) 如果缓存中不存在, 则从持久存储中获取 并以异步的形式存入缓存
     */
    public Map<Long, Status> gets(long[] statusIds);

    /**
     * 从缓存和持久存储中获取微博内容(id数组长度等于1) 如果缓存中不存在, 则从持久存储中获取 并以异步的形式存入缓存
     */
    public Status get(long statusId);

    /**
     * 从缓存中单独获取微博内容
     */
    public Status getFromCache(long statusId);

    /**
     * 将微博内容存入缓存
     */
    public void saveToCache(Status status);

    /**
     * 将微博内容存入缓存并设置到期时间
     * 
     * @param expiredAt 到期时间
     */
    public void saveToCache(Status status, Date expiredAt);

    /**
     * 从缓存中删除微博内容
     */
    public boolean delFromCache(long statusId);

    /**
     * 保存微博内容
     * 
     * @param status 微博内容
     * @return 是否保存成功
     */
    public boolean saveContent(Status status);

    /**
     * 从数据库和缓存中删除微博内容
     * 
     * @param statusId 微博ID
     * @return 是否删除成功
     */
    public boolean deleteContent(long statusId);

    /**
     * 更新微博内容
     * 
     * @param status 微博内容
     * @return 是否更新成功
     */
    public boolean updateContent(Status status);

    /**
     * 获取原微博
     * 
     * @param id 微博ID
     * @param setCache 当原始缓存未命中时，是否设置缓存
     * @return 原始微博，没有则返回null
     */
    public Status getRawStatus(long id, boolean setCache);
}
