/*
 * Serializable holder for a user id, a list of followed or follower ids, an optional parallel
 * array of add times, a record count and the latest add time. The constructors differ only in
 * whether they fill addTimes and lastAddtime; any field left out stays null or 0.
 */
package cn.galvevio.api.user;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 该类包装了用户的关注（或粉丝）id列表，以及对应的关注时间
 */
public class UserAttentions implements Serializable {

	private static final long serialVersionUID = -4410297455734813209L;

	/**
	 * uid.
	 */
	private long id;

	/**
	 * 关注id.
	 */
	private long[] attentions;

	/**
	 * 该用户最近加好友的时间.
	 */
	private long lastAddtime;

	/**
	 * 返回记录数.
	 */
	private int count;

	/**
	 * 关注时间，与attentions按下标一一对应.
	 */
	private long[] addTimes;

	/**
	 * Empty result with id 0, count 0 and lastAddtime 0; its addTimes is null.
	 */
	public static UserAttentions INVALID_USERATTENTIONS = new UserAttentions(0L, new long[] {}, 0, 0L);
	/**
	 * Same as above but with an empty addTimes array, for callers that read the add times.
	 */
	public static UserAttentions INVALID_REINFORCED_USERATTENTIONS = new UserAttentions(0L, new long[] {}, new long[] {}, 0, 0L);

	/**
	 * Leaves both arrays null and all numbers 0 until the setters are called.
	 */
	public UserAttentions() {

	}

	/**
	 * addTimes stays null with this constructor.
	 */
	public UserAttentions(long id, long[] attentions, int count) {
		this.id = id;
		this.attentions = attentions;
		// count is stored as given, not derived from attentions.length, and nothing keeps the two
		// in step.
		this.count = count;
	}

	/**
	 * 带关注时间的构造函数.
	 */
	public UserAttentions(long id, long[] attentions, long[] addTimes, int count) {
		this.id = id;
		this.attentions = attentions;
		// addTimes[i] is read as the add time of attentions[i], but the two lengths are not
		// checked against each other.
		this.addTimes = addTimes;
		this.count = count;
	}

	/**
	 * 带最近加好友时间的构造函数.
	 */
	public UserAttentions(long id, long[] attentions, int count, long lastAddtime) {
		this.id = id;
		this.attentions = attentions;
		this.count = count;
		this.lastAddtime = lastAddtime;
	}

	public UserAttentions(long id, long[] attentions, long[] addTimes, int count, long lastAddtime) {
		this.id = id;
		this.attentions = attentions;
		this.addTimes = addTimes;
		this.count = count;
		this.lastAddtime = lastAddtime;
	}

	/**
	 * 得到id.
	 */
	public long getUid() {
		return id;
	}

	/**
	 * 设置id.
	 */
	public void setUid(long id) {
		this.id = id;
	}

	/**
	 * 得到关注列表.
	 */
	public long[] getAttentions() {
		// Returns the stored array itself, so changes the caller makes are visible through this
		// object.
		return attentions;
	}

	/**
	 * 设置关注列表.
	 */
	public void setAttentions(long[] attentions) {
		this.attentions = attentions;
	}

	/**
	 * 得到最新好友的添加时间.
	 */
	public long getLastAddtime() {
		return lastAddtime;
	}

	/**
	 * 设置最新好友的添加时间.
	 */
	public void setLastAddtime(long lastAddtime) {
		this.lastAddtime = lastAddtime;
	}

	/**
	 * 得到返回记录条数.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 设置返回记录条数.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * 得到关注时间.
	 */
	public long[] getAddTimes() {
		return addTimes;
	}

	/**
	 * 设置关注时间.
	 */
	public void setAddTimes(long[] addTimes) {
		this.addTimes = addTimes;
	}

	@Override
	public String toString() {
		StringBuilder string = new StringBuilder();
		// Arrays.toString prints a null array as "null", so a holder built without add times shows
		// @addTimes=null.
		string.append(getClass().getSimpleName()).append("=").append("{")
				.append("@id=").append(this.id).append(", ")
				.append("@count=").append(this.count).append(", ")
				.append("@lastAddTime=").append(this.lastAddtime).append(", ")
				.append("@attentions=").append(Arrays.toString(this.attentions)).append(", ")
				.append("@addTimes=").append(Arrays.toString(this.addTimes)).append("}");
		return string.toString();
	}
}
