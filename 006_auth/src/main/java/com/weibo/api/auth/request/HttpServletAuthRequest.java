/*
 * Adapts a servlet HttpServletRequest to AuthRequest by delegating most accessors to it.
 * Parameters are the servlet parameters merged with a map stored under the postParameter
 * attribute, and multipart parameters come from a map under the multipart attribute. Attributes
 * set here live on the servlet request, so they are shared with anything else holding it. Cookies
 * are read once and cached for the life of this object.
 */
package com.weibo.api.auth.request;

import com.weibo.api.auth.util.IPUtils;
import com.weibo.api.auth.util.NameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class HttpServletAuthRequest extends AbstractAuthRequest{

	private HttpServletRequest request;
	
	public static final String MULTIPART = "multipart/";
	
	public static final String ORGINAL_REQUEST_URL = "orginal_request_url";
	public static final String REQUESTID_HEADER="X-Request-ID";
	public static final String COOKIE_HEADER="cookie";
	
	private List<NameValuePair<String, String>> cacheCookies;
	
	public static final String POST_PARAMETER_ATTRIBUTE = "postParameter";
	public static final String MULTIPART_ATTRIBUTE = "multipart";
	
	public HttpServletAuthRequest(HttpServletRequest request){
		if(request == null) throw new NullPointerException("request");
		this.request = request;
	}
	
	@Override
	public Iterable<String> getHeaderNames() {
		// The returned Iterable wraps this single enumeration, so it can be walked only once; a
		// second iterator sees no elements.
		final Enumeration<String> e = request.getHeaderNames();
		return new Iterable<String>() {
			@Override
			public Iterator<String> iterator() {
				return new Iterator<String>() {
					@Override
					public boolean hasNext() {
						return e.hasMoreElements();
					}

					@Override
					public String next() {
						return e.nextElement();
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

	@Override
	public String getHeader(String name) {
		return request.getHeader(name);
	}

	@Override
	public List<String> getHeaders(String name) {
		@SuppressWarnings("unchecked")
		Enumeration<String> values = request.getHeaders(name);
		List<String> list = new ArrayList<String>();
		while(values.hasMoreElements()) list.add(values.nextElement());
		return list;
	}

	@Override
	public List<NameValuePair<String, String>> getCookies() {
		// The list is built on the first call and reused afterwards, so every caller receives the
		// same list.
		if(cacheCookies != null)  return cacheCookies;
		List<NameValuePair<String, String>> ret = new ArrayList<NameValuePair<String,String>>();
        Cookie[] cookieArr = request.getCookies();
        if(cookieArr!=null){
            for(Cookie acookie: cookieArr){
            	ret.add(new NameValuePair<String, String>(acookie.getName(), acookie.getValue()));
            }
        }
        cacheCookies = ret;
		return cacheCookies;
	}

	@Override
	public String getCookie(String name) {
		if(name == null) return null;
		List<NameValuePair<String, String>> cookies = this.getCookies();
		for(NameValuePair<String, String> pair: cookies){
			if(name.equals(pair.getKey()))
				return pair.getValue();
		}
		return null;
	}
	
	@Override
	public String getRemoteIp() {
		return IPUtils.getRealIpAddr(request);
	}

	@Override
	public String getURL() {
		// A URL saved under orginal_request_url wins over the container's request URL.
		String url = (String) request.getAttribute(ORGINAL_REQUEST_URL);
        if(url==null)
        	url = request.getRequestURL().toString();
		if(isHttps() && url.startsWith("http:")) {// 又可能是https协议过来的
			url = "https:" + url.substring(5);
			if(url.indexOf(":80/") > 0)
				url = url.replaceFirst(":80/", ":443/");
		}
        return url;
	}

	@Override
	public String getMethod() {
		return request.getMethod();
	}

	@Override
	public String getCharacterEncoding() {
		return request.getCharacterEncoding();
	}

	@Override
	public boolean isMultiPart() {
		// The method must be exactly "POST" (case-sensitive), while the multipart/ prefix of the
		// content type is matched in any case.
		String contentType = request.getContentType();
		 return "POST".equals(request.getMethod()) 
					 && (contentType != null && contentType.toLowerCase().startsWith(MULTIPART));
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// When a map is stored under postParameter, the merge goes into a copy, so the container's
		// map, which the servlet API treats as immutable, is never written.
		Map<String, String[]> parameters = request.getParameterMap();
		Object postParamter = request.getAttribute(POST_PARAMETER_ATTRIBUTE);
		if(postParamter!=null && postParamter instanceof Map){
			Map<String, String[]> newParameters = new HashMap<String, String[]>();
			newParameters.putAll(parameters);
			Map map = (Map)postParamter;
			buildParametersMap(newParameters, map);
			parameters = newParameters;
		}
		return parameters;
	}
	
	/**
	 * Adds only String values, skipping entries of any other type. For a key already present, a
	 * new array with the value appended replaces the old one, e.g. {"a"} plus "b" gives {"a","b"},
	 * so existing arrays are never changed in place.
	 */
	private void buildParametersMap(Map<String, String[]> parameters, Map map) {
		final Iterator<Object> it = map.keySet().iterator();
		while(it.hasNext()){
			Object k = it.next();
			Object value = map.get(k);
			if(value instanceof String){
				final String key= (String)k;
				if(parameters.containsKey(key)){
					String[] values = parameters.get(key);
					final int length = values.length;
					String[] newValues = new String[length+1];
					System.arraycopy(values, 0, newValues, 0, length);
					newValues[length] = (String)value;
					parameters.put(key, newValues);
				}else
					parameters.put(key, new String[]{(String)value});
			}
		}
	}

	@Override
	public Map<String, String[]> getMultipartParameterMap() {
		Object multipart = request.getAttribute(MULTIPART_ATTRIBUTE);
		// When the multipart attribute is absent, the attribute name multPart is tried instead;
		// either way a copy is returned, or an empty immutable map if no map is stored.
		if(multipart == null) {// 为取值的话，改为以前的
			multipart = request.getAttribute("multPart");
		}
		if(multipart!=null && multipart instanceof Map){
			Map<String, String[]> newParameters = new HashMap<String, String[]>();
			Map map = (Map) multipart;
			buildParametersMap(newParameters, map);
			return newParameters;
		}
		
		return Collections.emptyMap();
	}
	
	@Override
	public Object getAttribute(String name) {
		return request.getAttribute(name);
	}

	@Override
	public void setAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}

	@Override
	public String getScheme() {
		return request.getScheme();
	}

	/**优先使用clientUri属性作为请求uri */
	@Override
	public String getRequestURI(){
		// A clientUri attribute overrides the servlet URI, which also changes the results of
		// getApiPath and getApiVersion in the base class.
		if(getAttribute("clientUri") != null)
			return (String) getAttribute("clientUri");
		return request.getRequestURI();
	}
	
	@Override
	public long getRequestID(){
		// The id is read as a request parameter named X-Request-ID, not from a header, through the
		// base getParameter, so multipart fields are checked too; a missing or non-numeric value
		// gives 0.
		String val = getParameter(REQUESTID_HEADER);
		long id = 0;
		if(val != null){
			try{
				id = Long.parseLong(val);
			}catch(NumberFormatException e){
				
			}
		}
		return id;
	}
	
}
