/*
 * Encodes an update as seven arguments: service name, service type, version, AppInfo type, status,
 * host and port. Decoding accepts only that exact layout and rebuilds an AppInfo from it. The
 * appInfo passed to commandEncode needs service info, type, status and an address, since each is
 * read there. There is no reply payload, so the result methods return null.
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
 * {@link DiscoCommand#UPDATE} command
 * 
 * @see MessageCodec
 * @see DiscoCommand
 */
public final class UpdateMessageCodec implements MessageCodec<AppInfo, Void> {

    public CommandMessage commandEncode(AppInfo appInfo) {
        ServiceInfo serviceInfo = appInfo.getServiceInfo();
        ServiceAddress addr = appInfo.getAddress();
        CommandMessage cmd = new CommandMessage(DiscoCommand.UPDATE.name(),
            serviceInfo.getName(), serviceInfo.getType().toString(), serviceInfo.getVersion(),
            appInfo.getType().name(), appInfo.getStatus().name(), addr.getHost(), String
                .valueOf(addr.getPort()));
        return cmd;
    }

    public AppInfo commandDecode(CommandMessage commandMessage) {
        String[] paras = commandMessage.getArgs();
        // Any count other than seven returns null. The three enum fields are parsed with valueOf
        // and the port with Integer.valueOf, so bad text in any of them throws an exception
        // instead.
        if (paras.length != 7) { // there are 7 parameters
            return null;
        }

        // restore ServiceInfo
        AppInfo appInfo = new AppInfo();
        ServiceInfo serviceInfo = new ServiceInfo(paras[0], ServiceType.valueOf(paras[1]), paras[2]);
        appInfo.setServiceInfo(serviceInfo);

        // restore Type
        AppInfo.Type type = AppInfo.Type.valueOf(paras[3]);
        appInfo.setType(type);

        // status
        AppInfo.Status status = AppInfo.Status.valueOf(paras[4]);
        appInfo.setStatus(status);

        // restore ServiceAddress
        ServiceAddress addr = new ServiceAddress(paras[5], Integer.valueOf(paras[6]));
        appInfo.setAddress(addr);
        return appInfo;
    }

    public ResultMessage resultEncode(Void result) {
        return null;
    }

    public Void resultDecode(ResultMessage resultMessage) {
        return null;
    }
}
