/*
 * Lets each implementing genre type report an integer value.
 */
package com.weibo.graph.stream.events;

public interface Genre {
    
    public int value();

}
