/*
 * Verifies an OAuth 1.0 request against its accessor and throws AuthException at the first broken
 * rule. The checks run in order: missing accessor, expired grant, wrong version, absent
 * parameters, foreign consumer key, stale timestamp, unknown signature method, then signature
 * mismatch. getBaseString and getKey rebuild the text and key the client should have signed, and
 * hmacSha1 computes the expected signature.
 */
package com.weibo.api.oauth;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * OAuth 1.0校验：授权有效期、版本、必要参数、时间戳窗口、签名方法和签名（HMAC-SHA1、PLAINTEXT）
 */
public class SimpleOAuthValidator implements OAuthValidator {

	/** 时间戳允许的偏差（秒） */
	public static final long DEFAULT_TIMESTAMP_WINDOW = 5 * 60L;

	/**
	 * Allowed clock difference in seconds, applied in both directions.
	 */
	private final long timestampWindow;

	public SimpleOAuthValidator() {
		this(DEFAULT_TIMESTAMP_WINDOW);
	}

	public SimpleOAuthValidator(long timestampWindow) {
		this.timestampWindow = timestampWindow;
	}

	public void validateMessage(OAuthMessage message, OAuthAccessor accessor) {
		if (accessor == null) {
			throw new AuthException(AuthExcepFactor.OAUTH_TOKEN_REJECTED);
		}
		// 有效期（秒）为0时长期有效
		if (accessor.getExpiresIn() > 0 && accessor.getCreatAt() != null
				&& accessor.getCreatAt().getTime() + accessor.getExpiresIn() * 1000 < System.currentTimeMillis()) {
			throw new AuthException(AuthExcepFactor.OAUTH_TOKEN_EXPIRED);
		}
		String version = message.getParameter(OAuth.OAUTH_VERSION);
		// A request without oauth_version is accepted; only a different value fails.
		if (version != null && !OAuth.VERSION_1_0.equals(version)) {
			throw new AuthException(AuthExcepFactor.OAUTH_VERSION_REJECTED);
		}
		String consumerKey = message.getParameter(OAuth.OAUTH_CONSUMER_KEY);
		String signatureMethod = message.getParameter(OAuth.OAUTH_SIGNATURE_METHOD);
		String signature = message.getParameter(OAuth.OAUTH_SIGNATURE);
		String timestamp = message.getParameter(OAuth.OAUTH_TIMESTAMP);
		// oauth_token and oauth_nonce are not required by this check.
		if (consumerKey == null || signatureMethod == null || signature == null || timestamp == null) {
			throw new AuthException(AuthExcepFactor.OAUTH_PERAMETER_ABSENT);
		}
		// The key must equal the accessor's own consumer key, so a token cannot be used under
		// another application's key.
		if (!consumerKey.equals(accessor.consumer.consumerKey)) {
			throw new AuthException(AuthExcepFactor.OAUTH_CONSUMER_KEY_REFUSED);
		}
		long now = System.currentTimeMillis() / 1000;
		long ts;
		try {
			ts = Long.parseLong(timestamp);
		} catch (NumberFormatException e) {
			throw new AuthException(AuthExcepFactor.OAUTH_TIMESTAMP_REFUSED);
		}
		// With the default 300-second window and now = 1000, timestamps from 700 to 1300 pass, and
		// 1301 fails.
		if (Math.abs(now - ts) > timestampWindow) {
			throw new AuthException(AuthExcepFactor.OAUTH_TIMESTAMP_REFUSED);
		}
		String expected;
		if (OAuth.HMAC_SHA1.equals(signatureMethod)) {
			expected = hmacSha1(getBaseString(message), getKey(accessor));
		} else if (OAuth.PLAINTEXT.equals(signatureMethod)) {
			// With PLAINTEXT, the signature sent must be the key string itself.
			expected = getKey(accessor);
		} else {
			throw new AuthException(AuthExcepFactor.OAUTH_SIGNATURE_METHOD_REJECTED);
		}
		if (!expected.equals(signature)) {
			throw new AuthException(AuthExcepFactor.OAUTH_SIGNATURE_INVALID);
		}
	}

	/**
	 * The key is the encoded consumer secret, "&", then the encoded token secret; a null token
	 * secret becomes empty, giving "secret&".
	 */
	static String getKey(OAuthAccessor accessor) {
		return OAuth.percentEncode(accessor.consumer.consumerSecret) + '&' + OAuth.percentEncode(accessor.tokenSecret);
	}

	/**
	 * 签名基串：方法&URL（无查询串）&排序后的参数（不含oauth_signature）
	 */
	public static String getBaseString(OAuthMessage message) {
		// Names and values are encoded before sorting and joining. For method "get", URL
		// "/api/x?y=1" and parameters b=2 and a=1, the result is "GET&%2Fapi%2Fx&a%3D1%26b%3D2".
		List<String[]> params = new ArrayList<String[]>();
		for (OAuth.Parameter p : message.getParameters()) {
			if (!OAuth.OAUTH_SIGNATURE.equals(p.getKey())) {
				params.add(new String[] { OAuth.percentEncode(p.getKey()), OAuth.percentEncode(p.getValue()) });
			}
		}
		Collections.sort(params, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				int c = a[0].compareTo(b[0]);
				// Parameters with equal names are ordered by value.
				return c != 0 ? c : a[1].compareTo(b[1]);
			}
		});
		StringBuilder sb = new StringBuilder();
		for (String[] p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(p[0]).append('=').append(p[1]);
		}
		String url = message.URL == null ? "" : message.URL;
		int q = url.indexOf('?');
		// Only the query is cut off; everything before the "?" is kept exactly as given.
		if (q >= 0) {
			url = url.substring(0, q);
		}
		return OAuth.percentEncode(message.method == null ? "" : message.method.toUpperCase()) + '&'
				+ OAuth.percentEncode(url) + '&' + OAuth.percentEncode(sb.toString());
	}

	static String hmacSha1(String baseString, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// The key and the base string are both taken as UTF-8 bytes, and the MAC is returned
			// Base64-encoded. Any failure becomes IllegalStateException.
			mac.init(new SecretKeySpec(key.getBytes(OAuth.ENCODING), "HmacSHA1"));
			return new String(Base64.encodeBase64(mac.doFinal(baseString.getBytes(OAuth.ENCODING))), OAuth.ENCODING);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
