// Stand-in for the RPC framework's Referer: a small working replacement written from the project's callers.
package com.weibo.api.motan.rpc;

/**
 * The caller's side of one service node: calls made on it go to the node its URL names.
 */
public interface Referer<T> {

	URL getUrl();

	/**
	 * Connects; called once by the protocol before the referer is used.
	 */
	void init();

	boolean isAvailable();

	Response call(Request request);

	void destroy();
}
