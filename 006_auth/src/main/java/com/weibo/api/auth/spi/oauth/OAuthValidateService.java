package com.weibo.api.auth.spi.oauth;

import com.weibo.api.auth.service.AuthedApp;
import com.weibo.api.oauth.OAuthAccessor;
import com.weibo.api.oauth.OAuthConsumer;

import java.util.List;

/**
 * Resolves OAuth accessors and consumers for the OAuth provider.
 */
public interface OAuthValidateService {

	/**
	 * Relative callback path used as the default.
	 */
	public static final String DEFAULT_CALLBACK_URL = "/oauth/callback.jsp";

	/**
	 * get accessor by consumer token
	 * 
	 * @param consumer_token
	 *            the oauth_token using in client request header
	 */
	OAuthAccessor getAccessor(String consumer_token);

	/**
	 * OAuthSpi treats a null result as meaning the user has not authorized the app.
	 */
	OAuthAccessor getAccessor(long userId, String source);

	OAuthConsumer getConsumer(String consumer_key);

	List<AuthedApp> getAuthedApps(long uid);

}
