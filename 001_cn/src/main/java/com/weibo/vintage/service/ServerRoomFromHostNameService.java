/*
 * Works out which server room this host is in, once, after Spring has set its properties.
 * setAvailableServerRooms supplies the allowed rooms as a comma-separated list. afterPropertiesSet
 * reads the host name, takes the fourth dash-separated segment with the regex, and keeps it only
 * if that segment is in the list. getServerRoom returns the result, which stays null when the host
 * name is blank, does not match, or names a room that is not listed.
 */
package com.weibo.vintage.service;

import com.weibo.vintage.utils.VintageLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.InitializingBean;

/**
 * @description 通过主机名区分机房
 */
public class ServerRoomFromHostNameService implements ServerRoomAwareService,InitializingBean{
    /** 正则匹配过滤主机名,主机名中第四段为机房 */
    private final static String HOST_NAME_PATTERN = "[0-9]*\\-[0-9]*\\-[0-9]*\\-([^\\-]*)\\-.*";
    /**
     * For example, "12-34-56-roomA-web01" matches, and group 1 captures "roomA".
     */
    private static Pattern pattern = Pattern.compile(HOST_NAME_PATTERN);
    /**
     * Stays null if the setter is never called or is given null. ArrayUtils.contains then returns
     * false, so no room is ever accepted.
     */
    protected String[] availableServerRooms;
    /**
     * Set to "unknown_server_room" only when the host name lookup fails. In the other failure
     * cases it stays null.
     */
    private String localServerRoom;
    //spring 设置属性后，对主机名进行过滤，设置当前服务器所在的机房
    @Override
    public void afterPropertiesSet() throws Exception {
        String hostName=null;
        try{
            hostName=getHostName();
        }catch(UnknownHostException e){
            localServerRoom="unknown_server_room";
            VintageLogger.error("Fail to parse hostname! ",e);
            return;
        }
        if (StringUtils.isNotBlank(hostName)) {
            Matcher matcher = pattern.matcher(hostName);
            if (matcher.find()) {
                String serverRoom = matcher.group(1);
                // Rooms are matched exactly and case-sensitively against the split list.
                if (ArrayUtils.contains(availableServerRooms, serverRoom)) {
                    localServerRoom = serverRoom;
                } else {
                    VintageLogger.warn("Local server room is not an available server room, availableServerRooms: " + ArrayUtils.toString(availableServerRooms) + ", serverRoom: "
                            + serverRoom);
                }
            } else {
                VintageLogger.warn("Host name does not match host name pattern, hostName: " + hostName);
            }
        } else {
            VintageLogger.warn("Host name is blank! hostName: " + hostName);
        }
    }
    
    @Override
    public String getServerRoom() {
        return localServerRoom;
    }
    
    /**
     * @param availableServerRooms 以“,”分割的机房s
     */
    public void setAvailableServerRooms(String availableServerRooms) {
        if (availableServerRooms != null) {
            // Entries are not trimmed, so "a, b" gives " b", and a host in room "b" would not
            // match.
            this.availableServerRooms=availableServerRooms.split(",");
        }
    }

    /**
     * Protected and overridable, so a subclass can supply the host name without using InetAddress.
     */
    protected String getHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

}
