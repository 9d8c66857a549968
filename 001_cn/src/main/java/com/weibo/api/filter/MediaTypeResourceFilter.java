/*
 * Checks that a media type chosen by a path suffix is one the resource method can produce, and
 * sets that type with a UTF-8 charset on the response. The request side reads the type from
 * RequestThreadLocal and does nothing if there is none. Otherwise it throws
 * E_UNSUPPORT_MEDIATYPE_ERROR unless some @Produces value is compatible. The response side
 * rebuilds the Response with the same thread-local type.
 */
package com.weibo.api.filter;

import cn.galvevio.api.commons.util.ApiLogger;

import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.ExcepFactor;
import com.weibo.api.MblogException;
import com.weibo.api.servlet.RequestThreadLocal;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class MediaTypeResourceFilter implements ResourceFilter,ContainerRequestFilter,ContainerResponseFilter{
	private AbstractMethod resourceMethod;
	
	public MediaTypeResourceFilter(AbstractMethod resourceMethod) {
		super();
		this.resourceMethod = resourceMethod;
	}

	@Override
	public ContainerResponseFilter getResponseFilter() {
		return this;
	}

	@Override
	public ContainerRequestFilter getRequestFilter() {
		return this;
	}

	@Override
	public ContainerResponse filter(ContainerRequest cRequest,
			ContainerResponse cResponse) {
		Response response = cResponse.getResponse();
		MediaType type = RequestThreadLocal.getMediaType();
		if(type != null){
			// Rebuilds the response with its other parts as they are and only the content type
			// replaced, e.g. application/json becomes application/json;charset=UTF-8.
			Response newResponse = Response.fromResponse(response).type(RequestThreadLocal.getMediaType().toString()+";charset=UTF-8").build();
			cResponse.setResponse(newResponse);
		}
		
		return cResponse;
	}

	@Override
	public ContainerRequest filter(ContainerRequest request) {
		Produces produces = resourceMethod.getAnnotation(Produces.class);
		
		MediaType pathMediaType = RequestThreadLocal.getMediaType();
		if(pathMediaType == null){//没有后缀
			return request;
		}
		// A suffix on a method without @Produces is treated as an unsupported media type.
		String[] mediaTypeStrs = produces == null ? new String[0] : produces.value();
		for(String mediaTypeStr : mediaTypeStrs){
			MediaType type = MediaType.valueOf(mediaTypeStr);
			if(type.isCompatible(pathMediaType)){
				return request;
			}
		}
		
		ApiLogger.warn("unsupport media type:" + pathMediaType);
		throw new MblogException(ExcepFactor.E_UNSUPPORT_MEDIATYPE_ERROR, pathMediaType);
	}
	
	
}
