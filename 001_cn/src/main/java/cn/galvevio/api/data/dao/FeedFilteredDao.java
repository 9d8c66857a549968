/*
 * Declares a user's filtered-uid lists, kept per integer type, and a separate secret-attention
 * list, each with single and batch adds and deletes.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.user.UserAttentions;

public interface FeedFilteredDao {
    
    UserAttentions getFilteredIds(long uid, int type);
    
    UserAttentions getSecretAttention(long uid);
    
    boolean addFiltered(long uid, long targetUid, long addTime, int type);
    
    boolean delFiltered(long uid, long touid, int type);

    boolean addFilteredBatch(long uid, long[] touids, long addTime, int type);
    
    /**
     * Unlike delFiltered and addFilteredBatch, the batch delete takes no type argument.
     */
    boolean delFilteredBatch(long uid, long[] touids);
    
    public boolean addSecretAttention(final long uid, final long touid, final long addTime);
    
    public boolean delSecretAttention(final long uid, final long touid);
    
    public boolean addSecretAttentionBatch(final long uid, final long[] touids, final long addTime);
    
    public boolean delSecretAttentionBatch(final long uid, final long[] touids);
}
