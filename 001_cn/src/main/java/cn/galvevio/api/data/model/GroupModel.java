/*
 * Holds one friend group as a mutable bean whose gid is fixed at construction while the other
 * fields are filled through setters; the nested enum gives each field's name as UTF-8 bytes for
 * cache access.
 */
package cn.galvevio.api.data.model;

import java.nio.charset.Charset;

/**
 * A friend group of a user (group_info row): id, owner, name and display settings.
 */
public class GroupModel {

	/**
	 * Field names of the group's hash in the group cache.
	 */
	public static enum field {
		/**
		 * Each constant's name() is the key itself, so renaming a constant changes the key it
		 * yields.
		 */
		uid, name, description, status, type, display, flag, addtime, tags;

		/**
		 * Encoded once per constant when the enum is initialized.
		 */
		private final byte[] value = name().getBytes(Charset.forName("UTF-8"));

		public byte[] getValue() {
			// A copy is returned on each call, so a caller that changes the array cannot alter the
			// bytes every other caller gets.
			return value.clone();
		}
	}

	/**
	 * There is no setter, so the group id stays as the constructor set it.
	 */
	private long gid;

	private long uid;

	private String name;

	private String description;

	private int status;

	private int type;

	private int display;

	private int flag;

	/** seconds since the epoch, 0 while unset */
	private long addtime;

	private String tags;

	/**
	 * Every other field starts at zero or null until its setter runs.
	 */
	public GroupModel(long gid) {
		this.gid = gid;
	}

	public GroupModel(long gid, String name) {
		this.gid = gid;
		this.name = name;
	}

	public long getGid() {
		return gid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
