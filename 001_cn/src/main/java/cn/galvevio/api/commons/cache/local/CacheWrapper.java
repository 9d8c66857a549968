/*
 * Wraps a Guava cache whose weight is the estimated byte size of key plus value and whose expiry
 * runs from each write. get, put and remove go straight to the current delegate, and get counts
 * hits and misses. Changing a limit builds a new delegate with the new settings, copies the old
 * entries in, swaps the reference, then empties the old one. sizeOf estimates by type, recursing
 * into collections and maps and serializing other Serializable objects into a byte-counting
 * stream; anything it can't measure weighs 1024.
 */
package cn.galvevio.api.commons.cache.local;

import cn.galvevio.api.commons.util.ApiLogger;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.Weigher;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The Cache that CacheFactory hands out: a Guava cache weighed by the estimated size of key and
 * value, rebuilt with the current entries when a limit changes.
 */
public class CacheWrapper<K, V> implements Cache<K, V> {

	/** Size given to an entry whose value can't be measured. */
	private static final int UNKNOWN_SIZE = 1024;

	private final String name;
	private volatile long maxCacheSize;
	private volatile long maxLifetime;
	/**
	 * Volatile so that get, put and remove see the delegate swapped in by rebuild without taking
	 * the lock.
	 */
	private volatile com.google.common.cache.Cache<K, V> delegate;
	private final AtomicLong hits = new AtomicLong();
	private final AtomicLong misses = new AtomicLong();

	CacheWrapper(String name, long maxCacheSize, long maxLifetime) {
		this.name = name;
		this.maxCacheSize = maxCacheSize;
		this.maxLifetime = maxLifetime;
		this.delegate = build(maxCacheSize, maxLifetime);
	}

	@Override
	public V get(K key) {
		// Guava rejects null keys, so a null key returns null here and counts as neither hit nor
		// miss.
		if (key == null) {
			return null;
		}
		V value = delegate.getIfPresent(key);
		// getIfPresent gives null both for an absent key and for an expired entry, so both count
		// as misses.
		if (value == null) {
			misses.incrementAndGet();
		} else {
			hits.incrementAndGet();
		}
		return value;
	}

	@Override
	public void put(K key, V value) {
		if (key == null) {
			return;
		}
		// Guava stores no null values, so a null value becomes a removal.
		if (value == null) {
			delegate.invalidate(key);
		} else {
			delegate.put(key, value);
		}
	}

	@Override
	public void remove(K key) {
		if (key != null) {
			delegate.invalidate(key);
		}
	}

	@Override
	public synchronized void setMaxCacheSize(long maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
		rebuild();
	}

	@Override
	public synchronized void setMaxLifetime(long maxLifetime) {
		this.maxLifetime = maxLifetime;
		rebuild();
	}

	@Override
	public long getCacheHits() {
		return hits.get();
	}

	@Override
	public long getCacheMisses() {
		return misses.get();
	}

	/**
	 * Entries carried over start their lifetime anew.
	 */
	private void rebuild() {
		com.google.common.cache.Cache<K, V> old = delegate;
		com.google.common.cache.Cache<K, V> fresh = build(maxCacheSize, maxLifetime);
		// Copied before the swap and invalidated after it, so readers never meet an empty cache in
		// between; a smaller new limit evicts during putAll.
		fresh.putAll(old.asMap());
		delegate = fresh;
		old.invalidateAll();
	}

	private com.google.common.cache.Cache<K, V> build(long maxCacheSize, long maxLifetime) {
		CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
		// Any negative size means no weight limit; zero keeps a limit under which nothing fits.
		if (maxCacheSize >= 0) {
			builder.maximumWeight(maxCacheSize).weigher(new Weigher<Object, Object>() {
				@Override
				public int weigh(Object key, Object value) {
					long size = sizeOf(key) + sizeOf(value);
					// Guava weights are ints, so a huge estimate, such as a 3 GB byte array, is
					// clamped to Integer.MAX_VALUE.
					return size > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) size;
				}
			});
		}
		// Zero and negative lifetimes both mean no expiry.
		if (maxLifetime > 0) {
			builder.expireAfterWrite(maxLifetime, TimeUnit.MILLISECONDS);
		}
		return builder.build();
	}

	/**
	 * Estimated bytes of an object: strings and numbers directly, collections by their elements,
	 * other serializable objects by their serialized length.
	 */
	private long sizeOf(Object o) {
		if (o == null) {
			return 0;
		}
		if (o instanceof CharSequence) {
			// For example "abc" weighs 40 + 2 * 3 = 46.
			return 40 + 2L * ((CharSequence) o).length();
		}
		if (o instanceof Number || o instanceof Boolean || o instanceof Character) {
			return 16;
		}
		if (o instanceof byte[]) {
			return 16 + ((byte[]) o).length;
		}
		if (o instanceof long[]) {
			return 16 + 8L * ((long[]) o).length;
		}
		if (o instanceof int[]) {
			return 16 + 4L * ((int[]) o).length;
		}
		if (o instanceof Collection) {
			long size = 32;
			for (Object e : (Collection<?>) o) {
				// For example a list of two Integers weighs 32 + 2 * (8 + 16) = 80.
				size += 8 + sizeOf(e);
			}
			return size;
		}
		if (o instanceof Map) {
			long size = 48;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				size += 32 + sizeOf(e.getKey()) + sizeOf(e.getValue());
			}
			return size;
		}
		// The serialized length includes the stream header and class descriptors. A value that
		// can't be serialized throws an IOException and falls through to UNKNOWN_SIZE.
		if (o instanceof Serializable) {
			CountingOutputStream out = new CountingOutputStream();
			try {
				ObjectOutputStream oos = new ObjectOutputStream(out);
				oos.writeObject(o);
				oos.close();
				return out.count;
			} catch (IOException e) {
				if (ApiLogger.isDebugEnabled()) {
					ApiLogger.debug("local cache " + name + " can't measure " + o.getClass().getName(), e);
				}
			}
		}
		return UNKNOWN_SIZE;
	}

	/**
	 * Counts bytes without keeping them, so measuring allocates no buffer the size of the object.
	 */
	private static final class CountingOutputStream extends OutputStream {
		private long count;

		@Override
		public void write(int b) {
			count++;
		}

		@Override
		public void write(byte[] b, int off, int len) {
			count += len;
		}
	}

	@Override
	public String toString() {
		return "Cache[" + name + ", size=" + delegate.size() + ", hits=" + hits.get() + ", misses=" + misses.get()
				+ "]";
	}
}
