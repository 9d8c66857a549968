/*
 * Pairs a value with an optional CAS token. hasCasUnique becomes true only through setCasUnique or
 * the two-argument constructor, so a token of 0 still counts as present. The empty and
 * one-argument constructors leave it false.
 */
package cn.norvanor.memcached;

import java.io.Serializable;

/**
 * 带CAS标识的缓存值：gets取回的值和它的casUnique；没有casUnique时（新建的值），setCas按普通set写入。
 */
public class CasValue<T> implements Serializable {
	private static final long serialVersionUID = -2447254302581431513L;

	protected T value;
	protected long casUnique;
	protected boolean hasCasUnique;

	public CasValue() {
	}

	public CasValue(T value) {
		this.value = value;
	}

	public CasValue(T value, long casUnique) {
		this.value = value;
		setCasUnique(casUnique);
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public long getCasUnique() {
		return casUnique;
	}

	public void setCasUnique(long casUnique) {
		this.casUnique = casUnique;
		this.hasCasUnique = true;
	}

	public boolean hasCasUnique() {
		return hasCasUnique;
	}
}
