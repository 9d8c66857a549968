/*
 * Declares the API info service: single and batch lookups, name lists from storage or from MC,
 * searches and counts overall or per group, insert, delete, update, and lookup of an API's group
 * and mode entry.
 */
package com.weibo.api.weiservice.service;

import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiGroupMode;
import com.weibo.api.weiservice.model.WeiApiInfo;

import java.util.List;

/**
 * weibo接口服务层.
 * 
 * 
 */
public interface WeiApiInfoService {

  public WeiApiInfo getWeiApiInfo(int id);

  /**
   * The ids arrive as one string, not as a list.
   */
  public List<WeiApiInfo> getBatchWeiApiInfoList(String idArr);

  public List<String> getTotalWeiApiNameList();

  public List<String> getTotalWeiApiNameListFromMC();

  public List<WeiApiInfo> getTotalWeiApiInfoList(SearchParam searchParam);

  public int getTotalWeiApiInfoListCount();

  public List<WeiApiInfo> getWeiApiInfoList(int groupId, SearchParam searchParam);

  public int getWeiApiInfoListCount(int groupId);

  public boolean insertWeiApiInfo(WeiApiInfo weiApiInfo);

  public boolean deleteWeiApiInfo(int id);

  public boolean updateWeiApiInfo(WeiApiInfo weiApiInfo);

  public WeiApiGroupMode getWeiApiGroupMode(String apiName);

}
