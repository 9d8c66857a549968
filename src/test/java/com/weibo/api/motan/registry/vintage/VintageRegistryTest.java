package com.weibo.api.motan.registry.vintage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.commons.cache.MemcacheClient;

import com.weibo.api.motan.config.ProtocolConfig;
import com.weibo.api.motan.config.RefererConfig;
import com.weibo.api.motan.config.RegistryConfig;
import com.weibo.api.motan.config.memcache.McExtConfig;
import com.weibo.api.motan.core.extension.ExtensionLoader;
import com.weibo.api.motan.registry.Registry;
import com.weibo.api.motan.registry.RegistryFactory;
import com.weibo.api.motan.rpc.URL;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The registry plug-in "vintage" on the naming service stand-in of scripts/servers.sh: a memcached node
 * registered under a group is found by a memcache referer configured with that registry, which then
 * reads and writes the real memcached; once unregistered, the node is no longer discovered.
 */
public class VintageRegistryTest {

	@Test
	public void aRegisteredNodeIsFoundByTheRefererAndGoneOnceUnregistered() throws Exception {
		// A fresh group per run, so only this node is registered under it.
		String group = "test-cs-" + System.nanoTime();
		Map<String, String> params = new HashMap<String, String>();
		// Sets how often the registry pulls, which drives the wait for unregistering below.
		params.put("registrySessionTimeout", "1000");
		Registry registry = ExtensionLoader.getExtensionLoader(RegistryFactory.class).getExtension("vintage")
				.getRegistry(new URL("vintage", "127.0.0.1", 18090, Registry.class.getName(), params));
		Map<String, String> nodeParams = new HashMap<String, String>();
		nodeParams.put("group", group);
		nodeParams.put("nodeType", "service");
		URL node = new URL("memcache", "127.0.0.1", 11211, MemcacheClient.class.getName(), nodeParams);
		// Registered before the referer is built, so it finds the node when it subscribes.
		registry.register(node);

		RegistryConfig registryConfig = new RegistryConfig();
		registryConfig.setRegProtocol("vintage");
		registryConfig.setAddress("127.0.0.1:18090");
		registryConfig.setRegistrySessionTimeout(1000);
		RefererConfig<MemcacheClient> referer = new RefererConfig<MemcacheClient>();
		referer.setInterface(MemcacheClient.class);
		referer.setGroup(group);
		referer.setRegistry(registryConfig);
		ProtocolConfig protocol = new ProtocolConfig();
		protocol.setName("memcache");
		referer.setProtocol(protocol);
		referer.setExtConfig(new McExtConfig());
		// The client reaches memcached only through the node found in the registry. The set and
		// get below prove that path.
		MemcacheClient client = referer.getRef();
		String key = "test.registry." + System.nanoTime();
		assertTrue(client.set(key, "r1"));
		assertEquals("r1", client.get(key));
		client.delete(key);

		List<URL> found = registry.discover(node);
		// The group is unique to this run, so this node is the only one.
		assertEquals(1, found.size());
		assertEquals(11211, found.get(0).getPort());
		registry.unregister(node);
		// the subscribed cluster is refreshed on the next pull (registrySessionTimeout)
		for (int i = 0; i < 50 && !registry.discover(node).isEmpty(); i++) {
			// Waits up to 50 × 100 ms = 5 s for the pull to drop the node.
			Thread.sleep(100);
		}
		assertTrue(registry.discover(node).isEmpty());
	}
}
