/*
 * Reads and writes page-following rows, each linking a `fromid` to a `toid` with a `type`, an
 * `appid`, an `ip` and an `addtime`. Each method that works on a single `fromid` asks
 * `daoStrategy.cope` for a `Channel` keyed by that id. It passes the SQL template, which carries a
 * {TABLENAME} token, through `replaceSQLBasedOnSplit` with that channel, then runs it on the
 * channel's `channel` object. The two methods taking many `fromIds` instead hand a helper
 * operation to `AsyncDAOOperationHelper.allocateOrders` on `taskPool` and add up the per-future
 * counts. Failures are logged through `FriendshipStatLogUtil` and rethrown. The exceptions are
 * empty single-value results, duplicate single inserts and failed futures, which are logged
 * without rethrowing.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.commons.util.SystemTimer;
import cn.galvevio.api.data.dao.PageFollowingDao;
import cn.galvevio.api.data.dao.helper.AsyncDAOOperationHelper;
import cn.galvevio.api.data.dao.helper.DaoStrategy;
import cn.galvevio.api.data.dao.helper.SingleTablePageFollowingCreateOperationImpl;
import cn.galvevio.api.data.dao.helper.SingleTablePageFollowingDestroyOperationImpl;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.model.Channel;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.user.UserFriendShipAttributes;
import cn.galvevio.api.user.UserFriendShipCarrier;
import cn.galvevio.api.util.FriendshipStatLogUtil;
import cn.galvevio.api.util.FriendshipStatLogUtil.FriendshipHallMark;
import cn.galvevio.api.util.FriendshipStatLogUtil.FriendshipStatModule;
import cn.galvevio.api.commons.util.JsonUtil;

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
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

/**
 * Built only through the nested `Builder`, because the constructor is private; both collaborators
 * are fixed for the lifetime of the instance.
 */
public class PageFollowingDaoImpl implements PageFollowingDao {

	/**
	 * Fallback `addtime` in seconds, the same unit the read methods produce with `getTime() /
	 * 1000`. It is used when a row's `addtime` raises a zero-timestamp `SQLException`.
	 */
	private static final long DEFAULT_ATTS_CTIME = 1250208000L;

	/**
	 * Counts rows matching all three keys; `checkFriend` treats any count above zero as a match.
	 */
	private static final String QUERY_FOLLOWER = "SELECT COUNT(1) FROM {TABLENAME} WHERE `fromid` = ? AND `toid` = ? AND `type` = ?";
	
	/**
	 * The plain and WITH_TYPE variants differ only in the extra `type` parameter, bound as the
	 * second placeholder. Callers pick the plain one when `type` is 0.
	 */
	private static final String QUERY_FRIENDS_ID_ARR = "SELECT `toid`, `type` FROM {TABLENAME} WHERE `fromid` = ? ORDER BY `addtime` DESC";
	private static final String QUERY_FRIENDS_ID_ARR_WITH_TYPE = "SELECT `toid`, `type` FROM {TABLENAME} WHERE `fromid` = ? AND `type` = ? ORDER BY `addtime` DESC";
	
	private static final String QUERY_ATTENTIONS_MAP = "SELECT `toid`, `type`, `addtime` FROM {TABLENAME} WHERE `fromid` = ? ORDER BY `addtime` DESC";
	private static final String QUERY_ATTENTIONS_MAP_WITH_TYPE = "SELECT `toid`, `type`, `addtime` FROM {TABLENAME} WHERE `fromid` = ? AND `type` = ? ORDER BY `addtime` DESC";

	private static final String QUERY_ATTENTIONS_COUNT = "SELECT COUNT(*) FROM {TABLENAME} WHERE `fromid` = ?";
	private static final String QUERY_ATTENTIONS_COUNT_WITH_TYPE = "SELECT COUNT(*) FROM {TABLENAME} WHERE `fromid` = ? AND `type` = ?";
	/**
	 * Has no `type` filter: it reads the stored `type` of the row for the given `fromid`/`toid`
	 * pair.
	 */
	private static final String QUERY_PAGE_TYPE = "SELECT `type` FROM {TABLENAME} WHERE `fromid` = ? AND `toid` = ?";

	private static final String QUERY_FRIENDS_PAGE_WITH_APPID = "SELECT `toid`, `appid`, `addtime` FROM {TABLENAME} WHERE `fromid` = ? ORDER BY `addtime` DESC";

	/**
	 * Column order here fixes the setter indices 1 to 6 used by both `addAttention` overloads.
	 * With IGNORE a duplicate key is skipped by MySQL rather than raising an error.
	 */
	private static final String INSERT_ATTENTIONS = "INSERT IGNORE INTO {TABLENAME} (`fromid`, `toid`, `appid`, `ip`, `addtime`, `type`) VALUES (?, ?, ?, ?, ?, ?)";

	private static final String DELETE_ATTENTION = "DELETE FROM {TABLENAME} WHERE `toid` = ? AND `fromid` = ?";
	/**
	 * Ends right after IN, so `delAttention(long, long[])` must have `AsyncDAOOperationHelper`
	 * build the placeholder list before the statement can run.
	 */
	private static final String DELETE_ATTENTIONS = "DELETE FROM {TABLENAME} WHERE `fromid` = ? AND `toid` IN ";
	
	/**
	 * Parameter order is new `type`, then `fromid`, then `toid`, matching the setter in
	 * `updateAttentions`.
	 */
	private static final String UPDATE_ATTENTIONS = "update {TABLENAME} set `type`=? where `fromid`=?  and toid=?";

	/**
	 * Picks the channel for an id, rewrites SQL templates for that channel, and supplies the
	 * per-future wait in milliseconds.
	 */
	private final DaoStrategy<Long, Channel> daoStrategy;

	/**
	 * Runs the futures produced for the multi-`fromIds` insert and delete methods.
	 */
	private final ThreadPoolExecutor taskPool;

	/**
	 * Rejects null collaborators up front, so every built DAO has both a strategy and a pool.
	 */
	public static class Builder implements cn.galvevio.api.data.dao.helper.Builder<PageFollowingDaoImpl> {

		private final DaoStrategy<Long, Channel> daoStrategy;

		private final ThreadPoolExecutor taskPool;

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

		@Override
		public PageFollowingDaoImpl build() {
			return new PageFollowingDaoImpl(this);
		}

	}

	/**
	 * Copies the already-validated references; the `Builder` is the only caller.
	 */
	private PageFollowingDaoImpl(final Builder builder) {
		this.daoStrategy = builder.daoStrategy;
		this.taskPool = builder.taskPool;
	}

	/**
	 * Routes by `fromid`, so the row is looked up in the table chosen for the follower. An empty
	 * result is logged and yields false; any other data-access failure is rethrown.
	 */
	@Override
	public boolean checkFriend(final long fromid, final long toId, final int type) throws DataAccessException {
		final Channel tunnel = this.daoStrategy.cope(fromid);

		final String sql = this.daoStrategy.replaceSQLBasedOnSplit(QUERY_FOLLOWER, tunnel);

		int result = 0;
		try {
			// An Object array is used because the parameters mix longs and an int.
			result = tunnel.channel.queryForInt(sql, new Object[] { fromid, toId, type });
		} catch (IncorrectResultSizeDataAccessException e) {
			ApiLogger.info(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"check a Page following", FriendshipHallMark.QUERY, "empty result set",
					Pair.of("fromid", fromid), Pair.of("toId", toId)));
		} catch (DataAccessException e) {
			ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"check a Page following", FriendshipHallMark.QUERY, "DataAccess Exception",
					Pair.of("fromid", fromid), Pair.of("toId", toId)), e);
			throw e;
		}

		return result > 0;
	}

	/**
	 * Returns the stored `type` for the pair. When the query raises
	 * `IncorrectResultSizeDataAccessException`, it is logged as an empty result and 0 is returned
	 * instead.
	 */
	@Override
	public int getPageType(final long fromid, final  long toid) {
		final Channel tunnel = this.daoStrategy.cope(fromid);

		final String sql = this.daoStrategy.replaceSQLBasedOnSplit(QUERY_PAGE_TYPE, tunnel);

		int result = 0;
		try {
			result = tunnel.channel.queryForInt(sql, new Long[] { fromid, toid });
		} catch (IncorrectResultSizeDataAccessException e) {
			ApiLogger.info(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"get Page type", FriendshipHallMark.QUERY, "empty result set",
					Pair.of("fromid", fromid), Pair.of("toId", toid)));
		} catch (DataAccessException e) {
			ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"get Page type", FriendshipHallMark.QUERY, "DataAccess Exception",
					Pair.of("fromid", fromid), Pair.of("toId", toid)), e);
			throw e;
		}

		return result;
	}

	/**
	 * Builds a map from `toid` to `type` for one follower. The HashMap does not keep the query's
	 * `addtime` DESC order, and a repeated `toid` keeps the last row read. The map is empty when
	 * no rows match.
	 */
	@Override
	public Map<Long, Integer> getFriends(final long id, final int type) throws DataAccessException {
		final Channel tunnel = this.daoStrategy.cope(id);

		// A `type` of 0 means every type. For example, `type` 3 selects the WITH_TYPE query and
		// binds 3 as parameter 2.
		final boolean allType = type == 0;

		final String sql = this.daoStrategy.replaceSQLBasedOnSplit(allType ? QUERY_FRIENDS_ID_ARR : QUERY_FRIENDS_ID_ARR_WITH_TYPE, tunnel);

		final Map<Long, Integer> container = new HashMap<Long, Integer>();

		try {
			tunnel.channel.query(sql, new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps) throws SQLException {
					ps.setLong(1, id);
					if (!allType) {
						ps.setInt(2, type);
					}
				}
			}, new RowCallbackHandler() {
				@Override
				public void processRow(final ResultSet rs) throws SQLException {
					if (null != rs) {
						// Each row is routed into the shared container, because the row handler
						// itself returns nothing.
						container.put(rs.getLong("toid"), rs.getInt("type"));
					}
				}
			});

			return container;

		} catch (DataAccessException e) {
			ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"get Page following ids array", FriendshipHallMark.QUERY, "DataAccess Exception", Pair.of("id", id)), e);
			throw e;
		}
	}

	/**
	 * Builds a map from `toid` to a two-element list holding `type` and then `addtime` in seconds.
	 * It uses the same `type`-0 rule as `getFriends`.
	 */
	@Override
	public Map<Long, List<Long>> getAttentions(final long id, final int type) throws DataAccessException {
		final Channel tunnel = this.daoStrategy.cope(id);

		final boolean allType = type == 0;

		final String sql = this.daoStrategy.replaceSQLBasedOnSplit(allType ? QUERY_ATTENTIONS_MAP : QUERY_ATTENTIONS_MAP_WITH_TYPE, tunnel);

		final Map<Long, List<Long>> container = new HashMap<Long, List<Long>>();

		try {
			tunnel.channel.query(sql, new PreparedStatementSetter() {
						@Override
						public void setValues(final PreparedStatement ps) throws SQLException {
							ps.setLong(1, id);
							if (!allType) {
								ps.setInt(2, type);
							}
						}
					}, new ResultSetExtractor() {
						@Override
						public Object extractData(final ResultSet rs) throws SQLException, DataAccessException {
							if (null != rs) {
								long toId, addTime ;
								// Shadows the outer `type` parameter, so inside the loop `type` is
								// the row's value, not the filter.
								int type;
								while (rs.next()) {
									toId = rs.getLong("toid");
									// Reset for every row, so a zero-timestamp row gets the
									// fallback instead of the previous row's time.
									addTime = DEFAULT_ATTS_CTIME;
									type = rs.getInt("type");
									
									try {
										// Converts milliseconds to whole seconds by integer
										// division; for example, 1300000000999 ms becomes
										// 1300000000. A zero timestamp keeps the fallback with
										// only a warning. Any other `SQLException` is rethrown and
										// aborts the whole extraction.
										addTime = rs.getTimestamp("addtime").getTime() / 1000;
									} catch (final SQLException e) {
										if (DaoUtil.isZeroTimeStamp(e)) {
											ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
													"process a Page following from a ResultSet", FriendshipHallMark.QUERY, "Illegal Timestamp",
													Pair.of("processingId", toId)));
										} else {
											ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
													"process a Page following from a ResultSet", FriendshipHallMark.QUERY, "SQL Exception",
													Pair.of("processingId", toId)), e);
											throw e;
										}
									}
									// Index 0 holds the `type` widened to Long and index 1 holds
									// the seconds; readers of the map rely on this order.
									List<Long> list = new ArrayList<Long>(2);
									list.add(Long.valueOf(type));
									list.add(Long.valueOf(addTime));
									container.put(Long.valueOf(toId), list);
								}
							}
							// Results travel through the captured container, so the extractor's
							// own return value is unused.
							return null;
						}
					});
			
			return container;

		} catch (DataAccessException e) {
			ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"get a Page following map(id->time)", FriendshipHallMark.QUERY, "DataAccess Exception", Pair.of("id", id)), e);
			throw e;
		}
	}

	/**
	 * Counts one follower's rows, optionally for a single `type`. An empty result is logged and
	 * returns 0.
	 */
	@Override
	public int getAttentionsCount(final long id, final int type) throws DataAccessException {
		final Channel tunnel = this.daoStrategy.cope(id);

		final boolean allType = type == 0;

		final String sql = this.daoStrategy.replaceSQLBasedOnSplit(allType ? QUERY_ATTENTIONS_COUNT : QUERY_ATTENTIONS_COUNT_WITH_TYPE, tunnel);

		int count = 0;

		try {
			// Only the id is bound when `type` is 0; otherwise both the id and the `type` are
			// bound, matching the chosen template's placeholders.
			count = tunnel.channel.queryForInt(sql, allType ? new Long[] { id } : new Object[] { id, type });

		} catch (IncorrectResultSizeDataAccessException e) {
			ApiLogger.info(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"count Page followings' number", FriendshipHallMark.QUERY, "empty result set", Pair.of("id", id)));
		} catch (DataAccessException e) {
			ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"count Page followings' number", FriendshipHallMark.QUERY, "DataAccess Exception", Pair.of("id", id)), e);
			throw e;
		}

		return count;
	}

	/**
	 * Inserts one row and reports success. A duplicate-key error from `DaoUtil.isDuplicateInsert`
	 * also counts as success, while under INSERT IGNORE a skipped duplicate affects 0 rows and
	 * yields false.
	 */
	@Override
	public boolean addAttention(final long fromid, final long toId, final int appId, final String ip,
			final long addTime, final int type) throws DataAccessException {
		final Channel tunnel = this.daoStrategy.cope(fromid);

		// When the system property MODE is "local", IGNORE is stripped, so duplicates raise an
		// error and take the duplicate branch below.
		final String sql = this.daoStrategy.replaceSQLBasedOnSplit( 
				(System.getProperty("MODE") != null && (System.getProperty("MODE").equals("local"))) ? INSERT_ATTENTIONS.replace("IGNORE", "") : INSERT_ATTENTIONS, tunnel);

		int affected = 0;
		try {
			affected = tunnel.channel.update(sql, new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps) throws SQLException {
					ps.setLong(1, fromid);
					ps.setLong(2, toId);
					ps.setInt(3, appId);
					// The textual ip is stored as a number through `IpConvert.ipToLong`.
					ps.setLong(4, IpConvert.ipToLong(ip));
					// `addTime` is treated as milliseconds by `Timestamp`, unlike the seconds
					// returned by the read methods. A value of 0 means now.
					if (0 != addTime) {
						ps.setTimestamp(5, new Timestamp(addTime));
					} else {
						ps.setTimestamp(5, new Timestamp(SystemTimer.currentTimeMillis()));
					}
					ps.setInt(6, type);
				}
			});

		} catch (final DataAccessException e) {
			if (!DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
						"Insert a Page following", FriendshipHallMark.ADD, "DataAccess Exception", Pair.of("fromid", fromid),
						Pair.of("toId", toId), Pair.of("appId", appId), Pair.of("ip", ip), Pair.of("addTime", addTime)), e);
				throw e;
			}
			// A duplicate counts as one affected row, so the caller sees success.
			affected = 1;
			ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"Insert a Page following", FriendshipHallMark.ADD, "Duplicate Record", Pair.of("fromid", fromid),
					Pair.of("toId", toId), Pair.of("appId", appId), Pair.of("ip", ip), Pair.of("addTime", addTime)));
		}

		return affected > 0;
	}

	/**
	 * Inserts one multi-row statement covering every `toId`, sharing `appId`, `ip` and `addTime`.
	 * `types` must be at least as long as `toIds`, with `types[k]` belonging to `toIds[k]`.
	 */
	@Override
	public int addAttention(final long fromid, final long[] toIds, final int appId, final String ip,
			final long addTime, final int[] types) throws DataAccessException {
		if (null == toIds) {
			throw new NullPointerException("toIds must not be null");
		}
		// An empty array returns 0 without touching the database.
		if (toIds.length == 0) {
			return 0;
		}

		final Channel tunnel = this.daoStrategy.cope(fromid);

		final String sql = this.daoStrategy.replaceSQLBasedOnSplit( 
				(System.getProperty("MODE") != null && (System.getProperty("MODE").equals("local"))) ? INSERT_ATTENTIONS.replace("IGNORE", "") : INSERT_ATTENTIONS, tunnel);
		// The setter binds six values per element of `toIds`, so the built statement must hold 6 ×
		// `toIds.length` placeholders; for three ids that is 18.
		final String replacedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, toIds.length - 1, 6, true);
		
		int affected = 0;
		try {
			affected = tunnel.channel.update(replacedSql, new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps) throws SQLException {
					// `i` is the running JDBC index and `k` the array position. For `k` = 1, the
					// values go to indices 7 through 12.
					for (int i = 1, k = 0; k != toIds.length; k++) {
						ps.setLong(i++, fromid);
						ps.setLong(i++, toIds[k]);
						ps.setInt(i++, appId);
						ps.setLong(i++, IpConvert.ipToLong(ip));
						if (0 != addTime) {
							ps.setTimestamp(i++, new Timestamp(addTime));
						} else {
							// With `addTime` 0, each row reads the clock separately, so rows in
							// one call may get slightly different times.
							ps.setTimestamp(i++, new Timestamp(SystemTimer.currentTimeMillis()));
						}
						ps.setInt(i, types[k]);
						i++;
					}
				}
			});

		} catch (final DataAccessException e) {
			// Unlike the single-row insert, a duplicate error is not treated as success here; it
			// is logged and rethrown.
			ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"Add Page followings", FriendshipHallMark.ADD, "DataAccess Exception", Pair.of("fromid", fromid),
					Pair.of("toIds", Arrays.toString(toIds)), Pair.of("appId", appId), Pair.of("ip", ip), Pair.of("addTime", addTime)), e);
			throw e;
		}

		return affected;
	}

	/**
	 * Returns `affected >= 0`, which is true even when no row matched. Only a thrown exception
	 * signals failure.
	 */
	@Override
	public boolean delAttention(final long fromid, final long toId) throws DataAccessException {
		final Channel tunnel = this.daoStrategy.cope(fromid);

		final String sql = this.daoStrategy.replaceSQLBasedOnSplit(DELETE_ATTENTION, tunnel);

		int affected = 0;
		try {
			affected = tunnel.channel.update(sql, new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps) throws SQLException {
					ps.setLong(1, toId);
					ps.setLong(2, fromid);
				}
			});

			return affected >= 0;
		} catch (final DataAccessException e) {
			ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"Remove a Page following", FriendshipHallMark.DEL, "DataAccess Exception", Pair.of("fromid", fromid),
					Pair.of("toId", toId)), e);
			throw e;
		}
	}

	/**
	 * Deletes several `toIds` for one follower in one statement and returns the deleted-row count.
	 * An empty array returns 0 without a query.
	 */
	@Override
	public int delAttention(final long fromid, final long[] toIds) throws DataAccessException {
		if (null == toIds) {
			throw new NullPointerException("toIds must not be null");
		}
		if (toIds.length == 0) {
			return 0;
		}

		final Channel tunnel = this.daoStrategy.cope(fromid);

		final String sql = this.daoStrategy.replaceSQLBasedOnSplit(DELETE_ATTENTIONS, tunnel);
		// The placeholder list must hold one slot per element of `toIds`, after the `fromid` slot.
		final String placedSql = AsyncDAOOperationHelper.createValuesPlaceHolders(sql, 1, toIds.length, false);

		int affected = 0;
		try {
			affected = tunnel.channel.update(placedSql, new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps) throws SQLException {
					// `fromid` takes index 1 and the ids follow in order; for `toIds` {5, 9}, 5
					// binds at index 2 and 9 at index 3.
					int i = 1;
					ps.setLong(i++, fromid);
					for (long toId : toIds) {
						ps.setLong(i++, toId);
					}
				}
			});

		} catch (final DataAccessException e) {
			ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"Remove Page followings", FriendshipHallMark.DEL, "DataAccess Exception", Pair.of("fromid", fromid),
					Pair.of("toIds", Arrays.toString(toIds))), e);
			throw e;
		}

		return affected;
	}

	/**
	 * Makes `toId` followed by every id in `fromIds` through futures run on `taskPool`. A future
	 * that is interrupted, fails or times out is only logged and adds nothing, so the total can
	 * undercount and no exception reaches the caller.
	 */
	@Override
	public int addAttentions(final long[] fromIds, final long toId, final int appId, final String ip,
			final long addTime, final int type) throws DataAccessException {
		if (null == fromIds) {
			throw new NullPointerException("fromIds must not be null");
		}
		if (fromIds.length == 0) {
			return 0;
		}

		int affected = 0;

		final List<Future<Integer>> futures = AsyncDAOOperationHelper.allocateOrders(
				new SingleTablePageFollowingCreateOperationImpl(fromIds, toId, appId, ip, addTime, type,
						this.daoStrategy), this.taskPool);
		for (Future<Integer> future : futures) {
			try {
				// Each future is waited on for up to `spawnedPieceAwaitTime` milliseconds in turn,
				// so with n futures the total wait can reach n times that value. A null result
				// adds nothing.
				Integer result = future.get(this.daoStrategy.spawnedPieceAwaitTime(), TimeUnit.MILLISECONDS);
				if (null != result) {
					affected += result.intValue();
				}
			} catch (final InterruptedException e) {
				ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
						"Collect an affected result of a spawned task", FriendshipHallMark.ADD, "Interrupted Exception",
						Pair.of("fromIds", fromIds), Pair.of("toId", toId), Pair.of("appId", appId), Pair.of("ip", ip),
						Pair.of("addTime", addTime)));
			} catch (final ExecutionException e) {
				ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
						"Collect an affected result of a spawned task", FriendshipHallMark.ADD, "Execution Exception",
						Pair.of("fromIds", fromIds), Pair.of("toId", toId), Pair.of("appId", appId), Pair.of("ip", ip),
						Pair.of("addTime", addTime)));
			} catch (final TimeoutException e) {
				ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
						"Collect an affected result of a spawned task", FriendshipHallMark.ADD, "Timeout Exception",
						Pair.of("fromIds", fromIds), Pair.of("toId", toId), Pair.of("appId", appId), Pair.of("ip", ip),
						Pair.of("addTime", addTime)));
			}
		}

		return affected;
	}

	/**
	 * Removes `toId` from every follower in `fromIds`, using the same future collection and
	 * logging rules as `addAttentions`.
	 */
	@Override
	public int delAttention(final long[] fromIds, final long toId) throws DataAccessException {
		if (null == fromIds) {
			throw new NullPointerException("fromIds must not be null");
		}
		if (fromIds.length == 0) {
			return 0;
		}

		int affected = 0;

		final List<Future<Integer>> futures = AsyncDAOOperationHelper.allocateOrders(
				new SingleTablePageFollowingDestroyOperationImpl(fromIds, toId, this.daoStrategy), this.taskPool);
		for (Future<Integer> future : futures) {
			try {
				Integer result = future.get(this.daoStrategy.spawnedPieceAwaitTime(), TimeUnit.MILLISECONDS);
				if (null != result) {
					affected += result.intValue();
				}
			} catch (final InterruptedException e) {
				ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
						"Collect an affected result of a spawned task", FriendshipHallMark.DEL, "Interrupted Exception",
						Pair.of("fromIds", fromIds), Pair.of("toId", toId)));
			} catch (final ExecutionException e) {
				ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
						"Collect an affected result of a spawned task", FriendshipHallMark.DEL, "Execution Exception",
						Pair.of("fromIds", fromIds), Pair.of("toId", toId)));
			} catch (final TimeoutException e) {
				ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
						"Collect an affected result of a spawned task", FriendshipHallMark.DEL, "Timeout Exception",
						Pair.of("fromIds", fromIds), Pair.of("toId", toId)));
			}
		}

		return affected;
	}

	/**
	 * Collects one follower's followings as (`toid`, `appid`, seconds) attributes in `addtime`
	 * DESC order, since the ArrayList keeps row order. The carrier is tagged as an attention
	 * carrier with factor 0.0.
	 */
	@Override
	public UserFriendShipCarrier getFriendsPageAttributes(final long id) throws DataAccessException {
		final Channel tunnel = this.daoStrategy.cope(id);

		final String sql = this.daoStrategy.replaceSQLBasedOnSplit(QUERY_FRIENDS_PAGE_WITH_APPID, tunnel);

		final List<UserFriendShipAttributes> friends = new ArrayList<UserFriendShipAttributes>();

		UserFriendShipCarrier carrier = new  UserFriendShipCarrier(id,UserFriendShipCarrier.CarrierType.attention);
		carrier.setFactor(0.0);
		
		try {
			tunnel.channel.query(sql, new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps) throws SQLException {
					ps.setLong(1, id);
				}
			}, new RowMapper() {
				@Override
				public Object mapRow(final ResultSet rs, final int arg1) throws SQLException {
					if (null != rs) {
						long toid = rs.getLong("toid");
						int appId = rs.getInt("appid");
						long addTime = DEFAULT_ATTS_CTIME;
						try {
							// Applies the same millisecond-to-second conversion and zero-timestamp
							// fallback as `getAttentions`.
							addTime = rs.getTimestamp("addtime").getTime() / 1000;
						} catch (final SQLException e) {
							if (DaoUtil.isZeroTimeStamp(e)) {
								ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
										"process a following from a ResultSet", FriendshipHallMark.QUERY,
										"Illegal Timestamp", Pair.of("processingId", toid)));
							} else {
								ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
										"process a following from a ResultSet", FriendshipHallMark.QUERY,
										"SQL Exception", Pair.of("processingId", toid)), e);
								throw e;
							}
						}
						UserFriendShipAttributes usa = new UserFriendShipAttributes(toid, appId, addTime);
						friends.add(usa);
					}
					return null;
				}
			});
		} catch (final DataAccessException e) {
			ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"process followings page  attributes", FriendshipHallMark.QUERY, "DataAccess Exception", Pair.of("id", id)), e);
			throw e;
		}
		
		// The count always equals the number of attributes collected, because both are set from
		// the same list after the query.
		carrier.setCount(friends.size());
		carrier.setToUidsAttributes(friends.toArray(new UserFriendShipAttributes[0]));
		return carrier;
	}

	/**
	 * Sends one UPDATE per element of `toIds` as a JDBC batch and returns the per-statement counts
	 * from `batchUpdate`. `types` must line up index for index with `toIds` and be at least as
	 * long. An empty `toIds` returns an empty array without a query.
	 */
	@Override
	public int[] updateAttentions(final long fromId,  final List<Long> toIds, final List<Integer> types) {
		if (null == toIds) {
			throw new NullPointerException("toIds must not be null");
		}
		if (toIds.size() == 0) {
			return new int[0];
		}

		final Channel tunnel = this.daoStrategy.cope(fromId);

		final String sql = this.daoStrategy.replaceSQLBasedOnSplit (UPDATE_ATTENTIONS, tunnel);

		try {
			int[] affected = tunnel.channel.batchUpdate(sql,
			new BatchPreparedStatementSetter() {
				@Override
				public int getBatchSize() {
				// The batch size follows `toIds` alone, so `types` is read only at those indices.
				return toIds.size();
				}
				@Override
				public void setValues(final PreparedStatement ps, final int i) throws SQLException {
				// `types.get(i)` is unboxed to int, so a null element throws a
				// `NullPointerException` while binding.
				ps.setInt(1, types.get(i));
				ps.setLong(2, fromId);
				ps.setLong(3, toIds.get(i));
				}
			});

			return affected;

		} catch (final DataAccessException e) {
			ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatModule.DAO,
					"update Page followings", FriendshipHallMark.ADD, "DataAccess Exception", Pair.of("fromid", fromId),
					Pair.of("toIds", JsonUtil.toJson(toIds))), e);
			throw e;
		}

	}


}
