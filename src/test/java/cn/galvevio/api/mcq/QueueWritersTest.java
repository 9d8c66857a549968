/*
 * Writes three messages to one queue and reads each back with a separate cache client before
 * writing the next, so each get is expected to return the message just written. The first two go
 * synchronously through McqBaseWriter as the bytes FirehoseMessagePBUtil.toPB produces and are
 * parsed back with parseFromPB. The third goes through AsyncMcqBaseWriter on a single-thread pool
 * and is polled for. The writer's client and the reader use the same server list, and both are
 * released in the finally block.
 */
package cn.galvevio.api.mcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.data.model.Attitude;
import cn.galvevio.api.data.model.Favorite;
import cn.galvevio.api.data.model.FavoriteTag;
import cn.galvevio.api.data.model.FirehoseMessage;
import cn.galvevio.api.data.model.FirehoseMessagePBUtil;
import cn.galvevio.api.data.model.ShortUrl;
import cn.galvevio.api.data.model.WeiboEntity;
import cn.galvevio.api.data.protobuf.CommonCmtWrap;
import cn.galvevio.api.data.protobuf.LikeWrap;
import cn.galvevio.api.util.RelationshipFirehoseUtil;
import cn.galvevio.api.util.RelationshipFirehoseUtil.RelationshipFirehoseEvent;
import cn.galvevio.api.util.RelationshipFirehoseUtil.RelationshipFirehoseEventType;
import cn.galvevio.api.util.SearchForwardUtil;

import com.weibo.api.commons.memcached.MemcachedConfig;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

/**
 * The queue writers with the payloads that the tree builds and no job sends yet: firehose messages in their protobuf
 * form (a relationship one, and one with the attitude, like, favorite, short url and entity payloads) and a
 * search-forward JSON, through McqBaseWriter (and behind AsyncMcqBaseWriter) to the queue
 * server stand-in, read back from its queue.
 */
public class QueueWritersTest {

	@Test
	public void firehoseAndForwardPayloadsGoThroughTheQueueServer() throws Exception {
		// The server list defaults to a local port when the mcq.servers property is unset; the
		// writer's client and the reader share it, or the reads would look at a different queue
		// server.
		String servers = System.getProperty("mcq.servers", "127.0.0.1:22201");
		MemcachedConfig config = new MemcachedConfig();
		config.setServerPort(servers);
		McqVikaCacheClient client = new McqVikaCacheClient();
		client.setMemcacheqConfig(config);
		VikaCacheClient reader = new VikaCacheClient();
		reader.setServerPort(servers);
		reader.init();
		// A single thread runs the asynchronous write near the end; it is shut down in the finally
		// block along with both clients.
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try {
			// The nanoTime suffix gives each run its own queue, so messages left behind by an
			// earlier run are not read back here.
			String queue = "firehose_relation_" + System.nanoTime();
			McqBaseWriter writer = new McqBaseWriter();
			writer.setWriteKey(queue);
			writer.setMcqWriters(client);

			SinaUser source = new SinaUser();
			source.id = 1811000101L;
			source.created_at = new Date();
			SinaUser target = new SinaUser();
			target.id = 1811000102L;
			target.created_at = new Date();
			// After the round trip, only the USER/FOLLOW strings and the two users' ids are
			// compared; the created_at dates are set but not checked.
			writer.writeMsg(FirehoseMessagePBUtil.toPB(RelationshipFirehoseUtil.constructRelationshipFirehoseMessage(
					RelationshipFirehoseEventType.USER, RelationshipFirehoseEvent.FOLLOW, source, target)));
			// The cast to byte[] relies on the queue handing back the raw bytes that toPB
			// produced.
			FirehoseMessage read = FirehoseMessagePBUtil.parseFromPB((byte[]) reader.get(queue));
			assertEquals("user", read.type);
			assertEquals("follow", read.event);
			assertEquals(1811000101L, read.source.id);
			assertEquals(1811000102L, read.target.id);

			// the payloads of an attitude, a like, a comment of a comment, a favorite and its tags, a short url and
			// an entity come back from the queue as they were written
			FirehoseMessage payloads = new FirehoseMessage();
			// The type and event strings are free-form here; the checks below compare one id or
			// string per payload, not these two.
			payloads.type = "attitude";
			payloads.event = "add";
			payloads.attitude = new Attitude();
			payloads.attitude.id = 1811000201L;
			payloads.attitude.mid = "1811000201";
			payloads.attitude.created_at = new Date();
			payloads.likePb = LikeWrap.LikePb.newBuilder().setId(1811000202L).setUid(1811000101L).build();
			payloads.commonCmtPb = CommonCmtWrap.CommonCmtPb.newBuilder().addReceiveUid(1811000102L).build();
			payloads.favorite = new Favorite();
			payloads.favorite.setUid(1811000101L);
			payloads.favorite.setStatusId(1811000203L);
			payloads.favoriteTag = new FavoriteTag();
			payloads.favoriteTag.setUid(1811000101L);
			payloads.favoriteTag.setStatusId(1811000204L);
			payloads.shortUrl = new ShortUrl("http://t.cn/a1b2", "http://example.com/long", 1811000101L, 1600000000000L);
			payloads.weiboEntity = new WeiboEntity(2, 1811000101L, "1022:a1b2", "webpage", 1600000000000L, 0);
			writer.writeMsg(FirehoseMessagePBUtil.toPB(payloads));
			read = FirehoseMessagePBUtil.parseFromPB((byte[]) reader.get(queue));
			assertNotNull(read.attitude);
			assertEquals(1811000201L, read.attitude.id);
			assertNotNull(read.likePb);
			assertEquals(1811000202L, read.likePb.getId());
			assertNotNull(read.commonCmtPb);
			// getReceiveUidList returns the repeated field as a List<Long>, so it is compared with
			// a one-element list holding the uid added in the builder.
			assertEquals(Arrays.asList(1811000102L), read.commonCmtPb.getReceiveUidList());
			assertNotNull(read.favorite);
			assertEquals(1811000203L, read.favorite.getStatusId());
			assertNotNull(read.favoriteTag);
			assertEquals(1811000204L, read.favoriteTag.getStatusId());
			assertNotNull(read.shortUrl);
			assertEquals("http://t.cn/a1b2", read.shortUrl.getUrlShort());
			assertEquals("http://example.com/long", read.shortUrl.getUrlLong());
			assertNotNull(read.weiboEntity);
			assertEquals("1022:a1b2", read.weiboEntity.getObjectId());

			// The asynchronous writer wraps the pool and the synchronous writer, and its write may
			// finish after this line returns, which is why the read below polls.
			new AsyncMcqBaseWriter(pool, writer).writeMsg(SearchForwardUtil.generateGroupCreateUserJSONMsg(1811000101L,
					1811000102L, 7L, 1600000000L));
			Object json = null;
			// Polls up to 50 times at 100 ms, about five seconds, and stops at the first non-null
			// get.
			for (int i = 0; i < 50 && json == null; i++) {
				Thread.sleep(100);
				json = reader.get(queue);
			}
			assertNotNull(json);
			// The JSON is checked only by substrings (the act value and the second uid as touid),
			// so key order and the other fields don't matter; the text itself is the failure
			// message.
			assertTrue(json.toString(), json.toString().contains("\"act\":\"CU\""));
			assertTrue(json.toString(), json.toString().contains("\"touid\":1811000102"));
		} finally {
			pool.shutdown();
			reader.destroy();
			client.destroy();
		}
	}
}
