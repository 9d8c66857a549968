/*
 * Defines the format-neutral writing API that serializers drive. It offers structural calls for
 * objects and lists, name-value writes, bare value writes, helpers for primitive arrays and raw
 * output, each returning the generator for chaining. The nested GeneratorType enum maps format
 * names and content types to a factory method that wraps a Writer in a concrete generator.
 */
package com.weibo.api.serialization;

import java.io.Writer;

import javax.ws.rs.core.MediaType;

public interface Generator {
    public enum GeneratorType {
        json("application", "json") {
            public Generator createGenerator(Writer writer) {
                return new JsonGenerator(writer);
            }
        },
        /**
         * Plain text uses the JSON generator, so text output is JSON under a text/plain content
         * type.
         */
        text("text", "plain") {
            public Generator createGenerator(Writer writer) {
                return new JsonGenerator(writer);
            }
        },
        xml("application", "xml") {
            public Generator createGenerator(Writer writer) {
                return new XmlGenerator(writer);
            }
        },
        /**
         * HTML output is produced by the XML generator.
         */
        html("text", "html") {
            public Generator createGenerator(Writer writer) {
                return new XmlGenerator(writer);
            }
        };
        /**
         * These are the two halves of the media type; getContentType joins them, so application
         * and json give application/json.
         */
        private String type, subtype;
        private GeneratorType(String type, String subtype) {
            this.type = type;
            this.subtype = subtype;
        }
        public String getContentType() {
            return this.type + "/" + this.subtype;
        }
        public abstract Generator createGenerator(Writer writer);
        public static GeneratorType fromString(String format) {
            // Matches the constant name case-insensitively: JSON gives json, while an unknown name
            // such as yaml gives null through the caught exception. A null format throws
            // NullPointerException before the try.
            format = format.toLowerCase();
            try {
                return GeneratorType.valueOf(format);
            } catch(Exception e) {
                return null;
            }
        }
        
        public static GeneratorType fromContextType(String contentType) {
            // Compares the whole string after lowercasing, so Application/JSON matches json but
            // application/json; charset=utf-8 returns null.
            contentType = contentType.toLowerCase();
            for(GeneratorType f : GeneratorType.values()) {
                if(contentType.equals(f.getContentType())) return f;
            }
            return null;
        }

        public static GeneratorType formMediaType(MediaType type) {
            for(GeneratorType f : GeneratorType.values()) {
                // Compares type and subtype exactly and ignores media-type parameters; the first
                // constant in declaration order that matches wins.
                if(f.type.equals(type.getType()) && f.subtype.equals(type.getSubtype())) return f;
            }
            return null;
        }
    }
    
    public GeneratorType getType();
    
    /**
     * Each startObject must pair with endObject and each startList with endList.
     */
    public Generator startObject(String elementName);
    
    public Generator endObject();
    
    public Generator startList();
    
    public Generator endList();
    
    public Generator writeFieldName(String name);
    
    /**
     * Name-value overloads write a field name and its value in one call.
     */
    public Generator write(String elementName, String value);
    
    public Generator write(String elementName, char value);
    
    public Generator write(String elementName, boolean value);
    
    public Generator write(String elementName, int value);
    
    public Generator write(String elementName, long value);
    
    public Generator write(String elementName, float value);
    
    public Generator write(String elementName, double value);
    
    public Generator write(String elementName, short value);
    
    public Generator write(String elementName, byte value);
    
    public Generator write(String elementName, Number value);
    
    /**
     * Value-only calls write no field name; they supply the value after writeFieldName or inside a
     * list.
     */
    public Generator writeNull();
    
    public Generator writeString(String value);
    
    public Generator writeBoolean(boolean value);
    
    public Generator writeBinary(byte[] value);

    public Generator writeNumber(float value);
    
    public Generator writeString(char[] value, int offset, int length);
    
    public Generator writeNumber(long value);
    
    public Generator writeNumber(double value);
    
    public Generator writeNumber(Number value);
    
    /**
     * Array helpers write each element in order as a value.
     */
    public Generator writeList(String elementName, long[] array);
    
    public Generator writeList(String elementName, short[] array);
    
    public Generator writeList(String elementName, String[] array);
    
    public Generator writeList(String elementName, boolean[] array);
    
    public Generator writeList(String elementName, float[] array);
    
    public Generator writeList(String elementName, int[] array);
    
    public Generator writeList(String elementName, double[] array);
    
    public Generator writeRaw(String rawString);
    
}
