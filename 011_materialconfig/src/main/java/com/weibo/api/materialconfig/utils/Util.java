package com.weibo.api.materialconfig.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers shared by the material config DAO and Redis storage: shard hashing, flag columns and
 * uid lists stored as comma-joined text.
 */
public class Util {

    /**
     * CRC32 of the bytes, as a non-negative long.
     */
    public static long crc32(byte[] bytes) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        // getValue holds only the low 32 bits, so the result is 0 to 4294967295.
        return crc32.getValue();
    }

    /**
     * Flag columns hold 1 for true and 0 for false.
     */
    public static int getIntValue(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * The eight bytes of the value, most significant first.
     */
    public static byte[] long2bytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            // Example: 258 gives 00 00 00 00 00 00 01 02.
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    /**
     * Parses a comma-joined list such as "101,202"; null or blank text gives an empty list, and
     * blank parts are skipped.
     */
    public static List<Long> str2LongList(String str) {
        List<Long> list = new ArrayList<Long>();
        if (StringUtils.isBlank(str)) {
            return list;
        }
        for (String part : str.split(",")) {
            if (StringUtils.isNotBlank(part)) {
                // A non-numeric part throws NumberFormatException instead of being skipped.
                list.add(Long.valueOf(part.trim()));
            }
        }
        return list;
    }

    public static Integer str2int(String str) {
        // Surrounding whitespace is trimmed; null or non-numeric input throws.
        return Integer.valueOf(str.trim());
    }
}
