// Stand-in for the pre-Apache Thrift runtime's TFramedTransport, handed on to org.apache.thrift: a thin class written from the project's callers.
package com.facebook.thrift.transport;

/**
 * Frames each message with its length (4 bytes) over the given socket transport.
 */
public class TFramedTransport extends org.apache.thrift.transport.TFramedTransport {

	public TFramedTransport(TSocket socket) {
		super(socket);
	}
}
