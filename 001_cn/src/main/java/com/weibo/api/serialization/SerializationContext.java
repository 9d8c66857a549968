/*
 * Carries state shared across one serialization: the SerializerProvider that serializers call for
 * nested values, a last-in-first-out stack of element names, and a string-keyed attribute map.
 */
package com.weibo.api.serialization;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class SerializationContext {
	
	private SerializerProvider provider;

	private Stack<String> stack = new Stack<String>();
	
	private Map<String, Object> attributes = new HashMap<String, Object>();

	public String popElementName() {
		return stack.pop();
	}

	public void pushElementName(String name) {
		stack.push(name);
	}

	public SerializerProvider getSerializerProvider() {
		return this.provider;
	}

	public void setSerializerProvider(SerializerProvider provider) {
		this.provider = provider;
	}
	
	@SuppressWarnings("unchecked")
    public <T> T getAttribute(String name) {
		// This is an unchecked cast, so a type mismatch surfaces as ClassCastException at the
		// caller's assignment.
		return (T) attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
