/*
 * Serves protobuf-encoded statuses from the feed storage for keys ending in .csp and supports no
 * writes. get and getMulti both read raw statuses from feedStorageService by the id in the key and
 * encode each one with StatusPBUtil.toCachePB. The batch form keys results by each returned status
 * id plus the first key's suffix. feedStorageService must be set before any read.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.model.StatusPBUtil;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.status.service.FeedStorageService;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <br>
 * status内容的存储，支持get，getMulti
 *
 */
public class StatusContentDBStorage extends StorageAble<byte[]> {
    private FeedStorageService feedStorageService;

    @Override
    public byte[] get(String key) {
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(32).append("Load Status Content from db, key=").append(key));
        }
        String sqlKey = getSqlKey(key);
        // A zero id is logged and returned as a miss without a database call.
        if ("0".equals(sqlKey)) {
            ApiLogger.warn(new StringBuilder(64).append("Warn: status content sql key is zero:").append(key));
            return null;
        }
        // 按后缀来区分
        if (key.endsWith(".csp")) { // protobuf格式 Status
            return getStatusPB(sqlKey);
        }
        // unknown
        throw new IllegalArgumentException("Error: unsupport type for get content, key=" + key);
    }


    @Override
    public Map<String, byte[]> getMulti(String[] keys) {
        // An empty batch returns null, not an empty map, after logging an error.
        if(keys.length == 0){
            ApiLogger.error("Load Status Contents from db, keys.length = 0");
            return null;
        }
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(128).append("Load Status Contents from db, keys=").append(Arrays.asList(keys)));
        }
        String[] sqlKeys = getSqlKeys(keys);
        // Only keys[0] picks the branch and suffix, so every key in the batch is treated as a .csp
        // key.
        String keySuffix = getKeySuffix(keys[0]);

        // 按后缀来区分
        if (keys[0].endsWith(".csp")) { // protobuf格式 Status
            return getMultiStatusPB(sqlKeys, keySuffix);
        }
        // unknown
        throw new IllegalArgumentException("Error: unsupport type for get content, keys=" + Arrays.asList(keys));
    }

    @Override
    public boolean set(String key, byte[] value, Date expdate) {
        return true;// 这里不支持写入
    }

    @Override
    public boolean set(String key, byte[] value) {
        return true;// 这里不支持写入
    }

    @Override
    public boolean delete(String key) {
        return true;// 这里不支持删除
    }

    @Override
    public CasValue<byte[]> getCas(String key) {
        return null; // 不支持cas语义
    }

    @Override
    public boolean setCas(String key, CasValue<byte[]> value) {
        return true;// 这里不支持写入
    }

    @Override
    public boolean setCas(String key, CasValue<byte[]> value, Date expdate) {
        return true;// 这里不支持写入
    }

    private byte[] getStatusPB(String statusId) {
        Status status =  feedStorageService.getRawStatus(Util.convertLong(statusId), false);
        if(status != null){
            // An absent status gives null rather than an empty byte array.
            return StatusPBUtil.toCachePB(status);
        }
        return null;
    }

    /**
     * Converts the string ids with ArrayUtil.toRawLongArr and asks for all raw statuses in one
     * call.
     */
    private List<Status> getMultiStatus(String[] statusIds){
         long[] ids = ArrayUtil.toRawLongArr(statusIds);
         return  feedStorageService.getRawStatuses(ids);
    }

    private Map<String, byte[]> getMultiStatusPB(String[] statusIds, String keySuffix) {
        List<Status> statuses = getMultiStatus(statusIds);
        // A null list yields an empty map.
        Map<String, byte[]> rs = new HashMap<String, byte[]>(statuses == null ? 0 : statuses.size());
        if(statuses != null){
            for(Status status : statuses){
                // Keyed by the id each status carries, so ids with no status are absent and the
                // map can be smaller than the key count.
                rs.put(status.id +keySuffix,  StatusPBUtil.toCachePB(status));
            }
        }
        return rs;
    }

    public void setFeedStorageService(FeedStorageService feedStorageService) {
        this.feedStorageService = feedStorageService;
    }
}
