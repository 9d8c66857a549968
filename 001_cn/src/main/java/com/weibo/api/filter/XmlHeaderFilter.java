/*
 * Makes XML responses start with an XML declaration. The request filter records a valid JSONP
 * callback when the negotiated media type is XML. The response filter replaces Jersey's writer
 * with an adapter that buffers the body. On finish, the adapter checks for "<?xml" after an
 * optional UTF-8 BOM, prepends the declaration if it is missing, adjusts the length, and only then
 * writes status, headers and body through the original writer. The media type comes from the
 * thread-local and is compared by identity with the JAX-RS constant.
 */
package com.weibo.api.filter;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ContainerResponseWriter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.servlet.RequestThreadLocal;
import com.weibo.api.util.EscapeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;

public class XmlHeaderFilter implements ResourceFilter, ContainerRequestFilter, ContainerResponseFilter {

	static byte[] XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>".getBytes();
	static byte[] XML_DECLARATION_SIGN = "<?xml".getBytes();
	static byte[] UTF8_BOM = new byte[] {(byte)0xef, (byte)0xbb, (byte)0xbf};

	@Override
	public ContainerRequest filter(ContainerRequest request) {
		// 设置jsonp结果
		HttpServletRequest httpRequest = RequestThreadLocal.getRequest();
		MediaType type = RequestThreadLocal.getMediaType();
		String callback = httpRequest.getParameter("callback");
		// 在jsonp情况下，支持xml返回
		if (EscapeUtils.isValidateJsCallback(callback) && type == MediaType.APPLICATION_XML_TYPE) {
			RequestThreadLocal.setJsonpCallback(callback);
		}
		return request;
	}

	@Override
	public ContainerResponse filter(ContainerRequest request, ContainerResponse response) {
		MediaType type = RequestThreadLocal.getMediaType();
		// This is an identity comparison, so only the constant instance itself matches; an equal
		// MediaType built elsewhere passes through unchanged.
		if (type != MediaType.APPLICATION_XML_TYPE) {
			return response;
		}

		XmlAdapterWriter writer = new XmlAdapterWriter(response.getContainerResponseWriter());
		response.setContainerResponseWriter(writer);
		return response;
	}

	private static class XmlAdapterWriter implements ContainerResponseWriter {

		private ContainerResponseWriter origWriter;
		private ByteArrayOutputStream baos;
		private ContainerResponse response;
		private long contentLength;

		public XmlAdapterWriter(ContainerResponseWriter origWriter) {
			this.origWriter = origWriter;
		}

		@Override
		public OutputStream writeStatusAndHeaders(long contentLength, ContainerResponse response) throws IOException {
			this.response = response;
			baos = new ByteArrayOutputStream();
			this.contentLength = contentLength;
			return baos;
		}

		@Override
		public void finish() throws IOException {
			byte[] entity = baos.toByteArray();
			boolean hasXmlDeclaration = hasXmlDeclaration(entity);
			// The declaration is 39 bytes, so a known body of 100 bytes without one is announced
			// as 139; a length of 0 or less is passed on unchanged.
			if (contentLength > 0) {
				contentLength = hasXmlDeclaration ? contentLength : contentLength + XML_DECLARATION.length;
			}
			OutputStream out = origWriter.writeStatusAndHeaders(contentLength, response);
			if (!hasXmlDeclaration) {
				out.write(XML_DECLARATION);
			}
			out.write(entity);
			origWriter.finish();
		}
	}

	/**
	 * Returns false for input shorter than 5 bytes. A leading BOM is skipped, so BOM+"<?xml ..."
	 * is true and " <?xml" with a leading space is false.
	 */
	public static boolean hasXmlDeclaration(byte[] content) {
		if (content.length < XML_DECLARATION_SIGN.length) {
			return false;
		}

		int start = 0;
		// 如果有utf8 bom，跳过
		if (content[0] == UTF8_BOM[0] && content[1] == UTF8_BOM[1] && content[2] == UTF8_BOM[2]) {
			start = 3;
		}
		if (content.length < start + XML_DECLARATION_SIGN.length) {
			return false;
		}
		for (int i = 0; i < XML_DECLARATION_SIGN.length; i++) {
			if (content[i + start] != XML_DECLARATION_SIGN[i]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ContainerRequestFilter getRequestFilter() {
		return this;
	}

	@Override
	public ContainerResponseFilter getResponseFilter() {
		return this;
	}
}
