/*
 * Marker for converters from From to To; it declares no methods.
 */
package com.weibo.graph.stream.messages;

public interface MessageSerializer<From, To> {
	
}
