/*
 * Memcache protocol that works only on the consumer side. Exporting a service throws
 * MotanFrameworkException. Each referer is a MemcacheReferer built from the client URL, and
 * serviceUrl is not used.
 */
package com.weibo.api.motan.protocol.memcache;

import com.weibo.api.motan.core.extension.SpiMeta;
import com.weibo.api.motan.exception.MotanFrameworkException;
import com.weibo.api.motan.protocol.AbstractProtocol;
import com.weibo.api.motan.rpc.Exporter;
import com.weibo.api.motan.rpc.Provider;
import com.weibo.api.motan.rpc.Referer;
import com.weibo.api.motan.rpc.URL;

@SpiMeta(name = "memcache")
public class MemcacheProtocol extends AbstractProtocol {
	
	@Override
	protected <T> Exporter<T> createExporter(Provider<T> provider, URL url) {
		throw new MotanFrameworkException("Unsupport createExporter in memcacheProtocol");
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	protected <T> Referer<T> createReferer(Class<T> clz, URL url, URL serviceUrl) {
		// The raw cast is needed because MemcacheReferer is fixed to MemcacheClient, while the
		// caller asks for any T.
		return (Referer<T>) new MemcacheReferer((Class) clz, url);
	}
}
