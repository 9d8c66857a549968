/*
 * Converts values to and from Redis bytes. encode writes strings, numbers and booleans as UTF-8
 * text, passes byte arrays through unchanged and Java-serializes any other Serializable object.
 * decode tells the two forms apart by the SERIAL_MAGIC prefix, so text values always come back as
 * String.
 */
package cn.galvevio.api.commons.redis.jedis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * redis值的编解码：字符串和数字存成UTF-8文本(数字是十进制串，redis里能直接incr、按字符串读)，
 * 其它对象用java序列化。
 */
public class CodecHandler {

	private static final byte[] SERIAL_MAGIC = { (byte) 0xAC, (byte) 0xED };

	public static byte[] encode(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		// Example: 42L becomes the bytes of "42" and Boolean.TRUE the bytes of "true"; decode
		// returns both as String, not as Long or Boolean.
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (!(value instanceof Serializable)) {
			throw new IllegalArgumentException("can not encode " + value.getClass().getName());
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(128);
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(value);
			// Closing the stream flushes its buffer into bos, so the bytes are complete before
			// they are taken.
			out.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("encode " + value.getClass().getName() + " error", e);
		}
	}

	/**
	 * encode的逆过程：java序列化的数据还原成对象，其它的当作字符串。
	 */
	public static Object decode(byte[] data) {
		if (data == null) {
			return null;
		}
		// Data shorter than two bytes, or not starting with SERIAL_MAGIC, is read as text; this
		// includes byte arrays that encode passed through.
		if (data.length < 2 || data[0] != SERIAL_MAGIC[0] || data[1] != SERIAL_MAGIC[1]) {
			return toStr(data);
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("decode error", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("decode error", e);
		}
	}

	public static String toStr(byte[] data) {
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static long toLong(byte[] data) {
		// Whitespace around the digits is trimmed. Null data ends in a NullPointerException, and
		// non-numeric text in a NumberFormatException.
		return Long.parseLong(toStr(data).trim());
	}

}
