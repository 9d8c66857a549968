/*
 * Serializable holder that pairs a user id with Vector-backed lists of filter entries and status
 * ids. The setters store the given vectors by reference, and the getters return those same
 * references.
 */
package cn.galvevio.api.data.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * 信息流过滤反馈回来的信息 包含应用的中文名称和对应的全部statusId
 */
public class FeedFilterVector implements Serializable {

	private static final long serialVersionUID = 5895296812316433269L;
	private long uid;
	private Vector<FeedFilter> apps;
	private Vector<Long> statusIds;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public Vector<FeedFilter> getApps() {
		return apps;
	}

	public void setApps(Vector<FeedFilter> apps) {
		this.apps = apps;
	}

	public Vector<Long> getStatusIds() {
		return statusIds;
	}

	public void setStatusIds(Vector<Long> statusIds) {
		this.statusIds = statusIds;
	}

}
