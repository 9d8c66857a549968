package com.weibo.oxeye.disco;

import com.weibo.oxeye.ServiceInfo;
import com.weibo.oxeye.protocol.CommandMessage;

import java.util.List;

/**
 * remote interface to disco service(including DiscoServer and DiscoClient)
 * 
 */
public interface DiscoService {

    /**
     * @param serviceInfo the service info
     * @param isServer whether is the server
     * @return list of matching AppInfo
     */
    public List<AppInfo> lookup(ServiceInfo serviceInfo, boolean isServer);

    /**
     * to register the server to disco service
     * @param appInfo instance of the info to publish to disco
     * @return boolean value
     */
    public boolean register(AppInfo appInfo);

    /**
     * to hide a server instance
     * @param connId unique id of host
     * @return boolean value
     */
    public boolean remove(String connId);

    /**
     * to bring back a host for service
     * @param connId connId to indicates what instance to be brought back
     * @return boolean value
     */
    public boolean getBack(String connId);

    /**
     * to drop a host from Disco service
     * @param connId connId to indicates what instance to be removed from Disco
     * @return boolean value
     */
    public boolean purge(String connId);

    /**
     * forward a command message to sibling Disco Service Server, in order to setup
     * consistent registered Server information on all Disco Servers
     * @param cmd command message to forward
     */
    public void forwardToSibling(CommandMessage cmd);
}
