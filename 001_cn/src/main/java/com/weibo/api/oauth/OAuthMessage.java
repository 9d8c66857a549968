/*
 * Base for an incoming OAuth request. Subclasses supply the body, while this class keeps the
 * method, URL, parameter list and headers. Parameters are looked up by name, and the first match
 * wins. decodeAuthorization turns an "OAuth" Authorization header into decoded parameters that can
 * go into that list.
 */
package com.weibo.api.oauth;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一个OAuth请求：方法、URL、参数（Authorization头、查询串、表单）和请求头
 */
public abstract class OAuthMessage {

	/**
	 * Matches a scheme word, then whitespace, then the rest of the header.
	 */
	private static final Pattern AUTHORIZATION = Pattern.compile("\\s*(\\w*)\\s+(.*)");
	/**
	 * Matches one name="value" pair; the value cannot contain a double quote.
	 */
	private static final Pattern NVP = Pattern.compile("(\\S*)\\s*\\=\\s*\"([^\"]*)\"");

	public final String method;
	public final String URL;
	private final List<OAuth.Parameter> parameters;
	private final List<Map.Entry<String, String>> headers = new ArrayList<Map.Entry<String, String>>();

	public OAuthMessage(String method, String URL, List<OAuth.Parameter> parameters) {
		this.method = method;
		this.URL = URL;
		// A list that is passed in is kept as is, not copied, so later changes to it show through
		// getParameters.
		this.parameters = parameters == null ? new ArrayList<OAuth.Parameter>() : parameters;
	}

	public List<OAuth.Parameter> getParameters() {
		return parameters;
	}

	/**
	 * 同名参数取第一个
	 */
	public String getParameter(String name) {
		// A null name throws NullPointerException.
		for (OAuth.Parameter p : parameters) {
			if (name.equals(p.getKey())) {
				return p.getValue();
			}
		}
		return null;
	}

	public String getToken() {
		return getParameter(OAuth.OAUTH_TOKEN);
	}

	public String getConsumerKey() {
		return getParameter(OAuth.OAUTH_CONSUMER_KEY);
	}

	public Collection<Map.Entry<String, String>> getHeaders() {
		return headers;
	}

	public abstract InputStream getBodyAsStream() throws IOException;

	public abstract String getBodyEncoding();

	/**
	 * 解析 "OAuth name="value", ..." 形式的Authorization头；不是OAuth方式时为空
	 */
	public static List<OAuth.Parameter> decodeAuthorization(String authorization) {
		List<OAuth.Parameter> into = new ArrayList<OAuth.Parameter>();
		if (authorization != null) {
			Matcher m = AUTHORIZATION.matcher(authorization);
			if (m.matches() && "OAuth".equalsIgnoreCase(m.group(1))) {
				// For OAuth oauth_token="a%20b", oauth_nonce="x" this gives oauth_token "a b" and
				// oauth_nonce "x". Parts that do not match the pair pattern are dropped, and a
				// scheme other than OAuth gives an empty list.
				for (String nvp : m.group(2).split("\\s*,\\s*")) {
					m = NVP.matcher(nvp);
					if (m.matches()) {
						into.add(new OAuth.Parameter(OAuth.decodePercent(m.group(1)), OAuth.decodePercent(m.group(2))));
					}
				}
			}
		}
		return into;
	}
}
