/*
 * Contract for checking an OAuth message against the accessor it claims to use.
 */
package com.weibo.api.oauth;

/**
 * 校验OAuth请求；不通过时抛出AuthException
 */
public interface OAuthValidator {

	void validateMessage(OAuthMessage message, OAuthAccessor accessor);
}
