// Stand-in for the RPC framework's Exporter: a small working replacement written from the project's callers.
package com.weibo.api.motan.rpc;

/**
 * A provider made callable through a protocol, until unexport.
 */
public interface Exporter<T> {

	Provider<T> getProvider();

	void unexport();
}
