/*
 * Gives a VectorItem storage that reads and writes nothing from the database. get only logs the
 * key at debug level and returns null, and every write and delete reports success.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.Map;

/**
 * <br>
 * vectorItem的db存储，目前不从db加载数据，也不写入
 *
 */
public class SecondaryVectorDBStorage extends StorageAble<VectorItem>{

    @Override
    public VectorItem get(String key) {
        if(ApiLogger.isDebugEnabled()){
            ApiLogger.debug(new StringBuilder(32).append("Load vector frm db, key=").append(key));
        }
        return null;
    }

    @Override
    public CasValue<VectorItem> getCas(String key) {
        return null;
    }

    @Override
    public Map<String, VectorItem> getMulti(String[] keys) {
        // Returns null rather than an empty map, so batch callers must treat null as all keys
        // missing.
        return null;
    }

    @Override
    public boolean set(String key, VectorItem value) {
        return true;
    }

    @Override
    public boolean set(String key, VectorItem value, Date expdate) {
        return true;
    }

    @Override
    public boolean setCas(String key, CasValue<VectorItem> value) {
        return true;
    }

    @Override
    public boolean setCas(String key, CasValue<VectorItem> value, Date expdate) {
        return true;
    }

    @Override
    public boolean delete(String key) {
        return true;
    }
}
