/*
 * Exposes the Darwin tag whitelist as a map from String to E.
 */
package com.weibo.api.status.service;

import java.util.Map;

public interface StatusDarwinTagWhiteListService<E> {
	/**
	 * 获取达尔文Tag白名单列表方法
	 */
	Map<String, E> getWhiteList();
}
