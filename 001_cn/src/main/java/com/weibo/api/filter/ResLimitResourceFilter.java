/*
 * Checks a resource limit before each call runs and adds no response filter. It passes the request
 * path without its first segment, the caller's app key as a long and the caller's ip to
 * ResLimitService.checkResList. The service is looked up from the application context once per
 * filter instance, and if that bean is absent every request passes unchecked.
 */
package com.weibo.api.filter;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.limit.ResLimitService;
import com.weibo.api.core.ApplicationContextHolder;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.servlet.RequestThreadLocal;

public class ResLimitResourceFilter implements ResourceFilter, ContainerRequestFilter {
    
	private ResLimitService.ResLimit resLimit;
	
	private ResLimitService resLimitService;
	
	public ResLimitResourceFilter(ResLimitService.ResLimit resLimit) {
		this.resLimit = resLimit;
		resLimitService = ApplicationContextHolder.getBean(ResLimitService.class);
	}
	
	@Override
	public ContainerRequest filter(ContainerRequest request) {
		
		if (resLimitService == null) {
			return request;
		}
		
		AuthResponse response = RequestThreadLocal.getAuthResponse();
		// This relies on an auth response with mblog auth already being on the thread, and on an
		// app key that parses as a long; otherwise Long.valueOf throws NumberFormatException.
		MblogAuth auth = response.getMblogAuth();
		String appkey = auth.getApp_key();
		String path = getPath(request);
		resLimitService.checkResList(path, Long.valueOf(appkey), response.getIp());
		
		return request;
	}
	
	/**
	 * Drops everything up to and including the first slash, so "2/users/show.json" becomes
	 * "users/show.json"; with no slash, indexOf returns -1 and the whole path is kept.
	 */
	private String getPath(ContainerRequest request) {
        String path = request.getPath();
        int slashPos = path.indexOf("/");
        return path.substring(slashPos + 1);
	}

	@Override
	public ContainerRequestFilter getRequestFilter() {
		return this;
	}

	@Override
	public ContainerResponseFilter getResponseFilter() {
		// Null because this filter only acts on the request side.
		return null;
	}

}
