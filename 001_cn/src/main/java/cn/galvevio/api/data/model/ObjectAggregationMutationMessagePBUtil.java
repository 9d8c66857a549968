package cn.galvevio.api.data.model;

import cn.galvevio.api.data.protobuf.ObjectAggregationMutationMessageWrap;

/**
 * Converts object aggregation mutations to and from their firehose protobuf form.
 */
public class ObjectAggregationMutationMessagePBUtil {

	/**
	 * Strings are set only when present, since protobuf setters reject null.
	 */
	public static ObjectAggregationMutationMessageWrap.ObjectAggregationMutation.Builder toPbObject(
			ObjectAggregationMutationMessage message) {
		ObjectAggregationMutationMessageWrap.ObjectAggregationMutation.Builder b = ObjectAggregationMutationMessageWrap.ObjectAggregationMutation
				.newBuilder();
		if (message.getObjectId() != null) {
			b.setObjectId(message.getObjectId());
		}
		if (message.getObjectType() != null) {
			b.setObjectType(message.getObjectType());
		}
		if (message.getAggregationId() != null) {
			b.setAggregationId(message.getAggregationId());
		}
		// uid and time are always set, so 0 is written and cannot be told apart from unset when
		// read back.
		b.setUid(message.getUid());
		b.setTime(message.getTime());
		if (message.getData() != null) {
			b.setData(message.getData());
		}
		// The builder is returned unbuilt, and the caller builds it.
		return b;
	}

	/**
	 * A message without any field set (the extension was absent) gives null; unset strings read
	 * back empty.
	 */
	public static ObjectAggregationMutationMessage toObject(ObjectAggregationMutationMessageWrap.ObjectAggregationMutation pb) {
		// The null check comes first so the default-instance comparison never runs on null.
		if (pb == null || pb.equals(ObjectAggregationMutationMessageWrap.ObjectAggregationMutation.getDefaultInstance())) {
			return null;
		}
		ObjectAggregationMutationMessage message = new ObjectAggregationMutationMessage();
		// Unset strings arrive as "", which toJson then leaves out as blank.
		message.setObjectId(pb.getObjectId());
		message.setObjectType(pb.getObjectType());
		message.setAggregationId(pb.getAggregationId());
		message.setUid(pb.getUid());
		message.setTime(pb.getTime());
		message.setData(pb.getData());
		return message;
	}
}
