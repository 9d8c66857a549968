/*
 * Unchecked error raised when the auth configuration or setup is unusable, for example when no SPI
 * is enabled.
 */
package com.weibo.api.auth.service.impl;

import com.weibo.api.WeiboApiException;

/**
 * 系统配置OR功能异常.
 */
public class AuthConfigException extends WeiboApiException {
    private static final long serialVersionUID = -8847617847357279186L;

    public AuthConfigException(Exception e) {
        super(e);
    }

    public AuthConfigException(String s) {
        super(s);
    }

}
