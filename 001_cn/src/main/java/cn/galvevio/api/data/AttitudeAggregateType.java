package cn.galvevio.api.data;

/**
 * Ways to group attitudes: by status id or by comment.
 */
public enum AttitudeAggregateType {
	WITH_STATUS,  // 按微博id分组
    WITH_COMMENT  // 按评论分组
}
