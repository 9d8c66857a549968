package com.weibo.oxeye;

import com.weibo.oxeye.disco.AppInfo;
import com.weibo.oxeye.disco.DiscoConnection;
import com.weibo.oxeye.protocol.ConnectionListener;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thrift服务端的基类：tryRegister在port上以二进制协议（不分帧，与ThriftConnection一致）提供服务，
 * 并以SERVER在disco上登记 host:port；与disco的连接断开重连后再登记一次。
 */
public class ServerBase {

    private static final Logger log = LoggerFactory.getLogger(ServerBase.class);

    protected final ServiceAddress discoAddress;
    protected final ServiceInfo serviceInfo;
    private DiscoConnection disco;
    private TServer server;
    private ServiceAddress address;

    public ServerBase(ServiceAddress discoAddress, ServiceInfo serviceInfo) {
        this.discoAddress = discoAddress;
        this.serviceInfo = serviceInfo;
    }

    /**
     * 启动服务并登记到disco
     * 
     * @param host 登记的地址（客户端连接它）
     * @param port 服务端口
     * @throws OxeyeException 端口不能监听时
     */
    public synchronized void tryRegister(String host, Integer port, TProcessor processor) {
        if (server != null) {
            throw new OxeyeException("server of " + serviceInfo + " already started on " + address);
        }
        try {
            TServerSocket socket = new TServerSocket(port);
            server = new TThreadPoolServer(new TThreadPoolServer.Args(socket).processor(processor)
                    .protocolFactory(new TBinaryProtocol.Factory()));
        } catch (TTransportException e) {
            throw new OxeyeException(e);
        }
        address = new ServiceAddress(host, port);
        Thread serving = new Thread(new Runnable() {
            @Override
            public void run() {
                server.serve();
            }
        }, "oxeye-server-" + port);
        serving.start();
        log.info("oxeye server of " + serviceInfo + " serving on port " + port);

        disco = new DiscoConnection();
        disco.addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected() {
                synchronized (ServerBase.this) {
                    if (server != null) {
                        register();
                    }
                }
            }

            @Override
            public void onDisconnected() {
                log.warn("oxeye server of " + serviceInfo + " lost disco " + discoAddress);
            }
        });
        disco.connect(discoAddress);
    }

    private void register() {
        AppInfo appInfo = new AppInfo();
        appInfo.setType(AppInfo.Type.SERVER);
        appInfo.setServiceInfo(serviceInfo);
        appInfo.setAddress(address);
        appInfo.setStatus(AppInfo.Status.ONLINE);
        disco.register(appInfo);
    }

    /**
     * 在disco上把登记置为OFFLINE，停止服务
     */
    public synchronized void stop() {
        if (server != null) {
            AppInfo appInfo = new AppInfo();
            appInfo.setType(AppInfo.Type.SERVER);
            appInfo.setServiceInfo(serviceInfo);
            appInfo.setAddress(address);
            appInfo.setStatus(AppInfo.Status.OFFLINE);
            disco.update(appInfo);
            server.stop();
            server = null;
        }
    }

    public ServiceAddress getAddress() {
        return address;
    }
}
