/*
 * Reads, adds and removes a user's top-followed accounts in tables split across database shards.
 * Each method passes the acting user's id to daoStrategy.cope to pick a Channel, then uses
 * replaceSQLBasedOnSplit with that same Channel to fill {TABLENAME}, so the table name matches the
 * chosen connection. The statement then runs on tunnel.channel. DataAccessExceptions are logged
 * through FriendshipStatLogUtil and rethrown. Instances come only from the nested Builder.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.commons.util.SystemTimer;
import cn.galvevio.api.data.dao.TopFriendsDao;
import cn.galvevio.api.data.dao.helper.DaoStrategy;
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
import java.util.HashMap;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Top friendship data access object.
 * 
 */
public class TopFriendsDaoImpl implements TopFriendsDao {
	/**
	 * Fallback add time in seconds, used when a row's addtime fails to read and
	 * DaoUtil.isZeroTimeStamp recognises the failure.
	 */
	private static final long DEFAULT_ATTS_CTIME = 1250208000L;
	private static final String QUERY_TOP_ATTENTIONS_MAP = "SELECT `touid`, `addtime` FROM {TABLENAME} WHERE `fromuid` = ? ORDER BY `addtime` DESC";
	private static final String INSERT_TOP_ATTENTION = "INSERT IGNORE INTO {TABLENAME} (`fromuid`, `touid`, `appid`, `ip`, `addtime`) VALUES (?, ?, ?, ?, ?)";
	private static final String DELETE_TOP_ATTENTION = "DELETE FROM {TABLENAME} WHERE `touid` = ? AND `fromuid` = ?";
	
	/**
	 * The constructor is private, so this Builder is how an instance is made; it rejects a null
	 * strategy up front, so every built DAO can route.
	 */
	public static class Builder implements cn.galvevio.api.data.dao.helper.Builder<TopFriendsDaoImpl> {
		private final DaoStrategy<Long, Channel> daoStrategy;
		
		public Builder(DaoStrategy<Long, Channel> daoStrategy) {
			if(null == daoStrategy) {
				throw new NullPointerException("daoStrategy must not be null");
			}
			this.daoStrategy = daoStrategy;
		}

		@Override
		public TopFriendsDaoImpl build() {
			return new TopFriendsDaoImpl(Builder.this);
		}
	} // end TopFriendsDaoImpl.Builder

	private final DaoStrategy<Long, Channel> daoStrategy;

	private TopFriendsDaoImpl(final Builder builder) {
		this.daoStrategy = builder.daoStrategy;
	}

	@Override
	public Map<Long, Long> getTopAttentions(final long uid) throws DataAccessException {
		// The shard is chosen by the queried uid, and that same Channel decides the table name in
		// the SQL below.
		final Channel tunnel = this.daoStrategy.cope(uid);
		final String sql = this.daoStrategy.replaceSQLBasedOnSplit(QUERY_TOP_ATTENTIONS_MAP, tunnel);
		final Map<Long, Long> container = new HashMap<Long, Long>();
		try {
			tunnel.channel.query(sql, new PreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement ps) throws SQLException {
					ps.setLong(1, uid);
				}
			}, new ResultSetExtractor() {
				@Override
				public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
					if(null != rs) {
						while(rs.next()) {
							long toUid = rs.getLong("touid");
							// Preset so that a zero timestamp skips the assignment below and keeps
							// the default.
							long addTime = DEFAULT_ATTS_CTIME;
							try {
								// Converts milliseconds to seconds, for example 1,500,000,000,123
								// ms becomes 1,500,000,000.
								addTime = rs.getTimestamp("addtime").getTime() / 1000;
							} catch (SQLException e) {
								// Only zero timestamps are tolerated; any other SQLException is
								// logged and rethrown, which aborts the whole extraction.
								if(DaoUtil.isZeroTimeStamp(e)) {
									ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(
											FriendshipStatModule.DAO, 
											"process a top following from a ResultSet",
											FriendshipHallMark.QUERY, 
											"Illegal Timestamp",
											Pair.of("processingId", toUid)));
								} else {
									ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(
											FriendshipStatModule.DAO, 
											"process a top following from a ResultSet",
											FriendshipHallMark.QUERY, 
											"SQL Exception",
											Pair.of("processingId", toUid)), e);
									throw e;
								}
							}
							// If a touid repeats, the later put wins; because rows arrive newest
							// first, the oldest addtime is the one kept.
							container.put(toUid, addTime);
						}
					}
					// Rows are collected in the captured container, so the extractor's return
					// value is not used.
					return null;
				}
				
			});
		} catch(DataAccessException e) {
			ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(
					FriendshipStatModule.DAO, 
					"get a top following map(id->time)",
					FriendshipHallMark.QUERY, 
					"DataAccess Exception",
					Pair.of("uid", uid)), e);
			throw e;
		}
		return container;
	}

	@Override
	public boolean addTopAttention(final long fromid, final long touid,
			final int appId, final String ip, final long addTime) throws DataAccessException {
		final Channel tunnel = this.daoStrategy.cope(fromid);
		// When the system property MODE is "local", IGNORE is removed, so a duplicate key raises
		// an error that the catch below handles instead of being skipped silently.
		final String sql = this.daoStrategy.replaceSQLBasedOnSplit(System.getProperty("MODE") != null && System.getProperty("MODE").equals("local") ? INSERT_TOP_ATTENTION.replace("IGNORE", "") : INSERT_TOP_ATTENTION, tunnel);
		int affected = 0;
		try {
			affected = tunnel.channel.update(sql, new PreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement ps) throws SQLException {
					ps.setLong(1, fromid);
					ps.setLong(2, touid);
					ps.setInt(3, appId);
					// The dotted IP string is stored as a number produced by IpConvert.ipToLong.
					ps.setLong(4, IpConvert.ipToLong(ip));
					// An addTime of 0 means now; any other value goes straight to Timestamp, which
					// takes milliseconds.
					if(0 != addTime) {
						ps.setTimestamp(5, new Timestamp(addTime));
					} else {
						ps.setTimestamp(5, new Timestamp(SystemTimer.currentTimeMillis()));
					}
				}
			});
		} catch(DataAccessException e) {
			if(DaoUtil.isDuplicateInsert(e)) {
				// The follow-relation has already existed
				ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(
						FriendshipStatModule.DAO, 
						"Insert a following",
						FriendshipHallMark.ADD, 
						"Duplicate Record",
						Pair.of("fromid", fromid),
						Pair.of("touid", touid),
						Pair.of("appId", appId),
						Pair.of("ip", ip),
						Pair.of("addTime", addTime)));
				// A duplicate counts as success, so the caller gets true. In non-local mode,
				// INSERT IGNORE skips the duplicate, reports 0 rows and yields false instead.
				affected = 1;
			} else {
				ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(
						FriendshipStatModule.DAO, 
						"Insert a following",
						FriendshipHallMark.ADD, 
						"DataAccess Exception",
						Pair.of("fromid", fromid),
						Pair.of("touid", touid),
						Pair.of("appId", appId),
						Pair.of("ip", ip),
						Pair.of("addTime", addTime)), e);
				throw e;
			}
		}
		return affected > 0;
	}

	@Override
	public boolean delTopAttention(final long fromid, final long touid) throws DataAccessException {
		final Channel tunnel = this.daoStrategy.cope(fromid);
		final String sql = this.daoStrategy.replaceSQLBasedOnSplit(DELETE_TOP_ATTENTION, tunnel);
		int affected = 0;
		try {
			affected = tunnel.channel.update(sql, new PreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement ps) throws SQLException {
					// Bound in WHERE-clause order: touid first, then fromid.
					ps.setLong(1, touid);
					ps.setLong(2, fromid);
				}
			});
			// True for any count of zero or more, so removing a relation that was not stored still
			// returns true; failure shows only as the rethrown exception.
			return affected >= 0;
		} catch (DataAccessException e) {
			ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(
					FriendshipStatModule.DAO, 
					"Remove a following",
					FriendshipHallMark.DEL, 
					"DataAccess Exception",
					Pair.of("fromid", fromid),
					Pair.of("touid", touid)), e);
			throw e;
		}
	}

}
