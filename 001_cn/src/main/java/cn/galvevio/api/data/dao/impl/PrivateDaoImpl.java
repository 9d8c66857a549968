/*
 * Stores and reads a user's "secret" friendship entries in sharded MySQL tables. Each public
 * method picks a shard channel from the source user's id through the DAO strategy and swaps the
 * {TABLENAME} token in its SQL for that shard's table. It then runs one statement with every row
 * filtered or written by that user id plus the secret flag value. Instances are built only through
 * Builder, which must be given a DB name, table name, non-empty JDBC template list and strategy
 * config before build. Data-access errors are logged to the "error" logger and rethrown unchanged.
 */
package cn.galvevio.api.data.dao.impl;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import cn.galvevio.api.data.dao.PrivateDao;
import cn.galvevio.api.data.dao.helper.AsyncDAOOperationHelper;
import cn.galvevio.api.data.dao.helper.DaoStrategy;
import cn.galvevio.api.data.dao.helper.DaoStrategyConfig;
import cn.galvevio.api.data.dao.helper.FriendshipDaoStrategyImpl;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;
import cn.galvevio.api.data.model.Channel;
import cn.galvevio.api.user.UserFriendShipAttributes;

import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Private;
import com.weibo.graph.model.Privates;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 *
 * JDBC implementation for {@link PrivateDao} interfaces.
 *
 */
public class PrivateDaoImpl implements PrivateDao {
    private static final InternalLogger ERROR_LOG = InternalLoggerFactory.getInstance("error");
    private final DaoStrategy<Long, Channel> daoStrategy; // strategy used to locate the shard of a user
    /**
     * Rows come back newest first, so the Privates built by the extractor keep descending
     * creation-time order.
     */
    private static final String PRIVATES_SQL =
            "SELECT `filteruid`, `ctime` FROM {TABLENAME} WHERE `uid` = ? AND `flag` = ? ORDER BY `ctime` DESC";
    /**
     * INSERT IGNORE skips a row whose key already exists instead of failing, so re-adding an
     * existing entry changes zero rows.
     */
    private static final String ADD_PRIVATE_SQL =
            "INSERT IGNORE INTO {TABLENAME} (`uid`, `filteruid`, `ctime`, `flag`) VALUES (?, ?, ?, ?)";
    /**
     * Ends right after VALUES on purpose: addPrivates appends one four-parameter tuple per entry
     * at run time.
     */
    private static final String ADD_PRIVATES_SQL =
            "INSERT IGNORE INTO {TABLENAME} (`uid`, `filteruid`, `ctime`, `flag`) VALUES ";
    private static final String REMOVE_PRIVATE_SQL =
            "DELETE FROM {TABLENAME} WHERE `uid` = ? AND `filteruid` = ? AND `flag` = ?";
    /**
     * Ends at IN on purpose: removePrivates appends a parenthesised placeholder list sized to the
     * number of targets.
     */
    private static final String REMOVE_PRIVATES_SQL =
            "DELETE FROM {TABLENAME} WHERE `uid` = ? AND `flag` = ? AND `filteruid` IN ";

    /**Builder*/
    public static class Builder {
        private String dbName;
        private String tableName;
        private List<JdbcTemplate> jdbcTemplates;
        private DaoStrategyConfig daoStrategyConfig;
        /**
         * Create Builder.
         */
        public static Builder create() {
            return new Builder();
        }
        /**
         * Build.
         */
        public PrivateDaoImpl build() {
            // The constructor repeats the not-set checks, so calling build with a setter skipped
            // fails here with IllegalArgumentException rather than later at query time.
            return new PrivateDaoImpl(this);
        }
        /**
         * Set dbName.
         */
        public Builder setDBName(String dbName) {
            this.dbName = checkNotNull(dbName, "DB name");
            return this;
        }
        /**
         * Set tableName.
         */
        public Builder setTableName(String tableName) {
            this.tableName = checkNotNull(tableName, "Table name");
            return this;
        }
        /**
         * Set jdbcTemplates.
         */
        public Builder setJdbcTemplates(List<JdbcTemplate> jdbcTemplates) {
            this.jdbcTemplates = checkNotNull(jdbcTemplates, "JDBC templates");
            // An empty template list is rejected here, before build, because the strategy needs at
            // least one template to route shards to.
            checkArgument(!this.jdbcTemplates.isEmpty(), "JDBC templates must not be empty");
            return this;
        }
        /**
         * Set daoStrategyConfig.
         */
        public Builder setDaoStrategyConfig(DaoStrategyConfig config) {
            this.daoStrategyConfig = checkNotNull(config, "DAO strategy configuration");
            return this;
        }
    }

    /**
     * Get Builder of PrivateDaoImpl.
     *
     * @return builder
     */
    public static Builder newBuilder() {
        return Builder.create();
    }

    /**
     * constructor.
     *
     * @param builder tablename, dbName, daoStrategyConfig, jdbcTemplates
     */
    private PrivateDaoImpl(final Builder builder) {
        // The setters already reject null, so these checks only catch a setter that was never
        // called.
        checkArgument(builder.dbName != null, "DB name must be assigned");
        checkArgument(builder.tableName != null, "Table name must be assigned");
        checkArgument(builder.jdbcTemplates != null, "JDBC templates must be assigned");
        checkArgument(builder.daoStrategyConfig != null, "DAO strategy must be assigned");

        // The "{TABLENAME}" token passed here must match the token written in every SQL constant
        // above, or replaceSQLBasedOnSplit leaves the statements untouched.
        this.daoStrategy = new FriendshipDaoStrategyImpl(
                builder.dbName,
                builder.tableName,
                "{TABLENAME}",
                builder.daoStrategyConfig,
                builder.jdbcTemplates);
    }

    /**
     * Private result set extractor.
     *
     * @see org.springframework.jdbc.core.ResultSetExtractor
     */
    private static final class PrivateResultSetExtractor implements ResultSetExtractor<Privates> {
        /**
         * Used both as the owner of the returned Privates and as the source of every Private added
         * to it.
         */
        private final IdUser source;

        /**
         * Constructor.
         *
         * @param source source user
         */
        private PrivateResultSetExtractor(final IdUser source) {
            this.source = source;
        }

        @Override
        public Privates extractData(final ResultSet resultSet) throws SQLException, DataAccessException {
            final Privates privates = Privates.forSource(source);
            // A null result set is treated like an empty one, so the caller gets an empty Privates
            // for the user rather than an exception.
            while (resultSet != null && resultSet.next()) {
                final long targetId = resultSet.getLong("filteruid");
                long millis;
                try {
                    // Only the zero-date failure recognised by DaoUtil falls back to the fixed
                    // millisecond constant below; any other SQLException leaves the loop and
                    // reaches the caller.
                    millis = resultSet.getTimestamp("ctime").getTime();
                } catch (SQLException e) {
                    // ctime 为 0000-00-00 00:00:00 时读取会抛此异常，此时使用默认时间
                    if (DaoUtil.isZeroTimeStamp(e)) {
                        millis = 1250208000000L;
                    } else {
                        throw e;
                    }
                }
                // Each row becomes one Private from the source user to the filtered user, stamped
                // with the row's creation time in milliseconds.
                privates.add(Private.privateFor(source, new IdUser(targetId), MillisecondsTime.time(millis)));
            }
            return privates;
        }
    }

    @Override
    @Nonnull
    public Privates privates(@Nonnull final IdUser user) {
        final long sourceId = checkNotNull(user, "user").userId();
        // All of this user's rows live on one shard, so this single channel serves the whole
        // query.
        final Channel jdbcTemplate = daoStrategy.cope(sourceId);
        final String sql = daoStrategy.replaceSQLBasedOnSplit(PRIVATES_SQL, jdbcTemplate);
        Privates privates = null;
        try {
            privates = jdbcTemplate.channel.query(
                    sql,
                    new PreparedStatementSetter() {
                        @Override
                        public void setValues(final PreparedStatement preparedStatement) throws SQLException {
                            preparedStatement.setLong(1, user.userId());
                            // The flag column holds the friendship type; binding the secret value
                            // keeps other friendship types stored in the same table out of the
                            // result.
                            preparedStatement.setByte(2, UserFriendShipAttributes.FriendShipType.secret.getValue());
                        }
                    },
                    new PrivateResultSetExtractor(user));
        } catch (DataAccessException e) {
            ERROR_LOG.error("PrivateDaoImpl.privates(IdUser) caught an exception caused by {}", e.getMessage(), e);
            throw e;
        }
        return privates;
    }

    @Override
    public boolean addPrivate(@Nonnull final Private newPrivate) {
        checkNotNull(newPrivate, "new private");
        // The time is required because it is bound as the row's creation timestamp; a missing time
        // would otherwise fail inside the statement setter.
        checkArgument(newPrivate.time() != null, "new private must have a specified time");

        final long sourceId = newPrivate.source().userId();
        final Channel jdbcTemplate = daoStrategy.cope(sourceId);
        final String sql = daoStrategy.replaceSQLBasedOnSplit(ADD_PRIVATE_SQL, jdbcTemplate);
        int changedRecordCount = 0;
        try {
            changedRecordCount = jdbcTemplate.channel.update(
                    sql,
                    new PreparedStatementSetter() {

                        @Override
                        public void setValues(final PreparedStatement preparedStatement) throws
                                SQLException {
                            preparedStatement.setLong(1, newPrivate.source().userId());
                            preparedStatement.setLong(2, newPrivate.target().userId());
                            preparedStatement.setTimestamp(3, new Timestamp(newPrivate.time().timestamp()));
                            preparedStatement.setByte(4, UserFriendShipAttributes.FriendShipType.secret.getValue());
                        }
                    });
        } catch (DataAccessException e) {
            ERROR_LOG.error("PrivateDaoImpl.addPrivate(Private) caught an exception caused by {}", e.getMessage(), e);
            throw e;
        }
        // Because of INSERT IGNORE, false means the row was not inserted, typically because it
        // already exists, not that the call failed; failures throw instead.
        return changedRecordCount > 0;
    }

    @Override
    public int addPrivates(@Nonnull final Privates newPrivates) {
        checkNotNull(newPrivates, "new privates");
        // Every entry is checked before any SQL runs, so one entry without a time rejects the
        // whole batch and nothing is written.
        checkArgument(!newPrivates.isEmpty(), "new privates must have specified targets");
        for (final Private np : newPrivates) {
            checkArgument(np.time() != null, "new private must have a specified time");
        }

        // The shard and the uid column both come from the collection's source, not from each
        // entry, so one multi-row statement covers the whole batch.
        final long sourceId = newPrivates.source().userId();
        final Channel jdbcTemplate = daoStrategy.cope(sourceId);
        final String placeHolderSql = daoStrategy.replaceSQLBasedOnSplit(ADD_PRIVATES_SQL, jdbcTemplate);
        // Builds one placeholder tuple of four columns per entry, matching the four parameters
        // bound per entry in the setter.
        final String sql = AsyncDAOOperationHelper.createValuesPlaceHolders(
                placeHolderSql, newPrivates.size(), 4, false);
        int changedRecordCount = 0;
        try {
            changedRecordCount = jdbcTemplate.channel.update(
                    sql,
                    new PreparedStatementSetter() {

                        @Override
                        public void setValues(final PreparedStatement preparedStatement) throws
                                SQLException {
                            for (int i = 0; i < newPrivates.size(); ++i) {
                                // JDBC parameters are 1-based and each entry takes four slots: for
                                // entries 0, 1, 2 the first slots are 1, 5 and 9, and entry 2
                                // fills 9 to 12 with uid, filteruid, ctime and flag.
                                int argIndex = i * 4 + 1;
                                preparedStatement.setLong(argIndex, newPrivates.source().userId());
                                preparedStatement.setLong(argIndex + 1, newPrivates.get(i).target().userId());
                                preparedStatement.setTimestamp(argIndex + 2,
                                        new Timestamp(newPrivates.get(i).time().timestamp()));
                                preparedStatement.setByte(argIndex + 3,
                                        UserFriendShipAttributes.FriendShipType.secret.getValue());
                            }
                        }
                    });
        } catch (DataAccessException e) {
            ERROR_LOG.error("PrivateDaoImpl.addPrivates(Privates) caught an exception caused by {}",
                    e.getMessage(), e);
            throw e;
        }
        // The returned count can be smaller than the batch size, since entries that already exist
        // are skipped by INSERT IGNORE.
        return changedRecordCount;
    }

    @Override
    public boolean removePrivate(@Nonnull final Private existingPrivate) {
        // Unlike addPrivate, no time is needed: the delete matches only on source, target and the
        // secret flag.
        checkNotNull(existingPrivate, "existing private");

        final long sourceId = existingPrivate.source().userId();
        final Channel jdbcTemplate = daoStrategy.cope(sourceId);
        final String sql = daoStrategy.replaceSQLBasedOnSplit(REMOVE_PRIVATE_SQL, jdbcTemplate);
        int changedRecordCount = 0;
        try {
            changedRecordCount = jdbcTemplate.channel.update(
                    sql,
                    new PreparedStatementSetter() {

                        @Override
                        public void setValues(final PreparedStatement preparedStatement) throws
                                SQLException {
                            preparedStatement.setLong(1, existingPrivate.source().userId());
                            preparedStatement.setLong(2, existingPrivate.target().userId());
                            preparedStatement.setByte(3, UserFriendShipAttributes.FriendShipType.secret.getValue());
                        }
                    });
        } catch (DataAccessException e) {
            ERROR_LOG.error("PrivateDaoImpl.removePrivate(Private) caught an exception caused by {}",
                    e.getMessage(), e);
            throw e;
        }
        // False means no matching secret row existed, so removing an absent entry is not an error.
        return changedRecordCount > 0;
    }

    @Override
    public int removePrivates(@Nonnull final Privates existingPrivates) {
        checkNotNull(existingPrivates, "existing privates");
        checkArgument(!existingPrivates.isEmpty(), "existing privates must have specified targets");

        final long sourceId = existingPrivates.source().userId();
        final Channel jdbcTemplate = daoStrategy.cope(sourceId);
        String placeHolderSql = daoStrategy.replaceSQLBasedOnSplit(REMOVE_PRIVATES_SQL, jdbcTemplate);
        // Requests a single group of placeholders with one slot per target, which becomes the IN
        // list after the fixed uid and flag parameters.
        final String sql = AsyncDAOOperationHelper.createValuesPlaceHolders(placeHolderSql,
                1, existingPrivates.size(), false);
        int changedRecordCount = 0;
        try {
            changedRecordCount = jdbcTemplate.channel.update(
                    sql,
                    new PreparedStatementSetter() {
                        @Override
                        public void setValues(final PreparedStatement preparedStatement) throws
                                SQLException {
                            preparedStatement.setLong(1, existingPrivates.source().userId());
                            preparedStatement.setByte(2, UserFriendShipAttributes.FriendShipType.secret.getValue());
                            // Targets start at slot 3 because slots 1 and 2 hold uid and flag;
                            // with three targets they fill slots 3, 4 and 5.
                            int i = 3;
                            for (Private p : existingPrivates) {
                                preparedStatement.setLong(i++, p.target().userId());
                            }
                        }
                    });
        } catch (DataAccessException e) {
            ERROR_LOG.error("PrivateDaoImpl.removePrivates(Privates) caught an exception caused by {}",
                    e.getMessage(), e);
            throw e;
        }
        return changedRecordCount;
    }
}
