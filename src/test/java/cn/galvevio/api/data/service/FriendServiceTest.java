/*
 * Integration tests of the friend, page and remark services loaded from applicationContext.xml
 * over the friendship database, Redis and memcached. Each test first undoes relations and cache
 * marks that an earlier run may have left, then creates follows, remarks or page follows and
 * checks the counts, lists and both-friend state the services report. The follower tests compare
 * counts with the value read before they act, and most tests undo their relations at the end.
 */
package cn.galvevio.api.data.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cn.galvevio.api.data.controller.FriendServiceController;
import cn.galvevio.api.data.controllerimpl.FriendServiceControllerimpl;

import com.weibo.api.commons.memcache.CacheAble;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The friend service of dataServiceFriends.xml over the friendship database, Redis and memcached.
 * Uids of this test: 18161001xx, 19282503xx.
 */
public class FriendServiceTest {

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
	@SuppressWarnings("unchecked")
	public void followListCheckUnfollow() {
		FriendService friends = ctx.getBean("friendService", FriendService.class);
		// Checks identity: both bean names refer to one instance.
		assertTrue(ctx.getBean("friendRedisService") == friends);
		long a = 1816100101L, b = 1816100102L, c = 1816100103L;
		friends.destroyAttentions(a, new long[] { b, c });
		friends.destroyAttention(b, a);
		// the marks of recent fans writes (memcached) outlive the key-list stand-in, whose lists live in one JVM
		CacheAble<byte[]> marks = ctx.getBean("fansFilterMemCache", CacheAble.class);
		// The mark key is the two uids joined as text, for example 18161001011816100102.fans.
		marks.delete(a + "" + b + ".fans");
		marks.delete(a + "" + c + ".fans");
		marks.delete(b + "" + a + ".fans");
		// Taken before the follows so the asserts below check the change and not the absolute
		// count.
		int before = friends.getAllFollowersCount(b);

		// Times are passed in seconds.
		assertTrue(friends.createAttention(a, b, 1, "127.0.0.1", System.currentTimeMillis() / 1000));
		assertTrue(friends.createAttention(a, c, 1, "127.0.0.1", System.currentTimeMillis() / 1000));
		assertEquals(2, friends.getFriendsCount(a));
		assertEquals(new HashSet<Long>(Arrays.asList(b, c)), new HashSet<Long>(toList(friends.getFriendUids(a, false))));
		assertTrue(friends.isFriend(a, b));
		assertFalse(friends.isFriend(b, a));
		// Only uids that a follows come back; 1816100109 is never followed.
		assertEquals(new HashSet<Long>(Arrays.asList(c)), friends.checkFriends(a, new HashSet<Long>(Arrays.asList(c, 1816100109L))));
		assertEquals(before + 1, friends.getAllFollowersCount(b));
		// Assumes a is b's only follower, as only this test uses these uids.
		assertArrayEquals(new long[] { a }, friends.getFollowerUids(b));

		// b follows back: both-friends
		assertTrue(friends.createAttention(b, a, 1, "127.0.0.1", System.currentTimeMillis() / 1000));
		assertTrue(friends.isBothFriend(a, b));

		assertTrue(friends.destroyAttention(a, b));
		assertFalse(friends.isFriend(a, b));
		assertEquals(1, friends.getFriendsCount(a));
		assertEquals(before, friends.getAllFollowersCount(b));
		assertFalse(friends.isBothFriend(a, b));
		friends.destroyAttention(a, c);
		friends.destroyAttention(b, a);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void friendsAndFollowersOfABatch() {
		FriendService friends = ctx.getBean("friendService", FriendService.class);
		FriendServiceController controller = ctx.getBean("friendServiceController", FriendServiceController.class);
		long a = 1928250301L, b = 1928250302L, c = 1928250303L;
		friends.destroyAttention(a, b);
		friends.destroyAttention(c, a);
		ctx.getBean("fansFilterMemCache", CacheAble.class).delete(c + "" + a + ".fans");
		assertTrue(friends.createAttention(a, b, 1, "127.0.0.1", System.currentTimeMillis() / 1000));
		assertTrue(friends.createAttention(c, a, 1, "127.0.0.1", System.currentTimeMillis() / 1000));

		// 1928250309 has no relation to a, so it appears in neither list.
		Map<String, List<Long>> shown = controller.getFriendShipShowBatch(a, new long[] { b, c, 1928250309L });
		assertEquals(Arrays.asList(b), shown.get(FriendServiceControllerimpl.FRIENDS));
		assertEquals(Arrays.asList(c), shown.get(FriendServiceControllerimpl.FOLLWERS));
		// no users asked: both lists empty
		shown = controller.getFriendShipShowBatch(a, new long[0]);
		assertTrue(shown.get(FriendServiceControllerimpl.FRIENDS).isEmpty());
		assertTrue(shown.get(FriendServiceControllerimpl.FOLLWERS).isEmpty());
		friends.destroyAttention(a, b);
		friends.destroyAttention(c, a);
	}

	@Test
	public void pageBatchFollowCountsOnlyChangedFans() {
		PageFriendService pages = ctx.getBean("pageFriendService", PageFriendService.class);
		CounterService counters = ctx.getBean("counterService", CounterService.class);
		long f = 1816100121L, p1 = 1816100122L, p2 = 1816100123L, now = System.currentTimeMillis() / 1000;
		pages.destroyAttention(f, new long[] { p1, p2 });
		assertTrue(pages.createAttention(f, p1, 1, "127.0.0.1", now, 1));
		// Fixed at 5 so each change of one fan shows as 4 or 6.
		counters.setPageFansCount(p1, 5);
		counters.setPageFansCount(p2, 5);
		// p1 has the fan already: only p2 gains one
		assertTrue(pages.createAttention(f, new long[] { p1, p2 }, 1, "127.0.0.1", now, new int[] { 1, 1 }));
		assertEquals(5, pages.getFollowersCount(p1));
		assertEquals(6, pages.getFollowersCount(p2));
		// p2 is unfollowed first: the batch unfollow takes a fan from p1 only
		pages.destroyAttention(f, p2);
		// The single unfollow lowered p2; setting it back to 5 makes the batch result easy to
		// read.
		counters.setPageFansCount(p2, 5);
		assertTrue(pages.destroyAttention(f, new long[] { p1, p2 }));
		assertEquals(4, pages.getFollowersCount(p1));
		assertEquals(5, pages.getFollowersCount(p2));
	}

	/**
	 * Boxes the uids so they can be compared as a set, ignoring order.
	 */
	private static java.util.List<Long> toList(long[] uids) {
		java.util.List<Long> list = new java.util.ArrayList<Long>();
		for (long uid : uids) {
			list.add(uid);
		}
		return list;
	}

	@Test
	public void remarksKeptPerRelation() {
		FriendService friends = ctx.getBean("friendService", FriendService.class);
		RemarkService remarks = ctx.getBean("remarkService", RemarkService.class);
		long a = 1816100111L, b = 1816100112L;
		// Clears remarks left by an earlier run, so the adds and reads below start from nothing.
		friends.delRemark(a, b);
		remarks.deleteFanRemark(a, b);
		assertTrue(friends.addRemark(a, b, "bee", System.currentTimeMillis()));
		assertEquals("bee", friends.getRemark(a, b));
		assertEquals("bee", friends.getRemarks(a, new long[] { b }).get(b));
		// a fan remark is kept apart from the attention remark
		assertTrue(remarks.updateFanRemark(a, b, "fan bee"));
		assertEquals("fan bee", remarks.getFanRemark(a, b));
		assertEquals("bee", friends.getRemark(a, b));
		assertTrue(friends.delRemark(a, b));
		assertTrue(remarks.deleteFanRemark(a, b));
		assertNull(friends.getRemark(a, b));
		assertNull(remarks.getFanRemark(a, b));
	}
}
