/*
 * Runs the feed support services against live memcached, Redis and MariaDB. start loads the
 * resource, application, user-service and data-user Spring files, and each test fetches its beans
 * by name through bean. All tests share one UID drawn from nanoTime, so many of them first delete
 * or overwrite the keys they assert on. Status ids come from id2019, which turns a calendar day
 * into a time-based id. ctx lives for the whole class and is closed in stop.
 */
package com.weibo.api.status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.util.FeedFilterHelper;
import cn.galvevio.api.data.protobuf.MetaItemValue;
import cn.galvevio.api.data.service.FeedFilterService;
import cn.galvevio.api.data.service.FriendShipCheckService;
import cn.galvevio.api.data.service.UserLastestService;
import cn.galvevio.api.data.service.impl.AbTestResourceAggregator;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.galvevio.api.data.util.MetaItemPBUtil;

import com.weibo.api.abtest.ABTestAdvancedClient;
import com.weibo.api.data.status.model.IdObj;
import com.weibo.api.data.status.model.IdVector;
import com.weibo.api.data.status.model.SortMode;
import com.weibo.api.data.status.model.TopStatusIndex;
import com.weibo.api.data.status.service.AccessRecordService;
import com.weibo.api.data.status.service.FeedCacheService;
import com.weibo.api.data.status.service.FeedDataMineSpamService;
import com.weibo.api.data.status.service.FeedReadService;
import com.weibo.api.data.status.service.StatusTopFeedService;
import com.weibo.api.data.status.service.UserDataService;
import com.weibo.api.status.service.InboxVectorService;
import com.weibo.api.status.service.MetaInboxVectorService;
import com.weibo.api.status.service.PageCacheService;
import com.weibo.api.status.service.impl.PageCacheServiceImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The feed building support of feed.xml as the program joins it (applicationContext.xml imports it after
 * status.xml), over memcached, Redis and MariaDB. Ids of this test: uids 19990141xx, statuses of 2019.
 */
public class FeedSupportTest {

	/**
	 * Offsets a fixed base by nanoTime mod 50, e.g. a remainder of 37 gives 1999014137, so runs
	 * close together tend to use different users.
	 */
	private static final long UID = 1999014100L + System.nanoTime() % 50;

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "applicationContext.xml",
				"userServices.xml", "dataServiceUsers.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	/**
	 * A typed getBean by name; a missing bean or a bean of the wrong type throws.
	 */
	private static <T> T bean(String name, Class<T> type) {
		return ctx.getBean(name, type);
	}

	private static long id2019(String day) throws Exception {
		// Parses the day at local midnight, turns it into an id with getIdByDate and adds 14.
		return UuidHelper.getIdByDate(new SimpleDateFormat("yyyy-MM-dd").parse(day)) + 14;
	}

	@Test
	public void feedAndTailFeedCachesKeepAVectorBySortMode() {
		FeedCacheService feeds = bean("feedCacheService", FeedCacheService.class);
		FeedCacheService tails = bean("tailFeedCacheService", FeedCacheService.class);
		// Both caches are cleared first; the null from tails below then shows that the two
		// services keep separate data.
		feeds.deleteAll(UID);
		tails.deleteAll(UID);
		// Two ids under FEED with a total of 2, and one id under ATT with a total of 1.
		feeds.set(UID, SortMode.FEED, new IdVector(Arrays.asList(new IdObj(3, 0, 7), new IdObj(2, 0, 7)), 2));
		feeds.set(UID, SortMode.ATT, new IdVector(Arrays.asList(new IdObj(5, 0, 8)), 1));

		assertEquals(2, feeds.get(UID, SortMode.FEED).getIds().size());
		assertEquals(5, feeds.get(UID, SortMode.ATT).getIds().get(0).id);
		assertNull(tails.get(UID, SortMode.FEED));
		// Deleting one sort mode must leave the other one intact, which the FEED total checks.
		feeds.delete(UID, SortMode.ATT);
		assertNull(feeds.get(UID, SortMode.ATT));
		assertEquals(2, feeds.get(UID, SortMode.FEED).getTotalNum());
	}

	@Test
	public void readMarksKeepTheLastReadIdAndThirtyUnread() {
		FeedReadService reads = bean("feedReadService", FeedReadService.class);
		// A uid this test never writes gives -1.
		assertEquals(-1L, reads.getLastReadId(UID + 1000));
		reads.setLastReadId(UID, 3400000000000014L);
		assertEquals(3400000000000014L, reads.getLastReadId(UID));

		List<IdObj> unread = new ArrayList<IdObj>();
		// Adds 40 ids from 40 down to 1; 30 come back and the first is still 40, so the kept ids
		// are taken from the front of the list.
		for (int i = 40; i > 0; i--) {
			unread.add(new IdObj(i, 0, UID));
		}
		reads.setFeedUnreadIds(UID, unread);
		List<IdObj> back = reads.getFeedUnreadIds(UID);
		assertEquals(30, back.size());
		assertEquals(40, back.get(0).id);
	}

	@Test
	public void inboxVectorsTakeIdsOnlyWhereCached() throws Exception {
		InboxVectorService inbox = bean("inboxVectorService", InboxVectorService.class);
		// The vector is cached first, as two rows {30, 10} and {3, 1}; the compare-and-set adds
		// and deletes below act on it.
		inbox.setInboxVector(UID, new long[][] { { 30, 10 }, { 3, 1 } });
		assertTrue(inbox.casAddInboxVector(UID, 20, 2));
		// Adding the same id 20 a second time is expected to return false.
		assertFalse(inbox.casAddInboxVector(UID, 20, 2));
		assertTrue(inbox.casDelInboxVector(UID, 30));
		long[][] vector = inbox.getInboxVector(UID);
		// After adding 20 and removing 30, the first row holds two ids, 10 and 20, in some order;
		// it is copied and sorted because binarySearch needs a sorted array.
		assertEquals(2, vector[0].length);
		assertTrue(Arrays.toString(vector[0]), Arrays.binarySearch(sorted(vector[0]), 20) >= 0);

		MetaInboxVectorService metas = bean("metaInboxVectorService", MetaInboxVectorService.class);
		Status status = new Status();
		status.id = id2019("2019-05-01");
		status.flag = 1;
		// Starts from the default (empty) meta item, so the add below has a cached vector to
		// change.
		metas.setInboxMetaVector(UID, MetaItemPBUtil.getDefaultInstance());
		assertTrue(metas.casAddInboxMetaVector(UID, status));
		MetaItemValue.MetaItem item = metas.getInboxMetaVector(UID);
		assertTrue(MetaItemPBUtil.metaItemContains(item, status.id));
		assertTrue(metas.casDelInboxMetaVector(UID, status.id));
		assertFalse(MetaItemPBUtil.metaItemContains(metas.getInboxMetaVector(UID), status.id));
	}

	private static long[] sorted(long[] values) {
		long[] copy = values.clone();
		Arrays.sort(copy);
		return copy;
	}

	@Test
	public void topFeedsDropExpiredPins() {
		StatusTopFeedService tops = bean("statusTopFeedService", StatusTopFeedService.class);
		long now = System.currentTimeMillis() / 1000;
		// Iterates over a copy because deleteStatus may change the list getIndex returned; nonNull
		// turns a missing index into an empty list.
		for (TopStatusIndex old : new ArrayList<TopStatusIndex>(nonNull(tops.getIndex(UID, false)))) {
			tops.deleteStatus(UID, old.id);
		}
		// One pin expires an hour from now and one expired ten seconds ago, so only id 41 should
		// remain among the live ones.
		tops.addStatus(UID, 41, now + 3600);
		tops.addStatus(UID, 42, now - 10);
		List<TopStatusIndex> live = tops.getIndex(UID, true);
		assertEquals(1, live.size());
		assertEquals(41, live.get(0).id);

		tops.addReadStatus(UID, live.get(0));
		// The pin marked as read must come first in the read list.
		assertTrue(Arrays.toString(tops.getReadStatus(UID)), tops.getReadStatus(UID)[0] == 41);
		tops.deleteStatus(UID, 41);
		assertTrue(tops.getIndex(UID, true).isEmpty());
	}

	private static <T> List<T> nonNull(List<T> list) {
		return list == null ? new ArrayList<T>() : list;
	}

	@Test
	public void pageCacheOfAUserTimelineIsClearedByTheUser() {
		PageCacheService pages = bean("pageCacheService", PageCacheService.class);
		String key = PageCacheServiceImpl.buildPageKeyForUserTimeline(Constants.RETURN_TYPE_JSON, UID, 0, 0, 20, 1, UID, 0,
				false, false);
		// The same key built for page 2 is null, so only the first page of a user timeline gets a
		// cache key.
		assertNull(PageCacheServiceImpl.buildPageKeyForUserTimeline(Constants.RETURN_TYPE_JSON, UID, 0, 0, 20, 2, UID, 0,
				false, false));
		pages.set(key, "{\"statuses\":[]}", new Date(System.currentTimeMillis() + 60000));
		assertEquals("{\"statuses\":[]}", pages.get(key));
		// Clearing by user has to remove the page stored under the page-1 key.
		pages.clearPageCacheForUserTimeline(UID);
		assertNull(pages.get(key));
	}

	@Test
	public void pageCacheOfMentionsKeepsEscapedAndPlainPagesApart() {
		PageCacheService pages = bean("pageCacheService", PageCacheService.class);
		// The last argument selects the escaped form; the escaped key must miss the page stored
		// under the plain key.
		String plain = PageCacheServiceImpl.buildPageKeyForStatusMention(Constants.RETURN_TYPE_JSON, UID, 0, 0, 20, 1, 0, 0, false);
		pages.set(plain, "{\"statuses\":[]}", new Date(System.currentTimeMillis() + 60000));
		assertNull(pages.get(PageCacheServiceImpl.buildPageKeyForStatusMention(Constants.RETURN_TYPE_JSON, UID, 0, 0, 20, 1, 0, 0,
				true)));
		// Removes the mention page of this user, so reruns start without it.
		pages.clearPageCacheForStatusMentions(Arrays.asList(UID));
	}

	@Test
	public void accessRecordsKeepTheLastHundred() {
		AccessRecordService records = bean("accessRecordService", AccessRecordService.class);
		// Clearing the user's ".acak" key makes the count below start from zero.
		bean("statusRedis", JedisPort.class).del(UID + ".acak");
		// Adds ids 1 to 105; only the last 100 remain, oldest first, so they run from 6 to 105.
		for (long id = 1; id <= 105; id++) {
			records.addRecord(UID, id, SortMode.ATT);
		}
		List<Long> ids = records.getRecords(UID, SortMode.ATT);
		assertEquals(100, ids.size());
		assertEquals(Long.valueOf(6), ids.get(0));
		assertEquals(Long.valueOf(105), ids.get(99));
	}

	@Test
	public void spamDataMarksMids() throws Exception {
		FeedDataMineSpamService spam = bean("feedDataMineSpamService", FeedDataMineSpamService.class);
		String mid = String.valueOf(id2019("2019-06-01"));
		String clean = String.valueOf(id2019("2019-06-02"));
		// Marks are stored as the strings "true" and "false".
		assertTrue(spam.setSpamMid(mid, "true"));
		assertTrue(spam.setSpamMid(clean, "false"));
		assertEquals("true", spam.getSpamMid(mid));
		// Asks for both mids with clean first, but only the mid marked "true" comes back.
		List<String> found = spam.getSpamMidsResult(spam.getSpamMidsFuture(new String[] { clean, mid }));
		assertEquals(Arrays.asList(mid), found);
	}

	@Test
	public void userDataKeepsTheArea() {
		UserDataService users = bean("userDataService", UserDataService.class);
		JedisPort redis = bean("statusRedis", JedisPort.class);
		// Deletes the area and clear keys, so getUserArea gives -1 and isClearUser starts out
		// false.
		redis.del(UID + ".area", UID + ".clear");
		assertEquals(-1, users.getUserArea(UID));
		assertTrue(users.setUserArea(UID, 11));
		assertEquals(11, users.getUserArea(UID));
		assertFalse(users.isClearUser(UID));
		// The generic set with the ".clear" suffix is what turns isClearUser true.
		assertTrue(users.set(UID, ".clear", "1"));
		assertTrue(users.isClearUser(UID));
	}

	@Test
	public void userLatestValuesByName() {
		UserLastestService latest = bean("userLastestService", UserLastestService.class);
		// Removing LAST_STATUS makes the get of that name return null further down.
		latest.delete(UID, UserLastestService.USER_LAST_STATUS);
		latest.save(UID, UserLastestService.USER_LAST_FEEDTIME, 1556000000000L);
		latest.save(UID, UserLastestService.USER_UNREADPOOL_PAGEDOWN, 1556000000100L);
		assertEquals(Long.valueOf(1556000000000L), latest.get(UID, UserLastestService.USER_LAST_FEEDTIME));
		assertNull(latest.get(UID, UserLastestService.USER_LAST_STATUS));
		assertEquals(Long.valueOf(1556000000100L), latest.getAll(UID).get(UserLastestService.USER_UNREADPOOL_PAGEDOWN));
		latest.delete(UID, UserLastestService.USER_LAST_FEEDTIME);
		assertNull(latest.get(UID, UserLastestService.USER_LAST_FEEDTIME));
	}

	@Test
	public void feedFiltersAreWrittenToTheTablesAndReadBackThroughTheCache() throws Exception {
		FeedFilterService filters = bean("feedFilterService", FeedFilterService.class);
		// Both kinds of filters are removed first, so the single entries added below are all the
		// user has.
		filters.deleteAllAppFilters(UID, true);
		filters.deleteAllStatusFilters(UID, true);
		long mid = id2019("2019-07-01");
		Date until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-01-01 00:00:00");
		assertEquals(1, filters.addAppFilter(UID, 6, until, true));
		assertEquals(1, filters.addStatusFilter(UID, mid, until, true));
		assertEquals(-2, filters.addAppFilterIsValid(UID, 6));
		assertTrue(filters.appHasFiltered(UID, 6));

		// from the tables once the cache has lost the user's vector
		MemCacheStorage<?> cache = bean("feedMemCache", MemCacheStorage.class);
		// Removing the cached vector forces the reads below to load from the tables.
		cache.delete(FeedFilterHelper.getFeedFilterVectorKey(UID));
		assertEquals(Arrays.asList(mid), filters.getStatusFilterIds(UID));
		assertEquals(1, filters.getAppFilters(UID).size());

		assertEquals(1, filters.deleteAppFilter(UID, 6, true));
		assertFalse(filters.hasAppFilters(UID));
		cache.delete(FeedFilterHelper.getFeedFilterVectorKey(UID));
		// Once the app filter is gone and the cache is dropped again, the first row of the rebuilt
		// vector holds only the status filter mid.
		assertArrayEquals(new long[] { mid }, filters.getFeedFilterVectorIds(UID)[0]);
		assertFalse(filters.hasAppFilters(UID));
	}

	@Test
	public void friendshipCheckSumsByUser() {
		FriendShipCheckService checks = bean("friendShipCheckService", FriendShipCheckService.class);
		// A JSON object keyed by two other uids; it must be stored and returned unchanged.
		String info = "{\"" + (UID + 1) + "\":0,\"" + (UID + 2) + "\":1}";
		assertTrue(checks.set(UID, info));
		assertEquals(info, checks.get(UID));
	}

	@Test
	public void abTestSwitchesAreAskedInParallel() {
		ABTestAdvancedClient client = bean("abTestClient", ABTestAdvancedClient.class);
		JedisPort redis = bean("statusRedis", JedisPort.class);
		redis.del("abtest.switch.feedsupport.feed");
		// A type of 0 plus a field for UID set to "true"; UID + 1 has no field and gets false even
		// though its default is true.
		redis.hset("abtest.switch.feedsupport.feed", "type", "0");
		redis.hset("abtest.switch.feedsupport.feed", String.valueOf(UID), "true");
		assertTrue(AbTestResourceAggregator.getAbTestSwitcherResult(client, UID, "feedsupport.feed", false));
		assertFalse(AbTestResourceAggregator.getAbTestSwitcherResult(client, UID + 1, "feedsupport.feed", true));
		// no uid: the default, without asking
		assertTrue(AbTestResourceAggregator.getAbTestSwitcherResult(client, 0, "feedsupport.feed", true));
	}
}
