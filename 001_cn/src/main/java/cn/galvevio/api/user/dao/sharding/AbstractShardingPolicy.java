/*
 * Holds the sharding settings (database name prefix, database count, table count) and a map from
 * database name to JdbcTemplate, all filled in through the setters. It resolves a JdbcTemplate
 * either from a name directly or from an id through getDBName, which a subclass supplies. The
 * setters must run before any lookup: with jtsMap still null, both lookups throw
 * NullPointerException, and a name absent from the map gives IllegalArgumentException.
 */
package cn.galvevio.api.user.dao.sharding;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.Map;

public abstract class AbstractShardingPolicy implements ShardingPolicy {

    /**
     * user 数据库前缀
     */
    protected String shardDBPrefix;

    /**
     * user库的数量
     */
    protected int shardDBCount;

    /**
     * user表的数量
     */
    protected int shardTableCount;

    /**
     * 库名到JdbcTemplate的映射
     */
    protected Map<String, JdbcTemplate> jtsMap;

    /**
     * 根据库名获取JdbcTemplate
     */
    public JdbcTemplate getJdbcTemplateByName(String dbname) {
        // The key must match exactly a name configured in jtsMap; no fallback or default template
        // exists.
        final JdbcTemplate jt = jtsMap.get(dbname);
        if (null != jt) {
            return jt;
        }
        throw new IllegalArgumentException("Bad dbhost in ClusterDatabases.getIdxJdbcTemplate, dbname=" + dbname);
    }

    /**
     * 根据用户的id获取JdbcTemplate
     */
    public JdbcTemplate getJdbcTemplateById(long id) {

        // getDBName comes from the subclass, so the names it builds from shardDBPrefix must be the
        // same strings used as keys in jtsMap, or every id lookup fails here.
        String dbname = getDBName(id);
        final JdbcTemplate jt = jtsMap.get(dbname);
        if (null != jt) {
            return jt;
        }
        // The message shows the derived name, which helps when a prefix does not match the map
        // keys.
        throw new IllegalArgumentException("Bad dbhost in ClusterDatabases.getIdxJdbcTemplate, dbname=" + dbname);
    }

    /**
     * @return the shardDBPrefix
     */
    public String getShardDBPrefix() {
        return shardDBPrefix;
    }

    /**
     * @param shardDBPrefix
     *            the shardDBPrefix to set
     */
    public void setShardDBPrefix(String shardDBPrefix) {
        this.shardDBPrefix = shardDBPrefix;
    }

    /**
     * @return the shardDBCount
     */
    public int getShardDBCount() {
        return shardDBCount;
    }

    /**
     * @param shardDBCount
     *            the shardDBCount to set
     */
    public void setShardDBCount(int shardDBCount) {
        this.shardDBCount = shardDBCount;
    }

    /**
     * @return the shardTableCount
     */
    public int getShardTableCount() {
        return shardTableCount;
    }

    /**
     * @param shardTableCount
     *            the shardTableCount to set
     */
    public void setShardTableCount(int shardTableCount) {
        this.shardTableCount = shardTableCount;
    }
    

    /**
     * @return the jtsMap
     */
    public Map<String, JdbcTemplate> getJtsMap() {
        return jtsMap;
    }

    public void setJtsMap(Map<String, JdbcTemplate> jtsMap) {
        this.jtsMap = jtsMap;
    }
    
}
