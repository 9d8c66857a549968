package cn.galvevio.api.data.model;

import java.util.Date;

/**
 * The smallest status id created on a day, with the author of that status; used to map ids to
 * days and back.
 */
public class StatusDayMinId {

	private long id;

	private Date ctime;

	private long uid;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getCtime() {
		return ctime;
	}

	/**
	 * The Date is kept, not copied; changing it afterwards changes this record.
	 */
	public void setCtime(Date ctime) {
		this.ctime = ctime;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
