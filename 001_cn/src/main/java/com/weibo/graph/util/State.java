package com.weibo.graph.util;

public interface State<T> {

    StateKey<T> key();
    
    T get();
    
    void set(T value);
    
    T getAndSet(T value);
    
    /**
     * Returns the existing value, or null when the given value was stored.
     */
    T setIfAbsent(T value);
    
    /**
     * Returns the value and removes the attribute entry for this key
     */
    T getAndRemove();
    
    boolean compareAndSet(T oldValue, T newValue);

    /**
     * Removes this attribute entry
     */
    void remove();
    
    
}
