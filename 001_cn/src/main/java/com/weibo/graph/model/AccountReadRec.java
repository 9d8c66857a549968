package com.weibo.graph.model;

import java.io.Serializable;

/**
 * The read record of one user's account timeline: the largest and the smallest id read. Both stay
 * 0 until they are set.
 */
public class AccountReadRec implements Serializable {

	private static final long serialVersionUID = 2446383390927162417L;

	private final long uid;
	private long maxId;
	private long minId;

	public AccountReadRec(long uid) {
		this.uid = uid;
	}

	public long getUid() {
		return uid;
	}

	public long getMaxId() {
		return maxId;
	}

	public void setMaxId(long maxId) {
		this.maxId = maxId;
	}

	public long getMinId() {
		return minId;
	}

	public void setMinId(long minId) {
		this.minId = minId;
	}

}
