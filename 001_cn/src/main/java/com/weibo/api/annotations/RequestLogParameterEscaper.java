/*
 * Maps a request parameter's key and value to the value string to use.
 */
package com.weibo.api.annotations;

public interface RequestLogParameterEscaper {
	
	String escape(String key, String value);
}
