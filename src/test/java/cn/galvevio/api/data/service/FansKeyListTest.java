package cn.galvevio.api.data.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.user.UserFriendShipCarrier;

import com.weibo.api.commons.memcache.CacheAble;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Fans in the key-list storage as dataService.xml joins them: written through FansHbaseRPC and read back, newest
 * first, through it and FansHBaseService, over graph.xml's key-list RPC service and its stand-in peer.
 * Uids of this test: 18160001xx.
 */
public class FansKeyListTest {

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
	public void fansComeBackNewestFirstWithTheirAppAndTime() {
		FansHbaseRPC rpc = ctx.getBean("fansHbaseRPC", FansHbaseRPC.class);
		FansHBaseService fans = ctx.getBean("fansHBaseService", FansHBaseService.class);
		long star = 1816000100L, fan1 = 1816000101L, fan2 = 1816000102L;
		// Keys run as Long.MAX_VALUE minus the add time, so newer fans sort first. t2 is 5 s after
		// t1, so the window from t1 to t1 + 1 s holds only fan1. The "+ 1" on the upper bound
		// keeps t1's own key inside the range.
		long t1 = 1700000000000L, t2 = 1700000005000L;
		// the peer keeps its lists in memory, the recent-write markers live in memcached
		CacheAble<?> markers = ctx.getBean("fansFilterMemCache", CacheAble.class);
		// Marker keys are the fan uid, then the star uid, then ".fans", with no separator. They
		// are cleared so an earlier run's marks don't carry into this run.
		markers.delete(fan1 + "" + star + ".fans");
		markers.delete(fan2 + "" + star + ".fans");

		// One fan to many stars here; many fans to one star on the next line. The fourth argument
		// is read back as the app id (8 for fan2, at index 0 below).
		assertTrue(rpc.addFans(fan1, new long[] { star }, t1, 7, 1L));
		rpc.addFans(new long[] { fan2 }, star, t2, 8, 2L);

		UserAttentions byCount = rpc.getFansByCount(star, 0, 10);
		// fan2 was added 5 s later, so it comes first. The add times run parallel to the uids.
		assertArrayEquals(new long[] { fan2, fan1 }, byCount.getAttentions());
		assertArrayEquals(new long[] { t2, t1 }, byCount.getAddTimes());
		assertArrayEquals(new long[] { fan2, fan1 }, fans.getFans(star, 0, 10).getAttentions());

		UserFriendShipCarrier attrs = rpc.getFansAttributes(star);
		assertEquals(2, attrs.getCount());
		assertEquals(8, attrs.getToUidsAttributes()[0].getAppId());
		assertEquals(t1, attrs.getToUidsAttributes()[1].getAddTime());

		// only the fan added at or before t1 lies between t1 and t1 + 1s
		assertArrayEquals(new long[] { fan1 }, fans.getFansBetweenKeys(star,
				cn.galvevio.api.util.HbaseUtil.getByte(Long.MAX_VALUE - (t1 + 1000), 0L),
				cn.galvevio.api.util.HbaseUtil.getByte(Long.MAX_VALUE - t1 + 1, 0L), 0, 10).getAttentions());

		// The entry is named by its add time as well as by the two uids.
		assertTrue(rpc.delFans(fan1, star, t1));
		assertArrayEquals(new long[] { fan2 }, rpc.getFansByCount(star, 0, 10).getAttentions());
	}
}
