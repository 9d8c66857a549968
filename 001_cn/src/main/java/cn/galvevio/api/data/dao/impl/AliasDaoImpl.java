/*
 * Reads, adds, removes and updates alias rows, each keyed by a source user id (fromuid) and a
 * target user id (touid) and carrying alias text and a time. Every method first asks the
 * DaoStrategy for a Channel chosen by the source user id. It then rewrites the {TABLENAME} token
 * in its SQL for that same channel and runs the statement on the channel's JDBC template, so all
 * rows of one source user follow one route. Instances come only from the Builder, whose four
 * settings feed the FriendshipDaoStrategyImpl. Alias text is written as UTF-8 bytes and decoded
 * the same way, and database errors are logged to the error log and rethrown.
 */
package cn.galvevio.api.data.dao.impl;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.weibo.graph.util.CharsetUtil.UTF_8;

import cn.galvevio.api.data.dao.AliasDao;
import cn.galvevio.api.data.dao.annotation.SqlParam;
import cn.galvevio.api.data.dao.helper.DaoStrategy;
import cn.galvevio.api.data.dao.helper.DaoStrategyConfig;
import cn.galvevio.api.data.dao.helper.FriendshipDaoStrategyImpl;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;
import cn.galvevio.api.data.model.Channel;

import com.google.common.base.Preconditions;
import com.weibo.graph.model.Alias;
import com.weibo.graph.model.Aliases;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;

public class AliasDaoImpl implements AliasDao {
    private static final InternalLogger ERROR_LOG = InternalLoggerFactory.getInstance("error");

    /**
     * Maps a source user id to the Channel that holds that user's rows and rewrites table tokens
     * for it; it is built once in the constructor and shared by every method.
     */
    private final DaoStrategy<Long, Channel> daoStrategy;

    /**
     * Collects the four settings. Each setter rejects null at once, and build() throws
     * IllegalArgumentException if any setter was never called.
     */
    public static class Builder{
        private String dbName;
        private String tableName;
        private List<JdbcTemplate> jdbcTemplates;
        private DaoStrategyConfig daoStrategyConfig;

        public static Builder create(){
            return new Builder();
        }

        public AliasDaoImpl build(){
            return new AliasDaoImpl(this);
        }

        public Builder setDBName(String dbName){
            this.dbName = Preconditions.checkNotNull(dbName, "DB name must not be null");
            return this;
        }

        public Builder setTableName(String tableName){
            this.tableName = Preconditions.checkNotNull(tableName, "Table name must not be null");
            return this;
        }

        /**
         * An empty list is rejected as well, so the strategy is never built without a template.
         */
        public Builder setJdbcTemplates(List<JdbcTemplate> jdbcTemplates){
            this.jdbcTemplates = Preconditions.checkNotNull(jdbcTemplates, "JDBC templates must not be null");
            checkArgument(!this.jdbcTemplates.isEmpty(), "JDBC templates must not be empty");
            return this;
        }

        public Builder setDaoStrategyConfig(DaoStrategyConfig daoStrategyConfig){
            this.daoStrategyConfig = Preconditions.checkNotNull(daoStrategyConfig, "DAO strategy configuration must not be null");
            return this;
        }
    }

    public static Builder newBuilder(){
        return Builder.create();
    }

    /**
     * Checks that every setting was assigned, then builds the strategy with {TABLENAME} as the
     * token that replaceSQLBasedOnSplit later substitutes in each SQL constant.
     */
    private AliasDaoImpl(Builder builder) {
        checkArgument(builder.dbName != null, "DB name must be assigned");
        checkArgument(builder.tableName != null, "Table name must be assigned");
        checkArgument(builder.jdbcTemplates != null, "JDBC templates must be assigned");
        checkArgument(builder.daoStrategyConfig != null, "DAO strategy must be assigned");
        daoStrategy = new FriendshipDaoStrategyImpl(builder.dbName, builder.tableName, "{TABLENAME}", builder.daoStrategyConfig, builder.jdbcTemplates);
    }

    /**
     * There is no ORDER BY, so aliases are added in whatever order the database returns the rows.
     */
    private static final String ALIASES_SQL = "SELECT `touid`, `remarkname`, `addtime` FROM {TABLENAME} WHERE `fromuid` = ?";

    /**
     * Turns the rows of ALIASES_SQL into one Aliases collection owned by the queried user.
     */
    private static final class AliasResultSetExtractor implements ResultSetExtractor<Aliases> {
        private final IdUser source; // always used to attach this alias

        private AliasResultSetExtractor(IdUser source) {
            this.source = source;
        }

        @Override
        public Aliases extractData(ResultSet rs) throws SQLException, DataAccessException {
            Aliases aliases = Aliases.forSource(source);
            // The null check makes a missing result set yield an empty Aliases instead of failing.
            while (rs != null && rs.next()){
                Long target = rs.getLong("touid");
                // remarkname is stored as raw bytes and decoded as UTF-8, which matches how
                // addAlias and replaceAlias encode it.
                String alias = new String(rs.getBytes("remarkname"), UTF_8);
                long time;
                try {
                    time = rs.getTimestamp("addtime").getTime();
                } catch (SQLException e) {
                    // A zero addtime makes getTimestamp throw. DaoUtil recognises that case, and
                    // the row gets a fixed fallback time instead of aborting the whole read; any
                    // other SQLException still propagates.
                    if (DaoUtil.isZeroTimeStamp(e)){
                        // zero timestamps fall back to a fixed time
                        time = 1250208000000L;
                    } else {
                        throw e;
                    }
                }
                aliases.add(Alias.aliasForWithTime(source, new IdUser(target), alias, MillisecondsTime.time(time)));
            }
            return aliases;
        }
    }

    @Override
    public Aliases aliases(@SqlParam("user")final IdUser user) {
        // Routing uses the queried user's id, and the SQL is rewritten for that same Channel, so
        // the table name matches the template the query runs on.
        final Channel jdbcTemplate = daoStrategy.cope(checkNotNull(user, "user must not be null").userId());
        final String sql = daoStrategy.replaceSQLBasedOnSplit(ALIASES_SQL, jdbcTemplate);
        try {
            return jdbcTemplate.channel.query(
                    sql,
                    new PreparedStatementSetter() {
                        @Override
                        public void setValues(PreparedStatement ps) throws SQLException {
                            ps.setLong(1, user.userId());
                        }
                    }, new AliasResultSetExtractor(user)
            );
        } catch (DataAccessException e) {
            ERROR_LOG.error("AliasDaoImpl.aliases(IdUser) caught an exception caused by {}", e.getMessage(), e); // log it immediately.
            throw e;
        }
    }

    /**
     * REPLACE INTO removes any existing row with a matching unique key and inserts the new one, so
     * adding an alias twice overwrites it. MySQL reports a replaced row as two affected rows,
     * which still gives true.
     */
    private static final String ADD_ALIAS_SQL = "REPLACE INTO {TABLENAME} (`fromuid`, `touid`, `remarkname`, `addtime`) VALUES (?, ?, ?, ?)";

    @Override
    public boolean addAlias(@SqlParam("new")final Alias newAlias) {
        // The alias text and time must be present because setValues dereferences both when
        // binding.
        checkNotNull(newAlias, "new alias must not be null");
        checkArgument(newAlias.alias() != null, "new alias must have a specified alias");
        checkArgument(newAlias.time() != null, "new alias must have a specified time");
        // Rows are routed by the source user id, the same key aliases() uses to read them back.
        final Channel jdbcTemplate = daoStrategy.cope(newAlias.source().userId());
        final String sql = daoStrategy.replaceSQLBasedOnSplit(ADD_ALIAS_SQL, jdbcTemplate);
        try {
            return jdbcTemplate.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    ps.setLong(1, newAlias.source().userId());
                    ps.setLong(2, newAlias.target().userId());
                    ps.setBytes(3, newAlias.alias().getBytes(UTF_8));
                    ps.setTimestamp(4, new Timestamp(newAlias.time().timestamp()));
                }
            }) > 0;
        } catch (DataAccessException e){
            ERROR_LOG.error("AliasDaoImpl.addAlias(Alias) caught an exception caused by {}", e.getMessage(), e); // log it immediately.
            throw e;
        }
    }

    /**
     * Deletes by source and target only, so the alias text and time on the argument play no part;
     * the result is false when no such row existed.
     */
    private static final String REMOVE_ALIAS_SQL = "DELETE FROM {TABLENAME} WHERE `fromuid` = ? AND `touid` = ?";

    @Override
    public boolean removeAlias(@SqlParam("existing")final Alias existingAlias) {
        checkNotNull(existingAlias, "existing alias must not be null");
        final Channel jdbcTemplate = daoStrategy.cope(existingAlias.source().userId());
        final String sql = daoStrategy.replaceSQLBasedOnSplit(REMOVE_ALIAS_SQL, jdbcTemplate);
        try {
            return jdbcTemplate.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    ps.setLong(1, existingAlias.source().userId());
                    ps.setLong(2, existingAlias.target().userId());
                }
            }) > 0;
        } catch (DataAccessException e){
            ERROR_LOG.error("AliasDaoImpl.removeAlias(Alias) caught an exception caused by {}", e.getMessage(), e);
            throw e;
        }
    }

    /**
     * UPDATE only changes an existing row, so unlike addAlias, replacing an alias that was never
     * added writes nothing and returns false.
     */
    private static final String REPLACE_ALIAS_SQL = "UPDATE {TABLENAME} SET `remarkname` = ?, `addtime` = ? WHERE `fromuid` = ? AND `touid` = ?";

    @Override
    public boolean replaceAlias(@SqlParam("replace")final Alias replaceAlias) {
        checkNotNull(replaceAlias, "replacing alias must not be null");
        checkArgument(replaceAlias.alias() != null, "replacing alias must have a specified alias");
        checkArgument(replaceAlias.time() != null, "replacing alias must have a specified time");
        final Channel jdbcTemplate = daoStrategy.cope(replaceAlias.source().userId());
        final String sql = daoStrategy.replaceSQLBasedOnSplit(REPLACE_ALIAS_SQL, jdbcTemplate);
        try {
            return jdbcTemplate.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    // Placeholders are numbered by their position in the SQL, so the SET values
                    // come first (1, 2) and the WHERE keys last (3, 4).
                    ps.setBytes(1, replaceAlias.alias().getBytes(UTF_8));
                    ps.setTimestamp(2, new Timestamp(replaceAlias.time().timestamp()));
                    ps.setLong(3, replaceAlias.source().userId());
                    ps.setLong(4, replaceAlias.target().userId());
                }
            }) > 0;
        } catch (DataAccessException e){
            ERROR_LOG.error("AliasDaoImpl.replaceAlias(Alias) caught an exception caused by {}" , e.getMessage(), e);
            throw e;
        }
    }

}
