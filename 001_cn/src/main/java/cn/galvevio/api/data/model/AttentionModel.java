/*
 * Aggregates follows of one target user, ordered newest first. The latest follower sits in fromUid
 * with its time. Earlier followers are appended to the comma-separated otherFromUid, and
 * followerCount counts them all. The one-argument constructor leaves the count at 0; the
 * three-argument one starts it at 1.
 */
package cn.galvevio.api.data.model;

import java.io.Serializable;

/**
 * 动态粉丝推荐模型
 */
public class AttentionModel implements Serializable,Comparable<AttentionModel>{
	private static final long serialVersionUID = 1L;
	/**关注人*/
	public long fromUid;
	/**被关注人*/
	public long toUid;
	/**关注时间*/
	public long attTime;
	/**其他关注人*/
	public String otherFromUid;
	/**关注人数*/
	public int followerCount;
	
	public AttentionModel(long fromUid) {
		this.fromUid = fromUid;
	}

	public AttentionModel(long fromUid, long toUid, long addTime) {
		this.fromUid = fromUid;
		this.toUid = toUid;
		this.attTime = addTime;
		this.followerCount = 1;
	}
	
	public void addOtherFromUid(long uid) {
		if(null != otherFromUid && !"".equals(otherFromUid)) {
			otherFromUid = otherFromUid + "," + uid;
		} else {
			otherFromUid = String.valueOf(uid);
		}
		followerCount++;
	}
	
	/**
	 * Keeps the newest follower in front. For example, with attTime 100, adding uid 7 at time 200
	 * moves the old fromUid into the list and sets fromUid to 7 and attTime to 200. An equal or
	 * earlier time only appends uid 7. Either way the count rises by one.
	 */
	public void addOtherFromUid(long uid, long addTime) {
		if(attTime < addTime) {
			addOtherFromUid(this.fromUid);//添加原来的fromUid
			this.fromUid = uid;
			this.attTime = addTime;
		} else {
			addOtherFromUid(uid);
		}
	}

	@Override
	public int compareTo(AttentionModel am) {
		// Reversed comparison, so sorting puts the later attTime first.
		return attTime == am.attTime ? 0 : (attTime < am.attTime ? 1 : -1);
	}
	
}
