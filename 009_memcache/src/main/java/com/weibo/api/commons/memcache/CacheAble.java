/*
 * Declares the string-keyed cache contract that the templates implement. Writes report success as
 * a boolean, and every write has a form without expdate and one with it.
 */
package com.weibo.api.commons.memcache;

import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.Map;

/**
 * 缓存读写接口：MemCacheTemplate、CacheServiceTemplate、CacheAlternative等实现。
 * <p>
 * 过期时间沿用memcache的约定：expdate.getTime()不超过30天（maxLowerExpireDate）时是相对时长（毫秒），
 * 不小于maxUpperExpireDate时是绝对时间；两者之间的值无效。expdate为null表示不过期。
 */
public interface CacheAble<T> {

	/**
	 * 相对过期时长的上限：30天（43200分钟），memcache把更大的值当作绝对时间。
	 */
	Date maxLowerExpireDate = new Date(43200L * 60 * 1000);

	/**
	 * 绝对过期时间的下限（2001-09-09 01:46:40 UTC）：比它早、又超过30天的值既不是合理的时长也不是合理的时刻。
	 */
	Date maxUpperExpireDate = new Date(1000000000L * 1000);

	/**
	 * Returns null on a miss; MemCacheTemplate also returns null when every level fails.
	 */
	T get(String key);

	/**
	 * 只返回命中的key。
	 */
	Map<String, T> getMulti(String[] keys);

	/**
	 * Without expdate, MemCacheTemplate falls back to the default expiry it was configured with.
	 */
	boolean set(String key, T value);

	boolean set(String key, T value, Date expdate);

	/**
	 * key已存在时不写入，返回false。
	 */
	boolean add(String key, T value);

	boolean add(String key, T value, Date expdate);

	/**
	 * 取值和它的casUnique，不存在时返回null。
	 */
	CasValue<T> getCas(String key);

	/**
	 * value的casUnique与缓存中的一致时才写入；value没有casUnique时按set写入。
	 */
	boolean cas(String key, CasValue<T> value);

	/**
	 * expdate follows the same relative/absolute rule as set.
	 */
	boolean cas(String key, CasValue<T> value, Date expdate);

	boolean delete(String key);
}
