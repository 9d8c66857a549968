/*
 * Stores and queries follow relations in a split table where each row links a source user
 * (`touid`) to a follower (`fromuid`), with an app id, the IP held as a number, and an add time.
 * Every method takes the source user's id and asks the shared DaoStrategy for the Channel that
 * holds that user's rows. It then rewrites the {TABLENAME} token in one of the SQL templates for
 * that channel and runs the statement through the channel's JDBC template. Instances come only
 * from the builder returned by create(), which needs a DB name, table name, JDBC templates and
 * strategy config before build(). Data access errors are logged and rethrown, except for the few
 * cases a method turns into a default result.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.data.dao.FollowerDao;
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

import com.google.common.base.Preconditions;
import com.weibo.graph.model.AppOrigin;
import com.weibo.graph.model.Follower;
import com.weibo.graph.model.Followers;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;

public class FollowerDaoImpl implements FollowerDao {

	/**
	 * Failures are written to the error log; duplicate inserts that addFollower tolerates go to
	 * the warn log.
	 */
	private static final InternalLogger ERROR_LOG = InternalLoggerFactory.getInstance("error");
	private static final InternalLogger WARN_LOG = InternalLoggerFactory.getInstance("warn");

	/**
	 * Built once in the constructor and shared by all methods. It maps a user id to the Channel
	 * holding that user's rows and rewrites {TABLENAME} for that channel.
	 */
	private final DaoStrategy<Long, Channel> daoStrategy;

	/**
	 * Every template carries the {TABLENAME} token the strategy replaces. Every filter uses
	 * `touid`, the same user id that selects the channel, so each statement reaches one user's
	 * rows on one channel.
	 */
	private static final String FOLLOWERS_COUNT = "SELECT COUNT(1) FROM {TABLENAME} WHERE `touid` = ?";
	/**
	 * Rows are ordered newest first by `addtime`, so the LIMIT keeps the latest followers; the
	 * second parameter is the row cap.
	 */
	private static final String FOLLOWERS_ITEMS_WITH_FIXED_COUNT = "SELECT `fromuid` FROM {TABLENAME} WHERE `touid` = ? " +
			"ORDER BY `addtime` DESC LIMIT 0 , ?";
	private static final String FOLLOWERS_WITH_FIXED_COUNT = "SELECT `fromuid`, `appid`, `ip`, `addtime` " +
			"FROM {TABLENAME} WHERE `touid` = ? ORDER BY `addtime` DESC LIMIT 0 , ?";
	private static final String ADD_FOLLOWER_SQL = "INSERT INTO {TABLENAME} " +
			"(`fromuid`, `touid`, `appid`, `ip`, `addtime`) VALUES (?, ?, ?, ?, ?)";
	private static final String IS_EXISTING_FOLLOWER_SQL = "SELECT COUNT(1) FROM {TABLENAME} WHERE `touid` = ? AND `fromuid` = ?";
	/**
	 * Ends in a bare IN. createValuesPlaceHolders appends the value list before execution, so this
	 * string cannot run as it is.
	 */
	private static final String RETAIN_EXISTING_FOLLOWERS_SQL = "SELECT `fromuid` FROM {TABLENAME} WHERE `touid` = ? AND `fromuid` IN ";
	/**
	 * Multi-row insert whose VALUES part is appended per call, with five placeholders per follower
	 * matching the five columns listed.
	 */
	private static final String ADD_FOLLOWERS_SQL = "INSERT INTO {TABLENAME} (`fromuid`, `touid`, `appid`, `ip`, `addtime`) VALUES ";
	private static final String REMOVE_FOLLOWER_SQL = "DELETE FROM {TABLENAME} WHERE `fromuid` = ? AND `touid` = ?";
	/**
	 * Like RETAIN_EXISTING_FOLLOWERS_SQL, this needs its IN list appended before use.
	 */
	private static final String REMOVE_FOLLOWERS_SQL = "DELETE FROM {TABLENAME} WHERE `touid` = ? AND `fromuid` IN ";

	/**
	 * Each override only narrows the return type to FollowerDaoBuilder by casting the parent's
	 * result. It relies on the parent setter returning this builder, so chained setters can end in
	 * build().
	 */
	public static class FollowerDaoBuilder extends DaoBuilder<FollowerDao> {

		@Override
		public FollowerDao build() {
			return new FollowerDaoImpl(this);
		}

		@Override
		public FollowerDaoBuilder setDBName(@Nonnull String dbName) {
			return (FollowerDaoBuilder) super.setDBName(dbName);
		}

		@Override
		public FollowerDaoBuilder setTableName(@Nonnull String tableName) {
			return (FollowerDaoBuilder) super.setTableName(tableName);
		}

		@Override
		public FollowerDaoBuilder setJdbcTemplates(@Nonnull List<JdbcTemplate> jdbcTemplates) {
			return (FollowerDaoBuilder) super.setJdbcTemplates(jdbcTemplates);
		}

		@Override
		public FollowerDaoBuilder setDaoStrategyConfig(@Nonnull DaoStrategyConfig config) {
			return (FollowerDaoBuilder) super.setDaoStrategyConfig(config);
		}
	}

	public static FollowerDaoBuilder create() {
		return new FollowerDaoBuilder();
	}

	/**
	 * A missing builder setting fails fast with a NullPointerException that names it. The
	 * "{TABLENAME}" token passed to the strategy must match the token used in the SQL constants.
	 */
	private FollowerDaoImpl(@Nonnull FollowerDaoBuilder followerDaoBuilder) {
		Preconditions.checkNotNull(followerDaoBuilder, "follower dao builder");
		Preconditions.checkNotNull(followerDaoBuilder.getDbName(), "DB name");
		Preconditions.checkNotNull(followerDaoBuilder.getTableName(), "Table name");
		Preconditions.checkNotNull(followerDaoBuilder.getJdbcTemplates(), "JDBC templates");
		Preconditions.checkNotNull(followerDaoBuilder.getDaoStrategyConfig(), "DAO strategy");
		this.daoStrategy = new FriendshipDaoStrategyImpl(followerDaoBuilder.getDbName(), followerDaoBuilder.getTableName(),
				"{TABLENAME}", followerDaoBuilder.getDaoStrategyConfig(),
				followerDaoBuilder.getJdbcTemplates());
	}

	@Override
	public int followersCount(@Nonnull @SqlParam("user")IdUser user) {
		Preconditions.checkNotNull(user, "user");
		// The Channel comes from the user id, and the SQL is rewritten for that same Channel, so
		// the table name and the connection stay in agreement.
		Channel jdbcTemplate = this.daoStrategy.cope(user.userId());
		String sql = this.daoStrategy.replaceSQLBasedOnSplit(FOLLOWERS_COUNT, jdbcTemplate);
		try {
			// An IncorrectResultSizeDataAccessException, meaning the count did not come back as a
			// single value, is mapped to 0. Any other access error is logged and rethrown.
			return jdbcTemplate.channel.queryForInt(sql, new Long[]{user.userId()});
		} catch (IncorrectResultSizeDataAccessException e) {
			return 0;
		} catch (DataAccessException e) {
			ERROR_LOG.error("FollowerDaoImpl.followersCount(IdUser) caught an exception caused by {}", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Returns only follower ids, newest first. A null limit means 5100 rows, a limit of 0 gives an
	 * empty result, and a negative limit throws IllegalArgumentException before any query runs.
	 */
	@Override
	@Nonnull
	public Followers followersItems(@Nonnull @SqlParam("user") final IdUser user, @Nullable @SqlParam("limit") Integer latestFollowersNumber) {
		Preconditions.checkNotNull(user, "user");
		final int limit = latestFollowersNumber != null ? latestFollowersNumber : 5100;
		Preconditions.checkArgument(limit >= 0, "limit must be positive");
		Channel jdbcTemplate = this.daoStrategy.cope(user.userId());
		String sql = this.daoStrategy.replaceSQLBasedOnSplit(FOLLOWERS_ITEMS_WITH_FIXED_COUNT, jdbcTemplate);
		try {
			return jdbcTemplate.channel.query(sql, new PreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement preparedStatement) throws SQLException {
					preparedStatement.setLong(1, user.userId());
					preparedStatement.setInt(2, limit);
				}
			}, new FollowersTargetsOnlyResultSetExtractor(user));
		} catch (DataAccessException e) {
			ERROR_LOG.error("FollowerDaoImpl.followersItems(IdUser, Integer) caught an exception caused by {}", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Builds full follower records, each with app origin and add time, for the source user. A null
	 * result set gives an empty Followers.
	 */
	private static final class FollowersResultSetExtractor implements ResultSetExtractor<Followers> {

		private final IdUser source;

		private FollowersResultSetExtractor(IdUser source) {
			this.source = source;
		}

		@Override
		public Followers extractData(ResultSet resultSet) throws SQLException, DataAccessException {
			Followers followers = Followers.forSource(this.source);
			long follower;
			int appId;
			long addtime;
			while (resultSet != null && resultSet.next()) {
				follower = resultSet.getLong("fromuid");
				appId = resultSet.getInt("appid");
				// The IP column holds a number that IpConvert turns back into text; addFollower
				// writes it with the inverse, ipToLong.
				String ip = IpConvert.longToIp(resultSet.getLong("ip"));
				try {
					// Reading an all-zero date can raise SQLException. Only the case
					// DaoUtil.isZeroTimeStamp recognises is replaced, so one such row does not
					// fail the whole list; any other SQLException propagates.
					addtime = resultSet.getTimestamp("addtime").getTime();
				} catch (SQLException e) {
					if (DaoUtil.isZeroTimeStamp(e)) {
						// zero timestamps in the table fall back to a fixed default time
						addtime = 1250208000000L;
					} else {
						throw e;
					}
				}
				followers.add(Follower.extendedFollowerFor(this.source, new IdUser(follower), AppOrigin.from(appId, ip),
						MillisecondsTime.time(addtime)));
			}
			return followers;
		}
	}

	/**
	 * Uses the same limit rules and ordering as followersItems, but also selects app id, IP and
	 * add time and maps rows through FollowersResultSetExtractor.
	 */
	@Override
	@Nonnull
	public Followers followers(@Nonnull @SqlParam("user") final IdUser user, @Nullable @SqlParam("limit") Integer latestFollowersNumber) {
		Preconditions.checkNotNull(user, "user");
		final int limit = latestFollowersNumber != null ? latestFollowersNumber : 5100;
		Preconditions.checkArgument(limit >= 0, "limit must be positive");
		Channel jdbcTemplate = this.daoStrategy.cope(user.userId());
		String sql = this.daoStrategy.replaceSQLBasedOnSplit(FOLLOWERS_WITH_FIXED_COUNT, jdbcTemplate);
		try {
			return jdbcTemplate.channel.query(sql, new PreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement preparedStatement) throws SQLException {
					preparedStatement.setLong(1, user.userId());
					preparedStatement.setInt(2, limit);
				}
			}, new FollowersResultSetExtractor(user));
		} catch (DataAccessException e) {
			ERROR_LOG.error("FollowerDaoImpl.followers(IdUser, Integer) caught an exception caused by {}", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * App id, IP and time are each written to a column, so a null one throws NullPointerException
	 * before any SQL is built.
	 */
	@Override
	public boolean addFollower(@Nonnull @SqlParam("new") final Follower newFollower) {
		Preconditions.checkNotNull(newFollower, "new follower");
		Preconditions.checkNotNull(newFollower.appId(), "new follower must have a specified app id");
		Preconditions.checkNotNull(newFollower.ip(), "new follower must have a specified ip address");
		Preconditions.checkNotNull(newFollower.time(), "new follower must have a specified time");
		Channel jdbcTemplate = this.daoStrategy.cope(newFollower.source().userId());
		String sql = this.daoStrategy.replaceSQLBasedOnSplit(ADD_FOLLOWER_SQL, jdbcTemplate);
		try {
			return jdbcTemplate.channel.update(sql,
					new PreparedStatementSetter() {

						@Override
						public void setValues(PreparedStatement preparedStatement) throws SQLException {
							// The target is bound to `fromuid` and the source to `touid`, which is
							// how the read methods find this row when listing the source's
							// followers.
							preparedStatement.setLong(1, newFollower.target().userId());
							preparedStatement.setLong(2, newFollower.source().userId());
							preparedStatement.setInt(3, newFollower.appId());
							preparedStatement.setLong(4, IpConvert.ipToLong(newFollower.ip()));
							preparedStatement.setTimestamp(5, new Timestamp(newFollower.time().timestamp()));
						}
					}) > 0;
		} catch (DataAccessException e) {
			// A duplicate-key failure means the pair is already stored, so it is logged as a
			// warning and reported as success (true). Other errors are logged and rethrown.
			if (DaoUtil.isDuplicateInsert(e)) {
				WARN_LOG.warn("FollowerDaoImpl.addFollower(Follower) caught an duplicate record {}", newFollower);
				return true;
			}
			ERROR_LOG.error("FollowerDaoImpl.addFollower(Follower) caught an exception caused by {}", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Looks up the exact pair on the source's channel, binding source then target to match `touid`
	 * then `fromuid`. A count that does not come back as a single value gives false.
	 */
	@Override
	public boolean isExistingFollower(@Nonnull @SqlParam("uncertain") final Follower uncertainFollower) {
		Preconditions.checkNotNull(uncertainFollower, "uncertain follower");
		Channel jdbcTemplate = this.daoStrategy.cope(uncertainFollower.source().userId());
		String sql = this.daoStrategy.replaceSQLBasedOnSplit(IS_EXISTING_FOLLOWER_SQL, jdbcTemplate);
		try {
			return jdbcTemplate.channel.queryForInt(sql, new Long[]{uncertainFollower.source().userId(),
					uncertainFollower.target().userId()}) > 0;
		} catch (IncorrectResultSizeDataAccessException e) {
			return false;
		} catch (DataAccessException e) {
			ERROR_LOG.error("FollowerDaoImpl.isExistingFollower(Follower) caught an exception caused by {}", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Maps each `fromuid` to a plain follower item with no app, IP or time. It is shared by
	 * followersItems and retainExistingFollowers.
	 */
	private static final class FollowersTargetsOnlyResultSetExtractor implements ResultSetExtractor<Followers> {

		private final IdUser source;

		private FollowersTargetsOnlyResultSetExtractor(IdUser source) {
			this.source = source;
		}

		@Override
		public Followers extractData(ResultSet resultSet) throws SQLException, DataAccessException {
			Followers followers = Followers.forSource(this.source);
			long follower;
			while (resultSet != null && resultSet.next()) {
				follower = resultSet.getLong("fromuid");
				followers.add(Follower.followerItem(this.source, new IdUser(follower)));
			}
			return followers;
		}
	}

	/**
	 * Filters the given candidates down to those stored for the source, in one query. The result
	 * holds only ids, not the candidates' other fields. An empty collection throws
	 * IllegalArgumentException before any SQL is built.
	 */
	@Override
	@Nonnull
	public Followers retainExistingFollowers(@Nonnull @SqlParam("uncertains") final Followers uncertainFollowers) {
		Preconditions.checkNotNull(uncertainFollowers, "uncertain followers");
		Preconditions.checkArgument(!uncertainFollowers.isEmpty(), "uncertain followers must have specified targets");
		Channel jdbcTemplate = this.daoStrategy.cope(uncertainFollowers.source().userId());
		String sql = this.daoStrategy.replaceSQLBasedOnSplit(RETAIN_EXISTING_FOLLOWERS_SQL, jdbcTemplate);
		// The IN list must hold exactly one placeholder per candidate, because the setter binds
		// the source at index 1 and targets from index 2. With 3 candidates, indexes 1 to 4 are
		// bound.
		sql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, 1, uncertainFollowers.size(), false);
		try {
			return jdbcTemplate.channel.query(sql, new PreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement preparedStatement) throws SQLException {
					preparedStatement.setLong(1, uncertainFollowers.source().userId());
					int i = 2;
					for (Follower uncertainFollower : uncertainFollowers) {
						preparedStatement.setLong(i++, uncertainFollower.target().userId());
					}
				}
			}, new FollowersTargetsOnlyResultSetExtractor(uncertainFollowers.source()));
		} catch (DataAccessException e) {
			ERROR_LOG.error("FollowerDaoImpl.isExistingFollowers(Followers) caught an exception caused by {}", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Checks every follower before touching the database, so a null field anywhere aborts the
	 * batch with no rows written. Returns the affected-row count of a single multi-row INSERT.
	 */
	@Override
	public int addFollowers(@Nonnull @SqlParam("news") final Followers newFollowers) {
		Preconditions.checkNotNull(newFollowers, "new followers");
		Preconditions.checkArgument(!newFollowers.isEmpty(), "new followers must have specified targets");
		for (Follower newFollower : newFollowers) {
			Preconditions.checkNotNull(newFollower, "new follower");
			Preconditions.checkNotNull(newFollower.appId(), "new follower must have a specified app id");
			Preconditions.checkNotNull(newFollower.ip(), "new follower must have a specified ip address");
			Preconditions.checkNotNull(newFollower.time(), "new follower must have a specified time");
		}
		// The whole batch goes to the channel chosen by the collection's source id.
		Channel jdbcTemplate = this.daoStrategy.cope(newFollowers.source().userId());
		String sql = this.daoStrategy.replaceSQLBasedOnSplit(ADD_FOLLOWERS_SQL, jdbcTemplate);
		// Placeholders are laid out as newFollowers.size() groups of 5, matching the binding
		// below.
		sql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, newFollowers.size(), 5, false);
		try {
			return jdbcTemplate.channel.update(sql,
					new PreparedStatementSetter() {

						@Override
						public void setValues(PreparedStatement preparedStatement) throws SQLException {
							for (int i = 0; i < newFollowers.size(); i++) {
								// Each follower owns five consecutive parameters starting at i * 5
								// + 1, in the column order of ADD_FOLLOWERS_SQL. Follower 0 uses 1
								// to 5 and follower 2 uses 11 to 15.
								int start = i * 5 + 1;
								Follower newFollower = newFollowers.get(i);
								preparedStatement.setLong(start, newFollower.target().userId());
								preparedStatement.setLong(start + 1, newFollower.source().userId());
								preparedStatement.setInt(start + 2, newFollower.appId());
								preparedStatement.setLong(start + 3, IpConvert.ipToLong(newFollower.ip()));
								preparedStatement.setTimestamp(start + 4, new Timestamp(newFollower.time().timestamp()));
							}
						}
					});
		} catch (DataAccessException e) {
			// Unlike in addFollower, a duplicate key is not handled specially here, so it is
			// logged and rethrown like any other access error.
			ERROR_LOG.error("FollowerDaoImpl.addFollowers(Followers) caught an exception caused by {}", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Deletes the row with the target as `fromuid` and the source as `touid`. Returns false when
	 * no row matched, for example for a follower that was never added.
	 */
	@Override
	public boolean removeFollower(@Nonnull @SqlParam("existing") final Follower existingFollower) {
		Preconditions.checkNotNull(existingFollower, "existing follower");
		Channel jdbcTemplate = this.daoStrategy.cope(existingFollower.source().userId());
		String sql = this.daoStrategy.replaceSQLBasedOnSplit(REMOVE_FOLLOWER_SQL, jdbcTemplate);
		try {
			return jdbcTemplate.channel.update(sql,
					new PreparedStatementSetter() {

						@Override
						public void setValues(PreparedStatement preparedStatement) throws SQLException {
							preparedStatement.setLong(1, existingFollower.target().userId());
							preparedStatement.setLong(2, existingFollower.source().userId());
						}
					}) > 0;
		} catch (DataAccessException e) {
			ERROR_LOG.error("FollowerDaoImpl.removeFollower(Follower) caught an exception caused by {}", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Deletes the listed targets for the source in one statement and returns the number of rows
	 * removed. That number can be smaller than the collection size when some pairs are not stored.
	 * Null elements are rejected up front.
	 */
	@Override
	public int removeFollowers(@Nonnull @SqlParam("existings") final Followers existingFollowers) {
		Preconditions.checkNotNull(existingFollowers, "existing followers");
		Preconditions.checkArgument(!existingFollowers.isEmpty(), "existing followers must have specified targets");
		for (Follower existingFollower : existingFollowers) {
			Preconditions.checkNotNull(existingFollower, "existing follower");
		}
		Channel jdbcTemplate = this.daoStrategy.cope(existingFollowers.source().userId());
		String sql = this.daoStrategy.replaceSQLBasedOnSplit(REMOVE_FOLLOWERS_SQL, jdbcTemplate);
		// Uses the same IN layout as retainExistingFollowers: the source binds at index 1 and each
		// target from index 2 on.
		sql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, 1, existingFollowers.size(), false);
		try {
			return jdbcTemplate.channel.update(sql,
					new PreparedStatementSetter() {

						@Override
						public void setValues(PreparedStatement preparedStatement) throws SQLException {
							preparedStatement.setLong(1, existingFollowers.source().userId());
							int i = 2;
							for (Follower existingFollower : existingFollowers) {
								preparedStatement.setLong(i++, existingFollower.target().userId());
							}
						}
					});
		} catch (DataAccessException e) {
			ERROR_LOG.error("FollowerDaoImpl.removeFollowers(Followers) caught an exception caused by {}", e.getMessage(), e);
			throw e;
		}
	}
}
