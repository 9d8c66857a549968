package com.weibo.oxeye.client;

/**
 * 以类型参数标明所用服务接口（Thrift生成的Iface）的标记接口
 */
public interface BaseInterface<T> {
}
