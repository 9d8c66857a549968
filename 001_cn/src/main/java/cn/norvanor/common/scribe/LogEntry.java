/*
 * Hand-written Thrift struct for one log record. write emits the two string fields in id order and
 * ends with a stop marker. read consumes fields until that marker, so the two methods form an
 * encoder and decoder pair. scribe.Client calls write once for each record in a batch.
 */
package cn.norvanor.common.scribe;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * scribe的一条日志：分类和消息。Thrift结构 {1: string category, 2: string message}。
 */
public class LogEntry {

    private static final TStruct STRUCT = new TStruct("LogEntry");
    private static final TField CATEGORY = new TField("category", TType.STRING, (short) 1);
    private static final TField MESSAGE = new TField("message", TType.STRING, (short) 2);

    public String category;
    public String message;

    public LogEntry() {
    }

    public LogEntry(String category, String message) {
        this.category = category;
        this.message = message;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT);
        // A null field is left out of the wire form entirely, so decoding into a fresh entry
        // leaves that field null.
        if (category != null) {
            oprot.writeFieldBegin(CATEGORY);
            oprot.writeString(category);
            oprot.writeFieldEnd();
        }
        if (message != null) {
            oprot.writeFieldBegin(MESSAGE);
            oprot.writeString(message);
            oprot.writeFieldEnd();
        }
        // The stop marker is required, because read loops until it sees TType.STOP.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Both id and type must match. A known id with another type, or an unknown id, is
            // skipped whole, so extra fields from a newer sender do not break decoding.
            if (field.id == 1 && field.type == TType.STRING) {
                category = iprot.readString();
            } else if (field.id == 2 && field.type == TType.STRING) {
                message = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public String toString() {
        return "LogEntry(" + category + ": " + message + ")";
    }
}
