/*
 * Single-method source of cookie encryption keys as a map from key name to value.
 */
package com.weibo.api.auth.spi.cookie;

import java.util.Map;

public interface CookieKeySupport {
	public Map<String, String> getCookieEncryptKey();
}
