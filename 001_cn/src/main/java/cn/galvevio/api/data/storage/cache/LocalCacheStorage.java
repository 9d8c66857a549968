/*
 * Adapts an Ehcache instance to the StorageAble contract so values live in process memory. get,
 * getMulti, set and delete map directly onto Ehcache elements, while every CAS-related method
 * returns a fixed result without reading or writing the cache. setCache must run before any other
 * call, because every operation reads the cache field. setCache also registers the cache with
 * StatLog under the cache's own name.
 */
package cn.galvevio.api.data.storage.cache;

import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.util.TimeUtil;

/**
 * 本地缓存,使用Ehcache 作为本地缓存,不支持cas操作.
 */
public class LocalCacheStorage<T> extends StorageAble<T>{
    
    /**
     * Injected through setCache and null until then, so any get or set made earlier fails.
     */
    private Ehcache cache;
    
    /*
     * (non-Javadoc)
     * 
     * @see cn.galvevio.api.data.storage.StorageAble#get(java.lang.String)
     */
    @Override
    public T get(String key) {

        // Ehcache gives null for an absent or already expired key, and that null is passed
        // straight back to the caller.
        Element element = cache.get(key);
        if(element!=null){
            // Unchecked cast: a value stored under another type only surfaces as a
            // ClassCastException where the caller uses it.
            return (T)element.getObjectValue();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.galvevio.api.data.storage.StorageAble#getMulti(java.lang.String[])
     */
    @Override
    public Map<String, T> getMulti(String[] keys) {
        long t1 = System.currentTimeMillis();
        // Presized to the request, but only hits are put, so a missing key is absent from the
        // result rather than mapped to null.
        Map<String,T> values = new HashMap<String, T>(keys.length);
        for(String key:keys){
            Element elment = cache.get(key);
            if(elment!=null){
                values.put(key, (T)elment.getObjectValue());
            }
        }
        long t2 = System.currentTimeMillis();
        // Adds this batch's elapsed milliseconds to a counter kept in Constants, so repeated calls
        // accumulate total lookup time.
        Constants.test1Time.addAndGet(t2-t1);
        return values;
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.galvevio.api.data.storage.StorageAble#setCas(java.lang.String,
     * cn.norvanor.memcached.CasValue)
     */
    @Override
    public boolean setCas(String key, CasValue<T> casValue) {
        // No compare-and-set is carried out here; success is reported without writing anything to
        // the cache.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.galvevio.api.data.storage.StorageAble#setCas(java.lang.String,
     * cn.norvanor.memcached.CasValue, java.util.Date)
     */
    @Override
    public boolean setCas(String key, CasValue<T> casValue, Date expdate) {
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#set(java.lang.String, java.lang.Object)
     */
    @Override
    public boolean set(String key, T value) {
   
        // The element is created without its own time to live, so it stays until the cache's own
        // settings evict it.
        Element element = new Element(key, value);
        cache.put(element);
        return true;
        
    }

    /*
     * (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#set(java.lang.String, java.lang.Object, java.util.Date)
     */
    @Override
    public boolean set(String key, T value, Date expdate) {
        Element element = new Element(key, value);
        // The Date's millisecond value is read as a duration, not a moment: new Date(60000)
        // becomes a 60-second time to live. expdate must not be null, since getTime is called on
        // it.
        element.setTimeToLive(TimeUtil.toSecs(expdate.getTime()));
        cache.put(element);
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#delete(java.lang.String)
     */
    @Override
    public boolean delete(String key) {
        // Returns Ehcache's answer, which is true only if an element for the key was present and
        // removed.
        return cache.remove(key);
    }

    /*
     * (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#cas(java.lang.String, cn.norvanor.memcached.CasValue)
     */
    @Override
    public boolean cas(String key, CasValue<T> value) {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#cas(java.lang.String, cn.norvanor.memcached.CasValue, java.util.Date)
     */
    @Override
    public boolean cas(String key, CasValue<T> value, Date expdate) {
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#getCas(java.lang.String)
     */
    @Override
    public CasValue<T> getCas(String key) {
        // With no CAS value available, callers that read through getCas see every key as uncached.
        return null;
    }

    public Ehcache getCache() {
        return cache;
    }

    public void setCache(Ehcache cache) {
        this.cache = cache;
        // The passed cache must be non-null, since its name is read for the StatLog registration.
        StatLog.registerEhCache(cache.getName(),cache);
    }
    
}
