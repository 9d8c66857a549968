/*
 * Reads and updates counters for statuses, users, groups, pages and attitudes by turning each id
 * and counter kind into a cache key and calling get, getMulti, incr, decr, set or delete on one of
 * several injected storage objects. Repost and comment counts of statuses whose id is below a
 * since ID stored in statusCounter are served by counterExtService instead. Status count writes
 * always call counterExtService first, and its exceptions are logged and swallowed, so the
 * statusCounter update still runs. Batch reads build one key per id, fetch all keys in a single
 * getMulti, and turn each returned key back into an id with StorageAble.getSqlKey; the page and
 * frozen-follower batches keep the cache key as the map key instead. Storage fields are filled
 * through setters before use, and setApiGroupCounter also fills apiCloseFriendCounter, so a later
 * setApiCloseFriendCounter call replaces it.
 */
package cn.galvevio.api.data.service.impl;

import static cn.galvevio.api.data.storage.StorageAble.getCacheKey;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.model.CounterType;
import cn.galvevio.api.data.service.CounterExtService;
import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.data.service.UserExtInfoService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageAble.Type;
import cn.galvevio.api.data.storage.redis.StatusCounterRedisStorage;
import cn.galvevio.api.data.storage.redis.UserCounterRedisStorage;
import cn.galvevio.api.data.utils.CounterFixHelper;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Each counter kind pairs a storage field with a key suffix, and one storage holds many kinds:
 * apiUserCounter alone keeps status, favourite, bi-follower, comment, mention, repost,
 * attention-secret and frozen-follower counts under different suffixes. Read methods substitute a
 * default value for absent entries, but whether zero or negative values are also replaced differs
 * from method to method, so check each one before relying on a lower bound.
 */
public class CounterServiceImpl implements CounterService {

    /**
     * Shared by every instance because it is static; the multi-user batch reads call start at
     * their top and end just before returning, so each call of those methods is timed as one unit.
     */
    public static final UseTimeStasticsMonitor dbCounterMonitor = new UseTimeStasticsMonitor(
            "dbCounterMonitor");
    /**
     * Registered once when the class loads, open by default. While it is closed, getUserCounters,
     * getMultiUserCounts and getMultiUserCounters1 report the default page-following count and
     * never read pageAttentionCounter.
     */
    private static Switcher pageCounterSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("page.counter.switcher", true);

    /**
     * Created eagerly so the increment methods can call it even when no helper is injected;
     * setCounterFixHelper replaces this instance.
     */
    private CounterFixHelper counterFixHelper = new CounterFixHelper();

    public void setApiUserCounter(UserCounterRedisStorage<Integer> counter) {
        this.apiUserCounter = counter;
    }

    public void setStatusCounter(StatusCounterRedisStorage<Integer> counter) {
        this.statusCounter = counter;
    }

    public void setUserExtInfoService(UserExtInfoService userExtInfoService) {
        this.userExtInfoService = userExtInfoService;
    }

    /**
     * The same storage object becomes both the group counter and the close-friend counter. Group
     * like, group member, common-comment and the routed generic CounterType counts then share
     * storage with the close-friend counts unless setApiCloseFriendCounter is called afterwards.
     */
    public void setApiGroupCounter(UserCounterRedisStorage<Integer> apiGroupCounter) {
        this.apiGroupCounter = apiGroupCounter;
        this.apiCloseFriendCounter = apiGroupCounter;
    }

    public void setApiGroupMemberReverseCounter(
            UserCounterRedisStorage<Integer> apiGroupMemberReverseCounter) {
        this.apiGroupMemberReverseCounter = apiGroupMemberReverseCounter;
    }

    /**
     * Replaces the close-friend storage set by setApiGroupCounter, so the order of these two
     * setter calls decides which storage the close-friend methods use.
     */
    public void setApiCloseFriendCounter(
            UserCounterRedisStorage<Integer> apiCloseFriendCounter) {
        this.apiCloseFriendCounter = apiCloseFriendCounter;
    }

    public CounterFixHelper getCounterFixHelper() {
        return counterFixHelper;
    }

    public void setCounterFixHelper(CounterFixHelper counterFixHelper) {
        this.counterFixHelper = counterFixHelper;
    }

    public void setApiMainsiteUserCounter(
            UserCounterRedisStorage<Integer> apiMainsiteUserCounter) {
        this.apiMainsiteUserCounter = apiMainsiteUserCounter;
    }

    public void setMicroContactsTaskCounter(
            UserCounterRedisStorage<Integer> microContactsTaskCounter) {
        this.microContactsTaskCounter = microContactsTaskCounter;
    }

    public void setPageAttentionCounter(
            final UserCounterRedisStorage<Integer> pageAttentionCounter) {
        this.pageAttentionCounter = pageAttentionCounter;
    }

    /**
     * Holds per-user counts under many suffixes: API status, favourites, bi-followers, comments by
     * and to the user, mentions, reposts, attention secrets, frozen followers, and the CounterType
     * kinds routed here by getCounterStorage.
     */
    private UserCounterRedisStorage<Integer> apiUserCounter;
    
    private UserCounterRedisStorage<Integer> apiGroupCounter;
    private UserCounterRedisStorage<Integer> apiGroupMemberReverseCounter;
    private UserCounterRedisStorage<Integer> apiCloseFriendCounter;
    /**
     * Holds the status, following and follower counts that getStatusCounter, getFollowersCounter,
     * getFollowingsCounter and the multi-user batch reads return.
     */
    private UserCounterRedisStorage<Integer> apiMainsiteUserCounter;
    /**
     * Upper bound applied only in getMultiUserCounts and getMultiUserCounters1, to the following
     * and page-following counts; a stored following count of 4200 is reported there as 3000, while
     * the single-user getters return it unchanged.
     */
    private static final int ATTENTION_MAX = 3000;

    /**
     * Holds repost and comment counts keyed per status id, plus the since ID that decides which
     * statuses are served by counterExtService.
     */
    private StatusCounterRedisStorage<Integer> statusCounter;
    
    private UserExtInfoService userExtInfoService;

    /**
     * Holds attitude-to-me counts, their order-by-status variants, the comment and object attitude
     * counts under the extra suffixes, and seven CounterType kinds routed by getCounterStorage.
     */
    private UserCounterRedisStorage<Integer> attitudeToMeCounter;
    /**
     * The status-attitude methods check this for null and return 0, an empty map or false when it
     * was never set.
     */
    private UserCounterRedisStorage<Integer> attitudeStatusCounterServer;
    private UserCounterRedisStorage<Integer> microContactsTaskCounter;
    /**
     * Serves repost and comment counts of statuses below the since ID, and also receives every
     * status repost and comment write regardless of the since ID.
     */
    private CounterExtService counterExtService;
    /**
     * Holds page attention, page fan and page status counts, each under its own suffix.
     */
    private UserCounterRedisStorage<Integer> pageAttentionCounter;

    /**
     * User id whose follower count getFollowersCounter, getApiFollowersCounter and
     * getMultiUserCountersFromIT report as 0, and which getApiFollowersCounters leaves out of its
     * result.
     */
    private static final long ADJUST_UID = 2635463635L;

    /**
     * Returns the since ID that splits statuses between statusCounter and counterExtService. When
     * storage holds none, the fixed fallback threshold is used; when one is present, storage is
     * read twice, once for the null test and once for the value.
     */
    @Override
    public Long getStatusCounterSinceID() {
        return statusCounter.getSinceID() == null ? 3000000000000000L
                : statusCounter.getSinceID();
    }

    @Override
    public boolean setStatusCounterSinceID(long sinceId) {
        return statusCounter.setSinceID(sinceId);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Old statuses take their count from counterExtService unchanged; for the rest, an absent or
     * negative stored value becomes the default, so a caller never sees a negative repost count
     * here.
     */
    @Override
    public Integer getRTCounter(long id) {
        if (isSmallSinceID(id)) {
            return counterExtService.getStatusRTCounter(id);
        }
        Integer result = statusCounter.get(getCacheKey(id,
                Type.counter_status_rt));
        return (result == null || result < 0) ? statusCounterDefaultValue
                : result;
    }

    /**
     * The counterExtService update comes first and any exception from it is only logged, so a
     * failure there never stops the statusCounter increment below.
     */
    @Override
    public Integer incrRTCounter(long id) {
        try {
            counterExtService.incrRTCounter(id);
        }
        catch (Exception e) {
            ApiLogger.error("counterService incrRTCounter error, id=" + id, e);
        }

        // For an old status the default is returned and the ext service's own result is not used,
        // so callers cannot read the new count from this return value.
        if (isSmallSinceID(id)) {
            return statusCounterDefaultValue;
        }
        // The post-increment value from storage is what the fix helper receives and what the
        // caller gets back.
        Integer result = statusCounter.incr(getCacheKey(id,
                Type.counter_status_rt));
        counterFixHelper.fixStatusCounter(id, result);
        return result;
    }

    /**
     * Same order as incrRTCounter, but no fix helper call is made and the decremented value is
     * returned as storage gives it, negative values included.
     */
    @Override
    public Integer decrRTCounter(long id) {
        try {
            counterExtService.decrRTCounter(id);
        }
        catch (Exception e) {
            ApiLogger.error("counterService decrRTCounter error, id=" + id, e);
        }

        if (isSmallSinceID(id)) {
            return statusCounterDefaultValue;
        }
        return statusCounter
                .decr(getCacheKey(id, Type.counter_status_rt));
    }

    /**
     * Unlike incr and decr, this write reaches statusCounter even for statuses below the since ID.
     * The return value reflects only that write, not the ext service call.
     */
    @Override
    public boolean setRTCounter(long id, int value) {
        try {
            counterExtService.setRTCounter(id, value);
        }
        catch (Exception e) {
            ApiLogger.error("counterService setRTCounter error, id=" + id
                    + ",value=" + value, e);
        }

        boolean result = statusCounter.set(getCacheKey(id,
                Type.counter_status_rt), value);
        return result;
    }

    /**
     * Splits ids by since ID, reads the newer ones from statusCounter in one batch, then lays the
     * ext service's values over the same map. For example, ids {5, 9} with since ID 7 read 9 from
     * storage and 5 from counterExtService; if counterExtService returns null, id 5 is simply
     * absent.
     */
    @Override
    public Map<Long, Integer> getRTCounters(long[] ids) {
        long[][] splitedIds = splitIds(ids);

        // The returned map is mutable, so the old-status values can be put straight into it.
        Map<Long, Integer> result = getRTCountersFromRedis(splitedIds[0]);

        if (splitedIds[1].length > 0) {
            Map<Long, Integer> old = counterExtService
                    .getStatusRTCounters(splitedIds[1]);

            if (old != null) {
                for (Long id : old.keySet()) {
                    result.put(id, old.get(id));
                }
            }
        }
        return result;
    }

    /**
     * Public batch read of repost counts from statusCounter alone, with no since ID check. An
     * absent value becomes the default and a negative value becomes 0, whereas the single
     * getRTCounter maps a negative value to the default.
     */
    public Map<Long, Integer> getRTCountersFromRedis(long[] ids) {
        ArrayList<String> cachekeys = new ArrayList<String>(ids.length);
        for (long id : ids) {
            cachekeys.add(getCacheKey(id, Type.counter_status_rt));
        }
        Map<String, Integer> ret = statusCounter
                .getMulti(cachekeys.toArray(new String[ids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();

        // Which ids appear depends on the keys getMulti returns: an id whose key is not in the
        // result map is missing from the output rather than defaulted.
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null ? statusCounterDefaultValue : counter > 0 ? counter : 0);
        }

        return result;
    }

    /**
     * A negative stored value gives the default through the first test; the following
     * positive-or-zero branch can only see values of 0 or more, so it passes them through
     * unchanged.
     */
    @Override
    public Integer getCommentCounter(long id) {
        if (isSmallSinceID(id)) {
            return counterExtService.getStatusCommentCounter(id);
        }
        Integer result = statusCounter.get(getCacheKey(id,
                Type.counter_status_comment));
        return result == null || result < 0 ? statusCounterDefaultValue
                : result > 0 ? result : 0;
    }

    /**
     * Same write order as incrRTCounter: the ext service first with logged failures, then the
     * statusCounter increment for new statuses only, with the new value passed to the fix helper.
     */
    @Override
    public Integer incrCommentCounter(long id) {
        try {
            counterExtService.incrCommentCounter(id);
        }
        catch (Exception e) {
            ApiLogger.error("counterService incrCommentCounter error, id="
                    + id, e);
        }

        if (isSmallSinceID(id)) {
            return statusCounterDefaultValue;
        }
        Integer result = statusCounter.incr(getCacheKey(id,
                Type.counter_status_comment));
        counterFixHelper.fixStatusCounter(id, result);
        return result;
    }

    /**
     * The decremented comment count is returned unclamped; statuses below the since ID get the
     * default without touching statusCounter.
     */
    @Override
    public Integer decrCommentCounter(long id) {
        try {
            counterExtService.decrCommentCounter(id);
        }
        catch (Exception e) {
            ApiLogger.error("counterService decrCommentCounter error, id=" + id
                    , e);
        }

        if (isSmallSinceID(id)) {
            return statusCounterDefaultValue;
        }
        Integer result = statusCounter
                .decr(getCacheKey(id, Type.counter_status_comment));
        return result;
    }

    /**
     * Writes statusCounter for every id, as setRTCounter does, after a best-effort ext service
     * call.
     */
    @Override
    public boolean setCommentCounter(long id, int value) {
        try {
            counterExtService.setCommentCounter(id, value);
        }
        catch (Exception e) {
            ApiLogger.error("counterService setCommentCounter error, id=" + id
                    + ",value=" + value, e);
        }

        boolean result = statusCounter.set(getCacheKey(id,
                Type.counter_status_comment), value);
        return result;
    }

    /**
     * Same split-and-merge as getRTCounters, using comment keys; the ext service's values override
     * any storage entry for the same id.
     */
    @Override
    public Map<Long, Integer> getCommentCounters(long[] ids) {
        long[][] splitedIds = splitIds(ids);
        Map<Long, Integer> result = getCommentCountersFromRedis(splitedIds[0]);

        if (splitedIds[1].length > 0) {
            Map<Long, Integer> old = counterExtService
                    .getStatusCommentCounters(splitedIds[1]);

            if (old != null) {
                for (Long id : old.keySet()) {
                    result.put(id, old.get(id));
                }
            }
        }
        return result;
    }

    /**
     * Batch comment read from statusCounter only: an absent value becomes the default and a
     * negative value becomes 0.
     */
    public Map<Long, Integer> getCommentCountersFromRedis(long[] ids) {
        ArrayList<String> cachekeys = new ArrayList<String>(ids.length);
        for (long id : ids) {
            cachekeys.add(getCacheKey(id, Type.counter_status_comment));
        }
        Map<String, Integer> ret = statusCounter
                .getMulti(cachekeys.toArray(new String[ids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();

        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null ? statusCounterDefaultValue : counter > 0 ? counter : 0);
        }

        return result;
    }

    /**
     * Old statuses get the ext service list as is; newer ones make two separate storage reads and
     * return the list [repost, comment].
     */
    @Override
    public List<Integer> getRTCommentCounter(long id) {
        if (isSmallSinceID(id)){
            return counterExtService.getStatusRTCommentCounter(id);
        }

        Integer rt = getRTCounter(id);
        Integer cmt = getCommentCounter(id);

        return Arrays.asList(rt, cmt);
    }

    /**
     * Index 0 is written as the repost count and index 1 as the comment count, so the list needs
     * at least two elements. Returns true whatever the two writes report.
     */
    @Override
    public boolean setRTCommentCounter(long id, List<Integer> counter) {
        setRTCounter(id, counter.get(0));
        setCommentCounter(id, counter.get(1));

        return true;
    }

    /**
     * Newer statuses come from one combined getMulti in getRTCommentCounters1, and old ones come
     * from the ext service; the latter replace same-id entries.
     */
    @Override
    public Map<Long, List<Integer>> getRTCommentCounters(long[] ids) {
        long[][] splitedIds = splitIds(ids);

        Map<Long, List<Integer>> result = getRTCommentCounters1(splitedIds[0]);

        if (splitedIds[1].length > 0) {
            Map<Long, List<Integer>> old = counterExtService
                    .getStatusRTCommentCounters(splitedIds[1]);

            if (old != null) {
                for (Long id : old.keySet()) {
                    result.put(id, old.get(id));
                }
            }
        }

        return result;
    }

    @Override
    @Deprecated
    public Map<Long, List<Integer>> getRTCommentCountersFromIT(long[] ids) {
        Map<Long, List<Integer>> result = new HashMap<Long, List<Integer>>();

        return result;
    }

    /**
     * Sorts each id into result[0] (read from statusCounter) or result[1] (sent to
     * counterExtService). An id goes to the second array when it is below the since ID or when
     * UuidHelper does not accept it; with since ID 1000, id 500 always lands in result[1], and id
     * 2000 lands in result[0] only if it also passes the id check.
     */
    private long[][] splitIds(long[] ids) {
        long[][] result = new long[2][];
        
        ArrayList<Long> biggers = new ArrayList<Long>();
        ArrayList<Long> smaller = new ArrayList<Long>();
        
        for (long id : ids){
            if (isSmallSinceID(id) || !UuidHelper.isValidId(id)){
                smaller.add(id);
            }
            else {
                biggers.add(id);
            }
        }
        
        result[0] = ApiUtil.toLongArr(biggers);
        result[1] = ApiUtil.toLongArr(smaller);
        
        return result;
    }

    /**
     * Reads the since ID from storage on every call and bumps a statistics counter for each old
     * id, so splitting n ids costs n since-ID reads.
     */
    private boolean isSmallSinceID(long id) {
        boolean result = id < getStatusCounterSinceID();
        if (result) {
            StatLog.inc("statusCounter.isSmallSinceID");
        }
        return result;
    }

    /**
     * Fetches comment and repost keys for all ids in one getMulti of 2n keys, then builds each
     * list as [repost, comment], the reverse of the key order. Stored values are placed as
     * returned, so an absent key puts null into the list, and no since ID check is made here.
     */
    public Map<Long, List<Integer>> getRTCommentCounters1(long[] ids) {
        ArrayList<String> cachekeys = new ArrayList<String>(ids.length * 2);
        for (long id : ids) {
            cachekeys.add(getCacheKey(id, Type.counter_status_comment));
            cachekeys.add(getCacheKey(id, Type.counter_status_rt));
        }
        Map<String, Integer> ret = statusCounter.getMulti(cachekeys
                .toArray(new String[ids.length * 2]));
        Map<Long, List<Integer>> result = new HashMap<Long, List<Integer>>();

        Integer commentCount;
        Integer rtCount;

        for (long id : ids) {
            commentCount = ret.get(getCacheKey(id, Type.counter_status_comment));
            rtCount = ret.get(getCacheKey(id, Type.counter_status_rt));
            result.put(id, Arrays.asList(rtCount, commentCount));
        }

        return result;
    }

    /**
     * Builds the same [repost, comment] pairs from the two split batch reads; an id missing from
     * either map gets null in that slot.
     */
    public Map<Long, List<Integer>> getRTCommentCounters2(long[] ids) {
        Map<Long, Integer> rt = getRTCounters(ids);
        Map<Long, Integer> cmt = getCommentCounters(ids);

        Map<Long, List<Integer>> result = new HashMap<Long, List<Integer>>();

        for (long id : ids) {
            result.put(id, Arrays.asList(rt.get(id), cmt.get(id)));
        }

        return result;
    }

    /**
     * Status count comes from the status key in apiMainsiteUserCounter, not from the API status
     * key in apiUserCounter.
     */
    @Override
    public Integer getStatusCounter(long uid) {
        return getApiStatusCounterWithoutSourceLimit(uid);

    }

    /**
     * Performs no write and always returns the default; callers that need the stored count changed
     * use incrApiStatusCounterWithoutSourceLimit.
     */
    @Override
    public Integer incrStatusCounter(long uid) {
        return userCounterDefaultValue;
    }

    @Override
    public Map<Long, Integer> getStatusCounters(long[] uids) {
        return getApiStatusCountersWithoutSourceLimit(uids);
    }

    /**
     * Reads the API status key, which is separate from the status key that getStatusCounter uses;
     * absent or negative values give the default.
     */
    @Override
    public Integer getApiStatusCounter(long uid) {
        Integer result = apiUserCounter.get(getCacheKey(uid, Type.counter_user_apistatus));
        return result == null || result < 0 ? userCounterDefaultValue : result;
    }

    /**
     * The incremented value is passed to the fix helper before being returned.
     */
    @Override
    public Integer incrApiStatusCounter(long uid) {
        Integer result = apiUserCounter.incr(getCacheKey(uid, Type.counter_user_apistatus));
        counterFixHelper.fixUserCounter(uid, result);
        return result;
    }

    @Override
    public boolean setApiStatusCounter(long uid, int count) {
        return apiUserCounter.set(getCacheKey(uid, Type.counter_user_apistatus), count);
    }

    @Override
    public Integer decrApiStatusCounter(long uid) {
        return apiUserCounter.decr(getCacheKey(uid, Type.counter_user_apistatus));
    }

    /**
     * Absent values become the default, but negative stored values are returned as they are,
     * unlike the single getApiStatusCounter.
     */
    @Override
    public Map<Long, Integer> getApiStatusCounters(long[] uids) {
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long id : uids) {
            cachekeys.add(getCacheKey(id, Type.counter_user_apistatus));
        }
        Map<String, Integer> ret = apiUserCounter.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null ? userCounterDefaultValue : counter);
        }
        return result;
    }

    /**
     * Favourite count from apiUserCounter; absent or negative values give the default.
     */
    @Override
    public Integer getUserFavCounter(long uid) {
        Integer result = apiUserCounter.get(getCacheKey(uid, Type.counter_user_fav));
        return result == null || result < 0 ? userCounterDefaultValue : result;
    }

    @Override
    public Integer incrUserFavCounter(long uid) {
        // Increments the favourite key and hands the new value to the fix helper, as the other
        // user-counter increments do.
        Integer result = apiUserCounter.incr(getCacheKey(uid, Type.counter_user_fav));
        counterFixHelper.fixUserCounter(uid, result);
        return result;
    }

    @Override
    public Integer decrUserFavCounter(long uid) {
        return apiUserCounter.decr(getCacheKey(uid, Type.counter_user_fav));
    }

    @Override
    public boolean setUserFavCounter(long uid, int count) {
        return apiUserCounter.set(getCacheKey(uid, Type.counter_user_fav), count);
    }

    /**
     * Batch favourite read; absent values get the default and negative ones pass through.
     */
    @Override
    public Map<Long, Integer> getUserFavCounters(long[] uids) {
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long id : uids) {
            cachekeys.add(getCacheKey(id, Type.counter_user_fav));
        }
        Map<String, Integer> ret = apiUserCounter.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null ? userCounterDefaultValue : counter);
        }
        return result;
    }

    /**
     * Apart from the fixed user, delegates to the mainsite follower read, which repeats the same
     * check.
     */
    @Override
    public Integer getFollowersCounter(long uid) {
        // 该用户的粉丝数固定返回0
        if (uid == ADJUST_UID) {
            return new Integer(0);
        }
        return getApiFollowersCounter(uid);
    }

    /**
     * No write is made; the default is always returned. Follower counts change through
     * incrApiFollowersCounter.
     */
    @Override
    public Integer incrFollowersCounter(long uid) {
        return userCounterDefaultValue;
    }

    @Override
    public Map<Long, Integer> getFollowersCounters(long[] uids) {
        return getApiFollowersCounters(uids);
    }

    /**
     * Following count comes straight from the mainsite storage through getApiFollowingsCounter.
     */
    @Override
    public Integer getFollowingsCounter(long uid) {
        return getApiFollowingsCounter(uid);
    }

    /**
     * No write is made; the default is always returned. Following counts change through
     * incrApiFollowingsCounter.
     */
    @Override
    public Integer incrFollowingsCounter(long uid) {
        return userCounterDefaultValue;
    }

    @Override
    public Map<Long, Integer> getFollowingsCounters(long[] uids) {
        return getApiFollowingsCounters(uids);
    }

    /**
     * 获取单条用户的粉丝数缓存(mainsite).
     *
     * @param uid 单个用户ID
     * @return 单条用户的粉丝数缓存
     */
    @Override
    public Integer getApiFollowersCounter(long uid) {
        // 该用户的粉丝数固定返回0
        if (uid == ADJUST_UID) {
            return new Integer(0);
        }
        // Absent or negative follower counts give the default; no fix helper is involved on this
        // storage.
        Integer result = apiMainsiteUserCounter.get(getCacheKey(uid, Type.counter_user_follower));
        return result == null || result < 0 ? userCounterDefaultValue : result;
    }

    /**
     * Unlike the API status and favourite increments, no fix helper call follows this increment.
     */
    @Override
    public Integer incrApiFollowersCounter(long uid) {
        return apiMainsiteUserCounter.incr(getCacheKey(uid, Type.counter_user_follower));
    }

    @Override
    public boolean setApiFollowersCounter(long uid, int count) {
        return apiMainsiteUserCounter.set(getCacheKey(uid, Type.counter_user_follower), count);
    }

    @Override
    public Integer decrApiFollowersCounter(long uid) {
        return apiMainsiteUserCounter.decr(getCacheKey(uid, Type.counter_user_follower));
    }

    /**
     * 获取多条用户的粉丝数缓存(mainsite).
     *
     * @param uids 用户ID数组
     * @return 多条用户的粉丝数缓存
     */
    @Override
    public Map<Long, Integer> getApiFollowersCounters(long[] uids) {
        // Reads only follower keys from apiMainsiteUserCounter. The fixed user's id contributes no
        // key, so it is absent from the result, and every returned value is stored as getMulti
        // gives it, without default substitution.
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        ArrayList<String> correctcachekeys = new ArrayList<String>(uids.length);
        for (long id : uids) {

            // 跳过粉丝数固定为0的用户
            if (id != ADJUST_UID) {
                cachekeys.add(getCacheKey(id, Type.counter_user_api_follower));
                correctcachekeys.add(getCacheKey(id, Type.counter_user_follower));
            }

        }
        Map<String, Integer> ret = apiMainsiteUserCounter.getMulti(correctcachekeys
                .toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer value = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), value);
        }
        return result;
    }

    /**
     * 获取单条用户的关注数缓存(mainsite).
     *
     * @param uid 单个用户ID
     * @return 单条用户的关注数缓存
     */
    @Override
    public Integer getApiFollowingsCounter(long uid) {
        // Absent or negative following counts give the default.
        Integer result = apiMainsiteUserCounter.get(getCacheKey(uid, Type.counter_user_following));
        return result == null || result < 0 ? userCounterDefaultValue : result;
    }

    @Override
    public Integer incrApiFollowingsCounter(long uid) {
        Integer result = apiMainsiteUserCounter.incr(getCacheKey(uid, Type.counter_user_following));
        return result;
    }

    @Override
    public boolean setApiFollowingsCounter(long uid, int count) {
        return apiMainsiteUserCounter.set(getCacheKey(uid, Type.counter_user_following), count);
    }

    @Override
    public Integer decrApiFollowingsCounter(long uid) {
        return apiMainsiteUserCounter.decr(getCacheKey(uid, Type.counter_user_following));
    }

    /**
     * 获取多条用户的关注数缓存(mainsite).
     *
     * @param uids 用户ID数组
     * @return 多条用户的关注数缓存
     */
    @Override
    public Map<Long, Integer> getApiFollowingsCounters(long[] uids) {
        // One following key per uid, read in a single getMulti; absent values get the default,
        // negative ones pass through.
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long id : uids) {
            cachekeys.add(getCacheKey(id, Type.counter_user_following));
        }
        Map<String, Integer> ret = apiMainsiteUserCounter.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null ? userCounterDefaultValue : counter);
        }
        return result;
    }

    /**
     * Bi-follower count lives in apiUserCounter, not in the mainsite storage that holds followers
     * and followings.
     */
    @Override
    public Integer getBiFollowersCounter(long uid) {
        Integer result = apiUserCounter.get(getCacheKey(uid, Type.counter_user_bifollower));
        return result == null || result < 0 ? userCounterDefaultValue : result;
    }

    @Override
    public Integer incrBiFollowersCounter(long uid) {
        Integer result = apiUserCounter.incr(getCacheKey(uid, Type.counter_user_bifollower));
        return result;
    }

    @Override
    public Integer decrBiFollowersCounter(long uid) {
        return apiUserCounter.decr(getCacheKey(uid, Type.counter_user_bifollower));
    }

    @Override
    public boolean setBiFollowersCounter(long uid, int value) {
        return apiUserCounter.set(getCacheKey(uid, Type.counter_user_bifollower), value);
    }

    /**
     * Batch bi-follower read: absent values get the default and negative values are kept.
     */
    @Override
    public Map<Long, Integer> getBiFollowersCounters(long[] uids) {
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long id : uids) {
            cachekeys.add(getCacheKey(id, Type.counter_user_bifollower));
        }
        Map<String, Integer> ret = apiUserCounter.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null ? userCounterDefaultValue : counter);
        }
        return result;
    }

    /**
     * Makes five or six separate storage reads and returns a fixed-order list: status, follower,
     * following, bi-follower, favourite, page-following. Callers index into this list, so the
     * order must not change.
     */
    @Override
    public List<Integer> getUserCounters(long uid) {
        Integer statusCount = getStatusCounter(uid);
        Integer followerCount = getFollowersCounter(uid);
        Integer followingCount = getFollowingsCounter(uid);
        // The page-following read is skipped entirely while the switcher is closed.
        Integer pageFollowingCount =
                pageCounterSwitcher.isOpen() ? getPageAttentionCount(uid) : userCounterDefaultValue;
        Integer biFollowerCount = getBiFollowersCounter(uid);
        Integer userFavCount = getUserFavCounter(uid);

        return Arrays.asList(statusCount, followerCount, followingCount, biFollowerCount,
                userFavCount, pageFollowingCount);
    }

    /**
     * The public batch entry point uses the single-getMulti path of getMultiUserCounters1 rather
     * than getMultiUserCounters2.
     */
    @Override
    public Map<Long, List<Integer>> getMultiUserCounters(long[] uids) {
    	return getMultiUserCounters1(uids);
    }

    /**
     * Returns four values per uid in this order: status, follower, following, page-following.
     * Status, follower and following come from one getMulti on the mainsite storage;
     * page-following comes from a second batch when the switcher is open.
     */
    @Override
    public Map<Long, List<Integer>> getMultiUserCounts(long[] uids) {
        LinkedList<Long> stamps = dbCounterMonitor.start(null, false);

        ArrayList<String> mainsiteCachekeys = getMainSiteKeys(uids);

        Map<String, Integer> mainsiteUserRet = new HashMap<String, Integer>();
        Map<String, Integer> pageAttRet = new HashMap<String, Integer>();
        // When the mainsite storage is not set or uids is empty, both maps stay empty and every
        // uid below gets default counts.
        if (apiMainsiteUserCounter != null && mainsiteCachekeys.size() > 0) {
            mainsiteUserRet = apiMainsiteUserCounter.getMulti(mainsiteCachekeys.toArray(new String[0]));
            pageAttRet = pageCounterSwitcher.isOpen() ?
                    getMultiPageAttentionCount(uids) : new HashMap<String, Integer>();
        }

        Map<Long, List<Integer>> result = new HashMap<Long, List<Integer>>();
        for (long uid : uids) {
            List<Integer> userCounts = new ArrayList<Integer>();

            int statusCount = getStatusCount(uid, mainsiteUserRet);
            int followerCount = getFollowerCount(uid, mainsiteUserRet);
            int followingCount = getFollowingCount(uid, mainsiteUserRet);
            int pageFollowingCount = getPageFollowingCount(uid, pageAttRet);

            // Following and page-following are capped at ATTENTION_MAX; status and follower counts
            // are never capped.
            followingCount = (followingCount > ATTENTION_MAX) ? ATTENTION_MAX : followingCount;
            pageFollowingCount = pageFollowingCount > ATTENTION_MAX ? ATTENTION_MAX : pageFollowingCount;

            userCounts.add(statusCount);
            userCounts.add(followerCount);
            userCounts.add(followingCount);
            userCounts.add(pageFollowingCount);

            result.put(uid, userCounts);
        }

        dbCounterMonitor.end(stamps, null, false, false, 200);
        return result;
    }

    /**
     * Reads status and favourite counts, and follower and following counts, from
     * userExtInfoService in two batch calls. Returns an empty map when that service is unset or
     * uids is empty.
     */
    @Override
    public Map<Long, List<Integer>> getMultiUserCountersFromIT(long[] uids) {
        Map<Long, List<Integer>> result = new HashMap<Long, List<Integer>>();

        if (userExtInfoService != null && uids.length > 0) {
            Map<Long, int[]> statusFavCounts = userExtInfoService.getStatusAndFavoriteCountBatch(uids);
            Map<Long, int[]> attFolCounts = userExtInfoService.getFriendsAndFollowersCountBatch(uids);

            for (long uid : uids) {
                int[] sfcounts = statusFavCounts.get(uid);
                int[] facounts = attFolCounts.get(uid);

                // The code takes index 0 of the first array as the status count and index 1 as the
                // favourite count, index 0 of the second array as the follower count and index 1
                // as the following count; a uid missing from a batch gets 0 for both of that
                // batch's values.
                Integer statusCount = sfcounts == null ? 0 : sfcounts[0];
                Integer userFavCount = sfcounts == null ? 0 : sfcounts[1];
                Integer followerCount = facounts == null ? 0 : facounts[0];
                Integer followingCount = facounts == null ? 0 : facounts[1];
                // Bi-follower count is always 0 here, so each list has five entries in the order
                // status, follower, following, bi-follower, favourite.
                Integer biFollowerCount = 0;

                // 该用户的粉丝数固定返回0
                if (uid == ADJUST_UID) {
                    result.put(uid, Arrays.asList(statusCount, 0, followingCount,
                            biFollowerCount, userFavCount));
                }
                else {
                    List<Integer> countsList =
                            Arrays.asList(statusCount, followerCount, followingCount,
                                    biFollowerCount, userFavCount);
                    result.put(uid, countsList);
                }
            }
        }

        return result;
    }

    /**
     * Returns nine values per uid in this order: status, follower, following, bi-follower,
     * favourite, attention-secret, comment-to-me, comment-by-me, page-following. It makes one
     * getMulti of five keys per uid on apiUserCounter and one of three keys per uid on the
     * mainsite storage.
     */
    public Map<Long, List<Integer>> getMultiUserCounters1(long[] uids) {
    	LinkedList<Long> stamps = dbCounterMonitor.start(null, false);
    	
        ArrayList<String> mainsiteCachekeys = getMainSiteKeys(uids);
        ArrayList<String> userBiCachekeys = getApiKeys(uids);

        // apiUserCounter is read without the null check that guards the mainsite read below, so it
        // must be set before this method runs.
        Map<String, Integer> apiUserRet = apiUserCounter.getMulti(userBiCachekeys.toArray(new String[0]));
        Map<String, Integer> mainsiteUserRet = new HashMap<String, Integer>();
        Map<String, Integer> pageAttRet = new HashMap<String, Integer>();
        if (apiMainsiteUserCounter != null && mainsiteCachekeys.size() > 0) {
            mainsiteUserRet = apiMainsiteUserCounter.getMulti(mainsiteCachekeys.toArray(new String[0]));
            pageAttRet = pageCounterSwitcher.isOpen() ?
                    getMultiPageAttentionCount(uids) : new HashMap<String, Integer>();
        }

        Map<Long, List<Integer>> result = new HashMap<Long, List<Integer>>();
        for (long uid : uids) {
            int statusCount = getStatusCount(uid, mainsiteUserRet);
            int followerCount = getFollowerCount(uid, mainsiteUserRet);
            int followingCount = getFollowingCount(uid, mainsiteUserRet);
            int pageFollwingCount = getPageFollowingCount(uid, pageAttRet);
            Integer biFollowerCount = apiUserRet.get(getCacheKey(uid, Type.counter_user_bifollower));
            biFollowerCount = biFollowerCount == null ? userCounterDefaultValue : biFollowerCount;
            Integer userFavCount = apiUserRet.get(getCacheKey(uid, Type.counter_user_fav));
            userFavCount = userFavCount == null ? userCounterDefaultValue : userFavCount;
            Integer userAttentionSecretCount = apiUserRet.get(getCacheKey(uid, Type.counter_user_attention_secret));
            userAttentionSecretCount = userAttentionSecretCount == null ? userCounterDefaultValue : userAttentionSecretCount;
            Integer commentToMeCount = apiUserRet.get(getCacheKey(uid, Type.counter_user_comment_to_me));
            commentToMeCount = commentToMeCount == null ? userCounterDefaultValue : commentToMeCount;
            Integer commentFromMeCount = apiUserRet.get(getCacheKey(uid, Type.counter_user_comment_by_me));
            commentFromMeCount = commentFromMeCount == null ? userCounterDefaultValue : commentFromMeCount;

            // Following and page-following are capped at ATTENTION_MAX, and a negative
            // attention-secret count becomes 0; the other counts are returned as read or
            // defaulted.
            followingCount = followingCount > ATTENTION_MAX ? ATTENTION_MAX : followingCount;
            pageFollwingCount = pageFollwingCount > ATTENTION_MAX ? ATTENTION_MAX : pageFollwingCount;
            userAttentionSecretCount = userAttentionSecretCount < 0 ? 0 : userAttentionSecretCount;
            result.put(uid, Arrays.asList(statusCount, followerCount, followingCount,
                    biFollowerCount, userFavCount, userAttentionSecretCount, commentToMeCount, commentFromMeCount, pageFollwingCount));
        }

        dbCounterMonitor.end(stamps, null, false, false, 200);
        return result;
    }

    /**
     * getMulti results are keyed by the full cache key, so the lookup rebuilds the same key the
     * batch request used; an absent entry gives the default.
     */
    private int getFollowingCount(long uid, Map<String, Integer> mainsiteUserRet) {
        Integer followingCount = mainsiteUserRet.get(getCacheKey(uid, Type.counter_user_following));
        followingCount = followingCount == null ? userCounterDefaultValue : followingCount;

        return followingCount;
    }

    /**
     * pageAttRet comes from getMultiPageAttentionCount, which also keys by cache key, so the same
     * key construction finds the entry.
     */
    private int getPageFollowingCount(long uid, Map<String, Integer> pageAttRet) {
        Integer pageFollowingCount = pageAttRet.get(getCacheKey(uid, Type.counter_page_att));
        pageFollowingCount = pageFollowingCount == null ? userCounterDefaultValue : pageFollowingCount;

        return pageFollowingCount;
    }

    /**
     * Looks up the follower key in the mainsite batch result; an absent entry becomes the default.
     */
    private int getFollowerCount(long uid, Map<String, Integer> mainsiteUserRet) {
        Integer followerCount = mainsiteUserRet.get(getCacheKey(uid, Type.counter_user_follower));
        followerCount = followerCount == null ? userCounterDefaultValue : followerCount;

        return followerCount;
    }

    /**
     * Looks up the status key in the mainsite batch result; an absent entry becomes the default.
     */
    private int getStatusCount(long uid, Map<String, Integer> mainsiteUserRet) {
        Integer statusCount = mainsiteUserRet.get(getCacheKey(uid, Type.counter_user_status));
        statusCount = statusCount == null ? userCounterDefaultValue : statusCount;

        return statusCount;
    }

    /**
     * Adds three keys per uid, in the order status, following, follower; two uids give six keys in
     * one getMulti.
     */
    private ArrayList<String> getMainSiteKeys(long[] uids) {
        ArrayList<String> mainsiteCachekeys = new ArrayList<String>(uids.length * 3);
        for (long uid : uids) {
            mainsiteCachekeys.add(getCacheKey(uid, Type.counter_user_status));
            mainsiteCachekeys.add(getCacheKey(uid, Type.counter_user_following));
            mainsiteCachekeys.add(getCacheKey(uid, Type.counter_user_follower));
        }

        return mainsiteCachekeys;
    }

    /**
     * Adds five keys per uid: bi-follower, favourite, attention-secret, comment-to-me and
     * comment-by-me. The capacity only sizes the list and does not limit what is added.
     */
    private ArrayList<String> getApiKeys(long[] uids) {
        ArrayList<String> userBiCachekeys = new ArrayList<String>(uids.length * 7);
        for (long uid : uids) {
            userBiCachekeys.add(getCacheKey(uid, Type.counter_user_bifollower));
            userBiCachekeys.add(getCacheKey(uid, Type.counter_user_fav));
            userBiCachekeys.add(getCacheKey(uid, Type.counter_user_attention_secret));
            userBiCachekeys.add(getCacheKey(uid, Type.counter_user_comment_to_me));
            userBiCachekeys.add(getCacheKey(uid, Type.counter_user_comment_by_me));
        }

        return userBiCachekeys;
    }

    /**
     * Composes six separate batch reads, each with its own storage round trip, and replaces any
     * missing value with the default. The list has six entries ending with attention-secret.
     */
    public Map<Long, List<Integer>> getMultiUserCounters2(long[] uids) {
        Map<Long, Integer> statusCounts = getStatusCounters(uids);
        Map<Long, Integer> followerCounts = getFollowersCounters(uids);
        Map<Long, Integer> followingCounts = getFollowingsCounters(uids);
        Map<Long, Integer> biFollowerCounts = getBiFollowersCounters(uids);
        Map<Long, Integer> userFavCounts = getUserFavCounters(uids);
        Map<Long, Integer> userAttentionSecretCounts = getAttentionSecretCounters(uids);
        Map<Long, List<Integer>> result = new HashMap<Long, List<Integer>>();
        for (long uid : uids) {
            Integer statusCount = statusCounts.get(uid) == null ? userCounterDefaultValue : statusCounts.get(uid);
            Integer followerCount = followerCounts.get(uid) == null ? userCounterDefaultValue : followerCounts.get(uid);
            Integer followingCount = followingCounts.get(uid) == null ? userCounterDefaultValue : followingCounts.get(uid);
            Integer biFollowerCount = biFollowerCounts.get(uid) == null ? userCounterDefaultValue : biFollowerCounts.get(uid);
            Integer userFavCount = userFavCounts.get(uid) == null ? userCounterDefaultValue : userFavCounts.get(uid);
            Integer userAttentionSecretCount = userAttentionSecretCounts.get(uid) == null ? userCounterDefaultValue : userAttentionSecretCounts.get(uid);

            result.put(uid, Arrays.asList(statusCount, followerCount, followingCount, biFollowerCount, userFavCount, userAttentionSecretCount));
        }
        return result;
    }

    /**
     * 获取用户所有的评论数，包括“我发出的”和“我收到的”.
     * <p>在缓存server中没有专门的key来存放该信息，统计目前已开出的缓存值，并求和后返回.
     *
     */
    @Override
    public Integer getCommentTimelineCounter(long uid) {
        // Adds the by-me and to-me comment counts; when either side equals the default, the other
        // is returned alone. For example, 3 comments by the user and 5 to the user give 8.
        Integer result = getCommentByMeCounter(uid);
        Integer result2 = getCommentToMeCounter(uid);
        if (result == userCounterDefaultValue) {
            return result2;
        }
        else if (result2 == userCounterDefaultValue) {
            return result;
        }
        return result + result2;
    }

    /**
     * 批量获取用户所有的评论数，包括“我发出的”和“我收到的”.
     * <p>Deprecated.
     */
    @Override
    @Deprecated
    public Map<Long, Integer> getCommentTimelineCounters(long[] uids) {
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer getCommentByMeCounter(long uid) {
        // Absent or negative by-me comment counts give the default.
        Integer result = apiUserCounter.get(getCacheKey(uid, Type.counter_user_comment_by_me));
        return result == null || result < 0 ? userCounterDefaultValue : result;
    }

    /**
     * 批量获取用户“我发出的”最新评论数.
     * <p>Deprecated.
     */
    @Override
    @Deprecated
    public Map<Long, Integer> getCommentByMeCounters(long[] uids) {
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer incrCommentByMeCounter(long uid) {
        // Increments the by-me key and passes the new value to the fix helper.
        Integer result = apiUserCounter.incr(getCacheKey(uid, Type.counter_user_comment_by_me));
        counterFixHelper.fixUserCounter(uid, result);
        return result;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer decrCommentByMeCounter(long uid) {
        return apiUserCounter.decr(getCacheKey(uid, Type.counter_user_comment_by_me));
    }

    /** {@inheritDoc}. */
    @Override
    public boolean setCommentByMeCounter(long uid, int value) {
        return apiUserCounter.set(getCacheKey(uid, Type.counter_user_comment_by_me), value);
    }

    /** {@inheritDoc}. */
    @Override
    public Integer getCommentToMeCounter(long uid) {
        // Absent or negative to-me comment counts give the default.
        Integer result = apiUserCounter.get(getCacheKey(uid, Type.counter_user_comment_to_me));
        return result == null || result < 0 ? userCounterDefaultValue : result;
    }

    /**
     * 批量获取用户“我收到的”最新评论数.
     * <p>Deprecated.
     */
    @Override
    @Deprecated
    public Map<Long, Integer> getCommentToMeCounters(long[] uids) {
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer incrCommentToMeCounter(long uid) {
        Integer result = apiUserCounter.incr(getCacheKey(uid, Type.counter_user_comment_to_me));
        counterFixHelper.fixUserCounter(uid, result);
        return result;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer decrCommentToMeCounter(long uid) {
        return apiUserCounter.decr(getCacheKey(uid, Type.counter_user_comment_to_me));
    }

    /** {@inheritDoc}. */
    @Override
    public boolean setCommentToMeCounter(long uid, int value) {
        return apiUserCounter.set(getCacheKey(uid, Type.counter_user_comment_to_me), value);
    }

    /** {@inheritDoc}. */
    @Override
    public Integer getCommentToMeByFriendsCounter(long uid) {
        // Reads the to-me-by-friends key; absent or negative values give the default.
        Integer result = apiUserCounter.get(getCacheKey(uid, Type.counter_user_comment_to_me_by_friends));
        return result == null || result < 0 ? userCounterDefaultValue : result;
    }

    /**
     * 批量获取用户“好友评论“数.
     * <p>Deprecated.
     */
    @Override
    @Deprecated
    public Map<Long, Integer> getCommentToMeByFriendsCounters(long[] uids) {
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer incrCommentToMeByFriendsCounter(long uid) {
        Integer result = apiUserCounter.incr(getCacheKey(uid, Type.counter_user_comment_to_me_by_friends));
        counterFixHelper.fixUserCounter(uid, result);
        return result;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer decrCommentToMeByFriendsCounter(long uid) {
        return apiUserCounter.decr(getCacheKey(uid, Type.counter_user_comment_to_me_by_friends));
    }

    /** {@inheritDoc}. */
    @Override
    public boolean setCommentToMeByFriendsCounter(long uid, int value) {
        return apiUserCounter.set(getCacheKey(uid, Type.counter_user_comment_to_me_by_friends),
                value);
    }

    /** {@inheritDoc}. */
    @Override
    public Integer getCommentToMeByOthersCounter(long uid) {
        // Computes the comments from non-friends as to-me minus by-friends. With 10 to-me and 4 by
        // friends it returns 6; if the friend count were larger than the total, the negative
        // difference is replaced by the default.
        Integer result = this.getCommentToMeCounter(uid);
        if (result == userCounterDefaultValue) {
            return userCounterDefaultValue;
        }
        Integer result2 = this.getCommentToMeByFriendsCounter(uid);
        if (result2 == userCounterDefaultValue) {
            return result;
        }
        if (result - result2 >= 0) {
            return result - result2;
        }
        return userCounterDefaultValue;
    }

    @Override
    @Deprecated
    public Map<Long, Integer> getCommentToMeByOthersCounters(long[] uids) {
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer getMentionsCounter(long uid) {
        // Mention count under its own key in apiUserCounter; absent or negative values give the
        // default.
        Integer result = apiUserCounter.get(getCacheKey(uid, Type.counter_user_metions));
        return result == null || result < 0 ? userCounterDefaultValue : result;
    }

    /**
     * 批量获取用户“@我”的微博数.
     * <p>Deprecated.
     */
    @Override
    @Deprecated
    public Map<Long, Integer> getMentionsCounters(long[] uids) {
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer incrMentionsCounter(long uid) {
        Integer result = apiUserCounter.incr(getCacheKey(uid, Type.counter_user_metions));
        counterFixHelper.fixUserCounter(uid, result);
        return result;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer decrMentionsCounter(long uid) {
        return apiUserCounter.decr(getCacheKey(uid, Type.counter_user_metions));
    }

    /** {@inheritDoc}. */
    @Override
    public boolean setMentionsCounter(long uid, int value) {
        return apiUserCounter.set(getCacheKey(uid, Type.counter_user_metions), value);
    }

    /** {@inheritDoc}. */
    @Override
    public Integer getCommentMentionsCounter(long uid) {
        // Mentions inside comments use a separate key from status mentions.
        Integer result = apiUserCounter.get(getCacheKey(uid, Type.counter_user_comment_metions));
        return result == null || result < 0 ? userCounterDefaultValue : result;
    }

    /** 批量获取用户“@我”的评论数.
     * <p>Deprecated.
     */
    @Override
    @Deprecated
    public Map<Long, Integer> getCommentMentionsCounters(long[] uids) {
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer incrCommentMentionsCounter(long uid) {
        Integer result = apiUserCounter.incr(getCacheKey(uid, Type.counter_user_comment_metions));
        counterFixHelper.fixUserCounter(uid, result);
        return result;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer decrCommentMentionsCounter(long uid) {
        return apiUserCounter.decr(getCacheKey(uid, Type.counter_user_comment_metions));
    }

    /** {@inheritDoc}. */
    @Override
    public boolean setCommentMentionsCounter(long uid, int value) {
        return apiUserCounter.set(getCacheKey(uid, Type.counter_user_comment_metions), value);
    }

    /** {@inheritDoc}. */
    @Override
    public Integer getRepostByMeCounter(long uid) {
        // Repost-by-me count from apiUserCounter; absent or negative values give the default.
        Integer result = apiUserCounter.get(getCacheKey(uid, Type.counter_user_repost_by_me));
        return result == null || result < 0 ? userCounterDefaultValue : result;
    }

    /** 批量获取用户发出的转发数.
     * <p>Deprecated.
     */
    @Override
    @Deprecated
    public Map<Long, Integer> getRepostByMeCounters(long[] uids) {
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer incrRepostByMeCounter(long uid) {
        Integer result = apiUserCounter.incr(getCacheKey(uid, Type.counter_user_repost_by_me));
        counterFixHelper.fixUserCounter(uid, result);
        return result;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer decrRepostByMeCounter(long uid) {
        return apiUserCounter.decr(getCacheKey(uid, Type.counter_user_repost_by_me));
    }

    /** {@inheritDoc}. */
    @Override
    public boolean setRepostByMeCounter(long uid, int value) {
        return apiUserCounter.set(getCacheKey(uid, Type.counter_user_repost_by_me), value);
    }

    /** 获取我的微博总数，不进行来源限制.
     */
    @Override
    public Integer getApiStatusCounterWithoutSourceLimit(long uid) {
        // Here zero is also replaced by the default, because the test is less than or equal to 0,
        // unlike the user getters that only replace negatives.
        Integer result = apiMainsiteUserCounter.get(getCacheKey(uid, Type.counter_user_status));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    /** 批量获取用户发布的微博数，不进行来源限制.
     */
    @Override
    public Map<Long, Integer> getApiStatusCountersWithoutSourceLimit(long[] uids) {
        // Batch read of the mainsite status key: absent, zero or negative values all become the
        // default.
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long id : uids) {
            cachekeys.add(getCacheKey(id, Type.counter_user_status));
        }
        Map<String, Integer> ret = apiMainsiteUserCounter.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null || counter <= 0 ? userCounterDefaultValue : counter);
        }
        return result;
    }

    /**
     * 更新用户的“我的微博总数“计数，不进行来源限制.
     */
    @Override
    public Integer incrApiStatusCounterWithoutSourceLimit(long uid) {
        // No fix helper call follows this increment, unlike incrApiStatusCounter on
        // apiUserCounter.
        return apiMainsiteUserCounter.incr(getCacheKey(uid, Type.counter_user_status));
    }

    @Override
    public Integer decrApiStatusCounterWithoutSourceLimit(long uid) {
        return apiMainsiteUserCounter.decr(getCacheKey(uid, Type.counter_user_status));
    }

    /**
     * 直接更新用户的“我的微博总数“计数, 不进行来源限制.
     */
    @Override
    public boolean setApiStatusCounterWithoutSourceLimit(long uid, int count) {
        return apiMainsiteUserCounter.set(getCacheKey(uid, Type.counter_user_status), count);
    }

    @Override
    public Integer getAttentionSecretCounter(long uid) {
        // Zero or negative attention-secret counts give the default, as do absent ones.
        Integer result = apiUserCounter.get(getCacheKey(uid, Type.counter_user_attention_secret));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    @Override
    public Map<Long, Integer> getAttentionSecretCounters(long[] uids) {
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long id : uids) {
            cachekeys.add(getCacheKey(id, Type.counter_user_attention_secret));
        }
        // Batch read of attention-secret counts from apiUserCounter; absent, zero or negative
        // values become the default.
        Map<String, Integer> ret = apiUserCounter.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null || counter <= 0 ? userCounterDefaultValue : counter);
        }
        return result;
    }

    @Override
    public Integer incrAttentionSecretCounter(long uid) {
        Integer result = apiUserCounter.incr(getCacheKey(uid, Type.counter_user_attention_secret));
        counterFixHelper.fixUserCounter(uid, result);
        return result;
    }

    @Override
    public Integer decrAttentionSecretCounter(long uid) {
        return apiUserCounter.decr(getCacheKey(uid, Type.counter_user_attention_secret));
    }

    @Override
    public boolean setAttentionSecretCounter(long uid, int count) {
        return apiUserCounter.set(getCacheKey(uid, Type.counter_user_attention_secret), count);
    }

    /** {@inheritDoc}. */
    @Override
    public Integer getGroupLikeCounter(long groupId) {
        // Group counts use apiGroupCounter with the group id as key id; absent, zero or negative
        // values give the default.
        Integer result = apiGroupCounter.get(getCacheKey(groupId, Type.counter_group_like));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    /** {@inheritDoc}. */
    @Override
    public Map<Long, Integer> getGroupLikeCounters(long[] groupIds) {
        ArrayList<String> cachekeys = new ArrayList<String>(groupIds.length);
        for (long id : groupIds) {
            cachekeys.add(getCacheKey(id, Type.counter_group_like));
        }
        Map<String, Integer> ret = apiGroupCounter.getMulti(cachekeys.toArray(new String[groupIds.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null || counter <= 0 ? userCounterDefaultValue : counter);
        }
        return result;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer incrGroupLikeCounter(long groupId) {
        // Group increments use the group variant of the fix helper, with the new value.
        Integer result = apiGroupCounter.incr(getCacheKey(groupId, Type.counter_group_like));
        counterFixHelper.fixGroupCounter(groupId, result);
        return result;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer decrGroupLikeCounter(long groupId) {
        return apiGroupCounter.decr(getCacheKey(groupId, Type.counter_group_like));
    }

    /** {@inheritDoc}. */
    @Override
    public boolean setGroupLikeCounter(long groupId, int count) {
        return apiGroupCounter.set(getCacheKey(groupId, Type.counter_group_like), count);
    }

    /** {@inheritDoc}. */
    @Override
    public Integer getGroupMemberCounter(long groupId) {
        Integer result = apiGroupCounter.get(getCacheKey(groupId, Type.counter_group_member));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    /** {@inheritDoc}. */
    @Override
    public Map<Long, Integer> getGroupMemberCounters(long[] groupIds) {
        ArrayList<String> cachekeys = new ArrayList<String>(groupIds.length);
        for (long id : groupIds) {
            cachekeys.add(getCacheKey(id, Type.counter_group_member));
        }
        Map<String, Integer> ret = apiGroupCounter.getMulti(cachekeys.toArray(new String[groupIds.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null || counter <= 0 ? userCounterDefaultValue : counter);
        }
        return result;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer incrGroupMemberCounter(long groupId) {
        Integer result = apiGroupCounter.incr(getCacheKey(groupId, Type.counter_group_member));
        counterFixHelper.fixGroupCounter(groupId, result);
        return result;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer decrGroupMemberCounter(long groupId) {
        return apiGroupCounter.decr(getCacheKey(groupId, Type.counter_group_member));
    }

    /** {@inheritDoc}. */
    @Override
    public boolean setGroupMemberCounter(long groupId, int count) {
        return apiGroupCounter.set(getCacheKey(groupId, Type.counter_group_member), count);
    }


    @Override
    public void setGroupMemberReverseCounter(long toUid, int flag, Integer count) {
        // The key id is the user id and flag joined by a dot, so toUid 42 with flag 1 yields key
        // id "42.1"; every method for this counter must build the key the same way to hit the same
        // entry.
        apiGroupMemberReverseCounter.set(getCacheKey(toUid + "." + flag, Type.counter_group_member_reverse), count);
    }

    @Override
    public Integer getGroupMemberReverseCounter(long toUid, int flag) {
        // Returns 0 rather than the shared default for absent, zero or negative values.
        Integer result = apiGroupMemberReverseCounter.get(getCacheKey(toUid + "." + flag, Type.counter_group_member_reverse));
        return result == null || result <= 0 ? 0 : result;
    }

    @Override
    public Integer incrGroupMemberReverseCounter(long toUid, int flag) {
        return apiGroupMemberReverseCounter.incr(getCacheKey(toUid + "." + flag, Type.counter_group_member_reverse));
    }

    @Override
    public Integer decrGroupMemberReverseCounter(long toUid, int flag) {
        return apiGroupMemberReverseCounter.decr(getCacheKey(toUid + "." + flag, Type.counter_group_member_reverse));
    }


    @Override
    public Integer getAttitudeToMeCounter(long uid) {
        // Absent, zero or negative attitude-to-me counts give the default.
        Integer result = attitudeToMeCounter.get(getCacheKey(uid, Type.counter_user_attitude_to_me));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    @Override
    public Map<Long, Integer> getAttitudeToMeCounters(long[] uids) {
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long id : uids) {
            cachekeys.add(getCacheKey(id, Type.counter_user_attitude_to_me));
        }
        Map<String, Integer> ret = attitudeToMeCounter.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null || counter <= 0 ? userCounterDefaultValue : counter);
        }
        return result;
    }

    @Override
    public Integer incrAttitudeToMeCounter(long uid) {
        Integer result = attitudeToMeCounter.incr(getCacheKey(uid, Type.counter_user_attitude_to_me));
        return result;
    }

    @Override
    public Integer decrAttitudeToMeCounter(long uid) {
        return attitudeToMeCounter.decr(getCacheKey(uid, Type.counter_user_attitude_to_me));
    }

    @Override
    public boolean setAttitudeToMeCounter(long uid, int count) {
        return attitudeToMeCounter.set(getCacheKey(uid, Type.counter_user_attitude_to_me), count);
    }

    @Override
    public Integer getAttitudeToMeOrderByStatusCounter(long uid) {
        // The order-by-status variant has its own key in the same attitude storage; zero or below
        // gives the default.
        Integer result = attitudeToMeCounter.get(getCacheKey(uid, Type.counter_user_attitude_to_me_order_by_status));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    @Override
    public Map<Long, Integer> getAttitudeToMeOrderByStatusCounters(long[] uids) {
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long id : uids) {
            cachekeys.add(getCacheKey(id, Type.counter_user_attitude_to_me_order_by_status));
        }
        Map<String, Integer> ret = attitudeToMeCounter.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null || counter <= 0 ? userCounterDefaultValue : counter);
        }
        return result;
    }

    @Override
    public Integer incrAttitudeToMeOrderByStatusCounter(long uid) {
        Integer result = attitudeToMeCounter.incr(getCacheKey(uid, Type.counter_user_attitude_to_me_order_by_status));
        return result;
    }

    @Override
    public Integer decrAttitudeToMeOrderByStatusCounter(long uid) {
        return attitudeToMeCounter.decr(getCacheKey(uid, Type.counter_user_attitude_to_me_order_by_status));
    }

    @Override
    public boolean setAttitudeToMeOrderByStatusCounter(long uid, int count) {
        return attitudeToMeCounter.set(getCacheKey(uid, Type.counter_user_attitude_to_me_order_by_status), count);
    }

    @Override
    public Integer getStatusAttitudeCounter(long uid) {
        // When no status-attitude storage was set, reads return 0, batch reads an empty map and
        // the set method false, instead of calling a null storage.
        if (attitudeStatusCounterServer == null) {
            return 0;
        }
        // Absent, zero or negative status-attitude counts give the default.
        Integer result = attitudeStatusCounterServer.get(getCacheKey(uid, Type.counter_status_attitude));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    @Override
    public Map<Long, Integer> getStatusAttitudeCounters(long[] uids) {
        if (attitudeStatusCounterServer == null) {
            return Collections.emptyMap();
        }
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long id : uids) {
            cachekeys.add(getCacheKey(id, Type.counter_status_attitude));
        }
        Map<String, Integer> ret = attitudeStatusCounterServer.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null || counter <= 0 ? userCounterDefaultValue : counter);
        }
        return result;
    }

    @Override
    public Integer incrStatusAttitudeCounter(long uid) {
        if (attitudeStatusCounterServer == null) {
            return 0;
        }
        Integer result = attitudeStatusCounterServer.incr(getCacheKey(uid, Type.counter_status_attitude));
        return result;
    }

    @Override
    public Integer decrStatusAttitudeCounter(long uid) {
        if (attitudeStatusCounterServer == null) {
            return 0;
        }
        return attitudeStatusCounterServer.decr(getCacheKey(uid, Type.counter_status_attitude));
    }

    @Override
    public boolean setStatusAttitudeCounter(long uid, int count) {
        if (attitudeStatusCounterServer == null) {
            return false;
        }
        return attitudeStatusCounterServer.set(getCacheKey(uid, Type.counter_status_attitude), count);
    }

    @Override
    public Integer getCommonCmtToMeCounter(long uid) {
        // Common-comment-to-me counts live in apiGroupCounter, the storage that may also serve as
        // the close-friend counter.
        Integer result = apiGroupCounter.get(getCacheKey(uid, Type.counter_user_commoncmt_to_me));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    @Override
    public Map<Long, Integer> getCommonCmtToMeCounters(long[] uids) {
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long id : uids) {
            cachekeys.add(getCacheKey(id, Type.counter_user_commoncmt_to_me));
        }
        Map<String, Integer> ret = apiGroupCounter.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null || counter <= 0 ? userCounterDefaultValue : counter);
        }
        return result;
    }

    @Override
    public Integer incrCommonCmtToMeCounter(long uid) {
        Integer result = apiGroupCounter.incr(getCacheKey(uid, Type.counter_user_commoncmt_to_me));
        return result;
    }

    @Override
    public Integer decrCommonCmtToMeCounter(long uid) {
        return apiGroupCounter.decr(getCacheKey(uid, Type.counter_user_commoncmt_to_me));
    }

    @Override
    public boolean setCommonCmtToMeCounter(long uid, int count) {
        return apiGroupCounter.set(getCacheKey(uid, Type.counter_user_commoncmt_to_me), count);
    }

    /**
     * The pick counter methods perform no storage access: set returns false, reads and updates
     * return the default, and the batch read returns an empty map.
     */
    @Override
    public boolean setPickCounter(long mblogid, int count) {
        return false;
    }

    @Override
    public Integer getPickCounter(long mblogid) {
        return userCounterDefaultValue;
    }

    @Override
    public Integer incrPickCounter(long mblogid) {
        return userCounterDefaultValue;
    }

    @Override
    public Integer decrPickCounter(long mblogid) {
        return userCounterDefaultValue;
    }

    @Override
    public Map<Long, Integer> getMultiPickCounter(long[] mblogids) {
        return new HashMap<Long, Integer>();
    }

    @Override
    public Integer decrCloseFriendCommentToMeCounter(long uid) {
        // Close-friend decrements return the storage result without clamping.
        return apiCloseFriendCounter.decr(getCacheKey(uid, Type.cf_cm_to_me_count));
    }

    @Override
    public Integer decrCloseFriendDirectCounter(long uid) {
        return apiCloseFriendCounter.decr(getCacheKey(uid, Type.cf_direct_count));
    }

    @Override
    public Integer decrCloseFriendMentionToMeCounter(long uid) {
        return apiCloseFriendCounter.decr(getCacheKey(uid, Type.cf_mt_to_me_count));
    }

    @Override
    public Integer decrCloseFriendOriginMentionToMeCounter(long uid) {
        return apiCloseFriendCounter.decr(getCacheKey(uid, Type.cf_omt_to_me_count));
    }

    @Override
    public Integer getCloseFriendCommentToMeCounter(long uid) {
        // Close-friend reads treat absent, zero or negative values as the default.
        Integer result = apiCloseFriendCounter.get(getCacheKey(uid, Type.cf_cm_to_me_count));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    @Override
    public Map<Long, Integer> getCloseFriendCommentToMeCounters(long[] uids) {
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long uid : uids) {
            cachekeys.add(getCacheKey(uid, Type.cf_cm_to_me_count));
        }
        // One close-friend comment key per uid in a single getMulti; absent, zero or negative
        // values become the default.
        Map<String, Integer> ret = apiCloseFriendCounter.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null || counter <= 0 ? userCounterDefaultValue : counter);
        }
        return result;
    }

    @Override
    public Integer getCloseFriendDirectCounter(long uid) {
        Integer result = apiCloseFriendCounter.get(getCacheKey(uid, Type.cf_direct_count));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    @Override
    public Map<Long, Integer> getCloseFriendDirectCounters(long[] uids) {
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long uid : uids) {
            cachekeys.add(getCacheKey(uid, Type.cf_direct_count));
        }
        Map<String, Integer> ret = apiCloseFriendCounter.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null || counter <= 0 ? userCounterDefaultValue : counter);
        }
        return result;
    }

    @Override
    public Integer getCloseFriendMentionToMeCounter(long uid) {
        Integer result = apiCloseFriendCounter.get(getCacheKey(uid, Type.cf_mt_to_me_count));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    @Override
    public Map<Long, Integer> getCloseFriendMentionToMeCounters(long[] uids) {
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long uid : uids) {
            cachekeys.add(getCacheKey(uid, Type.cf_mt_to_me_count));
        }
        Map<String, Integer> ret = apiCloseFriendCounter.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null || counter <= 0 ? userCounterDefaultValue : counter);
        }
        return result;
    }

    @Override
    public Integer getCloseFriendOriginMentionToMeCounter(long uid) {
        Integer result = apiCloseFriendCounter.get(getCacheKey(uid, Type.cf_omt_to_me_count));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    @Override
    public Map<Long, Integer> getCloseFriendOriginMentionToMeCounters(long[] uids) {
        ArrayList<String> cachekeys = new ArrayList<String>(uids.length);
        for (long uid : uids) {
            cachekeys.add(getCacheKey(uid, Type.cf_omt_to_me_count));
        }
        Map<String, Integer> ret = apiCloseFriendCounter.getMulti(cachekeys.toArray(new String[uids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter == null || counter <= 0 ? userCounterDefaultValue : counter);
        }
        return result;
    }

    @Override
    public Integer incrCloseFriendCommentToMeCounter(long uid) {
        // Close-friend increments skip the fix helper and return the storage's new value.
        Integer result = apiCloseFriendCounter.incr(getCacheKey(uid, Type.cf_cm_to_me_count));
        return result;
    }

    @Override
    public Integer incrCloseFriendDirectCounter(long uid) {
        Integer result = apiCloseFriendCounter.incr(getCacheKey(uid, Type.cf_direct_count));
        return result;
    }

    @Override
    public Integer incrCloseFriendMentionToMeCounter(long uid) {
        Integer result = apiCloseFriendCounter.incr(getCacheKey(uid, Type.cf_mt_to_me_count));
        return result;
    }

    @Override
    public Integer incrCloseFriendOriginMentionToMeCounter(long uid) {
        Integer result = apiCloseFriendCounter.incr(getCacheKey(uid, Type.cf_omt_to_me_count));
        return result;
    }

    @Override
    public boolean setCloseFriendCommentToMeCounter(long uid, int value) {
        return apiCloseFriendCounter.set(getCacheKey(uid, Type.cf_cm_to_me_count), value);
    }

    @Override
    public boolean setCloseFriendDirectCounter(long uid, int value) {
        return apiCloseFriendCounter.set(getCacheKey(uid, Type.cf_direct_count), value);
    }

    @Override
    public boolean setCloseFriendMentionToMeCounter(long uid, int value) {
        return apiCloseFriendCounter.set(getCacheKey(uid, Type.cf_mt_to_me_count), value);
    }

    @Override
    public boolean setCloseFriendOriginMentionToMeCounter(long uid, int value) {
        return apiCloseFriendCounter.set(getCacheKey(uid, Type.cf_omt_to_me_count), value);
    }

    /** {@inheritDoc}. */
    @Override
    public Integer getCounter(long id, CounterType counterType) {
        // Reads through the storage that getCounterStorage picks for this counter type, using the
        // key that the counter type builds for the id.
        Integer result = getCounterStorage(counterType).get(
                counterType.getCacheKey(id));
        /**
         *  userDiff的计数可为负,若结果为null
         *  则取默认值
         */
        if (counterType.compareTo(CounterType.apiUserDiffFollower) == 0
                || counterType.compareTo(CounterType.apiUserDiffStatus) == 0
                || counterType.compareTo(CounterType.apiUserDiffFollowing) == 0) {
            // The three diff types may legitimately be negative, so only null is replaced; every
            // other type also replaces zero and negative values with the default.
            return result == null ? userCounterDefaultValue : result;
        }
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    /** {@inheritDoc}. */
    @Override
    public Map<Long, Integer> getCounters(long[] ids, CounterType counterType) {
        // Keys come from the counter type itself and are then mapped back to ids with
        // StorageAble.getSqlKey, so the type's keys must follow the same layout that getSqlKey
        // parses.
        List<String> cachekeys = counterType.getCacheKeys(ids);
        Map<String, Integer> ret = getCounterStorage(counterType).getMulti(
                cachekeys.toArray(new String[ids.length]));
        Map<Long, Integer> result = new HashMap<Long, Integer>();

        for (String key : ret.keySet()) {
            Integer counter = ret.get(key);
            if (counterType.compareTo(CounterType.apiUserDiffFollower) == 0
                    || counterType.compareTo(CounterType.apiUserDiffStatus) == 0
                    || counterType.compareTo(CounterType.apiUserDiffFollowing) == 0) {
                /**
                 *  userDiff的计数可为负,若结果为null
                 *  则取默认值
                 */
                counter = counter == null ? userCounterDefaultValue : counter;
            } else {
                counter = counter == null || counter <= 0 ? userCounterDefaultValue : counter;
            }
            result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter);
        }
        return result;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer incrCounter(long id, CounterType counterType) {
        // Generic increments go to the routed storage and are not passed to the fix helper.
        Integer result = getCounterStorage(counterType).incr(
                counterType.getCacheKey(id));
        return result;
    }

    /** {@inheritDoc}. */
    @Override
    public Integer decrCounter(long id, CounterType counterType) {
        return getCounterStorage(counterType).decr(counterType.getCacheKey(id));
    }

    /** {@inheritDoc}. */
    @Override
    public boolean setCounter(long id, int count, CounterType counterType) {
        return getCounterStorage(counterType).set(counterType.getCacheKey(id),
                count);
    }

    /** {@inheritDoc}. */
    @Override
    public boolean delCounter(long id, CounterType counterType) {
        // Removes the key from the routed storage; the return value is the storage's delete
        // result.
        return getCounterStorage(counterType)
                .delete(counterType.getCacheKey(id));
    }

    /**
     * Routes four types (the three diff types and the direct group status type) to apiUserCounter,
     * seven attitude and like types to attitudeToMeCounter, and five status-attitude and object
     * types to attitudeStatusCounterServer. Any other type falls through to apiGroupCounter, so a
     * new type needs an entry here to reach a different storage.
     */
    private UserCounterRedisStorage<Integer> getCounterStorage(
            CounterType counterType) {
        if (counterType.compareTo(CounterType.apiUserDiffFollower) == 0
                || counterType.compareTo(CounterType.apiUserDiffStatus) == 0
                || counterType.compareTo(CounterType.apiUserDiffFollowing) == 0
                || counterType.compareTo(CounterType.apiUserDirectGroupStatus) == 0) {
            return apiUserCounter;
        }
        else if (counterType == CounterType.attitudeToMeCounterByCloseFriends || counterType == CounterType.attitudeToMeByFriends
                || counterType == CounterType.attitudeToMeCounterByStrangers || counterType == CounterType.attitudeToMeOrderByStatusByCloseFriends
                || counterType == CounterType.attitudeToMeOrderByStatusByFriends || counterType == CounterType.attitudeToMeOrderByStatusByStrangers
                || counterType == CounterType.likeByMeCounter) {
            return attitudeToMeCounter;
        }
        else if (counterType == CounterType.statusAttitudeByCloseFriends || counterType == CounterType.statusAttitudeByFriends
                || counterType == CounterType.statusAttitudeByStranger || counterType == CounterType.objectCmtCounter || counterType == CounterType.objectStatusCounter) {
            return attitudeStatusCounterServer;
        }

        return apiGroupCounter;
    }

    public UserCounterRedisStorage<Integer> getAttitudeToMeCounter() {
        return attitudeToMeCounter;
    }

    public void setAttitudeToMeCounter(UserCounterRedisStorage<Integer> attitudeToMeCounter) {
        this.attitudeToMeCounter = attitudeToMeCounter;
    }

    public UserCounterRedisStorage<Integer> getAttitudeStatusCounterServer() {
        return attitudeStatusCounterServer;
    }

    public void setAttitudeStatusCounterServer(UserCounterRedisStorage<Integer> attitudeStatusCounterServer) {
        this.attitudeStatusCounterServer = attitudeStatusCounterServer;
    }

    @Override
    public boolean delRTCounter(long id) {
        // Deletes the repost key from statusCounter only; counterExtService is not told, and the
        // since ID is not checked.
        return statusCounter.delete(getCacheKey(id, Type.counter_status_rt));
    }

    @Override
    public boolean delCommentCounter(long id) {
        return statusCounter.delete(getCacheKey(id, Type.counter_status_comment));
    }

    @Override
    public Integer incrMicroContactsTaskCounter(long uid) {
        // Micro-contacts task counts live in their own storage under one key per user.
        return microContactsTaskCounter.incr(getCacheKey(uid, Type.counter_microcontacts));
    }

    @Override
    public Integer decrMicroContactsTaskCounter(long uid) {
        return microContactsTaskCounter.decr(getCacheKey(uid, Type.counter_microcontacts));
    }

    @Override
    public boolean delMicroContactsTaskCounter(long uid) {
        return microContactsTaskCounter.delete(getCacheKey(uid, Type.counter_microcontacts));
    }

    @Override
    public boolean setMicroContactsTaskCount(long uid, int count) {
        return microContactsTaskCounter.set(getCacheKey(uid, Type.counter_microcontacts), count);
    }

    @Override
    public Integer getMicroContactsTaskCount(long uid) {
        // Returned as storage gives it, so an absent key yields null rather than a default.
        return microContactsTaskCounter.get(getCacheKey(uid, Type.counter_microcontacts));
    }

    public void setCounterExtService(CounterExtService counterExtService) {
        this.counterExtService = counterExtService;
    }

    @Override
    public Integer getPageAttentionCount(long id) {
        // Only null is replaced with the default; zero and negative stored values are returned
        // unchanged.
        Integer result = pageAttentionCounter
                .get(getCacheKey(id, Type.counter_page_att));
        if(result == null) {
            return userCounterDefaultValue;
        }else {
            return result;
        }
    }

    @Override
    public Map<String, Integer> getMultiPageAttentionCount(long[] ids) {
        // Results are keyed by cache key, not by id, which is why getPageFollowingCount rebuilds
        // the key to look a user up. A null or empty id array, or a null getMulti result, yields
        // an empty map.
        if(ids == null || ids.length == 0) {
            return new HashMap<String, Integer>(0);
        }
        String[] keys = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            keys[i] = getCacheKey(ids[i] ,Type.counter_page_att);
        }
        Map<String, Integer> dataMap = pageAttentionCounter.getMulti(keys);
        if(dataMap == null) {
            return new HashMap<String, Integer>();
        }
        Map<String, Integer> result = new HashMap<String, Integer>(dataMap.size());
        for (Map.Entry<String, Integer> entry : dataMap.entrySet()) {
            // Each null value in the storage result becomes the default, so every key that
            // getMulti returned keeps an entry.
            result.put(entry.getKey(), entry.getValue() == null ?
                    userCounterDefaultValue : entry.getValue());
        }
        return result;
    }

    @Override
    public boolean setPageAttentionCount(long id, int count) {
        return pageAttentionCounter.set(getCacheKey(id, Type.counter_page_att), count);
    }

    @Override
    public boolean delPageAttentionCounter(long id) {
        return pageAttentionCounter.delete(getCacheKey(id, Type.counter_page_att));
    }

    @Override
    public Integer incrPageAttentionCounter(long id) {
        return pageAttentionCounter.incr(getCacheKey(id, Type.counter_page_att));
    }

    @Override
    public Integer decrPageAttentionCounter(long id) {
        return pageAttentionCounter.decr(getCacheKey(id, Type.counter_page_att));
    }

    @Override
    public Integer getPageFansCount(long id) {
        // Page fan counts share pageAttentionCounter with page attention counts under a different
        // suffix; only null is defaulted.
        Integer result = pageAttentionCounter.get(getCacheKey(id, Type.counter_page_fans));
        if(result == null) {
            return userCounterDefaultValue;
        }else {
            return result;
        }
    }

    @Override
    public Map<String, Integer> getMultiPageFansCount(long[] ids) {
        // Same cache-key-keyed batch as the page attention read, using the fans suffix; empty or
        // null input gives an empty map.
        if(ids == null || ids.length == 0) {
            return new HashMap<String, Integer>(0);
        }
        String[] keys = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            keys[i] = getCacheKey(ids[i], Type.counter_page_fans);
        }
        Map<String, Integer> dataMap = pageAttentionCounter.getMulti(keys);
        if(dataMap == null) {
            return new HashMap<String, Integer>();
        }
        Map<String, Integer> result = new HashMap<String, Integer>(dataMap.size());
        for (Map.Entry<String, Integer> entry : dataMap.entrySet()) {
            result.put(entry.getKey(), entry.getValue() == null ?
                    userCounterDefaultValue : entry.getValue());
        }
        return result;
    }

    @Override
    public boolean setPageFansCount(long id, int count) {
        return pageAttentionCounter.set(getCacheKey(id, Type.counter_page_fans), count);
    }

    @Override
    public boolean delPageFansCounter(long id) {
        return pageAttentionCounter.delete(getCacheKey(id, Type.counter_page_fans));
    }

    @Override
    public Integer incrPageFansCounter(long id) {
        return pageAttentionCounter.incr(getCacheKey(id, Type.counter_page_fans));
    }

    @Override
    public Integer decrPageFansCounter(long id) {
        return pageAttentionCounter.decr(getCacheKey(id, Type.counter_page_fans));
    }

    /* ---- 不在StorageAble.Type中的计数后缀 ---- */
    private static final String SUFFIX_COMMENT_ATTITUDE_TO_ME = ".cntucat";
    private static final String SUFFIX_OBJECT_ATTITUDE_TO_ME = ".cntuoat";
    /**
     * Page status counts are stored in pageAttentionCounter under this suffix.
     */
    private static final String SUFFIX_PAGE_STATUS = ".cntps";
    /**
     * Frozen-follower counts are stored in apiUserCounter under this suffix.
     */
    private static final String SUFFIX_FROZEN_FOLLOWERS = ".cntuff";

    @Override
    public Integer getCommentAttitudeToMeCounter(long uid) {
        // Keys here use the string-suffix overload of getCacheKey; absent, zero or negative values
        // give the default.
        Integer result = attitudeToMeCounter.get(getCacheKey(uid, SUFFIX_COMMENT_ATTITUDE_TO_ME));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    @Override
    public Integer incrCommentAttitudeToMeCounter(long uid) {
        return attitudeToMeCounter.incr(getCacheKey(uid, SUFFIX_COMMENT_ATTITUDE_TO_ME));
    }

    @Override
    public Integer decrCommentAttitudeToMeCounter(long uid) {
        return attitudeToMeCounter.decr(getCacheKey(uid, SUFFIX_COMMENT_ATTITUDE_TO_ME));
    }

    @Override
    public boolean setCommentAttitudeToMeCounter(long uid, int count) {
        return attitudeToMeCounter.set(getCacheKey(uid, SUFFIX_COMMENT_ATTITUDE_TO_ME), count);
    }

    @Override
    public Integer getObjectAttitudeToMeCounter(long uid) {
        // Object attitude counts share attitudeToMeCounter with the other attitude counts; zero or
        // below gives the default.
        Integer result = attitudeToMeCounter.get(getCacheKey(uid, SUFFIX_OBJECT_ATTITUDE_TO_ME));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    @Override
    public boolean setObjectAttitudeToMeCounter(long uid, int count) {
        return attitudeToMeCounter.set(getCacheKey(uid, SUFFIX_OBJECT_ATTITUDE_TO_ME), count);
    }

    @Override
    public Integer incrObjectAttitudeToMeCounter(long uid) {
        return attitudeToMeCounter.incr(getCacheKey(uid, SUFFIX_OBJECT_ATTITUDE_TO_ME));
    }

    @Override
    public Integer decrObjectAttitudeToMeCounter(long uid) {
        return attitudeToMeCounter.decr(getCacheKey(uid, SUFFIX_OBJECT_ATTITUDE_TO_ME));
    }

    @Override
    public Integer getPageStatusCount(long pageId) {
        // Only null is defaulted, so a negative page status count is returned as stored.
        Integer result = pageAttentionCounter.get(getCacheKey(pageId, SUFFIX_PAGE_STATUS));
        return result == null ? userCounterDefaultValue : result;
    }

    @Override
    public boolean setPageStatusCount(long pageId, int count) {
        return pageAttentionCounter.set(getCacheKey(pageId, SUFFIX_PAGE_STATUS), count);
    }

    @Override
    public boolean delPageStatusCounter(long pageId) {
        return pageAttentionCounter.delete(getCacheKey(pageId, SUFFIX_PAGE_STATUS));
    }

    @Override
    public Integer incrPageStatusCounter(long pageId) {
        return pageAttentionCounter.incr(getCacheKey(pageId, SUFFIX_PAGE_STATUS));
    }

    @Override
    public Integer decrPageStatusCounter(long pageId) {
        return pageAttentionCounter.decr(getCacheKey(pageId, SUFFIX_PAGE_STATUS));
    }

    /**
     * 与getMultiPageAttentionCount一样以cache key为结果的键。
     */
    @Override
    public Map<String, Integer> getMultiFrozenFollowersCount(long[] uids) {
        if (uids == null || uids.length == 0) {
            return new HashMap<String, Integer>(0);
        }
        // Keys for all uids are built in one step with the frozen-followers suffix, and the result
        // keeps those cache keys as map keys.
        Map<String, Integer> dataMap = apiUserCounter.getMulti(StorageAble.getCacheKeys(uids, SUFFIX_FROZEN_FOLLOWERS));
        Map<String, Integer> result = new HashMap<String, Integer>();
        if (dataMap != null) {
            for (Map.Entry<String, Integer> entry : dataMap.entrySet()) {
                result.put(entry.getKey(), entry.getValue() == null ? userCounterDefaultValue : entry.getValue());
            }
        }
        return result;
    }

    @Override
    public Integer incrFrozenFollowersCounter(long uid) {
        return apiUserCounter.incr(getCacheKey(uid, SUFFIX_FROZEN_FOLLOWERS));
    }

    @Override
    public Integer decrFrozenFollowersCounter(long uid) {
        return apiUserCounter.decr(getCacheKey(uid, SUFFIX_FROZEN_FOLLOWERS));
    }

    @Override
    public Integer getFrozenFollowersCount(long uid) {
        return getFrozenFollowersCount(uid, true);
    }

    /**
     * 计数只存于redis，useCache不改变读取来源。
     */
    @Override
    public Integer getFrozenFollowersCount(long uid, boolean useCache) {
        // Absent, zero or negative values give the default.
        Integer result = apiUserCounter.get(getCacheKey(uid, SUFFIX_FROZEN_FOLLOWERS));
        return result == null || result <= 0 ? userCounterDefaultValue : result;
    }

    @Override
    public boolean setFrozenFollowersCount(long uid, int count) {
        return apiUserCounter.set(getCacheKey(uid, SUFFIX_FROZEN_FOLLOWERS), count);
    }

    /**
     * 用于展示的粉丝数：达到limit万后按x.x万展示，即舍去千位以下。
     */
    @Override
    public int getDisplayFollowerCount(int followerCount, int limit) {
        // Once followerCount reaches limit times ten thousand, the hundreds and lower digits are
        // dropped: with limit 10 the threshold is 100000, so 123456 becomes 123456 minus 456,
        // which is 123000. A limit of 0 or below returns the count unchanged.
        if (limit > 0 && followerCount >= limit * 10000) {
            return followerCount - followerCount % 1000;
        }
        return followerCount;
    }
}
