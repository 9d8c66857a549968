package com.weibo.oxeye;

public class OxeyeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OxeyeException(String message) {
        super(message);
    }

    public OxeyeException(Throwable cause) {
        super(cause);
    }
}
