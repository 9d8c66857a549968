/*
 * Serializes IdVector to and from the IdVectorWrap protobuf, carrying limit, totalNum and each
 * IdObj through IdObjPBUtil. Decoding rebuilds through the three-argument constructor, so the list
 * is trimmed again to the stored limit. Unparseable bytes are logged, and both they and null bytes
 * return null.
 */
package com.weibo.api.data.status.model;

import cn.galvevio.api.commons.util.ApiLogger;

import com.google.protobuf.InvalidProtocolBufferException;
import com.weibo.api.data.status.protobuf.IdVectorWrap;

import java.util.ArrayList;
import java.util.List;

public class IdVectorPBUtil {
	public static byte[] toPB(IdVector vector) {
		return toPBObject(vector).toByteArray();
	}
	
	public static IdVectorWrap.IdVector toPBObject(IdVector vector) {
		IdVectorWrap.IdVector.Builder builder = IdVectorWrap.IdVector.newBuilder();
		builder.setLimit(vector.getLimit());
		builder.setTotalNum(vector.getTotalNum());
		if (vector.getIds() != null) {
			for (int i = 0; i < vector.getIds().size(); i++) {
				// Inserting at index i appends in order, since i always equals the current count.
				builder.addIds(i, IdObjPBUtil.toPBObject(vector.getIds().get(i)));
			}
		}
		return builder.build();
	}
	
	public static IdVector parseFromPB(byte[] bytes) {
		if (bytes != null) {
			try {
				IdVectorWrap.IdVector pb = IdVectorWrap.IdVector.parseFrom(bytes);
				return toObject(pb);
			} catch (InvalidProtocolBufferException e) {
				ApiLogger.warn("unexpected protobuf msg: ", e);
				return null;
			}
		}
		return null;
	}
	
	public static IdVector toObject(IdVectorWrap.IdVector pb) {
		int limit = pb.getLimit();
		int totalNum = pb.getTotalNum();
		List<IdObj> ids = new ArrayList<IdObj>();
		for (int i = 0; i < pb.getIdsList().size(); i++) {
			ids.add(IdObjPBUtil.toObject(pb.getIds(i)));
		}
		return new IdVector(ids, totalNum, limit);
	}
}
