package com.weibo.graph.util;

/**
 * Holds {@link State}s which can be accessed via {@link StateKey} whthout external synchronization.
 * 
 */
public interface StateMap {

    /**
     * Get the {@link State} for the given {@link StateKey}. If there's no such
     * {@link State}, a new {@link State} instance with the key will be created and return.
     * 
     */
    <T> State<T> state(StateKey<T> key);
    
    
}
