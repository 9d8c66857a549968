/*
 * Bounded list of IdObj plus a separately kept total count. The constructor, addAll and setLimit
 * trim the list to its last limit entries, while setIds and setTotalNum store their values
 * unchecked.
 */
package com.weibo.api.data.status.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * id-vector：ids最多保留limit个，超出时只保留末尾的limit个；
 * totalNum单独记录，addAll时累加，上限为1000。
 */
public class IdVector implements Serializable {
    private static final long  serialVersionUID = 1L;
    private int                limit;
    private int                totalNum;
    private List<IdObj>        ids;

    public static final int DEFAULT_VECTOR_LIMIT = 203;

    public IdVector(List<IdObj> ids, int totalNum, int limit) {
        this.ids = ids;
        this.totalNum = totalNum;
        this.limit = limit;
        checkLimit();
    }

    public IdVector(List<IdObj> ids, int totalNum) {
        this(ids, totalNum, DEFAULT_VECTOR_LIMIT);
    }
    
    /**
     * Appends to the current list, which must therefore be modifiable. For example, with limit
     * 203, holding 200 and adding 10 keeps the last 203, and a totalNum of 995 becomes 1000.
     */
    public void addAll(List<IdObj> ids) {
        this.ids.addAll(ids);
        this.totalNum = Math.min(totalNum + ids.size(), 1000);
        checkLimit();
    }
    
    
    /**
     * Trimming replaces ids with a new list of the kept entries, so it does not share storage with the earlier list.
     */
    private void checkLimit() {
        if (ids == null)
            return;
        // For example, 210 ids with limit 203 gives 7, so the first seven entries are dropped.
        int trunckSize = ids.size() - limit;
        if(trunckSize > 0)
            ids = new ArrayList<IdObj>(ids.subList(trunckSize, ids.size()));
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
        checkLimit();
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public List<IdObj> getIds() {
        return ids;
    }

    public void setIds(List<IdObj> ids) {
        this.ids = ids;
    }

}
