/*
 * One context of the resource and application XML is shared by all three tests. The first test
 * increments and deletes user extra counts for a uid unique to the run. The second caches two
 * posts, maps an old id to the second one through an index table, and increments their counts. It
 * then reads posts and counts through an injvm referer, which reaches the implementation the
 * context exports in the same JVM. The third makes another in-process referer and checks the null
 * result of the feed call.
 */
package com.weibo.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.DaoUtil.ShardDbTblHash;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.storage.StorageAble.Type;

import com.weibo.api.common.status.service.StatusContentRPCService;
import com.weibo.api.common.feed.service.FeedCommonRPCService;
import com.weibo.api.data.status.model.StatusCount;
import com.weibo.api.data.status.service.StatusContentService;
import com.weibo.api.data.status.service.StatusCountService;
import com.weibo.api.engine.rpc.model.FeedRpcRequest;
import com.weibo.api.motan.config.ProtocolConfig;
import com.weibo.api.motan.config.RefererConfig;
import com.weibo.api.usercount.service.UserExtCountService;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * service.xml as applicationContext.xml imports it, against Redis and the status storage: the user extra
 * counts that 001's comment and friend services increment, and 008's StatusContentRPCService served over injvm
 * and reached by a referer of that protocol: posts by mids (an old api id mapped through the ids mapping tables) with
 * their counts.
 */
public class StatusAndUserCountServicesTest {

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "applicationContext.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void userExtraCountsAreIncrementedAndReadInRedis() {
		UserExtCountService counts = ctx.getBean("userExtCountService", UserExtCountService.class);
		// Adds the nanoTime remainder to a fixed base, giving a uid not used by earlier runs, so
		// every count starts at zero.
		long uid = 9000000000L + System.nanoTime() % 1000000000L;
		assertEquals(0, counts.get(uid, Type.counter_user_comment_to_me));
		// incr returns the new value: 0 becomes 1, then adding 2 gives 3.
		assertEquals(1, counts.incr(uid, Type.counter_user_comment_to_me));
		assertEquals(3, counts.incr(uid, Type.counter_user_comment_to_me, 2));
		assertEquals(3, counts.get(uid, Type.counter_user_comment_to_me));
		// Counts are kept per type, so the count in the other direction stays zero.
		assertEquals(0, counts.get(uid, Type.counter_user_comment_by_me));
		assertTrue(counts.delete(uid, Type.counter_user_comment_to_me));
		assertEquals(0, counts.get(uid, Type.counter_user_comment_to_me));
	}

	/**
	 * Builds a post whose mid is the id as text and whose creation time is decoded from the id, so
	 * the two always agree.
	 */
	private static Status status(long id, long uid) {
		Status status = new Status();
		status.id = id;
		status.mid = String.valueOf(id);
		status.author = new SinaUser();
		status.author.id = uid;
		status.text = "facade " + id;
		status.postSource = new PostSource(13, "test", "");
		status.created_at = UuidHelper.getDateFromId(id);
		status.apiState = 2;
		return status;
	}

	@Test
	public void postsByMidsWithTheirCountsThroughTheRpcService() throws Exception {
		// ids of 2019 (the code takes ids from 4500000000000000 on as invalid), and an old api id that the ids
		// mapping table turns into the second one
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// A salt below 100000 makes each run's ids differ while keeping them in the same minute as
		// the dates below.
		long salt = System.nanoTime() % 100000;
		long id1 = UuidHelper.getIdByDate(day.parse("2019-04-01 10:00")) + salt;
		long id2 = UuidHelper.getIdByDate(day.parse("2019-04-02 10:00")) + salt;
		// The old id gets the same salt, so each run maps a fresh id.
		long oldId = 2000000000L + salt;
		StatusContentService contents = ctx.getBean("statusContentService", StatusContentService.class);
		contents.saveToCache(status(id1, 1999000013L));
		contents.saveToCache(status(id2, 1999000013L));
		// The table name comes from the old id's shard hashes: database status_index_<db>, table
		// apiid_uuid_index_<tbl>. The replace overwrites any earlier mapping for the same id.
		ShardDbTblHash hash = DaoUtil.getShardDbTblHash(oldId);
		ctx.getBean("jdbcTemplateMblogHot", JdbcTemplate.class).update("replace into status_index_" + hash.getDbHash()
				+ ".apiid_uuid_index_" + String.valueOf(hash.getTblHash()) + " (apiid, uuid) values (?, ?)", oldId, id2);

		StatusCountService statusCounts = ctx.getBean("statusCountService", StatusCountService.class);
		// COMMENT on a fresh id goes from 0 to 1, and the return value shows it.
		assertEquals(1, statusCounts.incr(id1, StatusCountService.Type.COMMENT));
		statusCounts.incr(id2, StatusCountService.Type.LIKE);
		statusCounts.incr(id2, StatusCountService.Type.LIKE);

		RefererConfig<StatusContentRPCService> referer = new RefererConfig<StatusContentRPCService>();
		referer.setInterface(StatusContentRPCService.class);
		ProtocolConfig injvm = new ProtocolConfig();
		injvm.setName("injvm");
		referer.setProtocol(injvm);
		StatusContentRPCService rpc = referer.getRef();

		// Asks for id1 and the old id. The old id resolves through the index row to id2, and the
		// results keep the order of the request.
		List<Status> posts = rpc.getStatusContent(new long[] { id1, oldId }, false);
		assertEquals(2, posts.size());
		assertEquals(id1, posts.get(0).id);
		assertEquals(id2, posts.get(1).id);
		assertEquals("facade " + id2, posts.get(1).text);

		Map<Long, StatusCount> counts = rpc.getStatusCount(new long[] { id1, id2 });
		assertEquals(1, counts.get(id1).getComment());
		// LIKE was only incremented on id2, so id1 reads 0 and id2 reads 2.
		assertEquals(0, counts.get(id1).getLike());
		assertEquals(2, counts.get(id2).getLike());
	}

	@Test
	public void feedContractServedInProcess() {
		// Builds an injvm referer in the same way as the posts test, this time for the feed
		// contract.
		RefererConfig<FeedCommonRPCService> referer = new RefererConfig<FeedCommonRPCService>();
		referer.setInterface(FeedCommonRPCService.class);
		ProtocolConfig injvm = new ProtocolConfig();
		injvm.setName("injvm");
		referer.setProtocol(injvm);
		// 001's implementation builds no timeline
		assertEquals(null, referer.getRef().getFinalTimelineIds(new FeedRpcRequest()));
	}
}
