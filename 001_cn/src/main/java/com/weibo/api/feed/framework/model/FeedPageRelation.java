/*
 * Serializable holder for a single long array, pages, which the setter stores and the getter
 * returns by reference, with no copying or checks.
 */
package com.weibo.api.feed.framework.model;

import java.io.Serializable;

/**
 * 组时间线feed过滤所需要的信息
 * 
 */
public class FeedPageRelation implements Serializable{
    private static final long serialVersionUID = -3163948707663464390L;
    
    private long[] pages;

    public long[] getPages() {
        return pages;
    }

    public void setPages(long[] pages) {
        this.pages = pages;
    }


}
