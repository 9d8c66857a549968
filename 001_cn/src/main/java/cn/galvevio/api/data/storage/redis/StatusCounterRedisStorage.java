/*
 * Stores non-negative integer counters in a Redis cluster of JedisRollingServer nodes, routing
 * each key by a hash number that getHashNum computes from getSqlKey(key) modulo consistNum.
 * Single-key calls hash the key and use the first server whose contains accepts the number. Batch
 * reads group keys per server, query the groups and merge the replies. Values outside
 * 0..Integer.MAX_VALUE become CounterService.statusCounterDefaultValue, and most failures are
 * logged and returned as null or false instead of thrown. setJedisRollingServer must run before
 * any operation, and setHashAlg and setConsistNum decide which server each key reaches. A static
 * sinceId is shared by every instance.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.redis.jedis.JedisRollingServer;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import redis.clients.jedis.exceptions.JedisException;

/**
 * Redis readwrite storage .
 */
public class StatusCounterRedisStorage<T> extends StorageAble<Integer> {

    /**
     * Hash algorithms.
     */
    public enum HASHALGS {
        /**
         * Only NONE and CRC32 yield a hash number in getHashNum. MD5 and SHA1 make it throw
         * IllegalArgumentException, which the operations catch and report as null or false.
         */
        NONE, CRC32, MD5, SHA1
    };

    /** Consistent number of a redis cache cluster. */
    private int consistNum = 1024;

    /** Redis cache servers. */
    private List<JedisRollingServer> servers;

    /** Name of the hash algorithm. */
    private String hashAlgStr;

    /** Hash algorithm. */
    private HASHALGS hashAlg = HASHALGS.NONE;

    /** Current since id. */
    private static long sinceId = 3518214648102913L;

    /** Max limit of counter value. */
    private final int maxLimit = Integer.MAX_VALUE;

    /** Min limit of counter value. */
    private final int minLimit = 0;

    /** Thread local that holds the CRC32 object. */
    private final ThreadLocal<CRC32> crc32Local = new ThreadLocal<CRC32>() {
        // Each thread gets its own CRC32, so getHashNum can reset and reuse one checksum object
        // without threads sharing its running state.
        protected synchronized CRC32 initialValue() {
            return new CRC32();
        }
    };

    /**
     * Check if this redis server is alive or not.
     *
     * @return true if it is alive, false otherwise.
     */
    public boolean isAlive() {
        // Returns false at the first server that is not alive, and true for an empty list; the
        // list must already be set through setJedisRollingServer.
        for (JedisRollingServer server : servers) {
            if (!server.isAlive()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get since id.
     */
    public static Long getSinceID() {
    	// sinceId is static, so every instance of this class reads the same value.
    	StatLog.inc("statusCounter.getSinceID");
        return sinceId;
    }

    /**
     * Set since id.
     *
     * @param sinceId since id
     * @return true if sinceId is valid and set success, otherwise, return false.
     */
	public static boolean setSinceID(long sinceId) {
    	StatLog.inc("statusCounter.setSinceID");
    	ApiLogger.info("statusCounter.setSinceID sinceId:" + sinceId);
        // Only ids that UuidHelper.isValidId accepts replace the stored value. A rejected id
        // leaves the previous sinceId in place and returns false after a warning.
        if (UuidHelper.isValidId(sinceId)) {
        	StatusCounterRedisStorage.sinceId = sinceId;
        	return true;
        }
        else {
        	ApiLogger.warn("statusCounter.setSinceID false, sinceId:" + sinceId);
        	return false;
        }
    }

	/**
     * Get value referred by a key from the cache map of redis servers.
     *
     * @param key Cache key.
     * @return Value associated with this key, or null if current key not exists.
     */
    @Override
    public Integer get(String key) throws JedisException {
    	StatLog.inc("statusCounter.get");
        try {
            // The hash number picks the owning server, and only the first server whose contains
            // accepts it is asked. If no server accepts it, the loop ends and null is returned,
            // the same as for a missing key.
            int num = getHashNum(key);
            for (JedisRollingServer server : servers) {
                if (server.contains(num)) {
                	String value = server.get(key);
                    if(value != null) {
                    	// An int can never exceed Integer.MAX_VALUE, so only negative values fail
                    	// this check: a stored "-3" returns statusCounterDefaultValue. A
                    	// non-numeric or over-range string makes parseInt throw, and the catch
                    	// turns that into null.
                    	if(checkValueLimit(Integer.parseInt(value))) {
                    		return Integer.parseInt(value);
                    	} else {
                    		return CounterService.statusCounterDefaultValue;
                    	}
                    } else {
                    	return null;
                    }
                }
            }
        } catch (Exception e) {
            // The catch takes every exception, including IllegalArgumentException from getHashNum,
            // so failures end as a logged warning and a null result rather than a thrown
            // JedisException.
            ApiLogger.warn("get " + key + " " + e);
        }
        return null;
    }

    @Override
    public CasValue<Integer> getCas(String key) {
        // Compare-and-set reads are not supported by this storage; the result is always null.
        return null;
    }

    @Override
    public Map<String, Integer> getMulti(String[] keys) throws JedisException {
    	StatLog.inc("statusCounter.getmulti");
    	// Batch reads go through the parallel path; getMultiSequencely is not used here.
    	return getMultiPaiallel(keys);
    }

    public Map<String, Integer> getMultiSequencely(String[] keys) throws JedisException {
        // Keys are grouped by owning server, and each group is read with one mget, one server
        // after another. Unlike get, this loop does not stop at the first matching server, so a
        // key is added to every server whose contains accepts its number.
        try {
            Map<JedisRollingServer, List<String>> splitMap = new HashMap<JedisRollingServer, List<String>>();
            for(String key: keys) {
                int num = getHashNum(key);
                for (JedisRollingServer server : servers) {
                    if (server.contains(num)) {
                        List<String> keyList = splitMap.get(server);
                        if(keyList == null) {
                            keyList = new ArrayList<String>();
                            splitMap.put(server, keyList);
                        }
                        keyList.add(key);
                    }
                }
            }
            Map<String, Integer> result = new HashMap<String, Integer>();
            for(JedisRollingServer server: splitMap.keySet()) {
                List<String> serverkeys = splitMap.get(server);

                // The mget reply is read by position, so ret.get(i) belongs to serverkeys.get(i).
                // Keys with a null value are left out of the result map rather than mapped to
                // null.
                List<String> ret = server.mget(serverkeys);
                for( int i = 0; i < serverkeys.size(); i++){
                    String key = serverkeys.get(i);
                    String value = ret.get(i);
                    if(value != null) {
                    	if(checkValueLimit(Integer.parseInt(value))) {
	                        result.put(key, Integer.parseInt(value));
                    	} else {
                    		result.put(key, CounterService.statusCounterDefaultValue);
                    	}
                    }
                }
            }
            return result;
        } catch (Exception e) {
            // One failure, such as one non-numeric value on one server, discards all partial
            // results and returns null.
            ApiLogger.warn("getMulti " + Arrays.toString(keys) + " " + e);
        }
        return null;
    }

    public Map<String, Integer> getMultiPaiallel(String[] keys) throws JedisException {
        // Groups keys the same way as getMultiSequencely, but sends all groups through
        // CountDownLatchHelper.redisMget2, which returns one key-to-value map per server. The
        // servers are iterated as JedisPort, which JedisRollingServer is assignable to.
        try {
            Map<JedisPort, List<String>> splitMap = new HashMap<JedisPort, List<String>>();
            for(String key: keys) {
                int num = getHashNum(key);
                for (JedisPort server : servers) {
                    if (server.contains(num)) {
                        List<String> keyList = splitMap.get(server);
                        if(keyList == null) {
                            keyList = new ArrayList<String>();
                            splitMap.put(server, keyList);
                        }
                        keyList.add(key);
                    }
                }
            }

            Map<String, Integer> result = new HashMap<String, Integer>();

            Map<JedisPort, Map<String, String>> rets = CountDownLatchHelper.redisMget2(splitMap);

            for (JedisPort server : splitMap.keySet()) {
                /**
                 * 这里是多线程查询，当某一个查询失败，会返回null，不抛异常，所以需要特别处理一下
                 */
                Map<String, String> ret = rets.get(server);
                // A server without a reply map adds nothing, so callers cannot tell its keys from
                // keys that do not exist.
                if (ret == null) {
                    continue;
                }

                // Walks the keys in the reply map rather than the requested list, so the result
                // holds exactly the non-null entries each reply contains.
                for (String key : ret.keySet()) {
                    String value = ret.get(key);
                    if (value == null) {
                    	continue;
                    }

                    // For example, "5" gives 5, "-1" gives statusCounterDefaultValue, and "abc"
                    // throws inside parseInt, so the whole call returns null.
                    if (checkValueLimit(Integer.parseInt(value))) {
                        result.put(key, Integer.parseInt(value));
                    } else {
                        result.put(key, CounterService.statusCounterDefaultValue);
                    }
                }
            }

            return result;
        } catch (Exception e) {
            ApiLogger.warn("getMulti " + Arrays.toString(keys) + " " + e);
        }
        return null;
    }


    /**
     * Set mapping in the cache map of redis servers.
     *
     * @param key Cache key.
     * @param value Cache value.
     * @return true if setting success, otherwise return false.
     */
    @Override
    public boolean set(String key, Integer value) throws JedisException {
    	StatLog.inc("statusCounter.set");
    	// Checked before the try, so an out-of-range value is refused without touching Redis. A
    	// null value fails when it is unboxed here, and that exception is not caught.
    	if(!checkValueLimit(value)){
    		ApiLogger.error("counter range from " + minLimit + " to " + maxLimit + ", set " + key+ ", count: " + value);
    		return false;
    	}
        try {
            int num = getHashNum(key);
            for (JedisRollingServer server : servers) {
                if (server.contains(num)) {
                    // Stores the decimal text of the value, the same form get parses back. Only
                    // the first matching server is written, and false is returned if none matches.
                    return server.set(key, value + "");
                }
            }
        } catch (Exception e) {
            ApiLogger.warn("set "+ key + " to: " + value + " " + e);
        }
        return false;
    }

    @Override
    public boolean setCas(String key, CasValue<Integer> value) {
        // Compare-and-set writes are not supported; the result is always false.
        return false;
    }

    @Override
    public boolean set(String key, Integer value, Date expdate) {
        // expdate is not passed on; the call is the same as the two-argument set.
        return set(key, value);
    }
    @Override
    public boolean setCas(String key, CasValue<Integer> value, Date expdate) {
        return false;
    }

    /**
     * Delete mapping from cache map of redis servers.
     *
     * @param key Cache key.
     * @return true if current key deleted, otherwise return false.
     */
    @Override
    public boolean delete(String key) throws JedisException {
    	StatLog.inc("statusCounter.del");
        try {
            int num = getHashNum(key);
            for (JedisRollingServer server : servers) {
                if (server.contains(num)) {
                    // Returns what the owning server's del reports, or false when no server
                    // accepts the hash number.
                    return server.del(key);
                }
            }
        } catch (Exception e) {
            ApiLogger.warn("delete "+ key + " " + e);
        }
        return false;
    }

    /**
     * Increase counter value.
     *
     * @param key Cache key.
     * @return the value after self-increase.
     */
    @Override
    public Integer incr(String key) throws JedisException {
    	StatLog.inc("statusCounter.inc");
        try {
            int num = getHashNum(key);
            for (JedisRollingServer server : servers) {
                if (server.contains(num)) {
                    // An out-of-range result is replaced before the log line, so the log shows the
                    // default value rather than the server's result. The replacement changes only
                    // the returned value, not what the server holds.
                    Integer result = server.incr(key).intValue();
                    if(!checkValueLimit(result)){
                    	result = CounterService.statusCounterDefaultValue;
                    	ApiLogger.error("counter range from " + minLimit + " to " + maxLimit + ", incr " + key+ ", result: " + result);
                    }
                    return result;
                }
            }
        } catch (Exception e) {
            ApiLogger.warn("incr "+ key + " " + e);
        }
        return null;
    }

    /**
     * Decrease counter value.
     *
     * @param key Cache key.
     * @return the value after self-decrease.
     */
    @Override
    public Integer decr(String key) throws JedisException {
    	StatLog.inc("statusCounter.dec");
        try {
            int num = getHashNum(key);
            for (JedisRollingServer server : servers) {
                if (server.contains(num)) {
                	// Same handling as incr: if the server's result is negative, for example after
                	// decrementing 0, the method returns statusCounterDefaultValue and logs that
                	// default.
                	Integer result = server.decr(key).intValue();
                	if(!checkValueLimit(result)){
                    	result = CounterService.statusCounterDefaultValue;
                    	ApiLogger.error("counter range from " + minLimit + " to " + maxLimit + ", decr " + key+ ", result: " + result);
                    }
                    return result;
                }
            }
        } catch (Exception e) {
            ApiLogger.warn("decr "+ key + " " + e);
        }
        return null;
    }

    /**
     * Compute hash number for key. The key is a number string.
     */
    private int getHashNum(String key) {
    	// CRC32 mode hashes the default-charset bytes of the key part; the checksum lies in
    	// 0..2^32-1, so the remainder lies in 0..consistNum-1. NONE mode parses the key part as a
    	// long, so non-numeric text throws NumberFormatException and a negative number gives a
    	// negative remainder. A consistNum of 0 throws ArithmeticException in both modes.
    	String str = getSqlKey(key);
        long mod = 0;
        switch(hashAlg) {
            case CRC32:
                {
                    CRC32 crc32 = crc32Local.get();
                    crc32.reset();
                    crc32.update(str.getBytes());
                    long crc = crc32.getValue();
                    crc = crc % consistNum;
                    mod = crc;
                }
                break;
            case NONE:
                // With the default consistNum of 1024, key part "123456789" gives 123456789 % 1024
                // = 277.
                mod = Long.parseLong(str) % consistNum;
                break;
            case MD5:
                // MD5 and SHA1 can be selected through setHashAlg, but then every key fails to
                // route here.
                throw new IllegalArgumentException("hash alg not supported: " + hashAlg);
            case SHA1:
                throw new IllegalArgumentException("hash alg not supported: " + hashAlg);
            default:
                throw new IllegalArgumentException("hash alg error: " + hashAlg);
        }
        // The remainder's magnitude is below consistNum, an int, so the cast keeps its value.
        return (int)mod;
    }

    @Override
    public boolean equals(Object other) {
        // Two storages are equal when their hash-algorithm text, consistNum and server lists
        // match, with servers compared pair by pair in list order, so the same servers in another
        // order are not equal.
        if(other == null) {
            return false;
        }

        if(! (other instanceof StatusCounterRedisStorage<?>)) {
            return false;
        }

        StatusCounterRedisStorage<?> storage = (StatusCounterRedisStorage<?>)other;

        if(! storage.getHashAlg().equals(hashAlgStr)) {
            return false;
        }

        if(storage.getConsistNum() != consistNum) {
            return false;
        }

        List<JedisRollingServer> otherServers = storage.getJedisRollingServer();
        if(otherServers.size() != servers.size()) {
            return false;
        }

        for(int i = 0; i < servers.size(); i++) {
            if(! otherServers.get(i).equals(servers.get(i))) {
                return false;
            }
        }

        return true;
    }


    /*********************
    * property related: *
    *********************/

    /**
     * Redis Consistent Number.
     * @param num Consistent number.
     */
    public void setConsistNum(int num) {
        // The value is not checked. Changing it after keys were written maps those keys to other
        // hash numbers.
        consistNum = num;
    }

    /**
     * Redis Consistent Number.
     * @return Consistent number.
     */
    public int getConsistNum() {
        return consistNum;
    }


    /**
     * Set the server cluster.
     *
     * @param servers List of servers
     */
    public void setJedisRollingServer(List<JedisRollingServer> servers) {
        // Keeps the given list as is and registers six stat counters that the operations
        // increment.
        this.servers = servers;
        StatLog.registerVar("statusCounter.get");
        StatLog.registerVar("statusCounter.getmulti");
        StatLog.registerVar("statusCounter.set");
        StatLog.registerVar("statusCounter.del");
        StatLog.registerVar("statusCounter.inc");
        StatLog.registerVar("statusCounter.dec");
    }

    /**
     * Get current JedisRollingServer.
     */
    public List<JedisRollingServer> getJedisRollingServer() {
        return servers;
    }

    /**
     * Set the hash value algorithm.
     * Allowed: crc32/md5/sha1
     */
    public void setHashAlg(String hashAlg) {
        // A null or empty name keeps the current setting. An unknown name selects NONE while
        // hashAlgStr keeps the given text, and equals compares that text.
        if (hashAlg == null || hashAlg.length() <= 0) {
            return;
        }
        hashAlgStr = hashAlg;
        if(hashAlg.equalsIgnoreCase("crc32")) {
            this.hashAlg = HASHALGS.CRC32;
        } else if (hashAlg.equalsIgnoreCase("md5")) {
            this.hashAlg = HASHALGS.MD5;
        } else if (hashAlg.equalsIgnoreCase("sha1")) {
            this.hashAlg = HASHALGS.SHA1;
        } else {
            this.hashAlg = HASHALGS.NONE;
        }
    }

    /**
     * Get current hashAlg string.
     * Allowed: crc32/md5/sha1
     */
    public String getHashAlg() {
        return hashAlgStr;
    }

    /**
     * 限制计数范围
     */
    private boolean checkValueLimit(int value){
    	// The range is 0..Integer.MAX_VALUE.
    	if(value < minLimit || value > maxLimit){
    		return false;
    	}
    	return true;
    }

    public static void main(String args[]) {
    }
}
