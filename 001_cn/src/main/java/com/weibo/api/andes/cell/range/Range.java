/*
 * Mutable holder for an id span, given as untyped minimum and maximum ids, along with the
 * JdbcTemplate, database name and table name it belongs to, plus a locNum count. The constructor
 * fills every field except locNum, which stays 0 until setLocNum is called; all setters assign
 * without checks.
 */
package com.weibo.api.andes.cell.range;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

@SuppressWarnings("all")
public class Range {
    private Object minId;
    private Object maxId;
    private JdbcTemplate jt;
    private String dbName;
    private String tableName;
    // 在此range内数组个数
    private int locNum;

    public Range(Object minId, Object maxId, JdbcTemplate jt, String dbName, String tableName) {
        this.minId = minId;
        this.maxId = maxId;
        this.jt = jt;
        this.dbName = dbName;
        this.tableName = tableName;
    }

    public Object getMinId() {
        return minId;
    }

    public void setMinId(Object minId) {
        this.minId = minId;
    }

    public Object getMaxId() {
        return maxId;
    }

    public void setMaxId(Object maxId) {
        this.maxId = maxId;
    }

    public JdbcTemplate getJt() {
        return jt;
    }

    public void setJt(JdbcTemplate jt) {
        this.jt = jt;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getLocNum() {
        return locNum;
    }

    /**
     * Accepts any int, including negatives; nothing in this class derives it from the id span.
     */
    public void setLocNum(int locNum) {
        this.locNum = locNum;
    }
}
