/*
 * Serializable value for one block relation from a source uid to a target uid, with a type and an
 * add time, written to JSON field by field.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.io.Serializable;

public class Blacklist implements Serializable {
	private static final long serialVersionUID = -7316014845422977631L;
	
	private long fromuid;
	
	private long touid;
	
	private int type;
	
	private long addtime;
	
	public Blacklist() {
		super();
	}
	
	public Blacklist(long fromuid, long touid, int type, long addtime) {
		super();
		this.fromuid = fromuid;
		this.touid = touid;
		this.type = type;
		this.addtime = addtime;
	}
	
	public long getFromuid() {
		return fromuid;
	}
	
	public void setFromuid(long fromuid) {
		this.fromuid = fromuid;
	}
	
	public long getTouid() {
		return touid;
	}
	
	public void setTouid(long touid) {
		this.touid = touid;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public long getAddtime() {
		return addtime;
	}
	
	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}
	
	/**
	 * All four fields are written, and flip() is called before toString, as the other model
	 * classes do.
	 */
	public String toJson() {
		JsonBuilder jb = new JsonBuilder();
		jb.append("fromuid", this.fromuid);
		jb.append("touid", this.touid);
		jb.append("type", this.type);
		jb.append("addtime", this.addtime);
		jb.flip();
		return jb.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		// Identity rests on fromuid and touid alone, so two entries for the same pair with
		// different type or addtime are equal and collide in hash sets.
		if (this == o) {
			return true;
		}
		if (o == null || !(o instanceof Blacklist)) {
			return false;
		}
		Blacklist v = (Blacklist) o;
		return this.fromuid == v.getFromuid() && this.touid == v.getTouid();
	}
	
	@Override
	public int hashCode() {
		// Each long is folded into an int by XOR of its high and low halves, over the same two
		// fields that equals compares.
		int result = 17;
		result = 37 * result + (int) (fromuid ^ (fromuid >>> 32));
		result = 37 * result + (int) (touid ^ (touid >>> 32));
		return result;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Blacklist [fromuid=").append(fromuid)
				.append(", touid=").append(touid).append(", type=").append(type)
				.append(", addtime=").append(addtime).append("]").toString();
	}

	
}
