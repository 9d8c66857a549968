/*
 * Contract for working out the client IP of a request, given its MblogAuth.
 */
package com.weibo.api.auth.request;

import com.weibo.api.auth.AuthRequest;
import com.weibo.api.core.service.MblogAuth;

/**
 * 请求者ip获取工具
 * 
 */
public interface RequestIPDetecter {

	public String getRequestIP(AuthRequest authRequest, MblogAuth mblogAuth);

}
