/*
 * Loads memcache-referer.xml and takes its mcClient bean, a MemcacheClient shared by both tests;
 * the context is closed once after them. Each test appends System.nanoTime to its key, so repeated
 * runs against the same memcached do not collide.
 */
package com.weibo.api.motan.protocol.memcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.norvanor.memcached.CasValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The 013 plug-in's job: a referer of protocol memcache, configured in Spring XML, reads and writes
 * the memcached of scripts/servers.sh through MemcacheReferer.
 */
public class MemcacheRefererTest {

	private static ClassPathXmlApplicationContext ctx;
	private static MemcacheClient client;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("memcache-referer.xml");
		client = ctx.getBean("mcClient", MemcacheClient.class);
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void writesReadsAndDeletesThroughTheReferer() {
		String key = "referer.test." + System.nanoTime();
		assertTrue(client.set(key, "v1"));
		assertEquals("v1", client.get(key));
		assertTrue(client.delete(key));
		assertNull(client.get(key));
	}

	@Test
	public void casFailsOnceTheValueHasChanged() {
		String key = "referer.cas." + System.nanoTime();
		client.set(key, "v1");
		CasValue<Object> read = client.gets(key);
		// Changes the stored item after gets, so the CAS token held in read is stale. The cas
		// below is refused and the value stays "v2".
		client.set(key, "v2");
		read.setValue("v3");
		assertFalse(client.cas(key, read));
		assertEquals("v2", client.get(key));
		// A fresh gets carries the current token, so this cas succeeds and stores "v3".
		CasValue<Object> fresh = client.gets(key);
		fresh.setValue("v3");
		assertTrue(client.cas(key, fresh));
		assertEquals("v3", client.get(key));
	}
}
