/*
 * Reads and writes per-user cached data through one data source: a vector of interaction entries
 * per uid, and a one-byte free-control flag stored under the uid plus a suffix. Vector and flag
 * lookups are split into a submit step that returns a Future and a collect step that waits at most
 * 100 ms, so callers can start a lookup early and gather the result later. A closed switcher turns
 * the submit step into null. A vector miss triggers an asynchronous write of an empty vector, and
 * save parses a JSON payload into a vector and caches it.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.model.FeedUserCustomExtMetaVector;

import com.weibo.api.status.service.datasource.FeedUserCustomExtMetaVectorDataSource;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FeedUserCustomExtMetaVectorService{

	/**
	 * Gates getFuture only; when closed, getFuture returns null and getResult then returns null
	 * without touching the data source.
	 */
	private Switcher switcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.feed.user_custom_extmeta.enable", true);

    /**
     * Checked in both getIsFreeControlFuture and handleIsFreeControlFuture, so closing it after a
     * future was submitted still makes the collect step return false.
     */
    private Switcher isFreeControlSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
            .getSwitcherManager().registerSwitcher("feature.feed.isfreecontrol.enable", true);
    
    /**
     * Static, so it is shared by every instance and by all four kinds of task submitted here. With
     * 80 threads busy and 1000 tasks queued, DiscardOldestPolicy drops the oldest queued task; a
     * dropped Future never completes, so its collect step times out and yields null or false.
     */
    public static final ThreadPoolExecutor FEED_USER_EXT_META_VECTOR_POOL = new TraceableThreadExecutor(80, 80,
            60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000),
            new java.util.concurrent.ThreadPoolExecutor.DiscardOldestPolicy());

    public static final long FEED_EXT_META_VECTOR_TIMEOUT = 100L;

    private FeedUserCustomExtMetaVectorDataSource feedUserCustomExtMetaVectorDataSource;
	
    private static final String HIGH_READ_FREE_CONTROL_SUFFIX = ".hrfc";
    
    /**
     * 24 hours in milliseconds; added to the current time to give each free-control key its
     * expiry.
     */
    private static final long HIGH_READ_FREE_CONTROL_TIMEOUT = 86400000L;
    
    public Future<FeedUserCustomExtMetaVector> getFuture(final long uid) {
		if (switcher.isClose()) {
            return null;
        }
        return FEED_USER_EXT_META_VECTOR_POOL.submit(new Callable<FeedUserCustomExtMetaVector>() {
            @Override
            public FeedUserCustomExtMetaVector call() throws Exception {
                return getFeedUserExtMetaVectors(uid);
            }
        });
	}
	
    /**
     * Returns null for a null future, a task failure (logged with its cause), a wait over 100 ms
     * or an interrupt; otherwise it returns the task's value, which is itself null on a miss.
     */
    public FeedUserCustomExtMetaVector getResult(Future<FeedUserCustomExtMetaVector> future) {
        if (future == null) {
            return null;
        }

        try {
            FeedUserCustomExtMetaVector feedVector =
                    future.get(FEED_EXT_META_VECTOR_TIMEOUT, TimeUnit.MILLISECONDS);
            return feedVector;
        } catch (ExecutionException e) {
            ApiLogger.warn(
                    "FeedUserCustomExtMetaVectorService getFeedUserCustomExtMetaVectorResult execution error.",
                    e.getCause());
        } catch (Exception e) {
            ApiLogger.warn("FeedExtMetaVectorService getFeedExtMetaVectorResult error.", e);
        }
        return null;
    }
    
    /**
     * Looks up a single uid through the batch getDataByKeys call; a null map, an empty map or no
     * entry for uid all count as a miss.
     */
    public FeedUserCustomExtMetaVector getFeedUserExtMetaVectors(long uid) {
		List<Long> uidList = ArrayUtil.arrayToList(new long[] {uid});
		Map<Long, FeedUserCustomExtMetaVector> result = this.feedUserCustomExtMetaVectorDataSource.getDataByKeys(uidList);
		if ((result == null || result.size() == 0) || (result.get(uid) == null)) {
			
			// The empty vector is written on the pool, so the miss path returns without waiting
			// for that write.
			this.submitReadThroughEmptyVector(uid);
			return null;
		}

		return result.get(uid);
	}
	
	
	private void submitReadThroughEmptyVector( final long uid) {
		FEED_USER_EXT_META_VECTOR_POOL.submit(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				
				saveEmptyVectors(uid);
				return true;
			}
		});
	}
	/**
	 * caches an empty vector for the given uid
	 * @param uid
	 */
	private void saveEmptyVectors(long uid) {
		
		// The vector is left as constructed, with no uid or list set, unlike the one built in
		// save.
		FeedUserCustomExtMetaVector vector = new FeedUserCustomExtMetaVector();
		Map<Long, FeedUserCustomExtMetaVector> emptyVectors = new HashMap<Long, FeedUserCustomExtMetaVector>();
		
		emptyVectors.put(uid, vector);
		this.feedUserCustomExtMetaVectorDataSource.cacheData(emptyVectors);
	}
    
	/**
	 * Expects data like {"interactions":[{"interaction":3,"uid":42}]}; for uid 7 this caches a
	 * vector with uid 7 and one entry (uid 42, interaction 3). Any exception during parsing is
	 * logged and nothing is cached, so entries parsed before it are dropped.
	 */
	public void save(long uid, String data) {
	    FeedUserCustomExtMetaVector vector = new FeedUserCustomExtMetaVector();
	    try {
            JSONObject json = JSONObject.fromObject(data);
            JSONArray array = json.getJSONArray("interactions");
            List<FeedUserCustomExtMetaVector.FeedUserCustomExtMeta> metas = new ArrayList<FeedUserCustomExtMetaVector.FeedUserCustomExtMeta>();
            if (array != null) {
                Iterator<?> iter = array.iterator();
                while (iter.hasNext()) {
                    Object o = iter.next();
                    JSONObject meta = JSONObject.fromObject(o);
                    if (meta != null) {
                        FeedUserCustomExtMetaVector.FeedUserCustomExtMeta m = new FeedUserCustomExtMetaVector.FeedUserCustomExtMeta();
                        m.setInteraction(meta.getInt("interaction"));
                        m.setUid(meta.getLong("uid"));
                        metas.add(m);
                    }
                }
            }
            // An interactions array with no elements still caches a vector for uid, with an empty
            // list.
            vector.setList(metas);
            vector.setUid(uid);
            Map<Long, FeedUserCustomExtMetaVector> vectors = new HashMap<Long, FeedUserCustomExtMetaVector>();
            vectors.put(uid, vector);
            this.feedUserCustomExtMetaVectorDataSource.cacheData(vectors);
        } catch (Exception e) {
            ApiLogger.error("[FeedUserCustomExtMetaVectorService].parse json failed");
        }
	}
	
	public FeedUserCustomExtMetaVectorDataSource getFeedUserCustomExtMetaVectorDataSource() {
		return feedUserCustomExtMetaVectorDataSource;
	}
	
	public void setFeedUserCustomExtMetaVectorDataSource(
			FeedUserCustomExtMetaVectorDataSource feedUserCustomExtMetaVectorDataSource) {
		this.feedUserCustomExtMetaVectorDataSource = feedUserCustomExtMetaVectorDataSource;
	}
    
    /**
     * Writes byte 1 for enable or 0 for disable under uid + ".hrfc" for each uid, all with one
     * expiry computed once. Returns false when no uids are given. If a write throws midway, uids
     * written earlier keep their new value and the method returns false.
     */
    public boolean saveFreeControl(boolean enable, long... uids) {
        if (uids == null || uids.length <= 0)
            return false;
        byte[] value = enable ? new byte[] {1} : new byte[] {0};
        try {
            Date timeout = new Date(System.currentTimeMillis() + HIGH_READ_FREE_CONTROL_TIMEOUT);
            for (long uid : uids) {
                String key = String.valueOf(uid) + HIGH_READ_FREE_CONTROL_SUFFIX;
                this.feedUserCustomExtMetaVectorDataSource.set(key, value, timeout);
            }
            return true;
        } catch (Exception e) {
            ApiLogger.error("[FeedUserCustomExtMetaVectorService].saveFreeControl failed");
            return false;
        }
    }

    /**
     * Returns JSON with the uids split into enable and disable arrays, in input order; with no
     * uids it returns "{}".
     */
    public String isFreeControl(long... uids) {
        if (uids == null || uids.length <= 0) {
            return "{}";
        }
        String[] keys = new String[uids.length];
        for (int i = 0; i < uids.length; i++) {
            keys[i] = String.valueOf(uids[i]) + HIGH_READ_FREE_CONTROL_SUFFIX;
        }
        List<Long> enable = new ArrayList<Long>();
        List<Long> disable = new ArrayList<Long>();
        try {
            Map<String, byte[]> vs = this.feedUserCustomExtMetaVectorDataSource.getMulti(keys);
            if (vs != null) {
                for (int i = 0; i < uids.length; i++) {
                    byte[] v = vs.get(keys[i]);
                    // Only a value of exactly one byte equal to 1 counts as enabled; a missing
                    // key, byte 0 or any other shape goes to disable.
                    if (v != null && v.length == 1 && v[0] == 1) {
                        enable.add(uids[i]);
                    } else {
                        disable.add(uids[i]);
                    }
                }
            }
        } catch (Exception e) {
            ApiLogger.error("[FeedUserCustomExtMetaVectorService].isFreeControl failed");
        }
        // Reached on success and on failure alike; if getMulti threw or returned null, both arrays
        // are empty.
        JsonBuilder result = new JsonBuilder();
        result.appendLongArr("enable", ArrayUtil.toLongArr(enable));
        result.appendLongArr("disable", ArrayUtil.toLongArr(disable));
        return result.flip().toString();
    }
    
    /**
     * Submits a single-key form of the isFreeControl check, using the same one-byte rule; returns
     * null when the switcher is closed, which handleIsFreeControlFuture maps to false.
     */
    public Future<Boolean> getIsFreeControlFuture(final long uid) {
        if(isFreeControlSwitcher.isClose()) {
            return null;
        }
        
        return FEED_USER_EXT_META_VECTOR_POOL.submit(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                String key = String.valueOf(uid) + HIGH_READ_FREE_CONTROL_SUFFIX;
                byte[] data = feedUserCustomExtMetaVectorDataSource.get(key);
                return data != null && data.length == 1 && data[0] == 1;
            }
        });
    }
    
    /**
     * A closed switcher, a null future, a timeout, a task failure and an interrupt all give false.
     */
    public boolean handleIsFreeControlFuture(Future<Boolean> future) {
        if(isFreeControlSwitcher.isClose() || future == null) {
            return false;
        }
        try {
            return future.get(FEED_EXT_META_VECTOR_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            ApiLogger.error("[FeedUserCustomExtMetaVectorService] handleIsFreeControlFuture failed", ex);
            return false;
        }
    }
}
