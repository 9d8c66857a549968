/*
 * Basic key-value access: read, write with a duration and time unit, and delete.
 */
package com.weibo.graph.service.unit;

import java.util.concurrent.TimeUnit;

public interface KeyValueable<Key, Value> {
	
	Value get(Key key);
	Object set(Key key, Value value, long duration, TimeUnit timeUnit);
	Object delete(Key key);
	
}
