/*
 * Serves batch read counts through the count DAO, cast to ReadCountDao and given the status-page
 * read pool; when the DAO is disabled, it returns an empty map and never touches storage.
 */
package com.weibo.api.data.status.component;

import com.weibo.api.component.count.component.impl.CountComponentSimple;
import com.weibo.api.data.status.dao.ReadCountDao;
import com.weibo.api.status.task.StatusCountTaskExector;

import java.util.Collections;
import java.util.Map;

/**
 * statuspagereadcount作为一个类似于statuscount等功能的countcomponent使用
 * 避免逻辑大量写在manager中或者写成一些专用的textresolve的子方法
 *
 */

public class StatusPageReadCountComponetImpl 
	extends CountComponentSimple
	implements ReadCountComponent{

	public Map<Long, Integer> reads(String domain, String fieldName,
			long[] uids) {
		if(!isDaoEnable())
			return Collections.emptyMap();
		
		// The cast requires the configured count DAO to be a ReadCountDao.
		return ((ReadCountDao)this.getCountDao()).reads(domain, fieldName, uids, StatusCountTaskExector.statusPageReadCountPool);
	}
	
}
