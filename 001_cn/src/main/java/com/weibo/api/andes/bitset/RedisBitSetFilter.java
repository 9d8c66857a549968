/*
 * Keeps up to 126 location flags per uid in two Redis keys, uid.si1 for locations 0-62 and uid.si2
 * for 63-125, each holding a long written in decimal. Writes read both values, flip bits in their
 * 8-byte form, then store both keys through a Lua script that init loads on every client. Reads
 * turn each set bit back into a location, skipping the top bit of each value. A hash of the uid,
 * taken modulo the client count, picks both the client and its script SHA.
 */
package com.weibo.api.andes.bitset;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.Util;

import java.util.ArrayList;
import java.util.List;

public class RedisBitSetFilter implements BitSetFilter {
    private static final String SUFFIX_1 = ".si1";
    private static final String SUFFIX_2 = ".si2";
    private static final int SPLIT_HASH_COUNT = 32;
    private List<JedisClient> jedisClientList;
    /**
     * Static, so every instance shares it. getLuaSha reads it by the client index, so it must hold
     * one SHA per client in jedisClientList order; init appends them in that order.
     */
    private static List<String> jedisClientLuaShaList = new ArrayList<String>();

    @Override
    public int[] get(long uid) {
        long start = System.nanoTime();
        byte[][] bs = getBytes(uid);
        // Null only when neither key exists; if just one exists, the missing one is read as the
        // bytes of Long.MAX_VALUE.
        if (bs == null) {
            return null;
        }
        int[] rt = parseBytes2IntArray(bs[0], bs[1]);
        ApiLogger.info("andes bitsetFilter get: uid=" + uid + " locations=" + intArray2Str(rt) + " cost="
                + (System.nanoTime() - start));
        return rt;
    }

    private static int[] parseBytes2IntArray(byte[] bs1, byte[] bs2) {
        // 126 is two values of 63 locations each; if either array is null, every location 0-125 is
        // returned.
        int[] buffArray = new int[126];
        if (bs1 == null || bs2 == null) {
            for (int i = 0; i < 126; i++) {
                buffArray[i] = i;
            }
            return buffArray;
        }
        // the highest bit of each 64-bit value is skipped, so every value holds 63 locations
        int index = 0, j = 0;
        for (int i = 0; i < bs1.length; i++) {
            for (int k = 7; k >= 0; k--) {
                // index counts bits across both arrays, and index 0 is the first value's top bit.
                // For every later bit, i*8+(6-k) gives the location, so byte 0 with k=6 is 0 and
                // byte 1 with k=7 is 7.
                if (index != 0 && 1 == ((bs1[i] >> k) & 0x1)) {
                    buffArray[j++] = i * 8 + (6 - k);
                }
                index++;
            }
        }
        for (int i = 0; i < bs2.length; i++) {
            for (int k = 7; k >= 0; k--) {
                // With an 8-byte first array, index 64 is the second value's top bit; here 63 is
                // added, so byte 1 with k=7 becomes location 70.
                if (index != 64 && 1 == ((bs2[i] >> k) & 0x1)) {
                    buffArray[j++] = i * 8 + (6 - k) + 63;
                }
                index++;
            }
        }
        int[] rt = new int[j];
        for (int i = 0; i < j; i++) {
            rt[i] = buffArray[i];
        }
        return rt;
    }

    private String intArray2Str(int[] locs) {
        String str = "";
        for (int i : locs) {
            str = str.concat(i + ",");
        }
        return str;
    }

    @Override
    public void set(long uid, int[] locations) {
        updateBits(uid, locations, true);
    }

    @Override
    public void clear(long uid, int[] locations) {
        long start = System.nanoTime();
        updateBits(uid, locations, false);
        ApiLogger.info("andes bitsetFilter clear: uid=" + uid + " locations=" + intArray2Str(locations) + " cost="
                + (System.nanoTime() - start));
    }

    /**
     * Locations below 63 go to the first value, and 63-125 go to the second after subtracting 63
     * (70 becomes 7); 126 and above are logged and dropped.
     */
    private void updateBits(long uid, int[] locations, boolean isSet) {
        int[] first = new int[locations.length];
        int firstCount = 0;
        int[] second = new int[locations.length];
        int secondCount = 0;
        for (int loc : locations) {
            if (loc < 63) {
                first[firstCount++] = loc;
            } else {
                if (loc < 126) {
                    second[secondCount++] = loc - 63;
                } else {
                    ApiLogger.error("andes BitSetFilter exceed limit >126 : " + loc + " uid:" + uid);
                }
            }
        }
        // Starts from the stored values, so bits not named in locations keep their state when both
        // values are written back.
        byte[] bs1 = getBytes(uid, 1);
        updateAllLocations(isSet, first, firstCount, bs1);
        byte[] bs2 = getBytes(uid, 2);
        updateAllLocations(isSet, second, secondCount, bs2);

        JedisClient jc = getJedisClient(uid);

        String luaSha = getLuaSha(uid);
        // One script call on the uid's client sets both keys, which Redis runs without
        // interleaving other commands; the SHA comes from the same index, so init must already
        // have run.
        jc.evalsha(luaSha, 2, String.valueOf(uid).concat(SUFFIX_1), String.valueOf(uid).concat(SUFFIX_2), String.valueOf(Util.toLong(bs1)), String.valueOf(Util.toLong(bs2)));
    }

    private void updateAllLocations(boolean isSet, int[] first, int count, byte[] bs) {
        for (int i = 0; i < count; i++) {
            // +1 skips the top bit that the parser ignores: location 0 becomes index 1, which is
            // byte 0 with mask 0x40, and rebased 7 becomes index 8, which is byte 1 with mask
            // 0x80.
            int index = first[i] + 1;
            if (index > 63) {
                index = index - 63;
            }
            int arrayIndex = index / 8;
            byte b = bs[arrayIndex];
            byte newByte = updateBit(b, index % 8, isSet);
            bs[arrayIndex] = newByte;
        }
    }

    private static byte updateBit(byte src, int index, boolean isSet) {
        if (index > 7) {
            return src;
        }
        // Turns offset 0 into the byte's most significant bit, matching the parser's k=7.
        index = 7 - index;
        if (isSet) {
            byte b = (byte) (1 << index);
            return (byte) (b | src);
        }
        byte b = (byte) (1 << index);
        // The (byte) cast of 1<<7 gives -128, which is still the top-bit mask, so clearing bit 0
        // works too.
        return (byte) (~b & src);
    }

    private byte[][] getBytes(long uid) {
        JedisClient jc = getJedisClient(uid);
        byte[][] rt = new byte[2][];
        // This reads the bare uid key, not the suffixed keys that updateBits writes. The value is
        // expected as two comma-separated parts, each "name:long".
        // the two values that updateBits writes; none yet means no bitset for the uid
        if (jc.get(String.valueOf(uid).concat(SUFFIX_1)) == null && jc.get(String.valueOf(uid).concat(SUFFIX_2)) == null) {
            return null;
        }
        rt[0] = getBytes(uid, 1);
        rt[1] = getBytes(uid, 2);
        return rt;
    }

    private byte[] getBytes(long uid, int number) {
        JedisClient jc = getJedisClient(uid);
        String str;
        // number 1 reads .si1 and any other number reads .si2; a stored value that is not a
        // decimal long makes Long.valueOf throw NumberFormatException.
        if (number == 1) {
            str = jc.get(String.valueOf(uid).concat(SUFFIX_1));
        } else {
            str = jc.get(String.valueOf(uid).concat(SUFFIX_2));
        }
        if (str == null) {
            return Util.toBytes(Long.MAX_VALUE);
        }
        return Util.toBytes(Long.valueOf(str).longValue());
    }

    public List<JedisClient> getJedisClientList() {
        return jedisClientList;
    }

    public void setJedisClientList(List<JedisClient> jedisClientList) {
        this.jedisClientList = jedisClientList;
    }

    public int getIndex(long uid) {
        int rawHash = ApiUtil.getHash4split(uid, SPLIT_HASH_COUNT);
        // Needs a non-empty client list; the modulo keeps the index within it.
        return rawHash % jedisClientList.size();
    }

    private JedisClient getJedisClient(long uid) {
        int index = getIndex(uid);
        return jedisClientList.get(index);
    }

    private String getLuaSha(long uid) {
        int index = getIndex(uid);
        return jedisClientLuaShaList.get(index);
    }

    /**
     * Call after setJedisClientList and before set or clear. The script sets KEYS[1] to ARGV[1]
     * and KEYS[2] to ARGV[2] and returns 1.
     */
    public void init() {
        String script = new StringBuffer(256)
                .append("redis.call('set', KEYS[1],ARGV[1]) ")
                .append("redis.call('set', KEYS[2], ARGV[2]) ")
                .append("return 1").toString();

        for (JedisClient jc : jedisClientList) {
            String sha1 = jc.scriptLoad(script);
            jedisClientLuaShaList.add(sha1);
            ApiLogger.info("andes count service lua sha1:" + sha1);
        }
    }
}
