/*
 * Exercises the whitelist service end to end through one Spring context. Each test creates its own
 * API group, binds an API to it, adds entries, checks lookups by UID or IP, then removes the
 * group. The context and service are static: they are built once before all tests and closed after
 * them. Because the tests share one database and cache, group and API names carry
 * System.nanoTime() to keep them apart.
 */
package com.weibo.api.auth.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.commons.cache.MemcacheClient;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The whitelist service from the program's Spring XML, against MariaDB and memcached of
 * scripts/servers.sh, called as 016's services, the auth filters and the friend service call it.
 */
public class WhiteListServiceTest {

	private static ClassPathXmlApplicationContext ctx;
	private static WhiteListService service;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "applicationContext.xml");
		service = ctx.getBean("whiteListService", WhiteListService.class);
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void groupsEntriesAndMembership() {
		// The nanoTime suffix keeps each run's group and API names distinct from rows an earlier
		// run may have left in the shared database.
		String group = "wltest_" + System.nanoTime();
		String api = "wltest.api." + System.nanoTime();
		ApiGroup apiGroup = new ApiGroup();
		apiGroup.setApiGroupName(group);
		apiGroup.setWhite(true);
		apiGroup.setDescription("test");
		assertTrue(service.createApiGroup(apiGroup));
		assertTrue(service.addApi(group, api));
		assertEquals(group, service.getApiGroupName(api));
		assertEquals("test", service.getApiGroup(group).getDescription());
		// The API is already bound to the group, but with no entries yet the UID check is false.
		assertFalse(service.isWhiteUID(api, 123456L));

		// UID entries go through the same addWhiteIP call as addresses. The test expects
		// isWhiteUID(api, 123456L) to match the entry text "123456".
		assertTrue(service.addWhiteIP(entry(group, "123456")));
		assertTrue(service.addWhiteIP(entry(group, "654321")));
		assertTrue(service.isWhiteUID(api, 123456L));
		assertFalse(service.isWhiteUID(api, 111111L));
		assertTrue(service.existsInWhiteList(api, "654321"));
		assertEquals(2, service.getWhiteList(group).size());
		assertTrue(service.getApiGroupNameByIP("654321").contains(group));
		MemcacheClient memcache = ctx.getBean("whiteListMemcacheClient", MemcacheClient.class);
		// After the reads above, the group's entry list is expected in memcached under group +
		// ".whitelistc.v4", holding both entries.
		assertEquals(2, ((List<?>) memcache.get(group + ".whitelistc.v4")).size());

		assertTrue(service.removeWhiteIP(group, "123456"));
		// Removing an entry must drop that cached list; otherwise the next isWhiteUID would still
		// see 123456.
		assertNull(memcache.get(group + ".whitelistc.v4"));
		assertFalse(service.isWhiteUID(api, 123456L));
		assertEquals(1, service.getWhiteList(group).size());

		// Cleanup unbinds the API before dropping the group, and afterwards both lookups return
		// null.
		assertTrue(service.removeApi(api));
		assertTrue(service.removeApiGroup(group));
		assertNull(service.getApiGroup(group));
		assertNull(service.getApiGroupName(api));
	}

	@Test
	public void anIpMatchesItsAddressOrItsSegmentEntry() {
		String group = "wltest_" + System.nanoTime();
		String api = "wltest.api." + System.nanoTime();
		ApiGroup apiGroup = new ApiGroup();
		apiGroup.setApiGroupName(group);
		assertTrue(service.createApiGroup(apiGroup));
		assertTrue(service.addApi(group, api));
		assertTrue(service.addWhiteIP(entry(group, "10.20.30.40")));
		assertTrue(service.addWhiteIP(entry(group, "192.168.7.0")));

		assertTrue(service.isWhiteIP(api, "10.20.30.40"));
		assertFalse(service.isWhiteIP(api, "10.20.30.41"));
		assertTrue(service.isWhiteIP(api, "192.168.7.200"));
		assertFalse(service.isWhiteIP(api, "192.168.8.1"));
		// Text that is not an address is expected to be reported as not white rather than raise an
		// error.
		assertFalse(service.isWhiteIP(api, "not-an-ip"));

		assertTrue(service.removeApiGroup(group));
	}

	@Test
	public void aBatchOfEntriesReportsHowManyWereAdded() {
		String group = "wltest_" + System.nanoTime();
		ApiGroup apiGroup = new ApiGroup();
		apiGroup.setApiGroupName(group);
		assertTrue(service.createApiGroup(apiGroup));
		// addWhiteIPs returns how many entries it added, here both of the two.
		assertEquals(2, service.addWhiteIPs(Arrays.asList(entry(group, "10.1.2.3"), entry(group, "10.1.2.4"))));
		assertEquals(2, service.getWhiteList(group).size());

		assertTrue(service.removeApiGroup(group));
	}

	/**
	 * Builds an entry with a fixed description. ip holds an address, a segment or a UID as text.
	 */
	private static WhiteIP entry(String group, String ip) {
		WhiteIP whiteIP = new WhiteIP();
		whiteIP.setApiGroupName(group);
		whiteIP.setIp(ip);
		whiteIP.setDescription("test");
		return whiteIP;
	}
}
