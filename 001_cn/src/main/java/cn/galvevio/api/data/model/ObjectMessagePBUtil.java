package cn.galvevio.api.data.model;

import cn.galvevio.api.data.protobuf.ObjectTriggerWrap;

/**
 * Converts object messages to and from their firehose protobuf form (ObjectTrigger).
 */
public class ObjectMessagePBUtil {

	/**
	 * Strings are set only when present, since protobuf setters reject null.
	 */
	public static ObjectTriggerWrap.ObjectTrigger.Builder toPBObject(ObjectMessage objectMessage) {
		ObjectTriggerWrap.ObjectTrigger.Builder b = ObjectTriggerWrap.ObjectTrigger.newBuilder();
		if (objectMessage.getObjectId() != null) {
			b.setObjectId(objectMessage.getObjectId());
		}
		if (objectMessage.getObjectType() != null) {
			b.setObjectType(objectMessage.getObjectType());
		}
		// uid and time are always set, so 0 is written and cannot be told apart from unset when
		// read back.
		b.setUid(objectMessage.getUid());
		b.setTime(objectMessage.getTime());
		if (objectMessage.getData() != null) {
			b.setData(objectMessage.getData());
		}
		// The builder is returned unbuilt, and the caller builds it.
		return b;
	}

	/**
	 * A message without any field set (the extension was absent) gives null; unset strings read
	 * back empty.
	 */
	public static ObjectMessage toObject(ObjectTriggerWrap.ObjectTrigger pb) {
		// The null check comes first so the default-instance comparison never runs on null.
		if (pb == null || pb.equals(ObjectTriggerWrap.ObjectTrigger.getDefaultInstance())) {
			return null;
		}
		ObjectMessage objectMessage = new ObjectMessage();
		// Unset strings arrive as "", which toJson then leaves out as blank.
		objectMessage.setObjectId(pb.getObjectId());
		objectMessage.setObjectType(pb.getObjectType());
		objectMessage.setUid(pb.getUid());
		objectMessage.setTime(pb.getTime());
		objectMessage.setData(pb.getData());
		return objectMessage;
	}
}
