/*
 * Declares lookups of MblogAuth and PostSource records by access token or by app id, each singly
 * or in batches that return maps keyed by token or id. It also declares clearing the cached
 * MblogAuth for one token and listing the ScopeAuth entries.
 */
package com.weibo.api.auth.provider;

import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.core.service.PostSource;
import com.weibo.api.core.service.ScopeAuth;

import java.util.List;
import java.util.Map;

public interface MblogAuthProvider {

	MblogAuth getMblogAuth(String accessToken);

	Map<String, MblogAuth> getMultiMblogAuth(String[] tokens);

	Map<String, MblogAuth> getMultiLightAppMblogAuth(String[] tokens);

	MblogAuth getMblogAuthFromHttp(String accessToken);
	
	Map<String, MblogAuth> getMblogAuthBatch(String... token);
	
	MblogAuth getMblogAuthById(int appId);
	
	Map<Integer, MblogAuth> getMblogAuthByIdBatch(int... ids);
	
	void clearMblogAuthCache(String accessToken);
	
	PostSource getPostSource(String accessToken);
	
	Map<String, PostSource> getPostSourceBatch(String... token);
	
	PostSource getPostSource(int appId);
	
	Map<Integer, PostSource> getPostSourceBatch(int... ids);
	
	List<ScopeAuth> getScopeInfo();
}
