/*
 * Get, set and delete of two string tag kinds per status id, Darwin tags and hot weibo tags.
 * aggregateDarwinAndHotWeiboTags takes a list of statuses and returns nothing.
 */
package com.weibo.api.status.service;

import cn.galvevio.api.Status;

import java.util.List;

public interface StatusContentTagService {

	String getDarwinTags(long statusId);

    boolean setDarwinTags(long statusId, String darwinTags);

    boolean deleteDarwinTags(long statusId);

	void aggregateDarwinAndHotWeiboTags(List<Status> status);
	
	String getHotWeiboTags(long statusId);
	
    boolean setHotWeiboTags(long statusId, String hotweiboTags);

    boolean deleteHotWeiboTags(long statusId);
}
