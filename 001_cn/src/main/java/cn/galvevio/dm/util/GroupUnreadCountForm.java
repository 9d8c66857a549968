package cn.galvevio.dm.util;

import cn.galvevio.api.commons.util.ApiLogger;

public class GroupUnreadCountForm {
	// Layout: bytes 0-1 hold the day of the newest entry, followed by one 2-byte count per day.
	public static int getLast7DaysTotal(byte[] b, int today) {
		// Needs at least 2 header bytes plus 7 two-byte counts, which is 16 bytes.
		if (null != b && b.length >= 16) {

			int sum = 0;
			int day = byte2int(b[0]) << 8 | byte2int(b[1]);

			// inUse is the number of days still inside the window. Example: today=10 and day=7
			// give 4.
			int inUse = 7 - (today - day);
			if (inUse <= 0) {
				return 0;
			} else if (inUse > 8) {
				ApiLogger.error("[groupunread:error:parseRules]:getLast7DaysTotal today:" + today + "t_day:" + day);
				return 0;
			}
			// inUse of 8 means the stored day is one ahead of today; only 7 slots are read.
			if (inUse == 8) {
				today = day;
				inUse = 7;
			}

			int n = 2 + inUse * 2;
			for (int i = 2; i < n; i += 2) {
				sum += (byte2int(b[i]) << 8) | byte2int(b[i + 1]);
			}
			return sum;
		}

		return 0;
	}

	// Layout: bytes 0-1 hold the day of the newest entry, followed by one 1-byte count per day.
	public static int getLast7DaysWith(byte[] b, int today) {
		// Needs 2 header bytes plus 7 one-byte counts, which is 9 bytes.
		if (null != b && b.length >= 9) {

			int sum = 0;
			int day = byte2int(b[0]) << 8 | byte2int(b[1]);

			int inUse = 7 - (today - day);
			if (inUse <= 0) {
				return 0;
			} else if (inUse > 8) {
				ApiLogger.error("[groupunread:error:parseRules]:getLast7DaysWith today:" + today + "t_day:" + day);
				return 0;
			}
			if (inUse == 8) {
				today = day;
				inUse = 7;
			}

			int n = 2 + inUse;
			for (int i = 2; i < n; i++) {
				sum += byte2int(b[i]);
			}
			return sum;
		}

		return 0;
	}


	/**
	 * Reads a byte as unsigned, from 0 to 255.
	 */
	private static int byte2int(byte b) {
		return b >= 0 ? b : 256 + b;
	}

}
