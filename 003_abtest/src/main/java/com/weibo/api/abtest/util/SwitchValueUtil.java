/*
 * Validates, encodes and decodes switch values, converting between their text form and the byte
 * form the switch getters decode. Booleans take one byte, integers four bytes with the least
 * significant first, and strings their UTF-8 bytes. The parse methods return false, 0 or an empty
 * string instead of failing when the bytes are null or have the wrong length.
 */
package com.weibo.api.abtest.util;

import com.weibo.api.abtest.model.SwitchType;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class SwitchValueUtil {

    /**
     * Counted in Java chars (UTF-16 units), not UTF-8 bytes.
     */
    private static final int SWITCH_STRING_VALUE_MAX_LENGTH = 255;

    /**
     * 开关配置值是否合法
     * 
     * @param value 开关配置值(str格式)
     * @param switchType 开关类型
     * @return 是否是合法
     */
    public static boolean isValidValue(String value, SwitchType switchType) {
        // 4 no null value
        if (StringUtils.isEmpty(value)) {
            return false;
        }

        // 1 boolean
        if (switchType == SwitchType.BOOLEAN) {
            // Case-sensitive: only lowercase true or false passes.
            return value.matches("^(true|false)$");
        }

        // 2 int
        else if (switchType == SwitchType.INTEGER) {
            boolean valid = value.matches("^-?[0-9]+$");
            if (!valid) {
                return valid;
            }

            // The regex also admits numbers that overflow, such as 2147483648, and parseInt
            // rejects them here.
            try {
                Integer.parseInt(value);
            } catch (Exception ex) {
                return false;
            }

            return true;
        }

        // 3. string
        else if (switchType == SwitchType.STRING) {
            return value.length() <= SWITCH_STRING_VALUE_MAX_LENGTH;
        }

        // A null type is never valid.
        return false;
    }

    /**
     * Null-safe byte-by-byte comparison; two nulls count as equal.
     */
    public static boolean isEquals(byte[] value, byte[] value2) {
        if (value == null && value2 == null) {
            return true;
        } else if (value == null || value2 == null) {
            return false;
        } else if(value.length != value2.length) {
            return false;
        }

        for (int i = 0; i < value.length; ++i) {
            if (value[i] != value2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Input should pass isValidValue first: a non-numeric INTEGER value makes parseInt throw
     * NumberFormatException, and a null or unknown type returns null.
     */
    public static byte[] serialize(String value, SwitchType switchType) {
        byte[] result = null;

        if (switchType == SwitchType.BOOLEAN) {
            boolean booleanValue = Boolean.parseBoolean(value);
            result = new byte[1];
            result[0] = (byte) (booleanValue ? 1 : 0);
        } else if (switchType == SwitchType.INTEGER) {
            int integerValue = Integer.parseInt(value);

            result = new byte[4];
            // Little-endian layout: 258 becomes [2, 1, 0, 0].
            result[0] = (byte) (0x000000ff & integerValue);
            result[1] = (byte) ((0x0000ff00 & integerValue) >> 8);
            result[2] = (byte) ((0x00ff0000 & integerValue) >> 16);
            // The shift sign-extends negative values, but the byte cast keeps only the low eight
            // bits, so -1 still gives 0xff.
            result[3] = (byte) ((0xff000000 & integerValue) >> 24);
        } else if (switchType == SwitchType.STRING) {
            try {
                result = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                result = null;
            }
        }

        return result;
    }

    public static byte[] serializeDefaultValue(SwitchType switchType) {
        if (switchType == null) {
            return null;
        }
        // The defaults encode as [0] for BOOLEAN, four zero bytes for INTEGER and an empty array
        // for STRING.
        return serialize(String.valueOf(switchType.getDefaultValue()), switchType);
    }

    /**
     * Inverse of serialize; a null type returns null.
     */
    public static String unserialize(byte[] value, SwitchType switchType) {
        if (switchType == SwitchType.BOOLEAN) {
            return String.valueOf(parseBoolean(value));
        } else if (switchType == SwitchType.INTEGER) {
            return String.valueOf(parseInt(value));
        } else if (switchType == SwitchType.STRING) {
            return String.valueOf(parseString(value));
        }

        return null;
    }

    public static String parseString(byte[] value) {
        if (value != null) {
            return new String(value, Charset.forName("UTF-8"));
        }

        return "";
    }

    public static int parseInt(byte[] value) {
        int ret = 0;
        // Any length other than 4 decodes to 0.
        if (value != null && value.length == 4) {
            for (int i = 3; i >= 0; --i) {
                // Masking with 0xff stops a negative byte from sign-extending into higher bits, so
                // [-1, -1, -1, -1] rebuilds -1 and [2, 1, 0, 0] rebuilds 258.
                int eachWillShift = (value[i] & 0xff) << (i * 8);
                ret = ret | eachWillShift;
            }
        }

        return ret;
    }

    public static boolean parseBoolean(byte[] value) {
        if (value == null || value.length != 1) {
            return false;
        }

        // Only the byte 1 counts as true; any other single byte is false.
        return value[0] == (byte) 1;
    }
}
