/*
 * Holds an authentication request entirely in memory, filled through constructors and setters
 * instead of a live HTTP exchange. Its getters return the stored fields directly, so the base
 * class lookups for source, parameters and headers become plain field reads. getApiPath and
 * isHttps still run from the base class on the stored URI, scheme and X-Proto header. The URI and
 * scheme are either set directly or derived from the URL passed to setUrl.
 */
package com.weibo.api.auth.request;

import com.google.common.base.Predicate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.weibo.api.auth.util.NameValuePair;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeanAuthRequest extends AbstractAuthRequest{
	
	/**
	 * Guava's HashMultimap keeps several values per name, but it drops a repeated identical
	 * name/value pair and keeps no insertion order.
	 */
	private Multimap<String, String> headers;
	private List<NameValuePair<String, String>> cookies;
	private String source;
	private String ip;
	private boolean multiPart = false;
	
	private Map<String, String[]> parameterMap = new HashMap<String, String[]>();
	private Map<String, String[]> multipartParameter = new HashMap<String, String[]>();
	private String url;
	private String method;
	private Map<String, Object> attributes = new HashMap<String, Object>();
	
	private String scheme;
	private String requestURI;
	
	/**
	 * Leaves source and ip null; the one-argument constructor defaults ip to the loopback address.
	 */
	public BeanAuthRequest(){
		headers = HashMultimap.create();
		cookies = new ArrayList<NameValuePair<String, String>>();
	}
	
	public BeanAuthRequest(String source){
		this();
		this.source = source;
		this.ip = "127.0.0.1";
	}
	
	public BeanAuthRequest(String source, String ip){
		this();
		this.source = source;
		this.ip = ip;	
	}

	/**
	 * Does not chain to this(); it builds its own header multimap and cookie list and copies each
	 * map entry into them, so later changes to the argument maps are not seen.
	 */
	public BeanAuthRequest(Map<String, String> headers, Map<String, String> cookies, String source, String ip){
		this.source = source;
		this.ip = ip;
		this.headers = HashMultimap.create();
		this.cookies = new ArrayList<NameValuePair<String,String>>();
		if(headers != null){
			for(Map.Entry<String, String> e : headers.entrySet()){
				this.headers.put(e.getKey(), e.getValue());
			}
		}
		
		if(cookies != null){
			for(Map.Entry<String, String> e : cookies.entrySet()){
				this.cookies.add(new NameValuePair<String, String>(e.getKey(), e.getValue()));
			}
		}
	}
	
	public BeanAuthRequest(List<NameValuePair<String, String>> headers,
			List<NameValuePair<String, String>> cookies, String source, String ip) {
		super();
		// A non-null cookie list is kept as given, so the caller and this request share it and
		// addCookies appends to the caller's list.
		this.cookies = cookies == null? Lists.<NameValuePair<String,String>>newArrayList(): cookies;
		this.source = source;
		this.ip = ip;
		this.headers =  HashMultimap.create();
		if(headers != null){
			for(NameValuePair<String, String> header: headers){
				this.headers.put(header.getKey(), header.getValue());
			}
		}
	}

	@Override
	public Iterable<String> getHeaderNames() {
		// keys() is a multiset view, so a name with two distinct values appears twice.
		return headers.keys();
	}

	@Override
	public String getHeader(String name) {
		// Because the multimap keeps no order, when a name has several values the one returned is
		// not necessarily the one added first.
		List<String> values = getHeaders(name);
		String result = null;
		if(!values.isEmpty()){
			result =  values.get(0);
		}
		return result;
	}

	@Override
	public List<String> getHeaders(String name) {
		Collection<String> values= headers.get(name);
		return (values == null || values.isEmpty())? Collections.<String>emptyList(): Lists.newArrayList(values);
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public String getRemoteIp() {
		return ip;
	}

	@Override
	public List<NameValuePair<String, String>> getCookies() {
		return cookies;
	}

	@Override
	public String getCookie(final String name) {
		// Scans linearly for the first cookie whose name matches; the null default makes find
		// return null instead of throwing when none matches.
		NameValuePair<String, String> pair = Iterables.find(cookies, new Predicate<NameValuePair<String, String>>() {
			@Override
			public boolean apply(NameValuePair<String, String> input) {
				return name.equals(input.getKey());
			}
		}, null);
		return pair == null? null: pair.getValue();
	}

	public void setRemoteIp(String remoteIp) {
		this.ip = remoteIp;
	}
	
	public void addHeader(String name, String value){
		headers.put(name, value);
	}
	
	public void removeHeader(String name){
		headers.removeAll(name);
	}
	
	public void addCookies(String name, String value){
		cookies.add(new NameValuePair<String, String>(name, value));
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setUrl(String url) {
		this.url = url;
		// The scheme is taken from the URL's protocol, so an https URL makes isHttps true; a
		// malformed URL is rethrown unchecked.
		try {
			URL u = new URL(url);
			this.scheme = u.getProtocol();
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getURL() {
		return this.url;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setParameterMap(Map<String, String[]> parameterMap) {
		this.parameterMap = parameterMap;
	}

	/**
	 * 编码默认是UTF－8
	 */
	@Override
	public String getCharacterEncoding() {
		return "UTF-8";
	}

	@Override
	public boolean isMultiPart() {
		return multiPart;
	}
	
	public void setMultiPart(boolean multiPart) {
		this.multiPart = multiPart;
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		return this.parameterMap;
	}

	@Override
	public Object getAttribute(String name) {
		return this.attributes.get(name);
	}

	@Override
	public void setAttribute(String name, Object value) {
		this.attributes.put(name, value);
	}

	@Override
	public String getScheme() {
		return this.scheme;
	}
	
	public void setScheme(String scheme){
		this.scheme = scheme;
	}
	@Override
	public String getRequestURI() {
		// The URI is derived from url on the first call and then cached, so a later setUrl does
		// not refresh an already cached URI; a malformed URL leaves it null, and the parse is
		// tried again on the next call.
		if(this.requestURI == null && this.url != null) {
			try {
				URL url = new URL(this.url);
				this.requestURI = url.getPath();
			} catch (MalformedURLException e) {
			}
		}
		return this.requestURI;
	}
	
	public void setRequestURI(String uri){
		this.requestURI = uri;
	}

	@Override
	public String getParameter(String name) {
		// Reads only parameterMap, even when multiPart is set, unlike the base class.
		String[] values = this.parameterMap.get(name);
		return values == null ? null : values.length == 0 ? null :values[0];
	}
	
	@Override
	public Map<String, String[]> getMultipartParameterMap() {
		return this.multipartParameter;
	}
	
	public void setMultipartParameterMap(Map<String, String[]> multipartParameter) {
		this.multipartParameter = multipartParameter;
	}

	@Override
	public long getRequestID() {
		// No request id is tracked here, so this is always 0.
		return 0;
	}
}
