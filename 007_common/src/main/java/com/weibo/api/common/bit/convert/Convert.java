package com.weibo.api.common.bit.convert;

import java.util.BitSet;

/**
 * primitive类型与 bit state 的类型转换接口
 * @param <T>
 */
public interface Convert<T> {

    /**
     * 从bit state 中获取该类型的值
     */
    public T fromBitSet(BitSet bitSet);

    /**
     * 获取该类型对应的bit state
     */
    public BitSet toBitSet(T value);

}
