/*
 * Collects attitude ids in three groups: a fixed array for common involvement, and comment and
 * object id sets that grow through the add methods, each group with its own membership test. The
 * three with... flags are only stored here; no method in the class reads them, so callers decide
 * when each group applies.
 */
package cn.galvevio.api.data.param;

import java.util.HashSet;
import java.util.Set;

public class AttitudeIdsAggregatorContext {
	boolean withCommonInvolveAttitude = false;
	boolean withCommentAttitude = false;
	boolean withObjectAttitude = false;
	
	private long [] commonInvolveAttitude = new long[]{};
	private Set<Long> commentAttitudeIds = new HashSet<Long>();
	private Set<Long> objectAttitudeIds = new HashSet<Long>();
	
	public boolean isWithCommonInvolveAttitude() {
		return withCommonInvolveAttitude;
	}
	public void setWithCommonInvolveAttitude(boolean withCommonInvolveAttitude) {
		this.withCommonInvolveAttitude = withCommonInvolveAttitude;
	}
	public long[] getCommonInvolveAttitude() {
		return commonInvolveAttitude;
	}
	/**
	 * Null becomes an empty array, so isCommonInvolveAttitude can loop without a null check; a
	 * non-null array is kept as given rather than copied, and the getter returns that same array.
	 */
	public void setCommonInvolveAttitude(long[] commonInvolveAtt) {
		if (commonInvolveAtt == null)
			
			this.commonInvolveAttitude = new long[]{};
		else {
			this.commonInvolveAttitude = commonInvolveAtt;
		}
	}
			
	public boolean isCommonInvolveAttitude(long aid) {
		// A linear scan, so each call costs time in proportion to the array length.
		for (long attid : commonInvolveAttitude)
			if (aid == attid)
				return true;
		return false;
	}

	public boolean isWithCommentAttitude() {
		return withCommentAttitude;
	}

	public void setWithCommentAttitude(boolean withCommentAttitude) {
		this.withCommentAttitude = withCommentAttitude;
	}

	public void addCommentAttitudes(long [] att) {
		if (att == null)
			return;
		for (long attid : att) {
			this.commentAttitudeIds.add(attid);
		}
	}

	public boolean isCommentAttidue(long att) {
		return commentAttitudeIds.contains(att);
	}

	public void addCommentAttitudes(long attid) {
		this.commentAttitudeIds.add(attid);
	}

	public boolean isWithObjectAttitude() {
		return withObjectAttitude;
	}

	public void setWithObjectAttitude(boolean withMicroblogAttitude) {
		this.withObjectAttitude = withMicroblogAttitude;
	}

	public Set<Long> getObjectAttitudeIds() {
		return objectAttitudeIds;
	}

	/**
	 * The given set itself becomes the store, so later add calls write into the caller's set.
	 */
	public void setObjectAttitudeIds(Set<Long> microblogAttitudeIds) {
		this.objectAttitudeIds = microblogAttitudeIds;
	}

	public void addObjectAttitudes(long [] att) {
		if (att == null)
			return;
		for (long attid : att) {
			this.objectAttitudeIds.add(attid);
		}
	}

	public void addObjectAttitudes(long attid) {
		this.objectAttitudeIds.add(attid);
	}

	public boolean isObjectAttidue(long att) {
		return objectAttitudeIds.contains(att);
	}
	
	
}
