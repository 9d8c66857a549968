package cn.galvevio.api.data.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import com.weibo.api.commons.memcache.CacheAble;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The friend service of dataServiceFriends.xml over the friendship database, Redis and memcached.
 * Uids of this test: 18161001xx.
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
		assertTrue(ctx.getBean("friendRedisService") == friends);
		long a = 1816100101L, b = 1816100102L, c = 1816100103L;
		friends.destroyAttentions(a, new long[] { b, c });
		friends.destroyAttention(b, a);
		// the marks of recent fans writes (memcached) outlive the key-list stand-in, whose lists live in one JVM
		CacheAble<byte[]> marks = ctx.getBean("fansFilterMemCache", CacheAble.class);
		marks.delete(a + "" + b + ".fans");
		marks.delete(a + "" + c + ".fans");
		marks.delete(b + "" + a + ".fans");
		int before = friends.getAllFollowersCount(b);

		assertTrue(friends.createAttention(a, b, 1, "127.0.0.1", System.currentTimeMillis() / 1000));
		assertTrue(friends.createAttention(a, c, 1, "127.0.0.1", System.currentTimeMillis() / 1000));
		assertEquals(2, friends.getFriendsCount(a));
		assertEquals(new HashSet<Long>(Arrays.asList(b, c)), new HashSet<Long>(toList(friends.getFriendUids(a, false))));
		assertTrue(friends.isFriend(a, b));
		assertFalse(friends.isFriend(b, a));
		assertEquals(new HashSet<Long>(Arrays.asList(c)), friends.checkFriends(a, new HashSet<Long>(Arrays.asList(c, 1816100109L))));
		assertEquals(before + 1, friends.getAllFollowersCount(b));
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
