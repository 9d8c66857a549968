package cn.galvevio.api.data.protobuf;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.PositiveReadRecordVector.PositiveReadRecordMeta;
import cn.galvevio.api.data.protobuf.PositiveReadRecordWrap.PositiveReadRecordVectorPB;
import cn.galvevio.api.data.protobuf.PositiveReadRecordWrap.PositiveReadRecordVectorPB.PositiveReadRecordMetaPB;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Converts a positive read record vector to and from protobuf bytes (positivereadrecord.proto),
 * the form in which it is cached.
 */
public class PositiveReadRecordPBUtil {

	public static byte[] toPB(PositiveReadRecordVector vector) {
		// vector must not be null; metas go out in list order, so oldest first survives a round
		// trip.
		PositiveReadRecordVectorPB.Builder pb = PositiveReadRecordVectorPB.newBuilder()
				.setUid(vector.getUid());
		for (PositiveReadRecordMeta meta : vector.getPositiveMeta()) {
			// Read ids must not contain null, since addAllReadIds rejects null elements.
			pb.addMeta(PositiveReadRecordMetaPB.newBuilder().setMid(meta.getMid())
					.addAllReadIds(meta.getReadIds()).setReadType(meta.getReadType()));
		}
		return pb.build().toByteArray();
	}

	/**
	 * Returns null for null input and for bytes that fail to parse; the failure is logged. Unknown
	 * fields are skipped; read ids are accepted packed and unpacked.
	 */
	public static PositiveReadRecordVector parseFromPB(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			PositiveReadRecordVectorPB pb = PositiveReadRecordVectorPB.parseFrom(bytes);
			PositiveReadRecordVector vector = new PositiveReadRecordVector();
			vector.setUid(pb.getUid());
			for (PositiveReadRecordMetaPB meta : pb.getMetaList()) {
				// Added straight to the list, not through appendPositiveList, so stored duplicates
				// and metas past MAX_META_SIZE are kept.
				vector.getPositiveMeta().add(
						new PositiveReadRecordMeta(meta.getMid(), meta.getReadIdsList(), meta.getReadType()));
			}
			return vector;
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.warn("unexpected protobuf msg: ", e);
			return null;
		}
	}
}
