package com.weibo.oxeye;

/**
 * 服务地址 host:port
 */
public class ServiceAddress {

    private final String host;
    private final int port;

    public ServiceAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public ServiceAddress(String host, Integer port) {
        this(host, port.intValue());
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public int hashCode() {
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServiceAddress)) {
            return false;
        }
        ServiceAddress other = (ServiceAddress) obj;
        return port == other.port && (host == null ? other.host == null : host.equals(other.host));
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
