/*
 * Adds single-entry and bulk map writes to the keyed read contract.
 */
package com.weibo.api.feed.framework.datasource.spi;

import java.util.Map;

public interface CacheFeedControlDataSource<K,V> extends FeedControlDataSource<K,V>{

	public void cacheData(K key,V v);
	
	public void cacheData(Map<K,V> vs);
	
}
