/*
 * Stores a tourist's follow relations as rows keyed by uid, with filteruid as the target, a ctime
 * and a flag. The Builder collects a database name, a table name, JDBC templates and a strategy
 * config. The constructor turns these into a FriendshipDaoStrategyImpl that routes by uid and
 * fills {TABLENAME}. Reads turn rows into TouristFollowings through the nested extractor. Adds and
 * removes build one multi-value statement per batch on the tourist's shard. Every method logs a
 * DataAccessException to the error log and rethrows it.
 */
package cn.galvevio.api.data.dao.impl;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.weibo.graph.stream.events.local.MillisecondsTime.time;

import cn.galvevio.api.data.dao.TouristFollowingDao;
import cn.galvevio.api.data.dao.annotation.SqlParam;
import cn.galvevio.api.data.dao.helper.AsyncDAOOperationHelper;
import cn.galvevio.api.data.dao.helper.DaoStrategy;
import cn.galvevio.api.data.dao.helper.DaoStrategyConfig;
import cn.galvevio.api.data.dao.helper.FriendshipDaoStrategyImpl;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;
import cn.galvevio.api.data.model.Channel;
import cn.galvevio.api.user.UserFriendShipAttributes.FriendShipType;

import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.TouristFollowing;
import com.weibo.graph.model.TouristFollowings;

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
 * Implementing the DAO library of TouristFollowing.
 * 
 */
public class TouristFollowingDaoImpl implements TouristFollowingDao {
	/**
	 * Shared by every method's catch block, which logs here before rethrowing.
	 */
	private static final InternalLogger ERROR_LOG = InternalLoggerFactory.getInstance("error");

	private final DaoStrategy<Long, Channel> daoStrategy;
	/**
	 * Newest first; the extractor appends rows in the order received, so this ORDER BY sets the
	 * order of the result.
	 */
	private static final String TOURIST_FOLLOWINGS_SQL = "SELECT "
			+ "`filteruid`, `ctime` FROM {TABLENAME} WHERE `uid` = ? AND `flag` = ? "
			+ "ORDER BY `ctime` DESC";
	/**
	 * The VALUES list is left open; createValuesPlaceHolders appends the placeholder groups sized
	 * to the batch.
	 */
	private static final String ADD_TOURIST_FOLLOWINGS_SQL = "INSERT IGNORE INTO {TABLENAME} "
			+ "(`uid`, `filteruid`, `ctime`, `flag`) VALUES ";
	/**
	 * The IN list is left open for the same helper to complete.
	 */
	private static final String REMOVE_TOURIST_FOLLOWINGS_SQL = "DELETE FROM {TABLENAME} WHERE `uid` = ? AND "
			+ "`flag` = ? AND `filteruid` IN ";
	/**
	 * The flag is a literal here, while the other statements bind FriendShipType.tourist_attention
	 * as a parameter.
	 */
	private static final String CLEAR_TOURIST_FOLLOWINGS_SQL = "DELETE FROM {TABLENAME} WHERE `uid` = ? AND "
			+ "`flag` = 8";

	/**
	 * Each setter rejects null at once, and setJdbcTemplates also rejects an empty list; a field
	 * never set is only caught when build runs the constructor.
	 */
	public static class Builder {
		private String dbName;
		private String tableName;
		private List<JdbcTemplate> jdbcTemplates;
		private DaoStrategyConfig daoStrategyConfig;

		public static Builder create() {
			return new Builder();
		}

		public TouristFollowingDaoImpl build() {
			return new TouristFollowingDaoImpl(Builder.this);
		}

		public Builder setDBName(String dbName) {
			this.dbName = checkNotNull(dbName, "DB name");
			return this;
		}

		public Builder setTableName(String tableName) {
			this.tableName = checkNotNull(tableName, "Table name");
			return this;
		}

		public Builder setJdbcTemplates(List<JdbcTemplate> jdbcTemplates) {
			this.jdbcTemplates = checkNotNull(jdbcTemplates,
					"JDBC templates must not be null");
			checkArgument(!jdbcTemplates.isEmpty(),
					"JDBC templates must not be empty");
			return this;
		}

		public Builder setDaoStrategyConfig(DaoStrategyConfig daoStrategyConfig) {
			this.daoStrategyConfig = checkNotNull(daoStrategyConfig,
					"DAO strategy configuration must not be null");
			return this;
		}
	}

	public static Builder newBuilder() {
		return Builder.create();
	}

	/**
	 * Fails with IllegalArgumentException if any of the four builder fields is unset. It then
	 * builds the routing strategy with "{TABLENAME}", the placeholder used by every SQL constant
	 * here.
	 */
	private TouristFollowingDaoImpl(final Builder builder) {
		checkArgument(builder.dbName != null, "DB name must be assigned");
		checkArgument(builder.tableName != null, "Table name must be assigned");
		checkArgument(builder.jdbcTemplates != null,
				"JDBC templates must be assigned");
		checkArgument(builder.daoStrategyConfig != null,
				"DAO strategy must be assigned");

		this.daoStrategy = new FriendshipDaoStrategyImpl(builder.dbName,
				builder.tableName, "{TABLENAME}", builder.daoStrategyConfig,
				builder.jdbcTemplates);
	}

	/**
	 * Turns each row into a following from the fixed source user to the filteruid target.
	 */
	private static final class TouristFollowingResultSetExtractor implements
			ResultSetExtractor<TouristFollowings> {
		private final IdUser source;

		private TouristFollowingResultSetExtractor(IdUser source) {
			this.source = source;
		}

		@Override
		public TouristFollowings extractData(ResultSet resultSet)
				throws SQLException, DataAccessException {
			final TouristFollowings touristFollowings = TouristFollowings
					.forTourist(source);

			// A null result set yields an empty collection that still names the tourist.
			while (resultSet != null && resultSet.next()) {
				long targetId = resultSet.getLong("filteruid");
				long millis;
				try {
					millis = resultSet.getTimestamp("ctime").getTime();
				} catch (SQLException e) {
					if (DaoUtil.isZeroTimeStamp(e)) {
						// zero timestamps fall back to the default creation time
						millis = 1250208000000L;
					} else {
						throw e;
					}
				}

				touristFollowings.add(TouristFollowing.touristFollowingFor(
						source, new IdUser(targetId), time(millis)));
			}
			return touristFollowings;
		}
	}

	/**
	 * Tourist followings will be sorted by ctime
	 */
	@Override
	public TouristFollowings touristFollowings(
			@Nonnull @SqlParam("tourist") final IdUser tourist) {
		// A null tourist fails here with NullPointerException before any shard is chosen.
		final long uid = checkNotNull(tourist, "user must not be null").userId();

		// Routed on the tourist's uid, so all of one tourist's rows live on one shard.
		final Channel jdbcTemplate = daoStrategy.cope(uid);
		final String sql = daoStrategy.replaceSQLBasedOnSplit(
				TOURIST_FOLLOWINGS_SQL, jdbcTemplate);

		try {
			TouristFollowings queryResult = jdbcTemplate.channel.query(sql,
					new PreparedStatementSetter() {

						@Override
						public void setValues(PreparedStatement preparedStatement)
								throws SQLException {

							preparedStatement.setLong(1, tourist.userId());
							// The flag is bound as a byte, and only rows with the
							// tourist_attention value are returned.
							preparedStatement.setByte(2,
									FriendShipType.tourist_attention.getValue());
						}
					}, new TouristFollowingResultSetExtractor(tourist));

			return queryResult;
		} catch (DataAccessException e) {
			ERROR_LOG.error("TouristFollowingDaoImpl.touristFollowings(IdUser)"
					+ " caught an exception caused by {}", e.getMessage(), e);
			throw e;
		}
	}

	@Override
	public int addFollowings(
			@Nonnull @SqlParam("news") final TouristFollowings newFollowings) {
		// All checks run before any database work, so an invalid batch writes nothing.
		checkNotNull(newFollowings, "new followings must not be null");
		checkArgument(!newFollowings.isEmpty(),
				"new followings must have specified targets");
		for (TouristFollowing tf : newFollowings) {
			checkArgument(tf.time() != null,
					"new following must have a specified time");
		}

		// Every following in the batch shares one tourist, so one shard serves the whole insert.
		Channel jdbcTemplate = daoStrategy.cope(newFollowings.tourist()
				.userId());

		// One INSERT for the whole batch, with size groups of 4 placeholders matching the 4
		// columns.
		final String sql = AsyncDAOOperationHelper.createValuesPlaceHolders(
				daoStrategy.replaceSQLBasedOnSplit(ADD_TOURIST_FOLLOWINGS_SQL,
						jdbcTemplate), newFollowings.size(), 4, false);

		try {
			int affected = jdbcTemplate.channel.update(sql,
					new PreparedStatementSetter() {

						@Override
						public void setValues(PreparedStatement preparedStatement)
								throws SQLException {
							for (int i = 0; i < newFollowings.size(); i++) {
								// Each row takes four consecutive parameters; for i = 2, start is
								// 9, binding uid at 9, target at 10, ctime at 11 and flag at 12.
								final int start = i * 4 + 1;

								preparedStatement.setLong(start, newFollowings
										.tourist().userId());
								preparedStatement.setLong(start + 1,
										newFollowings.get(i).target().userId());
								preparedStatement.setTimestamp(start + 2,
										new Timestamp(newFollowings.get(i).time()
												.timestamp()));
								preparedStatement.setByte(start + 3,
										FriendShipType.tourist_attention
												.getValue());
							}
						}
					});

			// The count comes from the database; with INSERT IGNORE, rows that already exist are
			// skipped, so it can be below the batch size.
			return affected;
		} catch (DataAccessException e) {
			ERROR_LOG.error("TouristFollowingDaoImpl.addFollowings(TouristFollowings)"
					+ " caught an exception caused by {}", e.getMessage(), e);
			throw e;
		}
	}

	@Override
	public int removeFollowings(
			@Nonnull @SqlParam("existings") final TouristFollowings existingFollowings) {
		checkNotNull(existingFollowings, "existing followings must not be null");
		checkArgument(!existingFollowings.isEmpty(),
				"existing followings must have specified targets");

		Channel jdbcTemplate = daoStrategy.cope(existingFollowings.tourist()
				.userId());
		// The setter below binds uid and flag and then exactly one target id per following, so the
		// completed IN list must hold existingFollowings.size() placeholders.
		final String sql = AsyncDAOOperationHelper.createValuesPlaceHolders(
				daoStrategy.replaceSQLBasedOnSplit(
						REMOVE_TOURIST_FOLLOWINGS_SQL, jdbcTemplate), 1,
				existingFollowings.size(), false);

		try {
			int affected = jdbcTemplate.channel.update(sql,
					new PreparedStatementSetter() {

						@Override
						public void setValues(PreparedStatement preparedStatement)
								throws SQLException {

							preparedStatement.setLong(1, existingFollowings
									.tourist().userId());
							preparedStatement.setByte(2,
									FriendShipType.tourist_attention.getValue());

							// Parameters 1 and 2 are uid and flag, so targets start at 3; three
							// followings fill 3, 4 and 5.
							int i = 3;
							for (TouristFollowing tf : existingFollowings) {
								preparedStatement
										.setLong(i++, tf.target().userId());
							}
						}
					});

			// Counts only rows actually deleted; targets that were not stored add nothing.
			return affected;

		} catch (DataAccessException e) {
			ERROR_LOG.error(
					"TouristFollowingDaoImpl.removeFollowings(TouristFollowings)"
							+ " caught an exception caused by {}", e.getMessage(), e);
			throw e;
		}
	}

	@Override
	public boolean clearFollowings(
			@Nonnull @SqlParam("tourist") final IdUser tourist) {
		final long uid = checkNotNull(tourist, "user must not be null").userId();

		// Deletes every flagged row for this tourist on its shard, no matter which targets they
		// hold.
		Channel jdbcTemplate = daoStrategy.cope(uid);
		final String sql = daoStrategy.replaceSQLBasedOnSplit(
				CLEAR_TOURIST_FOLLOWINGS_SQL, jdbcTemplate);

		try {
			int affected = jdbcTemplate.channel.update(sql,
					new PreparedStatementSetter() {

						@Override
						public void setValues(PreparedStatement ps)
								throws SQLException {
							ps.setLong(1, tourist.userId());
						}
					});

			// True for any count, including zero when the tourist had nothing stored.
			return affected >= 0;
		} catch (DataAccessException e) {
			ERROR_LOG.error("TouristFollowingDaoImpl.clearFollowings(IdUser)"
					+ " caught an exception caused by {}", e.getMessage(), e);
			throw e;
		}
	}
}
