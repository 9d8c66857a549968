/*
 * Manual driver for RedisBitSetFilter. main builds four pooled Redis master/slave clients, hands
 * them to the filter, and runs init. It then clears locations 0 to 3 for one uid and prints what
 * get returns. The two static helpers are not called from main.
 */
package com.weibo.api.andes.bitset;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.redis.jedis.CustomJedisConfig;
import cn.galvevio.api.commons.redis.jedis.JedisMSServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterTest {

    /**
     * Emits eight 0/1 characters from the most significant bit down, so byte 5 gives 00000101 and
     * any negative byte starts with 1.
     */
    public static String byteToBit(byte b) {
        return "" + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1) + (byte) ((b >> 5) & 0x1)
                + (byte) ((b >> 4) & 0x1) + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1) + (byte) ((b >> 1) & 0x1)
                + (byte) ((b >> 0) & 0x1);
    }

    /**
     * Big-endian split: each pass stores the low byte at index 7 down to 1 and shifts by 8, and
     * the leftover byte lands at index 0, so 258 becomes [0,0,0,0,0,0,1,2].
     */
    public static byte[] toBytes(long val) {
        byte[] b = new byte[8];
        for (int i = 7; i > 0; i--) {
            b[i] = (byte) val;
            val >>>= 8;
        }
        b[0] = (byte) val;
        return b;
    }

    public static void main(String[] args) {

        testFilter();
    }

    private static void testRedisLua() {
    }

    private static void testRedis() {
    }

    private static void testFilter() {
        RedisBitSetFilter filter = new RedisBitSetFilter();
        List<JedisClient> jedisClientList = getJedisClientList();
        filter.setJedisClientList(jedisClientList);
        // init must come after setJedisClientList, because it loads the script on each listed
        // client and records the SHAs that clear needs.
        filter.init();
        long uid = 5l;
        // clear writes both suffixed keys for the uid, so the get that follows finds stored values
        // and does not return null.
        filter.clear(uid, new int[] { 0,  1, 2, 3});
        int[] locs = filter.get(uid);
        System.out.println("len:" + locs.length + " content:" + Arrays.toString(locs));
        System.out.println("");
    }

    /**
     * All four clients share one pool configuration and one endpoint, so the filter's hash pick
     * always reaches the same Redis server.
     */
    private static List<JedisClient> getJedisClientList() {
        CustomJedisConfig jedisConfig = new CustomJedisConfig();
        jedisConfig.setMaxActive(25);
        jedisConfig.setMaxIdle(15);
        jedisConfig.setMinIdle(10);
        jedisConfig.setWhenExhaustedAction((byte) 1);
        jedisConfig.setMaxWait(500l);
        jedisConfig.setLifo(false);
        jedisConfig.setTestOnBorrow(false);
        jedisConfig.setTestOnReturn(false);
        jedisConfig.setTestWhileIdle(true);
        jedisConfig.setNumTestsPerEvictionRun(-2);
        jedisConfig.setTimeBetweenEvictionRunsMillis(30000l);
        jedisConfig.setSoftMinEvictableIdleTimeMillis(60000l);
        jedisConfig.setMinEvictableIdleTimeMillis(-1l);

        JedisMSServer jserver1 = new JedisMSServer(jedisConfig, 0L, 64L);
        jserver1.setMasterServer("10.77.109.206:11750");
        jserver1.setSlaveServer("10.77.109.206:11750");
        jserver1.init();
        JedisMSServer jserver2 = new JedisMSServer(jedisConfig, 0L, 64L);
        jserver2.setMasterServer("10.77.109.206:11750");
        jserver2.setSlaveServer("10.77.109.206:11750");
        jserver2.init();
        JedisMSServer jserver3 = new JedisMSServer(jedisConfig, 0L, 64L);
        jserver3.setMasterServer("10.77.109.206:11750");
        jserver3.setSlaveServer("10.77.109.206:11750");
        jserver3.init();
        JedisMSServer jserver4 = new JedisMSServer(jedisConfig, 0L, 64L);
        jserver4.setMasterServer("10.77.109.206:11750");
        jserver4.setSlaveServer("10.77.109.206:11750");
        jserver4.init();

        List<JedisClient> list = new ArrayList<JedisClient>();
        list.add(jserver1);
        list.add(jserver2);
        list.add(jserver3);
        list.add(jserver4);
        return list;
    }
}
