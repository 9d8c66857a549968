/*
 * Reads, adds and removes block rows keyed by a source user id (fromuid) and a target user id
 * (touid), one at a time or in batches. Each method routes by the source user id through the
 * DaoStrategy to a Channel and rewrites the {TABLENAME} token in its SQL for that channel. It then
 * binds parameters in an anonymous PreparedStatementSetter and runs the statement on the channel's
 * JDBC template. The batch methods extend a base SQL string with placeholder groups from
 * createValuesPlaceHolders and bind them in the same order. Failures are logged and rethrown,
 * except a duplicate single insert, which counts as success.
 */
package cn.galvevio.api.data.dao.impl;

import static cn.galvevio.api.data.dao.helper.AsyncDAOOperationHelper.createValuesPlaceHolders;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import cn.galvevio.api.data.dao.BlockDao;
import cn.galvevio.api.data.dao.annotation.SqlParam;
import cn.galvevio.api.data.dao.helper.DaoStrategy;
import cn.galvevio.api.data.dao.helper.DaoStrategyConfig;
import cn.galvevio.api.data.dao.helper.FriendshipDaoStrategyImpl;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;
import cn.galvevio.api.data.model.Channel;

import com.weibo.graph.model.Block;
import com.weibo.graph.model.Blocks;
import com.weibo.graph.model.IdUser;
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

public class BlockDaoImpl implements BlockDao {

    private static final InternalLogger ERROR_LOG = InternalLoggerFactory.getInstance("error");
    /**
     * Used only for the duplicate-insert case in addBlock.
     */
    private static final InternalLogger WARN_LOG = InternalLoggerFactory.getInstance("warn");

    /**
     * Maps a source user id to its Channel and rewrites table tokens for it; built once in the
     * constructor and shared by every method.
     */
    private final DaoStrategy<Long, Channel> daoStrategy;

    /**
     * Each setter rejects null with a NullPointerException, and setJdbcTemplates also rejects an
     * empty list.
     */
    public static class Builder {
        private String dbName;
        private String tableName;
        private List<JdbcTemplate> jdbcTemplates;
        private DaoStrategyConfig daoStrategyConfig;

        public static Builder create(){
            return new Builder();
        }

        public BlockDaoImpl build(){
            return new BlockDaoImpl(this);
        }

        public Builder setDBName(@Nonnull String dbName){
            this.dbName = checkNotNull(dbName, "DB name");
            return this;
        }

        public Builder setTableName(@Nonnull String tableName){
            this.tableName = checkNotNull(tableName, "Table name");
            return this;
        }

        public Builder setJdbcTemplates(@Nonnull List<JdbcTemplate> jdbcTemplates){
            this.jdbcTemplates = checkNotNull(jdbcTemplates, "JDBC templates");
            checkArgument(!this.jdbcTemplates.isEmpty(), "JDBC templates must not be empty");
            return this;
        }

        public Builder setDaoStrategyConfig(@Nonnull DaoStrategyConfig daoStrategyConfig){
            this.daoStrategyConfig = checkNotNull(daoStrategyConfig, "DAO strategy configuration");
            return this;
        }
    }

    public static Builder newBuilder(){
        return Builder.create();
    }

    /**
     * Repeats the null checks because a setter may never have been called, so build() fails here
     * instead. It then builds the strategy with {TABLENAME} as the token later replaced in every
     * SQL constant.
     */
    private BlockDaoImpl(Builder builder) {
        checkNotNull(builder.dbName, "DB name");
        checkNotNull(builder.tableName, "Table name");
        checkNotNull(builder.jdbcTemplates, "JDBC templates");
        checkNotNull(builder.daoStrategyConfig, "DAO strategy");
        daoStrategy = new FriendshipDaoStrategyImpl(builder.dbName, builder.tableName, "{TABLENAME}", builder.daoStrategyConfig, builder.jdbcTemplates);
    }

    /**
     * Rows reach the extractor newest first and are added to Blocks in that order.
     */
    private static final String BLOCKS_SQL = "SELECT `fromuid`, `touid`, `addtime` FROM {TABLENAME} WHERE `fromuid` = ? ORDER BY `addtime` DESC";

    /**
     * Builds one Blocks collection for the queried user. fromuid is selected but never read,
     * because the source is the user passed in.
     */
    private static final class BlocksResultSetExtractor implements ResultSetExtractor<Blocks> {
        private final IdUser source;

        private BlocksResultSetExtractor(IdUser source) {
            this.source = source;
        }

        @Override
        public Blocks extractData(ResultSet rs) throws SQLException, DataAccessException {
            Blocks blocks = Blocks.forSource(source);
            // A null result set yields an empty Blocks.
            while (rs != null && rs.next()){
                long targetId = rs.getLong("touid");
                long time;
                try {
                    time = rs.getTimestamp("addtime").getTime();
                } catch (SQLException e) {
                    // A zero addtime throws from getTimestamp. Only that case gets a fixed
                    // fallback time, so one such row does not fail the whole read; other errors
                    // propagate.
                    if (DaoUtil.isZeroTimeStamp(e)){
                        // zero timestamps fall back to a fixed time
                        time = 1250208000000L;
                    } else {
                        throw e;
                    }
                }
                blocks.add(Block.blockFor(source, new IdUser(targetId), MillisecondsTime.time(time)));
            }
            return blocks;
        }
    }

    @Nonnull
    @Override
    public Blocks blocks(@Nonnull @SqlParam("user")final IdUser user) {
        // The SQL is rewritten for the same Channel that routing picked from the user's id, so the
        // table name matches the template it runs on.
        final Channel jdbcTemplate = daoStrategy.cope(checkNotNull(user, "user").userId());
        final String sql = daoStrategy.replaceSQLBasedOnSplit(BLOCKS_SQL, jdbcTemplate);
        try {
            return jdbcTemplate.channel.query(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    ps.setLong(1, user.userId());
                }
            }, new BlocksResultSetExtractor(user));
        } catch (DataAccessException e){
            ERROR_LOG.error("BlockDaoImpl.blocks(IdUser) caught an exception caused by {}", e.getMessage(), e); // log it immediately.
            throw e;
        }
    }

    /**
     * The type column is fixed to 0 in the SQL text, so only three placeholders are bound.
     */
    private static final String ADD_BLOCK_SQL = "INSERT INTO {TABLENAME} (`fromuid`, `touid`, `type`, `addtime`) VALUES (?, ?, 0, ?)";

    @Override
    public boolean addBlock(@Nonnull @SqlParam("new")final Block newBlock) {
        // A time is required because setValues builds a Timestamp from it.
        checkNotNull(newBlock, "new block");
        checkArgument(newBlock.time() != null, "new block must have a specified time");
        final Channel jdbcTemplate = daoStrategy.cope(newBlock.source().userId());
        final String sql = daoStrategy.replaceSQLBasedOnSplit(ADD_BLOCK_SQL, jdbcTemplate);
        try {
            return jdbcTemplate.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    ps.setLong(1, newBlock.source().userId());
                    ps.setLong(2, newBlock.target().userId());
                    ps.setTimestamp(3, new Timestamp(newBlock.time().timestamp()));
                }
            }) > 0;
        } catch (DataAccessException e){
            if (DaoUtil.isDuplicateInsert(e)){ // an existing block counts as success
                // The duplicate is logged as a warning without the exception, and the method
                // returns true even though this call wrote no row.
                WARN_LOG.warn("BlockDaoImpl.addBlock(Block) caught an duplicate record {}", newBlock);
                return true;
            }
            ERROR_LOG.error("BlockDaoImpl.addBlock(Block) caught an exception caused by {}", e.getMessage(), e); // log it
            throw e;
        }
    }

    /**
     * INSERT IGNORE skips rows that would break a unique key instead of failing the whole batch.
     * MySQL does not count skipped rows, so the result can be lower than the number of blocks.
     */
    private static final String ADD_BLOCKS_SQL = "INSERT IGNORE INTO {TABLENAME} (`fromuid`, `touid`, `type`, `addtime`) VALUES ";

    @Override
    public int addBlocks(@Nonnull @SqlParam("news")final Blocks newBlocks) {
        checkNotNull(newBlocks, "new blocks");
        // An empty batch is rejected because it would leave a VALUES clause with no rows; every
        // block must also carry a time.
        checkArgument(!newBlocks.isEmpty(), "new blocks must have specified targets");
        for (Block nb : newBlocks) {
            checkArgument(nb.time() != null, "new block must have a specified time");
        }
        // All rows go to the channel of the collection's source user, and that source id is bound
        // as fromuid for every row.
        final Channel jdbcTemplate = daoStrategy.cope(newBlocks.source().userId());
        // Appends newBlocks.size() groups of four placeholders to the VALUES clause, one per
        // column.
        final String sql = createValuesPlaceHolders(daoStrategy.replaceSQLBasedOnSplit(ADD_BLOCKS_SQL, jdbcTemplate), newBlocks.size(), 4, false);
        try {
            // Returns the affected-row count directly, not a boolean.
            return jdbcTemplate.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    for (int i = 0; i < newBlocks.size(); i++) {
                        // Group i starts at parameter i*4+1. For i = 1 that is 5, so the second
                        // block fills 5 (fromuid), 6 (touid), 7 (type) and 8 (addtime).
                        int index = i * 4 + 1;
                        ps.setLong(index, newBlocks.source().userId());
                        ps.setLong(index + 1, newBlocks.get(i).target().userId());
                        ps.setInt(index + 2, 0); // always set to 0
                        ps.setTimestamp(index + 3, new Timestamp(newBlocks.get(i).time().timestamp()));
                    }
                }
            });
        } catch (DataAccessException e){
            ERROR_LOG.error("BlockDaoImpl.addBlocks(Blocks) caught an exception caused by {}", e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Deletes by source and target only; returns false when no row matched.
     */
    private static final String REMOVE_BLOCK_SQL = "DELETE FROM {TABLENAME} WHERE `fromuid` = ? AND `touid` = ?";

    @Override
    public boolean removeBlock(@Nonnull @SqlParam("existing")final Block existingBlock) {
        checkNotNull(existingBlock, "existing block");
        final Channel jdbcTemplate = daoStrategy.cope(existingBlock.source().userId());
        final String sql = daoStrategy.replaceSQLBasedOnSplit(REMOVE_BLOCK_SQL, jdbcTemplate);
        try {
            return jdbcTemplate.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    ps.setLong(1, existingBlock.source().userId());
                    ps.setLong(2, existingBlock.target().userId());
                }
            }) > 0;
        } catch (DataAccessException e){
            ERROR_LOG.error("BlockDaoImpl.removeBlock(Block) caught an exception caused by {}", e.getMessage(), e);
            throw e;
        }
    }

    /**
     * The IN list is appended by createValuesPlaceHolders as a single group with one placeholder
     * per block.
     */
    private static final String REMOVE_BLOCKS_SQL = "DELETE FROM {TABLENAME} WHERE `fromuid` = ? AND `touid` IN ";

    @Override
    public int removeBlocks(@Nonnull @SqlParam("existings")final Blocks existingBlocks) {
        checkNotNull(existingBlocks, "existing blocks");
        // An empty collection is rejected, since it would give an empty IN list.
        checkArgument(!existingBlocks.isEmpty(), "existing blocks must have specified targets");
        final Channel jdbcTemplate = daoStrategy.cope(existingBlocks.source().userId());
        // With three blocks the placeholders run from 1 to 4: 1 holds fromuid and 2, 3, 4 hold the
        // targets in the collection's iteration order.
        final String sql = createValuesPlaceHolders(daoStrategy.replaceSQLBasedOnSplit(REMOVE_BLOCKS_SQL, jdbcTemplate), 1, existingBlocks.size(), false);
        try {
            // Returns the number of rows deleted, which is below the block count when some targets
            // had no block row.
            return jdbcTemplate.channel.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    ps.setLong(1, existingBlocks.source().userId());
                    int idx = 2;
                    for (Block b : existingBlocks) {
                        ps.setLong(idx++, b.target().userId());
                    }
                }
            });
        } catch (DataAccessException e){
            ERROR_LOG.error("BlockDaoImpl.removeBlocks(Blocks) caught an exception caused by {}", e.getMessage(), e);
            throw e;
        }
    }

}
