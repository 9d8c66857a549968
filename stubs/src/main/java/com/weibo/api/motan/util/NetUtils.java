// Stand-in for the RPC framework's NetUtils: a small working replacement written from the project's callers.
package com.weibo.api.motan.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetUtils {

	private static volatile InetAddress localAddress;

	/**
	 * This host's address: the host name's address when it is not a loopback one, else the first
	 * IPv4 address of an interface that is up and not a loopback, else the loopback address.
	 * Looked up once.
	 */
	public static InetAddress getLocalAddress() {
		InetAddress address = localAddress;
		if (address == null) {
			address = findLocalAddress();
			localAddress = address;
		}
		return address;
	}

	private static InetAddress findLocalAddress() {
		try {
			InetAddress address = InetAddress.getLocalHost();
			if (!address.isLoopbackAddress()) {
				return address;
			}
		} catch (Exception e) {
			LoggerUtil.warn("NetUtils: can't resolve the local host name: " + e);
		}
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
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address;
					}
				}
			}
		} catch (Exception e) {
			LoggerUtil.warn("NetUtils: can't list the network interfaces: " + e);
		}
		return InetAddress.getLoopbackAddress();
	}
}
