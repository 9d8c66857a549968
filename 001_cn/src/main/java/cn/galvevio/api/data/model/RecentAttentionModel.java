package cn.galvevio.api.data.model;

/**
 * One recent attention of a user: the followed user, when (seconds) and that user's verified
 * type.
 */
public class RecentAttentionModel {

	private final long friendUid;

	private final long addTime;

	private final int verifiedType;

	/**
	 * All fields are final; addTime is in seconds, unlike the millisecond times of page changes
	 * and short urls.
	 */
	public RecentAttentionModel(long friendUid, long addTime, int verifiedType) {
		this.friendUid = friendUid;
		this.addTime = addTime;
		this.verifiedType = verifiedType;
	}

	public long getFriendUid() {
		return friendUid;
	}

	public long getAddTime() {
		return addTime;
	}

	public int getVerifiedType() {
		return verifiedType;
	}
}
