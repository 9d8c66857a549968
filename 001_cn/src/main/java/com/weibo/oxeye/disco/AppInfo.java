/*
 * Mutable bean describing one application registered with disco: its role, the service it relates
 * to, its address, a connection id and an online status. Every field has a plain getter and setter
 * with no checks.
 */
package com.weibo.oxeye.disco;

import com.weibo.oxeye.ServiceAddress;
import com.weibo.oxeye.ServiceInfo;

/**
 * 在disco上登记的一个应用：提供服务的SERVER（带地址），或使用服务的CLIENT
 */
public class AppInfo {

    public enum Type {
        SERVER, CLIENT
    }

    /**
     * ONLINE：可用；OFFLINE：被隐藏或已断开
     */
    public enum Status {
        ONLINE, OFFLINE
    }

    /**
     * Nothing ties address to type here, so a CLIENT entry can still carry an address.
     */
    private Type type;
    private ServiceInfo serviceInfo;
    private ServiceAddress address;
    /** disco为每个连接分配的标识 */
    private String connId;
    /**
     * New instances start ONLINE; the other fields stay null until set.
     */
    private Status status = Status.ONLINE;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public ServiceAddress getAddress() {
        return address;
    }

    public void setAddress(ServiceAddress address) {
        this.address = address;
    }

    public String getConnId() {
        return connId;
    }

    public void setConnId(String connId) {
        this.connId = connId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, so partly filled instances can still be logged.
        return "AppInfo[" + type + " " + serviceInfo + " " + connId + " " + status + " " + address + "]";
    }
}
