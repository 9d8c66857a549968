/*
 * Converts IPv4 text to the int form used for whitelist comparison, optionally reduced to its
 * network.
 */
package com.weibo.api.auth.whitelist.util;

import cn.galvevio.api.commons.util.IpConvert;

/**
 * IP工具：白名单IP的数值形式。
 */
public class IPUtils {

	/**
	 * IPv4文本转为int（首段为高字节，同IpConvert.ipToInt）。segment为true时取所在的网段，即末段置0，
	 * 如"10.1.2.3"得到"10.1.2.0"的值，这样白名单中的"a.b.c.0"项可以放行整个网段。
	 * 空文本为0，不是IPv4的文本抛IllegalArgumentException。
	 */
	public static int ipToInt(String ip, boolean segment) {
		int value = IpConvert.ipToInt(ip);
		// The mask clears only the lowest byte. The sign bit of addresses whose first part is 128
		// or more is kept, so those values stay negative.
		return segment ? (value & 0xFFFFFF00) : value;
	}

}
