package com.weibo.platform.commons.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The switcher manager over the ZooKeeper config service, as platform.xml joins them, against the
 * real ZooKeeper: a registered switcher is stored under /switchers, and a change made there by
 * another client reaches the switcher.
 */
public class ConfigServerSwitcherManagerTest {

	/**
	 * Shared by both tests; created in start and closed in stop.
	 */
	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "platform.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void switcherFollowsTheConfigService() throws Exception {
		SwitcherManager manager = ctx.getBean("configServerSwitcherManager", SwitcherManager.class);
		String name = "manager.test.switcher." + System.nanoTime();
		// A null watcher: this client only does direct reads and writes. The session timeout is
		// 30000 ms.
		ZooKeeper other = new ZooKeeper("127.0.0.1:2181", 30000, null);
		try {
			Switcher switcher = manager.registerSwitcher(name, false);
			assertFalse(switcher.isOpen());
			// Registering with the default false stores the string "false" in the switcher's node.
			assertEquals("false", new String(other.getData("/switchers/" + name, false, null), StandardCharsets.UTF_8));

			// Version -1 makes setData succeed whatever the node's current version is.
			other.setData("/switchers/" + name, "true".getBytes(StandardCharsets.UTF_8), -1);
			// The change reaches the switcher asynchronously. This polls up to 100 times 50 ms,
			// about 5 s, and stops early once the switcher is no longer closed.
			for (int i = 0; i < 100 && switcher.isClose(); i++) {
				Thread.sleep(50);
			}
			assertTrue(switcher.isOpen());
		} finally {
			other.delete("/switchers/" + name, -1);
			other.close();
		}
	}

	@Test
	public void aStoredValueWinsOverTheDefault() throws Exception {
		SwitcherManager manager = ctx.getBean("configServerSwitcherManager", SwitcherManager.class);
		String name = "manager.test.stored." + System.nanoTime();
		ZooKeeper other = new ZooKeeper("127.0.0.1:2181", 30000, null);
		try {
			// ZooKeeper's create does not make missing parents, so /switchers must exist before
			// the child is created.
			if (other.exists("/switchers", false) == null) {
				other.create("/switchers", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
			}
			other.create("/switchers/" + name, "true".getBytes(StandardCharsets.UTF_8), ZooDefs.Ids.OPEN_ACL_UNSAFE,
					CreateMode.PERSISTENT);
			// The node already holds "true", so registering with default false opens the switcher
			// and leaves the stored value as it was.
			assertTrue(manager.registerSwitcher(name, false).isOpen());
			assertEquals("true", new String(other.getData("/switchers/" + name, false, null), StandardCharsets.UTF_8));
		} finally {
			other.delete("/switchers/" + name, -1);
			other.close();
		}
	}
}
