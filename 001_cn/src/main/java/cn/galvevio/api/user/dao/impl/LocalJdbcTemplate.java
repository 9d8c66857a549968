/*
 * Subclasses the project JdbcTemplate so that SQL text is rewritten before the parent runs it.
 * Each override below passes its sql through parseSql and then calls the same overload on super
 * with its other arguments unchanged. parseSql upper-cases the statement, and for SELECT, DELETE,
 * UPDATE and INSERT it cuts the prefix off the table name after FROM, UPDATE or INTO, using
 * prefixDot to find where that prefix ends. parseSql also prints the original and the rewritten
 * SQL to standard output on every call.
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * 执行SQL前将其转为大写，并去掉表名前以"."分割的库名前缀。
 *
 */
public class LocalJdbcTemplate extends JdbcTemplate {

    /**
     * Rewrites SQL before the parent runs it. It upper-cases the whole statement, parameters'
     * placeholders and any literals included. It then drops everything between the keyword and the
     * first "." inside the table name after it, which removes a "db." prefix. Statements that start
     * with anything else are only upper-cased.
     */
    private static final String parseSql(String sql) {
        System.out.println("origin sql=" + sql);
        // Upper-casing comes first so the keyword checks and indexOf searches below also match
        // lower-case input; '?' placeholders are unchanged, so bound arguments still line up.
        sql = sql.toUpperCase();
        if (sql.startsWith("SELECT") || sql.startsWith("DELETE")) {
            // For example, "select * from user_idx.user_idx;" becomes "SELECT * FROM
            // USER_IDX.USER_IDX;", FROM is found at 9, the scan starts at 13, the dot is at 22,
            // and the result is "SELECT * FROM USER_IDX;".
            int from = sql.indexOf("FROM");
            int where = sql.indexOf("WHERE");
            // Only the name right after the first FROM is examined, so any later table name keeps
            // its prefix.
            int dot = prefixDot(sql, from + "from".length());
            if (dot != -1) {
                // from + 4 keeps the text through the FROM keyword, and whatever whitespace
                // followed it becomes a single space.
                sql = sql.substring(0, from + 4) + " " + sql.substring(dot + 1);
            }

        }
        else if (sql.startsWith("UPDATE")) {
            int set = sql.indexOf("SET");
            // The scan starts right after the six letters of UPDATE: "UPDATE USER_IDX.USER_IDX SET
            // XX=Y" has its dot at 15 and becomes "UPDATE USER_IDX SET XX=Y".
            int dot = prefixDot(sql, "update".length());
            if (dot != -1) {
                // Everything from the keyword up to the dot is replaced by "UPDATE ", which drops
                // the prefix of the table name.
                sql = "UPDATE" + " " + sql.substring(dot + 1);
            }

        }
        else if (sql.startsWith("INSERT")) {
            int into = sql.indexOf("INTO");
            int values = sql.indexOf("VALUES");
            // The same cut is made after INTO, so "INSERT INTO DB.T(A) VALUES(?)" finds the dot at
            // 14 and becomes "INSERT INTO T(A) VALUES(?)".
            int dot = prefixDot(sql, into + "into".length());
            if (dot != -1) {
                sql = sql.substring(0, into + "into".length()) + " " + sql.substring(dot + 1);
            }
        }
        System.out.println("parsed sql=" + sql);
        return sql;
    }

    /**
     * Returns the index of the first "." in the table name that follows start, or -1 if that name
     * has no dot.
     */
    private static int prefixDot(String sql, int start) {
        int i = start;
        // Leading whitespace is skipped so that "FROM   DB.T" still finds the dot after DB.
        while (i < sql.length() && Character.isWhitespace(sql.charAt(i))) {
            i++;
        }
        // It stops at the first dot, so for a name "A.B.C" only "A." is dropped and "B.C" remains.
        for (; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '.') {
                return i;
            }
            // These characters end the name; a name without a dot, such as T in "T(A)" or "T, U",
            // returns -1 and the SQL is left as it is.
            if (Character.isWhitespace(c) || c == '(' || c == ',' || c == ';') {
                return -1;
            }
        }
        // Reaching the end of the string without a dot or a terminator also means there is no
        // prefix.
        return -1;
    }

    /**
     * Prints the rewrites of three sample statements, "SELECT * FROM USER_IDX;", "UPDATE USER_IDX
     * SET XX=Y" and "DELETE FROM USER_IDX WHERE XX=Y", each after parseSql's own origin and parsed
     * lines.
     */
    public static void main(String[] args) {
        System.out.println(parseSql("select * from user_idx.user_idx;"));
        System.out.println(parseSql("update user_idx.user_idx set xx=y"));
        System.out.println(parseSql("delete from user_idx.user_idx where xx=y"));
    }

    /**
     * Every override from here down has this shape: only the SQL string is rewritten, while args,
     * argTypes, setters, mappers and callbacks reach super exactly as given.
     */
    @Override
    public Object query(String sql, ResultSetExtractor rse)
            throws DataAccessException {
        return super.query(parseSql(sql), rse);
    }

    @Override
    public void query(String sql, RowCallbackHandler rch)
            throws DataAccessException {
        super.query(parseSql(sql), rch);
    }

    @Override
    public List query(String sql, RowMapper rowMapper)
            throws DataAccessException {
        return super.query(parseSql(sql), rowMapper);
    }

    @Override
    public Map queryForMap(String sql)
            throws DataAccessException {
        return super.queryForMap(parseSql(sql));
    }

    @Override
    public Object queryForObject(String sql, RowMapper rowMapper)
            throws DataAccessException {
        return super.queryForObject(parseSql(sql), rowMapper);
    }

    @Override
    public Object queryForObject(String sql, Class requiredType)
            throws DataAccessException {
        return super.queryForObject(parseSql(sql), requiredType);
    }

    @Override
    public long queryForLong(String sql)
            throws DataAccessException {
        return super.queryForLong(parseSql(sql));
    }

    @Override
    public int queryForInt(String sql)
            throws DataAccessException {
        return super.queryForInt(parseSql(sql));
    }

    @Override
    public List queryForList(String sql, Class elementType)
            throws DataAccessException {
        return super.queryForList(parseSql(sql), elementType);
    }

    @Override
    public List queryForList(String sql)
            throws DataAccessException {
        return super.queryForList(parseSql(sql));
    }

    @Override
    public SqlRowSet queryForRowSet(String sql)
            throws DataAccessException {
        return super.queryForRowSet(parseSql(sql));
    }

    @Override
    public int update(String sql)
            throws DataAccessException {
        // With no arguments bound, the rewritten text is run as is, and super's row count is
        // returned unchanged.
        return super.update(parseSql(sql));
    }

    @Override
    public Object execute(String sql, PreparedStatementCallback action, boolean isWrite) throws DataAccessException {
        // isWrite is passed to super unchanged; what it controls is decided by the parent
        // JdbcTemplate.
        return super.execute(parseSql(sql), action, isWrite);
    }

    @Override
    public Object query(String sql, PreparedStatementSetter pss, ResultSetExtractor rse) throws DataAccessException {
        return super.query(parseSql(sql), pss, rse);
    }

    @Override
    public Object query(String sql, Object[] args, int[] argTypes, ResultSetExtractor rse) throws DataAccessException {
        return super.query(parseSql(sql), args, argTypes, rse);
    }

    @Override
    public Object query(String sql, Object[] args, ResultSetExtractor rse) throws DataAccessException {
        // This overload matches the calls that getDeliverAddressByUserId and getUidByMobile make,
        // so their statements go through parseSql whenever this template is the one injected.
        return super.query(parseSql(sql), args, rse);
    }

    @Override
    public void query(String sql, PreparedStatementSetter pss, RowCallbackHandler rch) throws DataAccessException {
        super.query(parseSql(sql), pss, rch);
    }

    @Override
    public void query(String sql, Object[] args, int[] argTypes, RowCallbackHandler rch) throws DataAccessException {
        super.query(parseSql(sql), args, argTypes, rch);
    }

    @Override
    public void query(String sql, Object[] args, RowCallbackHandler rch) throws DataAccessException {
        super.query(parseSql(sql), args, rch);
    }

    @Override
    public List query(String sql, PreparedStatementSetter pss, RowMapper rowMapper) throws DataAccessException {
        return super.query(parseSql(sql), pss, rowMapper);
    }

    @Override
    public List query(String sql, Object[] args, int[] argTypes, RowMapper rowMapper) throws DataAccessException {
        return super.query(parseSql(sql), args, argTypes, rowMapper);
    }

    @Override
    public List query(String sql, Object[] args, RowMapper rowMapper) throws DataAccessException {
        return super.query(parseSql(sql), args, rowMapper);
    }

    @Override
    public Object queryForObject(String sql, Object[] args, int[] argTypes, RowMapper rowMapper) throws DataAccessException {
        return super.queryForObject(parseSql(sql), args, argTypes, rowMapper);
    }

    @Override
    public Object queryForObject(String sql, Object[] args, RowMapper rowMapper) throws DataAccessException {
        return super.queryForObject(parseSql(sql), args, rowMapper);
    }

    @Override
    public Object queryForObject(String sql, Object[] args, int[] argTypes, Class requiredType) throws DataAccessException {
        return super.queryForObject(parseSql(sql), args, argTypes, requiredType);
    }

    @Override
    public Object queryForObject(String sql, Object[] args, Class requiredType) throws DataAccessException {
        return super.queryForObject(parseSql(sql), args, requiredType);
    }

    @Override
    public Map queryForMap(String sql, Object[] args, int[] argTypes) throws DataAccessException {
        return super.queryForMap(parseSql(sql), args, argTypes);
    }

    @Override
    public Map queryForMap(String sql, Object[] args) throws DataAccessException {
        return super.queryForMap(parseSql(sql), args);
    }

    @Override
    public long queryForLong(String sql, Object[] args, int[] argTypes) throws DataAccessException {
        return super.queryForLong(parseSql(sql), args, argTypes);
    }

    @Override
    public long queryForLong(String sql, Object[] args) throws DataAccessException {
        return super.queryForLong(parseSql(sql), args);
    }

    @Override
    public int queryForInt(String sql, Object[] args, int[] argTypes) throws DataAccessException {
        return super.queryForInt(parseSql(sql), args, argTypes);
    }

    @Override
    public int queryForInt(String sql, Object[] args) throws DataAccessException {
        return super.queryForInt(parseSql(sql), args);
    }

    @Override
    public List queryForList(String sql, Object[] args, int[] argTypes, Class elementType) throws DataAccessException {
        return super.queryForList(parseSql(sql), args, argTypes, elementType);
    }

    @Override
    public List queryForList(String sql, Object[] args, Class elementType) throws DataAccessException {
        return super.queryForList(parseSql(sql), args, elementType);
    }

    @Override
    public List queryForList(String sql, Object[] args, int[] argTypes) throws DataAccessException {
        return super.queryForList(parseSql(sql), args, argTypes);
    }

    @Override
    public List queryForList(String sql, Object[] args) throws DataAccessException {
        return super.queryForList(parseSql(sql), args);
    }

    @Override
    public SqlRowSet queryForRowSet(String sql, Object[] args, int[] argTypes) throws DataAccessException {
        return super.queryForRowSet(parseSql(sql), args, argTypes);
    }

    @Override
    public SqlRowSet queryForRowSet(String sql, Object[] args) throws DataAccessException {
        return super.queryForRowSet(parseSql(sql), args);
    }

    @Override
    public int update(String sql, PreparedStatementSetter pss) throws DataAccessException {
        // The setter binds against the rewritten statement, which keeps every '?' of the original
        // in the same order.
        return super.update(parseSql(sql), pss);
    }

    @Override
    public int update(String sql, Object[] args, int[] argTypes) throws DataAccessException {
        return super.update(parseSql(sql), args, argTypes);
    }

    @Override
    public int update(String sql, Object[] args) throws DataAccessException {
        // This overload matches the calls that updateDeliverAddress and deleteDeliverAddress make,
        // and they compare the count returned here with 1.
        return super.update(parseSql(sql), args);
    }
}
