package cn.galvevio.api.commons.cache.local;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes local caches. Limits set here by cache name apply to the caches made under that name
 * afterwards; each createCache call makes a new, empty cache.
 */
public final class CacheFactory {

	/** 32 MB of estimated size when none is set for the name. */
	private static final long DEFAULT_MAX_CACHE_SIZE = 32L * 1024 * 1024;
	/** Entries don't expire unless a lifetime is set for the name. */
	private static final long DEFAULT_MAX_LIFETIME = -1L;

	/**
	 * Read only when a cache is created, so setting a limit later doesn't reach caches made before
	 * it.
	 */
	private static final ConcurrentHashMap<String, Long> maxSizes = new ConcurrentHashMap<String, Long>();
	private static final ConcurrentHashMap<String, Long> maxLifetimes = new ConcurrentHashMap<String, Long>();

	private CacheFactory() {
	}

	public static <K, V> Cache<K, V> createCache(String name) {
		// CacheWrapper treats any lifetime of 0 or less as no expiry, not just -1.
		Long maxLifetime = maxLifetimes.get(name);
		return createCache(name, maxLifetime != null ? maxLifetime : DEFAULT_MAX_LIFETIME);
	}

	/**
	 * @param maxLifetime milliseconds an entry lives after its put, -1 for no expiry
	 */
	public static <K, V> Cache<K, V> createCache(String name, long maxLifetime) {
		// The size limit is always looked up by name, even when the lifetime is passed in.
		Long maxSize = maxSizes.get(name);
		return new CacheWrapper<K, V>(name, maxSize != null ? maxSize : DEFAULT_MAX_CACHE_SIZE, maxLifetime);
	}

	/**
	 * Estimated bytes for the caches of this name; -1 for no limit.
	 */
	public static void setMaxSizeProperty(String name, long maxSize) {
		maxSizes.put(name, maxSize);
	}

	/**
	 * Milliseconds an entry lives in the caches of this name; -1 for no expiry.
	 */
	public static void setMaxLifetimeProperty(String name, long maxLifetime) {
		maxLifetimes.put(name, maxLifetime);
	}
}
