/*
 * Loads the resource, application, user-service and data-service-user contexts once for the class
 * and fetches services from it by bean name: counters, last status ids, comment reminds, the 360
 * plugin state in memcached, members and feed configuration. Each test first resets the keys it
 * relies on, by zeroing or deleting them, so reruns over the shared stores start from a known
 * state. The private status helper builds a minimal Status carrying only an id and the author's
 * uid.
 */
package cn.galvevio.api.data.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.data.dao.FeedConfigDao;
import cn.galvevio.api.data.model.FeedConfig;
import cn.galvevio.api.data.Push360Pulgin;
import cn.galvevio.api.data.service.impl.UserLastStatusIdServiceImpl;
import cn.galvevio.api.members.service.MembersService;

import com.weibo.api.commons.memcache.MemCacheTemplate;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The 001_cn data services of dataService.xml as the program joins them (dataService.xml leans on graph.xml and
 * userServices.xml; dataServiceUsers.xml on userServices.xml and weiservice.xml),
 * over the real Redis and memcached.
 * Ids of this test: uids 18160000xx, 19282502xx, statuses 34000000181600xx.
 */
public class DataServiceTest {

	/**
	 * Shared by all tests and closed once in stop, so the beans and their store connections are
	 * built only once per class.
	 */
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

	@Test
	public void userCountersCountPerUser() {
		CounterService counters = ctx.getBean("counterService", CounterService.class);
		long uid = 1816000001L;
		// Zeroing first keeps the expected values below independent of earlier runs; uid + 10
		// serves as a second user for the batch read.
		counters.setCommentAttitudeToMeCounter(uid, 0);
		counters.setAttitudeToMeCounter(uid, 0);
		counters.setAttitudeToMeCounter(uid + 10, 0);

		// incr and decr return the new value, here 0 → 1 → 2 → 1.
		assertEquals(1, counters.incrCommentAttitudeToMeCounter(uid).intValue());
		assertEquals(2, counters.incrCommentAttitudeToMeCounter(uid).intValue());
		assertEquals(1, counters.decrCommentAttitudeToMeCounter(uid).intValue());
		assertEquals(1, counters.getCommentAttitudeToMeCounter(uid).intValue());
		// the comment attitudes are kept apart from the status attitudes of the same user
		assertEquals(0, counters.getAttitudeToMeCounter(uid).intValue());

		counters.incrAttitudeToMeCounter(uid + 10);
		// The batch read returns a map keyed by uid. uid's status-attitude counter was zeroed and
		// never incremented, so it reads 0, while uid + 10 got one incr.
		Map<Long, Integer> batch = counters.getAttitudeToMeCounters(new long[] { uid, uid + 10 });
		assertEquals(0, batch.get(uid).intValue());
		assertEquals(1, batch.get(uid + 10).intValue());
	}

	@Test
	public void lastStatusIdKeepsTheNewestPublicStatus() {
		UserLastStatusIdServiceImpl lastIds = ctx.getBean("userLastStatusIdService", UserLastStatusIdServiceImpl.class);
		long uid = 1816000002L;
		// delStatus(uid) clears the stored id, and a user with none reads as -1.
		lastIds.delStatus(uid);
		assertEquals(-1, lastIds.getLastStatus(uid));

		lastIds.addStatus(status(uid, 3400000018160010L));
		// An update with an older id (…005 after …010) leaves …010 in place, while a newer one
		// (…020) replaces it.
		lastIds.updateStatus(status(uid, 3400000018160005L));
		assertEquals(3400000018160010L, lastIds.getLastStatus(uid));
		lastIds.updateStatus(status(uid, 3400000018160020L));
		assertEquals(3400000018160020L, lastIds.getLastStatus(uid));

		// Deleting a status other than the stored one keeps the stored id. Deleting the stored one
		// gives -1 rather than falling back to an earlier id.
		lastIds.delStatus(status(uid, 3400000018160010L));
		assertEquals(3400000018160020L, lastIds.getLastStatus(uid));
		lastIds.delStatus(status(uid, 3400000018160020L));
		assertEquals(-1, lastIds.getLastStatus(uid));
	}

	@Test
	public void commonCommentRemindsOncePerUserAndStatus() {
		CommonCommentRemindService reminds = ctx.getBean("commonCommentRemindService", CommonCommentRemindService.class);
		long uid = 1816000003L;
		// The clock's last three digits pick the status id for each run, and statusId + 1000 is a
		// second status of the same user.
		long statusId = 3400000018160000L + (System.currentTimeMillis() % 1000);
		// remind is true for the first call on a user and status pair and false for a repeat of
		// the same pair.
		assertTrue(reminds.remind(uid, statusId));
		assertFalse(reminds.remind(uid, statusId));
		assertTrue(reminds.remind(uid, statusId + 1000));
	}

	@Test
	public void the360PluginStateOfTwoUsersInMemcached() {
		Push360Pulgin plugin = ctx.getBean("push360Pulgin", Push360Pulgin.class);
		// The state is kept as one Byte per user under uid + ".r360". Deleting both keys puts both
		// users at non_exist.
		MemCacheTemplate<Byte> cache = ctx.getBean("commonMemCache", MemCacheTemplate.class);
		long uid = 1928250201L;
		cache.delete(uid + ".r360");
		cache.delete((uid + 1) + ".r360");
		assertEquals(Push360Pulgin.STATE.non_exist, plugin.checkUserState(uid));

		// For an absent user, checkAndInitUserState writes init (stored as byte 0) and returns it.
		// For a user whose state is already set, it returns that state.
		assertEquals(Push360Pulgin.STATE.init, plugin.checkAndInitUserState(uid));
		assertEquals(Byte.valueOf((byte) 0), cache.get(uid + ".r360"));
		plugin.changeUserState(uid + 1, Push360Pulgin.STATE.recommended);
		assertEquals(Push360Pulgin.STATE.recommended, plugin.checkAndInitUserState(uid + 1));
		// checkUserState only reads, so after the init above it reports init.
		assertEquals(Push360Pulgin.STATE.init, plugin.checkUserState(uid));
		// a state without a user is left out
		plugin.changeUserState(0, Push360Pulgin.STATE.recommended);
		assertEquals(Push360Pulgin.STATE.non_exist, plugin.checkUserState(0));
	}

	@Test
	public void membersKeepTypeRankAndTopComments() {
		MembersService members = ctx.getBean("membersService", MembersService.class);
		String uid = "1816000004";
		// Type and rank 0, 0 put the user outside membership before the checks.
		members.setUserTypeRank(uid, 0, 0);
		assertFalse(members.isMember(uid));
		// becoming a member grants the top comment, leaving takes it back
		assertTrue(members.setUserTypeRank(uid, 12, 5));
		assertTrue(members.isMember(uid));
		assertEquals(5, members.getUserTypeRank(uid).getRank());
		assertTrue(members.isTopComment(uid));
		// With type 14 and rank 0, isMember is false, yet isMemberWithThrows is true, so the two
		// checks judge this type differently.
		members.setUserTypeRank(uid, 14, 0);
		assertFalse(members.isMember(uid));
		assertTrue(members.isMemberWithThrows(uid));
		assertFalse(members.isTopComment(uid));
	}

	@Test
	public void feedStrategySettingsByTypeAndName() {
		FeedConfigDao settings = ctx.getBean("feedConfigDao", FeedConfigDao.class);
		// Saving the same type and name again overwrites the value, so the later "on" is read
		// back. "ratio" is a separate name under the same type.
		assertTrue(settings.saveConfiguration(new FeedConfig("i1893", "hot", "off")));
		assertTrue(settings.saveConfiguration(new FeedConfig("i1893", "hot", "on")));
		assertTrue(settings.saveConfiguration(new FeedConfig("i1893", "ratio", "30")));
		assertEquals("on", settings.getValueByTypeAndName("i1893", "hot"));
		assertEquals("30", settings.getValueByTypeAndName("i1893", "ratio"));
		// no name asked: nothing
		assertNull(settings.getValueByTypeAndName("i1893", null));
	}

	/**
	 * Fills only what the last-status service reads in these tests: the status id and the author's
	 * uid.
	 */
	private static Status status(long uid, long id) {
		Status status = new Status();
		status.id = id;
		status.author = new SinaUser();
		status.author.id = uid;
		return status;
	}
}
