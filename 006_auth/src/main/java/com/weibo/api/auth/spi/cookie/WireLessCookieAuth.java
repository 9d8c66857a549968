/*
 * Authenticates the SUW cookie. After URL-decoding and parsing it into fields, it rejects a cookie
 * whose "et" time in seconds has passed or that lacks "rv" or "rs". It then decrypts "rs" with the
 * RSA public key stored under "suw" and returns the "uid" field only when that text equals the MD5
 * hex of the cookie part before "&rs=". Every failed check returns null.
 */
package com.weibo.api.auth.spi.cookie;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.auth.util.RSAUtils;

import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * SUW 登录Cookie
 * 
 * 由 RSA私钥签名, api 服务用公钥验证签名后取得 uid
 * 
 */
public class WireLessCookieAuth {
    
    public static Long authCookie(AuthRequest request) {

        // 获取用SUW_PRIVATE_KEY加密后的文本以及未加密的cookie信息
        String suw = request.getCookie("SUW");
        if (StringUtils.isBlank(suw)) {
            return null;
        }

        suw = AuthUtils.urlDecode(suw);
        Map<String, String> suwMap = CookieAuthSpiUtlils.parseStr2Map(suw);
        // A missing or non-numeric "et" parses as 0, so such a cookie counts as expired.
        if (NumberUtils.toLong(suwMap.get("et"), 0) < System
                .currentTimeMillis() / 1000) {
            return null;
        }

        String rv = suwMap.get("rv");
        if (StringUtils.isBlank(rv)) {
            return null;
        }

        String rs = suwMap.get("rs");
        if (StringUtils.isBlank(rs)) {
            return null;
        }

        // 获取用私钥加密后的文本
        byte[] rs64 = RSAUtils.decodeBase64(AuthUtils.urlDecode(rs));

        // 获取解密时用的公钥
        String publicKeyStr = CookieKeysStorage.getCookieKey("SUW"
                .toLowerCase());
        byte[] decodedData = null;
        try {
            // 获取解密后的文本
            decodedData = RSAUtils.decryptByPublicKey(rs64, publicKeyStr);
        } catch (Exception e) {
            ApiLogger
                    .warn("CookieAuthSpi.authCnCookie fail for cookie exception! suw:"
                            + suw);
            return null;
        }

        // 对 rs 之前的cookie内容做MD5, 与解密后的文本比较
        String rsDec = new String(decodedData);
        // The MD5 is taken over the URL-encoded text, so the cookie is re-encoded and cut just
        // before the encoded "&rs="; if that marker is absent, indexOf gives -1 and substring
        // throws.
        suw = AuthUtils.urlEncode(suw);
        int pos = suw.indexOf("%26rs%3D");
        suw = suw.substring(0, pos);
        String sign = DigestUtils.md5Hex(suw);
        if (sign.equals(rsDec)) {
            return AuthUtils.convertLong(CookieAuthSpiUtlils.parseStr2Map(
                    AuthUtils.urlDecode(suw)).get("uid"), 0);
        } else {
            return null;
        }
    }

}
