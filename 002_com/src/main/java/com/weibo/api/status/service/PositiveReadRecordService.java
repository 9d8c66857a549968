/*
 * Positive read records per oid held as a PositiveReadRecordVector: whole-vector and string info
 * reads, single and batch read checks, single and batch appends of record metas, and id lookups by
 * recommendation type or rmid.
 */
package com.weibo.api.status.service;

import cn.galvevio.api.data.model.PositiveRecomFlag;
import cn.galvevio.api.data.protobuf.PositiveReadRecordVector;

import java.util.List;
import java.util.Map;

public interface PositiveReadRecordService {
	
	PositiveReadRecordVector getPositiveReadRecordVector(long oid);
	
	boolean isReaded(long oid, long id);
	
	/**
	 * Batch check maps each id to an Integer rather than a boolean.
	 */
	Map<Long, Integer> isReadedBatch(long oid, List<Long> ids);
	
	String getPositiveReadRecordInfo(long oid);
	
	boolean addPositiveReadRecord(long oid, PositiveReadRecordVector.PositiveReadRecordMeta record);
	
	boolean addPositiveReadRecordBatch(long oid, List<PositiveReadRecordVector.PositiveReadRecordMeta> records);
	
	List<Long> getPositiveReadRecordByType(long oid, PositiveRecomFlag.PositiveRecomType type);
	
	List<Long> getPositiveReadRecordByMid(long oid, long rmid);
	
}
