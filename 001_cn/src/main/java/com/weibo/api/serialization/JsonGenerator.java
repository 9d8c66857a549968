/*
 * Adapts the Generator API onto a Jackson streaming generator that writes JSON to the supplied
 * Writer. Each method forwards to the matching Jackson call and turns any IOException, including
 * JsonGenerationException, into GenerationException, so callers see one exception type. Structural
 * calls never write names: name-value overloads write the name and then the value, while
 * value-only calls rely on a name or open list already in place. Closing an object or list flushes
 * the writer. Boxed numbers go through the inherited type dispatch.
 */
package com.weibo.api.serialization;

import java.io.IOException;
import java.io.Writer;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;

public class JsonGenerator extends AbstractGenerator {
    /**
     * One Jackson factory serves every instance; each instance gets its own Jackson generator
     * bound to its writer.
     */
    private static JsonFactory factory = new JsonFactory();
    org.codehaus.jackson.JsonGenerator generator;
    
    public JsonGenerator(Writer writer) {
        try {
            // A creation failure surfaces as GenerationException, so no instance exists without a
            // generator.
            generator = factory.createJsonGenerator(writer);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }

    @Override
    public Generator startObject(String elementName) {
        try {
            generator.writeStartObject();
            status = AFTER_START_OBJECT;
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }

    @Override
    public Generator endObject() {
        try {
            generator.writeEndObject();
            // Flushing on every close pushes completed output to the writer, including after
            // nested objects, at the cost of one flush per object.
            generator.flush();
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }

    @Override
    public Generator startList() {
        try {
            // Opening brackets are not flushed; output reaches the writer when a list or object
            // closes.
            generator.writeStartArray();
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator endList() {
        try {
            generator.writeEndArray();
            generator.flush();
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator write(String elementName, String value) {
        try {
            generator.writeFieldName(elementName);
            // A null string becomes an empty string, not JSON null, so write("name", null) gives
            // "name":"".
            generator.writeString(value == null ? "" : value);
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator write(String elementName, boolean value) {
        try {
            generator.writeFieldName(elementName);
            generator.writeBoolean(value);
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator write(String elementName, int value) {
        try {
            // Each name-value overload writes the field name first. Outside an object Jackson
            // rejects the name, and that surfaces here as GenerationException.
            generator.writeFieldName(elementName);
            generator.writeNumber(value);
        return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator write(String elementName, long value) {
        try {
            generator.writeFieldName(elementName);
            generator.writeNumber(value);
        return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator write(String elementName, float value) {
        try {
            generator.writeFieldName(elementName);
            generator.writeNumber(value);
        return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator write(String elementName, char value) {
        try {
            generator.writeFieldName(elementName);
            // A char becomes a one-character JSON string, so 'x' is written as "x".
            generator.writeString(Character.toString(value));
        return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator write(String elementName, double value) {
        try {
            generator.writeFieldName(elementName);
            generator.writeNumber(value);
        return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator write(String elementName, short value) {
        try {
            generator.writeFieldName(elementName);
            // The short widens to Jackson's int writeNumber overload; the byte overload below does
            // the same.
            generator.writeNumber(value);
        return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator write(String elementName, byte value) {
        try {
            generator.writeFieldName(elementName);
            generator.writeNumber(value);
        return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator.GeneratorType getType() {
        // Reports json even for a generator created for the text type.
        return GeneratorType.json;
    }

    private static final int BEFORE_START = 0;
    private static final int AFTER_START_OBJECT = 1;
    private static final int AFTER_WRITE_FIELD_NAME = 2;
    private static final int AFTER_END_OBJECT = 3;
    /**
     * Starts at BEFORE_START; startObject and writeFieldName update it.
     */
    private int status = BEFORE_START;
    
    @Override
    public Generator writeFieldName(String name) {
        try {
            generator.writeFieldName(name);
            status = AFTER_WRITE_FIELD_NAME;
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }

    @Override
    public Generator writeNull() {
        try {
            // Writes a bare JSON null as a value, with no field name.
            generator.writeNull();
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator writeString(String value) {
        try {
            // Unlike write(elementName, value), this passes null to Jackson unchanged instead of
            // replacing it with an empty string.
            generator.writeString(value);
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }

    @Override
    public Generator writeBoolean(boolean b) {
        try {
            generator.writeBoolean(b);
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }

    @Override
    public Generator writeBinary(byte[] value) {
        try {
            // Jackson writes the bytes as a base64 string; a null array throws
            // NullPointerException on value.length before anything is written.
            generator.writeBinary(value, 0, value.length);
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }

    @Override
    public Generator writeNumber(float value) {
        try {
            generator.writeNumber(value);
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }

    @Override
    public Generator writeString(char[] value, int i, int length) {
        try {
            // Writes length characters of value starting at index i.
            generator.writeString(value, i, length);
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }

    @Override
    public Generator writeNumber(long l) {
        try {
            generator.writeNumber(l);
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator writeNumber(double d) {
        try {
            generator.writeNumber(d);
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
    
    @Override
    public Generator writeList(String elementName, long[] array) {
        // Array helpers write only the element values, in order, with neither elementName nor
        // brackets; wrapping the call in startList and endList gives a JSON array such as [1,2,3].
        for(long value : array) writeNumber(value);
        return this;
    }
    
    @Override
    public Generator writeList(String elementName, String[] array) {
        // Each string goes through writeString, so null elements are not replaced with empty
        // strings.
        for(String value : array) writeString(value);
        return this;
    }

    @Override
    public Generator writeList(String elementName, boolean[] array) {
        for(boolean value : array) writeBoolean(value);
        return this;
    }

    @Override
    public Generator writeList(String elementName, float[] array) {
        // Floats take the float overload, so they are written at float precision rather than
        // widened to double.
        for(float value : array) writeNumber(value);
        return this;
    }

    @Override
    public Generator writeList(String elementName, int[] array) {
        // Each int widens to writeNumber(long), not the float overload, so 7 is written as 7
        // rather than 7.0.
        for(int value : array) writeNumber(value);
        return this;
    }

    @Override
    public Generator writeList(String elementName, double[] array) {
        for(double value : array) writeNumber(value);
        return this;
    }

    @Override
    public Generator writeList(String elementName, short[] array) {
        // Shorts also widen to writeNumber(long).
        for(short value : array) writeNumber(value);
        return this;
    }

    @Override
    public Generator writeRaw(String rawString) {
        try {
            // Jackson inserts raw text verbatim, with no escaping and no comma or colon handling,
            // so the caller must ensure it is valid where it lands.
            generator.writeRaw(rawString);
            return this;
        } catch (JsonGenerationException e) {
            throw new GenerationException(e);
        } catch (IOException e) {
            throw new GenerationException(e);
        }
    }
}
