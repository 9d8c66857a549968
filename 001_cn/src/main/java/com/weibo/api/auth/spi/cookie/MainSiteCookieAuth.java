/*
 * Checks a request's SUE and SUP login cookies and returns the user id from SUP when they verify,
 * or null otherwise. Both cookies are URL-decoded and split into key-value maps. SUE supplies a
 * version rv and an RSA-encrypted signature stored under key "rs"+rv; the signature is decrypted
 * with the public key kept for "suesupv"+rv and must match the MD5 of SUP. SUP supplies the uid,
 * the expiry et in epoch seconds and the login state ac.
 */
package com.weibo.api.auth.spi.cookie;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.auth.util.RSAUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class MainSiteCookieAuth {
	public static final String ATT_SUP_KEY = "COOKIE_SUP";
	public static final String ATT_SUE_KEY = "COOKIE_SUE";

	/**
	 * Returns null when either cookie is blank. The request attributes below are set only when a
	 * uid comes back, so callers should read them only after a successful call.
	 */
	public static Long authCookie(AuthRequest request) {
		String sue = request.getCookie("SUE");
		String sup = request.getCookie("SUP");
		if (StringUtils.isBlank(sue) || StringUtils.isBlank(sup)) {
			return null;
		}

		sue = AuthUtils.urlDecode(sue);
		sup = AuthUtils.urlDecode(sup);

		Map<String, String> sueMap = CookieAuthSpiUtlils.parseStr2Map(sue);
		Map<String, String> supMap = CookieAuthSpiUtlils.parseStr2Map(sup);

		Long uid = MainSiteCookieAuth.authCookieRSA(sue, sueMap, sup, supMap);

		if (uid != null) {
			// A missing or non-numeric ac gives login state 0.
			int login_stat = NumberUtils.toInt(supMap.get("ac"), 0);
			request.setAttribute("login_stat", login_stat);
			request.setAttribute(ATT_SUE_KEY, sueMap);
			request.setAttribute(ATT_SUP_KEY, supMap);
		}

		return uid;
	}

	private static Long authCookieRSA(String sue, Map<String, String> sueMap, String sup,
			Map<String, String> supMap) {
		Long ret = null;

		String rv = sueMap.get("rv");
		String et = supMap.get("et");
		String uid = supMap.get("uid");
		long now = System.currentTimeMillis();
		now = now / 1000;
		// A missing or non-numeric et parses to 0, so such a cookie is treated as expired.
		if (now > NumberUtils.toLong(et, 0)) {
			return null;
		}

		// When rv is absent the lookup key becomes "rsnull"; the null check that follows still
		// rejects the cookie.
		String rs = sueMap.get("rs" + rv);
		if (rv == null || rs == null) {
			return null;
		}

		try {
			rs = URLDecoder.decode(rs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ApiLogger.warn(new StringBuilder(64)
					.append("SUE_COOKIE URLDecoder.decode SUE COOKIE failed!"));
			return null;
		}

		byte[] rsBytes = RSAUtils.decodeBase64(rs);

		byte[] signurate = null;
		try {
			signurate = RSAUtils.decryptByPublicKey(rsBytes, CookieKeysStorage.getSueSupKey("suesupv" + rv));
		} catch (Exception e) {
			ApiLogger.warn(new StringBuilder(64)
					.append("MainSiteCookieAuth.authCookie decrypt signurate failed! ")
					.append(e));

			return null;
		}

		String signurateStr = new String(signurate);

		// the decrypted signature must equal the md5 of the url-encoded SUP cookie
		String s = AuthUtils.urlEncode(sup);
		try {
			String supMD5 = DigestUtils.md5Hex(s.getBytes("GBK"));
			if (supMD5.equals(signurateStr)) {
				ret = Long.parseLong(uid);
			} else {
				ApiLogger.warn(new StringBuilder(128)
						.append("SUE_COOKIE compare md5 failed, signurate = ").append(signurateStr)
						.append(", cookie's md5 = ").append(supMD5));
				return null;
			}
		} catch (NumberFormatException e) {
			ApiLogger.warn(
					String.format("CookieAuthSpi.authCookieRSA fail for uid format! encoding:%s uid:%s",
							"GBK", uid), e);
		} catch (Exception e) {
			ApiLogger.warn("CookieAuthSpi.authCookieEs2 fail unknow error!", e);
		}

		return ret;
	}
}
