package cn.galvevio.api.user.dao.sharding;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

/**
 * Resolves an id to its database, table suffix, table names and JdbcTemplate; every name for one
 * id comes from the same DB bucket.
 */
public interface ShardingPolicy {

    public String getDBName(long id);

    /**
     * The suffix holds both the DB digit and the table digit, so it is unique across databases,
     * not just within one.
     */
    public String getTableSuffix(long id);

    public JdbcTemplate getJdbcTemplateById(long id);
    
    public JdbcTemplate getJdbcTemplateByName(String dbname);

    public String getTableName(long uid);

    public String getTableNameByNid(long nid);

    /**
     * 用于获取用户持有任务的tableName.
     */
    public String getUUTaskTableNameByUid(long uid);
    
    /**
     * get the table name of user operating records. 
     */
    public String getUOpTableNameByUid(long uid);
    
    /**
     * get the table name for ignoring input record
     */
    public String getUIgnoreInputTableNameByUid(long uid);
    
    public String getUserBehavTableNameByUid(long uid);

}
