/*
 * Declares three timeline reads, each taking a FeedRpcRequest: one returns a list of FeedMeta, one
 * an AdPageWrapper of long id arrays, and one a FeedRpcResponse of long id arrays.
 */
package com.weibo.api.common.feed.service;

import com.weibo.api.engine.rpc.model.AdPageWrapper;
import com.weibo.api.engine.rpc.model.FeedMeta;
import com.weibo.api.engine.rpc.model.FeedRpcRequest;
import com.weibo.api.engine.rpc.model.FeedRpcResponse;

import java.util.List;

public interface FeedCommonRPCService {
    public List<FeedMeta> getCoreTimeline(FeedRpcRequest rpcRequest);

    public AdPageWrapper<long[]> getUnreadPoolCoreTimeline(FeedRpcRequest rpcRequest);
    
    public FeedRpcResponse<long[]> getFinalTimelineIds(FeedRpcRequest feedPageRpcRequest);

}
