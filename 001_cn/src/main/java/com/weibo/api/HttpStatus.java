/*
 * Gives each constant its numeric HTTP code, read through getStatusCode; ExcepFactor picks one for
 * each error.
 */
package com.weibo.api;

/**
 * 接口错误返回的HTTP状态码
 */
public enum HttpStatus {

	OK(200),
	BAD_REQUEST(400),
	UNAUTHORIZED(401),
	FORBIDDEN(403),
	NOT_FOUND(404),
	METHOD_NOT_ALLOWED(405),
	UNSUPPORTED_MEDIA_TYPE(415),
	INTERNAL_SERVER_ERROR(500),
	SERVICE_UNAVAILABLE(503);

	private final int statusCode;

	HttpStatus(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
