/*
 * Holds one client per queue server and writes each message to the first server, in rotating
 * order, that accepts it. init builds the client list once under a lock, set reads the volatile
 * list without locking and calls init on first use, and destroy swaps in an empty list and closes
 * the old clients. memcacheqConfig, initThrowException, createClient and destroyClient are
 * inherited from AbstractMcqClient.
 */
package cn.galvevio.api.mcq;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;

import com.weibo.api.commons.mcq.AbstractMcqClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 写memcacheq的客户端：memcacheqConfig的serverPort列出一台或多台队列服务器（"host:port"，原样使用，
 * 不经configManager解析），每台一个VikaCacheClient，连接参数取自memcacheqConfig。
 * <p>
 * set把一条消息写入其中一台：每条消息从下一台开始轮换，写失败的换下一台，都失败时抛出IllegalStateException。
 * 用法：setMemcacheqConfig后调用init()（没有init时第一次写时自动init），用完调用destroy()。
 */
public class McqVikaCacheClient extends AbstractMcqClient {

	/**
	 * null means not yet initialised. After destroy the field holds an empty list, so init does
	 * not rebuild it and every later set throws.
	 */
	private volatile List<VikaCacheClient> clients;
	/**
	 * The counter is incremented before use, so the first rotating write starts at index 1, for
	 * example server 1 of 3.
	 */
	private final AtomicLong currentIndex = new AtomicLong(0);

	/**
	 * 为每台服务器建立连接；已经init过时不再重复。一台服务器的客户端建不起来时，
	 * initThrowException为true（默认）抛出异常，否则记日志跳过这台。
	 */
	public synchronized void init() {
		if (clients != null) {
			return;
		}
		if (memcacheqConfig == null || memcacheqConfig.getServerPort().length == 0) {
			throw new IllegalArgumentException("McqVikaCacheClient init error, no queue server in memcacheqConfig");
		}
		List<VikaCacheClient> list = new ArrayList<VikaCacheClient>(memcacheqConfig.getServerPort().length);
		for (String serverPort : memcacheqConfig.getServerPort()) {
			try {
				// The last colon splits host from port. A value with no colon, or with a
				// non-numeric port, throws a RuntimeException that is caught below.
				int i = serverPort.lastIndexOf(':');
				list.add(createClient(serverPort.substring(0, i), Integer.parseInt(serverPort.substring(i + 1)),
						memcacheqConfig));
			} catch (RuntimeException e) {
				if (initThrowException) {
					// Clients already built for earlier servers are destroyed before the exception
					// is thrown. clients stays null, so the next set tries init again.
					for (VikaCacheClient client : list) {
						destroyClient(client, client.getServerPort());
					}
					throw new IllegalArgumentException("McqVikaCacheClient init error, serverPort={" + serverPort + "}", e);
				}
				ApiLogger.error("McqVikaCacheClient init error, skip serverPort={" + serverPort + "}", e);
			}
		}
		// If every server was skipped, the list is empty and each set fails with
		// IllegalStateException.
		clients = Collections.unmodifiableList(list);
		ApiLogger.info("McqVikaCacheClient init, servers={" + list + "}");
	}

	/**
	 * 把消息（String或byte[]）写入队列key。
	 */
	public void set(String key, Object msg) {
		set(key, msg, currentIndex.incrementAndGet());
	}

	/**
	 * 同set(key, msg)，从第hashKey台（取模）开始尝试。
	 */
	public void set(String key, Object msg, long hashKey) {
		// The volatile field is read once, so a concurrent destroy cannot change the list while
		// the loop runs.
		List<VikaCacheClient> writers = clients;
		if (writers == null) {
			init();
			writers = clients;
		}
		for (int i = 0; i < writers.size(); i++) {
			// floorMod keeps the index in range for negative keys: with hashKey -1 and 3 servers,
			// the tries go to index 2, then 0, then 1.
			VikaCacheClient writer = writers.get((int) Math.floorMod(hashKey + i, (long) writers.size()));
			if (writer.set(key, msg)) {
				StatLog.inc("write_mq_" + writer.getServerPort() + "_" + key);
				if (ApiLogger.isDebugEnabled()) {
					ApiLogger.debug("mcq=" + writer.getServerPort() + ", key=" + key + ", msg=" + msg);
				}
				return;
			}
			StatLog.inc("err_write_mq_" + writer.getServerPort() + "_" + key);
			ApiLogger.warn("save msg to one mq false [try next], key=" + key + ", mq=" + writer.getServerPort()
					+ ", msg=" + msg);
		}
		// Reached when every server returned false, or at once when the list is empty.
		ApiLogger.error("Write mcq false, key=" + key + ", msg=" + msg);
		throw new IllegalStateException("Write mcq false, key=" + key + ", servers=" + writers);
	}

	public synchronized void destroy() {
		List<VikaCacheClient> list = clients;
		clients = Collections.emptyList();
		if (list != null) {
			for (VikaCacheClient client : list) {
				destroyClient(client, client.getServerPort());
			}
		}
	}

	@Override
	public String toString() {
		return "McqVikaCacheClient" + clients;
	}
}
