package com.weibo.api.materialconfig.beans;

import lombok.Data;

import java.util.List;

/**
 * One page of material configs, with the page number and the total count of pages.
 */
@Data
public class MaterialConfigPage {
    private long currentPage;
    /**
     * A count of pages, not of configs.
     */
    private long totalPage;
    /**
     * Only the configs of currentPage.
     */
    private List<MaterialConfig> materialConfigList;
}
