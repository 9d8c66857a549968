/*
 * Stores user relation lists as Redis hashes keyed by user id: each field is a related uid and
 * each value is the time it was added. The key's suffix decides how get, set, getCount and delete
 * treat it: a whole-hash read sorted newest first and capped, a single-field lookup, a no-op, or
 * rejection. Every call is routed through getHashNum and getServer, which reduce the uid part of
 * the key to a shard number modulo consistNum and pick the first JedisPort that claims it.
 * setJedisPort must run before any call, and setHashAlg and setConsistNum change routing for every
 * later call. Values above MAX_TIMESTAMP are treated as milliseconds and divided by 1000 when
 * read, sorted and written.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.redis.jedis.CodecHandler;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.util.RepeatDetector;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

import redis.clients.jedis.exceptions.JedisException;

/**
 * 
 * 关系redis存储：粉丝新，粉丝，关注
 * 
 */
public class FriendRedisStorage<T> extends StorageAble<UserAttentions> {
    /**
     * Shared by the debug and info messages about oversized hashes and new-fan trimming.
     */
    private static Logger log = Logger.getLogger("jedis");

    public static final int MAXHASHSIZE = 5000; // 实际最大存储 uid
    /**
     * Only setFansNew and transSetToAttentions check this; a new-fan hash longer than it is
     * trimmed back to MAXHASHSIZE.
     */
    public static final int SPLITHASHSIZE = 8000; // 超过 8000 的要拆分了
    public static final int HASHPOWER = 2;
    /**
     * Cap for .fftd and .asec reads, applied instead of MAXHASHSIZE.
     */
    public static final int MAX_FILTERED_HASHSIZE = 200; // 最密友局部存储的最大值！

    /**
     * At 10^10, a seconds value stays below this limit and a milliseconds value is above it, so
     * one comparison tells the units apart; for example, 1500000000000 ms becomes 1500000000 s.
     */
    public static final long MAX_TIMESTAMP = 10000000000L; // 超过这个值的时间戳按毫秒处理

    /**
     * Divisor in getHashNum, so shard numbers fall in 0..consistNum-1 for non-negative inputs;
     * each JedisPort is expected to claim part of that range.
     */
    private int consistNum = 1024;
    public enum HASHALGS {
        NONE, CRC32, MD5, SHA1
    }
    // 根据 uid 分 consistNum 份
    private List<JedisPort> servers;
    /**
     * NONE routes by the numeric uid itself; setHashAlg changes this.
     */
    private HASHALGS hashAlg = HASHALGS.NONE;
    // 去重 detector
    private RepeatDetector repeatDetector;
    

    // 每个线程一个 CRC32 实例
    private final ThreadLocal<CRC32> crc32Local = new ThreadLocal<CRC32>() {
        // Each thread gets its own instance because CRC32 keeps state between reset, update and
        // getValue, and sharing one across threads would mix their inputs.
        protected synchronized CRC32 initialValue() {
            return new CRC32();
        }
    };
    
    /** 是否只读，还是先加个开关。 */
    private boolean readOnly = false;

    /**
     * Reports true only if every configured server is alive; one dead shard makes the whole store
     * report down.
     */
    public boolean isAlive() {
        for (JedisPort server : servers) {
           if (!server.isAlive()) {
               return false;
           }
        }

        return true;
    }

    @Override
    public UserAttentions get(String key) throws JedisException {
        try {
            // The suffix picks the read strategy: full hash for list types, capped filtered hash
            // for .fftd and .asec, null for .ffa, and any other suffix is treated as a single uid
            // field.
            String type = StorageAble.getBareKeySuffix(key);
            if (type.equals(".fat") || type.equals(".ffn")
                    || type.equals(".fbf")) {
                // The whole hash is fetched in one call, so large lists cost one round trip but
                // are then trimmed to MAXHASHSIZE in memory.
                JedisPort server = getServer(key);
                Map<String, String> value = server.hgetAll(key);
                StatLog.inc("friendRedisStorage.hgetall");
                return transMapToAttentions(key, value);
            } else if (type.equals(".ffa")) {
                return null;
            } else if(type.equals(".fftd")||type.equals(".asec")){
                JedisPort server = getServer(key);
                Map<String, String> value = server.hgetAll(key);
                StatLog.inc("friendRedisStorage.hgetall");
                return transMapToFilteredAttentions(key, value);
            } else {
                return getSingleAttention(key);
            }
        } catch (Exception e) {
            ApiLogger.warn("get " + key + " error:" + e);
            return null;
        }
    }

    /**
     * Same routing as get for list types, but it keeps each entry's add time; every other suffix
     * returns null.
     */
    public UserAttentions getAttentionsWithAddTime(String key) throws JedisException {
        try {
            String type = StorageAble.getBareKeySuffix(key);
            if (type.equals(".fat") || type.equals(".ffn")
                    || type.equals(".fbf")) {
                JedisPort server = getServer(key);
                Map<String, String> value = server.hgetAll(key);
                StatLog.inc("friendRedisStorage.hgetall");
                return transMapToAttentionsWithAddTime(key, value);
            } else if (type.equals(".ffa")) {
                return null;
            } else if(type.equals(".fftd") || type.equals(".asec")){
                return null;
            } else {
                return null;
            }
        } catch (Exception e) {
            ApiLogger.warn("get " + key + " error:" + e);
            return null;
        }
    }

    /**
     * Reads only the field names with hkeys, so the result has no add times and is not sorted by
     * time, which saves transferring and sorting values.
     */
    public UserAttentions getWithoutOrder(String key) throws JedisException {
        try {
            String type = StorageAble.getBareKeySuffix(key);
            if (type.equals(".fat") || type.equals(".ffn")
                || type.equals(".fbf")) {
                JedisPort server = getServer(key);
                Set<String> value = server.hkeys(key);
                StatLog.inc("friendRedisStorage.hgetall");
                return transSetToAttentions(key, value);
            } else if (type.equals(".ffa")) {
                return null;
            } else {
                return getSingleAttention(key);
            }
        } catch (Exception e) {
            ApiLogger.warn("getWithoutOrder " + key + " error:" + e);
            return null;
        }
    }

    /**
     * For hash types the count is the raw hlen and is not capped at MAXHASHSIZE as get is; for
     * other suffixes it is 1 if the single field exists, else 0.
     */
    public int getCount(String key) throws JedisException {
        try {
            String type = StorageAble.getBareKeySuffix(key);

            if (type.equals(".fat") || type.equals(".ffn")
                    || type.equals(".fbf")
                    || type.equals(".fftd")
                    || type.equals(".asec")) {
                StatLog.inc("friendRedisStorage.getcount");
                JedisPort server = getServer(key);
                return server.hlen(key).intValue();
            } else if (type.equals(".ffa")) {
                return 0;
            } else {
                UserAttentions att = getSingleAttention(key);
                if (att != null) {
                    return 1;
                }
            }
            return 0;
        } catch (Exception e) {
            ApiLogger.warn("getCount " + key + " error:" + e);
            return 0;
        }
    }

    /**
     * Builds parallel arrays of uids and add times, newest first, limited to MAX_FILTERED_HASHSIZE
     * entries.
     */
    private UserAttentions transMapToFilteredAttentions(String key,
            Map<String, String> value) {
        if (null == value) {
            // A null map means Redis gave no result, which is reported with the shared invalid
            // marker rather than an empty object.
            return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
        }
        long uid = Long.parseLong(StorageAble.getSqlKey(key));
        int size = value.size();
        if (size > MAX_FILTERED_HASHSIZE) {
            log.debug(new StringBuilder(key).append(" hash size exceed :").append(size));
            // With 350 fields, size becomes 200, so both arrays hold 200 slots and the loop below
            // stops after filling them.
            size = MAX_FILTERED_HASHSIZE;
        }

        UserAttentions result = new UserAttentions();
        result.setUid(uid);
        result.setCount(size);
        long[] attentions = new long[size];
        long[] addTimes = new long[size];

        {
            int i = 0;

            // 这边应该按关注时间从晚到早排个序
            List<Map.Entry<String, String>> list = sortMapByValue(value, true);
            for (Entry<String, String> entry : list) {
                attentions[i] = Long.parseLong(entry.getKey());
                // Add times are copied as stored, without the milliseconds-to-seconds conversion;
                // only the sort order uses normalized values.
                addTimes[i] = Long.parseLong(entry.getValue());
                // The break keeps i within the arrays when the map was larger than the cap, so
                // only the newest 200 are kept.
                if (++i >= MAX_FILTERED_HASHSIZE) {
                    break;
                }
            }
        }

        result.setAttentions(attentions);
        result.setAddTimes(addTimes);
        return result;
    }

    /**
     * 最多返回 MAXHASHSIZE 的数目
     * 
     */
    private UserAttentions transMapToAttentions(String key, Map<String, String> value) {
        if (value == null) {
            return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
        }

        // The uid comes from the key's SQL part and must parse as a long, or the caller's catch
        // returns null.
        long uid = Long.parseLong(StorageAble.getSqlKey(key));
        int size = value.size();
        // With 7000 fields only the 5000 newest survive, because the list is sorted newest first
        // before the copy stops.
        if (size > MAXHASHSIZE) {
            log.debug(new StringBuilder(key).append(" hash size exceed :").append(size));
            size = MAXHASHSIZE;
        }

        UserAttentions result = new UserAttentions();
        result.setUid(uid);
        result.setCount(size);
        long[] attentions = new long[size];
        {
            int i = 0;

            // 这边应该按关注时间从晚到早排个序
            List<Entry<String, String>> list = sortMapByValue(value, true);
            for (Entry<String, String> v : list) {
                attentions[i] = Long.parseLong(v.getKey());
                if (++i >= MAXHASHSIZE) {
                    break;
                }
            }
        }

        result.setAttentions(attentions);
        return result;
    }

    /**
     * Same as transMapToAttentions but also returns the stored add time for each kept uid, in the
     * same newest-first order.
     */
    private UserAttentions transMapToAttentionsWithAddTime(String key, Map<String, String> value) {
        if (value == null) {
            return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
        }

        long uid = Long.parseLong(StorageAble.getSqlKey(key));
        int size = value.size();
        if (size > MAXHASHSIZE) {
            log.debug(new StringBuilder(key).append(" hash size exceed :").append(size));
            size = MAXHASHSIZE;
        }

        UserAttentions result = new UserAttentions();
        result.setUid(uid);
        result.setCount(size);
        long[] attentions = new long[size];
        long[] addtimes = new long[size];
        {
            int i = 0;
            List<Entry<String, String>> list = sortMapByValue(value, true);
            for (Entry<String, String> v : list) {
                attentions[i] = Long.parseLong(v.getKey());
                addtimes[i] = Long.parseLong(v.getValue());
                if (++i >= MAXHASHSIZE) {
                    break;
                }
            }
        }

        result.setAttentions(attentions);
        result.setAddTimes(addtimes);
        return result;
    }

    /**
     * Copies uids in the iteration order of the set from hkeys, so which uids survive the
     * MAXHASHSIZE cap is not chosen by time.
     */
    private UserAttentions transSetToAttentions(String key, Set<String> value) {
        if (value == null) {
            return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
        }

        long uid = Long.parseLong(StorageAble.getSqlKey(key));
        int size = value.size();
        if (size > MAXHASHSIZE) {
            log.debug(new StringBuilder(key).append(" hash size exceed :").append(size));
            // Only logged here; the split itself happens in setFansNew and only for new-fan keys.
            if (size > SPLITHASHSIZE) {
                log.debug(key + " hash need split :" + size);
            }
            size = MAXHASHSIZE;
        }

        UserAttentions result = new UserAttentions();
        result.setUid(uid);
        result.setCount(size);
        long[] attentions = new long[size];

        {
            int i = 0;
            for (String v : value) {
                attentions[i] = Long.parseLong(v);
                if (++i >= MAXHASHSIZE) {
                    break;
                }
            }
        }

        result.setAttentions(attentions);
        return result;
    }

    /**
     * 按 hash key 和 field 取单条关系
     */
    public UserAttentions getSingleAttention(String key)
            throws JedisException {
        // Counted before the lookup, so the stat includes failed calls.
        StatLog.inc("friendRedisStorage.getsingle");
        try {
            JedisPort server = getServer(key);
            // The relation key is split into a hash key and a field, so one hash per user holds
            // all related uids and this reads one field.
            String hashkey = StorageAble.getFullSqlKey(key);
            String field = StorageAble.getBareKeySuffixWithoutSep(key);

            String value = server.hget(hashkey, field);
            // A missing field gives null rather than the invalid marker, which is how getCount and
            // getMultiSequencely detect absence.
            if (value == null) {
                return null;
            }
            return makeUserAttentionFromRedisKeyValue(key, value);
        } catch (Exception e) {
            ApiLogger.warn("getSingleAttention " + key + " error:" + e);
            return null;
        }
    }

    /**
     * The key's suffix, without separator, is the related uid and must parse as a long; the stored
     * value is its add time.
     */
    private UserAttentions makeUserAttentionFromRedisKeyValue(String key, String value) {
        UserAttentions result = new UserAttentions();
        result.setUid(Long.parseLong(StorageAble.getSqlKey(key)));
        long[] attentions = new long[] { Long.parseLong(StorageAble.getBareKeySuffixWithoutSep(key)) };
        result.setAttentions(attentions);
        result.setCount(1);

        // A stored 1500000000000 is taken as milliseconds and kept as 1500000000; a seconds value
        // is kept unchanged.
        long addTime = Long.parseLong(value);
        if(addTime > MAX_TIMESTAMP){
            addTime = addTime/1000;
        }
        
        result.setLastAddtime(addTime);
        return result;
    }

    /**
     * 
     * 从前到后正序, increasing
     * 
     */
    private List<String> getOldestUid(Map<String, String> value, int num) {
        List<String> result = new ArrayList<String>();
        if (num <= 0) {
            return result;
        }

        // Ascending order puts the earliest add times first, so the first num keys are the oldest.
        List<Entry<String, String>> list = sortMapByValue(value, false);
        for (int i = 0; i < num; i++) {
            result.add(list.get(i).getKey());
        }
        return result;
    }

    /**
     * 
     * 根据 value 的日期排序
     * 
     */
    private List<Entry<String, String>> sortMapByValue(Map<String, String> value,
            final boolean reverse) {
        List<Entry<String, String>> list = new LinkedList<Entry<String, String>>(value.entrySet());
        Collections.sort(list, new Comparator<Entry<String, String>>() {

            @Override
            public int compare(Entry<String, String> o1, Entry<String, String> o2) {
                // The sign multiplier flips every non-zero comparison, turning ascending order
                // into descending without a second comparator.
                int multi = 1;
                if (reverse) {
                    multi = -1;
                }
                
                // Both sides are normalized to seconds first, so a milliseconds value and a
                // seconds value for the same moment compare as equal.
                long attTime1 = Long.parseLong(o1.getValue());
                if(attTime1>MAX_TIMESTAMP){
                    attTime1 = attTime1/1000;
                }
                long attTime2 = Long.parseLong(o2.getValue());
                if(attTime2>MAX_TIMESTAMP){
                    attTime2 = attTime2/1000;
                }
                
                // Only the sign of the difference is returned, rather than the long cast to int,
                // so large gaps in time cannot overflow into the wrong order.
                long result = attTime1 - attTime2;
                if (result == 0) {
                    return 0;
                } else if (result > 0) {
                    return 1 * multi;
                } else {
                    return -1 * multi;
                }
            }
        });
        return list;
    }

    /**
     * This store has no compare-and-set; callers always get null.
     */
    @Override
    public CasValue<UserAttentions> getCas(String key) {
        // not support, returns null
        return null;
    }

    /**
     * 批量写入关系 hash，只支持 .asec 和 .fftd
     * 
     * @param key
     * @param userAttentions
     * @return
     * @throws JedisException
     */
    public boolean hmset(String key, UserAttentions userAttentions) throws JedisException {
        // A null or empty batch writes nothing and returns false.
        if (null == userAttentions || userAttentions.getCount() <= 0) {
            return false;
        }

        String type = StorageAble.getBareKeySuffix(key);
        // Only the two filtered list types accept batch writes; any other suffix throws instead of
        // returning false.
        if (!type.equals(".asec") && !type.equals(".fftd")) {
            throw new IllegalArgumentException("unknown key suffix: " + key);
        }
        
        JedisPort server = getServer(key);
        // Uids and add times are written binary-encoded via CodecHandler; the add-time arrays must
        // be at least as long as the uid array, and times are not normalized here.
        Map<byte[], byte[]> keyValueMap = new HashMap<byte[], byte[]>(userAttentions.getCount());
        long[] toUids = userAttentions.getAttentions();
        long[] addTimes = userAttentions.getAddTimes();
        
        // Uses the uid array length rather than getCount, so every uid in the array is written.
        for(int i=0;i!=toUids.length;i++){
            keyValueMap.put(CodecHandler.encode(toUids[i]), 
                    CodecHandler.encode(addTimes[i]));
        }
        
        Boolean ret = server.hmset(key, keyValueMap);
        
        return ret;
    }

    /*
     * 批量删除 hash 中的 field
     */
    public boolean hmdelete(String key, List<String> fields) {
        // An empty or null list returns false without contacting Redis.
        if (null == fields || fields.size() == 0) {
            return false;
        }
               
        JedisPort server = getServer(key);
        List<Long> ret = server.hmdelete(key, fields);
        // False when Redis gives no reply list; a non-empty reply counts as success whatever its
        // numbers are.
        if (null == ret || ret.isEmpty()) {
            return false;
        }
        return true;
    }
    @Override
    public Map<String, UserAttentions> getMulti(String[] keys)
            throws JedisException {
    
        StatLog.inc("friendRedisStorage.getmulti");
        // Always uses the one-server-at-a-time path; getMultiPaiallel is the concurrent variant.
        return getMultiSequencely(keys);
    }

    /**
     * 
     * 顺序取顺序回
     * 
     * @param keys
     * @return
     * @throws JedisException
     */
    public Map<String, UserAttentions> getMultiSequencely(String[] keys) throws JedisException {
        // Each key must name a single relation, a user hash plus a uid field, because results are
        // built with makeUserAttentionFromRedisKeyValue.
        try {
            // 先按照机器归类，再吐结果回去
            Map<JedisPort, List<List<String>>> splitMap = new HashMap<JedisPort, List<List<String>>>();
            for (String key : keys) {
                int num = getHashNum(key);
                // Every server claiming the shard gets the pair, so overlapping ranges would query
                // the same key more than once.
                for (JedisPort server : servers) {
                    if (server.contains(num)) {
                        List<List<String>> keyList = splitMap.get(server);
                        if (keyList == null) {
                            keyList = new ArrayList<List<String>>();
                            splitMap.put(server, keyList);
                        }
                        // Each request pair is the hash key followed by the field, the order hmget
                        // on JedisPort consumes.
                        List<String> hashList = new ArrayList<String>(2);
                        hashList.add(StorageAble.getFullSqlKey(key));
                        hashList.add(StorageAble.getBareKeySuffixWithoutSep(key));
                        keyList.add(hashList);
                    }
                }
            }
            
            
            Map<String, UserAttentions> result = new HashMap<String, UserAttentions>();
            for (JedisPort server : splitMap.keySet()) {//对于每个机器
                List<List<String>> serverkeys = splitMap.get(server);
                //mget 
                List<String> ret = server.hmget(serverkeys);
                for (int i = 0; i < serverkeys.size(); i++) {//对每个key
                    //获取原始的key的名称
                    String key = serverkeys.get(i).get(0) + "." + serverkeys.get(i).get(1);
                    String value = ret.get(i);
                    if (value != null) {
                        result.put(key, makeUserAttentionFromRedisKeyValue(key, value));
                    }
                }
            }
            return result;
        } catch (Exception e) {
            ApiLogger.warn("getMulti " + Arrays.toString(keys) + " " + e);
            // Any failure discards results already gathered from other servers and returns null.
            return null;
        }
    }
    //并行取
    public Map<String, UserAttentions> getMultiPaiallel(String[] keys) throws JedisException {
        try {
            // 先按照机器归类，再吐结果回去
            Map<JedisPort, List<List<String>>> splitMap = new HashMap<JedisPort, List<List<String>>>();
            for (String key : keys) {
                int num = getHashNum(key);
                for (JedisPort server : servers) {
                    if (server.contains(num)) {
                        List<List<String>> keyList = splitMap.get(server);
                        if (keyList == null) {
                            keyList = new ArrayList<List<String>>();
                            splitMap.put(server, keyList);
                        }
                        List<String> hashList = new ArrayList<String>(2);
                        hashList.add(StorageAble.getFullSqlKey(key));
                        hashList.add(StorageAble.getBareKeySuffixWithoutSep(key));
                        keyList.add(hashList);
                    }
                }
            }
            
            Map<String, UserAttentions> result = new HashMap<String, UserAttentions>();
            // The helper runs the per-server hmget calls together and returns replies keyed by the
            // same pair lists used in the request.
            Map<JedisPort, Map<List<String>, String>> rets = CountDownLatchHelper
                    .redisHMget(splitMap);
            for (JedisPort server : splitMap.keySet()) {
                Map<List<String>, String> ret = rets.get(server);
                // A server with no reply map is skipped, so its keys are silently absent from the
                // result.
                if (ret == null) {
                    continue;
                }
                for (List<String> keyList : ret.keySet()) {
                    String value = ret.get(keyList);
                    if (value != null) {
                        String key = keyList.get(0) + "." + keyList.get(1);
                        result.put(key, makeUserAttentionFromRedisKeyValue(key, value));
                    }
                }
            }
            return result;
        } catch (Exception e) {
            ApiLogger.warn("getMulti " + Arrays.toString(keys) + " " + e);
            return null;
        }
    }

    /**
     * 与 get() 对应，根据 relation 的不同后缀动作不一样
     */
    @Override
    public boolean set(String key, UserAttentions value) throws JedisException {
        // 只读时不写入，直接返回 true
        if (readOnly) {
            return true;
        }

        String type = StorageAble.getBareKeySuffix(key);

        // Only the first uid of the value is stored, with the value's last add time as the field
        // value.
        if (type.equals(".fat") || type.equals(".fbf")) {
            JedisPort server = getServer(key);
            long addTime = value.getLastAddtime();
            if(addTime>MAX_TIMESTAMP){
                addTime = addTime/1000;
            }
            // Field and value are stored as decimal strings, matching what the read paths parse
            // back with Long.parseLong.
            Long rtn = server.hset(key, value.getAttentions()[0] + "", addTime + "");
            return null != rtn;
        }
        // key, fans new
        else if (type.equals(".ffn")) {
            return setFansNew(key, value);
        }
        // 密友暂不能写
        else if (type.equals(".ffa")) {
            // The .ffa type is never written through this store.
            return false;
        } else if (type.equals(".fftd") || type.equals(".asec")) {
            JedisPort server = getServer(key);
            // The filtered types take the time from the addTimes array instead of lastAddtime, so
            // callers must fill that array.
            long addTime = value.getAddTimes()[0];
            if(addTime>MAX_TIMESTAMP){
                addTime = addTime/1000;
            }
            Long rtn = server.hset(key, value.getAttentions()[0] + "", addTime + "");
            return null != rtn;
        } else {
            // Unlike get, set rejects unknown suffixes, so a single-relation key cannot be written
            // here.
            throw new IllegalArgumentException("unknown key suffix: " + key);
        }
    }

    /**
     * 
     * 新粉 hash 超过 SPLITHASHSIZE 时先删掉最老的，只保留 MAXHASHSIZE 条，再放入
     * 
     * @param key
     * @throws JedisException
     */
    private boolean setFansNew(String key, UserAttentions value) throws JedisException {
        // Trims before inserting: a new-fan hash over SPLITHASHSIZE is cut to its MAXHASHSIZE
        // newest entries, then the new field is added.
        JedisPort server = getServer(key);

        int count = server.hlen(key).intValue();
        if (count > SPLITHASHSIZE) {
            // When the detector reports a repeat for this key, trimming is skipped and the new
            // field is still written, so the hash can grow past the limit meanwhile.
            if (repeatDetector != null && repeatDetector.isRepeat("del_fans_new_" + key)) {
                // 如果正在删，先跳过
                log.info("key is deleting: " + key + " @ " + server.toString());
            } else {
                    Map<String, String> fansNew = server.hgetAll(key);

                    // 干掉旧的，保留新的
                    List<String> oldestUids = getOldestUid(fansNew, fansNew.size() - MAXHASHSIZE);
                    server.hmdelete(key, oldestUids);
                    if (repeatDetector != null) {
                        // The sign is cleared only after the delete returns, so a failing delete
                        // leaves it in place.
                        repeatDetector.delRepeatSign("del_fans_new_" + key);
                    }
                    // Read again only for the log line; the returned result does not depend on it.
                    int newCount = server.hlen(key).intValue();
                    log.info(new StringBuilder("del for ").append(key).append(" : from count ")
                            .append(count).append(" to ").append(newCount).append(" @ ")
                            .append(server.toString()));
            }
        }

        long addTime = value.getLastAddtime();
        if(addTime>MAX_TIMESTAMP){
            addTime = addTime/1000;
        }
        Long rtn = server.hset(key, value.getAttentions()[0] + "",
                addTime + "");
        return null != rtn;
    }

    /**
     * Compare-and-set and expiring writes are not offered; these overloads always report false.
     */
    @Override
    public boolean setCas(String key, CasValue<UserAttentions> value) {
        // not support, returns false
        return false;
    }

    @Override
    public boolean set(String key, UserAttentions value, Date expdate) {
        // not support, returns false
        return false;
    }

    @Override
    public boolean setCas(String key, CasValue<UserAttentions> value, Date expdate) {
        // not support, returns false
        return false;
    }

    /**
     * In read-only mode nothing is removed and false is returned.
     */
    @Override
    public boolean delete(String key) throws JedisException {
        if (readOnly) {
            return false;
        }

        // 类型取 key 的中间段
        String type = "." + StorageAble.getMiddleKey(key);
        if (type.equals(".fat") || type.equals(".ffn") || type.equals(".fbf")
                || type.equals(".fftd")
                || type.equals(".asec")) {
            JedisPort server = getServer(key);
            String hashKey = StorageAble.getFullSqlKey(key);
            String hashField = StorageAble.getBareKeySuffixWithoutSep(key);
            // Removes one uid field from the user's hash, not the whole hash.
            return server.hdel(hashKey, hashField);
        }
        // 单个不允许删除
        else if (type.equals(".ffa")) {
            return false;
        } else {
            throw new IllegalArgumentException("unknown type: " + key);
        }
    }

    /**
     * Counters are not kept in this store; incr and decr always return null.
     */
    @Override
    public UserAttentions incr(String key) {
        // not support, returns null
        return null;
    }

    @Override
    public UserAttentions decr(String key) {
        // not support, returns null
        return null;
    }

    /**
     * Scans servers in list order and returns the first that claims the shard, so overlapping
     * ranges resolve to the earlier server.
     */
    public JedisPort getServer(String key) {
        int num = getHashNum(key);
        for (JedisPort server : servers) {
            if (server.contains(num)) {
                return server;
            }
        }
        // A shard number no server claims is a configuration gap and is reported by throwing.
        throw new IllegalArgumentException("no server for key:" + key);
    }

    // 按 hashAlg 计算分片号，只支持 NONE 和 CRC32
    private int getHashNum(String key) {
        String str = StorageAble.getSqlKey(key);
        long mod = 0;
        switch (hashAlg) {
            case NONE:
                mod = Long.parseLong(str) % consistNum;
                break;
            case CRC32: {
                CRC32 crc32 = crc32Local.get();
                crc32.reset();
                // getValue returns an unsigned 32-bit result as a non-negative long, so the modulo
                // always falls in 0..consistNum-1.
                crc32.update(str.getBytes());
                mod = crc32.getValue() % consistNum;
                break;
            }
            case MD5:
                // MD5 and SHA1 can be configured through setHashAlg but fail here on every routing
                // call.
                throw new IllegalArgumentException("hash alg not supported: " + hashAlg);
            case SHA1:
                throw new IllegalArgumentException("hash alg not supported: " + hashAlg);
            default:
                throw new IllegalArgumentException("hash alg error: " + hashAlg);
        }
        return (int) mod;
    }

    /**
     * Changing this remaps every key to a shard, so data written under the old value may no longer
     * be found.
     */
    public void setConsistNum(int num) {
        this.consistNum = num;
    }

    public int getConsistNum() {
        return consistNum;
    }

    /**
     * @param repeatDetector
     *            the repeatDetector to set
     */
    public void setRepeatDetector(RepeatDetector repeatDetector) {
        this.repeatDetector = repeatDetector;
    }

    /**
     * The only place servers is assigned, so it must be called before any read, write or isAlive;
     * it also registers the stat counters that the read paths increment.
     */
    public void setJedisPort(List<JedisPort> servers) {
        this.servers = servers;

        // 监控个性能
        StatLog.registerVar("friendRedisStorage.getcount");
        StatLog.registerVar("friendRedisStorage.getsingle");
        StatLog.registerVar("friendRedisStorage.getmulti");
        StatLog.registerVar("friendRedisStorage.hgetall");
    }

    public void setHashAlg(String hashAlg) {
        // Null or empty input leaves the current algorithm unchanged.
        if (null == hashAlg || hashAlg.length() <= 0) {
            return;
        }

        if (hashAlg.equalsIgnoreCase("crc32")) {
            this.hashAlg = HASHALGS.CRC32;
        } else if (hashAlg.equalsIgnoreCase("md5")) {
            this.hashAlg = HASHALGS.MD5;
        } else if (hashAlg.equalsIgnoreCase("sha1")) {
            this.hashAlg = HASHALGS.SHA1;
        } else {
            // 默认用老的兼容做法吧
            this.hashAlg = HASHALGS.NONE;
        }
    }

    /**
     * @param readOnly
     *            the readOnly to set
     */
    public void setReadOnly(boolean readOnly) {
        // Checked by set and delete only; reads are unaffected.
        this.readOnly = readOnly;
    }

    // debug
    public static void main(String[] args) {
        // Runs without servers, using only the thread-local CRC32 to check how evenly numeric ids
        // spread.
        FriendRedisStorage<Long> frs = new FriendRedisStorage<Long>();
        CRC32 crc32 = frs.crc32Local.get();

        // 测试 uid in crc32 distribute
        long[] counts = new long[16 * 4];
        long start = System.currentTimeMillis();

        // Hashes about ten million ids into 64 buckets, mirroring the CRC32 path in getHashNum
        // with consistNum 64.
        for (long id = 1; id < 10000000L; id++) {
            crc32.reset();
            crc32.update((id + "").getBytes());
            int v = (int) (crc32.getValue() % 64);
            counts[v]++;
        }

        for (int i = 0; i < counts.length; ++i) {
            System.out.println(i + ":" + counts[i]);
        }

        System.out.println("cost time : " + (System.currentTimeMillis() - start));
        
        // Shows that a current milliseconds time exceeds MAX_TIMESTAMP while the same time in
        // seconds does not, which is the test the read and write paths rely on.
        System.out.println(System.currentTimeMillis()>MAX_TIMESTAMP);
        System.out.println(System.currentTimeMillis()/1000>MAX_TIMESTAMP);
    }
}
