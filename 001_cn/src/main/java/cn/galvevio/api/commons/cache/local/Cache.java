package cn.galvevio.api.commons.cache.local;

/**
 * In-process cache of one JVM, limited by an estimated size in bytes and by the time since an
 * entry was put. Made by CacheFactory.
 */
public interface Cache<K, V> {

	/**
	 * The value, or null when absent or expired.
	 */
	V get(K key);

	/**
	 * A null value removes the key.
	 */
	void put(K key, V value);

	/**
	 * Nothing here says what a null key does; CacheWrapper ignores it.
	 */
	void remove(K key);

	/**
	 * Largest estimated size of all entries, in bytes; -1 for no limit. Least recently used entries
	 * go first when it is passed.
	 */
	void setMaxCacheSize(long maxCacheSize);

	/**
	 * Milliseconds an entry lives after its put; -1 for no expiry.
	 */
	void setMaxLifetime(long maxLifetime);

	/**
	 * Only get counts hits and misses, and a get with a null key counts as neither.
	 */
	long getCacheHits();

	long getCacheMisses();

}
