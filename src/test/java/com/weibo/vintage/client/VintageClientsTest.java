/*
 * Loads the Spring context once and keeps the naming and config clients in static fields for all
 * tests. Ids end in System.nanoTime(), so state from earlier runs does not interfere. Listener
 * callbacks put pushed data into BlockingQueues, and the test thread waits on them with timed
 * polls. The poll and waitFor helpers loop until their condition holds or 10 seconds pass. The
 * snapshot test builds two clients of its own that share one snapshot directory: the first reaches
 * the server and writes the snapshot on close, the second points at a dead address and must read
 * it.
 */
package com.weibo.vintage.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weibo.vintage.exception.ExcepFactor;
import com.weibo.vintage.exception.VintageException;
import com.weibo.vintage.listener.ConfigServiceChangeListener;
import com.weibo.vintage.listener.NamingServiceChangeListener;
import com.weibo.vintage.model.EndpointAddress;
import com.weibo.vintage.model.NamingServiceNode;
import com.weibo.vintage.model.NodeStatus;
import com.weibo.vintage.model.NotifyAction;
import com.weibo.vintage.model.VintageConfig;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The naming/config service clients as the program's Spring XML (vintage.xml) builds them, against the
 * stand-in server of scripts/servers.sh: register, look up, subscribe; and the snapshot they fall back on.
 */
public class VintageClientsTest {

	private static ClassPathXmlApplicationContext ctx;
	private static NamingServiceClient naming;
	private static StaticsConfigServiceClient config;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "vintage.xml");
		naming = ctx.getBean("namingServiceClient", NamingServiceClient.class);
		config = ctx.getBean("staticsConfigServiceClient", StaticsConfigServiceClient.class);
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void configGroupIsReadAndChangesArePushed() throws Exception {
		String group = "test.group." + System.nanoTime();
		assertTrue(config.register(group, "k1", "v1"));
		assertEquals("v1", config.lookup(group).get("k1"));
		assertEquals("v1", config.lookup(group, "k1"));

		final BlockingQueue<Map<String, String>> pushed = new LinkedBlockingQueue<Map<String, String>>();
		config.subscribeGroupDataChanges(group, new ConfigServiceChangeListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleDataChange(String groupId, Object data, NotifyAction notifyAction) {
				pushed.add((Map<String, String>) data);
			}

			@Override
			public Executor getExecutor() {
				return null;
			}
		});
		// The first push after subscribing already carries the group's current data, k1 included.
		assertEquals("v1", pushed.poll(10, TimeUnit.SECONDS).get("k1"));
		config.register(group, "k2", "v2");
		assertEquals("v2", pushed.poll(10, TimeUnit.SECONDS).get("k2"));
		// the client's own subscription has put the change into what lookup reads
		waitFor(group, "k2");
		assertTrue(config.getKeyListByGroup(group).contains("k2"));
	}

	@Test
	public void nodesAreRegisteredLookedUpAndUnregistered() throws Exception {
		String cluster = "com.test.Service" + System.nanoTime() + "/service";
		NamingServiceNode node = new NamingServiceNode(new EndpointAddress("127.0.0.1", 18098), NodeStatus.unreachable,
				"ext-info");
		final BlockingQueue<Set<NamingServiceNode>> pushed = new LinkedBlockingQueue<Set<NamingServiceNode>>();
		naming.subscribeNodeChanges(cluster, new NamingServiceChangeListener() {
			@Override
			public void handleNodeChange(String serviceId, String clusterId, Set<NamingServiceNode> nodes,
					NotifyAction notifyAction) {
				pushed.add(nodes);
			}

			@Override
			public Executor getExecutor() {
				return null;
			}
		});
		// A new cluster's first push is an empty node set.
		assertTrue(pushed.poll(10, TimeUnit.SECONDS).isEmpty());

		assertTrue(naming.register(cluster, node));
		Set<NamingServiceNode> nodes = naming.lookup(cluster);
		assertEquals(1, nodes.size());
		NamingServiceNode found = nodes.iterator().next();
		// the register's heartbeat has made the node working
		assertEquals(NodeStatus.working, found.getStatus());
		assertEquals("ext-info", found.getExtInfo());
		// Pushes may arrive with other sizes first; poll drops them until a set of one node comes.
		assertEquals(1, poll(pushed, 1).size());

		// The node passed here has only the address, with no status or ext info; that is enough to
		// unregister it.
		assertTrue(naming.unregister(cluster, new NamingServiceNode(new EndpointAddress("127.0.0.1", 18098))));
		assertTrue(poll(pushed, 0).isEmpty());
		long end = System.currentTimeMillis() + 10000;
		// lookup may lag behind the push, so this waits up to 10 s for it to empty.
		while (!naming.lookup(cluster).isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(naming.lookup(cluster).isEmpty());
	}

	@Test
	public void lookupFallsBackOnTheSnapshotWhileTheServerIsDown() throws Exception {
		// A new directory for each run, so no earlier snapshot can answer the lookup.
		String dir = new File("target/vintage-snapshot-" + System.nanoTime()).getAbsolutePath();
		String group = "test.snapshot." + System.nanoTime();
		config.register(group, "k", "v");

		VintageConfig up = new VintageConfig();
		// Only the pull address is copied from the context's config bean; the snapshot directory
		// is this test's own.
		up.setPullServerAddress(ctx.getBean("vintageConfigConfig", VintageConfig.class).getPullServerAddress());
		up.setSnapshotDir(dir);
		StaticsConfigServiceClient first = new StaticsConfigServiceClient(up);
		assertTrue(first.start());
		assertEquals("v", first.lookup(group).get("k"));
		first.close(); // writes the snapshot

		VintageConfig down = new VintageConfig();
		down.setPullServerAddress("http://127.0.0.1:18099/1/config/service"); // nothing listens there
		down.setSnapshotDir(dir);
		StaticsConfigServiceClient second = new StaticsConfigServiceClient(down);
		// The result is not checked, since start cannot reach a server here.
		second.start();
		try {
			assertEquals("v", second.lookup(group).get("k"));
			try {
				second.lookup(group + ".unknown");
				fail("a group neither the server nor the snapshot has");
			} catch (VintageException e) {
				// A group found neither on the server nor in the snapshot gives
				// E_DATA_NOT_AVAILABLE rather than an empty map.
				assertEquals(ExcepFactor.E_DATA_NOT_AVAILABLE, e.getFactor());
			}
		} finally {
			second.close();
		}
	}

	@Test
	public void blankIdsAreRejected() {
		try {
			// A whitespace-only id is rejected just as the empty one below.
			naming.lookup(" ");
			fail();
		} catch (VintageException e) {
			assertEquals(ExcepFactor.E_PARAM_INVALID_ERROR, e.getFactor());
		}
		try {
			config.lookup("");
			fail();
		} catch (VintageException e) {
			assertEquals(ExcepFactor.E_PARAM_INVALID_ERROR, e.getFactor());
		}
	}

	/**
	 * Returns the first pushed set of the given size within 10 s, dropping others. Without one,
	 * fail throws an AssertionError, so the trailing return null is never reached.
	 */
	private static Set<NamingServiceNode> poll(BlockingQueue<Set<NamingServiceNode>> pushed, int size)
			throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// The 500 ms poll returns null on timeout, so the deadline is checked again after each
			// wait.
			Set<NamingServiceNode> nodes = pushed.poll(500, TimeUnit.MILLISECONDS);
			if (nodes != null && nodes.size() == size) {
				return nodes;
			}
		}
		fail("no push of " + size + " nodes");
		return null;
	}

	/**
	 * Waits until lookup has the key, then asserts its value; if the 10 s run out, assertNotNull
	 * fails.
	 */
	private static void waitFor(String group, String key) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!config.lookup(group).containsKey(key) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertNotNull(config.lookup(group).get(key));
	}
}
