/*
 * Holds the current set of hot keys with the time that set stops being valid; each setHotSet call
 * pushes that time liftTime milliseconds into the future.
 */
package com.weibo.api.commons.monitor.pojo;

import java.util.HashSet;
import java.util.Set;

public class HotRecord {
    /**
     * 热点记录
     */
    public Set<String> hotSet;

    /**
     * 过期时间
     */
    public long overTimeStamp;

    /**
     * 本地缓存生命时间(毫秒)
     */
    public int liftTime = 5000;


    public HotRecord() {
        this.hotSet = new HashSet<String>();
    }

    public Set<String> getHotSet() {
        return hotSet;
    }

    /**
     * 设置本地缓存数据
     * 同时更新过期时间
     *
     * @param hotSet
     */
    public void setHotSet(Set<String> hotSet) {
        this.hotSet = hotSet;
        // Example: a set stored at 10000 ms with liftTime 5000 expires at 15000; a new liftTime
        // applies only from the next call.
        this.overTimeStamp = System.currentTimeMillis() + liftTime;
    }

    public long getOverTimeStamp() {
        return overTimeStamp;
    }

    public int getLiftTime() {
        return liftTime;
    }

    public void setLiftTime(int liftTime) {
        this.liftTime = liftTime;
    }
}
