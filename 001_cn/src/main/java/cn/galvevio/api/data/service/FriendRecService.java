/*
 * Returns sets of user ids added or deleted for a uid and time, and records deleted attentions.
 */
package cn.galvevio.api.data.service;

import java.util.Set;

public interface FriendRecService {

	public Set<Long> getAddedUsers(long uid, long time);

	public Set<Long> getDeletedUsers(long uid, long time);

	public boolean recDeletedAttentions(long uid, long[] boUids);
}
