/*
 * Holds a uid with its hit count; compareTo orders larger counts first, so Collections.sort yields
 * a descending list.
 */
package com.weibo.api.commons.monitor.pojo;

public class HotCompare implements Comparable {
    private String uid;
    private int useNum;

    public HotCompare(String uid, int useNum) {
        this.uid = uid;
        this.useNum = useNum;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getUseNum() {
        return useNum;
    }

    public void setUseNum(int useNum) {
        this.useNum = useNum;
    }

    /**
     * 降序排序
     *
     * @param o
     * @return
     */
    @Override
    public int compareTo(Object o) {
        // Example: this=7 and other=3 gives 3-7=-4, so 7 sorts before 3.
        return ((HotCompare) o).getUseNum() - this.useNum;
    }
}
