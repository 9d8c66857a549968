/*
 * Looks up a user's rank in 128 sharded rank_user_info tables spread over four JDBC templates,
 * then turns the stored rank_id into a rank value through the static RANK_INFO cache. Each uid is
 * hashed with CRC32 into a two-digit hex suffix. That suffix names the table, and its first digit
 * picks the template. The batch lookup groups uids by suffix so that each table gets one IN query.
 * RANK_INFO is loaded from rank_info when the first template is injected, and any rank_id it lacks
 * falls back to rank 0 in the single lookup.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.UserRankDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import org.springframework.jdbc.core.RowMapper;

/**
 * 用户ID段标识
 * 
 * 
 */
public class UserRankDaoImpl implements UserRankDao {

    /**
     * Hash values run from 0 to 127, so suffixes run from 00 to 7f. Only the first digits 0 to 7
     * can occur, and getRankJt splits them two per template.
     */
    public static final int RANK_TABLE_COUNT = 128;
    private static final int DEFAULT_RANK = 0;
    private static final String TABLE_SUFFIX = "$suffix$";
    /**
     * Static and shared by every instance. initRankInfo adds to it, and both lookup methods read
     * it.
     */
    public static final Map<Integer, Integer> RANK_INFO = new HashMap<Integer, Integer>(); // rank_id -> rank
    private static final String GET_RANK_INFO = "select rank_id , rank_name  from rank_info ";

    /**
     * TABLE_SUFFIX is replaced with the two-digit hash, giving for example rank_user_info_25.
     */
    private static String GET_USER_RANK = "select uid, rank_id from rank_user_info_" + TABLE_SUFFIX
            + "  where uid = ?";

    /**
     * The SQL ends at "in " so that DaoUtil.createMutiGetSql can append the placeholder list for a
     * group of uids.
     */
    private static String GET_USER_RANKS = "select uid, rank_id from rank_user_info_" + TABLE_SUFFIX
            + "  where uid in ";
    private JdbcTemplate jdbcTemplateRank1;
    private JdbcTemplate jdbcTemplateRank2;
    private JdbcTemplate jdbcTemplateRank3;
    private JdbcTemplate jdbcTemplateRank4;
    /**
     * CRC32 keeps its state between update calls, so each thread gets its own instance, and
     * getHash4split resets it before each use.
     */
    private static ThreadLocal<CRC32> crc32Provider = new ThreadLocal<CRC32>() {
        protected CRC32 initialValue() {
            return new CRC32();
        };
    };

    @Override
    public int getUserRank(long uid) {
        // Non-positive uids skip the database and get rank 0.
        if (uid <= 0) {
            return DEFAULT_RANK;
        }
        String tblHash = getHash4split(uid);
        String sql = GET_USER_RANK.replace(TABLE_SUFFIX, tblHash);
        // A one-element array lets the anonymous RowMapper write the result. It stays 0 when no
        // row matches, and if several rows match, the last one wins.
        final int rankIds[] = new int[] {DEFAULT_RANK};
        JdbcTemplate jt = getRankJt(tblHash);
        if (jt == null) {
            return DEFAULT_RANK;
        }
        jt.query(sql, new Object[] {uid}, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                rankIds[0] = rs.getInt("rank_id");
                return null;
            }
        });
        // A rank_id that RANK_INFO does not contain, including the default 0 when that key is
        // absent, yields DEFAULT_RANK.
        Integer rank = RANK_INFO.get(rankIds[0]);
        return rank != null ? rank.intValue() : DEFAULT_RANK;
    }

    @Override
    public Map<String, Integer> getUserRanks(String[] uidStrs) {
        final Map<String, Integer> ranks = new HashMap<String, Integer>();
        if (uidStrs == null || uidStrs.length < 1) {
            return ranks;
        }
        long[] uids = ApiUtil.toRawLongArr(uidStrs);
        // Grouping by suffix means each shard table is queried once, with all of its uids bound as
        // parameters.
        Map<String, Set<Long>> hashRankTables = getMutiTableUid(uids);
        String sql = null;
        Set<Long> uidTemp = null;
        for (String hash : hashRankTables.keySet()) {
            uidTemp = hashRankTables.get(hash);
            // Suffixes with no uids, or with no matching template, are skipped, so those uids are
            // simply absent from the result map.
            if (uidTemp == null || uidTemp.size() < 1) {
                continue;
            }
            sql = DaoUtil.createMutiGetSql(GET_USER_RANKS.replace(TABLE_SUFFIX, hash), uidTemp.size());
            JdbcTemplate jt = getRankJt(hash);
            if (jt == null) {
                continue;
            }
            jt.query(sql, uidTemp.toArray(), new RowMapper() {
                public Object mapRow(ResultSet rs, int i) throws SQLException {
                    long uid = rs.getLong("uid");
                    int rankId = rs.getInt("rank_id");
                    // The key is the uid read back, written in decimal. A rank_id missing from
                    // RANK_INFO is stored with a null value rather than left out.
                    ranks.put(String.valueOf(uid), RANK_INFO.get(rankId));
                    return null;
                }
            });
        }
        return ranks;
    }

    /**
     * Fills RANK_INFO from rank_info through the first template, reading rank_name as an int.
     * Entries are added or replaced but never cleared.
     */
    public void initRankInfo() {
        jdbcTemplateRank1.query(GET_RANK_INFO, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                int rankId = rs.getInt("rank_id");
                int rankValue = rs.getInt("rank_name");
                RANK_INFO.put(rankId, rankValue);
                return null;
            }
        });
    }

    private JdbcTemplate getRankJt(String tblHash) {
        // Only the first hex digit matters. For example, suffix 25 starts with '2' and goes to
        // jdbcTemplateRank2.
        char hash = tblHash.charAt(0);
        switch (hash) {
            case '0':
            case '1':
                return jdbcTemplateRank1;
            case '2':
            case '3':
                return jdbcTemplateRank2;
            case '4':
            case '5':
                return jdbcTemplateRank3;
            case '6':
            case '7':
                return jdbcTemplateRank4;
        }
        // Any other first character is logged and yields null, and both callers then return no
        // data for that table.
        ApiLogger.error(new StringBuilder(32).append("Error: invalid tblHash:").append(tblHash));
        return null;
    }

    /**
     * 取得id对应的分表后缀：CRC32值对RANK_TABLE_COUNT取模后的两位十六进制字符串
     * 
     * @param id
     *            用户id
     * @return String 结果
     */
    private static String getHash4split(long id) {
        int hash = 0;
        try {
            CRC32 crc = crc32Provider.get();
            crc.reset();
            // The CRC is taken over the UTF-8 bytes of the id's decimal text, not over its binary
            // form.
            crc.update(String.valueOf(id).getBytes("utf-8"));
            long h = crc.getValue();
            if (h < 0) {
                h = -1L * h;
            }
            hash = (int) (h % RANK_TABLE_COUNT);
        } catch (UnsupportedEncodingException e) {
            // If the encoding is refused, hash stays 0 and the suffix becomes "00".
            ApiLogger.warn(
                    new StringBuilder(64).append("Error: when hash4split, id=").append(id).append(", splitCount=")
                            .append(RANK_TABLE_COUNT), e);
        }
        try {
            String hex = Long.toHexString(hash);
            // Pads to two digits so every table name has the same form. For example, a remainder
            // of 10 gives "a", which becomes "0a".
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            return hex;
        } catch (Exception e) {
            ApiLogger.warn(new StringBuilder(64).append("Error: when getHash4split, id=").append(id), e);
            return "00";
        }
    }

    private Map<String, Set<Long>> getMutiTableUid(long[] uids) {
        Map<String, Set<Long>> hashTableNames = new HashMap<String, Set<Long>>();
        // Each uid is boxed. A uid repeated in the input lands once in its suffix's set.
        for (Long uid : uids) {
            String hashStr = getHash4split(uid);
            Set<Long> uidSet = hashTableNames.get(hashStr);
            if (uidSet == null) {
                uidSet = new HashSet<Long>();
                hashTableNames.put(hashStr, uidSet);
            }
            uidSet.add(uid);
        }
        return hashTableNames;
    }

    public void setJdbcTemplateRank1(JdbcTemplate jdbcTemplateRank1) {
        this.jdbcTemplateRank1 = jdbcTemplateRank1;
        // Rank info is loaded as soon as the first template is set, so that template must already
        // be able to query when it is injected.
        initRankInfo();
    }

    public void setJdbcTemplateRank2(JdbcTemplate jdbcTemplateRank2) {
        this.jdbcTemplateRank2 = jdbcTemplateRank2;
    }

    public void setJdbcTemplateRank3(JdbcTemplate jdbcTemplateRank3) {
        this.jdbcTemplateRank3 = jdbcTemplateRank3;
    }

    public void setJdbcTemplateRank4(JdbcTemplate jdbcTemplateRank4) {
        this.jdbcTemplateRank4 = jdbcTemplateRank4;
    }

    /**
     * Prints the table suffix computed for one sample id.
     */
    public static void main(String[] args) {
        System.out.println(getHash4split(1750715731));
    }

}
