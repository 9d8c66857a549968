/*
 * Base for sharded status storage. Subclasses supply a database name and a JdbcTemplate per shard,
 * and the buildSqlFor helpers turn a SQL template holding $db$ and $tsf$ placeholders into
 * shard-specific SQL. Four helpers take a DaoUtil.ShardDbTblHash and use its db hash to pick the
 * database name and its table hash as the suffix. The timeline helper instead takes a db index and
 * a date, and takes its suffix from DaoUtil.getMonthTableSuffix.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.Date;

public abstract class BaseStatusDao {
    /**
     * Equals Long.MAX_VALUE minus one.
     */
    final public long DEFAULT_HOT_ID = 9223372036854775806L;

    final public Date DEFAULT_HOT_DATE = null;

    final public int DEFAULT_SI_LOAD_COUNT = 120;
    final public int DEFAULT_VALUE_FOR_UNSIGNED_INSERT = 0;

    /**
     * Public and not final, unlike the constants above, so any holder of the object can change it
     * at runtime.
     */
    public boolean SAVE_INVALID_CONTENT_AS_UNICODE = true;

    public abstract String getIdxDbName(final int dbIdx);

    public abstract JdbcTemplate getIdxJt(final long uid, final int offset);

    public abstract String getSiDbName(final int dbIdx);

    public abstract String getIdxExDbName(int dbIdx);

    public abstract JdbcTemplate getSiJt(final long dbTblIdx, final int dbIdx);

    public abstract String getTimelineDbName(final int dbIdx);

    public abstract JdbcTemplate getTimelineJt(final int dbIdx, final Date date);

    public abstract String getExtDbName(final int dbIdx);

    public abstract JdbcTemplate getExtJt(final long uid, final int dbIdx);

    // Replaces the $db$ and $tsf$ placeholders with the shard db name and table suffix
    public String buildSqlForIdxTbl(final String tableName, final DaoUtil.ShardDbTblHash dbTblIhash) {
        final String dbName = this.getIdxDbName(dbTblIhash.getDbHash());
        // $db$ is replaced before $tsf$, so a database name that contained "$tsf$" would get the
        // suffix too; for example "$db$.idx_$tsf$" with database "d2" and table hash 7 becomes
        // "d2.idx_7".
        String sql = tableName.replace("$db$", dbName);
        sql = sql.replace("$tsf$", String.valueOf(dbTblIhash.getTblHash()));
        return sql;
    }

    /**
     * Despite its name, tableName is the whole SQL template, and dbIsh is used directly as the
     * database index.
     */
    public String buildSqlForTimelineTbl(final String tableName, final int dbIsh, final Date date) {
        final String dbName = this.getTimelineDbName(dbIsh);
        String sql = tableName.replace("$db$", dbName);
        sql = sql.replace("$tsf$", DaoUtil.getMonthTableSuffix(date));
        return sql;
    }

    /**
     * Same substitution as the index helper; the only difference is that the name comes from
     * getSiDbName.
     */
    public String buildSqlForSiTbl(final String tableName, final DaoUtil.ShardDbTblHash dbTblIhash) {
        final String dbName = this.getSiDbName(dbTblIhash.getDbHash());
        String sql = tableName.replace("$db$", dbName);
        sql = sql.replace("$tsf$", String.valueOf(dbTblIhash.getTblHash()));
        return sql;
    }

    /**
     * Takes its database name from getIdxExDbName, not from getExtDbName.
     */
    public String buildSqlForExtSiTbl(final String tableName, final DaoUtil.ShardDbTblHash dbTblIhash) {
        final String dbName = this.getIdxExDbName(dbTblIhash.getDbHash());
        String sql = tableName.replace("$db$", dbName);
        sql = sql.replace("$tsf$", String.valueOf(dbTblIhash.getTblHash()));
        return sql;
    }

    /**
     * Same substitution again, with the name from getExtDbName.
     */
    public String buildSqlForExtTbl(final String tableName, final DaoUtil.ShardDbTblHash dbTblIhash) {
        final String dbName = this.getExtDbName(dbTblIhash.getDbHash());
        String sql = tableName.replace("$db$", dbName);
        sql = sql.replace("$tsf$", String.valueOf(dbTblIhash.getTblHash()));
        return sql;
    }
}
