// Stand-in for the RPC framework's NotifyListener: a small working replacement written from the project's callers.
package com.weibo.api.motan.registry;

import com.weibo.api.motan.rpc.URL;

import java.util.List;

/**
 * Told the current service URLs of a subscription, first on subscribe and then on each change.
 */
public interface NotifyListener {

	void notify(URL registryUrl, List<URL> urls);
}
