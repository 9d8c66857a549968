/*
 * Storage operations on material configurations, keyed by message type plus message sub type: bulk
 * and single delete, insert, update, count, full and paged reads, and lookup by key.
 */
package com.weibo.api.materialconfig.dao;

import com.weibo.api.materialconfig.beans.MaterialConfig;

import java.util.List;

public interface MaterialConfigDao {

    boolean deleteAllMaterialConfig();

    boolean deleteMaterialConfig(MaterialConfig materialConfig);

    boolean addMaterialConfig(MaterialConfig materialConfig);

    boolean updateMaterialConfig(MaterialConfig materialConfig);

    int queryAllMaterialConfigsCount();

    List<MaterialConfig> queryAllMaterialConfigs();

    List<MaterialConfig> queryMaterialConfigs(long offset, int count);

    MaterialConfig queryMaterialConfigByKey(int messageType, int messageSubType);
}
