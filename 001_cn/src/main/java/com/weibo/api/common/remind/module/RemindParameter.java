/*
 * Carries the options for a remind unread-count request as one serializable bean, with a getter
 * and setter per field and a toString that lists every field. It is the argument type of the
 * single-parameter getRemindUnreadCountV5 overload in RemindCountRPCService. Values are stored
 * exactly as given, since no setter checks or converts its input.
 */
package com.weibo.api.common.remind.module;

import java.io.Serializable;

public class RemindParameter implements Serializable {

    /**
     * Fixed so that serialized forms stay compatible when fields are added; renaming or retyping a
     * field still loses its value on deserialization.
     */
    private static final long serialVersionUID = 490753991269228734L;
    /**
     * Fields left unset keep Java defaults: 0 for the ids and status_type, false for the flags and
     * null for need_backs.
     */
    private long userId;
    private long group_id;
    private boolean withclosefriends;
    private int status_type;
    private boolean trim_null;
    private boolean with_bilateral_status;
    /**
     * feature is the only field that starts with a non-default value, the string "0"; calling
     * setFeature with null replaces it.
     */
    private String feature = "0";
    private boolean with_settings;
    private boolean with_friends_suggestions;
    private long[] need_backs;
    private boolean with_moments;
    private boolean withReminding;
    /**
     * These three are set to false explicitly, which matches the value Java would assign anyway.
     */
    private boolean withCommonCmt = false;
    private boolean withCommonAttitude = false;
    private boolean withPageGroup = false;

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

    /**
     * Stores the caller's array itself, and the getter hands back that same array, so later
     * changes made through either reference show up in the other.
     */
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

    @Override
    public String toString() {
        // need_backs is concatenated as an array reference, so its elements do not appear in the
        // text, and a null array prints as null.
        return "RemindParameter:[userId=" + userId + ",group_id=" + group_id + ",withclosefriends=" + withclosefriends
                + ",status_type=" + status_type + ",trim_null=" + trim_null + ",with_bilateral_status=" + with_bilateral_status
                + ",feature=" + feature + ",with_settings=" + with_settings + ",with_friends_suggestions=" + with_friends_suggestions
                + ",need_backs=" + need_backs + ",with_moments=" + with_moments + ",withReminding=" + withReminding + ",withCommonCmt=" + withCommonCmt + ",withCommonAttitude=" + withCommonAttitude + ",withPageGroup=" + withPageGroup + "]";
    }
}
