/*
 * Read-modify-write helpers for id vectors kept in cache storage. Each helper reads the current
 * value from the master through a StorageProxy, adds or removes one id, and writes the value back.
 * It retries up to Constants.MAX_CAS_TIME times and logs an error when every attempt fails. The
 * variants differ in what they do on a miss: delete and give up, start an empty vector, or reload
 * from backup storage. They also differ in the write used: a CAS in casUsdItem and
 * casVectorCommon, a plain set elsewhere, and a retried atomic write in addAtomicVectorItem.
 */
package cn.galvevio.api.data.util.top;

import cn.galvevio.api.cache.VectorItemValue;
import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.collection.SortedObjectVector;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.Attitude;
import cn.galvevio.api.data.model.DoubleLongitudeVectorItem;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.model.VectorItemNioUtil;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageProxy;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.galvevio.api.data.storage.cache.MemCacheStorage2;
import cn.galvevio.api.data.storage.cache.VectorWriteMethod;
import cn.galvevio.api.util.PullOnOffController;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.commons.profile.ProfileType;
import com.weibo.api.commons.profile.ProfileUtil;
import com.weibo.api.data.status.model.CommonCommentVectorItem;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CacheVectorItemUtil {
    /**
     * Switch read by casSpecVectorItem. When it is open, a master miss on a .dlvl key is refilled
     * from backup storage instead of giving up.
     */
    private static Switcher directLoadOnMasterMiss;

    static {
        // Registered once at class load, with the switch on by default.
        SwitcherManager switcherManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
        directLoadOnMasterMiss = switcherManager.registerSwitcher("feature.status.directLoadOnMasterMiss.enable", true);
    }

    public static VectorItem casVectorItem(MemCacheStorage<VectorItem> memCache, StorageAble.Type vectorStorageType, String key, long feedId,
            Date expireDate, boolean isAdd) {
        // Wraps a single memcache as the preferred storage so the proxy-based overload below does
        // the work. No backup storage is set here.
        StorageProxy<VectorItem> vectorStorage = new StorageProxy<VectorItem>();
        vectorStorage.setPreferedStorage(memCache);
        return casVectorItem(vectorStorage, vectorStorageType, key, feedId, expireDate, isAdd);
    }

    public static void casUsdItem(StorageProxy<long[]> usdStorage, String key, long feedId, Date expireDate, boolean isAdd) {
        int tryTime = 0;
        // The condition tryTime++ < MAX_CAS_TIME runs the body at most MAX_CAS_TIME times, and
        // tryTime > 1 inside the loop marks a retry.
        while (tryTime++ < Constants.MAX_CAS_TIME) {
            CasValue<long[]> cas = usdStorage.getCasFromMaster(key);
            // No CAS value means there is nothing cached to update, so the key is deleted and
            // nothing is written.
            if (cas == null) {
                usdStorage.delete(key);
                return;
            }
            VectorItem vectorItem = convertListToVector(cas.getValue());
            if (isAdd) {
                vectorItem.addItem(feedId);
                if (tryTime > 1) {
                    ApiLogger.info(new StringBuilder(64).append("cas - retry cas, for key=").append(key).append(",feedId=")
                            .append(feedId));
                }
            }
            else {
                vectorItem.deleteItem(feedId);
            }
            // Only statuses from the last three days are kept on each write. recentDaysVectorItems
            // requires the ids in ascending order.
            long[] recentDaysStatuses = recentDaysVectorItems(vectorItem.getActualItems(), 3);
            cas.setValue(recentDaysStatuses);
            // A false CAS means another writer changed the key after the read, so the loop rereads
            // it and applies the change again.
            if (usdStorage.cas(key, cas, expireDate)) {
                return;// success
            }
        }
        ApiLogger.error(new StringBuilder(64).append("Error: when casVectorItem, key=").append(key).append(",feedId=")
                .append(feedId));
    }

    public static VectorItem casVectorItemIfNotExist(StorageProxy<VectorItem> vectorStorage,
            StorageAble.Type vectorStorageType, String key, long feedId,
            Date expireDate, boolean isAdd) {
        int tryTime = 0;
        while (tryTime++ < Constants.MAX_CAS_TIME) {
            // A miss here always starts a fresh vector, so the key is created rather than deleted.
            // The write is a plain set, so the loop repeats only when set reports failure.
            VectorItem vectorItem = vectorStorage.getMasterIfAvailable(key);
            if (vectorItem == null) {
                    vectorItem = new VectorItem();
                    ApiLogger.info("[PullStatusWorker] active write hourly cache is on!");
            }
            if (isAdd) {
                vectorItem.addItem(feedId);
                if (tryTime > 1) {
                    ApiLogger.info(new StringBuilder(64).append("cas - retry cas, for key=").append(key).append(",feedId=")
                            .append(feedId));
                }
            }
            else {
                vectorItem.deleteItem(feedId);
            }
            if (vectorStorage.set(key, vectorItem, expireDate)) {
                return vectorItem;
            }
        }
        ApiLogger.error(new StringBuilder(64).append("Error: when casVectorItem, key=").append(key).append(",feedId=")
                .append(feedId));
        return null;
    }
    
    public static VectorItem casVectorItem(StorageProxy<VectorItem> vectorStorage, StorageAble.Type vectorStorageType, String key, long feedId,
            Date expireDate, boolean isAdd) {
        int tryTime = 0;
        while (tryTime++ < Constants.MAX_CAS_TIME) {
            VectorItem vectorItem = vectorStorage.getMasterIfAvailable(key);
            if (vectorItem == null) {
                // On a miss, only an hourly status vector with the ACTIVE_WRITE_HOURLY_CACHE
                // switch on is rebuilt from empty. Any other miss deletes the key and returns
                // null, so no partial vector is cached.
                if (PullOnOffController.ACTIVE_WRITE_HOURLY_CACHE.get()
                        && vectorStorageType == StorageAble.Type.vector_uid_hour_status) {
                    vectorItem = new VectorItem();
                    ApiLogger.info("[PullStatusWorker] active write hourly cache is on!");
                } else {
                    vectorStorage.delete(key);
                    return null;
                }
            }
            if (isAdd) {
                vectorItem.addItem(feedId);
                if (tryTime > 1) {
                    ApiLogger.info(new StringBuilder(64).append("cas - retry cas, for key=").append(key).append(",feedId=")
                            .append(feedId));
                }
            }
            else {
                vectorItem.deleteItem(feedId);
            }
            // Returns the vector as written. Null means a miss, or that every retry failed.
            if (vectorStorage.set(key, vectorItem, expireDate)) {
                return vectorItem;
            }
        }
        ApiLogger.error(new StringBuilder(64).append("Error: when casVectorItem, key=").append(key).append(",feedId=")
                .append(feedId));
        return null;
    }

    public static SortedObjectVector<CommonCommentVectorItem> casSortedObjectVectorItem(StorageProxy<SortedObjectVector> vectorStorage, StorageAble.Type vectorStorageType, String key, long feedId,
            Date expireDate, boolean isAdd, String joinListType, 
            Map<Long, Attitude> attitudes) {
        int tryTime = 0;
        while (tryTime++ < Constants.MAX_CAS_TIME) {
            SortedObjectVector<CommonCommentVectorItem> vectorItem = vectorStorage.getMasterIfAvailable(key);
            if (vectorItem == null) {
                if (PullOnOffController.ACTIVE_WRITE_HOURLY_CACHE.get()
                        && vectorStorageType == StorageAble.Type.vector_uid_hour_status) {
                    vectorItem = new SortedObjectVector<CommonCommentVectorItem>(null);
                    ApiLogger.info("[PullStatusWorker] active write hourly cache is on!");
                } else {
                    vectorStorage.delete(key);
                    return null;
                }
            }
            // The item to add or remove carries the id and the join list type. It also carries the
            // source comment id when the attitudes map holds, for this feed, a source comment
            // whose id is positive.
            CommonCommentVectorItem item = new CommonCommentVectorItem();
            item.setId(feedId);
            item.setJoinListType(joinListType);
            if (attitudes != null && attitudes.get(feedId) != null && attitudes.get(feedId).srcComment != null && attitudes.get(feedId).srcComment.id > 0) {
                item.setAttitudeSrcCmtId(attitudes.get(feedId).srcComment.id);
            }
            if (isAdd) {
                vectorItem.add(item);
                if (tryTime > 1) {
                    ApiLogger.info(new StringBuilder(64).append("cas - retry cas, for key=").append(key).append(",feedId=")
                            .append(feedId).append(",joinListType=").append(joinListType));
                }
            }
            else {
                vectorItem.delete(item);
            }
            if (vectorStorage.set(key, vectorItem, expireDate)) {
                return vectorItem;
            }
        }
        ApiLogger.error(new StringBuilder(64).append("Error: when casSortedObjectVectorItem, key=").append(key).append(",feedId=")
                .append(feedId).append(",joinListType=").append(joinListType));
        return null;
    }
    
    //原子操作的addItem(id)，最好是配合retry使用，以免操作失败丢数据。
    public static boolean addAtomicVectorItem(StorageProxy<byte[]> vectorStorage, StorageAble.Type vectorStorageType, final String key, final long feedId, final Date expireDate, final boolean isAdd) {
        // The preferred storage must be a MemCacheStorage2; any other type makes this cast throw
        // ClassCastException.
        MemCacheStorage2<byte[]> mcStorage = (MemCacheStorage2<byte[]>) vectorStorage.getPreferedStorage();
        mcStorage.writeVectorAtomicWithRetries(key, new VectorWriteMethod<byte[]>() {

            @Override
            public byte[] action(MemcacheClient cache, String key) {
                // A missing value stays missing: the callback returns null without writing
                // anything.
                byte[] value = (byte[]) cache.get(key);
                if (value == null) {
                    return null;
                }

                // get
                int len = value.length / 8;
                // The stored bytes hold longs of 8 bytes each, so len counts ids. For example, 24
                // bytes give 3 ids.
                long[] ids = VectorItemNioUtil.toLong(value);

                // modify
                int result = -1;
                if (isAdd) {
                    result = VectorItemValue.addItemWithOrder(ids, len, feedId);
                }
                else {
                    result = VectorItemValue.removeItem(ids, len, feedId);
                }

                // set
                if (result == -1) {
                    // A result of -1 from the add or remove means the vector did not change, so
                    // the original bytes are returned and no set is issued.
                    return value;
                }

                byte[] values2 = VectorItemNioUtil.toBytes(ids, len);
                cache.set(key, values2);

                return values2;
            }
        }, expireDate);
        
        // Returns false whatever the atomic write did.
        return false;
    }    

    public static boolean casSpecVectorItem(StorageProxy<DoubleLongitudeVectorItem> dlvectorStorage, String key, IdFlag idFlag,
            Date expireDate, boolean isAdd) {
        // Delegates with withUniqueValue set to false.
        return casSpecVectorItem(dlvectorStorage, key, idFlag, expireDate, isAdd, false);
    }

    public static boolean isDlvlKey(String key) {
        // A null or empty key never counts as a .dlvl key.
        if (key != null && key.length() > 0 && key.endsWith(".dlvl")) {
            return true;
        }
        return false;
    }
    
    public static boolean casSpecVectorItem(StorageProxy<DoubleLongitudeVectorItem> dlvectorStorage, String key, IdFlag idFlag,
            Date expireDate, boolean isAdd, boolean withUniqueValue) {
        int tryTime = 0;
        // The start time feeds the failure statistic recorded when every retry fails.
        long startTime = System.currentTimeMillis();
        while (tryTime++ < Constants.MAX_CAS_TIME) {
            ApiLogger.info("dlvector log: step 1 " + key + " " + idFlag.getId());
            DoubleLongitudeVectorItem dlVector = dlvectorStorage.getMasterIfAvailable(key);
            // A vector rejected by containsInvalidIds is deleted and then read again through the
            // proxy's get. Whatever that returns, including null, goes through the miss handling
            // below.
            if (containsInvalidIds(dlVector)) {
                ApiLogger.info("dlvector log: step 2 " + key + " " + idFlag.getId());
                dlvectorStorage.delete(key);
                dlVector = dlvectorStorage.get(key);
            }
            
            if (dlVector == null) {
                ApiLogger.info("dlvector log: step 3 " + key + " " + idFlag.getId());
                dlvectorStorage.delete(key);
                // 开关打开且为 .dlvl 的key时，直接从backupStorage重新加载
                if (directLoadOnMasterMiss == null || !directLoadOnMasterMiss.isOpen()
                        || dlvectorStorage.getBackupStorage() == null || !isDlvlKey(key)) {
                    return false;
                }
                // The vector reloaded from backup is then changed and set on the master like a
                // normal hit. A null reload is logged as an error and returns false.
                dlVector = dlvectorStorage.getBackupStorage().get(key);
                if (dlVector == null) {
                    ApiLogger.error("dlvector log: reload failed " + key + " " + idFlag.getId());
                    return false;
                }
            }
            
            if (isAdd) {
                ApiLogger.info("dlvector log: step 4 (add) " + key + " " + idFlag.getId());
                dlVector.addItem(idFlag.getId(), idFlag.getFlag(), withUniqueValue);
            }
            else {
                ApiLogger.info("dlvector log: step 4 (delete) " + key + " " + idFlag.getId());
                dlVector.deleteItem(idFlag.getId(), idFlag.getFlag(), withUniqueValue);
            }
            
            if (tryTime > 1) {
                ApiLogger.info(new StringBuilder(64).append("casdl - retry cas, for key=").append(key).append(",idFlag=")
                        .append(idFlag));
            }
            
            if (dlvectorStorage.set(key, dlVector, expireDate)) {
                ApiLogger.info("dlvector log: step 5 " + key + " " + idFlag.getId());
                return true;
            }
        }
        ApiLogger.error(new StringBuilder(64).append("Error: when casSpecVectorItem, key=").append(key).append(",idFlag=")
                .append(idFlag));
        // Only .dlvl keys record the failure statistic, with the milliseconds spent since the
        // first attempt.
        if(StringUtils.isNotBlank(key) && key.endsWith(".dlvl")){
            ProfileUtil.accessStatistic(ProfileType.SERVICE.value(),"casSpecVectorItem.error",System.currentTimeMillis(), System.currentTimeMillis() - startTime);
        }
        return false;
    }

    /**
     * 通过检查队列首尾的 id 来判断是否含有非法id
     */
    private static boolean containsInvalidIds(DoubleLongitudeVectorItem dlVector) {
        if (dlVector == null || dlVector.getLen() == 0) {
            return false;
        }
        
        // Only the first column of the first and last rows is inspected. The vector counts as
        // invalid when either of those ids is at or above 4500000000000000.
        long checkId1 = dlVector.getItems()[0][0];
        long checkId2 = dlVector.getItems()[dlVector.getLen() - 1][0];
        if (checkId1 < 4500000000000000L && checkId2 < 4500000000000000L) {
            return false;
        }
        ApiLogger.warn(new StringBuilder("found invalid Id:").append(checkId1).append("/").append(checkId2));
        return true;
    }

    public static VectorItem convertListToVector(long[] list) {
        if (list == null || list.length == 0) {
            // Null or empty input gives an empty VectorItem, never null, so callers can add to it
            // directly.
            return new VectorItem();
        }
        else {
            return new VectorItem(list, list.length);
        }
    }

    // 取最近几天的status，需要保证items是从小(老)->大(新)排序的
    public static long[] recentDaysVectorItems(long[] ids, int days) {
        if (ids == null || ids.length == 0) {
            return ids;
        }

        // The cutoff is in seconds: now minus days times 86400. With days=3 it is now minus
        // 259200, and ids whose embedded time is earlier are dropped.
        long endTimestamp = Calendar.getInstance().getTimeInMillis() / 1000L - 60 * 60 * 24 * days;
        int start = 0;
        // XXX 用更加高效的算法：二分查找
        while (start < ids.length && UuidHelper.getTimeFromId(ids[start]) < endTimestamp) {
            start++;
        }

        // If nothing is dropped, the same array is returned. If everything is dropped, an empty
        // array is returned. Otherwise a copy of the remaining tail is returned.
        if (start == 0)
            return ids;
        if (start == ids.length)
            return new long[0];
        return Arrays.copyOfRange(ids, start, ids.length);
    }
    
    /**
     * Gives casVectorCommon the new value from the current cached one. It is called again on each
     * retry with the freshly read value.
     */
    public interface CasValueAdapter<T> {
        T getCasNewValue(String key, T value);
    }
    
    public static <T> void casVectorCommon(StorageProxy<T> usdStorage, String key, Date expireDate, CasValueAdapter<T> adapter) {
        int tryTime = 0;
        T newValue = null;
        boolean casResult = false;

        while (tryTime++ < Constants.MAX_CAS_TIME) {
            CasValue<T> cas = usdStorage.getCasFromMaster(key);
            // No CAS value means there is nothing to update, so the key is deleted and the method
            // returns without writing.
            if (cas == null) {
                usdStorage.delete(key);
                return;
            }
            newValue = adapter.getCasNewValue(key, cas.getValue());
            cas.setValue(newValue);
            // A null expireDate selects the CAS overload without expiry.
            if (expireDate != null) {
                casResult = usdStorage.cas(key, cas, expireDate);
            } else {
                casResult = usdStorage.cas(key, cas);
            }

            if (casResult) {
                return;// success
            }
            // After a failed CAS, the loop pauses 100 ms before reading again. An interrupt during
            // the pause is logged and the loop continues.
            try {
                Thread.currentThread();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                ApiLogger.error(new StringBuilder(64).append("Error: when casVectorCommon sleep, key=").append(key));
            }
        }
        ApiLogger.error(new StringBuilder(64).append("Error: when casVectorCommon , key=").append(key));
    }
}
