/*
 * Holds a status id with a version number and the comment ids stored for it;
 * MemberCommentServiceImpl reads, extends and writes it back through its DAO.
 */
package com.weibo.api.data.comment.model;

import cn.galvevio.api.commons.CommonConst;
import cn.galvevio.api.commons.util.ArrayUtil;

/**
 * 会员可见评论id缓存
 *
 */
public class MemberCommentIdx {
    private long statusId;
    private int version;
    private long[] cmtIds;
    
    public MemberCommentIdx(long statusId, int version,  long[] cmtIds) {
        this.statusId = statusId;
        this.version = version;
        this.cmtIds = cmtIds;
    }

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Never returns null: if no array was set, the shared empty long array constant comes back, so
     * getFormatedCmtIds and callers need no null check.
     */
    public long[] getCmtIds() {
        if (cmtIds == null) {
            return CommonConst.EMPTY_LONG_ARRAY;
        }
        return cmtIds;
    }

    public String getFormatedCmtIds() {
        return ArrayUtil.toSimpleString(getCmtIds());
    }

    public void setCmtIds(long[] cmtIds) {
        this.cmtIds = cmtIds;
    }

    
}
