/*
 * Wraps a memcache client as a Motan referer. On doInit it gets the memcache ClientFactory, builds
 * a VikaCacheClient from the referer URL and wraps it in a DefaultProvider. Calls, availability
 * checks and destroy all use these two fields, so they rely on doInit having run first.
 */
package com.weibo.api.motan.protocol.memcache;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.cache.driver.VikaCacheClient;

import com.weibo.api.motan.core.extension.ExtensionLoader;
import com.weibo.api.motan.rpc.AbstractReferer;
import com.weibo.api.motan.rpc.DefaultProvider;
import com.weibo.api.motan.rpc.Provider;
import com.weibo.api.motan.rpc.Request;
import com.weibo.api.motan.rpc.Response;
import com.weibo.api.motan.rpc.URL;
import com.weibo.api.motan.util.LoggerUtil;

public class MemcacheReferer extends AbstractReferer<MemcacheClient> {

	private Provider<MemcacheClient> cacheClientProvider;
	private VikaCacheClient cacheClient;

	public MemcacheReferer(Class<MemcacheClient> clz, URL url) {
		super(clz, url);
	}

	@Override
	protected boolean doInit() {

		// The name memcache selects MemcacheClientFactory by its SpiMeta name.
		ClientFactory<VikaCacheClient> clientFactory = ExtensionLoader.getExtensionLoader(ClientFactory.class).getExtension("memcache");

		cacheClient = clientFactory.create(url);

		cacheClientProvider = new DefaultProvider<MemcacheClient>(cacheClient, url, clz);
		return true;
	}

	@Override
	protected Response doCall(Request request) {
		return cacheClientProvider.call(request);
	}

	@Override
	public void destroy() {
		// The provider is destroyed first. A failure in the client's destroy is only logged with
		// the server port, so destroy does not throw for it.
		cacheClientProvider.destroy();
		try {
			cacheClient.destroy();
		} catch (Exception e) {
			LoggerUtil.warn("Destroy MemcacheReferer false when invoke MemcacheClient.destroy:" + cacheClient.getServerPort(), e);
		}
	}

	@Override
	public boolean isAvailable() {
		return cacheClient.isAvailable();
	}
}
