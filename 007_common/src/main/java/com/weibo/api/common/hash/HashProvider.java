/*
 * Maps a string or byte array to a bucket in a range of size through the three HashMethod
 * constants, each implementing HashFunction. NONE parses the text as a long and takes its
 * remainder. CRC32 takes a per-thread checksum modulo size. Murmur2_64A builds one or more
 * positions from a 64-bit Murmur hash, using asUnsignedDecimal so every remainder stays
 * non-negative. String and byte forms are converted to each other with SafeEncoder, and NONE and
 * CRC32 throw IllegalAccessException for the multi-position forms.
 */
package com.weibo.api.common.hash;

import cn.galvevio.api.commons.util.ApiLogger;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.zip.CRC32;

import redis.clients.util.MurmurHash;
import redis.clients.util.SafeEncoder;

/**
 * 哈希计算，将long/数字类型字符串或字节数组计算后得到它们的hash值
 * 
 * 可以在HashProvider使用自定义散列算法，添加新的enum，实现HashFunction接口即可
 * 
 * @see HashProvider.HashMethod
 * 
 */
public class HashProvider implements Serializable {

	public static final int DEFAULT_HASH_SEED = 11388987;
	public static final long INVALID_HASH_VALUE = -1;

	/**
	 * The two-argument forms return one bucket, and the three-argument forms return hashCount
	 * positions for the same value.
	 */
	public interface HashFunction extends Serializable {

    public abstract long hash(byte[] value, long size);

    public abstract long hash(String value, long size);

    public abstract long[] hash(byte[] value, long size, int hashCount) throws IllegalAccessException;

    public abstract long[] hash(String value, long size, int hashCount) throws IllegalAccessException;

	}

	public enum HashMethod implements HashFunction, Serializable {

		@SuppressWarnings("unused")
		NONE {
			/*
			 * 只支持数字字符串(long)
			 */

			@Override
			public long hash(String value, long size) {
				try {
					// For example, "2050" with size 1024 gives 2, but "-5" with size 4 gives -1,
					// because Java's remainder keeps the sign. A size of 0 throws an
					// ArithmeticException, which this catch does not handle.
					return Long.parseLong(value) % size;
				} catch (NumberFormatException e) {
					ApiLogger
							.error("NONE HashMethod only supported number param hash method");
					return INVALID_HASH_VALUE;
				}
			}

			@Override
			public long hash(byte[] value, long size) {
				return hash(SafeEncoder.encode(value), size);
			}

			@Override
			public long[] hash(byte[] value, long size, int hashCount)
					throws IllegalAccessException {
				throw new IllegalAccessException(
						"NONE HashMethod not supported 3 params hash method, code 1");

			}

			@Override
			public long[] hash(String value, long size, int hashCount)
					throws IllegalAccessException {
				throw new IllegalAccessException(
						"NONE HashMethod not supported 3 params hash method, code 2");
			}

		},
		@SuppressWarnings("unused")
		Murmur2_64A {
			/**
			 * Don't care about thread safed
			 */
			private int hashSeed;

			public void setHashSeed(int seed) {
				this.hashSeed = seed;
			}

			public int getHashSeed() {
				return this.hashSeed;
			}

			/*
			 * 支持所有字符串和字节数组
			 */

			@Override
			public long hash(String value, long size) {
				return hash(SafeEncoder.encode(value), size);
			}

			@Override
			public long hash(byte[] value, long size) {
				long[] hashVals = hash(value, size, 1);
				if (hashVals != null && hashVals.length > 0) {
					return hashVals[0];
				}

				return INVALID_HASH_VALUE;
			}

			@Override
			public long[] hash(byte[] value, long size, int hashCount) {
				long[] positions = new long[hashCount];
				// This is double hashing: position i is (h1 + i*h2) mod size, with both values
				// read as unsigned. For example, h1=10, h2=7 and size=8 give 2, 1 and 0 for three
				// positions.
				long hash = MurmurHash.hash64A(value, getHashSeed());
				BigInteger hash1 = asUnsignedDecimal(hash);
				// The second value ORs the hash shifted right by 33, with sign extension, with the
				// hash shifted left by 31.
				BigInteger hash2 = asUnsignedDecimal((hash >> 33 | hash << 31));
				for (int i = 0; i < hashCount; i++) {
					BigInteger combinedHash = hash1;
					// The size is also read as unsigned, so a negative size becomes a very large
					// modulus, and a size of 0 makes BigInteger.mod throw ArithmeticException.
					BigInteger rem = combinedHash.mod(asUnsignedDecimal(size));
					long bitOffset = rem.longValue();
					positions[i] = bitOffset;
					hash1 = hash1.add(hash2);
				}

				return positions;
			}

			@Override
			public long[] hash(String value, long size, int hashCount) {
				return hash(SafeEncoder.encode(value), size, hashCount);
			}

		},
		@SuppressWarnings("unused")
		CRC32 {
			/**
			 * 接口实现线程安全不变性，弱化对方法的线程同步控制
			 */
			private final transient ThreadLocal<CRC32> crc32Local = new ThreadLocal<CRC32>() {
				@Override
				protected synchronized CRC32 initialValue() {
					return new CRC32();
				}
			};

			@Override
			public long hash(byte[] value, long size) {

				CRC32 crc32 = crc32Local.get();
				crc32.reset();
				crc32.update(value);
				// The checksum lies in [0, 2^32), so any positive size gives a bucket in [0,
				// size); for example, 4294967295 % 1024 = 1023.
				return crc32.getValue() % size;
			}

			@Override
			public long hash(String value, long size) {
				return hash(SafeEncoder.encode(value), size);
			}

			@Override
			public long[] hash(byte[] value, long size, int hashCount)
					throws IllegalAccessException {
				throw new IllegalAccessException(
						"CRC32 not supported 3 params hash method, code 1");

			}

			@Override
			public long[] hash(String value, long size, int hashCount)
					throws IllegalAccessException {
				throw new IllegalAccessException(
						"CRC32 not supported 3 params hash method, code 2");
			}

		}
	};

	private static final BigInteger TWO_64 = BigInteger.ONE.shiftLeft(64);

    /**
     * A negative long is lifted by 2^64, so -1 becomes 18446744073709551615, and non-negative
     * values pass through unchanged.
     */
    public static BigInteger asUnsignedDecimal(long l) {
		BigInteger b = BigInteger.valueOf(l);
		if (b.signum() < 0) {
			b = b.add(TWO_64);
		}

		return b;
	}
}
