/*
 * Drives several NamingServiceClient instances together, one for each pull server address, or just
 * one built from the given config. start and close run on every client in list order. register and
 * unregister pair the service ids with the clients by position, so the id list must be the same
 * size as the client list.
 */
package com.weibo.vintage.client;

import com.weibo.vintage.exception.ExcepFactor;
import com.weibo.vintage.exception.VintageException;
import com.weibo.vintage.model.NamingServiceNode;
import com.weibo.vintage.model.VintageConfig;
import com.weibo.vintage.service.StatefulService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

//多个集群的命名服务client
public class NamingServiceExtClient implements StatefulService {

    /**
     * Clients are kept in the order of the server URLs, and that order is what pairs them with
     * service ids.
     */
    private List<NamingServiceClient> clientList = new ArrayList<NamingServiceClient>();

    //单集群列表
    public NamingServiceExtClient(VintageConfig config) {
        clientList.add(new NamingServiceClient(config));
    }

    //多集群列表
    public NamingServiceExtClient(VintageConfig config, List<String> serverUrls) {
        // Each URL gets its own cloned config with that address as the pull server. A blank URL
        // throws and stops the constructor; an empty URL list leaves no clients, so start returns
        // true and every register call is rejected.
        for (String serverUrl : serverUrls) {
            if (StringUtils.isBlank(serverUrl)) {
                throw new VintageException(ExcepFactor.E_SERVICE_ID_NOT_EXISTS);
            }
            VintageConfig newConfig = config.clone();
            newConfig.setPullServerAddress(serverUrl);
            clientList.add(new NamingServiceClient(newConfig));
        }
    }

    @Override
    public boolean start() {
        // Every client is started even after one fails; the result is true only if all of them
        // started.
        boolean isSuccess = true;
        for (NamingServiceClient client : clientList) {
            if (!client.start()) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    @Override
    public void close() {
        for (NamingServiceClient client : clientList) {
            client.close();
        }
    }

    public boolean register(List<String> serviceIds, String clusterId, NamingServiceNode node) throws VintageException {
        checkServiceIds(serviceIds);
        boolean isSuccess = true;
        // The i-th id goes to the i-th client: ids [a, b] with clients [c0, c1] register a on c0
        // and b on c1. A false result does not stop the loop, but an exception stops it, leaving
        // the later clients untouched.
        for (int i = 0; i < serviceIds.size(); i++) {
            String serviceId = serviceIds.get(i);
            if (!clientList.get(i).register(serviceId, clusterId, node)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    public boolean unregister(List<String> serviceIds, String clusterId, NamingServiceNode node) throws VintageException {
        checkServiceIds(serviceIds);
        boolean isSuccess = true;
        for (int i = 0; i < serviceIds.size(); i++) {
            String serviceId = serviceIds.get(i);
            if (!clientList.get(i).unregister(serviceId, clusterId, node)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    private void checkServiceIds(List<String> serviceIds) {
        // Null, empty and wrong-sized id lists all throw, which keeps the index loops above within
        // clientList.
        if (serviceIds == null || serviceIds.size() == 0 || serviceIds.size() != clientList.size()) {
            throw new VintageException(ExcepFactor.E_SERVICE_ID_NOT_EXISTS);
        }
    }

}
