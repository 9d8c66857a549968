/*
 * Immutable host and port pair used as a value key; equality compares the port and the host, and
 * two null hosts count as equal.
 */
package com.weibo.vintage.model;

/**
 * 节点地址 host:port
 */
public class EndpointAddress {

    private final String host;
    private final int port;

    public EndpointAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public int hashCode() {
        // Consistent with equals; a null host hashes as 0, so null:80 hashes to 80.
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EndpointAddress)) {
            return false;
        }
        EndpointAddress other = (EndpointAddress) obj;
        return port == other.port && (host == null ? other.host == null : host.equals(other.host));
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
