/*
 * A referer that serves calls from a local cache client instead of a remote provider. doInit
 * builds a VikaCacheClient from the referer URL through the memcache ClientFactory extension and
 * wraps it in a DefaultProvider. doCall hands each request to that provider, and destroy and
 * isAvailable use the same client, so doInit must run before any of them.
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

public class MemcacheReferer extends AbstractReferer<MemcacheClient>
{
    private Provider<MemcacheClient> cacheClientProvider;

    private VikaCacheClient cacheClient;

    public MemcacheReferer(Class<MemcacheClient> clz, URL url) {
        super(clz, url);
    }

    @Override
    protected boolean doInit() {
        // 通过本身的工厂的create方法通过配置创建一个client
        ClientFactory<VikaCacheClient> clientFactory = ExtensionLoader.getExtensionLoader(ClientFactory.class).getExtension(
                "memcache");

        // The client is built only from this referer's URL.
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
        // 销毁provider
        cacheClientProvider.destroy();

        // The provider is already destroyed at this point, so a failure while closing the client
        // is only logged and never escapes destroy.
        try {
            cacheClient.destroy();
        } catch (Exception e) {
            LoggerUtil.warn("Destroy MemcacheReferer false when invoke MemcacheClient.destroy:"
                    + cacheClient.getServerPort(), e);
        }
    }

    @Override
    public boolean isAvailable() {

        // Availability is taken straight from the cache client.
        return cacheClient.isAvailable();
    }
}
