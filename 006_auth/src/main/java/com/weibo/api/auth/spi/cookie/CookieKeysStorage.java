/*
 * Keeps a process-wide table of named cookie keys, seeded with built-in entries, and hands the
 * keys out by name. getCookieEncryptKey answers from the table. On a miss, at most once per
 * minute, it pulls the full key map from the injected CookieKeySupport, adds only the names not
 * yet present, and writes the table to cookieKeyFile when anything was added. All state is static,
 * so the setter called on any instance configures every caller.
 */
package com.weibo.api.auth.spi.cookie;

import cn.galvevio.api.commons.util.ApiLogger;

import java.io.FileWriter;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;

public class CookieKeysStorage {
    /**
     * Millisecond time of the last reload attempt; starting at 0 makes the first miss always
     * reload.
     */
    private static long lastLoadCookieKeyTime = 0l;
    private static String cookieKeyFile;
    private static CookieKeySupport cookieKeySupport;
    private static Properties cookieKeys;
    static {
        cookieKeys = new Properties() {
            private static final long serialVersionUID = -5014157235236781344L;
            {
                // These seeded names are looked up by getCookieKey and getCookieEncryptKey, and a
                // reload never replaces them because it only adds absent names.
                put("v0", "YOUR_V0_KEY");
                put("v1", "YOUR_V1_KEY");

                // 公钥
                put("suw", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDcwXyK0SP5y6OTk0y5yvWkNP0/uGqnu5kIWuki+Ru1DtQ9FNzn1Itj4Y4JcLDVS9qaVg2gt6BkaMPUUAJa59dOcelNaOv1O5iWtOADp+8zN9sGqm/adcP4WruVdBVdV1fu2eb/SKj3vOcNrWKMblkobxgEW33MeLFSQRioP1JEwwIDAQAB");

                put("sub_rsa_public_key", "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAL6/3mQv38O5i63P5IlK0HplFXpbAEpvrcpOhwSpmTGZgg70M2w+70M27Z+b/mhn8/KIso4wRI1pgFvSci4RofECAwEAAQ==");
                put("sub_des_private_key", "YOUR_SUB_DES_PRIVATE_KEY");
                put("sub_rsa_public_key_v2", "MDAwDQYJKoZIhvcNAQEBBQADHwAwHAIVANMFNdju7jKXQX5qGqfRrdRBuZ2BAgMBAAE=");
            }
        };
    }

    /**
     * Instance setter that writes a static field; it must run before the first miss reaches a
     * reload, since the reload calls through this field.
     */
    @Autowired
    public void setCookieKeySupport(CookieKeySupport cookieKeySupport) {
        CookieKeysStorage.cookieKeySupport = cookieKeySupport;
    }

    public static String getCookieKey(String key) {
        return cookieKeys.getProperty(key);
    }

    public static String getCookieEncryptKey(String ev) {
        if (ev == null)
            return null;
        // Locking the table lets only one thread reload at a time, and the others then see its
        // result.
        synchronized (cookieKeys) {
            String key = cookieKeys.getProperty(ev);
            // The stamp is taken before the fetch, so a fetch that throws also waits out the full
            // minute. Example: a miss at t reloads, and another miss at t+30 s returns null
            // without fetching.
            if ((key == null) && (System.currentTimeMillis() - lastLoadCookieKeyTime > 60*1000)) {
                lastLoadCookieKeyTime = System.currentTimeMillis();
                int count = 0;
                Map<String, String> keys = getCookieEncryptKey();
                for (Map.Entry<String, String> entry : keys.entrySet()) {
                    // Names already in the table are never overwritten, so built-in and earlier
                    // entries win over fetched ones.
                    if (!cookieKeys.containsKey(entry.getKey())) {
                        cookieKeys.put(entry.getKey(), entry.getValue());
                        count++;
                    }
                }
                key = cookieKeys.getProperty(ev);
                // A failed write is only logged; the key found above is still returned.
                try {
                    if (count > 0) {
                        try (FileWriter writer = new FileWriter(cookieKeyFile)) {
                            cookieKeys.store(writer, "");
                        }
                    }
                } catch (Exception e) {
                    ApiLogger.warn("CookieAuthSpi.store cookieKeys error!", e);
                }
            }
            return key;
        }
    }

    public static Map<String, String> getCookieEncryptKey() {
        return cookieKeySupport.getCookieEncryptKey();
    }
}
