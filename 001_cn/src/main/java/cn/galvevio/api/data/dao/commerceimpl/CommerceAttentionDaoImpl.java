/*
 * Reads the follower uids of one user (touid) from a fans table over JDBC, newest first, either
 * all of them or one page. With split tables on, ApiUtil.getAttentionHash of touid over 128
 * buckets gives the table suffix, and the hash's first character picks one of four JdbcTemplates,
 * so all four must be set before getFollowers runs in that mode. With split tables off, plain fans
 * on jdbcTemplateFol_1 is used. Query failures are only logged and yield whatever rows were read.
 */
package cn.galvevio.api.data.dao.commerceimpl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * <pre>
 *  数据搜索频道-活动 粉丝
 *  用到了本地mysql实例, 极度耗费内存
 *  内存升级是一个新的debt
 *   mysql debt sync2share
 * <pre>
 */
@Deprecated
public class CommerceAttentionDaoImpl {

    /**
     * Bucket count passed to ApiUtil.getAttentionHash when tables are split.
     */
    public static final int ATTENTION_TABLE_COUNT = 128;

    //粉丝列表
    private static String SQL_QUERY_ALL_FOLLOWERS = "select fromuid from $table$ where touid=? order by addtime desc";
    /**
     * MySQL reads LIMIT ?,? as offset then count, so start is the offset and len the row count.
     */
    private static String SQL_QUERY_FOLLOWERS = "select fromuid from $table$ where touid=? order by addtime desc limit ?,?";

    private JdbcTemplate jdbcTemplateFol_1;
    private JdbcTemplate jdbcTemplateFol_2;
    private JdbcTemplate jdbcTemplateFol_3;
    private JdbcTemplate jdbcTemplateFol_4;

    /**
     * Off by default, so every query goes to plain fans on jdbcTemplateFol_1 until
     * setSplitTable(true).
     */
    private boolean isSplitTable = false;

    public long[] getFollowers(long touid, int start, int len) {
        final List<Long> list = new ArrayList<Long>();

        String sql = null;
        Object[] params = null;

        // A len of -1 asks for every follower and ignores start; any other len, even 0, pages with
        // LIMIT start,len.
        if (len == -1) {
            sql = SQL_QUERY_ALL_FOLLOWERS;
            params = new Object[] { touid };
        } else {
            sql = SQL_QUERY_FOLLOWERS;
            params = new Object[] { touid, start, len };
        }

        String tableName = "fans";
        String tblHash = "";
        JdbcTemplate jt = jdbcTemplateFol_1;

        if (isSplitTable()) {
            tblHash = ApiUtil.getAttentionHash(touid, ATTENTION_TABLE_COUNT);
            tableName = "fans" + "_" + tblHash;
            jt = getFolJt(tblHash);
        }
        // The table name is put in by string replace, because a JDBC placeholder can't stand for a
        // table name.
        sql = sql.replace("$table$", tableName);

        try {
            // A null template from getFolJt fails here and lands in the catch below, so the result
            // is an empty array.
            jt.query(sql, params, new RowCallbackHandler() {

                @Override
                public void processRow(ResultSet rs) throws SQLException {
                    list.add(rs.getLong("fromuid"));
                }

            });

            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug(new StringBuilder(128)
                        .append("--getFollowers:").append(sql)
                        .append(",touid=").append(touid)
                        .append(", size=").append(list.size()));
            }
        } catch (Exception e) {
            // Only logged; the caller gets the rows collected before the failure, often none.
            ApiLogger.error(new StringBuilder(64)
                    .append("getFollowers error! touid:").append(touid), e);
        }

        long[] folUids = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            folUids[i] = list.get(i);
        }

        return folUids;
    }

    private boolean isSplitTable() {
        return isSplitTable;
    }

    public JdbcTemplate getJdbcTemplateFol_1() {
        return jdbcTemplateFol_1;
    }

    public void setJdbcTemplateFol_1(JdbcTemplate jdbcTemplateFol_1) {
        this.jdbcTemplateFol_1 = jdbcTemplateFol_1;
    }

    public JdbcTemplate getJdbcTemplateFol_2() {
        return jdbcTemplateFol_2;
    }

    public void setJdbcTemplateFol_2(JdbcTemplate jdbcTemplateFol_2) {
        this.jdbcTemplateFol_2 = jdbcTemplateFol_2;
    }

    public JdbcTemplate getJdbcTemplateFol_3() {
        return jdbcTemplateFol_3;
    }

    public void setJdbcTemplateFol_3(JdbcTemplate jdbcTemplateFol_3) {
        this.jdbcTemplateFol_3 = jdbcTemplateFol_3;
    }

    public JdbcTemplate getJdbcTemplateFol_4() {
        return jdbcTemplateFol_4;
    }

    public void setJdbcTemplateFol_4(JdbcTemplate jdbcTemplateFol_4) {
        this.jdbcTemplateFol_4 = jdbcTemplateFol_4;
    }

    public void setSplitTable(boolean isSplitTable) {
        this.isSplitTable = isSplitTable;
    }

    private JdbcTemplate getFolJt(String tblHash) {
        // Routes by the hash's first character: 0–1, 2–3, 4–5 and 6–7 go to templates 1 to 4, so a
        // hash starting with 3 uses jdbcTemplateFol_2; any other start is logged and yields null.
        if (tblHash.startsWith("0") || tblHash.startsWith("1")) {
            return jdbcTemplateFol_1;
        } else if (tblHash.startsWith("2") || tblHash.startsWith("3")) {
            return jdbcTemplateFol_2;
        } else if (tblHash.startsWith("4") || tblHash.startsWith("5")) {
            return jdbcTemplateFol_3;
        } else if (tblHash.startsWith("6") || tblHash.startsWith("7")) {
            return jdbcTemplateFol_4;
        } else {
            ApiLogger.error(new StringBuilder(32)
                    .append("Error: invalid tblHash:").append(tblHash));
            return null;
        }
    }

}
