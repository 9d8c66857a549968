/*
 * Item id carrying an author uid, type, weight, source and optional merged sub-items. Ordering,
 * equality and hashing use id only. toString and toJson delegate to IdObjJsonUtil's response
 * format, which emits only id, source and merge data.
 */
package com.weibo.api.data.status.model;

import cn.galvevio.api.commons.util.json.Jsonable;

import java.io.Serializable;
import java.util.List;

public class IdObj implements Comparable<IdObj>, Jsonable, Serializable {
	
	public long id;
	
	public long uid;
	
	public int type;
	
	public double weight;
	
	public String source;
	
	public List<IdObj> mergeIds;
	
	public int mergeType;
	
	public String mergeTitle;
	
	public IdObj() {	
	}
	
	public IdObj(long id, int type, long uid) {
		this.id = id;
		this.type = type;
		this.uid = uid;
	}
	
	@Override
	public int compareTo(IdObj o) {
		return id < o.id ? -1 : (id == o.id ? 0 : 1);
	}

	@Override
	public String toString() {
		return this.toJson();
	}
	
	@Override
	public String toJson() {
		return IdObjJsonUtil.toResponseJson(this);
	}
	
	/**
	 * Works out to 544 + id truncated to int. For example, id 1 gives 545.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = (int) (result + (result * 31 + id));
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IdObj)) {
			return false;
		}
		return this.id == ((IdObj)o).id;
	}

	
}
