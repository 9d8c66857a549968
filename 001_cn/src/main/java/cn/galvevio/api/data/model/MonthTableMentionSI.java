package cn.galvevio.api.data.model;

import cn.galvevio.api.Status.MentionType;

import java.util.Date;

/**
 * Shard info of one month of the statuses mentioning a user (sharded by the mentioned uid).
 * count holds every mention; countByFriend those by friends and countByOriginal those in original
 * statuses, both including the mentions that are both, which countByFriAndOri counts on its own.
 */
public class MonthTableMentionSI {

	/**
	 * The mentioned uid is the shard id; it can be set but not read through this class.
	 */
	private long mentionedUid;

	private Date statDate;

	private long minStatId;

	private int count;

	private int countByFriend;

	private int countByOriginal;

	private int countByFriAndOri;

	public void setMentionedUid(long mentionedUid) {
		this.mentionedUid = mentionedUid;
	}

	public Date getStatDate() {
		return statDate;
	}

	public void setStatDate(Date statDate) {
		this.statDate = statDate;
	}

	public void setMinStatId(long minStatId) {
		this.minStatId = minStatId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCountByFriend() {
		return countByFriend;
	}

	public void setCountByFriend(int countByFriend) {
		this.countByFriend = countByFriend;
	}

	public int getCountByOriginal() {
		return countByOriginal;
	}

	public void setCountByOriginal(int countByOriginal) {
		this.countByOriginal = countByOriginal;
	}

	public int getCountByFriAndOri() {
		return countByFriAndOri;
	}

	public void setCountByFriAndOri(int countByFriAndOri) {
		this.countByFriAndOri = countByFriAndOri;
	}

	/**
	 * Mentions of the month that a query of the given type returns, e.g. only_friend_without_original
	 * is countByFriend - countByFriAndOri. Close-friend mentions are counted in the extension SI,
	 * so those types cannot be answered here.
	 */
	public int getCountByMentionType(MentionType mentionType) {
		// Checked up front because a switch on a null enum throws NullPointerException.
		if (mentionType == null) {
			throw new IllegalArgumentException("mentionType is null");
		}
		switch (mentionType) {
		// none is answered like all_for_query, with the full count.
		case none:
		case all_for_query:
			return count;
		case by_friend_for_query:
			return countByFriend;
		case by_original_for_query:
			return countByOriginal;
		case both_ori_fri:
			return countByFriAndOri;
		case only_friend_without_original:
			// Worked example: countByFriend 7 and countByFriAndOri 3 give 4 mentions by friends in
			// statuses that are not original.
			return countByFriend - countByFriAndOri;
		case only_original_without_friend:
			// Worked example: countByOriginal 5 and countByFriAndOri 3 give 2 original mentions
			// not by friends.
			return countByOriginal - countByFriAndOri;
		// Reached by the close-friend types and by any other type.
		default:
			throw new IllegalArgumentException("no mention count for mention type " + mentionType);
		}
	}
}
