/*
 * Declares special-attention entries per user: a map read of them, plus adding one fid (with type,
 * remark and time) or deleting it.
 */
package cn.galvevio.api.data.dao;

import java.util.Map;

/**
 * 特别关注数据层接口
 *
 * 
 */
public interface TopFriendsDao {

    public Map<Long, Long> getTopAttentions(long uid);

    public boolean addTopAttention(long uid, long fid, int type, String remark,
                                   long now);

    public boolean delTopAttention(long uid, long fid);

}
