/*
 * Turns a uid into an object id by prefixing "1042:", and parseUid reverses it, returning -1 when
 * the prefix is missing or nothing follows it.
 */
package cn.galvevio.api.wbobject;

import cn.galvevio.api.commons.util.Util;

public class ActionUtil {
    public static String convertUid2Oid(long uid) {
        return "1042:" + uid;
    }

    public static long parseUid(String uidObjectId) {
        if (uidObjectId.startsWith("1042:") && uidObjectId.length() > 5) {
            return Util.convertLong(uidObjectId.split(":")[1], -1L);
        }
        return -1L;
    }
}
