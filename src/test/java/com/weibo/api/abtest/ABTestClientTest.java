/*
 * Checks the A/B test client bean against a local Redis by writing hashes and sets there directly
 * and reading them back through the client. The Spring context, client and Redis connection are
 * shared by all tests. start clears every key the class writes before any test runs, and stop
 * closes Redis before the context. Switch lookups, whitelist lookups with and without the local
 * copy, and metric recording are each checked against the same keys.
 */
package com.weibo.api.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import redis.clients.jedis.Jedis;

/**
 * The A/B test client (003/004) as abtest.xml configures it: ABTestAdvancedClient over a referer of
 * IABTestRPCService, whose stand-in keeps the switches, whitelists and metrics in Redis (keys of this test
 * hold "clienttest").
 */
public class ABTestClientTest {

	private static ClassPathXmlApplicationContext ctx;
	private static ABTestClient client;
	private static Jedis redis;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "abtest.xml");
		client = ctx.getBean("abTestClient", ABTestClient.class);
		redis = new Jedis("127.0.0.1", 6379);
		// Deleting up front means a failed earlier run can't leave a metric count behind, which
		// would stop the field from ever equalling "5", or leave stale whitelist members.
		redis.del("abtest.switch.clienttest.int", "abtest.switch.clienttest.bool", "abtest.whitelist.clienttest.list", "abtest.metric.clienttest.clicks");
	}

	@AfterClass
	public static void stop() {
		redis.disconnect();
		ctx.close();
	}

	@Test
	public void switchValuesComeByUidThenDefault() {
		redis.hset("abtest.switch.clienttest.int", "type", "1");
		redis.hset("abtest.switch.clienttest.int", "default", "7");
		redis.hset("abtest.switch.clienttest.int", "1001", "258");
		// uid 1001 has its own field, so it gets 258. uid 1002 has no field and falls back to the
		// "default" field, 7.
		assertEquals(258, client.getIntSwitch(1001L, "clienttest.int"));
		assertEquals(7, client.getIntSwitch(1002L, "clienttest.int"));
		// A switch with no hash yields the caller's fallback, -1 here. The string form without a
		// fallback yields the empty string.
		assertEquals(-1, client.getIntSwitch(1002L, "clienttest.none", -1));
		assertEquals("", client.getStringSwitch(1002L, "clienttest.none"));
		redis.hset("abtest.switch.clienttest.bool", "type", "0");
		redis.hset("abtest.switch.clienttest.bool", "1001", "true");
		assertTrue(client.getBooleanSwitch(1001L, "clienttest.bool"));
		// The bool hash has no "default" field, so uid 1002 reads false.
		assertFalse(client.getBooleanSwitch(1002L, "clienttest.bool"));
	}

	@Test
	public void whitelistIsAskedThenHeldLocally() throws Exception {
		redis.sadd("abtest.whitelist.clienttest.list", "u1");
		assertTrue(client.isWhitelistContains("clienttest.list", "u1"));
		// The trailing true asks the locally held copy. "u2" was never added, so the answer is
		// false whether or not the copy has loaded yet.
		assertFalse(client.isWhitelistContains("clienttest.list", "u2", true));
		Thread.sleep(500); // the first local lookup loads the whole list in the background
		redis.sadd("abtest.whitelist.clienttest.list", "u2");
		// The lookup without the flag sees "u2" at once, while the local copy still lacks it.
		assertTrue(client.isWhitelistContains("clienttest.list", "u2"));
		assertFalse("the local copy is re-synced every 5 minutes only", client.isWhitelistContains("clienttest.list", "u2", true));
	}

	@Test
	public void metricsReachTheServiceAndNonPositiveCountsDoNot() throws Exception {
		client.recordMetric(1001L, "clienttest.clicks", 2);
		client.recordMetric(1001L, "clienttest.clicks", 0);
		client.recordMultiMetrics(1001L, Collections.singletonMap("clienttest.clicks", 3));
		// Metrics arrive asynchronously, so this polls up to 50 times at 100 ms (about 5 s) until
		// the field reads 5, that is 2 + 3, with the zero count adding nothing.
		for (int i = 0; i < 50 && !"5".equals(redis.hget("abtest.metric.clienttest.clicks", "1001")); i++) {
			Thread.sleep(100);
		}
		assertEquals("5", redis.hget("abtest.metric.clienttest.clicks", "1001"));
	}
}
