/*
 * Reads and writes follower rows in a sharded relation table through Spring JDBC, turning them
 * into plain uid arrays, uid-to-time maps, UserFriendShipCarrier or UserAttentions objects. Each
 * method first asks daoStrategy.cope for the Channel that owns a user id. It then has
 * replaceSQLBasedOnSplit rewrite the {TABLENAME} token for that channel and runs the statement on
 * tunnel.channel, with anonymous callbacks filling local lists or maps that are packed into the
 * result afterwards. Batch writes keyed by many fromUids are split by
 * AsyncDAOOperationHelper.allocateOrders into futures on taskPool, and their affected-row counts
 * are summed. Instances come only from Builder, and the two final fields it supplies are the only
 * state shared between calls.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.commons.util.SystemTimer;
import cn.galvevio.api.data.dao.FansDao;
import cn.galvevio.api.data.dao.helper.AsyncDAOOperationHelper;
import cn.galvevio.api.data.dao.helper.DaoStrategy;
import cn.galvevio.api.data.dao.helper.SingleTableFollowerCreateOperationImpl;
import cn.galvevio.api.data.dao.helper.SingleTableFollowerDestroyOperationImpl;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.model.Channel;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.user.UserFriendShipAttributes;
import cn.galvevio.api.user.UserFriendShipCarrier;
import cn.galvevio.api.util.FriendshipStatLogItem;
import cn.galvevio.api.util.FriendshipStatLogUtil;

import com.google.common.base.Preconditions;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

/**
 * fans data access layer
 */
public class FansDaoImpl implements FansDao {
    /**
     * Collects the two required collaborators and hands itself to the private FansDaoImpl
     * constructor, so a FansDaoImpl can only be created with both of them present.
     */
    public static class Builder implements cn.galvevio.api.data.dao.helper.Builder<FansDaoImpl> {
        private final DaoStrategy<Long, Channel> daoStrategy;
        private final ThreadPoolExecutor taskPool;

        /**
         * Fails fast with NullPointerException at build time rather than on the first query,
         * because every DAO method dereferences both values without checking them.
         */
        public Builder(final DaoStrategy<Long, Channel> daoStrategy, final ThreadPoolExecutor taskPool) {
            if (null == daoStrategy) {
                throw new NullPointerException("daoStrategy must not be null");
            }
            if (null == taskPool) {
                throw new NullPointerException("taskPool must not be null");
            }

            this.daoStrategy = daoStrategy;
            this.taskPool = taskPool;
        }

        /**
         * Each call creates a new FansDaoImpl, and every instance built from the same Builder
         * shares the same strategy and pool objects.
         */
        @Override
        public FansDaoImpl build() {
            return new FansDaoImpl(this);
        }
    }

    /**
     * Mutable flag-and-position holder used by the paging methods. The anonymous RowMapper can
     * only capture final locals, so the final reference is kept while its contents change row by
     * row: pos counts rows seen before the filter user, and flag marks that the user was found.
     */
    public static class ControllPos {
        private boolean flag;
        private int pos;

        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        /**
         * incr runs while scanning rows before the filter user is met; decr runs while the leading
         * rows are being dropped afterwards, so pos falls from the count of skipped rows to -1.
         */
        public void incr() {
            this.pos++;
        }

        public void decr() {
            this.pos--;
        }

        public ControllPos(boolean flag, int pos) {
            this.flag = flag;
            this.pos = pos;
        }
    }

    /**
     * Fallback addtime in seconds, used when a row's addtime column holds a zero timestamp that
     * cannot be read. Methods that work in milliseconds multiply it by 1000 or use the matching
     * literal.
     */
    private static final long DEFAULT_FANS_CTIME = 1250208000L;
    /**
     * Existence check that counts matching pairs. The first parameter is compared with `touid` and
     * the second with `fromuid`, matching the column order that addFollower writes.
     */
    private static final String SQL_QUERY_FAN_CHECK = "SELECT COUNT(1) FROM {TABLENAME} WHERE `touid` = ? AND `fromuid` = ?";

    /**
     * Returns every follower of one `touid`, newest first, with no limit; it is used only when the
     * caller passes count -1.
     */
    private static final String SQL_QUERY_FANS_BY_ALL = "SELECT `fromuid` FROM {TABLENAME} WHERE `touid` = ? ORDER BY `addtime` DESC";

    /**
     * Paged version of the query above. The LIMIT parameters are offset then row count, in MySQL
     * order.
     */
    private static final String SQL_QUERY_FANS_BY_RANGE = "SELECT `fromuid` FROM {TABLENAME} WHERE `touid` = ? ORDER BY `addtime` DESC LIMIT ? , ?";

    /**
     * Forward scan from a time cursor: strictly later rows, oldest first, capped at a given number
     * of rows.
     */
    private static final String SQL_QUERY_FANS_BY_ADDTIME = "SELECT `fromuid`,`addtime` FROM {TABLENAME} WHERE `touid` = ? AND `addtime` > ? ORDER BY `addtime` ASC LIMIT ?";

    /**
     * Same forward scan with no row cap, chosen when count is 0.
     */
    private static final String SQL_QUERY_FANS_BY_ADDTIME_ALL = "SELECT `fromuid`,`addtime` FROM {TABLENAME} WHERE `touid` = ? AND `addtime` > ? ORDER BY `addtime` ASC";

    /**
     * Loads every follower together with its addtime, with no LIMIT, so the cost grows with the
     * follower count.
     */
    private static final String SQL_QUERY_FANS_WITH_ADDTIME = "SELECT `fromuid`, `addtime` FROM {TABLENAME} WHERE `touid` = ? ORDER BY `addtime` DESC";
    /**
     * Oldest-first list of followers. Only the row count is bound; the offset is fixed at 0.
     */
    private static final String SQL_QUERY_FANS_FOREMOST = "SELECT `fromuid` FROM {TABLENAME} WHERE `touid` = ? ORDER BY `addtime` ASC LIMIT 0, ?";

    /**
     * Fixed cap of 5000 rows, newest first, taking appid in addition to uid and time.
     */
    private static final String SQL_QUERY_FANS_WITH_APPID = "SELECT `fromuid`, `appid`, `addtime` FROM {TABLENAME} WHERE `touid` = ? ORDER BY `addtime` DESC LIMIT 5000";

    /**
     * Inclusive time window on both ends, combined with offset and row count. Both getFollowers
     * overloads that take time bounds share this statement.
     */
    private static final String SQL_QUERY_FANS_WITH_TIME = "SELECT `fromuid`,`addtime`,`appid`,`ip` FROM {TABLENAME} WHERE `touid` = ? and `addtime`>=? and `addtime`<=? ORDER BY `addtime` DESC limit ?,?";

    /**
     * Ends with IN and no list; createValuesPlaceHolders appends the placeholders for the
     * requested followers before execution.
     */
    private static final String SQL_QUERY_FANS = "SELECT `fromuid`, `appid`, `ip`, `addtime` FROM {TABLENAME} WHERE `touid` = ? AND `fromuid` IN ";

    /**
     * Like SQL_QUERY_FANS_BY_RANGE but also returns appid and ip, feeding getFans.
     */
    private static final String SQL_QUERY_FOLLOWERS_BY_RANGE = "SELECT `fromuid`, `appid`, `ip`, `addtime` FROM {TABLENAME} WHERE `touid` = ? ORDER BY `addtime` DESC LIMIT ? , ?";

    /**
     * Full count for one `touid`; COUNT(*) always yields exactly one row.
     */
    private static final String SQL_QUERY_FANS_COUNT = "SELECT COUNT(*) FROM {TABLENAME} WHERE `touid` = ?";

    // 查询在给定时间戳上共有多少关注发生且返回关注的数量
    private static final String SQL_QUERY_FANS_COUNT_AT_GIVEN_TIMESTAMP = "SELECT COUNT(1) FROM {TABLENAME} WHERE `touid` = ? AND `addtime` = ?";

    /**
     * Column order is (fromuid, touid, …). The writers bind the method's toUid into `fromuid` and
     * its fromUid into `touid`. INSERT IGNORE lets a repeated pair pass without an error.
     */
    private static final String SQL_INSERT_FANS = "INSERT IGNORE INTO {TABLENAME} (`fromuid`, `touid`, `appid`, `ip`, `addtime`) VALUES (?, ?, ?, ?, ?)";

    /**
     * Single-pair delete. The caller binds toUid to `fromuid` and fromUid to `touid`, the same
     * mapping used by the insert.
     */
    private static final String SQL_DELETE_FAN = "DELETE FROM {TABLENAME} WHERE `fromuid` = ? AND `touid` = ?";

    // FIXME 质量注意，有没有必要分表
    private static final String SQL_DELETE_FANS = "DELETE FROM {TABLENAME} WHERE `touid` = ? AND `fromuid` IN ";

    /**
     * Page ending at a time cursor, inclusive (<=), newest first. Rows that share the cursor time
     * can therefore come back again, which getFollowersByCursor handles by raising the limit.
     */
    private static final String SQL_QUERY_ALL_FOLLOWERS_BY_PAGE = "SELECT `fromuid`, `addtime` FROM {TABLENAME} WHERE `touid` = ? and `addtime` <= ? ORDER BY `addtime` DESC LIMIT 0 , ?";

    /**
     * Picks exactly one row at a zero-based offset in newest-first order; getLimitFollowAddtime
     * binds limit - 1 as that offset.
     */
    private static final String SQL_QUERY_LIMIT_FOLLOWERS = "SELECT `fromuid`, `addtime` FROM {TABLENAME} WHERE `touid` = ? ORDER BY `addtime` DESC LIMIT ?, 1";
    /**
     * Parameter order is end bound then start bound, and there is no ORDER BY, so the database
     * decides the row order.
     */
    private static final String SQL_QUERY_FOLLOWERS_BY_TIME = "SELECT `fromuid`, `addtime` FROM {TABLENAME} WHERE `touid` = ? and `addtime`<=? and `addtime`>=?";

    /**
     * At most one row and no ORDER BY, so which follower comes back is up to the database.
     */
    private static final String SQL_QUERY_FRIST_FOLLOWERS = "SELECT `fromuid`, `addtime` FROM {TABLENAME} WHERE `touid` = ? LIMIT 0, 1";

    /** data access strategy */
    private final DaoStrategy<Long, Channel> daoStrategy;

    /**
     * Executor that runs the batch insert and delete pieces produced by allocateOrders; results
     * are collected on the calling thread.
     */
    private final ThreadPoolExecutor taskPool;

    /**
     * construct
     * 
     */
    private FansDaoImpl(final Builder builder) {
        // Copies the builder's already-validated references; the builder itself is not kept.
        this.daoStrategy = builder.daoStrategy;
        this.taskPool = builder.taskPool;
    }

    /**
     * check a user is a follower
     * 
     * @param fromUid
     *            UID of a follower
     * @param toUid
     *            UID of a followed user
     * @throws DataAccessException
     */
    @Override
    public final boolean checkFan(final long fromUid, final long toUid) throws DataAccessException {
        // The shard is chosen by fromUid, which is also the value compared with the `touid`
        // column, so the check runs on the shard where addFollower stored the row.
        final Channel tunnel = this.daoStrategy.cope(fromUid);
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FAN_CHECK, tunnel);

        int count = 0;
        try {
            // fromUid fills the first placeholder (`touid`) and toUid the second (`fromuid`).
            count = tunnel.channel.queryForInt(sql, new Long[] { fromUid, toUid });
            // Returns true only when the count is exactly 1; zero matching rows gives false.
            return count == 1;
        } catch (IncorrectResultSizeDataAccessException e) {
            // 受SQL保护，这个异常是不可能被抛出的，但是即使被抛出，也认为无记录做返回即可
            return false;
        } catch (DataAccessException e) {
            ApiLogger.error(
                    FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "check a fan", FriendshipStatLogUtil.FriendshipHallMark.QUERY, "DataAccess Exception",
                            Pair.of("fromUid", fromUid), Pair.of("toUid", toUid)), e);
            throw e;
        }
    }

    /**
     * get carrier of follwers by userId , startTime, cursor and count
     * 
     * @param uid
     *            UID
     * @param startTime
     *            startTime, the queried range spans one hour from it
     * @param cursor
     *            offset of the first follower
     * @param count
     *            Number of followers wanted, -1 for all
     * @return UserFriendShipCarrier
     */
    @Override
    public UserFriendShipCarrier getFollowers(final long uid, final long startTime, final int cursor, int count) {
        // Uid 0 skips the database entirely and returns the shared default carrier.
        if (0L == uid) {
            return UserFriendShipCarrier.DEFAULT_ATTENTION_CARRIER;
        }

        final Channel tunnel = this.daoStrategy.cope(uid);
        // Uses the same inclusive time-window statement as the five-argument overload; only the
        // end bound differs.
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_WITH_TIME, tunnel);

        final List<UserFriendShipAttributes> fans = new ArrayList<UserFriendShipAttributes>();
        final UserFriendShipCarrier carrier = new UserFriendShipCarrier(uid, UserFriendShipCarrier.CarrierType.follower);
        carrier.setFactor(0.0);
        // Turns the -1 "all" marker into Integer.MAX_VALUE so the LIMIT still gets a numeric row
        // count.
        if (count == -1) {
            count = Integer.MAX_VALUE;
        }

        try {
            // The window is one hour from startTime in milliseconds: startTime 1000000 gives
            // bounds 1000000 and 4600000, both inclusive.
            tunnel.channel.query(sql, new Object[] { uid, new Timestamp(startTime),
                            new Timestamp(startTime + 3600000L), cursor, count },
                    new RowCallbackHandler() {
                        @Override
                        public void processRow(final ResultSet rs) throws SQLException {
                            if (null != rs) {
                                final long toUid = rs.getLong("fromuid");

                                // Keeps the seconds-based fallback when the zero-timestamp branch
                                // below swallows the read error.
                                long addTime = DEFAULT_FANS_CTIME;
                                try {
                                    // Converts milliseconds to seconds, so addTime in this carrier
                                    // is in seconds. Any SQLException other than a zero timestamp
                                    // is logged and rethrown, which aborts the whole query.
                                    addTime = rs.getTimestamp("addtime").getTime() / 1000L;
                                } catch (SQLException e) {
                                    if (!DaoUtil.isZeroTimeStamp(e)) {
                                        // 不是SQL规范为0的时间戳, 记录错误并抛出异常
                                        ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(
                                                FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                                "process a fan from a ResultSet",
                                                FriendshipStatLogUtil.FriendshipHallMark.QUERY, "SQL Exception",
                                                Pair.of("processingId", toUid)), e);
                                        throw e;
                                    }

                                    ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(
                                            FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                            "process a fan from a ResultSet",
                                            FriendshipStatLogUtil.FriendshipHallMark.QUERY, "Illegal Timestamp",
                                            Pair.of("processingId", toUid)));
                                }
                                final int appId = rs.getInt("appid");
                                // The ip column holds a number that IpConvert turns back into its
                                // dotted string form.
                                final String ip = IpConvert.longToIp(rs.getLong("ip"));
                                final UserFriendShipAttributes usa = new UserFriendShipAttributes(toUid, appId, addTime);
                                usa.setIp(ip);
                                fans.add(usa);
                            }
                        }
                    });
        } catch (final DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "retrieve fans in a map", FriendshipStatLogUtil.FriendshipHallMark.QUERY, "DataAccess Exception",
                    Pair.of("id", uid)), e);
            throw e;
        }

        // Count equals the number of mapped rows, which is at most the requested count.
        carrier.setCount(fans.size());
        carrier.setToUidsAttributes(fans.toArray(new UserFriendShipAttributes[0]));

        return carrier;
    }

    /**
     * get carrier of follwers by userId , startTime, endTime, cursor and count
     * 
     * @param uid
     *            UID
     * @param startTime
     *            startTime
     * @param endTime
     *            endTime
     * @param cursor
     *            offset of the first follower
     * @param count
     *            Number of followers wanted
     * @return UserFriendShipCarrier
     */
    @Override
    public UserFriendShipCarrier getFollowers(final long uid, final long startTime, final long endTime, final int cursor,
            final int count) {
        // Same shortcut as the one-hour overload: uid 0 returns the shared default carrier without
        // a query.
        if (0L == uid) {
            return UserFriendShipCarrier.DEFAULT_ATTENTION_CARRIER;
        }

        final Channel tunnel = this.daoStrategy.cope(uid);
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_WITH_TIME, tunnel);

        final List<UserFriendShipAttributes> fans = new ArrayList<UserFriendShipAttributes>();
        final UserFriendShipCarrier carrier = new UserFriendShipCarrier(uid, UserFriendShipCarrier.CarrierType.follower);
        carrier.setFactor(0.0);

        try {
            // Caller-supplied bounds are inclusive. cursor and count go straight into LIMIT with
            // no -1 translation, unlike the one-hour overload.
            tunnel.channel.query(sql, new Object[] { uid, new Timestamp(startTime), new Timestamp(endTime), cursor,
                    count }, new RowCallbackHandler() {
                @Override
                public void processRow(final ResultSet rs) throws SQLException {
                    if (null != rs) {
                        final long toUid = rs.getLong("fromuid");

                        long addTime = DEFAULT_FANS_CTIME;
                        try {
                            // addTime is stored in seconds here as well, with the same rethrow for
                            // SQL errors that are not zero timestamps.
                            addTime = rs.getTimestamp("addtime").getTime() / 1000L;
                        } catch (SQLException e) {
                            if (!DaoUtil.isZeroTimeStamp(e)) {
                                // 不是SQL规范为0的时间戳, 记录错误并抛出异常
                                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(
                                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                        "process a fan from a ResultSet",
                                        FriendshipStatLogUtil.FriendshipHallMark.QUERY, "SQL Exception",
                                        Pair.of("processingId", toUid)), e);
                                throw e;
                            }

                            ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(
                                    FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                    "process a fan from a ResultSet",
                                    FriendshipStatLogUtil.FriendshipHallMark.QUERY, "Illegal Timestamp",
                                    Pair.of("processingId", toUid)));
                        }
                        final int appId = rs.getInt("appid");
                        // ip 以数值形式存储
                        final String ip = IpConvert.longToIp(rs.getLong("ip"));

                        final UserFriendShipAttributes usa = new UserFriendShipAttributes(toUid, appId, addTime);
                        usa.setIp(ip);
                        fans.add(usa);
                    }
                }
            });
        } catch (final DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "retrieve fans in a map", FriendshipStatLogUtil.FriendshipHallMark.QUERY, "DataAccess Exception",
                    Pair.of("id", uid)), e);
            throw e;
        }

        carrier.setCount(fans.size());
        carrier.setToUidsAttributes(fans.toArray(new UserFriendShipAttributes[0]));

        return carrier;
    }

    /**
     * query fans (addtime, id)
     * 
     * @param id
     *            user id
     * @return Map fans key是粉丝ID，value是关注时间
     */
    @Override
    public Map<Long, Long> getFollowers(final long id) throws DataAccessException {
        // Keyed by follower uid, so if the query returned the same fromuid twice, the later
        // (older) row would overwrite the earlier value.
        final Map<Long, Long> fans = new HashMap<Long, Long>();
        // TODO:默认查询所有 后期优化
        final Channel tunnel = this.daoStrategy.cope(id);
        // Loads every row for the id in one query, newest first, with no LIMIT.
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_WITH_ADDTIME, tunnel);
        try {
            tunnel.channel.query(sql, new Object[] { id }, new RowCallbackHandler() {
                @Override
                public void processRow(final ResultSet rs) throws SQLException {
                    if (null != rs) {
                        final long fromUid = rs.getLong("fromuid");

                        long addTime = DEFAULT_FANS_CTIME;
                        try {
                            // Values in the returned map are seconds, or DEFAULT_FANS_CTIME for
                            // zero timestamps.
                            addTime = rs.getTimestamp("addtime").getTime() / 1000L;
                        } catch (SQLException e) {
                            if (!DaoUtil.isZeroTimeStamp(e)) {
                                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(
                                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                        "process fans from a ResultSet",
                                        FriendshipStatLogUtil.FriendshipHallMark.QUERY, "SQL Exception",
                                        Pair.of("processingId", fromUid)), e);
                                throw e;
                            }

                            ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(
                                    FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                    "process fans from a ResultSet",
                                    FriendshipStatLogUtil.FriendshipHallMark.QUERY, "Illegal Timestamp",
                                    Pair.of("processingId", fromUid)));
                        }
                        // put after the timestamp handling, so a rethrown SQLException leaves that
                        // row out.
                        fans.put(fromUid, addTime);
                    }
                }
            });
        } catch (final DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "retrieve fans in a map", FriendshipStatLogUtil.FriendshipHallMark.QUERY, "DataAccess Exception",
                    Pair.of("id", id)), e);
            throw e;
        }
        return fans;
    }

    /**
     * 
     * @param id
     *            user id
     * @param startAt
     * @param count
     *            -1 for all
     * @return long[] fans uids
     */
    @Override
    public long[] getFollowers(final long id, final int startAt, final int count) {
        final List<Long> list = new ArrayList<Long>();
        Object[] params = null;
        String sql = null;
        final Channel tunnel = this.daoStrategy.cope(id);
        // Only -1 means "all"; any other count, including 0, goes to the LIMIT query, and a count
        // of 0 returns no rows.
        if (count == -1) {
            // 查询所有
            sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_BY_ALL, tunnel);
            params = new Object[] { id };
        } else {
            // 查询指定数量
            sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_BY_RANGE, tunnel);
            // startAt is the zero-based offset and count the maximum number of rows.
            params = new Object[] { id, startAt, count };
        }
        try {
            tunnel.channel.query(sql, params, new RowCallbackHandler() {
                @Override
                public void processRow(final ResultSet rs) throws SQLException {
                    if (null != rs) {
                        list.add(rs.getLong("fromuid"));
                    }
                }
            });
        } catch (final DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "retrieve fans to a long[]", FriendshipStatLogUtil.FriendshipHallMark.QUERY, "DataAccess Exception",
                    Pair.of("id", id), Pair.of("startAt", startAt), Pair.of("count", count)), e);
            throw e;
        }

        // Converts the boxed list to a primitive array in newest-first order.
        return ArrayUtil.toLongArr(list);
    }

    @Override
    public long[] getFollowersForeMost(final long id, final int count) {
        // count is used as the initial list capacity, so a negative count fails here with
        // IllegalArgumentException before any query runs.
        final List<Long> uids = new ArrayList<Long>(count);

        final Channel tunnel = this.daoStrategy.cope(id);
        // Ascending addtime, so the result starts with the oldest followers.
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_FOREMOST, tunnel);
        try {
            tunnel.channel.query(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, id);
                    ps.setInt(2, count);
                }
            }, new ResultSetExtractor<Long>() {
                @Override
                public Long extractData(final ResultSet rs) throws SQLException, DataAccessException {
                    if (null != rs) {
                        // Reads every row into uids. The extractor's return value is ignored,
                        // which is why it returns null.
                        while (rs.next()) {
                            final long uid = rs.getLong("fromuid");
                            uids.add(uid);
                        }
                    }

                    return null;
                }
            });
        } catch (DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "retrieve foremost fans to a long[]", FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                    "DataAccess Exception", Pair.of("id", id), Pair.of("count", count)), e);
            throw e;
        }

        return ArrayUtil.toLongArr(uids);
    }

    /**
     * get carrier of followers by userId and fan IDs
     */
    @Override
    public UserFriendShipCarrier getFollowers(final long id, final long[] followers) throws DataAccessException {
        // A null array is rejected before building SQL. An empty array still produces a query,
        // whose IN list depends on createValuesPlaceHolders.
        Preconditions.checkNotNull(followers, "followers must not be null");

        final Map<Long, UserFriendShipAttributes> fans = new HashMap<Long, UserFriendShipAttributes>();

        final UserFriendShipCarrier carrier = new UserFriendShipCarrier(id, UserFriendShipCarrier.CarrierType.follower);
        carrier.setFactor(0.0);

        final Channel tunnel = this.daoStrategy.cope(id);
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS, tunnel);
        // The setter below binds followers.length values after the id, so the expanded SQL must
        // contain exactly that many IN placeholders.
        final String replacedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, 1, followers.length, false);

        try {
            tunnel.channel.query(replacedSql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, id);

                    // k starts at 2 because placeholder 1 is the `touid` id; follower i goes to
                    // position i + 2.
                    for (int i = 0, k = 2; i != followers.length; i++, k++) {
                        ps.setLong(k, followers[i]);
                    }
                }
            }, new RowMapper<UserFriendShipAttributes>() {
                @Override
                public UserFriendShipAttributes mapRow(final ResultSet rs, final int rowNum) throws SQLException {
                    if (null != rs) {
                        final long fromUid = rs.getLong("fromuid");
                        final int appId = rs.getInt("appid");
                        final long ip = rs.getLong("ip");

                        // Fallback equal to DEFAULT_FANS_CTIME × 1000, because this method keeps
                        // addtime in milliseconds.
                        long addTime = 1250208000000L;
                        try {
                            addTime = rs.getTimestamp("addtime").getTime();
                        } catch (SQLException e) {
                            // Only the zero-timestamp case is logged. Any other SQLException is
                            // swallowed as well, and the row keeps the fallback time.
                            if (DaoUtil.isZeroTimeStamp(e)) {
                                ApiLogger.warn(new FriendshipStatLogItem.Builder(
                                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                        "process a follower from a resultset",
                                        FriendshipStatLogUtil.FriendshipHallMark.QUERY).detail("Illegal Timestamp")
                                        .detail(Pair.of("processingId", fromUid)).build());
                            }
                        }

                        final UserFriendShipAttributes usa = new UserFriendShipAttributes(fromUid,
                                UserFriendShipAttributes.FriendShipType.normal, ip, appId, addTime);
                        // Rows are collected in a map keyed by fromuid; the RowMapper's null
                        // results are discarded.
                        fans.put(fromUid, usa);
                    }

                    return null;
                }
            });
        } catch (DataAccessException e) {
            ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "get followers by range ids", FriendshipStatLogUtil.FriendshipHallMark.QUERY)
                    .detail(Pair.of("id", id)).detail(Pair.of("range_ids", Arrays.toString(followers))).build());

            throw e;
        }

        // The count is the number of distinct matched uids, which can be fewer than
        // followers.length when some are not followers.
        carrier.setCount(fans.size());
        // FIXME 如果这里有一些粉丝关注的是另外一个人
        final UserFriendShipAttributes[] toUidsAttributes = new UserFriendShipAttributes[fans.size()];

        // Rebuilds the output in the caller's array order. remove makes a repeated uid in
        // followers match only once, so k never exceeds fans.size(). Example: followers {7, 3, 7}
        // with rows for 3 and 7 gives [7, 3].
        for (int i = 0, k = 0; i != followers.length; i++) {
            final long follower = followers[i];
            final UserFriendShipAttributes att = fans.remove(follower);

            if (att != null) {
                toUidsAttributes[k++] = att;
            }
        }

        carrier.setToUidsAttributes(toUidsAttributes);
        return carrier;
    }

    /**
     * get fans INCLUDING ATTRIBUTES
     * 
     */
    @Override
    public UserFriendShipCarrier getFans(final long id, final int startAt, final int fetchCount)
            throws IllegalArgumentException, DataAccessException {
        // Negative offsets or row counts are rejected before a shard is chosen.
        if (startAt < 0) {
            throw new IllegalArgumentException("startAt must be >= 0");
        }
        if (fetchCount < 0) {
            throw new IllegalArgumentException("fetchCount must be >= 0");
        }

        final List<UserFriendShipAttributes> followers = new ArrayList<UserFriendShipAttributes>();
        // TODO:默认按addtime倒序查询，后期完善module
        final Channel tunnel = this.daoStrategy.cope(id);
        // Newest first, with addtime in milliseconds, unlike getFansAttributes, which uses
        // seconds.
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FOLLOWERS_BY_RANGE, tunnel);

        try {
            tunnel.channel.query(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, id);
                    ps.setInt(2, startAt);
                    ps.setInt(3, fetchCount);
                }
            }, new RowMapper<UserFriendShipAttributes>() {
                @Override
                public UserFriendShipAttributes mapRow(final ResultSet rs, final int rowNum) throws SQLException {
                    if (null != rs) {
                        long fromUid = rs.getLong("fromuid");
                        int appId = rs.getInt("appid");
                        long ip = rs.getLong("ip");

                        // Millisecond fallback, equal to DEFAULT_FANS_CTIME × 1000.
                        long addTime = 1250208000000L;
                        try {
                            addTime = rs.getTimestamp("addtime").getTime();
                        } catch (SQLException e) {
                            // 出错时使用默认时间，继续处理
                            if (DaoUtil.isZeroTimeStamp(e)) {
                                ApiLogger.warn(new FriendshipStatLogItem.Builder(
                                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                        "process a follower from a resultset",
                                        FriendshipStatLogUtil.FriendshipHallMark.QUERY).detail("Illegal Timestamp")
                                        .detail(Pair.of("processingId", fromUid)).build());
                            } else {
                                // Unlike most methods here, a non-zero-timestamp SQLException is
                                // only logged as a warning with its message, and the row is still
                                // added with the fallback time.
                                ApiLogger.warn(new FriendshipStatLogItem.Builder(
                                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                        "process a follower from a resultset",
                                        FriendshipStatLogUtil.FriendshipHallMark.QUERY).detail("SQL Exception")
                                        .detail(Pair.of("processingId", fromUid)).detail(Pair.of("cause", e.getMessage()))
                                        .build());
                            }
                        }

                        final UserFriendShipAttributes usa = new UserFriendShipAttributes(fromUid,
                                UserFriendShipAttributes.FriendShipType.normal, ip, appId, addTime);
                        followers.add(usa);
                    }

                    return null;
                }
            });
        } catch (DataAccessException e) {
            ApiLogger.error(
                    new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "get followers by range placeholders", FriendshipStatLogUtil.FriendshipHallMark.QUERY)
                            .detail(Pair.of("id", id)).detail(Pair.of("startAt", startAt))
                            .detail(Pair.of("fetchCount", fetchCount)).build());

            throw e;
        }

        // The carrier is built after the query, so a thrown DataAccessException leaves nothing
        // partly filled.
        final UserFriendShipCarrier carrier = new UserFriendShipCarrier(id, UserFriendShipCarrier.CarrierType.follower);
        carrier.setFactor(0.0);
        carrier.setCount(followers.size());
        carrier.setToUidsAttributes(followers.toArray(new UserFriendShipAttributes[0]));

        return carrier;
    }

    /**
     * get fans INCLUDING ATTRIBUTES, queries recent 5000 fans
     * 
     * UID, APP_ID, CTIME
     */
    @Override
    public UserFriendShipCarrier getFansAttributes(final long id) {
        final List<UserFriendShipAttributes> fans = new ArrayList<UserFriendShipAttributes>();
        final UserFriendShipCarrier carrier = new UserFriendShipCarrier(id, UserFriendShipCarrier.CarrierType.follower);
        carrier.setFactor(0.0);

        final Channel tunnel = this.daoStrategy.cope(id);
        // The statement returns at most 5000 of the newest rows; followers beyond that are not
        // included.
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_WITH_APPID, tunnel);

        try {
            tunnel.channel.query(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, id);
                }
            }, new RowMapper<UserFriendShipAttributes>() {
                @Override
                public UserFriendShipAttributes mapRow(final ResultSet rs, final int arg1) throws SQLException {
                    if (null != rs) {
                        // Columns are read by position, matching the SELECT order: 1 fromuid, 2
                        // appid, 3 addtime.
                        final long uid = rs.getLong(1);
                        final int appId = rs.getInt(2);

                        long addTime = DEFAULT_FANS_CTIME;
                        try {
                            // addTime here is in seconds; unreadable timestamps that are not zero
                            // timestamps abort the query after logging.
                            addTime = rs.getTimestamp(3).getTime() / 1000L;
                        } catch (SQLException e) {
                            if (!DaoUtil.isZeroTimeStamp(e)) {
                                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(
                                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                        "process fans from a ResultSet",
                                        FriendshipStatLogUtil.FriendshipHallMark.QUERY, "SQL Exception",
                                        Pair.of("processingId", uid)), e);
                                throw e;
                            }

                            ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(
                                    FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                    "process fans from a ResultSet",
                                    FriendshipStatLogUtil.FriendshipHallMark.QUERY, "Illegal Timestamp",
                                    Pair.of("processingId", uid)));
                        }

                        final UserFriendShipAttributes usa = new UserFriendShipAttributes(uid, appId, addTime);
                        fans.add(usa);
                    }

                    return null;
                }
            });
        } catch (final DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "retrieve fans' attributes", FriendshipStatLogUtil.FriendshipHallMark.QUERY, "DataAccess Exception",
                    Pair.of("id", id)), e);
            throw e;
        }

        carrier.setCount(fans.size());
        carrier.setToUidsAttributes(fans.toArray(new UserFriendShipAttributes[0]));

        return carrier;
    }

    /**
     * query fans`s count
     * 
     * FIXME: DEL THIS API
     * 
     * @param id
     *            user id
     */
    @Override
    public int getFollowersCount(final long id) throws DataAccessException {
        // The count runs on the shard chosen by id, the same shard that the writers for this id
        // target.
        final Channel tunnel = this.daoStrategy.cope(id);
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_COUNT, tunnel);

        int count = 0;
        try {
            // The binding array holds only the id; queryForInt expects a single value from the
            // COUNT query.
            count = tunnel.channel.queryForInt(sql, new Long[] { id });
            return count;
        } catch (IncorrectResultSizeDataAccessException e) {
            // 受SQL保护，这个异常是不可能被抛出的，但是即使被抛出，也认为无数据做返回即可
            return 0;
        } catch (DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "count fans' number", FriendshipStatLogUtil.FriendshipHallMark.QUERY, "DataAccess Exception",
                    Pair.of("id", id)), e);
            throw e;
        }
    }

    /**
     * 查询在给定时间戳上共有多少关注发生
     * 
     * @param user
     *            目标用户
     * @param millisecondsTimestamp
     *            给定的时间戳毫秒
     * @return 该时间戳上, 返回在这个时间点产生的粉丝数
     */
    @Override
    public final int queryFollowersCountAtGivenTimestamp(final long user, final long millisecondsTimestamp) {
        final Channel tunnel = this.daoStrategy.cope(user);
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_COUNT_AT_GIVEN_TIMESTAMP, tunnel);

        int totalCount = 0;
        try {
            // Counts rows whose addtime equals the timestamp exactly, to the precision the column
            // stores.
            totalCount = tunnel.channel.query(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, user);
                    ps.setTimestamp(2, new Timestamp(millisecondsTimestamp));
                }
            }, new ResultSetExtractor<Integer>() {
                @Override
                public Integer extractData(final ResultSet rs) throws SQLException, DataAccessException {
                    if (rs != null) {
                        // The loop returns on the first row, so it acts as an if. COUNT yields one
                        // row, so that row's value is the result.
                        while (rs.next()) {
                            return rs.getInt(1);
                        }
                    }

                    // Reached only if the result set is null or empty, in which case the count is
                    // reported as 0.
                    return 0;
                }
            });

            return totalCount;
        } catch (DataAccessException e) {
            ApiLogger.error(
                    new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "query user's follower count at a given timestamp",
                            FriendshipStatLogUtil.FriendshipHallMark.QUERY).detail(Pair.of("user", user))
                            .detail(Pair.of("timestamp", millisecondsTimestamp))
                            .detail(Pair.of("date", new Date(millisecondsTimestamp))).build(), e);

            throw e;
        }
    }

    @Override
    public boolean addFollower(final long fromUid, final long toUid, final int appId, final String ip,
            final long addTime) throws DataAccessException {

        // The shard is chosen by fromUid, the value written to `touid`, so reads keyed on that
        // user find the row on the same channel.
        final Channel tunnel = this.daoStrategy.cope(fromUid);

        // When the MODE system property equals "local", IGNORE is stripped, and a repeated pair
        // then fails with a duplicate-key error that the catch below turns into success.
        String sql = System.getProperty("MODE") != null && System.getProperty("MODE").equals("local") ? SQL_INSERT_FANS
                .replace("IGNORE", "") : SQL_INSERT_FANS;

        sql = this.daoStrategy.replaceSQLBasedOnSplit(sql, tunnel);
        int result = 0;
        try {
            // Any non-negative update count returns true, so a row skipped by INSERT IGNORE (0
            // affected) is still reported as added.
            result = tunnel.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    // toUid goes into `fromuid` and fromUid into `touid`, the layout that checkFan
                    // and delFollower also assume.
                    ps.setLong(1, toUid);
                    ps.setLong(2, fromUid);
                    ps.setInt(3, appId);
                    ps.setLong(4, IpConvert.ipToLong(ip));
                    // addTime 0 means "now" from SystemTimer; any other value is taken as epoch
                    // milliseconds.
                    if (0L != addTime) {
                        ps.setTimestamp(5, new Timestamp(addTime));
                    } else {
                        ps.setTimestamp(5, new Timestamp(SystemTimer.currentTimeMillis()));
                    }
                }
            });
            // 更新(包括INSERT语句)操作影响的行数，一定是非负数
            return result >= 0;
        } catch (final DataAccessException e) {
            // A duplicate-insert failure is logged only as a warning and treated as success, so
            // repeating the call for the same pair returns true.
            if (DaoUtil.isDuplicateInsert(e)) {
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                        "add a fan", FriendshipStatLogUtil.FriendshipHallMark.ADD, "Duplicate Exception",
                        Pair.of("fromUid", fromUid), Pair.of("toUid", toUid), Pair.of("appId", appId),
                        Pair.of("ip", ip), Pair.of("addTime", addTime)));
                // 这种情况下，相当于业务成功
                return Boolean.TRUE;
            }

            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "add a fan", FriendshipStatLogUtil.FriendshipHallMark.ADD, "DataAccess Exception",
                    Pair.of("fromUid", fromUid), Pair.of("toUid", toUid), Pair.of("appId", appId),
                    Pair.of("ip", ip), Pair.of("addTime", addTime)), e);
            throw e;
        }
    }

    /**
     * remove a single follower
     * 
     * @throws DataAccessException
     */
    @Override
    public boolean delFollower(final long fromUid, final long toUid) throws DataAccessException {

        // Routes by fromUid, the same shard addFollower used for this pair.
        final Channel tunnel = this.daoStrategy.cope(fromUid);
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_DELETE_FAN, tunnel);

        int result = 0;
        try {
            result = tunnel.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    // Binding mirrors the insert: toUid matches `fromuid` and fromUid matches
                    // `touid`.
                    ps.setLong(1, toUid);
                    ps.setLong(2, fromUid);
                }
            });
            // 更新(包括DELETE语句)操作影响的行数，一定是非负数
            return result >= 0;
        } catch (final DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "remove a fan", FriendshipStatLogUtil.FriendshipHallMark.DEL, "DataAccess Exception",
                    Pair.of("fromUid", fromUid), Pair.of("toUid", toUid)), e);
            throw e;
        }
    }

    /**
     * add multiple followes
     * 
     */
    @Override
    public int addFollowers(final long[] fromUids, final long toUid, final int appId, final String ip,
            final long addTime) {
        // Null is an error, while an empty array returns 0 without touching the pool.
        if (null == fromUids) {
            throw new NullPointerException("fromUids must not be null");
        }
        if (fromUids.length == 0) {
            // 0 affected rows
            return 0;
        }

        int affected = 0;
        // Splits the work into pieces by way of SingleTableFollowerCreateOperationImpl and submits
        // them to taskPool, returning one future per piece.
        List<Future<Integer>> futures = AsyncDAOOperationHelper.allocateOrders(
                new SingleTableFollowerCreateOperationImpl(fromUids, toUid, appId, ip, addTime, this.daoStrategy),
                this.taskPool);
        for (Future<Integer> future : futures) {
            try {
                // Each future gets its own wait of spawnedPieceAwaitTime milliseconds, so the
                // worst-case total wait grows with the number of pieces.
                Integer result = future.get(this.daoStrategy.spawnedPieceAwaitTime(), TimeUnit.MILLISECONDS);
                if (null != result) {
                    // A null piece result adds nothing. The sum counts only pieces that finished
                    // within their wait.
                    affected += result.intValue();
                }
            } catch (InterruptedException e) {
                // Interrupt, execution failure and timeout are all logged and skipped, so the loop
                // goes on and the return value becomes a partial count rather than an exception.
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                        "Collect an affected result of a spawned task", FriendshipStatLogUtil.FriendshipHallMark.ADD,
                        "Interrupted Exception", Pair.of("fromUids", fromUids), Pair.of("toUid", toUid),
                        Pair.of("appId", appId), Pair.of("ip", ip), Pair.of("addTime", addTime)));
            } catch (ExecutionException e) {
                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                        "Collect an affected result of a spawned task", FriendshipStatLogUtil.FriendshipHallMark.ADD,
                        "Execution Exception", Pair.of("fromUids", fromUids), Pair.of("toUid", toUid),
                        Pair.of("appId", appId), Pair.of("ip", ip), Pair.of("addTime", addTime)));
            } catch (TimeoutException e) {
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                        "Collect an affected result of a spawned task", FriendshipStatLogUtil.FriendshipHallMark.ADD,
                        "Timeout Exception", Pair.of("fromUids", fromUids), Pair.of("toUid", toUid),
                        Pair.of("appId", appId), Pair.of("ip", ip), Pair.of("addTime", addTime)));
            }
        }

        // Total rows affected across the pieces that completed, which can be less than
        // fromUids.length.
        return affected;
    }

    @Override
    public int addFollowersUninterruptibly(final long[] fromUids, final long toUid, final int appId, final String ip,
            final long addTime) {
        // Same contract as addFollowers for null and empty input, but with Guava's checkNotNull.
        Preconditions.checkNotNull(fromUids, "fromUids must not be null");
        if (fromUids.length == 0) {
            // 0 affected rows
            return 0;
        }

        int affected = 0;
        // Splits the work into pieces with the same create operation as addFollowers; only the
        // waiting differs.
        final List<Future<Integer>> futures = AsyncDAOOperationHelper.allocateOrders(
                new SingleTableFollowerCreateOperationImpl(fromUids, toUid, appId, ip, addTime, this.daoStrategy),
                this.taskPool);
        for (final Future<Integer> future : futures) {
            try {
                // get() without a timeout blocks until each piece finishes, so a slow shard delays
                // the return instead of being skipped.
                final Integer result = future.get();
                if (null != result) {
                    affected += result.intValue();
                }
            } catch (InterruptedException e) {
                ApiLogger.error(new FriendshipStatLogItem.Builder(
                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                        "addFollowersUninterruptibly encounters interrupted exceptions",
                        FriendshipStatLogUtil.FriendshipHallMark.ADD).detail(Pair.of("InterruptedException", e))
                        .detail(Pair.of("@fromUids", Arrays.toString(fromUids))).detail(Pair.of("@toUid", toUid))
                        .detail(Pair.of("@appId", appId)).detail(Pair.of("@ip", ip))
                        .detail(Pair.of("@addTime", addTime)).build());
            } catch (ExecutionException e) {
                ApiLogger.error(new FriendshipStatLogItem.Builder(
                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                        "addFollowersUninterruptibly encounters execution exceptions",
                        FriendshipStatLogUtil.FriendshipHallMark.ADD).detail(Pair.of("ExecutionException", e))
                        .detail(Pair.of("@fromUids", Arrays.toString(fromUids))).detail(Pair.of("@toUid", toUid))
                        .detail(Pair.of("@appId", appId)).detail(Pair.of("@ip", ip))
                        .detail(Pair.of("@addTime", addTime)).build());
            } catch (Exception e) {
                // Catches any remaining exception from get, so no failure escapes the loop; the
                // affected count simply leaves out that piece.
                ApiLogger.error(new FriendshipStatLogItem.Builder(
                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                        "addFollowersUninterruptibly encounters unspecified exceptions",
                        FriendshipStatLogUtil.FriendshipHallMark.ADD).detail(Pair.of("Exception", e))
                        .detail(Pair.of("@fromUids", Arrays.toString(fromUids))).detail(Pair.of("@toUid", toUid))
                        .detail(Pair.of("@appId", appId)).detail(Pair.of("@ip", ip))
                        .detail(Pair.of("@addTime", addTime)).build());
            }
        }

        return affected;
    }

    /**
     * delete multiple followes
     * 
     */
    @Override
    public int delFollowers(final long[] fromUids, final long toUid) throws DataAccessException {
        // Null input throws; an empty array returns 0 and schedules nothing.
        if (null == fromUids) {
            throw new NullPointerException("fromUids must not be null");
        }
        if (fromUids.length == 0) {
            // 0 affected rows
            return 0;
        }

        int affected = 0;
        // Delete pieces come from SingleTableFollowerDestroyOperationImpl; each future reports the
        // rows it removed.
        List<Future<Integer>> futures = AsyncDAOOperationHelper.allocateOrders(new SingleTableFollowerDestroyOperationImpl(fromUids,
                toUid,
                this.daoStrategy),
                this.taskPool);
        for (Future<Integer> future : futures) {
            try {
                // Bounded wait per piece, like addFollowers; a late piece may still finish, but
                // its count is not included.
                Integer result = future.get(this.daoStrategy.spawnedPieceAwaitTime(), TimeUnit.MILLISECONDS);
                if (null != result) {
                    affected += result.intValue();
                }
            } catch (InterruptedException e) {
                // Interrupt, execution failure and timeout are logged and skipped, and collection
                // continues with the next future.
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                        "Collect an affected result of a spawned task", FriendshipStatLogUtil.FriendshipHallMark.DEL,
                        "Interrupted Exception",
                        Pair.of("fromUids", fromUids),
                        Pair.of("toUid", toUid)));
            } catch (ExecutionException e) {
                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                        "Collect an affected result of a spawned task", FriendshipStatLogUtil.FriendshipHallMark.DEL,
                        "Execution Exception",
                        Pair.of("fromUids", fromUids),
                        Pair.of("toUid", toUid)));
            } catch (TimeoutException e) {
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                        "Collect an affected result of a spawned task", FriendshipStatLogUtil.FriendshipHallMark.DEL,
                        "Timeout Exception",
                        Pair.of("fromUids", fromUids),
                        Pair.of("toUid", toUid)));
            }
        }

        // Sum of rows removed by the pieces that reported in time.
        return affected;
    }

    @Override
    public int delFollowersUninterruptibly(final long[] fromUids, final long toUid) throws DataAccessException {
        // Null input throws NullPointerException from checkNotNull; an empty array returns 0.
        Preconditions.checkNotNull(fromUids, "fromUids must not be null");
        if (fromUids.length == 0) {
            // 0 affected rows
            return 0;
        }

        int affected = 0;
        // Splits the deletes with the same destroy operation as delFollowers, but every piece is
        // awaited without a time limit.
        final List<Future<Integer>> futures = AsyncDAOOperationHelper.allocateOrders(
                new SingleTableFollowerDestroyOperationImpl(fromUids, toUid, this.daoStrategy), this.taskPool);
        for (final Future<Integer> future : futures) {
            try {
                // Blocks until each piece finishes; failures are logged in the catches below and
                // skipped.
                final Integer result = future.get();
                if (null != result) {
                    affected += result.intValue();
                }
            } catch (InterruptedException e) {
                ApiLogger.error(new FriendshipStatLogItem.Builder(
                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                        "delFollowersUninterruptibly encounters interrupted exceptions",
                        FriendshipStatLogUtil.FriendshipHallMark.DEL).detail(Pair.of("InterruptedException", e))
                        .detail(Pair.of("@fromUids", Arrays.toString(fromUids))).detail(Pair.of("@toUid", toUid))
                        .build());
            } catch (ExecutionException e) {
                ApiLogger.error(new FriendshipStatLogItem.Builder(
                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                        "delFollowersUninterruptibly encounters execution exceptions",
                        FriendshipStatLogUtil.FriendshipHallMark.DEL).detail(Pair.of("ExecutionException", e))
                        .detail(Pair.of("@fromUids", Arrays.toString(fromUids))).detail(Pair.of("@toUid", toUid))
                        .build());
            } catch (Exception e) {
                ApiLogger.error(new FriendshipStatLogItem.Builder(
                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                        "delFollowersUninterruptibly encounters unspecified exceptions",
                        FriendshipStatLogUtil.FriendshipHallMark.DEL).detail(Pair.of("Exception", e))
                        .detail(Pair.of("@fromUids", Arrays.toString(fromUids))).detail(Pair.of("@toUid", toUid))
                        .build());
            }
        }

        return affected;
    }

    /**
     * add multiple followes
     * 
     */
    @Override
    public int addFollowers(final long fromUid, final long[] toUids, final int appId, final String ip,
            final long addTime) throws DataAccessException {
        // Here all rows share one fromUid, so a single multi-row statement on one shard replaces
        // the pool fan-out.
        if (null == toUids) {
            throw new NullPointerException("toUids must not be null");
        }
        if (toUids.length == 0) {
            // 0 affected rows
            return 0;
        }

        // Routes by fromUid, which is written to `touid` in every inserted row.
        final Channel tunnel = this.daoStrategy.cope(fromUid);

        // test whether the system is running local mode.
        String sql = System.getProperty("MODE") != null && System.getProperty("MODE").equals("local") ? SQL_INSERT_FANS
                .replace("IGNORE", "") : SQL_INSERT_FANS;

        sql = this.daoStrategy.replaceSQLBasedOnSplit(sql, tunnel);

        // The setter binds five values for each toUid, so the expanded statement must hold
        // toUids.length groups of five placeholders; this call passes toUids.length - 1 together
        // with the group size 5.
        final String placedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, toUids.length - 1, 5, true);

        int result = 0;
        try {
            result = tunnel.channel.update(placedSql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    // k runs across all groups: for 3 toUids the parameters are 1–5, 6–10 and
                    // 11–15, with the timestamp at 5, 10 and 15.
                    int k = 1;
                    for (int i = 0; i != toUids.length; i++) {
                        ps.setLong(k++, toUids[i]);
                        ps.setLong(k++, fromUid);
                        ps.setInt(k++, appId);
                        ps.setLong(k++, IpConvert.ipToLong(ip));
                        // k is not advanced inside the branch, so both timestamp cases bind the
                        // same slot, and the k++ below moves to the next group.
                        if (0L != addTime) {
                            ps.setTimestamp(k, new Timestamp(addTime));
                        } else {
                            ps.setTimestamp(k, new Timestamp(SystemTimer.currentTimeMillis()));
                        }
                        k++;
                    }
                }
            });
            // 更新(包括INSERT语句)操作影响的行数，一定是非负数
            return result;
        } catch (DataAccessException e) {
            // Unlike addFollower, a duplicate-key error is not treated as success here; it is
            // logged and rethrown.
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "add fans", FriendshipStatLogUtil.FriendshipHallMark.ADD, "DataAccess Exception", Pair.of("fromUid", fromUid),
                    Pair.of("toUids", Arrays.toString(toUids)), Pair.of("appId", appId), Pair.of("ip", ip),
                    Pair.of("addTime", addTime)), e);
            throw e;
        }
    }

    /**
     * delete multiple followes
     * 
     */
    @Override
    public int delFollowers(final long fromUid, final long[] toUids) throws DataAccessException {
        // Null throws; an empty array returns 0 before any SQL is built.
        if (null == toUids) {
            throw new NullPointerException("toUids must not be null");
        }
        if (toUids.length == 0) {
            // 0 affected rows
            return 0;
        }

        final Channel tunnel = this.daoStrategy.cope(fromUid);
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_DELETE_FANS, tunnel);
        // One placeholder is reserved for fromUid and toUids.length for the IN list, matching the
        // setter below.
        final String placedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, 1, toUids.length, false);

        int result = 0;
        try {
            result = tunnel.channel.update(placedSql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    // fromUid fills `touid` at position 1, and each toUid fills the IN list from
                    // position 2 onward.
                    int i = 1;
                    ps.setLong(i++, fromUid);

                    for (long toUid : toUids) {
                        ps.setLong(i++, toUid);
                    }
                }
            });
            // 更新(包括DELETE语句)操作影响的行数，一定是非负数
            return result;
        } catch (DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "remove fans", FriendshipStatLogUtil.FriendshipHallMark.DEL, "DataAccess Exception", Pair.of("fromUid", fromUid),
                    Pair.of("toUids", Arrays.toString(toUids))), e);
            throw e;
        }
    }

    /**
     * get followers by an addtime cursor; if userForFiltering is given and found, the followers up to and
     * including it are dropped
     * 
     * @return UserAttentions
     */
    @Override
    public UserAttentions getFollowersByCursor(final long user, final Long cursor, final int fetchCount,
            final Long userForFiltering) {
        // A uid of 0 or below and a negative fetchCount are rejected with
        // IllegalArgumentException.
        Preconditions.checkArgument(user > 0, "user must be > 0L");
        Preconditions.checkArgument(fetchCount >= 0, "fetchCount must be >= 0");

        // A null cursor means start from the current time; the cursor is in milliseconds.
        final long addTimeCursor = cursor != null ? cursor.longValue() : System.currentTimeMillis();

        final List<UserFriendShipAttributes> followers = new ArrayList<UserFriendShipAttributes>();
        // Tracks how many rows come before userForFiltering and whether it was seen, across the
        // RowMapper calls.
        final ControllPos flag = new ControllPos(false, 0);

        // The count taken just after this line is a separate query on the same user. Because the
        // page condition is addtime <= cursor, rows at exactly the cursor time may repeat from the
        // last page, so the limit is raised by that count.
        final Channel tunnel = this.daoStrategy.cope(user);

        // 查询在给定时间戳上共有多少关注发生且返回关注的数量
        final int followersCountAtGivenTimestamp = this.queryFollowersCountAtGivenTimestamp(user, addTimeCursor);

        // The limit becomes fetchCount + k, where k is the number of rows at the cursor time.
        // Example: fetchCount 20 and k 2 read up to 22 rows.
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_ALL_FOLLOWERS_BY_PAGE, tunnel);

        try {
            tunnel.channel.query(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, user);
                    // The cursor is bound as a millisecond Timestamp and matched inclusively
                    // against `addtime`.
                    ps.setTimestamp(2, new Timestamp(addTimeCursor));
                    // 把需要抛弃的粉丝也需要考虑在内
                    ps.setLong(3, fetchCount + followersCountAtGivenTimestamp);
                }
            }, new RowMapper<UserFriendShipAttributes>() {
                @Override
                public UserFriendShipAttributes mapRow(final ResultSet rs, final int arg1) throws SQLException {
                    if (null != rs) {
                        final long follower = rs.getLong("fromuid");

                        // This fallback is scaled to milliseconds, the same unit as the parsed
                        // value below.
                        long addTime = DEFAULT_FANS_CTIME * 1000L;
                        try {
                            // Milliseconds here; a zero timestamp keeps the scaled fallback, and
                            // other SQL errors abort the query.
                            addTime = rs.getTimestamp("addtime").getTime();
                        } catch (SQLException e) {
                            if (DaoUtil.isZeroTimeStamp(e)) {
                                ApiLogger.warn(new FriendshipStatLogItem.Builder(
                                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                        "mapRow from a ResultSet encounters exception",
                                        FriendshipStatLogUtil.FriendshipHallMark.QUERY)
                                        .detail(Pair.of("ZeroTimestampException", e.getMessage()))
                                        .detail(Pair.of("follower", follower)).build());
                            } else {
                                ApiLogger.error(
                                        new FriendshipStatLogItem.Builder(
                                                FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                                "mapRow from a ResultSet encounters exception",
                                                FriendshipStatLogUtil.FriendshipHallMark.QUERY)
                                                .detail(Pair.of("SQLException", e.getMessage()))
                                                .detail(Pair.of("follower", follower)).build(), e);

                                throw e;
                            }
                        }

                        // Every row is added first; rows before the filter user are removed only
                        // after the query completes.
                        followers.add(new UserFriendShipAttributes(follower, addTime));

                        // 在这里添加异常用户检测
                        if (userForFiltering != null) {
                            // The position counter is advanced only while the filter user has not
                            // appeared; once found, pos stays fixed at the number of rows before
                            // it.
                            final long userIdForFiltering = userForFiltering;

                            if (follower != userIdForFiltering && !flag.isFlag()) {
                                // 如果还没有找到那个指定用户, 那么只需要将位置自增即可
                                flag.incr();
                            }

                            // Sets the flag, after which the counter stops. A second occurrence of
                            // the same uid changes nothing further.
                            if (follower == userIdForFiltering) {
                                // 如果找到了那个指定用户, 那么设置标志为true，同时位置不在自增1
                                flag.setFlag(true);
                            }
                        }
                    }

                    return null;
                }
            });
        } catch (DataAccessException e) {
            FriendshipStatLogItem.Builder builder = new FriendshipStatLogItem.Builder(
                    FriendshipStatLogUtil.FriendshipStatModule.DAO, "get user's followers by cursor",
                    FriendshipStatLogUtil.FriendshipHallMark.QUERY).detail(Pair.of("user", user))
                    .detail(Pair.of("fetchCount", fetchCount)).detail(Pair.of("givenCursor", cursor))
                    .detail(Pair.of("realCursor", addTimeCursor));
            Boolean needFiltering = userForFiltering != null ? Boolean.TRUE : Boolean.FALSE;
            builder.detail(Pair.of("needFiltering", needFiltering));
            if (needFiltering.equals(Boolean.TRUE)) {
                builder.detail(Pair.of("userIdForFiltering", userForFiltering));
            }
            ApiLogger.error(builder.build(), e);
            throw e;
        }

        // fetched is the raw row count before any rows are dropped, and decides below whether
        // another page exists.
        final int fetched = followers.size();

        /**
         * flag缺省为false表明丢弃用户从头开始, 共从SQL中取出fetchCount行数据，并且在前fetchCount行数据中未找到用户 flag为true, followerList中从pos开始的，共fetchCount
         * - pos +1行数据是本次查询真正要保留下来的<br>
         * 并抛弃从编号为0开始的pos个元素
         */
        if (flag.isFlag() && flag.getPos() < followers.size()) {
            // 需要丢弃的粉丝数量
            while (flag.getPos() >= 0) {
                // Removes pos + 1 rows, from the head up to and including the filter user.
                // Example: rows [a, b, c, d, e] with filter c gives pos 2, and three removals
                // leave [d, e]. When the filter user is absent, nothing is dropped.
                followers.remove(0);
                flag.decr();
            }
        }

        // Trims to fetchCount, discarding the extra rows fetched to cover duplicates at the cursor
        // time.
        final int resultSize = Math.min(fetchCount, followers.size());
        final long[] followersResult = new long[resultSize];
        final long[] addtimeResult = new long[resultSize];
        for (int i = 0; i != resultSize; i++) {
            final UserFriendShipAttributes attr = followers.get(i);
            followersResult[i] = attr.getUid();
            addtimeResult[i] = attr.getAddTime();
        }

        // 0 signals the end: no rows were returned, or fewer rows than fetchCount came back from
        // the database.
        long nextCursorTimestamp = 0;
        if (resultSize > 0) {
            // Otherwise the next cursor is the millisecond addtime of the last returned row.
            // Because paging is inclusive, that row's time group is fetched again and offset by
            // the count at the top of the next call.
            if (fetched < fetchCount) {
                // 已经查询到数据库的最后一条数据
                nextCursorTimestamp = 0;
            } else {
                // 最后一个元素
                nextCursorTimestamp = followers.get(resultSize - 1).getAddTime();
            }
        }

        // Uids and addtimes are parallel arrays of length resultSize, in newest-first order.
        final UserAttentions toReturn = new UserAttentions(user, followersResult, addtimeResult, resultSize,
                nextCursorTimestamp);

        return toReturn;
    }

    /**
     * get followers by page, addtime in seconds; the followers up to and including filterUid are dropped
     * 
     * @deprecated use getFollowersByCursor
     * @see {@link FansDaoImpl#getFollowersByCursor(long, Long, int, Long)}
     *      <br>
     * @return UserAttentions
     */
    @Override
    @Deprecated
    public UserAttentions getFollowersByPage(final long uid, final long cursor, final int count, final long filterUid) {
        // Millisecond-based paging is handled by getFollowersByCursor; this variant takes and
        // returns seconds.
        final List<UserFriendShipAttributes> fans = new ArrayList<UserFriendShipAttributes>(200);

        final Channel tunnel = this.daoStrategy.cope(uid);
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_ALL_FOLLOWERS_BY_PAGE, tunnel);
        final ControllPos controllPos = new ControllPos(false, 0);

        try {
            tunnel.channel.query(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, uid);
                    // The cursor comes in seconds and is scaled to milliseconds for the Timestamp.
                    // count is the LIMIT, with no extra rows for ties at the cursor time.
                    ps.setTimestamp(2, new Timestamp(cursor * 1000));
                    ps.setLong(3, count);
                }
            }, new RowMapper<Object>() {
                @Override
                public Object mapRow(final ResultSet rs, final int arg1) throws SQLException {
                    if (null != rs) {
                        final long uid = rs.getLong(1);

                        long addTime = DEFAULT_FANS_CTIME;
                        try {
                            // Seconds again; the zero-timestamp case keeps DEFAULT_FANS_CTIME.
                            addTime = rs.getTimestamp(2).getTime() / 1000L;
                        } catch (SQLException e) {
                            // 已知存在ctime为0000-00-00 00:00:00的用户
                            if (!DaoUtil.isZeroTimeStamp(e)) {
                                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(
                                        FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                        "process fans from a ResultSet",
                                        FriendshipStatLogUtil.FriendshipHallMark.QUERY, "SQL Exception",
                                        Pair.of("processingId", uid)), e);
                                throw e;
                            }

                            ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(
                                    FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                    "process fans from a ResultSet",
                                    FriendshipStatLogUtil.FriendshipHallMark.QUERY, "Illegal Timestamp",
                                    Pair.of("processingId", uid)));
                        }

                        // appid is not selected, so every attribute gets 0 as its app id.
                        final UserFriendShipAttributes usa = new UserFriendShipAttributes(uid, 0, addTime);
                        fans.add(usa);

                        // 在这里添加异常用户检测
                        if (uid != filterUid) {
                            // 如果还没有找到那个指定用户, 那么只需要将位置自增即可
                            if (!controllPos.isFlag()) {
                                // filterUid is a primitive and is always compared; a value that
                                // never occurs leaves the flag false and nothing is dropped.
                                controllPos.incr();
                            }
                        }

                        // Marks the filter user as found; pos then holds how many rows came before
                        // it.
                        if (uid == filterUid) {
                            // 如果找到了那个指定用户, 那么设置标志为true，同时位置不在自增1
                            controllPos.setFlag(true);
                        }
                    }

                    return null;
                }
            });
        } catch (final DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "retrieve fans' attributes", FriendshipStatLogUtil.FriendshipHallMark.QUERY, "DataAccess Exception",
                    Pair.of("uid", uid)), e);
            throw e;
        }

        /**
         * flag缺省为false表明丢弃用户从头开始, 共从SQL中取出count行数据，并且在前count行数据中未找到用户 flag为true, followerList中从pos开始的，共count -
         * pos +1行数据是本次查询真正要保留下来的<br>
         * 并抛弃从编号为0开始的pos个元素
         */
        if (controllPos.isFlag() && controllPos.getPos() < fans.size()) {
            // Drops pos + 1 head rows, through the filter user, with the same arithmetic as
            // getFollowersByCursor.
            while (controllPos.getPos() >= 0) {
                fans.remove(0);
                // 已经remove掉一个元素了
                controllPos.decr();
            }
        }

        // Both arrays are filled, but only attentions goes into the returned object.
        final long[] attentions = new long[fans.size()];
        final long[] addtimes = new long[fans.size()];
        int i = 0;
        for (UserFriendShipAttributes attribute : fans) {
            attentions[i] = attribute.getUid();
            addtimes[i] = attribute.getAddTime();
            i++;
        }

        // With no rows, the last addtime defaults to the current time in seconds; otherwise it is
        // the oldest kept row's time.
        long lastAddtime = System.currentTimeMillis() / 1000;
        if (addtimes.length > 0) {
            lastAddtime = addtimes[addtimes.length - 1];
        }

        // The count is the list size after filtering, so it can be less than the requested count.
        final UserAttentions fanAttentions = new UserAttentions(uid, attentions, fans.size(), lastAddtime);
        return fanAttentions;
    }

    /**
     * get followers added after the given timestamp, in ascending addtime order; count 0 for all
     * 
     * @return UserAttentions
     */
    @Override
    public UserAttentions getFollowersByAddtime(final long uid, final long timestamp, final int count) {
        final List<Long> list = new ArrayList<Long>();
        final UserAttentions ua = new UserAttentions();
        Object[] params = null;
        String sql = null;

        final Channel tunnel = this.daoStrategy.cope(uid);
        // Here 0, not -1, selects the unlimited query, unlike getFollowers(long, int, int).
        if (count == 0) {
            // 查询所有
            sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_BY_ADDTIME_ALL, tunnel);
            // The timestamp is treated as milliseconds, and matching is strict (>), so a row at
            // exactly that time is excluded.
            params = new Object[] { uid, new Timestamp(timestamp) };
        } else {
            // 查询指定数量
            sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FANS_BY_ADDTIME, tunnel);
            params = new Object[] { uid, new Timestamp(timestamp), count };
        }

        try {
            // Rows arrive oldest first, so each row overwrites lastAddtime and the final value
            // belongs to the newest row returned.
            tunnel.channel.query(sql, params, new RowCallbackHandler() {
                @Override
                public void processRow(final ResultSet rs) throws SQLException {
                    if (null != rs) {
                        // The zero-timestamp case is not handled in this method; a read failure in
                        // the handler propagates as an exception.
                        list.add(rs.getLong("fromuid"));
                        // 设置查询出来的最后一条的addtime
                        ua.setLastAddtime(rs.getTimestamp("addtime").getTime());
                    }

                }
            });
        } catch (DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "retrieve fans to a UserAttentions Object", FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                    "DataAccess Exception", Pair.of("uid", uid), Pair.of("timestamp", timestamp),
                    Pair.of("count", count)), e);
            throw e;
        }

        // If the query returned no rows, lastAddtime keeps whatever UserAttentions starts with.
        ua.setUid(uid);
        ua.setCount(list.size());
        ua.setAttentions(ArrayUtil.toLongArr(list));

        return ua;
    }

    /***
     * 查询attention 数量限制的地方的时间戳
     * 
     * @return addtime of the follower at the limit position, 0 if none
     */
    @Override
    public long getLimitFollowAddtime(final long user, final int limit) {
        // The precondition accepts limit 0, even though the offset bound below is limit - 1.
        Preconditions.checkArgument(user > 0, "user must be > 0L");
        Preconditions.checkArgument(limit >= 0, "fetchCount must be >= 0");

        final List<Long> addTimeList = new ArrayList<Long>(1);

        final Channel tunnel = this.daoStrategy.cope(user);
        final String sqlReplace = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_LIMIT_FOLLOWERS, tunnel);

        try {
            tunnel.channel.query(sqlReplace, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, user);
                    // Converts a 1-based position to a zero-based offset: limit 100 reads the
                    // 100th newest follower at offset 99.
                    ps.setInt(2, limit - 1);
                }
            }, new ResultSetExtractor<Long>() {
                @Override
                public Long extractData(final ResultSet rs) throws SQLException, DataAccessException {
                    // At most one row is read; its addtime is kept in milliseconds.
                    if (rs.next()) {
                        final long addTime = rs.getTimestamp("addtime").getTime();
                        addTimeList.add(addTime);
                    }
                    return null;
                }
            });
        } catch (DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "get limit user ", FriendshipStatLogUtil.FriendshipHallMark.QUERY, "DataAccess Exception",
                    Pair.of("id", user), Pair.of("limit", limit)), e);
            throw e;
        }

        // Returns 0 when there is no follower at that position, for example when limit exceeds the
        // follower count.
        return addTimeList == null || addTimeList.size() == 0 ? 0 : Long.valueOf(addTimeList.get(0));
    }

    /**
     * 
     * 根据时间范围 获取followers return addTime
     * 
     */
    @Override
    public UserAttentions getFollowersByTimes(final long uid, final long startTime, final long endTime) {
        // Unlike the other readers, this query has no catch block, so a DataAccessException
        // reaches the caller without being logged here.
        Preconditions.checkArgument(uid > 0, "user must be > 0L");
        final UserAttentions ua = new UserAttentions();
        final Channel tunnel = this.daoStrategy.cope(uid);
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FOLLOWERS_BY_TIME, tunnel);
        final List<Long> followerList = new ArrayList<Long>(200);
        final List<Long> addTimeList = new ArrayList<Long>(200);
        // startTime and endTime are milliseconds and both bounds are inclusive; the setter binds
        // them in the SQL's end-then-start order.
        tunnel.channel.query(sql, new PreparedStatementSetter() {
            @Override
            public void setValues(final PreparedStatement ps) throws SQLException {
                ps.setLong(1, uid);
                // `addtime`<=endTime and `addtime`>=startTime
                ps.setTimestamp(2, new Timestamp(endTime));
                // Both bounds are inclusive, so a follower whose addtime equals either bound is
                // included.
                ps.setTimestamp(3, new Timestamp(startTime));
            }

        }, new RowMapper<UserFriendShipAttributes>() {
            @Override
            public UserFriendShipAttributes mapRow(final ResultSet rs, final int arg1) throws SQLException {
                if (rs != null) {
                    long followUid = 0L;
                    try {
                        // The uid is appended only after the timestamp is read successfully, so a
                        // zero-timestamp row is left out of both lists and they stay aligned.
                        followUid = rs.getLong("fromuid");
                        final long addTime = rs.getTimestamp("addtime").getTime();
                        followerList.add(followUid);
                        addTimeList.add(addTime);
                    } catch (SQLException e) {
                        // Other SQL errors are logged and rethrown; zero timestamps are logged as
                        // warnings and that row is skipped.
                        if (!DaoUtil.isZeroTimeStamp(e)) {
                            ApiLogger.error(
                                    new FriendshipStatLogItem.Builder(
                                            FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                            "mapRow from a ResultSet encounters exception",
                                            FriendshipStatLogUtil.FriendshipHallMark.QUERY)
                                            .detail(Pair.of("SQLException", e.getMessage()))
                                            .detail(Pair.of("follower", followUid)).build(), e);

                            throw e;
                        }

                        ApiLogger.warn(new FriendshipStatLogItem.Builder(
                                FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                "mapRow from a ResultSet encounters exception",
                                FriendshipStatLogUtil.FriendshipHallMark.QUERY)
                                .detail(Pair.of("ZeroTimestampException", e.getMessage()))
                                .detail(Pair.of("touid", followUid)).build());
                    }
                }
                return null;
            }
        });

        ua.setUid(uid);
        ua.setCount(followerList.size());
        ua.setAttentions(ArrayUtil.toLongArr(followerList));
        ua.setAddTimes(ArrayUtil.toLongArr(addTimeList));

        // Without ORDER BY, this is the addtime of the last row returned, not necessarily the
        // latest one.
        if (addTimeList != null && addTimeList.size() > 0 && addTimeList.get(addTimeList.size() - 1) != null) {
            ua.setLastAddtime(addTimeList.get(addTimeList.size() - 1));
        }

        return ua;
    }

    @Override
    public UserAttentions getTheFirstFollowerst(final long uid) {
        // Requires a positive uid; the result holds at most one follower.
        Preconditions.checkArgument(uid > 0, "user must be > 0L");
        final UserAttentions follower = new UserAttentions();
        final List<Long> followerList = new ArrayList<Long>(1);
        final List<Long> addTimeList = new ArrayList<Long>(1);
        final Channel tunnel = this.daoStrategy.cope(uid);
        // The statement has no ORDER BY, so "first" is whichever row the database returns first.
        final String sql = this.daoStrategy.replaceSQLBasedOnSplit(SQL_QUERY_FRIST_FOLLOWERS, tunnel);
        try {
            tunnel.channel.query(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, uid);
                }

            }, new ResultSetExtractor<UserAttentions>() {
                @Override
                public UserAttentions extractData(final ResultSet rs) throws SQLException, DataAccessException {
                    // The local uid declared in this block shadows the method parameter only
                    // inside the extractor; the setters below use the parameter.
                    if (rs.next()) {
                        long uid, addtime;
                        // The addtime is in milliseconds, and a zero timestamp is not caught here,
                        // so it propagates as an exception.
                        uid = rs.getLong("fromuid");
                        addtime = rs.getTimestamp("addtime").getTime();
                        followerList.add(uid);
                        addTimeList.add(addtime);
                    }
                    return null;
                }
            });
        } catch (DataAccessException e) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                    "retrieve fristt fans to a UserAttentions", FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                    "DataAccess Exception", Pair.of("id", uid)), e);

            throw e;
        }
        // With no follower, count is 0 and both arrays come from empty lists.
        follower.setUid(uid);
        follower.setCount(followerList.size());
        follower.setAttentions(ArrayUtil.toLongArr(followerList));
        follower.setAddTimes(ArrayUtil.toLongArr(addTimeList));
        return follower;
    }
}
