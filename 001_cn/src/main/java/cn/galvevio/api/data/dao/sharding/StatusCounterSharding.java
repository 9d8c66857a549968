/*
 * Maps a status id to a half-month counter table and to the JDBC template holding it. The table
 * name is a prefix chosen by counter type, then the id's yyMM, then "_15_", then "1" for days 1 to
 * 15 or "2" for later days. The date is read from the id in one of four ways picked by its digit
 * count and leading digit. Database choice ignores the id and always looks up one fixed key in the
 * injected map.
 */
package cn.galvevio.api.data.dao.sharding;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.storage.StorageAble;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class StatusCounterSharding {

    public static final String COUNTER_COMMENT_PREFIX = "count_4_";
    public static final String COUNTER_RT_PREFIX = "count_3_";
    public static final String COUNTER_MID_FIX = "_15_";
    public static final String COUNTER_MONTH_1 = "1";
    public static final String COUNTER_MONTH_2 = "2";

    /**
     * The only database key used; getShardingDB returns it for every id.
     */
    private final String DATABASE_YEAR = "2012";


    private Map<String, JdbcTemplate> mysqlClient;

    public void setMysqlClient(Map<String, JdbcTemplate> mysqlClient) {
        this.mysqlClient = mysqlClient;
    }

    private String getShardingDB(long key){
        return DATABASE_YEAR;
    }
    /**
     * @param key  status_id
     * @param type count type comment/rt
     * @return table name
     */

    public String getTable(long key,StorageAble.Type type) {
        String suffix = getTableSuffix(key);
        return getTablePrefix(type) + suffix;
    }

    /**
     * Returns null when the injected map has no entry for the key, so callers must check before
     * querying.
     */
    public JdbcTemplate getMysqlClient(long key){
        String db = getShardingDB(key);
        if(mysqlClient.containsKey(db)){
            return mysqlClient.get(db);
        }
        else{
            ApiLogger.error("counter database not existed, key "+key);
            return null;
        }
    }

    /**
     * Any type other than comment or rt is logged and yields an empty prefix, so getTable then
     * returns the bare suffix.
     */
    private String getTablePrefix(StorageAble.Type t) {
        if (t == StorageAble.Type.counter_status_comment)
            return StatusCounterSharding.COUNTER_COMMENT_PREFIX;
        else if (t == StorageAble.Type.counter_status_rt)
            return StatusCounterSharding.COUNTER_RT_PREFIX;
        else{
            ApiLogger.error("only supported comment and rt , type " + t);
            return "";
        }
    }

    /**
     * Example: a date "130517" gives yyMM "1305" and day 17, which is above 15, so the suffix is
     * "1305_15_2"; with the comment prefix the table is "count_4_1305_15_2".
     */
    private String getTableSuffix(long mid){
        String date = getTime(mid);
        String yyMM = date.substring(0,4);
        int day = getDay(date);

        String index = day<=15?COUNTER_MONTH_1:COUNTER_MONTH_2;
        return yyMM +COUNTER_MID_FIX+ index;
    }

    // returns the id's date as yyMMdd
    private static String getTime(long mid) {

        String mids = String.valueOf(mid);
        // Sixteen-digit ids starting with 3 or 4 carry a time that UuidHelper extracts in seconds,
        // hence the multiply by 1000 for Date.
        if (mids.length() == 16 && (mids.startsWith("3") || mids.startsWith("4"))) {
            long time = UuidHelper.getTimeFromId(Long.parseLong(mids));
            Date date = new Date(time * 1000);
            return formatDate(date);
        } else if (mids.length() == 19 && mids.startsWith("5")) {
            // seconds are kept in the high 32 bits
            long time = Util.convertLong(mids) >> 32;
            Date date = new Date(time * 1000);
            return formatDate(date);
        } else if (mids.startsWith("1")) {
            // For ids starting with 1, the six digits after that first one are read directly as
            // yyMMdd.
            return mids.substring(1, 7);
        } else {            
            // Every other id skips its first three digits and reads the next six as yyMMdd; an id
            // shorter than nine digits throws StringIndexOutOfBoundsException.
            return mids.substring(3, 9);
        }
    }

    /**
     * Reads the dd part of a yyMMdd string; "05" becomes "5" and then 5.
     */
    private static int getDay(String date) {
        String day = date.substring(4, 6);
        if(day.startsWith("0"))
            day = day.substring(1,2);
        return Integer.parseInt(day);
    }

    public static String formatDate(Date date) {
        // A new SimpleDateFormat per call, since one instance must not be shared across threads;
        // it formats in the JVM's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
        return dateFormat.format(date);
    }

    /**
     * Traces the suffix for one id: it has 18 digits and starts with 2, so the last branch reads
     * "100923", giving yyMM "1009" and day 23, which prints "1009_15_2".
     */
    public static void main(String[] args) {
        long mid = 231100923273154103l;
        String date = getTime(mid);
        String yyMM = date.substring(0,4);
        int day = getDay(date);

        String index = day<=15?COUNTER_MONTH_1:COUNTER_MONTH_2;
        System.out.println(yyMM + COUNTER_MID_FIX + index);
    }
}
