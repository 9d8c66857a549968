package com.weibo.api.auth.whitelist;

import java.io.Serializable;

/**
 * An API group: a row of api_group_info. Kept in the remote cache, so it is serializable.
 */
public class ApiGroup implements Serializable {

    /**
     * Instances live in the remote cache; changing this or the fields makes cached copies
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String apiGroupName;
    private boolean white;
    private String description;

    public String getApiGroupName() {
        return apiGroupName;
    }

    public void setApiGroupName(String apiGroupName) {
        this.apiGroupName = apiGroupName;
    }

    public boolean isWhite() {
        return white;
    }

    public void setWhite(boolean white) {
        this.white = white;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
