package cn.galvevio.api.mcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.data.model.FirehoseMessage;
import cn.galvevio.api.data.model.FirehoseMessagePBUtil;
import cn.galvevio.api.util.RelationshipFirehoseUtil;
import cn.galvevio.api.util.RelationshipFirehoseUtil.RelationshipFirehoseEvent;
import cn.galvevio.api.util.RelationshipFirehoseUtil.RelationshipFirehoseEventType;
import cn.galvevio.api.util.SearchForwardUtil;

import com.weibo.api.commons.memcached.MemcachedConfig;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

/**
 * The queue writers with the payloads that the tree builds and no job sends yet: a relationship firehose message in
 * its protobuf form and a search-forward JSON, through McqBaseWriter (and behind AsyncMcqBaseWriter) to the queue
 * server stand-in, read back from its queue.
 */
public class QueueWritersTest {

	@Test
	public void firehoseAndForwardPayloadsGoThroughTheQueueServer() throws Exception {
		String servers = System.getProperty("mcq.servers", "127.0.0.1:22201");
		MemcachedConfig config = new MemcachedConfig();
		config.setServerPort(servers);
		McqVikaCacheClient client = new McqVikaCacheClient();
		client.setMemcacheqConfig(config);
		VikaCacheClient reader = new VikaCacheClient();
		reader.setServerPort(servers);
		reader.init();
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try {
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
			writer.writeMsg(FirehoseMessagePBUtil.toPB(RelationshipFirehoseUtil.constructRelationshipFirehoseMessage(
					RelationshipFirehoseEventType.USER, RelationshipFirehoseEvent.FOLLOW, source, target)));
			FirehoseMessage read = FirehoseMessagePBUtil.parseFromPB((byte[]) reader.get(queue));
			assertEquals("user", read.type);
			assertEquals("follow", read.event);
			assertEquals(1811000101L, read.source.id);
			assertEquals(1811000102L, read.target.id);

			new AsyncMcqBaseWriter(pool, writer).writeMsg(SearchForwardUtil.generateGroupCreateUserJSONMsg(1811000101L,
					1811000102L, 7L, 1600000000L));
			Object json = null;
			for (int i = 0; i < 50 && json == null; i++) {
				Thread.sleep(100);
				json = reader.get(queue);
			}
			assertNotNull(json);
			assertTrue(json.toString(), json.toString().contains("\"act\":\"CU\""));
			assertTrue(json.toString(), json.toString().contains("\"touid\":1811000102"));
		} finally {
			pool.shutdown();
			reader.destroy();
			client.destroy();
		}
	}
}
