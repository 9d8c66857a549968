/*
 * Per-method on/off switch. While it is enabled, filter passes the request through unchanged;
 * after disable, it throws a service-unavailable WeiboApiException for every request until enable
 * is called again. The instance serves as its own request filter.
 */
package com.weibo.api.filter;

import java.util.concurrent.atomic.AtomicBoolean;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;

/**
 * 接口开关：关闭后该接口的请求都以服务不可用拒绝（由 /tools/tools/api/switch 切换）
 */
public class ProtectApiFilter implements ResourceFilter, ContainerRequestFilter {

	/**
	 * Atomic so that a toggle made on one thread is seen at once by request threads; it starts
	 * enabled.
	 */
	private final AtomicBoolean enable = new AtomicBoolean(true);

	public void enable() {
		enable.set(true);
	}

	public void disable() {
		enable.set(false);
	}

	public boolean isEnable() {
		return enable.get();
	}

	@Override
	public ContainerRequest filter(ContainerRequest request) {
		if (!enable.get()) {
			throw new WeiboApiException(ExcepFactor.E_SERVICE_UNAVAILABLE);
		}
		return request;
	}

	@Override
	public ContainerRequestFilter getRequestFilter() {
		return this;
	}

	/**
	 * Returns null, so there is no response-side filtering.
	 */
	@Override
	public ContainerResponseFilter getResponseFilter() {
		return null;
	}
}
