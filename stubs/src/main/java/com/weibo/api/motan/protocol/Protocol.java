// Stand-in for the RPC framework's Protocol: a small working replacement written from the project's callers.
package com.weibo.api.motan.protocol;

import com.weibo.api.motan.core.extension.Scope;
import com.weibo.api.motan.core.extension.Spi;
import com.weibo.api.motan.rpc.Exporter;
import com.weibo.api.motan.rpc.Provider;
import com.weibo.api.motan.rpc.Referer;
import com.weibo.api.motan.rpc.URL;

/**
 * A way to reach services, loaded by name (the protocol of a URL) through ExtensionLoader from
 * META-INF/services/com.weibo.api.motan.protocol.Protocol.
 */
@Spi(scope = Scope.SINGLETON)
public interface Protocol {

	/**
	 * Makes provider callable at url.
	 */
	<T> Exporter<T> export(Provider<T> provider, URL url);

	/**
	 * An initialized referer to the service at serviceUrl; url is that address with the caller's
	 * settings.
	 */
	<T> Referer<T> refer(Class<T> clz, URL url, URL serviceUrl);
}
