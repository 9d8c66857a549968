package cn.galvevio.api.util;

/**
 * Unchecked exception with the four standard RuntimeException constructors.
 */
public class InvalidArrayException extends RuntimeException {
    private static final long serialVersionUID = -4936947372670808647L;

    /**
     * @see java.lang.RuntimeException#RuntimeException()
     */
    public InvalidArrayException() {
        super();
    }

    /**
     * @param errorMsg
     * @see java.lang.RuntimeException#RuntimeException(String)
     */
    public InvalidArrayException(String errorMsg) {
        super(errorMsg);
    }

    /**
     * @param errorMsg
     * @param e
     * @see java.lang.RuntimeException#RuntimeException(String, Throwable)
     */
    public InvalidArrayException(String errorMsg, Throwable e) {
        super(errorMsg, e);
    }

    /**
     * @param e
     * @see java.lang.RuntimeException#RuntimeException(Throwable)
     */
    public InvalidArrayException(Throwable e) {
        super(e);
    }
}
