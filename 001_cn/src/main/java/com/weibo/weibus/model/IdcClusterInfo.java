/*
 * Holds the data-center cluster configuration and splits it into the local entry and the remote
 * entries. Callers set localIdcName and idcInfoList first, then call init, which checks them with
 * isValid and, when they pass, fills localIdcInfo and remoteIdcInfoList by matching names
 * case-insensitively. If the check fails, init only logs an error and leaves both derived fields
 * as they were, so getLocalIdcInfo and getRemoteIdcInfoList return null until an init succeeds.
 */
package com.weibo.weibus.model;

import com.weibo.weibus.utils.WeibusLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * IDC集群配置
 *
 */

public class IdcClusterInfo {

    /**
     * local idc
     */
    private String localIdcName;

    /**
     * idc cluster list
     */
    private List<IdcInfo> idcInfoList;

    /**
     * 当前IDC
     */
    private IdcInfo localIdcInfo;

    /**
     * 远程IDC
     */
    private List<IdcInfo> remoteIdcInfoList;

    /**
     * 配置初始化
     */
    public void init() {
        if (isValid()) {
            // A fresh list is built on each successful init, so calling init twice does not
            // duplicate remote entries.
            remoteIdcInfoList = new ArrayList<IdcInfo>();
            for (IdcInfo idc : idcInfoList) {
                // Case is ignored, so an entry named BJ matches localIdcName bj; if several
                // entries match, the last one becomes localIdcInfo and none of them goes into the
                // remote list.
                if (idc.getName().equalsIgnoreCase(localIdcName)) {
                    this.localIdcInfo = idc;
                } else {
                    remoteIdcInfoList.add(idc);
                }
            }
            WeibusLogger.info(new StringBuilder(256)
                    .append("[weibus] init idc cluster info success,local idc [").append(localIdcInfo)
                    .append("] ,remote idc [").append(remoteIdcInfoList).append("]"));
        }
        else {
            WeibusLogger.error(new StringBuilder(256)
                    .append("[weibus] init idc cluster info failed,local idc name=").append(localIdcName)
                    .append(",idc info ").append(idcInfoList));
        }

    }

    public boolean isValid() {
        if (localIdcName == null || localIdcName.isEmpty()) {
            WeibusLogger.error("[weibus] invalid idcClusterInfo localIdcName");
            return false;
        }
        if (idcInfoList == null || idcInfoList.size() == 0) {
            WeibusLogger.error("[weibus] idcClusterInfo idcInfoList is null");
            return false;
        }
		// Validity needs at least one entry whose name equals localIdcName ignoring case; the loop
		// keeps scanning after a match.
		boolean containsLocalIdc = false;
        for (IdcInfo idc : idcInfoList) {
        	if(idc.getName().equalsIgnoreCase(localIdcName)){
        		containsLocalIdc = true;
        	}
        }
        if(!containsLocalIdc) {
            WeibusLogger.error("[weibus] idcClusterInfo idcInfoList not contains local idc");
            return false;
        }
        
        return true;
    }

    public String getLocalIdcName() {
        return localIdcName;
    }

    public void setLocalIdcName(String localIdcName) {
        this.localIdcName = localIdcName;
    }

    public List<IdcInfo> getIdcInfoList() {
        return idcInfoList;
    }

    public void setIdcInfoList(List<IdcInfo> idcInfoList) {
        this.idcInfoList = idcInfoList;
    }

    public IdcInfo getLocalIdcInfo() {
        return localIdcInfo;
    }

    public List<IdcInfo> getRemoteIdcInfoList() {
        return remoteIdcInfoList;
    }
}
