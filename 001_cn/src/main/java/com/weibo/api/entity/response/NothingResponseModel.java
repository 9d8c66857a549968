/*
 * A no-op response model: every add is discarded and both lookups return null, so callers must
 * check for null.
 */
package com.weibo.api.entity.response;

import com.weibo.api.enumerations.DataTypes;

import java.util.Collection;

public class NothingResponseModel extends AbstractResponseModel {

    public void addByReason(int statusCode, String aliasLabel, Object Result,
                             DataTypes type, String reason) {
        return;
    }
    public void add(String key, int statusCode, String aliasLabel, Object Result,
                             DataTypes type, String reason) {
        return;
    }
    public ResponseDescriptor getResponseDesc(String key) {
        return null;
    }
    /**
     * Returns null rather than an empty collection, so iterating the result directly throws
     * NullPointerException.
     */
    public Collection getAllResponseDescs() {
        return null;
    }


}
