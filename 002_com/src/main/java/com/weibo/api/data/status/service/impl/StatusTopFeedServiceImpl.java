/*
 * Keeps each user's pinned ("top") status indexes in memcache, along with the pinned statuses that
 * user has already read. Every entry is a whole list stored under the uid plus a suffix, and each
 * write method reads that list, changes it in memory and sets it back. addStatus and deleteStatus
 * maintain the pinned list; getIndex and getMultiIndex read it and can drop expired entries.
 * addReadStatus appends to a bounded read list, and getReadStatus merges it with a second cache
 * that holds plain Long ids.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;

import com.weibo.api.data.status.model.TopStatusIndex;
import com.weibo.api.data.status.service.StatusTopFeedService;
import com.weibo.api.data.status.util.TopStatusIndexUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

public class StatusTopFeedServiceImpl implements StatusTopFeedService {
    
    /**
     * Per-user list of pinned entries, keyed by uid + TOP_FEED_KEY_SUFFIX; it is written only by
     * addStatus and deleteStatus.
     */
    private MemCacheStorage<List<TopStatusIndex>> topIdsCache;
    //已经读过的置顶微博的id,list
    private MemCacheStorage<List<Long>> oldReadIdsCache;
    //已经读过的置顶微博的状态实体
    private MemCacheStorage<List<TopStatusIndex>> readIdsCache;
    
    private static final String TOP_FEED_KEY_SUFFIX = ".tfks";
    private static final String TOP_READ_KEY_SUFFIX = ".trks";
    private static final String TOP_READ_STATUS = ".trs";
    /**
     * Upper bound on the readIdsCache list: addReadStatus keeps only the newest 100 appended
     * entries.
     */
    private static final int MAX_READ_IDS_SIZE = 100;
    
    /**
     * Plain concatenation, e.g. uid 123 with ".tfks" gives "123.tfks"; the three suffixes keep
     * each user's three lists under separate keys.
     */
    private static String getKey(long uid, String field) {
        return uid + field;
    }
    
    @Override
    public void addStatus(long uid, long id, long expireTime) {
        String key = getKey(uid, TOP_FEED_KEY_SUFFIX);
        List<TopStatusIndex> topIds = topIdsCache.get(key);
        if(topIds == null) {
            topIds = new ArrayList<TopStatusIndex>();
        }
        // Expired entries are pruned against the current time in seconds (millis / 1000), so every
        // successful add also cleans the stored list.
        topIds = TopStatusIndexUtil.filterExpire(topIds, System.currentTimeMillis()/1000);
        TopStatusIndex index = new TopStatusIndex(id, expireTime);
        // Returning here also skips the write, so entries pruned just above stay in the cache
        // until a later add or delete saves the list.
        if(topIds.contains(index)) {
            return;
        }
        topIds.add(index);
        this.topIdsCache.set(key, topIds);
    }
    
    @Override
    public void deleteStatus(long uid, long id) {
        String key = getKey(uid, TOP_FEED_KEY_SUFFIX);
        List<TopStatusIndex> topIds = topIdsCache.get(key);
        if(topIds == null) {
            return;
        }
        // A negative index means the id is not pinned, and the cache is left untouched.
        int idx = TopStatusIndexUtil.indexOf(topIds, id);
        if(idx >= 0) {
            topIds.remove(idx);
            this.topIdsCache.set(key, topIds);
        }
    }
    
    @Override
    public List<TopStatusIndex> getIndex(long uid, boolean filterExpire) {
        String key = getKey(uid, TOP_FEED_KEY_SUFFIX);
        List<TopStatusIndex> topIds = topIdsCache.get(key);
        // Filtering here affects only the returned list; expired entries remain stored until the
        // next addStatus.
        return filterExpire ? TopStatusIndexUtil.filterExpire(topIds, System.currentTimeMillis()/1000) : topIds;
    }
    
    @Override
    public List<TopStatusIndex> getMultiIndex(long[] uids, boolean filterExpire){
        if(ArrayUtils.isEmpty(uids)) {
            return Collections.emptyList();
        }
        String[] keys = new String[uids.length];
        for(int i = 0; i < keys.length; ++i) {
            keys[i] = getKey(uids[i], TOP_FEED_KEY_SUFFIX); 
        };
        // Only the lists present in the returned map are merged, so result order depends solely on
        // the sort below and not on the order of uids.
        Map<String, List<TopStatusIndex>> map = topIdsCache.getMulti(keys);
        List<TopStatusIndex> result = new ArrayList<TopStatusIndex>();
        for(List<TopStatusIndex> list : map.values()) {
            result.addAll(filterExpire ? TopStatusIndexUtil.filterExpire(list, System.currentTimeMillis()/1000) : list);
        }
        // Ordering comes from TopStatusIndex's own compareTo across all users' entries.
        Collections.sort(result);
        return result;
    }
    
    @Override
    public void addReadStatus(long uid, TopStatusIndex topStatusIndex) {
        String key = getKey(uid, TOP_READ_STATUS);
        List<TopStatusIndex> readIds = readIdsCache.get(key);
        if(readIds == null) {
            readIds = new ArrayList<TopStatusIndex>();
        }
        // No duplicate check, so re-reading the same status appends it again; the newest entries
        // always sit at the tail.
        readIds.add(topStatusIndex);
        
        // 只保留最新的MAX_READ_IDS_SIZE条置顶
        if(readIds.size() > MAX_READ_IDS_SIZE) {
            List<TopStatusIndex> tempIds = new ArrayList<TopStatusIndex>(readIds.size());
            tempIds.addAll(readIds.subList(readIds.size() - MAX_READ_IDS_SIZE, readIds.size())); 
            readIds = tempIds;
        }
        
        readIdsCache.set(key, readIds);
    }
    
    @Override
    public long[] getReadStatus(long uid) {
        // Ids from oldReadIdsCache are appended after the unexpired read entries without
        // deduplication, so an id present in both caches appears twice.
        String oldkey = getKey(uid, TOP_READ_KEY_SUFFIX);
        List<Long> oldIds = oldReadIdsCache.get(oldkey);
        if(oldIds == null) {
        	oldIds = new ArrayList<Long>();
        }
        
        List<Long> readIds = new ArrayList<Long>();
        String key = getKey(uid, TOP_READ_STATUS);
        List<TopStatusIndex> topStatusIndexs = readIdsCache.get(key);
        // Expired read entries are left out of the result but are not removed from the cache.
        topStatusIndexs = TopStatusIndexUtil.filterExpire(topStatusIndexs, System.currentTimeMillis()/1000);
        if(CollectionUtils.isNotEmpty(topStatusIndexs)) {
        	for(TopStatusIndex topStatusIndex : topStatusIndexs) {
        		readIds.add(topStatusIndex.id);
        	}
        }
        
        readIds.addAll(oldIds);
        return ArrayUtil.toLongArr(readIds);
    }
    
    /**
     * @param topIdsCache the topIdsCache to set
     */
    public void setTopIdsCache(MemCacheStorage<List<TopStatusIndex>> topIdsCache) {
        this.topIdsCache = topIdsCache;
    }

    /**
     * @param oldReadIdsCache the oldReadIdsCache to set
     */
    public void setOldReadIdsCache(MemCacheStorage<List<Long>> oldReadIdsCache) {
        this.oldReadIdsCache = oldReadIdsCache;
    }

    /**
     * @param readIdsCache the readIdsCache to set
     */
    public void setReadIdsCache(MemCacheStorage<List<TopStatusIndex>> readIdsCache) {
        this.readIdsCache = readIdsCache;
    }
    
}
