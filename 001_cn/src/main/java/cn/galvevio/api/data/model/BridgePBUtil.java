/*
 * Converts BridgeInfo to and from the generated BridgeInfoWrap protobuf message: toPB encodes
 * through toPBObject, and parseFromPB decodes the bytes and maps them back with toObject.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.BridgeInfoWrap;

import com.google.protobuf.InvalidProtocolBufferException;

public class BridgePBUtil {
	
	
	public static byte[] toPB(BridgeInfo bridge) {
		return toPBObject(bridge).toByteArray();
	}
	
	public static BridgeInfoWrap.BridgeInfo toPBObject(BridgeInfo bridge) {
		BridgeInfoWrap.BridgeInfo.Builder builder = BridgeInfoWrap.BridgeInfo.newBuilder();
		// A zero score and a null or empty list are left unset, so they decode as protobuf
		// defaults (0 and an empty list). Type and number are always set, so a -1 type survives a
		// round trip.
		if (bridge.getBri_score() != 0) {
			builder.setBriScore(bridge.getBri_score());
		}
		builder.setBriType(bridge.getBri_type());
		builder.setBriNum(bridge.getBri_num());
		if ( bridge.getBri_fri() != null && bridge.getBri_fri().size()>0) {
			
			builder.addAllBriFri(bridge.getBri_fri());
		}
		
		return builder.build();
	}
	
	public static BridgeInfo parseFromPB(byte[] bytes) {
		return parseFromPB(bytes, true);
	}
	
	public static BridgeInfo parseFromPB(byte[] bytes, boolean returnDeletedContent) {
		// Null bytes give null, and a malformed message is logged and also gives null.
		if (bytes != null) {
			try {
				BridgeInfoWrap.BridgeInfo pb = BridgeInfoWrap.BridgeInfo.parseFrom(bytes);
				return toObject(pb);
			} catch (InvalidProtocolBufferException e) {
				ApiLogger.warn("unexpected protobuf msg: ", e);
				return null;
			}
		} else {
			return null;
		}
	}
	
	public static BridgeInfo toObject(BridgeInfoWrap.BridgeInfo pb) {
		if (pb != null) {
			BridgeInfo bridge = new BridgeInfo();
			bridge.setBri_score(pb.getBriScore());
			bridge.setBri_type(pb.getBriType());
			bridge.setBri_num(pb.getBriNum());
			bridge.setBri_fri(pb.getBriFriList());
			return bridge;
		}
		return null;
	}
}
