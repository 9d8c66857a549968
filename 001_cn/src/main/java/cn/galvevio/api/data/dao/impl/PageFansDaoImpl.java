/*
 * Stores and reads page-fan rows in a split fans table through Spring JDBC. Every statement is
 * first routed by daoStrategy.cope to a Channel, and its {TABLENAME} placeholder is rewritten for
 * that channel by replaceSQLBasedOnSplit. Single-row writes and one-to-many writes run
 * synchronously on one channel. Many-to-one writes are handed to AsyncDAOOperationHelper, which
 * returns futures on taskPool whose affected-row counts are summed here. In every synchronous
 * method the parameters are bound crosswise: a call's fromId lands in the `toid` column, its toId
 * in `fromid`, and the routing key is the value bound to `toid`, so reads by `toid` = id reach the
 * shard that writes with fromId = id went to.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.commons.util.SystemTimer;
import cn.galvevio.api.data.dao.PageFansDao;
import cn.galvevio.api.data.dao.helper.AsyncDAOOperationHelper;
import cn.galvevio.api.data.dao.helper.DaoStrategy;
import cn.galvevio.api.data.dao.helper.SingleTablePageFollowerCreateOperationImpl;
import cn.galvevio.api.data.dao.helper.SingleTablePageFollowerDestroyOperationImpl;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.model.Channel;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.util.FriendshipStatLogUtil;
import cn.galvevio.api.util.FriendshipStatLogUtil.FriendshipHallMark;
import cn.galvevio.api.util.FriendshipStatLogUtil.FriendshipStatModule;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * An implementation of {@link PageFansDao}
 */
public class PageFansDaoImpl implements PageFansDao {
    /**
     * The default addTime(as UNIX timestamp in seconds) of fans
     */
    private static final long DEFAULT_FANS_CTIME = 1250208000L;

    /**
     * The template of a query to insert a fan into fans table
     */
    private static final String SQL_INSERT_FANS = "INSERT IGNORE INTO {TABLENAME} (`fromid`, `toid`, `appid`, `ip`, `addtime`, `type`) VALUES (?, ?, ?, ?, ?, ?)";
    /**
     * The template of a query to delete a fan from fans table
     */
    private static final String SQL_DELETE_FAN = "DELETE FROM {TABLENAME} WHERE `fromid` = ? AND `toid` = ?";
    /**
     * The template of a query to delete multiple fans from fans table
     */
    private static final String SQL_DELETE_FANS = "DELETE FROM {TABLENAME} WHERE `toid` = ? AND `fromid` IN ";
    /**
     * The template of a query to retrieve all addTimes of fans of a page
     */
    private static final String SQL_QUERY_FANS_WITH_ADDTIME = "SELECT `fromid`, `addtime` FROM {TABLENAME} WHERE `toid` = ? ORDER BY `addtime` DESC";
    /**
     * The template of a query to retrieve all fans of a page
     */
    private static final String SQL_QUERY_FANS_BY_ALL = "SELECT `fromid` FROM {TABLENAME} WHERE `toid` = ? ORDER BY `addtime` DESC";
    /**
     * The template of a query to retrieve fans of a page within a given range
     */
    private static final String SQL_QUERY_FANS_BY_RANGE = "SELECT `fromid` FROM {TABLENAME} WHERE `toid` = ? ORDER BY `addtime` DESC LIMIT ? , ?";

    /**
     * The strategy to find the desired channel for this DAO implementation
     */
    private final DaoStrategy<Long, Channel> daoStrategy;
    /**
     * The pool of tasks of this DAO implementation
     */
    private final ThreadPoolExecutor taskPool;

    /**
     * The Builder of {@link PageFansDaoImpl} instance
     */
    public static class Builder implements cn.galvevio.api.data.dao.helper.Builder<PageFansDaoImpl> {
        /**
         * The strategy to find the desired channel for the underling DAO implementation
         */
        private final DaoStrategy<Long, Channel> daoStrategy;
        /**
         * The pool of tasks of the underling DAO implementation
         */
        private final ThreadPoolExecutor taskPool;

        /**
         * To construct an instance of Builder
         *
         * @param daoStrategy - The strategy to find the desired channel for the underling DAO implementation
         * @param taskPool    - The pool of tasks of the underling DAO implementation
         */
        public Builder(final DaoStrategy<Long, Channel> daoStrategy, final ThreadPoolExecutor taskPool) {
            // Both dependencies are checked when the builder is made, so a misconfigured setup
            // fails here rather than at the first query inside the DAO.
            if (null == daoStrategy) {
                throw new NullPointerException("daoStrategy must not be null");
            }
            if (null == taskPool) {
                throw new NullPointerException("taskPool must not be null");
            }
            this.daoStrategy = daoStrategy;
            this.taskPool = taskPool;
        }

        @Override
        public PageFansDaoImpl build() {
            // Each call yields a new DAO holding this builder's strategy and pool, so several DAOs
            // built from one builder share the same routing and the same task pool.
            return new PageFansDaoImpl(this);
        }
    }

    /**
     * To construct an instance of PageFansDaoImpl with the specific <code>builder</code>
     *
     * @param builder - The Builder of PageFansDaoImpl
     */
    private PageFansDaoImpl(final Builder builder) {
        // The DAO keeps no other state, and both fields are final, so one instance uses one
        // routing strategy and one pool for its whole lifetime.
        this.daoStrategy = builder.daoStrategy;
        this.taskPool = builder.taskPool;
    }

    @Override
    public boolean addFollower(final long fromId, final long toId, final int appId, final String ip,
                               final long addTime, final int type) throws DataAccessException {
        // Routing uses fromId, which is the value written to the `toid` column below, so the row
        // lands on the shard that getFollowers(id) later reads when id equals this fromId.
        final Channel tunnel = daoStrategy.cope(fromId);
        // When the system property MODE equals "local", IGNORE is stripped from the template, so a
        // duplicate key raises an exception that the catch block turns into true. Otherwise the
        // INSERT IGNORE skips a duplicate with zero affected rows.
        String sql = daoStrategy.replaceSQLBasedOnSplit(System.getProperty("MODE") !=null && System.getProperty("MODE").equals("local")?SQL_INSERT_FANS.replace("IGNORE",""):SQL_INSERT_FANS, tunnel);
        int result = 0;

        try {
            result = tunnel.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    // Parameters follow the column list (fromid, toid, ...), so toId goes into
                    // `fromid` and fromId into `toid`; delFollower and the queries rely on this
                    // same crosswise placement.
                    ps.setLong(1, toId);
                    ps.setLong(2, fromId);
                    ps.setInt(3, appId);
                    ps.setLong(4, IpConvert.ipToLong(ip));
                    // addTime is taken as epoch milliseconds, as Timestamp(long) expects, and 0
                    // means now. For example, 0 stores SystemTimer's current time, while
                    // 1500000000000 stores exactly that instant.
                    if (0L != addTime) {
                        ps.setTimestamp(5, new Timestamp(addTime));
                    } else {
                        ps.setTimestamp(5, new Timestamp(SystemTimer.currentTimeMillis()));
                    }
                    ps.setInt(6, type);
                }
            });
            // A row count of 0, as from an ignored duplicate, still reports success; false would
            // come only from a negative count.
            return result >= 0;
        } catch (DataAccessException e) {
            // Duplicate-key errors, which occur in local mode without IGNORE, count as success and
            // are only logged as a warning. Every other data-access failure is logged and rethrown
            // unchanged.
            if (DaoUtil.isDuplicateInsert(e)) {
                // insert a duplicate record, just return true
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                        "add a page fan", FriendshipHallMark.ADD, "Duplicate Exception",
                        Pair.of("fromId", fromId), Pair.of("toId", toId), Pair.of("appId", appId),
                        Pair.of("ip", ip), Pair.of("addTime", addTime)));
                return true;
            } else {
                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                        "add a page fan", FriendshipHallMark.ADD, "DataAccess Exception",
                        Pair.of("fromId", fromId), Pair.of("toId", toId), Pair.of("appId", appId),
                        Pair.of("ip", ip), Pair.of("addTime", addTime)), e);
                throw e;
            }
        }
    }

    @Override
    public boolean delFollower(final long fromId, final long toId) throws DataAccessException {
        // Routed and bound in the same crosswise way as addFollower, so this deletes exactly the
        // row that addFollower(fromId, toId, ...) created.
        final Channel tunnel = daoStrategy.cope(fromId);
        String sql = daoStrategy.replaceSQLBasedOnSplit(SQL_DELETE_FAN, tunnel);
        int result = 0;

        try {
            result = tunnel.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    ps.setLong(1, toId);
                    ps.setLong(2, fromId);
                }
            });
            // Deleting a row that does not exist gives 0 and still returns true, so callers cannot
            // tell an absent row from a removed one by this result.
            return result >= 0;
        } catch (DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                    "remove a page fan", FriendshipHallMark.DEL, "DataAccess Exception",
                    Pair.of("fromId", fromId), Pair.of("toId", toId)), e);
            throw e;
        }
    }

    @Override
    public int addFollowers(final long[] fromIds, final long toId, final int appId, final String ip,
                            final long addTime, final int[] types) {
        // A null array is rejected, and an empty one returns 0 before any work is handed to the
        // pool.
        if (null == fromIds) {
            throw new NullPointerException("fromIds must not be null");
        }
        if (fromIds.length == 0) {
            return 0;
        }

        int affected = 0;
        // The whole create operation, including the per-call types array and the routing strategy,
        // is given to the helper. The returned futures are then collected one by one below, so
        // this method blocks until each one finishes or its wait runs out.
        List<Future<Integer>> futures = AsyncDAOOperationHelper.allocateOrders(
                new SingleTablePageFollowerCreateOperationImpl(fromIds, types,
                        toId, appId, ip, addTime, daoStrategy), taskPool);

        for (Future<Integer> future : futures) {
            try {
                // Each piece gets its own wait of spawnedPieceAwaitTime() milliseconds, so the
                // worst-case total wait grows with the number of pieces. A piece that is
                // interrupted, fails or times out is logged and adds nothing to the total, and no
                // exception reaches the caller. An interrupt restores the thread's interrupt flag.
                Integer result = future.get(daoStrategy.spawnedPieceAwaitTime(), TimeUnit.MILLISECONDS);
                // A null result adds nothing instead of failing on unboxing.
                if (null != result) {
                    affected += result.intValue();
                }
            } catch (InterruptedException e) {
                // Restoring the flag lets the caller and later blocking calls still see the
                // interrupt. The loop still goes on to the remaining futures.
                Thread.currentThread().interrupt();
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                        "Collect an affected page result of a spawned task", FriendshipHallMark.ADD, "Interrupted Exception",
                        Pair.of("fromIds", fromIds), Pair.of("toId", toId), Pair.of("appId", appId),
                        Pair.of("ip", ip), Pair.of("addTime", addTime)));
            } catch (ExecutionException e) {
                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                        "Collect an affected page result of a spawned task", FriendshipHallMark.ADD, "Execution Exception",
                        Pair.of("fromIds", fromIds), Pair.of("toId", toId), Pair.of("appId", appId),
                        Pair.of("ip", ip), Pair.of("addTime", addTime)), e);
            } catch (TimeoutException e) {
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                        "Collect an affected page result of a spawned task", FriendshipHallMark.ADD, "Timeout Exception",
                        Pair.of("fromIds", fromIds), Pair.of("toId", toId), Pair.of("appId", appId),
                        Pair.of("ip", ip), Pair.of("addTime", addTime)));
            }
        }

        // A timeout does not cancel the piece, so a piece that finishes late may still write rows
        // that this total does not count.
        return affected;
    }

    @Override
    public int addFollowers(final long fromId, final long[] toIds, final int appId, final String ip,
                            final long addTime, final int type) throws DataAccessException {
        // A null array is rejected, and an empty one returns 0 without touching any channel.
        if (null == toIds) {
            throw new NullPointerException("toIds must not be null");
        }
        if (toIds.length == 0) {
            return 0;
        }

        // One channel serves the whole batch, because every row shares fromId, the routing key
        // stored in `toid`.
        final Channel tunnel = daoStrategy.cope(fromId);
        String sql = daoStrategy.replaceSQLBasedOnSplit(System.getProperty("MODE") !=null && System.getProperty("MODE").equals("local")?SQL_INSERT_FANS.replace("IGNORE",""):SQL_INSERT_FANS, tunnel);

        // The helper is given toIds.length - 1 and a group size of 6, and the setter below binds
        // six values per toId. With three toIds, the statement must therefore end up with 18
        // placeholders.
        String placedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, toIds.length - 1, 6, true);
        int result = 0;

        try {
            result = tunnel.channel.update(placedSql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    // k runs across all groups, so group i (counted from 0) fills positions 6i+1
                    // to 6i+6. For example, the second toId's addtime is parameter 11.
                    int k = 1;
                    for (int i = 0; i != toIds.length; ++i) {
                        ps.setLong(k++, toIds[i]);
                        ps.setLong(k++, fromId);
                        ps.setInt(k++, appId);
                        ps.setLong(k++, IpConvert.ipToLong(ip));
                        // With addTime 0, each row reads SystemTimer separately, so rows in one
                        // batch can carry slightly different times.
                        if (0L != addTime) {
                            ps.setTimestamp(k++, new Timestamp(addTime));
                        } else {
                            ps.setTimestamp(k++, new Timestamp(SystemTimer.currentTimeMillis()));
                        }
                        ps.setInt(k++, type);
                    }
                }
            });
        } catch (DataAccessException e) {
            // Unlike addFollower, a duplicate-key error here is not treated as success: in local
            // mode it is logged and rethrown like any other failure.
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                    "add page fans", FriendshipHallMark.ADD, "DataAccess Exception",
                    Pair.of("fromId", fromId), Pair.of("toIds", Arrays.toString(toIds)),
                    Pair.of("appId", appId), Pair.of("ip", ip), Pair.of("addTime", addTime)), e);
            throw e;
        }

        // Returns the driver's affected-row count, which with INSERT IGNORE leaves out skipped
        // duplicates.
        return result;
    }

    @Override
    public int delFollowers(long[] fromIds, long toId) throws DataAccessException {
        // A null array is rejected, and an empty one returns 0 before any work is handed to the
        // pool.
        if (null == fromIds) {
            throw new NullPointerException("fromIds must not be null");
        }
        if (fromIds.length == 0) {
            return 0;
        }

        int affected = 0;
        // Results are collected as in the create path: each future gets its own
        // spawnedPieceAwaitTime() wait. A piece that is interrupted, fails or times out is logged
        // and adds 0, and nothing is thrown to the caller.
        List<Future<Integer>> futures = AsyncDAOOperationHelper.allocateOrders(
                new SingleTablePageFollowerDestroyOperationImpl(fromIds,
                        toId, daoStrategy), taskPool);

        for (Future<Integer> future : futures) {
            try {
                Integer result = future.get(daoStrategy.spawnedPieceAwaitTime(), TimeUnit.MILLISECONDS);
                if (null != result) {
                    affected += result.intValue();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                        "Collect an affected page result of a spawned task", FriendshipHallMark.DEL, "Interrupted Exception",
                        Pair.of("fromIds", fromIds), Pair.of("toId", toId)));
            } catch (ExecutionException e) {
                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                        "Collect an affected page result of a spawned task", FriendshipHallMark.DEL, "Execution Exception",
                        Pair.of("fromIds", fromIds), Pair.of("toId", toId)), e);
            } catch (TimeoutException e) {
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                        "Collect an affected page result of a spawned task", FriendshipHallMark.DEL, "Timeout Exception",
                        Pair.of("fromIds", fromIds), Pair.of("toId", toId)));
            }
        }

        return affected;
    }

    @Override
    public int delFollowers(final long fromId, final long[] toIds) throws DataAccessException {
        // A null array is rejected, and an empty one returns 0, so the helper is never asked for
        // an IN list of size zero.
        if (null == toIds) {
            throw new NullPointerException("toIds must not be null");
        }
        if (toIds.length == 0) {
            return 0;
        }

        // One channel serves the whole delete, because every targeted row has fromId in `toid`,
        // the routing key.
        Channel tunnel = daoStrategy.cope(fromId);
        String sql = daoStrategy.replaceSQLBasedOnSplit(SQL_DELETE_FANS, tunnel);

        // The helper builds one group of toIds.length placeholders after "IN ". Parameter 1 is
        // fromId for `toid`, followed by each toId in order, so two toIds give three parameters.
        String placedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, 1, toIds.length, false);
        int result = 0;

        try {
            result = tunnel.channel.update(placedSql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    int i = 1;
                    ps.setLong(i++, fromId);
                    for (long toId : toIds) {
                        ps.setLong(i++, toId);
                    }
                }
            });
        } catch (DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                    "remove page fans", FriendshipHallMark.DEL, "DataAccess Exception",
                    Pair.of("fromid", fromId), Pair.of("toids", Arrays.toString(toIds))), e);
            throw e;
        }

        // Counts only rows actually removed; ids with no matching row add nothing.
        return result;
    }


    @Override
    public Map<Long, Long> getFollowers(final long id) throws DataAccessException {
        // A HashMap discards the ORDER BY order, so callers get fromid-to-seconds pairs with no
        // ordering. If two rows share a fromid, the later row's time overwrites the earlier one.
        final Map<Long, Long> fans = new HashMap<Long, Long>();
        Channel tunnel = daoStrategy.cope(id);
        String sql = daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_WITH_ADDTIME, tunnel);

        try {
            tunnel.channel.query(sql, new Object[]{id},
                    new RowCallbackHandler() {
                        @Override
                        public void processRow(ResultSet rs) throws SQLException {
                            // Rows are only recorded when the callback receives a result set.
                            if (null != rs) {
                                long fromId = rs.getLong("fromid");
                                long addTime = DEFAULT_FANS_CTIME;
                                try {
                                    // The stored time is turned into seconds. For example,
                                    // 1500000000999 ms becomes 1500000000, the same unit as
                                    // DEFAULT_FANS_CTIME.
                                    addTime = rs.getTimestamp("addtime").getTime() / 1000;
                                } catch (SQLException e) {
                                    // Only errors that DaoUtil recognizes as zero-date timestamps
                                    // fall back to DEFAULT_FANS_CTIME. Any other SQLException is
                                    // logged and rethrown, ending the whole query.
                                    if (!DaoUtil.isZeroTimeStamp(e)) {
                                        ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                                                "process page fans from a ResultSet", FriendshipHallMark.QUERY, "SQL Exception",
                                                Pair.of("processingId", fromId)), e);
                                        throw e;
                                    } else {
                                        // a zero timestamp keeps the default addTime
                                        ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                                                "process page fans from a ResultSet", FriendshipHallMark.QUERY, "Illegal Timestamp",
                                                Pair.of("processingId", fromId)));
                                    }
                                }
                                // Each fan is stored under the `fromid` column value, which is the
                                // toId argument an earlier addFollower call bound.
                                fans.put(fromId, addTime);
                            }
                        }
                    });
        } catch (DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                    "retrieve page fans in a map", FriendshipHallMark.QUERY, "DataAccess Exception",
                    Pair.of("id", id)), e);
            throw e;
        }

        return fans;
    }

    @Override
    public long[] getFollowers(long id, int startAt, int count) {
        final List<Long> list = new ArrayList<Long>();
        Object[] params = null;
        String sql = null;
        Channel tunnel = daoStrategy.cope(id);
        // A count of -1 selects every row. Any other count goes to LIMIT with startAt as the
        // zero-based offset, so startAt 20 and count 10 returns the 21st to 30th newest fans.
        if (count == -1) {
            sql = daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_BY_ALL, tunnel);
            params = new Object[]{id};
        } else {
            sql = daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_BY_RANGE, tunnel);
            params = new Object[]{id, startAt, count};
        }

        try {
            tunnel.channel.query(sql, params,
                    new RowCallbackHandler() {
                        @Override
                        public void processRow(ResultSet rs) throws SQLException {
                            if (null != rs) {
                                // The list is filled in row order, so it keeps the query's
                                // newest-addtime-first ordering.
                                list.add(rs.getLong("fromid"));
                            }
                        }
                    });
        } catch (DataAccessException e) {
            // The failure is logged with the paging arguments and rethrown, so a caller never
            // receives a partly filled array.
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
                    "retrieve page fans to a long[]", FriendshipHallMark.QUERY, "DataAccess Exception",
                    Pair.of("id", id), Pair.of("startAt", startAt), Pair.of("count", count)), e);
            throw e;
        }

        // The boxed list is turned into a primitive array in the same newest-first order.
        return ArrayUtil.toLongArr(list);
    }
}
