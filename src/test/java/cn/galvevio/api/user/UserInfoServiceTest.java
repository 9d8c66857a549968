/*
 * Integration tests that drive the user service beans through a Spring context against the real
 * database, memcached, Redis and queue. start() wipes and reseeds seven uids: it deletes their
 * index rows and sharded user rows, clears each user's cache and the cached keys built from the
 * seeded nicks and domains, then inserts fresh rows. All tests share that one context and the
 * seeded rows. Most tests work on a uid of their own, so the changes one test makes to nicks,
 * domains, counts or tags do not reach the others.
 */
package cn.galvevio.api.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;
import cn.galvevio.api.user.model.ModifiedWeiboUser;
import cn.galvevio.api.user.model.Tag;
import cn.galvevio.api.user.model.WeiboUser;
import cn.galvevio.api.user.service.UserCheckService;
import cn.galvevio.api.user.service.UserMappingService;
import cn.galvevio.api.user.service.UserService;

import com.weibo.api.commons.memcache.MemCacheTemplate;
import com.weibo.api.util.statlog.LogRecord;

/**
 * The user info job (UserServiceImpl) through the program's Spring XML (applicationContext.xml, for
 * dataService.xml's counterService, and userServices.xml), against MariaDB, memcached, Redis and the
 * queue stand-in of the message bus. Rows and keys use uids 9170000031-32 and 9170002601-05.
 */
public class UserInfoServiceTest {

	/**
	 * Uses the same uid range as the test data listed in the class comment, so the deletes in
	 * start() only touch rows these tests create.
	 */
	private static final long UID = 9170000031L;
	private static final long TRIGGER_UID = 9170000032L;
	private static final long COUNT_UID = 9170002601L;
	private static final long FANS_UID = 9170002602L;
	private static final long NAME_UID = 9170002603L;
	private static final long TAG_UID = 9170002604L;
	private static final long PAGE_UID = 9170002605L;
	/**
	 * UIDS and NICKS are parallel arrays: NICKS[i] is the seeded nick of UIDS[i]. Index 0 is UID,
	 * the only user seeded with a domain.
	 */
	private static final long[] UIDS = { UID, TRIGGER_UID, COUNT_UID, FANS_UID, NAME_UID, TAG_UID, PAGE_UID };
	/**
	 * Nicks keep mixed case for the nick column; start() stores their lower-case form as unick in
	 * both the index and the shard.
	 */
	private static final String[] NICKS = { "UsrInfo", "UsrTrig", "W26uCount", "W26uFans", "W26uName", "W26uTag", "W26uPage" };

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		// Loads the resource, application and user-service definitions together; the counter
		// service used by the count tests comes from this context.
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "applicationContext.xml", "userServices.xml");
		JdbcTemplate jdbc = ctx.getBean("userJdbcTemplate", JdbcTemplate.class);
		// The sharding policy maps a uid to its table, so the test writes to the same table the
		// service reads for that uid.
		ShardingPolicy policy = ctx.getBean("newUserShardingPolicy", ShardingPolicy.class);
		MemCacheTemplate<?> mc = ctx.getBean("userMcTemplate", MemCacheTemplate.class);
		for (long uid : UIDS) {
			// Index row, shard row and cached user are all cleared, so rows and caches left by an
			// earlier run cannot shadow the rows inserted below.
			jdbc.update("delete from user_idx.user_idx where uid=?", uid);
			jdbc.update("delete from " + policy.getTableName(uid) + " where uid=?", uid);
			ctx.getBean("userService", UserService.class).clearCache(uid);
		}
		// Both "w26uname" and "W26uName" keys are deleted, because the rename test looks names up
		// in mixed case. The last key belongs to TAG_UID's tags.
		for (String key : new String[] { "usrinfo.mn2u", "usrinfodom.sd2u", "usrinfonew.sd2u", "usrtrig.mn2u", "usrtrignew.mn2u",
				"w26ucount.mn2u", "w26upage.mn2u", "w26uname.mn2u", "W26uName.mn2u", "w26urenamed.mn2u", TAG_UID + ".sutid" }) {
			mc.delete(key);
		}
		// UID's index row is written on its own because it carries the domain; the loop below
		// starts at 1 to skip it.
		jdbc.update("insert into user_idx.user_idx (uid, unick, domain) values (?,?,?)", UID, "usrinfo", "usrinfodom");
		// Removes the two test tags, so addUserTags creates them fresh and the count of 2 holds.
		jdbc.update("delete from tag.tag where tag in ('w26ured','w26ublue')");
		for (int i = 1; i < UIDS.length; i++) {
			jdbc.update("insert into user_idx.user_idx (uid, unick) values (?,?)", UIDS[i], NICKS[i].toLowerCase());
		}
		for (int i = 0; i < UIDS.length; i++) {
			long uid = UIDS[i];
			String nick = NICKS[i];
			// Every shard row gets level 2 and empty JSON for settings, other and extra. The
			// domain is set only for UID and is empty for the others.
			jdbc.update("insert into " + policy.getTableName(uid)
					+ " (uid, level, nick, unick, domain, settings, other, extra, reg_time, update_time) values (?,?,?,?,?,?,?,?,now(),now())",
					uid, 2, nick, nick.toLowerCase(), uid == UID ? "usrinfodom" : "", "{}", "{}", "{}");
		}
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void usersAreReadAndTheirDomainChangeMovesTheMapping() {
		UserService users = ctx.getBean("userService", UserService.class);
		// screen_name comes back in its stored mixed case, while the uid lookup on the next lines
		// uses the lower-case form.
		SinaUser user = users.getSinaUser(UID);
		assertEquals("UsrInfo", user.screen_name);
		assertEquals("usrinfodom", user.domain);
		assertEquals(UID, users.getUidByScreenName("usrinfo"));

		// The modified user carries only the fields set on it, here just the new domain.
		ModifiedWeiboUser change = new ModifiedWeiboUser(UID, new LogRecord());
		change.setDomain("usrinfonew");
		assertTrue(users.modifyUserInfo(change, UID));
		assertEquals("usrinfonew", users.getSinaUser(UID).domain);
		UserMappingService mapping = ctx.getBean("userMappingService", UserMappingService.class);
		// The domain mapping follows the change, so the new domain resolves to UID.
		assertEquals(UID, mapping.getUidByDomain("usrinfonew"));
	}

	@Test
	public void usersComeWithTheirCountsAndAPortraitChangePassesTheSafetyCheck() {
		CounterService counters = ctx.getBean("counterService", CounterService.class);
		// Follower counts are set in the counter service, not in the user row; getSinaUser merges
		// them into the returned user.
		assertTrue(counters.setApiFollowersCounter(COUNT_UID, 7));
		assertTrue(counters.setApiFollowersCounter(FANS_UID, 3));
		UserService users = ctx.getBean("userService", UserService.class);
		assertEquals(7, users.getSinaUser(COUNT_UID).followers_count);
		assertEquals(3, users.getSinaUser(FANS_UID).followers_count);
		// a uid with no row: no user
		assertNull(users.getSinaUser(9170002699L));

		// the safety check of the portrait sends the user's fans (counterService) to the stand-in
		LogRecord record = new LogRecord();
		// The log record's source is set to 1001 before the portrait change is made with it.
		record.setSource(1001);
		ModifiedWeiboUser portrait = new ModifiedWeiboUser(COUNT_UID, record);
		portrait.setIconver(5L);
		// The icon version 5 is set on the change and also passed as an argument. The call must
		// return true for the change to go through.
		assertTrue(users.updateUserPortrait(portrait, 5, "w26upic", COUNT_UID));
		// The change is visible in the next read, so the cached user was updated or rebuilt.
		assertEquals(5, users.getSinaUser(COUNT_UID).iconver);
	}

	@Test
	public void mixedCaseScreenNamesMapToTheirUsersUntilRenamed() {
		UserService users = ctx.getBean("userService", UserService.class);
		// an unknown name: null in its place
		assertEquals(Arrays.asList(NAME_UID, COUNT_UID, null),
				users.getUidsByScreenNames(new String[] { "W26uName", "w26UCOUNT", "W26uNobody" }));
		// A single lookup with the exact mixed-case nick resolves like the batch lookup above.
		assertEquals(NAME_UID, users.getUidByScreenName("W26uName"));
		ModifiedWeiboUser rename = new ModifiedWeiboUser(NAME_UID, new LogRecord());
		// The rename is made with the admin flag set on the change.
		rename.setAdmin(true);
		rename.setNick("W26uRenamed");
		assertTrue(users.modifyUserInfo(rename, NAME_UID));
		// After the rename, the old name maps to null and the new name maps to NAME_UID, in the
		// order of the input array.
		assertEquals(Arrays.asList(null, NAME_UID), users.getUidsByScreenNames(new String[] { "W26uName", "W26uRenamed" }));
		// the old name as typed, capitals and all, finds nobody
		assertEquals(0, users.getUidByScreenName("W26uName"));
		assertEquals(NAME_UID, users.getUidByScreenName("W26uRenamed"));
	}

	@Test
	public void tagsAreAddedOnceAndRemovedById() {
		UserService users = ctx.getBean("userService", UserService.class);
		UserMappingService mapping = ctx.getBean("userMappingService", UserMappingService.class);
		ModifiedWeiboUser user = new ModifiedWeiboUser(TAG_UID, new LogRecord());
		// Tags are passed as one comma-separated string; the last argument is 0.
		assertTrue(users.addUserTags(user, "w26ured,w26ublue", TAG_UID, 0));
		assertEquals(2, mapping.getUserTags(TAG_UID).size());
		// a tag the user has already: kept once
		assertTrue(users.addUserTags(user, "w26ured", TAG_UID, 0));
		List<Tag> tags = mapping.getUserTags(TAG_UID);
		assertEquals(2, tags.size());
		// The order of getUserTags is not relied on, so the id of "w26ured" is picked by comparing
		// content.
		long red = "w26ured".equals(tags.get(0).getContent()) ? tags.get(0).getId() : tags.get(1).getId();
		// Tags are removed by id, passed as a string.
		assertTrue(users.delUserTags(user, String.valueOf(red), TAG_UID));
		tags = mapping.getUserTags(TAG_UID);
		assertEquals(1, tags.size());
		assertEquals("w26ublue", tags.get(0).getContent());
	}

	@Test
	public void theTriggerQueueHandlerRebuildsTheCachedUserAndTheNickMapping() {
		UserService users = ctx.getBean("userService", UserService.class);
		JdbcTemplate jdbc = ctx.getBean("userJdbcTemplate", JdbcTemplate.class);
		ShardingPolicy policy = ctx.getBean("newUserShardingPolicy", ShardingPolicy.class);
		assertEquals("UsrTrig", users.getSinaUser(TRIGGER_UID).screen_name);
		// Reads the row as it is before the direct SQL change. It and the row after become the old
		// and new rows handed to the trigger handler.
		WeiboUser oldUser = users.getWeiboUserFromMasterDb(TRIGGER_UID);
		// the row changes as another writer changes it; the trigger queue hands on the rows before and after
		jdbc.update("update " + policy.getTableName(TRIGGER_UID)
				+ " set nick='UsrTrigNew', unick='usrtrignew', update_time=date_add(now(), interval 5 second) where uid=?", TRIGGER_UID);
		WeiboUser newUser = users.getWeiboUserFromMasterDb(TRIGGER_UID);
		// The SQL bypassed the service, so the cached user still shows the old nick until the
		// handler runs.
		assertEquals("UsrTrig", users.getSinaUser(TRIGGER_UID).screen_name);
		// the implementation takes the new row before the old one
		assertTrue(users.processUserCacheByNewMyTriggerQ(TRIGGER_UID, "user", "update", newUser, oldUser));
		assertEquals("UsrTrigNew", users.getSinaUser(TRIGGER_UID).screen_name);
		// The handler also maps the new lower-case nick to the uid.
		assertEquals(TRIGGER_UID, ctx.getBean("userMappingService", UserMappingService.class).getUidByName("usrtrignew"));
	}

	@Test
	public void theTriggerQueueHandlerKeepsTheCachedCounts() {
		CounterService counters = ctx.getBean("counterService", CounterService.class);
		// 5 followings plus 2 followed pages: friends_count is expected to be 7.
		assertTrue(counters.setApiFollowingsCounter(PAGE_UID, 5));
		assertTrue(counters.setPageAttentionCount(PAGE_UID, 2));
		UserService users = ctx.getBean("userService", UserService.class);
		// the friends count takes in the followed pages
		assertEquals(7, users.getSinaUser(PAGE_UID).friends_count);
		WeiboUser oldUser = users.getWeiboUserFromMasterDb(PAGE_UID);
		ShardingPolicy policy = ctx.getBean("newUserShardingPolicy", ShardingPolicy.class);
		// Only update_time changes, so the handler sees a newer row with the same content.
		ctx.getBean("userJdbcTemplate", JdbcTemplate.class).update("update " + policy.getTableName(PAGE_UID)
				+ " set update_time=date_add(now(), interval 5 second) where uid=?", PAGE_UID);
		WeiboUser newUser = users.getWeiboUserFromMasterDb(PAGE_UID);
		assertTrue(users.processUserCacheByNewMyTriggerQ(PAGE_UID, "user", "update", newUser, oldUser));
		// The rebuilt cached user keeps 7, so the rebuild keeps the counts the counter service
		// supplies.
		assertEquals(7, users.getSinaUser(PAGE_UID).friends_count);
	}

	@Test
	public void nicksAreLockedAndUnlockedInRedis() {
		UserService users = ctx.getBean("userService", UserService.class);
		UserCheckService check = ctx.getBean("userCheckService", UserCheckService.class);
		// The result is a JSON object mapping each nick to whether it was locked.
		assertEquals("{\"usrlk2\":true}", users.lockedNick(new String[] { "usrlk2" }));
		assertTrue(check.isNickLocked("usrlk2"));
		assertEquals("{\"usrlk2\":true}", users.unlockedNick(new String[] { "usrlk2" }));
		// After unlocking, the check service no longer reports the nick as locked.
		assertFalse(check.isNickLocked("usrlk2"));
	}
}
