/*
 * Routes auth log lines to info or debug level through ApiLogger, picked by the property
 * auth.log.debug.
 */
package com.weibo.api.auth.util;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ApiEnv;

/**
 * 访问控制日志。
 * 
 * <pre>
 * 可以通过属性控制输出级别。
 * {@code
 * auth.log.debug=debug    // 默认为debug，如果配置为info，则以info级别输出日志。
 * }
 * 
 * </pre>
 * 
 */

public class AuthLogger {

    private static String AUTH_LOG_DEBUG = "auth.log.debug";
    /**
     * Read once when the class loads, so changing the property later has no effect until a
     * restart.
     */
    private static String authLoggerDebug = ApiEnv.getProperty(AUTH_LOG_DEBUG, "debug");

    /**
     * 输出日志
     * 
     * @param logInfo
     */
    public static void debug(String logInfo) {
        // Only the exact value "info" selects info; any other value, including a mistyped one,
        // takes the debug path.
        if ("info".equals(authLoggerDebug)) {
            ApiLogger.info(logInfo);
        } else {
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug(logInfo);
            }
        }
    }
}
