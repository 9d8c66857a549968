/*
 * Picks a client IP from forwarding headers or from the connection, and converts dotted IPv4 text
 * to a number to test it against private ranges.
 */
package com.weibo.api.auth.util;

import com.weibo.api.auth.AuthRequest;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * 客户端IP：代理转发的头（X-Forwarded-For等）、内网代理和SAE服务器转发的真实IP
 */
public class IPUtils {

	/** 内网代理（API前端）转发真实IP的头 */
	public static final String API_REMOTE_IP_HEADER = "API-RemoteIP";
	/** SAE服务器转发真实IP的头 */
	public static final String SAE_REMOTE_IP_HEADER = "SaeRemoteIP";

	/**
	 * Checked in this order; the first header with a usable entry wins over the connection
	 * address.
	 */
	private static final String[] FORWARD_HEADERS = { "X-Forwarded-For", "X-Real-IP" };

	public static String getRealIpAddr(HttpServletRequest request) {
		for (String header : FORWARD_HEADERS) {
			String ip = firstIp(request.getHeader(header));
			if (ip != null) {
				return ip;
			}
		}
		return request.getRemoteAddr();
	}

	public static String getRealIpAddr(AuthRequest request) {
		for (String header : FORWARD_HEADERS) {
			String ip = firstIp(request.getHeader(header));
			if (ip != null) {
				return ip;
			}
		}
		return request.getRemoteIp();
	}

	/**
	 * 内网代理转发的真实IP，没有时为请求的IP
	 */
	public static String getApiRemoteIP(AuthRequest request) {
		// Only this header is consulted; the standard forwarding headers are not checked.
		String ip = firstIp(request.getHeader(API_REMOTE_IP_HEADER));
		return ip != null ? ip : request.getRemoteIp();
	}

	public static String getSaeRemoteIP(AuthRequest request) {
		String ip = firstIp(request.getHeader(SAE_REMOTE_IP_HEADER));
		return ip != null ? ip : request.getRemoteIp();
	}

	/**
	 * "a,b,c"中第一个不是unknown的IP
	 */
	private static String firstIp(String value) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		for (String ip : value.split(",")) {
			ip = ip.trim();
			// Blank and unknown entries are skipped; for example, "unknown, X" gives X.
			if (ip.length() > 0 && !"unknown".equalsIgnoreCase(ip)) {
				return ip;
			}
		}
		return null;
	}

	/**
	 * a.b.c.d 转为无符号整数；格式不对时为-1
	 */
	public static long ipToLong(String ip) {
		if (ip == null) {
			return -1;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return -1;
		}
		long result = 0;
		try {
			for (String part : parts) {
				int n = Integer.parseInt(part);
				if (n < 0 || n > 255) {
					return -1;
				}
				// Each octet shifts in from the right; for example, octets 1, 2, 3 and 4 give
				// 16909060. An octet outside 0 to 255, or a non-number, gives -1.
				result = (result << 8) | n;
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		return result;
	}

	/**
	 * 10/8、172.16/12、192.168/16和127/8
	 */
	public static boolean isIntranetIP(String ip) {
		long n = ipToLong(ip);
		if (n < 0) {
			return false;
		}
		// Compares the top 8, 12 or 16 bits. Octets 172.16 to 172.31 share the top 12 bits 2753,
		// and 192.168 gives 49320 in the top 16 bits.
		return (n >>> 24) == 10 || (n >>> 24) == 127 || (n >>> 20) == ((172L << 4) | 1)
				|| (n >>> 16) == ((192L << 8) | 168);
	}
}
