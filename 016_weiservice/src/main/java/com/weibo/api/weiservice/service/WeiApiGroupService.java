package com.weibo.api.weiservice.service;

import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiGroupInfo;

import java.util.List;

/**
 * weibo接口组服务层.
 * 
 * 
 */
public interface WeiApiGroupService {

  /**
   * 根据接口组id取得接口组信息.
   * 
   * @param id
   * @return
   */
  public WeiApiGroupInfo getWeiApiGroup(int id);

  /**
   * 根据接口组id列表取得接口组信息列表.
   * 
   * @param idArr
   * @return
   */
  public List<WeiApiGroupInfo> getWeiApiGroupList(String idArr);

  /**
   * 取得接口组信息列表.
   * 
   * @param searchParam
   * @return
   */
  public List<WeiApiGroupInfo> getTotalWeiApiGroupList(SearchParam searchParam);

  /**
   * 取得微服务组列表计数.
   * 
   * @return
   */
  public int getTotalWeiApiGroupListCount();

  /**
   * 插入微服务组信息.
   * 
   * @param weiApiGroupInfo
   * @return
   */
  public boolean insertWeiApiGroup(WeiApiGroupInfo weiApiGroupInfo);

  /**
   * 删除微服务组信息.
   * 
   * @param id
   * @return
   */
  public boolean deleteWeiApiGroup(int id);

  /**
   * 更新微服务组信息.
   * 
   * @param weiApiGroupInfo
   * @return
   */
  public boolean updateWeiApiGroup(WeiApiGroupInfo weiApiGroupInfo);

}
