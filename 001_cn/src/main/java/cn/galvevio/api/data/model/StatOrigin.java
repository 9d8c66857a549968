package cn.galvevio.api.data.model;

/**
 * How many requests one user made through one source on one day, counted from the request log.
 */
public class StatOrigin {

	private String uid;

	private String source;

	/** the day, yyyy-MM-dd */
	private String intime;

	/**
	 * Requests counted for this uid, source and day; the other fields are all strings.
	 */
	private int dotimes;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getIntime() {
		return intime;
	}

	public void setIntime(String intime) {
		this.intime = intime;
	}

	public int getDotimes() {
		return dotimes;
	}

	public void setDotimes(int dotimes) {
		this.dotimes = dotimes;
	}
}
