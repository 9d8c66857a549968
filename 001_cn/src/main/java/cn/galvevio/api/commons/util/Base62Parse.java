/*
 * Converts a long to a base-62 string and back by working on its decimal digits, not the number
 * itself. encode cuts the decimal string into 7-digit blocks from the right and turns each into
 * base-62 characters with encodeSegment; decode reverses this with 4-character blocks. decode can
 * also apply compatibility and id-format rules to the rebuilt digits. getMid builds decimal id
 * strings from an appId, today's date and a sequence.
 */
package cn.galvevio.api.commons.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * base62 编码
 * 线程安全
 *
 */

public class Base62Parse {
    /**
     * Digit order: 0-9 are the digits, 10-35 lowercase and 36-61 uppercase, so 'F' is 41.
     */
    private static final char[] chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final int encodeBlockSize = 7; // 编码时块的大小，7个数字一起转v62，最大值9999999
    /**
     * 62^4 = 14776336 is more than 9999999, so every 7-digit block fits in 4 characters.
     */
    private static final int decodeBlockSize = 4; // 解码时块的大小，7个数字一起转v62后最多4位
    /**
     * Reverse lookup filled in the static block; a character outside the alphabet maps to 0, and
     * one with code 128 or above throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] intgers = new int[128]; // 按字符编码索引，65到90是大写字母，97到122是小写字母
    /**
     * Three-digit prefixes of the rebuilt digits that keep decode's compat re-split from running.
     */
    private static final Set<String> V1SET = new HashSet<String>();
    private static int MAX_DAY_ID = 1000000000;

    static {
        for (int i = 0; i < chars.length; i++) {
            intgers[chars[i]] = i;
        }

        V1SET.add("109");
        V1SET.add("110");
        V1SET.add("201");
        V1SET.add("211");
        V1SET.add("221");
        V1SET.add("231");
        V1SET.add("241");
    }

    public static String encode(long val) {
        String str = "";
        String mid = String.valueOf(val);
        int midlen = mid.length();
        int segments = midlen / encodeBlockSize;
        int start = midlen;
        for (int i = 0; i < segments; i++) {
            start -= encodeBlockSize;
            String seq = mid.substring(start, start + encodeBlockSize);

            seq = encodeSegment(Util.convertLong(seq));
            // Example: the block value 252411 encodes as "13F9" (1*62^3 + 3*62^2 + 41*62 + 9),
            // already 4 long; shorter results get leading '0's so decode can split at fixed
            // 4-character steps.
            str = leftPad(seq, '0', decodeBlockSize) + str; // 非首段补零到固定长度
        }
        // Fewer than 7 leading digits are encoded unpadded; when the length is a multiple of 7,
        // start is 0 and the leftmost block stays padded.
        if (start > 0)
            str = encodeSegment(Util.convertLong(mid.substring(0, start))) + str;

        return str;
    }

    public static long decode(String str) {
        return decode(str, false, true);
    }

    public static long decode(String str, boolean compat, boolean forMid) {
        String mid = "";
        int strlen = str.length();
        int segments = strlen / decodeBlockSize;
        int start = strlen;
        for (int i = 0; i < segments; i++) {
            start -= decodeBlockSize;
            String seg = str.substring(start, start + decodeBlockSize);
            
            seg = String.valueOf(decodeSegment(seg));
            // Padding back to 7 restores zeros inside the number, e.g. "13F9" gives 252411, stored
            // as "0252411".
            mid = leftPad(seg, '0', encodeBlockSize) + mid; // 这里补零，必须放在前面
        }
        if (start > 0)
            mid = decodeSegment(str.substring(0, start)) + mid;

        // 16 digits starting with 3 or 4, or 19 starting with 5, are returned at once, skipping
        // the later rules; an empty input throws at charAt(0).
        if (forMid) {
            int midLen = mid.length();
            char first = mid.charAt(0);
            if (midLen == 16 && (first == '3' || first == '4')) {
                return Util.convertLong(mid);
            }

            if (midLen == 19 && first == '5') {
                return Util.convertLong(mid);
            }
        }

        // Unless the first three digits are in V1SET, compat mode decodes the first 4 characters
        // and the rest as two whole numbers and joins their decimal forms with no padding.
        if (compat && !V1SET.contains(mid.substring(0, 3))) {
            // 前4位与其余部分分开解码后直接拼接
            mid = String.valueOf(decodeSegment(str.substring(0, 4))) + String.valueOf(decodeSegment(str.substring(4)));
        }

        // 去除第8位的0
        if (forMid && mid.charAt(0) == '1' && mid.charAt(7) == '0') {
            // Example: "12345670890" becomes "1234567890"; the test above needs at least 8 digits,
            // otherwise charAt(7) throws StringIndexOutOfBoundsException.
            mid = mid.substring(0, 7) + mid.substring(8, mid.length());
        }

        return Util.convertLong(mid);
    }

    private static String leftPad(String src, char padchar, int len) {
        if (src == null || src.length() >= len)
            return src;
        int padlen = len - src.length();
        String retr = src;
        for (int i = 0; i < padlen; i++)
            retr = padchar + retr;
        return retr;
    }

    /**
     * Repeated division by 62, prepending each remainder's character; the do-while makes 0 encode
     * as "0".
     */
    private static String encodeSegment(long val) {
        String retr = "";
        do {
            int i = (int) (val % 62);
            retr = chars[i] + retr;
            val = (val - i) / 62L;
        } while (val > 0);

        return retr;
    }

    /**
     * Adds each character's value times 62 to the power of its place, most significant first; an
     * empty string gives 0.
     */
    private static long decodeSegment(String val) {
        long retr = 0;
        int len = val.length();
        char[] str = val.toCharArray();
        for (int i = 0; i < str.length; i++) {
            retr += intgers[str[i]] * (long) Math.pow(62, len - i - 1);
        }

        return retr;
    }

    public static String getCurrDate() {
        Date d = new Date();
        SimpleDateFormat sdb = new SimpleDateFormat("yyMMdd");
        return sdb.format(d);
    }
   
    public static String getMid(int appId, long id){
        // Example: appId 211 and id 252411 give "211", then the six yyMMdd digits, then "257411",
        // since 5000 is added first.
        String frontMid = appId + getCurrDate() + formatMidSeq(id + 5000);
        return frontMid;
    }

    /**
     * Values above 1000000000 wrap modulo it, so 1000000005 gives "5"; exactly 1000000000 is kept.
     */
    private static String formatMidSeq(long sid) {
        long id = sid;
        if (sid > MAX_DAY_ID) {
            id = sid % MAX_DAY_ID;
        }
        return String.valueOf(id);
    }
    
  public static void main(String[] args) {
        System.out.println(decode("3z4eezEGjX"));
        System.out.println(21110080252411l);
        System.out.println(getCurrDate());
        System.out.println();
        System.out.println(getMid(211, 252411l));

        System.out.println("---: " + encode(21110080252411l));
    }
}
