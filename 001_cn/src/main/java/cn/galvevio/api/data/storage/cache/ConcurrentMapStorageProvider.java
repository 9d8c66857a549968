/*
 * Keeps Long-to-Integer counters in a single concurrent map with no eviction. init must be called
 * first to create the map, sized by initialCapacity (220000 unless set).
 */
package cn.galvevio.api.data.storage.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ConcurrentMapStorageProvider implements
		LocalCacheStorageProvider {

	private int initialCapacity =220000 ;
	private ConcurrentMap<Long, Integer> map;

	public void setInitialCapacity(int initialCapacity) {
		this.initialCapacity = initialCapacity;
	}

	public void init() {
		map = new ConcurrentHashMap<Long, Integer>(initialCapacity);
	}

	/**
	 * A missing key reads as 0, the same as a stored 0.
	 */
	public int get(Long key) {
		Integer value = map.get(key);
		if (value != null) {
			return value;
		}
		return 0;
	}
	
	/**
	 * Every requested key appears in the result, with 0 for misses.
	 */
	public Map<Long,Integer> getMulti(List<Long> keys){
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		for(long key : keys){
			result.put(key, this.get(key));
		}
		return result;
	}
	
	public void set(Long key, int value) {
		map.put(key, value);
	}
	
	public void incr(Long key) {
		// putIfAbsent/replace retry until this call's increment lands, so concurrent increments
		// of one key are all counted.
		while (true) {
			Integer old = map.putIfAbsent(key, 1);
			if (old == null || map.replace(key, old, old + 1)) {
				return;
			}
		}
	}
	
	public void delete(Long key){
		map.remove(key);
	}

	@Override
	public String stats() {
		return null;
	}
}
