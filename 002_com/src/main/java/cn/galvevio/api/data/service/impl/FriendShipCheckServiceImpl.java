/*
 * Stores and reads one checksum string per user in a memcached cache; set and get both build the
 * key through getKey, so they address the same entry.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.data.service.FriendShipCheckService;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;

/**
 * FriendShipCheckService的实现类
 * 
 */
public class FriendShipCheckServiceImpl implements FriendShipCheckService
{

    private MemCacheStorage<String> checkSumCache;

    private static final String USER_ATTENTION_CHECK_SUM = ".uacs";

    /*
     * (non-Javadoc)
     * 
     * @see cn.galvevio.api.data.service.FriendShipCheckService#set(long,
     * java.lang.String)
     */
    @Override
    public boolean set(long uid, String checkSum)
    {
        String key = getKey(uid);
        // Returns the cache's own success flag; checkSumCache must be set beforehand.
        return checkSumCache.set(key, checkSum);
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.galvevio.api.data.service.FriendShipCheckService#get(long)
     */
    @Override
    public String get(long uid)
    {
        String key = getKey(uid);
        return checkSumCache.get(key);
    }

    /**
     * 根据uid生成相应的key
     * 
     * @param uid
     * @return
     */
    private String getKey(long uid)
    {
        // The user id followed by a fixed suffix; uid 42 gives the key "42.uacs".
        return uid + USER_ATTENTION_CHECK_SUM;
    }

    /**
     * 设置checkSumCache
     * 
     * @param checkSumCache
     */
    public void setCheckSumCache(MemCacheStorage<String> checkSumCache)
    {
        this.checkSumCache = checkSumCache;
    }
}
