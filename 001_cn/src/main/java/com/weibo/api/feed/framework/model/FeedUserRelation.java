/*
 * Serializable holder for three long arrays, each stored and returned by reference with no copying
 * or validation.
 */
package com.weibo.api.feed.framework.model;

import java.io.Serializable;

/**
 * 用户Feed过滤所需要的信息
 * 
 */
public class FeedUserRelation implements Serializable{
	private static final long serialVersionUID = 4444942336381356742L;

	private long[] friends;
	private long[] bothFriendUids;
	/**
	 * The explicit null matches the default the other two arrays get implicitly, so any of the
	 * three getters can return null.
	 */
	private long[] closeFriendsIds = null;

	public long[] getCloseFriendsIds() {
		return closeFriendsIds;
	}

	public void setCloseFriendsIds(long[] closeFriendsIds) {
		this.closeFriendsIds = closeFriendsIds;
	}
	
	public long[] getFriends() {
		return friends;
	}
	
	public void setFriends(long[] friends) {
		this.friends = friends;
	}

	public long[] getBothFriendUids() {
		return bothFriendUids;
	}

	public void setBothFriendUids(long[] bothFriendUids) {
		this.bothFriendUids = bothFriendUids;
	}

}
