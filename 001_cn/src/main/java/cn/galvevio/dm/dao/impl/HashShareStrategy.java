/*
 * Maps an id to a database name and a table suffix from one hash of the id, so ids with equal
 * hashes share a table.
 */
package cn.galvevio.dm.dao.impl;

import cn.galvevio.api.commons.util.ApiUtil;

public class HashShareStrategy extends AbstractShareStrategy {

    private int splitCount;

    @Override
    public String getTableSuffix(long id) {
        // With shareDBCount 16 and a hash of 35, the suffix is 35 / 16 + 1 = 3 and the database is
        // the prefix plus 35 % 16 + 1 = 4.
        long hash = ApiUtil.getHash4split(id,splitCount);
        return String.valueOf((hash / shareDBCount) + 1);
    }

    @Override
    public String getDBName(long id) {
        // With one database, the name is the bare prefix and the suffix is hash + 1.
        if(shareDBCount == 1){
            return shareDBPrefix;
        }
        long hash = ApiUtil.getHash4split(id,splitCount);
        return shareDBPrefix + (hash % shareDBCount + 1);
    }

    public void setSplitCount(int splitCount) {
        this.splitCount = splitCount;
    }

    public static void main(String[] args) {
        long uid = 3908560649L;
        long hash = ApiUtil.getHash4split(uid, 8192);
        String dbName = String.valueOf(hash % 16 + 1);
        String tableName = String.valueOf(hash / 16 + 1);
        System.out.println("dbname:" + dbName);
        System.out.println("tablename:" + tableName);
    }
}
