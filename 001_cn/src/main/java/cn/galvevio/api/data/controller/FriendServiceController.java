package cn.galvevio.api.data.controller;

import java.util.List;
import java.util.Map;

/**
 * 关注关系对外接口
 */

public interface FriendServiceController {
        
    /**
     * 批量判断两个用户是否有关注关系
     * @param fromuid
     * @param touids
     * @return
     */
    public Map<String, List<Long>> getFriendShipShowBatch(final long fromuid, final long[] touids);
    
}
