package com.weibo.api.auth.whitelist;

import java.io.Serializable;

/**
 * One whitelist entry: a row of white_list. The ip field holds an IP address, or a uid, appkey or
 * other text in the groups that list those. time is when the entry was added, in milliseconds.
 * Lists of entries are kept in the remote cache, so it is serializable.
 */
public class WhiteIP implements Serializable {

    /**
     * Lists of these live in the remote cache; changing this or the fields makes cached lists
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String apiGroupName;
    /**
     * Not always an address: in some groups this holds a uid, appkey or other text.
     */
    private String ip;
    /**
     * Milliseconds, when the entry was added.
     */
    private long time;
    private String description;
    private String contact;

    public String getApiGroupName() {
        return apiGroupName;
    }

    public void setApiGroupName(String apiGroupName) {
        this.apiGroupName = apiGroupName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

}
