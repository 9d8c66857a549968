package com.weibo.oxeye.client;

import com.weibo.oxeye.ServiceAddress;
import com.weibo.oxeye.ServiceInfo;
import com.weibo.oxeye.client.handler.UpdateCommandHandler;
import com.weibo.oxeye.disco.AppInfo;
import com.weibo.oxeye.disco.DiscoClient;
import com.weibo.oxeye.disco.DiscoConnection;
import com.weibo.oxeye.protocol.ConnectionListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 经disco发现服务地址的客户端工厂：首次取客户端时连接disco，以CLIENT登记（之后disco推来的地址变更由
 * UpdateCommandHandler交给updateServiceAddress），查找该服务的全部SERVER，为每个在线地址建一个Client。
 * getProxy的代理每次调用选一个地址：有HashStrategy时按调用参数选，否则轮流；某地址取不到连接时换下一个。
 * multiWriter时返回void的方法（写）调用全部地址。
 */
public abstract class AbstractClientFactory<T> implements CommandDelegate {

    private static final Logger log = LoggerFactory.getLogger(AbstractClientFactory.class);

    protected final Class<T> faceClass;
    protected final ServiceInfo serviceInfo;
    private final DiscoClient discoClient;
    private final ServiceAddress discoAddr;
    private final boolean multiWriter;
    private final HashStrategy hashStrategy;
    private final CopyOnWriteArrayList<Client<T>> clients = new CopyOnWriteArrayList<Client<T>>();
    private final AtomicInteger next = new AtomicInteger();
    private boolean started;

    public AbstractClientFactory(Class<T> faceClass, ServiceInfo serviceInfo, ServiceAddress discoAddr,
            boolean multiWriter) {
        this(faceClass, serviceInfo, new DiscoConnection(), discoAddr, multiWriter, null);
    }

    public AbstractClientFactory(Class<T> faceClass, ServiceInfo serviceInfo, ServiceAddress discoAddr,
            HashStrategy hashStrategy) {
        this(faceClass, serviceInfo, new DiscoConnection(), discoAddr, false, hashStrategy);
    }

    AbstractClientFactory(Class<T> faceClass, ServiceInfo serviceInfo, DiscoClient discoClient,
            ServiceAddress discoAddr, boolean multiWriter) {
        this(faceClass, serviceInfo, discoClient, discoAddr, multiWriter, null);
    }

    private AbstractClientFactory(Class<T> faceClass, ServiceInfo serviceInfo, DiscoClient discoClient,
            ServiceAddress discoAddr, boolean multiWriter, HashStrategy hashStrategy) {
        this.faceClass = faceClass;
        this.serviceInfo = serviceInfo;
        this.discoClient = discoClient;
        this.discoAddr = discoAddr;
        this.multiWriter = multiWriter;
        this.hashStrategy = hashStrategy;
    }

    /**
     * 为一个服务地址建客户端
     */
    protected abstract Client<T> createClient(ServiceAddress address);

    /**
     * @return 调用该服务的代理，可多线程共用
     */
    @SuppressWarnings("unchecked")
    public T getProxy() {
        start();
        return (T) Proxy.newProxyInstance(faceClass.getClassLoader(), new Class[] { faceClass },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(AbstractClientFactory.this, args);
                        }
                        if (multiWriter && method.getReturnType() == void.class) {
                            Throwable error = null;
                            for (Client<T> client : getClients()) {
                                try {
                                    method.invoke(client.getProxy(), args);
                                } catch (java.lang.reflect.InvocationTargetException e) {
                                    log.warn("oxeye " + client.getServiceAddress() + " write failed", e.getCause());
                                    if (error == null) {
                                        error = e.getCause();
                                    }
                                }
                            }
                            if (error != null) {
                                throw error;
                            }
                            return null;
                        }
                        return invokeOne(method, args);
                    }
                });
    }

    private Object invokeOne(Method method, Object[] args) throws Throwable {
        List<Client<T>> list = getClients();
        int start = hashStrategy != null ? hashStrategy.select(args, list.size()) : next.getAndIncrement();
        for (int i = 0; i < list.size(); i++) {
            Client<T> client = list.get(((start + i) % list.size() + list.size()) % list.size());
            try {
                return method.invoke(client.getProxy(), args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                if (!(e.getCause() instanceof ClientUnavailableException)) {
                    throw e.getCause();
                }
                log.warn("oxeye " + client.getServiceAddress() + " unavailable, try the next server");
            }
        }
        throw new ClientUnavailableException(list.get(0).getServiceAddress());
    }

    /**
     * @return 当前在线的全部服务地址的客户端
     * @throws OxeyeClientException 没有在线的服务地址时
     */
    public List<Client<T>> getClients() {
        start();
        List<Client<T>> list = new ArrayList<Client<T>>(clients);
        if (list.isEmpty()) {
            throw new OxeyeClientException("no server of " + serviceInfo + " found on disco " + discoAddr);
        }
        return list;
    }

    private synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        discoClient.registerCommandHandler(new UpdateCommandHandler(this));
        discoClient.addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected() {
                refresh();
            }

            @Override
            public void onDisconnected() {
            }
        });
        discoClient.connect(discoAddr);
        refresh();
    }

    /**
     * 以CLIENT登记（以收到地址变更），并按disco上的SERVER列表重建客户端
     */
    private synchronized void refresh() {
        AppInfo me = new AppInfo();
        me.setType(AppInfo.Type.CLIENT);
        me.setServiceInfo(serviceInfo);
        discoClient.register(me);
        List<AppInfo> servers = discoClient.lookup(serviceInfo, true);
        if (servers == null) {
            log.warn("oxeye lookup of " + serviceInfo + " on disco " + discoAddr + " failed");
            return;
        }
        Set<ServiceAddress> online = new HashSet<ServiceAddress>();
        for (AppInfo server : servers) {
            if (server.getAddress() != null && server.getStatus() == AppInfo.Status.ONLINE) {
                online.add(server.getAddress());
            }
        }
        for (Client<T> client : clients) {
            if (!online.remove(client.getServiceAddress())) {
                removeClient(client.getServiceAddress());
            }
        }
        for (ServiceAddress address : online) {
            addClient(address);
        }
    }

    @Override
    public synchronized void updateServiceAddress(AppInfo appInfo) {
        if (appInfo == null || appInfo.getType() != AppInfo.Type.SERVER || appInfo.getAddress() == null
                || !serviceInfo.equals(appInfo.getServiceInfo())) {
            return;
        }
        log.info("oxeye update " + appInfo);
        if (appInfo.getStatus() == AppInfo.Status.ONLINE) {
            addClient(appInfo.getAddress());
        } else {
            removeClient(appInfo.getAddress());
        }
    }

    private void addClient(ServiceAddress address) {
        for (Client<T> client : clients) {
            if (client.getServiceAddress().equals(address)) {
                return;
            }
        }
        clients.add(createClient(address));
    }

    private void removeClient(ServiceAddress address) {
        for (Client<T> client : clients) {
            if (client.getServiceAddress().equals(address)) {
                clients.remove(client);
                client.close();
            }
        }
    }

    public boolean isMultiWriter() {
        return multiWriter;
    }

    /**
     * 关闭全部客户端
     */
    public synchronized void close() {
        for (Client<T> client : clients) {
            client.close();
        }
        clients.clear();
    }
}
