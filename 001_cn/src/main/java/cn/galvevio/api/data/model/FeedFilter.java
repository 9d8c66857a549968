package cn.galvevio.api.data.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One feed filter of a user: an object (e.g. an app, type 1) whose statuses the user hides from
 * the feed, with the time the filter was set.
 */
public class FeedFilter implements Cloneable, Serializable {

	private static final long serialVersionUID = -2184310771541672352L;

	private long uid;

	private short type;

	private long objId;

	private Date ctime;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setType(short type) {
		this.type = type;
	}

	public void setObjId(long objId) {
		this.objId = objId;
	}

	/**
	 * The Date is kept as given, so a later change to it by the caller shows here and in every
	 * clone.
	 */
	public void setCtime(Date ctime) {
		this.ctime = ctime;
	}

	/**
	 * A shallow copy; ctime is shared until the copy gets its own.
	 */
	@Override
	public FeedFilter clone() {
		try {
			return (FeedFilter) super.clone();
		} catch (CloneNotSupportedException e) {
			// cannot happen, the class is Cloneable
			throw new IllegalStateException(e);
		}
	}
}
