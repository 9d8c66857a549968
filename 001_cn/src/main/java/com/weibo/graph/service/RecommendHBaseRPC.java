package com.weibo.graph.service;

import cn.galvevio.api.data.model.Recommended;

/**
 * Read and write access to recommendations stored in HBase.
 */
public interface RecommendHBaseRPC {

    /**
     * get recommend from HBase
     * @param uid
     * @return
     */
    Recommended getRecommend(long uid);

    /**
     * get recommend for HBase by count
     * @param uid
     * @param count
     * @return
     */
    Recommended getRecommendByCount(long uid, int count);

    /**
     * add the recommend to HBase
     * @param uid
     * @param recommend
     * @return
     */
    boolean addRecommend(long uid, String recommend);

    /**
     * del the recommend from HBase
     * @param uid
     * @return
     */
    boolean delRecommend(long uid);
}
