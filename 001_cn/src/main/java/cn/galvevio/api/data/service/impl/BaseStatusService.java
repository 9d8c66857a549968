/*
 * Resolves between status or comment ids and their mids, either directly or through a key-value
 * mapping store. A subclass must first call setStorageProxyFactory, which fills every storage
 * field from one factory. The lookup methods here read only mappingStorage. For the status and
 * comment mapping types, a UuidHelper check decides whether an id or mid maps to itself, and only
 * the rest become cache keys that are fetched from the store. The batch methods merge the fetched
 * pairs with the self-mapped ones into one result map.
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

    protected StatusContentService statusContentService;

    protected StorageProxy<String> mappingStorage;
    protected StorageProxy<VectorItem> vector0StorageProxy;
    protected StorageProxy<VectorItem> vector3StorageProxy;
    protected StorageProxy<VectorItem> attitudeVectorStorageProxy;
    protected StorageProxy<byte[]> commentContentStorageProxy;
    protected StorageProxy<byte[]> attitudeContentStorageProxy;

    /**
     * Must run before any lookup method, because until then mappingStorage is null and any lookup
     * that reaches the store throws NullPointerException. Note that commentContentStorageProxy is
     * filled from the factory's content2 proxy.
     */
    public void setStorageProxyFactory(StorageProxyFactory storageProxyFactory) {
        mappingStorage = storageProxyFactory.getMappingStorageProxy();
        vector0StorageProxy = storageProxyFactory.getVector0StorageProxy();
        vector3StorageProxy = storageProxyFactory.getVector3StorageProxy();
        attitudeVectorStorageProxy = storageProxyFactory.getAttitudeVectorStorageProxy();
        commentContentStorageProxy = storageProxyFactory.getContent2StorageProxy();
        attitudeContentStorageProxy = storageProxyFactory.getAttitudeContentStorageProxy();
    }

    /**
     * An id that UuidHelper marks for the matching status or comment type is returned as its own
     * string. Any other id, and every id for other types, is read from mappingStorage under its
     * cache key.
     */
    protected String getBaseStatusMidById(long id, StorageAble.Type storeType) {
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
        List<Long> noMappingIds = new ArrayList<>();
        List<Long> mappingIds = new ArrayList<>();
        // Splits ids into self-mapped ones and ones that need a store lookup. For any other
        // storeType the caller's list is used as is, and nothing is self-mapped.
        if (StorageAble.Type.mapping_id_mid_status == storeType) {
            for (long id : ids) {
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
            keys[i] = StorageAble.getCacheKey(mappingIds.get(i).longValue(), storeType);
        }
        Map<String, String> keyValues = mappingStorage.getMulti(keys);
        Map<Long, String> mids = new HashMap<>(keyValues.size());
        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            // Each returned cache key is turned back into its id text with getSqlKey, and
            // Long.parseLong throws NumberFormatException if that text is not numeric.
            String id = StorageAble.getSqlKey(entry.getKey());
            mids.put(Long.parseLong(id), entry.getValue());
        }
        // Self-mapped ids are added last, so they replace a store entry for the same id. A
        // duplicate id in the input yields a single map entry.
        for (long id : noMappingIds) {
            mids.put(id, String.valueOf(id));
        }
        return mids;
    }

    /**
     * Self-mapped mids return their numeric value directly. Otherwise the stored id is converted
     * with a default of -1, and only a positive result is accepted; anything else is logged and
     * gives -1.
     */
    protected long getBaseStatusIdByMid(String mid, StorageAble.Type storeType) {
        long id = Util.convertLong(mid);
        if (StorageAble.Type.mapping_mid_id_status == storeType && UuidHelper.isUuidAfterUpdate(Util.convertLong(mid))) {
            return id;
        }
        if (StorageAble.Type.mapping_mid_id_comment == storeType && UuidHelper.isCommentMidAfterUpdate(id)) {
            return id;
        }
        String mStoreKey = StorageAble.getCacheKey(mid, storeType);
        String idStr = mappingStorage.get(mStoreKey);
        id = Util.convertLong(idStr, -1L);
        if (id > 0) {
            return id;
        }
        ApiLogger.info(new StringBuilder(32).append("Unexist baseStatus, type=").append(storeType).append(",mid=").append(mid));
        return -1;
    }

    protected Map<String, Long> getBaseStatusIdsByMids(List<String> mids, StorageAble.Type storeType) {
        List<String> noMappingMids = new ArrayList<>();
        List<String> mappingMids = new ArrayList<>();
        if (StorageAble.Type.mapping_mid_id_status == storeType) {
            for (String mid : mids) {
                if (UuidHelper.isUuidAfterUpdate(Util.convertLong(mid))) {
                    noMappingMids.add(mid);
                } else {
                    mappingMids.add(mid);
                }
            }
        } else if (StorageAble.Type.mapping_mid_id_comment == storeType) {
            for (String mid : mids) {
                if (UuidHelper.isCommentMidAfterUpdate(Util.convertLong(mid))) {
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
        Map<String, Long> ids = new HashMap<>(keyValues.size());
        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            String key = entry.getKey();
            String mid = StorageAble.getSqlKey(key);
            // Unlike the single lookup, stored ids here are read with Long.parseLong and are not
            // checked for being positive, so a non-numeric value throws NumberFormatException.
            ids.put(mid, Long.parseLong(keyValues.get(key)));
        }
        // Self-mapped mids go in last, keyed by the mid string and holding its Util.convertLong
        // value.
        for (String mid : noMappingMids) {
            ids.put(mid, Util.convertLong(mid));
        }
        return ids;
    }
}
