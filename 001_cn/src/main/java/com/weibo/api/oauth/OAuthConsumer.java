/*
 * Immutable holder of an application's callback URL, key, secret and provider object.
 * SimpleOAuthValidator matches the request's consumer key against consumerKey and signs with
 * consumerSecret.
 */
package com.weibo.api.oauth;

import java.io.Serializable;

/**
 * OAuth的应用（consumer）：appkey和密钥
 */
public class OAuthConsumer implements Serializable {

	private static final long serialVersionUID = -2258581186977818580L;

	public final String callbackURL;
	public final String consumerKey;
	public final String consumerSecret;
	public final Object serviceProvider;

	public OAuthConsumer(String callbackURL, String consumerKey, String consumerSecret, Object serviceProvider) {
		this.callbackURL = callbackURL;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.serviceProvider = serviceProvider;
	}
}
