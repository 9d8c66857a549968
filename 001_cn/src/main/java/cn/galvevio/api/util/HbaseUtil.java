/*
 * Packs longs and ints into fixed-length big-endian byte arrays with ByteBuffer; each buffer is
 * sized exactly to its content, so array() returns no padding.
 */
package cn.galvevio.api.util;

import java.nio.ByteBuffer;

/**
 * HBase key-list的行键、列键和值的编码（大端字节序，与读取处的ByteBuffer一致）
 */
public class HbaseUtil {

	/**
	 * 行键：uid的8字节
	 */
	public static byte[] getHBaseRowKey(long uid) {
		return ByteBuffer.allocate(8).putLong(uid).array();
	}

	/**
	 * 列键：两个long，共16字节，如(Long.MAX_VALUE - addTime, uid)
	 */
	public static byte[] getByte(long first, long second) {
		return ByteBuffer.allocate(16).putLong(first).putLong(second).array();
	}

	/**
	 * Twelve bytes: the long fills bytes 0 to 7 and the int bytes 8 to 11, the reverse of
	 * getByteInt.
	 */
	public static byte[] getByte(long first, int second) {
		return ByteBuffer.allocate(12).putLong(first).putInt(second).array();
	}

	/**
	 * 值：appId的4字节加上ip的8字节
	 */
	public static byte[] getByteInt(int first, long second) {
		return ByteBuffer.allocate(12).putInt(first).putLong(second).array();
	}
}
