/*
 * Runs the memcache templates against live memcached, the config service and the switch manager,
 * sharing one Spring context built before all tests. Each write is checked by reading the same key
 * through commonMemcacheClient, which shows where a template actually stored it. Keys carry
 * nanoTime so runs do not collide. Each test that flips a switch or changes the pool restores it
 * in finally, so later tests see the original setup.
 */
package com.weibo.api.commons.memcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.collection.SortedObjectVector;
import cn.galvevio.api.commons.collection.SortedVector;

import com.weibo.api.commons.memcache.ext.SortedObjectVectorCache;
import com.weibo.api.commons.memcache.ext.SortedVectorCache;
import com.weibo.api.motan.client.memcache.DegradableCacheClient;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;
import com.weibo.vintage.client.StaticsConfigServiceClient;
import com.weibo.vintage.model.VintageConfig;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The memcache templates of memcache.xml against the memcached and the config service stand-in of
 * scripts/servers.sh: the cache-service template and degradable client build their cache from the
 * YAML pool of the config service and rebuild it when the pool changes; the platform namespace's
 * cache-service client writes through the memcache referer under its namespace; the alternative
 * follows its switch; the sorted id lists update by CAS.
 */
public class MemcacheTemplatesTest {

	private static ClassPathXmlApplicationContext ctx;
	private static MemcacheClient plain;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "memcache.xml");
		plain = ctx.getBean("commonMemcacheClient", MemcacheClient.class);
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	private static String key(String name) {
		return "templates." + name + "." + System.nanoTime();
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about 10 s). It returns the first non-null value, or
	 * null when time runs out, for caches that are built from the config service after the context
	 * starts.
	 */
	private static <T> T waitFor(java.util.concurrent.Callable<T> value) throws Exception {
		for (int i = 0; i < 100; i++) {
			T t = value.call();
			if (t != null) {
				return t;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void templateCacheComesFromTheConfigServiceAndIsRebuiltWhenThePoolChanges() throws Exception {
		final CacheServiceTemplate<String> template = ctx.getBean("cacheServiceTemplate", CacheServiceTemplate.class);
		// The backup cache exists only once the pool has been read, so the test waits for it.
		CacheAble<String> first = waitFor(() -> template.getBackupCache());
		assertNotNull("no pool from the config service", first);
		String k = key("cst");
		assertTrue(template.set(k, "v1"));
		// The template writes keys unchanged, so the plain client sees the same key.
		assertEquals("v1", plain.get(k));
		assertEquals("v1", template.get(k));
		// an expiry between the relative and the absolute range is clamped, not refused
		assertTrue(template.set(k, "v2", new Date(50000L * 60 * 1000)));
		assertEquals("v2", plain.get(k));
		assertTrue(template.delete(k));
		assertNull(plain.get(k));

		String group = "cacheservice.api";
		String yaml = IOUtils.toString(getClass().getResourceAsStream("/cacheservice.yaml"), StandardCharsets.UTF_8);
		VintageConfig config = new VintageConfig();
		config.setPullServerAddress("http://127.0.0.1:18090/1/config/service");
		StaticsConfigServiceClient client = new StaticsConfigServiceClient(config);
		try {
			// Registers the pool again with a slave entry appended.
			assertTrue(client.register(group, "pools", yaml + "  slave: [127.0.0.1:11211]\n"));
			final CacheAble<String> old = first;
			// The change is detected by identity: the template is expected to swap in a new cache
			// object rather than change the old one.
			CacheAble<String> second = waitFor(() -> template.getBackupCache() != old ? template.getBackupCache() : null);
			assertNotNull("the pool change was not pushed", second);
			assertNotNull(((MemCacheTemplate<String>) second).getSlave());
			assertTrue(template.set(k, "v3"));
			assertEquals("v3", plain.get(k));
		} finally {
			// Registers the original YAML again so later tests and runs start from the original
			// pool.
			client.register(group, "pools", yaml);
		}
	}

	@Test
	public void degradableClientsUseTheirPoolOrTheReferer() throws Exception {
		final DegradableCacheClient degradable = ctx.getBean("degradableCacheClient", DegradableCacheClient.class);
		// The degradable client's memcache client is also built from the pool, so the test waits
		// for it.
		assertNotNull(waitFor(() -> degradable.getVikaMcClient()));
		String k = key("dcc");
		assertTrue(degradable.set(k, "d1"));
		assertEquals("d1", plain.get(k));

		// the platform namespace's clients: switch on, so they go through the memcache referer, under {namespace}
		MemcacheClient cs = (MemcacheClient) ctx.getBean("cacheServiceClient");
		CacheAble<String> cst = (CacheAble<String>) ctx.getBean("cacheServiceClientTemplate");
		String k2 = key("cs");
		assertTrue(cs.set(k2, "c1"));
		assertEquals("c1", cs.get(k2));
		assertEquals("c1", cst.get(k2));
		// The namespaced write is invisible under the raw key.
		assertNull(plain.get(k2));
		// switch off: both fall back to their backups, which hold keys as they are
		Switcher sw = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
				.getSwitcher("feature.cacheservice.cacheable.api");
		sw.setValue(false);
		try {
			// With the API switch off, the client reads its backup, which has no namespaced copy,
			// so the result is null.
			assertNull(cs.get(k2));
			assertTrue(cst.set(k2, "t2"));
			assertEquals("t2", plain.get(k2));
		} finally {
			sw.setValue(true);
		}
		// With the switch back on, the namespaced value c1 is still there; the t2 written while it
		// was off went only to the raw key.
		assertEquals("c1", cst.get(k2));
	}

	@Test
	public void globalSwitchOffMovesMultiKeyReadsToTheBackup() throws Exception {
		MemcacheClient cs = (MemcacheClient) ctx.getBean("cacheServiceClient");
		String k = key("csm");
		assertTrue(cs.set(k, "m1"));
		Switcher all = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
				.getSwitcher("feature.cacheservice.cacheable.all");
		all.setValue(false);
		try {
			// Turning off only the all switch is enough to send getMulti to the backup, which
			// lacks the key.
			assertNull(cs.getMulti(new String[] { k }).get(k));
		} finally {
			all.setValue(true);
		}
	}

	@Test
	public void alternativeFollowsItsSwitch() throws Exception {
		CacheAlternative<String> alt = ctx.getBean("cacheAlternative", CacheAlternative.class);
		final CacheServiceTemplate<String> template = ctx.getBean("cacheServiceTemplate", CacheServiceTemplate.class);
		assertNotNull(waitFor(() -> template.getBackupCache()));
		// Identity checks: with the backup switch off the alternative serves the template itself,
		// and with it on it serves the commonMemCache bean.
		assertTrue(alt.getCache() == template);
		alt.getUseBackupSwitcher().setValue(true);
		try {
			assertTrue(alt.getCache() == ctx.getBean("commonMemCache"));
			String k = key("alt");
			assertTrue(alt.set(k, "a1"));
			assertEquals("a1", plain.get(k));
			// CacheSwitchMan sets a switch of the cache the alternative uses
			CacheSwitchMan.set(alt, "setReadOnly", true);
			// Read-only makes set return false and leaves a1 stored.
			assertFalse(alt.set(k, "a2"));
			assertEquals("a1", plain.get(k));
		} finally {
			// Cleared while the backup switch is still on, so it reaches the same cache that was
			// made read-only.
			CacheSwitchMan.set(alt, "setReadOnly", false);
			alt.getUseBackupSwitcher().setValue(false);
		}
	}

	@Test
	public void sortedIdListsAreUpdatedByCas() {
		SortedVectorCache ids = ctx.getBean(SortedVectorCache.class);
		long owner = System.nanoTime();
		// no list yet: nothing is stored
		assertTrue(ids.addTo(owner, ".templates", 5));
		assertNull(ids.get(owner, ".templates"));
		// An empty vector must be stored first for addTo to take effect.
		assertTrue(ids.set(owner, ".templates", new SortedVector()));
		assertTrue(ids.addTo(owner, ".templates", 5));
		assertTrue(ids.addTo(owner, ".templates", 9));
		assertTrue(ids.addTo(owner, ".templates", 7));
		assertTrue(ids.deleteFrom(owner, ".templates", 5));
		// Items come back sorted whatever the insert order: 5, 9 and 7 are added and 5 removed,
		// leaving 7, 9.
		assertArrayEquals(new long[] { 7, 9 }, ids.get(owner, ".templates").getActualItems());
		assertTrue(ids.delete(owner, ".templates"));

		SortedObjectVectorCache<Long> objects = ctx.getBean(SortedObjectVectorCache.class);
		assertTrue(objects.set(owner, ".templateso", new SortedObjectVector<Long>(new Long[0])));
		assertTrue(objects.addTo(owner, ".templateso", 3L));
		assertTrue(objects.addTo(owner, ".templateso", 8L));
		// The object variant follows the same rule: set an empty vector, then two adds give length
		// 2.
		assertEquals(2, objects.get(owner, ".templateso").getLen());
		objects.delete(owner, ".templateso");
	}
}
