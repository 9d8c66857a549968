/*
 * Derives per-picture keys by packing a status's time component and a 32-bit hash of the picture
 * id into one long, then appending ".tag". getValue hashes the id, getMpicid places
 * UuidHelper.getTimeNumberFromId(mid) in the upper bits and the hash in the lower ones, and the
 * getTime* methods unpack the upper part again. The hash algorithm is fixed to CRC32 by a
 * constant.
 */
package com.weibo.api.status.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UuidHelper;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 图片打标，根据picid获取key
 */
public class StatusPhotoTagUtil {

    private static final String KEY_SUFFIX = "tag";
    
    private static final HASHALGS hashAlg = HASHALGS.CRC32;

    /**
     * CRC32 keeps internal state, so each thread gets its own instance and getValue resets it
     * before every use.
     */
    private static final ThreadLocal<CRC32> crc32Local = new ThreadLocal<CRC32>() {
        @Override
        protected synchronized CRC32 initialValue() {
            return new CRC32();
        }
    };

    
    public static enum HASHALGS {
        NONE, CRC32, MD5, SHA1;
    };
    
    public static long getValue(String id) {
        String str = id;
        long value = 0;
        switch (hashAlg) {
            case NONE:
                try {
                    value = Long.parseLong(str);
                } catch (Exception e) {
                    ApiLogger.warn("id is not support: " + hashAlg + " id: " + id);   
                    value = 0;
                }
                break;
            case CRC32:
                CRC32 crc32 = crc32Local.get();
                crc32.reset();
                // The id's bytes use the platform default charset; CRC32.getValue returns an
                // unsigned value in 0..2^32-1, so it never reaches the upper half of the long.
                crc32.update(str.getBytes());
                value = crc32.getValue();
                break;
            case MD5:
                throw new IllegalArgumentException("hash alg not supported: " + hashAlg);
            case SHA1:
                throw new IllegalArgumentException("hash alg not supported: " + hashAlg);
            default:
                throw new IllegalArgumentException("hash alg error: " + hashAlg);
        }
        return value;
    }
    
    public static long getMpicid(long mid, String picid) {
        long picidValue = getValue(picid);
        long timeNumber = UuidHelper.getTimeNumberFromId(mid);
        long mpicid = timeNumber;
        // The time part fills bits 32 and up and the hash the low 32 bits: time number 5 and hash
        // 7 give 5*2^32+7 = 21474836487, and shifting right by 32 recovers 5.
        mpicid = (mpicid << 32);
        mpicid = (mpicid + picidValue);
        return mpicid;
    }
    
    /**
     * 获取mpicid中时间相关的部分（高32位）
     * @param mpicid
     * @return
     */
    public static long getTimeNumberFromId(long mpicid) {
    	// Arithmetic shift; it inverts getMpicid because the hash added there is below 2^32.
    	return mpicid >> 32;
    }
    
    /**
     * 获取mpicid对应的时间戳（秒） ：TimeNumber + 515483463
     * @param mpicid
     * @return
     */
    public static long getTimeFromId(long mpicid) {
    	// Adds a fixed offset to turn the time number into seconds since the epoch.
    	return getTimeNumberFromId(mpicid) + 515483463L;
    }
    
    /**
     * 使用mpicid获取日期
     * @param umid
     * @return
     */
    public static Date getDateFromUmid(long umid) {
    	// Seconds are multiplied by 1000 because Date takes milliseconds.
    	return new Date(getTimeFromId(umid) * 1000);
    }
    
    /**
     * 获取picid对应的key
     * @param mid
     * @param id
     * @return
     */
    public static String getKey(long mid, String id) {
        long mpicid = getMpicid(mid, id);
        return new StringBuilder().append(mpicid).append(".").append(KEY_SUFFIX).toString();
    }
    
    public static Map<String, String> getKeys(long mid, String[] picIds) {
        if (ArrayUtils.isEmpty(picIds)) {
            return Collections.emptyMap();
        } else {
            // Maps each key back to its picture id; duplicate picture ids produce the same key and
            // collapse to one entry.
            Map<String, String> result = new HashMap<String, String>(picIds.length);
            for (int i = 0; i < picIds.length; i++) {
                result.put(new StringBuilder().append(getMpicid(mid, picIds[i])).append(".").append(KEY_SUFFIX).toString(),
                        picIds[i]);
            }
            return result;
        }
    }
}
