// Stand-in for the pre-Apache Thrift runtime's TBinaryProtocol, handed on to org.apache.thrift: a thin class written from the project's callers.
package com.facebook.thrift.protocol;

import com.facebook.thrift.transport.TFramedTransport;

/**
 * The binary protocol over a framed transport; strictRead/strictWrite: whether messages carry
 * (and must carry) the protocol version.
 */
public class TBinaryProtocol extends org.apache.thrift.protocol.TBinaryProtocol {

	public TBinaryProtocol(TFramedTransport transport, boolean strictRead, boolean strictWrite) {
		super(transport, strictRead, strictWrite);
	}
}
