/*
 * Gives the auth code a view of the incoming request that doesn't import the servlet API: method,
 * scheme and URL parts, API path and version, encoding, client IP, source appkey, plain and
 * multipart parameters, headers, cookies, and attributes that can be read and set during the
 * request.
 */
package com.weibo.api.auth;

import com.weibo.api.ApiVersion;
import com.weibo.api.auth.util.NameValuePair;

import java.util.List;
import java.util.Map;

/**
 * 认证看到的请求：参数、头、cookie、来源应用、客户端IP和请求内的属性
 */
public interface AuthRequest {

	long getRequestID();

	String getMethod();

	String getScheme();

	boolean isHttps();

	String getURL();

	String getRequestURI();

	String getApiPath();

	ApiVersion getApiVersion();

	String getCharacterEncoding();

	String getRemoteIp();

	/** 来源应用的appkey */
	String getSource();

	String getParameter(String name);

	Map<String, String[]> getParameterMap();

	boolean isMultiPart();

	Map<String, String[]> getMultipartParameterMap();

	String getHeader(String name);

	List<String> getHeaders(String name);

	Iterable<String> getHeaderNames();

	String getCookie(String name);

	List<NameValuePair<String, String>> getCookies();

	Object getAttribute(String name);

	void setAttribute(String name, Object value);
}
