/*
 * Streams XML through one shared Woodstox StAX output factory, offering chained calls that open
 * and close elements and write typed text values. A stack of status codes tracks nesting: each
 * element start pushes a status, and each element end pops one. startList and endList push and pop
 * a list marker around list items. The write methods that take an element name open, fill and
 * close an element in one call; writeFieldName opens an element that a later value method such as
 * writeString, writeNumber or writeNull fills and closes. Stream errors are rethrown as
 * GenerationException.
 */
package cn.galvevio.api.util;

import com.ctc.wstx.api.InvalidCharHandler;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Stack;

import javax.xml.stream.XMLStreamException;

import org.codehaus.stax2.XMLOutputFactory2;
import org.codehaus.stax2.XMLStreamWriter2;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class StaxXmlGenerator  {

    /**
     * Shared by every instance and set up once in the static block below. If newInstance throws,
     * the exception is only printed and the field stays null, so every constructor call then fails
     * with GenerationException.
     */
    static XMLOutputFactory2 xmlof = null;
    /**
     * Per-instance stream writer bound to the Writer passed to the constructor; all output of this
     * generator goes through it.
     */
    XMLStreamWriter2 xmlWriter;
    
    static {
        System.setProperty("javax.xml.stream.XMLOutwriteFactory", "com.ctc.wstx.stax.WstxOutwriteFactory");
        try {
            xmlof = (XMLOutputFactory2) XMLOutputFactory2.newInstance();
            // Characters that are invalid in XML are replaced with a space instead of making the
            // write fail.
            xmlof.setProperty("com.ctc.wstx.outputInvalidCharHandler",
                            new InvalidCharHandler.ReplacingHandler(' '));
            //快速方式配置输出参数
            xmlof.configureForSpeed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Java initialises statusStack before this body runs, even though the field is declared
     * further down. Seeding it with BEFORE_ELEMENT_START gives currentStatus a value to peek
     * before the first element is opened.
     */
    public StaxXmlGenerator(Writer writer) {
        try {
            xmlWriter = xmlof.createXMLStreamWriter(writer, "UTF-8");
            statusStack.add(BEFORE_ELEMENT_START);
        } catch (Exception e) {
            throw new GenerationException(e);
        }
    }
    
    /**
     * Status codes kept on statusStack: nothing open yet, inside an element opened by
     * startElement, or inside a list opened by startList.
     */
    private static final int BEFORE_ELEMENT_START = 0;
    private static final int AFTER_ELEMENT_START = 1;
    private static final int AFTER_LIST_START = 2;
    
    /**
     * The top entry is the state of the innermost open construct. Example: a new generator holds
     * [0]; startObject("user") gives [0,1]; write("hello1","world1") pushes 1 and pops it, leaving
     * [0,1]; endObject leaves [0].
     */
    private Stack<Integer> statusStack = new Stack<Integer>();
    
    /**
     * Stack.peek throws EmptyStackException once more ends than starts have popped the base entry
     * pushed by the constructor.
     */
    private int currentStatus () {
        return statusStack.peek();
    }
    
    /**
     * Opens the element only when the top status is BEFORE_ELEMENT_START or AFTER_LIST_START. When
     * the top is AFTER_ELEMENT_START, nothing is written or pushed, yet the call still returns
     * this.
     */
    public StaxXmlGenerator startObject(String elementName) {
        if(currentStatus() == BEFORE_ELEMENT_START || currentStatus() == AFTER_LIST_START) {
            startElement(elementName);
        }
        return this;
    }

    /**
     * Closes the innermost open element and pops its status, whichever start call opened it.
     */
    public StaxXmlGenerator endObject() {
        endElement();
        return this;
    }
    
    /**
     * Each element opened here pushes AFTER_ELEMENT_START, which endElement later pops.
     */
    private void startElement(String elementName) {
        try {
            xmlWriter.writeStartElement(elementName);
            statusStack.push(AFTER_ELEMENT_START);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
    }

    private void writeAttribute(String name, String value) {
        try {
            xmlWriter.writeAttribute(name, value);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
    }


    private void endElement() {
        try {
            xmlWriter.writeEndElement();
            xmlWriter.flush(); //外层flush将影响整个writer
            // The pop follows the write, so if writeEndElement throws, the stack keeps the entry.
            statusStack.pop();
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
    }

    /**
     * Only a marker is pushed and no XML is written, so the items between startList and endList
     * land directly inside the element that is currently open.
     */
    public StaxXmlGenerator startList() {
        statusStack.push(AFTER_LIST_START);
        return this;
    }

    /**
     * Pops the list marker, then endElement closes the element that was open before startList and
     * pops its status too. Example: [0,1] after startObject, then startList gives [0,1,2], and
     * endList gives [0].
     */
    public StaxXmlGenerator endList() {
        statusStack.pop();
        endElement();
        return this;
    }
    
    /**
     * A null value is written as empty text, giving an element with no content.
     */
    public StaxXmlGenerator write(String elementName, String value) {
        startElement(elementName);
        _writeString(null == value ? "" : value);
        endElement();
        return this;
    }

    public StaxXmlGenerator write(String elementName, String value, String attName, String attValue) {
        startElement(elementName);
        // Attributes have to be written right after the start tag and before any text, which is
        // why this call sits between startElement and _writeString.
        writeAttribute(attName, attValue);
        _writeString(null == value ? "" : value);
        endElement();
        return this;
    }

    public StaxXmlGenerator write(String elementName, boolean value) {
        startElement(elementName);
        _writeBoolean(value);
        endElement();
        return this;
    }

    /**
     * int has no _writeNumber overload of its own, so Java picks the most specific widening, long,
     * and the value goes out through writeLong. The short and byte overloads below resolve the
     * same way.
     */
    public StaxXmlGenerator write(String elementName, int value) {
        startElement(elementName);
        _writeNumber(value);
        endElement();
        return this;
    }

    public StaxXmlGenerator write(String elementName, long value) {
        startElement(elementName);
        _writeNumber(value);
        endElement();
        return this;
    }

    public StaxXmlGenerator write(String elementName, float value) {
        startElement(elementName);
        _writeNumber(value);
        endElement();
        return this;
    }

    /**
     * The char is written as one-character text.
     */
    public StaxXmlGenerator write(String elementName, char value) {
        startElement(elementName);
        _writeString(Character.toString(value));
        endElement();
        return this;
    }

    public StaxXmlGenerator write(String elementName, double value) {
        startElement(elementName);
        _writeNumber(value);
        endElement();
        return this;
    }

    public StaxXmlGenerator write(String elementName, short value) {
        startElement(elementName);
        _writeNumber(value);
        endElement();
        return this;
    }

    public StaxXmlGenerator write(String elementName, byte value) {
        startElement(elementName);
        _writeNumber(value);
        endElement();
        return this;
    }

    /**
     * Opens an element and leaves it open. Each of the value methods below ends the element, so a
     * single one of them completes this one.
     */
    public StaxXmlGenerator writeFieldName(String name) {
        checkStatusForStartElement();
        startElement(name);
        return this;
    }

    private void checkStatusForStartElement() {
        
    }

    private void checkStatusForWriteValue() {
        
    }

    /**
     * Closes the element opened by writeFieldName without writing any text, so it comes out with
     * no content.
     */
    public StaxXmlGenerator writeNull() {
        checkStatusForWriteValue();
        endElement();
        return this;
    }

    private void _writeNull() {
        try {
            xmlWriter.writeCharacters("");
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
    }

    /**
     * Writes text into the element left open by writeFieldName and then closes it. Unlike the
     * write overloads, a null value is passed on to the stream writer unchanged.
     */
    public StaxXmlGenerator writeString(String value) {
        checkStatusForWriteValue();
        _writeString(value);
        endElement();
        return this;
    }

    private void _writeString(String value) {
        try {
            xmlWriter.writeCharacters(value);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
    }

    public StaxXmlGenerator writeBoolean(boolean b) {
        checkStatusForWriteValue();
        _writeBoolean(b);
        endElement();
        return this;
    }

    private void _writeBoolean(boolean b) {
        try {
            xmlWriter.writeBoolean(b);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
    }

    public StaxXmlGenerator writeBinary(byte[] value) {
        checkStatusForWriteValue();
        _writeBinary(value);
        endElement();
        return this;
    }

    private void _writeBinary(byte[] value) {
        try {
            // A null array throws NullPointerException here, and it is not wrapped. The stream
            // writer outputs the bytes as base64 text.
            xmlWriter.writeBinary(value, 0, value.length);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        } 
    }

    public StaxXmlGenerator writeNumber(float value) {
        checkStatusForWriteValue();
        _writeNumber(value);
        endElement();
        return this;
    }

    private void _writeNumber(float value) {
        try {
            xmlWriter.writeFloat(value);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        } 
    }

    public StaxXmlGenerator writeString(char[] value, int offset, int length) {
        checkStatusForWriteValue();
        _writeString(value, offset, length);
        endElement();
        return this;
    }

    private void _writeString(char[] value, int offset, int length) {
        try {
            // Writes length chars taken from the array, starting at offset.
            xmlWriter.writeCharacters(value, offset, length);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        } 
    }

    public StaxXmlGenerator writeNumber(long l) {
        checkStatusForWriteValue();
        _writeNumber(l);
        endElement();
        return this;
    }

    private void _writeNumber(long l) {
        try {
            xmlWriter.writeLong(l);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        } 
    }

    public StaxXmlGenerator writeNumber(double d) {
        checkStatusForWriteValue();
        _writeNumber(d);
        endElement();
        return this;
    }

    private void _writeNumber(double d) {
        try {
            xmlWriter.writeDouble(d);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        } 
    }

    /**
     * Writes one sibling element per item, each named elementName, with no wrapper element. An
     * empty array writes nothing.
     */
    public StaxXmlGenerator writeList(String elementName, long[] array) {
        for (long value : array) {
            write(elementName, value);
        }
        return this;
    }

    public StaxXmlGenerator writeList(String elementName, String[] array) {
        for (String value : array) {
            // Null items go through write(String,String), so each becomes an empty element.
            write(elementName, value);
        }
        return this;
    }

    public StaxXmlGenerator writeList(String elementName, boolean[] array) {
        for (boolean value : array) {
            write(elementName, value);
        }
        return this;
    }

    public StaxXmlGenerator writeList(String elementName, float[] array) {
        for (float value : array) {
            write(elementName, value);
        }
        return this;
    }

    public StaxXmlGenerator writeList(String elementName, int[] array) {
        for (int value : array) {
            write(elementName, value);
        }
        return this;
    }

    public StaxXmlGenerator writeList(String elementName, double[] array) {
        for (double value : array) {
            write(elementName, value);
        }
        return this;
    }

    public StaxXmlGenerator writeList(String elementName, short[] array) {
        for (short value : array) {
            write(elementName, value);
        }
        return this;
    }
    
    /**
     * The string is emitted as is. Markup in it is not escaped and does not change statusStack.
     */
    public StaxXmlGenerator writeRaw(String rawString) {
        try {
            xmlWriter.writeRaw(rawString);
        } catch (XMLStreamException e) {
            throw new GenerationException(e);
        }
        return this;
    }

    
    public static void main(String[] args) {
        stax();
    }
    
    /**
     * Builds one document in its own StringWriter, embeds that text in a second document via
     * writeRaw, prints the result and returns its length.
     */
    private static final int stax() {
        Writer w2 = new StringWriter();
        StaxXmlGenerator gen2 = new StaxXmlGenerator(w2);
        gen2.startObject("user"); 
        gen2.write("hello1", "world1");
        gen2.write("a", "abc","href","http://abc.com/a?a=b&b=c");
        gen2.endObject();
        
        Writer w = new StringWriter();
        StaxXmlGenerator gen = new StaxXmlGenerator(w);
        gen.startObject("status"); 
        gen.write("hello1", "world1");
        gen.write("hello2", "world2");
        gen.write("hello3", "world3");
        gen.write("hello4", "world4");
        gen.write("hello5", "world5");
        gen.write("hello6", "world6");
        gen.write("hello7", "world7");
        gen.write("hello8", "world8");
        gen.write("hello9", "world9");
        gen.write("hello0", "world0");
        // w2 already holds the whole user element, because endElement flushed after each end tag.
        gen.writeRaw(w2.toString());
        gen.endObject();
        
        
        System.out.println(w.toString());
        
        
        
        return w.toString().length();
    }

    /**
     * Builds a similar status element with dom4j, written with two-space indentation and newlines
     * starting one indent level in. Only the length of the text is returned.
     */
    private static final int dom4j() {
        Element root = DocumentHelper.createElement("status");

        root.addElement("hello1").setText("world1");
        root.addElement("hello2").setText("world2");
        root.addElement("hello3").setText("world3");
        root.addElement("hello4").setText("world4");
        root.addElement("hello5").setText("world5");
        root.addElement("hello6").setText("world6");
        root.addElement("hello7").setText("world7");
        root.addElement("hello8").setText("world8");
        root.addElement("hello9").setText("world9");
        root.addElement("hello0").setText("world0");
        

        StringWriter sw = new StringWriter();
        XMLWriter writer = new XMLWriter(sw, new OutputFormat("  ", true));
        try {
            writer.setIndentLevel(1);
            writer.write(root);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sw.toString().length();
    }
}
