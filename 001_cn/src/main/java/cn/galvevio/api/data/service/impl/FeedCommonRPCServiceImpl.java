package cn.galvevio.api.data.service.impl;

import com.weibo.api.common.feed.service.FeedCommonRPCService;
import com.weibo.api.engine.rpc.model.FeedMeta;
import com.weibo.api.engine.rpc.model.FeedRpcRequest;

import java.util.List;

public class FeedCommonRPCServiceImpl implements FeedCommonRPCService {

    @Override
    public List<FeedMeta> getCoreTimeline(FeedRpcRequest request) {
        // Always returns null; callers must handle a null timeline.
        return null;
    }
}
