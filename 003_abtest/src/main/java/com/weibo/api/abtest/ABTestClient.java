/*
 * Declares what application code calls for A/B testing: recording one or several metric values for
 * a user, reading a user's switch value as a string, boolean or int, and checking or fetching
 * named whitelists, optionally through a local cache.
 */
package com.weibo.api.abtest;

import java.util.Map;
import java.util.Set;

public interface ABTestClient {

    // 01 record
    void recordMetric(long uid, String metricName, int value);

    // 01_2 record multi
    void recordMultiMetrics(long uid, Map<String, Integer> metrics);

    // 02 get switch
    String getStringSwitch(long uid, String deltaName);

    boolean getBooleanSwitch(long uid, String deltaName);

    int getIntSwitch(long uid, String deltaName);

    /**
     * The two-argument getters above pair with these overloads; AbstractABTestClient fills in an
     * empty string, false and 0 as their defaults.
     */
    String getStringSwitch(long uid, String deltaName, String defaultValue);

    boolean getBooleanSwitch(long uid, String deltaName, boolean defaultValue);

    int getIntSwitch(long uid, String deltaName, int defaultValue);

    // 03 get whitelist
    boolean isWhitelistContains(String whitelistName, String value);

    /**
     * When useLocalcache is false, AbstractABTestClient answers with a direct remote check and
     * never reads or fills the cache.
     */
    boolean isWhitelistContains(String whitelistName, String value, boolean useLocalcache);

    Set<String> getWhitelist(String whitelistName);

    boolean isEnableWhitelistLocalcache();

    void setEnableWhitelistLocalcache(boolean val);

}
