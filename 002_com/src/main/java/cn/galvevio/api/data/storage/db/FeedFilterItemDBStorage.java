/*
 * Read-only storage adapter that answers a feed filter item key with the creation time
 * FeedFilterDao holds for it. FeedFilterHelper splits the key into uid, type and object id. Every
 * write, delete and CAS method leaves the database untouched and returns a fixed answer, so only
 * get and getMulti reach the dao.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.data.dao.FeedFilterDao;
import cn.galvevio.api.data.dao.util.FeedFilterHelper;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class FeedFilterItemDBStorage extends StorageAble<Date> {
    
    private FeedFilterDao feedFilterDao;

    public FeedFilterDao getFeedFilterDao() {
        return feedFilterDao;
    }

    public void setFeedFilterDao(FeedFilterDao feedFilterDao) {
        this.feedFilterDao = feedFilterDao;
    }

    @Override
    public Date get(String key) {
        Object[] ids = FeedFilterHelper.getIdsFromFeedFilterItemKey(key);
        // Keys that do not split into exactly three parts yield null without a dao query. The
        // casts below expect the parts as Long, Short and Long, in that order.
        if (ids == null || ids.length != 3) {
            return null;
        }
        long uid = (Long) ids[0];
        short type = (Short) ids[1];
        long objId = (Long) ids[2];
        return feedFilterDao.getFeedFilterCtime(uid, type, objId);
    }

    @Override
    public CasValue<Date> getCas(String key) {
        return null;
    }

    @Override
    public Map<String, Date> getMulti(String[] keys) {
        // A null or empty key array returns null rather than an empty map. Otherwise each key is
        // looked up on its own, and a key with no time still appears in the map with a null value.
        if (ArrayUtils.isNotEmpty(keys)) {
            Map<String, Date> result = new HashMap<String, Date>();
            for (String key : keys) {
                Date date = get(key);
                result.put(key, date);
            }
            return result;
        }
        return null;
    }

    @Override
    public boolean set(String key, Date value) {
        return true;
    }

    public boolean setCas(String key, CasValue<Date> value) {
        return false;
    }

    @Override
    public boolean set(String key, Date value, Date expdate) {
        return false;
    }

    @Override
    public boolean setCas(String key, CasValue<Date> value, Date expdate) {
        return false;
    }

    @Override
    public boolean delete(String key) {
        return true;
    }

}
