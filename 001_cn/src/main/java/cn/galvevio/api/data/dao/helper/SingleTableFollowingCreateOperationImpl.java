/*
 * Inserts one following row per user id in a batch, all against the same toUid, across sharded
 * tables. spawnInPieces groups the ids through the DaoStrategy so each group shares a database and
 * table, then wraps each group in an Operation. Calling an Operation routes by its first id, swaps
 * in the physical table name and runs one multi-row INSERT.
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
 * <code>SingleTableFollowingCreateOperationImpl.java</code> 插入关注记录的异步任务执行器 用于批量插入关注记录
 */
public class SingleTableFollowingCreateOperationImpl implements AsyncDAOOperationable<Integer> {

    private final long[] fromUids;
    private final long toUid;
    private final int appId;
    private final String ip;
    private final long addTime;
    private final DaoStrategy<Long, Channel> daoStrategy;
    /**
     * The template has five parameters per row. When the MODE system property is "local", IGNORE
     * is stripped and a plain INSERT runs, so conflicting rows are not silently skipped.
     */
    private static final String SQL = "INSERT IGNORE INTO {TABLENAME} (`fromuid`, `touid`, `appid`, `ip`, `addtime`) VALUES (?, ?, ?, ?, ?)";

    /**
     * fromUids is held by reference and read only when spawnInPieces runs.
     */
    public SingleTableFollowingCreateOperationImpl(long[] fromUids, long toUid, int appId, String ip, long addTime,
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
        Long[] autoboxFromUids = GenericUtil.convertPrimitiveArray(fromUids, Long.class);
        // Each piece holds ids sharing one channel, which lets Operation route by its first id. No
        // pieces yields no tasks.
        List<List<Long>> pieces = daoStrategy.splitInPieces(autoboxFromUids);
        for (List<Long> piece : pieces) {
            Operation op = new Operation(piece, toUid, appId, ip, addTime, daoStrategy);
            tasks.add(op);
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

        private Operation(List<Long> fromUids, long toUid, int appId, String ip, long addTime,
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
            // A null or empty piece returns 0 without a query. Otherwise the first id picks the
            // channel for the whole piece.
            if (null != fromUids && fromUids.size() != 0) {
                Long firstId = fromUids.get(0);
                Channel tunnel = daoStrategy.cope(firstId);
                int affected = 0;
                try {
                    // The setter binds five values per id, so 3 ids bind parameters 1 to 15. The
                    // statement built with size - 1 and 5 must hold 5 * size placeholders.
                    affected = tunnel.channel.update(AsyncDAOOperationHelper.createValuesPlaceHolders(daoStrategy
                            .replaceSQLBasedOnSplit(
                                    System.getProperty("MODE") != null && System.getProperty("MODE").equals("local") ?
                                            SQL.replace("IGNORE", ""): SQL,
                                    tunnel), fromUids.size() - 1, 5, true), new PreparedStatementSetter() {
                        @Override
                        public void setValues(PreparedStatement ps) throws SQLException {
                            int k = 1;
                            for (Long fromUid : fromUids) {
                                // Each piece id goes into fromuid and toUid into touid, the
                                // reverse of the follower insert.
                                ps.setLong(k++, fromUid);
                                ps.setLong(k++, toUid);
                                ps.setInt(k++, appId);
                                ps.setLong(k++, IpConvert.ipToLong(ip));
                                // An addTime of 0 means now, read from SystemTimer separately for
                                // each row.
                                if (0L != addTime) {
                                    ps.setTimestamp(k, new Timestamp(addTime));
                                } else {
                                    ps.setTimestamp(k, new Timestamp(SystemTimer.currentTimeMillis()));
                                }
                                // Neither timestamp branch advances k, so it steps past the fifth
                                // column here.
                                k++;
                            }
                        }
                    });
                } catch (DataAccessException e) {
                    // Only DataAccessException is logged with a stat record, then rethrown
                    // unchanged. Other exceptions pass through unlogged.
                    ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.DAO,
                            "Insert a following for batch users", FriendshipStatLogUtil.FriendshipHallMark.ADD, "DataAccess Exception"), e);
                    throw e;
                }
                return affected;
            }
            return 0;
        }
    }
}
