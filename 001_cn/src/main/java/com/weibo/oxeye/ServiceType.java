package com.weibo.oxeye;

/**
 * 服务的协议类型
 */
public enum ServiceType {
    THRIFT, HTTP
}
