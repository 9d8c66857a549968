/*
 * Builds a JSON message about a change in a user's fan count, holding the uid, count, a yyyy-MM-dd
 * day and the user level.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdminForwardUtil {

    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public static String generateFansCountChangeJSONMsg(long fromUid, int count, int userlevel, long timestamp) {
        JsonBuilder string = new JsonBuilder(128);
        string.append("uid", fromUid);
        string.append("count", count);
        String date;
        // SimpleDateFormat is not thread-safe, so the shared instance is locked while it formats.
        // The timestamp is in seconds, hence the multiplication by 1000.
        synchronized (format) {
            date = format.format(new Date(timestamp*1000));
        }
        string.append("date", date);
        string.append("userlevel", userlevel);
        return string.flip().toString();
    }
}
