/*
 * Holds a response string that the setter refuses to set to null; reads before any set return
 * null.
 */
package com.weibo.graph.strategy;

import com.google.common.base.Preconditions;

public class ManipulationResponse {

	private String response;
	
	public void setResponse(String response) {
		this.response = Preconditions.checkNotNull(response, "response must not be null");
	}

	public String getResponse() {
		return response;
	}
	
}
