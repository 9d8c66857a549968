/*
 * Stores and reads mutual-friend rows keyed by fromuid, spread over hashed tables and several
 * databases. Every method picks a JdbcTemplate with locateJdbcTemplate and rewrites the $table$
 * marker with generateTableName, both from fromUid, so all rows of one fromUid sit in one table of
 * one database. Batch insert, delete and multi-row lookup first complete their SQL with
 * AsyncDAOOperationHelper.createValuesPlaceHolders, then bind parameters in the same order inside
 * a PreparedStatementSetter. The template list is the only instance state, so setJdbcTemplates has
 * to run before any query.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.SystemTimer;
import cn.galvevio.api.data.dao.BothFriendDao;
import cn.galvevio.api.data.dao.helper.AsyncDAOOperationHelper;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.util.FriendshipStatLogUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowCallbackHandler;

public class BothFriendDaoImpl implements BothFriendDao {

    /**
     * SQL templates: $table$ is later replaced by a hash suffix or dropped. The templates ending
     * in "IN " are completed by createValuesPlaceHolders before use.
     */
    private static String SQL_QUERY_LIST = "SELECT `touid`,`addtime` FROM bothfriends_$table$ WHERE fromuid=? ORDER BY addtime DESC";
    private static String SQL_INSERT_BATCH = "INSERT IGNORE INTO bothfriends_$table$ (`fromuid`, `touid`, `addtime`) VALUES ( ?, ?, ?)";
    private static String SQL_DELETE_BATCH = "DELETE FROM bothfriends_$table$ WHERE `fromuid` = ? AND `touid` IN ";
    private static String SQL_QUERY_BOTHFRIEND_RELATION = "SELECT `flag` FROM bothfriends_$table$ WHERE `fromuid`=? AND `touid`=?";
    private static String SQL_UPDATE_BOTHFRIEND_RELATION = "UPDATE bothfriends_$table$ set `flag`=? WHERE `fromuid`=? AND `touid`=?";
    private static String SQL_QUERY_SINGLE_ROW="SELECT 1 FROM bothfriends_$table$ WHERE `fromuid`=? AND `touid`=?";
    private static String SQL_QUERY_MULTI_ROW="SELECT `touid` FROM bothfriends_$table$ WHERE `fromuid`= ? AND `touid` IN ";
    private List<JdbcTemplate> jdbcTemplates;
    private static String TAB_SUFFIX = "$table$";
    /**
     * With 128 tables over 4 databases, each database holds 128 / 4 = 32 consecutive table hashes;
     * locateJdbcTemplate divides by that width, so jdbcTemplates needs at least databaseCount
     * entries while split is true.
     */
    private static int tableCount = 128;
    private static int databaseCount = 4;
    /**
     * Static and never reassigned in this class; when false, every call goes to the first template
     * and the unsuffixed table.
     */
    private static boolean split = true;

    /**
     * Returns parallel arrays of targets and add times, newest first because of ORDER BY addtime
     * DESC. No rows gives a UserAttentions of length zero, not null.
     * IncorrectResultSizeDataAccessException returns null; other data access errors are logged and
     * rethrown.
     */
    @Override
    public UserAttentions getBothFriends(long fromUid) {
        final List<Long> toUids = new ArrayList<Long>();
        final List<Long> addTimes = new ArrayList<Long>();

        try {
            locateJdbcTemplate(fromUid).query(generateTableName(SQL_QUERY_LIST, fromUid), new Object[] { fromUid },
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        if (null != rs) {
                            long touid = rs.getLong("touid");
                            // Stored timestamps come back in milliseconds and are reduced to
                            // seconds, e.g. 1500000000123 becomes 1500000000.
                            long addTime = rs.getTimestamp("addtime").getTime() / 1000;
                            toUids.add(touid);
                            addTimes.add(addTime);
                        }
                    }
                });
            // Lists are unboxed into long[]; the count passed is the number of rows read.
            Long[] toUidsLong = toUids.toArray(new Long[0]);
            Long[] addTimesLong = addTimes.toArray(new Long[0]);
            UserAttentions ua = new UserAttentions(fromUid, ArrayUtils.toPrimitive(toUidsLong), ArrayUtils.toPrimitive(addTimesLong),
                toUidsLong.length);

            return ua;
        } catch (IncorrectResultSizeDataAccessException e) { 
            return null;
        } catch (DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO, "check a fan",
                FriendshipStatLogUtil.FriendshipHallMark.QUERY, "DataAccess Exception", Pair.of("fromUid", fromUid), e));
            throw e;
        }
    }

    /**
     * Inserts all targets in one statement with one shared time. When the MODE system property is
     * "local", IGNORE is removed and a plain INSERT is issued. The setter binds three values per
     * target, so the generated SQL must hold toUids.length value groups.
     */
    @Override
    public int addBothFriends(final long fromUid, final long[] toUids, final long addTime) {

        String replacedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(
                System.getProperty("MODE") != null && System.getProperty("MODE").equals("local") ? SQL_INSERT_BATCH
                                .replace("IGNORE", "") : SQL_INSERT_BATCH, toUids.length - 1, 3, true);
        int affected = locateJdbcTemplate(fromUid).update(generateTableName(replacedSql, fromUid), new PreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps) throws SQLException {
                // k is the running 1-based parameter index; it advances after each fromuid, touid
                // and addtime.
                int k = 1;
                for (int i = 0; i != toUids.length; i++) {
                    ps.setLong(k++, fromUid);
                    ps.setLong(k++, toUids[i]);
                    // addTime is used as milliseconds with no conversion; 0 means use the current
                    // SystemTimer time for every row.
                    if (0L != addTime) {
                        ps.setTimestamp(k, new Timestamp(addTime));
                    } else {
                        ps.setTimestamp(k, new Timestamp(SystemTimer.currentTimeMillis()));
                    }
                    k++;
                }
            }
        });
        return Integer.valueOf(affected);
    }

    /**
     * Same batch insert, but each target gets its own time from addTimes, which must be at least
     * as long as toUids; always uses INSERT IGNORE.
     */
    @Override
    public int addBothFriendsWithTime(final long fromUid, final long[] toUids, final long[] addTimes) {
        String replacedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(SQL_INSERT_BATCH, toUids.length - 1, 3, true);
        // Logs the resolved SQL on every call.
        ApiLogger.info("addBothFriends : " + generateTableName(replacedSql, fromUid));
        int affected = locateJdbcTemplate(fromUid).update(generateTableName(replacedSql, fromUid), new PreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps) throws SQLException {
                int k = 1;
                for (int i = 0; i != toUids.length; i++) {
                    ps.setLong(k++, fromUid);
                    ps.setLong(k++, toUids[i]);
                    long addTime = addTimes[i];
                    if (0L != addTime) {
                        // Values below 10000000000 are taken as seconds: 1500000000 becomes
                        // 1500000000000 ms, while 1500000000000 is used unchanged.
                        if (addTime < 10000000000L) {
                            ps.setTimestamp(k, new Timestamp(addTime * 1000));
                        } else {
                            ps.setTimestamp(k, new Timestamp(addTime));
                        }
                    } else {
                        ps.setTimestamp(k, new Timestamp(SystemTimer.currentTimeMillis()));
                    }
                    k++;
                }
            }
        });
        return Integer.valueOf(affected);
    }

    /**
     * Deletes the listed targets of fromUid in one statement and returns the number of rows
     * removed.
     */
    @Override
    public int delBothFriends(final long fromUid, final long[] toUids) {
        int affected = 0;
        String sql = SQL_DELETE_BATCH;
        // One IN list with a placeholder per target; the setter binds fromUid first, then targets
        // from index 2.
        String placedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, 1, toUids.length, false);
        affected = locateJdbcTemplate(fromUid).update(generateTableName(placedSql, fromUid), new PreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps) throws SQLException {
                int i = 1;
                ps.setLong(i++, fromUid);
                for (long toUid : toUids) {
                    ps.setLong(i++, toUid);
                }
            }
        });

        // Logs the table, targets and deleted count after the delete.
        ApiLogger.info("delbothfriends : " + generateTableName(placedSql, fromUid) + "touids :" + Arrays.toString(toUids) + " count :"
                + affected);
        return Integer.valueOf(affected);
    }

    /**
     * Returns the flag of the first matching row, or null when the pair has no row or the size
     * exception occurs; other data access errors are logged and rethrown.
     */
    @Override
    public String getBothFriendRelation(long fromUid, long toUid) {
        final List<String> relation = new ArrayList<String>(1);
        try {
            locateJdbcTemplate(fromUid).query(generateTableName(SQL_QUERY_BOTHFRIEND_RELATION, fromUid),
                new Object[] { fromUid, toUid }, new RowCallbackHandler() {

                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        if (null != rs)
                            relation.add(rs.getString("flag"));
                    }

                });
            if (relation.size() <= 0) {
                return null;
            }
            return relation.get(0);
        } catch (IncorrectResultSizeDataAccessException e) { 
            return null;
        } catch (DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO, "get bothfriend relation",
                FriendshipStatLogUtil.FriendshipHallMark.QUERY, "DataAccess Exception", Pair.of("fromUid", fromUid), e));
            throw e;
        }
    }

    /**
     * True only when exactly one row was updated; a missing pair gives 0 rows and false.
     */
    @Override
    public boolean updateBothFriendRelation(final long fromUid, final long toUid, final String relation) {
        int affected = locateJdbcTemplate(fromUid).update(generateTableName(SQL_UPDATE_BOTHFRIEND_RELATION, fromUid),
            new PreparedStatementSetter() {

                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    ps.setString(1, relation);
                    ps.setLong(2, fromUid);
                    ps.setLong(3, toUid);
                }

            });
        return affected == 1;
    }

    /**
     * Returns the subset of toUids that have a row for fromUid. Non-positive fromUid, null or
     * empty toUids give an empty set with no query.
     */
    @Override
    public Set<Long> checkBothFriendsInDB(final long fromUid, final long[] toUids) {
        final Set<Long> result = new HashSet<Long>();
        if (fromUid <= 0 || null == toUids || 0 == toUids.length) {
            return result;
        }
        String sql = SQL_QUERY_SINGLE_ROW;
        Object[] args = new Object[] { fromUid, toUids[0] };
        // One target uses SELECT 1; several use the IN query, whose args are fromUid followed by
        // each target boxed through ArrayUtil.toLongArr.
        if (toUids.length > 1) {
            sql = AsyncDAOOperationHelper.createValuesPlaceHolders(SQL_QUERY_MULTI_ROW, 1, toUids.length, false);
            args = new Object[1 + toUids.length];
            args[0] = fromUid;
            System.arraycopy(ArrayUtil.toLongArr(toUids), 0, args, 1, toUids.length);
        }
        try {

            locateJdbcTemplate(fromUid).query(generateTableName(sql, fromUid), args, new RowCallbackHandler() {

                @Override
                public void processRow(ResultSet rs) throws SQLException {
                    if (null != rs) {
                        long val = rs.getLong(1);
                        // the single-row query selects the constant 1 instead of the uid
                        if(val == 1L){
                            result.add(toUids[0]);
                        }else{
                            result.add(rs.getLong(1));
                        }
                    }

                }
            });

            // A zero uid is never reported.
            result.remove(0l);
            return result;
        } catch (IncorrectResultSizeDataAccessException e) { 
            return result;
        } catch (DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO, "check bothfriends",
                FriendshipStatLogUtil.FriendshipHallMark.QUERY, "DataAccess Exception", Pair.of("fromUid", fromUid), e));
            throw e;
        }
    }

    /**
     * With split on, "bothfriends_$table$" becomes "bothfriends_" plus ApiUtil.getAttentionHash of
     * fromUid over tableCount; with split off, "_$table$" is removed, giving "bothfriends".
     */
    public String generateTableName(String sql, long fromUid) {
        String result = null;
        if (isSplit()) {
            String hash = ApiUtil.getAttentionHash(fromUid, tableCount);
            result = sql.replace(TAB_SUFFIX, hash);
        } else {
            result = sql.replace("_" + TAB_SUFFIX, "");
        }
        return result;
    }

    /**
     * jdbcTemplates.get(0) runs even when split, so the list must not be empty. A hash of 70 gives
     * 70 / (128 / 4) = 70 / 32 = 2, the third template. Logs the chosen index on every call.
     */
    private JdbcTemplate locateJdbcTemplate(long id) {
        JdbcTemplate jdbcTemplate = jdbcTemplates.get(0);
        if (isSplit()) {
            int hashed = ApiUtil.getHash4split(id, tableCount);
            int split = hashed / (tableCount / databaseCount);
            ApiLogger.info("split : " + split);
            jdbcTemplate = jdbcTemplates.get(split);
        }

        return jdbcTemplate;
    }

    public static boolean isSplit() {
        return split;
    }

    public void setJdbcTemplates(List<JdbcTemplate> jdbcTemplates) {
        this.jdbcTemplates = jdbcTemplates;
    }

    /**
     * Prints the resolved SQL of two queries for a sample uid, plus a Timestamp built from the
     * current milliseconds multiplied by 1000.
     */
    public static void main(String[] args) {
        String sql = new BothFriendDaoImpl().generateTableName(SQL_QUERY_LIST, 2775254717l);
        System.out.println(sql);
        System.out.println(new BothFriendDaoImpl().generateTableName(SQL_QUERY_BOTHFRIEND_RELATION, 2775254717l));
        System.out.println("new Timestamp(addTime) : " + new Timestamp(System.currentTimeMillis() * 1000));

    }
}
