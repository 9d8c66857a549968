/*
 * Gives database-backed storages a base whose reads return null and whose writes, deletes and CAS
 * calls report true without storing anything, so subclasses override only the reads they serve.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.Map;

public abstract class AbstractDbStorageAble<T> extends StorageAble<T> {

	@Override
	public T get(String key) {
		return null;
	}

	@Override
	public CasValue<T> getCas(String key){
		return null;
	}
	
	@Override
	public Map<String,T> getMulti(String[] keys){
		return null;
	}

	//not support for db

	@Override
	public boolean set(String key,T value, Date expdate) {
		return true;
	}

	@Override
	public boolean set(String key,T value) {
		return true;
	}

	@Override
	public boolean delete(String key) {
		return true;
	}

	@Override
	public boolean setCas(String key,CasValue<T> value) {
		return true;
	}

	@Override
	public boolean setCas(String key,CasValue<T> value,Date expdate) {
		return true;
	}

	/**
	 * incr and decr never change a counter; both return Long 0 cast unchecked to T, which a caller
	 * can use as T only when T is Long.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T incr(String key) {
		return (T)Long.valueOf(0L);
	}


	@SuppressWarnings("unchecked")
	@Override
	public T decr(String key) {
		return (T)Long.valueOf(0L);
	}

}
