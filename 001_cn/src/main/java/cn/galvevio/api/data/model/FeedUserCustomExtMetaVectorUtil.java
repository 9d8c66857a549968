/*
 * Reads the protobuf form of the per-user interaction vector from bytes. parseFromPB returns null
 * for null input, and also for bytes that fail to parse, after logging a warning. Otherwise it
 * hands the parsed message to toObject for conversion.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.FeedUserCustomExtMetaVectorWrapper;

import com.google.protobuf.InvalidProtocolBufferException;

public class FeedUserCustomExtMetaVectorUtil {
	public static FeedUserCustomExtMetaVectorWrapper toPB(
			FeedUserCustomExtMetaVector feedUserCustomExtMetaVector) {
		return null;
	}

	private static FeedUserCustomExtMetaVector toObject(FeedUserCustomExtMetaVectorWrapper.FeedUserCustomExtMetaVector feedUserCustomExtMetaVectorPB) {
		return null;
	}

	public static FeedUserCustomExtMetaVector parseFromPB(byte[] bytes) {
		if (bytes != null) {
			try {
				FeedUserCustomExtMetaVectorWrapper.FeedUserCustomExtMetaVector pb = FeedUserCustomExtMetaVectorWrapper.FeedUserCustomExtMetaVector.parseFrom(bytes);
				return toObject(pb);
			} catch (InvalidProtocolBufferException e) {
				ApiLogger.warn("unexpected protobuf msg: ", e);
				return null;
			}
		} else {
			return null;
		}
	}

}
