/*
 * Keeps one process-wide registry of ApiInfo entries keyed by URI and returns them sorted by URI
 * on request.
 */
package com.weibo.api;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiInfoFactory {

	private Map<String, ApiInfo> infos = new HashMap<String, ApiInfo>();
	private static ApiInfoFactory INSTANCE = new ApiInfoFactory();

	private ApiInfoFactory() {
	}

	public static ApiInfoFactory getInstance() {

		return INSTANCE;
	}


	public List<ApiInfo> getAllApiInfo() {

		// Copies the values into a new list before sorting, so callers get their own list and the
		// map is left as is.
		List<ApiInfo> values = Lists.newArrayList(this.infos.values());
		Collections.sort(values);
		return values;
	}


	public void registerApiInfo(ApiInfo apiInfo) {

		// A later entry with the same URI replaces the earlier one.
		this.infos.put(apiInfo.getUri(), apiInfo);
	}


	public ApiInfo getApiInfo(String uri) {

		return this.infos.get(uri);
	}
}
