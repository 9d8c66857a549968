// Stand-in for the pre-Apache Thrift runtime's TSocket, handed on to org.apache.thrift: a thin class written from the project's callers.
package com.facebook.thrift.transport;

import java.net.Socket;

import org.apache.thrift.transport.TTransportException;

/**
 * A Thrift transport over a socket that is already connected.
 */
public class TSocket extends org.apache.thrift.transport.TSocket {

	public TSocket(Socket socket) throws TTransportException {
		super(socket);
	}
}
