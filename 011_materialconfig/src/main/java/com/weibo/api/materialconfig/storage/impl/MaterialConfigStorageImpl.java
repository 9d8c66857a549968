/*
 * Stores material configuration in Redis through the client qualified as materialConfigRedis. The
 * full config list lives as one JSON array string under a single key; addMaterialConfigs writes it
 * whole and queryMaterialConfigs parses it back. Each config's VIP list and black list are stored
 * as comma-joined uid strings under keys built from a prefix, messageType and messageSubType.
 * Writers, deleters and getters build the same key for the same type pair, so they all address one
 * entry per list kind and type pair.
 */
package com.weibo.api.materialconfig.storage.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.weibo.api.materialconfig.beans.MaterialConfig;
import com.weibo.api.materialconfig.storage.MaterialConfigStorage;
import com.weibo.api.materialconfig.storage.RedisClient;
import com.weibo.api.materialconfig.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

@Repository
public class MaterialConfigStorageImpl implements MaterialConfigStorage {

    private final static Logger logger = LoggerFactory.getLogger(MaterialConfigStorageImpl.class);

    /**
     * Single key holding the whole config list as a JSON array string.
     */
    private final static String MATERIAL_CONFIG_KEY = "key_material_config";
    /**
     * List keys are a prefix followed by messageType_messageSubType; for example, type 3 and
     * subtype 1 give key_vip_list_type_3_1.
     */
    private final static String VIP_LIST_KEY_PRE = "key_vip_list_type_";
    private final static String BLACK_LIST_KEY_PRE = "key_black_list_type_";

    @Autowired
    @Qualifier("materialConfigRedis")
    private RedisClient jedisClient;

    @Override
    public List<MaterialConfig> queryMaterialConfigs() {
        List<MaterialConfig> materialConfigList = new ArrayList<MaterialConfig>();
        try {
            String result = jedisClient.get(MATERIAL_CONFIG_KEY);
            if (Strings.isNotEmpty(result)) {
                JSONArray jsonArray = JSONArray.parseArray(result);
                if (CollectionUtils.isNotEmpty(jsonArray)) {
                    for (Object object : jsonArray) {
                        // Each element is cast to JSONObject; a non-object element throws
                        // ClassCastException, which the catch below absorbs.
                        MaterialConfig materialConfig = MaterialConfig.parseFromJSONObject((JSONObject) object);
                        materialConfigList.add(materialConfig);
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("queryMaterialConfigs with error!", e);
        }

        return materialConfigList;
    }

    @Override
    public void cleanMaterialConfigs() {
        jedisClient.del(MATERIAL_CONFIG_KEY);
    }

    @Override
    public void addMaterialConfigs(List<MaterialConfig> materialConfigList) {
        JSONArray jsonArray = new JSONArray();
        for (MaterialConfig materialConfig : materialConfigList) {
            jsonArray.add(materialConfig.toJsonObject());
        }
        jedisClient.set(MATERIAL_CONFIG_KEY, jsonArray.toJSONString());
    }

    @Override
    public void checkAddOrUpdateMaterialLists(MaterialConfig materialConfig) {
        List<Long> vipWhiteListUids = materialConfig.getVipWhiteListUids();
        addListToRedis(materialConfig, vipWhiteListUids, VIP_LIST_KEY_PRE);
        List<Long> blackListUids = materialConfig.getBlackListUids();
        addListToRedis(materialConfig, blackListUids, BLACK_LIST_KEY_PRE);
    }

    private void addListToRedis(MaterialConfig materialConfig, List<Long> listUids, String keyPrefix) {
        // A null list skips the write and leaves any earlier value under the key, while an empty
        // list stores an empty string. For example, uids [1001, 1002] are stored as "1001,1002". A
        // null messageType or messageSubType throws NullPointerException when unboxed into
        // genListKey's int parameters.
        if (listUids != null) {
            Integer messageType = materialConfig.getMessageType();
            Integer messageSubType = materialConfig.getMessageSubType();
            String listKey = genListKey(messageType, messageSubType,keyPrefix);
            String listStr = Joiner.on(",").join(listUids);
            jedisClient.set(listKey, listStr);
            logger.info("addListToRedis, messageType:{}, messageSubType:{}, listKey:{}, listStr:{}",
                    messageType, messageSubType, listKey, listStr);
        }
    }

    @Override
    public void deleteAllMaterialVipList(List<MaterialConfig> materialConfigs) {
        // One del per config; configs sharing a type pair hit the same key twice, and a del on a
        // key already gone just removes nothing.
        for (MaterialConfig config : materialConfigs) {
            deleteMaterialVipList(config);
        }
    }

    @Override
    public void deleteAllMaterialBlackList(List<MaterialConfig> materialConfigs) {
        for (MaterialConfig config : materialConfigs) {
            deleteMaterialBlackList(config);
        }
    }


    @Override
    public void deleteMaterialVipList(MaterialConfig materialConfig) {
        String key = genVipListKey(materialConfig.getMessageType(), materialConfig.getMessageSubType());
        jedisClient.del(key);
        logger.info("deleteMaterialVipList key={}", key);
    }

    @Override
    public void deleteMaterialBlackList(MaterialConfig materialConfig) {
        String key = genBlackListKey(materialConfig.getMessageType(), materialConfig.getMessageSubType());
        jedisClient.del(key);
        logger.info("deleteMaterialBlackList key={}", key);
    }


    @Override
    public List<Long> getMaterialVipList(int messageType, int messageSubType) {
        String vipListKey = genVipListKey(messageType, messageSubType);
        return getListFromKey(vipListKey);
    }

    @Override
    public List<Long> getMaterialBlackList(int messageType, int messageSubType) {
        String blackListKey = genBlackListKey(messageType, messageSubType);
        return getListFromKey(blackListKey);
    }

    private String genVipListKey(int messageType, int messageSubType) {
        // Must produce the same text as genListKey with VIP_LIST_KEY_PRE, otherwise getters and
        // deletes would miss lists written by addListToRedis.
        return VIP_LIST_KEY_PRE + messageType + "_" + messageSubType;
    }

    private String genBlackListKey(int messageType, int messageSubType) {
        return BLACK_LIST_KEY_PRE + messageType + "_" + messageSubType;
    }

    private String genListKey(int messageType, int messageSubType, String keyPrefix) {
        return keyPrefix + messageType + "_" + messageSubType;
    }

    private List<Long> getListFromKey(String key) {
        // The raw stored string is passed to Util.str2LongList as is, so that method's handling of
        // a missing or empty value decides the result.
        String listStr = jedisClient.get(key);
        return Util.str2LongList(listStr);
    }
}
