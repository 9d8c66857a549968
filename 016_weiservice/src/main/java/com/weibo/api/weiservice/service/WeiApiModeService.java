/*
 * Declares the mode operations: lookup by id, listing filtered by a search parameter, a total
 * count, and creating or deleting a mode.
 */
package com.weibo.api.weiservice.service;

import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiMode;

import java.util.List;

/**
 * api mode信息服务层接口
 */
public interface WeiApiModeService {

	WeiApiMode getWeiApiMode(int id);

	List<WeiApiMode> getTotalWeiApiModeList(SearchParam searchParam);
	
	int getWeiApiModeListCount();

	boolean insertWeiApiMode(WeiApiMode weiApiMode);

	boolean deleteWeiApiMode(int id);

}
