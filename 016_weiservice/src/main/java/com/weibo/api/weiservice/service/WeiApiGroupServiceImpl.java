/*
 * Manages API groups by checking input, keeping matching entries in the whitelist service, and
 * passing storage to the group DAO. Inserting checks that the name is unused, ignoring case, and
 * that any given mode exists. It then creates a white-list group and a black-list group, each
 * holding one API entry named after the group, before writing the row. Deleting refuses groups
 * that still hold APIs, removes both whitelist groups, then deletes the row. Updating writes the
 * row and then refreshes each API's group and mode entry in the info cache.
 */
package com.weibo.api.weiservice.service;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.whitelist.ApiGroup;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.weiservice.cache.WeiApiInfoCache;
import com.weibo.api.weiservice.dao.WeiApiGroupDao;
import com.weibo.api.weiservice.dao.WeiApiInfoDao;
import com.weibo.api.weiservice.dao.WeiApiModeDao;
import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiGroupInfo;
import com.weibo.api.weiservice.model.WeiApiGroupMode;
import com.weibo.api.weiservice.model.WeiApiInfo;
import com.weibo.api.weiservice.model.WeiApiMode;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * weibo接口组服务层.
 * 
 * 
 */
@Component("weiApiGroupService")
public class WeiApiGroupServiceImpl implements WeiApiGroupService {

  protected WeiApiGroupDao weiApiGroupDao;
  protected WeiApiInfoDao weiApiInfoDao;
  protected WeiApiModeDao weiApiModeDao;
  protected WeiApiInfoCache weiApiInfoCache;
  private WhiteListService whiteListService;
  private static int DEFAULT_MODE = 1;

  /**
   * Collaborators are injected by Spring through these setters, so each field stays null until the
   * container has wired the bean.
   */
  @Autowired
  public void setWeiApiInfoDao(WeiApiInfoDao weiApiInfoDao) {
    this.weiApiInfoDao = weiApiInfoDao;
  }

  @Autowired
  public void setWeiApiGroupDao(WeiApiGroupDao weiApiGroupDao) {
    this.weiApiGroupDao = weiApiGroupDao;
  }

  @Autowired
  public void setWeiApiInfoCache(WeiApiInfoCache weiApiInfoCache) {
    this.weiApiInfoCache = weiApiInfoCache;
  }

  @Autowired
  public void setWeiApiModeDao(WeiApiModeDao weiApiModeDao) {
    this.weiApiModeDao = weiApiModeDao;
  }

  @Autowired
  public void setWhiteListService(WhiteListService whiteListService) {
    this.whiteListService = whiteListService;
  }

  /**
   * 根据接口组id取得接口组信息.
   * 
   * @param id
   * @return
   */
  @Override
  public WeiApiGroupInfo getWeiApiGroup(int id) {
    return weiApiGroupDao.getWeiApiGroup(id);
  }

  /**
   * 根据接口组id列表取得接口组信息列表.
   * 
   * @param idArr
   * @return
   */
  @Override
  public List<WeiApiGroupInfo> getWeiApiGroupList(String idArr) {
    return weiApiGroupDao.getWeiApiGroupList(idArr);
  }

  /**
   * 取得接口组信息列表.
   * 
   * @param searchParam
   * @return
   */
  @Override
  public List<WeiApiGroupInfo> getTotalWeiApiGroupList(SearchParam searchParam) {
    return weiApiGroupDao.getTotalWeiApiGroupList(searchParam);
  }

  /**
   * 取得微服务组列表计数.
   * 
   * @return
   */
  @Override
  public int getTotalWeiApiGroupListCount() {
    return weiApiGroupDao.getTotalWeiApiGroupListCount();
  }

  @Override
  public boolean insertWeiApiGroup(WeiApiGroupInfo weiApiGroupInfo) {
    // The name check reads every stored group name and compares ignoring case, so adding "Feed"
    // fails when "feed" exists.
    String groupName = weiApiGroupInfo.getGroupName();
    List<String> groupNameList = weiApiGroupDao.getTotalWeiApiGroupNameList();
    for (String gn : groupNameList) {
      if (gn.equalsIgnoreCase(groupName)) {
        ApiLogger.error("add api group error, groupName already existed, groupName = " + groupName);
        throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR,
            "add api group error, groupName already exsited");
      }
    }

    Integer modeId = weiApiGroupInfo.getModeId();
    // A null mode id skips the check; a mode id that is set must name a mode the mode DAO can
    // find.
    if (modeId != null) {
      WeiApiMode weiApiMode = weiApiModeDao.getWeiApiMode(modeId);
      if (weiApiMode == null) {
        ApiLogger.error("add api group error, modeId is not existed, modeId = " + modeId);
        throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR,
            "add api group error, modeId is not exsited");
      }
    }

    // 添加到白名单或黑名单
    addWhiteListGroup(groupName, true);
    addWhiteListGroup(groupName, false);

    // The row is written only after both whitelist groups were created. If a whitelist step
    // throws, no row is inserted, but a white group created before a black-group failure stays in
    // place.
    return weiApiGroupDao.insertWeiApiGroup(weiApiGroupInfo);
  }

  /**
   * 添加到白名单或者黑名单中.
   * 
   * @param groupName 接口组名
   * @param isWhite 是否白名单
   */
  private void addWhiteListGroup(String groupName, boolean isWhite) {
    // The white-list group and the black-list group are both created with the white flag set and a
    // fixed description; they differ only in the names built below.
    ApiGroup apiGroup = new ApiGroup();
    apiGroup.setWhite(true);
    apiGroup.setDescription("by weiservice");
    if (isWhite) {
      apiGroup.setApiGroupName(getWhiteListGroupName(groupName));
    } else {
      apiGroup.setApiGroupName(getBlackListGroupName(groupName));
    }
    // The group is created first because the API is then added into it by name; a false return at
    // either step is logged and raised as an add error.
    if (!whiteListService.createApiGroup(apiGroup)) {
      ApiLogger.error("add white list group error, groupName = " + groupName);
      throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR, "add white list group error");
    }
    if (isWhite) {
      if (!whiteListService.addApi(getWhiteListGroupName(groupName), getWhiteListApiName(groupName))) {
        ApiLogger.error("add white list api error, groupName = " + groupName);
        throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR, "add white list api error");
      }
    } else {
      if (!whiteListService.addApi(getBlackListGroupName(groupName),
          getBlackListApiName(groupName))) {
        ApiLogger.error("add black list api error, groupName = " + groupName);
        throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR, "add white list api error");
      }
    }
  }

  /**
   * For group name "feed" the helpers give "weiapi_feed_wl" and "weiapi_feed" for the white list,
   * and "weiapi_feed_bl_wl" and "weiapi_feed_bl" for the black list.
   */
  private String getWhiteListGroupName(String groupName) {
    return "weiapi_" + groupName + "_wl";
  }

  private String getWhiteListApiName(String groupName) {
    return "weiapi_" + groupName;
  }

  private String getBlackListGroupName(String groupName) {
    return "weiapi_" + groupName + "_bl_wl";
  }

  private String getBlackListApiName(String groupName) {
    return "weiapi_" + groupName + "_bl";
  }

  /**
   * 删除微服务组信息.
   * 
   * @param id
   * @return
   */
  @Override
  public boolean deleteWeiApiGroup(int id) {
    // A group is deleted only when the info DAO counts no APIs under its id; any other count
    // raises a delete error before anything is touched.
    int count = weiApiInfoDao.getWeiApiInfoListCount(id);
    if (count != 0) {
      ApiLogger.error("delete api group error, api group is not empty, id = " + id);
      throw new WeiserviceException(WeiserviceExcepFactor.API_DEL_ERROR,
          "delete api group error, api group is not empty");
    }

    // The group name is read from the stored row because every whitelist name is derived from it.
    WeiApiGroupInfo weiApiGroupInfo = weiApiGroupDao.getWeiApiGroup(id);
    String groupName = weiApiGroupInfo.getGroupName();

    // 从白名单或者黑名单中删除
    removeWhiteListGroup(groupName, true);
    removeWhiteListGroup(groupName, false);
    // The row is deleted last, only after both whitelist groups were removed.
    return weiApiGroupDao.deleteWeiApiGroup(id);
  }

  /**
   * For each list the API entry is removed before its group. The || short-circuits, so a failed
   * API removal skips the group removal and raises a delete error.
   */
  private void removeWhiteListGroup(String groupName, boolean isWhite) {
    if (isWhite) {
      if (!whiteListService.removeApi(getWhiteListApiName(groupName))
          || !whiteListService.removeApiGroup(getWhiteListGroupName(groupName))) {
        throw new WeiserviceException(WeiserviceExcepFactor.API_DEL_ERROR,
            "delete api group error, remove white list error");
      }
    } else {
      if (!whiteListService.removeApi(getBlackListApiName(groupName))
          || !whiteListService.removeApiGroup(getBlackListGroupName(groupName))) {
        throw new WeiserviceException(WeiserviceExcepFactor.API_DEL_ERROR,
            "delete api group error, remove white list error");
      }
    }
  }

  /**
   * 更新微服务组信息.
   * 
   * @param weiApiGroupInfo
   * @return
   */
  @Override
  public boolean updateWeiApiGroup(WeiApiGroupInfo weiApiGroupInfo) {
    boolean result = false;
    // The group's APIs are fetched before the update, with a null search parameter, so their cache
    // entries can be refreshed afterwards; a null list aborts the update.
    List<WeiApiInfo> weiApiInfoList = weiApiInfoDao.getWeiApiInfoList(weiApiGroupInfo.getId(), null);
    if (weiApiInfoList == null) {
      ApiLogger
          .error("update weiapi group info error, can not get weiapi info list in this group");
      throw new WeiserviceException(WeiserviceExcepFactor.API_UPDATE_ERROR,
          "update weiapi group info error, can not get weiapi info list in this group");
    }

    Integer modeId = weiApiGroupInfo.getModeId();
    if (modeId != null) {
      WeiApiMode weiApiMode = weiApiModeDao.getWeiApiMode(modeId);
      if (weiApiMode == null) {
        ApiLogger.error("add api group error, modeId is not existed, modeId = " + modeId);
        throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR,
            "add api group error, modeId is not exsited");
      }
    }

    // The cache is touched only when the DAO reports success and the group holds at least one API.
    result = weiApiGroupDao.updateWeiApiGroup(weiApiGroupInfo);
    if (result && weiApiInfoList != null && weiApiInfoList.size() != 0) {
      // The row is read back so the cache gets the stored group name and mode id for every API in
      // the group.
      WeiApiGroupInfo newWeiApiGroupInfo = weiApiGroupDao.getWeiApiGroup(weiApiGroupInfo.getId());
      if (newWeiApiGroupInfo != null) {
        for (WeiApiInfo weiApiInfo : weiApiInfoList) {
          WeiApiGroupMode weiApiGroupMode = new WeiApiGroupMode();
          weiApiGroupMode.setApiName(weiApiInfo.getApiName());
          weiApiGroupMode.setGroupName(newWeiApiGroupInfo.getGroupName());
          weiApiGroupMode.setModeId(newWeiApiGroupInfo.getModeId());
          weiApiInfoCache.setWeiApiGroupMode(weiApiGroupMode);
        }
      } else {
        for (WeiApiInfo weiApiInfo : weiApiInfoList) {
          weiApiInfoCache.deleteWeiApiGroupMode(weiApiInfo.getApiName());
        }
      }
    }
    return result;
  }

}
