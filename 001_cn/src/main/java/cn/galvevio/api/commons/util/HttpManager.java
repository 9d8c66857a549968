/*
 * Keeps a process-wide concurrent set of host[:port] keys taken from registered urls;
 * isHttpResource lets package code check whether a request's host is one of them.
 */
package cn.galvevio.api.commons.util;

import java.net.URI;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 受异常检测的http资源（host[:port]）。
 * 
 * <pre>
 * ApacheHttpClient访问登记过的资源时经过HttpCheckerScheduler：
 * 开关feature.http.auto.degradation.enable打开后，连接超时过多的资源被暂时停用，停用期间请求直接返回""。
 * </pre>
 */
public class HttpManager {

	private static final Set<String> resources = ConcurrentHashMap.newKeySet();

	/**
	 * 登记url所在的资源。
	 */
	public static void addHttpResources(String url) {
		String resource = null;
		try {
			resource = resourceOf(URI.create(url));
		} catch (IllegalArgumentException e) {
			ApiLogger.warn("HttpManager invalid url: " + url);
		}
		// add returns true only on first registration, so each resource is logged once even when
		// many urls share it.
		if (resource != null && resources.add(resource)) {
			ApiLogger.info("HttpManager add http resource: " + resource);
		}
	}

	static boolean isHttpResource(String resource) {
		return resource != null && resources.contains(resource);
	}

	/**
	 * @return host[:port]，url没有host时为null
	 */
	static String resourceOf(URI uri) {
		String host = uri.getHost();
		if (host == null) {
			return null;
		}
		return uri.getPort() < 0 ? host : host + ":" + uri.getPort();
	}
}
