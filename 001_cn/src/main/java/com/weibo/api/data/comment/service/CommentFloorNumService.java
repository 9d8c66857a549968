/*
 * Declares a lookup that yields a comment floor number for a mid.
 */
package com.weibo.api.data.comment.service;

/**
 * 获取评论的楼层号
 */
public interface CommentFloorNumService {
    
    public Long getFloorNum(Long mid);
}
