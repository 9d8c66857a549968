/*
 * Declares the persistence operations for API entries: single and batch lookup by id, name
 * listing, full and per-group listing with a SearchParam plus counts, insert, delete and update,
 * and a WeiApiGroupMode lookup by API name.
 */
package com.weibo.api.weiservice.dao;

import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiGroupMode;
import com.weibo.api.weiservice.model.WeiApiInfo;

import java.util.List;

public interface WeiApiInfoDao {
    WeiApiInfo getWeiApiInfo(int id);
    List<WeiApiInfo> getBatchWeiApiInfoList(String idArr);
    List<String> getTotalWeiApiNameList();
    List<WeiApiInfo> getTotalWeiApiInfoList(SearchParam searchParam);
    int getTotalWeiApiInfoListCount();
    List<WeiApiInfo> getWeiApiInfoList(int groupId, SearchParam searchParam);
    int getWeiApiInfoListCount(int groupId);
    boolean insertWeiApiInfo(WeiApiInfo weiApiInfo);
    boolean deleteWeiApiInfo(int id);
    boolean updateWeiApiInfo(WeiApiInfo weiApiInfo);
    WeiApiGroupMode getWeiApiGroupMode(String apiName);
}
