/*
 * Mutable record of one resource operation that round-trips through the protobuf SequenceMessage.
 * Setters turn values and args into bytes; toPbMessage copies each non-null field into a builder;
 * parserPb rebuilds an instance from a message. A byte[] given to a setter is kept by reference,
 * and it is copied into a ByteString only when the message is built.
 */
package com.weibo.weibus.sequence.model;

import com.google.protobuf.ByteString;
import com.weibo.weibus.protobuf.SequenceMessageWrap;

import java.nio.charset.StandardCharsets;

/**
 * 序列包里的一个资源操作：资源类型、业务ID、动作、rowKey，以及值、过滤条件、扩展和参数。
 * 值和参数为byte[]时原样保存，其他按字符串（UTF-8）保存；为null的部分不写入消息。
 */
public class Sequence {

	private ResourceType type;

	private String appId;

	private String action;

	private String rowKey;

	private byte[] value;

	private String filter;

	private String extension;

	/**
	 * Each argument is held as bytes, and an element may be null.
	 */
	private byte[][] args;

	public Sequence(ResourceType type, String appId, String action, String rowKey) {
		this.type = type;
		this.appId = appId;
		this.action = action;
		this.rowKey = rowKey;
	}

	public void setValue(Object value) {
		// For example, setValue(42) stores the UTF-8 bytes of "42", and setValue(null) clears the
		// value.
		this.value = toBytes(value);
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setArgs(Object[] args) {
		if (args == null) {
			this.args = null;
			return;
		}
		// A new outer array is allocated, but byte[] elements are kept as given.
		this.args = new byte[args.length][];
		for (int i = 0; i < args.length; i++) {
			this.args[i] = toBytes(args[i]);
		}
	}

	public SequenceMessageWrap.SequenceMessage toPbMessage() {
		SequenceMessageWrap.SequenceMessage.Builder builder = SequenceMessageWrap.SequenceMessage.newBuilder();
		// Null fields are left unset on the builder, so parserPb's has checks see them as absent.
		if (type != null) {
			// The type is written via toString, and parserPb maps it back with ResourceType.get.
			builder.setType(type.toString());
		}
		if (appId != null) {
			builder.setAppid(appId);
		}
		if (action != null) {
			builder.setAction(action);
		}
		if (rowKey != null) {
			builder.setRowkey(rowKey);
		}
		if (value != null) {
			builder.setValue(ByteString.copyFrom(value));
		}
		if (filter != null) {
			builder.setFilter(filter);
		}
		if (extension != null) {
			builder.setExtension(extension);
		}
		if (args != null) {
			for (byte[] arg : args) {
				// A null arg becomes an empty ByteString so later args keep their positions. After
				// parserPb it comes back as an empty array, not null.
				builder.addArgs(arg == null ? ByteString.EMPTY : ByteString.copyFrom(arg));
			}
		}
		return builder.build();
	}

	/**
	 * 资源类型不可识别时返回null
	 */
	public static Sequence parserPb(SequenceMessageWrap.SequenceMessage msg) {
		// A message whose type string ResourceType.get does not recognize yields null.
		if (msg == null || ResourceType.get(msg.getType()) == null) {
			return null;
		}
		// appId, action and rowKey are read without presence checks, so unset fields come back as
		// the protobuf default value instead of null.
		Sequence sequence = new Sequence(ResourceType.get(msg.getType()), msg.getAppid(), msg.getAction(), msg.getRowkey());
		if (msg.hasValue()) {
			// toByteArray copies, so the instance shares no array with the message.
			sequence.value = msg.getValue().toByteArray();
		}
		if (msg.hasFilter()) {
			sequence.filter = msg.getFilter();
		}
		if (msg.hasExtension()) {
			sequence.extension = msg.getExtension();
		}
		if (msg.getArgsCount() > 0) {
			sequence.args = new byte[msg.getArgsCount()][];
			for (int i = 0; i < msg.getArgsCount(); i++) {
				sequence.args[i] = msg.getArgs(i).toByteArray();
			}
		}
		return sequence;
	}

	private static byte[] toBytes(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		return String.valueOf(value).getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String toString() {
		// Extension and args are left out. For example, type T, appId a, action add, rowKey 1 and
		// value "x" print as T/a/add/1=x.
		return type + "/" + appId + "/" + action + "/" + rowKey + (filter == null ? "" : "?" + filter)
				+ (value == null ? "" : "=" + new String(value, StandardCharsets.UTF_8));
	}
}
