/*
 * Writes queue messages through a list of cache clients, one per IP that the configured host
 * resolves to. init parses the single "host:port" entry, gets the host's IP set from
 * configManager, builds the clients and registers for later IP-set changes. Each write picks a
 * starting client from a hash key and tries the clients in turn until one set succeeds, and it
 * throws if none does. onConfigChange keeps the clients whose IP is still present, creates clients
 * for new IPs, swaps in the new list, pauses, then destroys the clients whose IP is gone.
 */
package com.weibo.api.commons.mcq;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.mcq.BaseWriter;

import com.weibo.api.commons.config.ConfigListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class McqWriteClient extends AbstractMcqClient implements BaseWriter, ConfigListener<Set<String>> {
	protected String writeKey;
	private List<VikaCacheClient> cacheClients;
	private String host;
	private int port;
	private boolean logEnable = true;
	/**
	 * Source of default hash keys, so that writes without an explicit key start at successive
	 * clients.
	 */
	private AtomicLong currentIndex = new AtomicLong(0);

	public void init() {
		if (memcacheqConfig == null)
			throw new IllegalArgumentException("McqWriteClient init error, memcacheqConfig is null");
		// Exactly one serverPort entry is accepted; the client set is grown from the IPs of that
		// one host rather than from a list of servers.
		if (memcacheqConfig.getServerPort() == null || memcacheqConfig.getServerPort().length != 1)
			throw new IllegalArgumentException("McqWriteClient init error, serverPort={"
					+ Arrays.toString(memcacheqConfig.getServerPort()) + "}");

		// The entry must contain a ":" and a numeric port, or the next lines throw
		// ArrayIndexOutOfBoundsException or NumberFormatException.
		String[] pair = memcacheqConfig.getServerPort()[0].split(":");
		this.host = pair[0];
		this.port = Integer.parseInt(pair[1]);

		Set<String> ips = configManager.initConfig(host);
		// When initThrowException is false an empty IP set is accepted, which leaves an empty
		// client list, and every write then throws.
		if (initThrowException && (ips == null || ips.isEmpty()))
			throw new IllegalArgumentException("host dns lookup fail, not ip exist, serverPort={" + host + "},port={"
					+ port + "}");
		this.initClient(host, port, ips);
		configManager.registerListener(host, this);
	}

	@Override
	public String getWriteKey() {
		return this.writeKey;
	}

	@Override
	public void writeMsg(String msg) {
		this.writeMsg(writeKey, msg, getHashKey());
	}

	@Override
	public void writeMsg(long hashKey, String msg) {
		this.writeMsg(writeKey, msg, hashKey);
	}

	@Override
	public void writeMsg(byte[] msg) {
		this.writeMsg(writeKey, msg, getHashKey());
	}

	@Override
	public void writeMsg(long hashKey, byte[] msg) {
		this.writeMsg(writeKey, msg, hashKey);
	}

	@Override
	public void writeMsg2(String msg) {
		this.writeMsg(writeKey, msg, getHashKey());
	}

	/**
	 * msg is either a String or a byte[], stored unchanged as the value under key.
	 */
	private void writeMsg(String key, Object msg, long hashKey) {
		List<VikaCacheClient> writers = this.getCacheClients();
		if (writers == null || writers.isEmpty()) {
			ApiLogger.error("Write mcq false, mc cache clients is empty, key=" + key + ", msg=" + msg);
			throw new IllegalArgumentException("Write mcq false, mc cache clients is empty, key=" + key + ", msg=" + msg);
		}

		boolean writeRs = false;
		for (int i = 0; i < writers.size(); i++) {
			// With 3 writers and hashKey 7 the tries go to 1, 2, then 0; floorMod keeps the index
			// non-negative for negative keys, so hashKey -1 with 3 writers starts at 2.
			int index = (int) Math.floorMod(hashKey + i, (long) writers.size());// 轮询
			VikaCacheClient mqWriter = writers.get(index);
			try {
				if (mqWriter.set(key, msg)) {
					writeRs = true;
					StatLog.inc(getMQWriteKey(mqWriter.getServerPort(), key));
					if (logEnable)
						ApiLogger.info("mcq="
								+ mqWriter.getServerPort() + ", key=" + key + ", msg=" + msg);
					break;
				}
			} catch (Exception e) {
				ApiLogger.warn(
						"Warn: save msg to one mq false [try next], key="
								+ key + ", mq=" + mqWriter.getServerPort() + ",msg" + msg, e);
			}
			// Reached both when set returns false and when it throws; a success breaks out before
			// this point.
			StatLog.inc(getMQWriteErrorKey(mqWriter.getServerPort(), key));
			ApiLogger.info("Info: save msg to mq false, key=" + key
					+ ",mq=" + mqWriter.getServerPort() + ",msg" + msg);
		}

		if (!writeRs) {
			ApiLogger.error("Write mcq false, key=" + key + ", msg=" + msg);
			throw new IllegalArgumentException("Write mcq false, key=" + key + ", msg=" + msg);
		}
	}

	/**
	 * Synchronized with onConfigChange, so both methods run one at a time on this instance's
	 * client list.
	 */
	protected synchronized void initClient(String host, int port, Set<String> ips) {
		List<VikaCacheClient> tempClients = new ArrayList<VikaCacheClient>(ips.size());
		for (String ip : ips) {
			VikaCacheClient client = createClient(ip, port, memcacheqConfig);
			tempClients.add(client);
		}
		this.cacheClients = tempClients;
		ApiLogger.info("McqWriteClient innerConfigInit host={"
				+ host + "},ips={" + ips + "}");
	}

	@Override
	public synchronized void onConfigChange(String key, Set<String> ips) {
		// A client's IP is the text before ":" in its serverPort.
		Set<String> oldIps = new HashSet<String>(cacheClients.size());
		Map<String, VikaCacheClient> map = new HashMap<String, VikaCacheClient>(cacheClients.size());
		for (VikaCacheClient client : cacheClients) {
			String serverPort = client.getServerPort();
			String ip = serverPort.split(":")[0];
			map.put(ip, client);
			oldIps.add(ip);
		}

		List<VikaCacheClient> newList = new ArrayList<VikaCacheClient>(ips.size());
		for (String ip : ips) {
			// Removing reused clients leaves in map only those whose IP disappeared, and only
			// those are destroyed below.
			VikaCacheClient client = map.remove(ip);
			if (client == null) {
				client = createClient(ip, port, memcacheqConfig);
			}
			newList.add(client);
		}
		// The list is replaced as a whole, so a write that already fetched the old list keeps
		// iterating it unchanged.
		cacheClients = newList;

		try {
			// The pause comes before destroyClient so that writes still holding the old list can
			// finish on clients about to be destroyed.
			Thread.sleep(elegantCloseInterval);
		} catch (Exception e) {

		}
		// destroy 已经不存在的VikaCacheClient
		for (VikaCacheClient client : map.values()) {
			destroyClient(client, this.host);
		}

		ApiLogger.info("McqWriteClient onConfigChange host={" + host
				+ "},old_ips={" + oldIps + "},new_ips={" + ips + "}");
	}

	@Override
	public String toString() {
		return "mcq_writeclient_" + this.memcacheqConfig.getServerPort()[0] + "_" + this.writeKey;
	}

	private long getHashKey() {
		// The counter starts at 0, so the first default hash key is 1.
		return currentIndex.incrementAndGet();
	}

	public List<VikaCacheClient> getCacheClients() {
		return cacheClients;
	}

	private String getMQWriteKey(String serverPort, String key) {
		return "write_mq_" + serverPort + "_" + key;
	}

	private String getMQWriteErrorKey(String serverPort, String key) {
		return "err_write_" + key + "_" + serverPort + "_" + key;
	}

	public void setWriteKey(String writeKey) {
		this.writeKey = writeKey;
	}

	public void setLogEnable(boolean logEnable) {
		this.logEnable = logEnable;
	}
}
