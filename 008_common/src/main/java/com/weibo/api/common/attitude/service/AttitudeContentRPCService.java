/*
 * Declares fetching Attitude records by id, either singly or as a map keyed by id.
 */
package com.weibo.api.common.attitude.service;

import cn.galvevio.api.data.model.Attitude;

import java.util.Map;

/**
 * 赞内容服务
 */
public interface AttitudeContentRPCService {

    Map<Long, Attitude> gets(long[] ids);

    Attitude get(long id);

}
