/*
 * Reads and writes per-user relation rows, each tagged with a flag, in the `feedfilter_user`
 * table, or, when split-table mode is on, in one `feedfilter_user_XX` table chosen by hashing the
 * owning uid. Every method first turns the {TABLENAME} placeholder into a real table name through
 * generateTable, then runs the statement on jdbcTemplateFiltered. Single-row operations bind
 * values through a PreparedStatementSetter, while batch operations go through concatenateBatchSQL,
 * which writes every value into the SQL text as literals. Filtered rows and secret-attention rows
 * share the same table and columns and differ only by the flag value. The setters must supply the
 * JdbcTemplate, and set split mode and table count, before any query runs.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.FeedFilteredDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.user.UserFriendShipAttributes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * <p>
 * 微博过滤dao实现
 * </p>
 * 
 * <p>
 * 数据表`feedfilter_user`在分表模式下由{@code feedfilter_user_*}分表组成,每个表以UID分摊依据,
 * 具体组成规则见{@code FeedFilteredDaoImpl#generateTable}
 * </p>
 */

public class FeedFilteredDaoImpl implements FeedFilteredDao {
    /**
     * Default number of split tables, used for hashing when setTableCount is never called.
     */
    public static final int FEED_FILTER_TABLE_DEFAULT_COUNT = 64;
    /**
     * Marker that generateTable replaces with the backquoted table name, so every SQL constant
     * must contain it exactly once.
     */
    public static final String TABLENAME_PLACEHOLDER = "{TABLENAME}";
    /**
     * 批量操作
     */
    private static final int BATCH_INSERT = 1;
    /**
     * Operation codes passed to concatenateBatchSQL to choose between expanding VALUES tuples and
     * building an IN list.
     */
    private static final int BATCH_DELETE = -1;
    
    
    /********************************
     * 	SQL拼接
     ********************************/
    /**
     * 拉取不喜欢列表
     */ 
    private static final String SQL_QUERY_FILTERED =
            "SELECT `filteruid`, `ctime` FROM " + TABLENAME_PLACEHOLDER + " WHERE `uid` = ?" +" AND `flag` = ?" +" ORDER BY `ctime` DESC";
    /**
     * 不喜欢操作
     */
    private static final String SQL_INSERT_FILTERED =
            "INSERT IGNORE INTO " + TABLENAME_PLACEHOLDER + " (`uid`, `filteruid`, `ctime`, `flag`) VALUES (?, ?, ?, ?)";
    
    /**
     * Its text must contain "`filteruid` = ?", "`uid` = ?" and "`flag` = ?" exactly as written,
     * because concatenateBatchSQL rewrites the batch delete by matching these strings.
     */
    private static final String SQL_DELETE_FILTERED =
    		"DELETE FROM " + TABLENAME_PLACEHOLDER + " WHERE `uid` = ?" + " AND `filteruid` = ?" +" AND `flag` = ?";
       
   
    /**
     * 悄悄关注相关
     */
    private static final String SQL_QUERY_SECRET =
    		"SELECT `filteruid`, `ctime` FROM " + TABLENAME_PLACEHOLDER + " WHERE `uid` = ?" + " AND `flag` = ?"+" ORDER BY `ctime` DESC";
    
    /**
     * Same text as SQL_INSERT_FILTERED; the secret methods always bind the secret flag instead of
     * taking one from the caller.
     */
    private static final String SQL_INSERT_SECRET =
    		"INSERT IGNORE INTO " + TABLENAME_PLACEHOLDER + " (`uid`, `filteruid`, `ctime`, `flag`) VALUES (?, ?, ?, ?)";
    
    
    private static final String SQL_DELETE_SECRET =
    		"DELETE FROM " + TABLENAME_PLACEHOLDER + " WHERE `uid` = ?" + " AND `filteruid` = ?" + " AND `flag` = ?";

    /**
     * 数据源
     */
    private JdbcTemplate jdbcTemplateFiltered;
    /**
     * Modulus handed to ApiUtil.getHash4split; changing it at runtime sends existing uids to
     * different tables.
     */
    private int tableCount = FEED_FILTER_TABLE_DEFAULT_COUNT;
    /**
     * When false, every uid maps to the single unsplit table and tableCount is ignored.
     */
    private boolean splitTable = false;
    

    /**
     * Loads the filteruids and ctimes stored for uid under the given flag, newest first, into a
     * UserAttentions. Times are converted to epoch seconds. lastAddtime is the newest time, or 0
     * when there are no rows. Unlike the write methods, a DataAccessException is logged and turned
     * into a null return, so callers must check for null.
     */
    @Override
    public UserAttentions getFilteredIds(long uid, final int flag) {
    	
    	// These lists are created fresh on each call and filled inside the extractor, so the
    	// anonymous classes need them final.
    	final List<Long> attList = new ArrayList<Long>();
        final List<Long> timeList = new ArrayList<Long>();
        final long userId = uid;
        
        // The table is picked from uid, so the same uid must be used for routing here and for the
        // WHERE clause.
        String sql = generateTable(SQL_QUERY_FILTERED, uid);

        UserAttentions ua = null;
        try {
            ua = (UserAttentions) jdbcTemplateFiltered.query(sql, 
                new PreparedStatementSetter() {
                    @Override
                    public void setValues(PreparedStatement ps) throws SQLException {
                        ps.setLong(1, userId);
                        // The int flag is narrowed to a byte, so only values from -128 to 127
                        // survive unchanged.
                        ps.setByte(2, (byte) flag);
                    }
                }, 
                new ResultSetExtractor() {
                    @Override
                    public UserAttentions extractData(ResultSet rs) throws SQLException,
                            DataAccessException {
                        UserAttentions ua = new UserAttentions();
                        ua.setUid(userId);
                        // Rows arrive ordered by ctime DESC, so index 0 of both lists holds the
                        // most recent entry.
                        while (rs != null && rs.next()) {
                            attList.add(rs.getLong(1));
                            // Milliseconds are divided by 1000 to give seconds, the same unit that
                            // addFiltered expects for addTime.
                            timeList.add((rs.getTimestamp(2).getTime() / 1000));
                        }

                        // An empty result gives a lastAddtime of 0, which getSecretAttention does
                        // not do: it uses the current time instead.
                        if(timeList.size() == 0) {
                            ua.setLastAddtime(0L);
                        } else {
                            ua.setLastAddtime(timeList.get(0));
                        }
                        
                        ua.setCount(attList.size());
                        ua.setAttentions(asPrimitiveArray(attList));
                        ua.setAddTimes(asPrimitiveArray(timeList));
                        return ua;
                    }
                }
            );
        } catch(DataAccessException de) {
            // The exception is swallowed here, so a database failure and a missing UserAttentions
            // look the same to the caller.
            ApiLogger.error("FeedFilteredDao.getFilteredIds exception when perfome loading from DB", de);
            return null;
        }
        
        return ua;
    }

    /**
     * Same query shape as getFilteredIds, but the flag is fixed to the secret type and errors are
     * rethrown rather than turned into null.
     */
    @Override
    public UserAttentions getSecretAttention(long uid) throws DataAccessException {
    	
    	final long fromUid = uid;
    	
        String sql = generateTable(SQL_QUERY_SECRET, uid);
        
        UserAttentions carrier = null;
        try {
        	carrier = (UserAttentions) jdbcTemplateFiltered.query(sql, 
                    new PreparedStatementSetter() {
                        @Override
                        public void setValues(PreparedStatement ps) throws SQLException {
                            ps.setLong(1, fromUid);      
                            // The flag comes from the secret FriendShipType, so rows written by
                            // addSecretAttention are the ones found here.
                            ps.setByte(2, UserFriendShipAttributes.FriendShipType.secret.getValue());
                        }
                    }, 
                    new ResultSetExtractor() {
                        @Override
                        public Object extractData(ResultSet rs) throws SQLException,
                                DataAccessException {
                            List<Long> toUids = new ArrayList<Long>();
                            List<Long> addTimes = new ArrayList<Long>();
                            
                            // The null check on rs guards the loop, and each row adds one element
                            // to both lists, so the two arrays stay the same length and in the
                            // same order.
                            while (null != rs && rs.next()) {
                                long toUid = rs.getLong(1);
                                // ctime is a DATETIME, read as a Timestamp and kept in seconds, as
                                // in getFilteredIds.
                                long addTime = rs.getTimestamp(2).getTime() / 1000;
                                
                                toUids.add(toUid);
                                addTimes.add(addTime);
                            }
                            
                            long[] arrToUids = asPrimitiveArray(toUids);
                            long[] arrAddTimes = asPrimitiveArray(addTimes);
                            // With no rows, lastTime falls back to the current time in seconds;
                            // otherwise it is the first element, which is the newest because of
                            // the DESC order.
                            long lastTime = System.currentTimeMillis() / 1000;
                            if (addTimes.size() != 0) {
                                lastTime = arrAddTimes[0];
                            }
                            UserAttentions innerCarrier = new UserAttentions(fromUid, arrToUids, arrAddTimes, toUids.size(), lastTime);
                            
                            return innerCarrier;
                        }
                    }
                );            
        } catch (DataAccessException de) {
        	ApiLogger.error(new StringBuilder(64)
        			.append("FeedFilteredDao.getSecretAttention error for fromUid ").append(fromUid), de);
            // The error is logged with the uid and then rethrown unchanged to the caller.
            throw de;
        }
        
        return carrier;
    }
    
    /**
     * Inserts one row for fromUid under the given flag. addTime is in seconds, so addTime 1500 is
     * stored as Timestamp(1500000 ms), and 0 means "now". Returns true when a row was written, and
     * also when the insert was rejected as a duplicate.
     */
    @Override
    public boolean addFiltered(final long fromUid, final long toUid, final long addTime, final int flag) {
        // When the MODE system property is "local", the word IGNORE is removed, so duplicates
        // raise an exception that the catch below handles instead of being skipped silently by the
        // database.
        String sql = generateTable(null!=System.getProperty("MODE")&&System.getProperty("MODE").equals("local")?SQL_INSERT_FILTERED.replace("IGNORE", ""):SQL_INSERT_FILTERED, fromUid);
       
        int result = 0;

        try {
            result = jdbcTemplateFiltered.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    ps.setLong(1, fromUid);
                    ps.setLong(2, toUid);
                    // 0 is treated as "no time given" and replaced with the current clock, so a
                    // real epoch-zero time cannot be stored.
                    if(0L != addTime) {
                        ps.setTimestamp(3, new Timestamp(addTime * 1000));
                    } else {
                        ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                    }
                    ps.setByte(4, (byte)flag);
                }

            });
        } catch (DataAccessException de) {
            // A duplicate-key failure is logged as a warning and reported as success by forcing
            // result to 1; any other failure is logged and rethrown.
            if (!DaoUtil.isDuplicateInsert(de)) {
                ApiLogger.error("FeedFilteredDao.addFiltered exception when perfome inserting to DB", de);
                throw de;
            } else {
                ApiLogger.warn("Duplicate feedfilter insert " + sql);
                // Setting result here makes the method return true, so callers cannot tell a new
                // row from an existing one.
                result = 1;
            }
        }
        
        return (result > 0);
    }
    
    /**
     * Writes one multi-row INSERT for all toUids with the same addTime and flag. Duplicate-key
     * failures are downgraded to a warning. The method returns true unless an exception is
     * rethrown; it does not check the number of affected rows.
     */
    @Override
    public boolean addFilteredBatch(long fromUid, long[] toUids, long addTime, int flag) {
        // The same local-mode IGNORE removal as addFiltered is applied before the VALUES clause is
        // expanded.
        String sql = concatenateBatchSQL(null!=System.getProperty("MODE")&&System.getProperty("MODE").equals("local")?SQL_INSERT_FILTERED.replace("IGNORE", ""):SQL_INSERT_FILTERED, fromUid, toUids, addTime, BATCH_INSERT, (byte)flag);
        try {
            jdbcTemplateFiltered.update(sql);
        } catch (DataAccessException de) {
            // The full literal SQL is added to the error log, which can be long for large batches.
            if (!DaoUtil.isDuplicateInsert(de)) {
                ApiLogger.error(new StringBuilder(1<<7)
                        .append("FeedFilteredDao.addFilteredBatch exception when perfome inserting to DB")
                        .append(sql), de);
                throw de;
            } else {
                ApiLogger.warn("Duplicate secret attention insert " + sql);
            }
        }

        // Always true on success or duplicate, whatever the number of affected rows.
        return true;
    }

    /**
     * Deletes one fromUid/toUid row under the given flag and returns true only when at least one
     * row was removed; failures are logged and rethrown.
     */
    @Override
    public boolean delFiltered(final long fromUid, final long toUid, final int flag) {
        
        // Routing uses fromUid, the same uid that addFiltered used, so the delete reaches the
        // table that holds the row.
        String sql = generateTable(SQL_DELETE_FILTERED, fromUid);

        int result = 0;
        try {
            result = jdbcTemplateFiltered.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    ps.setLong(1, fromUid);
                    ps.setLong(2, toUid);
                    ps.setByte(3, (byte)flag);
                }

            });
        } catch (DataAccessException de) {
            ApiLogger.error("FeedFilteredDao.delFiltered exception when perfome deleting in DB", de);
            throw de;
        }

        return (result > 0);
    }

    /**
     * Removes every listed toUid for fromUid in a single DELETE ... IN statement. Returns true
     * unless an exception is rethrown.
     */
    @Override
    public boolean delFilteredBatch(long fromUid, long[] toUids) {
        // Unlike delFiltered, this batch delete takes no flag: it always uses the filtered
        // FriendShipType, and addTime 0 has no effect on deletes.
        String sql = concatenateBatchSQL(SQL_DELETE_FILTERED, fromUid, toUids, 0L, BATCH_DELETE, UserFriendShipAttributes.FriendShipType.filtered.getValue());

        try {
            jdbcTemplateFiltered.update(sql);
        } catch (DataAccessException de) {
            ApiLogger.error(new StringBuilder(1<<7)
                    .append("FeedFilteredDao.delFilteredBatch exception when perfome deleting from DB")
                    .append(sql), de);
            throw de;
        }

        return true;
    }

    /**
     * Single-row secret insert with the same seconds-to-Timestamp rule, zero-means-now rule,
     * local-mode handling and duplicate handling as addFiltered.
     */
    @Override
    public boolean addSecretAttention(final long fromUid, final long toUid, final long addTime) throws DataAccessException {
    	String sql = generateTable(null!=System.getProperty("MODE")&&System.getProperty("MODE").equals("local")?SQL_INSERT_SECRET.replace("IGNORE", ""):SQL_INSERT_SECRET, fromUid);
        int result = 0;

        try {
            result = jdbcTemplateFiltered.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    ps.setLong(1, fromUid);
                    ps.setLong(2, toUid);
                    if(0L != addTime) {
                        ps.setTimestamp(3, new Timestamp(addTime * 1000));
                    } else {
                        ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                    }
                    // A fixed secret flag marks the row as a secret attention within the shared
                    // table.
                    ps.setByte(4, UserFriendShipAttributes.FriendShipType.secret.getValue());
                }

            });
        } catch (DataAccessException de) {
            // Duplicates count as success here too, so adding the same secret attention twice
            // returns true both times.
            if (!DaoUtil.isDuplicateInsert(de)) {
                ApiLogger.error("FeedFilteredDao.addSecretAttention exception when perfome inserting to DB", de);
                throw de;
            } else {
                ApiLogger.warn("Duplicate secret attention insert " + sql);
                result = 1;
            }
        }

        return result > 0;
    }

    /**
     * Batch secret insert. When addTime is 0, each tuple calls the clock separately, so rows in
     * one batch can get slightly different times.
     */
    @Override
    public boolean addSecretAttentionBatch(long fromUid, long[] toUids, long addTime) throws DataAccessException {
    	// The secret flag byte is written into each VALUES tuple as a literal number.
    	String sql = concatenateBatchSQL(null!=System.getProperty("MODE")&&System.getProperty("MODE").equals("local")?SQL_INSERT_SECRET.replace("IGNORE", ""):SQL_INSERT_SECRET, fromUid, toUids, addTime, BATCH_INSERT, UserFriendShipAttributes.FriendShipType.secret.getValue());
        try {
            jdbcTemplateFiltered.update(sql);
        } catch (DataAccessException de) {
            if (!DaoUtil.isDuplicateInsert(de)) {
                ApiLogger.error(new StringBuilder(1<<7)
                        .append("FeedFilteredDao.addSecretAttentionBatch exception when perfome inserting to DB")
                        .append(sql), de);
                throw de;
            } else {
                ApiLogger.warn("Duplicate secret attention insert " + sql);
            }
        }

        return true;
    }


    /**
     * Batch secret delete for fromUid, restricted to the secret flag so that filtered rows for the
     * same uids stay in place.
     */
    @Override
    public boolean delSecretAttentionBatch(long fromUid, long[] toUids) {
        // addTime is passed as 0 because the delete branch of concatenateBatchSQL never reads it.
        String sql = concatenateBatchSQL(SQL_DELETE_SECRET, fromUid, toUids, 0L, BATCH_DELETE, UserFriendShipAttributes.FriendShipType.secret.getValue());

        try {
            jdbcTemplateFiltered.update(sql);
        } catch (DataAccessException de) {
            ApiLogger.error(new StringBuilder(1<<7)
                    .append("FeedFilteredDao.delSecretAttentionBatch exception when perfome deleting from DB")
                    .append(sql), de);
            throw de;
        }
        

        return true;
    }

    /**
     * Single-row secret delete; returns true only when a row matched uid, filteruid and the secret
     * flag.
     */
    @Override
    public boolean delSecretAttention(final long fromUid, final long toUid) throws DataAccessException {
    	String sql = generateTable(SQL_DELETE_SECRET, fromUid);
        int result = 0;
        
        try {
            result = jdbcTemplateFiltered.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    ps.setLong(1, fromUid);
                    ps.setLong(2, toUid);
                    ps.setByte(3, UserFriendShipAttributes.FriendShipType.secret.getValue());
                }

            });
        } catch (DataAccessException de) {
            ApiLogger.error("FeedFilteredDao.delSecretAttention exception when perfome deleting from DB", de);
            throw de;
        }

        return result > 0;
    }
    
    /**
     * 替换SQL中的表名占位符,分表时根据UID取模得到表名
     */
    private String generateTable(String sql, long uid) {

    	// The unsplit table name is used when split mode is off.
    	String tableName = "`feedfilter_user`";
        if (isSplitTable()) {
            // Example: a hash of 10 becomes hex "a", padded to "0a", which gives
            // `feedfilter_user_0a`.
            String tableHash = getTableHashHex(uid, tableCount);
            tableName = "`feedfilter_user"+ "_" + tableHash + "`";
        } 
        
        // Only the placeholder is replaced; the rest of the SQL, including any "?" markers, is
        // returned unchanged.
        return sql.replace(TABLENAME_PLACEHOLDER, tableName);
    }
    
    /**
     * 将单条SQL改写为批量SQL:插入时展开为多组VALUES,删除时改为`filteruid` IN (...)
     */
    private String concatenateBatchSQL(String sql, long uid, long[] toUids, long addTime, int operation, byte flag) {

        // Routing and the placeholder swap happen first, so the string matches below work on the
        // final table name.
        String commitSql = generateTable(sql, uid);

        // With null or empty toUids the SQL is returned with its "?" placeholders still in place.
        if (null == toUids || 0 == toUids.length) {
            return commitSql;
        }
        
        if (operation == BATCH_INSERT) {
            StringBuilder part = new StringBuilder(1 << 7);

            part.append("VALUES ");
            // For uid 7, toUids {3,4} and flag 1 this builds VALUES (7, 3, 'ts', 1),(7, 4, 'ts',
            // 1), where ts is Timestamp.toString() in the JVM's default time zone.
            for (long toUid : toUids) {
                part.append("(");
                part.append(uid).append(", ");
                part.append(toUid).append(", ");
                
                // This applies the same zero-means-now rule as the single-row inserts, but writes
                // the time as a quoted literal instead of a bound parameter.
                if(0L != addTime) {
                    part.append("'").append(new Timestamp(addTime * 1000)).append("'").append(", ");
                } else {
                    part.append("'").append(new Timestamp(System.currentTimeMillis())).append("'").append(", ");
                }
                part.append(flag);
                part.append("),");
            }
            // Removes the trailing comma left by the last tuple; this is safe because the empty
            // case returned earlier.
            part.setLength(part.length() - 1);

            // Relies on the exact text "VALUES (?, ?, ?, ?)" in the insert constants; if it is
            // reworded, no replacement happens and the placeholders remain.
            commitSql = commitSql.replace("VALUES (?, ?, ?, ?)", part.toString());
        } else if (operation == BATCH_DELETE) {
            StringBuilder part = new StringBuilder(1 << 7);

            // For toUids {3,4} this builds `filteruid` IN (3,4). "`uid` = ?" cannot match inside
            // "`filteruid` = ?" because of the leading backquote.
            part.append("`filteruid` IN (");
            for (long toUid : toUids) {
                part.append(toUid).append(",");
            }
            // Removes the trailing comma before the closing parenthesis is added.
            part.setLength(part.length() - 1);
            part.append(")");

            // The `filteruid`, `uid` and `flag` placeholders are all replaced with literals,
            // since the batch callers execute the SQL with no parameters.
            commitSql = commitSql.replace("`filteruid` = ?", part.toString())
                    .replace("`uid` = ?", "`uid` = " + uid)
                    .replace("`flag` = ?", "`flag` = " + flag);
        }
        
        return commitSql;
    }
    
    /**
     * Unboxes each Long in list order. A null list gives an empty array, and a null element would
     * throw on unboxing.
     */
    private long[] asPrimitiveArray(List<Long> list) {
        // A null list is mapped to an empty array.
        if(null != list) {
            int size = list.size();
            long[] primitives = new long[size];
            for(int i = 0; i != size; ++i) {
                primitives[i] = list.get(i);
            }
            
            return primitives;
        }
        return new long[0];
    }
    
    /**
     * 根据UID哈希得到两位十六进制的分表后缀
     */
    private String getTableHashHex(long uid, int tableNum) {
        // The uid is reduced to a table index by the shared hash helper using the configured table
        // count.
        int tableInt = ApiUtil.getHash4split(uid, tableNum);
        String tableHex = Integer.toHexString(tableInt);
        // Only a one-digit hex result is padded, so indexes 0 to 255 give two characters and
        // larger ones give more.
        return tableHex.length()==1?"0"+tableHex:tableHex;
    }

    /**
     * Read by generateTable on every statement.
     */
    public boolean isSplitTable() {
        return splitTable;
    }

    public void setSplitTable(boolean splitTable) {
        this.splitTable = splitTable;
    }

    /**
     * Changes which split table each uid maps to; it should match the number of tables that
     * actually exist.
     */
    public void setTableCount(int tableCount) {
        this.tableCount = tableCount;
    }

    /**
     * The only data source; every query and update in this class runs through it.
     */
    public void setJdbcTemplateFiltered(JdbcTemplate jdbcTemplateFiltered) {
        this.jdbcTemplateFiltered = jdbcTemplateFiltered;
    }
}
