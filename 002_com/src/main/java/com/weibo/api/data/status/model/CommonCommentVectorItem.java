/*
 * Comment entry keyed only by id. Ordering, equality and hashing all use id alone, so items
 * sharing an id but differing in joinListType or attitudeSrcCmtId count as duplicates in sorted
 * and hash collections.
 */
package com.weibo.api.data.status.model;

import java.io.Serializable;

public class CommonCommentVectorItem implements Comparable<CommonCommentVectorItem>, Serializable{

	
	private static final long serialVersionUID = 5191720493034331826L;
	private long id;
	private String joinListType;
	private long attitudeSrcCmtId;
	
	/**
	 * Sorts ascending by id and agrees with equals. For example, ids 5 and 9 give -1.
	 */
	@Override
	public int compareTo(CommonCommentVectorItem o) {
		if(id == o.getId())
			return 0;
		else if(id > o.getId())
			return 1;
		else
			return -1;
	}

	/**
	 * hashCode is derived from id as well, so two items with equal ids land in the same hash
	 * bucket.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof CommonCommentVectorItem){
			return id == ((CommonCommentVectorItem) o).getId();
		}else{
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits the way Long.hashCode does. For example, id 2^32+1
		// gives 0.
		return (int) (id ^ (id >>> 32));
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getJoinListType() {
		return joinListType;
	}
	public void setJoinListType(String joinListType) {
		this.joinListType = joinListType;
	}
	
	public long getAttitudeSrcCmtId() {
		return attitudeSrcCmtId;
	}
	public void setAttitudeSrcCmtId(long attitudeSrcCmtId) {
		this.attitudeSrcCmtId = attitudeSrcCmtId;
	}
	
	
}
