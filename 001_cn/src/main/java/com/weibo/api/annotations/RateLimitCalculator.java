/*
 * Computes an integer from the request, MblogAuth and AuthUser. BaseInfo.limitCalculator names
 * which implementation is used.
 */
package com.weibo.api.annotations;

import com.weibo.api.core.model.AuthUser;
import com.weibo.api.core.service.MblogAuth;

import javax.servlet.http.HttpServletRequest;

public interface RateLimitCalculator {
	
	int calculate(HttpServletRequest request, MblogAuth mblogAuth, AuthUser user);
}
