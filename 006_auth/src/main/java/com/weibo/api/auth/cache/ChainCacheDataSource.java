/*
 * Layers two cache sources into one. Reads try current first and fall back to next, optionally
 * copying hits from next into current, while set and delete go to current and then next. Counters
 * live only in next, so incr and getCount never consult current. The doubleInitCount and
 * doubleIncr variants also update current but still return next's result.
 */
package com.weibo.api.auth.cache;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ChainCacheDataSource extends AbstractCacheDataSource {

	private CacheDataSource current;
	private CacheDataSource next;
	/**
	 * When true, get copies a value found only in next into current; getMulti never copies back.
	 */
	private boolean writeBack = false;

	public ChainCacheDataSource(CacheDataSource current,
			CacheDataSource next) {
		this(current, next, false);
	}

	public ChainCacheDataSource(CacheDataSource current,
			CacheDataSource next, boolean writeBack) {
		if (null == current || null == next) {
			throw new NullPointerException("current or next");
		}
		this.current = current;
		this.next = next;
		this.writeBack = writeBack;
	}

	/**
	 * 查询时，如果当前cache数据源的数据为空，则查询下一个数据源，开启回写时同时将缓存写入当前cache.
	 */
	@Override
	public Object get(String key) {
		Object value = current.get(key);
		if (value == null) {
			value = next.get(key);
			
			//回写
			if (value != null && this.writeBack) {
				// The copy uses the set that takes no expiry Date.
				this.current.set(key, value);
			}
		}
		return value;
	}

	@Override
	public Map<String,Object> getMulti(String[] keys){
		Map<String, Object> currentMap = new HashMap<String,Object>();
		currentMap = current.getMulti(keys);
		
		// MemCacheDataSource returns null when its client fails, so this keeps the size check and
		// putAll below working.
		if(currentMap == null){
			currentMap = new HashMap<String,Object>();
		}
		
		// Only keys absent from current are sent to next, so next's entries never overwrite a
		// current hit. With duplicate keys, e.g. {a, a} where a is found, size 1 is below length 2
		// and next is asked for an empty array.
		if(currentMap.size()<keys.length){
			Set<String> currentKeySet = currentMap.keySet();
			Set<String> nextKeySet = new HashSet<String>();
			for(String key:keys){
				if(!currentKeySet.contains(key)){
					nextKeySet.add(key);
				}
			}
			
			Map<String, Object> nextMap = next.getMulti(nextKeySet
					.toArray(new String[0]));
			if(nextMap != null){
				currentMap.putAll(nextMap);
			}
		}

		return currentMap;
	}
	
	/**
	 * 如果是set是,先后缓存中都要set.
	 */
	@Override
	public void set(String key, Object data) {
		this.current.set(key, data);
		this.next.set(key, data);
	}

	@Override
	public void set(String key, Object data, Date expire) {
		this.current.set(key, data,expire);
		this.next.set(key, data,expire);
	}

	@Override
	public void delete(String key) {
		this.current.delete(key);
		this.next.delete(key);
	}

	/**
	 * 对于计数器，只使用后端的存储，不写前端缓存.
	 */
	@Override
	public void initCount(String key) {
		this.next.initCount(key);
	}

	public void doubleInitCount(String key) {
		this.current.initCount(key);
		this.next.initCount(key);
	}

	@Override
	public void initCount(String key, Date expire) {
		this.next.initCount(key, expire);
	}

	public void doubleInitCount(String key, Date expire) {
		this.current.initCount(key, expire);
		this.next.initCount(key, expire);
	}

	@Override
	public void initCount(String key, int initValue, Date expire) {
		this.next.initCount(key, initValue, expire);
	}

	public void doubleInitCount(String key, int initValue, Date expire) {
		this.current.initCount(key, initValue, expire);
		this.next.initCount(key, initValue, expire);
	}

	@Override
	public long incr(String key) {
		return this.next.incr(key);
	}

	/**
	 * Also increments current's counter but discards that result; the returned value comes from
	 * next alone.
	 */
	public long doubleIncr(String key) {
		this.current.incr(key);
		return this.next.incr(key);
	}

	@Override
	public long incr(String key, int count) {
		return this.next.incr(key, count);
	}

	public long doubleIncr(String key, int count) {
		this.current.incr(key, count);
		return this.next.incr(key, count);
	}

	@Override
	public long getCount(String key) {
		return this.next.getCount(key);
	}

}
