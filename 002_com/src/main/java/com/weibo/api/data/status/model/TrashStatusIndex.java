/*
 * Holds a trashed status's id, state and delete time, renders them as JSON, and orders entries so
 * the most recent deletion comes first.
 */
package com.weibo.api.data.status.model;

import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.JsonBuilder;

import java.io.Serializable;
import java.util.Date;

public class TrashStatusIndex implements Serializable, Comparable<TrashStatusIndex> {
	private static final long serialVersionUID = -1830380828740371132L;
	/** status id */
	private long mid;
	private int state;
	/** delete time(ts) */
	private long time;

	public long getMid() {
		return mid;
	}

	public void setMid(long mid) {
		this.mid = mid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String toJson() {
		JsonBuilder jb = new JsonBuilder();
		jb.append("id", mid);
		jb.append("state", state);
		// Date reads time as milliseconds since the epoch before it is formatted.
		jb.append("deletetime", ApiUtil.formatDate(new Date(time), ""));
		return jb.flip().toString();
	}

	public int compareTo(TrashStatusIndex o)
	{
		// A larger time sorts first, so times 300 and 100 give -1 and the most recent deletion
		// heads a sorted list.
		return (time>o.time?-1:(time==o.time?0:1));
	}

}
