/*
 * Converts an int to and from a BitSet, storing bit i of the value at index i for indices 0 to 31,
 * and reads back through a byte array.
 */
package com.weibo.api.common.bit.convert;

import com.google.common.primitives.Ints;
import com.weibo.api.common.util.UserGraphUtils;

import java.util.BitSet;

/**
 * Integer与 bit state 的类型转换
 *
 */
public class IntegerConvert implements Convert<Integer> {

    @Override
    public Integer fromBitSet(BitSet bitSet) {
        if (bitSet == null) {
            return null;
        }

        byte[] bytes = UserGraphUtils.bitSet2Bytes(bitSet);
        byte[] intBytes = new byte[Ints.BYTES];
        for (int index = 0; index < bytes.length && index < Ints.BYTES; index++) {
            // Right-aligns the last bytes into the four-byte big-endian buffer, so a short array
            // is zero-padded at the high end and extra leading bytes are dropped.
            intBytes[intBytes.length - index - 1] = bytes[bytes.length - index - 1];
        }

        int value = Ints.fromByteArray(intBytes);
        return value;
    }

    @Override
    public BitSet toBitSet(Integer value) {
        BitSet bitSet = new BitSet(Ints.BYTES * 8);
        if (value == null) {
            return bitSet;
        }

        for (int i = 0; i < Ints.BYTES * 8; i++) {
            // A negative value sets index 31.
            bitSet.set(i, ((value >>> i) & 1) == 1);
        }

        return bitSet;
    }
}
