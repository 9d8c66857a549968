/*
 * Checked exception whose message describes what is wrong with an OAuth request.
 */
package com.weibo.api.oauth;

/**
 * OAuth请求本身的问题（格式、参数）
 */
public class OAuthProblemException extends Exception {

	private static final long serialVersionUID = -6404564581225539946L;

	public OAuthProblemException(String problem) {
		super(problem);
	}
}
