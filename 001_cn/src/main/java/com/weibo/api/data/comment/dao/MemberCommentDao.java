package com.weibo.api.data.comment.dao;

import com.weibo.api.data.comment.model.MemberCommentIdx;

/**
 * 回发索引
 */
public interface MemberCommentDao {

    /**
     * 取回发索引根据微博id
     * 
     * @return id数组
     */
    public long[] getCmtIdsById(long id);

    /**
     * 存回发索引
     */
    public boolean saveMemberComments(MemberCommentIdx mcIdx);
    
    /**
     * 取MemberCommentIdx
     */
    public MemberCommentIdx getMemberCommentIdx(long id);

    /**
     * 更新回发索引，version+1
     */
    public boolean updateMemberComments(MemberCommentIdx mcIdx);

}
