/*
 * Holds the OAuth 1.0 parameter names and method constants, together with UTF-8 percent encoding
 * and decoding. Parameter pairs a name with a value and prints itself as encoded name=value.
 */
package com.weibo.api.oauth;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * OAuth 1.0 的参数名和编码
 */
public class OAuth {

	public static final String VERSION_1_0 = "1.0";
	public static final String ENCODING = "UTF-8";

	public static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
	public static final String OAUTH_TOKEN = "oauth_token";
	public static final String OAUTH_SIGNATURE_METHOD = "oauth_signature_method";
	public static final String OAUTH_SIGNATURE = "oauth_signature";
	public static final String OAUTH_TIMESTAMP = "oauth_timestamp";
	public static final String OAUTH_NONCE = "oauth_nonce";
	public static final String OAUTH_VERSION = "oauth_version";

	public static final String HMAC_SHA1 = "HMAC-SHA1";
	public static final String PLAINTEXT = "PLAINTEXT";

	/**
	 * RFC 3986的百分号编码：只保留字母、数字和 -._~
	 */
	public static String percentEncode(String s) {
		// Null encodes to an empty string, so a Parameter with a null value prints "name=".
		if (s == null) {
			return "";
		}
		try {
			// URLEncoder does form encoding, which writes a space as "+", leaves "*" as is and
			// encodes "~". The replacements turn that into RFC 3986 style; for example, "a b*~"
			// becomes "a%20b%2A~".
			return URLEncoder.encode(s, ENCODING).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java runtime must support, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}

	public static String decodePercent(String s) {
		try {
			// Form decoding also turns "+" into a space.
			return URLDecoder.decode(s, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 一个OAuth参数（名、值）
	 */
	public static class Parameter implements Map.Entry<String, String> {

		private final String key;
		private String value;

		public Parameter(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Follows Map.Entry: the key stays fixed and the previous value is returned.
		 */
		public String setValue(String value) {
			String old = this.value;
			this.value = value;
			return old;
		}

		@Override
		public String toString() {
			return percentEncode(key) + '=' + percentEncode(value);
		}
	}
}
