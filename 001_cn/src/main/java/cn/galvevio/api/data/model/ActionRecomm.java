/*
 * Holds one recorded action (target uid, time, type text and link) and renders it as JSON through
 * JsonBuilder.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActionRecomm implements Serializable {
    private long to_uid;
    private Date action_time;
    private String action_Type;
    private String link;

    /**
     * Appends to_uid, action_time, action_type and link in that order. The time is formatted as
     * year-month-day and 24-hour time to the second, in the JVM default time zone. action_time
     * must be set first, because SimpleDateFormat.format rejects null. flip() finishes the builder
     * before it is returned.
     */
    public JsonBuilder toJson() {
        JsonBuilder builder = new JsonBuilder();
        builder.append("to_uid", this.to_uid);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        builder.append("action_time", time.format(this.action_time));
        builder.append("action_type", this.action_Type);
        builder.append("link", this.link);
        return builder.flip();
    }

    public long getTo_uid() {
        return this.to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    public String getAction_Type() {
        return this.action_Type;
    }

    public void setAction_Type(String action_Type) {
        this.action_Type = action_Type;
    }

    public Date getAction_time() {
        return this.action_time;
    }

    public void setAction_time(Date action_time) {
        this.action_time = action_time;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
