/*
 * Fetches a user's recommendation bridges from a key list keyed by the user id bytes.
 * `getRecommendByCount` reads the range from 0 to `count`, parses each entry value as a protobuf
 * Bridge, and returns them in list order inside a Recommended carrying the uid.
 */
package com.weibo.graph.service;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.keylist.KeyListServiceImpl;
import cn.galvevio.api.data.model.Recommended;
import cn.galvevio.api.data.model.RecommendedPBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommHBaseRPCImpl implements RecommendHBaseRPC {

    /**
     * Injected through the setter; `getRecommendByCount` calls it directly.
     */
    private KeyListServiceImpl involveKeyListServiceforrecomm;

    @Override
    public Recommended getRecommend(long uid) {
        //currently ,not implements this interface
        return null;
    }

    @Override
    public Recommended getRecommendByCount(long uid, int count) {
        //get Recommend info from HBase
        Recommended recomm = new Recommended();
        List<Map.Entry<byte[], byte[]>> list = null;
        // The uid is turned into its byte form with `Util.toBytes` to build the row key.
        list = involveKeyListServiceforrecomm.range(Util.toBytes(uid), 0, count);
        if(list == null || list.size() == 0) {
            //no data in HBase: return null, the caller caches an empty Recommended for one day
            return null;
        } else {
            ApiLogger.info("get recomm from HBase");
            List<Recommended.Bridge> bridges = new ArrayList<Recommended.Bridge>(list.size());
            for(Map.Entry<byte[], byte[]> element : list) {
                // Entry keys are ignored; each bridge is decoded from the entry value alone.
                Recommended.Bridge bri = RecommendedPBUtil.parseBridgeFromPB(element.getValue());
                bridges.add(bri);
            }
            recomm.setUid(uid);
            recomm.setBridge(bridges);
            return recomm;
        }
    }

    @Override
    public boolean addRecommend(long uid, String recommed) {
        //not implemented
        return false;
    }

    @Override
    public boolean delRecommend(long uid) {
        //not implemented
        return false;
    }

    public KeyListServiceImpl getInvolveKeyListServiceforrecomm() {
        return involveKeyListServiceforrecomm;
    }

    public void setInvolveKeyListServiceforrecomm(KeyListServiceImpl involveKeyListServiceforrecomm) {
        this.involveKeyListServiceforrecomm = involveKeyListServiceforrecomm;
    }
}
