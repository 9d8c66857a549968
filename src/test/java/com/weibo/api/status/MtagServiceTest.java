/*
 * Builds one Spring context for the class and checks MtagServiceImpl's tag cache against rows
 * written by MtagDaoImpl. A tag inserted straight through the DAO must be found by the service on
 * a cache miss and handed back rather than created again. New names must get ids above it and join
 * the cached map. Uids come from the clock, so each run starts with an empty cache and table.
 */
package com.weibo.api.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.data.dao.impl.MtagDaoImpl;
import cn.galvevio.api.data.model.Mtag;
import cn.galvevio.api.data.service.impl.MtagServiceImpl;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Message tags as status.xml joins them: a user's tags are read from the mtag_N tables on a cache miss,
 * and a tag created through the service joins them in the cache under a new id, once.
 */
public class MtagServiceTest {

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "status.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void tagsFromTheTablesAndNewTags() {
		MtagDaoImpl dao = context.getBean(MtagDaoImpl.class);
		MtagServiceImpl service = context.getBean(MtagServiceImpl.class);
		// A clock remainder of 123 gives uid 1999000014000123, a new user on each run.
		long uid = 1999000014000000L + System.nanoTime() % 1000000000L;
		// Id 7 goes in through the DAO, not the cache, so the next service read is a miss that
		// loads from the table.
		assertTrue(dao.inserTag(uid, 7, "旅行"));

		assertEquals(1, service.getTags(uid).size());
		Mtag old = service.createTag(uid, "旅行");
		assertFalse(old.isNew);
		assertEquals(7, old.id);

		Mtag created = service.createTag(uid, "美食");
		assertTrue(created.isNew);
		assertTrue(created.id > 7);
		// A second create of the same name finds the cached tag and reports it as not new.
		assertFalse(service.createTag(uid, "美食").isNew);
		Map<String, Integer> tags = service.getTagsMap(uid);
		assertEquals(Integer.valueOf(7), tags.get("旅行"));
		assertEquals(Integer.valueOf(created.id), tags.get("美食"));
		dao.deleteTag(uid, 7);
	}

	@Test
	public void aTagRenamedInTheCacheLosesItsOldName() {
		MtagServiceImpl service = context.getBean(MtagServiceImpl.class);
		long uid = 1999000014000000L + System.nanoTime() % 1000000000L;
		Mtag created = service.createTag(uid, "美食");
		// Renames the cached tag by its id; the old name must then be gone from the map.
		service.updateToTagsCache(uid, created.id, "甜点");
		Map<String, Integer> tags = service.getTagsMap(uid);
		assertEquals(Integer.valueOf(created.id), tags.get("甜点"));
		assertFalse(tags.containsKey("美食"));
	}
}
