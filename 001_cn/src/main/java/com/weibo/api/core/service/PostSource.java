/*
 * Adds no fields of its own; both constructors pass straight through to the parent PostSource in
 * the appinfo model package.
 */
package com.weibo.api.core.service;

/**
 * 应用的微博来源，与应用中心的PostSource相同
 */
public class PostSource extends com.weibo.api.appinfo.model.PostSource {
	private static final long serialVersionUID = 2470913360385746271L;

	public PostSource() {
	}

	public PostSource(int id, String name, String url) {
		super(id, name, url);
	}
}
