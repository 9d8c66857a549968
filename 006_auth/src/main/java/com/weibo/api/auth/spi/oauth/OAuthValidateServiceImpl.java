/*
 * Front for OAuth 1.0 lookups. Accessors and authorized apps come from oauthValidateDao, and a
 * consumer is built from the app secret held by mblogAuthProvider.
 */
package com.weibo.api.auth.spi.oauth;

import com.weibo.api.auth.provider.MblogAuthProvider;
import com.weibo.api.auth.service.AuthedApp;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.oauth.OAuthAccessor;
import com.weibo.api.oauth.OAuthConsumer;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Required;

/**
 * OAuth 1.0的token服务：授权从oauthValidateDao读，应用（consumer）的密钥从mblogAuthProvider读
 */
public class OAuthValidateServiceImpl implements OAuthValidateService {

	private OAuthValidateDao oauthValidateDao;

	private MblogAuthProvider mblogAuthProvider;

	@Required
	@Resource(name = "oauthValidateDao")
	public void setOauthValidateDao(OAuthValidateDao oauthValidateDao) {
		this.oauthValidateDao = oauthValidateDao;
	}

	@Required
	@Resource
	public void setMblogAuthProvider(MblogAuthProvider mblogAuthProvider) {
		this.mblogAuthProvider = mblogAuthProvider;
	}

	public OAuthAccessor getAccessor(String consumer_token) {
		// The DAO chooses its query by whether the token is null, so a null token is answered here
		// instead of being passed on.
		if (consumer_token == null) {
			return null;
		}
		return oauthValidateDao.getAccessor(consumer_token);
	}

	public OAuthAccessor getAccessor(long userId, String source) {
		return oauthValidateDao.getAccessor(userId, source);
	}

	public OAuthConsumer getConsumer(String consumer_key) {
		MblogAuth auth = mblogAuthProvider.getMblogAuth(consumer_key);
		if (auth == null) {
			return null;
		}
		// Null when the provider has no app for the key; otherwise the consumer pairs the key with
		// its app secret and the default callback URL.
		return new OAuthConsumer(DEFAULT_CALLBACK_URL, consumer_key, auth.getApp_secret(), null);
	}

	public List<AuthedApp> getAuthedApps(long uid) {
		return oauthValidateDao.getAuthedApps(uid);
	}
}
