package com.weibo.api.materialconfig.dao;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

/**
 * Where one id lives: its shard database, its table there, and the JdbcTemplate serving that
 * database.
 */
public class DBInfo {
    private String dbName;
    private String tableName;
    /**
     * Must be the template of dbName's database; the three fields describe one location together.
     */
    private JdbcTemplate jt;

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

    public JdbcTemplate getJt() {
        return jt;
    }

    public void setJt(JdbcTemplate jt) {
        this.jt = jt;
    }
}
