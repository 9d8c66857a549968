/*
 * Streams serializer output as XML through a Stax2 writer, mapping object, list and value calls
 * onto nested elements. A stack of states tracks position: it starts with BEFORE_ELEMENT_START,
 * each opened element pushes AFTER_ELEMENT_START and each closed one pops it, and startList pushes
 * AFTER_LIST_START. writeFieldName opens a field and the value writers close it, so each value
 * needs a preceding field name. The name-taking write and writeList methods open and close whole
 * elements themselves.
 */
package com.weibo.api.serialization;

import com.weibo.api.SystemInitException;

import java.io.Writer;
import java.util.Stack;

import javax.xml.stream.XMLStreamException;

import org.codehaus.stax2.XMLOutputFactory2;
import org.codehaus.stax2.XMLStreamWriter2;

public class XmlGenerator extends AbstractGenerator {

    /**
     * Built once at class load and shared by every instance.
     */
    static XMLOutputFactory2 xmlof = null;
    static {
        System.setProperty("javax.xml.stream.XMLOutwriteFactory",
                "com.ctc.wstx.stax.WstxOutwriteFactory");

        // A failure to create or configure the factory becomes a SystemInitException, so class
        // initialization fails.
        try {
            xmlof = (XMLOutputFactory2) XMLOutputFactory2.newInstance();
            xmlof.configureForSpeed();
        } catch (Exception ex) {
            throw new SystemInitException("XmlGenerator init error");
        }
    }
    XMLStreamWriter2 xmlWriter;

    private static final int BEFORE_ELEMENT_START = 0;

    private static final int AFTER_ELEMENT_START = 1;

    private static final int AFTER_LIST_START = 2;

    private Stack<Integer> statusStack = new Stack<Integer>();

    public XmlGenerator(Writer writer) {
        try {
            xmlWriter = xmlof.createXMLStreamWriter(writer, "UTF-8");
            statusStack.add(BEFORE_ELEMENT_START);
        } catch (Exception e) {
            throw new GenerationException(e);
        }
    }

    private int currentStatus() {
        return statusStack.peek();
    }

    /**
     * Writes an element only at the root or for a list item. After writeFieldName the top is
     * AFTER_ELEMENT_START, so the field's element stands for the object and nothing is written:
     * writeFieldName("user") then startObject("user") yields one <user>.
     */
    public Generator startObject(String e) {
        if (currentStatus() == BEFORE_ELEMENT_START
                || currentStatus() == AFTER_LIST_START) {
            startElement(e);
        }
        return this;
    }

    /**
     * Closes the innermost open element, so it pairs with startObject or with the preceding
     * writeFieldName.
     */
    public Generator endObject() {
        endElement();
        return this;
    }

    /**
     * Every push here is matched by the pop in endElement; the two must stay paired or the state
     * stack drifts from the XML nesting.
     */
    private void startElement(String e) {
        try {
            this.xmlWriter.writeStartElement(e);
            statusStack.push(AFTER_ELEMENT_START);
        } catch (XMLStreamException ex) {
            throw new GenerationException(ex);
        }
    }

    private void endElement() {
        try {
            this.xmlWriter.writeEndElement();
            // Flushes after every closing tag, so finished elements reach the Writer as they
            // complete.
            xmlWriter.flush();
            statusStack.pop();
        } catch (XMLStreamException ex) {
            throw new GenerationException(ex);
        }
    }

    /**
     * Writes nothing and only marks that each following startObject opens an item. Trace:
     * writeFieldName("ids") gives <ids> and [B, A]; startList makes [B, A, L]; startObject("id")
     * writes <id> because the top is L; endObject returns to [B, A, L].
     */
    public Generator startList() {
        statusStack.push(AFTER_LIST_START);
        return this;
    }

    /**
     * Pops the list marker first, so endElement then closes the element writeFieldName opened:
     * </ids>, leaving [B].
     */
    public Generator endList() {
        statusStack.pop();
        endElement();
        return this;
    }

    /**
     * Self-contained: opens, fills and closes its own element whatever the state. A null value
     * gives an empty element.
     */
    public Generator write(String name, String value) {
        startElement(name);
        _writeString(value == null ? "" : value);
        endElement();
        return this;
    }

    public Generator write(String name, boolean value) {
        startElement(name);
        _writeBoolean(value);
        endElement();
        return this;
    }

    public Generator write(String name, int value) {
        startElement(name);
        _writeNumber(value);
        endElement();
        return this;
    }

    public Generator write(String name, long value) {
        startElement(name);
        _writeNumber(value);
        endElement();
        return this;
    }

    public Generator write(String name, float value) {
        startElement(name);
        _writeNumber(value);
        endElement();
        return this;
    }

    public Generator write(String name, char value) {
        startElement(name);
        _writeString(Character.toString(value));
        endElement();
        return this;
    }

    public Generator write(String name, double value) {
        startElement(name);
        _writeNumber(value);
        endElement();
        return this;
    }

    public Generator write(String name, short value) {
        startElement(name);
        _writeNumber(value);
        endElement();
        return this;
    }

    public Generator write(String name, byte value) {
        startElement(name);
        _writeNumber(value);
        endElement();
        return this;
    }

    /**
     * Leaves the element open; the next value writer, endObject or endList closes it.
     */
    public Generator writeFieldName(String name) {
        checkStatusForStartElement();
        startElement(name);
        return this;
    }

    // status is not checked
    private void checkStatusForStartElement() {
    }

    // status is not checked
    private void checkStatusForWriteValue() {
    }

    /**
     * Closes the field with no content, so null appears as an empty element.
     */
    public Generator writeNull() {
        checkStatusForWriteValue();
        endElement();
        return this;
    }

    /**
     * Like every value writer, it fills the element writeFieldName opened and then closes it, so
     * each field takes one value call.
     */
    public Generator writeString(String text) {
        checkStatusForWriteValue();
        _writeString(text);
        endElement();
        return this;
    }

    private void _writeString(String text) {
        try {
            this.xmlWriter.writeCharacters(text);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
    }

    public Generator writeBoolean(boolean state) {
        checkStatusForWriteValue();
        _writeBoolean(state);
        endElement();
        return this;
    }

    private void _writeBoolean(boolean state) {
        try {
            this.xmlWriter.writeBoolean(state);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
    }

    public Generator writeBinary(byte[] data) {
        checkStatusForWriteValue();
        _writeBinary(data);
        endElement();
        return this;
    }

    private void _writeBinary(byte[] data) {
        try {
            // Stax2 writeBinary writes the bytes as base64 text.
            this.xmlWriter.writeBinary(data, 0, data.length);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
    }

    public Generator writeNumber(float v) {
        checkStatusForWriteValue();
        _writeNumber(v);
        endElement();
        return this;
    }

    private void _writeNumber(float v) {
        try {
            this.xmlWriter.writeFloat(v);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
    }

    public Generator writeString(char data[], int offset, int len) {
        checkStatusForWriteValue();
        _writeString(data, offset, len);
        endElement();
        return this;
    }

    private void _writeString(char data[], int offset, int len) {
        try {
            this.xmlWriter.writeCharacters(data, offset, len);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
    }

    public Generator writeNumber(long l) {
        checkStatusForWriteValue();
        _writeNumber(l);
        endElement();
        return this;
    }

    private void _writeNumber(long l) {
        try {
            this.xmlWriter.writeLong(l);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
    }

    public Generator writeNumber(double d) {
        checkStatusForWriteValue();
        _writeNumber(d);
        endElement();
        return this;
    }

    private void _writeNumber(double d) {
        try {
            this.xmlWriter.writeDouble(d);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
    }

    /**
     * Writes one element named name per item, with no wrapper: "id" and {1, 2} give
     * <id>1</id><id>2</id>. An empty array writes nothing.
     */
    public Generator writeList(String name, long[] l) {
        for (long p : l) {
            this.write(name, p);
        }
        return this;
    }

    public Generator writeList(String name, String[] l) {
        for (String p : l) {
            this.write(name, p);
        }
        return this;
    }

    public Generator writeList(String name, boolean[] l) {
        for (boolean p : l) {
            this.write(name, p);
        }
        return this;
    }

    public Generator writeList(String name, float[] l) {
        for (float p : l) {
            this.write(name, p);
        }
        return this;
    }

    public Generator writeList(String name, int[] l) {
        for (int p : l) {
            this.write(name, p);
        }
        return this;
    }

    public Generator writeList(String name, double[] l) {
        for (double p : l) {
            this.write(name, p);
        }
        return this;
    }

    public Generator writeList(String name, short[] l) {
        for (short p : l) {
            this.write(name, p);
        }
        return this;
    }

    /**
     * Passes the text through unescaped and leaves the state stack untouched.
     */
    public Generator writeRaw(String rawString) {
        try {
            this.xmlWriter.writeRaw(rawString);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
        return this;
    }

    public GeneratorType getType() {
        return GeneratorType.xml;
    }


}
