package cn.galvevio.api.commons.util;

import cn.galvevio.api.util.WeiboImgBed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 通用工具：类型转换、字节与字符串、转义、图片地址、id分类等。
 */
public class Util {

	/**
	 * Node (page) accounts have 16-digit ids starting with 1.
	 */
	private static final long NODE_ID_BEGIN = 1000000000000000L;
	private static final long NODE_ID_END = 2000000000000000L;
	/**
	 * Tourist ids are 13-digit numbers.
	 */
	private static final long TOURIST_ID_BEGIN = 1000000000000L;
	private static final long TOURIST_ID_END = 10000000000000L;

	/**
	 * Picture url keys and the picture sizes of the image bed they stand for.
	 */
	private static final String THUMBNAIL_PIC = "thumbnail_pic";
	private static final String BMIDDLE_PIC = "bmiddle_pic";
	private static final String ORIGINAL_PIC = "original_pic";
	private static final String PIC_KEY_SUFFIX = "_pic";
	/**
	 * Filled once in the static block below and only read afterwards.
	 */
	private static final Map<String, String> PIC_TYPES = new HashMap<String, String>();

	/**
	 * An html entity: named, decimal or hexadecimal.
	 */
	private static final Pattern HTML_ENTITY = Pattern.compile("&(?:[a-zA-Z][a-zA-Z0-9]*|#[0-9]+|#[xX][0-9a-fA-F]+);");

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	static {
		PIC_TYPES.put(THUMBNAIL_PIC, "thumbnail");
		PIC_TYPES.put(BMIDDLE_PIC, "bmiddle");
		PIC_TYPES.put(ORIGINAL_PIC, "large");
	}

	// ---- conversion ----

	/**
	 * Blank or unparseable text gives 0.
	 */
	public static long convertLong(String value) {
		return convertLong(value, 0L);
	}

	/**
	 * The trimmed text as a long; null, blank or unparseable text gives defaultValue.
	 */
	public static long convertLong(String value, long defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		String text = value.trim();
		if (text.length() == 0) {
			return defaultValue;
		}
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			ApiLogger.debug("Util.convertLong: not a number: " + value);
			return defaultValue;
		}
	}

	/**
	 * Null or unreadable values give 0.
	 */
	public static int convertInt(Object value) {
		return convertInt(value, 0);
	}

	/**
	 * Numbers give their int value; text (a String, other CharSequence or UTF-8 bytes) is trimmed
	 * and parsed. Null or unparseable values give defaultValue.
	 */
	public static int convertInt(Object value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Number) {
			// intValue truncates and wraps: 3.9 gives 3, and the long 4294967297 gives 1.
			return ((Number) value).intValue();
		}
		// Byte arrays are decoded as UTF-8 first, since their toString gives an array identity,
		// not the digits.
		String text = value instanceof byte[] ? toStr((byte[]) value) : value.toString();
		text = text.trim();
		if (text.length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			ApiLogger.debug("Util.convertInt: not a number: " + text);
			return defaultValue;
		}
	}

	/**
	 * Blank or unparseable text gives 0.
	 */
	public static double convertDouble(String value) {
		// Text such as "NaN" or "Infinity" parses and is returned as that value, not 0.
		if (value == null || value.trim().length() == 0) {
			return 0D;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			ApiLogger.debug("Util.convertDouble: not a number: " + value);
			return 0D;
		}
	}

	public static String arrayToString(long[] values, String separator) {
		if (values == null || values.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(values.length * 17);
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	public static String arrayToString(int[] values, String separator) {
		if (values == null || values.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(values.length * 8);
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	public static String arrayToString(List<Long> values, String separator) {
		if (values == null || values.isEmpty()) {
			return "";
		}
		return StringUtils.join(values, separator);
	}

	// ---- bytes ----

	/**
	 * UTF-8 bytes; null gives null.
	 */
	public static byte[] toBytes(String value) {
		return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * 8 bytes, high byte first.
	 */
	public static byte[] toBytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; i--) {
			// The cast keeps the low 8 bits, and filling from index 7 down puts the lowest byte
			// last, so 258 ends in 0x01, 0x02.
			bytes[i] = (byte) value;
			value >>>= 8;
		}
		return bytes;
	}

	/**
	 * Reads up to the first 8 bytes, high byte first, the reverse of toBytes(long); null gives 0.
	 */
	public static long toLong(byte[] bytes) {
		if (bytes == null) {
			return 0L;
		}
		long value = 0L;
		// Bytes past the eighth are ignored, and a shorter array reads as a smaller number: {0x01,
		// 0x02} gives 258.
		int len = Math.min(8, bytes.length);
		for (int i = 0; i < len; i++) {
			// The mask stops a negative byte from sign-extending; without it 0xFF would set every
			// higher bit.
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/**
	 * UTF-8 text; null gives null.
	 */
	public static String toStr(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * CRC32 of the bytes with the sign bit cleared, so it can index a server list directly.
	 */
	public static int crc32(byte[] bytes) {
		CRC32 crc = new CRC32();
		crc.update(bytes);
		// Keeping the low 31 bits means the result is never negative, so a CRC of 0x80000001 gives
		// 1.
		return (int) (crc.getValue() & 0x7FFFFFFFL);
	}

	/**
	 * Lower-case hex, two digits per byte.
	 */
	public static String encodeHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask is needed because >> sign-extends a negative byte; 0xAB still gives 'a'
			// then 'b'.
			chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0xF];
			chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0xF];
		}
		return new String(chars);
	}

	/**
	 * MD5 as 32 lower-case hex digits.
	 */
	public static String md5Digest(byte[] bytes) {
		return MD5Utils.md5(bytes);
	}

	// ---- escaping ----

	/**
	 * Html-escapes &amp;, &lt;, &gt;, double and single quotes for output; null gives null.
	 */
	public static String toEscChar(String text) {
		if (text == null) {
			return null;
		}
		// The builder is made only at the first character that needs an entity, so text without
		// one comes back as the same instance.
		StringBuilder sb = null;
		for (int i = 0; i < text.length(); i++) {
			String entity = htmlEntity(text.charAt(i));
			if (entity != null) {
				if (sb == null) {
					// Copies the prefix before the first escaped character, which was skipped
					// while sb was null.
					sb = new StringBuilder(text.length() + 16).append(text, 0, i);
				}
				sb.append(entity);
			} else if (sb != null) {
				sb.append(text.charAt(i));
			}
		}
		return sb == null ? text : sb.toString();
	}

	/**
	 * Like toEscChar, but an &amp; that already starts an entity (&amp;amp;, &amp;#39; ...) is kept, so
	 * text escaped before is not escaped twice.
	 */
	public static String htmlEscapeOnce(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		Matcher m = HTML_ENTITY.matcher(text);
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			// lookingAt anchors the match at i, so only an ampersand that begins a complete entity
			// ending in ';' is kept. "a & b", or an entity without its semicolon, still has the
			// ampersand escaped.
			if (c == '&' && m.region(i, text.length()).lookingAt()) {
				sb.append(text, i, m.end());
				i = m.end();
				continue;
			}
			String entity = htmlEntity(c);
			if (entity != null) {
				sb.append(entity);
			} else {
				sb.append(c);
			}
			i++;
		}
		return sb.toString();
	}

	/**
	 * Undoes one level of html escaping in one pass, so "&amp;amp;lt;" becomes "&amp;lt;"; null gives
	 * null.
	 */
	public static String htmlUnEscapeOnce(String text) {
		// Text without an ampersand has nothing to unescape and is returned as the same instance.
		if (text == null || text.indexOf('&') < 0) {
			return text;
		}
		return StringEscapeUtils.unescapeHtml(text);
	}

	private static String htmlEntity(char c) {
		switch (c) {
		case '&':
			return "&amp;";
		case '<':
			return "&lt;";
		case '>':
			return "&gt;";
		case '"':
			return "&quot;";
		case '\'':
			// HTML 4 has no named entity for the single quote, so a numeric one is used.
			return "&#039;";
		default:
			return null;
		}
	}

	public static char[] toEscapeJson(String text) {
		return text == null ? null : toEscapeJson(text.toCharArray());
	}

	/**
	 * Escapes the characters a JSON string cannot hold as they are: quote, backslash and control
	 * characters.
	 */
	public static char[] toEscapeJson(char[] chars) {
		if (chars == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(chars.length + 16);
		JsonUtil.appendEscaped(sb, CharBuffer.wrap(chars), false);
		char[] result = new char[sb.length()];
		sb.getChars(0, sb.length(), result, 0);
		return result;
	}

	/**
	 * URL-encodes text in the charset; null gives "". An unknown charset is logged and the text
	 * returned as it is.
	 */
	public static String urlEncoder(String text, String charset) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, charset);
		} catch (UnsupportedEncodingException e) {
			ApiLogger.warn("Util.urlEncoder: unsupported charset " + charset, e);
			return text;
		}
	}

	// ---- ip ----

	/**
	 * The ip as an unsigned number; blank or malformed text gives 0.
	 */
	public static Long ip2long(String ip) {
		// Only IllegalArgumentException, which includes NumberFormatException, becomes 0; other
		// exceptions pass through.
		try {
			return IpConvert.ipToLong(ip);
		} catch (IllegalArgumentException e) {
			ApiLogger.debug("Util.ip2long: " + e.getMessage());
			return 0L;
		}
	}

	public static String long2ip(long ip) {
		return IpConvert.longToIp(ip);
	}

	// ---- geo ----

	/**
	 * A number from -90 to 90.
	 */
	public static boolean isLatitude(String value) {
		return isNumberInRange(value, 90D);
	}

	/**
	 * A number from -180 to 180.
	 */
	public static boolean isLongitude(String value) {
		return isNumberInRange(value, 180D);
	}

	private static boolean isNumberInRange(String value, double bound) {
		if (value == null || value.trim().length() == 0) {
			return false;
		}
		try {
			double d = Double.parseDouble(value.trim());
			// NaN fails both comparisons, so "NaN" is rejected; "Infinity" is out of range.
			return d >= -bound && d <= bound;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// ---- ids ----

	public static boolean isNodeId(long id) {
		// 16-digit ids from 1000000000000000 up to, but not including, 2000000000000000.
		return id >= NODE_ID_BEGIN && id < NODE_ID_END;
	}

	public static boolean isTouristId(long id) {
		// 13-digit ids, 1000000000000 to 9999999999999.
		return id >= TOURIST_ID_BEGIN && id < TOURIST_ID_END;
	}

	public static boolean isTouristId(Long id) {
		return id != null && isTouristId(id.longValue());
	}

	/**
	 * Splits ids into user ids (index 0) and node ids (index 1), keeping their order.
	 */
	public static long[][] getUidAndNids(long[] ids) {
		if (ids == null) {
			return new long[][] { new long[0], new long[0] };
		}
		// Both arrays are sized for the worst case and trimmed by copyOf. Null input still gives
		// two empty arrays, never null.
		long[] uids = new long[ids.length];
		long[] nids = new long[ids.length];
		int u = 0;
		int n = 0;
		for (long id : ids) {
			if (isNodeId(id)) {
				nids[n++] = id;
			} else {
				uids[u++] = id;
			}
		}
		// Index 0 holds every id that is not a node id, including tourist ids and 0.
		return new long[][] { Arrays.copyOf(uids, u), Arrays.copyOf(nids, n) };
	}

	/**
	 * One key for a (uid, status id) pair: "uid_statusId".
	 */
	public static String getMergedUuid(long uid, long statusId) {
		return new StringBuilder(32).append(uid).append('_').append(statusId).toString();
	}

	// ---- pictures ----

	/**
	 * The url of picture pid in the size a key such as "thumbnail_pic", "bmiddle_pic",
	 * "original_pic" or "wap50_pic" names; "" when pid is not a valid picture id.
	 */
	public static String getPicUrl(String pid, String key) {
		// key must not be null, since a null key reaches endsWith. Unmapped keys lose their "_pic"
		// suffix, so "wap50_pic" asks for type "wap50"; a key without the suffix is passed as it
		// is.
		String type = PIC_TYPES.get(key);
		if (type == null) {
			type = key.endsWith(PIC_KEY_SUFFIX) ? key.substring(0, key.length() - PIC_KEY_SUFFIX.length()) : key;
		}
		return WeiboImgBed.getImgURL(pid, type);
	}

	/**
	 * The thumbnail_pic, bmiddle_pic and original_pic urls of the picture; empty for a blank picid.
	 */
	public static Map<String, String> getPicUrls(String picid) {
		Map<String, String> urls = new HashMap<String, String>(4);
		if (StringUtils.isBlank(picid)) {
			return urls;
		}
		urls.put(THUMBNAIL_PIC, getPicUrl(picid, THUMBNAIL_PIC));
		urls.put(BMIDDLE_PIC, getPicUrl(picid, BMIDDLE_PIC));
		urls.put(ORIGINAL_PIC, getPicUrl(picid, ORIGINAL_PIC));
		return urls;
	}

	/**
	 * The picture id in a url getPicUrl builds: the last path segment up to its extension; null
	 * when none is found.
	 */
	public static String getPicIdFromUrl(String url) {
		if (StringUtils.isBlank(url)) {
			return null;
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		// The name ends at the first '.', '&' or '?'.
		int end = StringUtils.indexOfAny(name, ".&?");
		if (end >= 0) {
			name = name.substring(0, end);
		}
		return WeiboImgBed.isValidPID(name) ? name : null;
	}
}
