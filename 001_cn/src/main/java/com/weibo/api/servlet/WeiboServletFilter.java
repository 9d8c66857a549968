/*
 * Hooks the servlet calls around each request: before ahead of Jersey, and after once processing
 * ends.
 */
package com.weibo.api.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * WeiboServlet在每个请求处理前后调用的钩子
 */
public interface WeiboServletFilter {

	void before(HttpServletRequest request);

	void after(HttpServletRequest request);
}
