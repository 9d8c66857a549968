/*
 * Tracks per-user read marks for statuses in a memcache store keyed by
 * StatusReadUserCountUtil.getKey(uid, id, false), with every cache access run on
 * StatusCountTaskExector.statusReadUserCountMcPool. reads marks ids asynchronously, readsWithGet
 * reports each id as 0 or 1 and marks the unread ones, and isReaded only reports. The two
 * reporting methods pass CountConst.Timeout.counts in milliseconds to ExecutorServiceUtil.invoke
 * and return whatever the task had put in the map.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.concurrent.ExecutorServiceUtil;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;

import com.weibo.api.component.count.CountConst;
import com.weibo.api.status.service.StatusReadUserCountCacheService;
import com.weibo.api.status.task.StatusCountTaskExector;
import com.weibo.api.status.util.StatusReadUserCountUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("statusReadUserCountCacheService")
public class StatusReadUserCountCacheServiceImpl implements StatusReadUserCountCacheService {
	
	@Resource
	private MemCacheStorage<Integer> statusReadUserCountCache;

	@Override
	public void reads(final long uid, final long[] ids) {				
		 // Fire-and-forget: the caller returns before any key is written, and blank keys are
		 // skipped.
		 StatusCountTaskExector.statusReadUserCountMcPool.submit(new Runnable() {

			@Override
			public void run() {
				for (long id : ids) {
					String key = StatusReadUserCountUtil.getKey(uid, id, false);			
					if (StringUtils.isNotBlank(key)) {
						statusReadUserCountCache.set(key, 1);
					}
				}
				
			}
		});	
		
	}
			
	
	@Override
	public Map<Long, Integer> readsWithGet(final long uid, final long[] ids) {												
		// The map is filled by the pool task, not by this thread, and is returned once that
		// task finishes or the timeout passes.
		final Map<Long, Integer> result = new HashMap<Long, Integer>(ids.length);

		Callable<Void> task = new Callable<Void>() {
			
			@Override
			public Void call() throws Exception {
				String[] keys = new String[ids.length];
				int i = 0;
				for (long id : ids) {
					String key = StatusReadUserCountUtil.getKey(uid, id, false);
					keys[i++] = key;
				}
				
				// One multi-get covers all ids; keys[j] lines up with ids[j] because both loops
				// walk the array in the same order.
				Map<String, Integer> results = statusReadUserCountCache.getMulti(keys);
				for (int j = 0; j < ids.length; j++) {
					String key = keys[j];
					Integer value = results.get(key);
					if (value == null) {
						value = 0;
					}
					// Any positive cached value collapses to 1, so a stored 5 reports as read just
					// like 1.
					value = (value > 0?1:0);
					
					result.put(ids[j], value);
					// Marking an unread id here means the first call reports 0 and a repeat call
					// for the same uid and id reports 1.
					if (value < 1) {
						statusReadUserCountCache.set(key, 1);						
					} 
				}
				return null;
			}
		};

		try {
			ExecutorServiceUtil.invoke(StatusCountTaskExector.statusReadUserCountMcPool, task, CountConst.Timeout.counts, TimeUnit.MILLISECONDS, true);
		} catch (Exception e) {
			// An exception from the invoke is only logged; the returned map may be partly filled
			// or empty.
			ApiLogger.warn("statusReadUserCountCacheService readsWithGet error, uid:"+uid+", ids:"+Arrays.toString(ids), e);
		}
		
		return result;				
	}

	@Override
	public Map<Long, Integer> isReaded(final long uid, final long[] ids) {
		final Map<Long, Integer> result = new HashMap<Long, Integer>();
		Callable<Void> task = new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				for (long id : ids) {
					String key = StatusReadUserCountUtil.getKey(uid, id, false);
					Integer value = statusReadUserCountCache.get(key);
					if (value == null) {
						result.put(id, new Integer(0));
					} else {
						value = (value > 0?1:0);
						result.put(id, value);
					}
				}
				return null;
			}
		};
		
		try {
			ExecutorServiceUtil.invoke(StatusCountTaskExector.statusReadUserCountMcPool, task, CountConst.Timeout.counts, TimeUnit.MILLISECONDS, true);
		} catch (Exception e) {
			ApiLogger.warn("statusReadUserCountCacheService isReaded error, uid:"+uid+", ids:"+Arrays.toString(ids), e);
		}
		return result;
	}
}
