/*
 * A memcache protocol that supports only the client side. Exporting a service always fails, while
 * each reference wraps its URL in a MemcacheReferer.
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
public class MemcacheProtocol extends AbstractProtocol
{

    @Override
    protected <T> Exporter<T> createExporter(Provider<T> provider, URL url) {
        throw new MotanFrameworkException("Unsupport createExporter in memcacheProtocol");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected <T> Referer<T> createReferer(Class<T> clz, URL url, URL serviceUrl) {
        // The raw Class cast is needed because MemcacheReferer is typed to MemcacheClient rather
        // than T. This unchecked cast assumes clz is a MemcacheClient type.
        return (Referer<T>) new MemcacheReferer((Class) clz, url);
    }
}
