/*
 * SocketAddress that stores a host as a string plus a port checked to lie between 0 and 65535. The
 * int constructor turns a packed address into a string with IpConvert.intToIp. Equality and hash
 * use the address and port together.
 */
package com.weibo.graph.stream.events.local;

import cn.galvevio.api.commons.util.IpConvert;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.net.SocketAddress;

import javax.annotation.Nonnull;

public class WeiboInnerSocketAddress extends SocketAddress {
	private static final long serialVersionUID = -9049505341972935297L;
	
	private final String address;
	private final int port;

	/**
	 * The port defaults to 65535 when omitted.
	 */
	public WeiboInnerSocketAddress(@Nonnull String address) {
		this(address, 65535);
	}
	
	public WeiboInnerSocketAddress(@Nonnull String address, int port) {
		// The port is checked before the address, so an out-of-range port fails with
		// IllegalArgumentException even when the address is null.
		Preconditions.checkArgument(port >= 0 && port <= 65535, "port out of range %s", port);
		this.address = Preconditions.checkNotNull(address, "address must not be null");
		this.port = port;
	}
	
	public WeiboInnerSocketAddress(int address, int port) {
		Preconditions.checkArgument(port >= 0 && port <= 65535, "port out of range %s", port);
		this.address = IpConvert.intToIp(address);
		this.port = port;
	}
	
	public int getPort() {
		return port;
	}
	
	@Nonnull
	public String getAddress() {
		return address;
	}
	
	@Override
	public int hashCode() {
		return Objects.hashCode(getAddress(), getPort());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		
		if (!(obj instanceof WeiboInnerSocketAddress))
			return false;
		
		WeiboInnerSocketAddress other = (WeiboInnerSocketAddress) obj;
		return this.address.equals(other.address) && this.port == other.port;
	}
	
	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("address", address)
				.add("port", port)
				.toString();
	}

}
