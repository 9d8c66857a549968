// Stand-in for the RPC framework's AbstractRegistryFactory: a small working replacement written from the project's callers.
package com.weibo.api.motan.registry.support;

import com.weibo.api.motan.exception.MotanFrameworkException;
import com.weibo.api.motan.registry.Registry;
import com.weibo.api.motan.registry.RegistryFactory;
import com.weibo.api.motan.rpc.URL;

import java.util.HashMap;
import java.util.Map;

/**
 * One registry per key (getRegistryUri), made by createRegistry on first use.
 */
public abstract class AbstractRegistryFactory implements RegistryFactory {

	private final Map<String, Registry> registries = new HashMap<String, Registry>();

	@Override
	public synchronized Registry getRegistry(URL url) {
		String key = getRegistryUri(url);
		Registry registry = registries.get(key);
		if (registry == null) {
			registry = createRegistry(url);
			if (registry == null) {
				throw new MotanFrameworkException(getClass().getSimpleName() + " created no registry for " + url.toFullStr());
			}
			registries.put(key, registry);
		}
		return registry;
	}

	/**
	 * The key registries are shared by: the URL without its parameters.
	 */
	protected String getRegistryUri(URL url) {
		return url.getUri();
	}

	protected abstract Registry createRegistry(URL url);
}
