/*
 * Holds one user list as a mutable bean filled only through setters, with no validation, so every
 * value arrives as given. Unset numeric fields such as id, state, mode, createrUid and activity
 * read 0, and unset strings and timestamps read null.
 */
package cn.galvevio.api.data.model;

import java.sql.Timestamp;

/**
 * A user list: its name, description and tags, its creator and mode, and how active it is.
 */
public class ListObject {

	private long id;

	private String name;

	private String description;

	/**
	 * state and mode are plain ints; this class gives no meaning to their values and accepts any
	 * int.
	 */
	private int state;

	private long createrUid;

	/** who deleted the list */
	private long deleteUid;

	private int mode;

	private Timestamp inTime;

	private Timestamp modTime;

	private String profileImageUrl;

	/**
	 * Tags are held as one string; any splitting into single tags happens outside this class.
	 */
	private String tags;

	private int activity;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getCreaterUid() {
		return createrUid;
	}

	public void setCreaterUid(long createrUid) {
		this.createrUid = createrUid;
	}

	/**
	 * Reads 0 when never set, since the field is a primitive long.
	 */
	public long getDeleteUid() {
		return deleteUid;
	}

	public void setDeleteUid(long deleteUid) {
		this.deleteUid = deleteUid;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setInTime(Timestamp inTime) {
		this.inTime = inTime;
	}

	public void setModTime(Timestamp modTime) {
		this.modTime = modTime;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setActivity(int activity) {
		this.activity = activity;
	}
}
