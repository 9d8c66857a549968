/*
 * Read-only storage adapter that loads a user's feed filter vector from FeedFilterDao, taking the
 * uid from the key with FeedFilterHelper. getCas and getMulti return null. Each write and delete
 * returns true without touching the database.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.data.dao.FeedFilterDao;
import cn.galvevio.api.data.dao.util.FeedFilterHelper;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.Map;

public class FeedFilterVectorDBStorage extends StorageAble<long[][]> {
    
    private FeedFilterDao feedFilterDao;

    public FeedFilterDao getFeedFilterDao() {
        return feedFilterDao;
    }

    public void setFeedFilterDao(FeedFilterDao feedFilterDao) {
        this.feedFilterDao = feedFilterDao;
    }

    @Override
    public long[][] get(String key) {
        long uid = FeedFilterHelper.getUidFromFeedFilterVectorKey(key);
        // A uid of zero or below, as parsed from the key, skips the dao and returns null.
        if (uid > 0) {
            return feedFilterDao.getFeedFilterVector(uid);
        }
        return null;
    }

    @Override
    public CasValue<long[][]> getCas(String key) {
        return null;
    }

    @Override
    public Map<String, long[][]> getMulti(String[] keys) {
        return null;
    }

    @Override
    public boolean set(String key, long[][] value) {
        return true;
    }

    public boolean setCas(String key, CasValue<long[][]> value) {
        return true;
    }

    @Override
    public boolean set(String key, long[][] value, Date expdate) {
        return true;
    }

    @Override
    public boolean setCas(String key, CasValue<long[][]> value, Date expdate) {
        return true;
    }

    @Override
    public boolean delete(String key) {
        return true;
    }

}
