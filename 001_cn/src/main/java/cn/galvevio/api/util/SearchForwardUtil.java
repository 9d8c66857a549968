/*
 * Builds small JSON message strings describing group membership, group info, remark and follow
 * events, plus a JSON array of per-user fan counts. Each method creates its own JsonBuilder,
 * appends fields in a fixed order and returns the flipped builder's text. The only shared state is
 * FORMAT, which turns a seconds timestamp into "yyyy-MM-dd HH:mm:ss" text in the JVM's default
 * time zone. Group messages carry an "act" code, follow messages an "action" word with "pushtime",
 * and remark messages neither.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 转发搜索
 *
 */
public class SearchForwardUtil {
    
    /**
     * The four group codes go into the "act" field: DU for generateGroupDeleteUserJSONMsg, CU for
     * generateGroupCreateUserJSONMsg, CG for both group-info create builders and DG for
     * generateGroupDeleteInfoJSONMsg.
     */
    private static final String GROUP_DELETE_USER = "DU";

    private static final String GROUP_CREATE_USER = "CU";

    private static final String GROUP_CREATE_INFO = "CG";

    private static final String GROUP_DELETE_INFO = "DG";

    /**
     * Sent as the "note" value by generateRemarkDeleteItemJSONMsg, so a delete message has the
     * same keys as a create message, only with an empty note.
     */
    private static final String REMARK_EMPTY_STR = "";
    
    /**
     * Values of the "action" field; the follow builders use "fromuid", "touid" and "pushtime"
     * keys, not the "uid" and "time" keys of the group builders.
     */
    private static final String USER_CREATE_ATTENTION = "add";
    
    private static final String USER_DELETE_ATTENTION = "del";
    /**
     * 将secs转成格式化时间字符串需要 借助于SimpleDateFormat
     * 需要注意多线程情况下：
     * 官方文档不保证format和parse的线程安全性
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
        // DateFormat.format(Date) routes through this overload, so every format call made by the
        // static builders is serialized on FORMAT.
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }
    };

    /**
     * fromUid goes under "uid" and toUid under "touid"; for example a timestamp of 60 becomes new
     * Date(60000), one minute after the epoch in local time.
     */
    public static String generateGroupDeleteUserJSONMsg(long fromUid, long toUid,long groupId ,
                                                        long timestamp) {

        JsonBuilder string = new JsonBuilder(128);
        string.append("uid", fromUid);
        string.append("touid", toUid);
        string.append("gid", groupId);
        // The timestamp is in seconds and is scaled to milliseconds for Date; formatting goes
        // through the shared FORMAT instance, which serializes its formatting calls.
        string.append("time", FORMAT.format(new Date(timestamp * 1000L)));
        string.append("act", GROUP_DELETE_USER);
        return string.flip().toString();
    }

    /**
     * Same fields and order as the delete variant; only the act code CU differs.
     */
    public static String generateGroupCreateUserJSONMsg(long fromUid, long toUid,long groupId ,
                                                        long timestamp) {
        JsonBuilder string = new JsonBuilder(128);
        string.append("uid", fromUid);
        string.append("touid", toUid);
        string.append("gid", groupId);
        string.append("time", FORMAT.format(new Date(timestamp * 1000L)));
        string.append("act", GROUP_CREATE_USER);
        return string.flip().toString();
    }

    /**
     * Group-info messages carry no "touid"; the fields are uid, gid, time and act CG.
     */
    public static String generateGroupCreateInfoJSONMsg(long fromUid, long groupId, long timestamp) {

        JsonBuilder string = new JsonBuilder(128);
        string.append("uid", fromUid);
        string.append("gid", groupId);
        string.append("time", FORMAT.format(new Date(timestamp * 1000L)));
        string.append("act", GROUP_CREATE_INFO);
        return string.flip().toString();
    }

    /**
     * Same as generateGroupCreateInfoJSONMsg with "gname" appended last; name is handed to
     * JsonBuilder as given.
     */
    public static String generateGroupCreateInfoJSONMsgWithName(long fromUid, long groupId,
                                                                       long timestamp, String name) {

        JsonBuilder string = new JsonBuilder(128);
        string.append("uid", fromUid);
        string.append("gid", groupId);
        string.append("time", FORMAT.format(new Date(timestamp * 1000L)));
        string.append("act", GROUP_CREATE_INFO);
        string.append("gname", name);
        return string.flip().toString();
    }

    /**
     * Mirrors generateGroupCreateInfoJSONMsg with act code DG.
     */
    public static String generateGroupDeleteInfoJSONMsg(long fromUid, long groupId, long timestamp) {

        JsonBuilder string = new JsonBuilder(128);
        string.append("uid", fromUid);
        string.append("gid", groupId);
        string.append("time", FORMAT.format(new Date(timestamp * 1000L)));
        string.append("act", GROUP_DELETE_INFO);
        return string.flip().toString();
    }

    /**
     * Remark messages use fromid, toid, note and time and carry no action code; remarkName is
     * passed on unchanged.
     */
    public static String generateRemarkCreateItemJSONMsg(long fromUid, long toUid, String remarkName,
                                                         long timestamp) {

        JsonBuilder string = new JsonBuilder(128);
        string.append("fromid", fromUid);
        string.append("toid", toUid);
        string.append("note", remarkName);
        string.append("time", FORMAT.format(new Date(timestamp * 1000L)));
        return string.flip().toString();
    }

    public static String generateRemarkDeleteItemJSONMsg(long fromUid, long toUid, long timestamp) {

        JsonBuilder string = new JsonBuilder(128);
        string.append("fromid", fromUid);
        string.append("toid", toUid);
        string.append("note", REMARK_EMPTY_STR);
        string.append("time", FORMAT.format(new Date(timestamp * 1000L)));
        return string.flip().toString();
    }

    /**
     * Follow message: fromuid, touid, action "add", then pushtime.
     */
    public static String generateUserCreateAttention(long fromUid, long toUid,  long timestamp) {

        JsonBuilder string = new JsonBuilder(128);
        string.append("fromuid", fromUid);
        string.append("touid", toUid);
        string.append("action", USER_CREATE_ATTENTION);
        string.append("pushtime", FORMAT.format(new Date(timestamp * 1000L)));
        return string.flip().toString();
    }
    
    /**
     * Same fields as generateUserCreateAttention, with action "del".
     */
    public static String generateUserDeleteAttention(long fromUid, long toUid,  long timestamp) {

        JsonBuilder string = new JsonBuilder(128);
        string.append("fromuid", fromUid);
        string.append("touid", toUid);
        string.append("action", USER_DELETE_ATTENTION);
        string.append("pushtime", FORMAT.format(new Date(timestamp * 1000L)));
        return string.flip().toString();
    }

    /**
     * Returns a JSON array text with one object per map entry; an empty map gives "[]", and
     * objects follow the map's own iteration order.
     */
    public static String generateUserChangeFansCount(Map<Long,Integer> map,long timestamp){
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        Iterator<Long> iterator = map.keySet().iterator();
        while(iterator.hasNext()){
            Long uid = iterator.next();

            // A key mapped to null is written with NUM 0.
            Integer count = map.get(uid);
            
            JsonBuilder string = new JsonBuilder(96);
            // A null key, allowed by HashMap, is written as UID 0.
            string.append("UID", uid == null ? 0L : uid.longValue());
            string.append("NUM", count == null ? 0 : count.intValue());
            // The same timestamp is formatted for every entry, so all objects share one PUSHTIME.
            string.append("PUSHTIME", FORMAT.format(new Date(timestamp * 1000L)));
            string.flip();
            
            sb.append(string.toString()).append(",");
        }
        // A length above 1 means at least one object followed "["; for two entries "[a,b," becomes
        // "[a,b" before "]" is added.
        if (sb.length()>1 && sb.toString().endsWith(",")) {
            sb.deleteCharAt(sb.length()-1);
        }
        
        sb.append("]");
        return sb.toString();
    }

    /**
     * 测试代码
     * @param args
     */
    public static void main(String[] args) {
        // map.get(3213L) prints null because that key is never put; the printed array order
        // follows HashMap iteration, not insertion.
        Map<Long,Integer> map = new HashMap<Long, Integer>();
        System.out.println(map.isEmpty());
        map.put(3234L, 43242);
        map.put(43242L, 53459);
        System.out.println(map.isEmpty());
        
        System.out.println(map.get(3213L));
        System.out.println(generateUserChangeFansCount(map, 23128120L));
    }
}
