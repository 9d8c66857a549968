/*
 * Inserts one follower row per user id in a batch, all against the same toUid, spread over sharded
 * tables. spawnInPieces boxes the ids and lets the DaoStrategy group them so each group lives in
 * one database and table. It then wraps each group in an Operation. When called, an Operation
 * routes by its first id, rewrites the table placeholder and runs a single multi-row INSERT
 * through the routed JdbcTemplate.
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
 * <p>
 * <code>SingleTableFollowerCreateOperationImpl.java</code>
 * 插入关注记录的异步任务执行器
 * 用于一次性给多个用户添加一个新粉丝
 */
public class SingleTableFollowerCreateOperationImpl implements
        AsyncDAOOperationable<Integer> {

    private final long[] fromUids;
    private final long toUid;
    private final int appId;
    private final String ip;
    private final long addTime;
    private final DaoStrategy<Long, Channel> daoStrategy;
    /**
     * The template has five parameters per row. When the MODE system property is "local", IGNORE
     * is stripped and a plain INSERT runs, so conflicting rows are no longer silently skipped.
     */
    private static final String SQL = "INSERT IGNORE INTO {TABLENAME} "
            + "(`fromuid`, `touid`, `appid`, `ip`, `addtime`) VALUES (?, ?, ?, ?, ?)";

    /**
     * fromUids is kept by reference and read only when spawnInPieces runs, so changes to the array
     * before then change which rows get written.
     */
    public SingleTableFollowerCreateOperationImpl(long[] fromUids, long toUid,
            int appId, String ip, long addTime,
            DaoStrategy<Long, Channel> daoStrategy) {
        GenericUtil.checkNotNull(fromUids, daoStrategy);
        this.fromUids = fromUids;
        this.toUid = toUid;
        this.appId = appId;
        this.ip = ip;
        this.addTime = addTime;
        this.daoStrategy = daoStrategy;
    }

    @Override
    public List<Callable<Integer>> spawnInPieces() {
        List<Callable<Integer>> tasks = new ArrayList<Callable<Integer>>();
        Long[] autoboxFromUids = GenericUtil.convertPrimitiveArray(fromUids,
                Long.class);
        // Each piece from splitInPieces holds ids that share one database and one table, which is
        // what lets Operation route the whole piece by its first id. If the strategy yields no
        // pieces, the task list is empty.
        List<List<Long>> pieces = daoStrategy
                .splitInPieces(autoboxFromUids);
        for (List<Long> piece : pieces) {
            Operation option = new Operation(piece, toUid, appId, ip, addTime,
                    daoStrategy);
            tasks.add(option);
        }
        return tasks;
    }

    private static class Operation implements AysncDaoOperation<Integer> {

        private final List<Long> fromUids;
        private final long toUid;
        private final int appId;
        private final String ip;
        private final long addTime;
        private final DaoStrategy<Long, Channel> daoStrategy;

        private Operation(List<Long> fromUids, long toUid, int appId,
                String ip, long addTime,
                DaoStrategy<Long, Channel> daoStrategy) {
            this.fromUids = fromUids;
            this.toUid = toUid;
            this.appId = appId;
            this.ip = ip;
            this.addTime = addTime;
            this.daoStrategy = daoStrategy;
        }

        @Override
        public Integer call() throws Exception {
            // A null or empty piece returns 0 without touching the database.
            if (null != fromUids && fromUids.size() != 0) {
                Long firstId = fromUids.get(0);
                // Routing by the first id is valid only because every id in the piece maps to the
                // same channel. A piece built by any other grouping could send rows to the wrong
                // shard.
                Channel tunnel = daoStrategy.cope(firstId);
                int affected = 0;
                try {
                    // The setter binds five values per id, so a piece of 3 ids binds parameters 1
                    // to 15. The statement built by the helper, called with size - 1 and 5, must
                    // therefore hold 5 * size placeholders.
                    affected = tunnel.channel
                            .update(AsyncDAOOperationHelper
                                    .createValuesPlaceHolders(daoStrategy
                                            .replaceSQLBasedOnSplit(System
                                                    .getProperty("MODE") != null
                                                    && System.getProperty(
                                                            "MODE").equals(
                                                            "local") ? SQL
                                                    .replace("IGNORE", "")
                                                    : SQL, tunnel), fromUids
                                            .size() - 1, 5, true),
                                    new PreparedStatementSetter() {
                                        @Override
                                        public void setValues(PreparedStatement ps)
                                                throws SQLException {
                                            int k = 1;
                                            for (Long fromUid : fromUids) {
                                                // toUid goes into the fromuid column and each piece
                                                // id into touid, the reverse of the following
                                                // insert. The follower delete matches on this same
                                                // layout.
                                                ps.setLong(k++, toUid);
                                                ps.setLong(k++, fromUid);
                                                ps.setInt(k++, appId);
                                                ps.setLong(k++,
                                                        IpConvert.ipToLong(ip));
                                                // An addTime of 0 means now. The timer is read once
                                                // per row, so rows in one batch can get slightly
                                                // different timestamps.
                                                if (0L != addTime) {
                                                    ps.setTimestamp(k,
                                                            new Timestamp(
                                                                    addTime));
                                                } else {
                                                    ps.setTimestamp(
                                                            k,
                                                            new Timestamp(
                                                                    SystemTimer
                                                                            .currentTimeMillis()));
                                                }
                                                // Neither timestamp branch advances k, so it steps
                                                // past the fifth column here.
                                                k++;
                                            }
                                        }
                                    });
                } catch (DataAccessException e) {
                    // Only DataAccessException is logged with a stat record, then rethrown
                    // unchanged. Any other exception reaches the caller unlogged.
                    ApiLogger
                            .error(FriendshipStatLogUtil
                                    .catenateStatRecord(
                                            FriendshipStatLogUtil.FriendshipStatModule.DAO,
                                            "Insert a follower for batch users",
                                            FriendshipStatLogUtil.FriendshipHallMark.ADD,
                                            "DataAccess Exception"), e);
                    throw e;
                }
                // The count is what JdbcTemplate.update reports for the whole multi-row statement.
                return affected;
            }
            return 0;
        }
    }
}
