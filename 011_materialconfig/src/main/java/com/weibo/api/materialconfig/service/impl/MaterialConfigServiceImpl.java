/*
 * Manages material configs with the DAO as the stored record and MaterialConfigStorage as a cache
 * of the full config list plus vip and black uid lists keyed by message type and subtype. Writes
 * go to the DAO first. On success the cached config list is cleared. For add and update, the uid
 * lists are also handed to storage and the cache is refilled through queryAllMaterialConfigs.
 * Deletes remove the uid lists before the DAO row, whatever the DAO result. Every read path runs
 * fillNotMetaFields, which attaches both uid lists from storage because they are not database
 * fields.
 */
package com.weibo.api.materialconfig.service.impl;

import com.weibo.api.materialconfig.beans.MaterialConfig;
import com.weibo.api.materialconfig.beans.MaterialConfigPage;
import com.weibo.api.materialconfig.dao.MaterialConfigDao;
import com.weibo.api.materialconfig.service.MaterialConfigService;
import com.weibo.api.materialconfig.storage.MaterialConfigStorage;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaterialConfigServiceImpl implements MaterialConfigService {

    /**
     * Page size, used both to count pages and to compute the offset in queryMaterialConfigs.
     */
    private final static int PER_PAGE_COUNT = 10;

    @Autowired
    private MaterialConfigDao materialConfigDao;
    @Autowired
    private MaterialConfigStorage materialConfigStorage;

    @Override
    public boolean deleteAllMaterialConfig() {
        // The configs are read first, from cache or DAO, so their uid lists can be removed while
        // their type keys are still known.
        List<MaterialConfig> materialConfigs = queryAllMaterialConfigs();
        materialConfigStorage.deleteAllMaterialVipList(materialConfigs);
        materialConfigStorage.deleteAllMaterialBlackList(materialConfigs);

        boolean result = materialConfigDao.deleteAllMaterialConfig();
        if (result) {
            // Only a successful delete clears the cached config list; the uid lists were removed
            // before the DAO call either way.
            materialConfigStorage.cleanMaterialConfigs();
        }

        return result;
    }

    @Override
    public boolean deleteByType(int messageType, int messageSubType) {
        // The config is looked up first so its lists can be removed before the row goes; if no row
        // matches, there is nothing to delete and false is returned.
        MaterialConfig materialConfig = queryMaterialConfigByKey(messageType, messageSubType);
        if (materialConfig == null) {
            return false;
        }
        materialConfigStorage.deleteMaterialVipList(materialConfig);
        materialConfigStorage.deleteMaterialBlackList(materialConfig);

        boolean result = materialConfigDao.deleteMaterialConfig(materialConfig);
        if (result) {
            materialConfigStorage.cleanMaterialConfigs();
        }

        return result;
    }

    @Override
    public boolean addMaterialConfig(MaterialConfig materialConfig) {
        // A createTime of 0 marks an unstamped config, so both times are set. Otherwise the given
        // createTime is kept and only updateTime is refreshed. The two clock reads can differ by a
        // millisecond.
        if (materialConfig.getCreateTime() == 0) {
            materialConfig.setCreateTime(System.currentTimeMillis());
            materialConfig.setUpdateTime(System.currentTimeMillis());
        } else {
            materialConfig.setUpdateTime(System.currentTimeMillis());
        }

        boolean result = materialConfigDao.addMaterialConfig(materialConfig);
        if (result) {
            // Storage is touched only after the DAO insert reports success.
            clearAndSetMaterialLists(materialConfig);
        }

        return result;
    }

    @Override
    public boolean updateMaterialConfig(MaterialConfig materialConfig) {

        materialConfig.setUpdateTime(System.currentTimeMillis());

        boolean result = materialConfigDao.updateMaterialConfig(materialConfig);
        if (result) {
            clearAndSetMaterialLists(materialConfig);
        }

        return result;
    }

    @Override
    public List<Long> queryVipList(MaterialConfig materialConfig) {
        return materialConfigStorage.getMaterialVipList(materialConfig.getMessageType(), materialConfig.getMessageSubType());
    }

    @Override
    public List<Long> queryBlackList(MaterialConfig materialConfig) {
        return materialConfigStorage.getMaterialBlackList(materialConfig.getMessageType(), materialConfig.getMessageSubType());
    }

    /**
     * 清空redis中缓存的配置,更新该配置的vip名单和屏蔽名单并重新加载配置
     *
     * @param materialConfig 商品配置
     */
    private void clearAndSetMaterialLists(MaterialConfig materialConfig) {
        // Order matters. The cached list is cleared first and the config's lists go to storage.
        // Then queryAllMaterialConfigs finds the cache empty, reloads it from the DAO and fills in
        // the new lists.
        materialConfigStorage.cleanMaterialConfigs();
        materialConfigStorage.checkAddOrUpdateMaterialLists(materialConfig);
        // The result is discarded; the call only repopulates the cache.
        queryAllMaterialConfigs();
    }

    @Override
    public List<MaterialConfig> queryAllMaterialConfigs() {
        List<MaterialConfig> materialConfigs = materialConfigStorage.queryMaterialConfigs();
        // A null or empty cache falls back to the DAO. The DAO result is cached only when it is
        // non-empty, so an empty table goes to the DAO on every call.
        if (CollectionUtils.isEmpty(materialConfigs)) {
            materialConfigs = materialConfigDao.queryAllMaterialConfigs();
            if (CollectionUtils.isNotEmpty(materialConfigs)) {
                materialConfigStorage.addMaterialConfigs(materialConfigs);
            }
        }
        fillNotMetaFields(materialConfigs);
        return materialConfigs;
    }

    @Override
    public MaterialConfigPage queryMaterialConfigs(long page) {
        // 1.获取总页数
        MaterialConfigPage materialConfigPage = new MaterialConfigPage();
        int counts;
        counts = materialConfigDao.queryAllMaterialConfigsCount();
        // Example: 23 rows gives 2.3, and ceil rounds it up to 3 pages; 0 rows gives 0 pages.
        long pages = Math.round(Math.ceil(counts * 1.0 / PER_PAGE_COUNT));

        // 2.获取对应页数的商品
        long offset = PER_PAGE_COUNT * (page - 1);
        // page is 1-based: page 3 gives offset 20 with limit 10. page is not checked against
        // pages, so a page past the end returns whatever the DAO yields for that offset.
        List<MaterialConfig> materialConfigs = materialConfigDao.queryMaterialConfigs(offset, PER_PAGE_COUNT);
        fillNotMetaFields(materialConfigs);

        materialConfigPage.setMaterialConfigList(materialConfigs);
        materialConfigPage.setTotalPage(pages);
        materialConfigPage.setCurrentPage(page);
        return materialConfigPage;
    }

    @Override
    public MaterialConfig queryMaterialConfigByKey(int messageType, int messageSubType) {
        MaterialConfig materialConfig = materialConfigDao.queryMaterialConfigByKey(messageType, messageSubType);
        // A missing config returns null without any storage reads.
        if (materialConfig != null) {
            fillNotMetaFields(materialConfig);
        }
        return materialConfig;
    }

    /**
     * 补充非数据库字段
     * @param materialConfigs List<MaterialConfig>
     */
    private void fillNotMetaFields(List<MaterialConfig> materialConfigs) {
        for (MaterialConfig materialConfig: materialConfigs) {
            fillNotMetaFields(materialConfig);
        }
    }

    private void fillNotMetaFields(MaterialConfig materialConfig) {
        // Each config costs two storage reads, so filling a list of n configs makes 2n calls.
        List<Long> vipList = materialConfigStorage.getMaterialVipList(materialConfig.getMessageType(), materialConfig.getMessageSubType());
        materialConfig.setVipWhiteListUids(vipList);
        List<Long> blackList = materialConfigStorage.getMaterialBlackList(materialConfig.getMessageType(), materialConfig.getMessageSubType());
        materialConfig.setBlackListUids(blackList);
    }
}
