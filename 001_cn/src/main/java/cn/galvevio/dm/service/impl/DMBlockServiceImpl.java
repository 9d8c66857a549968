/*
 * Keeps each owner's block list in dmBlockRedisStorage under one key, owneruid followed by suffix
 * (owner 123 with the default suffix gives "123_b"), with one field per blocked uid whose value is
 * the block time in epoch seconds. Writers store the current second from getDate; readers turn it
 * back into a Date with string2Date and order results newest first through sortByValue. Service
 * methods log storage exceptions and return false or the map built so far. They warn when a call
 * takes over 50 ms for single writes and deletes, or over 100 ms for batch and read calls.
 */
package cn.galvevio.dm.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.dm.service.DMBlockService;
import cn.galvevio.dm.service.DMCounterRedisStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DMBlockServiceImpl implements DMBlockService {

    /**
     * A non-positive blockuid returns false without touching storage or logging. Otherwise the
     * field is the uid in decimal and the value is the current second. Returns true only when hset
     * reports success; a false result is logged as an error.
     */
    @Override
    public boolean setBlockUser(long owneruid, long blockuid) {
        long start = System.currentTimeMillis();
        try {
            String key = toBlockKey(owneruid);
            if (blockuid <= 0)
                return false;
            String field = String.valueOf(blockuid);
            long dateTime = getDate();
            String value = String.valueOf(dateTime);
            boolean ret = dmBlockRedisStorage.hset(key, field, value);
            long end = System.currentTimeMillis();
            if (end - start > 50L) {
                ApiLogger.warn(new StringBuilder(128).append("DMBlockServiceImpl setBlockUser too slow, t=")
                        .append((end - start)).append(", owneruid=").append(owneruid).append(", blockuid=")
                        .append(blockuid));
            }
            if (ret)
                return true;
            ApiLogger.error("DMBlockServiceImpl setBlockUser failed, owneruid=" + owneruid + " blockuid=" + blockuid);
        } catch (Exception e) {
            ApiLogger.error("DMBlockServiceImpl setBlockUser failed, owneruid=" + owneruid, e);
        }
        return false;
    }

    /**
     * All uids in the batch share one timestamp, so they tie when sorted and keep the order
     * hgetAll returns them in. Non-positive uids are skipped and duplicates collapse into one map
     * entry; an array with no positive uid hands an empty map to hmset.
     */
    @Override
    public boolean setBlockUsers(long owneruid, long blockuids[]) {
        long start = System.currentTimeMillis();
        try {
            String key = toBlockKey(owneruid);
            long dateTime = getDate();
            Map<String, String> batchUid = new HashMap<String, String>();
            for (long blockuid : blockuids) {
                if (blockuid <= 0)
                    continue;
                batchUid.put(String.valueOf(blockuid), String.valueOf(dateTime));
            }
            boolean ret = dmBlockRedisStorage.hmset(key, batchUid);
            long end = System.currentTimeMillis();
            if (end - start > 100L) {
                ApiLogger.warn(new StringBuilder(128).append("DMBlockServiceImpl setBatchBlockUser too slow, t=")
                        .append((end - start)).append(", owneruid=").append(owneruid));
            }
            if (ret)
                return true;
            ApiLogger.error("DMBlockServiceImpl setBatchBlockUser failed, owneruid=" + owneruid);
        } catch (Exception e) {
            ApiLogger.error("DMBlockServiceImpl setBlockUser failed, owneruid=" + owneruid, e);
        }
        return false;
    }

    /**
     * Unlike setBlockUser, unblockuid is not range-checked; any value becomes a field name.
     */
    @Override
    public boolean deleteBlockUser(long owneruid, long unblockuid) {
        long start = System.currentTimeMillis();
        try {
            String key = toBlockKey(owneruid);
            String field = String.valueOf(unblockuid);
            boolean ret = dmBlockRedisStorage.hdelete(key, field);
            long end = System.currentTimeMillis();
            if (end - start > 50L) {
                ApiLogger.warn(new StringBuilder(128).append("DMBlockServiceImpl deleteBlockUser too slow, t=")
                        .append((end - start)).append(", owneruid=").append(owneruid).append(", unblockuid=")
                        .append(unblockuid));
            }
            if (ret)
                return true;
            ApiLogger.error("DMBlockServiceImpl deleteBlockUser failed, owneruid=" + owneruid);
        } catch (Exception e) {
            ApiLogger.error("DMBlockServiceImpl deleteBlockUser failed, owneruid=" + owneruid, e);
        }
        return false;
    }

    @Override
    public boolean deleteBlockUsers(long owneruid, long unblockuids[]) {
        long start = System.currentTimeMillis();
        try {
            String key = toBlockKey(owneruid);
            boolean ret = false;
            for (long unblockuid : unblockuids) {
                String field = String.valueOf(unblockuid);
                ret |= dmBlockRedisStorage.hdelete(key, field);
            }
            long end = System.currentTimeMillis();
            if (end - start > 100L) {
                ApiLogger.warn(new StringBuilder(128).append("DMBlockServiceImpl deleteBatchBlockUser too slow, t=")
                        .append((end - start)).append(", owneruid=").append(owneruid));

            }
            if (ret)
                return true;
            ApiLogger.error("DMBlockServiceImpl deleteBatchBlockUser failed, owneruid=" + owneruid);
        } catch (Exception e) {
            ApiLogger.error("DMBlockServiceImpl deleteBatchBlockUser failed, owneruid=" + owneruid, e);
        }
        return false;
    }

    /**
     * Removes the owner's whole key, clearing every blocked uid at once.
     */
    @Override
    public boolean deleteAllBlock(long owneruid) {
        long start = System.currentTimeMillis();
        try {
            String key = toBlockKey(owneruid);
            boolean ret = dmBlockRedisStorage.delete(key);
            long end = System.currentTimeMillis();
            if (end - start > 50L) {
                ApiLogger.warn(new StringBuilder(128).append("DMBlockServiceImpl deleteBlockUser too slow, t=")
                        .append((end - start)).append(", owneruid=").append(owneruid));
            }
            if (ret)
                return true;
            ApiLogger.error("DMBlockServiceImpl deleteAllBlockUser failed, owneruid=" + owneruid);
        } catch (Exception e) {
            ApiLogger.error("DMBlockServiceImpl deleteAllBlockUser failed, owneruid=" + owneruid, e);
        }
        return false;
    }

    /**
     * Returns uid to block time, newest first; an owner with no fields gets an empty map.
     * Long.decode gives the same value as Long.parseLong for the decimal uids written here. If a
     * field or value fails to parse, the loop stops and the partly filled, unsorted map is
     * returned.
     */
    @Override
    public Map<Long, Date> getBlockList(long owneruid) {
        long start = System.currentTimeMillis();
        Map<Long, Date> ret = new LinkedHashMap<Long, Date>();
        try {
            String key = toBlockKey(owneruid);
            Map<String, String> blockItems = dmBlockRedisStorage.hgetAll(key);
            if (blockItems == null || blockItems.size() == 0) {
                return ret;
            }
            for (Map.Entry<String, String> entry : blockItems.entrySet()) {
                Long field = Long.decode(entry.getKey());
                Date ddate = string2Date(entry.getValue());
                ret.put(field, ddate);
            }
            ret = sortByValue(ret, true);
            long end = System.currentTimeMillis();
            if (end - start > 100L) {
                ApiLogger.warn(new StringBuilder(128).append("DMBlockServiceImpl getBlockUser too slow, t=")
                        .append((end - start)).append(", owneruid=").append(owneruid));
            }
            return ret;

        } catch (Exception e) {
            ApiLogger.error("DMBlockServiceImpl getBlockUser failed, owneruid=" + owneruid, e);
        }
        return ret;
    }

    @Override
    public boolean isInBlockList(long owneruid, long otheruid) {
        long start = System.currentTimeMillis();
        try {
            String key = toBlockKey(owneruid);
            String field = String.valueOf(otheruid);
            boolean ret = false;
            ret = dmBlockRedisStorage.hexists(key, field);
            long end = System.currentTimeMillis();
            if (end - start > 100L) {
                ApiLogger.warn(new StringBuilder(128).append("DMBlockServiceImpl define block or not too slow, t=")
                        .append((end - start)).append(", owneruid=").append(owneruid).append(", otheruid=")
                        .append(otheruid));
            }
            return ret;
        } catch (Exception e) {
            ApiLogger.error("DMBlockServiceImpl define block failed, owneruid=" + owneruid, e);
            return false;
        }
    }

    @Override
    public Map<Long, Date> checkBlockList(long owneruid, long otheruids[]) {
        long start = System.currentTimeMillis();
        Map<Long, Date> ret = new LinkedHashMap<Long, Date>();
        if (otheruids.length == 0) {
            return ret;
        }
        List<String> fields = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        for (long otheruid : otheruids) {
            fields.add(String.valueOf(otheruid));
        }
        try {
            String key = toBlockKey(owneruid);
            values = dmBlockRedisStorage.hmget(key, fields);

            // A null or empty reply is read as none of the uids being blocked, so all map to null.
            if (values == null || values.isEmpty()) {

                for (String otheruid : fields) {
                    ret.put(Long.valueOf(otheruid), null);
                }

            } else {
                // Pairs values with fields by position, relying on hmget returning one value per
                // field in request order; a null value means that uid is not blocked.
                int i = 0;
                for (String otheruid : fields) {
                    String value = values.get(i++);
                    if (value != null) {
                        Date date = string2Date(value);
                        ret.put(Long.valueOf(otheruid), date);
                    } else {
                        ret.put(Long.valueOf(otheruid), null);
                    }
                }

            }
            // Blocked uids come first, newest first, and null entries end up last, because
            // sortByValue ranks null below any date before reversing.
            ret = sortByValue(ret, true);
            long end = System.currentTimeMillis();
            if (end - start > 100L) {
                ApiLogger.warn(new StringBuilder(128).append("DMBlockServiceImpl checkBlock too slow, t=")
                        .append((end - start)).append(", owneruid=").append(owneruid));
            }
            return ret;

        } catch (Exception e) {
            ApiLogger.error("DMBlockServiceImpl checkBlock failed, owneruid=" + owneruid, e);
        }
        return ret;
    }

    /**
     * Returns a new LinkedHashMap ordered by value and leaves the input unchanged. Null counts as
     * smaller than any value, and reverse negates every comparison. Collections.sort is stable, so
     * equal values keep their input order. With reverse true, {1=10s, 2=30s, 3=null} becomes 2, 1,
     * 3.
     */
    @SuppressWarnings("hiding")
    private static <K, V extends Comparable<V>> Map<K, V> sortByValue(Map<K, V> map, boolean reverse) {
        List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {

            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                Comparable<V> v1 = o1.getValue();
                V v2 = o2.getValue();
                int i = 0;
                if (v1 == null) {
                    if (v2 == null)
                        i = 0;
                    else
                        i = -1;
                } else {
                    if (v2 == null)
                        i = 1;
                    else
                        i = v1.compareTo(v2);
                }
                if (reverse)
                    i = -i;
                return i;
            }

        });

        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Iterator<Map.Entry<K, V>> it = list.iterator(); it.hasNext();) {
            Map.Entry<K, V> entry = it.next();
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    private String toBlockKey(long owneruid) {
        return owneruid + suffix;
    }

    /**
     * Changing it through setSuffix moves every owner to a different key, so lists stored under
     * the old suffix are no longer read or written.
     */
    private String suffix = "_b";

    private DMCounterRedisStorage dmBlockRedisStorage;

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Whole seconds since the epoch, truncated: 12,999 ms becomes 12. Blocks made in the same
     * second therefore tie when sorted.
     */
    private static long getDate() {
        Date now = new Date();
        return now.getTime() / 1000;
    }

    /**
     * Inverse of getDate: the stored seconds times 1000. A non-numeric value throws
     * NumberFormatException, which the calling method catches.
     */
    private Date string2Date(String date) {
        return new Date(Long.valueOf(date) * 1000);
    }

    public void setDmBlockRedisStorage(DMCounterRedisStorage dmBlockRedisStorage) {
        this.dmBlockRedisStorage = dmBlockRedisStorage;
    }

    public static void main(String args[]) {

        Object obj = null;
        System.out.println(obj);
    }
}
