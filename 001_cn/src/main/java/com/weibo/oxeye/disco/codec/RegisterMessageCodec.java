/*
 * Encodes a registration with the AppInfo type as the first argument, followed by service name,
 * service type and version. A SERVER also adds host and port, giving six arguments for a server
 * and four for a client. Decoding reverses this and rejects a SERVER registration that lacks its
 * address. The reply carries no payload, so the result methods return null.
 */
package com.weibo.oxeye.disco.codec;

import com.weibo.oxeye.ServiceAddress;
import com.weibo.oxeye.ServiceInfo;
import com.weibo.oxeye.ServiceType;
import com.weibo.oxeye.disco.AppInfo;
import com.weibo.oxeye.disco.DiscoCommand;
import com.weibo.oxeye.disco.MessageCodec;
import com.weibo.oxeye.protocol.CommandMessage;
import com.weibo.oxeye.protocol.ResultMessage;

/**
 * implementation of {@link MessageCodec} for
 * {@link DiscoCommand#REGISTER} command
 * 
 * @see MessageCodec
 * @see DiscoCommand
 */
public final class RegisterMessageCodec implements MessageCodec<AppInfo, Void> {

    public CommandMessage commandEncode(AppInfo appInfo) {
        ServiceInfo myInfo = appInfo.getServiceInfo();
        CommandMessage msg = null;
        // A SERVER AppInfo must carry an address, since its host and port are read here; every
        // other type is sent without an address.
        switch (appInfo.getType()) {
        case SERVER:
            ServiceAddress myAddr = appInfo.getAddress();
            msg = new CommandMessage(DiscoCommand.REGISTER.name(), appInfo.getType().name(),
                myInfo.getName(), myInfo.getType().toString(), myInfo.getVersion(), myAddr
                    .getHost(), String.valueOf(myAddr.getPort()));
            break;
        case CLIENT:
        default:
            msg = new CommandMessage(DiscoCommand.REGISTER.name(), appInfo.getType().name(),
                myInfo.getName(), myInfo.getType().toString(), myInfo.getVersion());
            break;
        }

        return msg;
    }

    public AppInfo commandDecode(CommandMessage commandMessage) {
        String[] paras = commandMessage.getArgs();
        if (paras.length < 1) { // at least it should contains Type field
            return null;
        }

        AppInfo appInfo = new AppInfo();
        AppInfo.Type t = AppInfo.Type.valueOf(paras[0]);
        appInfo.setType(t);
        switch (t) {
        case SERVER:
        case CLIENT:
            // Fewer than four arguments leaves the service info unset rather than failing, so a
            // client registration with only its type still decodes.
            if (paras.length < 4) {
                break;
            }

            // read server/client info
            ServiceInfo serviceInfo = new ServiceInfo(paras[1], ServiceType.valueOf(paras[2]),
                paras[3]);
            appInfo.setServiceInfo(serviceInfo);
            break;
        default:
            break;
        }

        if (t.equals(AppInfo.Type.SERVER)) {
            // For example, SERVER with four arguments returns null, while SERVER with six gives an
            // AppInfo with both service info and address.
            if (paras.length < 6) {
                return null;
            }

            ServiceAddress addr = new ServiceAddress(paras[4], Integer.valueOf(paras[5]));
            appInfo.setAddress(addr);
        }
        return appInfo;
    }

    public ResultMessage resultEncode(Void result) {
        return null;
    }

    public Void resultDecode(ResultMessage resultMessage) {
        return null;
    }
}
