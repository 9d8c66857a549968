package com.weibo.api.client.balancer;

/**
 * A client (resourceClient) connected to one address (ip:port) of a balanced host name.
 */
public class Endpoint<R> {

    /**
     * Public and final, so callers read the client directly without a getter.
     */
    public final R resourceClient;

    private final String ip;

    private final int port;

    public Endpoint(R resourceClient, String ip, int port) {
        this.resourceClient = resourceClient;
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        // Shows only the address. The client is left out.
        return "Endpoint[" + ip + ":" + port + "]";
    }
}
