/*
 * Runs the graph services against live stores through one Spring context, opened once before the
 * first test and closed after the last. Each test removes the rows and cache entries its previous
 * run may have left, writes through a DAO or a service, then reads back through the service and
 * checks the cache entries that read fills. Together the tests fix the read order (newest first
 * for followers), the counter updates on add and remove, degrade and restore, mute scopes kept in
 * separate Redis caches, and the cache keys of the key-list backed services.
 */
package com.weibo.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.AliasDao;
import cn.galvevio.api.data.dao.FollowerDao;
import cn.galvevio.api.data.dao.PrivateDao;
import cn.galvevio.api.data.dao.TouristFollowingDao;
import cn.galvevio.api.data.keylist.KeyListStorageRPCService;
import cn.galvevio.api.data.model.ActionRecomm;
import cn.galvevio.api.data.model.BridgeInfo;
import cn.galvevio.api.data.model.InteractionPBUtil;
import cn.galvevio.api.data.model.Recommended;
import cn.galvevio.api.data.model.RecommendedPBUtil;
import cn.galvevio.api.data.model.SuggestionGroupNew;
import cn.galvevio.api.data.model.UserSuggestionGroupNew;

import com.weibo.graph.memcache.BlocksMemcached;
import com.weibo.graph.memcache.FollowersMemcached;
import com.weibo.graph.memcache.PrivatesMemcached;
import com.weibo.graph.model.AccountReadRec;
import com.weibo.graph.model.Alias;
import com.weibo.graph.model.Aliases;
import com.weibo.graph.model.AppOrigin;
import com.weibo.graph.model.Block;
import cn.galvevio.api.data.service.AggregateCounterService;
import com.weibo.graph.model.Follower;
import com.weibo.graph.model.Followers;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Mute;
import com.weibo.graph.model.Mutes;
import com.weibo.graph.model.Private;
import com.weibo.graph.model.Privates;
import com.weibo.graph.model.TouristFollowing;
import com.weibo.graph.model.TouristFollowings;
import com.weibo.graph.model.TouristUser;
import com.weibo.graph.redis.MutesRedisCache;
import com.weibo.graph.redis.PrivatesRedisCache;
import com.weibo.graph.service.AccountTimelineSmartService;
import com.weibo.graph.service.ActionFriendService;
import com.weibo.graph.service.BlockService;
import com.weibo.graph.service.DegradableService;
import com.weibo.graph.service.FollowerService;
import com.weibo.graph.service.MuteService;
import com.weibo.graph.service.PrivateService;
import com.weibo.graph.service.RecommendFriendService;
import com.weibo.graph.service.SuggestionGroupService;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The graph part's jobs through its Spring XML (graph.xml with the settings of the resource XML),
 * against MariaDB, memcached, Redis and the key-list peer. Users 1919000000-1919000099 are this
 * test's own; each test first clears what an earlier run left.
 */
public class GraphServicesTest {

	/**
	 * Shared by all tests; bean() works only between start and stop.
	 */
	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("classpath:resource/applicationContext-resource.xml", "classpath:applicationContext.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	private static <T> T bean(String name, Class<T> type) {
		// Typed lookup by bean name; Spring throws if the name is absent or the bean is not of
		// that type.
		return ctx.getBean(name, type);
	}

	@Test
	public void followersReadThroughMemcachedWithAppOrigins() {
		IdUser source = new IdUser(1919000001L);
		FollowerDao dao = bean("followerDao", FollowerDao.class);
		FollowersMemcached memcached = bean("followersMemcached", FollowersMemcached.class);
		FollowerService service = bean("followerService", FollowerService.class);
		Followers rows = Followers.forSource(source);
		for (int i = 1; i <= 3; i++) {
			// Three followers with app 6, distinct ips and times one second apart, so the read
			// order can be checked by time.
			rows.add(Follower.extendedFollowerFor(source, new IdUser(1919000010L + i), AppOrigin.from(6, "10.1.0." + i),
					MillisecondsTime.time(1500000000000L + i * 1000L)));
		}
		// Clears the rows and the cached list first, so the add below counts exactly 3 and the
		// service read has to fall through to the DAO and refill memcached.
		dao.removeFollowers(rows);
		memcached.deleteFeaturedList(source.userId());
		assertEquals(3, dao.addFollowers(rows));

		// followersItems returns newest first: follower 13 has the latest time, so the ids come
		// back 13, 12, 11.
		Followers items = service.followersItems(source);
		assertEquals(Arrays.asList(1919000013L, 1919000012L, 1919000011L),
				Arrays.asList(items.get(0).target().userId(), items.get(1).target().userId(), items.get(2).target().userId()));
		// That read filled the memcached list with all three ids.
		assertEquals(3, memcached.featuredList(source.userId()).size());
		assertTrue(service.isExistingFollower(Follower.followerItem(source, new IdUser(1919000012L))));
		assertFalse(service.isExistingFollower(Follower.followerItem(source, new IdUser(1919000019L))));

		Followers followers = service.followers(source);
		assertEquals(Integer.valueOf(6), followers.get(0).appId());
		assertEquals("10.1.0.3", followers.get(0).ip());
		assertEquals(1500000003000L, followers.get(0).time().timestamp().longValue());

		// Removing an empty list leaves the cache as it was, and removing one id then leaves two
		// of the three.
		service.removeFollowersCache(Followers.forSource(source));
		Followers one = Followers.forSource(source);
		one.add(Follower.followerItem(source, new IdUser(1919000011L)));
		service.removeFollowersCache(one);
		assertEquals(2, memcached.featuredList(source.userId()).size());
		// The count agrees with the trimmed cache list.
		assertEquals(2, service.followersCount(source));
	}

	@Test
	public void followersAddedAndRemovedThroughTheServiceAreCounted() {
		IdUser source = new IdUser(1919000006L);
		FollowerService service = bean("followerService", FollowerService.class);
		AggregateCounterService counter = bean("aggregateCounterService", AggregateCounterService.class);
		Followers rows = Followers.forSource(source);
		for (int i = 1; i <= 2; i++) {
			rows.add(Follower.extendedFollowerFor(source, new IdUser(1919000060L + i), AppOrigin.from(6, "10.1.0." + i),
					MillisecondsTime.time(1500000000000L + i * 1000L)));
		}
		// Only the DAO rows are cleared; the counter is set outright instead.
		bean("followerDao", FollowerDao.class).removeFollowers(rows);
		// Seeds the counter at 5, so the add of two shows as 7 and the removal of one as 6.
		counter.setApiFollowersCounter(source.userId(), 5);
		assertTrue(service.addFollowers(rows));
		assertEquals(Integer.valueOf(7), counter.getApiFollowersCounter(source.userId()));
		Followers one = Followers.forSource(source);
		one.add(Follower.followerItem(source, new IdUser(1919000061L)));
		assertTrue(service.removeFollowers(one));
		assertEquals(Integer.valueOf(6), counter.getApiFollowersCounter(source.userId()));
	}

	@Test
	public void blocksWrittenToTheDaoAndTheCache() {
		IdUser source = new IdUser(1919000002L);
		BlockService service = bean("blockService", BlockService.class);
		// The full block, with a time, is used for writing; blockItem, with source and target
		// only, is enough for lookups.
		Block block = Block.blockFor(source, new IdUser(1919000021L), MillisecondsTime.current());
		// Removing first makes the test rerunnable, and the count of 0 shows that no stale row or
		// cache entry is left.
		service.removeBlock(block);
		bean("blocksMemcached", BlocksMemcached.class).deleteFeaturedList(source.userId());
		assertEquals(0, service.blocksCount(source));

		assertTrue(service.addBlock(block));
		assertTrue(service.isExistingBlock(Block.blockItem(source, new IdUser(1919000021L))));
		// The add also puts the block into the memcached list.
		assertEquals(1, bean("blocksMemcached", BlocksMemcached.class).featuredListCount(source.userId()).intValue());
		assertTrue(service.removeBlock(block));
		assertEquals(0, service.blocksCount(source));
	}

	@Test
	public void aDegradedServiceAnswersEmptyWithoutItsStores() {
		IdUser source = new IdUser(1919000009L);
		BlockService service = bean("blockService", BlockService.class);
		Block block = Block.blockFor(source, new IdUser(1919000091L), MillisecondsTime.current());
		service.removeBlock(block);
		assertTrue(service.addBlock(block));
		((DegradableService) service).degradeService();
		try {
			assertTrue(service.blocks(source).isEmpty());
			assertFalse(service.isExistingBlock(Block.blockItem(source, new IdUser(1919000091L))));
		} finally {
			((DegradableService) service).restoreService();
		}
		// After restore the stored block is seen again, so degrading hides data without deleting
		// it.
		assertTrue(service.isExistingBlock(Block.blockItem(source, new IdUser(1919000091L))));
	}

	@Test
	public void mutesByScopeInRedis() {
		IdUser source = new IdUser(1919000003L);
		MuteService service = bean("muteService", MuteService.class);
		Mute mute = Mute.maskFor(source, new IdUser(1919000031L), Mute.Scope.FOLLOWINGS, MillisecondsTime.current());
		service.removeMute(mute);
		// Only the FOLLOWINGS scope's Redis cache is cleared, as that is the only one this test
		// reads.
		bean("mutesForFollowingsRedisCache", MutesRedisCache.class).deleteFeaturedList(source.userId());

		assertTrue(service.addMute(mute));
		Mutes mutes = service.mutes(source, Mute.Scope.FOLLOWINGS);
		assertEquals(1, mutes.size());
		assertEquals(1919000031L, mutes.get(0).target().userId().longValue());
		assertEquals(Integer.valueOf(1), bean("mutesForFollowingsRedisCache", MutesRedisCache.class).featuredListCount(source.userId()));
		// Scopes are kept apart: the same mute is not counted under BI_FOLLOWINGS.
		assertEquals(0, service.mutesCount(source, Mute.Scope.BI_FOLLOWINGS));
		assertTrue(service.removeMute(mute));
		assertEquals(0, service.mutesCount(source, Mute.Scope.FOLLOWINGS));
	}

	@Test
	public void mutesOfPagesAndOfTheAccountTimelineInTheirScopesCaches() {
		IdUser source = new IdUser(1928250001L);
		MuteService service = bean("muteService", MuteService.class);
		Mute page = Mute.maskFor(source, new IdUser(1928250011L), Mute.Scope.PAGES, MillisecondsTime.current());
		Mute timeline = Mute.maskFor(source, new IdUser(1928250012L), Mute.Scope.ACCOUNT_TIME_LINE, MillisecondsTime.current());
		// Both mutes are removed before adding, so each add returns true on a rerun.
		service.removeMute(page);
		service.removeMute(timeline);

		assertTrue(service.addMute(page));
		assertTrue(service.addMute(timeline));
		assertEquals(1928250011L, service.mutes(source, Mute.Scope.PAGES).get(0).target().userId().longValue());
		// The PAGES mute lands in the pages cache, which holds exactly this one entry.
		assertEquals(Integer.valueOf(1), bean("mutesForPagesRedisCache", MutesRedisCache.class).featuredListCount(source.userId()));
		// Existence checks match the scope as well as the target: 1928250011 is muted only for
		// PAGES.
		assertTrue(service.isExistingMute(Mute.maskItem(source, new IdUser(1928250012L), Mute.Scope.ACCOUNT_TIME_LINE)));
		assertFalse(service.isExistingMute(Mute.maskItem(source, new IdUser(1928250011L), Mute.Scope.ACCOUNT_TIME_LINE)));
		try {
			// maskItem carries no time, so addMute refuses it with IllegalArgumentException, and
			// the PAGES count stays 1.
			service.addMute(Mute.maskItem(source, new IdUser(1928250013L), Mute.Scope.PAGES));
			fail("a mute without its time");
		} catch (IllegalArgumentException expected) {
		}
		assertEquals(1, service.mutesCount(source, Mute.Scope.PAGES));
		assertTrue(service.removeMute(page));
		assertEquals(0, service.mutesCount(source, Mute.Scope.PAGES));
	}

	@Test
	public void privatesReadFromTheDaoIntoTheCaches() {
		IdUser source = new IdUser(1919000004L);
		PrivateDao dao = bean("privateDao", PrivateDao.class);
		Privates rows = Privates.forSource(source);
		rows.add(Private.privateFor(source, new IdUser(1919000041L), MillisecondsTime.current()));
		// The row and both caches are cleared, and the row is then written through the DAO only,
		// so the service has to load it from the DAO.
		dao.removePrivates(rows);
		bean("privatesMemcached", PrivatesMemcached.class).deleteFeaturedList(source.userId());
		bean("privatesRedisCache", PrivatesRedisCache.class).deleteFeaturedList(source.userId());
		dao.addPrivates(rows);

		PrivateService service = bean("privateService", PrivateService.class);
		assertEquals(1, service.privatesCount(source));
		assertTrue(service.isExistingPrivate(Private.privateItem(source, new IdUser(1919000041L))));
		assertFalse(service.isExistingPrivate(Private.privateItem(source, new IdUser(1919000042L))));
	}

	@Test
	public void recommendedAndActionFriendsFromTheKeyListPeer() {
		long uid = 1919000005L;
		KeyListStorageRPCService storage = bean("graphKeyListStorageRPCService", KeyListStorageRPCService.class);
		// One recommended user with score 77 and two bridge entries: the low one with num 1 and
		// score 1, the high one with num 2 and score 9.
		Recommended.Bridge bridge = new Recommended.Bridge();
		bridge.setTid(1919000051L);
		bridge.setScore(77);
		BridgeInfo low = new BridgeInfo();
		low.setBri_num(1);
		low.setBri_score(1);
		BridgeInfo high = new BridgeInfo();
		high.setBri_num(2);
		high.setBri_score(9);
		bridge.setBridgeInfo(new BridgeInfo[] { low, high });
		// Both key lists are emptied, then one entry encoded by the PB utilities is stored in
		// each, under the uid as key and 1 as member.
		storage.deleteAll("WB_GRAPH_RECOMMEND", Util.toBytes(uid));
		storage.deleteAll("WB_GRAPH_INTERACTION", Util.toBytes(uid));
		storage.add("WB_GRAPH_RECOMMEND", Util.toBytes(uid), Util.toBytes(1L), RecommendedPBUtil.toPBObject(bridge).toByteArray());
		ActionRecomm action = new ActionRecomm();
		action.setTo_uid(1919000052L);
		action.setAction_Type("comment");
		action.setLink("l");
		storage.add("WB_GRAPH_INTERACTION", Util.toBytes(uid), Util.toBytes(1L), InteractionPBUtil.toPBObject(action).toByteArray());
		// Deletes the memcached entries uid.frcm and uid.fitr so that each service has to read the
		// key-list store.
		bean("graphMemCache", com.weibo.api.commons.memcache.CacheAble.class).delete(uid + ".frcm");
		bean("graphMemCache", com.weibo.api.commons.memcache.CacheAble.class).delete(uid + ".fitr");

		RecommendFriendService recommend = bean("recommendFriendService", RecommendFriendService.class);
		String json = recommend.getRecommend(uid);
		assertTrue(json, json.contains("1919000051"));
		Map<Long, Recommended.Bridge> bridges = recommend.getRecommendForTimeLine(uid);
		// The timeline view returns the high bridge entry, with bri_num 2, at index 0 although it
		// was stored second.
		assertEquals(2, bridges.get(1919000051L).getBridgeInfo()[0].getBri_num());

		ActionFriendService actions = bean("actionFriendService", ActionFriendService.class);
		Map<Long, Set<ActionRecomm>> byUser = actions.getActionForTimeLine(uid);
		assertEquals("comment", byUser.get(1919000052L).iterator().next().getAction_Type());
		json = actions.getActionRecomm(uid);
		assertTrue(json, json.contains("1919000052"));
		// the other order, each from the key-list store: neither overwrites the other's cache entry
		bean("graphMemCache", com.weibo.api.commons.memcache.CacheAble.class).delete(uid + ".frcm");
		bean("graphMemCache", com.weibo.api.commons.memcache.CacheAble.class).delete(uid + ".fitr");
		json = actions.getActionRecomm(uid);
		assertTrue(json, json.contains("1919000052"));
		json = recommend.getRecommend(uid);
		assertTrue(json, json.contains("1919000051"));
	}

	@Test
	public void suggestionGroupsInMemcached() {
		long uid = 1919000008L;
		SuggestionGroupService service = bean("suggestionGroupService", SuggestionGroupService.class);
		// Stores a one-group list; reading it back shows that the group name and ability tag
		// survive the cache round trip.
		assertTrue(service.setUserSuggestonGroupNew(uid,
				new UserSuggestionGroupNew(Arrays.asList(new SuggestionGroupNew(uid, "friends", "music", 0.5f, 0.25f)))));
		SuggestionGroupNew group = service.getUserSuggestionGroupNew(uid).getGroupList().get(0);
		assertEquals("friends", group.getGroupName());
		assertEquals("music", group.getAbilityTag());
	}

	@Test
	public void accountTimelineSmartAndReadRecordInMemcached() {
		long uid = 1919000006L;
		AccountTimelineSmartService service = bean("accountTimelineSmartService", AccountTimelineSmartService.class);
		// Clearing first makes the null read hold on a rerun.
		service.clearAccountTimelineSmart(uid);
		assertNull(service.getAccountTimelineSmart(uid));
		assertTrue(service.setAccountTimelineSmart(uid, "{\"g\":1}"));
		assertEquals("{\"g\":1}", service.getAccountTimelineSmart(uid));

		AccountReadRec rec = new AccountReadRec(uid);
		rec.setMaxId(300);
		rec.setMinId(100);
		// Records max 300 and min 100; the uid-only overload then sets min to 150 and keeps max at
		// 300.
		assertTrue(service.setAccountReadRec(rec));
		assertTrue(service.setAccountReadRec(uid, 150));
		AccountReadRec read = service.getAccountReadRec(uid);
		assertEquals(300, read.getMaxId());
		assertEquals(150, read.getMinId());
	}

	@Test
	public void aliasAndTouristFollowingDaosOnTheirTables() {
		IdUser source = new IdUser(1919000007L);
		AliasDao aliasDao = bean("aliasDao", AliasDao.class);
		// Removing first lets addAlias return true on a rerun; the alias is a non-ASCII string
		// given as Unicode escapes and must come back unchanged.
		aliasDao.removeAlias(Alias.aliasItem(source, new IdUser(1919000071L)));
		assertTrue(aliasDao.addAlias(Alias.aliasForWithTime(source, new IdUser(1919000071L), "\u8001\u738b", MillisecondsTime.current())));
		Aliases aliases = aliasDao.aliases(source);
		assertEquals(1, aliases.size());
		assertEquals("\u8001\u738b", aliases.get(0).alias());

		// Tourist ids are longer than the user ids, and tourist followings have their own DAO.
		TouristUser tourist = new TouristUser(1919000000007L);
		TouristFollowingDao touristDao = bean("touristFollowingDao", TouristFollowingDao.class);
		// clearFollowings empties the list before the add, so the add counts exactly one row, and
		// again at the end.
		touristDao.clearFollowings(tourist);
		TouristFollowings followings = TouristFollowings.forTourist(tourist);
		followings.add(TouristFollowing.touristFollowingFor(tourist, new IdUser(1919000072L), MillisecondsTime.current()));
		assertEquals(1, touristDao.addFollowings(followings));
		assertEquals(1919000072L, touristDao.touristFollowings(tourist).get(0).target().userId().longValue());
		assertTrue(touristDao.clearFollowings(tourist));
	}
}
