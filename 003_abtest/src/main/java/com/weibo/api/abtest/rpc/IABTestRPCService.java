/*
 * Declares the remote service the client talks to: recording metrics in several variants, fetching
 * a user's encoded switch value, the user's whole experiment set and all experiment ids, and
 * checking or fetching named whitelists.
 */
package com.weibo.api.abtest.rpc;

import java.util.Map;
import java.util.Set;

/**
 * 描述:ABTestService接口
 * 
 */
public interface IABTestRPCService {

    // 01 record

    @Deprecated
    void recordNoSwitchMetric(long uid, String metricName, int inc);

    @Deprecated
    void recordNoSwitchMetric(long uid, String metricName, int inc, String caller);

    /**
     * The NoSwitch variants take a layerValue where recordMetric and recordMultiMetrics take a
     * caller; both forms also pass a flag.
     */
    void recordNoSwitchMetric(long uid, String metricName, int inc, String layerValue, int flag);

    void recordNoSwitchMultiMetric(long uid, Map<String, Integer> value, String layerValue, int flag);

    void recordMetric(long uid, String metricName, int inc, String caller, int flag);

    void recordMultiMetrics(long uid, Map<String, Integer> value, String caller, int flag);

    // 02 get switch
    /*************************************************************************
     * java的退化客户端向ABTestService发起请求，获得encode之后的switch value
     ************************************************************************/
    byte[] getSwitchValue(long uid, String name);

    // 02 get whole exp
    /*************************************************************************
     * java的退化客户端向ABTestService发起请求，获取该uid当前分到的exp全集
     ************************************************************************/
    byte[] getExp(long uid);

    // 02 get allexpids
    /*************************************************************************
     * java的退化客户端向ABTestService发起请求，获取所有实验id
     ************************************************************************/
    long[] getAllExpIds();

    // 03 get whitelist
    /*************************************************************************
     * java的退化客户端向ABTestService发起请求，获得是否在该名单之中
     ************************************************************************/
    boolean isWhitelistContains(String whitelistName, String value);

    /**
     * Returns the whole named list; AbstractABTestClient expects this from getWhitelist when it
     * fills its local cache on a miss.
     */
    Set<String> getWhitelist(String whitelistName);

    @Deprecated
    public Set<String> getPaladinWhiteListSet(String name, boolean refresh);
}
