/*
 * Hand-codes a Thrift service with a single call. Client writes a CALL message whose struct holds
 * text in field 1, flushes, then reads the REPLY. Processor reads that request, calls the Iface
 * and writes a REPLY carrying the result in field 0. writeString and readString are the struct
 * codec both sides share, so they must agree on the field ids: 1 for arguments, 0 for the result.
 * Processor never looks at the method name, so it answers any message as echo.
 */
package com.weibo.oxeye;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Test helper: a Thrift service "string echo(1: string text)" laid out as the Thrift compiler lays out a
 * service (Xxx$Iface, Xxx$Client(TProtocol), a processor), which is what ThriftConnection expects.
 */
public class EchoService {

	public interface Iface {
		String echo(String text) throws TException;
	}

	public static class Client implements Iface {
		private final TProtocol prot;
		/**
		 * Incremented before use, so the first call sends seqid 1.
		 */
		private int seqid;

		public Client(TProtocol prot) {
			this.prot = prot;
		}

		@Override
		public String echo(String text) throws TException {
			prot.writeMessageBegin(new TMessage("echo", TMessageType.CALL, ++seqid));
			writeString(prot, "echo_args", (short) 1, text);
			prot.writeMessageEnd();
			// Without the flush the request may stay buffered, and readMessageBegin would wait for
			// a reply to a request never sent.
			prot.getTransport().flush();
			TMessage msg = prot.readMessageBegin();
			// A server-side failure arrives as an EXCEPTION message whose body is a
			// TApplicationException struct, which is read and thrown.
			if (msg.type == TMessageType.EXCEPTION) {
				throw TApplicationException.read(prot);
			}
			// If the reply has no string field 0, readString returns null and so does echo.
			String result = readString(prot, (short) 0);
			prot.readMessageEnd();
			return result;
		}
	}

	public static class Processor implements TProcessor {
		private final Iface iface;

		public Processor(Iface iface) {
			this.iface = iface;
		}

		@Override
		public boolean process(TProtocol in, TProtocol out) throws TException {
			TMessage msg = in.readMessageBegin();
			String text = readString(in, (short) 1);
			in.readMessageEnd();
			// The reply reuses the request's name and seqid so the caller can pair it with its
			// call.
			out.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
			writeString(out, "echo_result", (short) 0, iface.echo(text));
			out.writeMessageEnd();
			out.getTransport().flush();
			return true;
		}
	}

	/**
	 * Writes a one-field struct; the stop marker is what ends the reader's field loop.
	 */
	static void writeString(TProtocol prot, String struct, short id, String value) throws TException {
		prot.writeStructBegin(new TStruct(struct));
		prot.writeFieldBegin(new TField("value", TType.STRING, id));
		prot.writeString(value);
		prot.writeFieldEnd();
		prot.writeFieldStop();
		prot.writeStructEnd();
	}

	/**
	 * Loops over fields until STOP. Fields with another id or type are skipped with
	 * TProtocolUtil.skip so the stream stays aligned. The method returns the last matching string,
	 * or null if none came.
	 */
	static String readString(TProtocol prot, short id) throws TException {
		String value = null;
		prot.readStructBegin();
		while (true) {
			TField field = prot.readFieldBegin();
			if (field.type == TType.STOP) {
				break;
			}
			if (field.id == id && field.type == TType.STRING) {
				value = prot.readString();
			} else {
				TProtocolUtil.skip(prot, field.type);
			}
			prot.readFieldEnd();
		}
		prot.readStructEnd();
		return value;
	}
}
