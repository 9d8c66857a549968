/*
 * Declares a registry of response descriptors. Entries are added under an explicit key or keyed by
 * their reason, then looked up singly by key or listed all together.
 */
package com.weibo.api.entity.response;

import com.weibo.api.enumerations.DataTypes;

import java.util.Collection;

public abstract class AbstractResponseModel<T> {

    /**
     * The last argument serves as both lookup key and description.
     */
    public abstract void addByReason(int statusCode, String aliasLabel, T protoModel,
                             DataTypes type, String desc);
    public abstract void add(String key, int statusCode, String aliasLabel, T protoModel,
                             DataTypes type, String desc);
    public abstract ResponseDescriptor getResponseDesc(String key);
    public abstract Collection<ResponseDescriptor> getAllResponseDescs();
}
