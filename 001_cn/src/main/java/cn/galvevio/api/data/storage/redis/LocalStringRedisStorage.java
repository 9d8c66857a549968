/*
 * Stores string values in one static concurrent map that every instance shares, in place of Redis.
 * When readOnly is on, set refuses with false and delete keeps the key but returns true. A blank
 * value passed to set deletes the key. getAll finds a hash's entries by scanning every stored key.
 * Expiry is ignored and CAS is unsupported.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.norvanor.memcached.CasValue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.exceptions.JedisException;

public class LocalStringRedisStorage extends RemarkRedisStorage<String> {

  /**
   * Static and shared by all instances; separate from the integer storage's map.
   */
  private static final ConcurrentHashMap<String,String> redisMap = new ConcurrentHashMap<String,String>();

  /**
   * Checked by set and delete; reads ignore it.
   */
  private boolean readOnly = false;

  public boolean isReadOnly() {
    return readOnly;
  }

  @Override
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }


  @Override
  public String get(String key) throws JedisException {
    StatLog.inc("LocalStringRedisStorage.get");

    try {
      // A null key throws inside the map, is caught and gives null.
      return redisMap.get(key);
    } catch (Exception e) {
      ApiLogger.warn("get " + key + " error:" + e);
      return null;
    }

  }


  @Override
  public CasValue<String> getCas(String key) {

    // CAS is not supported: getCas always gives null and setCas always gives false.
    return null;
  }


  @Override
  public Map<String, String> getMulti(String[] keys) throws JedisException {
    StatLog.inc("LocalStringRedisStorage.getmulti");

    try {
      Map<String, String> result = new HashMap<String, String>();
      for (int i = 0; i < keys.length; i++) {
        String value = redisMap.get(keys[i]);
        if (value != null) {
          // Only keys that are present go into the result; absent ones are left out.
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
  public Map<String, String> getAll(String key) {
    StatLog.inc("LocalStringRedisStorage.hgetall");

    // Returns the entries of the hash named key: those stored as key + "." + field, for example
    // "u1.frmk" gives "u1.frmk.12" but not "u12.frmk.3" or "u1.frmk.2.3".
    try {
      Map<String, String> result = new HashMap<String, String>();
      // Walks every stored key, so the cost grows with the whole map, not with the size of the
      // hash.
      Iterator<String> it = redisMap.keySet().iterator();
      while (it.hasNext()) {
        String aKey = it.next();
        // Result keys are the full stored keys such as "u1.frmk.12", not just the field part.
        if (getFullSqlKey(aKey).equals(key))
          result.put(aKey, redisMap.get(aKey));
      }
      return result;
    } catch (Exception e) {
      ApiLogger.warn("getAll " + key + " error:" + e);
      return null;
    }
  }

  @Override
  public boolean set(String key, String value) throws JedisException {
    // Checked before the blank test, so in read-only mode even a blank value returns false and
    // deletes nothing.
    if (this.readOnly)
      return false;
    // A null, empty or all-whitespace value such as "  " removes the key, and delete's result is
    // returned.
    if (value == null || value.trim().length() == 0) {
      return delete(key);
    }

    StatLog.inc("LocalStringRedisStorage.set");

    redisMap.put(key, value);

    return true;
  }


  @Override
  public boolean setCas(String key, CasValue<String> value) {

    return false;
  }

  @Override
  public boolean set(String key, String value, Date expdate) {

    // The expiry date is dropped, so values never expire.
    return this.set(key, value);
  }

  @Override
  public boolean setCas(String key, CasValue<String> value, Date expdate) {

    return false;
  }

  @Override
  public boolean delete(String key) throws JedisException {
    // Read-only deletes report success without removing anything.
    if (this.readOnly)
      return true;

    StatLog.inc("LocalStringRedisStorage.del");

    redisMap.remove(key);
    return true;
  }



}
