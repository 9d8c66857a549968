/*
 * Jersey request filter that maps a .json or .xml suffix on the last path segment to a response
 * media type. It strips the suffix so resource paths match without it, forces the Accept header to
 * that type, and records the type for the thread. It then wraps the request over the servlet
 * request when one is on the thread, and publishes the result.
 */
package com.weibo.api.spi;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriBuilder;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.weibo.api.jersey.ContainerRequestWrapper;
import com.weibo.api.servlet.RequestThreadLocal;

/**
 * 全局请求过滤器：由路径后缀（.json、.xml）确定返回的MediaType并去掉后缀，
 * 参数从HttpServletRequest读取（ContainerRequestWrapper），并把请求放入RequestThreadLocal
 */
public class MediaTypeRequestFilter implements ContainerRequestFilter {

	/**
	 * 后缀对应的MediaType，不认识的后缀返回null
	 */
	public static MediaType getMediaTypeFromSuffix(String suffix) {
		if (suffix == null) {
			return null;
		}
		// The leading dot is optional and case is ignored, so ".JSON" and "xml" both match.
		String s = suffix.startsWith(".") ? suffix.substring(1) : suffix;
		if ("json".equalsIgnoreCase(s)) {
			return MediaType.APPLICATION_JSON_TYPE;
		}
		if ("xml".equalsIgnoreCase(s)) {
			return MediaType.APPLICATION_XML_TYPE;
		}
		return null;
	}

	@Override
	public ContainerRequest filter(ContainerRequest request) {
		String path = request.getRequestUri().getRawPath();
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		// Only a dot after the last slash counts: "/statuses/show.json" becomes "/statuses/show"
		// with JSON, while "/v1.2/show" is left alone.
		if (dot > slash) {
			MediaType type = getMediaTypeFromSuffix(path.substring(dot));
			// Unknown suffixes such as ".txt" keep the path and the Accept header as they were.
			if (type != null) {
				URI baseUri = request.getBaseUri();
				URI requestUri = UriBuilder.fromUri(request.getRequestUri()).replacePath(path.substring(0, dot)).build();
				request.setUris(baseUri, requestUri);
				request.getRequestHeaders().putSingle(HttpHeaders.ACCEPT, type.toString());
				RequestThreadLocal.setMediaType(type);
			}
		}
		HttpServletRequest servletRequest = RequestThreadLocal.getRequest();
		if (servletRequest != null) {
			request = new ContainerRequestWrapper(servletRequest, request);
		}
		// Stored after wrapping, so later code sees the wrapped request.
		RequestThreadLocal.setContainerRequest(request);
		return request;
	}
}
