/*
 * An abstract key-value store contract over values of type T, with plain, expiring and
 * compare-and-set reads and writes. BaseStorage holds one and calls its delete.
 */
package cn.galvevio.api.user.storage.cache;

import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.Map;

public abstract class StorageAble<T> {

    public abstract T get(String key);

    public abstract Map<String, T> getMulti(String[] keys);

    public abstract boolean add(String key, T value);

    public abstract boolean set(String key, T value);

    /**
     * These overloads take an explicit expiry, such as the Date constants defined in BaseStorage.
     */
    public abstract boolean add(String key, T value, Date expiredDate);

    public abstract boolean set(String key, T value, Date expiredDate);
    
    public abstract boolean delete(String key);

    public abstract CasValue<T> getCas(String key);

    public abstract boolean setCas(String key, CasValue<T> value);

    public abstract boolean setCas(String key, CasValue<T> value, Date expiredDate);
    
    /**
     * Counters are unsupported by default: incr and decr both throw IllegalArgumentException
     * naming the key, unless a subclass overrides them.
     */
    public long incr(String key) {
        throw new IllegalArgumentException(new StringBuffer(32).append("Unsupport incr for key=").append(key)
                .toString());
    }
    
    public long decr(String key) {
        throw new IllegalArgumentException(new StringBuffer(32).append("Unsupport incr for key=").append(key)
                .toString());
    }
    
}
