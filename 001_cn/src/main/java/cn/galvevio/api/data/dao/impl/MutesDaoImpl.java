/*
 * Reads and writes a user's mutes, stored as rows of uid, filteruid, ctime and flag, where flag
 * holds the mute scope's unique id. A DaoBuilder subclass collects the database name, table name,
 * JDBC templates and strategy config, and the private constructor checks that each is non-null
 * before handing them to a FriendshipDaoStrategyImpl. Every operation asks that strategy for a
 * Channel keyed by the source user's id, passes the SQL template and that channel through
 * replaceSQLBasedOnSplit, and runs the result on the channel's template. A DataAccessException is
 * logged to the "error" logger and rethrown unchanged.
 */
package cn.galvevio.api.data.dao.impl;

import static cn.galvevio.api.data.dao.helper.AsyncDAOOperationHelper.createValuesPlaceHolders;
import static cn.galvevio.api.data.dao.util.DaoUtil.isZeroTimeStamp;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import cn.galvevio.api.data.dao.MutesDao;
import cn.galvevio.api.data.dao.annotation.SqlParam;
import cn.galvevio.api.data.dao.helper.DaoStrategy;
import cn.galvevio.api.data.dao.helper.DaoStrategyConfig;
import cn.galvevio.api.data.dao.helper.FriendshipDaoStrategyImpl;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;
import cn.galvevio.api.data.model.Channel;

import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Mute;
import com.weibo.graph.model.Mutes;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Implementation of MutesDao
 *
 * @see MutesDao
 *
 */
public class MutesDaoImpl implements MutesDao {

    private static final InternalLogger ERROR_LOG = InternalLoggerFactory.getInstance("error");

    /**
     * Marker that every SQL template carries in place of the table name; the same string is handed
     * to the strategy, and every template goes through replaceSQLBasedOnSplit before use.
     */
    private static final String TABLENAME_PLACEHOLDER = "{TABLENAME}";

    // ctime used for rows whose stored timestamp is zero
    private static final long ZERO_CTIME_FALLBACK_MILLIS = 1250208000000L;

    /**
     * The only state this DAO holds; it picks the Channel for a user id and rewrites SQL for that
     * channel.
     */
    private final DaoStrategy<Long, Channel> daoStrategy;

    /**
     * Each setter is overridden only to narrow its return type, so chained calls stay typed as
     * MutesDaoBuilder and can end in build().
     */
    public static final class MutesDaoBuilder extends DaoBuilder<MutesDao> {

        @Override
        public MutesDao build() {
            return new MutesDaoImpl(this);
        }

        @Override
        public MutesDaoBuilder setDBName(String dbName) {
            return (MutesDaoBuilder) super.setDBName(dbName);
        }

        @Override
        public MutesDaoBuilder setTableName(String tableName) {
            return (MutesDaoBuilder) super.setTableName(tableName);
        }

        @Override
        public MutesDaoBuilder setJdbcTemplates(List<JdbcTemplate> jdbcTemplates) {
            return (MutesDaoBuilder) super.setJdbcTemplates(jdbcTemplates);
        }

        @Override
        public MutesDaoBuilder setDaoStrategyConfig(DaoStrategyConfig config) {
            return (MutesDaoBuilder) super.setDaoStrategyConfig(config);
        }
    }

    public static MutesDaoBuilder create() {
        return new MutesDaoBuilder();
    }

    /**
     * Private, so instances come only from build(); a missing builder value fails fast with a
     * NullPointerException naming it.
     */
    private MutesDaoImpl(@Nonnull MutesDaoBuilder mutesDaoBuilder) {
        checkNotNull(mutesDaoBuilder, "mutes dao builder");
        checkNotNull(mutesDaoBuilder.getDbName(), "DB name");
        checkNotNull(mutesDaoBuilder.getTableName(), "Table name");
        checkNotNull(mutesDaoBuilder.getJdbcTemplates(), "JDBC templates");
        checkNotNull(mutesDaoBuilder.getDaoStrategyConfig(), "DAO strategy");

        daoStrategy = new FriendshipDaoStrategyImpl(
                mutesDaoBuilder.getDbName(),
                mutesDaoBuilder.getTableName(),
                TABLENAME_PLACEHOLDER,
                mutesDaoBuilder.getDaoStrategyConfig(),
                mutesDaoBuilder.getJdbcTemplates());
    }

    /**
     * Turns the rows of one query into a Mutes for the given user, with one mask per row and the
     * same scope for all, in the order the query returns them.
     */
    private static final class MutesResultSetExtractor implements ResultSetExtractor<Mutes> {

        private final IdUser user;
        private final Mute.Scope scope;

        private MutesResultSetExtractor(@Nonnull IdUser user, @Nonnull Mute.Scope scope) {
            this.user = user;
            this.scope = scope;
        }

        @Override
        public Mutes extractData(ResultSet resultSet) throws SQLException, DataAccessException {
            final Mutes mutes = Mutes.forSource(user);

            long target;
            long millis;
            // A null result set yields an empty Mutes rather than an error.
            while (resultSet != null && resultSet.next()) {
                target = resultSet.getLong("filteruid");

                try {
                    millis = resultSet.getTimestamp("ctime").getTime();
                } catch (SQLException e) {
                    // Only a zero-timestamp SQLException falls back to the fixed ctime; any other
                    // SQLException propagates out of the extractor.
                    if (isZeroTimeStamp(e)) {
                        millis = ZERO_CTIME_FALLBACK_MILLIS;
                    } else {
                        throw e;
                    }
                }
                mutes.add(Mute.maskFor(user, new IdUser(target), scope, MillisecondsTime.time(millis)));
            }
            return mutes;
        }
    }

    /**
     * Newest mutes come first, because rows are ordered by ctime descending and the extractor
     * keeps that order.
     */
    private static final String MUTES_SQL = "SELECT" +
                                            " `filteruid`," +
                                            " `ctime`" +
                                            " FROM " + TABLENAME_PLACEHOLDER +
                                            " WHERE `uid` = ?" +
                                            " AND `flag` = ?" +
                                            " ORDER BY `ctime` DESC";

    @Override
    @Nonnull
    public Mutes mutes(@Nonnull @SqlParam("user") final IdUser user, @Nonnull @SqlParam("scope") final Mute.Scope scope) {
        // Routing uses the source user's id; checkNotNull also makes a null user fail here with a
        // NullPointerException.
        Channel jdbcTemplate = daoStrategy.cope(checkNotNull(user, "user").userId());

        final String sql = daoStrategy.replaceSQLBasedOnSplit(MUTES_SQL, jdbcTemplate);

        try {
            return jdbcTemplate.channel.query(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement preparedStatement) throws SQLException {
                    preparedStatement.setLong(1, user.userId());
                    preparedStatement.setByte(2, scope.uniqueId());
                }
            }, new MutesResultSetExtractor(user, scope));
        } catch (DataAccessException e) {
            ERROR_LOG.error("MutesDao.mutes(IdUser,Mute.Scope) caught an exception caused by {}", e.getMessage(), e);
            throw e;
        }
    }

    /**
     * If the table's keys reject a row, INSERT IGNORE skips it with an update count of 0 instead
     * of failing, and addMute then returns false.
     */
    private static final String ADD_MUTE_SQL = "INSERT IGNORE INTO " + TABLENAME_PLACEHOLDER +
                                                " (`uid`, `filteruid`, `ctime`, `flag`)" +
                                                " VALUES (?, ?, ?, ?)";

    @Override
    public boolean addMute(@Nonnull @SqlParam("new") final Mute newMute) {
        checkNotNull(newMute, "new private");
        // The setter dereferences time(), so a missing time is rejected here up front with an
        // IllegalArgumentException.
        checkArgument(newMute.time() != null, "new mute must have a specified time");

        Channel jdbcTemplate = daoStrategy.cope(newMute.source().userId());

        final String sql = daoStrategy.replaceSQLBasedOnSplit(ADD_MUTE_SQL, jdbcTemplate);

        try {
            return jdbcTemplate.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement preparedStatement) throws SQLException {
                    preparedStatement.setLong(1, newMute.source().userId());											//uid
                    preparedStatement.setLong(2, newMute.target().userId());											//filteruid
                    // Timestamp(long) reads the mute time's timestamp value as epoch milliseconds.
                    preparedStatement.setTimestamp(3, new Timestamp(newMute.time().timestamp().longValue())); 			//ctime
                    preparedStatement.setByte(4, newMute.scope().uniqueId());											//flag
                }
            }) > 0;
        } catch (DataAccessException e) {
            ERROR_LOG.error("MutesDao.addMute(Mute) caught an exception caused by {}", e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Ends at VALUES; the row groups are appended by createValuesPlaceHolders with newMutes.size()
     * and 4 as counts, matching the four parameters per row bound below.
     */
    private static final String ADD_MUTES_SQL = "INSERT IGNORE INTO " + TABLENAME_PLACEHOLDER +
                                                " (`uid`, `filteruid`, `ctime`, `flag`)" +
                                                " VALUES ";

    @Override
    public int addMutes(@Nonnull @SqlParam("news") final Mutes newMutes) {
        checkNotNull(newMutes, "new mutes");
        // Empty input is rejected, and every mute is checked for a time before any SQL is built.
        checkArgument(!newMutes.isEmpty(), "new privates must have specified targets");
        for (Mute nm : newMutes) {
            checkArgument(nm.time() != null, "new mute must have a specified time");
        }

        // All rows go to the channel of the collection's source, and each row's uid is that source
        // id, not the individual mute's own source.
        Channel jdbcTemplate = daoStrategy.cope(newMutes.source().userId());

        final String sql = createValuesPlaceHolders(daoStrategy.replaceSQLBasedOnSplit(ADD_MUTES_SQL, jdbcTemplate),
                newMutes.size(), 4, false);

        try {
            // Returns the driver's update count, which can be lower than the number of mutes when
            // INSERT IGNORE skips rows.
            return jdbcTemplate.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement preparedStatement) throws SQLException {
                    int start;
                    for (int i = 0; i < newMutes.size(); i++) {
                        // Row i takes four consecutive parameters: for two mutes, row 0 binds 1 to
                        // 4 and row 1 binds 5 to 8, each as uid, filteruid, ctime, flag.
                        start = i * 4 + 1;
                        preparedStatement.setLong(start, newMutes.source().userId());												//uid
                        preparedStatement.setLong(start + 1, newMutes.get(i).target().userId());										//filteruid
                        preparedStatement.setTimestamp(start + 2, new Timestamp(newMutes.get(i).time().timestamp().longValue())); 	//ctime
                        preparedStatement.setByte(start + 3, newMutes.get(i).scope().uniqueId());									//flag
                    }
                }
            });
        } catch (DataAccessException e) {
            ERROR_LOG.error("MutesDao.addMutes(Mutes) caught an exception caused by {}", e.getMessage(), e);
            throw e;
        }
    }

    private static final String REMOVE_MUTE_SQL = "DELETE FROM " + TABLENAME_PLACEHOLDER +
                                                " WHERE `uid` = ?" +
                                                " AND `filteruid` = ?" +
                                                " AND `flag` = ?";

    @Override
    public boolean removeMute(@Nonnull @SqlParam("existing") final Mute existingMute) {
        checkNotNull(existingMute, "existing mute");

        Channel jdbcTemplate = daoStrategy.cope(existingMute.source().userId());

        final String sql = daoStrategy.replaceSQLBasedOnSplit(REMOVE_MUTE_SQL, jdbcTemplate);

        try {
            // True when at least one row was deleted; a mute that was never stored gives false.
            return jdbcTemplate.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement preparedStatement) throws SQLException {
                    preparedStatement.setLong(1, existingMute.source().userId()); 		//UID
                    preparedStatement.setLong(2, existingMute.target().userId()); 		//FILTERUID
                    preparedStatement.setByte(3, existingMute.scope().uniqueId());		//FLAG
                }
            }) > 0;
        } catch (DataAccessException e) {
            ERROR_LOG.error("MutesDao.removeMute(Mute) caught an exception caused by {}", e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Base statement ending in AND; removeMutes appends one parenthesised flag/filteruid clause
     * per scope, joined by OR when there is more than one.
     */
    private static final String REMOVE_MUTES_SQL = "DELETE FROM " + TABLENAME_PLACEHOLDER +
                                                    " WHERE `uid` = ?" +
                                                    " AND ";

    private static final String REMOVE_MUTES_TARGETS = "`flag` = ? AND `filteruid` in ";

    @Override
    public int removeMutes(@Nonnull @SqlParam("existings") final Mutes existingMutes) {
        checkNotNull(existingMutes, "existing mutes");
        checkArgument(!existingMutes.isEmpty(), "existing mutes must have specified targets");

        Channel jdbcTemplate = daoStrategy.cope(existingMutes.source().userId());

        final String sql = daoStrategy.replaceSQLBasedOnSplit(REMOVE_MUTES_SQL, jdbcTemplate);
        // excludes() groups the mutes by scope. The same map is iterated again in the setter, so
        // both passes must see its entries in the same order for flags and placeholders to line
        // up.
        final Map<Mute.Scope, Mutes> types = existingMutes.excludes();

        final List<String> targets = new ArrayList<String>(types.size());
        for (Map.Entry<Mute.Scope, Mutes> typeList : types.entrySet()) {
            // Each scope contributes one clause, wrapped in parentheses, whose placeholder count
            // comes from that scope's group size.
            targets.add('(' + createValuesPlaceHolders(REMOVE_MUTES_TARGETS, 1, typeList.getValue().size(), false) + ')');
        }
        final String concatenation;
        // With two scopes the tail becomes "((clauseA) OR (clauseB))", so the uid condition
        // applies to both alternatives; a single scope is appended without the outer parentheses.
        if (targets.size() > 1) {
            final StringBuilder second = new StringBuilder(2 + 5 * (targets.size() - 1)).append('(').append(targets.get(0));
            for (int i = 0; i < targets.size() - 1; i++) {
                second.append(" OR ").append(targets.get(i + 1));
            }
            second.append(')');
            concatenation = sql + second;
        } else {
            concatenation = sql + targets.get(0);
        }

        try {
            // Returns the total number of rows deleted across all scopes.
            return jdbcTemplate.channel.update(concatenation, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement preparedStatement) throws SQLException {
                    int p = 1;
                    preparedStatement.setLong(p++, existingMutes.source().userId()); //uid
                    // Parameters follow clause order: uid at 1, then each scope's flag followed by
                    // its targets. With scopes of 2 and 1 targets, the first flag is at 2, the
                    // filteruids at 3 and 4, and p becomes 5; the second flag is then at 5 and its
                    // filteruid at 6.
                    for (Iterator<Map.Entry<Mute.Scope, Mutes>> iterator = types.entrySet().iterator(); iterator.hasNext();) {
                        Map.Entry<Mute.Scope, Mutes> next = iterator.next();
                        preparedStatement.setByte(p, next.getKey().uniqueId());						//flag
                        for (int i = 1; i <= next.getValue().size(); i++) {
                            preparedStatement.setLong(p + i, next.getValue().get(i - 1).target().userId());	//filteruid
                        }
                        // Skips past this scope's targets and its flag, so p points at the next
                        // scope's flag.
                        p += next.getValue().size();
                        p++; //for 'flag'
                    }
                }
            });
        } catch (DataAccessException e) {
            ERROR_LOG.error("MutesDao.removeMutes(Mutes) caught an exception caused by {}", e.getMessage(), e);
            throw e;
        }
    }
}
