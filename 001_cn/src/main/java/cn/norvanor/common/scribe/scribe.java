/*
 * Thrift client for a logging service with a single call, Log, which sends a batch of LogEntry
 * records and gets back an i32 result. Each call writes the request on the output protocol and
 * flushes it. It then blocks reading the reply on the input protocol, checking the message type,
 * the sequence id and that a result is present. seqid is per-Client state that rises with every
 * call.
 */
package cn.norvanor.common.scribe;

import java.util.List;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * scribe日志服务的Thrift接口：Log(1: list&lt;LogEntry&gt; messages) 返回 ResultCode（i32）。
 */
public class scribe {

    /**
     * scribe服务的客户端
     */
    public static class Client {

        private static final TStruct ARGS = new TStruct("Log_args");
        private static final TField MESSAGES = new TField("messages", TType.LIST, (short) 1);

        private final TProtocol iprot;
        private final TProtocol oprot;
        private int seqid;

        public Client(TProtocol iprot, TProtocol oprot) {
            this.iprot = iprot;
            this.oprot = oprot;
        }

        /**
         * @return ResultCode.OK 或 ResultCode.TRY_LATER
         */
        public int Log(List<LogEntry> messages) throws TException {
            // Pre-increment, so the first call uses seqid 1. The reply is later checked against
            // this same value.
            oprot.writeMessageBegin(new TMessage("Log", TMessageType.CALL, ++seqid));
            oprot.writeStructBegin(ARGS);
            oprot.writeFieldBegin(MESSAGES);
            // The list header carries the element type and messages.size(). A null list therefore
            // throws NullPointerException after the message header has already been written.
            oprot.writeListBegin(new TList(TType.STRUCT, messages.size()));
            for (LogEntry entry : messages) {
                entry.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
            oprot.writeMessageEnd();
            // Without this flush, a buffered transport could hold the request while the client
            // waits for a reply that never comes.
            oprot.getTransport().flush();

            TMessage msg = iprot.readMessageBegin();
            // A server-side failure arrives as an EXCEPTION message. It is decoded, the message is
            // closed, and it is rethrown to the caller.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(iprot);
                iprot.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "Log failed: out of sequence response");
            }
            Integer success = null;
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                // The result lives in field 0, and every other field is skipped.
                if (field.id == 0 && field.type == TType.I32) {
                    success = iprot.readI32();
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            iprot.readMessageEnd();
            // A reply with no field 0 fails with MISSING_RESULT instead of returning a default
            // value.
            if (success == null) {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "Log failed: unknown result");
            }
            return success;
        }
    }
}
