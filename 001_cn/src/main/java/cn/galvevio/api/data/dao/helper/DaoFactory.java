/*
 * Creates each DAO implementation from a DaoStrategy keyed by Long with Channel results. Every
 * method except the top-friends one also takes a ThreadPoolExecutor for the DAO's sliced work.
 * Each method rejects a null argument through Guava's checkNotNull, which throws
 * NullPointerException before any builder runs, and then returns whatever the implementation's
 * nested Builder builds.
 */
package cn.galvevio.api.data.dao.helper;

import cn.galvevio.api.data.dao.CommerceDao;
import cn.galvevio.api.data.dao.FansDao;
import cn.galvevio.api.data.dao.FollowingDao;
import cn.galvevio.api.data.dao.PageFansDao;
import cn.galvevio.api.data.dao.PageFollowingDao;
import cn.galvevio.api.data.dao.TopFriendsDao;
import cn.galvevio.api.data.dao.impl.CommerceDaoImpl;
import cn.galvevio.api.data.dao.impl.FansDaoImpl;
import cn.galvevio.api.data.dao.impl.FollowingDaoImpl;
import cn.galvevio.api.data.dao.impl.PageFansDaoImpl;
import cn.galvevio.api.data.dao.impl.PageFollowingDaoImpl;
import cn.galvevio.api.data.dao.impl.TopFriendsDaoImpl;
import cn.galvevio.api.data.model.Channel;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.concurrent.ThreadPoolExecutor;

public final class DaoFactory {
	
    public static FollowingDao newFollowingDao(DaoStrategy<Long, Channel> daoStrategy, ThreadPoolExecutor taskPool) {
        return new FollowingDaoImpl.Builder(
                            checkNotNull(daoStrategy),
                            checkNotNull(taskPool)).build();
    }
	
    public static FansDao newFansDao(DaoStrategy<Long, Channel> daoStrategy, ThreadPoolExecutor taskPool) {
        return new FansDaoImpl.Builder(checkNotNull(daoStrategy), checkNotNull(taskPool)).build();
    }
    
    /**
     * Commerce gets no strategy or pool of its own; its builder is given a FansDaoImpl built from
     * them, so that fans DAO is where the strategy and pool are used.
     */
    public static CommerceDao newCommerceDao(DaoStrategy<Long, Channel> daoStrategy, ThreadPoolExecutor taskPool) {
        return new CommerceDaoImpl.Builder(
                    new FansDaoImpl.Builder(
                            checkNotNull(daoStrategy),
                            checkNotNull(taskPool)).build()).build();
    }
    
    public static PageFollowingDao newPageFollowingDao(DaoStrategy<Long, Channel> daoStrategy, ThreadPoolExecutor taskPool) {
        return new PageFollowingDaoImpl.Builder(
                            checkNotNull(daoStrategy),
                            checkNotNull(taskPool)).build();
    }
    
    public static PageFansDao newPageFansDao(DaoStrategy<Long, Channel> daoStrategy, ThreadPoolExecutor taskPool) {
        return new PageFansDaoImpl.Builder(checkNotNull(daoStrategy), checkNotNull(taskPool)).build();
    }
    
    /**
     * No task pool here: only the strategy is passed to the builder.
     */
    public static TopFriendsDao newTopFriendsDao(DaoStrategy<Long, Channel> daoStrategy) {
        return new TopFriendsDaoImpl.Builder(checkNotNull(daoStrategy)).build();
    }
    
}
