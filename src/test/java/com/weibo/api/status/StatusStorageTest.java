package com.weibo.api.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.StatusShardDao;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.IdFlag;

import com.weibo.api.status.service.FeedStorageService;
import com.weibo.api.status.service.IdCreateService;
import com.weibo.api.status.service.IdMappingService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

	private static final long UID = 1999000014L;

	private static ClassPathXmlApplicationContext context;

	private static long id1;
	private static long id2;

	@BeforeClass
	public static void start() throws Exception {
		context = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "status.xml");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		id1 = UuidHelper.getIdByDate(day.parse("2019-03-15 10:00")) + 14;
		id2 = UuidHelper.getIdByDate(day.parse("2019-11-02 08:30")) + 14;
		JdbcTemplate jt = context.getBean("statusJdbcTemplate", JdbcTemplate.class);
		for (String month : new String[] { "201903", "201911" }) {
			jt.update("delete from andes_feed_0.feed_" + month + " where uid=?", UID);
		}
		JedisPort redis = context.getBean("andesRedis", JedisPort.class);
		redis.del(UID + ".si1", UID + ".si2");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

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
		for (IdFlag idFlag : feeds.getTailUserTimeline(UID, 0, 0, 0, 10)) {
			ids.add(idFlag.getId());
		}
		assertTrue(ids.toString(), ids.contains(id1) && ids.contains(id2));
		assertEquals(2, ids.size());

		// a deleted status (vflag 7) leaves the timeline
		Status deleted = status(id1, 7);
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
		feeds.deleteContent(id2);
		assertTrue(feeds.saveContent(status));
		Status read = feeds.getRawStatus(id2, false);
		assertNotNull(read);
		assertEquals(status.text, read.text);

		IdMappingService mapping = context.getBean("idMappingService", IdMappingService.class);
		// an old-style mid: ids of the uuid form are their own mids
		String mid = String.valueOf(UID + 5);
		mapping.deleteMid(mid, id2);
		assertTrue(mapping.saveMid(mid, id2));
		assertEquals(String.valueOf(id2), context.getBean("statusShardDao", StatusShardDao.class).getIdByMid(mid));

		IdCreateService created = context.getBean("idCreateService", IdCreateService.class);
		created.set(id2, status.created_at);
		assertEquals(status.created_at, created.get(id2));
	}
}
