/*
 * Declares the list of user ids pinned to the top of ad feeds: read the whole list or one page,
 * replace it, add to it, delete from it or reset it, check whether one id or any of several ids is
 * listed, and update its cache with an operation string.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.AttentionResult;

import java.util.List;

public interface AdFeedTopUserService {

    //获取帖子置顶用户ids
    long[] getAdFeedTopUser();

    //把给定的id加入帖子置顶用户列表
    boolean setAdFeedTopUser(long[] ids);

    //判断给定的id是否在帖子置顶用户列表中
    boolean isAttented2AdFeedTopUser(long id);

    //判断一组id中有任意一个id在帖子置顶用户列表中
    boolean isAttented2AdFeedTopUser(long[] ids);

    //把给定的id列表的置顶状态获取出来
    List<Long> getAttented2AdFeedTopUser(long[] ids);

    public boolean resetAdFeedTopUser();

    public boolean addAdFeedTopUser(long[] ids);

    public boolean delAdFeedTopUser(long[] ids);

    public AttentionResult<long[]> getAdFeedTopUser(int realPage, int count);

    public void updateAdFeedTopMC(List<Long> ids, String op);


}
