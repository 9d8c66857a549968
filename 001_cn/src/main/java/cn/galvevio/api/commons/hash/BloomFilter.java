package cn.galvevio.api.commons.hash;

import com.google.common.hash.Funnel;
import com.google.common.hash.Hashing;

/**
 * Bloom filter over a bit array of longs whose bit order is that of a Redis bitmap read as
 * big-endian longs: bit offset i is bit (63 - i % 64) of data[i / 64]. So the array can be stored
 * in Redis as bytes and single bits set there with SETBIT at the offsets the strategy gives.
 */
public final class BloomFilter<T> {

	/** False positive rate of a filter made from an expected number of insertions. */
	private static final double DEFAULT_FPP = 0.03;

	private final long[] data;
	private final long numBits;
	private final int numHashFunctions;
	private final Funnel<? super T> funnel;
	private final Strategy strategy;

	private BloomFilter(long[] data, int numHashFunctions, Funnel<? super T> funnel, Strategy strategy) {
		if (data.length == 0) {
			throw new IllegalArgumentException("data must hold at least one long");
		}
		if (numHashFunctions <= 0) {
			throw new IllegalArgumentException("numHashFunctions must be > 0: " + numHashFunctions);
		}
		this.data = data;
		// Always a multiple of 64, so every bit offset falls inside data.
		this.numBits = data.length * 64L;
		this.numHashFunctions = numHashFunctions;
		this.funnel = funnel;
		this.strategy = strategy;
	}

	/**
	 * An empty filter sized for the expected insertions at a 3% false positive rate.
	 */
	public static <T> BloomFilter<T> create(Funnel<? super T> funnel, int expectedInsertions) {
		// Zero or negative expected insertions are sized as one.
		if (expectedInsertions <= 0) {
			expectedInsertions = 1;
		}
		// For example 1000 insertions at 0.03 give 7298 bits and 5 hash functions. data gets 115
		// longs, which is 7360 usable bits.
		long numBits = optimalNumOfBits(expectedInsertions, DEFAULT_FPP);
		int numHashFunctions = optimalNumOfHashFunctions(expectedInsertions, numBits);
		return new BloomFilter<T>(new long[(int) ((numBits + 63) / 64)], numHashFunctions, funnel,
				Strategy.MURMUR128_MITZ_64);
	}

	/**
	 * A filter over existing bits (not copied), as read back from storage.
	 */
	public static <T> BloomFilter<T> create(long[] data, Funnel<? super T> funnel, int numHashFunctions) {
		// numHashFunctions must equal the one used to fill the bits, or lookups test other
		// offsets.
		return new BloomFilter<T>(data, numHashFunctions, funnel, Strategy.MURMUR128_MITZ_64);
	}

	/**
	 * Hash functions that minimise false positives for n insertions into m bits: m / n * ln 2, at
	 * least one.
	 */
	public static int optimalNumOfHashFunctions(int n, long m) {
		return Math.max(1, (int) Math.round((double) m / Math.max(1, n) * Math.log(2)));
	}

	private static long optimalNumOfBits(long n, double p) {
		// At least 64 bits so data holds at least one long.
		return Math.max(64, (long) (-n * Math.log(p) / (Math.log(2) * Math.log(2))));
	}

	public void put(T object) {
		long[] indexes = strategy.modifyBitsIndex(object, funnel, numHashFunctions, numBits);
		// Locks so concurrent read-modify-write of one long can't lose a bit. mightContain reads
		// without the lock.
		synchronized (data) {
			for (long index : indexes) {
				// For example offset 70 sets bit 1L << 57 of data[1].
				data[(int) (index >>> 6)] |= bit(index);
			}
		}
	}

	public boolean mightContain(T object) {
		long[] indexes = strategy.modifyBitsIndex(object, funnel, numHashFunctions, numBits);
		for (long index : indexes) {
			if ((data[(int) (index >>> 6)] & bit(index)) == 0) {
				return false;
			}
		}
		return true;
	}

	private static long bit(long index) {
		return 1L << (63 - (int) (index & 63));
	}

	/**
	 * The bits themselves, not a copy.
	 */
	public long[] getData() {
		return data;
	}

	public int getNumHashFunctions() {
		return numHashFunctions;
	}

	public Strategy getStrategy() {
		return strategy;
	}

	/**
	 * Maps an object to the bit offsets it sets.
	 */
	public enum Strategy {
		/**
		 * Two 64-bit halves of the object's murmur3 128-bit hash, combined as h1 + i * h2 for the
		 * i-th function (Kirsch and Mitzenmacher).
		 */
		MURMUR128_MITZ_64 {
			@Override
			public <T> long[] modifyBitsIndex(T object, Funnel<? super T> funnel, int numHashFunctions, long numBits) {
				byte[] hash = Hashing.murmur3_128().hashObject(object, funnel).asBytes();
				// Bytes 0-7 and 8-15 are read little-endian. Stored filters depend on this order,
				// so changing it changes every offset.
				long hash1 = littleEndianLong(hash, 0);
				long hash2 = littleEndianLong(hash, 8);
				long[] indexes = new long[numHashFunctions];
				long combinedHash = hash1;
				for (int i = 0; i < numHashFunctions; i++) {
					// The sign bit is masked so the remainder is never negative.
					indexes[i] = (combinedHash & Long.MAX_VALUE) % numBits;
					combinedHash += hash2;
				}
				return indexes;
			}
		};

		public abstract <T> long[] modifyBitsIndex(T object, Funnel<? super T> funnel, int numHashFunctions,
				long numBits);

		private static long littleEndianLong(byte[] bytes, int from) {
			long value = 0;
			for (int i = from + 7; i >= from; i--) {
				value = (value << 8) | (bytes[i] & 0xffL);
			}
			return value;
		}
	}
}
