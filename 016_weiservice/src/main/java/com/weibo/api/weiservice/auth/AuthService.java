/*
 * Rejects requests whose client host is not on the whitelist. checkIp asks the injected
 * WhiteListService about the remote host under one fixed API name and throws a WeiserviceException
 * when the answer is false, so it either returns true or throws.
 */
package com.weibo.api.weiservice.auth;

import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import javax.servlet.http.HttpServletRequest;

public class AuthService {
    protected WhiteListService whiteListService;
    
    private static String WHITE_API_NAME = "";
    
    public boolean checkIp(HttpServletRequest request) {
        String ip = request.getRemoteHost();
        boolean result = whiteListService.isWhiteIP(WHITE_API_NAME, ip);
        if (!result) {
            throw new WeiserviceException(WeiserviceExcepFactor.AUTH_IP_ERROR, "ip is not permited");
        }
        return result;
    }

}
