/*
 * The scope name is fixed at construction and has no setter, while the names, type and api list
 * stay mutable. setApi stores the list as given and getApi returns that same list. Changes made
 * through either reference are therefore shared.
 */
package com.weibo.api.core.service;

import java.io.Serializable;
import java.util.List;

/**
 * OAuth2 scope：名称及其包含的接口
 */
public class ScopeAuth implements Serializable {

	private static final long serialVersionUID = -6109742187451190214L;

	private String scopeName;
	private String enName;
	private String zhName;
	private int type;
	private List<String> api;

	public ScopeAuth(String scopeName) {
		this.scopeName = scopeName;
	}

	public String getScopeName() {
		return scopeName;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getZhName() {
		return zhName;
	}

	public void setZhName(String zhName) {
		this.zhName = zhName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<String> getApi() {
		return api;
	}

	public void setApi(List<String> api) {
		this.api = api;
	}
}
