package cn.galvevio.api.data.storage.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ConcurrentMapStorageProvider implements
		LocalCacheStorageProvider {

	/**
	 * Changes take effect only if set before init.
	 */
	private int initialCapacity =220000 ;
	private ConcurrentMap<Long, Integer> map;

	public void setInitialCapacity(int initialCapacity) {
		this.initialCapacity = initialCapacity;
	}

	public void init() {
		map = new ConcurrentHashMap<Long, Integer>(initialCapacity);
	}

	/**
	 * Missing keys read as 0.
	 */
	public int get(Long key) {
		if (map.containsKey(key)) {
			return map.get(key);
		}
		return 0;
	}
	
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
		// Locks on the Long object itself; boxed keys of equal value are not always the same
		// object, so this does not reliably serialize increments of one key.
		synchronized (key) {
			int count = 1;
			if (map.containsKey(key)) {
				count = Integer.parseInt(map.get(key).toString());
				count++;
			}
			map.put(key, count);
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
