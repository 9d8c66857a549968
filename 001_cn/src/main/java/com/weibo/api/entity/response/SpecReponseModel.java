/*
 * Stores response descriptors in a ConcurrentHashMap so several threads can add and read entries.
 * A later add with the same key replaces the earlier descriptor.
 */
package com.weibo.api.entity.response;

import com.weibo.api.enumerations.DataTypes;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpecReponseModel extends AbstractResponseModel {

    private Map<String, ResponseDescriptor> respMap = new ConcurrentHashMap<String, ResponseDescriptor>();

    public void addByReason(int statusCode, String aliasLabel, Object Result,
                             DataTypes type, String reason) {
        // The reason string is both the key and the description; a null reason makes
        // ConcurrentHashMap throw NullPointerException.
        respMap.put(reason, new ResponseDescriptor(statusCode, aliasLabel,
                Result, type, reason));
    }
    public void add(String key, int statusCode, String aliasLabel, Object Result,
                             DataTypes type, String desc) {
        respMap.put(key, new ResponseDescriptor(statusCode, aliasLabel,
                Result, type, desc));
    }
    public ResponseDescriptor getResponseDesc(String key) {
        return respMap.get(key);
    }
    public Collection getAllResponseDescs() {
        // Returns a live view of the map's values with no defined order, so later adds show up in
        // it.
        return respMap.values();
    }


}
