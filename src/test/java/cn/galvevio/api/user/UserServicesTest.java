/*
 * Starts one Spring context for the whole class, clears earlier rows and cached keys for two uids,
 * and seeds the index, the uid's shard table and one tag before any case runs. The cases look up
 * the mapping, check, verified-type and storage services from that context and read the seeded
 * data back through them. Redis changes such as locked nicks, verified types and the bloom filter
 * switch are undone in finally blocks. The cases rely on the seeding in start, not on one
 * another's order.
 */
package cn.galvevio.api.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.redis.balancer.JedisPort;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;
import cn.galvevio.api.user.exception.UserExcepFactor;
import cn.galvevio.api.user.exception.UserException;
import cn.galvevio.api.user.model.Tag;
import cn.galvevio.api.user.service.SinaUserMappingService;
import cn.galvevio.api.user.service.TagService;
import cn.galvevio.api.user.service.UserCheckService;
import cn.galvevio.api.user.service.UserMappingService;
import cn.galvevio.api.user.service.UserVerifiedService;
import cn.galvevio.api.user.storage.bloomfilter.UserVerifiedBloomFilter;
import cn.galvevio.api.user.storage.impl.UserStorage;
import cn.galvevio.api.user.storage.redis.LockedNickStorage;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.commons.memcache.MemCacheTemplate;

/**
 * The user jobs through the program's Spring XML (userServices.xml with the settings of
 * applicationContext-resource.xml), against MariaDB, memcached, Redis and the stand-in
 * UserAdminServer that scripts/servers.sh starts. Rows and keys use uids 9170000001-9170000009.
 */
public class UserServicesTest {

	/**
	 * The seeded user has an index row and a shard row with nick usrnick, domain usrdomain, weihao
	 * 917001, type 2, and a tag id and ulevel 7 in extra.
	 */
	private static final long UID = 9170000001L;
	/**
	 * Has only an index row with unick usrtaken, so its nick counts as taken and it has no tags.
	 */
	private static final long OTHER_UID = 9170000002L;
	/** in a bloom filter shard that the other cases never load */
	private static final long THIRD_UID = 9170000003L;

	private static ClassPathXmlApplicationContext ctx;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "platform.xml", "userServices.xml");
		jdbc = ctx.getBean("userJdbcTemplate", JdbcTemplate.class);
		// The policy gives the shard table for each uid, so the deletes and inserts hit the same
		// table the services read.
		ShardingPolicy policy = ctx.getBean("newUserShardingPolicy", ShardingPolicy.class);
		MemCacheTemplate<?> mc = ctx.getBean("userMcTemplate", MemCacheTemplate.class);
		for (long uid : new long[] { UID, OTHER_UID }) {
			jdbc.update("delete from user_idx.user_idx where uid=?", uid);
			jdbc.update("delete from " + policy.getTableName(uid) + " where uid=?", uid);
			// These per-uid cache keys are deleted so values cached by an earlier run don't hide
			// the rows seeded below.
			for (String suffix : new String[] { ".sut", ".sulvs", ".sutid", ".suw" }) {
				mc.delete(uid + suffix);
			}
		}
		// The keys built from the seeded nicks, domain and weihao are cleared for the same reason.
		for (String key : new String[] { "usrnick.mn2u", "usrtaken.mn2u", "usrdomain.sd2u", "917001.sw2u" }) {
			mc.delete(key);
		}
		// The tag is deleted and then re-added so addTag returns true on every run; its id is read
		// back because the shard row stores the id, not the text.
		jdbc.update("delete from tag.tag where tag in ('usrtag')");
		TagService tagService = ctx.getBean("tagService", TagService.class);
		assertTrue(tagService.addTag(new Tag("usrtag", 0)));
		long tagId = tagService.getTagByContent("usrtag").getId();

		jdbc.update("insert into user_idx.user_idx (uid, unick, domain, weihao) values (?,?,?,?)", UID, "usrnick", "usrdomain", "917001");
		// extra is a JSON string holding the tag id and ulevel 7, both as strings; the tag and
		// ulevel lookups in the first case read them from this row.
		jdbc.update("insert into " + policy.getTableName(UID) + " (uid, level, type, nick, unick, domain, weihao, extra) values (?,?,?,?,?,?,?,?)",
				UID, 3, 2, "UsrNick", "usrnick", "usrdomain", "917001", "{\"tag\":\"" + tagId + "\",\"ulevel\":\"7\"}");
		jdbc.update("insert into user_idx.user_idx (uid, unick) values (?,?)", OTHER_UID, "usrtaken");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void userMappingReadsTheIndexTheShardAndTheTags() {
		UserMappingService mapping = ctx.getBean("userMappingService", UserMappingService.class);
		// getUidByName finds the lower-case nick in the index; getUidsByDomains leaves out domains
		// with no row, so the map for two domains has one entry.
		assertEquals(UID, mapping.getUidByName("usrnick"));
		assertEquals(Long.valueOf(UID), mapping.getUidsByDomains(new String[] { "usrdomain", "nobody17" }).get("usrdomain"));
		assertEquals(1, mapping.getUidsByDomains(new String[] { "usrdomain", "nobody17" }).size());
		assertEquals(UID, mapping.getUidByWeinumAndDomain("usrdomain"));
		assertEquals("917001", mapping.getUserWeiNum(UID));
		// Type 2 comes from the shard row's type column and ulevel 7 from its extra JSON.
		assertEquals(Integer.valueOf(2), mapping.getUserTypes(Arrays.asList(UID)).get(UID));
		assertEquals(Long.valueOf(7), mapping.getUsersULevels(Arrays.asList(UID)).get(UID));
		List<Tag> tags = mapping.getUserTags(UID);
		assertEquals(1, tags.size());
		assertEquals("usrtag", tags.get(0).getContent());
		assertTrue(mapping.getUserTags(OTHER_UID).isEmpty());
		// the proxy keeps the order of the names and drops the unknown ones
		SinaUserMappingService proxy = ctx.getBean("sinaUserMappingService", SinaUserMappingService.class);
		assertEquals(Arrays.asList(OTHER_UID, UID), proxy.getUidsByNames(new String[] { "usrtaken", "nobody17", "usrnick" }));
	}

	@Test
	public void nickChecksGoThroughTheMappingTheSafetyServiceAndTheLockedNicks() {
		UserCheckService check = ctx.getBean("userCheckService", UserCheckService.class);
		// A nick is available to the uid that already holds it, and a nick with no index row is
		// available as well.
		assertTrue(check.isNickAvailableWithException(UID, "usrnick", null, "127.0.0.1", 0, true));
		assertTrue(check.isNickAvailableWithException(UID, "usrfresh", null, "127.0.0.1", 0, true));
		// usrtaken belongs to OTHER_UID in the index, so asking for it as UID is refused as a
		// duplicate.
		assertNickRefused(check, "usrtaken", UserExcepFactor.E_DUPLICATED_NICK);
		// the stand-in content-safety service refuses a nick holding one of its keywords
		assertNickRefused(check, "usrbadword", UserExcepFactor.E_NICK_INVALID_LIMIT);
		// a school's name
		assertNickRefused(check, "北京大学", UserExcepFactor.E_NICK_INVALID_LIMIT);
		LockedNickStorage locked = ctx.getBean("lockedNickStorage", LockedNickStorage.class);
		// The lock is removed in finally, so a failed assertion doesn't leave the nick locked for
		// later runs.
		assertTrue(locked.addLockNick("usrlk"));
		try {
			// The mixed-case UsrLK matches the lower-case usrlk that was locked.
			assertTrue(check.isNickLocked("UsrLK"));
			assertNickRefused(check, "usrlk", UserExcepFactor.E_NICK_LOCKED);
		} finally {
			locked.deleteNick("usrlk");
		}
		assertFalse(check.isNickLocked("usrlk"));
	}

	@Test
	public void verifiedTypesAndTheNickChangeLimitLiveInRedis() {
		UserVerifiedService verified = ctx.getBean("userVerifiedService", UserVerifiedService.class);
		// Setting type 3 with level 2 reads back as "3.2" with the level and "3" without it, one
		// list entry per uid asked for.
		assertTrue(verified.setVerifiedType(UID, 3, 2));
		assertEquals(Collections.singletonList("3.2"), verified.getVerifiedTypeAndLevel(new long[] { UID }));
		assertEquals(Collections.singletonList("3"), verified.getVerifiedType(new long[] { UID }));
		UserMappingService mapping = ctx.getBean("userMappingService", UserMappingService.class);
		// getUsersIsVerified follows the same stored type: true after the set, false after the
		// removal.
		assertEquals(Boolean.TRUE, mapping.getUsersIsVerified(new long[] { UID }).get(UID));
		assertTrue(verified.removeVerifiedType(UID));
		assertEquals(Boolean.FALSE, mapping.getUsersIsVerified(new long[] { UID }).get(UID));

		// After a recorded change, the check returns 0 with true and 1 with false; OTHER_UID,
		// which has no recorded change, gets 1 even with true.
		verified.updateNickChangeInfo(UID);
		assertEquals(0, verified.checkNickChangedOpen(UID, true));
		assertEquals(1, verified.checkNickChangedOpen(UID, false));
		assertEquals(1, verified.checkNickChangedOpen(OTHER_UID, true));
	}

	@Test
	public void theBloomFilterRebuiltFromRedisPassesOnlyVerifiedUsers() {
		UserVerifiedService verified = ctx.getBean("userVerifiedService", UserVerifiedService.class);
		// UID is verified and OTHER_UID is not when the filter is built from Redis, so the built
		// filter takes in UID but not OTHER_UID.
		assertTrue(verified.setVerifiedType(UID, 5, 0));
		verified.removeVerifiedType(OTHER_UID);
		verified.buildBloomFilter();
		// The switch is static and global, so it is reset in finally even if an assertion fails.
		UserVerifiedBloomFilter.userVerifiedBloomFilterMT_SW.setValue(true);
		try {
			// With the filter on, a uid it rules out gets null and the others keep their Redis
			// type; there is one entry per input uid, duplicates included.
			assertEquals(Arrays.asList("5", null, "5"), verified.getVerifiedType(new long[] { UID, OTHER_UID, UID }));
			// trimBuleVerifiedUser drops UID, which is verified, and keeps OTHER_UID.
			assertTrue(Arrays.equals(new long[] { OTHER_UID }, verified.trimBuleVerifiedUser(new long[] { UID, OTHER_UID })));
		} finally {
			UserVerifiedBloomFilter.userVerifiedBloomFilterMT_SW.setValue(false);
			verified.removeVerifiedType(UID);
		}
	}

	@Test
	public void aShardWithoutAStoredBloomFilterLetsItsUidsThrough() {
		UserVerifiedService verified = ctx.getBean("userVerifiedService", UserVerifiedService.class);
		// Deleting the .bf key for THIRD_UID's split (the uid hashed over 8) leaves that shard
		// with no stored filter.
		ctx.getBean("userVerifiedRedisPort", JedisPort.class).del(ApiUtil.getHash4split(THIRD_UID, 8) + ".bf");
		assertTrue(verified.setVerifiedType(THIRD_UID, 5, 0));
		UserVerifiedBloomFilter.userVerifiedBloomFilterMT_SW.setValue(true);
		try {
			// no bits to set before a build, and nothing ruled out: the type comes from Redis
			assertFalse(ctx.getBean("userVerifiedBloomFilter", UserVerifiedBloomFilter.class).addVerifiedUser(THIRD_UID));
			assertEquals(Collections.singletonList("5"), verified.getVerifiedType(new long[] { THIRD_UID }));
		} finally {
			UserVerifiedBloomFilter.userVerifiedBloomFilterMT_SW.setValue(false);
			verified.removeVerifiedType(THIRD_UID);
		}
	}

	@Test
	public void aCachedUserIsNotOverwrittenWithAStaleCasToken() {
		UserStorage storage = ctx.getBean("userStorage", UserStorage.class);
		// The cached entry is removed first, so the CAS read starts from an empty entry.
		storage.deleteMc(UID);
		try {
			CasValue<SinaUser> read = storage.getSinaUserCas(UID);
			assertNotNull(read);
			// another writer stores the user after this read
			assertTrue(storage.set(read.getValue()));
			// The plain set changed the entry, so the token from the earlier read is stale and the
			// CAS set is refused; a fresh read's token is then accepted.
			assertFalse(storage.set(read.getValue(), read.getCasUnique()));
			CasValue<SinaUser> again = storage.getSinaUserCas(UID);
			assertTrue(storage.set(again.getValue(), again.getCasUnique()));
		} finally {
			storage.deleteMc(UID);
		}
	}

	/**
	 * Passes only if the check throws UserException with the given factor; a return of either true
	 * or false reaches fail, with the nick in the message.
	 */
	private static void assertNickRefused(UserCheckService check, String nick, Object factor) {
		try {
			check.isNickAvailableWithException(UID, nick, null, "127.0.0.1", 0, true);
			fail(nick + " was accepted");
		} catch (UserException e) {
			assertEquals(factor, e.getFactor());
		}
	}
}
