/*
 * Keeps an in-memory copy of all material configurations, loaded once at startup through the
 * service and again whenever refreshMaterialConfigs is called. A load builds a message-type map
 * and a comma-joined string of double-flow types from the same rows, then swaps them into the
 * fields. An empty result or an exception leaves the previous copy in place. The getters only read
 * these fields and never touch storage.
 */
package com.weibo.api.materialconfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.weibo.api.materialconfig.beans.MaterialConfig;
import com.weibo.api.materialconfig.service.MaterialConfigService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("materialConfigShop")
public class MaterialConfigShopImpl implements MaterialConfigShop {

    private static final Logger log = LoggerFactory.getLogger(MaterialConfigShopImpl.class);

    @Autowired
    private MaterialConfigService materialConfigService;

    /**
     * Stays null until a load returns at least one row; doubleFlowTypes follows the same rule, so
     * both getters return null before that.
     */
    private List<MaterialConfig> materialConfigs;

    private Map<Integer, MaterialConfig> materialConfigsMap = Collections.emptyMap();
    private String doubleFlowTypes;

    /**
     * Runs after injection so the cache is filled before the bean is used; failures are only
     * logged, so startup goes on with empty state.
     */
    @PostConstruct
    public void initMaterialConfigs() {
        refreshMaterialConfigs();
    }

    @Override
    public List<MaterialConfig> refreshMaterialConfigs() {
        try {
            List<MaterialConfig> materialConfigs = materialConfigService.queryAllMaterialConfigs();
            if (CollectionUtils.isNotEmpty(materialConfigs)) {
                // Two rows sharing a type with different sub types keep the first in the map.
                Map<Integer, MaterialConfig> materialConfigsMap = materialConfigs.stream()
                        .collect(Collectors.toMap(MaterialConfig::getMessageType, materialConfig -> materialConfig,
                                (first, second) -> first));
                // The fields are replaced only after the map is fully built, so lookups never see
                // a half-filled map.
                this.materialConfigs = materialConfigs;
                this.doubleFlowTypes = calDoubleFlowTypes(materialConfigs);
                this.materialConfigsMap = materialConfigsMap;
            } else {
                log.warn("refreshMaterialConfigs bad smell, materialConfigService.queryAllMaterialConfigs return empty material, so not update local configs");
            }
        } catch (Exception e) {
            log.warn("refreshMaterialConfigs error, materialConfigs:{}", this.materialConfigs, e);
        }
        log.info("refreshMaterialConfigs, materialConfigs:{}", this.materialConfigs);
        // When this load was skipped or failed, this is the previous list, or null if no load has
        // succeeded.
        return this.materialConfigs;
    }

    /**
     * Builds the type string: for example, a row of type 5 with extension {"double_flow":true} and
     * a row of type 7 with false give "24,5". A row of type 24 flagged true adds 24 a second time.
     */
    private String calDoubleFlowTypes(List<MaterialConfig> materialConfigs) {
        List<String> doubleFlowTypeList = new ArrayList<>();
        // 24 默认为双流
        doubleFlowTypeList.add("24");
        if (CollectionUtils.isNotEmpty(materialConfigs)) {
            for (MaterialConfig config : materialConfigs) {
                String extensionStr = config.getExtension();
                if (StringUtils.isNotEmpty(extensionStr)) {
                    // Any parse or read failure is logged and that row is skipped, so one bad
                    // extension does not stop the rest.
                    try {
                        JSONObject extension = JSON.parseObject(extensionStr);
                        boolean doubleFlow = extension.getBoolean("double_flow");
                        if (doubleFlow) {
                            doubleFlowTypeList.add(Integer.toString(config.getMessageType()));
                        }
                    } catch (Exception e) {
                        log.warn("parse doubleFlow from extensionStr error, extensionStr:{}", extensionStr, e);
                    }
                }
            }
        }
        return String.join(",", doubleFlowTypeList);
    }

    @Override
    public List<MaterialConfig> getMaterialConfigs() {
        return this.materialConfigs;
    }

    @Override
    public boolean isConfigMaterial(int messageType) {
        // Answers false if no load has ever succeeded, since the map stays empty
        // until then.
        return this.materialConfigsMap.get(messageType) != null;
    }

    @Override
    public MaterialConfig getConfigOfType(int messageType) {
        return this.materialConfigsMap.get(messageType);
    }

    @Override
    public String getDoubleFlowTypes() {
        return this.doubleFlowTypes;
    }
}
