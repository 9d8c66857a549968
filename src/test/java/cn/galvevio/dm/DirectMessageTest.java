/*
 * Integration tests of the DM module, built from dmProc.xml. start() attaches a log4j appender
 * that copies the "api" logger's messages into LOG, which the queue-length test searches. It also
 * opens a separate queue client, which take() uses to read the messages the writer puts on the
 * queue. The tests share the context and a UID derived from the clock, so runs seldom reuse rows.
 * Tests that change static switches or white-list files put them back in finally blocks.
 */
package cn.galvevio.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.json.JSONObject;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.data.model.CardInfo;
import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.redis.balancer.JedisMSServer;
import cn.galvevio.api.user.service.UserService;
import cn.galvevio.dm.constant.DMConstants;
import cn.galvevio.dm.constant.DMStateVersionConstants;
import cn.galvevio.dm.dao.Mid2UUIDDao;
import cn.galvevio.dm.model.DMFriendType;
import cn.galvevio.dm.model.DMFriendsOpera;
import cn.galvevio.dm.model.DMFriendsOperaType;
import cn.galvevio.dm.model.DirectMessage;
import cn.galvevio.dm.processor.DirectMessageWriter;
import cn.galvevio.dm.processor.McqManager;
import cn.galvevio.dm.processor.McqProcessor;
import cn.galvevio.dm.service.DMBlockService;
import cn.galvevio.dm.service.DMCardParseService;
import cn.galvevio.dm.service.DMCounterRedisStorage;
import cn.galvevio.dm.service.DMFriendCommonService;
import cn.galvevio.dm.service.DmWhiteListService;
import cn.galvevio.dm.service.MsgStateSyncService;
import cn.galvevio.dm.service.PostSourceService;
import cn.galvevio.dm.storage.impl.FriendsOperaStorage;
import cn.galvevio.dm.storage.impl.Mid2UUIDStorage;
import cn.galvevio.dm.util.DmRpcUtil;
import cn.galvevio.dm.util.GroupChatRpcUtil;
import cn.galvevio.dm.util.SwitchController;
import cn.galvevio.groupchat.service.GroupChatService;

import com.weibo.api.appinfo.model.AppInfo;
import com.weibo.api.appinfo.service.AppInfoOptService;
import com.weibo.api.commons.memcache.CacheAble;

/**
 * The DM jobs through dm.xml as the program loads it: the queue writer against the queue server, the
 * sharded DM tables with their memcached storages, the blocks, counters and queue lengths in Redis, the post
 * sources from the app info service, and the RPC utilities' retries.
 */
public class DirectMessageTest {

	private static ClassPathXmlApplicationContext ctx;
	/**
	 * A second client on the same queue servers, used only to read what the beans write.
	 */
	private static VikaCacheClient queue;
	/**
	 * StringBuffer is synchronized: the appender runs on whichever thread logs, while a test
	 * thread reads the buffer.
	 */
	private static final StringBuffer LOG = new StringBuffer();
	/**
	 * The current millis modulo 10^8 is added to 1900000000, giving a uid from 1900000000 to
	 * 1999999999; for example, millis ending in 12345678 give 1912345678. Tests also use UID+1 to
	 * UID+5.
	 */
	private static final long UID = 1900000000L + System.currentTimeMillis() % 100000000L;

	@BeforeClass
	public static void start() {
		// The appender is added before the context starts, so messages logged by its background
		// jobs are captured too.
		Logger.getLogger("api").addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				LOG.append(event.getRenderedMessage()).append('\n');
			}

			public boolean requiresLayout() {
				return false;
			}

			public void close() {
			}
		});
		// the white lists checked every second, so that a change of their files shows within the test
		System.setProperty("dm.whitelist.reload.ms", "1000");
		// The property above is set first, so the beans read the 1000 ms interval when they are
		// built.
		ctx = new ClassPathXmlApplicationContext("dmProc.xml");
		queue = new VikaCacheClient();
		queue.setServerPort(System.getProperty("mcq.servers", "127.0.0.1:22201"));
		queue.init();
	}

	@AfterClass
	public static void stop() {
		queue.destroy();
		ctx.close();
	}

	/**
	 * Returns null once the queue is empty, which the drain loop in queueWriterWritesDmJson relies
	 * on.
	 */
	private static String take(String queueName) {
		return (String) queue.get(queueName);
	}

	@Test
	public void theStartUpHookMarksTheInitAndTurnsTheQueueReadsOn() {
		// Reads are switched off first, so the flag being true afterwards shows the new context
		// turned it on.
		McqManager.stopReadAll();
		// Building the context publishes a refresh event, which runs the start-up hook.
		ClassPathXmlApplicationContext readers = new ClassPathXmlApplicationContext("module/applicationContextMqProc.xml");
		try {
			assertTrue(McqProcessor.isSystemInitSuccess());
			assertTrue(McqManager.IS_ALL_READ.get());
			// an event other than a refresh runs no job
			McqManager.stopReadAll();
			// start() publishes a start event, not a refresh, so the flag must stay false.
			readers.start();
			assertFalse(McqManager.IS_ALL_READ.get());
			readers.publishEvent(new ContextRefreshedEvent(readers));
			// On failure, the message is McqManager.status().
			assertTrue(McqManager.status(), McqManager.IS_ALL_READ.get());
		} finally {
			readers.close();
		}
	}

	@Test
	public void queueWriterWritesDmJson() {
		// Drains both queues, so the takes below read this test's messages and not leftovers.
		while (take("dm_new") != null || take("dm_api") != null) {
		}
		DirectMessage dm = new DirectMessage();
		dm.sender = new SinaUser();
		dm.sender.id = UID;
		dm.recipient = new SinaUser();
		dm.recipient.id = UID + 1;
		dm.postSource = new PostSource();
		dm.postSource.id = 7;
		dm.text = "hello \"dm\"";
		DirectMessageWriter writer = (DirectMessageWriter) ctx.getBean("directMessageMcqWriter");
		// The writer assigns dm.id, which the queued message must carry as apiId.
		writer.addDirectMessage(dm, UID, "127.0.0.1");

		JSONObject msg = JSONObject.fromObject(take("dm_new"));
		assertEquals(97, msg.getInt("type"));
		assertEquals(dm.id, msg.getLong("apiId"));
		JSONObject info = msg.getJSONObject("info");
		assertEquals(UID, info.getLong("fromuid"));
		assertEquals(UID + 1, info.getLong("uid"));
		// The queued content has its quotes escaped as entities.
		assertEquals("the queue gets the text escaped", "hello &quot;dm&quot;", info.getString("content"));
		assertEquals("the caller's text comes back unescaped", "hello \"dm\"", dm.text);

		// Two friends with types USER and PUBLIC; the delete message lists their types as 0 and 1
		// in the same order.
		writer.deleteDirectMessageFriends(UID, new long[] { 11, 12 }, new DMFriendType[] { DMFriendType.USER,
				DMFriendType.PUBLIC }, "app");
		JSONObject del = JSONObject.fromObject(take("dm_api"));
		assertEquals("[0,1]", del.getJSONArray("otheruid_types").toString());
	}

	@Test
	public void friendOperaOccupiesOnceAndKeepsTheNewest() {
		DMFriendCommonService service = (DMFriendCommonService) ctx.getBean("dmFriendCommonService");
		FriendsOperaStorage storage = (FriendsOperaStorage) ctx.getBean("friendsOperaStorage");
		// Clears the cached operations for UID before the test adds its own.
		storage.delete(UID);
		assertTrue(service.addDMFriendForOccupying(UID, UID + 2, DMFriendType.USER, 1000L));
		assertTrue(service.addDMFriendForOccupying(UID, UID + 3, DMFriendType.PUBLIC, 2000L));
		// an older time than the one stored changes nothing
		assertTrue(service.addDMFriendForOccupying(UID, UID + 2, DMFriendType.USER, 500L));

		List<DMFriendsOpera> operas = storage.getOperas(UID);
		assertEquals(2, operas.size());
		// The entry with the later time (2000) comes first.
		assertEquals(UID + 3, operas.get(0).otheruid);
		assertEquals(DMFriendType.PUBLIC, operas.get(0).friendType);
		assertEquals(DMFriendsOperaType.LOOKUP, operas.get(1).operaType);
		// The entry for UID+2 keeps time 1000, because the call with 500 was older.
		assertEquals(1000L, operas.get(1).time);
		// the same list again after the cache is dropped: read back from the table
		storage.delete(UID);
		assertEquals(2, storage.getOperas(UID).size());
	}

	@Test
	public void midAndUuidMapBothWays() {
		Mid2UUIDDao dao = (Mid2UUIDDao) ctx.getBean("mid2UUIDDao");
		Mid2UUIDStorage storage = (Mid2UUIDStorage) ctx.getBean("mid2uuidStorage");
		// Offsetting by UID makes the mid and uuid differ from run to run.
		long mid = 2000000000000L + UID;
		long uuid = 3500000000000000L + UID;
		assertTrue(dao.saveMidToUUID(mid, uuid));
		assertTrue(dao.saveUUIDToMid(uuid, mid));
		assertEquals(uuid, storage.getUUIDByMid(mid));
		assertEquals(mid, storage.getMidByUUID(uuid));
		// A mid with no mapping comes back as 0, not as a missing entry.
		assertEquals(Long.valueOf(0), dao.getUUIDsByMids(new long[] { mid, mid + 1 }).get(mid + 1));
	}

	@Test
	public void stateVersionsOnlyWhileSwitchedOn() {
		MsgStateSyncService sync = (MsgStateSyncService) ctx.getBean("msgStateSyncService");
		SwitchController.MSG_STATE_VERSION_UPDATE_SWITCH.setValue(false);
		// While the switch is off, notifying returns null and the current version is the
		// switched-off constant.
		assertNull(sync.notifyStateChanged(UID));
		assertEquals(DMStateVersionConstants.STATE_VERSION_SWITCHER_OFF.get(), sync.getCurrentStateVersion(UID));
		SwitchController.MSG_STATE_VERSION_UPDATE_SWITCH.setValue(true);
		try {
			// Each notify returns the new version at index 0 and the previous one at index 1, so
			// second[1] equals first[0].
			long[] first = sync.notifyStateChanged(UID);
			long[] second = sync.notifyStateChanged(UID);
			assertEquals("the previous version is the one set before", first[0], second[1]);
			assertEquals(second[0], sync.getCurrentStateVersion(UID));
		} finally {
			// Switched back off, so other tests see the switch as this test found it at its start.
			SwitchController.MSG_STATE_VERSION_UPDATE_SWITCH.setValue(false);
		}
	}

	@Test
	public void whiteListsReloadFromTheirFiles() throws Exception {
		DmWhiteListService whiteList = (DmWhiteListService) ctx.getBean("dmWhiteListService");
		// The files are found on the class path; writing to them requires that they are plain
		// files on disk.
		File uids = new File(getClass().getClassLoader().getResource("dm/whiteuid.txt").toURI());
		File ips = new File(getClass().getClassLoader().getResource("dm/whiteip.txt").toURI());
		// The original contents are kept so the finally block can restore them.
		String oldUids = new String(Files.readAllBytes(uids.toPath()), "UTF-8");
		String oldIps = new String(Files.readAllBytes(ips.toPath()), "UTF-8");
		try {
			Files.write(uids.toPath(), (oldUids + UID + "\n").getBytes("UTF-8"));
			Files.write(ips.toPath(), (oldIps + "127.0.9.*\n").getBytes("UTF-8"));
			// Waits at most 20 seconds for both reloads.
			long until = System.currentTimeMillis() + 20000;
			// each file reloads on its own tick: wait for both
			while (!(whiteList.isInWhiteUidList(UID) && whiteList.isInWhiteIpList("127.0.9.40")) && System.currentTimeMillis() < until) {
				Thread.sleep(200);
			}
			assertTrue(whiteList.isInWhiteUidList(UID));
			// Only the appended uid is added; its neighbour stays outside the list.
			assertFalse(whiteList.isInWhiteUidList(UID + 1));
			assertTrue("a * segment matches", whiteList.isInWhiteIpList("127.0.9.40"));
			assertFalse(whiteList.isInWhiteIpList("127.0.8.40"));
		} finally {
			Files.write(uids.toPath(), oldUids.getBytes("UTF-8"));
			Files.write(ips.toPath(), oldIps.getBytes("UTF-8"));
		}
	}

	@Test
	public void blocksInRedis() {
		DMBlockService blocks = (DMBlockService) ctx.getBean("dmBlockService");
		// Clears UID's block list, so the first check starts empty.
		blocks.deleteAllBlock(UID);
		assertFalse(blocks.isInBlockList(UID, UID + 5));
		assertTrue(blocks.setBlockUser(UID, UID + 5));
		assertTrue(blocks.isInBlockList(UID, UID + 5));
		// The block list is a map keyed by blocked uid.
		assertTrue(blocks.getBlockList(UID).containsKey(UID + 5));
		assertTrue(blocks.deleteBlockUser(UID, UID + 5));
		assertFalse(blocks.isInBlockList(UID, UID + 5));
		assertNull(blocks.getBlockList(UID).get(UID + 5));
	}

	@Test
	public void unreadAndKeywordCounters() {
		DMCounterRedisStorage counters = (DMCounterRedisStorage) ctx.getBean("dmCounterRedisStorage");
		// Counter keys are the uid followed by a constant suffix.
		String unread = UID + DMConstants.UNREAD_COUNT_SUFFIX;
		String keyword = UID + DMConstants.DM_KEYWORD_COUNT;
		counters.delete(unread);
		counters.delete(keyword);
		assertNull(counters.get(unread));
		// incr on a missing key starts from 0: 1, then 2, then decr gives 1.
		assertEquals(Long.valueOf(1), counters.incr(unread));
		assertEquals(Long.valueOf(2), counters.incr(unread));
		assertEquals(Long.valueOf(1), counters.decr(unread));
		assertTrue(counters.set(keyword, 5L));
		// The third key was never set, so getMulti returns only two entries.
		Map<String, Long> both = counters.getMulti(new String[] { unread, keyword, UID + DMConstants.PUB_KEYWORD_COUNT });
		assertEquals(Long.valueOf(1), both.get(unread));
		assertEquals(Long.valueOf(5), both.get(keyword));
		assertEquals("a counter never set is left out", 2, both.size());
	}

	@Test
	public void queueLengthsLogged() throws Exception {
		JedisMSServer redis = (JedisMSServer) ctx.getBean("dmRedisQ");
		// Pushes two items, so the logged length of this key should be 2.
		String key = "dm.redisq.1"; // dm.redisq.prefix + 1
		redis.del(key);
		redis.rpush(key, "a");
		redis.rpush(key, "b");
		try {
			long until = System.currentTimeMillis() + 40000;
			// Waits up to 40 seconds for the periodic job to log the queue lengths.
			while (LOG.indexOf("redisQName:dm_redisq") < 0 && System.currentTimeMillis() < until) {
				Thread.sleep(500);
			}
			// The message is searched for the quoted key followed by :2. On failure, the whole log
			// is shown.
			assertTrue(LOG.toString(), LOG.indexOf("\"" + key + "\":2") > 0);
		} finally {
			redis.del(key);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void postSourcesOfKnownAndUnknownApps() {
		AppInfoOptService opt = ctx.getBean(AppInfoOptService.class);
		CacheAble<String> mc = (CacheAble<String>) ctx.getBean("appinfoMemCache");
		// Removes the app and its cached entries from earlier runs, including the unknown app
		// 181899.
		opt.deleteAppInfo(1818000001L);
		mc.delete("app.i.181801");
		mc.delete("app.i.181899");
		opt.addAppInfo(new AppInfo(181801, 1818000001L, 0L, "DM Client", "http://127.0.0.1/181801", "s181801", 0, "",
				1, 0, new Date()));
		PostSourceService sources = (PostSourceService) ctx.getBean("dmPostSourceService");
		// A known app yields a post source with the app's id and name.
		PostSource known = sources.getPostSource(181801);
		assertEquals(181801, known.id);
		assertEquals("DM Client", known.name);
		// An unknown app id yields the shared default instance itself, as assertSame checks.
		assertSame(PostSource.defaultPostSource, sources.getPostSource(181899));
	}

	/** A service whose calls fail the first {@code failures} times, then go to {@code target}. */
	@SuppressWarnings("unchecked")
	private static <T> T failing(Class<T> type, final Object target, final int failures, final AtomicInteger calls) {
		// A JDK proxy for the interface. The shared counter is incremented on every call; calls up
		// to the failure count throw, and later calls are forwarded to target by reflection.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (calls.incrementAndGet() <= failures) {
					throw new IllegalStateException("call " + calls.get() + " fails");
				}
				return method.invoke(target, args);
			}
		});
	}

	@Test
	public void rpcUtilitiesRetryThenGiveUp() {
		UserService users = (UserService) ctx.getBean("userService");
		AtomicInteger calls = new AtomicInteger();
		// The expected user is read without the proxy and may be null; the comparison below
		// compares ids and allows for null.
		SinaUser expected = users.getBareSinaUser(UID, true);
		// With one planned failure, the utility retries once and the second call reaches the real
		// service.
		SinaUser got = DmRpcUtil.getBareSinaUser(UID, true, failing(UserService.class, users, 1, calls));
		assertEquals("one failure, then the real call", 2, calls.get());
		assertEquals(expected == null ? null : expected.id, got == null ? null : got.id);

		calls.set(0);
		try {
			// Nine failures are planned, but the utility stops after three attempts and rethrows
			// the third exception.
			GroupChatRpcUtil.getGroupChats(Arrays.asList(1L, 2L), failing(GroupChatService.class, null, 9, calls));
			fail("the third failure reaches the caller");
		} catch (IllegalStateException e) {
			assertEquals("call 3 fails", e.getMessage());
			assertEquals(3, calls.get());
		}
	}

	@Test
	public void cardsOfDmsThatAreOneLink() {
		DMCardParseService cards = ctx.getBean("dmCardParseService", DMCardParseService.class);
		DirectMessage page = new DirectMessage();
		// A text that is only the page link gets one card.
		page.text = "http://weibo.com/p/1005051816100121";
		DirectMessage sentence = new DirectMessage();
		sentence.text = "see http://weibo.com/p/1005051816100121";
		DirectMessage other = new DirectMessage();
		other.text = "http://example.com/x";
		// Texts with other words around the link, or with links to another host, get no card and
		// keep cardInfos null.
		assertTrue(cards.transferText2Card(UID, "app", Arrays.asList(page, sentence, other)));
		assertEquals(1, page.cardInfos.size());
		CardInfo card = page.cardInfos.iterator().next();
		assertEquals("http://weibo.com/p/1005051816100121", card.urlOriginal);
		// The card carries the original URL, a page id and an object id made from 1022 and that
		// page id.
		assertEquals("1816100121", card.pageId);
		assertEquals("1022:1816100121", card.objectId);
		assertNull(sentence.cardInfos);
		assertNull(other.cardInfos);
	}
}
