/*
 * Loads, once, the set of app keys allowed to use cookie authentication from a classpath text file
 * holding one key per line, and answers membership checks against that set.
 */
package com.weibo.api.auth.spi.cookie;

import cn.galvevio.api.commons.util.ApiLogger;

import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class CookieLimit {
    private final static Set<String> appkeys = new HashSet<String>();
    public static final String APP_KEYS_FILE = "cookie_auth_appkeys.txt";
    static {
        try {
            URL file = CookieLimit.class.getClassLoader().getResource(APP_KEYS_FILE);
            // With no file the set stays empty, and contains returns false for every key.
            if (file == null) {
                ApiLogger.warn("can not load cookie appkeys from file " + APP_KEYS_FILE);
            } else {
                List<String> keys = IOUtils.readLines(file.openStream());
                int count = 0;
                for (String key : keys) {
                    // The # test runs before trimming, so a line such as "  #x" is kept as the key
                    // "#x".
                    if (key.startsWith("#")) {
                        continue;
                    }
                    key = key.trim();
                    if (key.length() == 0) {
                        continue;
                    }
                    appkeys.add(key);
                    count++;
                }

                ApiLogger.info("load " + count + " appkeys from file:" + file.getFile());
            }
        } catch (Exception e) {
            // Keys added before a read failure stay in the set.
            ApiLogger.error("load appkeys error:", e);
        }
    }

    public static boolean contains(String appKey) {
        return appkeys.contains(appKey);
    }
}
