/*
 * Implements LocalCacheStorageProvider with methods that keep no state. get always returns 0,
 * getMulti a new empty map and stats null. set, incr, delete, init and setInitialCapacity do
 * nothing.
 */
package cn.galvevio.api.data.storage.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapMakerStorageProvider implements LocalCacheStorageProvider {
    
    public void init() {

    }
    
    public void setInitialCapacity(int initialCapacity) {

    }
    
    @Override
    public int get(Long key) {
        return 0;
    }
    
    @Override
    public Map<Long, Integer> getMulti(List<Long> keys) {
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        return result;
    }
    
    @Override
    public void set(Long key, int value) {
    }
    
    @Override
    public void incr(Long key) {
    }
    
    @Override
    public void delete(Long key) {
    }
    
    @Override
    public String stats() {
        return null;
    }
}
