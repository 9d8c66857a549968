/*
 * Client-side exception carrying only a message; ClientUnavailableException extends it.
 */
package com.weibo.oxeye.client;

import com.weibo.oxeye.OxeyeException;

/**
 * 客户端调用服务失败
 */
public class OxeyeClientException extends OxeyeException {

    private static final long serialVersionUID = 1L;

    public OxeyeClientException(String message) {
        super(message);
    }
}
