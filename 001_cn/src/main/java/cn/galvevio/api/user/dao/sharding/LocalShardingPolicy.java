/*
 * Keeps the inherited hashing but returns bare table names without the database prefix, for
 * example user_ followed by the two-character suffix.
 */
package cn.galvevio.api.user.dao.sharding;

public class LocalShardingPolicy extends NewUserShardingPolicy {

    public String getTableName(long id) {

        String tbname = "user_" + getTableSuffix(id);

        return tbname;
    }

    @Override
    public String getTableNameByNid(long nid) {
        String tbname = "objectuser_" + getTableSuffix(nid);

        return tbname;
    }
    
}
