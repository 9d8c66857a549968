package cn.galvevio.api.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;
import cn.galvevio.api.user.model.ModifiedWeiboUser;
import cn.galvevio.api.user.model.WeiboUser;
import cn.galvevio.api.user.service.UserCheckService;
import cn.galvevio.api.user.service.UserMappingService;
import cn.galvevio.api.user.service.UserService;

import com.weibo.api.commons.memcache.MemCacheTemplate;
import com.weibo.api.util.statlog.LogRecord;

/**
 * The user info job (UserServiceImpl) through the program's Spring XML (platform.xml and
 * userServices.xml), against MariaDB, memcached, Redis and the queue stand-in of the message bus.
 * Rows and keys use uid 9170000031.
 */
public class UserInfoServiceTest {

	private static final long UID = 9170000031L;
	private static final long TRIGGER_UID = 9170000032L;

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "platform.xml", "userServices.xml");
		JdbcTemplate jdbc = ctx.getBean("userJdbcTemplate", JdbcTemplate.class);
		ShardingPolicy policy = ctx.getBean("newUserShardingPolicy", ShardingPolicy.class);
		MemCacheTemplate<?> mc = ctx.getBean("userMcTemplate", MemCacheTemplate.class);
		for (long uid : new long[] { UID, TRIGGER_UID }) {
			jdbc.update("delete from user_idx.user_idx where uid=?", uid);
			jdbc.update("delete from " + policy.getTableName(uid) + " where uid=?", uid);
			ctx.getBean("userService", UserService.class).clearCache(uid);
		}
		for (String key : new String[] { "i17info.mn2u", "i17infodom.sd2u", "i17infonew.sd2u", "i17trig.mn2u", "i17trignew.mn2u" }) {
			mc.delete(key);
		}
		jdbc.update("insert into user_idx.user_idx (uid, unick, domain) values (?,?,?)", UID, "i17info", "i17infodom");
		jdbc.update("insert into user_idx.user_idx (uid, unick) values (?,?)", TRIGGER_UID, "i17trig");
		for (long uid : new long[] { UID, TRIGGER_UID }) {
			String nick = uid == UID ? "I17Info" : "I17Trig";
			jdbc.update("insert into " + policy.getTableName(uid)
					+ " (uid, level, nick, unick, domain, settings, other, extra, reg_time, update_time) values (?,?,?,?,?,?,?,?,now(),now())",
					uid, 2, nick, nick.toLowerCase(), uid == UID ? "i17infodom" : "", "{}", "{}", "{}");
		}
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void usersAreReadAndTheirDomainChangeMovesTheMapping() {
		UserService users = ctx.getBean("userService", UserService.class);
		SinaUser user = users.getSinaUser(UID);
		assertEquals("I17Info", user.screen_name);
		assertEquals("i17infodom", user.domain);
		assertEquals(UID, users.getUidByScreenName("i17info"));

		ModifiedWeiboUser change = new ModifiedWeiboUser(UID, new LogRecord());
		change.setDomain("i17infonew");
		assertTrue(users.modifyUserInfo(change, UID));
		assertEquals("i17infonew", users.getSinaUser(UID).domain);
		UserMappingService mapping = ctx.getBean("userMappingService", UserMappingService.class);
		assertEquals(UID, mapping.getUidByDomain("i17infonew"));
	}

	@Test
	public void theTriggerQueueHandlerRebuildsTheCachedUserAndTheNickMapping() {
		UserService users = ctx.getBean("userService", UserService.class);
		JdbcTemplate jdbc = ctx.getBean("userJdbcTemplate", JdbcTemplate.class);
		ShardingPolicy policy = ctx.getBean("newUserShardingPolicy", ShardingPolicy.class);
		assertEquals("I17Trig", users.getSinaUser(TRIGGER_UID).screen_name);
		WeiboUser oldUser = users.getWeiboUserFromMasterDb(TRIGGER_UID);
		// the row changes as another writer changes it; the trigger queue hands on the rows before and after
		jdbc.update("update " + policy.getTableName(TRIGGER_UID)
				+ " set nick='I17TrigNew', unick='i17trignew', update_time=date_add(now(), interval 5 second) where uid=?", TRIGGER_UID);
		WeiboUser newUser = users.getWeiboUserFromMasterDb(TRIGGER_UID);
		assertEquals("I17Trig", users.getSinaUser(TRIGGER_UID).screen_name);
		// the implementation takes the new row before the old one
		assertTrue(users.processUserCacheByNewMyTriggerQ(TRIGGER_UID, "user", "update", newUser, oldUser));
		assertEquals("I17TrigNew", users.getSinaUser(TRIGGER_UID).screen_name);
		assertEquals(TRIGGER_UID, ctx.getBean("userMappingService", UserMappingService.class).getUidByName("i17trignew"));
	}

	@Test
	public void nicksAreLockedAndUnlockedInRedis() {
		UserService users = ctx.getBean("userService", UserService.class);
		UserCheckService check = ctx.getBean("userCheckService", UserCheckService.class);
		assertEquals("{\"i17lk2\":true}", users.lockedNick(new String[] { "i17lk2" }));
		assertTrue(check.isNickLocked("i17lk2"));
		assertEquals("{\"i17lk2\":true}", users.unlockedNick(new String[] { "i17lk2" }));
		assertFalse(check.isNickLocked("i17lk2"));
	}
}
