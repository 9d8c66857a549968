/*
 * Declares reads of OAuth2 grants: an accessor by token or by uid and appkey, a user's authorized
 * apps with a boolean choosing where to read them, and granted scopes per app or per user.
 */
package com.weibo.api.auth.spi.oauth2;

import com.weibo.api.auth.service.AuthedApp;
import com.weibo.api.oauth.OAuthAccessor;

import java.util.List;

/**
 * OAuth2的授权数据：按uid分库的oauth2_access_token、oauth2_scope
 */
public interface OAuth2ValidateDao {

	OAuthAccessor getAccessor(String accessToken);

	OAuthAccessor getAccessor(long uid, String appkey);

	List<AuthedApp> getAuthedApps(long uid);

	List<AuthedApp> getAuthedApps(long uid, boolean useMaster);

	String getScope(long uid, String appkey);

	String getUserScope(long uid);
}
