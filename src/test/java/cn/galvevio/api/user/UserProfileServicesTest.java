/*
 * Integration tests that drive the user profile beans through a Spring context against the
 * database, memcached and Redis. start() deletes the rows and keys for UID and MC_UID across the
 * sharded user and activity-privacy tables, the address, receive-info and mail-stat tables, the
 * test tag, the micro-contacts task table, its Redis hash and several memcached keys. It then
 * inserts one user row whose other JSON holds top_mid and its update time, which the mark-status
 * test reads back. The tests share that context and UID; each test touches a different store for
 * it.
 */
package cn.galvevio.api.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.MicroContactsTaskDao;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;
import cn.galvevio.api.user.model.DeliverAddress;
import cn.galvevio.api.user.model.ReceAddrModel;
import cn.galvevio.api.user.model.UserActiveTag;
import cn.galvevio.api.user.model.UserActivityPrivacy;
import cn.galvevio.api.user.model.UserMarkStatus;
import cn.galvevio.api.user.service.AccountShipService;
import cn.galvevio.api.user.service.DeliverAddressService;
import cn.galvevio.api.user.service.TagService;
import cn.galvevio.api.user.service.UserActiveTagService;
import cn.galvevio.api.user.service.UserActivityPrivacyService;
import cn.galvevio.api.user.service.UserConfigService;
import cn.galvevio.api.user.service.UserFeedTypeService;
import cn.galvevio.api.user.service.UserMarkStatusService;
import cn.galvevio.api.user.service.UserStatService;
import cn.galvevio.api.user.storage.impl.MicroContactsRedisCache;

import com.weibo.api.commons.memcache.MemCacheTemplate;

/**
 * The user profile jobs through the program's Spring XML (userServices.xml), against MariaDB,
 * memcached and Redis: tags, activity privacy, mark status, active tags and feed types, mail stats,
 * delivery addresses, the account's shipping address, micro-contacts tasks. Rows and keys use uids
 * 9170000011-19 and 9170002501-04.
 */
public class UserProfileServicesTest {

	private static final long UID = 9170000011L;
	private static final long MC_UID = 9170002501L;

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		// Loads platform.xml with the resource and user-service definitions.
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "platform.xml", "userServices.xml");
		JdbcTemplate jdbc = ctx.getBean("userJdbcTemplate", JdbcTemplate.class);
		ShardingPolicy policy = ctx.getBean("newUserShardingPolicy", ShardingPolicy.class);
		MemCacheTemplate<?> mc = ctx.getBean("userMcTemplate", MemCacheTemplate.class);
		jdbc.update("delete from " + policy.getTableName(UID) + " where uid=?", UID);
		// The activity-privacy table name is built from the policy's database name and table
		// suffix, the same way the query in the unified-privacy test builds it.
		jdbc.update("delete from " + policy.getDBName(UID) + ".activity_privacy_" + policy.getTableSuffix(UID) + " where uid=?", UID);
		// Only uid and other are set. The two values in other are what getUserMarkStatus returns
		// as mark time and mid.
		jdbc.update("insert into " + policy.getTableName(UID) + " (uid, other) values (?,?)", UID,
				"{\"top_mid\":\"3400000000000001\",\"top_mid_updatetime\":\"1700000000000\"}");
		jdbc.update("delete from user_addr.deliver_addr where uid=?", UID);
		jdbc.update("delete from user_addr.receive_info where uid=?", UID);
		jdbc.update("delete from user_stat.user_mail_stat where uid=?", UID);
		jdbc.update("delete from tag.tag where tag='usrweight'");
		// The task table for MC_UID comes from the sharding policy, like the user tables.
		jdbc.update("delete from " + policy.getUUTaskTableNameByUid(MC_UID) + " where uid=?", MC_UID);
		// The Redis hash "<uid>.mct" holds the cached tasks. Deleting it keeps fields from an
		// earlier run out of getMulti.
		ctx.getBean("userRedis", JedisPort.class).del(MC_UID + ".mct");
		// Memcached keys built from UID, including the per-app activity-privacy keys for app 1001.
		for (String key : new String[] { UID + ".uts", UID + "_1001_0.uap", UID + "_1001_like.uap", UID + ".uaddr", UID + ".uadr" }) {
			mc.delete(key);
		}
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void tagWeightIsKeptInTheDatabaseAndTheCache() {
		TagService tags = ctx.getBean("tagService", TagService.class);
		assertTrue(tags.addTag(new cn.galvevio.api.user.model.Tag("usrweight", 0)));
		// The tag's id is looked up by content, because addTag returns only a boolean.
		long id = tags.getTagByContent("usrweight").getId();
		assertTrue(tags.incrWeight(id, 5));
		assertTrue(tags.decrWeigth(id, 2));
		// The single lookup and the batch lookup must report the same weight.
		assertEquals(4, tags.getTagById(id).getWeight());
		assertEquals(4, tags.getTagMultiByIds(new long[] { id }).get(id).getWeight());
	}

	@Test
	public void activityPrivacyIsSetPerAppAndAction() {
		UserActivityPrivacyService privacy = ctx.getBean("userActivityPrivacyService", UserActivityPrivacyService.class);
		// With no stored row, the visible value reads as 0.
		assertEquals(0, privacy.getActivityPrivacy(UID, 1001, "like").getVisible());
		// Sets visible to 2 for app 1001 and action "like"; the last argument is empty.
		assertTrue(privacy.setActivityPrivacy(UID, 1001, "like", 2, ""));
		assertEquals(2, privacy.getActivityPrivacy(UID, 1001, "like").getVisible());
	}

	@Test
	public void aUnifiedActivityPrivacyClearsTheAppsNamedActivities() {
		UserActivityPrivacyService privacy = ctx.getBean("userActivityPrivacyService", UserActivityPrivacyService.class);
		assertTrue(privacy.setActivityPrivacy(UID, 1002, "like", 2, ""));
		// The key "1002_0" names app 1002 and activity "0", the unified entry. Setting it is
		// expected to remove the app's named activities.
		assertTrue(privacy.setActivitiPrivacyBatch(UID, new String[] { "1002_0" },
				Collections.singletonList(new UserActivityPrivacy("0", 1, ""))));
		ShardingPolicy policy = ctx.getBean("newUserShardingPolicy", ShardingPolicy.class);
		// the unified row stays, the named activity "like" is gone
		assertEquals("0", ctx.getBean("userJdbcTemplate", JdbcTemplate.class).queryForObject("select group_concat(activityid) from "
				+ policy.getDBName(UID) + ".activity_privacy_" + policy.getTableSuffix(UID) + " where uid=? and appkey=1002",
				new Object[] { UID }, String.class));
	}

	@Test
	public void markStatusComesFromTheUsersTopStatus() {
		UserMarkStatusService mark = ctx.getBean("userMarkStatusService", UserMarkStatusService.class);
		// The uid is passed as a string.
		UserMarkStatus status = mark.getUserMarkStatus(String.valueOf(UID));
		// Both values are the strings stored in start(), returned here as longs.
		assertEquals(1700000000000L, status.getProperty(UserMarkStatus.FIELD_NAME_MARK_TIME));
		assertEquals(3400000000000001L, status.getProperty(UserMarkStatus.FIELD_NAME_MID));
	}

	@Test
	public void activeTagsAndFeedTypesLiveInRedis() {
		UserFeedTypeService feedType = ctx.getBean("userFeedTypeService", UserFeedTypeService.class);
		assertTrue(feedType.setUserFeedType(String.valueOf(UID), 3));
		assertEquals(3, feedType.getUserFeedType(String.valueOf(UID)));
		UserActiveTagService activeTag = ctx.getBean("userActiveTagService", UserActiveTagService.class);
		UserActiveTag tag = new UserActiveTag(String.valueOf(UID));
		// setProperty reports success for a known property name such as "login_days".
		assertTrue(tag.setProperty("login_days", 12));
		assertTrue(activeTag.setUserActiveTag(String.valueOf(UID), tag));
		assertEquals(12, activeTag.getUserActiveTag(String.valueOf(UID)).getProperty("login_days"));
	}

	@Test
	public void userConfigKeepsTheRemindTypeInRedis() {
		UserConfigService config = ctx.getBean("userConfigService", UserConfigService.class);
		// The remind type is not tied to a uid, so the test saves it and writes it back
		// afterwards. If it was null, "test" is left behind.
		String before = config.getRemindType();
		assertTrue(config.setRemindType("test"));
		assertEquals("test", config.getRemindType());
		if (before != null) {
			config.setRemindType(before);
		}
	}

	@Test
	public void mailStatsAndAddressesAreStoredPerUser() {
		UserStatService stat = ctx.getBean("userStatService", UserStatService.class);
		assertTrue(stat.addMailStat(UID, "test@example.com"));
		assertTrue(stat.deleteFromMailStat(UID, "test@example.com"));
		// A second delete of the same address returns false, because there is no row left to
		// remove.
		assertFalse(stat.deleteFromMailStat(UID, "test@example.com"));

		DeliverAddressService addresses = ctx.getBean("deliverAddressService", DeliverAddressService.class);
		DeliverAddress address = new DeliverAddress();
		address.setUid(UID);
		address.setName("Li Lei");
		address.setAddress("1 Road");
		address.setProvince(11);
		address.setCity(1);
		address.setDistrict(110101);
		address.setMobile("13900009170");
		address.setDefault(true);
		// addDeliverAddress returns the new row's id, expected above 0.
		long id = addresses.addDeliverAddress(address);
		assertTrue(id > 0);
		List<DeliverAddress> list = addresses.getDeliverAddress(UID);
		assertEquals(1, list.size());
		assertEquals("1 Road", list.get(0).getAddress());
		// The mobile lookup returns the set of uids that have that number.
		assertEquals(Collections.singleton(UID), addresses.getUidByMobile("13900009170"));
		assertTrue(addresses.deleteDeliverAddress(UID, id));
		assertTrue(addresses.getDeliverAddress(UID).isEmpty());

		AccountShipService ship = ctx.getBean("accountShipService", AccountShipService.class);
		ReceAddrModel model = new ReceAddrModel();
		model.setUid(UID);
		model.setRealName("Han Meimei");
		model.setAddress("2 Street");
		model.setMobile("13900009171");
		// The shipping address is stored per uid, and getAddrById reads it back by that uid.
		assertTrue(ship.modifyReceAddrInfo(UID, model));
		assertEquals("2 Street", ship.getAddrById(UID).getAddress());
	}

	@Test
	public void microContactsTasksAreKeptPerPairAndCachedInRedisHashes() {
		MicroContactsTaskDao dao = ctx.getBean("microContactsTaskDao", MicroContactsTaskDao.class);
		String tasks = "[{\"type\":1,\"obj_id\":11,\"timestamp\":100},{\"type\":2,\"obj_id\":12,\"timestamp\":100}]";
		// Tasks are kept per pair of uid and confirmed uid, as a JSON array.
		assertTrue(dao.addUidConfirmUidTask(MC_UID, 9170002502L, tasks));
		assertTrue(dao.addUidConfirmUidTask(MC_UID, 9170002503L, "[{\"type\":1,\"obj_id\":13,\"timestamp\":100}]"));
		// the same pair again: a duplicate, false
		assertFalse(dao.addUidConfirmUidTask(MC_UID, 9170002502L, tasks));
		// One entry per confirmed uid: two pairs, even though the first pair has two tasks.
		assertEquals(2, dao.getUidTasks(MC_UID).size());
		// Removes only the type-1 tasks of the pair, so the type-2 task remains.
		assertTrue(dao.deleteUidConfirmUidTasksByType(MC_UID, 9170002502L, 1));
		assertEquals("[{\"type\":2,\"obj_id\":12,\"timestamp\":100}]",
				String.valueOf(dao.getUidConfirmUidTasks(MC_UID, 9170002502L).getConfirmTasks()));

		// the cache: a hash <uid>.mct with a field per confirmed uid
		MicroContactsRedisCache cache = ctx.getBean("microContactsRedisCache", MicroContactsRedisCache.class);
		// The key "<uid>.mct.<confirmed uid>" is stored as field <confirmed uid> of hash
		// "<uid>.mct", as the hget below checks.
		assertTrue(cache.set(MC_UID + ".mct.9170002502", tasks));
		assertTrue(cache.set(MC_UID + ".mct.9170002503", "[]"));
		// no value: nothing written
		assertTrue(cache.set(MC_UID + ".mct.9170002504", null));
		// Reads the hash field straight from Redis, without going through the cache class.
		assertEquals(tasks, ctx.getBean("userRedis", JedisPort.class).hget(MC_UID + ".mct", "9170002502"));
		Map<String, String> cached = new HashMap<String, String>();
		cached.put(MC_UID + ".mct.9170002502", tasks);
		cached.put(MC_UID + ".mct.9170002503", "[]");
		// The key set with null is missing from the result, not mapped to null.
		assertEquals(cached, cache.getMulti(new String[] { MC_UID + ".mct.9170002502", MC_UID + ".mct.9170002503", MC_UID + ".mct.9170002504" }));
	}
}
