/*
 * Serializes IdObj to and from the IdObjWrap protobuf message, writing id, uid, merged ids
 * (recursively) and merge type. type, weight, source and mergeTitle are not written, and toObject
 * restores id, uid and merged ids. Decoding failures are logged and return null.
 */
package com.weibo.api.data.status.model;

import cn.galvevio.api.commons.util.ApiLogger;

import com.google.protobuf.InvalidProtocolBufferException;
import com.weibo.api.data.status.protobuf.IdObjWrap;

import java.util.ArrayList;
import java.util.List;

public class IdObjPBUtil {
	public static byte[] toPB(IdObj idObj) {
		return toPBObject(idObj).toByteArray();
	}
	
	public static IdObjWrap.IdObj toPBObject(IdObj idObj) {
		IdObjWrap.IdObj.Builder builder = IdObjWrap.IdObj.newBuilder();
		builder.setId(idObj.id);
		builder.setUid(idObj.uid);
		if (idObj.mergeIds != null) {
			for (int i = 0; i < idObj.mergeIds.size(); i++) {
				builder.addMIds(toPBObject(idObj.mergeIds.get(i)));
			}
			// Merge type is written only when mergeIds is non-null.
			builder.setMType(idObj.mergeType);
		}
		return builder.build();
	}
	
	public static IdObj parseFromPB(byte[] bytes) {
		if (bytes != null) {
			try {
				IdObjWrap.IdObj pb = IdObjWrap.IdObj.parseFrom(bytes);
				return toObject(pb);
			} catch (InvalidProtocolBufferException e) {
				ApiLogger.warn("unexpected protobuf msg: ", e);
				return null;
			}
		}
		return null;
	}
	
	public static IdObj toObject(IdObjWrap.IdObj pb) {
		if (pb == null)
			return null;
		IdObj idObj = new IdObj();
		idObj.id = pb.getId();
		idObj.uid = pb.getUid();
		// mergeIds is left null when the message has no merged ids, so an empty list on encode
		// comes back as null.
		if (pb.getMIdsCount() > 0) {
			List<IdObj> mIds = new ArrayList<IdObj>(pb.getMIdsCount());
			for (int i = 0; i < pb.getMIdsCount(); i++)
				mIds.add(i, toObject(pb.getMIds(i)));
			idObj.mergeIds = mIds;
		}
		return idObj;
	}
	
	public static List<IdObj> pbToList(byte[][] bytes) {
		List<IdObj> ids = new ArrayList<IdObj>();
		int size = bytes == null ? 0 : bytes.length;
		for (int i = 0; i < size; i++)
			ids.add(parseFromPB(bytes[i]));
		return ids;
	}
	
	public static byte[][] listToPB(List<IdObj> ids) {
		if (ids == null || ids.size() == 0)
			return new byte[0][0];
		byte[][] result = new byte[ids.size()][];
		for (int i = 0; i < ids.size(); i++)
			result[i] = toPB(ids.get(i));
		return result;
	}
}
