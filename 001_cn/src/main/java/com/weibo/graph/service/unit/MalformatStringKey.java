/*
 * Exception that carries the string key which caused it; each of its four constructors rejects a
 * null key with NullPointerException, so the key is always present.
 */
package com.weibo.graph.service.unit;

import com.google.common.base.Preconditions;

public class MalformatStringKey extends KeyException {

	private static final long serialVersionUID = -8906452561546987246L;

	private final String key;
	
    public MalformatStringKey(String key) {
        super();
        this.key = Preconditions.checkNotNull(key, "String key must not be null");
    }

    public MalformatStringKey(String message, String key) {
        super(message);
        this.key = Preconditions.checkNotNull(key, "String key must not be null");
    }

    public MalformatStringKey(Throwable cause, String key) {
        super(cause);
        this.key = Preconditions.checkNotNull(key, "String key must not be null");
    }

    public MalformatStringKey(String message, Throwable cause, String key) {
        super(message, cause);
        this.key = Preconditions.checkNotNull(key, "String key must not be null");
    }

    /**
     * Never null, since every constructor checks the key before storing it.
     */
    public final String stringKeyCausedException() {
    	return key;
    }

}
