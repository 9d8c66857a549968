/*
 * Sort modes, each paired with the string that toSring returns.
 */
package com.weibo.api.data.status.model;

public enum SortMode {

	FEED(""), ATT("att");

	private String mode;

	private SortMode(String mode) {
		this.mode = mode;
	}

	public String toSring() {
		return mode;
	}
}
