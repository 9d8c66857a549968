package cn.galvevio.api.commons.hash;

import java.nio.charset.Charset;

/**
 * CRC-64 of the ECMA-182 polynomial in its reflected form (init and final xor all ones), over the
 * UTF-8 bytes of a string. "123456789" gives 0x995DC9BBDF1939FA.
 */
public final class CRC64Algorithm {

	private static final long POLY_REFLECTED = 0xC96C5795D7870F42L;
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final long[] TABLE = new long[256];

	static {
		for (int n = 0; n < 256; n++) {
			long crc = n;
			for (int k = 0; k < 8; k++) {
				// Shifts right because the table is for the reflected polynomial.
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ POLY_REFLECTED : crc >>> 1;
			}
			TABLE[n] = crc;
		}
	}

	private CRC64Algorithm() {
	}

	public static long crc64Long(String s) {
		byte[] bytes = s.getBytes(UTF_8);
		long crc = ~0L;
		for (byte b : bytes) {
			// Masking with 0xff undoes the sign extension of b.
			crc = TABLE[(int) ((crc ^ b) & 0xff)] ^ (crc >>> 8);
		}
		return ~crc;
	}
}
