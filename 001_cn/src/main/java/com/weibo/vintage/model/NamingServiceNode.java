/*
 * A node's identity is its address alone. equals and hashCode ignore status and extInfo, so the
 * same address with a different status counts as the same set element.
 */
package com.weibo.vintage.model;

/**
 * 命名服务的一个节点：地址、状态和扩展信息。节点以地址区分。
 */
public class NamingServiceNode {

    private final EndpointAddress address;
    private NodeStatus status;
    private String extInfo;

    /**
     * Defaults to working, with no extra info.
     */
    public NamingServiceNode(EndpointAddress address) {
        this(address, NodeStatus.working, null);
    }

    public NamingServiceNode(EndpointAddress address, NodeStatus status, String extInfo) {
        this.address = address;
        this.status = status;
        this.extInfo = extInfo;
    }

    public EndpointAddress getAddress() {
        return address;
    }

    public NodeStatus getStatus() {
        return status;
    }

    public String getExtInfo() {
        return extInfo;
    }

    @Override
    public int hashCode() {
        // address must be non-null, since hashCode and equals call it directly.
        return address.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NamingServiceNode && address.equals(((NamingServiceNode) obj).address);
    }

    @Override
    public String toString() {
        return address + "(" + status + ")" + (extInfo == null ? "" : " " + extInfo);
    }
}
