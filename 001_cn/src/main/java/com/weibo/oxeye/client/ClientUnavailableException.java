/*
 * Exception raised when no connection to a service address can be obtained; it keeps that address
 * for callers.
 */
package com.weibo.oxeye.client;

import com.weibo.oxeye.ServiceAddress;

/**
 * 取不到到某服务地址的连接
 */
public class ClientUnavailableException extends OxeyeClientException {

    private static final long serialVersionUID = 1L;

    private final ServiceAddress address;

    public ClientUnavailableException(ServiceAddress address) {
        // The message text is built from the address's own toString.
        super("client unavailable: " + address);
        this.address = address;
    }

    public ServiceAddress getAddress() {
        return address;
    }
}
