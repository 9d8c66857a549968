/*
 * Keeps Long-to-Integer counters in two generations of concurrent maps and periodically drops the
 * older one, so keys that stop being touched age out. Increments always go to the master map. Once
 * the master has gained more than masterSlaveInterval new keys, increments also go to the slave
 * map. A CheckThread started by init promotes the slave to master once the master has more than
 * switchCapacity new keys and the slave more than minSlaveCount, and the old master is discarded.
 * setCapacity must run before init, because init sizes the maps from initialCapacity.
 */
package cn.galvevio.api.data.storage.cache;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class ConcurrentLRUMapStorageProvider implements LocalCacheStorageProvider {

	private static Logger logger = Logger.getLogger(ConcurrentLRUMapStorageProvider.class);

	private static final Runtime runtime = Runtime.getRuntime();

	/**
	 * CheckThread replaces both references during a switch; get reads only the current master.
	 */
	private ConcurrentMap<Long, Integer> masterMap;
	private ConcurrentMap<Long, Integer> slaveMap;

	/*****
	 * 总大小
	 */
	private int switchCapacity = 100000;
	/*****
	 * 初始大小
	 */
	private int initialCapacity;
	/*****
	 * master 与 slave的访问差获取
	 */
	private int masterSlaveInterval;

	private int minSlaveCount;
	private AtomicLong getHits = new AtomicLong();
	private AtomicLong incrHits = new AtomicLong();
	private AtomicLong setHits = new AtomicLong();

	private AtomicInteger masterHits = new AtomicInteger();
	private AtomicInteger slaveHits = new AtomicInteger();

	/*********
	 * 切换次数
	 */
	private int switchCounts = 0;
	/*****
	 * 上次切换耗时
	 */
	private long penultimateSwitchSpendTime = 0;
	private long ultimateSwitchSpendTime = 0;

	private Date penultimateSwitchStartTime = new Date();

	private Date ultimateSwitchStartTime = new Date();

	/**
	 * Derives the other thresholds from capacity: 100000 gives initialCapacity 151000,
	 * minSlaveCount 50000 and masterSlaveInterval 70000. Without this call those three stay 0
	 * while switchCapacity keeps 100000.
	 */
	public void setCapacity(int capacity) {
		this.switchCapacity = capacity;
		this.initialCapacity = (int) (capacity * 1.5) + 1000;
		this.minSlaveCount = capacity / 2;
		this.masterSlaveInterval = (int) (capacity * 0.7);
	}

	/**
	 * Must run before get, set, incr or delete, all of which use the maps. Each call starts
	 * another checking thread.
	 */
	public void init() {
		masterMap = new ConcurrentHashMap<Long, Integer>(initialCapacity);
		slaveMap = new ConcurrentHashMap<Long, Integer>(initialCapacity);

		CheckThread thread = new CheckThread();
		thread.setInterval(1000);
		thread.start();

		logger.info("init concurrent lru map success");
	}

	@Override
	public int get(Long key) {
		Integer value = masterMap.get(key);
		if (value != null) {
			return value;
		}
		return 0;
	}

	@Override
	public Map<Long, Integer> getMulti(List<Long> keys) {
		// Counted once per call, not once per key.
		getHits.incrementAndGet();
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		for (long key : keys) {
			result.put(key, this.get(key));
		}
		return result;
	}

	@Override
	public void set(Long key, int value) {
		setHits.incrementAndGet();
		masterMap.put(key, value);
	}

	@Override
	public void incr(Long key) {

		incrHits.incrementAndGet();
		// Each key is updated atomically, so concurrent increments of one key are all counted.
		if (increment(masterMap, key)) {
			masterHits.incrementAndGet();
		}

		// The slave count starts at 1, not at the master's value. Example: a key incremented 10
		// times before this phase and 3 times during it reads 3 after the switch.
		if (masterHits.get() > masterSlaveInterval) {
			if (increment(slaveMap, key)) {
				slaveHits.incrementAndGet();
			}
		}
	}

	/**
	 * Returns true only when this call inserted the key with value 1, and false when it raised an
	 * existing count; incr uses this to count new keys per map.
	 */
	private boolean increment(ConcurrentMap<Long, Integer> map, Long key) {
		while (true) {
			Integer old = map.putIfAbsent(key, 1);
			if (old == null) {
				return true;
			}
			if (map.replace(key, old, old + 1)) {
				return false;
			}
		}
	}

	@Override
	public void delete(Long key) {
		masterMap.remove(key);
		slaveMap.remove(key);
	}

	@Override
	public String stats() {
		StringBuilder sb = new StringBuilder();
		long totalMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();

		sb.append("\r\n");
		sb.append("----- memory stats -----");
		sb.append("\r\n");
		sb.append("total memory:");
		sb.append(totalMemory);
		sb.append("\r\n");
		sb.append("free  memory:");
		sb.append(freeMemory);
		sb.append("\r\n");
		sb.append("used  memory:");
		sb.append(totalMemory - freeMemory);
		sb.append("\r\n");
		sb.append("\r\n");

		sb.append("----- map stats -----");
		sb.append("\r\n");
		sb.append("get hits:");
		sb.append(getHits.get());
		sb.append("\r\n");
		sb.append("set hits:");
		sb.append(setHits.get());
		sb.append("\r\n");
		sb.append("incr hits:");
		sb.append(incrHits.get());
		sb.append("\r\n");
		sb.append("master hits:");
		sb.append(masterHits.get());
		sb.append("\r\n");
		sb.append("slave hits:");
		sb.append(slaveHits.get());
		sb.append("\r\n");
		sb.append("master size:");
		sb.append(masterMap.size());
		sb.append("\r\n");
		sb.append("slave size:");
		sb.append(slaveMap.size());
		sb.append("\r\n");
		sb.append("switch counts:");
		sb.append(switchCounts);
		sb.append("\r\n");

		sb.append("penultimate switch start at ");
		sb.append(this.penultimateSwitchStartTime);
		sb.append(" spend time:");
		sb.append(this.penultimateSwitchSpendTime);
		sb.append("\r\n");

		sb.append("ultimate switch start at ");
		sb.append(this.ultimateSwitchStartTime);
		sb.append(" spend time:");
		sb.append(this.ultimateSwitchSpendTime);
		sb.append("\r\n");

		return sb.toString();
	}

	/**
	 * Checks every interval milliseconds in an endless loop; an error in a check is logged and the
	 * loop continues.
	 */
	public class CheckThread extends Thread {
		private long interval = 1000;

		public void setInterval(long interval) {
			this.interval = interval;
		}

		public void run() {
			while (true) {
				try {
					if (masterHits.get() > switchCapacity && slaveHits.get() > minSlaveCount) {
						switchCounts++;
						long startTime = System.currentTimeMillis();

						int masterSize = masterMap.size();
						int slaveSize = slaveMap.size();

						// The slave becomes the master together with its hit count; keys present
						// only in the old master are lost here.
						masterMap = slaveMap;
						slaveMap = new ConcurrentHashMap<Long, Integer>(initialCapacity);

						masterHits = slaveHits;
						slaveHits = new AtomicInteger();

						long endTime = System.currentTimeMillis();

						// Moves the last switch's start time and duration into the penultimate
						// slots before recording this switch.
						penultimateSwitchStartTime = ultimateSwitchStartTime;
						ultimateSwitchStartTime = new Date();

						penultimateSwitchSpendTime = ultimateSwitchSpendTime;

						ultimateSwitchSpendTime = endTime - startTime;

						logger.info("map switch time:" + ultimateSwitchSpendTime + " master size:" + masterSize + " slave size:" + slaveSize + " master hits:" + masterHits.get() + " slave size:" + slaveHits.get());
					}

				} catch (Exception e) {
					logger.error("check map failed " + e.getMessage() + e.getStackTrace());
				}

				try {
					Thread.sleep(interval);
				} catch (Exception e) {
					logger.error(e);
				}
			}
		}
	}
}
