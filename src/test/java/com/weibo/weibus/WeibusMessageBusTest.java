/*
 * Tests the message bus producer, consumer, internal client, Thrift pool and sequence dispatcher
 * against a queue server on the local machine. Each queue test writes to a topic suffixed with
 * System.nanoTime, so its reads see only its own messages. The messages are read back through
 * WeibusIdcClientReader, which opens its own queue client and parses each item as JSON. The Spring
 * context supplies the configured producer, idc info, data config and dispatcher; the failover and
 * internal-client tests build IdcInfo and node clusters by hand instead.
 */
package com.weibo.weibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.weibo.oxeye.EchoService;
import com.weibo.weibus.client.WeibusIdcClient;
import com.weibo.weibus.client.WeibusInternalClient;
import com.weibo.weibus.model.Endpoint;
import com.weibo.weibus.model.IdcInfo;
import com.weibo.weibus.model.LocalNodeCluster;
import com.weibo.weibus.model.ProcessType;
import com.weibo.weibus.model.RemoteNodeCluster;
import com.weibo.weibus.model.WeibusMessage;
import com.weibo.weibus.processor.WeibusIdcProcessor;
import com.weibo.weibus.queue.model.QueueMessage;
import com.weibo.weibus.sequence.builder.SequenceBuilder;
import com.weibo.weibus.sequence.builder.SequenceDispatcher;
import com.weibo.weibus.sequence.model.ExecuteMode;
import com.weibo.weibus.sequence.model.SequencePackage;
import com.weibo.weibus.thrift.ThriftClientPool;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The message bus as platform.xml joins it, over the queue server stand-in: the user services'
 * producer (userMessageClient) writes a message, and a consumer on the same idc reads it back.
 */
public class WeibusMessageBusTest {

	/**
	 * Shared context, built once from three XML files in start and closed in stop.
	 */
	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "platform.xml",
				"module/applicationContextMqProc.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void producerMessageReachesTheConsumer() throws Exception {
		String topic = "test_weibus_test_" + System.nanoTime();
		WeibusIdcClient producer = ctx.getBean("userMessageClient", WeibusIdcClient.class);
		WeibusMessage message = new WeibusMessage("user", "update", null, "{\"uid\":1001}", 1001L, new Date());
		// The message is written before the consumer starts, so the read below depends on it still
		// being in the queue.
		assertTrue(producer.set(topic, message));

		final BlockingQueue<WeibusMessage> received = new LinkedBlockingQueue<WeibusMessage>();
		// Overrides handleMsq to push each message into a thread-safe queue, so the test thread
		// can wait for messages delivered on the reader's thread.
		WeibusIdcProcessor consumer = new WeibusIdcProcessor() {
			@Override
			protected void handleMsq(WeibusMessage msg) {
				received.add(msg);
			}
		};
		consumer.setIdcInfo(ctx.getBean("weibusIdcInfo", IdcInfo.class));
		consumer.setReadLocalQueue(true);
		consumer.setReadTopic(topic);
		consumer.setReadThreadCountEachQueue(1);
		// The consumer is configured for the local queue, this topic and one reading thread per
		// queue; startReading is called only after all setters.
		consumer.startReading();

		// Waits up to 10 s; a null here means nothing arrived, and assertNotNull fails.
		WeibusMessage read = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(read);
		assertEquals("user", read.getType());
		assertEquals("update", read.getEvent());
		assertEquals(1001L, read.getBizId());
		assertEquals("{\"uid\":1001}", read.getData());
	}

	@Test
	public void aPlainTextPayloadIsReadBackAsWritten() throws Exception {
		String topic = "test_weibus_text_" + System.nanoTime();
		WeibusIdcClient producer = ctx.getBean("userMessageClient", WeibusIdcClient.class);
		assertTrue(producer.set(topic, new WeibusMessage("user", "update", "basic", "hello", 1001L, new Date())));
		WeibusMessage read = new WeibusIdcClientReader(topic).next();
		assertEquals("basic", read.getBasicData());
		assertEquals("hello", read.getData());
	}

	@Test
	public void aQueueThatIsDownIsWrittenAround() throws Exception {
		String topic = "test_weibus_failover_" + System.nanoTime();
		LocalNodeCluster cluster = new LocalNodeCluster();
		// nothing listens on 18210: each write that starts there goes on to the queue server
		cluster.setEndpoints("127.0.0.1:18210,127.0.0.1:22201");
		IdcInfo idc = new IdcInfo();
		idc.setName("failover");
		idc.setTopic(topic);
		idc.setLocalNodeCluster(cluster);
		// The cluster gets the context's data config before init runs, and producer.init comes
		// only after setIdcInfo, so the client is built from a complete IdcInfo.
		cluster.setDataConfig(ctx.getBean("weibusDataConfig", com.weibo.weibus.queue.config.DataConfig.class));
		WeibusIdcClient producer = new WeibusIdcClient();
		producer.setIdcInfo(idc);
		producer.init();
		for (int i = 1; i <= 2; i++) {
			// set without a topic writes to the idc's own topic, which the reader below reads.
			assertTrue(producer.set(new WeibusMessage("user", "insert", null, null, i, new Date())));
		}
		Set<Long> ids = new HashSet<Long>();
		// Reads until bizIds 1 and 2 have both been seen; a null read fails the assertion instead
		// of looping forever.
		for (WeibusIdcClientReader reader = new WeibusIdcClientReader(topic); ids.size() < 2;) {
			WeibusMessage msg = reader.next();
			assertNotNull(msg);
			ids.add(msg.getBizId());
		}
	}

	@Test
	public void theInternalClientWritesToTheLocalAndTheRemoteQueues() throws Exception {
		String topic = "test_weibus_internal_" + System.nanoTime();
		LocalNodeCluster local = new LocalNodeCluster();
		local.setEndpoints("127.0.0.1:22201");
		RemoteNodeCluster remote = new RemoteNodeCluster();
		remote.setEndpoints("127.0.0.1:22201");
		IdcInfo idc = new IdcInfo();
		idc.setName("internal");
		idc.setTopic(topic);
		// Both clusters point at the same queue server, so the local and remote writes are told
		// apart only by topic: topic plus "_local" against the plain topic.
		idc.setLocalTopic(topic + "_local");
		idc.setLocalNodeCluster(local);
		idc.setRemoteNodeCluster(Collections.singletonMap("remote", remote));
		WeibusInternalClient client = new WeibusInternalClient(idc);
		// Both queues are initialised before any write; each init must return true.
		assertTrue(client.initLocalQueue());
		assertTrue(client.initRemoteQueue(null));
		assertTrue(client.setToLocal(new WeibusMessage("user", "insert", null, "to local", 1L, new Date())));
		assertTrue(client.setToRemote(new WeibusMessage("user", "insert", null, "to remote", 2L, new Date())));
		assertEquals("to local", new WeibusIdcClientReader(topic + "_local").next().getData());
		assertEquals("to remote", new WeibusIdcClientReader(topic).next().getData());
		// a local dispatcher set up by init writes to the local queues too
		WeibusInternalClient dispatcher = new WeibusInternalClient(idc);
		// The dispatcher gets its process type before init, and setToLocal must then still reach
		// the local topic.
		dispatcher.setProcessType(ProcessType.localDispatch);
		dispatcher.init();
		assertTrue(dispatcher.setToLocal(new WeibusMessage("user", "insert", null, "dispatched", 3L, new Date())));
		assertEquals("dispatched", new WeibusIdcClientReader(topic + "_local").next().getData());
	}

	@Test
	public void closingTheThriftPoolClosesItsConnections() throws Exception {
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		try {
			ThriftClientPool<EchoService.Iface> pool = new ThriftClientPool<EchoService.Iface>(EchoService.Iface.class,
					new Endpoint("127.0.0.1", server.getLocalPort()));
			// Taking a client and returning it opens one pooled connection, which accept then
			// picks up on the server side.
			pool.put(pool.get());
			Socket peer = server.accept();
			// With the 5 s timeout, the read below fails instead of hanging if the pool leaves the
			// connection open.
			peer.setSoTimeout(5000);
			pool.close();
			// the pooled connection is shut, so the peer reads the end of the stream
			assertEquals(-1, peer.getInputStream().read());
		} finally {
			server.close();
		}
	}

	@Test
	public void sequencePackageIsDispatchedWhole() throws Exception {
		String appId = "test_seq_" + System.nanoTime();
		// A parallel package of three operations, in this order: a cached set with 60, a database
		// insert with two args, and a Redis incr.
		SequenceBuilder builder = new SequenceBuilder(appId, ExecuteMode.parallel);
		builder.getMemcached().set("k1", "v1", 60);
		builder.getMysql().insert("row1", "name", "value1", new Object[] { 1, "a" });
		builder.getRedis().incr("counter1");
		// The dispatcher writes the package to the topic of weibusIdcInfo, which the reader then
		// reads.
		ctx.getBean("sequenceDispatcher", SequenceDispatcher.class).process(builder);

		WeibusIdcClientReader reader = new WeibusIdcClientReader(ctx.getBean("weibusIdcInfo", IdcInfo.class).getTopic());
		SequencePackage read = null;
		// Reads until the package with this appId turns up or the queue returns null. Items that
		// are not byte arrays, or that belong to other packages, are skipped.
		for (QueueMessage msg; read == null && (msg = reader.client.get(reader.topic, "test")) != null;) {
			SequencePackage pack = msg.getData() instanceof byte[] ? SequencePackage.parserPb((byte[]) msg.getData()) : null;
			if (pack != null && appId.equals(pack.getAppId())) {
				read = pack;
			}
		}
		assertNotNull(read);
		assertEquals(ExecuteMode.parallel, read.getExecuteMode());
		// The messages keep the builder's order: the 60 from the cache set comes back as the
		// extension, and the two-element Object[] comes back as 2 args.
		assertEquals(3, read.getSequenceList().size());
		assertEquals("mc", read.getSequenceMessage().get(0).getType());
		assertEquals("60", read.getSequenceMessage().get(0).getExtension());
		assertEquals("name", read.getSequenceMessage().get(1).getFilter());
		assertEquals(2, read.getSequenceMessage().get(1).getArgsCount());
		assertEquals("incr", read.getSequenceMessage().get(2).getAction());
	}

	/** reads the topic from the queue server as the consumers do */
	private static class WeibusIdcClientReader {
		private final com.weibo.weibus.client.WeibusQueueClient client;
		private final String topic;

		/**
		 * Each reader opens its own client: the first one QueueClientWrapperFactory builds for the
		 * single endpoint.
		 */
		WeibusIdcClientReader(String topic) {
			this.topic = topic;
			this.client = com.weibo.weibus.queue.wrapper.QueueClientWrapperFactory.create(
					com.weibo.weibus.utils.EndpointHelper.parserEndpoint("127.0.0.1:22201"), null, null).get(0);
		}

		WeibusMessage next() throws Exception {
			// Takes one item of the topic and parses it as JSON into a WeibusMessage.
			return WeibusMessage.parserJson(client.get(topic, "test"));
		}
	}
}
