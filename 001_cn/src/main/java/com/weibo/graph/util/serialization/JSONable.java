package com.weibo.graph.util.serialization;

/**
 * An object that writes itself as a JSON text.
 */
public interface JSONable {

    String toJSON();
}
