/*
 * Inserts follower rows for one page in batches that can run in parallel. spawnInPieces boxes the
 * follower ids, lets the DAO strategy split them into pieces, and wraps each piece in an Operation
 * whose call writes one multi-row insert through the channel chosen for the piece's first id. The
 * per-follower type comes from a map filled in the constructor, which each Operation reads from
 * its enclosing instance. A task returns the update count, or logs and rethrows a data access
 * failure.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;

/**
 * Operation to add followers for specific page
 * 
 */
public class SingleTablePageFollowerCreateOperationImpl implements
		AsyncDAOOperationable<Integer>{

	private final long[] fromIds;
	private final long toId;
	private final int appId;
	private final String ip;
	private final long addTime;
	private final DaoStrategy<Long, Channel> daoStrategy;
	/**
	 * Keyed by from id and held by each instance, so every batch keeps the types it was given.
	 */
	private final Map<Long, Integer> fromIdTypeMap = new HashMap<Long, Integer>();
	/**
	 * {TABLENAME} is replaced by the strategy for the chosen channel; the six columns match the
	 * six values bound for each id in setValues.
	 */
	private static final String SQL = "INSERT IGNORE INTO {TABLENAME} (`fromid`,`toid`, `appid`, `ip`, `addtime`,`type`)" +
		" VALUES (?, ?, ?, ?, ?, ?)";

	/**
	 * types is read by position, so it must be at least as long as fromIds; if an id repeats, the
	 * type at its last position wins because a later put overwrites an earlier one.
	 */
	public SingleTablePageFollowerCreateOperationImpl(long[] fromIds, int[] types,long toId,int appId,
			String ip, long addTime,
			DaoStrategy<Long, Channel> daoStrategy){
		GenericUtil.checkNotNull(fromIds, daoStrategy);
		this.fromIds = fromIds;
		this.toId = toId;
		this.appId = appId;
		this.ip = ip;
		this.addTime = addTime;
		this.daoStrategy = daoStrategy;
		for(int i =0; i < fromIds.length; i++){
			this.fromIdTypeMap.put(fromIds[i], types[i]);
		}
	}

	@Override
	public List<Callable<Integer>> spawnInPieces(){
		List<Callable<Integer>> tasks = new ArrayList<Callable<Integer>>();

		// The strategy splits an object array, so the ids are boxed first; each list it returns
		// becomes one task, so N pieces give N separate inserts.
		Long [] autoboxFromUids = GenericUtil.convertPrimitiveArray(fromIds, Long.class);
		List<List<Long>> pieces = this.daoStrategy.splitInPieces(autoboxFromUids);
		for(List<Long> piece: pieces){
			Callable<Integer> option = new Operation(piece, this.toId,
					appId, ip, this.addTime, this.daoStrategy);
			tasks.add(option);
		}
		return tasks;
	}

	/**
	 * Not static, because setValues reads fromIdTypeMap from the enclosing instance rather than
	 * taking the types as an argument.
	 */
	private class Operation implements AysncDaoOperation<Integer>{

		private final List<Long> fromIds;
		private final long toId;
		private final int appId;
		private final String ip;
		private final long addTime;
		private final DaoStrategy<Long, Channel> daoStrategy;

		private Operation(final List<Long> fromIds, final long toId,final int appId, 
              final String ip,
              final long addTime,
			  final DaoStrategy<Long, Channel> daoStrategy) {

			this.fromIds = fromIds;
			this.toId = toId;
			this.appId =appId;
			this.ip = ip;
			this.addTime = addTime;
			this.daoStrategy = daoStrategy;
		}

		@Override
		public Integer call() throws Exception {

			// An empty or null piece makes no database call and reports zero rows.
			if(null == this.fromIds || 0 == this.fromIds.size()) {
				return 0;
			}
			Long firstId = this.fromIds.get(0);
			// The whole piece is written through the channel picked for its first id, so every id
			// in a piece must map to the same table.
			Channel tunnel = this.daoStrategy.cope(firstId);
			int affected = 0;
			try{
				 // When the MODE property is local, IGNORE is stripped, so a duplicate key raises
				 // an error instead of being skipped. The helper gets one less than the piece size
				 // and a width of 6, while the setter binds six values per id, so a piece of 3 ids
				 // needs 18 placeholders.
				 affected = tunnel.channel.update(AsyncDAOOperationHelper.createValuesPlaceHolders(
					daoStrategy.replaceSQLBasedOnSplit((System.getProperty("MODE") != null && System.getProperty("MODE").equals("local")) ? 
										SQL.replace("IGNORE", "") : SQL, tunnel),
							this.fromIds.size()-1, 6, true)
					, new PreparedStatementSetter()
					{
						@Override
						public void setValues(PreparedStatement ps) throws SQLException {
							// k counts across the whole statement: row r (from 0) uses indexes
							// 6r+1 to 6r+6. For the second id, toId goes to 7 and the type to 12.
							// The constructor's toId fills the first column and the piece's id the
							// second.
							int k = 1;
							for(Long fromId : fromIds) {
								ps.setLong(k++, toId);
								ps.setLong(k++, fromId);
								ps.setInt(k++, appId);
								ps.setLong(k++, IpConvert.ipToLong(ip));
								// A zero addTime stands for the current time, which is read again
								// for each row.
								if(0 != addTime)
									ps.setTimestamp(k++, new Timestamp(addTime));
								else
									ps.setTimestamp(k++, new Timestamp(SystemTimer.currentTimeMillis()));
								ps.setInt(k, fromIdTypeMap.get(fromId));
								k++;
							}
						}
					});
			}catch (DataAccessException e) {
				// The failure is logged with a stat record under the add hallmark, then rethrown,
				// so the task fails and returns no count.
				ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
						"Insert a follower for batch users",
						FriendshipStatLogUtil.FriendshipHallMark.ADD, "DataAccess Exception"), e);
				throw e;
			}
			return affected;
		}
	}
}
