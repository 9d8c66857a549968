/*
 * Keeps values in two memcache clients, a master and a slave, and either of them may be left
 * unset. Writes and deletes go to master and then slave. Reads try master first and fall back to
 * the slave, copying single-key slave hits back into master. writeVectorAtomic serializes
 * read-modify-write updates with a lock key added in master, or in the slave when master is
 * absent, and a VectorWriteMethod performs the actual change. Every CAS method throws.
 */
package cn.galvevio.api.data.storage.cache;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MemCacheStorage2<T> extends StorageAble<T> {

  /** 默认的LOCK超时时间为2000毫秒 */
  private static final int LOCK_EXPIRE_MILLIS = 2000;

  /**
   * Passed as the lock's expiration so that a lock whose holder never releases it lapses after the
   * two seconds instead of blocking the key.
   */
  private static final Date LOCK_EXPIRE_TIME = new Date(LOCK_EXPIRE_MILLIS);

  /**
   * Retry index above which each failed attempt is logged as slow; since the check is i > 10, it
   * is reached only when 12 or more tries are requested.
   */
  private static final int VECTOR_RETRIES_THRESHOLD = 10;

  /**
   * Milliseconds slept after each failed lock attempt.
   */
  private static final int VECTOR_RETRIES_INTERVAL = 20;

  private static final int VECTOR_RETRIES_DEFAULT = 3;

  // 缓存master
  private VikaCacheClient cacheMaster;

  // 缓存slave
  private VikaCacheClient cacheSlave;

  // 从slave读到数据时是否回写master
  private boolean writeMaster = true;

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.storage.StorageAble#delete(java.lang.String)
   */
  @Override
  public boolean delete(String key) {
    // The result comes from the last client that ran: with both clients set, master true and slave
    // false gives false.
    boolean rs = false;
    if (cacheMaster != null)
      rs = cacheMaster.delete(key);
    if (cacheSlave != null)
      rs = cacheSlave.delete(key);
    return rs;
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.storage.StorageAble#set(java.lang.String, T)
   */
  @Override
  public boolean set(String key, T value) {
    return this.set(key, value, null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.storage.StorageAble#set(java.lang.String, T,
   * java.util.Date)
   */
  @Override
  public boolean set(String key, T value, Date expdate) {
    boolean rs = false;
    if (cacheMaster != null) {
      rs = cacheMaster.set(key, value, expdate);
    }
    if (cacheSlave != null)
      rs = cacheSlave.set(key, value, expdate);
    return rs;
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.storage.StorageAble#get(java.lang.String)
   */
  @Override
  public T get(String key) {
    T rs = null;
    if (cacheMaster != null) {
      rs = (T) cacheMaster.get(key);
      if (rs != null)
        return rs;
    }
    if (cacheSlave != null) {
      rs = (T) cacheSlave.get(key);
      // Read repair: a slave hit is copied to master with the two-argument set, so the copy
      // carries no expiry from the original write.
      if (rs != null && cacheMaster != null && writeMaster) {
        cacheMaster.set(key, rs);
      }
    }
    return rs;
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.storage.StorageAble#getMulti(java.lang.String[])
   */
  @Override
  public Map<String, T> getMulti(String[] keys) {
    Map<String, T> rs = null;
    List<String> missingKeys = null;
    if (cacheMaster != null)
      rs = (Map<String, T>) cacheMaster.getMulti(keys);
    // Drops keys the master mapped to null so that rs.size() counts only real hits for the size
    // check below.
    if (rs != null) {
      for (String key : keys) {
        if (rs.get(key) == null) {
          rs.remove(key);
        }
      }
    }
    // The slave is consulted only when master gave no map or fewer hits than keys; for keys a, b
    // and c with only a in master, just b and c are fetched from the slave.
    if (cacheSlave != null && (rs == null || rs.size() < keys.length)) {
      if (rs == null) {
        rs = (Map<String, T>) cacheSlave.getMulti(keys);
      } else {
        missingKeys = new ArrayList<String>();
        for (String key : keys) {
          if (rs.get(key) == null) {
            missingKeys.add(key);
          }
        }
        Map<String, T> left =
            (Map<String, T>) cacheSlave.getMulti(missingKeys.toArray(new String[missingKeys.size()]));
        // Unlike get, slave hits found here are not written back to master.
        for (String key : missingKeys) {
          T value = left.get(key);
          if (value != null) {
            rs.put(key, value);
          }
        }
      }
    }
    return rs;
  }

  public boolean writeVectorAtomicWithRetries(String key, VectorWriteMethod<T> method,
      Date expireDate) {
    // Three attempts by default.
    return writeVectorAtomicWithRetries(key, method, VECTOR_RETRIES_DEFAULT, expireDate);
  }

  public boolean writeVectorAtomicWithRetries(String key, VectorWriteMethod<T> method, int retries,
      Date expireDate) {
    // Every failed attempt, including the last one, is followed by a 20 ms sleep, so three
    // failures take at least 60 ms before false is returned.
    for (int i = 0; i < retries; i++) {
      if (writeVectorAtomic(key, method, expireDate))
        return true;
      if (i > VECTOR_RETRIES_THRESHOLD)
        ApiLogger.warn(new StringBuilder(64).append("warn - careful, lock too slow. key=").append(
            key));
      ApiUtil.safeSleep(VECTOR_RETRIES_INTERVAL);
    }
    return false;
  }

  public boolean writeVectorAtomic(String key, VectorWriteMethod<T> method, Date expireDate) {
    boolean rs = false;
    boolean locked = false;
    T ret = null;
    try {
      // add succeeds only when the lock key does not exist yet, so a concurrent writer on the same
      // key gets false here and this call returns false without waiting.
      if (tryLock(key)) {
        locked = true;
        if (cacheMaster != null) {
          ret = method.action(cacheMaster, key);
        }
        // The callback's result decides the slave step: a non-null value is copied to the slave
        // with expireDate, while null makes the callback run again against the slave itself.
        if (cacheSlave != null) {
          if (ret != null) {
            cacheSlave.set(key, ret, expireDate);
          } else {
            method.action(cacheSlave, key);
          }
        }
        rs = true;
      }
    } catch (Exception e) {
      // Any exception from the callback or the clients is logged and turned into false, and the
      // finally block still frees the lock.
      ApiLogger.warn(
          new StringBuilder(64).append("Error: write vector for key").append(key), e);
    } finally {
      // Only a lock this call acquired is released, so a failed tryLock never deletes another
      // writer's lock.
      if (locked)
        releaseLock(key);
    }
    return rs;
  }

  public void setCacheMaster(VikaCacheClient cacheMaster) {
    this.cacheMaster = cacheMaster;
  }

  public void setCacheSlave(VikaCacheClient cacheSlave) {
    this.cacheSlave = cacheSlave;
  }

  private String getLockKey(String rawKey) {
    // For key "u1" the lock lives under "u1_lock".
    return rawKey + "_lock";
  }

  private VikaCacheClient getCacheLock() {
    // Master is preferred so that all writers lock in the same client; with neither client set
    // this returns null and tryLock throws a NullPointerException.
    return cacheMaster != null ? cacheMaster : cacheSlave;
  }

  private boolean tryLock(String key) {
    String lockKey = getLockKey(key);
    return getCacheLock().add(lockKey, Integer.valueOf(1), LOCK_EXPIRE_TIME);
  }

  private boolean releaseLock(String key) {
    String lockKey = getLockKey(key);
    boolean released = getCacheLock().delete(lockKey);
    // delete reports false when the lock key is no longer present, for example after it expired.
    if (!released) {
      ApiLogger.warn(new StringBuilder(64).append("Fatal: release lock false, for key=").append(
          key));
    }
    return released;
  }

  @Override
  @Deprecated
  public boolean setCas(String key, CasValue<T> value) {
    // None of the CAS methods works on this class, so guarded updates have to go through
    // writeVectorAtomic.
    throw new RuntimeException("setCas method not supported");
  }

  @Override
  @Deprecated
  public boolean setCas(String key, CasValue<T> value, Date expdate) {
    throw new RuntimeException("setCas method not supported");
  }

  @Override
  @Deprecated
  public boolean cas(String key, CasValue<T> value) {
    throw new RuntimeException("cas method not supported");
  }

  @Override
  @Deprecated
  public boolean cas(String key, CasValue<T> value, Date expdate) {
    throw new RuntimeException("cas method not supported");
  }

  @Override
  @Deprecated
  public CasValue<T> getCas(String key) {
    throw new RuntimeException("getCas method not supported");
  }
}
