package com.weibo.api.data.comment.service;

import cn.galvevio.api.data.model.Comment;

/**
 * 会员可见评论id
 *
 */
public interface MemberCommentService {
    /**
     * 获取微博id对应的会员可见评论id集合
     * 
     * @param statusId
     * @return
     */
    public long[] getMemberCommentIds(long statusId);
    
    /**
     * 保存会员可见的评论消息id
     * 
     * @param cmt
     */
    public void saveMemberComments(Comment cmt);
}
