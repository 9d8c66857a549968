/*
 * Reads and updates each user's FeedExtMetaVector through a memcache-backed data source and turns
 * the vectors into per-user or per-status lookup maps. Reads go through getFeedExtMetaVectors,
 * which fills misses with empty vectors; callers can start it on the read pool with
 * getFeedExtMetaVectorsFuture and collect it with getFeedExtMetaVectorResult, which turns every
 * failure into an empty map. Writes load the whole vector, change one part and cache it back,
 * optionally on the write pool. The feature switch gates only the async entry points, and the data
 * source must be injected through the setter before any call.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.protobuf.FeedExtMetaVector;
import cn.galvevio.api.data.protobuf.FeedExtMetaVector.StatusExtMeta;

import com.google.common.base.Function;
import com.weibo.api.status.service.datasource.FeedExtMetaVectorDataSource;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;

public class FeedExtMetaVectorService {
	/**
	 * Reads run on up to 100 threads with 1000 queued tasks; when the queue is full the oldest
	 * queued task is dropped, its Future never completes, and getFeedExtMetaVectorResult waits out
	 * its timeout and returns an empty map.
	 */
	public static final ThreadPoolExecutor FEED_EXT_META_VECTOR_POOL = new TraceableThreadExecutor(
			100, 100, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(1000),
			new ThreadPoolExecutor.DiscardOldestPolicy(),
			"FEED_EXT_META_VECTOR_POOL");

	/**
	 * The write pool keeps 20 threads and grows toward 40 only once its 1000-slot queue is full;
	 * beyond that the oldest queued update is dropped without notice.
	 */
	public static final ThreadPoolExecutor FEED_EXT_META_VECTOR_WRITE_POOL = new TraceableThreadExecutor(
			20, 40, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(1000),
			new ThreadPoolExecutor.DiscardOldestPolicy(),
			"FEED_EXT_META_VECTOR_WRITE_POOL");
	
	/**
	 * Divisor used by needABTestForTimeLine to pick out the ten-thousands digit of a uid.
	 */
	private static final Long TIMELINE_UID_MASK = 10000L;
	
	private FeedExtMetaVectorDataSource feedExtMetaVectorDataSource;
	/**
	 * Default wait in milliseconds used by the one-argument getFeedExtMetaVectorResult.
	 */
	private final int FEED_EXT_META_VECTOR_TIMEOUT = 980;
	/**
	 * When closed, the async read returns a null future and submitUpdateToVector returns false;
	 * the synchronous read and write methods do not check it.
	 */
	private Switcher feedExtMetaVectorSwitcher = SwitcherManagerFactoryLoader
			.getSwitcherManagerFactory().getSwitcherManager()
			.registerSwitcher("feature.feed.extmeta.enable", true);
	
	/**
	 * Together with the uid digit test, decides whether the timeline gets interaction rate instead
	 * of interaction.
	 */
	private static Switcher timelineInteractionABTestSwitcher = SwitcherManagerFactoryLoader
			.getSwitcherManagerFactory().getSwitcherManager()
			.registerSwitcher("feature.feed.timeline.interactionabtest.enable", true);

	public static final UseTimeStasticsMonitor feedExtMetaVectorServiceMonitor = new UseTimeStasticsMonitor(
			"feedExtMetaVectorServiceMonitor");

	static {
		// Registers both pools with StatLog under these names.
		StatLog.registerExecutor("feedExtMetaVectorPool",
				FEED_EXT_META_VECTOR_POOL);
		StatLog.registerExecutor("feedExtMetaVectorWritePool",
				FEED_EXT_META_VECTOR_WRITE_POOL);
	}
	
	public Future<Map<Long, FeedExtMetaVector>> getFeedExtMetaVectorsFuture(
			final long[] uids) {
		// getFeedExtMetaVectorResult treats the null future as an empty result.
		if (feedExtMetaVectorSwitcher.isClose()) 
			return null;
		
		Future<Map<Long, FeedExtMetaVector>> future = FEED_EXT_META_VECTOR_POOL
				.submit(new Callable<Map<Long, FeedExtMetaVector>>() {

					@Override
					public Map<Long, FeedExtMetaVector> call() throws Exception {
						return getFeedExtMetaVectors(uids);
					}
				});

		return future;
	}
	
	public Map<Long, FeedExtMetaVector> getFeedExtMetaVectorResult(
			Future<Map<Long, FeedExtMetaVector>> future) {
		return getFeedExtMetaVectorResult(future, FEED_EXT_META_VECTOR_TIMEOUT);
	}
	
	public Map<Long, FeedExtMetaVector> getFeedExtMetaVectorResult(
			Future<Map<Long, FeedExtMetaVector>> future, long timeout) {
		// A null future means the feature switch was closed when the read was started.
		if (future == null) {
			return Collections.emptyMap();
		}

		try {
			long start = System.currentTimeMillis();
			// A timeout, interruption or task failure is caught below, logged and turned into an
			// empty map; the task is not cancelled and keeps running.
			Map<Long, FeedExtMetaVector> vectors = future.get(timeout,
					TimeUnit.MILLISECONDS);

			long cost = System.currentTimeMillis() - start;
			ApiLogger.info("getFeedExtMetaVectorResult time cost: " + cost);

			// A null map from the task also falls through to the empty result.
			if (vectors != null) {
				return vectors;
			}
		} catch (ExecutionException e) {
			ApiLogger.warn(
					"FeedExtMetaVectorService getFeedExtMetaVectorResult execution error.",
					e.getCause());
		} catch (Exception e) {
			ApiLogger.warn(
					"FeedExtMetaVectorService getFeedExtMetaVectorResult error.",
					e);
		}
		return Collections.emptyMap();
	}
	
	/**
	 * 获取用户的FeedExtMetaVector数据
	 * 
	 * @param uid
	 * @return
	 */
	public FeedExtMetaVector getFeedExtMetaVector(long uid) {
		// Not null on a cache miss, because getFeedExtMetaVectors fills every missing uid with an
		// empty vector.
		Map<Long, FeedExtMetaVector> statusExtMetas = getFeedExtMetaVectors(new long[] { uid });
		return statusExtMetas.get(uid);
	}

	public Map<Long, FeedExtMetaVector> getFeedExtMetaVectors(
			long[] uids) {
		// null or empty uids give an empty map without touching the cache.
		if (ArrayUtils.isEmpty(uids))
			return Collections.emptyMap();
		LinkedList<Long> stamps = feedExtMetaVectorServiceMonitor.start(null,false);

		List<Long> uidlist = ArrayUtil.arrayToList(uids);
		Map<Long, FeedExtMetaVector> result = feedExtMetaVectorDataSource.getDataByKeys(uidlist);

		feedExtMetaVectorServiceMonitor.mark(stamps, false);

		// Fills misses so each requested uid maps to a vector: uids {1,2,3} with only 1 cached
		// leave 2 and 3 mapped to new empty vectors. These fillers are not written to the cache.
		if (result.size() < uids.length) {
			// 未命中的uid补空向量
			long[] emptys = com.weibo.vintage.utils.ArrayUtil.removeAll(uids, result.keySet());
			for (long empty : emptys)
				result.put(empty, new FeedExtMetaVector());
		}
		feedExtMetaVectorServiceMonitor.end(stamps, null, true, false, 100);

		return result;
	}

    public static Map<Long, Integer> getUnreadPoolInteractionFromVectors(Map<Long, FeedExtMetaVector> feedExtVectors, long reqUid) {
        if (MapUtils.isEmpty(feedExtVectors))
            return Collections.emptyMap();
        return getInteraction(feedExtVectors);
    }
    
    /**
     * Picks interaction rate or interaction for the whole map from the requesting uid; see
     * needABTestForTimeLine.
     */
    public static Map<Long, Integer> getTimelineInteractionFromVectors(Map<Long, FeedExtMetaVector> feedExtVectors, long reqUid) {
        if (MapUtils.isEmpty(feedExtVectors))
            return Collections.emptyMap();
        if(needABTestForTimeLine(reqUid)){
        	return getInteractionRate(feedExtVectors);
        }
        return getInteraction(feedExtVectors);
    }
    
    private static Boolean needABTestForTimeLine(long reqUid) {
		// Buckets by the ten-thousands digit: uid 1250000 gives 125 % 10 = 5 and is in the test,
		// uid 1234567 gives 123 % 10 = 3 and is not; negative uids never match because Java's
		// remainder keeps the sign.
		if (timelineInteractionABTestSwitcher.isOpen() && (((reqUid/ TIMELINE_UID_MASK) % 10) == 5)) {
			return true ;
		}
		return false;
	}

	/**
	 * Maps each uid to its vector's interaction; every value must be non-null, as in maps from
	 * getFeedExtMetaVectors.
	 */
	private static Map<Long, Integer> getInteraction(Map<Long, FeedExtMetaVector> feedExtVectors) {
        Map<Long, Integer> interactions = new HashMap<Long, Integer>(feedExtVectors.entrySet().size());
        for (Map.Entry<Long, FeedExtMetaVector> feedExtVector : feedExtVectors.entrySet()) {
            long uid = feedExtVector.getKey();
            int interaction = feedExtVector.getValue().getInteraction();
            interactions.put(uid, interaction);
        }
        return interactions;
    }
    
    private static Map<Long, Integer> getInteractionRate(Map<Long, FeedExtMetaVector> feedExtVectors) {
        Map<Long, Integer> interactions = new HashMap<Long, Integer>(feedExtVectors.entrySet().size());
        for (Map.Entry<Long, FeedExtMetaVector> feedExtVector : feedExtVectors.entrySet()) {
            long uid = feedExtVector.getKey();
            int interaction = feedExtVector.getValue().getInteractionRate();
            interactions.put(uid, interaction);
        }
        return interactions;
    }

    public static Map<Long, Long> getFeedInteractionFromVectors(Map<Long, FeedExtMetaVector> feedExtVectors) {
        if (feedExtVectors == null)
            return Collections.emptyMap();
        // The first pass only counts entries to presize the map; null vectors and null lists are
        // skipped in both passes.
        int mapSize = 0;
        for(Map.Entry<Long, FeedExtMetaVector> feedExtVector : feedExtVectors.entrySet())
        {
            FeedExtMetaVector tempFeedExtVector = feedExtVector.getValue();
            if(null != tempFeedExtVector && null != tempFeedExtVector.getStatusExtMetas())
            {
                mapSize += feedExtVector.getValue().getStatusExtMetas().size();
            }
        }
        // Keys are status ids, not uids; only entries with interaction above zero are kept, and a
        // status id found under two users keeps the one reached later in iteration.
        Map<Long, Long> interactions = new HashMap<Long, Long>(mapSize);
        for (Map.Entry<Long, FeedExtMetaVector> feedExtVector : feedExtVectors.entrySet()) {
            FeedExtMetaVector tempfeedExtVector = feedExtVector.getValue();
            if(null == tempfeedExtVector || null == tempfeedExtVector.getStatusExtMetas()){
                continue;
            }
            for (StatusExtMeta statusExtMeta : tempfeedExtVector.getStatusExtMetas()) {
                if(statusExtMeta.getInteraction() > 0){
                    interactions.put(statusExtMeta.getId(), statusExtMeta.getInteraction());
                }
            }
        }
        return interactions;
    }
	
    public static Map<Long,StatusExtMeta> getFeedExtMetasFromVectors(Map<Long,FeedExtMetaVector> feedExtVectors){
    	if (feedExtVectors == null)
			return Collections.emptyMap();
    	int mapSize = 0;
    	for(Map.Entry<Long, FeedExtMetaVector> feedExtVector:feedExtVectors.entrySet())
    	{
    		FeedExtMetaVector tempFeedExtVector = feedExtVector.getValue();
    		if(null != tempFeedExtVector && null != tempFeedExtVector.getStatusExtMetas())
    		{
    			mapSize += feedExtVector.getValue().getStatusExtMetas().size();
    		}
    	}
    	// Keyed by status id; each StatusExtMeta is changed in place to record its owning uid, so
    	// the objects inside the input vectors change too.
    	Map<Long,StatusExtMeta> statusExtMetas = new HashMap<Long,StatusExtMeta>(mapSize);
    	for(Map.Entry<Long, FeedExtMetaVector> feedExtVector:feedExtVectors.entrySet())
    	{
    		long uid = feedExtVector.getKey();
    		FeedExtMetaVector tempfeedExtVector = feedExtVector.getValue();
    		if(null == tempfeedExtVector || CollectionUtils.isEmpty(tempfeedExtVector.getStatusExtMetas())){
    			continue;
    		}
    		for(StatusExtMeta statusExtMeta:tempfeedExtVector.getStatusExtMetas())
    		{
    			statusExtMeta.setUid(uid);
    			statusExtMetas.put(statusExtMeta.getId(), statusExtMeta);
    		}
    	}
    	return statusExtMetas;
    }
    
    /**
	 * 存空向量到缓存
	 * 
	 * @param uids
	 */
	private void saveEmptyVectors(long[] uids) {
		FeedExtMetaVector vector = new FeedExtMetaVector();
		Map<Long, FeedExtMetaVector> emptyVectors = new HashMap<Long, FeedExtMetaVector>();
		for(long uid : uids)
			emptyVectors.put(uid, vector);
		feedExtMetaVectorDataSource.cacheData(emptyVectors);
	}
	
	public boolean saveInteraction(long uid, int interaction) {
        // Read-modify-write of the whole vector: a cache miss starts from an empty vector, and the
        // last cacheData call for a uid decides what is stored.
        FeedExtMetaVector feedExtMetaVector = getFeedExtMetaVector(uid);
        feedExtMetaVector.setInteraction(interaction);
        feedExtMetaVectorDataSource.cacheData(uid, feedExtMetaVector);
        return true;
    }
	
	// 保存用户的互动率
	public boolean saveInteractionRate(long uid, int interaction) {
        // Same read-modify-write as saveInteraction, changing only the rate field.
        FeedExtMetaVector feedExtMetaVector = getFeedExtMetaVector(uid);
        feedExtMetaVector.setInteractionRate(interaction);
        feedExtMetaVectorDataSource.cacheData(uid, feedExtMetaVector);
        return true;
    }
	
	/**
	 * 更新feedextmetavector
	 * @param uid
	 * @param id
	 * @param editor 需要修改、更新的方法
	 * @return
	 */
	public boolean updateToVector(long uid, long id, Function<StatusExtMeta, StatusExtMeta> editor) {
        // The editor is applied through addOrUpdate for this status id, then the whole vector is
        // cached back; true is returned whatever the cache write did.
        FeedExtMetaVector feedExtMetaVector = getFeedExtMetaVector(uid);
        feedExtMetaVector.addOrUpdate(id, editor);
        feedExtMetaVectorDataSource.cacheData(uid, feedExtMetaVector);
        return true;
    }

    public boolean submitUpdateToVector(final long uid, final long id, final Function<StatusExtMeta, StatusExtMeta> editor) {
    	if (feedExtMetaVectorSwitcher.isClose())
			return false;
    	
        // The returned Future is dropped, so exceptions from updateToVector are never seen, and
        // true means only that the task was queued, not that it ran.
        FEED_EXT_META_VECTOR_WRITE_POOL.submit(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return updateToVector(uid, id, editor);
            }
        });
        return true;
    }

	public void setFeedExtMetaVectorDataSource(
			FeedExtMetaVectorDataSource feedExtMetaVectorDataSource) {
		// Until this is set, every read and write fails on a null data source.
		this.feedExtMetaVectorDataSource = feedExtMetaVectorDataSource;
	}

	
}
