/*
 * Maps an id to a database name and to table names using ApiUtil.getHash4split against the
 * configured database and table counts. Each hash becomes its last hex digit. Table names join the
 * database name, a table kind and the suffix.
 */
package cn.galvevio.api.user.dao.sharding;

import cn.galvevio.api.commons.util.ApiUtil;

public class NewUserShardingPolicy extends AbstractShardingPolicy {

    public String getDBName(long id) {

        // Only the last hex digit is kept, so a hash of 26 gives "1a", then "a", and the result is
        // shardDBPrefix + "a".
        int dbHash = ApiUtil.getHash4split(id, shardDBCount);
        String hex = Long.toHexString(dbHash);
        if (hex.length() > 1) {

            hex = hex.charAt(hex.length() - 1) + "";

        }
        return shardDBPrefix + hex;
    }

    public String getTableSuffix(long id) {

        // This repeats getDBName's digit so that the suffix starts with the same character as the
        // database name.
        int dbHash = ApiUtil.getHash4split(id, shardDBCount);
        String dbhex = Long.toHexString(dbHash);
        if (dbhex.length() > 1) {

            dbhex = dbhex.charAt(dbhex.length() - 1) + "";

        }

        int tbHash = ApiUtil.getHash4split(id, shardTableCount);
        String tbhex = Long.toHexString(tbHash);
        if (tbhex.length() > 1) {

            tbhex = tbhex.charAt(tbhex.length() - 1) + "";

        }

        // With a database hash of 3 and a table hash of 11 the suffix is "3b", so getTableName
        // returns shardDBPrefix + "3.user_3b".
        return dbhex + tbhex;

    }

    public String getTableName(long id) {

        String tbname = getDBName(id) + ".user_" + getTableSuffix(id);

        return tbname;
    }

    @Override
    public String getTableNameByNid(long nid) {
        String tbname = getDBName(nid) + ".objectuser_" + getTableSuffix(nid);

        return tbname;
    }

    /**
     * 用于获取用户持有任务的tableName.
     */
    @Override
    public String getUUTaskTableNameByUid(long uid) {
        return String.format("%s.uutask_%s", getDBName(uid),
                getTableSuffix(uid));
    }
    
    /**
     * 用于获取用户操作记录tableName.
     */
    @Override
    public String getUOpTableNameByUid(long uid) {
        return String.format("%s.oprecord_%s", getDBName(uid),
                getTableSuffix(uid));
    }

    /**
     * uinput的table name
     */
    @Override
    public String getUIgnoreInputTableNameByUid(long uid) {
        // ignore_record and user_behavior use no suffix, so each database holds one such table for
        // all of its ids.
        return String.format("%s.ignore_record", getDBName(uid));
    }

    @Override
    public String getUserBehavTableNameByUid(long uid) {
      return String.format("%s.user_behavior", getDBName(uid));
    }

}
