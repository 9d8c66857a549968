package com.weibo.graph.util;

import java.lang.reflect.Array;

/**
 * Argument checks and array conversion of the graph code.
 */
public final class GenericUtil {

    private GenericUtil() {
    }

    /**
     * @throws NullPointerException when the reference is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * @throws NullPointerException with the message when the reference is null
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * @throws IllegalArgumentException with the message when the expression is false
     */
    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * @return the index, when 0 <= index < size
     * @throws IndexOutOfBoundsException with the message otherwise
     */
    public static int checkElementIndex(int index, int size, String desc) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(desc + " (index " + index + ", size " + size + ")");
        }
        return index;
    }

    /**
     * Boxes each element of a primitive array, e.g. long[] to Long[].
     *
     * @param primitiveArray an array of a primitive type
     * @param wrapperType    the wrapper class of that type
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] convertPrimitiveArray(Object primitiveArray, Class<T> wrapperType) {
        checkNotNull(primitiveArray, "primitiveArray must not be null");
        checkArgument(primitiveArray.getClass().isArray()
                && primitiveArray.getClass().getComponentType().isPrimitive(), "not a primitive array");
        int length = Array.getLength(primitiveArray);
        T[] boxed = (T[]) Array.newInstance(wrapperType, length);
        for (int i = 0; i < length; i++) {
            boxed[i] = wrapperType.cast(Array.get(primitiveArray, i));
        }
        return boxed;
    }
}
