/*
 * Mutable record of one contact operation, with public fields alongside getters and setters.
 * DMFriendsOperasPBUtil reads and writes the fields directly, and both enum fields must be set
 * before it serialises the record.
 */
package cn.galvevio.dm.model;

/**
 * 一条私信联系人操作：owneruid对otheruid做了什么，何时。
 */
public class DMFriendsOpera {

	public long owneruid;

	public long otheruid;

	public DMFriendType friendType;

	public DMFriendsOperaType operaType;

	/**
	 * Kept and serialised as given; no unit or range is enforced here.
	 */
	public long time;

	public long getOwneruid() {
		return owneruid;
	}

	public void setOwneruid(long owneruid) {
		this.owneruid = owneruid;
	}

	public long getOtheruid() {
		return otheruid;
	}

	public void setOtheruid(long otheruid) {
		this.otheruid = otheruid;
	}

	public DMFriendType getFriendType() {
		return friendType;
	}

	public void setFriendType(DMFriendType friendType) {
		this.friendType = friendType;
	}

	public DMFriendsOperaType getOperaType() {
		return operaType;
	}

	public void setOperaType(DMFriendsOperaType operaType) {
		this.operaType = operaType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
