/*
 * Serves the follower reads of CommerceDao by passing each call unchanged to one FansDao fixed at
 * construction; results and exceptions come straight from that dao. Instances come only from the
 * nested Builder, because the constructor is private, and the Builder runs the dao through
 * GenericUtil.checkNotNull. All write methods, and the two getFollowers overloads that take a
 * start time, throw UnsupportedOperationException naming this class's simple name and the
 * signature, so writes must go through another dao.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.data.dao.CommerceDao;
import cn.galvevio.api.data.dao.FansDao;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.user.UserFriendShipCarrier;

import com.weibo.graph.util.GenericUtil;

import java.util.Map;

import org.springframework.dao.DataAccessException;

public class CommerceDaoImpl implements CommerceDao {
    /**
     * Set once from the Builder and shared by every delegating method; nothing is cached or
     * transformed here.
     */
    private final FansDao proxyDao;

    /**
     * Each build() creates a new CommerceDaoImpl sharing the same FansDao held by this Builder.
     */
    public static class Builder implements cn.galvevio.api.data.dao.helper.Builder<CommerceDaoImpl> {
        private final FansDao proxyDao;

        public Builder(FansDao proxyDao) {
            this.proxyDao = GenericUtil.checkNotNull(proxyDao);
        }

        @Override
        public CommerceDaoImpl build() {
            return new CommerceDaoImpl(this);
        }
    }

    /**
     * Private, so the Builder's null check is the only path to an instance.
     */
    private CommerceDaoImpl(Builder builder) {
        this.proxyDao = builder.proxyDao;
    }

    /**
     * Pure delegation, like every read below: arguments are not validated here.
     */
    @Override
    public boolean checkFan(long fromUid, long toUid) {
        return proxyDao.checkFan(fromUid, toUid);
    }

    @Override
    public Map<Long, Long> getFollowers(long id) {
        return proxyDao.getFollowers(id);
    }

    /**
     * Offset paging is left entirely to the proxy, including any range checks on startAt and
     * count.
     */
    @Override
    public long[] getFollowers(long id, int startAt, int count) {
        return proxyDao.getFollowers(id, startAt, count);
    }

    @Override
    public UserFriendShipCarrier getFans(long id, int startAt, int fetchCount) throws IllegalArgumentException,
            DataAccessException {
        return proxyDao.getFans(id, startAt, fetchCount);
    }

    @Override
    public long[] getFollowersForeMost(long id, int count) {
        return proxyDao.getFollowersForeMost(id, count);
    }

    @Override
    public UserFriendShipCarrier getFansAttributes(long id) {
        return proxyDao.getFansAttributes(id);
    }

    @Override
    public int getFollowersCount(long id) {
        return proxyDao.getFollowersCount(id);
    }

    /**
     * The timestamp is passed on as milliseconds, unchanged.
     */
    @Override
    public int queryFollowersCountAtGivenTimestamp(long user, long millisecondsTimestamp) {
        return proxyDao.queryFollowersCountAtGivenTimestamp(user, millisecondsTimestamp);
    }

    /**
     * The followers array is handed over as is.
     */
    @Override
    public UserFriendShipCarrier getFollowers(long id, final long[] followers) throws DataAccessException {
        return proxyDao.getFollowers(id, followers);
    }

    /**
     * A null cursor or filtering uid is handed on unchanged; how it is treated depends on the
     * proxy.
     */
    @Override
    public UserAttentions getFollowersByCursor(long user, Long cursor, int fetchCount, Long userForFiltering) {
        return proxyDao.getFollowersByCursor(user, cursor, fetchCount, userForFiltering);
    }

    @Override
    public UserAttentions getFollowersByPage(long uid, long cursor, int count, long filterUid) {
        return proxyDao.getFollowersByPage(uid, cursor, count, filterUid);
    }

    /**
     * Throws for any arguments; no call reaches the proxy.
     */
    @Override
    public UserFriendShipCarrier getFollowers(long uid, long startTime, int cursor, int count) {
        throw new UnsupportedOperationException(getClass().getSimpleName()
                + " hasn't implement getFollowers(long, long, int, int)");
    }

    /**
     * Every add and delete method below throws the same way; none touches the proxy.
     */
    @Override
    public boolean addFollower(long fromUid, long toUid, int appid, String ip, long addTime) {
        // INTERFACE NOT RESERVED
        throw new UnsupportedOperationException(getClass().getSimpleName()
                + " hasn't implement addFollower(long, long, int, String, long)");
    }

    @Override
    public boolean delFollower(long fromUid, long toUid) {
        // INTERFACE NOT RESERVED
        throw new UnsupportedOperationException(getClass().getSimpleName() + " hasn't implement delFollower(long, long)");
    }

    @Override
    public int addFollowers(long[] fromUids, long toUid, int appId, String ip, long addTime) {
        // INTERFACE NOT RESERVED
        throw new UnsupportedOperationException(getClass().getSimpleName()
                + " hasn't implement addFollowers(long[], long, int, String, long)");
    }

    @Override
    public int addFollowersUninterruptibly(long[] fromUids, long toUid, int appId, String ip, long addTime) {
        // INTERFACE NOT RESERVED
        throw new UnsupportedOperationException(getClass().getSimpleName()
                + " hasn't implement addFollowersUninterruptibly(long[], long, int, String, long)");
    }

    @Override
    public int addFollowers(long fromUid, long[] toUids, int appId, String ip, long addTime) {
        // INTERFACE NOT RESERVED
        throw new UnsupportedOperationException(getClass().getSimpleName()
                + " hasn't implement addFollowers(long, long[], int, String, long)");
    }

    @Override
    public int delFollowers(long fromUid, long[] toUids) {
        // INTERFACE NOT RESERVED
        throw new UnsupportedOperationException(getClass().getSimpleName()
                + " hasn't implement delFollowers(long, long[])");
    }

    @Override
    public int delFollowers(long[] fromUids, long toUid) {
        // INTERFACE NOT RESERVED
        throw new UnsupportedOperationException(getClass().getSimpleName()
                + " hasn't implement delFollowers(long[], long)");
    }

    @Override
    public int delFollowersUninterruptibly(long[] fromUids, long toUid) {
        // INTERFACE NOT RESERVED
        throw new UnsupportedOperationException(getClass().getSimpleName()
                + " hasn't implement delFollowersUninterruptibly(long[], long)");
    }
    
    /**
     * Like the four-argument variant, this time-range read is not served here and always throws.
     */
    @Override
    public UserFriendShipCarrier getFollowers(long id, long startTime,long endTime, int cursor, int count) {
        // INTERFACE NOT RESERVED
        throw new UnsupportedOperationException(getClass().getSimpleName()
        + " hasn't implement getFollowers(long, long,long, int, int)");
    }
    
    /**
     * Add-time and time-window reads go back to the proxy again.
     */
    @Override
    public UserAttentions getFollowersByAddtime(long uid, long timestamp, int count) {
        return proxyDao.getFollowersByAddtime(uid, timestamp, count);
    }
    
    @Override
    public long getLimitFollowAddtime(long uid, int limit) {
        return proxyDao.getLimitFollowAddtime(uid, limit);
    }
    
    @Override
    public UserAttentions getFollowersByTimes(long uid, long startTime, long endTime) {
        return proxyDao.getFollowersByTimes(uid, startTime, endTime);
    }

    /**
     * Delegated unchanged, keeping the interface's method name.
     */
    @Override 
    public UserAttentions getTheFirstFollowerst(long id) {
        return proxyDao.getTheFirstFollowerst(id);
    }
}
