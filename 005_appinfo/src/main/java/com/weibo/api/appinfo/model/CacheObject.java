/*
 * Wraps a value with a creation time in milliseconds, either taken from the system clock by the
 * one-argument constructor or supplied by the caller. Holders can use it to judge a cached value's
 * age, but the class itself never checks expiry.
 */
package com.weibo.api.appinfo.model;

import java.io.Serializable;

public class CacheObject<K> implements Serializable{

	private static final long serialVersionUID = 3254944269857730773L;

	private K k;
	
	private long createTime;
	
	public CacheObject(K k){
		this.k=k;
		createTime = System.currentTimeMillis();
	}
	
	public CacheObject(K k, long createTime){
		this.k=k;
		this.createTime = createTime;
	}
	
	public K getK() {
		return k;
	}

	public void setK(K k) {
		this.k = k;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	

}
