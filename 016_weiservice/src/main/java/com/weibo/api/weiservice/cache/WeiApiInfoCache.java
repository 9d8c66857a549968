/*
 * Declares the cache of API publishing data: for each API name, the group and mode it is published
 * under, plus one list holding every API name. Each of the two kinds of entry has its own set, get
 * and delete, and the implementation returns null on a miss.
 */
package com.weibo.api.weiservice.cache;

import com.weibo.api.weiservice.model.WeiApiGroupMode;

import java.util.List;

public interface WeiApiInfoCache {
    /**
     * 设置每个weiApi对外发布的mode信息，即发布组
     * @param weiApiGroupMode
     */
    public void setWeiApiGroupMode(WeiApiGroupMode weiApiGroupMode);
    
    /**
     * 通过weiApiName获取weiApiGroupMode信息;
     * @param apiName
     * @return weiApiGroupMode
     */
    public WeiApiGroupMode getWeiApiGroupMode(String apiName);
    
    /**
     * 删除weiApiGroupMode缓存
     * @param apiName
     */
    public void deleteWeiApiGroupMode(String apiName);
    
    /**
     * 设置所有weiApi的name列表
     * @param weiApiNameList
     */
    public void setTotalWeiApiNameList(List<String> weiApiNameList);
    
    /**
     * 获取所有weiApi的name列表
     * @return
     */
    public List<String> getTotalWeiApiNameList();
    
    /**
     * 删除所有weiApiName缓存数据
     */
    public void deleteTotalWeiApiNameList();

}
