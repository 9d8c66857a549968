/*
 * Maps an id to a shard database, table and JdbcTemplate. getDBInfo hashes the id via Util.crc32,
 * getDBInfoByHash splits the result into database and table indexes, and getContainerIdx picks
 * which template serves that database. All setters must be called before the first lookup.
 */
package com.weibo.api.materialconfig.dao;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.weibo.api.materialconfig.utils.Util;

import java.util.List;

public class JdbcTemplates {
    private List<JdbcTemplate> jts;
    private int shardDBCount;
    private int shardTableCountPerDB;
    private String shardDBPrefix;
    private String shardTablePrefix;

    public void setJts(List<JdbcTemplate> jts) {
        this.jts = jts;
    }

    public void setShardDBCount(int shardDBCount) {
        this.shardDBCount = shardDBCount;
    }

    public void setShardTableCountPerDB(int shardTableCountPerDB) {
        this.shardTableCountPerDB = shardTableCountPerDB;
    }

    public void setShardDBPrefix(String shardDBPrefix) {
        this.shardDBPrefix = shardDBPrefix;
    }

    public void setShardTablePrefix(String shardTablePrefix) {
        this.shardTablePrefix = shardTablePrefix;
    }

    public int getShardDBCount() {
        return shardDBCount;
    }

    public int getShardTableCountPerDB() {
        return shardTableCountPerDB;
    }

    /**
     * For non-negative input this equals childIdx / childCountPerContainer; for example, index 5
     * with 4 per container gives 1.
     */
    private int getContainerIdx(int childIdx, int childCountPerContainer) {
        int containerIdx = 0;
        int curMaxChildIdx = childCountPerContainer - 1;
        while (childIdx > curMaxChildIdx) {
            containerIdx++;
            curMaxChildIdx += childCountPerContainer;
        }
        return containerIdx;
    }

    public DBInfo getDBInfo(long id) {
        long h = Math.abs(Util.crc32(Util.long2bytes(id)));
        return getDBInfoByHash(h);
    }

    private DBInfo getDBInfoByHash(long hash) {
        DBInfo info = new DBInfo();
        // With 4 databases of 8 tables each, hash 45 gives range 13, database 1 and table 3. With
        // two templates there are 2 databases per template, so database 1 lands on template 0.
        int range = (int) (hash % (shardDBCount * shardTableCountPerDB));
        int dbIdx = range % shardDBCount;
        int tableIdx = range / shardDBCount;
        int dbCountPerJt = shardDBCount / jts.size();
        int jtIdx = getContainerIdx(dbIdx, dbCountPerJt);
        info.setDbName(shardDBPrefix + dbIdx);
        info.setTableName(shardTablePrefix + tableIdx);
        info.setJt(jts.get(jtIdx));
        return info;
    }
}
