/*
 * Stores non-negative integer counters in a Redis cluster of JedisPort nodes, routing each key by
 * a hash number that getHashNum derives from getSqlKey(key) modulo consistNum. Single-key calls
 * send the command to the first server whose contains accepts that number. Batch reads group keys
 * per server, query the groups through CountDownLatchHelper and merge the replies. Values outside
 * 0..Integer.MAX_VALUE become CounterService.userCounterDefaultValue, and failures are logged and
 * returned as null or false. Increments and decrements are also logged when
 * GlobalConfig.isMonitorUid accepts the numeric key part. setJedisPort must run before any
 * operation.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.GlobalConfig;
import cn.galvevio.api.commons.util.StatLog;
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
public class UserCounterRedisStorage<T> extends StorageAble<Integer> {

    /**
     * Hash algorithms.
     */
    public enum HASHALGS {
        /**
         * getHashNum routes keys only with NONE and CRC32; MD5 and SHA1 make it throw, so every
         * operation fails with a logged warning.
         */
        NONE, CRC32, MD5, SHA1
    };

    /** Consistent number of a redis cache cluster. */
    private int consistNum = 1024;

    /** Redis cache servers. */
    private List<JedisPort> servers;

    /** Name of the hash algorithm. */
    private String hashAlgStr;

    /** Hash algorithm. */
    private HASHALGS hashAlg = HASHALGS.NONE;

    /** Max limit of counter value. */
    private final int maxLimit = Integer.MAX_VALUE;
    /** Min limit of counter value. */
    private final int minLimit = 0;

    /** Thread local that holds the CRC32 object. */
    private final ThreadLocal<CRC32> crc32Local = new ThreadLocal<CRC32>() {
        // One CRC32 per thread lets getHashNum reset and reuse it without threads sharing checksum
        // state.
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
        // A single dead server makes the whole storage report not alive; an empty list reports
        // alive.
        for (JedisPort server : servers) {
            if (!server.isAlive()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get value referred by a key from the cache map of redis servers.
     *
     * @param key Cache key.
     * @return Value associated with this key, or null if current key not exists.
     */
    @Override
    public Integer get(String key) throws JedisException {
    	StatLog.inc("userCounter.get");
        try {
            // Only the first server whose contains accepts the hash number is asked. No match
            // gives null, the same result as a missing key.
            int num = getHashNum(key);
            for (JedisPort server : servers) {
                if (server.contains(num)) {
                	String value = server.get(key);
                    if(value != null) {
                    	// Only negative numbers fail the check, so "-2" returns
                    	// userCounterDefaultValue. Text that parseInt cannot read, including
                    	// numbers above Integer.MAX_VALUE, throws and ends as null through the
                    	// catch.
                    	if(checkValueLimit(Integer.parseInt(value))) {
                    		return Integer.parseInt(value);
                    	} else {
                    		return CounterService.userCounterDefaultValue;
                    	}
                    } else {
                    	return null;
                    }
                }
            }
        } catch (Exception e) {
            // Every exception, including routing errors from getHashNum, ends here, so the
            // declared JedisException does not reach callers.
            ApiLogger.warn("get " + key + " " + e);
        }
        return null;
    }

    @Override
    public CasValue<Integer> getCas(String key) {
        // Compare-and-set reads are not supported; the result is always null.
        return null;
    }

    @Override
    public Map<String, Integer> getMulti(String[] keys) throws JedisException {
    	StatLog.inc("userCounter.getmulti");
    	// Batch reads use the parallel variant.
    	return getMultiPaiallel(keys);
    }

    public Map<String, Integer> getMultiSequencely(String[] keys) throws JedisException {
        // Keys are grouped by server, and each group is fetched with one mget, one server after
        // another. Every server whose contains accepts a key's number gets that key, not only the
        // first as in get.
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
            for(JedisPort server: splitMap.keySet()) {
                List<String> keyList = splitMap.get(server);
                // Reply entries pair with keyList by index. A null value leaves the key out of the
                // result.
                List<String> ret = server.mget(keyList);
                for( int i = 0; i < keyList.size(); i++){
                    String key = keyList.get(i);
                    String value = ret.get(i);
                    if(value != null) {
                    	if(checkValueLimit(Integer.parseInt(value))) {
	                        result.put(key, Integer.parseInt(value));
                    	} else {
                    		result.put(key, CounterService.userCounterDefaultValue);
                    	}
                    }
                }
            }
            return result;
        } catch (Exception e) {
            // One bad value or failed server discards everything read so far and returns null.
            ApiLogger.warn("getMulti " + Arrays.toString(keys) + " " + e);
        }
        return null;
    }

    public Map<String, Integer> getMultiPaiallel(String[] keys) throws JedisException {
        // Groups keys as getMultiSequencely does, then hands all groups to
        // CountDownLatchHelper.redisMget2 and merges the per-server key-to-value maps it returns.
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
            for(JedisPort server: splitMap.keySet()) {
            	/**
            	 * 这里是多线程查询，当某一个查询失败，会返回null，不抛异常，所以需要特别处理一下
            	 */
            	Map<String, String> ret = rets.get(server);
            	// Keys of a server without a reply map are simply absent from the result.
            	if (ret == null) {
            	    continue;
            	}

            	for (String key : ret.keySet()) {
            		String value = ret.get(key);
                    if(value == null) {
                    	continue;
                    }

                    // For example, "7" gives 7, "-1" gives userCounterDefaultValue, and "x"
                    // throws, so the whole call returns null.
                    if(checkValueLimit(Integer.parseInt(value))) {
                        result.put(key, Integer.parseInt(value));
                    } else {
                        result.put(key, CounterService.userCounterDefaultValue);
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
    	StatLog.inc("userCounter.set");
    	// Out-of-range values are refused before any Redis call. A null value throws while it is
    	// unboxed, outside the try.
    	if(!checkValueLimit(value)){
    		ApiLogger.error("counter range from " + minLimit + " to " + maxLimit + ", set " + key+ ", count: " + value);
    		return false;
    	}
        try {
            int num = getHashNum(key);
            for (JedisPort server : servers) {
                if (server.contains(num)) {
                    // Writes the value as decimal text to the first matching server. If no server
                    // matches, false is returned.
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
        // The expiry date is not used; the call is the same as the two-argument set.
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
    	StatLog.inc("userCounter.del");
        try {
            int num = getHashNum(key);
            for (JedisPort server : servers) {
                if (server.contains(num)) {
                    // Returns the owning server's del result, or false when no server accepts the
                    // number.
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
    	StatLog.inc("userCounter.inc");
        try {
            int num = getHashNum(key);
            for (JedisPort server : servers) {
                if (server.contains(num)) {
                    // The error log shows the server's out-of-range result before it is replaced
                    // by the default.
                    Integer result = server.incr(key).intValue();
                    if(!checkValueLimit(result)){
                    	ApiLogger.error("counter range from " + minLimit + " to " + maxLimit + ", incr " + key+ ", result: " + result);
                    	result = CounterService.userCounterDefaultValue;
                    }
                    // Runs after the server has incremented. If the key part is not a number,
                    // parseLong throws, and the method returns null even though the increment was
                    // applied. Under NONE hashing, getHashNum has already parsed the same text.
                    if (GlobalConfig.isMonitorUid(Long.parseLong(getSqlKey(key)))) {
                        ApiLogger.info("incr " + key + ", result: " + result);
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
    	StatLog.inc("userCounter.dec");
        try {
            int num = getHashNum(key);
            for (JedisPort server : servers) {
                if (server.contains(num)) {
                	// A negative server result, for example after decrementing 0, is logged and
                	// then returned as userCounterDefaultValue.
                	Integer result = server.decr(key).intValue();
                	if(!checkValueLimit(result)){
                		ApiLogger.error("counter range from " + minLimit + " to " + maxLimit + ", decr " + key+ ", result: " + result);
                    	result = CounterService.userCounterDefaultValue;
                    }
                    // The uid check runs after the server has decremented, so a parse failure here
                    // returns null with the change already applied.
                    if (GlobalConfig.isMonitorUid(Long.parseLong(getSqlKey(key)))) {
                        ApiLogger.info("decr " + key + ", result: " + result);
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
     * Compute hash number for key from its sql key part.
     */
    private int getHashNum(String key) {
    	// CRC32 mode gives a remainder in 0..consistNum-1, because the checksum is never negative.
    	// NONE mode parses the key part as a long, so non-numeric text throws and negative numbers
    	// give negative remainders. A consistNum of 0 throws ArithmeticException.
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
                // With consistNum 1024, key part "2048" gives 0 and "2050" gives 2.
                mod = Long.parseLong(str) % consistNum;
                break;
            case MD5:
                throw new IllegalArgumentException("hash alg not supported: " + hashAlg);
            case SHA1:
                throw new IllegalArgumentException("hash alg not supported: " + hashAlg);
            default:
                throw new IllegalArgumentException("hash alg error: " + hashAlg);
        }
        // The remainder is smaller in magnitude than consistNum, an int, so the cast loses
        // nothing.
        return (int)mod;
    }

    @Override
    public boolean equals(Object other) {
        // Equality needs the same algorithm text, the same consistNum and the same servers in the
        // same list order.
        if(other == null) {
            return false;
        }

        if(! (other instanceof UserCounterRedisStorage<?>)) {
            return false;
        }

        UserCounterRedisStorage<?> storage = (UserCounterRedisStorage<?>)other;

        if(! storage.getHashAlg().equals(hashAlgStr)) {
            return false;
        }

        if(storage.getConsistNum() != consistNum) {
            return false;
        }

        List<JedisPort> otherServers = storage.getJedisPort();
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
        // There is no validation, and the new value changes where existing keys route.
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
    public void setJedisPort(List<JedisPort> servers) {
        // Keeps the given list and registers the six stat counters the operations increment.
        this.servers = servers;
        StatLog.registerVar("userCounter.get");
        StatLog.registerVar("userCounter.getmulti");
        StatLog.registerVar("userCounter.set");
        StatLog.registerVar("userCounter.del");
        StatLog.registerVar("userCounter.inc");
        StatLog.registerVar("userCounter.dec");
    }

    /**
     * Get current JedisPort list.
     */
    public List<JedisPort> getJedisPort() {
        return servers;
    }

    /**
     * Set the hash value algorithm.
     * Allowed: crc32/md5/sha1
     */
    public void setHashAlg(String hashAlg) {
        // A null or empty name leaves the setting unchanged. An unrecognized name selects NONE but
        // is still stored as hashAlgStr, which equals compares.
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
    	// Accepts 0..Integer.MAX_VALUE, so only negative values return false.
    	if(value < minLimit || value > maxLimit){
    		return false;
    	}
    	return true;
    }

    public static void main(String args[]) {
    }
}
