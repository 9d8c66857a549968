/*
 * Describes one registered API endpoint by URI, HTTP method string, status and enabled flag, with
 * field descriptor annotations and the filter field marked ignored. Changing the enabled flag also
 * enables or disables the protection filter it holds, and instances sort by URI.
 */
package com.weibo.api;

import com.weibo.api.annotations.FieldDesc;
import com.weibo.api.annotations.IgnoredField;
import com.weibo.api.annotations.ModelDesc;
import com.weibo.api.enumerations.ApiStatus;
import com.weibo.api.filter.ProtectApiFilter;

@ModelDesc(name = "api_info")
public class ApiInfo implements Comparable<ApiInfo> {


	@FieldDesc(name = "uri", desc = "")
	private String uri;

	@FieldDesc(name = "method", desc = "")
	private String method;

	@FieldDesc(name = "api_status", desc = "")
	private ApiStatus apiStatus;

	@FieldDesc(name = "enable", desc = "")
	private boolean enable = true;

	@IgnoredField
	private ProtectApiFilter protectApiFilter;

	public ApiInfo(String uri, String method, ApiStatus apiStatus, ProtectApiFilter protectApiFilter) {

		super();
		this.uri = uri;
		this.method = method;
		this.apiStatus = apiStatus;
		this.protectApiFilter = protectApiFilter;
	}


	public String getUri() {

		return this.uri;
	}


	public void setUri(String uri) {

		this.uri = uri;
	}


	public String getMethod() {

		return this.method;
	}


	public void setMethod(String method) {

		this.method = method;
	}


	public ApiStatus getApiStatus() {

		return this.apiStatus;
	}


	public void setApiStatus(ApiStatus apiStatus) {

		this.apiStatus = apiStatus;
	}


	public boolean isEnable() {

		return this.enable;
	}


	public void setEnable(boolean enable) {

		this.enable = enable;
		// The flag is stored first and then forwarded to the filter, so the filter must be
		// non-null whenever this setter is called.
		if (enable)
			this.protectApiFilter.enable();
		else
			this.protectApiFilter.disable();
	}


	public int compareTo(ApiInfo info) {

		// Orders by URI string only, so two entries with the same URI but different methods
		// compare as equal.
		return this.uri.compareTo(info.uri);
	}
}
