/*
 * Drives three status stores through one Spring context. Timeline rows are written with the Andes
 * switch off and read back through the member export; trash indexes live in Redis; hot-comment
 * ranks are a scored set with a separate filtered-status flag. Each test first clears the rows or
 * keys it owns for its fixed uid or status id, so reruns start empty. The switch flipped here is
 * restored in finally.
 */
package com.weibo.api.data.status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.redis.balancer.JedisPort;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.weibo.api.data.status.component.HotRankMember;
import com.weibo.api.data.status.component.HotRankStorage;
import com.weibo.api.data.status.model.TrashStatusIndex;
import com.weibo.api.data.status.service.MemberStatusService;
import com.weibo.api.data.status.service.UserStatusTrashService;
import com.weibo.api.status.service.FeedStorageService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * status.xml's member statuses (a timeline exported from the month tables), status trash and hot comment ranks,
 * against MariaDB and Redis. Ids are of 2019 (below the 4500000000000000 the code takes as valid).
 */
public class MemberTrashHotRankTest {

	/**
	 * A fixed uid shared by all three tests.
	 */
	private static final long UID = 1999000114L;

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "status.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	private static long id(String date) throws Exception {
		// Builds the id for a minute, parsed in the JVM's default time zone, plus 14. Statuses
		// built from it get their date back through getDateFromId.
		return UuidHelper.getIdByDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date)) + 14;
	}

	@Test
	public void memberTimelineExportedFromTheMonthTables() throws Exception {
		long id1 = id("2019-04-10 09:00");
		long id2 = id("2019-06-20 18:00");
		long id3 = id("2019-06-21 18:00");
		JdbcTemplate jt = context.getBean("statusJdbcTemplate", JdbcTemplate.class);
		// Clears the uid's rows in both month tables of all eight databases, so earlier runs add
		// no ids to the export.
		for (int db = 0; db < 8; db++) {
			for (String month : new String[] { "201904", "201906" }) {
				jt.update("delete from status_timeline_v2_" + db + ".timeline_" + month + " where uid=?", UID);
			}
		}
		FeedStorageService feeds = context.getBean("feedStorageService", FeedStorageService.class);
		// with the Andes write switch off the timeline goes to the month tables
		Switcher andesWrite = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
				.getSwitcher("feature.db.timeline.andes.write");
		andesWrite.setValue(false);
		try {
			for (long id : new long[] { id1, id2, id3 }) {
				Status status = new Status();
				status.id = id;
				status.mid = String.valueOf(id);
				status.author = new SinaUser();
				status.author.id = UID;
				status.postSource = new PostSource(14, "test", "");
				status.created_at = UuidHelper.getDateFromId(id);
				status.apiState = 2;
				// id1 falls in April and id2 and id3 in June, the two months cleared above.
				assertTrue(feeds.saveTimeline(status));
			}
		} finally {
			// Restored even when a save fails, so later writes in the JVM are unaffected.
			andesWrite.setValue(true);
		}
		MemberStatusService members = context.getBean("memberStatusService", MemberStatusService.class);
		// since_id and max_id are left out, at most count ids
		assertArrayEquals(new long[] { id2, id3 }, members.exportUserTimelineFromDb(UID, id1, id3 + 1, 10, 0));
		// Widening the lower bound to id1 - 1 admits id1 too, and count 1 caps the result at one
		// id.
		assertEquals(1, members.exportUserTimelineFromDb(UID, id1 - 1, id3 + 1, 1, 0).length);
	}

	@Test
	public void trashKeepsIndexesUntilRemoved() {
		// Deletes the uid's trash key in Redis so the list starts empty.
		context.getBean("statusBalancerRedis", JedisPort.class).del(UID + ".utsi");
		UserStatusTrashService trash = context.getBean("userStatusTrashService", UserStatusTrashService.class);
		for (long mid = 4000000000000001L; mid <= 4000000000000002L; mid++) {
			TrashStatusIndex index = new TrashStatusIndex();
			index.setMid(mid);
			index.setState(1);
			// The times differ by mid % 10, i.e. 1 and 2 ms after the base.
			index.setTime(1550000000000L + mid % 10);
			trash.save(UID, index);
		}
		assertEquals(2, trash.list(UID).size());
		trash.remove(UID, 4000000000000001L);
		// Removing a mid that was never saved is expected to change nothing.
		trash.remove(UID, 4000000000000009L);
		List<TrashStatusIndex> left = trash.list(UID);
		assertEquals(1, left.size());
		assertEquals(4000000000000002L, left.get(0).getMid());
	}

	@Test
	public void hotCommentsRankedByScore() {
		HotRankStorage ranks = context.getBean("hotRankStorage", HotRankStorage.class);
		long statusId = 4000000000000114L;
		// Clears the rank set so members from earlier runs do not shift the order.
		ranks.delete(statusId, "hot");
		ranks.add(statusId, "hot", new HotRankMember(4000000000000201L, UID).toByte(), 3);
		ranks.add(statusId, "hot", new HotRankMember(4000000000000202L, UID).toByte(), 5);
		// A bare id string with no uid is still read back as a member with cid 203.
		ranks.add(statusId, "hot", "4000000000000203".getBytes(), 1);
		// 201 goes from 3 to 7, above 202's 5, which gives the order 201, 202, 203 and a top score
		// of 7.
		assertTrue(ranks.increase(statusId, "hot", new HotRankMember(4000000000000201L, UID).toByte(), 4));

		List<HotRankMember> top = ranks.getHotRanksDesc(statusId, "hot");
		assertEquals(Arrays.asList(4000000000000201L, 4000000000000202L, 4000000000000203L),
				Arrays.asList(top.get(0).getCid(), top.get(1).getCid(), top.get(2).getCid()));
		assertEquals(UID, top.get(0).getUid());
		assertEquals(7, ranks.getTopScore(statusId, "hot", true), 0);

		// trimming keeps the hottest
		assertTrue(ranks.trim(statusId, "hot", 2));
		assertEquals(2, ranks.count(statusId, "hot"));
		// With arguments 2 and 1, the first member returned is 202, the second-ranked.
		assertEquals(4000000000000202L, ranks.getHotRanksDesc(statusId, "hot", 2, 1).get(0).getCid());

		// Deleted first so addFilteredStatus returns true even after an earlier run that failed.
		ranks.deleteFilteredStatus(statusId);
		assertTrue(ranks.addFilteredStatus(statusId));
		assertTrue(ranks.existFilteredStatus(statusId));
		assertTrue(ranks.deleteFilteredStatus(statusId));
		assertFalse(ranks.existFilteredStatus(statusId));
		ranks.delete(statusId, "hot");
	}
}
