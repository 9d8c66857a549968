/*
 * Times each resource call and writes a stat line for responses with status 200. The request
 * filter stores the start time in a thread-local. The response filter subtracts that start time
 * from the current time and, when an auth response exists, logs the uri, source, uid, ip, cost and
 * how the caller was authenticated. Failures while logging are caught so the response is still
 * returned.
 */
package com.weibo.api.filter;

import cn.galvevio.api.commons.util.ApiLogger;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.servlet.RequestThreadLocal;
import com.weibo.api.util.StatLogUtil;

public class StatLogFilter implements ResourceFilter, ContainerRequestFilter, ContainerResponseFilter {

    /**
     * Holds the start time per thread, because one filter instance serves concurrent requests. The
     * initial 0 means a response with no earlier request filter on this thread reports the current
     * epoch millis as its cost.
     */
    private ThreadLocal<Long> timeStamps = new ThreadLocal<Long>() {
        @Override
        protected Long initialValue() {
            return 0L;
        }
    };
	
    @Override
	public ContainerRequestFilter getRequestFilter() {
		return this;
	}

	@Override
	public ContainerResponseFilter getResponseFilter() {
		return this;
	}

	@Override
	public ContainerResponse filter(ContainerRequest request,
			ContainerResponse response) {
		if (response.getStatus() == 200) {
			try {
				long startTime = timeStamps.get();
				long cost = System.currentTimeMillis() - startTime;

				AuthResponse auth = RequestThreadLocal.getAuthResponse();
				String uri = RequestThreadLocal.getRequest().getRequestURI();
				if (auth != null) {
					String ip = auth.getIp();
					// A visitor is logged under its "vid" attribute unboxed from Long; if that
					// attribute is missing, unboxing throws and the catch below logs the error.
					long uid = auth.isVisitor() ? (Long) auth.getAttribute("vid") : auth.getUid();
					// The source stays null when the auth response carries no mblog auth.
					String source = auth.getMblogAuth() != null ? auth.getMblogAuth().getApp_key() : null;
					StatLogUtil.log(uri, source, uid, ip, cost, auth.getAuthedBy());
				}
			} catch (Exception e) {
				ApiLogger.error("statlog-error:", e);
			}
		}
		return response;
	}

	@Override
	public ContainerRequest filter(ContainerRequest request) {
        timeStamps.set(System.currentTimeMillis());
		return request;
	}

}
