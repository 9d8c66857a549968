/*
 * Pairs an attitude id with a uid as a mutable value. With no equals or hashCode, instances
 * compare by identity.
 */
package cn.galvevio.api.data.model;

public class AttitudeMeta {
	
	private long att_id;
	private long uid;
	
	public AttitudeMeta(long att_id, long uid) {
		this.att_id = att_id;
		this.uid = uid;
	}
	
	public long getAtt_id() {
		return att_id;
	}

	public void setAtt_id(long att_id) {
		this.att_id = att_id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		return "AttitudeMeta [att_id=" + att_id + ", uid=" + uid + "]";
	}
	
}
