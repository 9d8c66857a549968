/*
 * Fills in the favorited flag on a user's Status objects and passes save and delete straight
 * through to StatusFavoriteDao. checkFavoritedBatch collects the ids, makes one DAO batch read,
 * writes the flag onto each status in place and times the call. getStatusFavoriteStateFuture runs
 * that same work on a shared bounded pool. Its Future only reports completion, because the results
 * live on the Status objects themselves. getFutureResult waits at most 100 ms on a map-valued
 * Future and turns timeouts and errors into an empty map.
 */
package com.weibo.api.favorite.service;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.model.StatusHelper;

import com.weibo.api.favorite.dao.StatusFavoriteDao;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections.CollectionUtils;

public class StatusFavoriteService {

	/**
	 * Times checkFavoritedBatch through the start/end pair called there.
	 */
	private static final UseTimeStasticsMonitor useTime = new UseTimeStasticsMonitor("StatusFavoriteService");

	/**
	 * Up to 20 threads (10 core) with 60 s idle and a queue of 1000. When the queue is full, the
	 * oldest queued task is dropped and never runs, so its Future can only be ended by a timed
	 * wait.
	 */
	public static final ThreadPoolExecutor GET_STATUS_FAVORITE_STATE_POOL = new TraceableThreadExecutor(10, 20, 60,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000), new ThreadPoolExecutor.DiscardOldestPolicy());

	static {
		// Registers the pool under this name so its state shows up in the stat log.
		StatLog.registerExecutor("status_favorite_pool", GET_STATUS_FAVORITE_STATE_POOL);
	}

	private StatusFavoriteDao statusFavoriteDao;

	/**
	 * 设置查询收藏信息的redis数据源
	 * 
	 * @param statusFavoriteDao
	 */
	public void setStatusFavoriteDao(StatusFavoriteDao statusFavoriteDao) {
		this.statusFavoriteDao = statusFavoriteDao;
	}

	/**
	 * 返回线程池任务执行结果
	 * 
	 * @param fu
	 *            future对象
	 * @return
	 */
	public Map<Long, Boolean> getFutureResult(Future<Map<Long, Boolean>> fu) {
		try {
			// Bounded wait of 100 ms. A timeout is logged, and the caller gets an empty map
			// instead of blocking.
			Map<Long, Boolean> result = fu.get(100, TimeUnit.MILLISECONDS);
			return result != null ? result : Collections.<Long, Boolean> emptyMap();
		} catch (TimeoutException e) {
			ApiLogger.warn("StatusFavoriteService execute timeout.", e);
		} catch (Exception e) {
			ApiLogger.warn("StatusFavoriteService execute error.", e);
		}

		return Collections.emptyMap();
	}

	/**
	 * 获取收藏信息Future
	 * 
	 * @param uid
	 * @param statuses
	 * @return
	 */
	public Future<Boolean> getStatusFavoriteStateFuture(final long uid, final List<Status> statuses) {
		return GET_STATUS_FAVORITE_STATE_POOL.submit(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// An empty or null list yields null instead of TRUE. Exceptions from the DAO
				// surface through Future.get.
				if (CollectionUtils.isEmpty(statuses)) {
					return null;
				}
				// Mutates the passed statuses, so the caller reads results from those objects once
				// the Future completes.
				checkFavoritedBatch(uid, statuses);
				return Boolean.TRUE;
			}
		});
	}

	public void checkFavoritedBatch(long uid, List<Status> statuses) {
		final LinkedList<Long> stamps = useTime.start(null, false);
		long[] ids = StatusHelper.getStatusIds(statuses);
		// If the DAO is disabled, the map is empty and every status below ends up false.
		Map<Long, Boolean> isFavorited = statusFavoriteDao.checkFavoritedBatch(uid, ids);
		for (Status s : statuses) {
			// Statuses missing from the map are marked not favorited rather than left unchanged.
			s.favorited = isFavorited.containsKey(s.id) ? isFavorited.get(s.id) : false;
		}
		useTime.end(stamps, "checkFavoriteBatch", false, false, 100);
	}

	/**
	 * 保存状态收藏已读标识
	 * 
	 * @param uid
	 * @param statusId
	 */
	public boolean saveFavorite(long uid, long statusId) {
		// Returns false when the DAO is disabled or Redis reports no success.
		return statusFavoriteDao.saveFavorite(uid, statusId);
	}

	/**
	 * 删除状态收藏已读标识
	 * 
	 * @param uid
	 * @param statusId
	 */
	public boolean deleteFavorite(long uid, long statusId) {
		return statusFavoriteDao.deleteFavorite(uid, statusId);
	}

}
