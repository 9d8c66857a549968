package com.weibo.graph.service.unit;

/**
 * represent the key which could be resolve to a certain compounding key {@code body + boundingKey}
 *
 * @param <PRIMARY> the type of key body before compounding
 * @param <SECONDARY> the key body which will be compounded with the key body
 */
public interface CompoundingKeyResolver<PRIMARY, SECONDARY> extends SingleKeyResolver<PRIMARY> {

    /**
     * @param keyBody body
     * @param secondaryKeyBody key body which will be compounded with {@code keyBody}
     * @return the compounding stream key of {@code keyBody}
     */
    byte[] resolveCompoundingStreamKey(PRIMARY keyBody, SECONDARY secondaryKeyBody);

    String resolveCompoundingStringKey(PRIMARY keyBody, SECONDARY secondaryKeyBody);

    PRIMARY primaryKeyBody(byte[] key) throws NullPointerException, MalformatBytesKey;

    SECONDARY secondaryKeyBody(byte[] key) throws NullPointerException, MalformatBytesKey;

    PRIMARY primaryKeyBody(String key) throws NullPointerException, MalformatStringKey;

    SECONDARY secondaryKeyBody(String key) throws NullPointerException, MalformatStringKey;
}
