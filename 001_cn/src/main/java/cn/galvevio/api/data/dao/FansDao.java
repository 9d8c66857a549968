package cn.galvevio.api.data.dao;

import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.user.UserFriendShipCarrier;

import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * Fan (follower) storage for a user, with paging by offset, cursor, addtime, or timestamp.
 */
public interface FansDao {
    
    /**
     * fromuid is the fan and touid the followed user. Check this direction against the batch
     * methods.
     */
    boolean checkFan(long fromuid, long touid);
    
    /**
     * 获取粉丝
     * @param uid
     * @return
     */
    Map<Long, Long> getFollowers(long uid);
    
    /**
     * 按offset和count获取粉丝
     * @param uid
     * @param offset
     * @param count
     * @return
     */
    long[] getFollowers(long uid, int offset, int count);
    
    /**
     * 获取最前的count个粉丝
     * @param uid
     * @param count
     * @return
     */
    long[] getFollowersForeMost(long uid, int count);
    
    UserFriendShipCarrier getFansAttributes(long uid);
    
    /**
     * 获取uid在指定uids中的粉丝
     * @param uid
     * @param uids
     * @return
     * @throws DataAccessException 
     */
    UserFriendShipCarrier getFollowers(long uid, long[] uids) throws DataAccessException;
    
    /**
     * 分页获取粉丝
     * @param uid
     * @param cursor
     * @param count
     * @return
     */
    UserFriendShipCarrier getFans(long uid, int cursor, int count) throws IllegalArgumentException, DataAccessException;
    
    /**
     * type filters the fans, and startIdx and offset page the results.
     */
    UserFriendShipCarrier getFollowers(long uid, long type, int startIdx, int offset);
    
    /**
     * 分页获取[sinceAddtime,maxAddtime]范围内的粉丝
     * @param uid
     * @return
     */
    UserFriendShipCarrier getFollowers(long uid, long sinceAddtime, long maxAddtime, int cursor, int count);
    
    
    int getFollowersCount(long uid);
    
    /**
     * 查询timestamp时间前的粉丝个数
     * @param uid
     * @param timestamp
     * @return
     */
    int queryFollowersCountAtGivenTimestamp(long uid, long timestamp);
    
    /**
     * Returns false when the row is not written.
     */
    boolean addFollower(long fromuid, long touid, int type, final String remark, final long addtime);
    
    boolean delFollower(long fromuid, long touid);
    
    int addFollowers(long[] fromuids, long touid, int type, final String remark, final long addtime);
    
    
    /**
     * 批量添加粉丝,不中断.
     * @param fromuids
     * @param touid
     * @param type
     * @param remark
     * @param addtime
     * @return
     */
    int addFollowersUninterruptibly(long[] fromuids, long touid, int type, final String remark, final long addtime);
    
    int addFollowers(long fromuid, long[] touids, int type, final String remark, final long addtime);
    
    int delFollowers(long uid, long[] touids);
    
    int delFollowers(long[] fromuids, long touid);
    
    /**
     * The delete counterpart of addFollowersUninterruptibly.
     */
    int delFollowersUninterruptibly(long[] fromuids, long touid);
    
    /*************************** fans pagination ***********************************/
    /**
     * 按页获取粉丝列表
     * @param uid
     * @param limit
     * @param startPage
     * @return
     */
    @Deprecated
    UserAttentions getFollowersByPage(long uid, long limit, int startPage, long sinceId);
    
    /**
     * 按游标获取粉丝(按照游标排序).
     * @param uid
     * @param fetchOffset
     * @param cursor
     * @param sinceId
     * @return
     */
    UserAttentions getFollowersByCursor(long uid, Long fetchOffset, int cursor, Long sinceId);
    
    /**
     * 根据时间获取粉丝列表.
     * @param uid
     * @param sinceAddtime
     * @param timeSpan
     * @return
     */
    UserAttentions getFollowersByAddtime(long uid, long sinceAddtime, int timeSpan);
    
    /**
     * 得到某个用户简配时的粉丝追踪最大时间.
     * @param uid
     * @param timeSpan
     * @return
     */
    long getLimitFollowAddtime(long uid, int timeSpan);
    
    /**
     * 根据指定条件获取新、老粉丝.
     * @param uid
     * @param timeSpan
     * @param timestamp
     * @return
     */
    UserAttentions getFollowersByTimes(long uid, long timeSpan, long timestamp);
    
    /**
     * 获取某个用户的首位粉丝.
     * @param uid
     * @return
     */
    UserAttentions getTheFirstFollowerst(long uid);
    
    
}
