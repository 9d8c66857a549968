package com.weibo.oxeye;

/**
 * 服务的标识：名字、协议类型、版本。disco上以三者一同区分服务（名字和版本中不能有空格）。
 */
public class ServiceInfo {

    private final String name;
    private final ServiceType type;
    private final String version;

    public ServiceInfo(String name, ServiceType type, String version) {
        this.name = name;
        this.type = type;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public ServiceType getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ServiceInfo && toString().equals(obj.toString());
    }

    @Override
    public String toString() {
        return name + " " + type + " " + version;
    }
}
