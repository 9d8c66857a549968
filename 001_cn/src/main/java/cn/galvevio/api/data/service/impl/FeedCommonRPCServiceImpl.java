/*
 * Implements the feed RPC interface with stubs: each of the three methods ignores its request and
 * returns null, so no timeline, unread pool or id list is produced here.
 */
package cn.galvevio.api.data.service.impl;

import com.weibo.api.common.feed.service.FeedCommonRPCService;
import com.weibo.api.engine.rpc.model.AdPageWrapper;
import com.weibo.api.engine.rpc.model.FeedMeta;
import com.weibo.api.engine.rpc.model.FeedRpcRequest;
import com.weibo.api.engine.rpc.model.FeedRpcResponse;

import java.util.List;

public class FeedCommonRPCServiceImpl implements FeedCommonRPCService {

    @Override
    public List<FeedMeta> getCoreTimeline(FeedRpcRequest request) {
        // Returns null, not an empty list, so callers must null-check before iterating.
        return null;
    }

    @Override
    public AdPageWrapper<long[]> getUnreadPoolCoreTimeline(FeedRpcRequest request) {
        // Like getCoreTimeline: no unread pool is built here.
        return null;
    }

    @Override
    public FeedRpcResponse<long[]> getFinalTimelineIds(FeedRpcRequest request) {
        // Like getCoreTimeline: no timeline ids are built here.
        return null;
    }
}
