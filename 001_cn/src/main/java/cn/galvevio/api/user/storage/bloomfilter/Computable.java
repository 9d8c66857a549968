/*
 * A function from a key to a value; UserVerifiedBloomFilter's cache uses one to create filters.
 */
package cn.galvevio.api.user.storage.bloomfilter;

public interface Computable<K, V> {  
    V compute(K arg);  
}
