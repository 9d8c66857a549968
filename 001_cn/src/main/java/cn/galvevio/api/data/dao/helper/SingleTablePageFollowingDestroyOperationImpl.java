/*
 * Deletes the rows that link a batch of ids to one page. spawnInPieces splits the ids with the DAO
 * strategy and returns one Callable per piece. Each task issues a single DELETE with an IN list
 * through the channel chosen by its piece's first id and returns the number of rows removed.
 */
package cn.galvevio.api.data.dao.helper;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.model.Channel;
import cn.galvevio.api.util.FriendshipStatLogUtil;

import com.weibo.graph.util.GenericUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;

/**
 * Operation to delete pages for specific user
 * 
 */
public class SingleTablePageFollowingDestroyOperationImpl implements
		AsyncDAOOperationable<Integer>{

	private final long[] fromIds;
	private final long toId;
	private final DaoStrategy<Long, Channel> daoStrategy;
	/**
	 * The single toid value comes first, and the IN list is left open so that one slot per id of
	 * the piece can be appended.
	 */
	private static final String SQL = "DELETE FROM {TABLENAME} WHERE `toid` = ? AND `fromid` IN ";

	public SingleTablePageFollowingDestroyOperationImpl(long[] fromIds,long toId,
			DaoStrategy<Long, Channel> daoStrategy){
		// Only the id array and the strategy are checked; toId is a primitive.
		GenericUtil.checkNotNull(fromIds, daoStrategy);
		this.fromIds = fromIds;
		this.toId = toId;
		this.daoStrategy = daoStrategy;
	}

	@Override
	public List<Callable<Integer>> spawnInPieces(){
		List<Callable<Integer>> tasks = new ArrayList<Callable<Integer>>();

		Long [] autoboxfromIds = GenericUtil.convertPrimitiveArray(fromIds, Long.class);
		List<List<Long>> pieces = this.daoStrategy.splitInPieces(autoboxfromIds);
		for(List<Long> piece: pieces){
			Callable<Integer> op = new Operation(piece,this.toId, this.daoStrategy);
			tasks.add(op);
		}
		return tasks;
	}
	/**
	 * Static, since the page id, ids and strategy are all passed in.
	 */
	private static class Operation implements AysncDaoOperation<Integer>{

		private final List<Long> fromIds;
		private final long toId;
		private final DaoStrategy<Long, Channel> daoStrategy;

		private Operation(final List<Long> fromIds, final long toId,
				 final DaoStrategy<Long, Channel> daoStrategy) {
			
			this.fromIds = fromIds;
			this.toId = toId;
			this.daoStrategy = daoStrategy;
		}

		@Override
		public Integer call() throws Exception {

			// A null or empty piece makes no call and returns zero.
			if(null == this.fromIds || 0 == this.fromIds.size()) {
				return 0;
			}
			Long firstId = this.fromIds.get(0);
			// The first id alone picks the channel and table, so a piece must not mix ids of
			// different tables.
			Channel tunnel = this.daoStrategy.cope(firstId);

			int affect = 0;
			try{
				// The helper gets 1 and the piece size, the same counts the setter binds: one toid
				// value, then one per id, so 5 ids give 6 parameters.
				affect = tunnel.channel.update(AsyncDAOOperationHelper.createValuesPlaceHolders(
					daoStrategy.replaceSQLBasedOnSplit(SQL, tunnel), 
					1, this.fromIds.size(), false),
				new PreparedStatementSetter(){
					@Override
					public void setValues(PreparedStatement ps) throws SQLException {
						int k =1;
						// toId fills index 1, and the ids fill indexes 2 to size+1 in piece order.
						ps.setLong(k++, toId);
						for(Long fromId : fromIds){
							ps.setLong(k++, fromId);
						}
					}
				});
			}catch(DataAccessException e){
				// Logged with the delete hallmark and rethrown, so the caller running the task
				// sees the failure.
				ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
						"Delete a page following for batch users",
						FriendshipStatLogUtil.FriendshipHallMark.DEL, "DataAccess Exception"), e);
				throw e;
			}
			return affect;
		}
	}

}
