/*
 * Maps values to string type ids and back, after init sets the base type.
 */
package com.weibo.api.serialization.type;

import com.weibo.api.serialization.JavaType;

public interface TypeIdResolver {

	void init(JavaType baseType);
	
	String idFromValue(Object value);
	
	JavaType typeFromId(String id);

}
