/*
 * Spring mock request for resource tests; prepare fills in a default content type before the
 * request is sent.
 */
package com.weibo.api.test.mock;

import javax.servlet.ServletContext;
import javax.ws.rs.core.MediaType;

/**
 * 资源测试（ResourceTestBase）的请求：发送前（prepare）POST、PUT、DELETE的参数按表单提交
 */
public class MockHttpServletRequest extends org.springframework.mock.web.MockHttpServletRequest {

	public MockHttpServletRequest(ServletContext servletContext, String method, String requestURI) {
		super(servletContext, method, requestURI);
	}

	public void prepare() {
		// Any method other than GET, HEAD and OPTIONS included, gets a form content type when none
		// was set; an explicit content type is kept.
		if (!"GET".equals(getMethod()) && getContentType() == null) {
			setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		}
	}
}
