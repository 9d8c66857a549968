/*
 * Writes one space-separated line to the "profile" log4j logger: tag, success flag, time, message.
 */
package com.weibo.api.profile;

import org.apache.log4j.Logger;

public class ProfileLog {

    private static final Logger log = Logger.getLogger("profile");

    public static void log(String tag, boolean success, long time, String msg) {
        log.info(tag + " " + success + " " + time + " " + msg);
    }
}
