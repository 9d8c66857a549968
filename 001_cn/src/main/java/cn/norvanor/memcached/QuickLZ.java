/*
 * compress runs one LZ77 pass and keeps the result only if the body is strictly shorter than the
 * input; otherwise the input is stored raw behind the header. Inputs under 4 bytes are always
 * stored raw. decompress bounds the declared sizes against the input before allocating, then
 * copies raw bytes or replays control words and tokens. Both sides share one control-word rule: a
 * sentinel bit starts at bit 31 and shifts down one bit per token, and reaching bit 0 means 31
 * tokens are done. The class keeps no state between calls.
 */
package cn.norvanor.memcached;

import java.util.Arrays;

/**
 * QuickLZ风格的LZ77压缩，用于缓存值：压缩快、解压快，适合短文本。
 * <p>
 * 格式：头部 + 数据。头部第1个字节是标志（0x40固定，0x0c为级别3，0x02为长头部，0x01为压缩过）；
 * 短头部3字节：总长度、原始长度各1字节（两者都不超过255时）；长头部9字节：总长度、原始长度各4字节（小端）。
 * 没压缩的数据（压缩后不变小）直接跟在头部后面。
 * <p>
 * 压缩数据由控制字和记号组成：每个控制字4字节（小端），低31位依次表示后面31个记号是字面字节（0）还是匹配（1），
 * 第32位固定为1。字面字节原样保存；匹配表示"从已解出数据的offset字节前复制len字节"，按大小用1～4字节编码：
 * <pre>
 * 1字节 ......00  len=3       offset&lt;64
 * 2字节 ......01  len=3       offset&lt;16384
 * 2字节 ......10  len=3..18   offset&lt;1024
 * 3字节 ......11  len=3..33   offset&lt;131072（bit2～6为len-2，非0）
 * 4字节 .0000011  len=3..258  offset&lt;131072
 * </pre>
 */
public final class QuickLZ {

	private static final int FLAG_FIXED = 0x40;
	private static final int FLAG_LEVEL = 3 << 2;
	private static final int FLAG_LONG_HEADER = 0x02;
	private static final int FLAG_COMPRESSED = 0x01;

	private static final int SHORT_HEADER = 3;
	private static final int LONG_HEADER = 9;

	private static final int MIN_MATCH = 3;
	private static final int MAX_MATCH = 258;
	private static final int MAX_OFFSET = (1 << 17) - 1;

	private static final int HASH_BITS = 12;

	private QuickLZ() {
	}

	/**
	 * 压缩；null返回null。
	 */
	public static byte[] compress(byte[] source) {
		if (source == null) {
			return null;
		}
		int n = source.length;
		byte[] body = new byte[n + (n / 31 + 2) * 4];
		int bodyLen = n < MIN_MATCH + 1 ? -1 : compressBody(source, body);
		// Example: 10 bytes with no repeats push the body to 10 bytes, so compressBody returns -1.
		// They are then stored raw as header 0x4c, 13, 10 followed by the 10 bytes.
		boolean compressed = bodyLen >= 0 && bodyLen < n;
		if (!compressed) {
			body = source;
			bodyLen = n;
		}
		// The short header needs both lengths to fit in one unsigned byte. A body of 253 bytes, or
		// an input of 300 bytes, forces the 9-byte header.
		int headerLen = bodyLen + SHORT_HEADER <= 255 && n <= 255 ? SHORT_HEADER : LONG_HEADER;
		int total = headerLen + bodyLen;
		byte[] dest = new byte[total];
		int flags = FLAG_FIXED | FLAG_LEVEL | (compressed ? FLAG_COMPRESSED : 0);
		if (headerLen == SHORT_HEADER) {
			dest[0] = (byte) flags;
			dest[1] = (byte) total;
			dest[2] = (byte) n;
		} else {
			dest[0] = (byte) (flags | FLAG_LONG_HEADER);
			writeInt(dest, 1, total);
			writeInt(dest, 5, n);
		}
		System.arraycopy(body, 0, dest, headerLen, bodyLen);
		return dest;
	}

	/**
	 * 解压compress的结果；null返回null，不是这种格式或数据不完整时抛IllegalArgumentException。
	 */
	public static byte[] decompress(byte[] source) {
		if (source == null) {
			return null;
		}
		if (source.length < SHORT_HEADER || (source[0] & (FLAG_FIXED | FLAG_LEVEL)) != (FLAG_FIXED | FLAG_LEVEL)) {
			throw new IllegalArgumentException("QuickLZ: not a compressed block");
		}
		int flags = source[0] & 0xff;
		int headerLen;
		long total;
		long size;
		if ((flags & FLAG_LONG_HEADER) != 0) {
			if (source.length < LONG_HEADER) {
				throw new IllegalArgumentException("QuickLZ: truncated header");
			}
			headerLen = LONG_HEADER;
			total = readInt(source, 1) & 0xffffffffL;
			size = readInt(source, 5) & 0xffffffffL;
		} else {
			headerLen = SHORT_HEADER;
			total = source[1] & 0xff;
			size = source[2] & 0xff;
		}
		// total may be smaller than source.length, in which case the trailing bytes are ignored. A
		// total shorter than the header fails the next check, because size is never negative.
		if (total > source.length || size > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("QuickLZ: truncated block, size=" + total + ", length=" + source.length);
		}
		boolean compressed = (flags & FLAG_COMPRESSED) != 0;
		// 一个匹配最多4字节（加控制位）展开成258字节
		if (size > (compressed ? (total - headerLen) * 65 : total - headerLen)) {
			throw new IllegalArgumentException("QuickLZ: corrupt header, size=" + size + ", length=" + total);
		}
		// The size check bounds this allocation by the input. Example: total 20 with a compressed
		// short header leaves a 17-byte body, which may declare at most 1105 output bytes.
		byte[] dest = new byte[(int) size];
		if (!compressed) {
			System.arraycopy(source, headerLen, dest, 0, (int) size);
			return dest;
		}
		// Multi-byte tokens are read before the pos > end check, so a block cut off mid-token can
		// index past the array. That case is reported as the same IllegalArgumentException.
		try {
			decompressBody(source, headerLen, (int) total, dest);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IllegalArgumentException("QuickLZ: corrupt block", e);
		}
		return dest;
	}

	/**
	 * 返回压缩数据的长度；body不够大（压缩后不变小）时返回-1
	 */
	private static int compressBody(byte[] src, byte[] out) {
		int n = src.length;
		// Maps a 12-bit hash of three bytes to the last position where they started; -1 marks an
		// empty slot.
		int[] table = new int[1 << HASH_BITS];
		Arrays.fill(table, -1);
		int limit = out.length - 8;
		int cwordPtr = 0;
		int dst = 4;
		long cword = 0x80000000L;
		int pos = 0;
		while (pos < n) {
			// Giving up once output reaches n ensures any length returned is below n. compress
			// relies on that to decide whether the data counts as compressed.
			if (dst > limit || dst >= n) {
				return -1;
			}
			// The sentinel has reached bit 0, so this word holds 31 tokens. One right shift puts
			// the first token in bit 0 before the word is written to its reserved slot, and 4
			// bytes are then reserved for the next word.
			if ((cword & 1) == 1) {
				writeInt(out, cwordPtr, (int) ((cword >>> 1) | 0x80000000L));
				cwordPtr = dst;
				dst += 4;
				cword = 0x80000000L;
			}
			int len = 0;
			int offset = 0;
			if (pos + MIN_MATCH <= n) {
				int h = hash(src, pos);
				int cand = table[h];
				table[h] = pos;
				// A table hit may be a hash collision or stale, so the three bytes are compared
				// directly. Offsets above 131071 cannot be encoded.
				if (cand >= 0 && pos - cand <= MAX_OFFSET && src[cand] == src[pos] && src[cand + 1] == src[pos + 1]
						&& src[cand + 2] == src[pos + 2]) {
					offset = pos - cand;
					len = MIN_MATCH;
					int max = Math.min(MAX_MATCH, n - pos);
					// A match may overlap the current position. Example: for abcabcabcabc, pos 3
					// finds cand 0 and extends to offset 3, len 9.
					while (len < max && src[cand + len] == src[pos + len]) {
						len++;
					}
				}
			}
			if (len >= MIN_MATCH) {
				dst = writeMatch(out, dst, offset, len);
				cword = (cword >>> 1) | 0x80000000L;
				int end = pos + len;
				for (int i = pos + 1; i < end && i + MIN_MATCH <= n; i++) {
					table[hash(src, i)] = i;
				}
				pos = end;
			} else {
				out[dst++] = src[pos++];
				cword >>>= 1;
			}
		}
		if (dst > limit) {
			return -1;
		}
		// For a partial last word, shifting until the sentinel is at bit 0 gives the same layout
		// as a full word. Unused high bits stay zero, and the decoder stops by size.
		while ((cword & 1) != 1) {
			cword >>>= 1;
		}
		writeInt(out, cwordPtr, (int) ((cword >>> 1) | 0x80000000L));
		return dst;
	}

	/**
	 * Tries the encodings from shortest to longest and uses the first that fits. Example: offset 3
	 * with len 9 skips the len-3 forms and gives (3<<6)|(6<<2)|2 = 218, written as bytes 218, 0. A
	 * len of 3 with an offset of 16384 or more falls through to the 3-byte form.
	 */
	private static int writeMatch(byte[] out, int dst, int offset, int len) {
		if (len == 3 && offset < 64) {
			out[dst++] = (byte) (offset << 2);
		} else if (len == 3 && offset < 16384) {
			int v = (offset << 2) | 1;
			out[dst++] = (byte) v;
			out[dst++] = (byte) (v >>> 8);
		} else if (len <= 18 && offset < 1024) {
			int v = (offset << 6) | ((len - 3) << 2) | 2;
			out[dst++] = (byte) v;
			out[dst++] = (byte) (v >>> 8);
		} else if (len <= 33) {
			int v = (offset << 7) | ((len - 2) << 2) | 3;
			out[dst++] = (byte) v;
			out[dst++] = (byte) (v >>> 8);
			out[dst++] = (byte) (v >>> 16);
		} else {
			long v = ((long) offset << 15) | ((len - 3) << 7) | 3;
			writeInt(out, dst, (int) v);
			dst += 4;
		}
		return dst;
	}

	/**
	 * cword starts at 1 so the first control word is read at once. Bit 31 is forced on, so after
	 * 31 shifts cword is 1 again and the next word is read. Low bits 00, 01 and 10 mark the 1- and
	 * 2-byte forms. With 11, nonzero bits 2 to 6 mark the 3-byte form and zero marks the 4-byte
	 * one.
	 */
	private static void decompressBody(byte[] src, int pos, int end, byte[] dest) {
		int size = dest.length;
		int dst = 0;
		long cword = 1;
		while (dst < size) {
			if (cword == 1) {
				if (pos + 4 > end) {
					throw new IllegalArgumentException("QuickLZ: truncated block");
				}
				cword = (readInt(src, pos) & 0xffffffffL) | 0x80000000L;
				pos += 4;
			}
			boolean match = (cword & 1) == 1;
			cword >>>= 1;
			if (!match) {
				if (pos >= end) {
					throw new IllegalArgumentException("QuickLZ: truncated block");
				}
				dest[dst++] = src[pos++];
				continue;
			}
			int b0 = src[pos] & 0xff;
			int offset;
			int len;
			if ((b0 & 3) == 0) {
				offset = b0 >>> 2;
				len = 3;
				pos += 1;
			} else if ((b0 & 2) == 0) {
				int v = b0 | (src[pos + 1] & 0xff) << 8;
				offset = v >>> 2;
				len = 3;
				pos += 2;
			} else if ((b0 & 1) == 0) {
				int v = b0 | (src[pos + 1] & 0xff) << 8;
				offset = v >>> 6;
				len = ((v >>> 2) & 15) + 3;
				pos += 2;
			} else if ((b0 & 127) != 3) {
				int v = b0 | (src[pos + 1] & 0xff) << 8 | (src[pos + 2] & 0xff) << 16;
				offset = (v >>> 7) & 0x1ffff;
				len = ((v >>> 2) & 31) + 2;
				pos += 3;
			} else {
				long v = readInt(src, pos) & 0xffffffffL;
				offset = (int) (v >>> 15);
				len = (int) ((v >>> 7) & 255) + 3;
				pos += 4;
			}
			// offset must point into output already produced, and the copy must not run past size.
			if (pos > end || offset <= 0 || offset > dst || dst + len > size) {
				throw new IllegalArgumentException("QuickLZ: corrupt block");
			}
			// 源和目标可以重叠（offset < len），逐字节复制
			for (int from = dst - offset, stop = dst + len; dst < stop;) {
				dest[dst++] = dest[from++];
			}
		}
	}

	private static int hash(byte[] b, int i) {
		int v = (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16;
		// Keeps the top 12 bits of the product, giving a table index from 0 to 4095.
		return (v * 0x9E3779B1) >>> (32 - HASH_BITS);
	}

	private static void writeInt(byte[] b, int i, int v) {
		b[i] = (byte) v;
		b[i + 1] = (byte) (v >>> 8);
		b[i + 2] = (byte) (v >>> 16);
		b[i + 3] = (byte) (v >>> 24);
	}

	private static int readInt(byte[] b, int i) {
		return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
	}
}
