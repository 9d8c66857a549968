/*
 * Keeps rate-limit counters in a local named cache whose maximum entry lifetime comes from the
 * constructor argument; counters are incremented under a per-key lock and read without it.
 */
package com.weibo.api.auth.limit.storage;

import cn.galvevio.api.commons.cache.local.Cache;
import cn.galvevio.api.commons.cache.local.CacheFactory;

import java.util.concurrent.atomic.AtomicInteger;

public class LocalRateLimitStorage implements RateLimitStorage{

    private Cache<String,AtomicInteger> cache;
    public LocalRateLimitStorage(long aliveTime){
        cache = CacheFactory.createCache("local.rate.limit");
        cache.setMaxLifetime(aliveTime);
    }
    /**
     * 如果不存在，就新创建，初始值为 currentValue，然后加上 incrValue 返回 
     * 如果存在，就直接加上 incrValue 返回
     */
    @Override
    public int setLimit(String key, int currentValue, long time,
            int incrValue) {
    	// Locks on the interned key string, so calls serialize whenever they pass equal keys.
    	synchronized(key.intern()){
    		// E.g. absent key, currentValue 5, incrValue 1 returns 6; the next call with incrValue
    		// 1 returns 7.
    		AtomicInteger value = cache.get(key);
            if(value==null)
                value=new AtomicInteger(currentValue+incrValue);
            else
                value.addAndGet(incrValue);
            cache.put(key,value);
            return value.get();
    	}
        
    }

    @Override
    public int getLimit(String key) {
        AtomicInteger value = cache.get(key);
        // A key with no counter reads as 0.
        return value==null?0:value.get();
    }

    @Override
    public void clearLimit(String key) {
        cache.remove(key);
    }

}
