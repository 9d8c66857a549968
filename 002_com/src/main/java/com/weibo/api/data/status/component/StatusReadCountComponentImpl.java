/*
 * Serves batch read counts through the count DAO, cast to ReadCountDao and run on the status read
 * pool; a disabled DAO gives an empty map instead.
 */
package com.weibo.api.data.status.component;

import com.weibo.api.component.count.component.impl.CountComponentSimple;
import com.weibo.api.data.status.dao.ReadCountDao;
import com.weibo.api.status.task.StatusCountTaskExector;

import java.util.Collections;
import java.util.Map;

public class StatusReadCountComponentImpl
	extends CountComponentSimple
	implements ReadCountComponent{

	public Map<Long, Integer> reads(String domain, String type,
			long[] uids) {
		if(!isDaoEnable())
			return Collections.emptyMap();
		return ((ReadCountDao)this.getCountDao()).reads(domain, type, uids, StatusCountTaskExector.statusReadCountPool);
	}

}
