/*
 * Routes each write through two levels. set picks a starting partition and setToPartition picks a
 * starting queue inside it; on failure each level moves onward, wrapping modulo its size, when the
 * failover settings allow. The constructor fixes the partition order by sorting cluster names and
 * builds one consistent-hash ring per partition from the endpoints' text. Partitions and rings
 * share indexes and do not change after construction. The only mutable state is the round-robin
 * counter, shared by every keyless write.
 */
package com.weibo.weibus.queue.strategy;

import com.weibo.weibus.client.WeibusQueueClient;
import com.weibo.weibus.model.DataFormat;
import com.weibo.weibus.model.HashAlg;
import com.weibo.weibus.model.PartitionFailoverMode;
import com.weibo.weibus.model.WeibusMessage;
import com.weibo.weibus.queue.config.DataConfig;
import com.weibo.weibus.queue.config.HashConfig;
import com.weibo.weibus.queue.model.QueueFailoverMode;
import com.weibo.weibus.utils.WeibusLogger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

/**
 * 把消息写入一个队列集群。
 * <p>
 * 队列按partition分组（不分partition时只有一组）；有hashKey时按hashConfig的算法选partition和队列
 * （crc32取模、一致性hash或随机），没有hashKey时轮流写各队列。写失败时按容灾模式改写其他队列、其他partition，
 * 或只记日志。WeibusMessage按dataConfig的数据格式编码（pb为byte[]，json为String），其他数据原样写入。
 */
public class QueueWriteStrategy {

	/**
	 * Each queue gets 160 points on its partition's ring, which spreads each queue's share of the
	 * crc32 range more evenly.
	 */
	private static final int VIRTUAL_NODES = 160;

	private final List<List<WeibusQueueClient>> partitions = new ArrayList<List<WeibusQueueClient>>();

	/**
	 * rings.get(p) maps crc32 points to indexes into partitions.get(p).
	 */
	private final List<TreeMap<Long, Integer>> rings = new ArrayList<TreeMap<Long, Integer>>();

	private final HashConfig hashConfig;

	private final DataConfig dataConfig;

	private final AtomicInteger roundRobin = new AtomicInteger();

	QueueWriteStrategy(Map<String, List<WeibusQueueClient>> clusters, HashConfig hashConfig, DataConfig dataConfig) {
		// Missing configs fall back to new default instances, so later calls need no null checks.
		this.hashConfig = hashConfig == null ? new HashConfig() : hashConfig;
		this.dataConfig = dataConfig == null ? new DataConfig() : dataConfig;
		// Copying into a TreeMap sorts clusters by name, so each instance gets the same partition
		// order. Names sort as text, so "10" comes before "2".
		for (List<WeibusQueueClient> clients : new TreeMap<String, List<WeibusQueueClient>>(clusters).values()) {
			// Null or empty clusters are skipped, so partition indexes count only clusters that
			// have queues, and every ring is non-empty.
			if (clients == null || clients.isEmpty()) {
				continue;
			}
			partitions.add(clients);
			TreeMap<Long, Integer> ring = new TreeMap<Long, Integer>();
			for (int i = 0; i < clients.size(); i++) {
				for (int v = 0; v < VIRTUAL_NODES; v++) {
					// Each point is the crc32 of "host:port-v". If two points collide, the later
					// queue overwrites the earlier one.
					ring.put(crc32(clients.get(i).getEndpoint() + "-" + v), i);
				}
			}
			rings.add(ring);
		}
	}

	public boolean set(String topic, byte[] data) {
		// With no hash key, partition and queue come from the round-robin counter, or are random
		// when the hash algorithm is random.
		return set(topic, data, null);
	}

	public boolean set(String topic, Object msg, String hashKey) {
		// A null encoding result fails the write, including when msg itself is null.
		Object data = encode(msg);
		if (data == null) {
			WeibusLogger.error("[weibus] set failed, invalid message: " + msg);
			return false;
		}
		if (partitions.isEmpty()) {
			WeibusLogger.error("[weibus] set failed, no queue to write, topic=" + topic);
			return false;
		}
		// Partitions are tried starting at the chosen one. For example, with 3 partitions and
		// first = 2, the order is 2, 0, 1.
		int first = choosePartition(hashKey);
		for (int p = 0; p < partitions.size(); p++) {
			int partition = (first + p) % partitions.size();
			if (setToPartition(partition, topic, data, hashKey)) {
				return true;
			}
			// Only partitioned setups in writeToOtherPartition mode go on to another partition;
			// otherwise the first failed partition ends the write.
			if (!hashConfig.isNeedPartition() || hashConfig.getPartitionFailoverMode() != PartitionFailoverMode.writeToOtherPartition) {
				break;
			}
		}
		return false;
	}

	private boolean setToPartition(int partition, String topic, Object data, String hashKey) {
		List<WeibusQueueClient> clients = partitions.get(partition);
		// Queues wrap the same way. For example, with 4 queues and first = 3, the order is 3, 0,
		// 1, 2.
		int first = chooseQueue(partition, hashKey);
		for (int i = 0; i < clients.size(); i++) {
			WeibusQueueClient client = clients.get((first + i) % clients.size());
			try {
				// A false return and a thrown exception both count as a failure of this queue and
				// are logged at warn.
				if (client.set(topic, data)) {
					return true;
				}
				WeibusLogger.warn("[weibus] set to queue failed, queue=" + client.getEndpoint() + ",topic=" + topic);
			} catch (Exception e) {
				WeibusLogger.warn("[weibus] set to queue error, queue=" + client.getEndpoint() + ",topic=" + topic, e);
			}
			// Any mode other than writeToOtherQueue, such as onlyLogFile, stops after the first
			// failed queue.
			if (hashConfig.getQueueFailoverMode() != QueueFailoverMode.writeToOtherQueue) {
				break;
			}
		}
		return false;
	}

	private Object encode(Object msg) {
		if (msg instanceof WeibusMessage) {
			WeibusMessage message = (WeibusMessage) msg;
			// The data format decides the type written: pb gives toPb's result, and any other
			// format gives toJson's String.
			return dataConfig.getDataFormat() == DataFormat.pb ? message.toPb() : message.toJson();
		}
		// Other data, such as the byte[] from set(topic, data), is written unchanged.
		return msg;
	}

	private int choosePartition(String hashKey) {
		// With a single partition or partitioning turned off, writes always start at partition 0.
		if (partitions.size() == 1 || !hashConfig.isNeedPartition()) {
			return 0;
		}
		// The partition count limits the starting choice. With 4 partitions and partitionCount 2,
		// only 0 or 1 can be chosen first. A count of 0 or less is raised to 1, which always gives
		// 0.
		return index(hashKey, Math.min(partitions.size(), Math.max(1, hashConfig.getPartitionCount())));
	}

	private int chooseQueue(int partition, String hashKey) {
		int size = partitions.get(partition).size();
		// Consistent hashing applies only when there is a key; otherwise index chooses at random,
		// by round-robin, or by crc32 modulo.
		if (hashKey != null && hashConfig.getHashAlg() == HashAlg.consistentHash) {
			TreeMap<Long, Integer> ring = rings.get(partition);
			SortedMap<Long, Integer> tail = ring.tailMap(crc32(hashKey));
			// The first ring point at or above the key's crc32 wins, wrapping to the lowest point
			// past the end. For example, with points 100 and 900 and key hash 950, the queue at
			// 100 is chosen.
			return tail.isEmpty() ? ring.firstEntry().getValue() : tail.get(tail.firstKey());
		}
		return index(hashKey, size);
	}

	private int index(String hashKey, int size) {
		// A single choice needs no hashing and leaves the round-robin counter untouched.
		if (size <= 1) {
			return 0;
		}
		if (hashConfig.getHashAlg() == HashAlg.random) {
			// Random ignores the key, so equal keys may land on different queues.
			return ThreadLocalRandom.current().nextInt(size);
		}
		if (hashKey == null) {
			// Masking the sign bit keeps the index non-negative after the counter wraps. For
			// example, Integer.MIN_VALUE & Integer.MAX_VALUE is 0.
			return (roundRobin.getAndIncrement() & Integer.MAX_VALUE) % size;
		}
		// crc32 is an unsigned 32-bit value held in a long, so the remainder is never negative.
		// For example, a hash of 10 over 4 queues gives 2.
		return (int) (crc32(hashKey) % size);
	}

	private static long crc32(String key) {
		// Hashing fixed UTF-8 bytes makes the result independent of the platform's default
		// charset.
		CRC32 crc = new CRC32();
		crc.update(key.getBytes(StandardCharsets.UTF_8));
		return crc.getValue();
	}
}
