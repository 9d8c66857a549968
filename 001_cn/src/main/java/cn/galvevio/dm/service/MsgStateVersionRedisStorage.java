package cn.galvevio.dm.service;

import java.util.List;
import java.util.Map;

/**
 * 收件箱状态版本号存储
 */
public interface MsgStateVersionRedisStorage {
    /**
     * 更新版本号
     * @param uid
     * @param last 表示上次同步的收件箱版本状态
     * @return 返回最新的版本号
     */
    long updateBoxState(long uid, long last);

    /**
     * 批量更新版本号
     * @param uids
     * @param last 表示上次同步的收件箱版本状态
     * @return 返回最新的版本号
     */
    Map<Long, long[]> batchUpdateBoxState(List<Long> uids, long last);

    /**
     * 获取版本号
     * @param uid
     * @return
     */
    long getCurrentBoxState(long uid);

}
