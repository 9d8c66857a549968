package cn.galvevio.api.data.model;

import cn.galvevio.api.data.Constants;

import java.nio.ByteBuffer;

/**
 * Converts an id vector to and from its cached form, 8 big-endian bytes per id.
 */
public class VectorItemNioUtil {

	/**
	 * The first len ids as bytes.
	 */
	public static byte[] toBytes(long[] ids, int len) {
		// len must not exceed ids.length; e.g. len 3 gives 24 bytes.
		ByteBuffer bb = ByteBuffer.allocate(len * 8);
		bb.asLongBuffer().put(ids, 0, len);
		return bb.array();
	}

	/**
	 * The ids of value (value.length / 8 of them, trailing bytes ignored) at the head of an array
	 * that keeps room behind them, as the in-place vector edits need: at least the full vector
	 * size and always at least one free slot.
	 */
	public static long[] toLong(byte[] value) {
		int len = value.length / 8;
		// E.g. 40 bytes give 5 ids in an array of 6 or of the full vector size, whichever is
		// larger.
		long[] ids = new long[Math.max(len + 1, Constants.MAX_RETURN_COUNT + Constants.VECTOR_THRESHOLD)];
		ByteBuffer.wrap(value, 0, len * 8).asLongBuffer().get(ids, 0, len);
		return ids;
	}
}
