/*
 * Loads the status, count and ext contexts once and runs the read-count services against the
 * servers they name. Reads happen inside a RequestTraceContext opened for a show request and
 * always finished in finally; later assertions read what those reads stored. Ids come from id(),
 * so counts start at zero. One fixed low id checks that some ids are left uncounted. Writes that
 * land later are awaited with bounded sleep loops.
 */
package com.weibo.api.status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.protobuf.PositiveReadRecordVector.PositiveReadRecordMeta;

import com.weibo.api.data.status.model.StatusReadCountContext;
import com.weibo.api.data.status.service.StatusPageReadCountService;
import com.weibo.api.data.status.service.StatusReadCountService;
import com.weibo.api.data.status.service.VideoCountService;
import com.weibo.api.status.service.ObjectReadCountService;
import com.weibo.api.status.service.PositiveReadRecordService;
import com.weibo.api.status.service.StatusObjectIdMappingService;
import com.weibo.api.status.service.StatusReadUserCountService;
import com.weibo.api.status.service.impl.PositiveObjectBloomFilterServiceImpl;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Read counts as statusCount.xml joins them, against the SSD counter stand-in (CountServer), Redis, memcached and
 * the object trend stand-in (DarwinServer): reads raise the counts and record the reader, old ids are not counted,
 * a reader's reads past the third are not;
 * page reads; the objects of a status read; positive read records and their bloom filter; video counts seeded
 * from the general counter.
 */
public class StatusReadCountTest {

	/**
	 * Shared by all tests; opened before the first and closed after the last.
	 */
	private static ClassPathXmlApplicationContext context;

	/** ids of 2019, after the read counts' first id */
	private static long id() {
		// Two calls even nanoseconds apart give different multiples of 1000.
		return 4320000000000000L + System.nanoTime() % 1000000000L * 1000;
	}

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "status.xml",
				"statusCount.xml", "statusExt.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void readsCountAndRecordTheReader() throws Exception {
		StatusReadCountService reads = context.getBean(StatusReadCountService.class);
		StatusReadUserCountService readers = context.getBean("statusReadUserCountService", StatusReadUserCountService.class);
		// cold is seven above hot. old is a fixed id that every read here leaves out of its
		// answer.
		long uid = System.nanoTime() % 1000000000L + 1, hot = id(), cold = hot + 7, old = 3550829556006913L;
		// today starts from the id UuidHelper gives for the current date.
		long today = UuidHelper.getIdByDate(new Date()) + hot % 1000;
		// a read comes in a request
		RequestTraceContext.init("/2/statuses/show");
		Map<Long, Integer> first;
		try {
			// hot, old and today go in the first array and cold in the second; the answer counts
			// hot and cold but has no entry for old.
			first = reads.reads(uid, new long[] { hot, old, today }, new long[] { cold }, new StatusReadCountContext());
			// A second reader raises hot to 2; this overload takes no context.
			assertEquals(2, reads.reads(uid + 1, new long[] { hot }, null).get(hot).intValue());
		} finally {
			RequestTraceContext.finish();
		}
		assertEquals(1, (int) first.get(hot));
		assertEquals(1, (int) first.get(cold));
		assertFalse(first.containsKey(old));
		// The batch read sees the 2 left by the two readers.
		assertEquals(2, reads.gets(new long[] { hot }).get(hot).intValue());
		// incr adds 2 to cold's single read: 1 + 2 = 3.
		assertEquals(3, reads.incr(cold, 2));
		assertEquals(3, reads.get(cold));
		// the reader of the first reads is recorded, a new one is not
		assertEquals(Integer.valueOf(1), readers.reads(uid, new long[] { hot }).get(hot));
		assertEquals(Integer.valueOf(0), readers.reads(uid + 2, new long[] { hot }).get(hot));
		// a status of today (its getUmid is negative) is recorded aside in the three-day filter
		Map<Long, Integer> readed = null;
		// Polls up to 20 times at 100 ms until today reads as 1 for uid.
		for (int i = 0; i < 20 && (readed == null || !Integer.valueOf(1).equals(readed.get(today))); i++) {
			Thread.sleep(100);
			readed = readers.isReaded(uid, new long[] { today });
		}
		assertEquals(Integer.valueOf(1), readed.get(today));
		assertEquals(Integer.valueOf(0), readers.isReaded(uid + 2, new long[] { today }).get(today));

		StatusPageReadCountService pages = context.getBean(StatusPageReadCountService.class);
		// Page reads keep counts apart from the status reads: cold's first page read gives 1, and
		// hot's second gives 2.
		assertEquals(1, pages.reads(new long[] { hot }, new long[] { cold }).get(cold).intValue());
		assertEquals(2, pages.reads(new long[] { hot }, null).get(hot).intValue());
		assertEquals(2, pages.gets(new long[] { hot }).get(hot).intValue());
	}

	@Test
	public void aReadersFourthReadIsNotCounted() {
		StatusReadCountService reads = context.getBean(StatusReadCountService.class);
		long uid = System.nanoTime() % 1000000000L + 1, id = id(), other = id + 3, old = 3550829556006913L;
		// Passed only to the fourth call, which fills its lists of ids whose count did and did not
		// rise.
		StatusReadCountContext fourth = new StatusReadCountContext();
		Map<Long, Integer> counts;
		RequestTraceContext.init("/2/statuses/show");
		try {
			// Each of the first three reads by uid raises the count by one, giving 1, 2, 3.
			for (int i = 1; i <= 3; i++) {
				assertEquals(i, reads.reads(uid, new long[] { id }, null).get(id).intValue());
			}
			// the 4th read of id by the same reader answers the count without raising it; an old id is left out
			counts = reads.reads(uid, new long[] { id, other, old }, null, fourth);
		} finally {
			RequestTraceContext.finish();
		}
		assertEquals(Integer.valueOf(3), counts.get(id));
		assertEquals(Integer.valueOf(1), counts.get(other));
		assertFalse(counts.containsKey(old));
		// The context lists id as not raised and other as raised, matching 3 unchanged and other's
		// first count.
		assertArrayEquals(new long[] { id }, fourth.getCountNotIncreasedMids());
		assertArrayEquals(new long[] { other }, fourth.getCountIncreasedMids());
		assertEquals(Integer.valueOf(3), reads.gets(new long[] { id }).get(id));
	}

	@Test
	public void objectsOfAReadStatusAreCounted() throws Exception {
		long id = id(), uid = 1000 + id % 1000;
		String object = "1022:read" + id;
		context.getBean(StatusObjectIdMappingService.class).addObjectIdList(id, Arrays.asList(object));
		// The trend endpoint answers a single-key JSON object, object id to count.
		String url = "http://127.0.0.1:18146/2/darwin/object/trend.json?name=read&objid=" + object;
		String answer = "";
		// the service gives the trend service 50 ms, which a cold client can miss: read until one counts
		for (int i = 0; i < 20 && (i == 0 || answer.endsWith(":0}")); i++) {
			context.getBean(ObjectReadCountService.class).reads(uid, new long[] { id });
			Thread.sleep(300);
			try (InputStream in = new URL(url).openStream()) {
				answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		// Requires exactly one key, the object, with a count of 1 or more.
		assertTrue(answer, answer.matches("\\{\"" + object + "\":[1-9]\\d*\\}"));
	}

	@Test
	public void positiveReadRecords() {
		PositiveReadRecordService records = context.getBean(PositiveReadRecordService.class);
		long uid = id() % 1000000000L + 1, mid = id(), read = mid + 1;
		// Each record ties a mid to the ids read with it: mid lists read, mid + 2 lists read + 2.
		assertTrue(records.addPositiveReadRecord(uid, new PositiveReadRecordMeta(mid, Arrays.asList(read), 1)));
		assertTrue(records.addPositiveReadRecord(uid, new PositiveReadRecordMeta(mid + 2, Arrays.asList(read + 2), 1)));
		assertTrue(records.isReaded(uid, read + 2));
		// The batch answer has an entry for every id asked: 1 if recorded, 0 if not.
		Map<Long, Integer> batch = records.isReadedBatch(uid, Arrays.asList(read, read + 5));
		assertEquals(Integer.valueOf(1), batch.get(read));
		assertEquals(Integer.valueOf(0), batch.get(read + 5));
		assertEquals(Arrays.asList(read), records.getPositiveReadRecordByMid(uid, mid));

		PositiveObjectBloomFilterServiceImpl filter = context.getBean(PositiveObjectBloomFilterServiceImpl.class);
		// The bloom filter is apart from the records: read is unknown to it until readed marks it
		// under the test key.
		assertFalse(filter.isReaded(uid, read, "test"));
		assertTrue(filter.readed(uid, read, "test"));
		assertTrue(filter.isReaded(uid, read, "test"));
		// The batch form answers 1 or 0 per id, as the records' batch read does.
		Map<Long, Integer> before = filter.readedBatch(uid, new long[] { read, read + 5 }, "test");
		assertEquals(Integer.valueOf(1), before.get(read));
		assertEquals(Integer.valueOf(0), before.get(read + 5));
	}

	@Test
	public void videoCountsIncreasedOrSeeded() {
		VideoCountService videos = context.getBean(VideoCountService.class);
		long counted = id(), seeded = counted + 1, unknown = counted + 2;
		// counted starts at 5. seeded has no video count but 40 general views. unknown has
		// neither.
		assertTrue(videos.set(counted, 5));
		Map<Long, Map<String, Long>> general = new HashMap<Long, Map<String, Long>>();
		general.put(seeded, Collections.singletonMap("views", 40L));
		videos.incrOrSetCounters(Arrays.asList(counted, seeded, unknown), general);
		Map<Long, Integer> counts = videos.gets(new long[] { counted, seeded, unknown });
		// counted is raised by one to 6, seeded is set from its views to 40, and unknown gets no
		// entry.
		assertEquals(Integer.valueOf(6), counts.get(counted));
		assertEquals(Integer.valueOf(40), counts.get(seeded));
		assertFalse(counts.containsKey(unknown));
		// A later incr adds one to the seeded value: 41.
		assertEquals(41, (int) videos.incr(new long[] { seeded }).get(seeded));
	}
}
