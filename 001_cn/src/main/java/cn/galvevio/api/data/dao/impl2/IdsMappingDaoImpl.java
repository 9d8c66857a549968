/*
 * Translates post and comment IDs between API IDs and UUIDs using lookup tables split across
 * databases and tables. Each ID is hashed into a database hash and a table hash. These hashes pick
 * the JdbcTemplate, and they also fill the $db$ and $tsf$ placeholders in the SQL templates.
 * Single lookups run one query and fall back to the input ID. Batch lookups group IDs by shard and
 * run one IN query per group, all writing into one shared result map. The cluster supporter must
 * be injected through its setter before any lookup runs, because every query gets its template
 * from it.
 */
package cn.galvevio.api.data.dao.impl2;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.IdsMappingDao;
import cn.galvevio.api.data.dao.impl.MblogClusterDaoSupporter;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.DaoUtil.ShardDbTblHash;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * 微博及评论的ApiId与UUID对应关系DAO层实现类
 */
public class IdsMappingDaoImpl extends BaseDaoImpl implements IdsMappingDao {

    /* 获取微博的ApiId对应的UUID */
    private static String GET_STATUS_UUID_BY_APIID = "select uuid from $db$.apiid_uuid_index_$tsf$ where apiid = ?";

    /* 获取微博的UUID对应的ApiId */
    private static String GET_STATUS_APIID_BY_UUID = "select apiid from $db$.uuid_apiid_index_$tsf$ where uuid = ?";

    /* 批量获取微博的apiId到UUID的对应关系 */
    private static String GET_STATUS_UUIDS_BY_APIIDS = "select apiid,uuid from $db$.apiid_uuid_index_$tsf$ where apiid in ";

    /* 根据UUID批量获取ApiId */
    private static String GET_STATUS_APIIDS_BY_UUIDS = "select apiid,uuid from $db$.uuid_apiid_index_$tsf$ where uuid in ";

    /* 获取评论的ApiId对应的UUID */
    private static String GET_COMMENT_UUID_BY_APIID = "select uuid from $db$.apiid_uuid_index_$tsf$ where apiid = ?";

    /* 获取评论的UUID对应的ApiId */
    private static String GET_COMMENT_APIID_BY_UUID = "select apiid from $db$.uuid_apiid_index_$tsf$ where uuid = ?";

    /* 批量获取评论的apiId到UUID的对应关系 */
    private static String GET_COMMENT_UUIDS_BY_APIIDS = "select apiid,uuid from $db$.apiid_uuid_index_$tsf$ where apiid in ";

    /* 根据UUID批量获取ApiId */
    private static String GET_COMMENT_APIIDS_BY_UUIDS = "select apiid,uuid from $db$.uuid_apiid_index_$tsf$ where uuid in ";

    /**
     * Database name prefix for post mappings; getStatusDbName appends the database hash to it.
     */
    private static final String STATUS_IDS_MAPPING_DB_PREFIX = "status_index_";

    /**
     * Database name prefix for comment mappings. The comment SQL templates have the same text as
     * the post ones, so this prefix alone sends a query to the comment databases.
     */
    private static final String COMMENT_IDS_MAPPING_DB_PREFIX = "cmt_index_";

    /**
     * Source of the JdbcTemplate for each database hash. It stays null until
     * setClusterDaoSupporter is called, and every lookup reads it through getIdsMappingJt.
     */
    protected MblogClusterDaoSupporter clusterDaoSupporter;

    /**
     * Returns the UUID stored for a post API ID. If the ID is below 1 or has no row, it returns
     * the API ID itself, so callers cannot tell a hit from a miss by the type of value.
     */
    @Override
    public Long getStatusUuidByApiId(final Long apiId) {
        // IDs of zero or less skip the database and are returned unchanged after a warning.
        if (apiId < 1) {
            ApiLogger
                    .warn(new StringBuilder(128)
                            .append("getStatusUuidByApiId failed, invalid apiId, " + "id=").append(apiId));
            return apiId;
        }
        // The same ID always gives the same hash pair, so the lookup goes to the one database and
        // table that can hold its row.
        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(apiId);
        String sql = buildSqlForStatusTbl(GET_STATUS_UUID_BY_APIID, shardHash);
        // The extractor reads only the first row. When the result set is empty, it returns the
        // captured apiId instead of null.
        return getIdsMappingJt(shardHash.getDbHash()).query(sql, new Long[] { apiId }, new ResultSetExtractor<Long>() {

            public Long extractData(ResultSet rs) throws SQLException,
                    DataAccessException {
                if (rs.next()) {
                    return rs.getLong("uuid");
                }
                return apiId;
            }
        });
    }

    /**
     * This is the reverse of getStatusUuidByApiId. It queries the uuid-keyed table, sharded by the
     * UUID's own hash, and returns the UUID when the ID is invalid or has no row.
     */
    @Override
    public Long getStatusApiIdByUuid(final Long uuid) {
        if (uuid < 1) {
            ApiLogger
                    .warn(new StringBuilder(128)
                            .append("getStatusApiIdByUuid failed, invalid uuid, " + "id=").append(uuid));
            return uuid;
        }
        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uuid);
        String sql = buildSqlForStatusTbl(GET_STATUS_APIID_BY_UUID, shardHash);
        return getIdsMappingJt(shardHash.getDbHash()).query(sql, new Long[] { uuid }, new ResultSetExtractor<Long>() {

            public Long extractData(ResultSet rs) throws SQLException,
                    DataAccessException {
                if (rs.next()) {
                    return rs.getLong("apiid");
                }
                return uuid;
            }
        });
    }

    /**
     * Batch version of the post UUID lookup. The map key is the API ID followed by keySuffix, and
     * the value is the UUID. IDs with no row are simply absent from the map, unlike the single
     * lookup, which falls back to the input.
     */
    @Override
    public Map<String, Long> getStatusUuidsByApiIds(final long[] apiIds, final String keySuffix) {
        final Map<String, Long> results = new HashMap<String, Long>();
        // Null or empty input returns an empty, modifiable map without any timing or queries.
        if (apiIds == null || apiIds.length == 0) {
            return results;
        }
        long time1 = System.currentTimeMillis();

        // Groups the IDs by shard so each database and table pair gets one query instead of one
        // query per ID.
        Map<ShardDbTblHash, Set<Long>> dbHashs = DaoUtil.getShardDbTblHashs(apiIds);
        for (Entry<ShardDbTblHash, Set<Long>> entry : dbHashs.entrySet()) {
            // A group with no IDs would produce an IN clause with nothing in it, so such groups
            // are skipped.
            if (entry.getValue().size() == 0) {
                continue;
            }

            ShardDbTblHash shardHash = entry.getKey();
            Set<Long> sameTableIds = entry.getValue();
            
            String sql = buildSqlForStatusTbl(GET_STATUS_UUIDS_BY_APIIDS, shardHash);
            // The template ends with "in ", so this call completes the clause with one placeholder
            // per ID in the group. The count must match the array bound on the next line.
            sql = DaoUtil.createMutiGetSql(sql, sameTableIds.size());
            // The RowMapper returns null and the list from query is discarded; results are
            // gathered only through the put side effect into the shared map.
            getIdsMappingJt(shardHash.getDbHash()).query(sql, DaoUtil.toLongArr(sameTableIds),
                    new RowMapper<Object>() {

                        public Object mapRow(ResultSet rs, int i)
                                throws SQLException {
                            // For example, API ID 123 with suffix "_s" gives the key "123_s". If
                            // the same key is returned twice, the later row overwrites the earlier
                            // one.
                            results.put(rs.getLong("apiid") + keySuffix, rs.getLong("uuid"));
                            return null;
                        }

                    });
        }

        long time2 = System.currentTimeMillis();
        // The elapsed time covers all shard queries together and is compared with 1000 ms. The
        // warning reports the input length, which can count duplicate IDs that the grouped sets
        // merged.
        if (time2 - time1 > 1000) {
            ApiLogger.warn(new StringBuilder(64)
                    .append("idsMappingDao.getStatusUuidsByApiIds too slow, t=")
                    .append((time2 - time1)).append(", ids.size:")
                    .append(apiIds.length));
        }
        return results;
    }

    /**
     * Batch reverse lookup for posts. It queries the uuid-keyed tables grouped by UUID hash and
     * returns UUID plus keySuffix mapped to API ID, leaving out any UUID without a row.
     */
    @Override
    public Map<String, Long> getStatusApisIdByUuids(final long[] uuids, final String keySuffix) {
        final Map<String, Long> results = new HashMap<String, Long>();
        if (uuids == null || uuids.length == 0) {
            return results;
        }
        long time1 = System.currentTimeMillis();

        Map<ShardDbTblHash, Set<Long>> dbHashs = DaoUtil.getShardDbTblHashs(uuids);
        for (Entry<ShardDbTblHash, Set<Long>> entry : dbHashs.entrySet()) {
            if (entry.getValue().size() == 0) {
                continue;
            }

            ShardDbTblHash shardHash = entry.getKey();
            Set<Long> sameTableIds = entry.getValue();
            
            String sql = buildSqlForStatusTbl(GET_STATUS_APIIDS_BY_UUIDS, shardHash);
            sql = DaoUtil.createMutiGetSql(sql, sameTableIds.size());
            getIdsMappingJt(shardHash.getDbHash()).query(sql, DaoUtil.toLongArr(sameTableIds),
                    new RowMapper<Object>() {

                        public Object mapRow(ResultSet rs, int i)
                                throws SQLException {
                            // Here the key comes from the uuid column and the value from apiid,
                            // the opposite of getStatusUuidsByApiIds.
                            results.put(rs.getLong("uuid") + keySuffix, rs.getLong("apiid"));
                            return null;
                        }

                    });
        }

        long time2 = System.currentTimeMillis();
        if (time2 - time1 > 1000) {
            ApiLogger.warn(new StringBuilder(64)
                    .append("idsMappingDao.getStatusApisIdByUuids too slow, t=")
                    .append((time2 - time1)).append(", ids.size:")
                    .append(uuids.length));
        }
        return results;
    }

    /**
     * Comment counterpart of getStatusUuidByApiId. It uses the same hash and the same fallback to
     * the input ID, but builds the SQL against the comment databases.
     */
    @Override
    public Long getCommentUuidByApiId(final Long apiId) {
        if (apiId < 1) {
            ApiLogger
                    .warn(new StringBuilder(128)
                            .append("getCommentUuidByApiId failed, invalid apiId, " + "id=").append(apiId));
            return apiId;
        }

        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(apiId);
        String sql = buildSqlForCommentTbl(GET_COMMENT_UUID_BY_APIID, shardHash);
        return getIdsMappingJt(shardHash.getDbHash()).query(sql, new Long[] { apiId }, new ResultSetExtractor<Long>() {

            public Long extractData(ResultSet rs) throws SQLException,
                    DataAccessException {
                if (rs.next()) {
                    return rs.getLong("uuid");
                }
                return apiId;
            }
        });
    }

    /**
     * Comment counterpart of getStatusApiIdByUuid. It returns the input UUID when the UUID is
     * invalid or has no row.
     */
    @Override
    public Long getCommentApiIdByUuid(final Long uuid) {
        if (uuid < 1) {
            ApiLogger
                    .warn(new StringBuilder(128)
                            .append("getCommentApiIdByUuid failed, invalid uuid, " + "id=").append(uuid));
            return uuid;
        }

        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uuid);
        String sql = buildSqlForCommentTbl(GET_COMMENT_APIID_BY_UUID, shardHash);
        return getIdsMappingJt(shardHash.getDbHash()).query(sql, new Long[] { uuid }, new ResultSetExtractor<Long>() {

            public Long extractData(ResultSet rs) throws SQLException,
                    DataAccessException {
                if (rs.next()) {
                    return rs.getLong("apiid");
                }
                return uuid;
            }
        });
    }

    /**
     * Comment counterpart of getStatusUuidsByApiIds. It has the same grouping, key format,
     * missing-ID behaviour and 1000 ms slow warning.
     */
    @Override
    public Map<String, Long> getCommentUuidsByApiIds(final long[] apiIds,
            final String keySuffix) {
        final Map<String, Long> results = new HashMap<String, Long>();
        if (apiIds == null || apiIds.length == 0) {
            return results;
        }
        long time1 = System.currentTimeMillis();

        Map<ShardDbTblHash, Set<Long>> dbHashs = DaoUtil.getShardDbTblHashs(apiIds);
        for (Entry<ShardDbTblHash, Set<Long>> entry : dbHashs.entrySet()) {
            if (entry.getValue().size() == 0) {
                continue;
            }

            ShardDbTblHash shardHash = entry.getKey();
            Set<Long> sameTableIds = entry.getValue();
            
            String sql = buildSqlForCommentTbl(GET_COMMENT_UUIDS_BY_APIIDS, shardHash);
            sql = DaoUtil.createMutiGetSql(sql, sameTableIds.size());
            getIdsMappingJt(shardHash.getDbHash()).query(sql, DaoUtil.toLongArr(sameTableIds),
                    new RowMapper<Object>() {

                        public Object mapRow(ResultSet rs, int i)
                                throws SQLException {
                            results.put(rs.getLong("apiid") + keySuffix, rs.getLong("uuid"));
                            return null;
                        }

                    });
        }

        long time2 = System.currentTimeMillis();
        if (time2 - time1 > 1000) {
            ApiLogger.warn(new StringBuilder(64)
                    .append("idsMappingDao.getCommentUuidsByApiIds too slow, t=")
                    .append((time2 - time1)).append(", ids.size:")
                    .append(apiIds.length));
        }
        return results;
    }

    /**
     * Comment counterpart of getStatusApisIdByUuids. The keys are UUID plus suffix and the values
     * are API IDs.
     */
    @Override
    public Map<String, Long> getCommentApiIdsByUuids(final long[] uuids, final String keySuffix) {
        final Map<String, Long> results = new HashMap<String, Long>();
        if (uuids == null || uuids.length == 0) {
            return results;
        }
        long time1 = System.currentTimeMillis();

        Map<ShardDbTblHash, Set<Long>> dbHashs = DaoUtil.getShardDbTblHashs(uuids);
        for (Entry<ShardDbTblHash, Set<Long>> entry : dbHashs.entrySet()) {
            if (entry.getValue().size() == 0) {
                continue;
            }

            ShardDbTblHash shardHash = entry.getKey();
            Set<Long> sameTableIds = entry.getValue();
            
            String sql = buildSqlForCommentTbl(GET_COMMENT_APIIDS_BY_UUIDS, shardHash);
            sql = DaoUtil.createMutiGetSql(sql, sameTableIds.size());
            getIdsMappingJt(shardHash.getDbHash()).query(sql, DaoUtil.toLongArr(sameTableIds),
                    new RowMapper<Object>() {

                        public Object mapRow(ResultSet rs, int i)
                                throws SQLException {
                            results.put(rs.getLong("uuid") + keySuffix, rs.getLong("apiid"));
                            return null;
                        }

                    });
        }

        long time2 = System.currentTimeMillis();
        if (time2 - time1 > 1000) {
            ApiLogger.warn(new StringBuilder(64)
                    .append("idsMappingDao.getCommentApiIdsByUuids too slow, t=")
                    .append((time2 - time1)).append(", ids.size:")
                    .append(uuids.length));
        }
        return results;
    }

    /**
     * Fills both placeholders in a post template. For example, with database hash 3 and table hash
     * 7, "select uuid from $db$.apiid_uuid_index_$tsf$ where apiid = ?" becomes "select uuid from
     * status_index_3.apiid_uuid_index_7 where apiid = ?".
     */
    private String buildSqlForStatusTbl(String rawSql, ShardDbTblHash dbTblHash) {
        String sql = rawSql.replace("$db$", getStatusDbName(dbTblHash.getDbHash()));
        sql = sql.replace("$tsf$", String.valueOf(dbTblHash.getTblHash()));
        return sql;
    }
    
    /**
     * Same substitution as buildSqlForStatusTbl, but the database name uses the comment prefix.
     * With hashes 3 and 7 the table becomes cmt_index_3.apiid_uuid_index_7.
     */
    private String buildSqlForCommentTbl(String rawSql, ShardDbTblHash dbTblHash) {
        String sql = rawSql.replace("$db$", getCommentDbName(dbTblHash.getDbHash()));
        sql = sql.replace("$tsf$", String.valueOf(dbTblHash.getTblHash()));
        return sql;
    }
    
    private String getStatusDbName(int dbHash) {
        return STATUS_IDS_MAPPING_DB_PREFIX + dbHash;
    }
    
    private String getCommentDbName(int dbHash) {
        return COMMENT_IDS_MAPPING_DB_PREFIX + dbHash;
    }
    
    /**
     * Only the database hash picks the template. The table hash is used only inside the SQL text,
     * so all tables of one database share a connection source.
     */
    private JdbcTemplate getIdsMappingJt(int dbHash) {
        return clusterDaoSupporter.getIdsMappingJt(dbHash);
    }


    /**
     * Setter injection point for the cluster supporter. It must run before any lookup, or
     * getIdsMappingJt dereferences a null field.
     */
    public void setClusterDaoSupporter(MblogClusterDaoSupporter clusterDaoSupporter) {
        this.clusterDaoSupporter = clusterDaoSupporter;
    }

}
