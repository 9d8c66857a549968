package com.weibo.api.status;

import static org.junit.Assert.assertArrayEquals;

import cn.galvevio.api.data.service.RepostService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Reposts as status.xml joins them: the links written through the key-list service come back newest
 * first from the store, and fill the cached vector of the reposted status.
 */
public class RepostStorageTest {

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
	public void repostsComeBackNewestFirst() throws Exception {
		RepostService service = context.getBean(RepostService.class);
		// ids of 2019
		long source = 4320000000000000L + System.nanoTime() % 1000000000L * 1000;
		// Offsets of 10 and 20 make newer the larger id.
		long older = source + 10, newer = source + 20;
		service.saveToDB(older, source, 1999000014L);
		service.saveToDB(newer, source, 1999000015L);
		long[] ids = new long[0];
		// The saved links are not read back at once. This polls for up to 50 × 100 ms, 5 s.
		for (int i = 0; i < 50 && ids.length < 2; i++) {
			Thread.sleep(100);
			ids = service.getObjectRepostIds(source, 0, 0, 20, 0, false);
		}
		assertArrayEquals(new long[] { newer, older }, ids);
		// With older as the lower bound, only ids above it come back.
		assertArrayEquals(new long[] { newer }, service.getObjectRepostIds(source, older, 0, 20, 0, false));
		// the vector of the reposted status, filled from the store on a cache miss, holds the ids in ascending order
		assertArrayEquals(new long[] { older, newer }, service.getTimelineIds(source, 0, 0, 20, 1));
	}
}
