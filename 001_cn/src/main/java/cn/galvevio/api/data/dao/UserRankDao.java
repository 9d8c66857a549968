package cn.galvevio.api.data.dao;

import java.util.Map;

public interface UserRankDao {
    /**
     * 根据用户ID获取用户日活跃度排名
     *
     * @param uid 用户UID
     * @return Integer值，不存在或异常时返回0
     */
    public int getUserRank(final long uid);


    /**
     * 根据用户ID批量获取用户日活跃度排名
     *
     * @param uids	多个用户UID元素的字串数组
     * @return 键为用户ID,值为Integer格式的日活跃度排名的哈希表，如果uids为null或者不在有效范围都会自动过滤掉，可能为空
     */

    public Map<String, Integer> getUserRanks(final String[] uids);
}
