/*
 * Runs the status, mention, comment, counter, attitude, like and filter services of one
 * application context, opened from four XML files before all tests, against a live database, Redis
 * and memcached. Helpers turn a date into an id and fill minimal Status, Comment and Attitude
 * objects, deriving created_at back from the id so date and id agree. Most tests first clear rows
 * and cache keys of fixed ids, or draw fresh ids from System.nanoTime. They then write through a
 * service, evict the cached entry and read again so the database path answers too. Counts are
 * often compared with a value read beforehand, since rows persist between runs.
 */
package cn.galvevio.api.data.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.Attitude;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.model.ExcludedMention;
import cn.galvevio.api.data.util.ObjectTypeMapping;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;
import cn.galvevio.api.data.storage.StorageProxy;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.galvevio.api.data.storage.cache.SortedVectorCache;
import cn.galvevio.api.data.service.impl.DefaultTypeCounterService;
import cn.galvevio.api.data.service.impl.RepostServiceProxy;

import com.weibo.api.commons.memcache.MemCacheTemplate;
import com.weibo.api.commons.memcache.ext.SortedObjectVectorCache;
import com.weibo.api.data.comment.service.CommentFloorNumService;
import com.weibo.api.data.comment.service.MemberCommentService;
import com.weibo.api.data.status.service.StatusCountService;
import com.weibo.api.status.service.FeedStorageService;
import com.weibo.api.usercount.service.UserExtCountService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The status, comment, mention, attitude and counter services of dataService.xml and dataServiceUsers.xml as the
 * program joins them (applicationContext.xml, userServices.xml, applicationContextFront.xml), against MariaDB, Redis and memcached. Ids of this test: uids 18160001xx, 18161xxxxx (the likes, new each run) and 18930001xx, statuses
 * of 2019 (below 4500000000000000, the end of the range the storage accepts) and, for the older ones, of 2010-2013.
 */
public class StatusServicesTest {

	/**
	 * The author of the status-lifecycle test; its feed rows, Redis keys and status counter are
	 * reset at the start of that test, so counts there are exact.
	 */
	private static final long UID = 1816000101L;

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "applicationContext.xml",
				"userServices.xml", "applicationContextFront.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm" in the default time zone and adds 16 to the id UuidHelper gives
	 * for that minute; for example id("2019-05-20 12:00") is the base id of that minute plus 16,
	 * while the status test compares getStartIdByDay with the unoffset id of 2019-05-20 00:00.
	 */
	private static long id(String time) throws Exception {
		return UuidHelper.getIdByDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time)) + 16;
	}

	/**
	 * A minimal status: mid is the decimal id, created_at is read back from the id, and the post
	 * source id 16 is what getStatusSourceIdById must later return.
	 */
	private static Status status(long id, long uid) {
		Status status = new Status();
		status.id = id;
		status.mid = String.valueOf(id);
		status.author = new SinaUser();
		status.author.id = uid;
		status.uid_db = uid;
		status.text = "status " + id;
		status.postSource = new PostSource(16, "test", "");
		status.created_at = UuidHelper.getDateFromId(id);
		status.apiState = 3;
		return status;
	}

	/** A comment of uid on the status statusId of author. */
	private static Comment comment(long cmtId, long statusId, long uid, long author) {
		Comment comment = new Comment();
		comment.id = cmtId;
		comment.mid = String.valueOf(cmtId);
		comment.text = "comment " + cmtId;
		// The commenter is the author of a throwaway status built for uid, while srcStatus is
		// built for author, so commenter and status author differ.
		comment.author = status(statusId, uid).author;
		comment.uid_db = uid;
		comment.srcStatus = status(statusId, author);
		comment.src_status_id_db = statusId;
		comment.created_at = UuidHelper.getDateFromId(cmtId);
		comment.apiState = 3;
		return comment;
	}

	/**
	 * Collects the ids of the user's timeline as read from the database, in the order returned; at
	 * most 20 are requested.
	 */
	private static List<Long> timeline(StatusService statuses, long uid) {
		List<Long> ids = new ArrayList<Long>();
		for (IdFlag idFlag : statuses.getTailUserTimelineFromDB(uid, 0, 0, 1, 20)) {
			ids.add(idFlag.getId());
		}
		return ids;
	}

	@Test
	public void statusInsertReadMappingTimelineDelete() throws Exception {
		StatusService statuses = ctx.getBean("statusService", StatusService.class);
		UserExtCountService userCounts = ctx.getBean("userExtCountService", UserExtCountService.class);
		long id = id("2019-05-20 12:00");
		// Deletes UID's rows from the May and September 2019 feed tables, its two Redis keys and
		// the stored content, and zeroes its status count, so the insert below is counted from 0
		// to exactly 1.
		ctx.getBean("statusJdbcTemplate", JdbcTemplate.class).update("delete from andes_feed_0.feed_201905 where uid=?", UID);
		ctx.getBean("statusJdbcTemplate", JdbcTemplate.class).update("delete from andes_feed_0.feed_201909 where uid=?", UID);
		ctx.getBean("andesRedis", JedisPort.class).del(UID + ".si1", UID + ".si2");
		ctx.getBean("feedStorageService", FeedStorageService.class).deleteContent(id);
		userCounts.set(UID, StorageAble.Type.counter_user_status, 0);

		assertEquals(1, statuses.insertStatus(status(id, UID)));
		assertEquals("status " + id, statuses.getStatus(id).text);
		assertEquals("status " + id, statuses.getStatusV4(id).text);
		assertEquals(16, statuses.getStatusSourceIdById(id));
		assertEquals(Arrays.asList(id), timeline(statuses, UID));
		assertEquals(1, userCounts.get(UID, StorageAble.Type.counter_user_status));
		// no repost of it in the repost tables (mblog0..99)
		assertEquals(0, statuses.getRTCountFromDb(id));
		// a 2019 id is its own mid
		assertEquals(String.valueOf(id), statuses.getMidById(id));
		assertEquals(id, statuses.getIdByMid(String.valueOf(id)));
		// Round trip: the day of the id, mapped back, must give the id of that day's midnight, not
		// the id of 12:00.
		assertEquals(UuidHelper.getIdByDate(new SimpleDateFormat("yyyy-MM-dd").parse("2019-05-20")),
				statuses.getStartIdByDay(statuses.getDayById(id)));

		// deleted: out of the timeline and the count, kept in the database as deleted
		Status read = statuses.getStatus(id);
		assertEquals(UID, read.uid_db);
		// The status read back has its author replaced by a fresh one for UID before it is handed
		// to deleteStatus.
		read.author = status(id, UID).author;
		assertTrue(statuses.deleteStatus(Status.MAIN_STATE_DEL, read));
		assertTrue(timeline(statuses, UID).isEmpty());
		assertEquals(0, userCounts.get(UID, StorageAble.Type.counter_user_status));
		// The row stays in the database after deletion and is read back with apiState 1.
		Status deleted = statuses.getDeletedStatusFrmDB(id);
		assertNotNull(deleted);
		assertEquals(1, deleted.apiState);
	}

	@Test
	public void oldIdsMapToTheirMidsThroughTheStatusTables() throws Exception {
		StatusService statuses = ctx.getBean("statusService", StatusService.class);
		// a status of 2010, issued before its id was its mid
		long id = id("2010-06-01 09:00");
		String mid = "21816000101";
		// (a second run finds the row in place: a duplicate insert is taken as saved)
		statuses.saveMidId(id, mid);
		assertEquals(id, statuses.getIdByMid(mid));

		// once out of memcached, the mapping is read back from the status tables
		@SuppressWarnings("unchecked")
		StorageProxy<String> mapping = ctx.getBean("mappingStorageProxy", StorageProxy.class);
		// Evicts only the cached mapping, so the next getIdByMid has to reach the status tables.
		mapping.getPreferedStorage().delete(StorageAble.getCacheKey(mid, StorageAble.Type.mapping_mid_id_status));
		assertEquals(id, statuses.getIdByMid(mid));
		assertEquals(Long.valueOf(id), statuses.getidsBymids(Arrays.asList(mid)).get(mid));
		// A mid with no mapping is left out of the map rather than mapped to a null or zero id.
		assertFalse(statuses.getidsBymids(Arrays.asList("21816000199")).containsKey("21816000199"));
	}

	@Test
	public void mentionsOfAStatusListAndCountForTheMentionedUser() throws Exception {
		MentionService mentions = ctx.getBean("mentionService", MentionService.class);
		long uid = 1816000102L;
		long id = id("2019-07-08 18:00");
		Date created = UuidHelper.getDateFromId(id);
		// Removes this run's mention first; the count is then taken as a baseline because the user
		// may have other mentions from earlier runs.
		mentions.deleteMention(uid, id, created);
		int before = mentions.getUserMentionCountFrmDb(uid, Status.MentionType.all_for_query);

		assertTrue(mentions.saveMention(id, uid, (byte) 3, created, Status.MentionType.only_original_without_friend));
		// The saved mention enters the count only through updateMentionSI with true; the count is
		// asserted one above the baseline.
		mentions.updateMentionSI(uid, created, id, Status.MentionType.only_original_without_friend, true);
		assertEquals(before + 1, mentions.getUserMentionCountFrmDb(uid, Status.MentionType.all_for_query));
		long[] ids = mentions.getTailMentionIdsFromDB(uid, 0, 0, 0, 10, Status.MentionType.all_for_query);
		assertEquals(id, ids[0]);

		// a status deleted (apiState 1) leaves the mentions
		Status deleted = status(id, UID);
		deleted.apiState = 1;
		mentions.updateMentionState(deleted, uid);
		ids = mentions.getTailMentionIdsFromDB(uid, 0, 0, 0, 10, Status.MentionType.all_for_query);
		// Passes if the list is empty or its newest entry is no longer this status.
		assertTrue(ids.length == 0 || ids[0] != id);

		// a mention removed from the count lowers it by one
		mentions.updateMentionSI(uid, created, id, Status.MentionType.only_original_without_friend, true);
		int count = mentions.getUserMentionCountFrmDb(uid, Status.MentionType.all_for_query);
		mentions.updateMentionSI(uid, created, id, Status.MentionType.only_original_without_friend, false);
		assertEquals(count - 1, mentions.getUserMentionCountFrmDb(uid, Status.MentionType.all_for_query));
	}

	@Test
	public void excludedMentionsOfAStatusAreReadBackFromTheTable() throws Exception {
		MentionService mentions = ctx.getBean("mentionService", MentionService.class);
		// A fixed id each run, so the two saves below may hit rows already present.
		long id = id("2019-04-04 04:00") + 93;
		// (a second run finds the rows in place: a duplicate insert is only logged)
		mentions.saveExcludedMention(new ExcludedMention(id, 0, 1893000102L));
		mentions.saveExcludedMention(new ExcludedMention(id, 0, 1893000103L));
		@SuppressWarnings("unchecked")
		StorageProxy<List<Long>> excluded = ctx.getBean("excludedMentionStorageProxy", StorageProxy.class);
		// Evicts the cached uid list so getUidsByStatusId reads the table.
		excluded.getPreferedStorage().delete(StorageAble.getCacheKey(id, StorageAble.Type.exclued_mention_uids));

		assertEquals(Arrays.asList(1893000102L, 1893000103L), mentions.getUidsByStatusId(id));
		// Filtering removes the excluded 1893000102 and keeps 1893000104, which was never
		// excluded.
		assertEquals(Arrays.asList(1893000104L), mentions.filterMentionuids(Arrays.asList(1893000102L, 1893000104L), id));
		// no status (id 0) has none
		assertEquals(null, mentions.getUidsByStatusId(0));
	}

	@Test
	public void repostCountsOfStatusesBefore2012DecemberLiveInTheCounterTables() throws Exception {
		CounterService counters = ctx.getBean("counterService", CounterService.class);
		long id = id("2012-06-10 10:00");
		// Reset to 0, then +1, +1, -1, so the read must give 1 whatever earlier runs left.
		assertTrue(counters.setRTCounter(id, 0));
		// (the increments of these ids answer the default, their counts are read back)
		counters.incrRTCounter(id);
		counters.incrRTCounter(id);
		counters.decrRTCounter(id);
		assertEquals(1, counters.getRTCounter(id).intValue());
		// out of memcached, the count is read back from the counter table of its half month
		@SuppressWarnings("unchecked")
		StorageProxy<String> cache = ctx.getBean("statusCounterCache", StorageProxy.class);
		// With the cached count evicted, the same value 1 must come from the table.
		cache.getPreferedStorage().delete(StorageAble.getCacheKey(id, StorageAble.Type.counter_status_rt));
		assertEquals(1, counters.getRTCounter(id).intValue());
	}

	@Test
	public void backupCounterKeepsTheCountsOfStatusesBefore2012DecemberInTheCounterTables() throws Exception {
		CounterService backup = ctx.getBean("counterBackupService", CounterService.class);
		long reposted = id("2012-07-17 17:00") + 93;
		long commented = reposted + 1;
		// Set to 0 and increased twice gives 2; the comment counter of the next id is set straight
		// to 1.
		backup.setRTCounter(reposted, 0);
		backup.incrRTCounter(reposted);
		backup.incrRTCounter(reposted);
		backup.setCommentCounter(commented, 1);
		assertEquals(2, backup.getRTCounter(reposted).intValue());
		assertEquals(1, backup.getCommentCounter(commented).intValue());
		// the same counter tables as counterService's
		assertEquals(2, ctx.getBean("counterService", CounterService.class).getRTCounter(reposted).intValue());
		// a status of 2010 whose mid the status tables don't hold has no count
		long unknown = id("2010-03-03 03:00") + 93;
		// Set to 5, yet read as 0 for this 2010 id.
		backup.setRTCounter(unknown, 5);
		assertEquals(0, backup.getRTCounter(unknown).intValue());
	}

	@Test
	public void repostOfARepostIsLinkedToAndCountedForEachStatusOfItsChain() throws Exception {
		RepostServiceProxy proxy = ctx.getBean("repostServiceProxy", RepostServiceProxy.class);
		RepostService reposts = ctx.getBean("repostService", RepostService.class);
		StatusCountService counts = ctx.getBean("statusCountService", StatusCountService.class);
		// ids of 2019 of their own each run (the links live in this process's key-list stand-in; uid 18270001xx)
		long root = 4320000000000000L + System.nanoTime() % 1000000000L * 1000;
		long middle = root + 10, repost = root + 20;
		// A baseline for root's count, so the +1 below holds even if root already has a count.
		int rootBefore = counts.get(root, StatusCountService.Type.REPOST);

		// The chain lists the direct source first, then the root; each one's repost count rises by
		// one.
		proxy.saveRepostChain(repost, Arrays.asList(middle, root), 1827000111L);
		assertEquals(1, counts.get(middle, StatusCountService.Type.REPOST));
		assertEquals(rootBefore + 1, counts.get(root, StatusCountService.Type.REPOST));
		long[] ids = new long[0];
		// Polls up to 50 times at 100 ms, about 5 s in all, because root's repost list may not be
		// readable right away; if it is still empty, the assertion below fails.
		for (int i = 0; i < 50 && ids.length == 0; i++) {
			Thread.sleep(100);
			ids = reposts.getObjectRepostIds(root, 0, 0, 20, 0, false);
		}
		assertTrue(Arrays.equals(new long[] { repost }, ids));
		assertTrue(Arrays.equals(new long[] { repost }, reposts.getObjectRepostIds(middle, 0, 0, 20, 0, false)));

		// a repost handed on without its source status (rt) is not taken as a repost: no record, no count
		Status noSource = status(root + 30, 1827000111L);
		noSource.rt_id_db = root;
		proxy.saveRepost(noSource);
		assertEquals(rootBefore + 1, counts.get(root, StatusCountService.Type.REPOST));
	}

	@Test
	public void attitudeCountsByTypeAndNodeCounters() throws Exception {
		TypeCounterService types = ctx.getBean("attitudeCounterService", TypeCounterService.class);
		long id = id("2019-08-01 08:00");
		// Types 2 and 3 are zeroed, then the cached entry under id + ".attc" is evicted, so the
		// increments below count from 0.
		types.setCounter(id, 2, 0);
		types.setCounter(id, 3, 0);
		@SuppressWarnings("unchecked")
		MemCacheStorage<String> cache = ctx.getBean("attitudeCounterService", DefaultTypeCounterService.class).getMemcache();
		cache.delete(id + ".attc");
		types.incrCounter(id, 2);
		types.incrCounter(id, 2);
		types.decrCounter(id, 2);
		types.incrCounter(id, 3);
		// Type 2: +1, +1, -1 gives 1; type 3 got a single increment.
		assertEquals(1, types.getCounter(id, 2));
		// out of memcached, the counts come back from the type counter table
		cache.delete(id + ".attc");
		assertEquals(1, types.getCounter(id, 2));
		assertEquals(1, types.getCounter(new long[] { id }, 3).get(id).intValue());

		NodeCounterService nodes = ctx.getBean("nodeCounterService", NodeCounterService.class);
		long nid = 1816000103L;
		// Followers set to 5 and increased once gives 6, read both directly and as entry 1 of the
		// node's counter list.
		nodes.setNodeFollowersCounter(nid, 5);
		nodes.incrNodeFollowersCounter(nid);
		assertEquals(6, nodes.getNodeFollowersCounter(nid).intValue());
		assertEquals(6, nodes.getNodeCounters(nid).get(1).intValue());
	}

	@Test
	public void settingATypeCountReplacesTheCachedCount() throws Exception {
		TypeCounterService types = ctx.getBean("attitudeCounterService", TypeCounterService.class);
		long id = id("2019-08-02 08:00");
		types.setCounter(id, 2, 4);
		assertEquals(4, types.getCounter(id, 2));
		// A second set replaces the value of 4 rather than adding to it, and the read must show
		// 10.
		types.setCounter(id, 2, 10);
		assertEquals(10, types.getCounter(id, 2));
	}

	@Test
	public void commentOnAStatusListsCountsAndLeavesWhenDeleted() throws Exception {
		CommentService comments = ctx.getBean("commentService", CommentService.class);
		long statusId = id("2019-09-09 09:00");
		long cmtId = statusId + 1000;
		long uid = 1816000104L;
		long author = 1816000105L;
		Comment comment = comment(cmtId, statusId, uid, author);
		JdbcTemplate jt = ctx.getBean("statusJdbcTemplate", JdbcTemplate.class);
		// The comment tables are spread over databases _0 to _7; rows of these ids are deleted in
		// all eight rather than working out which one holds them.
		for (int db = 0; db < 8; db++) {
			jt.update("delete from cmt_content_v2_" + db + ".comment where id=?", cmtId);
			jt.update("delete from cmt_timeline_v2_" + db + ".status_cmt_201909 where status_id=?", statusId);
			jt.update("delete from cmt_timeline_v2_" + db + ".timeline_201909 where cmt_id=?", cmtId);
		}
		// the commenter, a row of the user database, and the status commented on
		JdbcTemplate users = ctx.getBean("userJdbcTemplate", JdbcTemplate.class);
		// The user table for uid is picked by the sharding policy; the commenter's row is
		// recreated each run.
		String table = ctx.getBean("newUserShardingPolicy", ShardingPolicy.class).getTableName(uid);
		users.update("delete from " + table + " where uid=?", uid);
		users.update("insert into " + table + " (uid, level, type, nick, unick, domain, weihao, extra) values (?,?,?,?,?,?,?,?)",
				uid, 1, 2, "SvcCmt", "svccmt", "svccmt", "916104", "{}");
		// Evicts the commenter's cached entry so the row just inserted is the one read.
		ctx.getBean("userMcTemplate", MemCacheTemplate.class).delete(uid + ".sut");
		ctx.getBean("feedStorageService", FeedStorageService.class).deleteContent(statusId);
		// The author's September 2019 feed rows and the status content are cleared before the
		// source status is inserted again.
		ctx.getBean("statusJdbcTemplate", JdbcTemplate.class).update("delete from andes_feed_0.feed_201909 where uid=?", author);
		ctx.getBean("statusService", StatusService.class).insertStatus(comment.srcStatus);
		// A baseline, since the status may keep comment rows from earlier runs.
		int before = comments.getCmtCountFromDb(statusId);

		assertEquals(1, comments.insertComment(comment));
		assertEquals(comment.text, comments.getComment(cmtId).text);
		assertEquals(String.valueOf(cmtId), comments.getMidById(cmtId));
		assertEquals(Arrays.asList(cmtId), comments.getTailCommentIdsOfStatus(statusId, 0, 0, 0, 10, false));
		assertEquals(before + 1, comments.getCmtCountFromDb(statusId));

		// deleted by its author (apiState 1): out of the status's comments and its count
		comment.apiState = 1;
		// The flags are brought up to date after apiState changes, before the state update is
		// stored.
		StatusFlagUtil.appendNewFlag(comment);
		comments.updateCommentState((byte) 3, comment);
		assertTrue(comments.getTailCommentIdsOfStatus(statusId, 0, 0, 0, 10, false).isEmpty());
		assertEquals(before, comments.getCmtCountFromDb(statusId));
	}

	@Test
	public void commentsOfAStatusInAscendingOrderStartAfterTheSinceId() throws Exception {
		CommentService comments = ctx.getBean("commentService", CommentService.class);
		long statusId = id("2019-09-10 09:00");
		long uid = 1816000104L;
		long first = statusId + 1000, second = statusId + 2000;
		JdbcTemplate jt = ctx.getBean("statusJdbcTemplate", JdbcTemplate.class);
		for (int db = 0; db < 8; db++) {
			// Both comments and the status's comment rows are cleared in all eight databases, so
			// the status has exactly these two comments.
			jt.update("delete from cmt_content_v2_" + db + ".comment where id in (?,?)", first, second);
			jt.update("delete from cmt_timeline_v2_" + db + ".status_cmt_201909 where status_id=?", statusId);
			jt.update("delete from cmt_timeline_v2_" + db + ".timeline_201909 where cmt_id in (?,?)", first, second);
		}
		for (long cmtId : new long[] { first, second }) {
			assertEquals(1, comments.insertComment(comment(cmtId, statusId, uid, 1816000105L)));
		}

		// oldest first, after the since_id
		assertEquals(Arrays.asList(second), comments.getTailCommentIdsOfStatus(statusId, first, 0, 0, 10, true));
	}

	@Test
	public void commentFloorNumbersCountPerStatusInRedis() throws Exception {
		CommentFloorNumService floors = ctx.getBean("commentFloorNumService", CommentFloorNumService.class);
		JedisPort redis = ctx.getBean("statusRedis", JedisPort.class);
		long first = id("2019-03-03 03:00") + 93;
		long second = first + 1;
		// Both floor counters are deleted so each status numbers from 1.
		redis.del(first + "_fn", second + "_fn");

		// Each status counts on its own: first gets 1 then 2, second gets 1, and Redis holds "2"
		// for first.
		assertEquals(1, floors.getFloorNum(first).intValue());
		assertEquals(2, floors.getFloorNum(first).intValue());
		assertEquals(1, floors.getFloorNum(second).intValue());
		assertEquals("2", redis.get(first + "_fn"));
		// a status from before the floor numbers (2014-07-14) gets none
		assertEquals(0, floors.getFloorNum(id("2013-05-05 05:00")).intValue());
		// while the counter can't be added to, the status's comment count + 1
		redis.set(second + "_fn", "x");
		int comments = ctx.getBean("statusCountService", StatusCountService.class).get(second, StatusCountService.Type.COMMENT);
		assertEquals(comments + 1, floors.getFloorNum(second).intValue());
	}

	/**
	 * A statusId of 0 or below leaves srcStatus null.
	 */
	private static Comment memberComment(long id, long statusId) {
		Comment comment = new Comment();
		comment.id = id;
		comment.srcStatus = statusId > 0 ? status(statusId, 1893000101L) : null;
		return comment;
	}

	@Test
	public void memberCommentsOfAStatusNewestFirstFromTheTableAndMemcached() throws Exception {
		MemberCommentService members = ctx.getBean("memberCommentService", MemberCommentService.class);
		long statusId = id("2019-09-19 19:00") + 93;
		// The database is chosen by DaoUtil.getShardDbHash of the status id; the table suffix 1909
		// matches the September 2019 status.
		String table = "cmt_member_" + DaoUtil.getShardDbHash(statusId) + ".status_cmt_1909";
		JdbcTemplate jt = ctx.getBean("statusJdbcTemplate", JdbcTemplate.class);
		jt.update("delete from " + table + " where status_id=?", statusId);
		SortedVectorCache cache = ctx.getBean("attitudeSortedVectorCache", SortedVectorCache.class);
		// The cached vector is evicted so the first read below comes from the table.
		cache.delete(statusId, StorageAble.Type.vector_status_member_comments);

		members.saveMemberComments(memberComment(statusId + 1, statusId));
		members.saveMemberComments(memberComment(statusId + 2, statusId));
		// a comment without its status is left out
		members.saveMemberComments(memberComment(statusId + 3, 0));
		// The stored row at version 1 holds the two ids comma-joined in save order; the comment
		// without a status is not in it.
		assertEquals((statusId + 1) + "," + (statusId + 2),
				jt.queryForObject("select cmt_ids from " + table + " where status_id=? and version=1", String.class, statusId));
		// Read back in reverse, newest first.
		assertArrayEquals(new long[] { statusId + 2, statusId + 1 }, members.getMemberCommentIds(statusId));
		// read once from the table, then from memcached
		assertEquals(2, cache.get(statusId, StorageAble.Type.vector_status_member_comments).getActualItems().length);
	}

	private static Attitude attitude(long statusId, long id, long uid) {
		Attitude attitude = new Attitude();
		attitude.id = id;
		attitude.author = status(statusId, uid).author;
		attitude.uid_db = uid;
		attitude.src_status_id_db = statusId;
		attitude.created_at = UuidHelper.getDateFromId(id);
		attitude.object_type = ObjectTypeMapping.STATUS_OBJECT_TYPE;
		return attitude;
	}

	@Test
	public void attitudeOnAStatusListsAndLeavesWhenDeleted() throws Exception {
		AttitudeService attitudes = ctx.getBean("attitudeService", AttitudeService.class);
		long statusId = id("2019-10-10 10:00");
		long aid = statusId + 2000;
		long uid = 1816000106L;
		Attitude attitude = attitude(statusId, aid, uid);
		attitude.mid = String.valueOf(aid);
		attitude.type = "smile";
		attitude.srcStatus = status(statusId, 1816000107L);
		// Deleting by old_id set to aid removes an earlier run's attitude; old_id goes back to 0
		// so the insert below is a new one.
		attitude.old_id = aid;
		attitudes.delAttitude(attitude, 0);
		attitude.old_id = 0;

		assertEquals(1, attitudes.insertOrUpdateAttitude(attitude));
		assertEquals("smile", attitudes.getAttitude(aid).type);
		// The attitude can also be found by status and user.
		assertEquals(Long.valueOf(aid), attitudes.getRowAttitude(statusId, uid));
		assertEquals(Arrays.asList(aid), attitudes.getTailAttitudeIdsOfStatus(statusId, 0, 0, 0, 10));

		// a deletion names the stored attitude by old_id
		attitude.old_id = aid;
		attitudes.delAttitude(attitude, 0);
		attitude.old_id = 0;
		assertTrue(attitudes.getTailAttitudeIdsOfStatus(statusId, 0, 0, 0, 10).isEmpty());
	}

	@Test
	public void attitudeOnAnotherUsersStatusListsByStatusForItsAuthor() throws Exception {
		AttitudeService attitudes = ctx.getBean("attitudeService", AttitudeService.class);
		// a new status and author (18164xxxxx) each run: the by-status rows stay in MariaDB between runs
		long run = System.nanoTime() % 100000;
		// The status id and the author both vary with run; ids step by 16 per run, for example run
		// 5 gives the base id plus 80 and author 1816400005.
		long statusId = id("2019-10-12 10:00") + run * 16;
		long aid = statusId + 2000;
		long author = 1816400000L + run;
		Attitude attitude = attitude(statusId, aid, 1816000106L);
		attitude.mid = String.valueOf(aid);
		attitude.type = "smile";
		attitude.srcStatus = status(statusId, author);

		assertEquals(1, attitudes.insertOrUpdateAttitude(attitude));
		// The author's list of attitudes received holds just this one.
		assertEquals(Arrays.asList(aid), attitudes.getTailAttitudeInIds(author, 0, 0, 0, 10, true, null, null));
	}

	@Test
	public void attitudeOnAnObjectNamingOnlyItsTargetUserIsStored() throws Exception {
		AttitudeService attitudes = ctx.getBean("attitudeService", AttitudeService.class);
		// a new attitude and target user (18165xxxxx) each run
		long run = System.nanoTime() % 100000;
		long aid = id("2019-10-14 10:00") + run * 16;
		Attitude attitude = new Attitude();
		attitude.id = aid;
		attitude.mid = String.valueOf(aid);
		attitude.type = "smile";
		attitude.author = status(aid, 1816000106L).author;
		attitude.created_at = UuidHelper.getDateFromId(aid);
		// A ranklist object with neither srcStatus nor uid_db set, only targetUid; the stored
		// uid_db must still come back as the liker's id.
		attitude.object_type = ObjectTypeMapping.RANKLIST_OBJECT_TYPE;
		attitude.targetUid = 1816500000L + run;

		assertEquals(1, attitudes.insertOrUpdateAttitude(attitude));
		assertEquals("smile", attitudes.getAttitude(aid).type);
		assertEquals(1816000106L, attitudes.getAttitude(aid).uid_db);
	}

	@Test
	public void likesOfAStatusListTheUsersNewestFirstAndLeaveWhenUnliked() throws Exception {
		LikeService likes = ctx.getBean("likeService", LikeService.class);
		// a new status and new users each run: the like counts stay in Redis and MariaDB between runs
		long run = System.nanoTime() % 100000;
		long statusId = id("2019-11-11 11:00") + run * 16;
		// Two uids per run, uid and uid + 1, so pairs from different runs don't overlap; for
		// example run 7 gives 1816100014 and 1816100015.
		long uid = 1816100000L + run * 2;
		long later = uid + 1;
		Attitude like = attitude(statusId, statusId + 3000, uid);
		Attitude laterLike = attitude(statusId, statusId + 4000, later);
		for (Attitude each : Arrays.asList(like, laterLike)) {
			// Each like goes both to storage and to the cache.
			assertEquals(1, likes.like(each));
			likes.likeCache(each);
		}
		// The cached list "oll" is evicted, so the first read rebuilds it and the second, expected
		// to be equal, is served from the cache.
		ctx.getBean("sortedObjectVectorCache", SortedObjectVectorCache.class).delete(statusId, "oll");

		assertEquals(Arrays.asList(later, uid), likes.objectLikeList(statusId, 1, 10));
		assertEquals(Arrays.asList(later, uid), likes.objectLikeList(statusId, 1, 10));
		// Page 2 of size 1 is the second liker, the earlier one.
		assertEquals(Arrays.asList(uid), likes.objectLikeList(statusId, 2, 1));
		assertTrue(likes.checkLikeExists(uid, Arrays.asList(statusId)).get(statusId));

		// uid likes again with a later id, which moves uid to the front of the list.
		Attitude again = attitude(statusId, statusId + 5000, uid);
		assertEquals(1, likes.like(again));
		likes.likeCache(again);
		assertEquals(Arrays.asList(uid, later), likes.objectLikeList(statusId, 1, 10));
		// uid's own likes of statuses hold only the newest one, mapped from its id to the status
		// id.
		assertEquals(Collections.singletonMap(again.id, statusId),
				likes.likeByMeList(uid, Collections.singleton(ObjectTypeMapping.STATUS_OBJECT_TYPE), 1, 10));

		// Only the newest like of uid and the like of later are undone, and that must leave the
		// status with no likers at all.
		for (Attitude each : Arrays.asList(again, laterLike)) {
			likes.unlike(each);
			likes.unlikeCache(each);
		}
		assertTrue(likes.objectLikeList(statusId, 1, 10).isEmpty());
		assertFalse(likes.checkLikeExists(uid, Arrays.asList(statusId)).get(statusId));
	}

	@Test
	public void userMutedFromTheAccountTimelineAndBack() throws Exception {
		AccountTimeLineFilterService filters = ctx.getBean("accountTimeLineFilterService", AccountTimeLineFilterService.class);
		long uid = 1816000110L;
		long muted = 1816000111L;
		// Removed first so a mute left by an earlier run doesn't make create fail; the time passed
		// is in milliseconds.
		filters.destroyAccountTimeLineFilter(uid, muted);

		assertTrue(filters.createAccountTimeLineFilter(uid, muted, System.currentTimeMillis()));
		assertTrue(ArrayUtils.contains(filters.getAccountTimeLineFilteredIds(uid).getAttentions(), muted));

		assertTrue(filters.destroyAccountTimeLineFilter(uid, muted));
		assertFalse(ArrayUtils.contains(filters.getAccountTimeLineFilteredIds(uid).getAttentions(), muted));
	}
}
