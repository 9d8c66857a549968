// Stand-in for the RPC framework's RegistryFactory: a small working replacement written from the project's callers.
package com.weibo.api.motan.registry;

import com.weibo.api.motan.core.extension.Scope;
import com.weibo.api.motan.core.extension.Spi;
import com.weibo.api.motan.rpc.URL;

/**
 * Gives the registry a registry URL names, loaded by name (the URL's protocol) through
 * ExtensionLoader from META-INF/services/com.weibo.api.motan.registry.RegistryFactory.
 */
@Spi(scope = Scope.SINGLETON)
public interface RegistryFactory {

	Registry getRegistry(URL url);
}
