package com.weibo.api.commons.profile;

/**
 * The kind of call a profile line counts: an API resource or a service.
 */
public enum ProfileType {
	API, SERVICE;

	/**
	 * The name as it stands in the profile log: lower case.
	 */
	public String value() {
		// Built from the constant name, so renaming a constant changes the log text.
		return name().toLowerCase();
	}
}
