/*
 * Fetches bridge recommendations for a user, first from memcached and, when the read switch is on
 * and the cache misses, through the HBase RPC, writing what it finds back to the cache.
 * `getRecommend` returns the result as JSON, and `getRecommendForTimeLine` returns a map from tid
 * to the single best-scoring bridge. An RPC failure caches an empty result for ten minutes, and an
 * empty RPC answer caches one for a day. A real result is cached with no expiry given.
 */
package com.weibo.graph.service;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.model.BridgeInfo;
import cn.galvevio.api.data.model.Recommended;
import cn.galvevio.api.data.model.RecommendedPBUtil;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.switching.InternalSwitch;
import cn.galvevio.api.data.switching.InternalSwitchFactory;

import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.graph.util.GraphConstans;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecommendFriendServiceImpl implements RecommendFriendService {

    private static final InternalSwitch recommHbaseForRead = InternalSwitchFactory.getInstance("recommHbaseForRead", true);
    /**
     * Upper bound passed as `count` to `getRecommendByCount`, so at most 200 bridges are asked
     * for.
     */
    public static final int recommend_tid_count = 200;

    private CacheAble<byte[]> recommendMemCache;

    private RecommendHBaseRPC recommendHBaseRPC;

    public RecommendFriendServiceImpl() {
    }

    @Override
    public String getRecommend(long uid) {
        // Both public methods build the same key, so they read and fill one shared cache entry.
        String recommNewKey = StorageAble.getCacheKey(uid, StorageAble.Type.friendlist_recommend);
        Recommended recomm = doGetRecommendFromMemcached(recommendMemCache, recommNewKey);
        if(recomm == null) {
            if(recommHbaseForRead.isEnabled()){
                // An empty Recommended carrying only the uid, which is cached as the placeholder
                // when the RPC fails or finds nothing.
                Recommended recommended = new Recommended();
                recommended.setUid(uid);
                try {
                    recomm = recommendHBaseRPC.getRecommendByCount(uid, recommend_tid_count);
                } catch (Exception e) {
                    // An RPC exception caches the empty placeholder for ten minutes and yields the
                    // empty JSON.
                    doSetRecommendToMemcached(recommendMemCache, recommNewKey, recommended, GraphConstans.TEN_MINUTES);
                    return toEmptyJson(uid);
                }
                if(recomm != null) {
                    // A null expiry makes the helper use the set call without an expiry.
                    doSetRecommendToMemcached(recommendMemCache, recommNewKey, recomm, null);
                    recomm.setUid(uid);
                    return recomm.toJson();
                } else {
                    doSetRecommendToMemcached(recommendMemCache, recommNewKey, recommended, GraphConstans.ONE_DAY);
                    return toEmptyJson(uid);
                }
            } else {  //read switch off, return empty result
                return toEmptyJson(uid);
            }
        } else {
            recomm.setUid(uid);
            return recomm.toJson();
        }
    }

    @Override
    public Map<Long, Recommended.Bridge> getRecommendForTimeLine(long uid) {
        String recommNewKey = StorageAble.getCacheKey(uid, StorageAble.Type.friendlist_recommend);
        Recommended recomm = doGetRecommendFromMemcached(recommendMemCache, recommNewKey);
        if(recomm == null) {
            if(recommHbaseForRead.isEnabled()){
                Recommended recommended = new Recommended();
                recommended.setUid(uid);
                try {
                    // The same fetch as `getRecommend`; only the shape of the returned value
                    // differs.
                    recomm = recommendHBaseRPC.getRecommendByCount(uid, recommend_tid_count);
                } catch (Exception e) {
                    doSetRecommendToMemcached(recommendMemCache, recommNewKey, recommended, GraphConstans.TEN_MINUTES);
                    return Collections.emptyMap();
                }
                if(recomm != null) {
                    doSetRecommendToMemcached(recommendMemCache, recommNewKey, recomm, null);
                    return getPartRecommend(recomm);
                } else {
                    doSetRecommendToMemcached(recommendMemCache, recommNewKey, recommended, GraphConstans.ONE_DAY);
                    return Collections.emptyMap();
                }
            } else {  //read switch off, return empty result
                return Collections.emptyMap();
            }
        } else {
            recomm.setUid(uid);
            return getPartRecommend(recomm);
        }
    }

    /**
     * Reduces each bridge to its highest-scoring BridgeInfo, keyed by tid in bridge order. Bridges
     * with no BridgeInfo are left out.
     */
    private static Map<Long ,  Recommended.Bridge> getPartRecommend(Recommended recomm) {
        if(recomm == null) {
            return Collections.emptyMap();
        }
        Map<Long ,  Recommended.Bridge>  recommMap = new LinkedHashMap<Long ,  Recommended.Bridge>();
        List<Recommended.Bridge> brisOld = recomm.getBridge();
        for(int i = 0; i < brisOld.size(); i++) {
            Recommended.Bridge bri = new Recommended.Bridge();
            BridgeInfo[] briInfo = brisOld.get(i).getBridgeInfo();
            if(briInfo.length == 0) {
                continue;
            }
            int max_pos = 0;
            // A new one-element array that holds a copy of the chosen entry, so the cached
            // Recommended keeps its own array.
            BridgeInfo[] briInfoNew = new BridgeInfo[1];
            briInfoNew[0] = new BridgeInfo();
            // A bridge with an empty BridgeInfo array is skipped above.
            if(briInfo.length > 1) {
                for(int j = 1; j < briInfo.length; j++) {
                    // Strict greater-than keeps the earliest of equal scores: scores [3, 7, 7]
                    // choose index 1.
                    if(briInfo[j].getBri_score() > briInfo[max_pos].getBri_score()) {
                        max_pos = j;
                    }
                }
            }
            // Only friend, number and type are copied; the score of the chosen entry is not
            // carried into the result.
            briInfoNew[0].setBri_fri(briInfo[max_pos].getBri_fri());
            briInfoNew[0].setBri_num(briInfo[max_pos].getBri_num());
            briInfoNew[0].setBri_type(briInfo[max_pos].getBri_type());
            bri.setBridgeInfo(briInfoNew);
            // LinkedHashMap keeps bridge order; a repeated tid replaces the earlier value but
            // keeps its first position.
            recommMap.put(brisOld.get(i).getTid(),bri);
        }
        return recommMap;
    }

    /**
     * Returns null for a missing cache or key, absent data, or data that parses to null, so every
     * such case is handled as a miss.
     */
    private Recommended doGetRecommendFromMemcached(CacheAble<byte[]> recommendMemCache, String recommNewKey) {
        if(null == recommendMemCache || null == recommNewKey) {
            return null;
        }
        byte[] data = recommendMemCache.get(recommNewKey);
        Recommended recomm = null;
        boolean missed = true;
        if (null != data) {
            recomm = RecommendedPBUtil.parseFromPB(data);
            if (recomm != null) {
                ApiLogger.info("get recomm for mc");
                missed = false;
            }
        }
        if (!missed) {
            return recomm;
        } else {
            return null;
        }
    }

    private boolean doSetRecommendToMemcached(CacheAble<byte[]> memCache, String recommNewKey, Recommended recomm, Date exptime) {
        // Nothing is written when the cache or key is null, or when both the value and the expiry
        // are null.
        if(null == memCache || null == recommNewKey || (null == recomm && null == exptime)) {
            return false;
        }
        boolean succ = false;
        byte[] recommbyte = RecommendedPBUtil.toPB(recomm);
        // With no expiry the two-argument set is used; otherwise the entry is stored with the
        // given expiry.
        if (exptime == null) {
            succ = memCache.set(recommNewKey, recommbyte);
        } else if (exptime != null) {
            succ = memCache.set(recommNewKey, recommbyte, exptime);
        }
        return succ;
    }

    public void setRecommendMemCache(CacheAble<byte[]> recommendMemCache) throws NullPointerException {
        this.recommendMemCache = recommendMemCache;
    }

    public void setRecommendHBaseRPC(RecommendHBaseRPC recommendHBaseRPC) {
        this.recommendHBaseRPC = recommendHBaseRPC;
    }

    /**
     * The JSON returned for every empty outcome in `getRecommend`: read switch off, RPC failure,
     * or no data.
     */
    public static String toEmptyJson( final long uid ) {
        JsonBuilder builder = new JsonBuilder();
        builder.append("uid", uid);
        builder.append("bridges", "[]");
        return builder.flip().toString();
    }
}
