/*
 * Acts as the client side of the disco service by turning typed requests into command messages and
 * sending them over one CommandClient, which the constructor creates. Each request picks a
 * DiscoCommand, encodes its argument with that command's codec, sends it through execCommand, then
 * decodes or checks the reply. A transport failure comes back from execCommand as null, which
 * callers map to null or false. Connecting, inbound command handlers and connection listeners are
 * all delegated to the same CommandClient, so requests travel over whatever connection connect set
 * up.
 */
package com.weibo.oxeye.disco;

import com.weibo.oxeye.ServiceAddress;
import com.weibo.oxeye.ServiceInfo;
import com.weibo.oxeye.protocol.CommandClient;
import com.weibo.oxeye.protocol.CommandClientException;
import com.weibo.oxeye.protocol.CommandHandler;
import com.weibo.oxeye.protocol.CommandMessage;
import com.weibo.oxeye.protocol.ConnectionListener;
import com.weibo.oxeye.protocol.DefaultCommandClient;
import com.weibo.oxeye.protocol.ResultMessage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a proxy to Disco Service
 * 
 * 
 */
public class DiscoConnection implements DiscoClient {
    private static final Logger log = LoggerFactory.getLogger(DiscoConnection.class);

    private CommandClient cmdClient;

    public DiscoConnection() {
        cmdClient = new DefaultCommandClient(true);
    }

    public boolean isOK() {
        return cmdClient.isOk();
    }

    public void connect(ServiceAddress addr) {
        cmdClient.connect(addr.getHost(), addr.getPort());
    }

    /**
     * Sends one command and waits for the reply. A CommandClientException is logged and turned
     * into null, so every caller must check for null before using the result.
     */
    public ResultMessage execCommand(CommandMessage req) {
        try {
            return cmdClient.sendCommand(req);
        } catch (CommandClientException e) {
            log.warn("Cann't execute command " + req);
            log.warn("due to the exception: " + e.getMessage());
            return null;
        }
    }

    public void registerCommandHandler(CommandHandler handler) {
        cmdClient.registerCommandHandler(handler);
    }

    /**
     * Builds a query AppInfo holding only the service info and the wanted side: SERVER when
     * isServer is true, CLIENT otherwise. Returns null when the command could not be sent;
     * otherwise returns the decoded list, which is empty when the reply names no matches.
     */
    public List<AppInfo> lookup(ServiceInfo serviceInfo, boolean isServer) {
        AppInfo appInfo = new AppInfo();
        appInfo.setServiceInfo(serviceInfo);
        if (isServer) {
            appInfo.setType(AppInfo.Type.SERVER);
        } else {
            appInfo.setType(AppInfo.Type.CLIENT);
        }
        CommandMessage comm = DiscoCommand.LOOKUP.getMessageCodec().commandEncode(appInfo);
        ResultMessage res = execCommand(comm);
        if (res == null) {
            return null;
        }
        List<AppInfo> appInfoList = DiscoCommand.LOOKUP.getMessageCodec().resultDecode(res);
        return appInfoList;
    }

    public boolean register(AppInfo appInfo) {
        if (appInfo == null) {
            log
                    .warn("Can't register with Null appInfo. You can ignore this if you're using "
                        + "DiscoConnection with Null appInfo when constructing and intend to register by hand.");
            return false;
        }

        CommandMessage comm = DiscoCommand.REGISTER.getMessageCodec().commandEncode(appInfo);
        ResultMessage res = execCommand(comm);
        // A null reply means the send failed, and an ERROR status means the server rejected the
        // registration; both count as failure.
        if (res == null || res.getStatus() == ResultMessage.ResultStatus.ERROR) {
            log.warn("Cann't register due to " + res);
            return false;
        }

        log.info("Register successfully on " + appInfo);
        return true;
    }

    public void update(AppInfo appInfo) {
        if (appInfo == null) {
            log.warn("Can't update with Null appInfo.");
            return;
        }

        CommandMessage comm = DiscoCommand.UPDATE.getMessageCodec().commandEncode(appInfo);
        ResultMessage res = execCommand(comm);
        // Uses the same failure rules as register, but only logs them, since update returns
        // nothing.
        if (res == null || res.getStatus() == ResultMessage.ResultStatus.ERROR) {
            log.warn("Cann't update due to " + res);
            return;
        }

        log.info("Update successfully on " + appInfo);
    }

    public boolean remove(String connId) {
        return false;
    }

    public boolean getBack(String connId) {
        return false;
    }

    public boolean purge(String connId) {
        return false;
    }

    public void forwardToSibling(CommandMessage cmd) {
        // DO NOTHING due to it's a 'CLIENT'
    }

    public void addConnectionListener(ConnectionListener listener) {
        cmdClient.addConnectionListener(listener);
    }
}
