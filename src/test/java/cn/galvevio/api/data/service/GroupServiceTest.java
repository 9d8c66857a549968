/*
 * Exercises the group service and its Redis caches against live stores through one application
 * context, opened before all tests and closed after. Each test first removes what an earlier run
 * left under its fixed ids, then drives create, member, status or reverse-list calls and checks
 * the results by reading back through the same service. The reverse-list test turns off a static
 * switch on the implementation class and turns it back on in a finally block, so later tests in
 * the JVM see it on again. The core-cache test builds its own cache over the context's Redis port
 * instead of taking a bean.
 */
package cn.galvevio.api.data.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.data.model.GroupInfo;
import cn.galvevio.api.data.model.GroupModel;
import cn.galvevio.api.data.service.impl.GroupTrinityServiceImpl;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.redis.GroupCoreRedisCache;
import cn.galvevio.api.data.storage.redis.GroupRedisCache;

import com.google.common.primitives.Longs;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The group service of dataServiceFriends.xml over the friendship database's group tables, memcached and Redis.
 * Uids of this test: 18161002xx; group ids 18161002xx01...
 */
public class GroupServiceTest {

	/**
	 * Shared by all tests: built once in start and closed in stop, so every test sees the same
	 * beans and caches.
	 */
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
	public void groupCreatedFilledAndRemoved() {
		GroupService groups = ctx.getBean("groupService", GroupService.class);
		long owner = 1816100201L, friend = 1816100202L, gid = 181610020101L;
		// Removes a group left by an earlier or failed run, so createGroup starts from an absent
		// id and old members can't skew the membership checks.
		groups.deleteGroup(owner, gid);

		GroupInfo.Group group = new GroupInfo.Group(gid, "close ones", 0);
		// The owner uid is set on the group itself as well as passed to createGroup.
		group.uid = owner;
		assertTrue(groups.createGroup(owner, group));
		assertEquals("close ones", groups.getGroup(owner, gid).name);
		assertTrue(contains(groups.getGroupsId(owner), gid));

		// the implementation takes the group id first, then the owner; the last argument is the add time (seconds)
		assertTrue(groups.addGroupMember(gid, owner, friend, "", System.currentTimeMillis() / 1000));
		// getAttentions yields the member uids as an array, and exactly one entry, the friend, is
		// expected.
		assertArrayEquals(new long[] { friend }, groups.getGroupMembersUids(owner, gid).getAttentions());
		// The reverse lookup: the owner's groups that list the friend must now include gid.
		assertTrue(contains(groups.getUserListedGroups(owner, friend), gid));

		assertTrue(groups.removeGroupMember(gid, owner, friend));
		assertEquals(0, groups.getGroupMembersUids(owner, gid).getAttentions().length);
		assertTrue(groups.deleteGroup(owner, gid));
		// contains treats a null array as absent, so an owner left with no groups also passes.
		assertTrue(!contains(groups.getGroupsId(owner), gid));
	}

	@Test
	public void deletingAGroupKeepsTheOtherGroupsStatusesInTheCachedIndex() {
		GroupService groups = ctx.getBean("groupService", GroupService.class);
		long owner = 1816100203L;
		long[] gids = { 181610020301L, 181610020302L, 181610020303L };
		int[] statuses = { 0, 2, 0 };
		// All three ids are deleted first, so the count of exactly 3 below can't include
		// leftovers.
		for (long gid : gids) {
			groups.deleteGroup(owner, gid);
		}
		for (int i = 0; i < gids.length; i++) {
			// The fourth constructor argument is the group's status, taken from statuses; only the
			// middle group gets a different value.
			GroupInfo.Group group = new GroupInfo.Group(gids[i], "group " + i, 0, statuses[i]);
			group.uid = owner;
			assertTrue(groups.createGroup(owner, group));
		}
		// builds the cached index of the owner's groups
		assertEquals(3, groups.getGroupsId(owner).length);

		// the middle group is the only one both ways
		assertTrue(groups.deleteGroup(owner, gids[1]));
		// After the delete, the cached index must drop the middle group's status: none left as
		// both, and the two remaining groups as own.
		assertEquals(0, groups.getGroupsIdsByStatus(owner, new GroupInfo.Group.GroupStatus[] { GroupInfo.Group.GroupStatus.both }).length);
		assertEquals(2, groups.getGroupsIdsByStatus(owner, new GroupInfo.Group.GroupStatus[] { GroupInfo.Group.GroupStatus.own }).length);
	}

	@Test
	public void reverseEntriesCachedWithTheSwitchClosedAreRead() {
		GroupService groups = ctx.getBean("groupService", GroupService.class);
		long toUid = 1816100204L, fromUid = 1816100205L, gid = 181610020501L;
		// The Redis key of toUid's reverse list, deleted directly both before and after the run so
		// the placeholder written next is its only content.
		String key = StorageAble.getCacheKey(toUid + ".0", StorageAble.Type.group_member_reverse);
		JedisPort redis = ctx.getBean("friendshipJedisPort", JedisPort.class);
		groups.delGroupMemberReverse(gid, toUid, fromUid, 0);
		redis.del(key);
		// toUid's reverse list is cached, empty: only its placeholder
		assertTrue(ctx.getBean("groupRedisCache", GroupRedisCache.class).addGroupMemberReverse(toUid, 0, "-1,-1"));
		// Must be turned back on; the finally block sets it to true whether or not the assertions
		// pass.
		GroupTrinityServiceImpl.GROUP_MEMBER_REVERSE_NEW_SWITCHER.setValue(false);
		try {
			// cached as the bare uid
			assertTrue(groups.addGroupMemberReverse(gid, toUid, fromUid, 0, 0));
			assertArrayEquals(new long[] { fromUid }, groups.listGroupMemberReverse(toUid, 0, 10, 0));
			assertEquals(Collections.singleton(fromUid), groups.getGroupMemberReverse(toUid, 0, 10, 0).keySet());
		} finally {
			GroupTrinityServiceImpl.GROUP_MEMBER_REVERSE_NEW_SWITCHER.setValue(true);
			groups.delGroupMemberReverse(gid, toUid, fromUid, 0);
			redis.del(key);
		}
	}

	@Test
	public void aGroupMissingFromTheCoreCacheIsReadAsNull() {
		JedisPort redis = ctx.getBean("friendshipJedisPort", JedisPort.class);
		long gid = 181610020601L;
		// Constructed directly rather than taken from the context; setJedisPort takes a list, here
		// of the single shared port.
		GroupCoreRedisCache cache = new GroupCoreRedisCache();
		cache.setJedisPort(Collections.singletonList(redis));
		// The key is the group id as 8 big-endian bytes (Longs.toByteArray), the same form that
		// the finally block deletes.
		redis.del(Longs.toByteArray(gid));
		assertNull(cache.getGroupInfo(String.valueOf(gid)));

		GroupModel group = new GroupModel(gid);
		group.setUid(1816100206L);
		group.setName("core");
		assertTrue(cache.setGroupInfo(group));
		try {
			assertEquals("core", cache.getGroupInfo(String.valueOf(gid)).getName());
		} finally {
			redis.del(Longs.toByteArray(gid));
		}
	}

	/**
	 * Linear scan of ids for id; a null array gives false, so callers need no null check.
	 */
	private static boolean contains(long[] ids, long id) {
		if (ids != null) {
			for (long i : ids) {
				if (i == id) {
					return true;
				}
			}
		}
		return false;
	}
}
