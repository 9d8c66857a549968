/*
 * Converts a boolean to and from bit 0 of a BitSet, reading a null bit set as false.
 */
package com.weibo.api.common.bit.convert;

import java.util.BitSet;

/**
 * boolean 类型与 bit state 的类型转换
 *
 */
public class BooleanConvert implements Convert<Boolean> {

    @Override
    public Boolean fromBitSet(BitSet bitSet) {
        return bitSet != null && bitSet.get(0);
    }

    @Override
    public BitSet toBitSet(Boolean value) {
        BitSet bitSet = new BitSet(1);

        // A null value writes a cleared bit.
        bitSet.set(0, value != null && value);

        return bitSet;
    }
}
