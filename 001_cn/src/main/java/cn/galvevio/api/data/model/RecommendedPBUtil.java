/*
 * Translates a Recommended and its Bridge entries to and from their RecommendedWrap protobuf
 * messages, and through toByteArray and parseFrom to and from bytes. Writing walks the tree from
 * recommended to bridges to bridge infos, and each level builds its own message. Reading walks the
 * same tree back down. Bridge infos are handed to BridgePBUtil in both directions.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.RecommendedWrap;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts recommendations and their bridges to and from protobuf; bridge infos go through
 * BridgePBUtil.
 */
public class RecommendedPBUtil {

	public static byte[] toPB(Recommended recommended) {
		return toPBObject(recommended).toByteArray();
	}

	public static RecommendedWrap.Recommended toPBObject(Recommended recommended) {
		RecommendedWrap.Recommended.Builder b = RecommendedWrap.Recommended.newBuilder();
		b.setUid(recommended.getUid());
		// Null bridges are skipped, so the message can hold fewer bridges than the list it came
		// from.
		for (Recommended.Bridge bridge : recommended.getBridge()) {
			if (bridge != null) {
				b.addBridge(toPBObject(bridge));
			}
		}
		return b.build();
	}

	public static RecommendedWrap.Recommended.Bridge toPBObject(Recommended.Bridge bridge) {
		RecommendedWrap.Recommended.Bridge.Builder b = RecommendedWrap.Recommended.Bridge.newBuilder();
		b.setTid(bridge.getTid());
		b.setScore(bridge.getScore());
		// The array itself is never null, because the Bridge field starts empty and setBridgeInfo
		// turns null into an empty array. Null elements are skipped.
		for (BridgeInfo info : bridge.getBridgeInfo()) {
			if (info != null) {
				b.addBridgeInfo(BridgePBUtil.toPBObject(info));
			}
		}
		return b.build();
	}

	/**
	 * Returns null for null input and for bytes that fail to parse; the failure is logged.
	 */
	public static Recommended parseFromPB(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			// Only InvalidProtocolBufferException is caught here, so an exception thrown inside
			// toObject still reaches the caller.
			return toObject(RecommendedWrap.Recommended.parseFrom(bytes));
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.warn("unexpected protobuf msg: ", e);
			return null;
		}
	}

	/**
	 * Returns null for null input and for bytes that fail to parse; the failure is logged.
	 */
	public static Recommended.Bridge parseBridgeFromPB(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			return toObject(RecommendedWrap.Recommended.Bridge.parseFrom(bytes));
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.warn("unexpected protobuf msg: ", e);
			return null;
		}
	}

	public static Recommended toObject(RecommendedWrap.Recommended pb) {
		if (pb == null) {
			return null;
		}
		Recommended recommended = new Recommended();
		recommended.setUid(pb.getUid());
		// The list is sized to the bridge count. Reading keeps every bridge in the message, so a
		// message made by toPBObject reads back with one bridge per non-null input bridge.
		List<Recommended.Bridge> bridges = new ArrayList<Recommended.Bridge>(pb.getBridgeCount());
		for (RecommendedWrap.Recommended.Bridge bridge : pb.getBridgeList()) {
			bridges.add(toObject(bridge));
		}
		recommended.setBridge(bridges);
		return recommended;
	}

	public static Recommended.Bridge toObject(RecommendedWrap.Recommended.Bridge pb) {
		if (pb == null) {
			return null;
		}
		Recommended.Bridge bridge = new Recommended.Bridge();
		bridge.setTid(pb.getTid());
		bridge.setScore(pb.getScore());
		// Info i of the message fills slot i, in the order toPBObject added them. For example,
		// infos [a, null, b] are written as 2 infos and read back as a 2-element array [a, b].
		BridgeInfo[] infos = new BridgeInfo[pb.getBridgeInfoCount()];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = BridgePBUtil.toObject(pb.getBridgeInfo(i));
		}
		bridge.setBridgeInfo(infos);
		return bridge;
	}
}
