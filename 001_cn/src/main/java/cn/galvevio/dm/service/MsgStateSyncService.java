package cn.galvevio.dm.service;

import java.util.List;
import java.util.Map;

/**
 * 消息列表状态同步服务
 */
public interface MsgStateSyncService {

    /**
     * 批量通知状态变更
     * @param uids
     * @return 返回box和group的最新版本号
     */
    Map<Long, long[]> notifyStateChanged(List<Long> uids);

    /**
     * 通知状态变更
     * @param uid 用户id
     * @return box和group的最新版本号
     */
    long[] notifyStateChanged(long uid);

    /**
     * 生成最新的版本号
     * @return
     */
    long generateNewVersion();

    /**
     * 获取box的最新版本号
     * @param uid 用户id
     * @return
     */
    long getCurrentStateVersion(long uid);
}
