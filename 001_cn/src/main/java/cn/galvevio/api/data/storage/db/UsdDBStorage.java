/*
 * Storage for long[] values that keeps no data. Reads give null or an empty map, and every write,
 * CAS and delete reports true.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class UsdDBStorage extends StorageAble<long[]> {

	@Override
	public long[] get(String key) {
		return null;
	}

	@Override
	public Map<String, long[]> getMulti(String[] keys) {
	    return Collections.emptyMap();
	}

	@Override
	public CasValue<long[]> getCas(String key) {
		return null;
	}

	/**
	 * The true results let callers treat writes as done even though nothing is kept.
	 */
	@Override
	public boolean set(String key, long[] value) {
		return true;
	}

	@Override
	public boolean set(String key, long[] value, Date expdate) {
		return true;
	}

	@Override
	public boolean setCas(String key, CasValue<long[]> value) {
		return true;
	}

	@Override
	public boolean setCas(String key, CasValue<long[]> value, Date expdate) {
		return true;
	}

	@Override
	public boolean delete(String key) {
		return true;
	}
}
