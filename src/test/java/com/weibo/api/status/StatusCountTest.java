package com.weibo.api.status;

import static org.junit.Assert.assertEquals;

import com.weibo.api.data.status.model.StatusCount;
import com.weibo.api.data.status.service.StatusCountService;
import com.weibo.api.data.status.service.StatusCountService.Type;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Status counts as status.xml joins them: counts raised and lowered in Redis are read one by one and
 * whole; an id the code takes as invalid is neither counted nor returned.
 */
public class StatusCountTest {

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
	public void countsRaisedLoweredAndRead() {
		StatusCountService service = context.getBean(StatusCountService.class);
		// an id of 2019
		long id = 4320000000000000L + System.nanoTime() % 1000000000L * 1000;
		// The first raise answers 1, this one 2, and the lowering brings it back to 1.
		service.incr(id, Type.REPOST);
		assertEquals(2, service.incr(id, Type.REPOST));
		assertEquals(1, service.decr(id, Type.REPOST));
		service.incr(id, Type.LIKE);

		assertEquals(1, service.get(id, Type.REPOST));
		// An id below the range the code takes as valid. It is not raised, and it is absent from
		// gets and getsAll.
		long invalid = 2999999999999999L;
		assertEquals(0, service.incr(invalid, Type.REPOST));
		// The like count of id is 1, and the invalid id is left out of the map.
		assertEquals(Collections.singletonMap(id, 1), service.gets(new long[] { id, invalid }, Type.LIKE));
		StatusCount count = service.getAll(id);
		assertEquals(1, count.getRepost());
		// Nothing raised the comment count, so it reads 0.
		assertEquals(0, count.getComment());
		assertEquals(1, count.getLike());
		assertEquals(1, service.getsAll(new long[] { id, invalid }).size());
		assertEquals(1, service.getsAll(new long[] { id }).get(id).getLike());
	}
}
