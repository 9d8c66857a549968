package cn.galvevio.api.data.model;

/**
 * A call count of one key (an app key) of one stat type, read back summed per day.
 */
public class KeyStat {

	/**
	 * Every field starts as null or 0 until a setter fills it.
	 */
	private String key;

	/**
	 * count and uidcount are ints, so a daily sum above Integer.MAX_VALUE does not fit.
	 */
	private int count;

	private int type;

	private int uidcount;

	/** the day of a summed row, yyyy-MM-dd */
	private String stattime;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUidcount() {
		return uidcount;
	}

	public void setUidcount(int uidcount) {
		this.uidcount = uidcount;
	}

	/**
	 * stattime can be set but not read through this class.
	 */
	public void setStattime(String stattime) {
		this.stattime = stattime;
	}
}
