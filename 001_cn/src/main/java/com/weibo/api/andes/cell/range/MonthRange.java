/*
 * Package-private pair of untyped minimum and maximum ids, set once by the constructor.
 */
package com.weibo.api.andes.cell.range;

class MonthRange {
    Object minId;
    Object maxId;

    public MonthRange(Object minId, Object maxId) {
        this.minId = minId;
        this.maxId = maxId;
    }
}
