package com.weibo.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.data.storage.StorageAble.Type;

import com.weibo.api.common.status.service.StatusContentRPCService;
import com.weibo.api.data.status.service.StatusCountService;
import com.weibo.api.motan.config.ProtocolConfig;
import com.weibo.api.motan.config.RefererConfig;
import com.weibo.api.usercount.service.UserExtCountService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * service.xml as applicationContext.xml imports it, against Redis and the status storage: the user extra
 * counts that 001's comment and friend services increment, the status counts behind the facade, and 008's
 * StatusContentRPCService served over injvm and reached by a referer of that protocol.
 */
public class StatusAndUserCountServicesTest {

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "applicationContext.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void userExtraCountsAreIncrementedAndReadInRedis() {
		UserExtCountService counts = ctx.getBean("userExtCountService", UserExtCountService.class);
		long uid = 9000000000L + System.nanoTime() % 1000000000L;
		assertEquals(0, counts.get(uid, Type.counter_user_comment_to_me));
		assertEquals(1, counts.incr(uid, Type.counter_user_comment_to_me));
		assertEquals(3, counts.incr(uid, Type.counter_user_comment_to_me, 2));
		assertEquals(3, counts.get(uid, Type.counter_user_comment_to_me));
		assertEquals(0, counts.get(uid, Type.counter_user_comment_by_me));
		assertTrue(counts.delete(uid, Type.counter_user_comment_to_me));
		assertEquals(0, counts.get(uid, Type.counter_user_comment_to_me));
	}

	@Test
	public void statusCountsAndContentsThroughTheFacadeAndItsRpcService() {
		StatusCountService statusCounts = ctx.getBean("statusCountService", StatusCountService.class);
		long mid = 3900000000000000L + System.nanoTime() % 100000000000L;
		assertEquals(1, statusCounts.incr(mid, StatusCountService.Type.COMMENT));
		assertEquals(1, statusCounts.get(mid, StatusCountService.Type.COMMENT));
		assertEquals(0, statusCounts.get(mid, StatusCountService.Type.REPOST));

		RefererConfig<StatusContentRPCService> referer = new RefererConfig<StatusContentRPCService>();
		referer.setInterface(StatusContentRPCService.class);
		ProtocolConfig injvm = new ProtocolConfig();
		injvm.setName("injvm");
		referer.setProtocol(injvm);
		StatusContentRPCService rpc = referer.getRef();
		// served in process: the call reaches 002's implementation and the facade (ids that need mapping wait for
		// the ids mapping service, not in the build yet)
		assertTrue(rpc.getStatusContent(new long[0], false).isEmpty());
	}
}
