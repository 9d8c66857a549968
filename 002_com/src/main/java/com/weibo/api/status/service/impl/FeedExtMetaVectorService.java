/*
 * Reads and writes per-user FeedExtMetaVector records, which hold interaction and interaction-rate
 * values and per-id StatusExtMeta entries with interaction, feature and tag fields. Reads go
 * through getFeedExtMetaVectors, which asks the data source for a batch of uids and fills in an
 * empty vector for each uid it does not return. getFeedExtMetaVectorsFuture runs that same read on
 * a shared pool, and getFeedExtMetaVectorResult waits for it with a timeout. Most writes take one
 * of two routes, picked by an update switcher and an inProcessor flag: a read-modify-write
 * straight into the data source cache, or a hand-off to the message pusher. Both setters must be
 * called before any read or write.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.protobuf.FeedExtMetaVector;
import cn.galvevio.api.data.util.ProfileLogUtils;

import com.google.common.base.Function;
import com.weibo.api.status.mcq.FeedExtVectorMsgPusher;
import com.weibo.api.status.service.constants.FeedExtMetaVectorSwitcherConstants;
import com.weibo.api.status.service.constants.FeedExtMetaVectorThreadPoolConstants;
import com.weibo.api.status.service.datasource.FeedExtMetaVectorDataSource;
import com.weibo.api.status.util.FeedExtMetaVectorUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ArrayUtils;

public class FeedExtMetaVectorService {

    /**
     * Default wait in milliseconds, used by the one-argument getFeedExtMetaVectorResult.
     */
    private final int FEED_EXT_META_VECTOR_TIMEOUT = 980;

    /**
     * Static, so every instance of this service reports into the same monitor; only
     * getFeedExtMetaVectors feeds it.
     */
    public static final UseTimeStasticsMonitor feedExtMetaVectorServiceMonitor = new UseTimeStasticsMonitor("feedExtMetaVectorServiceMonitor");

    private FeedExtMetaVectorDataSource feedExtMetaVectorDataSource;

    private FeedExtVectorMsgPusher feedExtVectorMsgPusher;

    public FeedExtVectorMsgPusher getFeedExtVectorMsgPusher() {
        return feedExtVectorMsgPusher;
    }

    public void setFeedExtVectorMsgPusher(FeedExtVectorMsgPusher feedExtVectorMsgPusher) {
        this.feedExtVectorMsgPusher = feedExtVectorMsgPusher;
    }

    public void setFeedExtMetaVectorDataSource(FeedExtMetaVectorDataSource feedExtMetaVectorDataSource) {
        this.feedExtMetaVectorDataSource = feedExtMetaVectorDataSource;
    }


    /**
     * Returns null instead of a future when the read switcher is closed. Pass the result to
     * getFeedExtMetaVectorResult, which turns a null future into an empty map. The uids array is
     * captured by reference, so the task sees any change made to it before it runs.
     */
    public Future<Map<Long, FeedExtMetaVector>> getFeedExtMetaVectorsFuture(final long[] uids) {
        if(FeedExtMetaVectorSwitcherConstants.FEED_EXT_META_VECTOR_SWITCHER.isClose()){
            return null;
        }
        return FeedExtMetaVectorThreadPoolConstants.FEED_EXT_META_VECTOR_POOL.submit(new Callable<Map<Long, FeedExtMetaVector>>() {
            @Override
            public Map<Long, FeedExtMetaVector> call() throws Exception {
                return getFeedExtMetaVectors(uids);
            }
        });
    }

    public Map<Long, FeedExtMetaVector> getFeedExtMetaVectorResult(Future<Map<Long, FeedExtMetaVector>> future) {
        return getFeedExtMetaVectorResult(future, FEED_EXT_META_VECTOR_TIMEOUT);
    }


    /**
     * Never returns null. A null future, a null result, a timeout, a task failure or any other
     * exception all end in an empty map, with a warning logged for each exception. The profile
     * entry is written only when get returns, so waits that fail are not profiled.
     */
    public Map<Long, FeedExtMetaVector> getFeedExtMetaVectorResult(Future<Map<Long, FeedExtMetaVector>> future, long timeout) {
        if(future == null){
            return Collections.emptyMap();
        }
        try {
            long startTime = System.currentTimeMillis();
            Map<Long, FeedExtMetaVector> vectors = future.get(timeout, TimeUnit.MILLISECONDS);
            ProfileLogUtils.profileService(getClass().getName()
                + ".getFeedExtMetaVectorResult", startTime);
            if(vectors != null){
                return vectors;
            }
        } catch (TimeoutException t) {
            ApiLogger.warn("FeedExtMetaVectorService getFeedExtMetaVectorResult timeout error.", t);
        } catch (ExecutionException e) {
            ApiLogger.warn("FeedExtMetaVectorService getFeedExtMetaVectorResult execution error.", e);
        } catch (Exception e) {
            ApiLogger.warn("FeedExtMetaVectorService getFeedExtMetaVectorResult error.", e);
        }
        return Collections.emptyMap();
    }


    /**
     * getFeedExtMetaVectors fills in missing uids with empty vectors, so when the data source has
     * no record the caller still gets a fresh vector back. The write methods below rely on this
     * and call setters on the result without a null check.
     */
    public FeedExtMetaVector getFeedExtMetaVector(long uid) {
        Map<Long, FeedExtMetaVector> statusExtMetas = getFeedExtMetaVectors(new long[]{uid});
        return statusExtMetas.get(uid);
    }

    /**
     * A null or empty array returns an empty immutable map without touching the data source.
     */
    public Map<Long, FeedExtMetaVector> getFeedExtMetaVectors(long[] uids) {
        if(ArrayUtils.isEmpty(uids)){
            return Collections.emptyMap();
        }

        long startTime = System.currentTimeMillis();
        LinkedList<Long> stamps = feedExtMetaVectorServiceMonitor.start(null, false);
        List<Long> uidList = ArrayUtil.arrayToList(uids);
        Map<Long,FeedExtMetaVector> result = feedExtMetaVectorDataSource.getDataByKeys(uidList);
        // Marks the end of the data source read, so the monitor separates fetch time from the
        // padding step below.
        feedExtMetaVectorServiceMonitor.mark(stamps, false);
        // Padding runs only when fewer entries came back than ids were asked for. Example: for
        // uids {1, 2, 3}, if the data source returns keys 1 and 3, removeAll leaves {2}, and uid 2
        // gets a new empty FeedExtMetaVector. The result map is written to here, so the data
        // source must return a map that can be changed.
        if (result.size() < uids.length) {
            long[] missIds = ArrayUtil.removeAll(uids, result.keySet());
            for (long id : missIds) {
                result.put(id, new FeedExtMetaVector());
            }
        }
        feedExtMetaVectorServiceMonitor.end(stamps, null, true, false, 100);
        // The profile key ends in "_Time", which keeps the read's own time apart from the wait
        // timed under getFeedExtMetaVectorResult.
        ProfileLogUtils.profileService(getClass().getName()
            + ".getFeedExtMetaVectorResult_Time", startTime);
        return result;
    }

    //save uid extra meta info
    public boolean saveInteraction(long uid, int interaction) {
        // This overload uses platform type 1, while the matching saveInteractionRate overload uses
        // 2.
        return saveInteraction(uid, interaction, 1);
    }

    public boolean saveInteractionRate(long uid, int interactionRate) {
        return saveInteractionRate(uid, interactionRate, 2);
    }

    //save uid extra meta info
    public boolean saveInteraction(long uid, int interaction, int platformType) {
        // inProcessor is false here, so the route depends only on the update switcher.
        return saveInteraction(uid, interaction, false, platformType);
    }

    public boolean saveInteractionRate(long uid, int interactionRate, int platformType) {
        return saveInteractionRate(uid, interactionRate, false, platformType);
    }

    /**
     * When the update switcher is closed, or the caller says it is already inside the processor,
     * the value is written straight to the cache by read, set and cache. Otherwise the change goes
     * to the pusher with platformType, which the direct path does not use. The method returns true
     * on both routes.
     */
    public boolean saveInteraction(long uid, Integer interaction, boolean inProcessor, int platformType) {
        if (FeedExtMetaVectorSwitcherConstants.FEEDEXTVECTOR_UPDATE_SWITCHER.isClose() || inProcessor) {
            FeedExtMetaVector feedExtMetaVector = getFeedExtMetaVector(uid);
            feedExtMetaVector.setInteraction(interaction);
            feedExtMetaVectorDataSource.cacheData(uid, feedExtMetaVector);
        } else {
            feedExtVectorMsgPusher.updateInteraction(uid, interaction, platformType);
        }
        return true;
    }

    /**
     * Follows the same routing as saveInteraction, but sets interactionRate.
     */
    public boolean saveInteractionRate(long uid, int interactionRate, boolean inProcessor, int platformType) {
        if (FeedExtMetaVectorSwitcherConstants.FEEDEXTVECTOR_UPDATE_SWITCHER.isClose() || inProcessor) {
            FeedExtMetaVector feedExtMetaVector = getFeedExtMetaVector(uid);
            feedExtMetaVector.setInteractionRate(interactionRate);
            feedExtMetaVectorDataSource.cacheData(uid, feedExtMetaVector);
        } else {
            feedExtVectorMsgPusher.updateInteractionRate(uid, interactionRate, platformType);
        }
        return true;
    }

    /**
     * Passes the data source's delete result straight back to the caller.
     */
    public boolean removeFeedExtMetaVector(long uid) {
        return feedExtMetaVectorDataSource.deleteData(uid);
    }

    //save uid, mid extra meta info
    public boolean saveUidInteraction(int bigDataType, long uid, int interaction, int timelineType) {
        // Rejects the call with false unless bigDataType contains at least one of the flags 1, 2,
        // 4 or 8.
        if(!FeedExtMetaVectorUtil.containsType(bigDataType, 1) &&
                !FeedExtMetaVectorUtil.containsType(bigDataType, 2) &&
                !FeedExtMetaVectorUtil.containsType(bigDataType, 4) &&
                !FeedExtMetaVectorUtil.containsType(bigDataType, 8)){
            return false;
        }

        // Always writes directly to the cache and ignores the update switcher.
        FeedExtMetaVector feedExtMetaVector = getFeedExtMetaVector(uid);
        // timelineType 4 reads flags 1 and 2, and timelineType 8 reads flags 4 and 8. Flags 1 and
        // 4 set interaction, and flags 2 and 8 set interactionRate, both from the same interaction
        // argument. For any other timelineType nothing is set, but the unchanged vector is still
        // cached and the call returns true.
        if(timelineType == 4) {
            if (FeedExtMetaVectorUtil.containsType(bigDataType, 1)) {
                feedExtMetaVector.setInteraction(interaction);
            }
            if (FeedExtMetaVectorUtil.containsType(bigDataType, 2)) {
                feedExtMetaVector.setInteractionRate(interaction);
            }
        }else if(timelineType == 8) {
            if(FeedExtMetaVectorUtil.containsType(bigDataType, 4)) {
                feedExtMetaVector.setInteraction(interaction);
            }
            if(FeedExtMetaVectorUtil.containsType(bigDataType, 8)) {
                feedExtMetaVector.setInteractionRate(interaction);
            }
        }
        feedExtMetaVectorDataSource.cacheData(uid, feedExtMetaVector);

        return true;
    }

    /**
     * Unlike the bigDataType overload above, this one always goes through the pusher.
     */
    public boolean saveUidInteraction(long uid, int interaction, int platformType) {
        feedExtVectorMsgPusher.updateUidInteraction(uid, interaction, platformType);
        return true;
    }

    /**
     * Always does a direct read-modify-write. No switcher is checked, and the JsonWrapper is
     * applied to the entry for mid.
     */
    public boolean updateToVector(final long uid, final long mid, JsonWrapper jsonWrapper){
        FeedExtMetaVector feedExtMetaVector = getFeedExtMetaVector(uid);
        feedExtMetaVector.addOrUpdate(mid, jsonWrapper);
        feedExtMetaVectorDataSource.cacheData(uid, feedExtMetaVector);
        return true;
    }

    /**
     * Uses the same switcher and inProcessor routing as saveInteraction. The editor changes the
     * StatusExtMeta for id and returns a JsonBuilder, which is passed to addOrUpdate or to the
     * pusher.
     */
    public boolean updateToVector(final long uid, final long id, boolean inProcessor, Function<FeedExtMetaVector.StatusExtMeta, JsonBuilder> editor) {
        if (FeedExtMetaVectorSwitcherConstants.FEEDEXTVECTOR_UPDATE_SWITCHER.isClose() || inProcessor) {
            FeedExtMetaVector feedExtMetaVector = getFeedExtMetaVector(uid);
            feedExtMetaVector.addOrUpdate(id, editor);
            feedExtMetaVectorDataSource.cacheData(uid, feedExtMetaVector);
        } else {
            feedExtVectorMsgPusher.updateStatusExtMeta(uid, id, editor);
        }
        return true;
    }

    public boolean submitUpdateToVector(final long uid, final long id, boolean inProcessor, Function<FeedExtMetaVector.StatusExtMeta, JsonBuilder> editor){
        // Checks only the read switcher, not the update switcher, which updateToVector checks
        // later on the pool thread.
        if (FeedExtMetaVectorSwitcherConstants.FEED_EXT_META_VECTOR_SWITCHER.isClose()) {
            return false;
        }

        // The Future is dropped, so true means only that the task was submitted. Failures inside
        // updateToVector never reach the caller.
        FeedExtMetaVectorThreadPoolConstants.FEED_EXT_META_VECTOR_WRITE_POOL.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return updateToVector(uid, id, inProcessor, editor);
            }
        });

        return true;
    }

    //save mid extra mete info
    public boolean saveMidInteraction(long uid, long mid, int interaction, int platformType) {
        feedExtVectorMsgPusher.updateMidInteraction(uid, mid, interaction, platformType);
        return true;
    }

    public void saveMidInteraction(final int bigDataType, final long uid, final long mid, final int interaction, final int timelineType) {
        // Passes inProcessor as true, so the pool task always writes directly to the cache and
        // never uses the pusher.
        submitUpdateToVector(uid, mid, true, new Function<FeedExtMetaVector.StatusExtMeta, JsonBuilder>() {
            @Nullable
            @Override
            public JsonBuilder apply(FeedExtMetaVector.StatusExtMeta statusExtMeta) {
                JsonBuilder jsonBuilder = new JsonBuilder();
                // Uses the same timelineType and flag mapping as saveUidInteraction, but on the
                // per-mid entry. Each field set is also added to the JsonBuilder, together with
                // extvector_type.
                if(timelineType == 4) {
                    if (FeedExtMetaVectorUtil.containsType(bigDataType, 1)) {
                        statusExtMeta.setInteraction(interaction);
                        jsonBuilder.append("interaction", interaction);
                    }
                    if (FeedExtMetaVectorUtil.containsType(bigDataType, 2)) {
                        statusExtMeta.setInteractionRate(interaction);
                        jsonBuilder.append("interactionRate", interaction);
                    }
                }else if(timelineType == 8){
                    if(FeedExtMetaVectorUtil.containsType(bigDataType, 4)) {
                        statusExtMeta.setInteraction(interaction);
                        jsonBuilder.append("interaction", interaction);
                    }
                    if(FeedExtMetaVectorUtil.containsType(bigDataType, 8)) {
                        statusExtMeta.setInteractionRate(interaction);
                        jsonBuilder.append("interactionRate", interaction);
                    }
                }
                jsonBuilder.append("extvector_type",bigDataType);
                return jsonBuilder;
            }
        });
    }

    public boolean saveMidFeature(long uid, long mid, long feature, int platformType) {
        feedExtVectorMsgPusher.updateMidFeature(uid, mid, feature, platformType);
        return true;
    }

    public boolean saveMblogTagFeature(long uid, long mid, List<String> mblogTags){
        feedExtVectorMsgPusher.updateMblogTagFeature(uid, mid, mblogTags);
        return true;
    }

    public void updateMidFeature(final int type,final long uid, final long mid, final long feature){
        // type is only recorded as extvector_type in the JSON and does not change which field is
        // set.
        submitUpdateToVector(uid, mid, true, new Function<FeedExtMetaVector.StatusExtMeta, JsonBuilder>() {
            @Nullable
            @Override
            public JsonBuilder apply(FeedExtMetaVector.StatusExtMeta statusExtMeta) {
                JsonBuilder jsonBuilder = new JsonBuilder();
                statusExtMeta.setFeature(feature);
                jsonBuilder.append("feature", feature);
                jsonBuilder.append("extvector_type",type);
                return jsonBuilder;
            }
        });
    }

    public void updateMblogTagFeature(final long uid, final long mid, final List<Long> mblogTags){
        // Unlike the other editors, this one adds no extvector_type to the JSON.
        submitUpdateToVector(uid, mid, true, new Function<FeedExtMetaVector.StatusExtMeta, JsonBuilder>() {
            @Nullable
            @Override
            public JsonBuilder apply(FeedExtMetaVector.StatusExtMeta statusExtMeta) {
                JsonBuilder jsonBuilder = new JsonBuilder();
                statusExtMeta.setMblogTags(mblogTags);
                jsonBuilder.appendLongList("mblogTags", mblogTags);
                return jsonBuilder;
            }
        });
    }
}
