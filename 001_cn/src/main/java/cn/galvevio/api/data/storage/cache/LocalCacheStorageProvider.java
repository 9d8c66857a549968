package cn.galvevio.api.data.storage.cache;

import java.util.List;
import java.util.Map;

/**
 * 针对本地cache
 *
 */
public interface LocalCacheStorageProvider {
    
    /**
     * 取值
     * 
     * @param key
     */
    public int get(Long key);
    
    /**
     * 批量取值
     * 
     * @param keys
     */
    public Map<Long, Integer> getMulti(List<Long> keys);
    
    /**
     * 设置值
     * 
     * @param key
     * @param value
     */
    public void set(Long key, int value);
    
    /**
     * Has no javadoc; MapMakerStorageProvider does nothing here.
     */
    public void incr(Long key);
    
    /**
     * 删除值
     * 
     * @param key
     */
    public void delete(Long key);
    
    /**
     * May return null, as MapMakerStorageProvider does.
     */
    public String stats();
}
