/*
 * Mutable, serializable bag of options for a remind query. It holds the user, a uid batch, a group
 * id, a status type, a feature string and many boolean switches. Each field has a plain getter and
 * setter with no checks, and toString renders most of the fields as one line.
 */
package com.weibo.api.common.remind.module;

import java.io.Serializable;

public class RemindParameter implements Serializable{
    private static final long serialVersionUID = 490753991269228734L;
    private    long userId;
    /**
     * setUids and getUids store and return the same array reference, so later changes the caller
     * makes to that array show through here; need_backs is handled the same way.
     */
    private    long[] uids;
    private    long group_id;
    private    boolean withclosefriends;
    private    int status_type ;
    private    boolean trim_null;
    private    boolean with_bilateral_status;
    /**
     * Starts as the string "0" rather than null, so getFeature returns "0" until setFeature is
     * called.
     */
    private    String feature = "0";
    private    boolean with_settings;
    private    boolean with_friends_suggestions;
    private  boolean with_moments;
    private  long[] need_backs;
    private    boolean withReminding;
    private boolean withCommonCmt = false;
    private boolean withCommonAttitude = false;
    private boolean withPageGroup = false;

    private boolean withChatGroupNotice = false;

    public boolean isWithPageGroup() {
        return withPageGroup;
    }

    public void setWithPageGroup(boolean withPageGroup) {
        this.withPageGroup = withPageGroup;
    }

    public boolean isWithCommonCmt() {
        return withCommonCmt;
    }

    public void setWithCommonCmt(boolean withCommonCmt) {
        this.withCommonCmt = withCommonCmt;
    }

    public boolean isWithCommonAttitude() {
        return withCommonAttitude;
    }

    public void setWithCommonAttitude(boolean withCommonAttitude) {
        this.withCommonAttitude = withCommonAttitude;
    }

    public long getUserId() {
        return userId;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }
    public long[] getUids() {
        return uids;
    }
    public void setUids(long[] uids) {
        this.uids = uids;
    }
    public long getGroup_id() {
        return group_id;
    }
    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }
    public boolean isWithclosefriends() {
        return withclosefriends;
    }
    public void setWithclosefriends(boolean withclosefriends) {
        this.withclosefriends = withclosefriends;
    }
    public int getStatus_type() {
        return status_type;
    }
    public void setStatus_type(int status_type) {
        this.status_type = status_type;
    }
    public boolean isTrim_null() {
        return trim_null;
    }
    public void setTrim_null(boolean trim_null) {
        this.trim_null = trim_null;
    }
    public boolean isWith_bilateral_status() {
        return with_bilateral_status;
    }
    public void setWith_bilateral_status(boolean with_bilateral_status) {
        this.with_bilateral_status = with_bilateral_status;
    }
    public String getFeature() {
        return feature;
    }
    public void setFeature(String feature) {
        this.feature = feature;
    }
    public boolean isWith_settings() {
        return with_settings;
    }
    public void setWith_settings(boolean with_settings) {
        this.with_settings = with_settings;
    }
    public boolean isWith_friends_suggestions() {
        return with_friends_suggestions;
    }
    public void setWith_friends_suggestions(boolean with_friends_suggestions) {
        this.with_friends_suggestions = with_friends_suggestions;
    }
    public long[] getNeed_backs() {
        return need_backs;
    }
    public void setNeed_backs(long[] need_backs) {
        this.need_backs = need_backs;
    }
    public boolean isWith_moments() {
        return with_moments;
    }
    public void setWith_moments(boolean with_moments) {
        this.with_moments = with_moments;
    }
    public boolean isWithReminding() {
        return withReminding;
    }
    public void setWithReminding(boolean withReminding) {
        this.withReminding = withReminding;
    }

    public boolean isWithChatGroupNotice() {
        return withChatGroupNotice;
    }

    public void setWithChatGroupNotice(boolean withChatGroupNotice) {
        this.withChatGroupNotice = withChatGroupNotice;
    }

    @Override
    public String toString() {
        // The concatenation leaves out uids and withChatGroupNotice. need_backs is joined as the
        // array object, which prints its type and identity hash rather than its elements, and
        // feature prints as null if it was set to null.
        return "RemindParameter:[userId=" + userId + ",group_id=" + group_id + ",withclosefriends=" + withclosefriends
                + ",status_type=" + status_type + ",trim_null=" + trim_null + ",with_bilateral_status="
                + with_bilateral_status + ",feature=" + feature + ",with_settings=" + with_settings
                + ",with_friends_suggestions=" + with_friends_suggestions + ",need_backs=" + need_backs+ ",with_moments=" + with_moments
                + ",withReminding=" + withReminding
                + ",withCommonCmt=" + withCommonCmt + ",withCommonAttitude=" + withCommonAttitude+ ",withPageGroup=" + withPageGroup + "]";
    }
    
    
}
