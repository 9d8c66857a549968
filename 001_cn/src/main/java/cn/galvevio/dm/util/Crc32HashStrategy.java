/*
 * Picks an instance index in [0, instanceNum) from the CRC32 of the key's String.valueOf bytes,
 * keeping one CRC32 per thread. One instance always maps to 0 without hashing.
 */
package cn.galvevio.dm.util;

import java.util.zip.CRC32;

public class Crc32HashStrategy<T> implements HashStrategy<T> {

	private static ThreadLocal<CRC32> crc32Provider = new ThreadLocal<CRC32>()
	{
		protected CRC32 initialValue()
		{
			return new CRC32();
		}
	};

	@Override
	public int hash(T key, int instanceNum) {
		if (instanceNum == 1) {
			return 0;
		}
		CRC32 crc = crc32Provider.get();
		crc.reset();
		crc.update(String.valueOf(key).getBytes());
		
		return (int) Math.abs((crc.getValue() % instanceNum));

	}

}
