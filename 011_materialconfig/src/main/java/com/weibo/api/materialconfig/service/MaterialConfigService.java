package com.weibo.api.materialconfig.service;

import com.weibo.api.materialconfig.beans.MaterialConfig;
import com.weibo.api.materialconfig.beans.MaterialConfigPage;

import java.util.List;

/**
 * Each config is keyed by the pair messageType and messageSubType; vip and black lists are kept in
 * storage under the same key, not in the DAO row.
 */
public interface MaterialConfigService {

    /**
     * 删除所有配置
     *
     * @return 删除是否成功
     */
    boolean deleteAllMaterialConfig();

    /**
     * 删除指定配置
     *
     * @return 删除是否成功
     */
    boolean deleteByType(int messageType, int messageSubType);

    /**
     * 添加配置
     *
     * @param materialConfig 商品配置
     * @return 添加是否成功
     */
    boolean addMaterialConfig(MaterialConfig materialConfig);

    /**
     * 修改商品
     *
     * @param materialConfig 商品配置
     * @return 修改是否成功
     */
    boolean updateMaterialConfig(MaterialConfig materialConfig);

    /**
     * 查询vip-white-list
     *
     * @param materialConfig 物料type
     * @return List<Long>
     */
    List<Long> queryVipList(MaterialConfig materialConfig);

    /**
     * 查询black-list
     *
     * @param materialConfig 物料type
     * @return List<Long>
     */
    List<Long> queryBlackList(MaterialConfig materialConfig);

    /**
     * 查询
     *
     * @return 商品配置集合
     */
    List<MaterialConfig> queryAllMaterialConfigs();

    /**
     * 分页查询
     *
     * @return 商品配置分页
     */
    MaterialConfigPage queryMaterialConfigs(long page);

    /**
     * 按类型查询
     *
     * @return 商品配置
     */
    MaterialConfig queryMaterialConfigByKey(int messageType, int messageSubType);
}
