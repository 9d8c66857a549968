/*
 * Reads one uid's tail vector from the database for keys ending in .tdvsl, through VectorDBHelper
 * with MAX_TAIL_VECTOR_SIZE and the flag set to true. Batch and CAS reads throw
 * UnsupportedOperationException, so only get is usable; writes and deletes store nothing and
 * return true.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.DoubleLongitudeVectorItem;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.db.helper.VectorDBHelper;
import cn.norvanor.memcached.CasValue;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * 处理.tdvsl key的db取值方式
 */
public class TailSpecVectorDBStorage extends StorageAble<DoubleLongitudeVectorItem> {
    /**
     * Must be set through setVectorDBHelper before get is called.
     */
    private VectorDBHelper vectorDBHelper;

    @Override
    public DoubleLongitudeVectorItem get(String key) {
        if (ApiLogger.isDebugEnabled()){
            ApiLogger.debug(new StringBuilder(32).append("Load TailSpecVectorDBStorage from db, key=").append(key));
        }
        String uidStr = getSqlKey(key);
        // A zero uid gives a warning and a miss instead of a lookup.
        if ("0".equals(uidStr)) {
            ApiLogger.warn(new StringBuilder(64).append("Warn: doubleDimVector sql key is zero:").append(key));
            return null;
        }
        if(key.endsWith(".tdvsl")){
            return vectorDBHelper.getUserSpecTimeline(uidStr, Constants.MAX_TAIL_VECTOR_SIZE, true);
        }
        else{
            // Any other suffix throws UnsupportedOperationException, unlike the
            // IllegalArgumentException SpecVectorDBStorage.get throws.
            throw new UnsupportedOperationException(new StringBuilder(16).append("unsupport key type, key=").append(key).toString());
        }
    }


    @Override
    public Map<String, DoubleLongitudeVectorItem> getMulti(String[] keys) {
        // Callers needing several uids must call get once per key.
        throw new UnsupportedOperationException(new StringBuilder(16).append("unsupport key type, keys=").append(Arrays.asList(keys)).toString());
    }


    @Override
    public CasValue<DoubleLongitudeVectorItem> getCas(String key) {
        // Throws rather than returning null, so a CAS read on this storage is an error, not a
        // miss.
        throw new UnsupportedOperationException(new StringBuilder(16).append("unsupport key type, key=").append(key).toString());
    }

    @Override
    public boolean set(String key, DoubleLongitudeVectorItem value) {
        return true; //不支持写入动作
    }

    @Override
    public boolean set(String key, DoubleLongitudeVectorItem value, Date expdate) {
        return true; //不支持写入动作
    }

    @Override
    public boolean setCas(String key, CasValue<DoubleLongitudeVectorItem> value) {
        return true; //不支持写入动作
    }

    @Override
    public boolean setCas(String key, CasValue<DoubleLongitudeVectorItem> value, Date expdate) {
        return true; //不支持写入动作
    }

    @Override
    public boolean delete(String key) {
        return true; //不支持删除cache
    }

    public void setVectorDBHelper(VectorDBHelper vectorDBHelper) {
        this.vectorDBHelper = vectorDBHelper;
    }
}
