/*
 * Declares fetching Comment records by id, either singly or as a map, for a given uid and isByuid
 * flag.
 */
package com.weibo.api.common.comment.service;

import cn.galvevio.api.data.model.Comment;

import java.util.Map;

/**
 * 评论内容服务
 */
public interface CommentContentRPCService {

    Map<Long, Comment> gets(long[] ids,long uid,boolean isByuid);

    Comment get(long id,long uid,boolean isByuid);

}
