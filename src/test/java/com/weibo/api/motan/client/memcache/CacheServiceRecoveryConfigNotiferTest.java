package com.weibo.api.motan.client.memcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weibo.vintage.client.StaticsConfigServiceClient;
import com.weibo.vintage.model.VintageConfig;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * The rules the cache-service templates rest on: the notifier parses the YAML pools a group holds in the
 * config service stand-in, calls back only on a pool that changed, hands the current pool to a late
 * subscriber, and keeps the last good pools when a config is refused (a pool without master).
 */
public class CacheServiceRecoveryConfigNotiferTest {

	private static final String POOLS = "a_pool:\n  hash_tag: a\n  distribution: modula\n  hash: crc32\n"
			+ "  master: [127.0.0.1:11211]\n  master_l1: [[127.0.0.2:11211, 127.0.0.3:11211], [127.0.0.1:11212]]\n"
			+ "b_pool:\n  hash_tag: b\n  distribution: ketama\n  hash: bkdr\n  master: [\"127.0.0.1:11211 (main)\"]\n";

	static class Recorder implements CacheServiceRecoveryNotifyCallback {
		/**
		 * Callbacks come from the notifier's own thread, hence a list that is safe to read while
		 * it is written.
		 */
		final List<CacheServerPoolConf> calls = new CopyOnWriteArrayList<CacheServerPoolConf>();

		@Override
		public void call(CacheServerPoolConf poolConf) {
			calls.add(poolConf);
		}

		/**
		 * Waits up to 100 × 100 ms = 10 s for the nth call. Returns it, or null if it never came.
		 */
		CacheServerPoolConf await(int n) throws InterruptedException {
			for (int i = 0; i < 100 && calls.size() < n; i++) {
				Thread.sleep(100);
			}
			return calls.size() >= n ? calls.get(n - 1) : null;
		}
	}

	@Test
	public void poolsAreParsedAndOnlyChangesAreCalledBack() throws Exception {
		// A fresh group per run keeps runs from seeing each other's config.
		String group = "test.cs.rules." + System.nanoTime();
		VintageConfig config = new VintageConfig();
		config.setPullServerAddress("http://127.0.0.1:18090/1/config/service");
		StaticsConfigServiceClient writer = new StaticsConfigServiceClient(config);
		writer.register(group, "pools", POOLS);

		CacheServiceRecoveryConfigNotifer notifier = new CacheServiceRecoveryConfigNotifer();
		notifier.setConfigServiceHost("127.0.0.1");
		notifier.setConfigServicePort(18090);
		notifier.setSessionTimeout(500);
		notifier.init();
		Recorder a = new Recorder();
		notifier.subscribe(group, "a", a);
		CacheServerPoolConf pool = a.await(1);
		assertEquals("127.0.0.1:11211", pool.getMaster());
		assertNull(pool.getSlave());
		// each L1 group joined, the groups sorted; the host:port is cut after the port's digits
		assertEquals(Arrays.asList("127.0.0.1:11212", "127.0.0.2:11211,127.0.0.3:11211"), pool.getMasterL1s());

		Recorder late = new Recorder();
		notifier.subscribe(group, "b", late);
		// Read without waiting: a late subscriber is handed the current pool during subscribe.
		assertEquals("127.0.0.1:11211", late.calls.get(0).getMaster());
		assertEquals("ketama", late.calls.get(0).getDistribution());
		assertEquals("bkdr", late.calls.get(0).getHash());

		// only b's pool changes: a is not called again
		writer.register(group, "pools", POOLS.replace("hash_tag: b\n", "hash_tag: b\n  slave: [127.0.0.1:11213]\n"));
		assertEquals("127.0.0.1:11213", late.await(2).getSlave());
		// Gives a wrongful second call to a time to arrive before the count is checked.
		Thread.sleep(1500);
		assertEquals(1, a.calls.size());

		// a pool without master refuses the whole config: nothing is called, the last pools stay
		writer.register(group, "pools", "a_pool:\n  hash_tag: a\n  distribution: modula\n  hash: crc32\n");
		Thread.sleep(1500);
		assertEquals(1, a.calls.size());
		Recorder after = new Recorder();
		notifier.subscribe(group, "a", after);
		// After the refused config, a new subscriber still gets the first parsed pool.
		assertTrue(after.calls.get(0).equals(pool));
	}
}
