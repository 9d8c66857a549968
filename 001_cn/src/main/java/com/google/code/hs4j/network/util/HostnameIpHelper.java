/*
 * Resolves a hostname through the JVM resolver into its distinct IP address strings and stores
 * that list per hostname in a concurrent map held by one process-wide instance. Calls for the same
 * hostname are serialized, and each call replaces the stored list. A nested value type pairs a
 * host string with a port and can be built from a socket address.
 */
package com.google.code.hs4j.network.util;

import com.google.code.hs4j.utils.HsLogger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostnameIpHelper {

	private static HostnameIpHelper instance = new HostnameIpHelper();

	private HostnameIpHelper() {
	}

	public static HostnameIpHelper getInstance() {

		return instance;
	}

	public static class HostnameAddress {

		public final String hostname;
		public final int port;

		public HostnameAddress(String hostname, int port) {

			this.hostname = hostname;
			this.port = port;
		}


		/**
		 * Returns null for a null address; otherwise the host field gets the numeric IP text, not
		 * a resolved hostname.
		 */
		public static HostnameAddress parse(InetSocketAddress isAddr) {

			if (isAddr == null)
				return null;
			return new HostnameAddress(isAddr.getAddress().getHostAddress(),
					isAddr.getPort());
		}


		public String toString() {

			return new StringBuilder().append(this.hostname)
					.append(":").append(this.port).toString();
		}
	}

	private Map<String, List<String>> hostnameIps = new ConcurrentHashMap<String, List<String>>();


	public List<String> registerHostnameAndGetAllIps(String hostname)
			throws UnknownHostException {

		// Locks on the interned hostname, so concurrent registrations of one name run one at a
		// time while different names proceed in parallel.
		synchronized (hostname.intern()) {
			List<String> ips = new ArrayList<String>();
			InetAddress[] ipArray = InetAddress.getAllByName(hostname);
			for (int length = ipArray.length, i = 0; i < length; i++) {
				InetAddress addr = ipArray[i];
				String ip = addr.getHostAddress();
				// Keeps the first occurrence of each IP in resolver order and logs a warning for
				// each repeat.
				if (!ips.contains(ip))
					ips.add(ip);
				else {
					HsLogger.hsLog.warn(String.format("find duplicat ips in the hostname:%s, duplicate ip:%s",
                            new Object[] { hostname, ip }));
				}
			}
			// Replaces any earlier list for this hostname; the stored list and the returned list
			// are the same object.
			this.hostnameIps.put(hostname, ips);
			return ips;
		}
	}

}
