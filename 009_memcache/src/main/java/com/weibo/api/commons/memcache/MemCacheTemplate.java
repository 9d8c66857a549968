/*
 * Wires up to four kinds of memcache clients, each optional and set through setters, behind one
 * CacheAble. Writes go to firstClient() and are then copied outward by writeOthers. Reads descend
 * level by level and backfill the levels above with the default expireTime, not the key's original
 * expiry. Calls to secondary levels catch RuntimeException and only log it, but calls on the first
 * client are unwrapped, so their exceptions reach the caller. The configuration fields are plain
 * and unsynchronized.
 */
package com.weibo.api.commons.memcache;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 多级memcache模板：master为主缓存，slave为备份缓存，masterL1List/slaveL1List为master/slave前面的L1热点缓存。
 * <p>
 * 读：随机一个master L1 -> master -> slave，逐级只取上一级没命中的key；下一级命中的值回写到上面各级（只读时不回写）。
 * 写：先写master（没有master时写slave），成功后把值同步到slave和L1（updateMasterL1/updateSlaveL1控制L1）；
 * master写失败时只有forceWriteAll才继续写其它各级。cas只在master上比较，失败时不同步。删除在各级都执行。
 * 只读（readOnly）时set/add/cas/delete不写任何一级，返回false。
 */
public class MemCacheTemplate<T> implements CacheAble<T> {

	/**
	 * Any of these may be null, and every path checks before use. Only masterL1List is ever read;
	 * slaveL1List is written and deleted but never consulted by get.
	 */
	private MemcacheClient master;
	private MemcacheClient slave;
	private List<MemcacheClient> masterL1List;
	private List<MemcacheClient> slaveL1List;

	/**
	 * 不带过期时间的写入和回写使用的过期时间，null表示不过期
	 */
	private Date expireTime;

	/**
	 * Besides refusing writes, readOnly stops backfill, so a read leaves every level unchanged.
	 */
	private boolean readOnly = false;
	private boolean updateMasterL1 = true;
	private boolean updateSlaveL1 = true;
	/**
	 * When set, set copies to the other levels even if the first write returned false, and add
	 * still spreads the value.
	 */
	private boolean forceWriteAll = false;

	@Override
	public T get(String key) {
		// One L1 is picked per call and reused for backfill, so the copy lands on the same L1 that
		// missed.
		MemcacheClient l1 = pickL1();
		Object value = null;
		if (l1 != null) {
			value = safeGet(l1, key, "masterL1");
			if (value != null) {
				return cast(value);
			}
		}
		if (master != null) {
			value = safeGet(master, key, "master");
			if (value != null) {
				backfill(l1, key, value);
				return cast(value);
			}
		}
		// Reached only when L1 and master both missed or failed. A slave hit is copied to master
		// first and then to the L1.
		if (slave != null) {
			value = safeGet(slave, key, "slave");
			if (value != null) {
				backfill(master, key, value);
				backfill(l1, key, value);
			}
		}
		// Null here means no level held the key.
		return cast(value);
	}

	/**
	 * Example: keys [a,b,c], L1 hits a, master is asked for [b,c] and hits b, slave is asked for
	 * [c]. b is backfilled to L1, and c (if found) to master and L1.
	 */
	@Override
	public Map<String, T> getMulti(String[] keys) {
		Map<String, T> result = new HashMap<String, T>();
		if (keys == null || keys.length == 0) {
			return result;
		}
		MemcacheClient l1 = pickL1();
		// missing is recomputed from the full key array after each level, so a level that fails
		// (null map) leaves it unchanged.
		String[] missing = keys;
		if (l1 != null) {
			addHits(result, safeGetMulti(l1, missing, "masterL1"));
			missing = missingKeys(keys, result);
		}
		if (missing.length > 0 && master != null) {
			Map<String, Object> hits = addHits(result, safeGetMulti(master, missing, "master"));
			backfillMulti(l1, hits);
			missing = missingKeys(keys, result);
		}
		if (missing.length > 0 && slave != null) {
			Map<String, Object> hits = addHits(result, safeGetMulti(slave, missing, "slave"));
			backfillMulti(master, hits);
			backfillMulti(l1, hits);
		}
		return result;
	}

	@Override
	public boolean set(String key, T value) {
		return set(key, value, expireTime);
	}

	/**
	 * The return value reflects only the first client. A true can hide failed slave or L1 writes,
	 * which are only logged.
	 */
	@Override
	public boolean set(String key, T value, Date expdate) {
		if (isReadOnlyWrite("set", key)) {
			return false;
		}
		// Out-of-range expiries are clamped once here, so every level gets the same exp.
		Date exp = checkExpire(expdate);
		MemcacheClient first = firstClient();
		if (first == null) {
			return false;
		}
		boolean result = first.set(key, value, exp);
		if (result || forceWriteAll) {
			writeOthers(first, key, value, exp, false);
		}
		return result;
	}

	@Override
	public boolean add(String key, T value) {
		return add(key, value, expireTime);
	}

	@Override
	public boolean add(String key, T value, Date expdate) {
		if (isReadOnlyWrite("add", key)) {
			return false;
		}
		Date exp = checkExpire(expdate);
		MemcacheClient first = firstClient();
		if (first == null) {
			return false;
		}
		boolean result = first.add(key, value, exp);
		if (result) {
			// master上新加成功，其它各级与master保持一致
			writeOthers(first, key, value, exp, false);
		} else if (forceWriteAll) {
			// The first add failed (for instance the key already exists). Copying with add lets
			// other levels take the value only where they lack the key.
			writeOthers(first, key, value, exp, true);
		}
		return result;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public CasValue<T> getCas(String key) {
		// cas只在master（没有master时在slave）上比较，所以casUnique从那里取
		MemcacheClient first = firstClient();
		if (first == null) {
			return null;
		}
		// The raw cast relies on the client's gets returning a CasValue.
		return (CasValue) first.gets(key);
	}

	@Override
	public boolean cas(String key, CasValue<T> value) {
		return cas(key, value, expireTime);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean cas(String key, CasValue<T> value, Date expdate) {
		if (isReadOnlyWrite("cas", key)) {
			return false;
		}
		Date exp = checkExpire(expdate);
		MemcacheClient first = firstClient();
		// A null value is refused before any client is touched.
		if (first == null || value == null) {
			return false;
		}
		// Only the first client compares the unique. The other levels take the new value by plain
		// set, without their own compare.
		boolean result = first.cas(key, (CasValue) value, exp);
		if (result) {
			writeOthers(first, key, value.getValue(), exp, false);
		}
		return result;
	}

	/**
	 * Unlike set, the other levels are cleared whatever the first delete returns. A key missing
	 * from master still leaves the slave and L1s. An exception from the first delete propagates
	 * before they are reached.
	 */
	@Override
	public boolean delete(String key) {
		if (isReadOnlyWrite("delete", key)) {
			return false;
		}
		MemcacheClient first = firstClient();
		if (first == null) {
			return false;
		}
		boolean result = first.delete(key);
		// first is the slave when there is no master; this skips deleting it twice.
		if (first != slave && slave != null) {
			safeDelete(slave, key, "slave");
		}
		if (updateMasterL1 && masterL1List != null) {
			for (MemcacheClient client : masterL1List) {
				safeDelete(client, key, "masterL1");
			}
		}
		if (updateSlaveL1 && slaveL1List != null) {
			for (MemcacheClient client : slaveL1List) {
				safeDelete(client, key, "slaveL1");
			}
		}
		return result;
	}

	/**
	 * 写入的第一级：master，没有master时为slave
	 */
	private MemcacheClient firstClient() {
		return master != null ? master : slave;
	}

	/**
	 * A single-element list skips the random draw, and ThreadLocalRandom avoids one Random shared
	 * across threads.
	 */
	private MemcacheClient pickL1() {
		List<MemcacheClient> list = masterL1List;
		if (list == null || list.isEmpty()) {
			return null;
		}
		int size = list.size();
		return size == 1 ? list.get(0) : list.get(ThreadLocalRandom.current().nextInt(size));
	}

	/**
	 * 把值同步到first以外的各级；asAdd为true时用add，否则用set。单个client出错只记日志。
	 */
	private void writeOthers(MemcacheClient first, String key, Object value, Date exp, boolean asAdd) {
		// Skips the slave when it is already the first client, as happens without a master.
		if (slave != null && slave != first) {
			safeWrite(slave, key, value, exp, asAdd, "slave");
		}
		if (updateMasterL1 && masterL1List != null) {
			for (MemcacheClient client : masterL1List) {
				safeWrite(client, key, value, exp, asAdd, "masterL1");
			}
		}
		if (updateSlaveL1 && slaveL1List != null) {
			for (MemcacheClient client : slaveL1List) {
				safeWrite(client, key, value, exp, asAdd, "slaveL1");
			}
		}
	}

	private void safeWrite(MemcacheClient client, String key, Object value, Date exp, boolean asAdd, String level) {
		try {
			boolean rs = asAdd ? client.add(key, value, exp) : client.set(key, value, exp);
			// add returning false is the normal answer for an existing key, so only set failures
			// are logged.
			if (!rs && !asAdd) {
				ApiLogger.warn("MemCacheTemplate write " + level + " false, key=" + key + ", client=" + client);
			}
		} catch (RuntimeException e) {
			ApiLogger.warn("MemCacheTemplate write " + level + " error, key=" + key + ", client=" + client, e);
		}
	}

	private void safeDelete(MemcacheClient client, String key, String level) {
		try {
			client.delete(key);
		} catch (RuntimeException e) {
			ApiLogger.warn("MemCacheTemplate delete " + level + " error, key=" + key + ", client=" + client, e);
		}
	}

	private Object safeGet(MemcacheClient client, String key, String level) {
		try {
			return client.get(key);
		} catch (RuntimeException e) {
			ApiLogger.warn("MemCacheTemplate get " + level + " error, key=" + key + ", client=" + client, e);
			return null;
		}
	}

	private Map<String, Object> safeGetMulti(MemcacheClient client, String[] keys, String level) {
		try {
			return client.getMulti(keys);
		} catch (RuntimeException e) {
			// Logs the key count, not the keys, to keep the line short.
			ApiLogger.warn("MemCacheTemplate getMulti " + level + " error, keys=" + keys.length + ", client=" + client, e);
			return null;
		}
	}

	/**
	 * 下一级读到的值回写到上一级，只读时不回写
	 */
	private void backfill(MemcacheClient client, String key, Object value) {
		if (client != null && !readOnly) {
			// expireTime is already bounded by setExpire, so it is not passed through checkExpire;
			// null means no expiry.
			safeWrite(client, key, value, expireTime, false, "backfill");
		}
	}

	private void backfillMulti(MemcacheClient client, Map<String, Object> hits) {
		if (client == null || readOnly || hits.isEmpty()) {
			return;
		}
		for (Map.Entry<String, Object> entry : hits.entrySet()) {
			safeWrite(client, entry.getKey(), entry.getValue(), expireTime, false, "backfill");
		}
	}

	/**
	 * 把非空值加入result，返回这次命中的部分
	 */
	private Map<String, Object> addHits(Map<String, T> result, Map<String, Object> values) {
		Map<String, Object> hits = new HashMap<String, Object>();
		if (values == null) {
			return hits;
		}
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			// containsKey keeps the value found at a higher level if a lower client returns the
			// same key. Null values count as misses.
			if (entry.getValue() != null && !result.containsKey(entry.getKey())) {
				T value = cast(entry.getValue());
				result.put(entry.getKey(), value);
				hits.put(entry.getKey(), value);
			}
		}
		return hits;
	}

	private String[] missingKeys(String[] keys, Map<String, T> result) {
		List<String> missing = new ArrayList<String>(keys.length);
		for (String key : keys) {
			if (!result.containsKey(key)) {
				missing.add(key);
			}
		}
		return missing.toArray(new String[missing.size()]);
	}

	private boolean isReadOnlyWrite(String op, String key) {
		// The debug check avoids building the message when debug logging is off.
		if (readOnly && ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("MemCacheTemplate is readOnly, skip " + op + ", key=" + key);
		}
		return readOnly;
	}

	/**
	 * 介于30天与绝对时间下限之间的过期时间无效，按30天处理
	 */
	private Date checkExpire(Date expdate) {
		// Example: 40 days is 3,456,000,000 ms, above 2,592,000,000 (30 days) and below
		// 1,000,000,000,000, so it becomes 30 days. Exactly 30 days passes unchanged.
		if (expdate != null && expdate.getTime() > maxLowerExpireDate.getTime()
				&& expdate.getTime() < maxUpperExpireDate.getTime()) {
			ApiLogger.warn("MemCacheTemplate invalid expdate, expdate'minute:" + (expdate.getTime() / 1000 / 60)
					+ ", so use maxLowerExpire:" + 43200);
			return maxLowerExpireDate;
		}
		return expdate;
	}

	@SuppressWarnings("unchecked")
	private T cast(Object value) {
		return (T) value;
	}

	/**
	 * 默认过期时间，单位分钟：0为不过期，小于0或大于43200（30天）时按43200。
	 */
	public void setExpire(long expire) {
		// Example: setExpire(60) gives new Date(3,600,000), one hour relative.
		if (expire < 0 || expire > 43200L) {
			ApiLogger.warn("MemCacheTemplate setExpire invalid, expire:" + expire + ", so use maxLowerExpire:" + 43200);
			// The clone keeps this field separate from the interface's shared Date.
			expireTime = (Date) maxLowerExpireDate.clone();
		} else if (expire == 0) {
			expireTime = null;
		} else {
			expireTime = new Date(60 * 1000L * expire);
		}
	}

	public MemcacheClient getMaster() {
		return master;
	}

	/**
	 * These setters write unsynchronized fields, so they belong to wiring before the template is
	 * used.
	 */
	public void setMaster(MemcacheClient master) {
		this.master = master;
	}

	public MemcacheClient getSlave() {
		return slave;
	}

	public void setSlave(MemcacheClient slave) {
		this.slave = slave;
	}

	public List<MemcacheClient> getMasterL1List() {
		return masterL1List;
	}

	public void setMasterL1List(List<MemcacheClient> masterL1List) {
		this.masterL1List = masterL1List;
	}

	public List<MemcacheClient> getSlaveL1List() {
		return slaveL1List;
	}

	public void setSlaveL1List(List<MemcacheClient> slaveL1List) {
		this.slaveL1List = slaveL1List;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setUpdateMasterL1(boolean updateMasterL1) {
		this.updateMasterL1 = updateMasterL1;
	}

	public void setUpdateSlaveL1(boolean updateSlaveL1) {
		this.updateSlaveL1 = updateSlaveL1;
	}

	public void setForceWriteAll(boolean forceWriteAll) {
		this.forceWriteAll = forceWriteAll;
	}
}
