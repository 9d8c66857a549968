// Stand-in for the RPC framework's Registry: a small working replacement written from the project's callers.
package com.weibo.api.motan.registry;

import com.weibo.api.motan.rpc.URL;

import java.util.List;

/**
 * A naming service client: services register their URLs, callers look them up or subscribe to
 * them. A URL's path is the interface name; its parameters say the group and the kind of node.
 */
public interface Registry {

	void register(URL url);

	void unregister(URL url);

	void subscribe(URL url, NotifyListener listener);

	void unsubscribe(URL url, NotifyListener listener);

	List<URL> discover(URL url);
}
