/*
 * Looks up numeric object-user ids (nids) by nick or domain, and reads per-nid attributes
 * (privacy, settings, type, level and a "ulevel" value inside a JSON extra column). Nick and
 * domain lookups run against one fixed index table through jdbcTemplateObjectUserIdx_READ.
 * Attribute lookups go through getAttributeByNids, which uses shardNids and the sharding policy to
 * split the nids into one batched IN query per database and table. Each public method passes in a
 * row mapper that writes into a map local to that call, and returns that map. Both setters must be
 * called before any query runs, or the field access throws a NullPointerException.
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.ObjectUserMappingDao;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;

public class ObjectUserMappingDaoImpl implements ObjectUserMappingDao {

    /**
     * Index queries: these read one fixed table, so they need no shard routing. The batch variants
     * end in "in" and are completed by DaoUtil.createMutiGetSql with the number of values to bind.
     */
    private final static String GET_NID_BY_NICK = "select nid, unick from objectuser_idx.objectuser_idx where unick=?";
    private final static String GET_NID_LIST_BY_NICKS = "select nid, unick from objectuser_idx.objectuser_idx where unick in";
    private final static String GET_NID_BY_DOMAIN = "select nid, domain from objectuser_idx.objectuser_idx where domain=?";
    private final static String GET_NID_LIST_BY_DOMAINS = "select nid, domain from objectuser_idx.objectuser_idx where domain in";

    /**
     * Per-shard attribute queries: $tableName$ is replaced by the table name the sharding policy
     * returns for each group of nids.
     */
    private final static String GET_OBJECTUSER_PRIVACY_BY_NID = "select nid, privacy from $tableName$ where nid in";
    private final static String GET_OBJECTUSER_SETTINGS_BY_NID = "select nid, settings from $tableName$ where nid in";
    private final static String GET_OBJECTUSER_EXTRA_BY_UID = "select nid, extra from $tableName$ where nid in";
    private final static String GET_OBJECTUSER_TYPE_BY_NID = "select nid, type from $tableName$ where nid in";
    private final static String GET_OBJECTUSER_LEVEL_BY_NID = "select nid, level from $tableName$ where nid in";

    /**
     * Decides, for each nid, which database template and which table name hold its attribute row.
     */
    protected ShardingPolicy objectUserShardingPolicy_READ;
    private JdbcTemplate jdbcTemplateObjectUserIdx_READ;

    @Override
    @SuppressWarnings("unchecked")
    public String getNidByName(final String screenName) {
        // A one-element array lets the anonymous mapper store its result. If several rows match,
        // the last one mapped wins.
        final String[] nid = new String[1];
        jdbcTemplateObjectUserIdx_READ.query(GET_NID_BY_NICK, new PreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps) throws SQLException {

                try {
                    // The nick is bound as UTF-8 bytes. The fallback uses the platform default
                    // charset, although the Java platform always supports UTF-8. A null screenName
                    // throws here.
                    ps.setBytes(1, screenName.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    ps.setBytes(1, screenName.getBytes());
                }

            }
        }, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                nid[0] = String.valueOf(rs.getLong("nid"));
                return null;
            }
        });
        // String.valueOf of a long is never blank, so "0" is returned only when no row matched.
        return (StringUtils.isNotBlank(nid[0]) ? nid[0] : "0");
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> getNidsByNames(final String[] screenNames, final String keySuffix) {
        // Returning early avoids building an IN clause with no values. A null array also counts as
        // empty.
        if (ArrayUtils.isEmpty(screenNames)) return Collections.emptyMap();

        final Map<String, String> results = new HashMap<String, String>();
        jdbcTemplateObjectUserIdx_READ.query(DaoUtil.createMutiGetSql(GET_NID_LIST_BY_NICKS, screenNames.length), new PreparedStatementSetter() {
                    @Override
                    public void setValues(PreparedStatement ps) throws SQLException {
                        // JDBC parameter indexes start at 1, one placeholder per name, in array
                        // order.
                        int i = 1;
                        for (String scnName : screenNames) {
                            try {
                                ps.setBytes(i++, scnName.getBytes("UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                ps.setBytes(i++, scnName.getBytes());
                            }
                        }
                    }
                },
                new RowMapper() {
                    @Override
                    public Object mapRow(ResultSet rs, int i) throws SQLException {
                        String unick = null;
                        try {
                            unick = new String(rs.getBytes("unick"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            unick = new String(rs.getBytes("unick"));
                        }
                        // The key is the nick decoded from the database plus keySuffix, for
                        // example "alice" + ":n" gives "alice:n". Names with no row get no entry,
                        // and a nick returned twice overwrites the earlier entry.
                        results.put(unick + keySuffix, String.valueOf(rs.getLong("nid")));
                        return null;
                    }
                });
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String getNidByDomain(final String domain) {
        final String[] nid = new String[1];
        jdbcTemplateObjectUserIdx_READ.query(GET_NID_BY_DOMAIN, new PreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps) throws SQLException {
                try {
                    // The domain is lowercased before binding, so the match is made against the
                    // lowercased form.
                    ps.setBytes(1, domain.toLowerCase().getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    ps.setBytes(1, domain.toLowerCase().getBytes());
                }
            }
        }, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                nid[0] = String.valueOf(rs.getLong("nid"));
                return null;
            }
        });
        // As with nicks, "0" means no matching row.
        return (StringUtils.isNotBlank(nid[0]) ? nid[0] : "0");
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> getNidsByDomains(final String[] domains, final String keySuffix) {
        // Empty or null input returns at once without touching the database.
        if (ArrayUtils.isEmpty(domains)) return Collections.emptyMap();

        final Map<String, String> results = new HashMap<String, String>();
        jdbcTemplateObjectUserIdx_READ.query(DaoUtil.createMutiGetSql(GET_NID_LIST_BY_DOMAINS, domains.length), new PreparedStatementSetter() {
                    @Override
                    public void setValues(PreparedStatement ps) throws SQLException {
                        int i = 1;
                        for (String domain : domains) {
                            try {
                                // Domains are bound exactly as passed in this batch method.
                                ps.setBytes(i++, domain.getBytes("UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                ps.setBytes(i++, domain.getBytes());
                            }
                        }
                    }
                },
                new RowMapper() {
                    @Override
                    public Object mapRow(ResultSet rs, int i) throws SQLException {
                        String domain = null;
                        try {
                            domain = new String(rs.getBytes("domain"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            domain = new String(rs.getBytes("domain"));
                        }
                        // Keys are the stored domain plus keySuffix. Domains with no row are left
                        // out.
                        results.put(domain + keySuffix, String.valueOf(rs.getLong("nid")));
                        return null;
                    }
                });
        return results;

    }

    @Override
    public Map<String, String> getObjectUserPrivacys(long[] nids, final String keySuffix) {
        // This method has no empty check, but an empty nids array produces no shard groups, so no
        // query runs and the map stays empty. A null array throws in shardNids.
        final Map<String, String> rstmap = new HashMap<String, String>();
        getAttributeByNids(nids, GET_OBJECTUSER_PRIVACY_BY_NID, new RowMapper() {

            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                long nid = rs.getLong("nid");
                // getLong returns 0 for SQL NULL, so a null privacy becomes "0".
                long privacy = rs.getLong("privacy");
                rstmap.put(UserConstants.getCacheKey(nid, keySuffix), String.valueOf(privacy));
                return null;
            }
        });

        return rstmap;
    }

    @Override
    public Map<String, String> getObjectUserSettings(long[] nids, final String keySuffix) {

        final Map<String, String> rstmap = new HashMap<String, String>();
        getAttributeByNids(nids, GET_OBJECTUSER_SETTINGS_BY_NID, new RowMapper() {

            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                long nid = rs.getLong("nid");
                // getString returns null for SQL NULL, so a settings entry can map to a null
                // value.
                String settings = rs.getString("settings");
                rstmap.put(UserConstants.getCacheKey(nid, keySuffix), settings);
                return null;
            }
        });
        return rstmap;
    }

    @SuppressWarnings("unchecked")
    private void getAttributeByNids(long[] nids, String sql, RowMapper rowMapper) {

        // Example: if nids 1 and 3 map to database A, table t1, and nid 2 maps to database A,
        // table t2, this loop issues two queries on A: one with two placeholders on t1 and one
        // with one placeholder on t2.
        Map<JdbcTemplate, Map<String, List<Long>>> nidshard = shardNids(nids);
        for (JdbcTemplate jt : nidshard.keySet()) {
            Map<String, List<Long>> tbNids = nidshard.get(jt);
            for (String tbName : tbNids.keySet()) {
                List<Long> nidlist = tbNids.get(tbName);
                Long[] nidArr = nidlist.toArray(new Long[nidlist.size()]);
                // The same rowMapper is reused for every shard query, so all results accumulate in
                // the caller's map. The Long values are passed as positional arguments matching
                // the placeholder count.
                jt.query(DaoUtil.createMutiGetSql(sql.replace("$tableName$", tbName), nidArr.length), nidArr, rowMapper);
            }
        }
    }

    // groups nids by database and then by table, following the sharding policy
    private Map<JdbcTemplate, Map<String, List<Long>>> shardNids(long[] nids) {
        // Grouping merges nids only when the policy returns equal JdbcTemplate keys and equal
        // table names. Otherwise each distinct key gets its own query.
        Map<JdbcTemplate, Map<String, List<Long>>> nidshard = new HashMap<JdbcTemplate, Map<String, List<Long>>>();
        for (long nid : nids) {
            JdbcTemplate jt = objectUserShardingPolicy_READ.getJdbcTemplateById(nid);
            String tbname = objectUserShardingPolicy_READ.getTableNameByNid(nid);
            Map<String, List<Long>> tbNids = nidshard.get(jt);
            if (tbNids == null) {
                tbNids = new HashMap<String, List<Long>>();
                nidshard.put(jt, tbNids);
            }
            List<Long> nidList = tbNids.get(tbname);
            if (nidList == null) {
                nidList = new ArrayList<Long>();
                tbNids.put(tbname, nidList);
            }
            // Duplicate nids are kept, so they appear twice in the IN list. The map key in the
            // result is still written once per returned row.
            nidList.add(nid);
        }
        return nidshard;
    }

    @Override
    public Map<String, String> getObjectUserTypes(long[] nids, final String keySuffix) {
        final Map<String, String> rstmap = new HashMap<String, String>();
        getAttributeByNids(nids, GET_OBJECTUSER_TYPE_BY_NID, new RowMapper() {

            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                long nid = rs.getLong("nid");
                // getInt gives 0 for SQL NULL, so a missing type is stored as "0".
                int type = rs.getInt("type");
                rstmap.put(UserConstants.getCacheKey(nid, keySuffix), String.valueOf(type));
                return null;
            }
        });

        return rstmap;
    }

    @Override
    public Map<String, String> getObjectUserLevels(long[] nids, final String keySuffix) {
        final Map<String, String> rstmap = new HashMap<String, String>();
        getAttributeByNids(nids, GET_OBJECTUSER_LEVEL_BY_NID, new RowMapper() {

            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                // The level is stored under the cache key built from the row's nid.
                long uid = rs.getLong("nid");
                int level = rs.getInt("level");
                rstmap.put(UserConstants.getCacheKey(uid, keySuffix), String.valueOf(level));
                return null;
            }
        });

        return rstmap;
    }

    @Override
    public Map<String, String> getObjectUsersULevels(long[] nids, final String keySuffix) {
        final Map<String, String> rstmap = new HashMap<String, String>();
        getAttributeByNids(nids, GET_OBJECTUSER_EXTRA_BY_UID, new RowMapper() {

            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                long nid = rs.getLong("nid");
                // extra is read as raw bytes and decoded as UTF-8 before JSON parsing.
                byte[] bytes = rs.getBytes("extra");
                String extra = null;
                try {
                    extra = new String(bytes, "UTF-8");
                    JsonWrapper json_extra = new JsonWrapper(extra);
                    String ulevel = json_extra.get("ulevel");
                    // A JSON object without a "ulevel" field yields "0" instead of a null value.
                    rstmap.put(UserConstants.getCacheKey(nid, keySuffix), ulevel == null ? "0" : ulevel);
                } catch (Exception e) {
                    ApiLogger.warn("ObjectUserMappingDaoImpl.getObjectUsersULevels : unable to parse extra field for nid : " + nid + ", extra=" + extra);
                    rstmap.put(UserConstants.getCacheKey(nid, keySuffix), "0");
                }
                return rstmap;
            }
        });

        return rstmap;
    }

    /**
     * Injected dependency: it must be set before any attribute lookup.
     */
    public void setObjectUserShardingPolicy_READ(ShardingPolicy objectUserShardingPolicy_READ) {
        this.objectUserShardingPolicy_READ = objectUserShardingPolicy_READ;
    }

    /**
     * Injected dependency: it must be set before any nick or domain lookup.
     */
    public void setJdbcTemplateObjectUserIdx_READ(JdbcTemplate jdbcTemplateObjectUserIdx_READ) {
        this.jdbcTemplateObjectUserIdx_READ = jdbcTemplateObjectUserIdx_READ;
    }
}
