/*
 * Gives every generator its two boxed-number entry points by checking the runtime class and
 * forwarding to the matching primitive overload that each concrete generator implements. Both
 * methods return this, so calls can be chained.
 */
package com.weibo.api.serialization;

public abstract class AbstractGenerator implements Generator {
    @Override
    public Generator write(String elementName, Number value) {
        if(value instanceof Integer) {
            write(elementName, value.intValue());
        } else if(value instanceof Long) {
            write(elementName, value.longValue());
        } else if(value instanceof Float) {
            write(elementName, value.floatValue());
        } else if(value instanceof Double) {
            write(elementName, value.doubleValue());
        } else if(value instanceof Short) {
            write(elementName, value.shortValue());
        } else if(value instanceof Byte) {
            write(elementName, value.byteValue());
        } else {
            // Any other Number, such as BigDecimal or AtomicInteger, goes through longValue.
            // Fractions are dropped and large values wrap, so BigDecimal 2.75 is written as 2. A
            // null value also lands here and throws NullPointerException.
            write(elementName, value.longValue());
        }
        return this;
    }
    
    @Override
    public Generator writeNumber(Number value) {
        if(value instanceof Integer) {
            writeNumber(value.intValue());
        } else if(value instanceof Long) {
            writeNumber(value.longValue());
        } else if(value instanceof Float) {
            writeNumber(value.floatValue());
        } else if(value instanceof Double) {
            writeNumber(value.doubleValue());
        } else if(value instanceof Short) {
            writeNumber(value.shortValue());
        } else if(value instanceof Byte) {
            writeNumber(value.byteValue());
        } else {
            // Same fallback as write: a BigDecimal 2.75 becomes 2, and null throws
            // NullPointerException.
            writeNumber(value.longValue());
        }
        return this;
    }
}
