package cn.galvevio.api.data.protobuf;

import cn.galvevio.api.commons.util.ApiLogger;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;

/**
 * feed结构化白名单：每条是一个类型（feed 或 user）下的一个 id，带有效期。
 */
public class StructureWhitelistVector {
	/**
	 * This list is public and mutable; parseFromPb fills it directly, so parsed lists may hold
	 * expired entries and duplicates.
	 */
	public List<Whitelist> whitelists = Lists.newArrayList();

	/**
	 * An entry of the same type and id is replaced, and entries past their end are dropped, so
	 * expired ones go the next time something is added.
	 */
	public void add(final Whitelist whitelist) {
		if (null == whitelist || null == whitelist.getId()) {
			return;
		}
		// Removing first makes the new entry replace, not duplicate, one of the same type and id.
		remove(whitelist);

		// int seconds, the unit of start and end.
		final int timestamp = (int) (System.currentTimeMillis() / 1000);
		// Only an end strictly before now expires; start is not checked, so entries not yet
		// started stay.
		Iterables.removeIf(whitelists, new Predicate<Whitelist>() {
			@Override
			public boolean apply(Whitelist input) {
				// end 为 0 表示不过期
				return input.end > 0 && input.end < timestamp;
			}
		});

		// Goes last even when its own end has already passed.
		whitelists.add(whitelist);
	}

	/**
	 * Removes every entry of the same type and id; start and end are not compared.
	 */
	public void remove(final Whitelist whitelist) {
		if (null == whitelist || null == whitelist.getId()) {
			return;
		}
		Iterables.removeIf(whitelists, new Predicate<Whitelist>() {
			@Override
			public boolean apply(Whitelist input) {
				// Type is compared as an int and id by equals, since == on Long compares objects.
				return input.getType() == whitelist.getType() && whitelist.getId().equals(input.getId());
			}
		});
	}

	/**
	 * 白名单的一条
	 */
	public static class Whitelist {
		private int type;
		private Long id;
		/** epoch seconds */
		private int start;
		/** epoch seconds, 0 means no expiry */
		private int end;

		public Whitelist(int type, Long id) {
			this.type = type;
			this.id = id;
		}

		public Whitelist(int type, Long id, int start, int end) {
			this(type, id);
			this.start = start;
			this.end = end;
		}

		public Long getId() {
			return id;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * Returns null when the bytes fail to parse, after logging a warning.
	 */
	public static StructureWhitelistVector parseFromPb(byte[] pb) {
		StructureWhitelistVectorWrapper.StructureWhitelistVector vectorWrapper;
		try {
			vectorWrapper = StructureWhitelistVectorWrapper.StructureWhitelistVector.parseFrom(pb);
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.warn("StructureWhitelistVector parseFromPb error!");
			return null;
		}
		StructureWhitelistVector vector = new StructureWhitelistVector();
		for (StructureWhitelistVectorWrapper.StructureWhitelistVector.Whitelist wrapper : vectorWrapper.getWhitelistsList()) {
			// Unset start and end read back as 0, so an unset end means no expiry.
			vector.whitelists.add(new Whitelist(wrapper.getType(), wrapper.getId(), wrapper.getStart(), wrapper.getEnd()));
		}
		return vector;
	}

	/**
	 * Entries without an id are left out; start and end are written only when positive.
	 */
	public byte[] toPb() {
		StructureWhitelistVectorWrapper.StructureWhitelistVector.Builder vectorBuilder = StructureWhitelistVectorWrapper.StructureWhitelistVector.newBuilder();
		for (Whitelist whitelist : whitelists) {
			if (null == whitelist || null == whitelist.getId()) {
				continue;
			}
			StructureWhitelistVectorWrapper.StructureWhitelistVector.Whitelist.Builder builder = StructureWhitelistVectorWrapper.StructureWhitelistVector.Whitelist.newBuilder();
			builder.setType(whitelist.getType());
			builder.setId(whitelist.getId());
			// Zero or negative values stay unset and read back as 0.
			if (whitelist.start > 0) {
				builder.setStart(whitelist.start);
			}
			if (whitelist.end > 0) {
				builder.setEnd(whitelist.end);
			}
			vectorBuilder.addWhitelists(builder.build());
		}
		return vectorBuilder.build().toByteArray();
	}
}
