/*
 * Keeps per-id counters split by integer type, in a database table reached through counterDao with
 * dbItem and in a memcache entry holding the same type-to-count map as JSON. Writes go to the DB
 * when updateDb is set and to memcache when updateMc is set. incrCounter, decrCounter and
 * setCounter all feed the CAS loop in updateMemcache, which rebuilds a missing cache entry from
 * the DB instead of applying the change. Single-id reads try memcache first and fall back to the
 * DB, writing the result back, while the multi-id read looks only at memcache. Writers and readers
 * share the key format from getMemcachedKey.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonUtil;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.TypeCounterDao;
import cn.galvevio.api.data.service.TypeCounterService;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 默认类型计数器服务<br>
 * 
 * 默认实现，支持memcache和db存储<br>
 */
public class DefaultTypeCounterService implements TypeCounterService {

    /**
     * Attempt bound for the CAS loop in updateMemcache; how that loop ends has no effect on the DB
     * write made before it.
     */
    private static final int RETRY_TIMES = 5;

    /** DB物理表item, 默认情况该属性必要 */
    protected String dbItem;

    /**
     * Used for DB writes when updateDb is set, but also read on every cache miss in
     * getCounter(long) and updateMemcache, whatever updateDb holds.
     */
    protected TypeCounterDao counterDao;

    /** key: id(+keySuffix), value: type->count 的json */
    protected MemCacheStorage<String> memcache;

    /**
     * Gates only the memcache writes in incr, decr and set; reads use memcache whenever it is
     * non-null.
     */
    protected boolean updateMc;

    /**
     * Gates only DB writes; cache-miss reads and cache rebuilds call counterDao regardless.
     */
    protected boolean updateDb;

    /**
     * Appended to the decimal id to form the cache key, so id 42 with suffix "_t" gives "42_t";
     * null leaves the bare id.
     */
    protected String keySuffix;

    /**
     * #01.incrCounter, id, type, +1 <br>
     * 
     */
    @Override
    public void incrCounter(long id, int type) {
        // DB first, then cache: a missing cache entry is rebuilt from the DB, so the DB must
        // already hold this increment for the rebuilt entry to include it.
        if (updateDb) {
            counterDao.incrCounter(dbItem, id, type);
        }

        if (updateMc) {
            updateMemcache(id, type, 1);
        }
    }

    /**
     * getCounter(long[]) strips the suffix back off this key to parse the id, so the two must stay
     * in step.
     */
    protected String getMemcachedKey(long id) {
        if (keySuffix != null) {
            return id + keySuffix;
        }

        return id + "";
    }

    /**
     * memcache更新
     * 
     * @param id
     * @param type
     * @param count 增量
     * 
     */
    protected void updateMemcache(long id, int type, int count) {
        // replace=false makes count a delta added to the cached value.
        updateMemcache(id, type, count, false);
    }

    /**
     * Nothing happens when no cache is configured; a missing key is rebuilt from the DB and the
     * method returns without applying count.
     */
    private void updateMemcache(long id, int type, int count, boolean replace) {
        if (memcache == null) {
            return;
        }

        String key = getMemcachedKey(id);
        String strType = type + "";
        CasValue<String> casValue = null;
        Map<Object, Object> map = null;
        Integer countValue = null;

        // 重试5次，如果连续5次cas更新失败则跳过，该次数据被丢弃
        boolean casUpdateResult = false;
        for (int i = 0; i < RETRY_TIMES && !casUpdateResult; i++) {
            casValue = memcache.getCas(key);
            if (casValue == null) {
                // key不存在时从db加载并重建
                Map<Integer, Integer> countMap = counterDao.getCounter(dbItem, id);
                // A null DB result still writes an entry, holding the JSON of an empty map, so the
                // next read hits the cache.
                if (countMap == null) {
                    countMap = Collections.emptyMap();
                }

                // Type keys are stored as strings because JSON object keys are strings; the
                // readers parse them back with Integer.parseInt.
                map = new HashMap<Object, Object>();
                for (Map.Entry<Integer, Integer> entry : countMap.entrySet()) {
                    map.put(entry.getKey() + "", entry.getValue());
                }
                // A plain set, not CAS, followed by an immediate return: this call's count is not
                // added to the rebuilt entry.
                memcache.set(key, JsonUtil.mapToJson(map));
                return;
            }

            // jsonToMap yields string keys, so the lookup uses strType rather than the int type.
            map = JsonUtil.jsonToMap(casValue.getValue());
            countValue = (Integer) map.get(strType);
            if (countValue == null) {
                // An absent type starts at count, floored at 0: an increment gives 1, a decrement
                // gives 0 rather than -1.
                countValue = count < 0 ? 0 : count;
            } else {
                // setCounter also passes through here with replace set, so its count replaces the
                // cached value. For example, cached 4 followed by set 10 gives 10.
                countValue = replace ? count : countValue + count;
            }
            map.put(strType, countValue);
            casValue.setValue(JsonUtil.mapToJson(map));
            // cas fails when another writer changed the key after getCas; the loop then rereads
            // and recomputes from the fresh value. Example: cached {"1":4} plus incrCounter on
            // type 1 stores {"1":5}.
            casUpdateResult = memcache.cas(key, casValue);
        }
    }

    /**
     * #02.decrCounter, id, type, -1 <br>
     * 
     */
    @Override
    public void decrCounter(long id, int type) {
        // Same order as incrCounter: the DB is written before the cache.
        if (updateDb) {
            counterDao.decrCounter(dbItem, id, type);
        }

        if (updateMc) {
            updateMemcache(id, type, -1);
        }
    }

    /**
     * #03.getCounter, id, type, 返回count
     * 
     */
    @Override
    public int getCounter(long id, int type) {
        // A null map or a missing type both read as 0.
        Map<Integer, Integer> map = getCounter(id);
        Integer count = map == null ? null : map.get(type);
        return count == null ? 0 : count;
    }

    @Override
    public Map<Integer, Integer> getCounter(long id) {
        Map<Integer, Integer> result = null;

        String key = getMemcachedKey(id);
        // On a cache hit the JSON keys are parsed back to ints, the values are cast to Integer,
        // and the DB is not consulted.
        if (memcache != null) {
            String json = memcache.get(key);
            if (json != null) {
                Map<Object, Object> map = JsonUtil.jsonToMap(json);
                result = new HashMap<Integer, Integer>();
                for (Map.Entry<Object, Object> entry : map.entrySet()) {
                    result.put(Integer.parseInt((String) entry.getKey()), (Integer) entry.getValue());
                }
                return result;
            }
        }

        /**
         * memcached的key不存在，则从db重新加载并重建key
         */
        if (result == null) {
            ApiLogger.debug("attitude type counter cache miss and load from db, statusID=" + id);
            // This may be null; the null goes back to the caller, while an empty map is what gets
            // cached.
            result = counterDao.getCounter(dbItem, id);

            Map<Object, Object> map = new HashMap<Object, Object>();
            if (result != null) {
                for (Map.Entry<Integer, Integer> entry : result.entrySet()) {
                    map.put(entry.getKey() + "", entry.getValue());
                }
            }

            String json = JsonUtil.mapToJson(map);
            // Writes the loaded counts back so the next read of this id hits memcache; updateMc
            // does not gate this write.
            if (memcache != null) {
                memcache.set(key, json);
            }
        }

        return result;
    }

    /**
     * #05.getCounter, ids, type, 返回map
     * 
     */
    @Override
    public Map<Long, Integer> getCounter(long[] ids, int type) {
        Map<Long, Map<Integer, Integer>> map = getCounter(ids);

        // Only ids that the multi-id read found in memcache appear here; a type absent from an
        // id's map yields 0.
        Map<Long, Integer> result = new HashMap<Long, Integer>();

        Map<Integer, Integer> countMap;
        Integer count = 0;

        for (Map.Entry<Long, Map<Integer, Integer>> entry : map.entrySet()) {
            countMap = entry.getValue();
            if (countMap != null) {
                count = countMap.get(type);
            }

            result.put(entry.getKey(), count == null ? 0 : count);
        }

        return result;
    }

    /**
     * 仅从memcache批量读取，未命中的id不出现在结果中
     */
    @Override
    public Map<Long, Map<Integer, Integer>> getCounter(long[] ids) {
        if (ids == null || ids.length == 0) {
            return Collections.emptyMap();
        }

        Map<Long, Map<Integer, Integer>> result = new HashMap<Long, Map<Integer, Integer>>();

        HashSet<Long> noneCachedKeys = new HashSet<Long>();

        List<String> keys = new ArrayList<String>(ids.length);

        for (int i = 0; i < ids.length; i++) {
            // Ids that fail UuidHelper.isValidId are left out of the request and so never appear
            // in the result.
            if (UuidHelper.isValidId(ids[i])) {
                keys.add(getMemcachedKey(ids[i]));
                noneCachedKeys.add(ids[i]);
            }
        }

        if (memcache != null) {
            // A single batched request; misses are not loaded from the DB, so the result holds
            // only cached ids.
            Map<String, String> jsons = memcache.getMulti(keys.toArray(new String[keys.size()]));
            if (jsons != null) {
                for (Map.Entry<String, String> entry : jsons.entrySet()) {
                    String cacheKey = entry.getKey();
                    // Reverses getMemcachedKey: with suffix "_t", the key "42_t" becomes "42"
                    // before parsing.
                    if (keySuffix != null && cacheKey.endsWith(keySuffix)) {
                        cacheKey = cacheKey.substring(0, cacheKey.length() - keySuffix.length());
                    }
                    long key = Long.parseLong(cacheKey);

                    Map<Object, Object> map = JsonUtil.jsonToMap(entry.getValue());
                    Map<Integer, Integer> count = new HashMap<Integer, Integer>(map.size());
                    for (Map.Entry<Object, Object> countEntry : map.entrySet()) {
                        count.put(Integer.parseInt((String) countEntry.getKey()), (Integer) countEntry.getValue());
                    }

                    noneCachedKeys.remove(key);
                    result.put(key, count);
                }
            }
        }

        return result;
    }

    /**
     * #04.setCounter, id, type, count
     * 
     */
    @Override
    public void setCounter(long id, int type, int count) {
        // When the cache entry exists, replace=true sets the cached type to count; a missing entry
        // is instead rebuilt from the DB, which this call has already written if updateDb is set.
        if (updateDb) {
            counterDao.setCounter(dbItem, id, type, count);
        }

        if (updateMc) {
            updateMemcache(id, type, count, true);
        }
    }

    // ------------------------------------------------------------------------
    // >>> 以下为基础实现类需要
    // ------------------------------------------------------------------------

    /**
     * @return the dbItem
     */
    public String getDbItem() {
        return dbItem;
    }

    /**
     * @param dbItem the dbItem to set
     */
    public void setDbItem(String dbItem) {
        this.dbItem = dbItem;
    }

    /**
     * @return the counterDao
     */
    public TypeCounterDao getCounterDao() {
        return counterDao;
    }

    /**
     * @param counterDao the counterDao to set
     */
    public void setCounterDao(TypeCounterDao counterDao) {
        this.counterDao = counterDao;
    }

    /**
     * @return the memcache
     */
    public MemCacheStorage<String> getMemcache() {
        return memcache;
    }

    /**
     * @param memcache the memcache to set
     */
    public void setMemcache(MemCacheStorage<String> memcache) {
        this.memcache = memcache;
    }

    /**
     * @return the updateMc
     */
    public boolean isUpdateMc() {
        return updateMc;
    }

    /**
     * @param updateMc the updateMc to set
     */
    public void setUpdateMc(boolean updateMc) {
        this.updateMc = updateMc;
    }

    /**
     * @return the updateDb
     */
    public boolean isUpdateDb() {
        return updateDb;
    }

    /**
     * @param updateDb the updateDb to set
     */
    public void setUpdateDb(boolean updateDb) {
        this.updateDb = updateDb;
    }

    /**
     * @return the keySuffix
     */
    public String getKeySuffix() {
        return keySuffix;
    }

    /**
     * @param keySuffix the keySuffix to set
     */
    public void setKeySuffix(String keySuffix) {
        this.keySuffix = keySuffix;
    }

}
