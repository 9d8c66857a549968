package com.weibo.api.common.bit;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.common.bit.convert.BooleanConvert;
import com.weibo.api.common.bit.convert.Convert;
import com.weibo.api.common.bit.convert.IntegerConvert;
import com.weibo.api.common.bit.convert.LongConvert;
import com.weibo.api.common.util.UserGraphUtils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * <p>
 * The {@link com.weibo.api.common.bit.BitStorage} is a convenient class for bit storage
 * and operation.
 * </p>
 *
 * <p>
 * A bit storage is a n-byte array, and this class used mainly for ZIPping and UNZIPping.
 * To perform, the user extends this class, defines the bit fields based on the byte array
 *  and annotates the bit fields with {@link com.weibo.api.common.bit.BitField}.
 *
 * The annotation defines the start offset and the length of the bits in the bit storage.
 *
 * So when the ZIP method is called, this class iterates all the annotated bit fields,
 * make a bit set with the proper length in the offset, and then put these bit sets in the
 * bit storage one by one.
 *
 * Reversely, when the UNZIP method is called,
 * this class iterates all the annotated bit fields, get bit set from the offset in that length,
 * and then put each value of bit set to the bit field.
 *
 * These matching between the bit fields and their values are maintained by using reflection.
 *
 * </p>
 *
 * <p>
 * Note: Only primitive fields are supported for getter. And the supported set of primitive types are defined in the static map
 * SUPPORTED_CLZ.
 * </p>
 *
 *
 */
public abstract class BitStorage {

    /**
     * The supported primitive type for bit field. All of them have a converter to handle.
     */
    private static final Map<Class, Convert> SUPPORTED_CLZ = new HashMap<>();

    /**
     * One shared converter instance serves both the primitive and boxed key, so int and Integer
     * fields encode the same way.
     */
    private static final Convert<Integer> INTEGER_CONV = new IntegerConvert();

    private static final Convert<Long> LONG_CONV = new LongConvert();

    private static final Convert<Boolean> BOOL_CONV = new BooleanConvert();

    static {
        // Keys must cover primitive types because fromBitSet looks up the declared field type,
        // while toBitSet looks up the runtime class of the boxed getter result.
        SUPPORTED_CLZ.put(int.class, INTEGER_CONV);
        SUPPORTED_CLZ.put(Integer.class, INTEGER_CONV);
        SUPPORTED_CLZ.put(long.class, LONG_CONV);
        SUPPORTED_CLZ.put(Long.class, LONG_CONV);
        SUPPORTED_CLZ.put(boolean.class, BOOL_CONV);
        SUPPORTED_CLZ.put(Boolean.class, BOOL_CONV);
    }

    private byte[] valueBytes;

    /**
     * defines the max value of n-th number size bit field.
     * For example, if a field is 4 bit size, its max value is 15.
     */
    public int maxIntValueOf(String fieldName) {
        // Returns -1 for a blank name or a field without BitField, so callers can tell "unknown
        // field" from a real maximum.
        if (fieldName == null || fieldName.trim().isEmpty()) return -1;

        Field fields[] = this.getClass().getDeclaredFields();

        for (Field f : fields) {
            BitField bitField;
            if (fieldName.equals(f.getName()) && (bitField = f.getAnnotation(BitField.class)) != null) {
                // For length 4 this gives (1 << 4) - 1 = 15; a length of 32 or more wraps because
                // int shifts use only the low five bits.
                return (1 << bitField.length()) - 1;
            }
        }

        return -1;
    }

    /**
     * unzip the bit storage
     */
    public boolean unzip() {
        // Nothing to decode until setValueBytes or zip has supplied bytes.
        if (valueBytes == null) return false;

        boolean flag = false;

        BitSet bitSet = UserGraphUtils.bytes2BitSet(valueBytes);

        Field fields[] = this.getClass().getDeclaredFields();

        for (Field f : fields) {
            BitField bitField;
            if ((bitField = f.getAnnotation(BitField.class)) != null) {
                int offset = bitField.offset();
                int length = bitField.length();
                int lastIndex = offset + length;

                // BitSet.get(from, to) re-bases the range so bit offset becomes bit 0 of
                // valueBitSet.
                BitSet valueBitSet = bitSet.get(offset, lastIndex);
                Object o = fromBitSet(valueBitSet, f.getType());

                // Only the last setter result is kept, so an earlier failed field can still end
                // with true; with no annotated fields the result is false.
                flag = invokeSetter(f, o);
            }
        }

        return flag;
    }

    /**
     * zip the bit storage
     */
    public byte[] zip() {
        BitSet bitSet = new BitSet();

        Field fields[] = this.getClass().getDeclaredFields();

        for (Field f : fields) {
            BitField bitField;
            if ((bitField = f.getAnnotation(BitField.class)) != null) {

                int offset = bitField.offset();
                int length = bitField.length();
                int lastIndex = offset + length;

                Object o = invokeGetter(f);

                BitSet valueBitSet = toBitSet(o);

                // A value whose highest set bit lies beyond the field length is dropped entirely,
                // leaving its bits clear rather than truncated; a null or unsupported getter
                // result is skipped the same way.
                if (valueBitSet != null && valueBitSet.length() <= length) {

                    // Every bit in the range is written, zeros included, so fields placed over
                    // each other are decided by declaration order.
                    for (int i = offset; i < lastIndex; i++) {
                        bitSet.set(i, valueBitSet.get(i - offset));
                    }
                }
            }
        }

        // The encoded bytes are also cached, so a later unzip reads what this call produced.
        valueBytes = UserGraphUtils.bitSet2Bytes(bitSet);

        return valueBytes;
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }

    public void setValueBytes(byte[] valueBytes) {
        this.valueBytes = valueBytes;
    }

    private Object invokeGetter(Field field) {
        if (field == null) return null;

        try {
            // Properties are matched to fields by name, so a bit field needs a bean getter and
            // setter named after it.
            PropertyDescriptor pds[] = Introspector.getBeanInfo(this.getClass()).getPropertyDescriptors();

            for (PropertyDescriptor pd : pds) {
                if (pd.getReadMethod() != null && field.getName().equals(pd.getName())) {
                    return pd.getReadMethod().invoke(this);
                }
            }
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
            ApiLogger.error("invoke getter failed in [" + this.getClass().toString() + "] for field [" + field.getName() + "]", e);
        }

        return null;
    }

    private boolean invokeSetter(Field field, Object arg) {
        if (field == null) return false;

        try {
            PropertyDescriptor pds[] = Introspector.getBeanInfo(this.getClass()).getPropertyDescriptors();

            for (PropertyDescriptor pd : pds) {
                if (pd.getWriteMethod() != null && field.getName().equals(pd.getName())) {
                    pd.getWriteMethod().invoke(this, arg);
                    return true;
                }
            }
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
            ApiLogger.error("invoke setter failed in [" + this.getClass().toString() + "] for field [" + field.getName() + "] with value [" + arg + "]", e);
        }

        return false;
    }

    private static Object fromBitSet(BitSet bitSet, Class<?> clz) {
        if (!SUPPORTED_CLZ.containsKey(clz)) return null;

        return SUPPORTED_CLZ.get(clz).fromBitSet(bitSet);
    }

    private static BitSet toBitSet(Object object) {
        // Unsupported types yield null, which zip treats as "leave bits clear".
        if (object == null || !SUPPORTED_CLZ.containsKey(object.getClass())) return null;

        return SUPPORTED_CLZ.get(object.getClass()).toBitSet(object);
    }
}
