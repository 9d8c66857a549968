/*
 * Deletes the rows that link a batch of ids to one other id. spawnInPieces splits the ids with the
 * DAO strategy and returns one Callable per piece. Each task sends a single DELETE with an IN list
 * through the channel of its piece's first id and returns the number of rows deleted.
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
 * Operation to delete followers for specific user
 * 
 */
public class SingleTablePageFollowerDestroyOperationImpl implements
		AsyncDAOOperationable<Integer>{

	private final long[] fromIds;
	private final long toId;
	private final DaoStrategy<Long, Channel> daoStrategy;
	/**
	 * The statement stops at IN so that the parenthesised list can be appended with one slot for
	 * each id in the piece.
	 */
	private static final String SQL = "DELETE FROM {TABLENAME} WHERE `fromid` = ? AND `toid` IN ";

	public SingleTablePageFollowerDestroyOperationImpl(long[] fromIds,long toId,
			DaoStrategy<Long, Channel> daoStrategy){
		// Only the array and the strategy are checked; toId is a primitive and cannot be null.
		GenericUtil.checkNotNull(fromIds, daoStrategy);
		this.fromIds = fromIds;
		this.toId = toId;
		this.daoStrategy = daoStrategy;
	}

	@Override
	public List<Callable<Integer>> spawnInPieces(){
		List<Callable<Integer>> tasks = new ArrayList<Callable<Integer>>();

		Long [] autoboxFromUids = GenericUtil.convertPrimitiveArray(fromIds, Long.class);
		List<List<Long>> pieces = this.daoStrategy.splitInPieces(autoboxFromUids);
		for(List<Long> piece: pieces){
			Callable<Integer> operation = new Operation(piece, this.toId, this.daoStrategy);
			tasks.add(operation);
		}
		return tasks;
	}

	/**
	 * Static, because everything it needs is passed into its constructor.
	 */
	private static class Operation implements AysncDaoOperation<Integer>{

		private final List<Long> fromIds;
		private final long toId;
		private final DaoStrategy<Long, Channel> daoStrategy;

		private Operation(final List<Long> fromIds,final long toId, final DaoStrategy<Long, Channel> daoStrategy) {

			this.fromIds = fromIds;
			this.toId = toId;
			this.daoStrategy = daoStrategy;
        }

		@Override
		public Integer call() throws Exception {

			// No ids means no statement and a count of zero.
			if(null == this.fromIds || 0 == this.fromIds.size()) {
				return 0;
			}
			Long firstId = this.fromIds.get(0);
			// The channel, and so the table, is chosen by the first id alone, so the strategy's
			// pieces must keep ids of one table together.
			Channel tunnel = this.daoStrategy.cope(firstId);
			int affected = 0;
			try{
				 // Passing 1 and the piece size to the helper matches what the setter binds: one
				 // leading value, then one per id. A piece of 3 ids gives 4 parameters.
				 affected = tunnel.channel.update(AsyncDAOOperationHelper.createValuesPlaceHolders(
						daoStrategy.replaceSQLBasedOnSplit(SQL, tunnel), 1, this.fromIds.size(), false),
						new PreparedStatementSetter()
						{
							@Override
							public void setValues(PreparedStatement ps) throws SQLException {
								int k = 1;
								// The first placeholder, compared with fromid, receives toId; the
								// piece's ids fill the IN list from index 2 onward.
								ps.setLong(k++, toId);
								for(Long fromUid : fromIds) {
									ps.setLong(k++, fromUid);
								}
							}
						});
			}catch(DataAccessException e){
				// Logged under the delete hallmark and rethrown, so the failure reaches whoever
				// runs the task.
				ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
						"Delete a follower for batch users", 
						FriendshipStatLogUtil.FriendshipHallMark.DEL, "DataAccess Exception" ),e);
				throw e;
			}
			return affected;		
		}
	}
}
