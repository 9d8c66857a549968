package com.weibo.oxeye.disco;

import com.weibo.oxeye.ServiceAddress;
import com.weibo.oxeye.protocol.CommandHandler;
import com.weibo.oxeye.protocol.ConnectionListener;

/**
 * Disco service client interface
 * 
 */
public interface DiscoClient extends DiscoService {

    /**
     * connect to disco service server
     * @param addr the disco server address
     */
    public void connect(ServiceAddress addr);

    /**
     * register a customized command processor to handle inbound command
     * 
     * @param handler CommandHandler instance
     */
    public void registerCommandHandler(CommandHandler handler);

    /**
     * add a connection state listener to monitor connection to Disco service
     * @param listener instance of ConnectionListener
     */
    public void addConnectionListener(ConnectionListener listener);
}
