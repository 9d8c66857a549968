/*
 * Holds a fixed table from host name to IP set, built from configuration strings. Each value is a
 * comma-separated list that becomes a set, and lookups return that set. Registering or removing
 * listeners does nothing, so the sets never change after setup.
 */
package com.weibo.api.commons.mcq;

import com.weibo.api.commons.config.ConfigListener;
import com.weibo.api.commons.config.ConfigManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class McqDefaultConfigManager implements ConfigManager<Set<String>> {

    private Map<String, Set<String>> configs = null;

    public void registerListener(String config, ConfigListener<Set<String>> listener) {
    }

    public void destroyListener(String config, ConfigListener<Set<String>> listener) {
    }

    /**
     * setConfigs must run first. A host missing from the table returns null.
     */
    public Set<String> initConfig(String config) {
        return configs.get(config);
    }

    /**
     * For example, "q" mapped to "a,b,a" becomes the set {a,b}; parts are not trimmed. The whole
     * table is built aside and then swapped in at once.
     */
    public void setConfigs(Map<String, String> configs) {
        Map<String, Set<String>> temp = new HashMap<String, Set<String>>();
        for (String key : configs.keySet()) {
            String value = configs.get(key);
            String[] ips = value.split(",");
            Set<String> ipsSet = new HashSet<String>(ips.length);
            for (String ip : ips) {
                ipsSet.add(ip);
            }
            temp.put(key, ipsSet);
        }
        this.configs = temp;
    }

    public Map<String, Set<String>> getConfigs() {
        return configs;
    }
}
