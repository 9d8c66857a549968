package cn.galvevio.api.commons.util;

import com.weibo.graph.util.NetUtil;

/**
 * 本机ip相关工具。
 */
public class IPUtils {

	/**
	 * Same conversion as IpConvert.ipToInt.
	 */
	public static int ipToInt(String ip) {
		// Null or blank text gives 0; any other bad text throws IllegalArgumentException.
		return IpConvert.ipToInt(ip);
	}

	/**
	 * NetUtil.localhost() as text.
	 */
	public static String getSingleLocalIp() {
		return NetUtil.localhost().getHostAddress();
	}
}
