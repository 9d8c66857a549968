package com.weibo.api.data.status.model;

import java.io.Serializable;

/**
 * Items order and compare equal by status id alone; sgid, uid and flag are ignored, so two items
 * with the same status id collapse in sorted sets.
 */
public class SGroupStatusVectorItem implements Comparable<SGroupStatusVectorItem>, Serializable{

	private static final long serialVersionUID = 3661469679834813288L;

	private long sgid;
	
	/**
	 * a status id
	 */
	private long status_id;
	
	/**
	 * user id of the status
	 */
	private long uid;
	
	
	private long flag;


	@Override
	public int compareTo(SGroupStatusVectorItem o) {
		
		if(status_id==o.getStatusId())
			return 0;
		else if(status_id>o.getStatusId()){
			return 1;
		}
		
		return -1;
	}	
	
	/**
	 * hashCode is derived from the status id as well, so equal items land in the same bucket of a
	 * hash-based collection.
	 */
	@Override
	public boolean equals(Object o) {
		
		
		if(o instanceof SGroupStatusVectorItem)
		{
			SGroupStatusVectorItem item = (SGroupStatusVectorItem)o;
			return (status_id==item.getStatusId());
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		return (int) (status_id ^ (status_id >>> 32));
	}


	public long getSgid() {
		return sgid;
	}

	public void setSgid(long sgid) {
		this.sgid = sgid;
	}

	public long getStatusId() {
		return status_id;
	}

	public void setStatusId(long status_id) {
		this.status_id = status_id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}
}
