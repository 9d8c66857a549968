/*
 * Puts a preferred storage in front of a backup storage and presents both as one StorageAble.
 * Reads try the preferred layer first and fall back to the backup, copying backup hits into the
 * preferred layer unless asked not to. Writes and deletes go to both layers, and the preferred
 * layer's result is returned. Cas and counters run only on the preferred layer, and a successful
 * cas is then written to the backup with a plain set. Both layers are optional, are injected
 * through setters, and are null-checked before use.
 */
package cn.galvevio.api.data.storage;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 两级存储的代理：preferedStorage(master，一般是缓存)在前，backupStorage(一般是db存储，也可以是下一级StorageProxy)在后。
 * <ul>
 * <li>读：先读master，未命中再读backup，backup读到的值回写master(getNotSetBack不回写)。</li>
 * <li>写/删：先写master，再写backup；db存储的写是空操作，下一级代理则随之更新。返回master的结果。</li>
 * <li>cas：只在master上做，成功后把新值set到backup。</li>
 * </ul>
 * 只设了preferedStorage时就是那个存储本身。
 */
public class StorageProxy<T> extends StorageAble<T> {

	/**
	 * The primary layer. When null, reads, writes and deletes pass through to the backup, while
	 * cas returns false and incr/decr throw.
	 */
	private StorageAble<T> preferedStorage;

	/**
	 * May itself be a StorageProxy, which getIfAvailable recurses into.
	 */
	private StorageAble<T> backupStorage;

	@Override
	public T get(String key) {
		return get(key, true);
	}

	/**
	 * 同get，但backup读到的值不回写master。
	 */
	public T getNotSetBack(String key) {
		return get(key, false);
	}

	/**
	 * 只取缓存能给的值：读master，未命中且backup是下一级代理时读它的getIfAvailable，不读db。
	 */
	@SuppressWarnings("unchecked")
	public T getIfAvailable(String key) {
		T value = getMasterIfAvailable(key);
		// Only a nested proxy is consulted; any other backup type is skipped, so no db read
		// happens. With cache -> proxy(cache -> db), a miss in both caches returns null.
		if (value == null && backupStorage instanceof StorageProxy) {
			value = ((StorageProxy<T>) backupStorage).getIfAvailable(key);
			if (value != null) {
				// A value found in the deeper cache is copied up so the next read hits the first
				// layer.
				setBack(key, value);
			}
		}
		return value;
	}

	/**
	 * 只读master，未命中返回null；用于读-改-写，避免读到backup的旧值。
	 */
	public T getMasterIfAvailable(String key) {
		return preferedStorage == null ? null : preferedStorage.get(key);
	}

	private T get(String key, boolean setBack) {
		T value = getMasterIfAvailable(key);
		// A hit, or having no backup, ends the read. Null from the master always counts as a miss.
		if (value != null || backupStorage == null) {
			return value;
		}
		value = backupStorage.get(key);
		if (value != null && setBack) {
			setBack(key, value);
		}
		return value;
	}

	private void setBack(String key, T value) {
		// A failed copy-back is only logged; the caller still gets the value read from the backup.
		if (preferedStorage != null && !preferedStorage.set(key, value)) {
			ApiLogger.warn(new StringBuilder(64).append("StorageProxy set back failed, key=").append(key));
		}
	}

	/**
	 * 返回的map里只有命中的key。master缺的key到backup批量取，取到的回写master。
	 */
	@Override
	public Map<String, T> getMulti(String[] keys) {
		Map<String, T> result = new HashMap<String, T>();
		if (keys == null || keys.length == 0) {
			return result;
		}
		if (preferedStorage != null) {
			putHits(result, preferedStorage.getMulti(keys));
		}
		// Example: 3 keys with 2 master hits leave 1 key to fetch from the backup.
		if (backupStorage == null || result.size() == keys.length) {
			return result;
		}
		List<String> missed = new ArrayList<String>(keys.length - result.size());
		for (String key : keys) {
			if (!result.containsKey(key)) {
				missed.add(key);
			}
		}
		Map<String, T> loaded = new HashMap<String, T>();
		// Backup hits are copied into the master one at a time through set and then merged with
		// the master hits. Keys that are still missing are simply absent from the map.
		putHits(loaded, backupStorage.getMulti(missed.toArray(new String[missed.size()])));
		for (Map.Entry<String, T> entry : loaded.entrySet()) {
			setBack(entry.getKey(), entry.getValue());
		}
		result.putAll(loaded);
		return result;
	}

	private void putHits(Map<String, T> result, Map<String, T> values) {
		// Null maps and null values are both ignored, so a layer's miss is never recorded as a
		// hit.
		if (values == null) {
			return;
		}
		for (Map.Entry<String, T> entry : values.entrySet()) {
			if (entry.getValue() != null) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
	}

	@Override
	public boolean set(String key, T value) {
		return set(key, value, null);
	}

	/**
	 * expdate为null时调用各存储不带过期时间的set，由它们用自己的默认值。
	 */
	@Override
	public boolean set(String key, T value, Date expdate) {
		boolean rs = false;
		if (preferedStorage != null) {
			rs = set(preferedStorage, key, value, expdate);
		}
		// The backup is written even when the master write fails; its result is returned only when
		// no master is set.
		if (backupStorage != null) {
			boolean backupRs = set(backupStorage, key, value, expdate);
			if (preferedStorage == null) {
				rs = backupRs;
			}
		}
		return rs;
	}

	private boolean set(StorageAble<T> storage, String key, T value, Date expdate) {
		// Picking the two-argument set for a null date lets each layer apply its own default, such
		// as MemCacheStorage's expireTime.
		return expdate == null ? storage.set(key, value) : storage.set(key, value, expdate);
	}

	@Override
	public boolean delete(String key) {
		boolean rs = false;
		if (preferedStorage != null) {
			rs = preferedStorage.delete(key);
		}
		if (backupStorage != null) {
			boolean backupRs = backupStorage.delete(key);
			if (preferedStorage == null) {
				rs = backupRs;
			}
		}
		return rs;
	}

	/**
	 * master未命中时先从backup载入master，再取master的cas值。
	 */
	@Override
	public CasValue<T> getCas(String key) {
		CasValue<T> casValue = getCasFromMaster(key);
		// Loading needs both layers. The backup value is set into the master and then re-read with
		// getCas, so the returned token belongs to the master copy. The result is null if the
		// backup misses or the set fails.
		if (casValue == null && preferedStorage != null && backupStorage != null) {
			T value = backupStorage.get(key);
			if (value != null && preferedStorage.set(key, value)) {
				casValue = preferedStorage.getCas(key);
			}
		}
		return casValue;
	}

	/**
	 * 只从master取cas值，未命中返回null。
	 */
	public CasValue<T> getCasFromMaster(String key) {
		return preferedStorage == null ? null : preferedStorage.getCas(key);
	}

	@Override
	public boolean setCas(String key, CasValue<T> value) {
		return setCas(key, value, null);
	}

	@Override
	public boolean setCas(String key, CasValue<T> value, Date expdate) {
		// Without a master there is nothing to hold a cas token, so the write is refused instead
		// of going to the backup.
		if (preferedStorage == null) {
			return false;
		}
		boolean rs = expdate == null ? preferedStorage.setCas(key, value) : preferedStorage.setCas(key, value, expdate);
		if (rs) {
			// The new value reaches the backup only after success, with the same expiry; a failed
			// backup write does not change the result.
			setBackup(key, value.getValue(), expdate);
		}
		return rs;
	}

	@Override
	public boolean cas(String key, CasValue<T> value) {
		return cas(key, value, null);
	}

	@Override
	public boolean cas(String key, CasValue<T> value, Date expdate) {
		if (preferedStorage == null) {
			return false;
		}
		// A cas conflict on the master returns false and leaves the backup untouched.
		boolean rs = expdate == null ? preferedStorage.cas(key, value) : preferedStorage.cas(key, value, expdate);
		if (rs) {
			setBackup(key, value.getValue(), expdate);
		}
		return rs;
	}

	private void setBackup(String key, T value, Date expdate) {
		if (backupStorage != null) {
			set(backupStorage, key, value, expdate);
		}
	}

	/**
	 * 计数只在master上加减。
	 */
	@Override
	public T incr(String key) {
		// With no master this falls to the base class, which throws IllegalArgumentException. The
		// backup is never incremented here.
		if (preferedStorage == null) {
			return super.incr(key);
		}
		return preferedStorage.incr(key);
	}

	@Override
	public T decr(String key) {
		if (preferedStorage == null) {
			return super.decr(key);
		}
		return preferedStorage.decr(key);
	}

	public StorageAble<T> getPreferedStorage() {
		return preferedStorage;
	}

	public void setPreferedStorage(StorageAble<T> preferedStorage) {
		this.preferedStorage = preferedStorage;
	}

	public StorageAble<T> getBackupStorage() {
		return backupStorage;
	}

	public void setBackupStorage(StorageAble<T> backupStorage) {
		this.backupStorage = backupStorage;
	}
}
