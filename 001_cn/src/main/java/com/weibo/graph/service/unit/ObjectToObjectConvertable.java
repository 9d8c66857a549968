/*
 * Two-way conversion between types, failing with ClassCastException in either direction.
 */
package com.weibo.graph.service.unit;

public interface ObjectToObjectConvertable<From, To> {

	To from(From from) throws ClassCastException;
	From to(To to) throws ClassCastException;
	
}
