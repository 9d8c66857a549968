package cn.galvevio.api.data.model;

import cn.galvevio.api.data.protobuf.GroupMessageWrap;

import java.util.ArrayList;

/**
 * Converts group chat messages to and from their firehose protobuf form.
 */
public class GroupMessagePBUtil {

	/**
	 * Strings are set only when present, since protobuf setters reject null.
	 */
	public static GroupMessageWrap.GroupMessage.Builder toPbObject(GroupMessage groupMessage) {
		GroupMessageWrap.GroupMessage.Builder b = GroupMessageWrap.GroupMessage.newBuilder();
		b.setGid(groupMessage.getGid());
		b.setOwnerUid(groupMessage.getOwnerUid());
		b.setUid(groupMessage.getUid());
		if (groupMessage.getUids() != null) {
			b.setUids(groupMessage.getUids());
		}
		if (groupMessage.getMembers() != null) {
			b.setMembers(groupMessage.getMembers());
		}
		if (groupMessage.getType() != null) {
			b.setType(groupMessage.getType());
		}
		if (groupMessage.getContent() != null) {
			b.setContent(groupMessage.getContent());
		}
		b.setTime(groupMessage.getTime());
		if (groupMessage.getData() != null) {
			b.setData(groupMessage.getData());
		}
		if (groupMessage.getAffiliationPageIds() != null) {
			// addAll appends to what the builder already holds; a fresh builder holds no ids.
			b.addAllAffiliationPageIds(groupMessage.getAffiliationPageIds());
		}
		return b;
	}

	/**
	 * A message without any field set (the extension was absent) gives null. Unset strings read
	 * back empty; the affiliated page ids are read back only when there are some.
	 */
	public static GroupMessage toObject(GroupMessageWrap.GroupMessage pb) {
		if (pb == null || pb.equals(GroupMessageWrap.GroupMessage.getDefaultInstance())) {
			return null;
		}
		GroupMessage groupMessage = new GroupMessage();
		groupMessage.setGid(pb.getGid());
		groupMessage.setOwnerUid(pb.getOwnerUid());
		groupMessage.setUid(pb.getUid());
		// Unset strings come back as "", so a round trip turns a null field into an empty one.
		groupMessage.setUids(pb.getUids());
		groupMessage.setMembers(pb.getMembers());
		groupMessage.setType(pb.getType());
		groupMessage.setContent(pb.getContent());
		groupMessage.setTime(pb.getTime());
		groupMessage.setData(pb.getData());
		// With no ids the field is left as the new object has it, not set to an empty list.
		if (pb.getAffiliationPageIdsCount() > 0) {
			// Copied into a mutable list, since the list protobuf returns cannot be changed.
			groupMessage.setAffiliationPageIds(new ArrayList<Long>(pb.getAffiliationPageIdsList()));
		}
		return groupMessage;
	}
}
