/*
 * Service-level contract with the same three operations, implemented by MessageAuthServiceImpl
 * over a DAO with a cache in front.
 */
package com.weibo.api.auth.spi.oauth2.message;

public interface MessageAuthService {

    /**
     * 插入授权用户
     * 
     */
    public boolean insertFansToken(final long uid, final String appkey);

    /**
     * 删除授权用户
     * 
     */
    public boolean deleteFansToken(final long uid);

    /**
     * 查询授权用户
     * 
     */
    public String getFansToken(final long uid);
}
