/*
 * Declares the data operations on API modes: lookup by id, optionally paged listing, total count,
 * insert, delete and the list of mode names.
 */
package com.weibo.api.weiservice.dao;

import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiMode;

import java.util.List;

public interface WeiApiModeDao {
	
	public WeiApiMode getWeiApiMode(int id);
	
	public List<WeiApiMode> getTotalWeiApiModeList(SearchParam searchParam);
	
	public int getWeiApiModeListCount();
	
	public boolean insertWeiApiMode(WeiApiMode weiApiMode);
	
	public boolean deleteWeiApiMode(int id);
	
	public List<String> getTotalWeiApiModeNameList();
}
