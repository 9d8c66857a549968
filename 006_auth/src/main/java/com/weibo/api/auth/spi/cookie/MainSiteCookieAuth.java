/*
 * Authenticates a user from the SUE and SUP cookies and returns the uid, or null. authCookie
 * decodes both cookies into maps, chooses among three signature checks by which SUE fields are
 * present, and on success stores the login state and both maps as request attributes. Each check
 * looks up a key by version through CookieKeysStorage. It then takes the MD5 hex of the GBK bytes
 * of some cookie fields plus that key and compares it with the digest carried in SUE.
 */
package com.weibo.api.auth.spi.cookie;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.util.AuthUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 主站cookie 验证
 */
public class MainSiteCookieAuth {

    public static final String ATT_SUP_KEY = "COOKIE_SUP";
    public static final String ATT_SUE_KEY = "COOKIE_SUE";

    public static Long authCookie(AuthRequest request) {
        String sue = request.getCookie("SUE");
        String sup = request.getCookie("SUP");

        if (StringUtils.isBlank(sue) || StringUtils.isBlank(sup))
            return null;

        sue = AuthUtils.urlDecode(sue);
        sup = AuthUtils.urlDecode(sup);
        Map<String, String> sueMap = CookieAuthSpiUtlils.parseStr2Map(sue);
        Map<String, String> supMap = CookieAuthSpiUtlils.parseStr2Map(sup);
        Long uid = null;
        // With no es field the colon-separated form is tried; with both es and es2 the es2 form is
        // tried. Whenever uid is still null, including when es is present without es2,
        // authCookieEs runs as the last attempt.
        if (sueMap.get("es") == null) {
            uid = authCookieOther(sue, sueMap, sup, supMap);
        } else if (sueMap.get("es2") != null) {
            uid = authCookieEs2(sue, sueMap, sup, supMap);
        }
        if (uid == null)
            uid = authCookieEs(sue, sueMap, sup, supMap);

        if (uid != null) {
            // A missing or non-numeric ac gives login_stat 0.
            int login_stat = NumberUtils.toInt(supMap.get("ac"), 0);
            request.setAttribute("login_stat", login_stat);
            request.setAttribute(ATT_SUE_KEY, sueMap);
            request.setAttribute(ATT_SUP_KEY, supMap);
        }
        return uid;
    }

    private static Long authCookieOther(String sue, Map<String, String> sueMap, String sup,
            Map<String, String> supMap) {
        // StringUtils.split drops empty tokens, so "a::b" yields two parts, not three. SUE holds
        // the digest and then the key version; SUP holds four fields, the second being the uid.
        String[] sues = StringUtils.split(sue, ':');
        String[] sups = StringUtils.split(sup, ':');
        if (sues.length < 2 || sups.length < 4)
            return null;
        String key = CookieKeysStorage.getCookieEncryptKey(sues[1]);
        if (key == null)
            return null;
        // Example: sup "a:123:b:c" signs "a123bc" plus the key; unlike the other two forms, this
        // one has no expiry check.
        String s = sups[0] + sups[1] + sups[2] + sups[3] + key;
        String encoding = "GBK";
        String uid = sups[1];
        String imd5 = sues[0];
        try {
            String md5 = DigestUtils.md5Hex(s.getBytes(encoding));
            if (!digestEquals(md5, imd5))
                return null;
            return Long.parseLong(sups[1]);
        } catch (NumberFormatException e) {
            ApiLogger.warn(String.format(
                    "CookieAuthSpi.authCookieEs fail for uid format! encoding:%s sue:%s sup:%s uid:%s",
                    encoding, sue, sup, uid));
            return null;
        } catch (Exception e) {
            String s4log = sups[0] + "|" + sups[1] + "|" + sups[2] + "|" + sups[3];
            ApiLogger.warn("CookieAuthSpi.authCookieEs fail unknow error! encoding:" + encoding + ", s:"
                    + s4log + ", " + e.getMessage());
            return null;
        }
    }

    private static Long authCookieEs2(String sue, Map<String, String> sueMap, String sup, Map<String, String> supMap) {
        String ev = sueMap.get("ev");
        String es2 = sueMap.get("es2");
        String et = supMap.get("et");
        String uid = supMap.get("uid");
        // et is in seconds; a missing or non-numeric et parses to 0, so the cookie counts as
        // expired.
        if (System.currentTimeMillis() / 1000l > NumberUtils.toLong(et, 0L))
            return null;
        String key = CookieKeysStorage.getCookieEncryptKey(ev);
        if (key == null)
            return null;

        // The digest covers sup as re-encoded by AuthUtils.urlEncode, not the decoded text that
        // was parsed into the map.
        String s = AuthUtils.urlEncode(sup) + key;
        String encoding = "GBK";
        try {
            String md5 = DigestUtils.md5Hex(s.getBytes(encoding));
            if (!digestEquals(md5, es2))
                return null;
            // A missing uid makes parseLong throw NumberFormatException, which is logged and
            // yields null.
            return Long.parseLong(uid);
        } catch (NumberFormatException e) {
            ApiLogger.warn(String.format(
                    "CookieAuthSpi.authCookieEs2 fail for uid format! encoding:%s sue:%s sup:%s uid:%s",
                    encoding, sue, sup, uid));
            return null;
        } catch (Exception e) {
            ApiLogger.warn(String.format("CookieAuthSpi.authCookieEs2 fail unknow error! sue:%s sup:%s", sue, sup),
                    e);
            return null;
        }
    }

    private static Long authCookieEs(String sue, Map<String, String> sueMap, String sup, Map<String, String> supMap) {
        String et = supMap.get("et");
        long time = NumberUtils.toLong(et, 0L);
        if (System.currentTimeMillis() / 1000l > time)
            return null;

        String bt = supMap.get("bt");
        String ev = sueMap.get("ev");
        String uid = supMap.get("uid");
        String user = supMap.get("user");
        String ag = supMap.get("ag");
        String key = CookieKeysStorage.getCookieEncryptKey(ev);
        if (key == null)
            return null;

        // Missing fields become the text "null" here. For example, bt=1, et=2 and uid=3 with user
        // and ag absent sign "123nullnull" plus the key.
        String s = "" + bt + et + uid + user + ag + key;
        String encoding = "GBK";
        try {
            String md5 = DigestUtils.md5Hex(s.getBytes(encoding));
            // If es is absent the comparison fails, so a cookie that reached this method only as a
            // fallback without es yields null.
            if (!digestEquals(md5, sueMap.get("es")))
                return null;
            Long uidLong = Long.parseLong(uid);

            return uidLong;
        } catch (NumberFormatException e) {
            ApiLogger.warn(String.format(
                    "CookieAuthSpi.authCookieOther fail for uid format! encoding:%s bt:%s et:%s uid:%s user:%s ag:%s",
                    encoding, bt, et, uid, user, ag));
            return null;
        } catch (Exception e) {
            ApiLogger.warn(String.format(
                    "CookieAuthSpi.authCookieOther fail! encoding:%s bt:%s et:%s uid:%s user:%s ag:%s",
                    encoding, bt, et, uid, user, ag), e);
            return null;
        }
    }

    /**
     * Compares every byte through MessageDigest.isEqual, case-sensitively; md5Hex gives lowercase
     * hex, so an uppercase digest in the cookie never matches. Null on either side is a mismatch.
     */
    private static boolean digestEquals(String expected, String actual) {
        if (expected == null || actual == null)
            return false;
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                actual.getBytes(StandardCharsets.UTF_8));
    }
}
