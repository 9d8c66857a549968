// Stand-in for the pre-Apache Thrift runtime's TException, handed on to org.apache.thrift: a thin class written from the project's callers.
package com.facebook.thrift;

/**
 * The old package's name for org.apache.thrift.TException. The calls under it throw the
 * org.apache.thrift one, so a caller catching this class catches those with Exception too.
 */
public class TException extends org.apache.thrift.TException {
	private static final long serialVersionUID = 1L;
}
