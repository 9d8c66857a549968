/*
 * Provides subclasses with conversions between a numeric id and its string mid for statuses and
 * comments. Ids that UuidHelper reports as after the update are their own mid and skip storage.
 * All others go through key-value lookups in mappingStorage, with keys built by
 * StorageAble.getCacheKey. setStorageProxyFactory must run before these helpers, since it is what
 * fills mappingStorage and the other proxies.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageProxy;
import cn.galvevio.api.data.storage.StorageProxyFactory;

import com.weibo.api.data.status.service.StatusContentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseStatusService {
    protected StorageProxy<String> mappingStorage;// 对应 mapping
    /**
     * setStorageProxyFactory leaves this field untouched.
     */
    protected StatusContentService statusContentService;// 对应 content
    protected StorageProxy<VectorItem> vector0StorageProxy;// 对应 vector0
    protected StorageProxy<VectorItem> vector3StorageProxy;// 对应 vector3
    protected StorageProxy<VectorItem> attitudeVectorStorageProxy;// 微博点赞列表
    protected StorageProxy<byte[]> commentContentStorageProxy;// 对应 content2
    protected StorageProxy<byte[]> attitudeContentStorageProxy;// 点赞信息

    public void setStorageProxyFactory(StorageProxyFactory storageProxyFactory) {
        this.mappingStorage = storageProxyFactory.getMappingStorageProxy();
        this.vector0StorageProxy = storageProxyFactory.getVector0StorageProxy();
        this.vector3StorageProxy = storageProxyFactory.getVector3StorageProxy();
        this.attitudeVectorStorageProxy = storageProxyFactory.getAttitudeVectorStorageProxy();
        this.commentContentStorageProxy = storageProxyFactory.getContent2StorageProxy();
        this.attitudeContentStorageProxy = storageProxyFactory.getAttitudeContentStorageProxy();
    }

    /**
     * Status and comment types each have their own cutoff check. An id that passes it comes back
     * as its decimal string, so if 12345 passes, the result is "12345". Every other type, and
     * every id that fails the check, is looked up by cache key.
     */
    protected String getBaseStatusMidById(long id, StorageAble.Type storeType) {
        // 根据时间过滤类型
        if (StorageAble.Type.mapping_id_mid_status == storeType && UuidHelper.isUuidAfterUpdate(id)) {
            return String.valueOf(id);
        }

        if (StorageAble.Type.mapping_id_mid_comment == storeType && UuidHelper.isCommentMidAfterUpdate(id)) {
            return String.valueOf(id);
        }

        String mStoreKey = StorageAble.getCacheKey(id, storeType);
        return mappingStorage.get(mStoreKey);
    }

    protected Map<Long, String> getBaseStatusMidsByIds(List<Long> ids, StorageAble.Type storeType) {
        // Ids are split into those that map to themselves and those that need a storage lookup, so
        // only the second group costs a getMulti round trip; for any other type every id is looked
        // up.
        List<Long> noMappingIds = new ArrayList<Long>();
        List<Long> mappingIds = new ArrayList<Long>();
        // 根据时间过滤类型
        if (StorageAble.Type.mapping_id_mid_status == storeType) {
            for (Long id : ids) {
                if (UuidHelper.isUuidAfterUpdate(id)) {
                    noMappingIds.add(id);
                } else {
                    mappingIds.add(id);
                }
            }
        } else if (StorageAble.Type.mapping_id_mid_comment == storeType) {
            for (long id : ids) {
                if (UuidHelper.isCommentMidAfterUpdate(id)) {
                    noMappingIds.add(id);
                } else {
                    mappingIds.add(id);
                }
            }
        } else {
            mappingIds = ids;
        }

        String[] keys = new String[mappingIds.size()];
        for (int i = 0; i < mappingIds.size(); i++) {
            keys[i] = StorageAble.getCacheKey(mappingIds.get(i), storeType);
        }
        Map<String, String> keyValues = mappingStorage.getMulti(keys);
        Map<Long, String> mids = new HashMap<Long, String>(keyValues.size());
        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            // The id is recovered from the returned cache key with StorageAble.getSqlKey, so the
            // result holds only keys that getMulti returned, plus the directly mapped ids added
            // afterwards.
            String id = StorageAble.getSqlKey(entry.getKey());
            mids.put(Long.parseLong(id), entry.getValue());
        }
        for (long id : noMappingIds) {
            mids.put(id, String.valueOf(id));
        }
        return mids;

    }

    protected long getBaseStatusIdByMid(String mid, StorageAble.Type storeType) {
        long id = Util.convertLong(mid);
        // 根据时间过滤类型
        if (StorageAble.Type.mapping_mid_id_status == storeType && UuidHelper.isUuidAfterUpdate(Util.convertLong(mid))) {
                return id;
        }

        if (StorageAble.Type.mapping_mid_id_comment == storeType && UuidHelper.isCommentMidAfterUpdate(id)) {
            return id;
        }

        // For older or other-type mids, the stored id string is parsed with a -1 fallback; any
        // value of zero or below is logged and reported as -1, so a stored "0" returns -1.
        String mStoreKey = StorageAble.getCacheKey(mid, storeType);
        String idStr = mappingStorage.get(mStoreKey);
        id = Util.convertLong(idStr, -1L);
        if (id > 0) {
            return id;
        } else {
            ApiLogger.info(new StringBuilder(32).append("Unexist baseStatus, type=").append(storeType)
                    .append(",mid=").append(mid));
            return -1;
        }
    }

    protected Map<String, Long> getBaseStatusIdsByMids(List<String> mids, StorageAble.Type storeType) {
        // Mirrors getBaseStatusMidsByIds in the mid-to-id direction, using the mid_id status and
        // comment types to decide the split.
        List<String> noMappingMids = new ArrayList<String>();
        List<String> mappingMids = new ArrayList<String>();
        // 根据时间过滤类型
        if (StorageAble.Type.mapping_mid_id_status == storeType) {
            for (String mid : mids) {
                if(UuidHelper.isUuidAfterUpdate(Util.convertLong(mid))) {
                    noMappingMids.add(mid);
                }else{
                    mappingMids.add(mid);
                }
            }
        } else if (StorageAble.Type.mapping_mid_id_comment == storeType) {
            for (String mid : mids) {
                if(UuidHelper.isCommentMidAfterUpdate(Util.convertLong(mid))){
                    noMappingMids.add(mid);
                } else {
                    mappingMids.add(mid);
                }
            }
        } else {
            mappingMids = mids;
        }


        String[] keys = new String[mappingMids.size()];
        for (int i = 0; i < mappingMids.size(); i++) {
            keys[i] = StorageAble.getCacheKey(mappingMids.get(i), storeType);
        }
        Map<String, String> keyValues = mappingStorage.getMulti(keys);
        Map<String, Long> ids = new HashMap<String, Long>(keyValues.size());
        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            String key = entry.getKey();
            String mid = StorageAble.getSqlKey(key);
            // Unlike the single lookup, the stored value is parsed with Long.parseLong and no
            // fallback, so a non-numeric value throws NumberFormatException and a zero is kept.
            ids.put(mid, Long.parseLong(keyValues.get(key)));
        }
        for (String mid : noMappingMids) {
            // Directly mapped mids are converted with Util.convertLong, the same conversion used
            // for the cutoff check.
            ids.put(mid, Util.convertLong(mid));
        }

        return ids;
    }

}
