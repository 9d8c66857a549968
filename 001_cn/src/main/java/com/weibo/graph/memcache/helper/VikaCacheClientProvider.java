/*
 * Creates a VikaCacheClient for one server address from a VikaCacheClientConfig, copying each
 * setting onto the client and calling init before returning it.
 */
package com.weibo.graph.memcache.helper;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;

import com.google.common.base.Preconditions;

public final class VikaCacheClientProvider {
    public static VikaCacheClient provide(String serverPort, VikaCacheClientConfig config) {
        // A null argument fails here with NullPointerException, before any client object is
        // created.
        Preconditions.checkNotNull(config);
        Preconditions.checkNotNull(serverPort);
        VikaCacheClient client = new VikaCacheClient();
        client.setServerPort(serverPort);
        client.setCompressEnable(config.compressEnable());
        client.setConsistentHashEnable(config.consistentHashEnable());
        client.setPrimitiveAsString(config.primitiveAsString());
        client.setMinSpareConnections(config.minSpareConnections());
        client.setMaxSpareConnections(config.maxSpareConnections());
        // init runs only after all settings are applied, so the client initialises with the final
        // values.
        client.init();
        return client;
    }
}
