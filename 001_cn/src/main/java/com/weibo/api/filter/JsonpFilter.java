/*
 * Turns JSON responses into JSONP when the request carries a valid callback parameter. The request
 * side stores the checked callback in RequestThreadLocal. On the response side, if there is a
 * callback and the thread's media type has subtype json, a writer that buffers the whole entity is
 * swapped in. When it finishes, that writer sends try{cb({"code":C,"data":ENTITY});}catch(e){}
 * with status 200 through the original writer, where C is the version's success or error code.
 */
package com.weibo.api.filter;

import cn.galvevio.api.commons.util.ApiLogger;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ContainerResponseWriter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.ApiVersion;
import com.weibo.api.servlet.RequestThreadLocal;
import com.weibo.api.util.EscapeUtils;
import com.weibo.api.util.RequestUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;

public class JsonpFilter implements ResourceFilter,ContainerRequestFilter, ContainerResponseFilter {

	@Override
	public ContainerRequest filter(ContainerRequest request) {
		HttpServletRequest httpRequest = RequestThreadLocal.getRequest();
		String callback = httpRequest.getParameter("callback");
		
		// A callback that fails EscapeUtils validation is not stored, so the response side finds
		// no callback and leaves the response plain.
		if(EscapeUtils.isValidateJsCallback(callback)){
			RequestThreadLocal.setJsonpCallback(callback);
		}
		
		return request;
	}
	
	@Override
	public ContainerResponse filter(ContainerRequest request, ContainerResponse response) {
		String callback = RequestThreadLocal.getJsonpCallback();
		if(StringUtils.isBlank(callback)){
			return response;
		}
		
		MediaType type = RequestThreadLocal.getMediaType();
		// Only JSON responses are wrapped. A response with no media type set on the thread before
		// this point stays plain.
		if(type == null || !"json".equalsIgnoreCase(type.getSubtype())){
			return response;
		}
		
		if(ApiLogger.isDebugEnabled()){
			ApiLogger.debug("jsonp-callback:" + callback);
		}
		
		HttpServletRequest httpRequest = RequestThreadLocal.getRequest();
		// The adapter keeps the original writer and does the real output through it once the
		// wrapped body is known.
		JsonpAdapterWriter writer = new JsonpAdapterWriter(httpRequest,response.getContainerResponseWriter(),callback);
		response.setContainerResponseWriter(writer);
		
		return response;
	}

	@Override
	public ContainerRequestFilter getRequestFilter() {
		return this;
	}

	@Override
	public ContainerResponseFilter getResponseFilter() {
		return this;
	}
	
	private static class JsonpAdapterWriter implements ContainerResponseWriter{

		private ContainerResponseWriter origWriter;
		private ByteArrayOutputStream baos;
		private ContainerResponse response;
		/**
		 * Length given by the container; finish enlarges it by the wrapper size before passing it
		 * on.
		 */
		private long contentLength;
		private String callback;
		private HttpServletRequest httpRequest;
		
		public JsonpAdapterWriter(HttpServletRequest httpRequest, ContainerResponseWriter origWriter,String callback) {
			super();
			this.origWriter = origWriter;
			this.callback = callback;
			this.httpRequest = httpRequest;
		}
		
		@Override
		public OutputStream writeStatusAndHeaders(long contentLength, ContainerResponse response)
				throws IOException {
			this.response = response;
			// Nothing reaches the client yet: the entity is held in memory so the JSONP prefix can
			// be written ahead of it.
			baos = new ByteArrayOutputStream();
			this.contentLength = contentLength;
			return baos;
		}
		
		@Override
		public void finish() throws IOException {
			byte[] entity = baos.toByteArray();
			
			// Read before the status is forced to 200 below, so the code field still shows the
			// real outcome.
			boolean success = response.getStatus() == HttpServletResponse.SC_OK;
			
			StringBuilder bufBegin = new StringBuilder();
	        String code = null;
            ApiVersion version = RequestUtils.getVersion(httpRequest);
            // The code goes into the JSON text as is, without quotes, so the config value must
            // already be a valid JSON literal.
            code = success ? version.getConfig().getJsonpSuccessCode() : version.getConfig().getJsonpErrorCode();
	        bufBegin.append("try{").append(callback)
	        	.append("(")
	        	.append("{\"code\":")
	        	.append(code)
	        	.append(",")
	        	.append("\"data\":");
			byte[] begin = bufBegin.toString().getBytes("UTF-8");
			
			StringBuilder bufEnd = new StringBuilder();
			bufEnd.append("});")
				.append("}catch(e){}");
			byte[] end = bufEnd.toString().getBytes("UTF-8");
			
			// Only a positive length is enlarged by the prefix and suffix byte counts, e.g. 50 +
			// 30 + 20 = 100; zero or negative lengths pass through unchanged.
			if(contentLength > 0){
				contentLength += begin.length + end.length;
			}
			response.setStatus(HttpServletResponse.SC_OK);//jsonp总是返回200
			// Status and headers go out only now, through the original writer, followed by the
			// prefix, the buffered entity and the suffix.
			OutputStream out = origWriter.writeStatusAndHeaders(contentLength, response);
			out.write(begin);
			out.write(entity);
			out.write(end);
			
			origWriter.finish();
		}
		
	}
	
}
