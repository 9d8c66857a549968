// Stand-in for the RPC framework's Provider: a small working replacement written from the project's callers.
package com.weibo.api.motan.rpc;

/**
 * The service's side: runs a request on an implementation of the interface.
 */
public interface Provider<T> {

	Response call(Request request);

	void destroy();
}
