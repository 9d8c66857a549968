package cn.galvevio.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.dm.constant.DMStateVersionConstants;
import cn.galvevio.dm.dao.Mid2UUIDDao;
import cn.galvevio.dm.model.DMFriendType;
import cn.galvevio.dm.model.DMFriendsOpera;
import cn.galvevio.dm.model.DMFriendsOperaType;
import cn.galvevio.dm.model.DirectMessage;
import cn.galvevio.dm.processor.DirectMessageWriter;
import cn.galvevio.dm.service.DMBlockService;
import cn.galvevio.dm.service.DMFriendCommonService;
import cn.galvevio.dm.service.DmWhiteListService;
import cn.galvevio.dm.service.MsgStateSyncService;
import cn.galvevio.dm.storage.impl.FriendsOperaStorage;
import cn.galvevio.dm.storage.impl.Mid2UUIDStorage;
import cn.galvevio.dm.util.SwitchController;

/**
 * The DM jobs through dm.xml as the program loads it: the queue writer against the queue server, the
 * sharded DM tables with their memcached storages, and the blocks in Redis.
 */
public class DirectMessageTest {

	private static ClassPathXmlApplicationContext ctx;
	private static VikaCacheClient queue;
	private static final long UID = 1900000000L + System.currentTimeMillis() % 100000000L;

	@BeforeClass
	public static void start() {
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

	private static String take(String queueName) {
		return (String) queue.get(queueName);
	}

	@Test
	public void queueWriterWritesDmJson() {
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
		writer.addDirectMessage(dm, UID, "127.0.0.1");

		JSONObject msg = JSONObject.fromObject(take("dm_new"));
		assertEquals(97, msg.getInt("type"));
		assertEquals(dm.id, msg.getLong("apiId"));
		JSONObject info = msg.getJSONObject("info");
		assertEquals(UID, info.getLong("fromuid"));
		assertEquals(UID + 1, info.getLong("uid"));
		assertEquals("the queue gets the text escaped", "hello &quot;dm&quot;", info.getString("content"));
		assertEquals("the caller's text comes back unescaped", "hello \"dm\"", dm.text);

		writer.deleteDirectMessageFriends(UID, new long[] { 11, 12 }, new DMFriendType[] { DMFriendType.USER,
				DMFriendType.PUBLIC }, "app");
		JSONObject del = JSONObject.fromObject(take("dm_api"));
		assertEquals("[0,1]", del.getJSONArray("otheruid_types").toString());
	}

	@Test
	public void friendOperaOccupiesOnceAndKeepsTheNewest() {
		DMFriendCommonService service = (DMFriendCommonService) ctx.getBean("dmFriendCommonService");
		FriendsOperaStorage storage = (FriendsOperaStorage) ctx.getBean("friendsOperaStorage");
		storage.delete(UID);
		assertTrue(service.addDMFriendForOccupying(UID, UID + 2, DMFriendType.USER, 1000L));
		assertTrue(service.addDMFriendForOccupying(UID, UID + 3, DMFriendType.PUBLIC, 2000L));
		// an older time than the one stored changes nothing
		assertTrue(service.addDMFriendForOccupying(UID, UID + 2, DMFriendType.USER, 500L));

		List<DMFriendsOpera> operas = storage.getOperas(UID);
		assertEquals(2, operas.size());
		assertEquals(UID + 3, operas.get(0).otheruid);
		assertEquals(DMFriendType.PUBLIC, operas.get(0).friendType);
		assertEquals(DMFriendsOperaType.LOOKUP, operas.get(1).operaType);
		assertEquals(1000L, operas.get(1).time);
		// the same list again after the cache is dropped: read back from the table
		storage.delete(UID);
		assertEquals(2, storage.getOperas(UID).size());
	}

	@Test
	public void midAndUuidMapBothWays() {
		Mid2UUIDDao dao = (Mid2UUIDDao) ctx.getBean("mid2UUIDDao");
		Mid2UUIDStorage storage = (Mid2UUIDStorage) ctx.getBean("mid2uuidStorage");
		long mid = 2000000000000L + UID;
		long uuid = 3500000000000000L + UID;
		assertTrue(dao.saveMidToUUID(mid, uuid));
		assertTrue(dao.saveUUIDToMid(uuid, mid));
		assertEquals(uuid, storage.getUUIDByMid(mid));
		assertEquals(mid, storage.getMidByUUID(uuid));
		assertEquals(Long.valueOf(0), dao.getUUIDsByMids(new long[] { mid, mid + 1 }).get(mid + 1));
	}

	@Test
	public void stateVersionsOnlyWhileSwitchedOn() {
		MsgStateSyncService sync = (MsgStateSyncService) ctx.getBean("msgStateSyncService");
		SwitchController.MSG_STATE_VERSION_UPDATE_SWITCH.setValue(false);
		assertNull(sync.notifyStateChanged(UID));
		assertEquals(DMStateVersionConstants.STATE_VERSION_SWITCHER_OFF.get(), sync.getCurrentStateVersion(UID));
		SwitchController.MSG_STATE_VERSION_UPDATE_SWITCH.setValue(true);
		try {
			long[] first = sync.notifyStateChanged(UID);
			long[] second = sync.notifyStateChanged(UID);
			assertEquals("the previous version is the one set before", first[0], second[1]);
			assertEquals(second[0], sync.getCurrentStateVersion(UID));
		} finally {
			SwitchController.MSG_STATE_VERSION_UPDATE_SWITCH.setValue(false);
		}
	}

	@Test
	public void whiteListsReloadFromTheirFiles() throws Exception {
		DmWhiteListService whiteList = (DmWhiteListService) ctx.getBean("dmWhiteListService");
		File uids = new File(getClass().getClassLoader().getResource("dm/whiteuid.txt").toURI());
		File ips = new File(getClass().getClassLoader().getResource("dm/whiteip.txt").toURI());
		String oldUids = new String(Files.readAllBytes(uids.toPath()), "UTF-8");
		String oldIps = new String(Files.readAllBytes(ips.toPath()), "UTF-8");
		try {
			Files.write(uids.toPath(), (oldUids + UID + "\n").getBytes("UTF-8"));
			Files.write(ips.toPath(), (oldIps + "127.0.9.*\n").getBytes("UTF-8"));
			long until = System.currentTimeMillis() + 20000;
			while (!whiteList.isInWhiteUidList(UID) && System.currentTimeMillis() < until) {
				Thread.sleep(200);
			}
			assertTrue(whiteList.isInWhiteUidList(UID));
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
		blocks.deleteAllBlock(UID);
		assertFalse(blocks.isInBlockList(UID, UID + 5));
		assertTrue(blocks.setBlockUser(UID, UID + 5));
		assertTrue(blocks.isInBlockList(UID, UID + 5));
		assertTrue(blocks.getBlockList(UID).containsKey(UID + 5));
		assertTrue(blocks.deleteBlockUser(UID, UID + 5));
		assertFalse(blocks.isInBlockList(UID, UID + 5));
		assertNull(blocks.getBlockList(UID).get(UID + 5));
	}
}
