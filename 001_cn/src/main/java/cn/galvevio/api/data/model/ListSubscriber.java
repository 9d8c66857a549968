/*
 * Holds one subscription row tying a subscriber uid to a listId, filled through setters without
 * checks, so unset ids and state read 0 and unset timestamps read null.
 */
package cn.galvevio.api.data.model;

import java.sql.Timestamp;

/**
 * A user subscribed to a user list.
 */
public class ListSubscriber {

	private long id;

	private long listId;

	private long uid;

	private int state;

	private Timestamp inTime;

	private Timestamp modTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getListId() {
		return listId;
	}

	public void setListId(long listId) {
		this.listId = listId;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * state is a raw int with no values defined here.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setInTime(Timestamp inTime) {
		this.inTime = inTime;
	}

	public void setModTime(Timestamp modTime) {
		this.modTime = modTime;
	}
}
