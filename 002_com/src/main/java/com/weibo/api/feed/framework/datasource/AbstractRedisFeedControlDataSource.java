/*
 * Stores and reads byte-encoded values across a set of Redis servers, choosing the server for each
 * key through a hash sharding table built in init. init must run after the setters and before any
 * other call, since it creates the worker pool and one client per configured shard. Single reads
 * and writes go straight to the key's shard client. Batch reads split the keys by shard and run
 * one mget task per shard on the pool, waiting up to a timeout for all of them. Subclasses convert
 * values with buildValue and valueToBytes.
 */
package com.weibo.api.feed.framework.datasource;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.redis.balancer.JedisMSServer;
import cn.galvevio.api.commons.redis.balancer.JedisPort;
import cn.galvevio.api.commons.redis.balancer.RedisConfig;
import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.commons.shard.impl.ShardingSupportHash;
import com.weibo.api.feed.framework.datasource.spi.CacheFeedControlDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 基于redis的实现,KEY是id.suffix，value是byte[]的版本,存储时采用了sharding
 * 
 * @param <K>
 *            缓存主键
 * @param <V>
 *            缓存值
 */
public abstract class AbstractRedisFeedControlDataSource<K, V> implements CacheFeedControlDataSource<K, V> {
	@SuppressWarnings("unused")
    private static final int DEFAULT_MGET_TIMEOUT = 200;
	/**
	 * Upper bound of the worker pool unless setThreadPoolSize gives another positive value.
	 */
	private static final int DEFAULT_POOL_SIZE = 200;
	private static final int DEFAULT_MIN_POOL_SIZE = 20;
	private String keySuffix;
	private Map<String, JedisClient> redisClientMap;
	private List<RedisMSConifg> redisConfigList;
	/**
	 * Total number of hash slots spread over the shards; zero or less becomes 256 in init.
	 */
	private int hashGene;
	/**
	 * Milliseconds getDataByKeys waits for its mget tasks; setTimeout keeps only positive values.
	 */
	private int timeout = DEFAULT_MGET_TIMEOUT;
	private ShardingSupportHash<JedisClient> hashSharding;
	private int threadPoolSize = DEFAULT_POOL_SIZE;

	private ExecutorService executor;

	public void setKeySuffix(String keySuffix) {
		this.keySuffix = keySuffix;
	}

	public void setRedisConfigList(List<RedisMSConifg> redisConfigList) {
		this.redisConfigList = redisConfigList;
	}

	public void setHashGene(int hashGene) {
		this.hashGene = hashGene;
	}

	public void setTimeout(int timeout) {
		if (timeout > 0)
			this.timeout = timeout;
	}

	public void setThreadPoolSize(int threadPoolSize) {
		if (threadPoolSize > 0)
			this.threadPoolSize = threadPoolSize;
	}

	public void init() {

		// 初始化线程池
		int minPoolSize = DEFAULT_MIN_POOL_SIZE;
		// The core size is 20 unless the maximum is smaller, e.g. threadPoolSize 8 gives core and
		// maximum 8.
		if (minPoolSize > threadPoolSize)
			minPoolSize = threadPoolSize;

		// At most 300 tasks wait in the queue; when it is full the oldest waiting task is dropped,
		// and a dropped mget task never counts down its latch, so its caller waits out the
		// timeout.
		executor = new TraceableThreadExecutor(minPoolSize, threadPoolSize, 10L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(300), new ThreadPoolExecutor.DiscardOldestPolicy());

		// Redis sharding
		if (redisConfigList != null && !redisConfigList.isEmpty()) {
			this.redisClientMap = new HashMap<String, JedisClient>(redisConfigList.size());
			for (int i = 0; i < redisConfigList.size(); i++) {
				RedisMSConifg msConfig = redisConfigList.get(i);
				RedisConfig masterConfig = msConfig.getMasterConfig();
				RedisConfig slaveConfig = msConfig.getSlaveConfig();
				// Both configs give a master-slave client and one of them gives a single-server
				// client. Neither gives no client, so the map keys are list indexes as text and
				// may skip numbers.
				if (masterConfig != null && slaveConfig != null) {
					JedisMSServer msServer = new JedisMSServer();

					msServer.setMasterConfig(masterConfig);
					msServer.setSlaveConfig(slaveConfig);
					msServer.init();

					redisClientMap.put(Integer.toString(i), msServer);

				} else {
					RedisConfig redisConfig = masterConfig;
					if (redisConfig == null) {
						redisConfig = slaveConfig;
					}
					if (redisConfig != null) {
						JedisPort redisClient = new JedisPort();
						redisClient.setRedisConfig(redisConfig);
						redisClient.init();

						redisClientMap.put(Integer.toString(i), redisClient);
					}
				}
			}

			// With no usable config the client map stays empty and hashSharding stays null;
			// getHashedClient checks the map first, so lookups return null instead of reaching the
			// sharding table.
			if (!this.redisClientMap.isEmpty()) {
				if (hashGene <= 0) {
					hashGene = 256;
				}

				int tableNumPerDB = 1;
				// With 256 slots and 4 clients each client gets 64 tables; 256 over 3 clients does
				// not divide, so a warning is logged and one table per client is used.
				if (this.hashGene % redisClientMap.size() == 0) {
					tableNumPerDB = hashGene / redisClientMap.size();
				} else {
					ApiLogger.warn("Invalid redis sharding configuration. Please correct it.");
				}

				this.hashSharding = new ShardingSupportHash<JedisClient>();
				this.hashSharding.setHashGene(hashGene);
				this.hashSharding.setTablePerDb(tableNumPerDB);
				this.hashSharding.setClients(redisClientMap);
			}
		} else {
			// No configs leaves an empty client map, so every key finds no client: reads return
			// nothing and writes are dropped.
			this.redisClientMap = Collections.emptyMap();
		}

	}

	/**
	 * Returns null when there are no clients. Long keys go through the numeric path of the
	 * sharding table, all other keys through their string form.
	 */
	private JedisClient getHashedClient(K key) {
		JedisClient hashedClient = null;
		if (!this.redisClientMap.isEmpty()) {
			String keyStr = null;
			if (key instanceof Long) {
				hashedClient = hashSharding.getClient(((Long) key).longValue());
			} else {
				if (key instanceof byte[]) {
					keyStr = String.valueOf((byte[]) key);
				} else {
					keyStr = key.toString();
				}
				hashedClient = hashSharding.getClient(keyStr);
			}
		}

		return hashedClient;
	}

	private Map<JedisClient, List<K>> getShardingMap(List<K> keyList) {
		// Groups keys by their shard client; keys without a client are logged and left out. The
		// capacity is only a hint, the average number of keys per shard.
		Map<JedisClient, List<K>> shardingMap = new HashMap<JedisClient, List<K>>(keyList.size() / Math.max(1, redisClientMap.size()));
		for (K key : keyList) {
			JedisClient hashedClient = getHashedClient(key);
			if (hashedClient != null) {
				List<K> hashedKeyList = shardingMap.get(hashedClient);
				if (hashedKeyList == null) {
					hashedKeyList = new ArrayList<K>();
					shardingMap.put(hashedClient, hashedKeyList);
				}
				hashedKeyList.add(key);
			} else {
				ApiLogger.error("Could not find redis sharding storage for key: " + key);
			}
		}
		return shardingMap;
	}

	private Map<JedisClient, Map<K, V>> getShardingMapByKeyValueMap(Map<K, V> keyValueMap) {
		// Same grouping as getShardingMap, but each shard gets a key-to-value map ready for mset.
		Map<JedisClient, Map<K, V>> shardingMap = new HashMap<JedisClient, Map<K, V>>(keyValueMap.size()
				/ Math.max(1, redisClientMap.size()));
		for (Map.Entry<K, V> keyValueEntry : keyValueMap.entrySet()) {
			JedisClient hashedClient = getHashedClient(keyValueEntry.getKey());
			if (hashedClient != null) {
				Map<K, V> map = shardingMap.get(hashedClient);
				if (map == null) {
					map = new HashMap<K, V>();
					shardingMap.put(hashedClient, map);
				}
				map.put(keyValueEntry.getKey(), keyValueEntry.getValue());
			} else {
				ApiLogger.error("Could not find redis sharding storage for key: " + keyValueEntry.getKey());
			}
		}
		return shardingMap;
	}

	@Override
	public V getDataByKey(K k) {
		V v = null;

		if (k != null) {
			// A null key or missing shard gives null, the same as a cache miss.
			JedisClient hashedClient = getHashedClient(k);
			if (hashedClient != null) {
				byte[] key = buildCacheKey(k);
				byte[] bytes = hashedClient.get(key);
				if (bytes != null) {
					v = buildValue(bytes);
				}
			}
		}

		return v;
	}

	@Override
	public Map<K, V> getDataByKeys(List<K> keyList) {
		Map<K, V> dataMap = null;
		if (keyList != null && !keyList.isEmpty()) {
			// Concurrent map because each shard task writes into it from its own pool thread.
			dataMap = new ConcurrentHashMap<K, V>(keyList.size());
			// sort key list, put different sharding key to different key list.
			Map<JedisClient, List<K>> shardingMap = this.getShardingMap(keyList);
			// one mget task per sharding client, run concurrently
			CountDownLatch latch = new CountDownLatch(shardingMap.size());
			for (Map.Entry<JedisClient, List<K>> entry : shardingMap.entrySet()) {
				AbstractRedisFeedControlDataSource<K, V>.MgetDataTask task = new MgetDataTask(dataMap,
						entry.getKey(), entry.getValue(), latch);
				executor.submit(task);
			}
			// latch await
			try {
				// The await result is ignored, so after a timeout the map holds only what finished
				// tasks wrote, and slower tasks may still add entries after it is returned.
				latch.await(timeout, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				ApiLogger.warn("Could not mget data from redis, caused by:", e);
			}
		}

		return dataMap;
	}

	@Override
	public void cacheData(K key, V value) {
		if (key != null && value != null) {
			JedisClient hashedClient = getHashedClient(key);
			if (hashedClient != null) {
				hashedClient.set(buildCacheKey(key), valueToBytes(value));
			}
		}
	}

	@Override
	public void cacheData(Map<K, V> dataMap) {
		if (!(dataMap == null || dataMap.isEmpty())) {
			Map<JedisClient, Map<K, V>> shardingMap = this.getShardingMapByKeyValueMap(dataMap);
			for (Map.Entry<JedisClient, Map<K, V>> entry : shardingMap.entrySet()) {
				// One mset per shard, carrying only that shard's entries.
				entry.getKey().mset(buildCacheKeyValueMap(entry.getValue()));
			}
		}
	}

	protected Map<byte[], byte[]> buildCacheKeyValueMap(Map<K, V> keyValueMap) {
		Map<byte[], byte[]> cacheMap = new HashMap<byte[], byte[]>(keyValueMap.size());
		for (Map.Entry<K, V> entry : keyValueMap.entrySet()) {
			cacheMap.put(buildCacheKey(entry.getKey()), valueToBytes(entry.getValue()));
		}
		return cacheMap;
	}

	protected byte[] buildCacheKey(K k) {
		// getBytes uses the platform default charset; e.g. 42 with suffix fc gives the bytes of
		// 42.fc.
		return (k.toString() + "." + keySuffix).getBytes();
	}

	protected byte[][] buildCacheKeyList(List<K> keyList) {
		byte[][] keyBytes = null;
		if (keyList != null && !keyList.isEmpty()) {
			keyBytes = new byte[keyList.size()][];
			for (int i = 0; i < keyList.size(); i++) {
				keyBytes[i] = buildCacheKey(keyList.get(i));
			}
		} else {
			// An empty array rather than null, so callers can pass it on without a null check.
			keyBytes = new byte[0][];
		}
		return keyBytes;
	}

	public abstract V buildValue(byte[] bytes);

	public abstract byte[] valueToBytes(V value);

	/**
	 * Fetches one shard's keys with a single mget and puts each hit into the shared result map.
	 */
	private class MgetDataTask implements Runnable {
		private Map<K, V> dataMap;
		private JedisClient client;
		private List<K> keyList;
		private CountDownLatch latch;

		public MgetDataTask(Map<K, V> dataMap, JedisClient client, List<K> keyList, CountDownLatch latch) {
			this.dataMap = dataMap;
			this.client = client;
			this.keyList = keyList;
			this.latch = latch;
		}

		@Override
		public void run() {
			try {
				int keySize = this.keyList.size();
				// get
				List<byte[]> valueList = this.client.mget(buildCacheKeyList(this.keyList));
				// mget values are taken to line up with keyList by index; a null entry is a miss
				// and is skipped.
				if (valueList != null && !valueList.isEmpty()) {
					// put value to data map.
					for (int i = 0; i < keySize; i++) {
						byte[] bytes = valueList.get(i);
						if (bytes != null) {
							dataMap.put(this.keyList.get(i), buildValue(bytes));
						}
					}
				}
			} finally {
				// Counting down in finally means a failing mget still releases its share of the
				// latch, so an exception does not hold the caller for the full timeout.
				this.latch.countDown();
			}
		}
	}

	public ShardingSupportHash<JedisClient> getHashSharding() {
		return this.hashSharding;
	}
}
