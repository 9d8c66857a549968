/*
 * Inserts rows that link many ids to one page, each row carrying the same appid, ip, time and
 * type. spawnInPieces splits the ids with the DAO strategy and builds one Callable per piece. Each
 * task writes a multi-row insert through the channel chosen for the piece's first id and returns
 * the update count, or logs and rethrows a data access failure.
 */
package cn.galvevio.api.data.dao.helper;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.commons.util.SystemTimer;
import cn.galvevio.api.data.model.Channel;
import cn.galvevio.api.util.FriendshipStatLogUtil;

import com.weibo.graph.util.GenericUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;

/**
 * Operation to add pages for user
 * 
 */
public class SingleTablePageFollowingCreateOperationImpl implements
		AsyncDAOOperationable<Integer>{

	private final long[] fromIds;
	private final long toId;
	private final int appId;
	private final String ip;
	private final long addTime;
	private final int type;
	private final DaoStrategy<Long, Channel> daoStrategy;
	/**
	 * {TABLENAME} is replaced for the chosen channel; the six columns match the six values bound
	 * per id in setValues.
	 */
	private static final String SQL = "INSERT IGNORE INTO {TABLENAME} (`fromid`, `toid`, `appid`, `ip`, `addtime`, `type`)" +
		" VALUES (?, ?, ?, ?, ?, ?)";

	/**
	 * A single type applies to every row, so unlike a per-id type this needs no lookup map.
	 */
	public SingleTablePageFollowingCreateOperationImpl(long[] fromIds, long toId, int appId,
				    String ip, long addTime,int type, 
					DaoStrategy<Long, Channel> daoStrategy){
		GenericUtil.checkNotNull(fromIds, daoStrategy);
		this.fromIds = fromIds;
		this.toId = toId;
		this.type = type;
		this.appId = appId;
		this.ip = ip;
		this.addTime = addTime;
		this.daoStrategy = daoStrategy;
	}

	@Override
	public List<Callable<Integer>> spawnInPieces(){
		List<Callable<Integer>> tasks = new ArrayList<Callable<Integer>>();
		
		// The strategy splits an object array, so the ids are boxed first; each resulting list
		// becomes one independent task.
		Long [] autoboxfromIds = GenericUtil.convertPrimitiveArray(fromIds, Long.class);
		List<List<Long>> pieces = this.daoStrategy.splitInPieces(autoboxfromIds);
		for(List<Long> piece: pieces){
			Callable<Integer> op = new Operation(piece,this.toId, 
			appId, ip,this.addTime, type, this.daoStrategy);
			tasks.add(op);
		}
		return tasks;
	}

	/**
	 * Static: it copies every value into its own fields and holds no reference to the outer
	 * object.
	 */
	private static class Operation implements AysncDaoOperation<Integer>{

		private final List<Long> fromIds;
		private final long toId;
		private final int appId;
		private final String ip;
		private final long addTime;
		private final int type;
		private final DaoStrategy<Long, Channel> daoStrategy;

		private Operation(final List<Long> fromIds, final long toId,final int appId,
				 final String ip,final long addTime,final int type,
				 final DaoStrategy<Long, Channel> daoStrategy) {
			
			this.fromIds = fromIds;
			this.toId = toId;
			this.type = type;
			this.appId = appId;
			this.ip = ip;
			this.addTime = addTime;
			this.daoStrategy = daoStrategy;
		}

		@Override
		public Integer call() throws Exception {

			// An empty or null piece skips the database and counts zero rows.
			if(null == this.fromIds || 0 == this.fromIds.size()) {
				return 0;
			}
			Long firstId = this.fromIds.get(0);
			// All rows of the piece go through the channel for its first id, so a piece must hold
			// only ids of the same table.
			Channel tunnel = this.daoStrategy.cope(firstId);
			int affected = 0;
			try {
				// In local MODE, IGNORE is removed and a duplicate row raises an error instead of
				// being skipped. The helper receives one less than the piece size and a width of
				// 6, while the setter binds six values per id, so 4 ids need 24 placeholders.
				affected =tunnel.channel.update(AsyncDAOOperationHelper.createValuesPlaceHolders(
					daoStrategy.replaceSQLBasedOnSplit(
					(System.getProperty("MODE") != null && System.getProperty("MODE").equals("local")) ? 
										SQL.replace("IGNORE", "") : SQL, tunnel), 
					this.fromIds.size()-1, 6, true), 
				new PreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps) throws SQLException {
						// Values follow the SQL column order: the piece's id fills fromid and toId
						// fills toid. For row r (from 0) the type lands at index 6r+6, for example
						// 12 for the second row.
						int k = 1;
						for(Long fromId : fromIds) {
							ps.setLong(k++, fromId);
							ps.setLong(k++, toId);
							ps.setInt(k++, appId);
							ps.setLong(k++, IpConvert.ipToLong(ip));
							// A zero addTime is replaced by the current time, which is read again
							// for each row.
							if(0 != addTime)
								ps.setTimestamp(k++, new Timestamp(addTime));
							else
								ps.setTimestamp(k++, new Timestamp(SystemTimer.currentTimeMillis()));
							ps.setInt(k++, type);
						}
					}
              });
			}catch (DataAccessException e) {
				// The stat record uses the add hallmark; the exception is rethrown so the task
				// does not report a partial count.
				ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
						"Insert a page following for batch users",
						FriendshipStatLogUtil.FriendshipHallMark.ADD, "DataAccess Exception"), e);
				throw e;
			}
			return affected;
		}
	}

}
