/*
 * Declares a user's block list: read it, add blocked ids singly or in batches with a type and
 * operator id, remove them, and a deprecated cache update.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.BlacklistWrapper;

import javax.annotation.Nonnull;

/**
 * 屏蔽相关接口
 * 
 */
public interface BlacklistService {

    /**
     * Marked non-null, so callers use the wrapper without a null check.
     */
    @Nonnull
    public BlacklistWrapper getBlacklist(long uid);

    public boolean addBlacklistBlock(long uid, @Nonnull long[] uids, int type, long operatorId);

    public boolean addBlacklistBlock(long uid, long blockUid, int type, long operatorId);

    public boolean delBlacklistBlock(long uid, @Nonnull long[] uids);

    public boolean delBlacklistBlock(long uid, long blockUid);

    /**
     * 该方法已废弃
     * 
     * @param uid
     * @param uids
     * @param type
     * @param operatorId
     * @param flag
     */
    @Deprecated
    public void updateBlacklistMC(long uid, @Nonnull long[] uids, int type, long operatorId, int flag);
}
