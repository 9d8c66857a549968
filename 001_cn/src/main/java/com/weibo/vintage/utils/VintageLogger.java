/*
 * Static logging facade that prefixes each message with [vintage] and forwards it to ApiLogger.
 */
package com.weibo.vintage.utils;

import cn.galvevio.api.commons.util.ApiLogger;

/**
 * 命名/配置服务client的日志，经平台日志ApiLogger输出
 */
public class VintageLogger {

    private static final String PREFIX = "[vintage] ";

    public static void debug(Object msg) {
        // The guard skips building the prefixed string when debug is off.
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(PREFIX + msg);
        }
    }

    public static void info(Object msg) {
        ApiLogger.info(PREFIX + msg);
    }

    public static void warn(Object msg) {
        ApiLogger.warn(PREFIX + msg);
    }

    public static void error(Object msg, Throwable e) {
        ApiLogger.error(PREFIX + msg, e);
    }
}
