/*
 * Reads and writes one-directional following rows (fromuid follows touid) in a split relational
 * store, using Spring JDBC callbacks on a channel chosen per uid. Each single-fromUid method asks
 * the DaoStrategy for the Channel of that uid, fills the {TABLENAME} template through
 * replaceSQLBasedOnSplit, binds parameters in a PreparedStatementSetter and gathers rows by side
 * effect in a callback. Methods that take many fromUids instead hand an operation object and the
 * shared ThreadPoolExecutor to AsyncDAOOperationHelper.allocateOrders and sum the Integer results
 * of the returned futures. Data access failures are logged through FriendshipStatLogUtil and
 * rethrown, while addtime values the driver reports as zero timestamps fall back to a fixed value.
 * Instances come only from Builder and hold just two final references.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.commons.util.SystemTimer;
import cn.galvevio.api.data.dao.FollowingDao;
import cn.galvevio.api.data.dao.helper.AsyncDAOOperationHelper;
import cn.galvevio.api.data.dao.helper.DaoStrategy;
import cn.galvevio.api.data.dao.helper.SingleTableFollowingCreateOperationImpl;
import cn.galvevio.api.data.dao.helper.SingleTableFollowingDestroyOperationImpl;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.model.Channel;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.user.UserFriendShipAttributes;
import cn.galvevio.api.user.UserFriendShipCarrier;
import cn.galvevio.api.util.FriendshipStatLogItem;
import cn.galvevio.api.util.FriendshipStatLogUtil;

import com.weibo.graph.util.GenericUtil;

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
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

/**
 * <pre>
 * 负责用户间关注关系（单向association）的DAO操作类实现
 *  [功能]
 *  CRUD
 * </pre>
 * @see FollowingDao
 */
public final class FollowingDaoImpl implements FollowingDao {

    /**
     * Fallback addtime, in the same seconds unit the readers get from getTimestamp(...).getTime()
     * / 1000, used whenever DaoUtil.isZeroTimeStamp accepts the SQLException raised while reading
     * addtime.
     */
    private static final long DEFAULT_ATTS_CTIME = 1250208000L;

    /**
     * <pre>
     * 确定fromuid是否是touid的关注
     * </pre>
     */
    private static final String QUERY_FOLLOWER = "SELECT COUNT(1) FROM {TABLENAME} WHERE `fromuid` = ? AND `touid` = ?";

    /**
     * <pre>
     * 查询用户id为fromuid关注的touid列表
     * </pre>
     */
    private static final String QUERY_FRIENDS_ID_ARR = "SELECT `touid` FROM {TABLENAME} WHERE `fromuid` = ? ORDER BY `addtime` DESC";

    /**
     * <pre>
     * 查询用户id为fromuid的touid-&gt;time的关注
     * </pre>
     */
    private static final String QUERY_ATTENTIONS_MAP = "SELECT `touid`, `addtime` FROM {TABLENAME} WHERE `fromuid` = ? ORDER BY `addtime` DESC";

    /**
     * <pre>
     * 查询用户id为fromuid的关注数
     * </pre>
     */
    private static final String QUERY_ATTENTIONS_COUNT = "SELECT COUNT(*) FROM {TABLENAME} WHERE `fromuid` = ?";

    /**
     * <pre>
     * 取得关注的appId
     * </pre>
     */
    private static final String QUERY_FRIENDS_WITH_APPID = "SELECT `touid`, `appid`, `addtime` FROM {TABLENAME} WHERE `fromuid` = ? ORDER BY `addtime` DESC";

    /**
     * <pre>
     * 按toUid取得Friend的列表
     * </pre>
     */
    private static final String QUERY_FOLLOWINGS = "SELECT `touid`, `appid`, `ip`, `addtime` FROM {TABLENAME} WHERE `fromuid` = ? AND `touid` IN ";

    /** <pre>
     * 建立关注
     * </pre>
     */
    private static final String INSERT_ATTENTIONS = "INSERT IGNORE INTO {TABLENAME} (`fromuid`, `touid`, `appid`, `ip`, `addtime`) VALUES (?, ?, ?, ?, ?)";

    /**
     * <pre>
     * 删除source用户关注dest用户，也就是source关注dest
     * </pre>
     */
    private static final String DELETE_ATTENTION = "DELETE FROM {TABLENAME} WHERE `touid` = ? AND `fromuid` = ?";

    /**
     * <pre>
     * 批量删除fromuid对多个touid的关注
     * </pre>
     */
    private static final String DELETE_ATTENTIONS = "DELETE FROM {TABLENAME} WHERE `fromuid` = ? AND `touid` IN ";

    /** <pre>
     * 负责获得SPLIT后的目标存储源
     * 通过此类，能够根据Long型数据, 取得需要处理的Database
     * </pre>
     */
    private final DaoStrategy<Long, Channel> daoStrategy;

    /** <pre>
     * 任务线程池
     * </pre>
     */
    private final ThreadPoolExecutor taskPool;

    /**
     * Private, so instances come only from Builder.build(), which has already rejected null
     * arguments; both fields are final and never reassigned.
     */
    private FollowingDaoImpl(final Builder builder) {
        this.daoStrategy = builder.daoStrategy;
        this.taskPool = builder.taskPool;
    }

    /**
     * <pre>
     * FollowingDaoImpl的构造器
     * </pre>
     */
    public static class Builder implements cn.galvevio.api.data.dao.helper.Builder<FollowingDaoImpl> {
        /**
         * Held only until build() hands them to the DAO constructor.
         */
        private final DaoStrategy<Long,Channel> daoStrategy;
        private final ThreadPoolExecutor taskPool;

        /**
         * Both arguments are checked eagerly, so a misconfigured DAO fails here rather than on its
         * first query. The pool is kept by reference and shared with every DAO this Builder
         * builds; nothing in the DAO shuts it down.
         */
        public Builder(final DaoStrategy<Long,Channel> daoStrategy, final ThreadPoolExecutor taskPool) {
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
        public FollowingDaoImpl build() {
            // Each call returns a new DAO over the same strategy and pool, so several DAOs built
            // from one Builder share those resources.
            return new FollowingDaoImpl(this);
        }
    }

    /**
     * Counts rows matching fromuid and touid on the channel chosen by fromUid and reports true for
     * any count above zero. An IncorrectResultSizeDataAccessException is logged at info and read
     * as false; any other DataAccessException is logged and rethrown.
     */
    @Override
    public boolean checkFriend(final long fromUid, final long toUid) throws DataAccessException {
        final Channel tunnel = this.daoStrategy.cope(fromUid);
        String sql = QUERY_FOLLOWER;
        // The channel and the rewritten SQL come from the same cope result, and the uid handed to
        // cope is the one whose rows are read; every method here repeats this cope-then-replace
        // pair.
        sql = this.daoStrategy.replaceSQLBasedOnSplit(sql, tunnel);

        // Stays 0 when the empty-result branch runs, so that path yields false.
        int result = 0;
        try {
            // Parameters are given as an array for queryForInt's varargs form, bound in the order
            // fromuid then touid as in QUERY_FOLLOWER.
            result = tunnel.channel.queryForInt(sql, new Long[]{fromUid, toUid});
        } catch (final IncorrectResultSizeDataAccessException incorrectResultEx) {
            // This catch must come before the DataAccessException one, because
            // IncorrectResultSizeDataAccessException is a Spring subclass of it and would
            // otherwise be unreachable.
            ApiLogger.info(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "check a following",
                            FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                            "empty result set",
                            Pair.of("fromUid", fromUid), Pair.of("toUid", toUid)));
        } catch (final DataAccessException daEx) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "check a following",
                            FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                            "DataAccess Exception",
                            Pair.of("fromUid", fromUid), Pair.of("toUid", toUid)), daEx);
            // Rethrown unchanged after logging, so callers see the original Spring exception.
            throw daEx;
        }

        return result > 0;
    }

    /**
     * Returns the touid values followed by id, newest addtime first as the query orders them. Rows
     * are collected into a list by a RowCallbackHandler and turned into an array by
     * ArrayUtil.toLongArr at the end.
     */
    @Override
    public long[] getFriends(final long id) throws DataAccessException {
        final Channel tunnel = this.daoStrategy.cope(id);
        String sql = QUERY_FRIENDS_ID_ARR;
        sql = this.daoStrategy.replaceSQLBasedOnSplit(sql, tunnel);

        final List<Long> container = new ArrayList<Long>();
        try {
            tunnel.channel.query(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, id);
                }
            }, new RowCallbackHandler(){
                @Override
                public void processRow(final ResultSet rs) throws SQLException {
                    if (null != rs) {
                        // Spring calls processRow once per row, so container receives touid values
                        // in result-set order.
                        container.add(rs.getLong("touid"));
                    }
                }
            });
        } catch (final DataAccessException daEx) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "get following ids array",
                            FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                            "DataAccess Exception",
                            Pair.of("id", id)), daEx);
            throw daEx;
        }

        return ArrayUtil.toLongArr(container);
    }

    /**
     * Builds touid to addtime in seconds for every row followed by id. The ORDER BY in the query
     * is lost because a HashMap is used, so callers needing time order must sort the entries
     * themselves; a repeated touid would overwrite the earlier entry.
     */
    @Override
    public Map<Long, Long> getAttentions(final long id) throws DataAccessException {
        final Channel tunnel = this.daoStrategy.cope(id);
        String sql = QUERY_ATTENTIONS_MAP;
        sql = this.daoStrategy.replaceSQLBasedOnSplit(sql, tunnel);

        final Map<Long, Long> container = new HashMap<Long, Long>();
        try {
            tunnel.channel.query(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, id);
                }
            }, new ResultSetExtractor() {
                // The extractor gets the whole ResultSet once and walks it with rs.next();
                // returning null is fine because the result lives in container, not in the return
                // value.
                @Override
                public Object extractData(final ResultSet rs) throws SQLException,
                                                                    DataAccessException {
                    if (null != rs) {
                        while (rs.next()) {
                            final long toUid = rs.getLong("touid");
                            // Preset to the fallback so the put below still has a value when the
                            // zero-timestamp branch swallows the exception.
                            long addTime = DEFAULT_ATTS_CTIME;
                            try {
                                // getTime() gives milliseconds and integer division truncates to
                                // whole seconds, e.g. 1500 ms becomes 1.
                                addTime = rs.getTimestamp("addtime").getTime() / 1000;
                            } catch (final SQLException sqlEx) {
                                // Only a zero timestamp is tolerated; any other SQLException is
                                // logged with the touid and rethrown, which aborts the whole
                                // extraction and reaches the caller through Spring's translation
                                // to a DataAccessException caught below.
                                if (!DaoUtil.isZeroTimeStamp(sqlEx)) {
                                    ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                                    "process a following from a ResultSet",
                                                    FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                                                    "SQL Exception",
                                                    Pair.of("processingId", toUid)), sqlEx);
                                    throw sqlEx;
                                }
                                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                                "process a following from a ResultSet",
                                                FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                                                "Illegal Timestamp",
                                                Pair.of("processingId", toUid)));
                            }

                            // Runs both for a readable addtime and after a zero timestamp, so such
                            // rows stay in the map with DEFAULT_ATTS_CTIME.
                            container.put(toUid, addTime);
                        }
                    }
                    return null;
                }
            });
        } catch (final DataAccessException daEx) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "get a following map(id->time)",
                            FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                            "DataAccess Exception",
                            Pair.of("id", id)), daEx);
            throw daEx;
        }
        return container;
    }

    /**
     * Returns COUNT(*) for id on its channel; an IncorrectResultSizeDataAccessException leaves
     * count at 0, and other access failures are logged and rethrown.
     */
    @Override
    public int getAttentionsCount(final long id) throws DataAccessException {
        final Channel tunnel = this.daoStrategy.cope(id);
        String sql = QUERY_ATTENTIONS_COUNT;
        sql = this.daoStrategy.replaceSQLBasedOnSplit(sql, tunnel);

        int count = 0;
        try {
            count = tunnel.channel.queryForInt(sql, new Long[]{id});
        } catch (final IncorrectResultSizeDataAccessException incorrectResultEx) {
            // 查询返回一个空集
            ApiLogger.info(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "count followings' number",
                            FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                            "empty result set",
                            Pair.of("id", id)));
        } catch (final DataAccessException dataAccessEx) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "count followings' number",
                            FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                            "DataAccess Exception",
                            Pair.of("id", id)), dataAccessEx);
            throw dataAccessEx;
        }
        return count;
    }

    /**
     * Collects touid, appid and addtime for every row followed by id into a carrier of type
     * attention with factor 0.0, keeping the query's newest-first order in its attributes array;
     * ip is not selected here.
     */
    @Override
    public UserFriendShipCarrier getFriendsAttributes(final long id) throws DataAccessException {
        final Channel tunnel = this.daoStrategy.cope(id);
        String sql = QUERY_FRIENDS_WITH_APPID;
        sql = this.daoStrategy.replaceSQLBasedOnSplit(sql, tunnel);

        final List<UserFriendShipAttributes> friends = new ArrayList<UserFriendShipAttributes>();
        final UserFriendShipCarrier carrier = new UserFriendShipCarrier(id, UserFriendShipCarrier.CarrierType.attention);
        carrier.setFactor(0.0);
        try {
            tunnel.channel.query(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, id);
                }
            }, new RowMapper() {
                // mapRow is called once per row; its null return is never used because each row is
                // appended to friends as a side effect.
                @Override
                public Object mapRow(final ResultSet rs,
                                     final int arg1) throws SQLException {
                    if (null != rs) {
                        final long toUid = rs.getLong("touid");
                        final int appId = rs.getInt("appid");
                        // Same zero-timestamp rule as getAttentions: the row is kept with
                        // DEFAULT_ATTS_CTIME, while any other SQLException aborts the query.
                        long addTime = DEFAULT_ATTS_CTIME;
                        try {
                            addTime = rs.getTimestamp("addtime").getTime() / 1000;
                        } catch (final SQLException sqlEx) {
                            if (!DaoUtil.isZeroTimeStamp(sqlEx)) {
                                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                                "process a following from a ResultSet",
                                                FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                                                "SQL Exception",
                                                Pair.of("processingId", toUid)), sqlEx);
                                throw sqlEx;
                            }
                            ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                            "process a following from a ResultSet",
                                            FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                                            "Illegal Timestamp",
                                            Pair.of("processingId", toUid)));
                        }

                        final UserFriendShipAttributes usa = new UserFriendShipAttributes(toUid, appId, addTime);
                        friends.add(usa);
                    }
                    return null;
                }
            });
        } catch (final DataAccessException daEx) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "process followings attributes",
                            FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                            "DataAccess Exception",
                            Pair.of("id", id)), daEx);
            throw daEx;
        }

        // Count and attributes are set only after the query completed, so a failed query throws
        // and never returns a half-filled carrier.
        carrier.setCount(friends.size());
        carrier.setToUidsAttributes(friends.toArray(new UserFriendShipAttributes [0]));
        return carrier;
    }

    /**
     * Looks up which of toUids fromUid follows, with appid, ip and addtime, in one IN query on
     * fromUid's channel. A null array throws and an empty one returns DEFAULT_ATTENTION_CARRIER
     * without touching the database. Results follow toUids order, each toUid at most once, and
     * uids not followed are left out.
     */
    @Override
    public UserFriendShipCarrier getFollowings(final long fromUid, final long[] toUids) throws DataAccessException {
        if (null == toUids) {
            throw new NullPointerException("toUids");
        }
        if (toUids.length == 0) {
            // The same static carrier instance is returned on every empty call, so any change made
            // to it is seen by every later caller that receives it.
            return UserFriendShipCarrier.DEFAULT_ATTENTION_CARRIER;
        }

        final Channel tunnel = this.daoStrategy.cope(fromUid);
        String sql = QUERY_FOLLOWINGS;
        sql = this.daoStrategy.replaceSQLBasedOnSplit(sql, tunnel);
        // The setter below binds fromUid and then each toUid, so the SQL built here must carry
        // exactly 1 + toUids.length placeholders; for toUids {4, 9} that is three parameters,
        // indexes 1 to 3.
        final String replacedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, 1, toUids.length, false);

        // Keyed by touid so rows, which the IN query returns with no ORDER BY, can be put back
        // into the caller's order afterwards.
        final Map<Long, UserFriendShipAttributes> friends = new HashMap<Long, UserFriendShipAttributes>();
        final UserFriendShipCarrier carrier = new UserFriendShipCarrier(fromUid, UserFriendShipCarrier.CarrierType.attention);
        carrier.setFactor(0.0);

        try {
            tunnel.channel.query(replacedSql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    // JDBC indexes start at 1; repeated toUids are bound as given and simply match
                    // the same row.
                    int i = 1;
                    ps.setLong(i++, fromUid);
                    for (final long toUid : toUids) {
                        ps.setLong(i++, toUid);
                    }
                }
            }, new RowMapper() {
                @Override
                public Object mapRow(final ResultSet rs,
                                     final int arg1) throws SQLException {
                    if (null != rs) {
                        final long toUid = rs.getLong("touid");
                        final int appId = rs.getInt("appid");
                        // The ip column holds the long written by addAttention through
                        // IpConvert.ipToLong and is attached below with setIp.
                        final long ip = rs.getLong("ip");
                        long addTime = DEFAULT_ATTS_CTIME;
                        try {
                            addTime = rs.getTimestamp("addtime").getTime() / 1000;
                        } catch (final SQLException sqlEx) {
                            if (!DaoUtil.isZeroTimeStamp(sqlEx)) {
                                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                                "process a following from a ResultSet",
                                                FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                                                "SQL Exception",
                                                Pair.of("processingId", toUid)), sqlEx);
                                throw sqlEx;
                            }
                            ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                            "process a following from a ResultSet",
                                            FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                                            "Illegal Timestamp",
                                            Pair.of("processingId", toUid)));
                        }

                        final UserFriendShipAttributes usa = new UserFriendShipAttributes(toUid, appId, addTime);
                        usa.setIp(ip);
                        friends.put(toUid, usa);
                    }
                    return null;
                }
            });
        } catch (final DataAccessException daEx) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "process followings",
                            FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                            "DataAccess Exception",
                            Pair.of("fromUid", fromUid), Pair.of("toUids", Arrays.toString(toUids))), daEx);
            throw daEx;
        }
        // Set before the loop drains the map, because friends.size() drops as entries are removed.
        carrier.setCount(friends.size());
        // Sized to the distinct rows found, each of which matches one toUid, so k ends equal to
        // the length. Example: toUids {7, 3, 7, 9} with rows for 3 and 7 gives length 2 and the
        // array [7, 3].
        final UserFriendShipAttributes[] toUidsAttributes = new UserFriendShipAttributes[friends.size()];
        int k = 0;
        for (int i = 0; i != toUids.length; ++i) {
            final long toUid = toUids[i];
            // 取出后移除，重复的toUid只放入一次
            final UserFriendShipAttributes att = friends.remove(toUid);
            // A uid with no row gives null and is skipped without advancing k.
            if (att != null) {
                toUidsAttributes[k++] = att;
            }
        }
        carrier.setToUidsAttributes(toUidsAttributes);
        return carrier;
    }

    /**
     * Same lookup as getFollowings, but the output order comes from positions in toUids, not from
     * the addtime values read: reverse true keeps toUids order, reverse false walks it from the
     * end. Repeated toUids are not collapsed here, since entries are read with get rather than
     * removed.
     */
    @Override
    public UserFriendShipCarrier getFollowingsOrderByTime(final long fromUid, final long[] toUids, final boolean reverse) throws DataAccessException {
        if (null == toUids) {
            throw new NullPointerException("toUids");
        }
        if (toUids.length == 0) {
            return UserFriendShipCarrier.DEFAULT_ATTENTION_CARRIER;
        }

        final Channel tunnel = this.daoStrategy.cope(fromUid);
        String sql = QUERY_FOLLOWINGS;
        sql = this.daoStrategy.replaceSQLBasedOnSplit(sql, tunnel);
        // As in getFollowings, 1 + toUids.length parameters are bound: fromUid first, then each
        // toUid.
        final String replacedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, 1, toUids.length, false);
        // friendMap holds one entry per touid returned; friends is the ordered output built from
        // it after the query.
        final Map<Long, UserFriendShipAttributes> friendMap = new HashMap<Long, UserFriendShipAttributes>();
        final List<UserFriendShipAttributes> friends = new ArrayList<UserFriendShipAttributes>();
        final UserFriendShipCarrier carrier = new UserFriendShipCarrier(fromUid, UserFriendShipCarrier.CarrierType.attention);
        carrier.setFactor(0.0);

        try {
            tunnel.channel.query(replacedSql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    int i = 1;
                    ps.setLong(i++, fromUid);
                    for (final long toUid : toUids) {
                        ps.setLong(i++, toUid);
                    }
                }
            }, new RowMapper() {
                @Override
                public Object mapRow(final ResultSet rs,
                                     final int arg1) throws SQLException {
                    if (null != rs) {
                        final long toUid = rs.getLong("touid");
                        final int appId = rs.getInt("appid");
                        final long ip = rs.getLong("ip");
                        long addTime = DEFAULT_ATTS_CTIME;
                        try {
                            addTime = rs.getTimestamp("addtime").getTime() / 1000;
                        } catch (final SQLException sqlEx) {
                            if (!DaoUtil.isZeroTimeStamp(sqlEx)) {
                                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                                "process a following from a ResultSet",
                                                FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                                                "SQL Exception",
                                                Pair.of("processingId", toUid)), sqlEx);
                                throw sqlEx;
                            }
                            ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                            "process a following from a ResultSet",
                                            FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                                            "Illegal Timestamp",
                                            Pair.of("processingId", toUid)));
                        }

                        final UserFriendShipAttributes usa = new UserFriendShipAttributes(toUid, appId, addTime);
                        usa.setIp(ip);
                        // A repeated touid in the result would overwrite the earlier entry,
                        // keeping the last row read.
                        friendMap.put(toUid, usa);
                    }
                    return null;
                }
            });
        } catch (final DataAccessException daEx) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "process followings",
                            FriendshipStatLogUtil.FriendshipHallMark.QUERY,
                            "DataAccess Exception",
                            Pair.of("fromUid", fromUid), Pair.of("toUids", Arrays.toString(toUids))), daEx);
            throw daEx;
        }

        UserFriendShipAttributes usa = null;
        // Example: toUids {5, 8, 2} with rows for 5 and 2 gives [5, 2] when reverse is true and
        // [2, 5] when false; toUids {5, 5} gives [5, 5] either way.
        if (reverse) {
            for (int i = 0; i < toUids.length; ++i) {
                usa = friendMap.get(toUids[i]);
                if (usa != null) {
                    friends.add(usa);
                }
            }
        } else {
            for (int i = toUids.length - 1; i >= 0; --i) {
                usa = friendMap.get(toUids[i]);
                if (usa != null) {
                    friends.add(usa);
                }
            }
        }
        // The count is the length of the ordered list, so a repeated toUid is counted each time it
        // appears.
        carrier.setCount(friends.size());
        carrier.setToUidsAttributes(friends.toArray(new UserFriendShipAttributes [0]));
        return carrier;
    }

    /**
     * Inserts one following row on the channel of fromUid and reports whether it took effect. A
     * duplicate-key error recognised by DaoUtil.isDuplicateInsert counts as success; any other
     * DataAccessException is logged and rethrown.
     */
    @Override
    public boolean addAttention(final long fromUid, final long toUid, final int appId,
                                final String ip, final long addTime) throws DataAccessException {
        final Channel tunnel = this.daoStrategy.cope(fromUid);
        String sql = INSERT_ATTENTIONS;
        // 本地模式下去掉IGNORE关键字
        if (System.getProperty("MODE") != null && System.getProperty("MODE").equals("local")) {
            // String.replace drops every occurrence of IGNORE in the template and leaves a plain
            // INSERT, so a duplicate key then raises an error that goes to the catch below instead
            // of being skipped.
            sql = sql.replace("IGNORE", "");
        }
        sql = this.daoStrategy.replaceSQLBasedOnSplit(sql, tunnel);

        int affected = 0;
        try {
            // With IGNORE kept, MySQL skips a duplicate row and reports zero affected rows, so the
            // method returns false without raising.
            affected = tunnel.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, fromUid);
                    ps.setLong(2, toUid);
                    ps.setInt(3, appId);
                    // The ip text is stored as the long from IpConvert.ipToLong, which is what
                    // getFollowings reads back from the ip column.
                    ps.setLong(4, IpConvert.ipToLong(ip));
                    // An addTime of 0 means the current time from SystemTimer.currentTimeMillis();
                    // any other value goes to the Timestamp constructor, which takes milliseconds
                    // since the epoch.
                    if (0 != addTime) {
                        ps.setTimestamp(5, new Timestamp(addTime));
                    } else {
                        ps.setTimestamp(5, new Timestamp(SystemTimer.currentTimeMillis()));
                    }
                }
            });
        } catch (final DataAccessException daEx) {
            if (!DaoUtil.isDuplicateInsert(daEx)) {
                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                "Insert a following",
                                FriendshipStatLogUtil.FriendshipHallMark.ADD,
                                "DataAccess Exception",
                                Pair.of("fromUid", fromUid), Pair.of("toUid", toUid), Pair.of("appId", appId),
                                Pair.of("ip", ip), Pair.of("addTime", addTime)), daEx);
                throw daEx;
            }
            ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "Insert a following",
                            FriendshipStatLogUtil.FriendshipHallMark.ADD,
                            "Duplicate Record",
                            Pair.of("fromUid", fromUid), Pair.of("toUid", toUid), Pair.of("appId", appId),
                            Pair.of("ip", ip), Pair.of("addTime", addTime)));

            // Forcing 1 makes a duplicate report true, the same as a fresh insert.
            affected = 1;
        }
        return affected > 0;
    }

    /**
     * Inserts one row per toUid for a single fromUid in one multi-row statement on fromUid's
     * channel, all rows sharing appId, ip and addTime. Null throws and an empty array returns 0
     * without a query. The driver's affected count is returned; here a duplicate-key error is
     * logged and rethrown rather than counted as success.
     */
    @Override
    public int addAttentions(final long fromUid, final long[] toUids, final int appId,
                             final String ip, final long addTime) throws DataAccessException {
        if (null == toUids) {
            throw new NullPointerException("toUids must not be null");
        }
        if (toUids.length == 0) {
            return 0;
        }

        final Channel tunnel = this.daoStrategy.cope(fromUid);
        String sql = INSERT_ATTENTIONS;
        // 本地模式下去掉IGNORE关键字
        if (System.getProperty("MODE") != null && System.getProperty("MODE").equals("local")) {
            sql = sql.replace("IGNORE", "");
        }
        sql = this.daoStrategy.replaceSQLBasedOnSplit(sql, tunnel);

        // The setter binds five values per toUid, so the statement must carry 5 * toUids.length
        // placeholders; with three toUids that is fifteen, the last at index 15.
        final String replacedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, toUids.length - 1, 5, true);

        int affected = 0;
        try {
            affected = tunnel.channel.update(replacedSql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    // k runs across all rows: row i uses indexes 5*i+1 to 5*i+5, in the column
                    // order of INSERT_ATTENTIONS.
                    int k = 1;
                    for (int i = 0; i != toUids.length; ++i) {
                        ps.setLong(k++, fromUid);
                        ps.setLong(k++, toUids[i]);
                        ps.setInt(k++, appId);
                        ps.setLong(k++, IpConvert.ipToLong(ip));
                        // k is advanced after the if/else so both branches bind the same index.
                        // With addTime 0 each row reads the clock separately, so rows in one batch
                        // can carry slightly different times.
                        if (0 != addTime) {
                            ps.setTimestamp(k, new Timestamp(addTime));
                        } else {
                            ps.setTimestamp(k, new Timestamp(SystemTimer.currentTimeMillis()));
                        }
                        ++k;
                    }
                }
            });
        } catch (DataAccessException daEx) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "Add followings",
                            FriendshipStatLogUtil.FriendshipHallMark.ADD,
                            "DataAccess Exception",
                            Pair.of("fromUid", fromUid), Pair.of("toUids", Arrays.toString(toUids)),
                            Pair.of("appId", appId), Pair.of("ip", ip), Pair.of("addTime", addTime)), daEx);
            throw daEx;
        }
        // With IGNORE kept, duplicate rows are skipped and not counted, so the result can be below
        // toUids.length.
        return affected;
    }

    /**
     * Inserts a following of toUid by each uid in fromUids. The whole request goes to
     * allocateOrders as one create operation plus the task pool, and the Integer results of the
     * returned futures are summed. An interrupt, task failure or timeout on a future is logged and
     * that future's share is not added to the total.
     */
    @Override
    public int addAttentions(final long[] fromUids, final long toUid, final int appId,
                             final String ip, final long addTime) throws DataAccessException {
        if (null == fromUids) {
            throw new NullPointerException("fromUids must not be null");
        }
        if (fromUids.length == 0) {
            return 0;
        }

        int affected = 0;
        final List<Future<Integer>> futures = AsyncDAOOperationHelper.allocateOrders(new SingleTableFollowingCreateOperationImpl(fromUids, toUid, appId, ip, addTime, this.daoStrategy), this.taskPool);
        for (final Future<Integer> future : futures) {
            try {
                // The limit of spawnedPieceAwaitTime() milliseconds applies per future, so the
                // whole call can wait up to the number of futures times that value.
                final Integer result = future.get(this.daoStrategy.spawnedPieceAwaitTime(), TimeUnit.MILLISECONDS);
                // A null result adds nothing instead of failing on unboxing.
                if (null != result) {
                    affected += result;
                }
            } catch (final InterruptedException itrEx) {
                // After logging, the loop goes on to the next future, so one failed piece does not
                // stop the others being collected.
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                "Collect an affected result of a spawned task",
                                FriendshipStatLogUtil.FriendshipHallMark.ADD,
                                "Interrupted Exception",
                                Pair.of("fromUids", fromUids), Pair.of("toUid", toUid),
                                Pair.of("appId", appId), Pair.of("ip", ip), Pair.of("addTime", addTime)));
            } catch (final ExecutionException execEx) {
                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                "Collect an affected result of a spawned task",
                                FriendshipStatLogUtil.FriendshipHallMark.ADD,
                                "Execution Exception",
                                Pair.of("fromUids", fromUids), Pair.of("toUid", toUid),
                                Pair.of("appId", appId), Pair.of("ip", ip), Pair.of("addTime", addTime)));
            } catch (final TimeoutException timeoutEx) {
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                "Collect an affected result of a spawned task",
                                FriendshipStatLogUtil.FriendshipHallMark.ADD,
                                "Timeout Exception",
                                Pair.of("fromUids", fromUids), Pair.of("toUid", toUid),
                                Pair.of("appId", appId), Pair.of("ip", ip), Pair.of("addTime", addTime)));
            }
        }
        return affected;
    }

    /**
     * Same fan-out as the timed addAttentions, but each future is awaited without a time limit, so
     * the call returns only after every task has finished or failed. Any exception from a future,
     * checked or unchecked, is logged with the request details and skipped while the remaining
     * futures are still collected.
     */
    @Override
    public int addAttentionsUninterruptibly(final long[] fromUids, final long toUid, final int appId, final String ip, final long addTime) throws DataAccessException {
        // The null check here goes through GenericUtil.checkNotNull instead of the explicit throw
        // used in the timed variant.
        GenericUtil.checkNotNull(fromUids, "fromUids must not be null");
        if (fromUids.length == 0) {
            return 0;
        }

        int affected = 0;
        final List<Future<Integer>> futures = AsyncDAOOperationHelper.allocateOrders(new SingleTableFollowingCreateOperationImpl(fromUids, toUid, appId, ip, addTime, this.daoStrategy), this.taskPool);
        for (final Future<Integer> future : futures) {
            try {
                // get() without arguments blocks until the task completes, so a task that never
                // ends keeps this call waiting.
                final Integer result = future.get();
                if (null != result) {
                    affected += result;
                }
            } catch (final InterruptedException itrEx) {
                ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                                                  "addAttentionsUninterruptibly encounters interrupted exceptions",
                                                                  FriendshipStatLogUtil.FriendshipHallMark.ADD)
                                                         .detail(Pair.of("InterruptedException", itrEx))
                                                         .detail(Pair.of("@fromUids", Arrays.toString(fromUids)))
                                                         .detail(Pair.of("@toUid", toUid))
                                                         .detail(Pair.of("@appId", appId))
                                                         .detail(Pair.of("@ip", ip))
                                                         .detail(Pair.of("@addTime", addTime))
                                                         .build()
                                );
            } catch (final ExecutionException execEx) {
                ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                                                  "addAttentionsUninterruptibly encounters execution exceptions",
                                                                  FriendshipStatLogUtil.FriendshipHallMark.ADD)
                                                         .detail(Pair.of("ExecutionException", execEx))
                                                         .detail(Pair.of("@fromUids", Arrays.toString(fromUids)))
                                                         .detail(Pair.of("@toUid", toUid))
                                                         .detail(Pair.of("@appId", appId))
                                                         .detail(Pair.of("@ip", ip))
                                                         .detail(Pair.of("@addTime", addTime))
                                                         .build()
                                );
            } catch (final Exception unespEx) {
                // Catching Exception last picks up anything else get() can throw, such as a
                // CancellationException for a cancelled task.
                ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                                                  "addAttentionsUninterruptibly encounters unspecified exceptions",
                                                                  FriendshipStatLogUtil.FriendshipHallMark.ADD)
                                                         .detail(Pair.of("Exception", unespEx))
                                                         .detail(Pair.of("@fromUids", Arrays.toString(fromUids)))
                                                         .detail(Pair.of("@toUid", toUid))
                                                         .detail(Pair.of("@appId", appId))
                                                         .detail(Pair.of("@ip", ip))
                                                         .detail(Pair.of("@addTime", addTime))
                                                         .build()
                                );
            }
        }
        return affected;
    }

    /**
     * Deletes the single row where fromUid follows toUid on fromUid's channel. Parameters are
     * bound touid first, then fromuid, matching the column order in DELETE_ATTENTION rather than
     * the method's parameter order.
     */
    @Override
    public boolean delAttention(final long fromUid, final long toUid) throws DataAccessException {
        final Channel tunnel = this.daoStrategy.cope(fromUid);
        String sql = DELETE_ATTENTION;
        sql = this.daoStrategy.replaceSQLBasedOnSplit(sql, tunnel);

        int affected = 0;
        try {
            affected = tunnel.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    ps.setLong(1, toUid);
                    ps.setLong(2, fromUid);
                }
            });
            // The result is true whenever the statement completes, including when zero rows
            // matched, since an affected count is not negative; only a thrown exception prevents a
            // result.
            return affected >= 0;
        } catch (final DataAccessException daEx) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "Remove a following",
                            FriendshipStatLogUtil.FriendshipHallMark.DEL,
                            "DataAccess Exception",
                            Pair.of("fromUid", fromUid), Pair.of("toUid", toUid)), daEx);
            throw daEx;
        }
    }

    /**
     * Removes fromUid's following of each uid in toUids with one DELETE ... IN statement on
     * fromUid's channel and returns the affected count. Null throws and an empty array returns 0
     * without a query; uids not followed, or repeated in toUids, add nothing to the count.
     */
    @Override
    public int delAttentions(final long fromUid, final long[] toUids) throws DataAccessException {
        if (null == toUids) {
            throw new NullPointerException("toUids must not be null");
        }
        if (toUids.length == 0) {
            return 0;
        }

        final Channel tunnel = this.daoStrategy.cope(fromUid);
        String sql = DELETE_ATTENTIONS;
        sql = this.daoStrategy.replaceSQLBasedOnSplit(sql, tunnel);
        // Same placeholder rule as getFollowings: fromUid plus one slot per toUid, 1 +
        // toUids.length in total.
        final String placedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, 1, toUids.length, false);

        int affected = 0;
        try {
            affected = tunnel.channel.update(placedSql, new PreparedStatementSetter() {
                @Override
                public void setValues(final PreparedStatement ps) throws SQLException {
                    int i = 1;
                    ps.setLong(i++, fromUid);
                    for (final long toUid : toUids) {
                        ps.setLong(i++, toUid);
                    }
                }
            });
        } catch (final DataAccessException daEx) {
            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "Remove followings",
                            FriendshipStatLogUtil.FriendshipHallMark.DEL,
                            "DataAccess Exception",
                            Pair.of("fromUid", fromUid), Pair.of("toUids", toUids)), daEx);
            throw daEx;
        }
        return affected;
    }

    /**
     * Removes the following of toUid by each uid in fromUids through one destroy operation handed
     * to allocateOrders with the task pool, summing the futures' Integer results. Each wait is
     * capped at spawnedPieceAwaitTime() milliseconds; interrupts, task failures and timeouts are
     * logged and their counts left out.
     */
    @Override
    public int delAttentions(final long[] fromUids, final long toUid) throws DataAccessException {
        if (null == fromUids) {
            throw new NullPointerException("fromUids must not be null");
        }
        if (fromUids.length == 0) {
            return 0;
        }

        int affected = 0;
        final List<Future<Integer>> futures = AsyncDAOOperationHelper.allocateOrders(new SingleTableFollowingDestroyOperationImpl(fromUids, toUid, this.daoStrategy), this.taskPool);
        for (final Future<Integer> future : futures) {
            try {
                // The cap applies per future as in the timed addAttentions, and null results are
                // skipped before adding.
                final Integer result = future.get(this.daoStrategy.spawnedPieceAwaitTime(), TimeUnit.MILLISECONDS);
                if (null != result) {
                    affected += result;
                }
            } catch (final InterruptedException itrpEx) {
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                "Collect an affected result of a spawned task",
                                FriendshipStatLogUtil.FriendshipHallMark.DEL,
                                "Interrupted Exception",
                                Pair.of("fromUids", fromUids), Pair.of("toUid", toUid)));
            } catch (final ExecutionException execEx) {
                ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                "Collect an affected result of a spawned task",
                                FriendshipStatLogUtil.FriendshipHallMark.DEL,
                                "Execution Exception",
                                Pair.of("fromUids", fromUids), Pair.of("toUid", toUid)));
            } catch (final TimeoutException timeoutEx) {
                ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                "Collect an affected result of a spawned task",
                                FriendshipStatLogUtil.FriendshipHallMark.DEL,
                                "Timeout Exception",
                                Pair.of("fromUids", fromUids), Pair.of("toUid", toUid)));
            }
        }
        return affected;
    }

    /**
     * Untimed counterpart of delAttentions(long[], long): every future is awaited with a blocking
     * get(), and any exception, checked or unchecked, is logged with fromUids and toUid and then
     * skipped.
     */
    @Override
    public int delAttentionsUninterruptibly(final long[] fromUids, final long toUid) throws DataAccessException {
        GenericUtil.checkNotNull(fromUids, "fromUids must not be null");
        if (fromUids.length == 0) {
            return 0;
        }

        int affected = 0;
        final List<Future<Integer>> futures = AsyncDAOOperationHelper.allocateOrders(new SingleTableFollowingDestroyOperationImpl(fromUids, toUid, this.daoStrategy), this.taskPool);
        for (final Future<Integer> future : futures) {
            try {
                // Blocks until this task finishes, so one slow task delays the return of the whole
                // call.
                final Integer result = future.get();
                if (null != result) {
                    affected += result;
                }
            } catch (final InterruptedException itrEx) {
                ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                                                  "delAttentionsUninterruptibly encounters interrupted exceptions",
                                                                  FriendshipStatLogUtil.FriendshipHallMark.DEL)
                                                         .detail(Pair.of("InterruptedException", itrEx))
                                                         .detail(Pair.of("@fromUids", Arrays.toString(fromUids)))
                                                         .detail(Pair.of("@toUid", toUid))
                                                         .build()
                                );
            } catch (final ExecutionException execEx) {
                ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                                                  "delAttentionsUninterruptibly encounters execution exceptions",
                                                                  FriendshipStatLogUtil.FriendshipHallMark.DEL)
                                                         .detail(Pair.of("ExecutionException", execEx))
                                                         .detail(Pair.of("@fromUids", Arrays.toString(fromUids)))
                                                         .detail(Pair.of("@toUid", toUid))
                                                         .build()
                                );
            } catch (final Exception unespEx) {
                ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                                                  "delAttentionsUninterruptibly encounters unspecified exceptions",
                                                                  FriendshipStatLogUtil.FriendshipHallMark.DEL)
                                                         .detail(Pair.of("Exception", unespEx))
                                                         .detail(Pair.of("@fromUids", Arrays.toString(fromUids)))
                                                         .detail(Pair.of("@toUid", toUid))
                                                         .build()
                                );
            }
        }
        // Sum of the non-null results of futures that completed normally; failed tasks contribute
        // nothing.
        return affected;
    }
}
