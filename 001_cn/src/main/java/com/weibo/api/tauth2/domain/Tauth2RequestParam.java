/*
 * Mutable holder of request details for TAuth2 checks, filled and read through setters and getters
 * with no validation or defaults.
 */
package com.weibo.api.tauth2.domain;

/**
 * TAuth2校验时用到的请求信息：url、api路径、请求方法、客户端ip、代理source
 */
public class Tauth2RequestParam {

	private String url;
	private String apiPath;
	private String method;
	private String remoteIp;
	private String proxySource;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getApiPath() {
		return apiPath;
	}
	public void setApiPath(String apiPath) {
		this.apiPath = apiPath;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getRemoteIp() {
		return remoteIp;
	}
	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}
	public String getProxySource() {
		return proxySource;
	}
	public void setProxySource(String proxySource) {
		this.proxySource = proxySource;
	}
}
