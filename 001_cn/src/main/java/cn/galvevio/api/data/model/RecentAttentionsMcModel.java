package cn.galvevio.api.data.model;

/**
 * The recent attentions of a user as cached: count entries in three index-aligned arrays of
 * followed uids, add times (seconds) and verified types.
 */
public class RecentAttentionsMcModel {

	private long uid;

	/**
	 * count is set apart from the arrays and gives the number of entries; each array must hold at
	 * least count values, aligned by index.
	 */
	private int count;

	private long[] attentions;

	private long[] addTimes;

	private int[] verifiedTypes;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long[] getAttentions() {
		return attentions;
	}

	/**
	 * Arrays are stored and returned as given, not copied.
	 */
	public void setAttentions(long[] attentions) {
		this.attentions = attentions;
	}

	public long[] getAddTimes() {
		return addTimes;
	}

	public void setAddTimes(long[] addTimes) {
		this.addTimes = addTimes;
	}

	public int[] getVerifiedTypes() {
		return verifiedTypes;
	}

	public void setVerifiedTypes(int[] verifiedTypes) {
		this.verifiedTypes = verifiedTypes;
	}
}
