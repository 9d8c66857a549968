package cn.galvevio.api.data.service.thrift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * list计数服务的Thrift接口、客户端与处理器，按 src/main/thrift/ListCounterService.thrift 写成：
 * 每个调用的参数是一个struct（字段号从1起），返回值是字段0的struct，与thrift编译器生成的代码在线上格式一致。
 */
public class ListCounterServiceDelegate {

	public interface Iface {

		public void incr(long userId) throws TException;

		public int get(long userId) throws TException;

		public Map<Long, Integer> getOne(long userId, List<Long> attentions) throws TException;

		public void reset(long userId, List<Long> attentions) throws TException;

		public void resetOne(long userId, long attention) throws TException;

		public String stats() throws TException;
	}

	/**
	 * Struct names stay local; peers match fields only by id and type, so the ids below must
	 * follow ListCounterService.thrift.
	 */
	private static final TStruct ARGS = new TStruct("args");
	private static final TStruct RESULT = new TStruct("result");

	public static class Client implements Iface {

		private final TProtocol iprot;
		private final TProtocol oprot;
		/**
		 * Each call sends ++seqid and receive rejects any other seqid, so calls on one Client must
		 * not overlap.
		 */
		private int seqid;

		public Client(TProtocol prot) {
			this(prot, prot);
		}

		public Client(TProtocol iprot, TProtocol oprot) {
			this.iprot = iprot;
			this.oprot = oprot;
		}

		@Override
		public void incr(long userId) throws TException {
			send("incr", userId, null, null);
			receive("incr", TType.VOID);
		}

		@Override
		public int get(long userId) throws TException {
			send("get", userId, null, null);
			return (Integer) receive("get", TType.I32);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Map<Long, Integer> getOne(long userId, List<Long> attentions) throws TException {
			send("getOne", userId, attentions, null);
			return (Map<Long, Integer>) receive("getOne", TType.MAP);
		}

		@Override
		public void reset(long userId, List<Long> attentions) throws TException {
			send("reset", userId, attentions, null);
			receive("reset", TType.VOID);
		}

		@Override
		public void resetOne(long userId, long attention) throws TException {
			send("resetOne", userId, null, attention);
			receive("resetOne", TType.VOID);
		}

		@Override
		public String stats() throws TException {
			send("stats", null, null, null);
			return (String) receive("stats", TType.STRING);
		}

		private void send(String name, Long userId, List<Long> ids, Long id) throws TException {
			oprot.writeMessageBegin(new TMessage(name, TMessageType.CALL, ++seqid));
			oprot.writeStructBegin(ARGS);
			// Null arguments are left out of the args struct; the Processor then uses its
			// defaults, 0 or an empty list.
			if (userId != null) {
				oprot.writeFieldBegin(new TField("userId", TType.I64, (short) 1));
				oprot.writeI64(userId);
				oprot.writeFieldEnd();
			}
			if (ids != null) {
				oprot.writeFieldBegin(new TField("attentions", TType.LIST, (short) 2));
				writeIds(oprot, ids);
				oprot.writeFieldEnd();
			}
			if (id != null) {
				// attention shares field id 2 with attentions; the Processor tells them apart by
				// type, I64 versus LIST.
				oprot.writeFieldBegin(new TField("attention", TType.I64, (short) 2));
				oprot.writeI64(id);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
			oprot.writeMessageEnd();
			oprot.getTransport().flush();
		}

		private Object receive(String name, byte type) throws TException {
			TMessage msg = iprot.readMessageBegin();
			if (msg.type == TMessageType.EXCEPTION) {
				// The exception message is read to its end before throwing, so the protocol stays
				// aligned for the next call.
				TApplicationException x = TApplicationException.read(iprot);
				iprot.readMessageEnd();
				throw x;
			}
			if (msg.seqid != seqid) {
				throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, name + " failed: out of sequence response");
			}
			Object success = null;
			iprot.readStructBegin();
			while (true) {
				TField field = iprot.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}
				// The return value is field 0 of the expected type; any other field is skipped.
				if (field.id == 0 && field.type == type) {
					success = readValue(iprot, type);
				} else {
					TProtocolUtil.skip(iprot, field.type);
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
			iprot.readMessageEnd();
			// The Processor omits field 0 when the service returns null, which arrives here as
			// MISSING_RESULT for get, getOne and stats.
			if (type != TType.VOID && success == null) {
				throw new TApplicationException(TApplicationException.MISSING_RESULT, name + " failed: unknown result");
			}
			return success;
		}
	}

	public static class Processor<I extends Iface> implements TProcessor {

		private final I iface;

		public Processor(I iface) {
			this.iface = iface;
		}

		@Override
		public boolean process(TProtocol in, TProtocol out) throws TException {
			// All args are read before dispatch, also for an unknown method, so the reply starts
			// at a message boundary.
			TMessage msg = in.readMessageBegin();
			long userId = 0;
			long attention = 0;
			List<Long> attentions = null;
			in.readStructBegin();
			while (true) {
				TField field = in.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}
				if (field.id == 1 && field.type == TType.I64) {
					userId = in.readI64();
				} else if (field.id == 2 && field.type == TType.I64) {
					attention = in.readI64();
				} else if (field.id == 2 && field.type == TType.LIST) {
					attentions = readIds(in);
				} else {
					TProtocolUtil.skip(in, field.type);
				}
				in.readFieldEnd();
			}
			in.readStructEnd();
			in.readMessageEnd();

			byte type = TType.VOID;
			Object result = null;
			String name = msg.name;
			if ("incr".equals(name)) {
				iface.incr(userId);
			} else if ("get".equals(name)) {
				type = TType.I32;
				result = iface.get(userId);
			} else if ("getOne".equals(name)) {
				type = TType.MAP;
				// A missing attentions list reaches the service as an empty list, never null.
				result = iface.getOne(userId, attentions == null ? new ArrayList<Long>() : attentions);
			} else if ("reset".equals(name)) {
				iface.reset(userId, attentions == null ? new ArrayList<Long>() : attentions);
			} else if ("resetOne".equals(name)) {
				iface.resetOne(userId, attention);
			} else if ("stats".equals(name)) {
				type = TType.STRING;
				result = iface.stats();
			} else {
				TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + name + "'");
				out.writeMessageBegin(new TMessage(name, TMessageType.EXCEPTION, msg.seqid));
				x.write(out);
				out.writeMessageEnd();
				out.getTransport().flush();
				// The unknown-method error goes back as a reply with the caller's seqid, and the
				// connection stays usable.
				return true;
			}

			out.writeMessageBegin(new TMessage(name, TMessageType.REPLY, msg.seqid));
			out.writeStructBegin(RESULT);
			if (type != TType.VOID && result != null) {
				out.writeFieldBegin(new TField("success", type, (short) 0));
				writeValue(out, type, result);
				out.writeFieldEnd();
			}
			out.writeFieldStop();
			out.writeStructEnd();
			out.writeMessageEnd();
			out.getTransport().flush();
			return true;
		}
	}

	private static void writeIds(TProtocol out, List<Long> ids) throws TException {
		out.writeListBegin(new TList(TType.I64, ids.size()));
		for (Long id : ids) {
			out.writeI64(id);
		}
		out.writeListEnd();
	}

	private static List<Long> readIds(TProtocol in) throws TException {
		TList list = in.readListBegin();
		List<Long> ids = new ArrayList<Long>(list.size);
		for (int i = 0; i < list.size; i++) {
			ids.add(in.readI64());
		}
		in.readListEnd();
		return ids;
	}

	@SuppressWarnings("unchecked")
	private static void writeValue(TProtocol out, byte type, Object value) throws TException {
		if (type == TType.I32) {
			out.writeI32((Integer) value);
		} else if (type == TType.STRING) {
			out.writeString((String) value);
		} else {
			// Any type other than I32 and STRING is written as map<i64,i32>, the only other return
			// type.
			Map<Long, Integer> map = (Map<Long, Integer>) value;
			out.writeMapBegin(new TMap(TType.I64, TType.I32, map.size()));
			for (Map.Entry<Long, Integer> entry : map.entrySet()) {
				out.writeI64(entry.getKey());
				out.writeI32(entry.getValue());
			}
			out.writeMapEnd();
		}
	}

	private static Object readValue(TProtocol in, byte type) throws TException {
		if (type == TType.I32) {
			return in.readI32();
		} else if (type == TType.STRING) {
			return in.readString();
		}
		TMap tmap = in.readMapBegin();
		// Capacity 2 * size avoids rehashing at the default load factor: 100 entries give capacity
		// 256 and threshold 192.
		Map<Long, Integer> map = new HashMap<Long, Integer>(2 * tmap.size);
		for (int i = 0; i < tmap.size; i++) {
			long key = in.readI64();
			map.put(key, in.readI32());
		}
		in.readMapEnd();
		return map;
	}
}
