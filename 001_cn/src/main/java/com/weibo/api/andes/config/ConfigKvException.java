/*
 * Checked exception for configuration errors; callers compare its message text.
 */
package com.weibo.api.andes.config;

/**
 * config service exception
 */
public class ConfigKvException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigKvException() {
		super();
	}

	public ConfigKvException(String msg) {
		super(msg);
	}

}
