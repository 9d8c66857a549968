/*
 * Keeps a user's group timeline of ListStatusVectorItem entries in the database through
 * ListStatusDao and mirrors it in a memcached entry holding the vector object. Reads try the cache
 * first and, on a miss, load up to 200 items from the DB and cache them. Writes go to the DB
 * through addStatus and deleteStatus and to the cache through the CAS methods, gated by the
 * updateDB and updateMC flags respectively. getCacheKey supplies every cache key used here, so
 * overriding it redirects all cache reads and writes.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.collection.SortedObjectVector;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.ListStatusDao;
import cn.galvevio.api.data.model.ListStatusVectorItem;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.status.service.ListStatusService;

import java.util.List;

public class ListStatusServiceImpl implements ListStatusService {

    /**
     * Both default to true; when a flag is false the matching write methods only log and return.
     */
    private boolean updateDB = true;
    private boolean updateMC = true;

    /**
     * Returned for every non-positive uid; the same instance goes to every such caller.
     */
    protected static final SortedObjectVector<ListStatusVectorItem> EMPTY_VECTOR = new SortedObjectVector<ListStatusVectorItem>(
            new ListStatusVectorItem[0]);

    private MemCacheStorage<SortedObjectVector<ListStatusVectorItem>> listStatusCache;

    private ListStatusDao listStatusDao;

    public boolean isUpdateDB() {
        return updateDB;
    }

    public void setUpdateDB(boolean updateDB) {
        this.updateDB = updateDB;
    }

    public boolean isUpdateMC() {
        return updateMC;
    }

    public void setUpdateMC(boolean updateMC) {
        this.updateMC = updateMC;
    }

    public MemCacheStorage<SortedObjectVector<ListStatusVectorItem>> getListStatusCache() {
        return listStatusCache;
    }

    public void setListStatusCache(MemCacheStorage<SortedObjectVector<ListStatusVectorItem>> listStatusCache) {
        this.listStatusCache = listStatusCache;
    }

    public ListStatusDao getListStatusDao() {
        return listStatusDao;
    }

    public void setListStatusDao(ListStatusDao listStatusDao) {
        this.listStatusDao = listStatusDao;
    }

    protected String getCacheKey(long uid) {
        return StorageAble.getCacheKey(uid, StorageAble.Type.user_group_status_vector);
    }

    /**
     * Calls the DAO with sinceID 0, maxID 0, page 0 and count 200, following the argument order
     * that getListStatusTimelineFromDB below passes through. It wraps the list in a new
     * SortedObjectVector, so it does not itself return null.
     */
    public SortedObjectVector<ListStatusVectorItem> getListStatusVectorFromDB(long uid) {
        List<ListStatusVectorItem> items = this.listStatusDao.getListStatusTimelineFromDB(uid, 0, 0, 0, 200);
        SortedObjectVector<ListStatusVectorItem> vector = new SortedObjectVector<ListStatusVectorItem>(items
                .toArray(new ListStatusVectorItem[items.size()]));
        return vector;
    }

    @Override
    public SortedObjectVector<ListStatusVectorItem> getUserGroupStatusVector(long uid) {
        // Non-positive uids return the shared empty vector without touching cache or DB.
        if (uid <= 0) {
            return EMPTY_VECTOR;
        }

        String key = getCacheKey(uid);

        SortedObjectVector<ListStatusVectorItem> vector = null;
        vector = listStatusCache.get(key);

        // Only a miss reads the DB, and the loaded vector is cached even when it holds no items.
        if (vector == null) {
            vector = getListStatusVectorFromDB(uid);
            if (vector != null) {
                listStatusCache.set(key, vector);
            } else {
                ApiLogger.warn("getUserGroupStatusVector(), vector is empty, uid:" + uid);
            }
        }

        return vector;
    }

    @Override
    public int getGroupStatusCount(long uid) {
        // The count comes straight from the DAO, not from the cached vector.
        return this.listStatusDao.getTotalListStatusCount(uid);
    }

    @Override
    public void addStatus(long uid, Status status) {
        if (!this.updateDB) {
            ApiLogger.warn("ListStatusService.addStatus updateDb false, Status:" + status);
            return;
        }

        // updateTimelineSI with +1 for the status's created_at runs only after saveTimeline
        // returns true; a failed save logs and returns without it.
        boolean ret = this.listStatusDao.saveTimeline(uid, status);

        if (!ret) {
            ApiLogger.warn("addStatus failed, uid:" + uid + ", status:" + status);
            return;
        }

        this.listStatusDao.updateTimelineSI(uid, status.created_at, 1);
    }

    @Override
    public void deleteStatus(long uid, Status status) {
        if (!this.updateDB) {
            ApiLogger.warn("ListStatusService.addStatus updateDb false, Status:" + status);
            return;
        }

        boolean ret = this.listStatusDao.deleteTimeline(uid, status);

        if (!ret) {
            ApiLogger.warn("deleteStatus failed, uid:" + uid + ", status:" + status);
            return;
        }

        // As in addStatus, the -1 adjustment runs only after deleteTimeline returns true.
        this.listStatusDao.updateTimelineSI(uid, status.created_at, -1);
    }

    // 由微博构造缓存中的分组微博项
    public ListStatusVectorItem toGroupStatusFlag(Status status) {

        // Only list_id, author id, flag and id are copied, so status.author must be non-null; the
        // CAS methods hand this item to the vector's add and delete.
        ListStatusVectorItem item = new ListStatusVectorItem();
        item.list_id = status.list_id;
        item.s_uid = status.author.id;
        item.flag = status.flag;
        item.status_id = status.id;
        return item;
    }

    @Override
    public void casAddStatusCache(long uid, Status status) {
        if (!this.updateMC) {
            ApiLogger.warn("ListStatusService.addStatusCache updateMc false, Status:" + status);
            return;
        }

        int tryTime = 0;
        boolean success = false;

        String key = getCacheKey(uid);
        ListStatusVectorItem item = toGroupStatusFlag(status);
        SortedObjectVector<ListStatusVectorItem> vector = null;
        // tryTime is compared before incrementing, so at most Constants.CAS_TIME getCas rounds
        // run; a missing entry, a null vector or a false add ends the loop as success with no
        // write.
        while (!success && tryTime++ < Constants.CAS_TIME) {
            CasValue<SortedObjectVector<ListStatusVectorItem>> value = this.listStatusCache.getCas(key);
            if (value != null) {
                vector = value.getValue();
                // add changes the vector held by the CasValue in place, so cas sends the modified
                // object without a setValue call; a failed cas repeats with a fresh getCas.
                if (vector != null && vector.add(item)) {
                    success = this.listStatusCache.cas(key, value);
                } else {
                    success = true;
                }
            } else {
                success = true;
            }
        }

        // When every round fails, the last modified vector is stored with an unconditional set,
        // replacing the value that won the race.
        if (!success) {
            if (vector != null) {
                this.listStatusCache.set(key, vector);
            }
            ApiLogger.warn("casAddStatusCache failed!");
        }
    }

    @Override
    public void casDelStatusCache(long uid, Status status) {
        if (!this.updateMC) {
            ApiLogger.warn("ListStatusService.addStatusCache updateMc false, Status:" + status);
            return;
        }

        int tryTime = 0;
        boolean success = false;

        String key = getCacheKey(uid);
        ListStatusVectorItem item = toGroupStatusFlag(status);

        SortedObjectVector<ListStatusVectorItem> vector = null;
        while (!success && tryTime++ < Constants.CAS_TIME) {
            CasValue<SortedObjectVector<ListStatusVectorItem>> value = this.listStatusCache.getCas(key);
            if (value != null) {
                vector = value.getValue();
                // delete also changes the held vector in place; a false return ends the loop
                // without writing.
                if (vector != null && vector.delete(item)) {
                    success = this.listStatusCache.cas(key, value);
                } else {
                    success = true;
                }
            } else {
                success = true;
            }
        }

        if (!success) {
            if (vector != null) {
                this.listStatusCache.set(key, vector);
            }
            ApiLogger.warn("casDeleteStatusCache failed!");
        }
    }

    @Override
    public List<ListStatusVectorItem> getListStatusTimelineFromDB(long uid, long sinceID, long maxID, int page,
            int count) {
        // Pass-through to the DAO; the cache is not consulted or updated.
        return this.listStatusDao.getListStatusTimelineFromDB(uid, sinceID, maxID, page, count);
    }

}
