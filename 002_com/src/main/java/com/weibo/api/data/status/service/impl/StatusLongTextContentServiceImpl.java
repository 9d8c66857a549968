/*
 * Stores and fetches long status text through a StorageTFSProxy, keyed by the fid the store
 * returns and tagged with the content_longtext_status storage type. A write goes through the proxy
 * in one call, or writes TFS first and then fills the cache on a background pool. Batch reads
 * submit one task per fid to a second pool and collect hits into a shared concurrent map. Every
 * public method times itself with the shared useTime monitor, handing the stamps from start to
 * end. The proxy must be injected through the setter before any call.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.tfs.StorageTFSProxy;

import com.google.common.collect.Lists;
import com.weibo.api.data.status.service.StatusLongTextContentService;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class StatusLongTextContentServiceImpl implements StatusLongTextContentService{
	
	private StorageTFSProxy storageTFSProxy;
	
	/**
	 * Passed on every proxy call that touches the cache, so long text is written and read under
	 * the same storage type.
	 */
	final StorageAble.Type longtextCacheKeySuffix = StorageAble.Type.content_longtext_status;
	
	/**
	 * Static, so all instances share it. When 80 threads are busy and 3000 tasks are queued,
	 * DiscardOldestPolicy silently drops the oldest queued cache fill; nothing waits on these
	 * futures.
	 */
	private static ThreadPoolExecutor updateCachePool = new TraceableThreadExecutor(20,80,15L,TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(3000),new ThreadPoolExecutor.DiscardOldestPolicy(),"longtextUpdataCachePool");
	
	/**
	 * Shared by both TFS-backed batch reads. A task dropped by DiscardOldestPolicy never runs, so
	 * its future times out in the wait loop and that fid is absent from the result.
	 */
	private static ThreadPoolExecutor multiGetLongTextPool = new TraceableThreadExecutor(40,80,15L,TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(3000),new ThreadPoolExecutor.DiscardOldestPolicy(),"multiGetLongTextPool");
	
	private static UseTimeStasticsMonitor useTime = new UseTimeStasticsMonitor("statucLongTextContentService");
	
	private boolean debug = false;
	
	private final int debugLimitTime = 20;
	
	static{
		StatLog.registerExecutor("longtextUpdataCachePool", updateCachePool);
		StatLog.registerExecutor("multiGetLongTextPool", multiGetLongTextPool);
	}
	
	@Override
	public String addStatusLongTextContent(String longtext, StorageTFSProxy.StorageTFSProxyParameter storageTFSProxyParameter) {
		// Blank text is not stored and yields an empty fid rather than null.
		if(StringUtils.isBlank(longtext)) return "";
		LinkedList<Long> stamps = useTime.start(null, debug);
		String fid = storageTFSProxy.set(longtext, longtextCacheKeySuffix, storageTFSProxyParameter);
		useTime.end(stamps, "addStatusLongTextContent", false, debug, debugLimitTime);
		return fid;
	}

	@Override
	public String addStatusLongTextContentWithAsyncRefreshCache(
			String longtext, StorageTFSProxy.StorageTFSProxyParameter storageTFSProxyParameter) {
		if(StringUtils.isBlank(longtext)) return "";
		LinkedList<Long> stamps = useTime.start(null, debug);
		// Writes only to TFS, so the caller does not wait on the cache write.
		String fid = storageTFSProxy.setTFS(longtext, storageTFSProxyParameter);
		useTime.mark(stamps, debug);
		// A blank fid leaves nothing to key the cache on, but the fid is still returned unchanged.
		if(StringUtils.isNotBlank(fid)){
			asyncRefreshCache(fid, longtext);
		}
		useTime.end(stamps, "addStatusLongTextContentWithAsyncRefreshCache", false, debug, debugLimitTime);
		return fid;
	}
	
	/**
	 * Queues a cache write of longtext under fid and returns at once. A blank argument is logged
	 * and ignored, and an error from setCache stays inside the unread future.
	 */
	@Override
	public void asyncRefreshCache(final String fid, final String longtext) {
		if(StringUtils.isBlank(fid) || StringUtils.isBlank(longtext)){
			ApiLogger.warn("async refresh cache fail,fid or longtext is exmpty, fid: " + fid);
			return;
		}
		Callable<Void> task = new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				storageTFSProxy.setCache(fid, longtextCacheKeySuffix, longtext);
				return null;
			}
		};
		updateCachePool.submit(task);
	}//end asyncRefreshCache
	

	@Override
	public String getStatusLongTextContent(String fid, StorageTFSProxy.StorageTFSProxyParameter storageTFSProxyParameter) {
		if(StringUtils.isBlank(fid)) return "";
		LinkedList<Long> stamps = useTime.start(null, debug);
		String longtext = storageTFSProxy.get(fid, longtextCacheKeySuffix, storageTFSProxyParameter);
		useTime.end(stamps, "getStatusLongTextContent", false, debug, debugLimitTime);
		return longtext;
	}

	@Override
	public Map<String, String> getsMultiStatusLongText(final Collection<String> fids, final StorageTFSProxy.StorageTFSProxyParameter storageTFSProxyParameter) {
		if(CollectionUtils.isEmpty(fids)) {
			return MapUtils.EMPTY_MAP;
		}
		// Concurrent because pool threads put into it while this thread waits. Blank texts are
		// never stored, so a missing key can mean not found, failed or timed out.
		final ConcurrentHashMap<String,String> result = new ConcurrentHashMap<String,String>();
		List<Future<Void>> tasks = Lists.newArrayList();
		LinkedList<Long> stamps = useTime.start(null, debug);
		for(final String fid : fids){
			Callable<Void> task = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					String longtext = storageTFSProxy.get(fid, longtextCacheKeySuffix, storageTFSProxyParameter);//只读缓存和TFS
					if(StringUtils.isNotBlank(longtext)){
						result.put(fid, longtext);
					}
					return null;
				}
			};
			tasks.add(multiGetLongTextPool.submit(task));
		}//end for fids
		
		// Waits on each future in turn for up to 200 ms. A timeout or task failure is only logged,
		// so partial results come back instead of an exception. With n slow fids the total wait
		// can approach n × 200 ms.
		for(int i=0; i<tasks.size(); i++){
			Future<Void> future = tasks.get(i);
			if(future != null){
				try {
					future.get(200,TimeUnit.MILLISECONDS);
				} catch (Exception e) {
					ApiLogger.warn("getsMultiStatusLongText future get error!", e);
				} 
			}
		}
		useTime.end(stamps, "getsMultiStatusLongText", false, debug, debugLimitTime);
		return result;
	}

	/**
	 * Same fan-out as getsMultiStatusLongText, but each task skips the cache and reads TFS only,
	 * and each future gets just 50 ms.
	 */
	@Override
	public Map<String, String> getsMultiStatusLongTextFromTFS(final Collection<String> fids, final StorageTFSProxy.StorageTFSProxyParameter storageTFSProxyParameter) {
		if(CollectionUtils.isEmpty(fids)) {
			return MapUtils.EMPTY_MAP;
		}
		final ConcurrentHashMap<String, String> result = new ConcurrentHashMap<String, String>();
		List<Future<Void>> tasks = Lists.newArrayList();
		LinkedList<Long> stamps = useTime.start(null, debug);
		for (final String fid : fids) {
			Callable<Void> task = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					String longtext = storageTFSProxy.getFromTFSOnly(fid, storageTFSProxyParameter);//只读TFS
					if (StringUtils.isNotBlank(longtext)) {
						result.put(fid, longtext);
					}
					return null;
				}
			};
			tasks.add(multiGetLongTextPool.submit(task));
		}//end for fids
		
		for (int i = 0; i < tasks.size(); i++) {
			Future<Void> future = tasks.get(i);
			if (future != null) {
				try {
					future.get(50, TimeUnit.MILLISECONDS);
				} catch (Exception e) {
					ApiLogger.warn("getsMultiStatusLongTextFromTFS future get error!", e);
				}
			}
		}
		useTime.end(stamps, "getsMultiStatusLongTextFromTFS", false, debug, debugLimitTime);
		return result;
	}
	


	/**
	 * One batched cache lookup, with no pool and no TFS fallback.
	 */
	@Override
	public Map<String, String> getsMultiStatusLongTextFromCache(final Collection<String> fids) {
		if(CollectionUtils.isEmpty(fids)) {
			return MapUtils.EMPTY_MAP;
		}
		LinkedList<Long> stamps = useTime.start(null, debug);
		Map<String,String> result = storageTFSProxy.getsMutliFromCache(fids, this.longtextCacheKeySuffix);
		useTime.end(stamps, "getsMultiStatusLongTextFromCache", false, debug, debugLimitTime);
		return result;
	}
	
	public void setStorageTFSProxy(StorageTFSProxy storageTFSProxy) {
		this.storageTFSProxy = storageTFSProxy;
	}

}
