/*
 * Abstract cache data source over several Redis servers. Subclasses supply the conversion between
 * values and bytes. init builds one client per config entry (a master/slave pair or a single
 * server), indexes the clients by list position and sets up hash sharding over them. Every read
 * and write routes its key through getHashedClient. Batch reads group keys per client and run one
 * mget task per client on the executor, filling a shared ConcurrentHashMap until a latch or the
 * timeout ends the wait. Setters must run before init, and init before any get or cache call,
 * because the executor and the client map are created there.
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

public abstract class AbstractRedisFeedControlDataSource<K, V> implements CacheFeedControlDataSource<K, V> {

	/**
	 * Milliseconds getDataByKeys waits for all per-client mget tasks.
	 */
	private static final int DEFAULT_MGET_TIMEOUT = 200;
	private static final int DEFAULT_POOL_SIZE = 200;
	private static final int DEFAULT_MIN_POOL_SIZE = 20;

	/**
	 * Joined to the key string with a dot to form the cache key.
	 */
	private String keySuffix;
	/**
	 * Keyed "0", "1", … by position in redisConfigList. Entries with neither config are skipped,
	 * so gaps are possible.
	 */
	private Map<String, JedisClient> redisClientMap;
	private List<RedisMSConifg> redisConfigList;
	/**
	 * Values of zero or less are replaced by 256 in init.
	 */
	private int hashGene;
	private ShardingSupportHash<JedisClient> hashSharding;
	private int timeout = DEFAULT_MGET_TIMEOUT;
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

	/**
	 * Non-positive values are ignored and the previous timeout is kept.
	 */
	public void setTimeout(int timeout) {
		if (timeout > 0) {
			this.timeout = timeout;
		}
	}

	public void setThreadPoolSize(int threadPoolSize) {
		if (threadPoolSize > 0) {
			this.threadPoolSize = threadPoolSize;
		}
	}

	public void init() {
		// Core size is min(20, threadPoolSize). For example, threadPoolSize 8 gives core 8 and max
		// 8.
		int minPoolSize = DEFAULT_MIN_POOL_SIZE;
		if (minPoolSize > this.threadPoolSize) {
			minPoolSize = this.threadPoolSize;
		}
		// Queue of 300 with discard-oldest. A dropped MgetDataTask never counts down, so
		// getDataByKeys then waits the full timeout and lacks that shard's keys.
		executor = new TraceableThreadExecutor(minPoolSize, this.threadPoolSize, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(300), new ThreadPoolExecutor.DiscardOldestPolicy());

		if (redisConfigList != null && !redisConfigList.isEmpty()) {

			this.redisClientMap = new HashMap<String, JedisClient>(this.redisConfigList.size());

			for (int i = 0; i < this.redisConfigList.size(); i++) {
				RedisMSConifg msConfig = this.redisConfigList.get(i);

				RedisConfig masterConfig = msConfig.getMasterConfig();
				RedisConfig slaveConfig = msConfig.getSlaveConfig();

				// 若有主备，则组成主备redis，否则单独连接主或者备
				if (masterConfig != null && slaveConfig != null) {
					JedisMSServer msServer = new JedisMSServer();
					msServer.setMasterConfig(masterConfig);
					msServer.setSlaveConfig(slaveConfig);
					msServer.init();
					// The list index becomes the client's name in the sharding map.
					this.redisClientMap.put(Integer.toString(i), msServer);
				} else {
					// With only one side configured, that server is used alone.
					RedisConfig redisConfig = masterConfig != null ? masterConfig : slaveConfig;
					if (redisConfig != null) {
						JedisPort redisClient = new JedisPort();
						redisClient.setRedisConfig(redisConfig);
						redisClient.init();
						this.redisClientMap.put(Integer.toString(i), redisClient);
					}
				}
			}

			// If no entry had any config, hashSharding stays null. getHashedClient avoids it by
			// checking this map first.
			if (!this.redisClientMap.isEmpty()) {

				// 初始化redis分库分表配置
				if (this.hashGene <= 0) {
					this.hashGene = 256;
				}
				int tableNumPerDB = 1;
				// Example: hashGene 256 with 4 clients gives 64 tables per DB. With 3 clients, 256
				// % 3 ≠ 0, so only a warning is logged and the value stays 1.
				if (this.hashGene % this.redisClientMap.size() == 0) {
					tableNumPerDB = this.hashGene / this.redisClientMap.size();
				} else {
					ApiLogger.warn("Invalid redis sharding configuration. Please correct it.");
				}

				this.hashSharding = new ShardingSupportHash<JedisClient>();
				this.hashSharding.setHashGene(this.hashGene);
				this.hashSharding.setTablePerDb(tableNumPerDB);
				this.hashSharding.setClients(this.redisClientMap);
			}
		} else {
			// With no clients, getHashedClient returns null, so every get returns null and every
			// cache call does nothing.
			this.redisClientMap = Collections.emptyMap();
		}

	}

	/**
	 * Long keys are hashed by numeric value and other keys by their string form. Returns null when
	 * no clients exist.
	 */
	private JedisClient getHashedClient(K key) {
		JedisClient hashedClient = null;
		if (!this.redisClientMap.isEmpty()) {
			String keyStr = null;
			if (key instanceof Long) {
				hashedClient = this.hashSharding.getClient(((Long) key).longValue());
			} else {
				if (key instanceof byte[]) {
					keyStr = String.valueOf((byte[]) key);
				} else {
					keyStr = key.toString();
				}

				hashedClient = this.hashSharding.getClient(keyStr);
			}

		}
		return hashedClient;
	}

	private Map<JedisClient, List<K>> getShardingMap(List<K> keyList) {
		// Initial capacity is roughly keys per client. Math.max avoids dividing by zero when there
		// are no clients.
		Map<JedisClient, List<K>> shardingMap = new HashMap<JedisClient, List<K>>(keyList.size() / Math.max(1, this.redisClientMap.size()));

		for (K key : keyList) {
			JedisClient hashedClient = getHashedClient(key);

			// Keys without a client are logged and left out, so they are absent from the result.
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
		Map<JedisClient, Map<K, V>> shardingMap = new HashMap<JedisClient, Map<K, V>>(keyValueMap.size() / Math.max(1, this.redisClientMap.size()));

		for (Map.Entry<K, V> keyValueEntry : keyValueMap.entrySet()) {
			JedisClient hashedClient = getHashedClient(keyValueEntry.getKey());
			// Same rule as getShardingMap: unroutable entries are logged and not written.
			if (hashedClient != null) {
				Map<K, V> hashedKeyValueMap = shardingMap.get(hashedClient);
				if (hashedKeyValueMap == null) {
					hashedKeyValueMap = new HashMap<K, V>();
					shardingMap.put(hashedClient, hashedKeyValueMap);
				}

				hashedKeyValueMap.put(keyValueEntry.getKey(), keyValueEntry.getValue());
			} else {
				ApiLogger.error("Could not find redis sharding storage for key: " + keyValueEntry.getKey());
			}
		}

		return shardingMap;
	}

	/**
	 * get the value for the key from the cache storage
	 * 
	 * @param k
	 * @return
	 */
	@Override
	public V getDataByKey(K k) {
		V v = null;
		// A null key, a missing client or a missing Redis value all yield null.
		if (k != null) {
			JedisClient hashedClient = getHashedClient(k);
			if (hashedClient != null) {

				byte[] key = buildCacheKey(k);
				byte[] bytes = hashedClient.get(key);
				if (bytes != null) {
					v = this.buildValue(bytes);
				}
			}
		}
		return v;
	}

	/**
	 * get the value for the keyList from the cache storage
	 * 
	 * @param keyList
	 * @return
	 */
	@Override
	public Map<K, V> getDataByKeys(List<K> keyList) {
		Map<K, V> dataMap = null;
		// A null or empty list returns null, not an empty map.
		if (keyList != null && !keyList.isEmpty()) {
			// Concurrent map because several MgetDataTasks write into it at once.
			dataMap = new ConcurrentHashMap<K, V>(keyList.size());

			Map<JedisClient, List<K>> shardingMap = getShardingMap(keyList);

			// One count per client group. Each task counts down in its finally block.
			CountDownLatch latch = new CountDownLatch(shardingMap.size());

			for (Map.Entry<JedisClient, List<K>> entry : shardingMap.entrySet()) {
				MgetDataTask task = new MgetDataTask(dataMap, entry.getKey(), entry.getValue(), latch);
				executor.submit(task);

			}
            try {
                // The await result is not checked. After a timeout the partly filled map is
                // returned, and late tasks may still add to it.
                latch.await(timeout, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                ApiLogger.warn("Could not mget data from redis, caused by:", e);
            }
		}

		return dataMap;
	}

	@Override
	public void cacheData(K key, V value) {
		// Null keys or values are skipped without any error.
		if (key != null && value != null) {
			JedisClient hashedClient = getHashedClient(key);
			if (hashedClient != null) {
				hashedClient.set(this.buildCacheKey(key), this.valueToBytes(value));
			}
		}

	}

	@Override
	public void cacheData(Map<K, V> dataMap) {
		if (dataMap != null && !dataMap.isEmpty()) {
			// Groups entries by client so that each client gets a single mset.
			Map<JedisClient, Map<K, V>> shardingMap = getShardingMapByKeyValueMap(dataMap);

			for (Map.Entry<JedisClient, Map<K, V>> entry : shardingMap.entrySet()) {
				entry.getKey().mset(buildCacheKeyValueMap(entry.getValue()));
			}
		}
	}

	protected Map<byte[], byte[]> buildCacheKeyValueMap(Map<K, V> keyValueMap) {
		Map<byte[], byte[]> cacheMap = new HashMap<byte[], byte[]>(keyValueMap.size());
		for (Map.Entry<K, V> entry : keyValueMap.entrySet()) {
			cacheMap.put(buildCacheKey(entry.getKey()), this.valueToBytes(entry.getValue()));
		}
		return cacheMap;
	}

	protected byte[] buildCacheKey(K k) {
		// Example: key 123 with suffix "fc" gives the bytes of "123.fc" in the platform default
		// charset.
		return (k.toString() + "." + this.keySuffix).getBytes();
	}

	protected byte[][] buildCacheKeyList(List<K> keyList) {
		// A null or empty list yields a zero-length array rather than null.
		byte[][] keyBytes = (byte[][]) null;
		if (keyList != null && !keyList.isEmpty()) {
			keyBytes = new byte[keyList.size()][];
			for (int i = 0; i < keyList.size(); i++) {
				keyBytes[i] = buildCacheKey(keyList.get(i));
			}
		} else {
			keyBytes = new byte[0][];
		}

		return keyBytes;
	}

	/**
	 * 数据对象实例
	 * 
	 * @param bytes
	 * @return
	 */
	public abstract V buildValue(byte[] bytes);

	/**
	 * 反转成数据
	 * 
	 * @param v
	 * @return
	 */
	public abstract byte[] valueToBytes(V v);

	/**
	 * Fetches one client's key group with a single mget and puts the decoded values into the
	 * shared map.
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

		public void run() {
            try {
                int keySize = this.keyList.size();
                // Replies are paired with keys by position: reply i belongs to keyList entry i.
                // Null replies mean no value and are skipped.
                List<byte[]> valueList = client.mget(buildCacheKeyList(this.keyList));

                if (valueList != null && !valueList.isEmpty()) {
                    for (int i = 0; i < keySize; ++i) {
                        byte[] bytes = valueList.get(i);
                        if (bytes != null) {
                            this.dataMap.put(this.keyList.get(i), buildValue(bytes));
                        }
                    }
                }
            } finally {
            	// 确保countDown不被遗漏
                this.latch.countDown();
            }
		}
	}

	/**
	 * Null if init found no usable Redis config.
	 */
	public ShardingSupportHash<JedisClient> getHashSharding() {
		return this.hashSharding;
	}

}
