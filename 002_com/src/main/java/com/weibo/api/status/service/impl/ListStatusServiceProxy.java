/*
 * Routes ListStatusService calls between the plain list service and the meta service, using
 * runtime switches. When listMetaReadSwitcher is open, reads go to the meta service. Otherwise the
 * plain vector is returned and, if preload is open, a background task fills an empty meta cache
 * from it. Cache writes go to each service whose write switch is open, plain first. Database
 * writes and the count go only to the plain service, while getListStatusTimelineFromDB goes to the
 * meta service.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.collection.SortedObjectVector;
import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.model.ListStatusVectorItem;

import com.weibo.api.status.service.ListStatusService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ListStatusServiceProxy implements ListStatusService{

	private ListStatusService listStatusService;
	private ListMetaStatusServiceImpl listMetaStatusService;

	/**
	 * Core and maximum size are both 80, with a queue of 300; under DiscardOldestPolicy a full
	 * queue drops the oldest waiting preload task instead of throwing.
	 */
	private static ThreadPoolExecutor syncGroupWriteCachePool = new TraceableThreadExecutor(80, 80, 10,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(300), new ThreadPoolExecutor.DiscardOldestPolicy());
	
	/**
	 * The four switches are registered against this manager when the class loads, so
	 * setSwitcherManager later replaces the field but not the switches already registered.
	 */
	private static SwitcherManager switcherManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
	
	public static final Switcher listWriteSwitcher;
	public static final Switcher listMetaWriteSwitcher;
	/**
	 * Every switch here is registered with true, so reading from meta and preloading are on by
	 * default.
	 */
	public static final Switcher listMetaReadSwitcher = switcherManager.registerSwitcher("feature.status.listmeta.read", true);
	public static final Switcher listMetaPreloadSwitcher = switcherManager.registerSwitcher("feature.status.listmeta.preload", true);

	static {
		listWriteSwitcher = switcherManager.registerSwitcher("feature.status.list.write", true);
		listMetaWriteSwitcher = switcherManager.registerSwitcher("feature.status.listmeta.write", true);
		// Registers the preload pool with StatLog under feed_metagroup_preload.
		StatLog.registerExecutor("feed_metagroup_preload", syncGroupWriteCachePool);
	}
	
	public void setListStatusService(ListStatusService listStatusService) {
		this.listStatusService = listStatusService;
	}

	public void setListMetaStatusService(ListMetaStatusServiceImpl listMetaStatusService) {
		this.listMetaStatusService = listMetaStatusService;
	}

	public static void setSwitcherManager(SwitcherManager switcherManager) {
		ListStatusServiceProxy.switcherManager = switcherManager;
	}

	@Override
	public SortedObjectVector<ListStatusVectorItem> getUserGroupStatusVector(
			final long uid) {
		// When the meta read switch is open, the meta service answers alone and no preload is
		// queued.
		if (listMetaReadSwitcher.isOpen()) {
			return listMetaStatusService.getUserGroupStatusVector(uid);
		}
		final SortedObjectVector<ListStatusVectorItem> vector = listStatusService.getUserGroupStatusVector(uid);
		// 如果开关打开，如果会元数据没有缓存，则会推送 feed in  metaGroup
		if (listMetaPreloadSwitcher.isOpen()) {
			try {
				syncGroupWriteCachePool.execute(new Runnable() {
					@Override
					public void run() {
						// The existence check runs on the worker thread, and the push happens only
						// when no meta entry is found, so this path does not overwrite a filled
						// meta cache.
						if (!(listMetaStatusService.hasStatusCacheData(uid))) {
							listMetaStatusService.pushStatusCache(uid, vector);
						}
					}
				});
			} catch (RejectedExecutionException e) {
				ApiLogger.warn("getUserGroupStatusVector(), syncWriteCachePool is full, uid:"+uid);
			}
		}
		return vector;
	}

	@Override
	public int getGroupStatusCount(long uid) {
		return listStatusService.getGroupStatusCount(uid);
	}

	@Override
	public void addStatus(long uid, Status status) {
		listStatusService.addStatus(uid, status);
	}

	@Override
	public void deleteStatus(long uid, Status status) {
		listStatusService .deleteStatus(uid, status);
	}

	@Override
	public void casAddStatusCache(long uid, Status status) {
		// The two write switches are independent: with both open both caches are patched, and with
		// both closed neither is.
		if (listWriteSwitcher.isOpen()) {
			listStatusService.casAddStatusCache(uid, status);
		}
		if (listMetaWriteSwitcher.isOpen()) {
			listMetaStatusService.casAddStatusCache(uid, status);
		}
	}

	@Override
	public void casDelStatusCache(long uid, Status status) {

		if (listWriteSwitcher.isOpen()) {
			listStatusService.casDelStatusCache(uid, status);
		}
		if (listMetaWriteSwitcher.isOpen()) {
			listMetaStatusService.casDelStatusCache(uid, status);
		}
	}

	@Override
	public List<ListStatusVectorItem> getListStatusTimelineFromDB(long uid,
			long sinceId, long maxId, int offset, int count) {
		// Sent to the meta service, which answers with the DAO read inherited from
		// ListStatusServiceImpl.
		return listMetaStatusService.getListStatusTimelineFromDB(uid,
				sinceId, maxId, offset, count);
	}
}
