/*
 * Builds the per-address clients for the AbstractClientFactory base, making each a PoolClient with
 * its own pool of connections, all produced by the one ConnectionCreator held here. The three
 * constructors differ only in the base-class setup they pass on (writer mode, hash strategy, or an
 * existing DiscoClient), and each rejects a null creator with NullPointerException.
 */
package com.weibo.oxeye.client;

import com.weibo.oxeye.ServiceAddress;
import com.weibo.oxeye.ServiceInfo;
import com.weibo.oxeye.disco.DiscoClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoolClientFactory <T> extends AbstractClientFactory<T>{

    private static final Logger log = LoggerFactory.getLogger(PoolClientFactory.class);
    private ConnectionCreator<T> connCreator; // Connection Factory

    public PoolClientFactory(Class<T> faceClass, ServiceInfo serviceInfo,
            ServiceAddress discoAddr,
            boolean multiWriter, ConnectionCreator<T> connCreator) {

    	super(faceClass, serviceInfo, discoAddr, multiWriter);
        if (connCreator == null) {
            throw new NullPointerException("connCreator");
        }

        this.connCreator = connCreator;
    }

    public PoolClientFactory(Class<T> faceClass, ServiceInfo serviceInfo, 
            ServiceAddress discoAddr,
            HashStrategy hashStrategy, ConnectionCreator<T> connCreator) {

    	super(faceClass, serviceInfo, discoAddr, hashStrategy);
        if (connCreator == null) {
            throw new NullPointerException("connCreator");
        }

        this.connCreator = connCreator;
    }
    
    /**
     * Package-private, so only code in this package can supply its own DiscoClient.
     */
    PoolClientFactory(Class<T> faceClass, ServiceInfo serviceInfo,
            DiscoClient discoClient, ServiceAddress discoAddr, boolean multiWriter, ConnectionCreator<T> connCreator){
        
        super(faceClass, serviceInfo, discoClient, discoAddr, multiWriter);
        if(connCreator == null)
            throw new NullPointerException("connCreator");
        this.connCreator = connCreator;
    }

    @Override
    protected Client<T> createClient(ServiceAddress address) {
        if (log.isDebugEnabled()) {
        	log.debug("create Pool Client:" + address);
        }
        // The short PoolClient constructor is used, so every pool gets the fixed defaults: 50
        // active, 10 idle, 3000 ms wait.
        return new PoolClient<T>(faceClass, address, connCreator);
    }

}
