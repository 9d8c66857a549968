/*
 * Reads and writes per-user friend operation rows in a sharded table, placing every call by
 * owneruid under the "friend_opera" strategy. Each method calls getJt and generateSql with the
 * same id and type, so the chosen JdbcTemplate and the $db$ and $suffix$ names in the SQL point at
 * the same shard. Every method times its call, warns when it exceeds Constants.OP_DB_TIMEOUT, and
 * on a RuntimeException logs the ids and rethrows. setDmClusterDatabases must run before any call.
 */
package cn.galvevio.dm.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.dm.dao.DMFriendDao;
import cn.galvevio.dm.model.DMFriendType;
import cn.galvevio.dm.model.DMFriendsOpera;
import cn.galvevio.dm.model.DMFriendsOperaType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class DMFriendDaoImpl implements DMFriendDao {

	/**
	 * Injected through the setter; it supplies both the template and the values for the name
	 * placeholders.
	 */
	protected DMClusterDatabases dmClusterDatabases;

	/**
	 * The limit takes offset then count, so offset 20 and count 10 returns the 21st to 30th newest
	 * rows for the owner.
	 */
	private static final String GET_DM_FRIENDS_OPERA = "select otheruid,friendType,operaType,time from $db$.dm_friendsOpera_$suffix$ where owneruid=? order by time desc limit ?,?";

	/**
	 * friendType is filtered on rather than selected, so the mapper copies it from the argument.
	 */
	private static final String GET_DM_FRIENDS_OPERA_BY_FRIENDTYPE = "select otheruid,operaType,time from $db$.dm_friendsOpera_$suffix$ where owneruid=? and friendType=? order by time desc limit ?,?";

	/**
	 * Matches one owner, other user and friend type triple.
	 */
	private static final String GET_DM_FRIEND_OPERA = "select operaType,time from $db$.dm_friendsOpera_$suffix$ where owneruid=? and otheruid=? and friendType=?";

	/**
	 * operaType and time appear twice, once as insert values and once in the update clause, so
	 * saving an existing pair overwrites them instead of failing on the duplicate key.
	 */
	private static final String SAVE_DM_FRIENDS_OPERA = "insert into $db$.dm_friendsOpera_$suffix$ (owneruid,otheruid,friendType,operaType,time) values(?, ? ,? ,? ,?)  on duplicate key update operaType=?,time=?";

	@Override
	public List<DMFriendsOpera> getDMFriendsOpera(final long owneruid, int offset, int count) {
		try {
			// Start time for the slow-query warning below.
			long t1 = System.currentTimeMillis();
			final List<DMFriendsOpera> operas = new ArrayList<DMFriendsOpera>();
			// The mapper collects rows into operas as a side effect and returns null, so the
			// query's own result is not used.
			getJt(owneruid, "friend_opera").query(generateSql(GET_DM_FRIENDS_OPERA, owneruid, "friend_opera"), new Object[] {
					owneruid, offset, count }, new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					DMFriendsOpera dmOpera = new DMFriendsOpera();
					dmOpera.setOwneruid(owneruid);
					dmOpera.setOtheruid(rs.getLong("otheruid"));
					// Bytes stored in the table are turned back into enums through valueOf.
					dmOpera.setFriendType(DMFriendType.valueOf(rs.getByte("friendType")));
					dmOpera.setOperaType(DMFriendsOperaType.valueOf(rs.getByte("operaType")));
					dmOpera.setTime(rs.getLong("time"));
					operas.add(dmOpera);
					return null;
				}
			});
			long t2 = System.currentTimeMillis();
			// A slow call is only logged; the result is still returned.
			if (t2 - t1 > Constants.OP_DB_TIMEOUT) {
				long t = t2 - t1;
				ApiLogger.warn(new StringBuilder(64).append("DMFriendDaoImpl getDMFriendsOpera too slow, t=").append(t)
						.append(", owneruid=").append(owneruid));
			}
			return operas;
		} catch (RuntimeException e) {
			ApiLogger.error("DMFriendDaoImpl getDMFriendsOpera fail, owneruid=" + owneruid);
			throw e;
		}

	}

	@Override
	public List<DMFriendsOpera> getDMFriendsOperaByFriendType(final long owneruid, int offset, int count,
			final DMFriendType friendType) {
		try {
			long t1 = System.currentTimeMillis();
			final List<DMFriendsOpera> operas = new ArrayList<DMFriendsOpera>();
			// Routed like getDMFriendsOpera; friendType.get() supplies the stored value bound to
			// the friendType placeholder.
			getJt(owneruid, "friend_opera").query(
					generateSql(GET_DM_FRIENDS_OPERA_BY_FRIENDTYPE, owneruid, "friend_opera"), new Object[] {
							owneruid, friendType.get(), offset, count }, new RowMapper() {
						@Override
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							DMFriendsOpera dmOpera = new DMFriendsOpera();
							dmOpera.setOwneruid(owneruid);
							dmOpera.setOtheruid(rs.getLong("otheruid"));
							dmOpera.setFriendType(friendType);
							dmOpera.setOperaType(DMFriendsOperaType.valueOf(rs.getByte("operaType")));
							dmOpera.setTime(rs.getLong("time"));
							operas.add(dmOpera);
							return null;
						}
					});
			long t2 = System.currentTimeMillis();
			if (t2 - t1 > Constants.OP_DB_TIMEOUT) {
				long t = t2 - t1;
				ApiLogger.warn(new StringBuilder(64).append("DMFriendDaoImpl getDMFriendsOperaByFriendType too slow, t=")
						.append(t).append(", owneruid=").append(owneruid));
			}
			return operas;
		} catch (RuntimeException e) {
			ApiLogger.error("DMFriendDaoImpl getDMFriendsOperaByFriendType fail, owneruid=" + owneruid);
			throw e;
		}

	}

	@Override
	public DMFriendsOpera getDMFriendOpera(final long owneruid, final long otheruid, final DMFriendType friendType) {
		try {
			long t1 = System.currentTimeMillis();
			// A ResultSetExtractor is used here, not a RowMapper, so an empty result maps to null
			// instead of an empty list.
			DMFriendsOpera dmOpera = (DMFriendsOpera) getJt(owneruid, "friend_opera").query(
					generateSql(GET_DM_FRIEND_OPERA, owneruid, "friend_opera"), new Object[] { owneruid, otheruid,
							friendType.get() }, new ResultSetExtractor() {
						@Override
						public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
							DMFriendsOpera dmOpera;
							// Only the first matching row is read; owner, other user and friend
							// type come from the arguments.
							if (rs.next()) {
								dmOpera = new DMFriendsOpera();
								dmOpera.setOwneruid(owneruid);
								dmOpera.setOtheruid(otheruid);
								dmOpera.setFriendType(friendType);
								dmOpera.setOperaType(DMFriendsOperaType.valueOf(rs.getByte("operaType")));
								dmOpera.setTime(rs.getLong("time"));
								return dmOpera;
							}
							return null;
						}
					});
			long t2 = System.currentTimeMillis();
			if (t2 - t1 > Constants.OP_DB_TIMEOUT) {
				long t = t2 - t1;
				ApiLogger.warn(new StringBuilder(128).append("DMFriendDaoImpl getDMFriendOpera too slow, t=").append(t)
						.append(", owneruid=").append(owneruid));
			}
			return dmOpera;
		} catch (RuntimeException e) {
			ApiLogger.error(new StringBuilder(128).append("DMFriendDaoImpl getDMFriendOpera fail, owneruid=")
					.append(owneruid).append(", otheruid=").append(otheruid).append(", friendType=")
					.append(friendType.get()));
			throw e;
		}
	}

	@Override
	public boolean saveDMFriendsOpera(DMFriendsOpera friendsOpera) {
		try {
			long t1 = System.currentTimeMillis();
			// Routed by the owner id, so the row is written to the owner's shard; the method
			// returns true when the update reports at least one affected row.
			boolean ret = getJt(friendsOpera.getOwneruid(), "friend_opera").update(
					generateSql(SAVE_DM_FRIENDS_OPERA, friendsOpera.getOwneruid(), "friend_opera"),
					new Object[] { friendsOpera.getOwneruid(), friendsOpera.getOtheruid(),
							friendsOpera.getFriendType().get(), friendsOpera.getOperaType().get(),
							friendsOpera.getTime(), friendsOpera.getOperaType().get(), friendsOpera.getTime() }) > 0;
			long t2 = System.currentTimeMillis();
			if (t2 - t1 > Constants.OP_DB_TIMEOUT) {
				long t = t2 - t1;
				ApiLogger.warn(new StringBuilder(64).append("DMFriendDaoImpl saveDMFriendsOpera too slow, t=").append(t)
						.append(", owneruid=").append(friendsOpera.getOwneruid()).append(", otheruid=")
						.append(friendsOpera.getOtheruid()));
			}
			return ret;
		} catch (RuntimeException e) {
			ApiLogger.error(new StringBuilder(128).append("DMFriendDaoImpl saveDMFriendsOpera fail, owneruid=")
					.append(friendsOpera.getOwneruid()).append(", otheruid=").append(friendsOpera.getOtheruid())
					.append(", friendType=").append(friendsOpera.getFriendType().get()).append(", operaType=")
					.append(friendsOpera.getOperaType().get()).append(", time=").append(friendsOpera.getTime()));
			throw e;
		}
	}

	/**
	 * Fills the $db$ and $suffix$ placeholders from the strategy for this id and type. An
	 * unregistered type yields null names, which String.replace rejects with a
	 * NullPointerException.
	 */
	private String generateSql(String sql, long id, String type) {
		String dbname = dmClusterDatabases.getDBName(id, type);
		String tableSuffix = dmClusterDatabases.getTableSuffix(id, type);
		sql = sql.replace("$db$", dbname);
		sql = sql.replace("$suffix$", tableSuffix);
		return sql;
	}

	/**
	 * Must be given the same id and type as generateSql, so the connection and the table names
	 * agree.
	 */
	public JdbcTemplate getJt(long id, String type) {
		return dmClusterDatabases.getIdxJdbcTemplate(id, type);
	}

	public DMClusterDatabases getDmClusterDatabases() {
		return dmClusterDatabases;
	}

	public void setDmClusterDatabases(DMClusterDatabases dmClusterDatabases) {
		this.dmClusterDatabases = dmClusterDatabases;
	}

}
