/*
 * Declares reads of a user's blacklist and adds or deletes of entries, singly or for a batch of
 * target uids.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.model.BlacklistWrapper;

public interface BlacklistDao {
    
    BlacklistWrapper getBlacklist(long uid);
    
    boolean addBlacklist(long fromuid, long touid, int type, long addtime);
    
    int addBlacklist(long fromuid, long[] touids, int type, long addtime);
    
    /**
     * The shorter add overloads leave out addtime and then type, so their values are left to the
     * implementation.
     */
    boolean addBlacklist(long fromuid, long touid, int type) ;
    
    boolean addBlacklist(long fromuid, long touid);
    
    /**
     * 删除黑名单.
     * @param fromuid
     * @param touid
     * @return
     */
    boolean delBlacklist(long fromuid, long touid);
    
    /**
     * The batch delete returns a boolean, while the batch add returns an int.
     */
    boolean delBlacklist(long fromuid, long[] touids);
}
