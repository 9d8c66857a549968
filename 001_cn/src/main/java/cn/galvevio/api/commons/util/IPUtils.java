package cn.galvevio.api.commons.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 本机ip相关工具。
 */
public class IPUtils {

	private static volatile String singleLocalIp;

	/**
	 * Same conversion as IpConvert.ipToInt.
	 */
	public static int ipToInt(String ip) {
		return IpConvert.ipToInt(ip);
	}

	/**
	 * One IPv4 address of this host, looked up once: a site-local address of an interface that is
	 * up if there is one, else any other non-loopback IPv4 address, else the loopback address.
	 */
	public static String getSingleLocalIp() {
		String ip = singleLocalIp;
		if (ip == null) {
			ip = lookupLocalIp();
			singleLocalIp = ip;
		}
		return ip;
	}

	private static String lookupLocalIp() {
		String candidate = null;
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!(address instanceof Inet4Address) || address.isLoopbackAddress()) {
						continue;
					}
					if (address.isSiteLocalAddress()) {
						return address.getHostAddress();
					}
					if (candidate == null) {
						candidate = address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			ApiLogger.warn("IPUtils: failed to list the network interfaces", e);
		}
		if (candidate != null) {
			return candidate;
		}
		try {
			InetAddress local = InetAddress.getLocalHost();
			if (local instanceof Inet4Address) {
				return local.getHostAddress();
			}
		} catch (Exception e) {
			ApiLogger.warn("IPUtils: failed to resolve the local host", e);
		}
		return InetAddress.getLoopbackAddress().getHostAddress();
	}
}
