package com.weibo.api.auth.spi.gsid;

import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;

/**
 * Gsid 认证服务接口<br/>
 * 功能说明: Gsid认证接口.
 * 
 */
public interface GsidAuthService {

    /**
     * 验证gsid并取回uid.
     * 
     * @param request
     * @return
     * @throws com.weibo.api.auth.AuthException
     * 
     */
    Long auth(AuthRequest request) throws AuthException;
}
