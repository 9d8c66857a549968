/*
 * Loads the Spring context once and takes userAttrService from it. Each test picks a uid from a
 * fixed base plus System.nanoTime() % 100000000, so keys from earlier runs are unlikely to be hit.
 * The first test writes and reads attributes by type through the service. The second writes a raw
 * record through the userAttrRedis bean, bypassing the service, then reads it back through the
 * service and deletes it.
 */
package com.weibo.userattrbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.galvevio.api.commons.redis.balancer.JedisMSServer;

import com.weibo.userattrbank.core.enums.UserAttrType;
import com.weibo.userattrbank.core.service.UserAttrService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The user attribute bank (userAttrService of platform.xml) over the real Redis.
 */
public class UserAttrServiceTest {

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "platform.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void attributesAreStoredAndReadByType() {
		UserAttrService service = ctx.getBean("userAttrService", UserAttrService.class);
		// For example, base 2100000000 plus up to 99999999 gives a uid from 2100000000 to
		// 2199999999; other, uid + 1, is expected to have no record.
		long uid = 2100000000L + System.nanoTime() % 100000000L;
		long other = uid + 1;
		assertEquals(true, service.insertOrUpdateUserAttr(uid, UserAttrType.Level, 3));
		assertEquals(true, service.insertOrUpdateUserAttr(uid, UserAttrType.Marketing, 7));
		// getUserValueByUid gives the Level value, 3, not the Marketing one.
		assertEquals(3, service.getUserValueByUid(uid));
		assertEquals(7, service.getUserAttr(uid, UserAttrType.Marketing));
		// -1 marks a user with no stored attribute.
		assertEquals(-1, service.getUserAttr(other, UserAttrType.Level));
		// The negative value is rejected, so other still has no record for the list lookup below.
		assertFalse(service.insertOrUpdateUserAttr(other, UserAttrType.Level, -2));

		Map<Long, Integer> levels = service.getUserValueByUidList(Arrays.asList(uid, other));
		// Users without a level are left out of the map, so only uid maps to 3.
		assertEquals(Collections.singletonMap(uid, 3), levels);
	}

	@Test
	public void aRecordWithOnlyTheLevelIsRead() {
		UserAttrService service = ctx.getBean("userAttrService", UserAttrService.class);
		JedisMSServer redis = ctx.getBean("userAttrRedis", JedisMSServer.class);
		long uid = 2200000000L + System.nanoTime() % 100000000L;
		// The key is the uid in decimal and the value holds only the level part.
		redis.set(String.valueOf(uid), "level:3");
		try {
			assertEquals(3, service.getUserAttr(uid).getLevel());
		} finally {
			redis.del(String.valueOf(uid));
		}
	}
}
