/*
 * Generic keyed lookup that returns one value per key, or a map for a list of keys.
 */
package com.weibo.api.feed.framework.datasource.spi;

import java.util.List;
import java.util.Map;

public interface FeedControlDataSource<K,V> {
	
	public V getDataByKey(K key);
	
	public Map<K,V> getDataByKeys(List<K> keys);
	
}
