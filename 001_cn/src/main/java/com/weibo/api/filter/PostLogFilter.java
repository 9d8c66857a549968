/*
 * Writes one line per POST request to the "post" log after the response is built: status, client
 * IP, uid, request URI, then the form parameters as URL-encoded key=value pairs joined by &. IP
 * and uid come from the AuthResponse in RequestThreadLocal, or from the servlet request's IP and
 * uid 0 when there is none. Any error while logging is caught and reported through ApiLogger, and
 * the response is returned unchanged.
 */
package com.weibo.api.filter;

import cn.galvevio.api.commons.util.ApiLogger;

import com.sun.jersey.api.representation.Form;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.util.IPUtils;
import com.weibo.api.servlet.RequestThreadLocal;
import com.weibo.api.util.URLEncodeUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

@Deprecated 
public class PostLogFilter implements ResourceFilter,ContainerRequestFilter, ContainerResponseFilter {
	
	private Logger log = Logger.getLogger("post");

	@Override
	public ContainerResponse filter(ContainerRequest request,ContainerResponse cResponse) {
		try{
			AuthResponse response = RequestThreadLocal.getAuthResponse();
			String ip = response == null ? IPUtils.getRealIpAddr(RequestThreadLocal.getRequest()):response.getIp();
			long uid = response == null ? 0 : response.getUid();
			
			String method = request.getMethod();
			if(!"POST".equalsIgnoreCase(method)){
				return cResponse;
			}
			
			StringBuilder buf = new StringBuilder();
			buf.append(cResponse.getStatus()).append(" ");
			buf.append(ip).append(" ")
				.append(uid).append(" ")
				.append(request.getRequestUri())
				.append(" ");
			Form form = request.getFormParameters();
			Set<Map.Entry<String, List<String>>> set = form.entrySet();
			for(Map.Entry<String, List<String>> e : set){
				// Each value of a repeated key becomes its own pair, e.g. a=1&a=2.
				for(String v : e.getValue()){
					buf.append(e.getKey()).append("=")
						.append(URLEncodeUtils.encodeURL(v))
						.append("&");
				}
			}
			// Removes the & left after the last pair; with no form entries nothing is removed, and
			// the line ends with the space after the URI.
			if(set.size() > 0){
				buf.deleteCharAt(buf.length() - 1);
			}
			log.info(buf.toString());
		}catch(Throwable t){
			ApiLogger.error("PostLogFilter.filter error:" + t.getMessage(),t);
		}
		
		return cResponse;
	}

	@Override
	public ContainerRequest filter(ContainerRequest request) {
		// Nothing happens on the request side; logging waits until the response status is known.
		return request;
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
