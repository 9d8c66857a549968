/*
 * Describes where an event came from: an origin id, a source number, a local address and a remote
 * address. The static factories pass null for any part the caller omits. The private constructor
 * replaces a null id, source or local address with a process-wide default computed once at class
 * load, while remote may stay null. Ordering compares ids, and equality is by identity.
 */
package com.weibo.graph.stream.events.local;

import cn.galvevio.api.commons.util.IPUtils;

import com.weibo.graph.stream.events.Origin;
import com.weibo.graph.util.NetUtil;
import com.weibo.graph.util.Objects;

import java.net.InetAddress;
import java.net.SocketAddress;

public class GraphOrigin implements Origin {
	/**
	 * Local host address with port 8080, used when no local address is given.
	 */
	private static final SocketAddress defaultLocalhost = allocateLocalhost();
	/**
	 * Id derived from the local host address and kept at zero or below, used when no id is given.
	 */
	private static final Integer defaultOriginId = allocateId();
	private static final Integer defaultSource = allocateSource();
	
	private final Integer id;
	private final Integer source;
	private final SocketAddress localhost;
	private final SocketAddress remote;
	
	/**
	 * Maps each origin part to the short field key returned by fieldName().
	 */
	public enum GraphOriginFields {
		CHANNEL_ID {

			@Override
			public String fieldName() {
				return CHANNEL_ID_FIELD_NAME;
			}
			
		},
		SOURCE {

			@Override
			public String fieldName() {
				return SOURCE_ID_FIELD_NAME;
			}
			
		},
		LOCALHOST {

			@Override
			public String fieldName() {
				return LOCALHOST_ID_FIELD_NAME;
			}
			
		},
		REMOTE {

			@Override
			public String fieldName() {
				return REMOTE_ID_FIELD_NAME;
			}
		};
		
		private static final String CHANNEL_ID_FIELD_NAME = "cid";
		private static final String SOURCE_ID_FIELD_NAME = "src";
		private static final String LOCALHOST_ID_FIELD_NAME = "prsat";
		private static final String REMOTE_ID_FIELD_NAME = "cmfm";
		
		public abstract String fieldName();
		
	}
	
	public static GraphOrigin origin(SocketAddress remote) {
		return new GraphOrigin(null, null, null, remote);
	}

	public static GraphOrigin origin(SocketAddress localhost, SocketAddress remote) {
		return new GraphOrigin(null, null, localhost, remote);
	}
	
	public static GraphOrigin origin(Integer source, SocketAddress localhost, SocketAddress remote) {
		return new GraphOrigin(null, source, localhost, remote);
	}

	public static GraphOrigin origin(Integer id, Integer source,
			SocketAddress localhost, SocketAddress remote) {
		return new GraphOrigin(id, source, localhost, remote);
	}
	
	private GraphOrigin(Integer id, Integer source,
			SocketAddress localhost, SocketAddress remote) {
		if (id == null) {
			this.id = defaultOriginId;
		}
		else {
			this.id = id;
		}
		if (source == null) {
			this.source = defaultSource;
		}
		else {
			this.source = source;
		}
		if (localhost == null) {
			this.localhost = defaultLocalhost;
		}
		else {
			this.localhost = localhost;
		}
		this.remote = remote;
	}

	@Override
	public Integer id() {
		return id;
	}

	@Override
	public Integer source() {
		return source;
	}

	@Override
	public SocketAddress localAddress() {
		return localhost;
	}

	@Override
	public SocketAddress remoteAddress() {
		return remote;
	}

	/**
	 * Orders by id through Integer.compareTo; this origin's id is never null because the
	 * constructor substitutes the default.
	 */
	@Override
	public final int compareTo(Origin origin) {
		return id().compareTo(origin.id());
	}
	
	/**
	 * Two origins are equal only when they are the same object, even if every part matches.
	 */
	@Override
	public final boolean equals(Object o) {
		return this == o;
	}
	
	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("id", id())
				.add("source", source())
				.add("localAddress", localAddress())
				.add("remoteAddress", remoteAddress())
				.toString();
	}
	
	private static final SocketAddress allocateLocalhost() {
		InetAddress local = NetUtil.localhost();
		return new WeiboInnerSocketAddress(local.getHostAddress(), 8080);
	}
	
	/**
	 * Converts the local address to an int with IPUtils.ipToInt and negates positive results, so
	 * 1234 becomes -1234 while 0 and negatives are kept as they are.
	 */
	private static final Integer allocateId() {
		InetAddress ip = NetUtil.localhost();
		int intIp = IPUtils.ipToInt(ip.getHostAddress());
		if (intIp > 0) {
			intIp = -intIp;
		}
		return intIp;
	}
	
	/**
	 * Default source number when none is given.
	 */
	private static final Integer allocateSource() {
		return -1;
	}

}
