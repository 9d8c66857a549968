/*
 * Contract for a material configuration cache: reload it, read the full list, look up by message
 * type, and get the double-flow types.
 */
package com.weibo.api.materialconfig;

import com.weibo.api.materialconfig.beans.MaterialConfig;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface MaterialConfigShop {
    List<MaterialConfig> refreshMaterialConfigs();
    List<MaterialConfig> getMaterialConfigs();
    boolean isConfigMaterial(int messageType);
    MaterialConfig getConfigOfType(int messageType);
    String getDoubleFlowTypes();
}
