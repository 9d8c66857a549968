/*
 * Singleton SPI that builds a client of type T from a URL.
 */
package com.weibo.api.motan.protocol.memcache;

import com.weibo.api.motan.core.extension.Scope;
import com.weibo.api.motan.core.extension.Spi;
import com.weibo.api.motan.rpc.URL;

@Spi(scope = Scope.SINGLETON)
public interface ClientFactory<T> {
	T create(URL url);	
}
