/*
 * Plain bean that pairs an HTTP status code with a description for documented error responses; its
 * getters and setters do no checks.
 */
package com.weibo.api.entity.response.error;

/**
 * 接口文档中的错误响应说明
 */
public class ErrorResponse {

	private int httpStatus;
	private String desc;

	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
