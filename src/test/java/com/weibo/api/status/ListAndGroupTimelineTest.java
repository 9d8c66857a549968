/*
 * Writes statuses whose ids come from fixed 2019 days through ListStatusService and
 * SGroupStatusService, then compares what the table reads and the memcached vectors return. Each
 * case first deletes its owner's rows in the month tables it uses and in its count table, and
 * drops the cached vector, so reruns start empty. The list cases use the uid tables with yyyyMM
 * suffixes, and the group case uses the sgid tables with yyMM suffixes.
 */
package com.weibo.api.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.collection.SortedObjectVector;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.ListMetaStatusVectorItem;
import cn.galvevio.api.data.model.ListStatusVectorItem;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;

import com.weibo.api.data.status.service.SGroupStatusService;
import com.weibo.api.data.status.service.StatusContentService;
import com.weibo.api.status.service.ListStatusService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * List and super group timelines of feed.xml: statuses written to the timeline tables and read back, from the
 * tables and from the vectors in memcached. Ids of this test: uid and group 19990141xx, statuses of 2019.
 */
public class ListAndGroupTimelineTest {

	private static final long UID = 1999014160L;
	private static final long SGID = 1999014170L;
	private static final long AUTHOR = 1999014180L;

	private static ClassPathXmlApplicationContext ctx;
	private static JdbcTemplate jt;
	private static MemCacheStorage<?> cache;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "status.xml", "feed.xml");
		jt = ctx.getBean("statusJdbcTemplate", JdbcTemplate.class);
		cache = ctx.getBean("feedMemCache", MemCacheStorage.class);
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	private static Status status(String day, long listId, long sgid) throws Exception {
		Status status = new Status();
		// The id is the day's id plus 14 and created_at is derived back from it, so date and id
		// agree; two statuses on one day would share an id, which is why each case uses distinct
		// days.
		status.id = UuidHelper.getIdByDate(new SimpleDateFormat("yyyy-MM-dd").parse(day)) + 14;
		status.mid = String.valueOf(status.id);
		status.author = new SinaUser();
		status.author.id = AUTHOR;
		status.text = "list " + status.id;
		status.created_at = UuidHelper.getDateFromId(status.id);
		status.flag = 1;
		status.list_id = listId;
		status.sgid = sgid;
		return status;
	}

	/** The rows of a timeline owner in the months of this test, and its counts. */
	private static void clear(String idxDb, String idxTable, String siDb, String siTable, String key, long owner,
			String... months) {
		// The owner's hash gives the database suffix for every table and the number of its si
		// table; the month tables take the month as their suffix instead.
		DaoUtil.ShardDbTblHash hash = DaoUtil.getShardDbTblHash(owner);
		for (String month : months) {
			jt.update("delete from " + idxDb + hash.getDbHash() + "." + idxTable + month + " where " + key + "=?", owner);
		}
		jt.update("delete from " + siDb + hash.getDbHash() + "." + siTable + String.valueOf(hash.getTblHash()) + " where "
				+ key + "=?", owner);
	}

	/**
	 * Keeps the items in order, so the comparisons below also check ordering.
	 */
	private static List<Long> ids(List<? extends ListStatusVectorItem> items) {
		List<Long> ids = new ArrayList<Long>();
		for (ListStatusVectorItem item : items) {
			ids.add(item.status_id);
		}
		return ids;
	}

	@Test
	public void listTimelineWrittenAndReadBack() throws Exception {
		clear("group_status_", "to_me_", "group_status_si_", "to_me_si_", "uid", UID, "201903", "201911");
		// Both cached vectors for the uid are dropped so the vector read below starts without a
		// cached copy.
		cache.delete(StorageAble.getCacheKey(UID, StorageAble.Type.user_group_status_vector));
		cache.delete(StorageAble.getCacheKey(UID, StorageAble.Type.user_metagroup_status_vector));
		ListStatusService lists = ctx.getBean("listStatusService", ListStatusService.class);
		StatusContentService contents = ctx.getBean("statusContentService", StatusContentService.class);
		Status first = status("2019-03-15", 77, 0);
		Status second = status("2019-11-02", 78, 0);
		// second reposts first, so its vector item carries first's id as rtid.
		second.rt_id_db = first.id;
		contents.saveToCache(first);
		contents.saveToCache(second);
		lists.addStatus(UID, first);
		lists.addStatus(UID, second);

		assertEquals(2, lists.getGroupStatusCount(UID));
		List<ListStatusVectorItem> rows = lists.getListStatusTimelineFromDB(UID, 0, 0, 0, 20);
		assertTrue(ids(rows).toString(), ids(rows).containsAll(Arrays.asList(first.id, second.id)));
		assertEquals(2, rows.size());
		for (ListStatusVectorItem row : rows) {
			assertEquals(AUTHOR, row.s_uid);
			// Each row keeps its status's list id (77 for first, 78 for second) and the author as
			// s_uid.
			assertEquals(row.status_id == first.id ? 77 : 78, row.list_id);
		}

		// the vector, read from the tables with each status's meta (the repost's source), then kept in memcached
		SortedObjectVector<ListStatusVectorItem> vector = lists.getUserGroupStatusVector(UID);
		// The vector is oldest first, the reverse of the newest-first table read.
		assertEquals(Arrays.asList(first.id, second.id), ids(vector.getItems()));
		assertEquals(first.id, ((ListMetaStatusVectorItem) vector.getItems().get(1)).rtid);

		Status third = status("2019-11-20", 77, 0);
		lists.addStatus(UID, third);
		// Each table change is followed by the matching cache change so the cached vector keeps up
		// with the tables.
		lists.casAddStatusCache(UID, third);
		lists.deleteStatus(UID, first);
		lists.casDelStatusCache(UID, first);
		vector = lists.getUserGroupStatusVector(UID);
		assertEquals(Arrays.asList(second.id, third.id), ids(vector.getItems()));
		// With first deleted, second is at index 0 and still carries first's id as its rtid.
		assertEquals(first.id, ((ListMetaStatusVectorItem) vector.getItems().get(0)).rtid);
		// One add and one delete leave the count at 2.
		assertEquals(2, lists.getGroupStatusCount(UID));
		assertEquals(Arrays.asList(third.id, second.id), ids(lists.getListStatusTimelineFromDB(UID, 0, 0, 0, 20)));
	}

	@Test
	public void listTimelineFromTheTablesIsNewestFirstAcrossMonthsAndCut() throws Exception {
		long uid = UID + 1;
		clear("group_status_", "to_me_", "group_status_si_", "to_me_si_", "uid", uid, "201903", "201911");
		ListStatusService lists = ctx.getBean("listStatusService", ListStatusService.class);
		Status first = status("2019-03-15", 77, 0);
		Status second = status("2019-11-02", 78, 0);
		Status third = status("2019-11-20", 77, 0);
		lists.addStatus(uid, first);
		lists.addStatus(uid, second);
		lists.addStatus(uid, third);

		// The table read merges the 201903 and 201911 tables newest first; with a count of 2 it
		// stops after third and second, leaving out first.
		assertEquals(Arrays.asList(third.id, second.id, first.id), ids(lists.getListStatusTimelineFromDB(uid, 0, 0, 0, 20)));
		assertEquals(Arrays.asList(third.id, second.id), ids(lists.getListStatusTimelineFromDB(uid, 0, 0, 0, 2)));
	}

	@Test
	public void groupTimelineWrittenAndReadBack() throws Exception {
		clear("sgroup_status_", "timeline_", "sgroup_status_si_", "timeline_si_", "sgid", SGID, "1903", "1911");
		cache.delete(StorageAble.getCacheKey(SGID, StorageAble.Type.sgroup_dlvector));
		SGroupStatusService groups = ctx.getBean("sgroupStatusService", SGroupStatusService.class);
		Status first = status("2019-03-15", 0, SGID);
		Status second = status("2019-11-02", 0, SGID);
		assertTrue(groups.addStatus(first));
		assertTrue(groups.addStatus(second));

		long[] fromDb = groups.getSGroupStatusIdsFromDB(SGID, 0, 0, 20);
		// Only the contents of the DB read matter, so it is sorted; the cached ids are compared as
		// returned, oldest first.
		Arrays.sort(fromDb);
		assertEquals(Arrays.toString(new long[] { first.id, second.id }), Arrays.toString(fromDb));
		assertEquals(Arrays.toString(new long[] { first.id, second.id }), Arrays.toString(groups.getSGroupStatusIdsFromCache(SGID)));

		Status third = status("2019-11-20", 0, SGID);
		assertTrue(groups.addStatus(third));
		assertTrue(groups.addStatusCache(third));
		assertTrue(groups.deleteStatus(first));
		assertTrue(groups.deleteStatusCache(first));
		assertEquals(Arrays.toString(new long[] { second.id, third.id }), Arrays.toString(groups.getSGroupStatusIdsFromCache(SGID)));
		assertEquals(2, groups.getSGroupStatusIdsFromDB(SGID, 0, 0, 20).length);
		// One vector comes back for each group id asked for; with first deleted, SGID's reports
		// second's id.
		assertEquals(second.id, groups.getSGroupStatusVectors(new long[] { SGID })[0].getStatusId());
		// only the statuses newer than since_id
		assertEquals(Arrays.toString(new long[] { third.id }), Arrays.toString(groups.getSGroupStatusIdsFromDB(SGID, second.id, 0, 20)));
	}
}
