/*
 * Keeps each user's fans as one storage row keyed by the followed user's uid. Each fan is one
 * column whose key is the add time subtracted from Long.MAX_VALUE followed by the fan's uid, and
 * whose value holds the app id and ip. The two addFans overloads write columns, skipping any pair
 * already marked in the optional fansFilterMC cache and marking a pair after a successful write;
 * delFans removes the column and its mark. The readers page through the row by position or by
 * add-time window and decode the two longs in each column key back into time and uid. The key-list
 * service must be injected before any call.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.keylist.Entity;
import cn.galvevio.api.data.keylist.KeyListServiceImpl;
import cn.galvevio.api.data.keylist.KeyListStorageRPCService;
import cn.galvevio.api.data.service.FansHbaseRPC;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.user.UserFriendShipAttributes;
import cn.galvevio.api.user.UserFriendShipCarrier;
import cn.galvevio.api.util.HbaseUtil;

import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.api.motan.config.ProtocolConfig;
import com.weibo.api.motan.config.RefererConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class FansHbaseRPCImpl implements FansHbaseRPC {

    /**
     * Backs every read and write; it is set through its setter and no method checks it for null.
     */
    private KeyListServiceImpl involveKeyListService;

    /**
     * Optional duplicate filter: when null, each add is written and no marks are kept or removed.
     */
    private CacheAble<byte[]> fansFilterMC;

    /**
     * Passed as the expiry Date for filter marks set after a successful add.
     */
    public static final int TEMP_EXPIRE_TIME_OF_CACHE = 300000;

    /**
     * Suffix of filter keys, so follower 7 and followee 9 give the key "79.fans".
     */
    private String keyType = ".fans";


    public void setInvolveKeyListService(KeyListServiceImpl involveKeyListService) {
        this.involveKeyListService = involveKeyListService;
    }

    public void setFansFilterMC(CacheAble<byte[]> fansFilterMC) {
        this.fansFilterMC = fansFilterMC;
    }

    /**
     * Adds fromUid as a fan of each uid in toUids, one row per target; a failed write is only
     * logged and the loop goes on, and the method returns true in every case.
     */
    @Override
    public boolean addFans(long fromUid, long[] toUids, long time, int appId, long ip) {


        for (long uid : toUids) {
            boolean isAdd = true;
            // Filter key is follower, then followee, then suffix, matching the key delFans
            // removes.
            String key = fromUid + "" + uid + keyType;
            if (fansFilterMC != null) {
                byte[] data = fansFilterMC.get(key);
                // Any cached value, not only "1", counts as already added and skips the write.
                if (data != null) {
                    isAdd = false;
                }
            }
            if (isAdd) {
                // Row is the followee's uid, so all fans of one user share a row.
                byte[] rowKey = HbaseUtil.getHBaseRowKey(uid);
                // Reversing the time makes later adds sort first in ascending column order: time
                // 2000 gives Long.MAX_VALUE - 2000, which is smaller than Long.MAX_VALUE - 1000
                // for time 1000.
                byte[] column = HbaseUtil.getByte(Long.MAX_VALUE - time, fromUid);
                byte[] value = HbaseUtil.getByteInt(appId, ip);
                ApiLogger.info("addfans to hbase : fromuid = " + fromUid + " toUid" + uid + "time :" + time);
                boolean result = involveKeyListService.add(rowKey, column, value);
                if (!result) {
                    ApiLogger.warn("addfans to hbase error : fromuid = " + fromUid + " toUid" + uid);
                } else if (fansFilterMC != null) {
                    // This line checks fansFilterMC for null, like the lookup above.
                    fansFilterMC.set(key, "1".getBytes(), new Date(TEMP_EXPIRE_TIME_OF_CACHE));
                }
            } else {
                ApiLogger.info("addfans to hbase Repeat  : fromuid = " + fromUid + " toUid" + uid + "time :" + time);
            }
        }

        return true;
    }


    /**
     * Mirror of the overload above: many followers go into one followee's row, so every write in
     * the loop uses the same rowKey.
     */
    @Override
    public boolean addFans(long[] fromUid, long toUid, long time, int appId, long ip) {

        for (long uid : fromUid) {

            boolean isAdd = true;
            String key = uid + "" + toUid + keyType;
            if (fansFilterMC != null) {
                byte[] data = fansFilterMC.get(key);
                if (data != null) {
                    isAdd = false;
                }
            }
            if (isAdd) {

                byte[] rowKey = HbaseUtil.getHBaseRowKey(toUid);
                byte[] column = HbaseUtil.getByte(Long.MAX_VALUE - time, uid);
                byte[] value = HbaseUtil.getByteInt(appId, ip);
                ApiLogger.info("addfans to hbase : fromuid = " + uid + " toUid" + toUid + "time :" + time);

                boolean result = involveKeyListService.add(rowKey, column, value);
                if (!result) {
                    ApiLogger.warn("addfans to hbase error : fromuid = " + uid + " toUid" + toUid);
                } else if (fansFilterMC != null) {
                    fansFilterMC.set(key, "1".getBytes(), new Date(TEMP_EXPIRE_TIME_OF_CACHE));
                }
            } else {
                ApiLogger.info("addfans to hbase Repeat  : fromuid = " + uid + " toUid" + toUid + "time :" + time);
            }
        }
        // This overload always returns true, whatever happened to the individual writes.
        return true;
    }

    /**
     * Deletes one fan column; time must equal the time used when adding, since it is part of the
     * column key. The filter mark is dropped only after a successful delete, so after a failed
     * delete a re-add of the pair is still skipped until the mark expires.
     */
    @Override
    public boolean delFans(long fromUid, long toUid, long time) {
        byte[] rowKey = HbaseUtil.getHBaseRowKey(toUid);
        byte[] column = HbaseUtil.getByte(Long.MAX_VALUE - time, fromUid);

        ApiLogger.info("delfans to hbase : fromuid = " + fromUid + " toUid" + toUid + "time :" + time);
        boolean result = involveKeyListService.delete(rowKey, column);
        if (!result) {
            ApiLogger.warn("delfans to hbase error : fromuid = " + fromUid + " toUid" + toUid);
        } else {
            String key = fromUid + "" + toUid + keyType;
            if (fansFilterMC != null) {
                fansFilterMC.delete(key);
            }
        }

        return result;
    }

    /**
     * Reads a page of fans by position in the row; returns null when every attempt failed, unlike
     * getFansAttributes, which returns an empty carrier.
     */
    @Override
    public UserAttentions getFansByCount(long uid, int index, int count) {
        byte[] rowKey = HbaseUtil.getHBaseRowKey(uid);

        List<Map.Entry<byte[], byte[]>> list = null;
        int i = 0;
        // Up to three attempts; a call that returns without throwing ends the loop, even if it
        // returned null.
        while (i < 3) {
            try {
                // Reads start at the given index, counted from the first (newest)
                // column.
                list = involveKeyListService.range(rowKey, index, count);
                break;
            } catch (Exception e) {
                ApiLogger.warn("getFansByCount Exception : fromuid = " + uid);
            }
            i++;
        }

        if (list == null) {
            return null;
        }


        UserAttentions userAttentions = new UserAttentions();
        long[] uids = new long[list.size()];

        long[] times = new long[list.size()];
        int i1 = 0;
        // column key: (Long.MAX_VALUE - add time) followed by the fan's uid
        for (Map.Entry<byte[], byte[]> element : list) {
            ByteBuffer bbf = ByteBuffer.wrap(element.getKey());
            // Example: a stored long of Long.MAX_VALUE - 1500 gives back add time 1500.
            times[i1] = Long.MAX_VALUE - bbf.getLong();
            uids[i1] = bbf.getLong();
            i1++;
        }

        userAttentions.setAddTimes(times);
        userAttentions.setAttentions(uids);
        userAttentions.setCount(uids.length);
        userAttentions.setUid(uid);

        return userAttentions;
    }

    /**
     * Reads fans whose add times fall between newTime and oldTime, newest first, skipping offset
     * and taking at most count; a negative count becomes 5000. A read error is logged and yields
     * an empty carrier rather than null.
     */
    @Override
    public UserFriendShipCarrier getFansBetweenAddtimes(long id, long newTime, long oldTime, int offset, int count) {
        if (count < 0) {
            count = 5000;
        }

        byte[] rowKey = HbaseUtil.getHBaseRowKey(id);
        // Uid 0 fills the second half of each bound. newTime maps to the lower bound because
        // reversing flips order: newTime 2000 and oldTime 1000 give Long.MAX_VALUE - 2000 and
        // Long.MAX_VALUE - 1000.
        byte[] lowColKey = HbaseUtil.getByte(Long.MAX_VALUE - newTime, 0);
        byte[] highColKey = HbaseUtil.getByte(Long.MAX_VALUE - oldTime, 0);

        List<UserFriendShipAttributes> fans = new ArrayList<>();

        UserFriendShipCarrier carrier = new UserFriendShipCarrier(id, UserFriendShipCarrier.CarrierType.follower);
        carrier.setFactor(0);

        List<Map.Entry<byte[], byte[]>> list = null;
        try {
            list = involveKeyListService.range(rowKey, lowColKey, highColKey, offset, count);
        } catch (Exception e) {
            ApiLogger.error(e);
        }


        if (list != null) {
            for (Map.Entry<byte[], byte[]> element : list) {
                ByteBuffer bbf = ByteBuffer.wrap(element.getKey());
                ByteBuffer bbfvalue = ByteBuffer.wrap(element.getValue());
                long addTime = Long.MAX_VALUE - bbf.getLong();
                long uid = bbf.getLong();
                int appId = 0;
                // A 16-byte value is read as a long and cast to int; any other length is read as a
                // leading int. A value shorter than four bytes makes getInt throw, which falls
                // back to 174.
                if (element.getValue().length == 16) {
                    appId = (int) bbfvalue.getLong();
                } else {
                    try {
                        appId = bbfvalue.getInt();
                    } catch (Exception e) {
                        ApiLogger.warn(String.format("hbase get appid error, uid=%d", uid), e);
                        appId = 174;
                    }
                }
                UserFriendShipAttributes usa = new UserFriendShipAttributes(uid, appId, addTime);
                fans.add(usa);
            }
        }

        carrier.setCount(fans.size());
        carrier.setToUidsAttributes(fans.toArray(new UserFriendShipAttributes[0]));
        return carrier;
    }

    /**
     * Like getFansBetweenAddtimes with no time window: up to 5000 fans from position 0, retried up
     * to three times, with an empty carrier when all attempts fail.
     */
    @Override
    public UserFriendShipCarrier getFansAttributes(long id) {

        byte[] rowKey = HbaseUtil.getHBaseRowKey(id);

        List<UserFriendShipAttributes> fans = new ArrayList<>();

        UserFriendShipCarrier carrier = new UserFriendShipCarrier(id, UserFriendShipCarrier.CarrierType.follower);
        carrier.setFactor(0);

        List<Map.Entry<byte[], byte[]>> list = null;
        int i = 0;
        while (i < 3) {
            try {
                list = involveKeyListService.range(rowKey, 0, 5000);
                break;
            } catch (Exception e) {
                ApiLogger.warn("getFansByCount Exception : fromuid = " + id);
            }
            i++;
        }


        if (list != null) {
            for (Map.Entry<byte[], byte[]> element : list) {
                ByteBuffer bbf = ByteBuffer.wrap(element.getKey());
                ByteBuffer bbfvalue = ByteBuffer.wrap(element.getValue());
                long addTime = Long.MAX_VALUE - bbf.getLong();
                long uid = bbf.getLong();
                int appId = 0;
                if (element.getValue().length == 16) {
                    appId = (int) bbfvalue.getLong();
                } else {
                    try {
                        appId = bbfvalue.getInt();
                    } catch (Exception e) {
                        ApiLogger.warn(String.format("hbase get appid error, uid=%d", uid), e);
                        appId = 174;
                    }
                }
                UserFriendShipAttributes usa = new UserFriendShipAttributes(uid, appId, addTime);
                fans.add(usa);
            }
        }

        carrier.setCount(fans.size());
        carrier.setToUidsAttributes(fans.toArray(new UserFriendShipAttributes[0]));
        return carrier;

    }

    /**
     * Returns fan uids for a page, dropping repeated uids while keeping first-seen order, and an
     * empty array on a read error. On a repeat, result[0] is set false when result has length one,
     * and nothing here sets it true, so the caller initialises it; result must be non-null if
     * repeats can occur.
     */
    @Override
    public long[] getFansUidByCount(long uid, int index, int count, boolean[] result) {
        ApiLogger.info("get fans fromhbase : fromuid = " + uid);
        byte[] rowKey = HbaseUtil.getHBaseRowKey(uid);

        List<Map.Entry<byte[], byte[]>> list = null;
        try {
            list = involveKeyListService.range(rowKey, index, count);
        } catch (Exception e) {
            ApiLogger.error(e);
        }

        if (list == null) {
            return new long[0];
        }

        List<Long> idList = new ArrayList<>();
        int i = 0;
        for (Map.Entry<byte[], byte[]> element : list) {
            ByteBuffer bbf = ByteBuffer.wrap(element.getKey());
            // skip the time part of the column key
            bbf.getLong();
            long id = bbf.getLong();
            // Example: keys holding uids 5, 8, 5 yield [5, 8] and set the flag.
            if (!idList.contains(id)) {
                idList.add(id);
            } else {
                if (result.length == 1) {
                    result[0] = false;
                }
                ApiLogger.info("get fans fromhbase : fromuid = " + uid + "result =" + result);
            }
        }
        return ArrayUtils.toPrimitive(idList.toArray(new Long[0]));
    }

    /**
     * Manual check: builds a motan client for the key-list storage service with a direct
     * connection, reads the first 30 columns of one row in a fixed table, prints whether the list
     * is null and exits the JVM.
     */
    public static void main(String args[]) {
        RefererConfig<KeyListStorageRPCService> referer = new RefererConfig<KeyListStorageRPCService>();
        referer.setInterface(KeyListStorageRPCService.class);
        referer.setGroup("test-rpc");
        referer.setVersion("1.0");
        referer.setRequestTimeout(1000);
        referer.setDirectUrl("10.75.28.92:8888");

        ProtocolConfig protocol = new ProtocolConfig();
        protocol.setId("motan");
        protocol.setName("motan");
        referer.setProtocol(protocol);

        KeyListStorageRPCService service = referer.getRef();
        HbaseUtil.getByte(9211026366854775807L, 12345678L);
        HbaseUtil.getByte(12345L, 123456L);
        List<Entity> list = service.range("WB_GRAPH_FANS_WIDE", HbaseUtil.getHBaseRowKey((long) 1520208002), 0, 30);
        if (list != null){
            System.out.println("list");
        }else{
            System.out.println("list is null");
        }
        System.out.println("--1end--");
        System.exit(0);
    }
}
