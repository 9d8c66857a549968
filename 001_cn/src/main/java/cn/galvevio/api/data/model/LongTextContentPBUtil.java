package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.LongTextContentWrap.LongTextContentPB;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Converts a long text to and from protobuf bytes (longtextcontent.proto), the form in which it is
 * stored and cached.
 */
public class LongTextContentPBUtil {

	/**
	 * A null text is left out and reads back as null.
	 */
	public static byte[] toPB(LongTextContent content) {
		// A null content throws here; mid is always written, even when it is 0.
		LongTextContentPB.Builder pb = LongTextContentPB.newBuilder().setMid(content.getMid());
		if (content.getLongtext() != null) {
			pb.setLongtext(content.getLongtext());
		}
		return pb.build().toByteArray();
	}

	/**
	 * Returns null for null input and for bytes that fail to parse; the failure is logged. Unknown
	 * fields are skipped.
	 */
	public static LongTextContent parseFromPB(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			LongTextContentPB pb = LongTextContentPB.parseFrom(bytes);
			// hasLongtext tells an unset text from an empty one, so an empty string survives the
			// round trip and null stays null.
			return new LongTextContent(pb.getMid(), pb.hasLongtext() ? pb.getLongtext() : null);
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.warn("unexpected protobuf msg: ", e);
			return null;
		}
	}
}
