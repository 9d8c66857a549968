/*
 * Generic immutable pair of a name and a value. toString writes key=value, and serialization needs
 * both parts to be serializable.
 */
package com.weibo.api.auth.util;

import java.io.Serializable;

/**
 * 名值对（cookie、header）
 */
public class NameValuePair<K, V> implements Serializable {

	private static final long serialVersionUID = 1894310256702431757L;

	private final K key;
	private final V value;

	public NameValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
