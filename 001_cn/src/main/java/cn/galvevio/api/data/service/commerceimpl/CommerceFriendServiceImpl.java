/*
 * Answers follower queries for a user by combining three sources: a follower count from the
 * aggregate counter service, a serialized follower list in memcached, and the HBase fans store.
 * getFollowers reads the count first. It serves an offset page from the cached list when the page
 * lies inside that list, and otherwise pages HBase; either way it reports the counter value as the
 * total. The time-based methods turn add times into HBase row-key bounds by subtracting them from
 * Long.MAX_VALUE, then scan between those keys. The three collaborators are injected through
 * setters.
 */
package cn.galvevio.api.data.service.commerceimpl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.AttentionResult;
import cn.galvevio.api.data.service.AggregateCounterService;
import cn.galvevio.api.data.service.CommerceFriendService;
import cn.galvevio.api.data.service.FansHBaseService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.util.FriendshipsUtil;
import cn.galvevio.api.util.HbaseUtil;

import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.graph.util.GenericUtil;

import org.apache.commons.lang.ArrayUtils;

import redis.clients.jedis.exceptions.JedisException;

public class CommerceFriendServiceImpl implements CommerceFriendService {

    private FansHBaseService fansHBaseService;

    /* user fans , follower cache */
    private CacheAble<byte[]> followersMemCache;

    private AggregateCounterService aggregateCounterService;

    /**
     * Shared empty array for the no-data case, so getFollowers never hands back null attentions.
     */
    private static final long[] NORECORDLIST = new long[0];

    @Override
    public AttentionResult<long[]> getFollowers(long uid, int cursor, int count) {
        // Negative counts collapse to -1, which doGetFollowers rejects just like 0, so either one
        // yields the empty result below.
        if (count < 0)
            count = -1;
        UserAttentions ua = doGetFollowers(uid, cursor, count);
        AttentionResult<long[]> result = new AttentionResult<long[]>();
        if (null != ua && null != ua.getAttentions()) {
            result.setAttentions(ua.getAttentions());
            result.setTotalNumber(ua.getCount());
            // The cursor is an offset into the follower list. For example, cursor 20 with 10 ids
            // returned and a total of 30 gives 30; that reaches the total and ends paging. With a
            // total of 50 the next cursor is 30.
            int nextCursor = cursor + ua.getAttentions().length;
            if (nextCursor >= ua.getCount())
                result.setNextCursor(Constants.CURSOR_NO_RECORD);
            else {
                result.setNextCursor(nextCursor);
            }
        } else {
            // On this path the total number is left unset.
            result.setAttentions(NORECORDLIST);
            result.setNextCursor(Constants.CURSOR_NO_RECORD);
        }

        return result;
    }

    /**
     * @deprecated , use getAllFollowersByCursor please
     */
    @Override
    @Deprecated
    public UserAttentions getAllFollowersByPage(long uid, long cursor, int count, long filterUid) {
        // cursor实际上是lastTime了
        UserAttentions ua = getAllFollowersByCursor(uid, cursor * 1000, count, filterUid);
        // The incoming cursor is in seconds and was scaled to milliseconds, since
        // getAllFollowersByCursor defaults to System.currentTimeMillis(); for example, 1234567890
        // goes in as 1234567890000. The last add time is scaled back here so page callers keep
        // seeing seconds.
        ua.setLastAddtime(ua.getLastAddtime() / 1000);
        return ua;
    }

    /**
     * 按照cursor来获取
     * 
     * @param user
     * @param cursor
     * @param fetchCount
     * @param userForFiltering
     * @return
     */
    @Override
    public UserAttentions getAllFollowersByCursor(long user, Long cursor, int fetchCount, Long userForFiltering) {
        // A null filter uid becomes 0, and a null cursor becomes the current time in milliseconds.
        UserAttentions result = fansHBaseService.getFansByKey(user,
                userForFiltering == null ? 0 : userForFiltering,
                cursor == null ? System.currentTimeMillis() : cursor, 0, fetchCount);
        int totalSize = result.getCount();
        int counter = getFollowersCount(user);
        // The counter's total replaces the count HBase reported unless the counter read failed
        // (-1), in which case HBase's own count is kept. A counter of 0 still overrides it.
        if (counter != -1) {
            totalSize = counter;
        }
        result.setCount(totalSize);
        return result;
    }

    /**
     * Get Follower Count with User Id
     */
    @Override
    public int getFollowersCount(long uid) {
        // Returns 0 for invalid ids and for users with no counter, but -1 when Redis throws, so
        // callers can tell an outage from an empty list.
        if (uid <= 0)
            return 0;
        Integer result = null;
        try {
            result = aggregateCounterService.getFollowersCounter(uid);
            if (null == result)
                return 0;
            else
                return result;
        } catch (JedisException je) {
            ApiLogger.error("CommerceFriendService: getFollower count from  Redis error for uid " + uid);
            return -1;
        }
    }

    /**
     * data sources for this api:<br>
     * 1, memcached, used if cursor + count is less than {@link Constants#MAX_FRIEND_CACHE_SIZE}<br>
     * 2, HBase<br>
     * 
     * @param uid
     * @param cursor : must not be negative
     * @param count
     * @return
     */
    private UserAttentions doGetFollowers(long uid, int cursor, int count) {
        // 1, id wrong format or data not exist.
        if (uid <= 0 || cursor < 0 || count <= 0)
            return null;
        // A counter failure (-1) is treated like zero followers here, so a Redis outage makes
        // getFollowers return the empty result.
        int totalFollowers = getFollowersCount(uid);
        if (totalFollowers <= 0)
            return null;

        // last page empty case
        if (cursor >= totalFollowers)
            return new UserAttentions(uid, new long[0], totalFollowers);

        UserAttentions att = null;

        // 2, access memcached server
        if (cursor + count < Constants.MAX_FRIEND_CACHE_SIZE) {
            att = doGetFollowersInLeveledMemcached(followersMemCache,
                    StorageAble.getCacheKey(uid, StorageAble.Type.graph_followers_list));
            // The cached list is used only when the whole page lies strictly inside its stored
            // count, so fetchlen equals count here. For example, cursor 10, count 20 and 100
            // cached ids copies positions 10 to 29. The copy relies on the cached array holding at
            // least getCount() ids.
            if (att != null && cursor + count < att.getCount()) {
                int fetchlen = (cursor + count > att.getCount() ? (att.getCount() - cursor) : count);
                long[] ats = new long[fetchlen];
                System.arraycopy(att.getAttentions(), cursor, ats, 0, fetchlen);
                att.setAttentions(ats);
                // The reported total comes from the counter, not from the cached list.
                att.setCount(totalFollowers);
                return att;
            }
        }

        // 3, hbase data
        UserAttentions ua = fansHBaseService.getFans(uid, cursor, count);
        if (ua == null) {
            return null;
        } else {
            att = new UserAttentions(uid, ua.getAttentions(), totalFollowers);
            return att;
        }
    }

    /**
     * Returns null when the cache or key is missing or memcached has no entry; otherwise it parses
     * the stored bytes.
     */
    private UserAttentions doGetFollowersInLeveledMemcached(CacheAble<byte[]> memcached, String key) {
        if (null != memcached && null != key) {
            byte[] data = memcached.get(key);
            UserAttentions followers = null;
            if (data != null) {
                followers = FriendshipsUtil.parseFollowersFromBytes(data);
            }
            return followers;
        }
        return null;
    }

    /**
     * @return the aggregateCounterService
     */
    public AggregateCounterService getAggregateCounterService() {
        return this.aggregateCounterService;
    }

    /**
     * @param aggregateCounterService the aggregateCounterService to set
     */
    public void setAggregateCounterService(AggregateCounterService aggregateCounterService) {
        this.aggregateCounterService = aggregateCounterService;
    }

    /**
     * @param followersMemCache
     */
    public void setFollowersMemCache(CacheAble<byte[]> followersMemCache) {
        this.followersMemCache = GenericUtil.checkNotNull(followersMemCache);
    }

    /**
     * @param fansHBaseService the fansHBaseService to set
     */
    public void setFansHBaseService(FansHBaseService fansHBaseService) {
        this.fansHBaseService = fansHBaseService;
    }

    @Override
    public long getLimitFollowAddtime(long uid, int limit) {
        return getLimitFollowAddtimeFromHbase(uid, limit);
    }

    @Override
    public UserAttentions getFollowersByTimes(long id, long startTime, long endTime) {
        // The scan is capped at 5000 results.
        return getFollowersByTimesFromHbase(id, startTime, endTime, 5000);
    }

    @Override
    public UserAttentions getFirstFollower(long id) {
        return getFirstFollowerFromHbase(id);
    }

    @Override
    public UserAttentions getFollowBetweenAddtimes(long uid, long newTime, long oldTime, int count) {
        // An empty or reversed window returns an empty result with null attentions instead of
        // scanning. The scan size is capped at 10000.
        if (newTime <= oldTime) {
            return new UserAttentions(uid, null, 0, 0L);
        }
        return getFollowersByTimesFromHbase(uid, newTime, oldTime, Math.min(count, 10000));
    }

    /**
     * The followers added at addtime or earlier, newest first: the scan starts at addtime and has
     * no upper bound.
     */
    @Deprecated
    @Override
    public UserAttentions getFollowersByAddtime(long sid, long addtime, int count) {
        byte[] low = HbaseUtil.getByte(Long.MAX_VALUE - addtime, 0L);
        return fansHBaseService.getFansBetweenKeys(sid, low, null, 0, count);
    }

    public long getLimitFollowAddtimeFromHbase(long uid, int limit) {
        // Reads one fan at offset limit - 1, that is the limit-th entry of the fans list, and
        // returns its add time; for example, limit 1 reads offset 0. Returns 0 when HBase has no
        // entry there.
        UserAttentions ua = fansHBaseService.getFans(uid, limit - 1, 1);
        return (ua != null && !ArrayUtils.isEmpty(ua.getAttentions())) ? ua.getAddTimes()[0] : 0;
    }

    private UserAttentions getFollowersByTimesFromHbase(long id, long newTime, long oldTime, int count) {
        // Keys hold Long.MAX_VALUE minus the add time, so the newer bound gives the lower key. For
        // example, newTime 2000 and oldTime 1000 give low = MAX - 2000, below high = MAX - 1000.
        byte[] low = HbaseUtil.getByte(Long.MAX_VALUE - newTime, 0L);
        byte[] high = HbaseUtil.getByte(Long.MAX_VALUE - oldTime, 0L);
        return fansHBaseService.getFansBetweenKeys(id, low, high,
                0, count);
    }

    @Deprecated
    public UserAttentions getFirstFollowerFromHbase(long id) {
        long addTime = 0;

        try {
            // The follower count is used as the limit, so the read lands on the last position of
            // the fans list. Any exception from the counter or HBase leaves the add time at 0.
            int fansNum = getFollowersCount(id);
            addTime = getLimitFollowAddtimeFromHbase(id, fansNum);
        } catch (Exception e) {
            ApiLogger.error("getFirstFollower error ,uid=" + id, e);
        }
        // The result carries a single add time and no ids.
        UserAttentions ua = new UserAttentions();
        ua.setAddTimes(new long[] { addTime });
        return ua;
    }

}
