/*
 * Integration tests that load the resource and DAO Spring contexts, fetch beans by name and run
 * them against a live MariaDB, memcached and Redis. Each test writes through a DAO or service and
 * reads back through the matching storage, service or a JdbcTemplate, so it checks the routing of
 * keys to tables, caches and counters rather than the beans on their own. Ids come from BASE plus
 * a per-test offset, so rows left by earlier runs rarely collide. Several tests leave their rows
 * behind, and the region test deletes its own leftovers before it starts.
 */
package cn.galvevio.api.data.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.impl.MblogClusterDaoSupporter;
import cn.galvevio.api.data.model.BaseStatus;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.BlacklistWrapper;
import cn.galvevio.api.data.model.ExcludedMention;
import cn.galvevio.api.data.model.GroupModel;
import cn.galvevio.api.data.model.IdcMessageBus;
import cn.galvevio.api.data.model.ListMember;
import cn.galvevio.api.data.model.KeyStat;
import cn.galvevio.api.data.model.ListObject;
import cn.galvevio.api.data.model.StatOrigin;
import cn.galvevio.api.data.model.StatSource;
import cn.galvevio.api.data.service.RegionService;
import cn.galvevio.api.data.service.impl.ListCounterServiceV3Impl;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.redis.LocalStringRedisStorage;
import cn.galvevio.api.user.UserAttentions;

/**
 * The DAOs and storages of dataDao.xml, with the program's settings, against MariaDB and memcached.
 */
public class DataDaoTest {

	private static ClassPathXmlApplicationContext ctx;
	// ids of this test only: 15 in front, the run's time behind
	private static final long BASE = 1500000000000L + (System.currentTimeMillis() % 100000000L) * 10;

	@BeforeClass
	public static void start() {
		// Both contexts are needed: the first supplies the database and cache resources that the
		// DAOs of dataDao.xml use.
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "dataDao.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@SuppressWarnings("unchecked")
	private static <T> T bean(String name) {
		return (T) ctx.getBean(name);
	}

	@Test
	public void followingsAndFansGoThroughTheAttentionStorage() {
		AttentionDao dao = bean("attentionDao");
		long uid = BASE + 1, friend1 = BASE + 2, friend2 = BASE + 3, fan = BASE + 4;
		// Truncates to whole seconds, for example 1700000000123 to 1700000000000, so the three add
		// times stay a second apart and the newest-first order is fixed.
		long now = System.currentTimeMillis() / 1000 * 1000;
		assertTrue(dao.addAttention(uid, friend1, 0, null, now - 2000));
		assertEquals(1, dao.addAttentions(uid, new long[] { friend2 }, 0, null, now - 1000));
		assertTrue(dao.addFollower(uid, fan, 0, null, now));
		assertTrue(dao.isFriend(uid, friend1));
		assertFalse(dao.isFriend(uid, fan));

		StorageAble<UserAttentions> storage = bean("attentionDBStorage");
		// The key suffix picks the list: .afri for friends, .1.afol for fans.
		UserAttentions friends = storage.get(uid + ".afri");
		// newest first
		assertArrayEquals(new long[] { friend2, friend1 }, friends.getAttentions());
		UserAttentions fans = storage.get(uid + ".1.afol");
		assertArrayEquals(new long[] { fan }, fans.getAttentions());
		assertEquals(1, fans.getCount());

		// After the deletes only friend2 is followed and the fan is gone, giving counts of 1 and
		// 0.
		assertTrue(dao.delAttention(uid, friend1));
		assertEquals(1, dao.delFollowers(uid, new long[] { fan }));
		assertEquals(1, dao.getAttentionsCount(uid));
		assertEquals(0, dao.getFollowersCount(uid));

		// pages: a follow with its page type, and the page's fans
		long page = BASE + 5;
		PageFollowingDao pageFollowing = bean("pageFollowingDao");
		// The last argument is the page type, read back as 3 by getPageType and as the value in
		// the getFriends map.
		assertTrue(pageFollowing.addAttention(uid, page, 0, null, now, 3));
		assertEquals(3, pageFollowing.getPageType(uid, page));
		assertEquals(Integer.valueOf(3), pageFollowing.getFriends(uid, 3).get(page));
		PageFansDao pageFans = bean("pageFansDao");
		assertTrue(pageFans.addFollower(page, uid, 0, null, now, 3));
		assertArrayEquals(new long[] { uid }, pageFans.getFollowers(page, 0, 10));
	}

	@Test
	public void blacklistIsReadByItsStorage() {
		BlacklistDao dao = bean("blacklistDao");
		long uid = BASE + 11, blocked = BASE + 12;
		assertTrue(dao.addBlacklist(uid, blocked, 1, 12345L));
		// A repeated pair is rejected, so the wrapper below holds one entry.
		assertFalse("the same pair twice", dao.addBlacklist(uid, blocked, 1, 12345L));
		StorageAble<BlacklistWrapper> storage = bean("blacklistDBStorage");
		BlacklistWrapper wrapper = storage.get(uid + ".blk");
		assertEquals(1, wrapper.getBlacklists().size());
		assertEquals(blocked, wrapper.getBlacklists().get(0).getTouid());
		assertEquals(12345L, wrapper.getBlacklists().get(0).getAddtime());
		// A suffix other than .blk gives null, not an empty wrapper.
		assertNull("another suffix", storage.get(uid + ".xyz"));
		assertTrue(dao.delBlacklist(uid, blocked));
		assertTrue(storage.get(uid + ".blk").getBlacklists().isEmpty());
	}

	@Test
	public void userRanksAreFoundForTheirRankKeysOnly() {
		JdbcTemplate jt = bean("jdbcTemplateUserRank");
		// Keeps the rank id between 1000000 and 1999999; for BASE 1500123456780 it is 456780 +
		// 1000000 = 1456780.
		int rankId = (int) (BASE % 1000000) + 1000000;
		long uid1 = BASE + 21, uid2 = BASE + 22, uid3 = BASE + 23;
		jt.update("insert into rank_info (rank_id, rank_name) values (?, ?)", rankId, 7);
		for (long uid : new long[] { uid1, uid2, uid3 }) {
			// Each uid's row goes into the shard table chosen by getAttentionHash(uid, 128).
			jt.update("insert into rank_user_info_" + ApiUtil.getAttentionHash(uid, 128) + " (uid, rank_id) values (?, ?)", uid, rankId);
		}
		((cn.galvevio.api.data.dao.impl.UserRankDaoImpl) bean("userRankDao")).initRankInfo();

		StorageAble<Integer> storage = bean("userRankDBStorage");
		assertEquals(Integer.valueOf(7), storage.get(uid1 + ".urnk"));
		// The .other key is left out of the result, hence a size of 2.
		Map<String, Integer> ranks = storage.getMulti(new String[] { uid1 + ".urnk", uid2 + ".urnk", uid3 + ".other" });
		assertEquals(2, ranks.size());
		assertEquals(Integer.valueOf(7), ranks.get(uid1 + ".urnk"));
		assertEquals(Integer.valueOf(7), ranks.get(uid2 + ".urnk"));

		// memcached in front: a miss is loaded from the DB and written back
		StorageAble<Integer> proxy = bean("userRankStorage");
		StorageAble<Integer> cache = bean("userRankMemCacheStorage");
		// uid3 is fresh, so the cache starts empty; the proxy read loads it from the DB and fills
		// the cache, and the final delete removes that entry.
		assertNull(cache.get(uid3 + ".urnk"));
		assertEquals(Integer.valueOf(7), proxy.get(uid3 + ".urnk"));
		assertEquals(Integer.valueOf(7), cache.get(uid3 + ".urnk"));
		cache.delete(uid3 + ".urnk");
	}

	@Test
	public void listUnreadCountsAreOutboxCountersMinusTheSnapshot() {
		ListCounterServiceV3Impl service = bean("listCounterServiceV3");
		long uid = BASE + 31, a = BASE + 32, b = BASE + 33;
		// Trace: a at 1, then reset snapshots a=1, b=0 and unread is 0; two more for a and one for
		// b give 2 + 1 = 3; resetOne on a leaves b's 1.
		service.incr(a);
		service.reset(uid, Arrays.asList(a, b));
		assertEquals(0, service.get(uid));
		service.incr(a);
		service.incr(a);
		service.incr(b);
		Map<Long, Integer> unread = service.getOne(uid, Arrays.asList(a, b));
		assertEquals(Integer.valueOf(2), unread.get(a));
		assertEquals(Integer.valueOf(1), unread.get(b));
		assertEquals(3, service.get(uid));
		service.resetOne(uid, a);
		assertEquals(1, service.get(uid));
		assertEquals(Integer.valueOf(0), service.getOne(uid, Arrays.asList(a)).get(a));
	}

	@Test
	public void topFriendsBothFriendsAndGroupsRoundTrip() {
		long uid = BASE + 41, f1 = BASE + 42, f2 = BASE + 43;
		TopFriendsDao top = bean("topFriendsDao");
		assertTrue(top.addTopAttention(uid, f1, 0, null, System.currentTimeMillis()));
		assertTrue(top.getTopAttentions(uid).containsKey(f1));
		assertTrue(top.delTopAttention(uid, f1));
		assertTrue(top.getTopAttentions(uid).isEmpty());

		BothFriendDao both = bean("bothFriendDao");
		// Both ids are added, so 2 is returned; after deleting f2, only f1 is still found in the
		// DB check.
		assertEquals(2, both.addBothFriends(uid, new long[] { f1, f2 }, 0));
		assertEquals(2, both.getBothFriends(uid).getAttentions().length);
		assertTrue(both.updateBothFriendRelation(uid, f1, "close"));
		assertEquals("close", both.getBothFriendRelation(uid, f1));
		assertEquals(1, both.delBothFriends(uid, new long[] { f2 }));
		assertEquals(1, both.checkBothFriendsInDB(uid, new long[] { f1, f2 }).size());

		GroupCoreDao groups = bean("groupCoreDao");
		GroupModel group = new GroupModel(BASE + 44);
		group.setUid(uid);
		group.setName("同学");
		assertTrue(groups.addGroup(group));
		assertTrue(groups.delGroup(uid, BASE + 44));
	}

	@Test
	public void listsMembersAndTheMessageBusAreStored() throws Exception {
		long listId = BASE + 51, owner = BASE + 52, member = BASE + 53;
		ListObjectDao lists = bean("listObjectDao");
		ListObject list = new ListObject();
		list.setId(listId);
		list.setName("list" + listId);
		list.setCreaterUid(owner);
		// insert returns the number of rows written.
		assertEquals(1, lists.insert(list));
		assertEquals("list" + listId, lists.get(listId).getName());
		assertTrue(lists.isNameExist(owner, "list" + listId));

		ListMemberDao members = bean("listMemberDao");
		ListMember m = new ListMember();
		m.setId(BASE + 54);
		m.setListId(listId);
		m.setUid(member);
		assertEquals(1, members.insert(m));
		assertArrayEquals(new long[] { member }, members.getListMemberUids(listId, false));

		IdcMessageBusDao bus = bean("idcMessageBusDao");
		IdcMessageBus message = new IdcMessageBus();
		message.setKey("dao." + BASE);
		message.setValue("v" + BASE);
		assertEquals(1, bus.insert(message));
		JdbcTemplate jt = bean("jdbcTemplateLists");
		// The column names are quoted with backticks because key is a reserved word in MariaDB.
		assertEquals("v" + BASE, jt.queryForObject("select `value` from idc_message_bus where `key` = ?", String.class, "dao." + BASE));
	}

	@Test
	public void redisCountersCountAndReadBack() {
		UserCounterDao userCounters = bean("userCounterDao");
		long uid = BASE + 60;
		userCounters.incrUserOutboxCounter(uid);
		userCounters.incrUserOutboxCounter(uid);
		// The counter map is keyed by the uid as a String.
		assertEquals(Integer.valueOf(2), userCounters.getUserOutboxCounter(new long[] { uid }).get(String.valueOf(uid)));
		Map<String, String> snapshot = new java.util.HashMap<String, String>();
		snapshot.put("7", "3");
		// The snapshot is stored under uid and 9 and must come back equal; deleting its only field
		// "7" leaves it empty.
		userCounters.saveListCounterSnapShot(uid, 9L, snapshot);
		assertEquals(snapshot, userCounters.getListCounterSnapShot(uid, 9L));
		userCounters.deleteListCounterSnapShot(uid, 9L, Arrays.asList("7"));
		assertTrue(userCounters.getListCounterSnapShot(uid, 9L).isEmpty());

		// The same assertions run against both Redis-backed counter storages.
		for (String name : new String[] { "userCounterRedisStorage", "statusCounterRedisStorage" }) {
			StorageAble<Integer> storage = bean(name);
			String k1 = (BASE + 61) + ".daocnt", k2 = (BASE + 62) + ".daocnt";
			assertTrue(storage.set(k1, 5));
			// set 5 then incr gives 6; an absent k2 counts from 0, so incr gives 1 and decr 0.
			assertEquals(Integer.valueOf(6), storage.incr(k1));
			assertEquals(Integer.valueOf(1), storage.incr(k2));
			assertEquals(Integer.valueOf(0), storage.decr(k2));
			// the first multi-get starts the reader threads, which can outlast its 300 ms wait in a cold JVM
			storage.getMulti(new String[] { k1, k2 });
			Map<String, Integer> values = storage.getMulti(new String[] { k1, k2 });
			assertEquals(Integer.valueOf(6), values.get(k1));
			assertEquals(Integer.valueOf(0), values.get(k2));
			assertTrue(storage.delete(k1));
			assertTrue(storage.delete(k2));
			// After delete, get gives null rather than 0.
			assertNull(storage.get(k1));
		}
	}

	@Test
	public void regionsAreListedByCapitalAndFoundByCode() {
		RegionService regions = bean("regionService");
		// Removes what an earlier failed run may have left, province before country, and refreshes
		// the cache so reads see the database.
		regions.delRegion("ZZQ001");
		regions.delRegion("ZZQ");
		regions.refreshCache();
		// The last argument is the parent code: empty for the country, ZZQ for its province.
		assertEquals("{\"result\":true}", regions.addRegion("ZZQ", "测试国", "測試國", "Zzqland", ""));
		assertEquals("{\"result\":true}", regions.addRegion("ZZQ001", "测试省", "測試省", "Zzq Province", "ZZQ"));
		assertTrue(regions.getCountryList("z", "english").contains("{\"code\":\"ZZQ\",\"name\":\"Zzqland\"}"));
		// zh-tw returns the traditional-script name, zh-cn the simplified one.
		assertEquals("[{\"code\":\"ZZQ001\",\"name\":\"測試省\"}]", regions.getProvinceList("ZZQ", "all", "zh-tw"));
		assertEquals("[{\"code\":\"ZZQ\",\"name\":\"测试国\"},{\"code\":\"ZZQ001\",\"name\":\"测试省\"}]",
				regions.getLocationByCodes("ZZQ,ZZQ001", "zh-cn"));
		assertEquals("{\"result\":true}", regions.delRegion("ZZQ001"));
		// Without this refresh the cached list would still show the deleted province.
		regions.refreshCache();
		assertEquals("[]", regions.getProvinceList("ZZQ", "all", "zh-tw"));
	}

	@Test
	public void statusCountersGoToTheHalfMonthTableOfTheirId() throws Exception {
		StatusCounterDao dao = bean("statusCounterDao");
		java.util.Calendar day = java.util.Calendar.getInstance();
		// clear() zeroes every field, so the date is midnight of 2012-06-20 and not the current
		// time of day.
		day.clear();
		day.set(2012, java.util.Calendar.JUNE, 20);
		// a status id of 2012-06-20: the second half of June's table
		long id = cn.galvevio.api.commons.util.UuidHelper.getIdByDate(day.getTime()) + BASE % 1000000;
		assertTrue(dao.setCounter(id, 5, StorageAble.Type.counter_status_rt));
		dao.incrCounter(id, StorageAble.Type.counter_status_rt);
		assertEquals(Integer.valueOf(6), dao.getCounter(id, StorageAble.Type.counter_status_rt));
		// A counter type never set reads as 0, not null.
		assertEquals(Integer.valueOf(0), dao.getCounter(id, StorageAble.Type.counter_status_comment));
		JdbcTemplate jt = bean("jdbcTemplateCounter");
		// Reads the half-month table directly, so the value is checked where the id routes it, not
		// in a cache.
		assertEquals(6, jt.queryForInt("select count from count_3_1206_15_2 where id = ?", id));
		dao.decrCounter(id, StorageAble.Type.counter_status_rt);
		// After decr, 6 becomes 5.
		assertEquals(Integer.valueOf(5), dao.getMultiCounters(new long[] { id }, StorageAble.Type.counter_status_rt).get(id));
	}

	@Test
	public void clusterRoutesContentByIdAndIndexesByTheDataLevelOfTheId() {
		MblogClusterDaoSupporter supporter = bean("clusterDaoSupporter");
		JdbcTemplate hot = bean("jdbcTemplateMblogHot");
		assertSame(hot, supporter.getContentJt(BASE));
		// The content database name is derived from the number passed in: 205 gives mblog5.
		assertEquals("mblog5", supporter.getMblogContentDBName(205));
		long now = UuidHelper.getIdByDate(new java.util.Date());
		// The +1 places the id just after the first instant of that month; the tiers checked are
		// hot for this and last month, warm for two months ago, freezing for six and cold for a
		// timeline date three months back.
		long lastMonth = UuidHelper.getIdByDate(ApiUtil.getFirstDayInMonth(-1)) + 1;
		long twoMonthsAgo = UuidHelper.getIdByDate(ApiUtil.getFirstDayInMonth(-2)) + 1;
		long halfAYearAgo = UuidHelper.getIdByDate(ApiUtil.getFirstDayInMonth(-6));
		assertSame(hot, supporter.getShardIdxJt(BaseStatus.Type.status, now, 0));
		assertSame(hot, supporter.getShardIdxJt(BaseStatus.Type.status, lastMonth, 0));
		assertSame(bean("jdbcTemplateMblogWarm"), supporter.getShardIdxJt(BaseStatus.Type.status, twoMonthsAgo, 0));
		assertSame(bean("jdbcTemplateMblogFreezing"), supporter.getShardIdxJt(BaseStatus.Type.status, halfAYearAgo, 0));
		assertSame(bean("jdbcTemplateMblogCold"), supporter.getShardTimelineJt(BaseStatus.Type.status, 7,
				new java.util.Date(ApiUtil.getFirstDayInMonth(-3).getTime() + 1)));
	}

	@Test
	public void keyAndSourceStatsAddUp() {
		KeyStatDao dao = bean("keyStatDao");
		String key = "daok" + BASE, source = String.valueOf(BASE);
		KeyStat stat = new KeyStat();
		stat.setKey(key);
		stat.setCount(3);
		stat.setType(15);
		// createKeyStat returns 0 both times, yet the counts add up: 3 + 4 = 7.
		assertEquals(0, dao.createKeyStat(stat));
		stat.setCount(4);
		assertEquals(0, dao.createKeyStat(stat));
		Map<String, String> keys = new java.util.HashMap<String, String>();
		keys.put("app_key", key);
		java.util.List<KeyStat> stats = dao.queryStat(keys, 15, 0, 10);
		assertEquals(1, stats.size());
		assertEquals(7, stats.get(0).getCount());

		// Uid 1 appears twice, so there are 2 distinct users and 3 rows × 2 dotimes = 6 times.
		for (String uid : new String[] { "1", "2", "1" }) {
			StatOrigin origin = new StatOrigin();
			origin.setUid(uid);
			origin.setSource(source);
			origin.setIntime("2012-06-20 10:00:00");
			origin.setDotimes(2);
			assertEquals(0, dao.insertStatOrigin(origin));
		}
		StatSource day = dao.getDayStat(source, "2012-06-20 00:00:00", "2012-06-20 23:59:59");
		assertEquals(2, day.getDayuser());
		assertEquals(6, day.getDaytimes());
	}

	@Test
	public void locationsLoadProvincesCitiesAndCountryCodes() {
		LocationDao dao = bean("locationDao");
		JdbcTemplate jt = bean("jdbcTemplateMblog");
		// Keeps the province id derived from this run and above 1000.
		int province = (int) (BASE % 100000000L) + 1000, city = 7;
		String country = "Q" + BASE;
		jt.update("insert into province (id, name) values (?, ?)", province, "P" + province);
		jt.update("insert into city (province_id, city_id, name) values (?, ?, ?)", province, city, "C" + city);
		// A city row under province 400 whose city id is the province id and whose name is the
		// country name; together with the country row, loadCountryCodeMapping is expected to map Q
		// plus the province id to the province id.
		jt.update("insert into city (province_id, city_id, name) values (?, ?, ?)", 400, province, country);
		jt.update("insert into region_db.country (code, name) values (?, ?)", "Q" + province, country);
		assertEquals("P" + province, dao.loadProvinces().get(String.valueOf(province)));
		assertEquals("C" + city, dao.loadCities().get(String.valueOf(province)).get(String.valueOf(city)));
		assertEquals(Integer.valueOf(province), dao.loadCountryCodeMapping().get("Q" + province));
		assertTrue(dao.updateCityName("D" + city, province, city));
		assertEquals("D" + city, dao.loadCities().get(String.valueOf(province)).get(String.valueOf(city)));
	}

	@Test
	public void excludedMentionsAreKeptUnderTheRootStatus() {
		MentionDao dao = bean("mentionDao");
		long status = BASE + 71, root = BASE + 72, uid = BASE + 73;
		ExcludedMention mention = new ExcludedMention(status, root, uid);
		dao.saveExcludedMention(mention);
		// Saved twice but listed once.
		dao.saveExcludedMention(mention);
		assertEquals(Arrays.asList(uid), dao.getUidByStatusId(root));
		// The mention is found only under the root status id, never under its own status id.
		assertTrue(dao.getUidByStatusId(status).isEmpty());
	}

	@Test
	public void feedFiltersAndSecretFollowsKeepTheirTime() {
		FeedFilteredDao dao = bean("feedFilteredDao");
		long uid = BASE + 81, filtered = BASE + 82, secret = BASE + 83;
		// Add times are given in seconds and read back unchanged by getAddTimes.
		assertTrue(dao.addFiltered(uid, filtered, 1300000000L, 1));
		UserAttentions filters = dao.getFilteredIds(uid, 1);
		assertArrayEquals(new long[] { filtered }, filters.getAttentions());
		assertArrayEquals(new long[] { 1300000000L }, filters.getAddTimes());
		assertTrue(dao.addSecretAttention(uid, secret, 1300000000L));
		UserAttentions secrets = dao.getSecretAttention(uid);
		assertArrayEquals(new long[] { secret }, secrets.getAttentions());
		assertArrayEquals(new long[] { 1300000000L }, secrets.getAddTimes());
		assertTrue(dao.delFiltered(uid, filtered, 1));
		assertTrue(dao.delSecretAttention(uid, secret));
		assertEquals(0, dao.getSecretAttention(uid).getAttentions().length);
	}

	@Test
	public void theLocalRedisStorageReadsOnlyTheFieldsOfTheGivenHash() {
		// Built directly rather than from the context, so it needs no Spring wiring.
		LocalStringRedisStorage storage = new LocalStringRedisStorage();
		String hash = (BASE + 91) + ".frmk";
		assertTrue(storage.set(hash + ".12", "mine"));
		// another uid whose text ends with this one's
		assertTrue(storage.set("9" + hash + ".5", "not mine"));
		// getAll matches fields of this hash only, not keys that merely end with its text.
		assertEquals(Collections.singletonMap(hash + ".12", "mine"), storage.getAll(hash));
		storage.delete(hash + ".12");
		storage.delete("9" + hash + ".5");
	}

	@Test
	public void feedFiltersAddedAndDeletedInABatch() {
		FeedFilteredDao dao = bean("feedFilteredDao");
		long uid = BASE + 84, first = BASE + 85, second = BASE + 86;
		// The batch add returns true and stores both ids; the batch delete removes both.
		assertTrue(dao.addFilteredBatch(uid, new long[] { first, second }, 1300000000L, 1));
		assertEquals(2, dao.getFilteredIds(uid, 1).getAttentions().length);
		assertTrue(dao.delFilteredBatch(uid, new long[] { first, second }));
		assertEquals(0, dao.getFilteredIds(uid, 1).getAttentions().length);
	}
}
