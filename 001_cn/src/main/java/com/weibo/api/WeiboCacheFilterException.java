/*
 * Unchecked exception that carries an entity object and its reflective Type; the constructor
 * stores both without checks, and a catcher reads them back through the getters.
 */
package com.weibo.api;

import java.lang.reflect.Type;

@SuppressWarnings("all")
public class WeiboCacheFilterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private Object entity;
    private Type entityType;

    public WeiboCacheFilterException(Object entity, Type entityType) {
        this.entity = entity;
        this.entityType = entityType;
    }

    public Object getEntity() {
        return entity;
    }

    public Type getEntityType() {
        return entityType;
    }
}
