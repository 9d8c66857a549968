package cn.galvevio.api.commons.util;

/**
 * IPv4文本与数值的互转。The first octet is the high byte, so "1.2.3.4" is 0x01020304; as an int
 * addresses from 128.0.0.0 up are negative, as a long they are 0 to 2^32-1.
 */
public class IpConvert {

	/**
	 * Null or blank text gives 0 (no ip); text that is not a dotted quad throws
	 * IllegalArgumentException.
	 */
	public static int ipToInt(String ip) {
		if (ip == null) {
			return 0;
		}
		String text = ip.trim();
		if (text.length() == 0) {
			return 0;
		}
		int result = 0;
		int octets = 0;
		int value = -1;
		for (int i = 0; i <= text.length(); i++) {
			// An imagined '.' after the last character closes the final octet through the same
			// branch as the others.
			char c = i < text.length() ? text.charAt(i) : '.';
			if (c >= '0' && c <= '9') {
				// value stays -1 until a digit is read, so an empty octet as in "1..2.3" fails at
				// the second '.'. Leading zeros are accepted: "010" reads as 10.
				value = (value < 0 ? 0 : value * 10) + (c - '0');
				// Checked after every digit, so value never grows past 255 and cannot overflow;
				// "256" fails here.
				if (value > 255) {
					throw new IllegalArgumentException("invalid ip: " + ip);
				}
			} else if (c == '.' && value >= 0 && octets < 4) {
				result = (result << 8) | value;
				octets++;
				value = -1;
			} else {
				throw new IllegalArgumentException("invalid ip: " + ip);
			}
		}
		if (octets != 4) {
			throw new IllegalArgumentException("invalid ip: " + ip);
		}
		return result;
	}

	public static String intToIp(int ip) {
		return new StringBuilder(15).append((ip >>> 24) & 0xFF).append('.').append((ip >>> 16) & 0xFF).append('.')
				.append((ip >>> 8) & 0xFF).append('.').append(ip & 0xFF).toString();
	}

	/**
	 * The unsigned form of ipToInt, with the same handling of null, blank and bad text.
	 */
	public static long ipToLong(String ip) {
		return ipToInt(ip) & 0xFFFFFFFFL;
	}

	/**
	 * Only the low 32 bits are used.
	 */
	public static String longToIp(long ip) {
		return intToIp((int) ip);
	}
}
