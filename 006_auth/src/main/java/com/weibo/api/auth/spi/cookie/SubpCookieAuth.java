/*
 * Turns the SUBP cookie into a map of named fields. parseSubpCookieToMap URL-decodes the cookie
 * and reads a three-character version prefix. It passes the key version to SubpCookieBase64,
 * decodes the rest with RSAUtils.subpCookieDecodeBase64 and hands the bytes to getFields, which
 * walks them as length-prefixed key/value records. A blank cookie yields null; any parse problem
 * becomes an AuthException with E_USER_AUTHFAIL.
 */
package com.weibo.api.auth.spi.cookie;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.util.RSAUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SubpCookieAuth {

    private static final String METHOD_NAME = "SUBP_COOKIE";

    private static final String SUB_COOKIE_VERSION_V2 = "002";
    private static final String SUB_COOKIE_VERSION_V3 = "003";

    public static Map<String, Object> parseSubpCookieToMap(AuthRequest request) {
        String subp = request.getCookie("SUBP");
        Map<String, Object> map = new HashMap<String, Object>();
        if (StringUtils.isBlank(subp)) {
            return null;
        }
        try {
            subp = URLDecoder.decode(subp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            StringBuilder sb = new StringBuilder(64);
            sb.append(METHOD_NAME)
                    .append("URLDecoder.decode SUBP COOKIE [").append(subp)
                    .append("] failed.");
            ApiLogger.warn(sb);
            throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
                    sb.toString());
        }

        // Every exception in this block, including a too-short string, a non-digit key version and
        // the invalid-version AuthException, is replaced by one AuthException with a generic
        // message.
        try {
            // "002" fixes key version 2 and decodes from index 3; "003" reads the single digit at
            // index 3 as the key version and decodes from index 4, e.g. "0035..." uses key version
            // 5.
            String version = subp.substring(0, 3);
            if (validCookieVersion(version)) {
                byte[] dataBytes = null;
                if (version.equals(SUB_COOKIE_VERSION_V2)) {
                    SubpCookieBase64.setkeyversion(2);
                    dataBytes = RSAUtils.subpCookieDecodeBase64(subp
                            .substring(3));
                    map = getFields(dataBytes);
                } else if (version.equals(SUB_COOKIE_VERSION_V3)) {
                    int v = Integer.parseInt(subp.substring(3, 4));
                    SubpCookieBase64.setkeyversion(v);
                    dataBytes = RSAUtils.subpCookieDecodeBase64(subp
                            .substring(4));
                    map = getFields(dataBytes);
                } else {
                    throw new AuthException();
                }
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder(128);
            sb.append(METHOD_NAME)
                    .append(" failed. subpcookie parse fail ");
            ApiLogger.warn(sb);
            throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
                    sb.toString());
        }
        return map;
    }

    /**
     * Records are one length byte, that many UTF-8 key bytes, one length byte, then that many
     * value bytes; e.g. 03 'u' 'i' 'd' 02 '1' '2' gives uid=12. A key length of zero ends the
     * walk, and a later duplicate key overwrites an earlier one.
     */
    private static Map<String, Object> getFields(byte[] dataBytes)
            throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        int offset = 0, key_len, value_len;
        String key = null, value = null;
        while (dataBytes.length > offset) {
            // Length bytes are read as signed, so 0x80 and above become negative. A negative key
            // length makes the array allocation throw and reading past the end makes arraycopy
            // throw; the caller reports both as AuthException.
            key_len = Byte.valueOf(dataBytes[offset]).intValue();
            if (key_len == 0) {
                break;
            }
            offset += 1;
            byte[] keyBytes = new byte[key_len];
            System.arraycopy(dataBytes, offset, keyBytes, 0, key_len);
            key = new String(keyBytes, "UTF-8");
            offset += key_len;
            value_len = Byte.valueOf(dataBytes[offset]).intValue();
            offset += 1;
            value = null;
            // A zero or negative value length stores the key with a null value and consumes no
            // value bytes.
            if (value_len > 0) {
                byte[] valueBytes = new byte[value_len];
                System.arraycopy(dataBytes, offset, valueBytes, 0, value_len);
                // "status" keeps only the first value byte as a signed number and "flag" goes
                // through ByteConvertUtils.fromLess4ByteArray; all other values are UTF-8 text.
                if (key.equals("status")) {
                    value = String.valueOf(Byte.valueOf(valueBytes[0])
                            .intValue());
                } else if (key.equals("flag")) {
                    value = String.valueOf(ByteConvertUtils
                            .fromLess4ByteArray(valueBytes));
                } else {
                    value = new String(valueBytes, "UTF-8");
                }
                offset += value_len;
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Either returns true or throws AuthException for anything other than "002" and "003"; it
     * never returns false.
     */
    private static boolean validCookieVersion(String version) {
        if (!version.equals(SUB_COOKIE_VERSION_V2)
                && !version.equals(SUB_COOKIE_VERSION_V3)) {
            StringBuilder sb = new StringBuilder(128);
            sb.append(METHOD_NAME)
                    .append(" failed. invalid version = ").append(version);
            ApiLogger.warn(sb);
            throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
                    sb.toString());
        }
        return true;
    }

}
