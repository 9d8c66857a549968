/*
 * Extends the count component with a batch lookup that returns an integer for each long id.
 */
package com.weibo.api.data.status.component;

import com.weibo.api.component.count.component.CountComponent;

import java.util.Map;

public interface ReadCountComponent extends CountComponent{
	public Map<Long, Integer> reads(String fieldName, String suffix, long[] uids);
}
