/*
 * Deletes following rows for a batch of ids against one toUid across sharded tables. The
 * DaoStrategy groups the ids so each group shares a database and table, and each group becomes an
 * Operation. Calling an Operation routes by the first id and runs one DELETE with the whole group
 * in its IN list.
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
 * <p>
 * <code>SingleTableFollowingDestroyOperationImpl.java</code> 删除关注记录的异步任务执行器
 * 用于删除关注
 */
public class SingleTableFollowingDestroyOperationImpl implements
        AsyncDAOOperationable<Integer> {

    private final long[] fromUids;
    private final long toUid;
    private final DaoStrategy<Long, Channel> daoStrategy;
    /**
     * touid is matched against toUid and fromuid against the piece ids, mirroring the following
     * insert. The text stops after IN, so it is usable only once extended with one placeholder per
     * id.
     */
    private static final String SQL = "DELETE FROM {TABLENAME} WHERE `touid` = ? AND `fromuid` IN ";

    /**
     * fromUids is kept by reference and read only when spawnInPieces runs.
     */
    public SingleTableFollowingDestroyOperationImpl(long[] fromUids,
            long toUid, DaoStrategy<Long, Channel> daoStrategy) {
        GenericUtil.checkNotNull(fromUids, daoStrategy);
        this.fromUids = fromUids;
        this.toUid = toUid;
        this.daoStrategy = daoStrategy;
    }

    @Override
    public List<Callable<Integer>> spawnInPieces() {
        List<Callable<Integer>> tasks = new ArrayList<Callable<Integer>>();
        Long[] autoboxFromUids = GenericUtil.convertPrimitiveArray(fromUids,
                Long.class);
        // Each piece shares one database and one table. No pieces means no tasks.
        List<List<Long>> pieces = daoStrategy
                .splitInPieces(autoboxFromUids);
        for (List<Long> piece : pieces) {
            Operation op = new Operation(piece, toUid, daoStrategy);
            tasks.add(op);
        }
        return tasks;
    }

    private static class Operation implements AysncDaoOperation<Integer> {

        private final List<Long> fromUids;
        private final long toUid;
        private final DaoStrategy<Long, Channel> daoStrategy;

        private Operation(List<Long> fromUids, long toUid,
                DaoStrategy<Long, Channel> daoStrategy) {
            this.fromUids = fromUids;
            this.toUid = toUid;
            this.daoStrategy = daoStrategy;
        }

        @Override
        public Integer call() throws Exception {
            // A null or empty piece returns 0 without a query. Routing by the first id relies on
            // every id in the piece mapping to the same channel.
            if (null != fromUids && fromUids.size() != 0) {
                Long firstId = fromUids.get(0);
                Channel tunnel = daoStrategy.cope(firstId);
                int affected = 0;
                try {
                    // The setter binds toUid first and then each id, so ids [5, 9] bind (toUid, 5,
                    // 9). The statement built with 1 and size must hold size + 1 placeholders.
                    affected = tunnel.channel
                            .update(AsyncDAOOperationHelper
                                    .createValuesPlaceHolders(daoStrategy
                                            .replaceSQLBasedOnSplit(SQL,
                                                    tunnel), 1, fromUids.size(),
                                            false), new PreparedStatementSetter() {
                                @Override
                                public void setValues(PreparedStatement ps)
                                        throws SQLException {
                                    int k = 1;
                                    ps.setLong(k++, toUid);
                                    for (Long fromUid : fromUids) {
                                        ps.setLong(k++, fromUid);
                                    }
                                }
                            });
                } catch (DataAccessException e) {
                    // DataAccessException is logged with a stat record and rethrown unchanged.
                    // Other exceptions pass through unlogged.
                    ApiLogger
                            .error(FriendshipStatLogUtil
                                    .catenateStatRecord(
                                            FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                            "Delete a following for batch users",
                                            FriendshipStatLogUtil.FriendshipHallMark.DEL,
                                            "DataAccess Exception"), e);
                    throw e;
                }
                // affected is the row count JdbcTemplate.update reports, so ids with no matching
                // row add nothing.
                return affected;
            }
            return 0;
        }
    }
}
