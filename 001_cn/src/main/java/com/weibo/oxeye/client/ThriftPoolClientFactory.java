/*
 * Pool client factory whose connections are Thrift ones: each constructor passes the parent a
 * ThriftConnectionCreator for the same interface class, so faceClass must be a generated Xxx$Iface
 * whose sibling Xxx$Client exists.
 */
package com.weibo.oxeye.client;

import com.weibo.oxeye.ServiceAddress;
import com.weibo.oxeye.ServiceInfo;
import com.weibo.oxeye.disco.DiscoClient;

public class ThriftPoolClientFactory<T> extends PoolClientFactory<T> {

    public ThriftPoolClientFactory(Class<T> faceClass, ServiceInfo serviceInfo,
            ServiceAddress discoAddr, boolean multiWriter) {

        super(faceClass, serviceInfo, discoAddr, multiWriter, new ThriftConnectionCreator<T>(faceClass));

    }

    public ThriftPoolClientFactory(Class<T> faceClass, ServiceInfo serviceInfo,
            ServiceAddress discoAddr, HashStrategy hashStrategy) {

        super(faceClass, serviceInfo, discoAddr, hashStrategy, new ThriftConnectionCreator<T>(faceClass));

    }
    
    /**
     * Package-private variant that reuses a given DiscoClient.
     */
    ThriftPoolClientFactory(Class<T> faceClass, ServiceInfo serviceInfo,
            DiscoClient discoClient, ServiceAddress discoAddr, boolean multiWriter){
        
        super(faceClass, serviceInfo, discoClient, discoAddr, multiWriter, new ThriftConnectionCreator<T>(faceClass));
    }

}
