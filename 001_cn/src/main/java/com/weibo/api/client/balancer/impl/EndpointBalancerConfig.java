package com.weibo.api.client.balancer.impl;

/**
 * The balanced service: a host name, whose addresses each get endpoints, and the port.
 */
public class EndpointBalancerConfig {

    private String hostname;

    /**
     * Every address of the host name gets this same port.
     */
    private int port;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
