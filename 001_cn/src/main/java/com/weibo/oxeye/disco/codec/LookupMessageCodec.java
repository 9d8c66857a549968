/*
 * Serializes lookup queries and their answers as space-separated text. A query carries four
 * arguments: service name, service type, version and the wanted AppInfo side. An answer has one
 * line per matching AppInfo with six fields, plus host and port when an address is set. Decoding
 * reverses that layout line by line and skips lines that are too short. Because fields are split
 * on single spaces and lines on newlines, no field value may contain either.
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

import java.util.ArrayList;
import java.util.List;

/**
 * implementation of {@link MessageCodec} for
 * {@link DiscoCommand#LOOKUP} command
 * 
 * @see MessageCodec
 * @see DiscoCommand
 */
public final class LookupMessageCodec implements MessageCodec<AppInfo, List<AppInfo>> {

    public CommandMessage commandEncode(AppInfo appInfo) {
        ServiceInfo serviceInfo = appInfo.getServiceInfo();
        AppInfo.Type type = appInfo.getType();

        CommandMessage cmd = new CommandMessage(DiscoCommand.LOOKUP.name(), serviceInfo.getName(),
            serviceInfo.getType().name(), serviceInfo.getVersion(), type.name());
        return cmd;
    }

    public AppInfo commandDecode(CommandMessage commandMessage) {
        String[] paras = commandMessage.getArgs();
        // Accepts only the four-argument layout that commandEncode produces; the enum names at
        // positions 1 and 3 are parsed with valueOf, which throws IllegalArgumentException on an
        // unknown name.
        if (paras.length != 4) { // there are 4 parameters
            return null;
        }

        // restore ServiceInfo
        AppInfo appInfo = new AppInfo();
        ServiceInfo serviceInfo = new ServiceInfo(paras[0], ServiceType.valueOf(paras[1]), paras[2]);
        appInfo.setServiceInfo(serviceInfo);

        // restore Type
        AppInfo.Type t = AppInfo.Type.valueOf(paras[3]);
        appInfo.setType(t);
        return appInfo;
    }

    public ResultMessage resultEncode(List<AppInfo> appInfos) {
        ResultMessage.ResultStatus status = ResultMessage.ResultStatus.OK;

        StringBuilder msg = new StringBuilder(32);
        for (AppInfo appInfo : appInfos) {
            ServiceInfo serviceInfo = appInfo.getServiceInfo();
            msg.append(serviceInfo.getName()).append(" ");
            msg.append(serviceInfo.getType()).append(" ");
            msg.append(serviceInfo.getVersion()).append(" ");
            msg.append(appInfo.getType().name()).append(" ");
            msg.append(appInfo.getConnId()).append(" ");
            msg.append(appInfo.getStatus().name()).append(" ");

            ServiceAddress addr = appInfo.getAddress();
            // Without an address, the line ends with the status and one trailing space. Split
            // drops the trailing empty token, so the line decodes as six fields; a line with an
            // address decodes as eight.
            if (addr != null) {
                msg.append(addr.getHost()).append(" ").append(addr.getPort());
            }
            msg.append("\n"); // the separator among different servers
        }
        ResultMessage res = new ResultMessage(status, msg.toString());
        return res;
    }

    public List<AppInfo> resultDecode(ResultMessage resultMessage) {
        // Trimming removes the final newline. An empty result then splits into one empty line,
        // which has fewer than six fields and is skipped, giving an empty list.
        List<AppInfo> list = new ArrayList<AppInfo>();

        // each AppInfo is separated with "\n"
        String[] lines = resultMessage.getResult().trim().split("\n");
        for (String line : lines) {
            String[] paras = line.split(" ");
            if (paras.length < 6) { // invalid response
                continue;
            }

            AppInfo appInfo = new AppInfo();
            // restore service info
            ServiceInfo serviceInfo = new ServiceInfo(paras[0], ServiceType.valueOf(paras[1]),
                paras[2]);
            appInfo.setServiceInfo(serviceInfo);

            // restore Type
            appInfo.setType(AppInfo.Type.valueOf(paras[3]));

            // restore connId
            appInfo.setConnId(paras[4]);

            appInfo.setStatus(AppInfo.Status.valueOf(paras[5]));
            // the ServiceAddress is optional
            if (paras.length == 8) {
                // The address is read only when exactly eight fields are present, so a seven-field
                // line gets no address; a non-numeric port throws NumberFormatException.
                ServiceAddress addr = new ServiceAddress(paras[6], Integer.valueOf(paras[7]));
                appInfo.setAddress(addr);
            }

            list.add(appInfo);
        }
        return list;
    }
}
