// Stand-in for the RPC framework's URL: a small working replacement written from the project's callers.
package com.weibo.api.motan.rpc;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Where a service is and how to call it: protocol://host:port/path?name=value&amp;... (the path is
 * the service interface's name, the parameters are settings such as group or requestTimeout).
 * Immutable.
 */
public class URL {

	private final String protocol;
	private final String host;
	private final int port;
	private final String path;
	private final Map<String, String> parameters;

	public URL(String protocol, String host, int port, String path) {
		this(protocol, host, port, path, null);
	}

	public URL(String protocol, String host, int port, String path, Map<String, String> parameters) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.path = path == null ? "" : path;
		// The parameters are copied into a sorted, unmodifiable map, so a stub URL never changes
		// after it is built and getParameters cannot be used to edit it. Motan's URL keeps a
		// mutable parameter map that addParameter and removeParameter change in place.
		this.parameters = parameters == null ? Collections.<String, String> emptyMap()
				: Collections.unmodifiableMap(new TreeMap<String, String>(parameters));
	}

	/**
	 * Parses what toFullStr writes; a missing port is 0.
	 */
	public static URL valueOf(String url) {
		if (url == null || url.trim().length() == 0) {
			throw new IllegalArgumentException("URL.valueOf: url is empty");
		}
		String rest = url.trim();
		Map<String, String> parameters = new TreeMap<String, String>();
		int i = rest.indexOf('?');
		if (i >= 0) {
			for (String pair : rest.substring(i + 1).split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				if (eq < 0) {
					parameters.put(pair, "");
				} else {
					parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			rest = rest.substring(0, i);
		}
		i = rest.indexOf("://");
		if (i <= 0) {
			throw new IllegalArgumentException("URL.valueOf: no protocol in " + url);
		}
		String protocol = rest.substring(0, i);
		rest = rest.substring(i + 3);
		String path = "";
		i = rest.indexOf('/');
		if (i >= 0) {
			path = rest.substring(i + 1);
			rest = rest.substring(0, i);
		}
		int port = 0;
		i = rest.lastIndexOf(':');
		if (i >= 0) {
			port = Integer.parseInt(rest.substring(i + 1));
			rest = rest.substring(0, i);
		}
		return new URL(protocol, rest, port, path, parameters);
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	/**
	 * host:port, the address a client connects to.
	 */
	public String getServerPortStr() {
		return host + ":" + port;
	}

	/**
	 * protocol://host:port/path, without the parameters.
	 */
	public String getUri() {
		return protocol + "://" + host + ":" + port + "/" + path;
	}

	public String toFullStr() {
		StringBuilder builder = new StringBuilder(getUri());
		char separator = '?';
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			builder.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
			separator = '&';
		}
		return builder.toString();
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public String getParameter(String name, String defaultValue) {
		String value = parameters.get(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * defaultValue when the parameter is absent or not a number.
	 */
	public int getIntParameter(String name, int defaultValue) {
		String value = parameters.get(name);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * null when the parameter is absent.
	 */
	public Boolean getBooleanParameter(String name) {
		String value = parameters.get(name);
		return value == null || value.length() == 0 ? null : Boolean.valueOf(value.trim());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof URL)) {
			return false;
		}
		URL other = (URL) obj;
		return port == other.port && eq(protocol, other.protocol) && eq(host, other.host) && path.equals(other.path)
				&& parameters.equals(other.parameters);
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int h = protocol == null ? 0 : protocol.hashCode();
		h = h * 31 + (host == null ? 0 : host.hashCode());
		h = h * 31 + port;
		h = h * 31 + path.hashCode();
		return h * 31 + parameters.hashCode();
	}

	@Override
	public String toString() {
		return toFullStr();
	}
}
