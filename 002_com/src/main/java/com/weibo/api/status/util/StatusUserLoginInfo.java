/*
 * Chooses which id to record for a read or a log line when the caller is the fixed visitor uid or
 * not logged in, falling back on the client IP or visitor vid from the thread's request context.
 * Both context lookups return 0 when no context is present.
 */
package com.weibo.api.status.util;

import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.commons.util.ApiLogger;

/**
 * visitor userinfo Util
 */
public class StatusUserLoginInfo {

    public static long getIpUid() {
        long uid = 0L;
        RequestTraceContext requestContext = RequestTraceContext.get();
        if (requestContext != null) {
            uid =  requestContext.getUserIp();
            ApiLogger.debug("StatusUserLoginInfo visitor ip_str: "+ requestContext.getIp() +" ;ip_int: " + uid);
        }
        return uid;
    }

    public static long markIPUid(long ip_uid){
        if(ip_uid < 0){
            // A negative IP is read as an unsigned 32-bit number by keeping the low 31 bits and
            // setting bit 31; bit 35 is then set as a marker, e.g. -1 becomes 0xFFFFFFFF, then
            // 0x8FFFFFFFF.
            ip_uid = ip_uid & 2147483647L;
            ip_uid = ip_uid | 2147483648L;
        }
        return 1L << 35 | ip_uid;
    }

    public static long getVisitorVid() {
        long vid = 0L;
        RequestTraceContext requestContext = RequestTraceContext.get();
        if (requestContext != null) {
            vid = requestContext.getVisitorVid();
        }
        return vid;
    }

    public static boolean isVistor(long uid) {
        boolean reuslt = false;
        if (uid == 3655689037L) {
            reuslt = true;
        }
        return reuslt;
    }

    /**
     * 阅读用户，如果无登录获取的是IP
     * @param uid
     */
    public static long getReadUid(long uid) {
        // Unlike getLogRecordUid, the fixed visitor uid also maps to the raw, unmarked IP value
        // here.
        if (uid <= 0 || isVistor(uid)) {
            return getIpUid();
        }else {
            return uid;
        }
    }

    /**
     * 获取记录日志用的uid：访客取vid，未登录取标记后的ip uid
     * @param uid
     */
    public static long getLogRecordUid(long uid) {
        long result = uid;
        if (isVistor(uid)) {
            result = getVisitorVid();
        }else if(uid <= 0) {
            result = markIPUid(getIpUid());
        }
        return result;
    }

    public static long getLogRecordUidOnlyVistor(long uid) {
        long result = uid;
        if (isVistor(uid)) {
            result = getVisitorVid();
        }
        return result;
    }

}
