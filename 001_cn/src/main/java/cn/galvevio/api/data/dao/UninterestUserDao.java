package cn.galvevio.api.data.dao;

/**
 * Callers must split the result on commas themselves.
 */
public interface UninterestUserDao {
    /**
     * 获取用户不关心列表
     * @param uid
     * @return 不关心的uid，逗号分割
     */
    String getUninterestUser(long uid);
}
