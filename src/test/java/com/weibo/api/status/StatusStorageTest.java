/*
 * Writes status data through the storage services and DAOs of one Spring context into the live
 * databases and Redis, then reads it back through another bean and checks what comes out. The
 * start method builds the context and the two timeline ids once. It also deletes UID's rows from
 * the two month feed tables and two Redis keys, so that timelineInAndes sees exactly its own two
 * entries. The other tests each use a uid of their own and clear only that uid's month-count table
 * through clearTimeline. Every id is UuidHelper.getIdByDate of a chosen minute plus a small
 * offset, so getDateFromId maps it back to that minute's month.
 */
package com.weibo.api.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.FeedShardDao;
import cn.galvevio.api.data.dao.PageFeedDao;
import cn.galvevio.api.data.dao.StatusShardDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.PageFeedItem;
import cn.galvevio.api.data.model.StatusHelper;
import cn.galvevio.api.data.protobuf.TimelineMonthVectorWrapper.TimelineMonthVector;
import cn.galvevio.api.data.storage.StorageAble;

import com.weibo.api.data.status.service.StatusContentService;
import com.weibo.api.status.service.FeedStorageService;
import com.weibo.api.status.service.IdCreateService;
import com.weibo.api.status.service.IdMappingService;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The status storage jobs of status.xml against MariaDB and Redis: a user's timeline in the Andes
 * store, status content and the id/mid mapping in the sharded tables. Ids are of 2019 (below the
 * 4500000000000000 the code takes as valid); ids issued from today's clock fall outside that range.
 */
public class StatusStorageTest {

	/**
	 * Owner of the timeline rows that start clears; the month-count tests use other uids so they
	 * never touch this one.
	 */
	private static final long UID = 1999000014L;

	/**
	 * Shared by every test and closed once in stop; all beans come from it, so nothing works
	 * before start has run.
	 */
	private static ClassPathXmlApplicationContext context;

	/**
	 * Set in start from two fixed minutes plus 14, so they are the same on every run and land in
	 * the two month tables that start clears.
	 */
	private static long id1;
	private static long id2;

	@BeforeClass
	public static void start() throws Exception {
		context = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "status.xml");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		id1 = UuidHelper.getIdByDate(day.parse("2019-03-15 10:00")) + 14;
		id2 = UuidHelper.getIdByDate(day.parse("2019-11-02 08:30")) + 14;
		JdbcTemplate jt = context.getBean("statusJdbcTemplate", JdbcTemplate.class);
		// Removes UID's rows from the feed tables of the months id1 and id2 fall in, so the exact
		// size checks of timelineInAndes hold on a rerun.
		for (String month : new String[] { "201903", "201911" }) {
			jt.update("delete from andes_feed_0.feed_" + month + " where uid=?", UID);
		}
		JedisPort redis = context.getBean("andesRedis", JedisPort.class);
		// Drops UID's two Redis keys as well, so no value left under them by an earlier run is
		// read back.
		redis.del(UID + ".si1", UID + ".si2");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	/**
	 * Same construction as id1 and id2 but with offset 27, so an id built here never equals id1 or
	 * id2, even for the same minute.
	 */
	private static long id(String time) throws Exception {
		return UuidHelper.getIdByDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time)) + 27;
	}

	/** The month counts (timeline_si_XX) of a user of these tests (uids 18270001xx). */
	private static void clearTimeline(long uid) {
		// The uid's shard hash picks both the database (status_ plus getDbHash) and the table
		// suffix (timeline_si_ plus getTblHash), so the delete reaches the one table holding this
		// uid's month counts.
		DaoUtil.ShardDbTblHash hash = DaoUtil.getShardDbTblHash(uid);
		context.getBean("statusJdbcTemplate", JdbcTemplate.class).update("delete from status_" + hash.getDbHash()
				+ ".timeline_si_" + String.valueOf(hash.getTblHash()) + " where uid=?", uid);
	}

	/**
	 * Builds a minimal Status authored by UID whose mid is the id as text and whose created_at is
	 * decoded from the id, so it is stored in the month the id encodes. The text "andes " plus the
	 * id lets each read be matched to its id.
	 */
	private static Status status(long id, int vflag) {
		Status status = new Status();
		status.id = id;
		status.mid = String.valueOf(id);
		status.author = new SinaUser();
		status.author.id = UID;
		status.text = "andes " + id;
		status.vflag = vflag;
		status.postSource = new PostSource(14, "test", "");
		status.created_at = UuidHelper.getDateFromId(id);
		status.apiState = 2;
		return status;
	}

	@Test
	public void timelineInAndes() {
		FeedStorageService feeds = context.getBean("feedStorageService", FeedStorageService.class);
		assertTrue(feeds.saveTimeline(status(id1, 0)));
		assertTrue(feeds.saveTimeline(status(id2, 0)));

		List<Long> ids = new ArrayList<Long>();
		// Asks for the first 10 entries of UID's timeline; the test expects exactly id1 and id2,
		// which depends on the cleanup in start.
		for (IdFlag idFlag : feeds.getTailUserTimeline(UID, 0, 0, 0, 10)) {
			ids.add(idFlag.getId());
		}
		assertTrue(ids.toString(), ids.contains(id1) && ids.contains(id2));
		assertEquals(2, ids.size());

		// a deleted status (vflag 7) leaves the timeline
		Status deleted = status(id1, 7);
		// Rewrites the state of id1 with vflag 7; afterwards the same query is expected to return
		// only id2.
		assertTrue(feeds.updateTimelineState(deleted));
		ids.clear();
		for (IdFlag idFlag : feeds.getTailUserTimeline(UID, 0, 0, 0, 10)) {
			ids.add(idFlag.getId());
		}
		assertEquals(1, ids.size());
		assertEquals(id2, (long) ids.get(0));
	}

	@Test
	public void contentIdMappingAndCreationTime() {
		FeedStorageService feeds = context.getBean("feedStorageService", FeedStorageService.class);
		Status status = status(id2, 0);
		// Clears the content first so that saveContent writes the same id afresh on every run.
		feeds.deleteContent(id2);
		assertTrue(feeds.saveContent(status));
		Status read = feeds.getRawStatus(id2, false);
		assertNotNull(read);
		assertEquals(status.text, read.text);

		IdMappingService mapping = context.getBean("idMappingService", IdMappingService.class);
		// an old-style mid: ids of the uuid form are their own mids
		String mid = String.valueOf(UID + 5);
		// Removing the pair before saving it lets the same mid and id2 be saved again on every
		// run, after which getIdByMid must return id2.
		mapping.deleteMid(mid, id2);
		assertTrue(mapping.saveMid(mid, id2));
		assertEquals(String.valueOf(id2), context.getBean("statusShardDao", StatusShardDao.class).getIdByMid(mid));

		IdCreateService created = context.getBean("idCreateService", IdCreateService.class);
		// A round trip through IdCreateService: the Date stored for id2 must come back equal.
		created.set(id2, status.created_at);
		assertEquals(status.created_at, created.get(id2));
	}

	@Test
	public void contentMissedInMemcachedIsReadFromTheDatabase() throws Exception {
		FeedStorageService feeds = context.getBean("feedStorageService", FeedStorageService.class);
		StatusContentService contents = context.getBean("statusContentService", StatusContentService.class);
		// Three ids one day apart; missing is never saved anywhere.
		long first = id("2019-04-01 10:00"), second = id("2019-04-02 10:00"), missing = id("2019-04-03 10:00");
		// Both the stored content and the cache entry are removed, so gets must fall back to the
		// database for the two saved ids and finds nothing for the third.
		for (long id : new long[] { first, second, missing }) {
			feeds.deleteContent(id);
			contents.delFromCache(id);
		}
		assertTrue(feeds.saveContent(status(first, 0)));
		assertTrue(feeds.saveContent(status(second, 0)));

		Map<Long, Status> read = contents.gets(new long[] { first, second, missing });
		assertEquals("andes " + first, read.get(first).text);
		assertEquals("andes " + second, read.get(second).text);
		// a status in no table: none
		assertFalse(read.containsKey(missing));
		assertNull(contents.get(missing));
		// the ones read from the database are cached again
		assertEquals("andes " + second, contents.getFromCache(second).text);
	}

	@Test
	public void monthlyStatusCountsOfAUser() throws Exception {
		long uid = 1827000101L;
		clearTimeline(uid);
		FeedShardDao dao = context.getBean("feedShardDao", FeedShardDao.class);
		long march = id("2019-03-15 10:00"), november = id("2019-11-02 08:30");
		// Writes one month row per id. The assertions show that the last argument becomes the
		// month's count (2 and 3) and that the id becomes its min stat id.
		dao.updateTimelineSI(uid, UuidHelper.getDateFromId(march), march, 1, 2);
		dao.updateTimelineSI(uid, UuidHelper.getDateFromId(november), november, 0, 3);

		@SuppressWarnings("unchecked")
		StorageAble<byte[]> storage = context.getBean("timelineMonthDBStorage", StorageAble.class);
		// The storage returns protobuf bytes, parsed into TimelineMonthVector; months come newest
		// first, so index 0 is the later of the two months.
		TimelineMonthVector vector = TimelineMonthVector.parseFrom(storage.get(String.valueOf(uid)));
		assertEquals(uid, vector.getUid());
		assertEquals(2, vector.getMonthsCount());
		assertEquals(201911, vector.getMonths(0).getStatDate());
		assertEquals(3, vector.getMonths(0).getCount());
		assertEquals(november, vector.getMonths(0).getMinStatId());
		assertEquals(201903, vector.getMonths(1).getStatDate());
		assertEquals(2, vector.getMonths(1).getCount());
		// a user with no month counts: no vector
		clearTimeline(uid + 1);
		assertNull(storage.get(String.valueOf(uid + 1)));
	}

	@Test
	public void userStatusCountReadsAugustAndSeptember2011FromTheirTables() throws Exception {
		long uid = 1827000103L;
		clearTimeline(uid);
		FeedShardDao dao = context.getBean("feedShardDao", FeedShardDao.class);
		FeedStorageService feeds = context.getBean("feedStorageService", FeedStorageService.class);
		long may = id("2019-05-05 10:00");
		dao.updateTimelineSI(uid, UuidHelper.getDateFromId(may), may, 1, 2);
		// the month counts of 2019 (1 + 2) and the rows of 2011-08 and 2011-09 that earlier runs left
		int before = feeds.getUserStatusCountFrmDb(uid);
		assertTrue(String.valueOf(before), before >= 3);

		// statuses of their own each run (within one second of those months)
		long salt = System.nanoTime() % 4000000L;
		// The salt (below 4000000) makes these ids new on each run, so the count must rise by
		// exactly the rows added now. With the vflag 7 row left out, that is two.
		long[] ids = { id("2011-08-10 10:00") + salt, id("2011-09-10 10:00") + salt, id("2011-09-20 10:00") + salt };
		for (int i = 0; i < ids.length; i++) {
			// the third is deleted (vflag 7): not counted
			Status status = status(ids[i], i == 2 ? 7 : 0);
			status.author.id = uid;
			assertTrue(dao.saveTimeline(status));
		}
		assertEquals(before + 2, feeds.getUserStatusCountFrmDb(uid));
	}

	@Test
	public void allStatusesFromAnOffsetAcrossThreeMonths() throws Exception {
		long uid = 1827000105L;
		clearTimeline(uid);
		FeedShardDao dao = context.getBean("feedShardDao", FeedShardDao.class);
		// two statuses in each of August, September and October (the rows stay from run to run)
		for (String month : new String[] { "2019-08", "2019-09", "2019-10" }) {
			for (String day : new String[] { "-10 10:00", "-20 10:00" }) {
				Status status = status(id(month + day), 0);
				status.author.id = uid;
				dao.saveTimeline(status);
			}
			dao.updateTimelineSI(uid, UuidHelper.getDateFromId(id(month + "-10 10:00")), id(month + "-10 10:00"), 2, 2);
		}
		// all but the newest one
		List<IdFlag> ids = context.getBean("feedStorageService", FeedStorageService.class)
				.getAllUserTimelineIncludeNotShowAsc(uid, 1, 10);
		assertEquals(ids.toString(), 5, ids.size());
	}

	@Test
	public void aRecountedMonthCountReplacesTheStoredOne() throws Exception {
		long uid = 1827000109L;
		clearTimeline(uid);
		FeedShardDao dao = context.getBean("feedShardDao", FeedShardDao.class);
		long june = id("2019-06-10 10:00");
		Date month = UuidHelper.getDateFromId(june);
		dao.updateTimelineSI(uid, month, june, 3, 4);
		// what a failed decrement of the self count runs: the recount of a month with no timeline rows of this user
		Method reset = dao.getClass().getDeclaredMethod("resetTimelineSI", long.class, Date.class, long.class, int.class, int.class);
		reset.setAccessible(true);
		// Runs the recount with -1 and 1. The test then expects selfCount 0 and count 5, one more
		// than the 4 written above, in the first month row.
		reset.invoke(dao, uid, month, june, -1, 1);
		assertEquals(0, dao.getTimelineSI(uid, -1).get(0).getSelfCount());
		assertEquals(5, dao.getTimelineSI(uid, -1).get(0).getCount());
	}

	@Test
	public void timelineRowsReadWithTheApiStateOfTheirState() throws Exception {
		long uid = 1827000107L;
		FeedShardDao dao = context.getBean("feedShardDao", FeedShardDao.class);
		// one public status and one in the delete-related state 6 (the rows stay from run to run)
		long open = id("2019-07-10 10:00"), deleted = id("2019-07-20 10:00");
		for (long id : new long[] { open, deleted }) {
			Status status = status(id, 0);
			status.author.id = uid;
			// The delete-related mflag goes to one row and the checked mflag to the other; the
			// only difference between the two rows is this stored state.
			status.mflag = id == deleted ? StatusHelper.State.STATUS_DELRE : StatusHelper.State.STATUS_CHECKED;
			dao.saveTimeline(status);
		}
		Map<Long, Byte> apiStates = new HashMap<Long, Byte>();
		// Collects the apiState of each row by id. The test expects 3 for the checked row and 1
		// for the delete-related one.
		for (Status status : context.getBean("statusShardDao", StatusShardDao.class).getTimelineAll(uid,
				UuidHelper.getDateFromId(open))) {
			apiStates.put(status.id, status.apiState);
		}
		assertEquals(Byte.valueOf((byte) 3), apiStates.get(open));
		assertEquals(Byte.valueOf((byte) 1), apiStates.get(deleted));
	}

	@Test
	public void pageFeedsOfAnObjectBothWays() throws Exception {
		PageFeedDao pages = context.getBean("pageFeedDao", PageFeedDao.class);
		// an object id of its own each run (the counts a month add up)
		long oid = 4320000000000000L + System.nanoTime() % 1000000000L * 1000;
		Status first = status(id("2019-06-01 10:00"), 0), second = status(id("2019-07-01 10:00"), 0);
		// The added ids are the status ids plus 1; they come back as recommendId in the reads
		// below.
		long firstAdded = first.id + 1, secondAdded = second.id + 1;
		assertTrue(pages.insert(oid, first, firstAdded));
		assertTrue(pages.insert(oid, second, secondAdded));
		// an object id that is no status-style id: nothing written
		assertFalse(pages.insert(12345L, first, firstAdded));

		// Newest first: the later status comes back at index 0 with its own added id, the earlier
		// one at index 1.
		List<PageFeedItem> items = pages.queryTailTimeline(oid, 0, 0, 0, 10, 12);
		assertEquals(2, items.size());
		assertEquals(second.id, items.get(0).mid);
		assertEquals(secondAdded, items.get(0).recommendId);
		assertEquals(first.id, items.get(1).mid);
		// the other way: the objects a status is linked to
		List<PageFeedItem> linked = pages.queryAssociateRecommend(first);
		assertEquals(1, linked.size());
		assertEquals(oid, linked.get(0).oid);

		// Cancelling the first link removes it from both lookups: one item remains on the object's
		// timeline, and the status has no linked objects left.
		assertTrue(pages.cancel(oid, first, firstAdded));
		assertEquals(1, pages.queryTailTimeline(oid, 0, 0, 0, 10, 12).size());
		assertTrue(pages.queryAssociateRecommend(first).isEmpty());
	}
}
