/*
 * Picks the database and table for a message id. The database comes from the id's hash bucket, and
 * the table suffix comes from the time encoded in the id.
 */
package com.weibo.api.directmessage.storm.proc.dao;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.dm.dao.impl.AbstractShareStrategy;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 天级别分表
 */
public class DailyShareStrategy extends AbstractShareStrategy {

    @Override
    public String getDBName(long id) {
        if(shareDBCount == 1){
            return shareDBPrefix;
        }
        // Buckets are offset by one, so bucket 0 maps to the prefix followed by "1".
        return shareDBPrefix + (ApiUtil.getHash4split(id, shareDBCount) + 1);
    }

    @Override
    public String getTableSuffix(long id) {
        // Ids below this threshold get a null suffix instead of a date.
        if(id<3000000000000000l){
            return null;
        }
        // The id's time is scaled by 1000 into the milliseconds that Date expects. It is then
        // formatted as six digits, yyMMdd, in the JVM's default time zone.
        return longToTimeStr(UuidHelper.getTimeFromId(id)*1000l);
    }
    
    private String longToTimeStr(long time) {
        Date date = new Date(time);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
            return sdf.format(date);
        } catch (Exception e) {
            ApiLogger.error("DailyShareStrategy longToTimeStr error, time=" + time, e);
            throw e;
        }
    }
}
