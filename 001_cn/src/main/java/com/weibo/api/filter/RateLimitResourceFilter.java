/*
 * Applies rate limits to one resource method before it runs. Each request is first checked against
 * the general RateLimit level through RateLimitService, using the auth, uid and IP from the
 * AuthResponse. If an API-specific limit key is set, it is then checked against that key, with a
 * cost worked out by the configured RateLimitCalculator. A missing service or RateLimit.NONE lets
 * the request through with no checks.
 */
package com.weibo.api.filter;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.SystemInitException;
import com.weibo.api.annotations.RateLimitCalculator;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.limit.RateLimitService;
import com.weibo.api.auth.limit.RateLimitService.RateLimit;
import com.weibo.api.core.ApplicationContextHolder;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.servlet.RequestThreadLocal;
import com.weibo.api.util.TraceUtils;

import org.apache.commons.lang.StringUtils;

public class RateLimitResourceFilter implements ResourceFilter,ContainerRequestFilter{

	private RateLimit rateLimit;
	private RateLimitService rateLimitService;
	private String apiRateLimit;
	private RateLimitCalculator calculator;
	
	/**
	 * The calculator class is instantiated once through its no-argument constructor; any failure
	 * stops startup with SystemInitException.
	 */
	public RateLimitResourceFilter(RateLimit rateLimit,String apiRatelimit,Class<? extends RateLimitCalculator> calculatorClass) {
		super();
		this.rateLimit = rateLimit;
		this.apiRateLimit = apiRatelimit;
		try {
			this.calculator = calculatorClass.newInstance();
		} catch (Exception e) {
			throw new SystemInitException(e);
		}
		
		// Looked up once at construction; filter treats a null service as no limiting at all.
		rateLimitService = ApplicationContextHolder.getBean(RateLimitService.class);
	}

	@Override
	public ContainerRequestFilter getRequestFilter() {
		return this;
	}

	@Override
	public ContainerResponseFilter getResponseFilter() {
		return null;
	}

	@Override
	public ContainerRequest filter(ContainerRequest request) {
		if(rateLimitService == null){
			return request;
		}
		
		if(rateLimit == RateLimit.NONE){
			return request;
		}
		
		if(TraceUtils.isTraceEnable()){
			TraceUtils.trace("ratelimit:" + rateLimit);
		}
		
		AuthResponse response = RequestThreadLocal.getAuthResponse();
		// The AuthResponse is used without a null check, so authentication must already have put
		// it on the thread.
		MblogAuth auth = response.getMblogAuth();
		
		// The general level is checked first, with the auth, uid and IP recorded during
		// authentication.
		rateLimitService.checkRateLimit(auth, response.getUid(), response.getIp(), rateLimit);
		
		if(!StringUtils.isBlank(apiRateLimit)){
			if(TraceUtils.isTraceEnable()){
				TraceUtils.trace("api-rate-limit:" + apiRateLimit);
			}
			
			// times is the cost this call counts against the API limit, computed from the servlet
			// request, the auth and the current user.
			int times = calculator.calculate(RequestThreadLocal.getRequest(), RequestThreadLocal.getMblogAuth(), RequestThreadLocal.getAuthUser());
			
			if(TraceUtils.isTraceEnable()){
				TraceUtils.trace("api-rate-limit: times:" + times);
			}
				
			// Anonymous callers count as uid 0; here the uid comes from the auth user, not from
			// the AuthResponse used for the general check.
			long uid = RequestThreadLocal.getAuthUser() == null ? 0 : RequestThreadLocal.getAuthUser().getUserId();
			
			rateLimitService.checkApiRateLimit(apiRateLimit, RequestThreadLocal.getMblogAuth(), response.getIp(), uid, times);
		}
		
		return request;
	}

}
