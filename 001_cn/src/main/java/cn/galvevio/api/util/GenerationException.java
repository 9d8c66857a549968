package cn.galvevio.api.util;

/**
 * Unchecked wrapper for a failure while StaxXmlGenerator writes XML.
 */
public class GenerationException extends RuntimeException {
    private static final long serialVersionUID = 3360846402135867290L;

    /**
     * @param e the cause, e.g. an XMLStreamException from the stream writer
     * @see java.lang.RuntimeException#RuntimeException(Throwable)
     */
    public GenerationException(Throwable e) {
        // Keeps the cause, so its message and stack trace stay reachable through getCause.
        super(e);
    }
}
