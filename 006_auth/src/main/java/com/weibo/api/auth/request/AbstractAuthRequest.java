/*
 * Supplies the request logic shared by AuthRequest implementations, built only on abstract
 * accessors that subclasses bind to a real or in-memory request. The source lookup caches its
 * result as a request attribute, and the parameter lookup falls back to the multipart map for
 * multipart requests.
 */
package com.weibo.api.auth.request;

import com.weibo.api.ApiVersion;
import com.weibo.api.auth.AuthRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public abstract class AbstractAuthRequest implements AuthRequest{

	@Override
	public String getSource(){
		// An attribute cached by an earlier call wins, then a parameter, then a header; only a
		// non-blank value is trimmed and cached.
		String source = (String)getAttribute("source");
		if(StringUtils.isBlank(source)){
		    source = this.getParameter("source");
		}

		if(StringUtils.isBlank(source)) {
			source = this.getHeader("source"); 
		}
		if(!StringUtils.isBlank(source)){
			source = source.trim();
			this.setAttribute("source", source);
		}
		return source;
	}
	
	@Override
	public String getApiPath() {
		String path = getRequestURI();
		if(path.length() <=1) return path;
		
		int index = path.indexOf('/', 1);
		if(index > 0){
			String version = path.substring(1, index);
			// Example: for "/2/statuses/update.json" the first segment "2" is all digits, so it is
			// dropped, leaving "/statuses/update.json", and the extension cut then yields
			// "/statuses/update".
			if(NumberUtils.isDigits(version))
				path = path.substring(index);
		}
		
		// 去掉扩展名/字段
		index = path.lastIndexOf('.');
		if(index >= 0)
			path = path.substring(0, index);
		else{
			index = path.indexOf('?');
			if(index >= 0)
				path = path.substring(0, index);
		}
		return path;
	}
	
	@Override
	public ApiVersion getApiVersion() {// 获取版本信息
		return ApiVersion.getVersion(this.getRequestURI(), ApiVersion.getDefaultVersion());
	}
	
	@Override
	public boolean isHttps() {
		if("HTTPS".equalsIgnoreCase(getScheme()))
			return true;
		
		String proto = getHeader("X-Proto");
		if("SSL".equalsIgnoreCase(proto))
			return true;
		return false;
	}
	
	/**
	 * 优先从普通请求里面读取参数，若读取不到，则从Multipart请求里面读取。
	 * 
	 */
	@Override
	public String getParameter(String name) {
		String[] values = this.getParameterMap().get(name);
		if(values == null && this.isMultiPart()) {
			values =  this.getMultipartParameterMap().get(name);
		}
		// An empty value array is treated the same as an absent parameter.
		return values == null? null: values.length > 0? values[0]:null;
	}
}
