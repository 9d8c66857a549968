/*
 * Static helpers for request parameters and byte data: MD5 hex digests, parsing comma-separated
 * numbers or ranges into sets, lists and arrays, key:value pair splitting, big-endian long/byte
 * conversion and BitSet/byte-array conversion. The parsers differ on bad input: parseStringToSet
 * logs and skips a bad item, while the uid and long parsers throw WeiboApiException for the whole
 * input. bytes2BitSet and bitSet2Bytes share one bit order, so a BitSet converted to bytes and
 * back keeps its bits.
 */
package com.weibo.api.common.util;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class UserGraphUtils {
    
    // 一天的毫秒数
    public static final int MS_OF_DAY = 3600 * 24 * 1000;

    /**
     * Each thread gets its own MessageDigest, since md5Digest resets and reuses it; if MD5 cannot
     * be obtained the error is logged and that thread's digest is null.
     */
    private static ThreadLocal<MessageDigest> MD5 = new ThreadLocal<MessageDigest>() {
        @Override
        protected MessageDigest initialValue() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                ApiLogger.error(e);
                return null;
            }
        }
    };

    private UserGraphUtils() {
        
    }

    /**
     * MD5摘要
     * 
     * @param data
     *            MD5摘要
     * @return
     *             MD5摘要
     */
    public static String md5Digest(byte[] data) {
        MessageDigest md5 = MD5.get();

        // Clears any partial state left in the reused per-thread digest before hashing the new
        // data.
        md5.reset();
        md5.update(data);

        byte[] digest = md5.digest();
        return encodeHex(digest);
    }

    /**
     * 将byte[]转化为lowcase 16进制的String
     * 
     * @param bytes byte[]
     * @return String
     */
    public static String encodeHex(byte bytes[]) {
        StringBuilder buf = new StringBuilder(bytes.length + bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff maps the signed byte to 0..255, and values below 16 get a leading
            // zero so every byte yields two characters: 10 gives "0a", -1 gives "ff".
            if ((bytes[i] & 0xff) < 0x10) {
                buf.append("0");
            }
            buf.append(Long.toString(bytes[i] & 0xff, 16));
        }
        return buf.toString();
    }

    /**
     * 
     * @param input 0,1,3,4,9-10,23
     * @return
     */
    public static Set<Integer> parseStringToSet(String input) {
        
        Set<Integer> res = new HashSet<Integer>();
        
        if (null == input) {
            return res;
        }
        
        // Everything except digits, commas and hyphens is removed first, so "0, 1, 3-5" becomes
        // "0,1,3-5" and yields {0, 1, 3, 4, 5}.
        String range = input.replaceAll("[^\\d,-]", "");
        String[] data = range.split(",");
        
        for (String indexStr : data) {
            String[] indexes = indexStr.split("-");
            try {
                if (indexes.length > 1) {
                    int start = Integer.parseInt(indexes[0]);
                    // Only the first and last parts of a range are used, so "3-4-6" gives 3
                    // through 6, and a start above the end adds nothing.
                    int end = Integer.parseInt(indexes[indexes.length - 1]);
                    for (int i = start; i <= end; i++) {
                        res.add(i);
                    }
                } else {
                    res.add(Integer.parseInt(indexes[0]));
                }
            } catch (Exception e) {
                // An unparsable item, such as the empty token in "1,,2" or "-5" with its empty
                // start, is logged and skipped while the other items are still added.
                ApiLogger.warn("UserGraphUtils.parseStringToSet fail to parse string to int, please check your param: "
                        + e.getMessage());
                ApiLogger.debug("failed to parse string to int", "UserGraphUtils.parseStringToSet", e);
            }
        }
        return res;
    }

    /**
     * 校验请求参数中的uids并将其解析为Set集合
     * @param uids
     *            用逗号（英文）分隔的uids字符串
     * @return
     *          uid集合
     */
    public static Set<Long> parseUidsStringToSet(String uids) {

        // 参数为空时返回空集合
        if (StringUtils.isBlank(uids)) {
            
            return Collections.<Long> emptySet();
        }

        // Items are not trimmed, so "1, 2" fails on " 2"; duplicates collapse in the set.
        String uidAry[] = uids.split(",");
        
        Set<Long> uidSet = new HashSet<Long>(uidAry.length);
        
        for (String uidStr : uidAry) {
            
            try {
                Long uid = Long.parseLong(uidStr);

                // Zero or negative ids are rejected, as is any item that is not a long number.
                if (uid <= 0) {
                    
                    throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR, "all uids must be positive.");
                }

                uidSet.add(uid);

            } catch (NumberFormatException e) {
                
                throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR, uidStr + " is not a valid long number");
            }
        }

        return uidSet;
    }
    
    /**
     * parse strings in a comma-separated long numbers into long array 
     * 
     * @param idstr  1,2,3,4,5
     * @return long[]
     */
    public static long[] parseStringToLongArr(String idstr) {
        if (idstr == null)
            return new long[0];
        
        // split drops trailing empty strings, so "1,2," gives [1, 2], but an empty input or "1,,2"
        // throws for the whole string.
        String[] ids = idstr.split(",");
        long[] idArr = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            try {
                idArr[i] = Long.parseLong(ids[i]);
            } catch (Exception e) {
                ApiLogger.debug("failed to parse string to long", "UserGraphUtils.parseStringToLongArr", e);
                throw new WeiboApiException(ExcepFactor.E_PARAM_INVALID_ERROR, "parse failed: " + idstr);
            }
        }
        return idArr;
    }

    public static List<Long> parseStringToLongList(String idstr) {
        
        if (idstr == null) {
            
            return Collections.<Long> emptyList();
        }

        String[] ids = idstr.split(",");

        List<Long> list = new ArrayList<Long>();
        for (String id : ids) {

            try {
                list.add(Long.parseLong(id));

            } catch (Exception e) {
                ApiLogger.debug("failed to parse string to long",
                        "UserGraphUtils.parseStringToLongList", e);
                throw new WeiboApiException(ExcepFactor.E_PARAM_INVALID_ERROR, "parse failed: "
                        + idstr);
            }
        }
        return list;
    }

    public static Set<Long> parseStringToLongSet(String idstr) {

        if (idstr == null) {

            return Collections.<Long>emptySet();
        }

        String[] ids = idstr.split(",");

        Set<Long> set = new HashSet<Long>();
        for (String id : ids) {

            try {
                set.add(Long.parseLong(id));

            } catch (Exception e) {
                ApiLogger.debug("failed to parse string to long",
                        "UserGraphUtils.parseStringToLongSet", e);
                throw new WeiboApiException(ExcepFactor.E_PARAM_INVALID_ERROR, "parse failed: "
                        + idstr);
            }
        }
        return set;
    }

    public static void long2bytes(long value, byte[] bytes, int off) {

        for (int i = 7; i >= 0; i--) {

            // Writes big-endian into bytes[off..off+7], most significant byte first: 258 gives
            // 0x01 at off+6 and 0x02 at off+7 with zeros before.
            bytes[off + 7 - i] = (byte) (value >>> (i * 8));
        }

    }

    public static long bytes2long(byte[] bytes, int off) {

        long result = 0;

        for (int i = 7; i >= 0; i--) {

            // Masking with 0xFF stops sign extension of negative bytes; the shifted bytes never
            // overlap, so adding them rebuilds what long2bytes wrote.
            result += (((long) (bytes[off + 7 - i] & 0xFF)) << (i * 8));
        }

        return result;
    }

    public static List<String[]> parseStringMap(String data){
        return parseStringMap2List(data, ",");
    }
    
	public static List<String[]> parseStringMap2List(String data, String token) {
		if (StringUtils.isBlank(data)) {
			return Collections.emptyList();
		}

		List<String[]> res = new ArrayList<String[]>();
		// A blank token falls back to a comma; split treats the token as a regular expression.
		String[] arr = data.split(StringUtils.isBlank(token) ? "," : token);
		for (String s : arr) {
			String[] mapping = s.split(":");
			// Only entries with exactly one colon are kept, so "a:1,b,c:2:3" yields just ["a",
			// "1"].
			if (mapping.length == 2) {
				res.add(mapping);
			}
		}

		return res;
	}
    
    public static BitSet bytes2BitSet(byte[] bytes) {

        BitSet bits = new BitSet();
        
        for (int i = 0; i < bytes.length * 8; i++) {

            // The last byte holds bits 0-7 and the one before it bits 8-15: {0x01, 0x02} gives
            // bits {1, 8}.
            if ((bytes[bytes.length - i/8 - 1] & (1<<(i%8))) > 0) {

                bits.set(i);
            }
        }

        return bits;
    }

    public static byte[] bitSet2Bytes(BitSet bits) {
        
        // length() is one past the highest set bit; for {1, 8} it is 9, giving 2 bytes {0x01,
        // 0x02}, while {7} gives {0x00, 0x80} with an extra leading zero byte and an empty set
        // gives one zero byte.
        byte[] bytes = new byte[bits.length() / 8 + 1];
        
        for (int i = 0; i < bits.length(); i++) {

            if (bits.get(i)) {
                
                bytes[bytes.length - i/8 - 1] |= 1<<(i%8);
            }
        }

        return bytes;
    }

}
