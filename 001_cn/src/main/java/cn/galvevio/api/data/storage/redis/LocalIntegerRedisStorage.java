/*
 * Holds integer counters in one static concurrent map that every instance shares, in place of
 * Redis. Reads, writes, incr and decr act on the map directly. Expiry dates are ignored, CAS
 * always fails, and readOnly only affects delete. Errors from null keys or values are logged and
 * turned into null or false.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.norvanor.memcached.CasValue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.exceptions.JedisException;

public class LocalIntegerRedisStorage extends UserCounterRedisStorage<Integer> {
  /**
   * Static, so counters outlive any one instance and are shared by all of them.
   */
  private static final ConcurrentHashMap<String, Integer> redisMap = new ConcurrentHashMap<String, Integer>();


  /**
   * Only delete checks this flag; set, incr and decr still write while it is true.
   */
  private boolean readOnly=false;

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  @Override
  public Integer get(String key) throws JedisException {
    StatLog.inc("LocalIntegerRedisStorage.get");

    try {
      // ConcurrentHashMap rejects null keys with a NullPointerException, which is caught and gives
      // null.
      return redisMap.get(key);
    } catch (Exception e) {
      ApiLogger.warn("get " + key + " error:" + e);
      return null;
    }
  }


  @Override
  public Map<String, Integer> getMulti(String[] keys) throws JedisException {
    StatLog.inc("LocalIntegerRedisStorage.getmulti");

    try {
      Map<String, Integer> result = new HashMap<String, Integer>();
      for (int i = 0; i < keys.length; i++) {
        // Absent keys are left out of the result instead of being mapped to null.
        Integer value = redisMap.get(keys[i]);
        if (value != null) {
          result.put(keys[i], value);
        }
      }
      return result;
    } catch (Exception e) {
      ApiLogger.warn("getMulti " + Arrays.toString(keys) + " error:" + e);
      return null;
    }
  }


  @Override
  public Map<String, Integer> getMultiSequencely(String[] keys) throws JedisException {

    // Sequential and parallel reads are the same single local loop here.
    return getMulti(keys);
  }


  @Override
  public Map<String, Integer> getMultiPaiallel(String[] keys) throws JedisException {
    return getMulti(keys);
  }

  @Override
  public boolean set(String key, Integer value) throws JedisException {
    StatLog.inc("LocalIntegerRedisStorage.set");

    try {
      // A null key or value makes put throw, which gives false.
      redisMap.put(key, value);
      return true;
    } catch (Exception e) {
      ApiLogger.warn("get " + key + " error:" + e);
      return false;
    }
  }

  @Override
  public boolean set(String key, Integer value, Date expdate) {
    // The expiry date is dropped, so entries never expire.
    return this.set(key, value);
  }

  @Override
  public boolean setCas(String key, CasValue<Integer> value) {
    // CAS is not supported: always false, nothing stored.
    return false;
  }

  @Override
  public boolean setCas(String key, CasValue<Integer> value, Date expdate) {
    return false;
  }

  @Override
  public Integer incr(String key) throws JedisException {
    StatLog.inc("LocalIntegerRedisStorage.inc");

    // An absent key starts at 1; an existing 5 becomes 6.
    Integer newValue = (redisMap.get(key) == null) ? 1
        : ((redisMap.get(key).intValue()) + 1);
    redisMap.put(key, newValue);
    return newValue;
  }

  @Override
  public Integer decr(String key) throws JedisException {
    StatLog.inc("LocalIntegerRedisStorage.decr");

    // An absent key is stored as 0, not -1; an existing 0 becomes -1.
    Integer newValue = (redisMap.get(key) == null) ? 0 : ((redisMap.get(key).intValue()) - 1);
    redisMap.put(key, newValue);
    return newValue;
  }
  @Override
  public boolean delete(String key) throws JedisException {
    // In read-only mode the key is kept but true is still returned.
    if (readOnly) {
      return true;
    }
    StatLog.inc("LocalIntegerRedisStorage.del");

    redisMap.remove(key);
    return true;
  }
}
