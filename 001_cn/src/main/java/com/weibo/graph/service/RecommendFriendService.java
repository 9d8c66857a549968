package com.weibo.graph.service;

import cn.galvevio.api.data.model.Recommended;

import java.util.Map;

/**
 * Serves "people you may know" recommendations for a user.
 */
public interface RecommendFriendService {

    /**
     * given a uid , get recommend(people you may know) interface
     * @param uid
     * @return
     */
    String  getRecommend(long uid);

    /**
     * get recommend for timeline feature
     * @param uid
     * @return
     */
    public Map<Long, Recommended.Bridge> getRecommendForTimeLine(long uid);
}
