/*
 * Converts a long to and from a BitSet, storing bit i of the value at index i for indices 0 to 63,
 * and reads back through a byte array.
 */
package com.weibo.api.common.bit.convert;

import com.google.common.primitives.Longs;
import com.weibo.api.common.util.UserGraphUtils;

import java.util.BitSet;

/**
 * long 与 bit state 的类型转换
 *
 */
public class LongConvert implements Convert<Long> {

    @Override
    public Long fromBitSet(BitSet bitSet) {
        if (bitSet == null) {
            return null;
        }

        byte[] bytes = UserGraphUtils.bitSet2Bytes(bitSet);
        byte[] longBytes = new byte[Longs.BYTES];
        for (int index = 0; index < bytes.length && index < Longs.BYTES; index++) {
            // Right-aligns the last bytes into the eight-byte big-endian buffer, so a short array
            // is zero-padded at the high end and extra leading bytes are dropped.
            longBytes[longBytes.length - index - 1] = bytes[bytes.length - index - 1];
        }

        long value = Longs.fromByteArray(longBytes);
        return value;
    }

    @Override
    public BitSet toBitSet(Long value) {
        BitSet bitSet = new BitSet(Longs.BYTES * 8);
        if (value == null) {
            return bitSet;
        }

        for (int i = 0; i < Longs.BYTES * 8; i++) {
            // A negative value sets index 63.
            bitSet.set(i, ((value >>> i) & 1) == 1);
        }

        return bitSet;
    }
}
