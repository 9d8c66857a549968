/*
 * Keeps values in memcache across a master client, a slave client and optional lists of L1 clients
 * in front of each. Reads pick one master L1 in round-robin order, then fall to the master and
 * then the slave, copying lower hits up into the master and the chosen L1. Writes, deletes, cas
 * and counters change the master and slave and then delete the key from every L1, so stale copies
 * are not served. Besides the injected clients and default expiry, the class keeps only a
 * round-robin counter.
 */
package cn.galvevio.api.data.storage.cache;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * memcache存储：master/slave两份，master前面可以挂一组L1副本，slave前面也可以挂一组(slaveL1)。
 * <ul>
 * <li>读：轮流选一个L1，未命中读master，master未命中读slave；下层读到的值回写master和选中的L1。</li>
 * <li>写/删：写master和slave，再从所有L1和slaveL1中删除该key，下次读时由master回填。返回master的结果(无master时为slave的)。</li>
 * <li>cas：在master上做(无master时在slave上)，成功后把新值set到slave，并删除L1中的key。</li>
 * </ul>
 * cas类的key(StorageAble.isCasKey)读取时走gets，再由parseCasValue取出值。
 */
public class MemCacheStorage<T> extends StorageAble<T> {

	/** 字段包内可见：CacheServiceStorage销毁旧的备份存储时直接关闭这些客户端 */
	MemcacheClient cacheClientMaster;

	MemcacheClient cacheClientSlave;

	/** master的L1副本 */
	List<MemcacheClient> cacheClientL1;

	/** slave的L1副本，这边只在写时删除，保证它们不留旧值 */
	List<MemcacheClient> cacheClientSlaveL1;

	/** 默认过期时间，null为不过期 */
	private Date expireTime;

	/**
	 * Round-robin position for chooseL1; atomic so concurrent reads spread over the L1 clients
	 * without locking.
	 */
	private final AtomicInteger l1Point = new AtomicInteger();

	/**
	 * 取出gets得到的值；casValue为null(未命中)时返回null。
	 */
	public static Object parseCasValue(CasValue<?> casValue, String key) {
		// A miss from gets arrives as a null CasValue. It is logged at debug level and mapped to
		// null, matching a plain get miss.
		if (casValue == null) {
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug(new StringBuilder(64).append("MemCacheStorage gets missed, key=").append(key));
			}
			return null;
		}
		return casValue.getValue();
	}

	@Override
	public T get(String key) {
		MemcacheClient l1 = chooseL1();
		T value = null;
		// An L1 hit returns at once without touching the master or slave.
		if (l1 != null) {
			value = get(l1, key);
			if (value != null) {
				return value;
			}
		}
		if (cacheClientMaster != null) {
			value = get(cacheClientMaster, key);
		}
		// The slave is read only when the master misses or is absent; its hit is copied into the
		// master so the next read stops there.
		if (value == null && cacheClientSlave != null) {
			value = get(cacheClientSlave, key);
			if (value != null && cacheClientMaster != null) {
				cacheClientMaster.set(key, value, expireTime);
			}
		}
		// The chosen L1 is filled from whichever lower layer hit, using the default expiry.
		if (value != null && l1 != null) {
			l1.set(key, value, expireTime);
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	private T get(MemcacheClient client, String key) {
		// Cas keys are read with gets and unwrapped, so get returns the bare value for both cas
		// and plain keys.
		if (isCasKey(key)) {
			return (T) parseCasValue(client.gets(key), key);
		}
		return (T) client.get(key);
	}

	/**
	 * 返回的map里只有命中的key，不会为null。
	 */
	@Override
	public Map<String, T> getMulti(String[] keys) {
		Map<String, T> result = new HashMap<String, T>();
		if (keys == null || keys.length == 0) {
			return result;
		}
		MemcacheClient l1 = chooseL1();
		// missed shrinks after each layer; missedKeys recomputes it against every key that has hit
		// so far.
		String[] missed = keys;
		if (l1 != null) {
			putHits(result, l1, missed);
			missed = missedKeys(keys, result);
		}
		if (missed.length > 0 && cacheClientMaster != null) {
			Map<String, T> values = new HashMap<String, T>();
			putHits(values, cacheClientMaster, missed);
			// Master hits are copied only into the chosen L1, since the master already holds them.
			setAll(l1, values);
			result.putAll(values);
			missed = missedKeys(keys, result);
		}
		if (missed.length > 0 && cacheClientSlave != null) {
			Map<String, T> values = new HashMap<String, T>();
			putHits(values, cacheClientSlave, missed);
			// Slave hits are copied into both the master and the L1; setAll skips whichever client
			// is null.
			setAll(cacheClientMaster, values);
			setAll(l1, values);
			result.putAll(values);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private void putHits(Map<String, T> result, MemcacheClient client, String[] keys) {
		// keys is never empty here, because getMulti checks its length first. The first key
		// decides whether the whole batch is read with getsMulti or getMulti.
		boolean cas = isCasKey(keys[0]);
		Map<String, Object> values = cas ? client.getsMulti(keys) : client.getMulti(keys);
		if (values == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = cas ? parseCasValue((CasValue<?>) entry.getValue(), entry.getKey()) : entry.getValue();
			if (value != null) {
				result.put(entry.getKey(), (T) value);
			}
		}
	}

	private String[] missedKeys(String[] keys, Map<String, T> hits) {
		List<String> missed = new ArrayList<String>();
		for (String key : keys) {
			if (!hits.containsKey(key)) {
				missed.add(key);
			}
		}
		return missed.toArray(new String[missed.size()]);
	}

	private void setAll(MemcacheClient client, Map<String, T> values) {
		if (client == null) {
			return;
		}
		for (Map.Entry<String, T> entry : values.entrySet()) {
			client.set(entry.getKey(), entry.getValue(), expireTime);
		}
	}

	@Override
	public boolean set(String key, T value) {
		return set(key, value, null);
	}

	/**
	 * expdate为null时用setExpire设的默认过期时间。
	 */
	@Override
	public boolean set(String key, T value, Date expdate) {
		// Example: after setExpire(30), set(k, v) writes with expireTime, while set(k, v, d)
		// overrides it with d.
		Date exp = expdate == null ? expireTime : expdate;
		boolean rs = false;
		if (cacheClientMaster != null) {
			rs = cacheClientMaster.set(key, value, exp);
		}
		if (cacheClientSlave != null) {
			boolean slaveRs = cacheClientSlave.set(key, value, exp);
			if (cacheClientMaster == null) {
				rs = slaveRs;
			}
		}
		// L1 copies are deleted rather than updated; the next get refills the chosen L1 from the
		// master.
		deleteL1(key);
		return rs;
	}

	@Override
	public boolean delete(String key) {
		boolean rs = false;
		if (cacheClientMaster != null) {
			rs = cacheClientMaster.delete(key);
		}
		if (cacheClientSlave != null) {
			boolean slaveRs = cacheClientSlave.delete(key);
			if (cacheClientMaster == null) {
				rs = slaveRs;
			}
		}
		deleteL1(key);
		return rs;
	}

	@SuppressWarnings("unchecked")
	@Override
	public CasValue<T> getCas(String key) {
		// The token comes from the master when present, else from the slave; L1 clients never take
		// part in cas.
		MemcacheClient client = getCasClient();
		if (client == null) {
			return null;
		}
		return (CasValue<T>) (CasValue<?>) client.gets(key);
	}

	@Override
	public boolean setCas(String key, CasValue<T> value) {
		return setCas(key, value, null);
	}

	@Override
	public boolean setCas(String key, CasValue<T> value, Date expdate) {
		MemcacheClient client = getCasClient();
		if (client == null) {
			return false;
		}
		Date exp = expdate == null ? expireTime : expdate;
		// Success triggers the slave copy and the L1 purge in afterCas; failure changes nothing
		// else.
		boolean rs = client.setCas(key, toObjectCas(value), exp);
		if (rs) {
			afterCas(client, key, value.getValue(), exp);
		}
		return rs;
	}

	@Override
	public boolean cas(String key, CasValue<T> value) {
		return cas(key, value, null);
	}

	@Override
	public boolean cas(String key, CasValue<T> value, Date expdate) {
		MemcacheClient client = getCasClient();
		if (client == null) {
			return false;
		}
		Date exp = expdate == null ? expireTime : expdate;
		boolean rs = client.cas(key, toObjectCas(value), exp);
		if (rs) {
			afterCas(client, key, value.getValue(), exp);
		}
		return rs;
	}

	@SuppressWarnings("unchecked")
	private CasValue<Object> toObjectCas(CasValue<T> value) {
		return (CasValue<Object>) (CasValue<?>) value;
	}

	/**
	 * slave的cas标识与master无关，所以cas成功后对slave做普通set。
	 */
	private void afterCas(MemcacheClient casClient, String key, T value, Date exp) {
		// When the slave itself did the cas, there is no second copy to sync, only the L1 lists.
		if (casClient != cacheClientSlave && cacheClientSlave != null) {
			cacheClientSlave.set(key, value, exp);
		}
		deleteL1(key);
	}

	private MemcacheClient getCasClient() {
		return cacheClientMaster != null ? cacheClientMaster : cacheClientSlave;
	}

	/**
	 * 在master上计数(值须是memcache能incr的数字串)，slave同步加一；key不存在时返回null。
	 * 返回值按客户端get的解码读回，与get得到的类型一致。
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T incr(String key) {
		MemcacheClient client = getCasClient();
		if (client == null) {
			return null;
		}
		// A negative result from the client is mapped to null below.
		long rs = client.incr(key);
		// The slave gets its own incr rather than a copy of the master's new value.
		if (client != cacheClientSlave && cacheClientSlave != null) {
			cacheClientSlave.incr(key);
		}
		deleteL1(key);
		// The new value is re-read with get, so it has the type a normal read returns instead of
		// the raw long.
		return rs < 0 ? null : (T) client.get(key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T decr(String key) {
		MemcacheClient client = getCasClient();
		if (client == null) {
			return null;
		}
		long rs = client.decr(key);
		if (client != cacheClientSlave && cacheClientSlave != null) {
			cacheClientSlave.decr(key);
		}
		deleteL1(key);
		return rs < 0 ? null : (T) client.get(key);
	}

	/**
	 * 轮流选一个master的L1，没有配置L1时返回null。
	 */
	private MemcacheClient chooseL1() {
		List<MemcacheClient> l1s = cacheClientL1;
		if (l1s == null || l1s.isEmpty()) {
			return null;
		}
		// Example: with 3 L1 clients, counter values 1, 2, 3, 4 pick indexes 1, 2, 0, 1. Resetting
		// past one billion keeps the counter well below int overflow, so the modulo stays
		// non-negative.
		int index = l1Point.incrementAndGet();
		if (index > 1000000000) {
			l1Point.set(0);
		}
		return l1s.get(index % l1s.size());
	}

	private void deleteL1(String key) {
		// Both lists are purged. This class never reads the slave L1 list, so deleting here is its
		// only use in this class.
		deleteAll(cacheClientL1, key);
		deleteAll(cacheClientSlaveL1, key);
	}

	private void deleteAll(List<MemcacheClient> clients, String key) {
		if (clients == null) {
			return;
		}
		for (MemcacheClient client : clients) {
			client.delete(key);
		}
	}

	public void setCacheClientMaster(MemcacheClient cacheClientMaster) {
		this.cacheClientMaster = cacheClientMaster;
	}

	public void setCacheClientSlave(MemcacheClient cacheClientSlave) {
		this.cacheClientSlave = cacheClientSlave;
	}

	public void setCacheClientL1(List<MemcacheClient> cacheClientL1) {
		this.cacheClientL1 = cacheClientL1;
	}

	public void setCacheClientSlaveL1(List<MemcacheClient> cacheClientSlaveL1) {
		this.cacheClientSlaveL1 = cacheClientSlaveL1;
	}

	/**
	 * 默认过期时间，单位分钟；0及以下不设(不过期)。
	 */
	public void setExpire(long expire) {
		// Example: setExpire(30) stores new Date(1800000), which is 30 minutes in milliseconds
		// from the epoch. A value of 0 or less leaves the previous expireTime unchanged.
		if (expire > 0) {
			this.expireTime = new Date(1000L * 60 * expire);
		}
	}
}
