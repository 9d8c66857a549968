package cn.galvevio.api.data.model;

import java.util.Date;

/**
 * Shard info of one month of the comments received by a user (sharded by toUid). count holds all
 * of the month's comments, countByFriend those written by the user's friends; the rest came from
 * strangers.
 */
public class MonthTableCmtToMeSI {

	/**
	 * toUid has no getter of its own; getIdShard returns it.
	 */
	private long toUid;

	private Date statDate;

	private long minStatId;

	private int count;

	private int countByFriend;

	/**
	 * the table is sharded by the receiving uid
	 */
	public long getIdShard() {
		return toUid;
	}

	public void setToUid(long toUid) {
		this.toUid = toUid;
	}

	public Date getStatDate() {
		return statDate;
	}

	public void setStatDate(Date statDate) {
		this.statDate = statDate;
	}

	public long getMinStatId() {
		return minStatId;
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

	/**
	 * Comments of the month that a timeline of the given type holds. Close-friend comments are
	 * counted in the extension SI and by_me in the by-me SI, so neither can be answered here.
	 */
	public int getCountByCmtType(Comment.CommentType cmtType) {
		// A null type matches no branch and reaches the exception below.
		if (cmtType == Comment.CommentType.to_me_all) {
			return count;
		} else if (cmtType == Comment.CommentType.to_me_by_friend) {
			return countByFriend;
		} else if (cmtType == Comment.CommentType.to_me_by_stranger) {
			// The stranger count is derived: count 10 with countByFriend 4 gives 6.
			return count - countByFriend;
		}
		// Throwing rather than returning 0 keeps a reader from taking the month as empty and
		// skipping it.
		throw new IllegalArgumentException("no to-me count for comment type " + cmtType);
	}
}
