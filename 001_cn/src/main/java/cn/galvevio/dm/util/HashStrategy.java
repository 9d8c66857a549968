/*
 * Contract for hashing a key, with hashLen passed alongside it.
 */
package cn.galvevio.dm.util;

public interface HashStrategy<T> {
	public int hash(T key, int hashLen);
}
