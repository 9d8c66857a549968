package cn.galvevio.api.data.model;

import java.sql.Timestamp;

/**
 * A user listed in a user list, with the list's mode and the remark given to the member.
 */
public class ListMember {

	/**
	 * id is the member row's own id, distinct from listId and uid.
	 */
	private long id;

	private long listId;

	/** mode of the list, copied onto the member row */
	private int listMode;

	private long uid;

	/**
	 * state is stored as given; this class puts no range on it.
	 */
	private int state;

	/**
	 * The times can be set but not read through this class.
	 */
	private Timestamp inTime;

	private Timestamp modTime;

	/**
	 * The remark is stored as given, with no length or null check here.
	 */
	private String remark;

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

	public int getListMode() {
		return listMode;
	}

	public void setListMode(int listMode) {
		this.listMode = listMode;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
