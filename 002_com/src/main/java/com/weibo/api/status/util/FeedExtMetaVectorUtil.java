/*
 * Translates between two bit-flag schemes for feed exposure types, writes per-type JSON result
 * entries, and merges or extracts interaction and exposure data held in FeedExtMetaVector maps
 * keyed by uid. The platform scheme sets independent bits for interaction, gray interaction,
 * timeline and unread pool, while each big-data bit stands for one pairing of those. The merge
 * methods copy values from the unread-pool maps onto the matching objects of the main maps in
 * place, and each step is gated by a FeedExtMetaVectorSwitcherConstants switch. The getters build
 * uid-to-interaction or status-id-to-interaction maps, reading either the rate or the plain value
 * depending on whether a gray-level test applies; for timeline reads that test is picked from one
 * decimal digit of the current uid.
 */
package com.weibo.api.status.util;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.protobuf.FeedExtMetaVector;
import cn.galvevio.api.data.protobuf.FeedExtMetaVector.StatusExtMeta;
import cn.galvevio.api.data.protobuf.StatusExposureWrapper.StatusExposure;

import com.google.common.collect.Maps;
import com.weibo.api.status.service.constants.FeedExtMetaVectorSwitcherConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public final class FeedExtMetaVectorUtil {

    /**
     * Platform flags take one bit each, so a value may combine an interaction kind with a pool
     * kind, e.g. INTERACTION | TIMELINE = 5.
     */
    public static final int INTERACTION = 1;
    public static final int INTERACTION_GRAY = 1 << 1;
    public static final int TIMELINE = 1 << 2;
    public static final int UNREAD_POOL = 1 << 3;

    /**
     * Big-data flags give each bit to one (pool, interaction kind) pair, so they share numeric
     * values with the platform flags but mean different things; bigDataType2PlatformType and
     * platformType2bigDataType convert between the two.
     */
    public static final int BIG_DATA_TIMELINE_INTERACTION = 1;
    public static final int BIG_DATA_TIMELINE_INTERACTION_GRAY = 1 << 1;
    public static final int BIG_DATA_UNREAD_POOL_INTERACTION = 1 << 2;
    public static final int BIG_DATA_UNREAD_POOL_INTERACTION_GRAY = 1 << 3;

    public static final String METAVECTOR_TYPE_KEY = "extvector_type";

    /**
     * Traced: big-data 2 maps to INTERACTION_GRAY | TIMELINE = 6, containsType(6, 4) prints true,
     * and converting 6 back gives 2.
     */
    public static void main(String[] args) {
        int type = FeedExtMetaVectorUtil.bigDataType2PlatformType(2);
        System.out.println(type);
        System.out.println(FeedExtMetaVectorUtil.containsType(type, 4));
        type = FeedExtMetaVectorUtil.platformType2bigDataType(type);
        System.out.println(type);

        JsonBuilder result = new JsonBuilder();
        appendJsonResult(result, INTERACTION, 1111111111L, 100, true);
        appendJsonResult(result, INTERACTION_GRAY, 1111111111L, 10, true);
        appendJsonResult(result, TIMELINE, 1111111111L, 20, false);
        appendJsonResult(result, UNREAD_POOL, 1111111111L, 30, true);
        System.out.println(result.flip().toString());
    }

    /**
     * Builds one item holding uid, interaction and a single success flag, and appends it under
     * each big-data bit found in bigDataItemType. The key is the decimal value of that bit ("1",
     * "2", "4" or "8"), so a type of 3 adds entries under "1" and "2".
     */
    public static void appendJsonResult(JsonBuilder result, int bigDataItemType, long uid, int interaction, boolean success) {
        JsonBuilder jsonItem = newJsonItem(uid, interaction);
        jsonItem.append("success", success);
        if (containsType(bigDataItemType, BIG_DATA_TIMELINE_INTERACTION)) {
            result.append(String.valueOf(INTERACTION), jsonItem.flip());
        }
        if (containsType(bigDataItemType, BIG_DATA_TIMELINE_INTERACTION_GRAY)) {
            result.append(String.valueOf(INTERACTION_GRAY), jsonItem.flip());
        }
        if (containsType(bigDataItemType, BIG_DATA_UNREAD_POOL_INTERACTION)) {
            result.append(String.valueOf(TIMELINE), jsonItem.flip());
        }
        if (containsType(bigDataItemType, BIG_DATA_UNREAD_POOL_INTERACTION_GRAY)) {
            result.append(String.valueOf(UNREAD_POOL), jsonItem.flip());
        }
    }

    /**
     * Works like the other overload, except that the two timeline bits (1 and 2) report
     * timelineSuccess and the two unread-pool bits (4 and 8) report unreadPoolSuccess.
     */
    public static void appendJsonResult(JsonBuilder result, int bigDataItemType, long uid, int interaction, boolean timelineSuccess, boolean unreadPoolSuccess) {
        // Only the first matching branch uses this item; each later branch builds a fresh one so
        // its success value is set on a new object.
        JsonBuilder jsonItem = newJsonItem(uid, interaction);

        if (containsType(bigDataItemType, BIG_DATA_TIMELINE_INTERACTION)) {
            jsonItem.append("success", timelineSuccess);
            result.append(String.valueOf(INTERACTION), jsonItem.flip());
        }
        if (containsType(bigDataItemType, BIG_DATA_TIMELINE_INTERACTION_GRAY)) {
            jsonItem = newJsonItem(uid, interaction);
            jsonItem.append("success", timelineSuccess);
            result.append(String.valueOf(INTERACTION_GRAY), jsonItem.flip());
        }
        if (containsType(bigDataItemType, BIG_DATA_UNREAD_POOL_INTERACTION)) {
            jsonItem = newJsonItem(uid, interaction);
            jsonItem.append("success", unreadPoolSuccess);
            result.append(String.valueOf(TIMELINE), jsonItem.flip());
        }
        if (containsType(bigDataItemType, BIG_DATA_UNREAD_POOL_INTERACTION_GRAY)) {
            jsonItem = newJsonItem(uid, interaction);
            jsonItem.append("success", unreadPoolSuccess);
            result.append(String.valueOf(UNREAD_POOL), jsonItem.flip());
        }
    }

    private static JsonBuilder newJsonItem(long uid, int interaction) {
        JsonBuilder jsonItem = new JsonBuilder();
        jsonItem.append("uid", uid);
        jsonItem.append("interaction", interaction);
        return jsonItem;
    }

    /**
     * Sets both the interaction kind and the pool bit for each big-data bit; for example, 5 (bits
     * 1 and 4) gives INTERACTION | TIMELINE | UNREAD_POOL = 13. Because the bits merge, the
     * mapping is not always reversible: 9 (bits 1 and 8) gives 15, and platformType2bigDataType
     * turns 15 into 15, not 9.
     */
    public static int bigDataType2PlatformType(int bigDataType) {
        int type = 0;
        // timeline 互动类曝光
        if ((bigDataType & BIG_DATA_TIMELINE_INTERACTION) == BIG_DATA_TIMELINE_INTERACTION) {
            type = type | INTERACTION | TIMELINE;
        }
        if ((bigDataType & BIG_DATA_TIMELINE_INTERACTION_GRAY) == BIG_DATA_TIMELINE_INTERACTION_GRAY) {
            type = type | INTERACTION_GRAY | TIMELINE;
        }
        if ((bigDataType & BIG_DATA_UNREAD_POOL_INTERACTION) == BIG_DATA_UNREAD_POOL_INTERACTION) {
            type = type | INTERACTION | UNREAD_POOL;
        }
        if ((bigDataType & BIG_DATA_UNREAD_POOL_INTERACTION_GRAY) == BIG_DATA_UNREAD_POOL_INTERACTION_GRAY) {
            type = type | INTERACTION_GRAY | UNREAD_POOL;
        }
        return type;
    }

    /**
     * Emits a big-data bit for every pairing of a set pool bit with a set interaction bit; a value
     * with a pool bit but no interaction bit, such as TIMELINE alone (4), yields 0.
     */
    public static int platformType2bigDataType(int platformType) {
        int type = 0;
        if ((platformType & TIMELINE) == TIMELINE) {
            if ((platformType & INTERACTION) == INTERACTION) {
                type = type | BIG_DATA_TIMELINE_INTERACTION;
            }
            if ((platformType & INTERACTION_GRAY) == INTERACTION_GRAY) {
                type = type | BIG_DATA_TIMELINE_INTERACTION_GRAY;
            }
        }

        if ((platformType & UNREAD_POOL) == UNREAD_POOL) {
            if ((platformType & INTERACTION) == INTERACTION) {
                type = type | BIG_DATA_UNREAD_POOL_INTERACTION;
            }
            if ((platformType & INTERACTION_GRAY) == INTERACTION_GRAY) {
                type = type | BIG_DATA_UNREAD_POOL_INTERACTION_GRAY;
            }
        }
        return type;
    }


    /**
     * True only if every bit of targetType is set in currentType, so a targetType of 0 always
     * matches and a multi-bit target needs all its bits.
     */
    public static boolean containsType(int currentType, int targetType) {
        return (currentType & targetType) == targetType;
    }

    /**
     * True when any of the three unread-pool switches is open, which are the switches
     * mergeFeedExtMetaVector checks before changing anything.
     */
    public static boolean needFetchUnreadPoolFeedExtMetaVector() {
        if (FeedExtMetaVectorSwitcherConstants.UNREAD_POOL_UID_INTERACTION_SWITCHER.isOpen()
                || FeedExtMetaVectorSwitcherConstants.UNREAD_POOL_MID_INTERACTION_SWITCHER.isOpen()
                || FeedExtMetaVectorSwitcherConstants.UNREAD_POOL_EXPOSURE_SWITCHER.isOpen()) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless both maps have entries. Uid-level values are copied vector to vector.
     * For status-level values, both maps are first flattened by status id and the writes go to
     * those StatusExtMeta objects; the flattened maps themselves are not kept. Flattening also
     * sets each meta's uid from its map key.
     */
    public static void mergeFeedExtMetaVector(Map<Long, FeedExtMetaVector> feedExtMetaVectors, Map<Long, FeedExtMetaVector> unreadPoolFeedStatusExtMetaVectors){
        if (MapUtils.isEmpty(feedExtMetaVectors) || MapUtils.isEmpty(unreadPoolFeedStatusExtMetaVectors)) {
            return;
        }
        // 合并 uid 级别的互动曝光
        if (FeedExtMetaVectorSwitcherConstants.UNREAD_POOL_UID_INTERACTION_SWITCHER.isOpen()) {
            mergeUidInteraction(feedExtMetaVectors, unreadPoolFeedStatusExtMetaVectors);
        }

        // 合并 mid 级别的互动曝光
        if (FeedExtMetaVectorSwitcherConstants.UNREAD_POOL_MID_INTERACTION_SWITCHER.isOpen() || FeedExtMetaVectorSwitcherConstants.UNREAD_POOL_EXPOSURE_SWITCHER.isOpen()) {
            Map<Long, StatusExtMeta> statusExtMetas = getFeedExtMetasFromVectors(feedExtMetaVectors);
            Map<Long, StatusExtMeta> unreadPoolStatusExtMetas = getFeedExtMetasFromVectors(unreadPoolFeedStatusExtMetaVectors);
            mergeMidInteractionAndExpsoure(statusExtMetas, unreadPoolStatusExtMetas);
        }
    }

    /**
     * Rechecks the uid switch so it can be called on its own. For each uid present in both maps,
     * the unread-pool interaction overwrites the main one, and the rate is copied only while the
     * gray-level switch is open. Uids found only in the main map keep their values, and uids found
     * only in the unread-pool map are ignored.
     */
    public static void mergeUidInteraction(Map<Long, FeedExtMetaVector> feedExtMetaVectors, Map<Long, FeedExtMetaVector> unreadPoolFeedExtMetaVectors) {
        if (MapUtils.isEmpty(feedExtMetaVectors) || MapUtils.isEmpty(unreadPoolFeedExtMetaVectors)) {
            return;
        }
        // 如果 uid 级别的曝光直接关闭，则不混合曝光信息了
        if (FeedExtMetaVectorSwitcherConstants.UNREAD_POOL_UID_INTERACTION_SWITCHER.isClose()) {
            return;
        }
        for (Long key : feedExtMetaVectors.keySet()) {
            if (unreadPoolFeedExtMetaVectors.containsKey(key)) {
                FeedExtMetaVector feedExtMetaVector = feedExtMetaVectors.get(key);
                FeedExtMetaVector unreadPoolFeedExtMetaVector = unreadPoolFeedExtMetaVectors.get(key);
                feedExtMetaVector.setInteraction(unreadPoolFeedExtMetaVector.getInteraction());
                // 只有开启 灰度分流开关才进行混合
                if (FeedExtMetaVectorSwitcherConstants.UNREAD_POOL_UID_INTERACTION_GRAY_LEVEL_TEST_SWITCHER.isOpen()) {
                    feedExtMetaVector.setInteractionRate(unreadPoolFeedExtMetaVector.getInteractionRate());
                }
            }
        }
    }

    /**
     * Both maps are keyed by status id; ids missing from either map, or mapped to null, are
     * skipped.
     */
    public static void mergeMidInteractionAndExpsoure(Map<Long, StatusExtMeta> statusExtMetas, Map<Long, StatusExtMeta> unreadPoolStatusExtMetas) {
        if (MapUtils.isEmpty(statusExtMetas) || MapUtils.isEmpty(unreadPoolStatusExtMetas)) {
            return;
        }
        for (Long key : statusExtMetas.keySet()) {
            if (unreadPoolStatusExtMetas.containsKey(key)) {
                StatusExtMeta statusExtMeta = statusExtMetas.get(key);
                StatusExtMeta unreadPoolStatusExtMeta = unreadPoolStatusExtMetas.get(key);

                if (statusExtMeta == null || unreadPoolStatusExtMeta == null) {
                    continue;
                }
                // 开启 mid 级别的互动混合开关
                if (FeedExtMetaVectorSwitcherConstants.UNREAD_POOL_MID_INTERACTION_SWITCHER.isOpen()) {
                    statusExtMeta.setInteraction(unreadPoolStatusExtMeta.getInteraction());
                    statusExtMeta.setInteractionRate(unreadPoolStatusExtMeta.getInteractionRate());
                }
                // 开启 mid 级别的曝光控制混合开关
                if (FeedExtMetaVectorSwitcherConstants.UNREAD_POOL_EXPOSURE_SWITCHER.isOpen()) {
                    // Exposures are merged by type: main entries go in first, and unread-pool
                    // entries of the same type replace them. For example, main types {1, 2} and
                    // unread-pool types {2, 3} give 1 from main and 2 and 3 from the unread pool.
                    // The list order follows HashMap key iteration, not the input order.
                    Map<Integer, StatusExposure> statusExposureMap = new HashMap<>();
                    if (CollectionUtils.isNotEmpty(statusExtMeta.getStatusExposure())) {
                        for (StatusExposure statusExposure : statusExtMeta.getStatusExposure()) {
                            statusExposureMap.put(statusExposure.getType(), statusExposure);
                        }
                    }
                    if (CollectionUtils.isNotEmpty(unreadPoolStatusExtMeta.getStatusExposure())) {
                        for (StatusExposure statusExposure : unreadPoolStatusExtMeta.getStatusExposure()) {
                            statusExposureMap.put(statusExposure.getType(), statusExposure);
                        }
                    }
                    List<StatusExposure> statusExposureList = new ArrayList(statusExposureMap.size());
                    for (Integer exposureType : statusExposureMap.keySet()) {
                        statusExposureList.add(statusExposureMap.get(exposureType));
                    }
                    statusExtMeta.setStatusExposure(statusExposureList);
                }
            }
        }
    }

    /**
     * currentUid is not used; unread-pool reads always take the plain interaction value.
     */
    public static Map<Long, Integer> getUnreadPoolUidInteraction(Map<Long, FeedExtMetaVector> feedExtVectors,
            long currentUid) {
        // 不需要灰度
        boolean needGrayLevelTest = false;
        return getUidInteraction(feedExtVectors, needGrayLevelTest);
    }

    /**
     * Reads rates instead of plain values only for uids picked by
     * needGrayLevelTestForTimeLineUidInteraction.
     */
    public static Map<Long, Integer> getTimeLineUidInteraction(Map<Long, FeedExtMetaVector> feedExtVectors,
            long currentUid) {
        boolean needGrayLevelTest = needGrayLevelTestForTimeLineUidInteraction(currentUid);
        return getUidInteraction(feedExtVectors, needGrayLevelTest);
    }

    public static Map<Long, Long> getUnreadPoolMidInteraction(Map<Long, FeedExtMetaVector> feedExtVectors,
            long currentUid) {
        // 不需要灰度
        boolean needGrayLevelTest = false;
        return getMidInteraction(feedExtVectors, needGrayLevelTest);
    }

    public static Map<Long, Long> getTimeLineMidInteraction(Map<Long, FeedExtMetaVector> feedExtVectors, long currentUid) {
        boolean needGrayLevelTest = needGrayLevelTestForTimeLineMidInteraction(currentUid);
        return getMidInteraction(feedExtVectors, needGrayLevelTest);
    }

    /**
     * Flattens every status meta of every vector into one map keyed by status id and stamps each
     * meta with the uid of its vector; if two vectors hold the same id, the one iterated later
     * wins. With no metas at all it returns an immutable empty map, so callers must not add to the
     * result.
     */
    public static Map<Long, StatusExtMeta> getFeedExtMetasFromVectors(Map<Long, FeedExtMetaVector> feedExtVectors) {
        int mapSize = caculateMapSize(feedExtVectors);
        if (mapSize <= 0) {
            return Collections.emptyMap();
        }
        Map<Long, StatusExtMeta> statusExtMetas = new HashMap<>(mapSize);
        for (Map.Entry<Long, FeedExtMetaVector> entry : feedExtVectors.entrySet()) {
            long uid = entry.getKey();
            FeedExtMetaVector vector = entry.getValue();
            if (CollectionUtils.isEmpty(vector.getStatusExtMetas())) {
                continue;
            }
            for (StatusExtMeta statusExtMeta : vector.getStatusExtMetas()) {
                statusExtMeta.setUid(uid);
                statusExtMetas.put(statusExtMeta.getId(), statusExtMeta);
            }
        }
        return statusExtMetas;
    }

    /**
     * Keyed by uid. Empty or null input gives a new mutable HashMap, unlike the empty results of
     * the status-level methods.
     */
    public static Map<Long, Integer> getUidInteraction(Map<Long, FeedExtMetaVector> feedExtMetaVectors,
            boolean needGrayLevelTest) {

        if(MapUtils.isEmpty(feedExtMetaVectors)) {
            return Maps.newHashMap();
        }

        Map<Long, Integer> interactions = new HashMap<>(feedExtMetaVectors.entrySet().size());
        if (needGrayLevelTest) {
            for (Map.Entry<Long, FeedExtMetaVector> entry : feedExtMetaVectors.entrySet()) {
                long uid = entry.getKey();
                interactions.put(uid, entry.getValue().getInteractionRate());
            }
        } else {
            for (Map.Entry<Long, FeedExtMetaVector> entry : feedExtMetaVectors.entrySet()) {
                long uid = entry.getKey();
                interactions.put(uid, entry.getValue().getInteraction());
            }
        }
        return interactions;
    }

    /**
     * Keyed by status id across all uids, with later duplicates overwriting earlier ones. Vectors
     * without a meta list are skipped, and no metas at all yields an immutable empty map.
     */
    public static Map<Long, Long> getMidInteraction(Map<Long, FeedExtMetaVector> feedExtVectors, boolean needGrayLevelTest) {

        int mapSize = caculateMapSize(feedExtVectors);
        if (mapSize <= 0) {
            return Collections.emptyMap();
        }
        Map<Long, Long> interactions = new HashMap<>(mapSize);

        for (Map.Entry<Long, FeedExtMetaVector> entry : feedExtVectors.entrySet()) {
            FeedExtMetaVector feedExtMetaVector = entry.getValue();
            if (feedExtMetaVector.getStatusExtMetas() == null) {
                continue;
            }
            if (needGrayLevelTest) {
                for (StatusExtMeta statusExtMeta : feedExtMetaVector.getStatusExtMetas()) {
                    interactions.put(statusExtMeta.getId(), statusExtMeta.getInteractionRate());
                }
            } else {
                for (StatusExtMeta statusExtMeta : feedExtMetaVector.getStatusExtMetas()) {
                    interactions.put(statusExtMeta.getId(), statusExtMeta.getInteraction());
                }
            }
        }
        return interactions;
    }

    /**
     * Counts the status metas across all vectors, taking null vectors and null lists as 0; the
     * total serves both as HashMap capacity and as the emptiness test.
     */
    private static int caculateMapSize(Map<Long, FeedExtMetaVector> feedExtVectors) {
        if (feedExtVectors == null) {
            return 0;
        }
        int mapSize = 0;
        for (Map.Entry<Long, FeedExtMetaVector> entry : feedExtVectors.entrySet()) {
            FeedExtMetaVector feedExtMetaVector = entry.getValue();
            if (feedExtMetaVector != null && feedExtMetaVector.getStatusExtMetas() != null) {
                mapSize += entry.getValue().getStatusExtMetas().size();
            }
        }
        return mapSize;
    }

    /**
     * Dividing a uid by 10000 and taking % 10 isolates its ten-thousands digit.
     */
    private static final Long TIMELINE_UID_MASK = 10000L;
    private static final Long TIMELINE_MID_MASK = 10000L;

    /**
     * Selects uids whose ten-thousands digit is 5, and only while the switch is open: 1250000 /
     * 10000 = 125 and 125 % 10 = 5, so that uid is selected, while 1234567 gives 123 % 10 = 3 and
     * is not.
     */
    private static Boolean needGrayLevelTestForTimeLineUidInteraction(long currentUid) {
        if (FeedExtMetaVectorSwitcherConstants.TIMELINE_UID_INTERACTION_GRAY_LEVEL_TEST_SWITCHER.isOpen() &&
                (currentUid / TIMELINE_UID_MASK % 10 == 5)) {
            return true;
        }
        return false;
    }

    /**
     * Same test with digit 0, so the uid-level and mid-level gray tests never both apply to one
     * uid: 1200000 gives 120 % 10 = 0 and is selected.
     */
    private static Boolean needGrayLevelTestForTimeLineMidInteraction(long currentUid) {
        if (FeedExtMetaVectorSwitcherConstants.TIMELINE_MID_INTERACTION_GRAY_LEVEL_TEST_SWITCHER.isOpen() &&
                (currentUid / TIMELINE_MID_MASK % 10 == 0)) {
            return true;
        }
        return false;
    }
}
