/*
 * Reads and writes cache values in memcache through the inherited template, storing each value as
 * bytes under the key's text, a dot and the configured suffix. Subclasses convert values with
 * buildValue and valueToBytes. setKeySuffix should run first, or the suffix part is the text null.
 */
package com.weibo.api.feed.framework.datasource;

import com.weibo.api.commons.memcache.MemCacheTemplate;
import com.weibo.api.feed.framework.datasource.spi.CacheFeedControlDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于mc的实现,KEY是id.suffix，value是byte[]的版本
 *
 * @param <K>	缓存主键
 * @param <V>	缓存值
 */
public abstract class AbstractMemCacheFeedControlDataSource<K, V> extends MemCacheTemplate<byte[]> implements
		CacheFeedControlDataSource<K, V> {

	private String keySuffix;

	public void setKeySuffix(String keySuffix) {
		this.keySuffix = keySuffix;
	}

	@Override
	public V getDataByKey(K k) {
		V v = null;
		if (k != null) {
			String key = buildCacheKey(k);
			byte[] bytes = super.get(key);
			if (bytes != null) {
				v = buildValue(bytes);
			}
		}
		return v;
	}

	@Override
	public Map<K, V> getDataByKeys(List<K> keyList) {
		Map<K, V> dataMap = null;
		if (keyList != null && !keyList.isEmpty()) {
			int keySize = keyList.size();
			// Null or empty input returns null, not an empty map, and keys missing from the cache
			// are simply absent from the result.
			dataMap = new HashMap<K, V>(keySize);
			String[] keys = new String[keySize];
			for (int i = 0; i < keySize; i++) {
				keys[i] = buildCacheKey(keyList.get(i));
			}
			// get
			Map<String, byte[]> cacheDataMap = super.getMulti(keys);
			// Hits are matched back through the same keys array, so keys and keyList must keep the
			// same order.
			for (int i = 0; i < keyList.size(); i++) {
				byte[] bytes = cacheDataMap.get(keys[i]);
				if (bytes != null) {
					dataMap.put(keyList.get(i), buildValue(bytes));
				}
			}
		}
		return dataMap;
	}

	@Override
	public void cacheData(K key, V value) {
		if (key != null && value != null) {
			String cacheKey = buildCacheKey(key);
			super.set(cacheKey, valueToBytes(value));
		}
	}

	@Override
	public void cacheData(Map<K, V> dataMap) {
		// The map must not be null; entries with a null key or value are skipped by the
		// single-entry overload.
		for (Map.Entry<K, V> entry : dataMap.entrySet()) {
			cacheData(entry.getKey(), entry.getValue());
		}
	}

	public boolean deleteData(K key) {
		return key != null && super.delete(buildCacheKey(key));
	}

	/**
	 * For example key 42 with suffix fc gives 42.fc.
	 */
	protected String buildCacheKey(K k) {
		return k.toString() + "." + keySuffix;
	}

	public abstract V buildValue(byte[] bytes);

	public abstract byte[] valueToBytes(V value);
}
