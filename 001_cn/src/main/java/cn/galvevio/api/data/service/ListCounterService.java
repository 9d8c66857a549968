package cn.galvevio.api.data.service;

import java.util.Map;

/**
 * Unread counts over a user's followings, the lists built from them and the outbox.
 */
public interface ListCounterService {
    /**
     * 统计user outbox计数器自增
     *
     * @param uid
     */
    public void incrUserOutboxCounter(Long uid);

    /**
     * 取得用户所有关注的未读数<br/>
     * 主要是为了统计所有关注未读没有特别理由去使用AllInterest的Name
     *
     * @param uid
     * @return
     */
    public int getAllAttentionUnread(long uid);

    /**
     * 清除所有关注的未读，无论属于哪个list
     *
     * @param uid
     * @param fuids
     */
    public void clearAllAttentionUnread(long uid, long fuids[]);

    /**
     * 异步清除uid关注的所有人的未读，这是个全量关注数据，不需要传递, 一般情况下uid不需要同步主动关注的所有人可以细化到几个。
     *
     * @param uid
     * @param fids
     */
    public void clearAllAttentionUnreadAsync(long uid, long[] fids);

    /**
     * 每次rolling只对有新的feed进入的list进行统计，如果没有则不递增。 statuses/friends_timeline下面会得到所有未读的具体分类。
     *
     * @param uid
     * @return
     */
    public int getAttentionUnreadRolling(long uid);

    /**
     * 取所有friendids,或者某一组中ftime大于用户getOutboxTime时间段内未读的feed数，
     * 通过判断ftime>getOutboxTime来统计条数，因为此时list没有incr
     *
     * @param uid
     * @param fuids
     * @return
     */
    public int getAllAttentionUnread(long uid, long[] fuids);

    /**
     * 用户的所有List中的未读数
     *
     * @param uid
     * @return
     */
    public Map<String, Integer> getUserListUnread(long uid);

    /**
     * Clears unread for one list only. clearAllAttentionUnread clears all lists.
     */
    public void clearUserListUnread(long uid, long listId);
}
