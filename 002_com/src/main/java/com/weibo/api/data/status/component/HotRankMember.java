/*
 * Carries a comment id, a user id and an optional extra byte; toByte packs uid then cid, and
 * toExtByte appends the extra byte, the two layouts HotRankStorage.parseMember tells apart by
 * length.
 */
package com.weibo.api.data.status.component;

import cn.galvevio.api.commons.util.Util;

import org.apache.commons.lang.ArrayUtils;

public class HotRankMember {
	private long cid;
	private long uid;
	private byte extInfo;
	
	public HotRankMember(long cid, long uid){
		this.cid = cid;
		this.uid = uid;
	}
	
	public HotRankMember(long cid, long uid, byte extInfo){
		this.cid = cid;
		this.uid = uid;
		this.extInfo = extInfo;
	}
	
	/**
	 * Only cid is set here; uid and extInfo keep their defaults of 0.
	 */
	public HotRankMember(long cid){
		this.cid = cid;
	}
	
	public byte[] toByte(){
		return ArrayUtils.addAll(Util.toBytes(uid), Util.toBytes(cid));
	}
	

	public byte[] toExtByte(){
		return ArrayUtils.addAll(ArrayUtils.addAll(Util.toBytes(uid), Util.toBytes(cid)), new byte[]{extInfo});
	}

	public long getUid() {
		return uid;
	}
	public long getCid(){
		return cid;
	}
	
	public  byte getExtInfo(){
		return extInfo;
	}
	
}
