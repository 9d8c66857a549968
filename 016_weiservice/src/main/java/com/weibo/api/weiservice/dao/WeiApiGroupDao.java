/*
 * Declares the persistence operations for API groups: lookup by id or by a comma-separated id
 * string, full or per-mode listing with a SearchParam and matching counts, the list of all group
 * names, and insert, delete and update.
 */
package com.weibo.api.weiservice.dao;

import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiGroupInfo;

import java.util.List;

public interface WeiApiGroupDao {
    WeiApiGroupInfo getWeiApiGroup(int id);
    List<WeiApiGroupInfo> getWeiApiGroupList(String idArr);
    List<WeiApiGroupInfo> getTotalWeiApiGroupList(SearchParam searchParam);
    int getTotalWeiApiGroupListCount();
    List<String> getTotalWeiApiGroupNameList();
    List<WeiApiGroupInfo> getWeiApiGroupList(int modeId, SearchParam searchParam);

    List<WeiApiGroupInfo> getWeiApiGroupListHasMode(int modeId, SearchParam searchParam);
    int getWeiApiGroupListCount(int modeId);
    boolean insertWeiApiGroup(WeiApiGroupInfo weiApiGroupInfo);
    boolean deleteWeiApiGroup(int id);
    boolean updateWeiApiGroup(WeiApiGroupInfo weiApiGroupInfo);
}
