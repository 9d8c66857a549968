/*
 * Static helpers used by the user code: appending key/value text to a StringBuilder, logging slow
 * operations, validating nicknames and numeric strings, and reading presence strings. Others
 * normalise dates, take pinyin initials, load text resources into a Set or Map, write a WeiboUser
 * as JSON, de-duplicate positive ints, and QuickLZ-compress strings. The methods share no state;
 * each works on its arguments, and the two loaders fill the collection the caller passes in.
 */
package cn.galvevio.api.user.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.user.model.WeiboUser;
import cn.norvanor.memcached.QuickLZ;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class CommonUtil {

    /*
     * 系统默认赠送的昵称过期的时间
     */
    public static int TMP_NICK_TIME = 48 * 3600 * 1000;

    /**
     * Produces "key = value, " with the trailing separator always present; key "a" and value 1
     * append "a = 1, ", and a null value prints as "null".
     */
    public static void appendValue(StringBuilder sb, Object key, Object value) {
        sb.append(key);
        sb.append(" = ");
        sb.append(value);
        sb.append(", ");
    }

    /**
     * Logs content followed by the elapsed milliseconds only when the elapsed time exceeds
     * overtime. It returns the current time so the caller can pass it as the next start when
     * timing several steps in a row.
     */
    public static long printTimeLog(long start, long overtime, String content,
            int bufferSize) {
        long end = System.currentTimeMillis();
        if (end - start > overtime) {
            ApiLogger.logForTest(new StringBuilder(bufferSize).append(content)
                    .append(end - start));
        }
        return end;
    }

    /**
     * Writes one JSON member, "key": followed by the value, quoted or bare, with key and value
     * appended as given and not escaped. Key "n", value 3, no quotes and a comma give "n":3, and a
     * null value gives "" when quoted or null when bare.
     */
    public static void appendValue(StringBuilder sb, String key, Object value,
            boolean isValueAppendQuote, boolean isAddComma) {
        sb.append("\"");
        sb.append(key);
        sb.append("\":");
        if (isValueAppendQuote) {
            sb.append("\"");
            if (value != null) {
                sb.append(value);
            } else {
                sb.append("");
            }
            sb.append("\"");
        } else {
            sb.append(value);
        }
        if (isAddComma) {
            sb.append(",");
        }
    }

    /**
     * 校验昵称字符 普通用户符合: ^[\u4e00-\u9fa5a-zA-Z0-9_\u00b7-]+$ 微博派用户符合:
     * ^[\u4e00-\u9fa5a-zA-Z0-9_\u00b7\[\]-]+$
     * 
     * @param id
     * @param nick
     * @return
     */
    public static boolean checkNickChar(long id, String nick) {
        String regex = "";
        // Ids for which Util.isNodeId is true get the wider pattern that also allows square
        // brackets; all others are limited to CJK ideographs, ASCII letters and digits,
        // underscore, the middle dot and hyphen.
        if (!Util.isNodeId(id)) { // 普通用户

            regex = "^[\u4e00-\u9fa5a-zA-Z0-9_\u00b7-]+$"; // [·]

        } else {

            regex = "^[\u4e00-\u9fa5a-zA-Z0-9_\u00b7\\[\\]-]+$"; // 微博派，在「[·]」
        }

        // The pattern is compiled on each call, and matches() requires the whole nick to fit, so
        // an empty nick fails because of the +.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(nick);
        return m.matches();
    }

    /**
     * Desc: 判断字符串是不是一个正整数
     * 
     * @param str
     * @return
     */
    public static boolean isPositiveInteger(String str) {
        // Only ASCII digits, at least one, are accepted: "0" and "007" pass, while "", "-1" and
        // "+1" fail.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher match = pattern.matcher(str);
        return match.matches();
    }

    /**
     * Desc: 判断字符串是一个数字
     * 
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        try {
            // Anything Double.parseDouble accepts counts, such as "1e3", "NaN" or " 12 "; null and
            // unparsable strings throw inside the try and give false.
            Double.parseDouble(str);

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Returns 1 when a presence string shows the user online and visible, else 0. Entries are
     * separated by '|' and their fields by '.'. Six-field entries carry state and privacy in
     * zero-based fields 4 and 5, and all other entries in fields 3 and 4. For "a.b.c.d.1.0" the
     * state 1 gives 1, while "a.b.c.d.1.4" gives 0 because privacy bit 4 hides the user.
     */
    public static int parseOnlineState(String stateStr) {
        int state = 0;
        if (stateStr == null || stateStr.length() == 0) {
            return state;
        }
        String[] states = stateStr.split("\\|");
        boolean isHideState = false;
        int stateIntValue = 0;
        int privacy = 0;
        for (String tmpState : states) {
            String[] presence = tmpState.split("\\.");
            // Entries with fewer than five fields are skipped without touching the result.
            if (presence.length < 5) {
                continue;
            }
            try {
                if (presence.length == 6) {
                    stateIntValue = Integer.parseInt(presence[4]);
                    privacy = Integer.parseInt(presence[5]);
                } else {
                    stateIntValue = Integer.parseInt(presence[3]);
                    privacy = Integer.parseInt(presence[4]);
                }
                // Recomputed for each parsed entry, so the hide flag comes from the last entry
                // parsed before the loop ends or breaks.
                isHideState = (privacy & 4) != 0;
                // State codes 0, 1, 2 and 4 count as online, and the first such entry ends the
                // scan.
                if (stateIntValue == 0 || stateIntValue == 1
                        || stateIntValue == 2 || stateIntValue == 4) {
                    state = 1;
                    break;
                }
            } catch (NumberFormatException e) {
                // A non-numeric field is logged, and only that entry is skipped.
                ApiLogger.error("get online state parse:" + stateStr, e);
                continue;
            }
        }
        // Hiding wins even after an online entry was found.
        if (isHideState) {
            state = 0;
        }
        return state;
    }

    /**
     * 返回修复后的日期
     * <p>
     * 修改格式成yyyy-MM-dd形式
     * </p>
     * 
     * @param dateStr
     *            年月日形式
     * @return
     */
    public static String fixDateStr(String dateStr) {
        // Null, empty or whitespace-only input gives the all-zero date.
        if (StringUtils.isBlank(dateStr)) {
            return "0000-00-00";
        }
        try {
            String[] arr = dateStr.split("-");
            int[] newDate = { 0, 0, 0 };
            // Parts are aligned from the right and padded, so "3-5" becomes "0000-03-05" and
            // "7-3-5" becomes "0007-03-05". Non-numeric parts become 0 through NumberUtils.toInt.
            // More than three parts push j below zero, and the resulting exception is caught to
            // return "0000-00-00".
            for (int i = arr.length - 1, j = newDate.length - 1; i >= 0; i--, j--) {
                // 从后往前对齐填充日、月、年，缺少的部分为0
                newDate[j] = NumberUtils.toInt(arr[i]);
            }
            return String.format("%04d-%02d-%02d", newDate[0], newDate[1],
                    newDate[2]);
        } catch (Throwable t) {
            return "0000-00-00";
        }
    }

    /**
     * Returns the lowercase first letter of the first character's pinyin when that character lies
     * in U+4E00..U+9FA5, and otherwise the first character itself lowercased. An empty nick gives
     * '\0', and a null nick throws at toCharArray.
     */
    public static char getFirstChar(String nickName) {// 得到第一个汉字的拼音首字母
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);// 大小写
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 声调
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        char first = '\0';
        char[] chars = null;
        chars = nickName.toCharArray();
        if (null != chars && 0 != chars.length) {
            if (java.lang.Character.toString(chars[0]).matches(
                    "[\\u4E00-\\u9FA5]+")) {
                try {
                    // Only the first reading returned for the character is used, in lowercase
                    // without tone marks.
                    first = PinyinHelper.toHanyuPinyinStringArray(chars[0],
                            format)[0].charAt(0);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // On a format error the stack trace is printed and '\0' is returned.
                    e.printStackTrace();
                }
            } else {
                first = chars[0];
            }
        }
        return Character.toLowerCase(first);
    }

    /**
     * 按行读取文本文件到集合中，separator不为null时每行按其拆分
     * 
     * @param file
     * @param rst
     * @param separator
     * @throws Exception
     */
    public static void loadTxtAsSet(String file, Set<String> rst,
            String separator) throws Exception {

        BufferedReader br = null;
        try {

            // Lookups are tried in order: relative to this class, then with a leading "/", then
            // with "./", then the same three names through the system class loader, and finally as
            // a filesystem path.
            InputStream in = null;

            in = CommonUtil.class.getResourceAsStream(file);
            if (in == null) {
                in = CommonUtil.class.getResourceAsStream("/" + file);
            }
            if (in == null) {
                in = CommonUtil.class.getResourceAsStream("./" + file);
            }
            if (in == null) {
                in = ClassLoader.getSystemClassLoader()
                        .getResourceAsStream(file);
            }
            if (in == null) {
                in = ClassLoader.getSystemClassLoader().getResourceAsStream(
                        "/" + file);
            }
            if (in == null) {
                in = ClassLoader.getSystemClassLoader().getResourceAsStream(
                        "./" + file);
            }
            // If every lookup fails, in stays null and building the reader below throws; the catch
            // logs it, so the caller's set is left unchanged.
            if (in == null) {
                try {
                    in = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                }
            }

            // Content is decoded as UTF-8 whatever the platform default is.
            br = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String line = null;
            while ((line = br.readLine()) != null) {
                if (separator != null) {
                    // separator is a regular expression for String.split, so "a,b" with "," adds
                    // both "a" and "b", while characters such as '|' or '.' must be escaped.
                    String[] arr = line.split(separator);
                    if (ArrayUtils.isNotEmpty(arr)) {
                        for (String str : arr) {
                            rst.add(str);
                        }
                    }
                } else {
                    // Without a separator each whole line is added, including empty lines.
                    rst.add(line);
                }

            }
        } catch (Exception e) {
            // Errors are logged rather than rethrown despite the throws clause, and lines read
            // before a failure stay in rst.
            ApiLogger.error("load txt file " + file + " error:", e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                ApiLogger.error("load txt file " + file + " br close:", e);
            }
        }
    }

    /**
     * 按行读取文本文件到map中，每行按separator拆分，第二段为key，第一段为value
     * 
     * @param file
     * @param rst
     * @param separator
     * @throws Exception
     */
    public static void loadTxtAsMap(String file, Map<String, String> rst,
            String separator) throws Exception {

        BufferedReader br = null;
        try {

            // Same resource lookup order and null handling as in loadTxtAsSet.
            InputStream in = null;

            in = CommonUtil.class.getResourceAsStream(file);
            if (in == null) {
                in = CommonUtil.class.getResourceAsStream("/" + file);
            }
            if (in == null) {
                in = CommonUtil.class.getResourceAsStream("./" + file);
            }
            if (in == null) {
                in = ClassLoader.getSystemClassLoader()
                        .getResourceAsStream(file);
            }
            if (in == null) {
                in = ClassLoader.getSystemClassLoader().getResourceAsStream(
                        "/" + file);
            }
            if (in == null) {
                in = ClassLoader.getSystemClassLoader().getResourceAsStream(
                        "./" + file);
            }
            if (in == null) {
                try {
                    in = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                }
            }

            br = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String line = null;
            while ((line = br.readLine()) != null) {
                // With a null separator nothing is added, although the whole file is still read.
                if (separator != null) {
                    String[] arr = line.split(separator);
                    // Each line must be value, separator, key: "alpha,01" with "," maps key "01"
                    // to "alpha", and a later duplicate key overwrites the earlier one. A line
                    // without the separator makes arr[1] throw, and the catch stops loading there,
                    // keeping the earlier lines.
                    rst.put(arr[1], arr[0]);
                }
            }

        } catch (Exception e) {
            ApiLogger.error("load txt file " + file + " error:", e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                ApiLogger.error("load txt file " + file + " br close:", e);
            }
        }
    }

    /**
     * Returns null for a null user; otherwise reg_time, update_time, settings, extra and other
     * must be non-null, since they are dereferenced without checks.
     */
    public static JsonBuilder toJson(WeiboUser user) {

        if (user == null) {
            return null;
        }
        JsonBuilder jb = new JsonBuilder();
        jb.append("uid", user.getUid().longValue());
        jb.append("nick", user.getNick());
        jb.append("unick", user.getUnick());
        jb.append("domain", user.getDomain());
        jb.append("gender", user.getGender());
        jb.append("type", user.getType());
        jb.append("level", user.getLevel());
        jb.append("iconver", user.getIconver());
        jb.append("privacy", user.getPrivacy());
        jb.append("reg_email", user.getReg_email());
        jb.append("reg_ip", user.getReg_ip());
        jb.append("reg_source", user.getReg_source());
        jb.append("reg_time", user.getReg_time().getTime());
        jb.append("region", user.getRegion());
        jb.append("settings", user.getSettings().toJson());
        jb.append("weihao", user.getWeihao());
        jb.append("update_time", user.getUpdate_time().getTime());
        // extra and other are serialised by their own toHtmlEscapeJson and nested as JsonBuilder
        // values rather than as plain strings.
        JsonBuilder jbExtra = new JsonBuilder(user.getExtra()
                .toHtmlEscapeJson(), true);
        jb.append("extra", jbExtra);

        JsonBuilder jbOther = new JsonBuilder(user.getOther()
                .toHtmlEscapeJson(), true);
        jb.append("other", jbOther);

        return jb.flip();
    }

    /**
     * Keeps only positive values and removes duplicates. Output order follows HashSet iteration
     * rather than the input, so {3, 0, 3, -1, 5} yields 3 and 5 in no set order.
     */
    public static int[] trimArray(int[] rawData) {
        Set<Integer> set = new HashSet<Integer>();
        for (int i = 0; i < rawData.length; i++) {
            if (rawData[i] > 0) {
                set.add(rawData[i]);
            }
        }
        int[] ret = new int[set.size()];
        int i = 0;
        for (int val : set) {
            ret[i++] = val;
        }
        return ret;

    }

    /**
     * Reverses the compression by QuickLZ-decompressing and converting to text through Util.toStr;
     * null stays null.
     */
    public static String bytesToString(byte[] source) {
        if (source == null)
            return null;
        return Util.toStr(QuickLZ.decompress(source));
    }

    /**
     * Encodes with the platform default charset before compressing, unlike stringToBytesUTF8; null
     * stays null.
     */
    public static byte[] stringToBytes(String source) {
        if (source == null)
            return null;
        return QuickLZ.compress(source.getBytes());
    }

    public static byte[] stringToBytesUTF8(String source)
            throws UnsupportedEncodingException {
        if (source == null)
            return null;
        return QuickLZ.compress(source.getBytes("UTF-8"));
    }
}
