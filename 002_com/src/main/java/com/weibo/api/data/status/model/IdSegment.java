/*
 * Range of ids bounded by start and end, holding the id list and a separately stored length.
 * Equality and hashing use start and end, while ordering uses end alone, so segments with the same
 * end and different starts compare as 0. toString renders request JSON.
 */
package com.weibo.api.data.status.model;

import java.util.List;

public class IdSegment implements Comparable<IdSegment> {

	public long start;
	
	public long end;
	
	public int len;
	
	public List<IdObj> ids;
	
	public IdSegment() {		
	}
	
	public IdSegment(List<IdObj> ids, long start, long end) {
		this.ids = ids;
		this.start = start;
		this.end = end;
		len = ids == null ? 0 : ids.size();
	}
	
	/**
	 * len is stored as given and need not match ids.size().
	 */
	public IdSegment(List<IdObj> ids, int len, long start, long end) {
		this.ids = ids;
		this.start = start;
		this.end = end;
		this.len = len;
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		result = (int) (result + (result * 31 + start));
		result = (int) (result + (result * 31 + end));
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IdSegment)) return false;
		IdSegment seg = (IdSegment) o;
		if (seg.start == this.start && seg.end == this.end) return true;
		return false;
	}
	
	@Override
	public int compareTo(IdSegment o) {
		return end < o.end ? -1 : (end == o.end ? 0 : 1);
	}

	@Override
	public String toString() {
		return IdSegmentJsonUtil.toRequestJson(this);
	}
}
