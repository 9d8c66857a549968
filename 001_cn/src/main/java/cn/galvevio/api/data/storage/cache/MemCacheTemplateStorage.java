/*
 * Forwards each StorageAble and CacheAble operation to an injected MemCacheTemplate. The setCas
 * variants are the only ones that do more than pass arguments through. setMemCacheTemplate must be
 * called before use, as every method dereferences the template field.
 */
package cn.galvevio.api.data.storage.cache;

import cn.galvevio.api.data.storage.StorageAble;

import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.api.commons.memcache.MemCacheTemplate;

import java.util.Date;
import java.util.Map;

public class MemCacheTemplateStorage<T> extends StorageAble<T> implements CacheAble<T>{
    
    private MemCacheTemplate<T> memCacheTemplate;

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#get(java.lang.String)
     */
    @Override
    public T get(String key) {
        return memCacheTemplate.get(key);
    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#getMulti(java.lang.String[])
     */
    @Override
    public Map<String, T> getMulti(String[] keys) {
        // Missing keys come back however the template reports them; no filtering happens here.
        return memCacheTemplate.getMulti(keys);
    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#set(java.lang.String, java.lang.Object)
     */
    @Override
    public boolean set(String key, T value) {
        return memCacheTemplate.set(key, value);
    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#set(java.lang.String, java.lang.Object, java.util.Date)
     */
    @Override
    public boolean set(String key, T value, Date expdate) {
        return memCacheTemplate.set(key, value, expdate);
    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#getCas(java.lang.String)
     */
    @Override
    public cn.norvanor.memcached.CasValue<T> getCas(String key) {
        // Pair with cas: read a CasValue here, change its value, then hand the same object back to
        // cas.
        return memCacheTemplate.getCas(key);
    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#cas(java.lang.String, cn.norvanor.memcached.CasValue)
     */
    @Override
    public boolean cas(String key,cn.norvanor.memcached.CasValue<T> casValue) {
        // Follows memcached compare-and-set: the write goes through only while the id held in
        // casValue still matches the stored one, which is what the retry loops in
        // SortedVectorCache depend on.
        return memCacheTemplate.cas(key,casValue);
    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#cas(java.lang.String, cn.norvanor.memcached.CasValue, java.util.Date)
     */
    @Override
    public boolean cas(String key,cn.norvanor.memcached.CasValue<T> casValue, Date expdate) {
        return memCacheTemplate.cas(key,casValue, expdate);
    }

    @Deprecated
    @Override
    public boolean setCas(String key,cn.norvanor.memcached.CasValue<T> casValue) {
        // The CAS id in casValue is ignored and its value is written with a plain set; casValue
        // must not be null.
        return memCacheTemplate.set(key, casValue.getValue());
    }
    
    @Deprecated
    @Override
    public boolean setCas(String key,cn.norvanor.memcached.CasValue<T> casValue, Date expdate) {
        // Same unconditional write as above, with the expiry passed through.
        return memCacheTemplate.set(key,casValue.getValue(), expdate);
    }
    
    /* (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#delete(java.lang.String)
     */
    @Override
    public boolean delete(String key) {
        return memCacheTemplate.delete(key);
    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#add(java.lang.String, java.lang.Object)
     */
    @Override
    public boolean add(String key, T value) {
        // Memcached add semantics: stores only when the key is not already present, and returns
        // the template's result.
        return memCacheTemplate.add(key, value);
    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.storage.StorageAble#add(java.lang.String, java.lang.Object, java.util.Date)
     */
    @Override
    public boolean add(String key, T value, Date expire) {
        return memCacheTemplate.add(key, value,expire);
    }

    public MemCacheTemplate<T> getMemCacheTemplate() {
        return memCacheTemplate;
    }

    public void setMemCacheTemplate(MemCacheTemplate<T> memCacheTemplate) {
        this.memCacheTemplate = memCacheTemplate;
    }
    
}
