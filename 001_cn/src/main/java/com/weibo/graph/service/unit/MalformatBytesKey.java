/*
 * Exception that carries the byte key which caused it; each of its four constructors rejects a
 * null key with NullPointerException before the object is built.
 */
package com.weibo.graph.service.unit;

import com.google.common.base.Preconditions;

public class MalformatBytesKey extends KeyException {

	private static final long serialVersionUID = 1873979894669062740L;

	private final byte[] key;
	
    public MalformatBytesKey(byte[] key) {
        this.key = Preconditions.checkNotNull(key, "byte[] key must not be null");
    }

    public MalformatBytesKey(String message, byte[] key) {
        super(message);
        this.key = Preconditions.checkNotNull(key, "byte[] key must not be null");
    }

    public MalformatBytesKey(Throwable cause, byte[] key) {
        super(cause);
        this.key = Preconditions.checkNotNull(key, "byte[] key must not be null");
    }

    public MalformatBytesKey(String message, Throwable cause, byte[] key) {
        super(message, cause);
        this.key = Preconditions.checkNotNull(key, "byte[] key must not be null");
    }
    
    /**
     * Returns the stored array itself rather than a copy, and it is never null.
     */
    public final byte[] bytesKeyCausedException() {
    	return key;
    }

}
