/*
 * Defines a protocol-buffer message that holds a required uint64 uid, an optional uint32 count,
 * and three repeated fields: tid and uptime as uint64 and score as float. FeedbackScore is the
 * immutable form. It is read from the wire by the stream constructor behind PARSER, and writeTo
 * writes it back using sizes from getSerializedSize. Values move between it and the mutable
 * Builder through buildPartial and mergeFrom. Bit flags record whether uid and count are present,
 * and further bits in the parser and builder record whether a list is a private mutable copy. The
 * reflection methods of both classes read the descriptor and field-accessor table that the static
 * block at the end fills once.
 */
package cn.galvevio.api.data.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cannot be instantiated; it only hosts the message, its builder and the descriptor state they
 * share.
 */
public final class FeedbackScoreWrap {
	private FeedbackScoreWrap() {
	}

	/**
	 * The message declares no extensions, so the registry is left unchanged.
	 */
	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	/**
	 * Read-only view implemented by both the message and its builder, so callers can read either
	 * through the same getters.
	 */
	public interface FeedbackScoreOrBuilder extends MessageOrBuilder {

		// required uint64 uid = 1;
		boolean hasUid();

		long getUid();

		// optional uint32 count = 2;
		boolean hasCount();

		int getCount();

		// repeated uint64 tid = 3;
		List<Long> getTidList();

		int getTidCount();

		long getTid(int index);

		// repeated float score = 4;
		List<Float> getScoreList();

		int getScoreCount();

		float getScore(int index);

		// repeated uint64 uptime = 5;
		List<Long> getUptimeList();

		int getUptimeCount();

		long getUptime(int index);
	}

	public static final class FeedbackScore extends
			GeneratedMessage implements FeedbackScoreOrBuilder {
		
		/**
		 * Called from buildPartial, which copies the field values in afterwards; only the unknown
		 * fields are taken here.
		 */
		private FeedbackScore(GeneratedMessage.Builder<?> builder) {
			super(builder);
			this.unknownFields = builder.getUnknownFields();
		}
		/**
		 * Used only for the default instance; the flag is ignored, and initFields in the static
		 * block sets the field values.
		 */
		private FeedbackScore(boolean noInit) {
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		private static final FeedbackScore defaultInstance;

		public static FeedbackScore getDefaultInstance() {
			return defaultInstance;
		}

		public FeedbackScore getDefaultInstanceForType() {
			return defaultInstance;
		}

		private final UnknownFieldSet unknownFields;

		@Override
		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}

		/**
		 * Reads tags until the end of input (tag 0), or until parseUnknownField returns false at
		 * an end-group tag. Each tag is the field number shifted left three bits plus a wire type,
		 * so uid is 1<<3|0 = 8. Every repeated field is accepted both with one value per tag and
		 * in packed, length-delimited form.
		 */
		private FeedbackScore(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			// Defaults come first so that the lists are empty rather than null when the stream
			// lacks those fields.
			initFields();
			// Bits 0x4, 0x8 and 0x10 record that tid, score or uptime now holds a fresh ArrayList;
			// the finally block wraps only those lists as unmodifiable.
			int mutable_bitField0_ = 0;
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet
					.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
					case 0:
						done = true;
						break;
					default: {
						// Unrecognised tags are kept in unknownFields, and writeTo writes them out
						// again.
						if (!parseUnknownField(input, unknownFields,
								extensionRegistry, tag)) {
							done = true;
						}
						break;
					}
					// If uid appears more than once, the last value wins; the presence bit is set
					// each time.
					case 8: {
						bitField0_ |= 0x00000001;
						uid_ = input.readUInt64();
						break;
					}
					case 16: {
						bitField0_ |= 0x00000002;
						count_ = input.readUInt32();
						break;
					}
					// Unpacked tid, tag 3<<3|0; the list is created on the first element.
					case 24: {
						if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
							tid_ = new ArrayList<Long>();
							mutable_bitField0_ |= 0x00000004;
						}
						tid_.add(input.readUInt64());
						break;
					}
					// Packed tid, tag 3<<3|2 = 26: a length prefix, then varints until the pushed
					// limit is used up. A 3-byte block holding 1 and 300 adds two elements. The
					// list is created only when the block is non-empty, so an empty block keeps
					// the shared empty list.
					case 26: {
						int length = input.readRawVarint32();
						int limit = input.pushLimit(length);
						if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)
								&& input.getBytesUntilLimit() > 0) {
							tid_ = new ArrayList<Long>();
							mutable_bitField0_ |= 0x00000004;
						}
						while (input.getBytesUntilLimit() > 0) {
							tid_.add(input.readUInt64());
						}
						// Restores the outer limit so that the following tags are read from the
						// rest of the message.
						input.popLimit(limit);
						break;
					}
					// Packed score, tag 4<<3|2 = 34; each float takes four bytes inside the block.
					case 34: {
						int length = input.readRawVarint32();
						int limit = input.pushLimit(length);
						if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)
								&& input.getBytesUntilLimit() > 0) {
							score_ = new ArrayList<Float>();
							mutable_bitField0_ |= 0x00000008;
						}
						while (input.getBytesUntilLimit() > 0) {
							score_.add(input.readFloat());
						}
						input.popLimit(limit);
						break;
					}
					// Unpacked score uses wire type 5 (fixed 32 bits), giving tag 4<<3|5 = 37.
					case 37: {
						if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
							score_ = new ArrayList<Float>();
							mutable_bitField0_ |= 0x00000008;
						}
						score_.add(input.readFloat());
						break;
					}
					// uptime follows the same scheme as tid, with field number 5: tag 40 unpacked
					// and tag 42 packed.
					case 40: {
						if (!((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
							uptime_ = new ArrayList<Long>();
							mutable_bitField0_ |= 0x00000010;
						}
						uptime_.add(input.readUInt64());
						break;
					}
					case 42: {
						int length = input.readRawVarint32();
						int limit = input.pushLimit(length);
						if (!((mutable_bitField0_ & 0x00000010) == 0x00000010)
								&& input.getBytesUntilLimit() > 0) {
							uptime_ = new ArrayList<Long>();
							mutable_bitField0_ |= 0x00000010;
						}
						while (input.getBytesUntilLimit() > 0) {
							uptime_.add(input.readUInt64());
						}
						input.popLimit(limit);
						break;
					}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// The partly filled message travels with the exception, so Builder.mergeFrom can
				// keep what was read before the error.
				throw e.setUnfinishedMessage(this);
			} catch (java.io.IOException e) {
				// Any other I/O error is rethrown as InvalidProtocolBufferException, carrying the
				// partial message.
				throw new InvalidProtocolBufferException(e.getMessage())
						.setUnfinishedMessage(this);
			} finally {
				// This runs on failure as well, so even a partial message ends up with
				// unmodifiable lists and its unknown fields.
				if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
					tid_ = Collections.unmodifiableList(tid_);
				}
				if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
					score_ = Collections.unmodifiableList(score_);
				}
				if (((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
					uptime_ = Collections.unmodifiableList(uptime_);
				}
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return FeedbackScoreWrap.internal_static_weibo_FeedbackScore_descriptor;
		}

		/**
		 * Binds the reflective accessors to this class and Builder on first use; the table itself
		 * is created in the static block.
		 */
		@Override
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return FeedbackScoreWrap.internal_static_weibo_FeedbackScore_fieldAccessorTable
					.ensureFieldAccessorsInitialized(FeedbackScore.class,
							Builder.class);
		}

		/**
		 * Stateless parser that delegates to the stream constructor; each static parseFrom and
		 * parseDelimitedFrom overload goes through it.
		 */
		public static Parser<FeedbackScore> PARSER = new AbstractParser<FeedbackScore>() {

			@Override
			public FeedbackScore parsePartialFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new FeedbackScore(input, extensionRegistry);
			}
		};

		@Override
		public Parser<FeedbackScore> getParserForType() {
			return PARSER;
		}

		/**
		 * Bit 0x1 marks uid as set and 0x2 marks count; the lists have no bit, because an empty
		 * list means absent.
		 */
		private int bitField0_;
		// required uint64 uid = 1;
		public static final int UID_FIELD_NUMBER = 1;
		private long uid_;

		@Override
		public boolean hasUid() {
			return ((bitField0_ & 0x00000001) == 0x00000001);
		}

		/**
		 * Returns 0 when hasUid is false, so use hasUid to tell an explicit 0 from an absent
		 * value.
		 */
		@Override
		public long getUid() {
			return uid_;
		}

		// optional uint32 count = 2;
		public static final int COUNT_FIELD_NUMBER = 2;
		private int count_;

		@Override
		public boolean hasCount() {
			return ((bitField0_ & 0x00000002) == 0x00000002);
		}

		@Override
		public int getCount() {
			return count_;
		}

		// repeated uint64 tid = 3;
		public static final int TID_FIELD_NUMBER = 3;
		private List<Long> tid_;

		/**
		 * Returns the stored list itself; after parsing or buildPartial it is either unmodifiable
		 * or the shared empty list.
		 */
		@Override
		public List<Long> getTidList() {
			return tid_;
		}

		@Override
		public int getTidCount() {
			return tid_.size();
		}

		@Override
		public long getTid(int index) {
			// Unboxes the element; an index outside 0..size-1 throws IndexOutOfBoundsException
			// from the list.
			return tid_.get(index);
		}

		// repeated float score = 4;
		public static final int SCORE_FIELD_NUMBER = 4;
		private List<Float> score_;

		@Override
		public List<Float> getScoreList() {
			return score_;
		}

		@Override
		public int getScoreCount() {
			return score_.size();
		}

		@Override
		public float getScore(int index) {
			return score_.get(index);
		}

		// repeated uint64 uptime = 5;
		public static final int UPTIME_FIELD_NUMBER = 5;
		private List<Long> uptime_;

		@Override
		public List<Long> getUptimeList() {
			return uptime_;
		}

		@Override
		public int getUptimeCount() {
			return uptime_.size();
		}

		@Override
		public long getUptime(int index) {
			return uptime_.get(index);
		}

		/**
		 * Zero scalars and empty lists; both the default instance and the parser start from these.
		 */
		private void initFields() {
			uid_ = 0L;
			count_ = 0;
			tid_ = Collections.emptyList();
			score_ = Collections.emptyList();
			uptime_ = Collections.emptyList();
		}

		/**
		 * Cached result of isInitialized: -1 means not yet checked, 0 means false, 1 means true.
		 */
		private byte memoizedIsInitialized = -1;

		@Override
		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized != -1) {
				return isInitialized == 1;
			}

			// uid is the only field that must be set; count and the lists may be absent.
			if (!hasUid()) {
				memoizedIsInitialized = 0;
				return false;
			}
			memoizedIsInitialized = 1;
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			// Computes and caches the total size before writing; the returned value is not used
			// here.
			getSerializedSize();
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				output.writeUInt64(1, uid_);
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				output.writeUInt32(2, count_);
			}
			// Repeated values are written with one tag per element, not packed.
			for (int i = 0; i < tid_.size(); i++) {
				output.writeUInt64(3, tid_.get(i));
			}
			for (int i = 0; i < score_.size(); i++) {
				output.writeFloat(4, score_.get(i));
			}
			for (int i = 0; i < uptime_.size(); i++) {
				output.writeUInt64(5, uptime_.get(i));
			}
			// Unknown fields kept from parsing are written after the known ones.
			getUnknownFields().writeTo(output);
		}

		/**
		 * Cached size, -1 until first computed; it stays valid because the fields do not change
		 * once the message is built.
		 */
		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1) {
				return size;
			}

			size = 0;
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				size += CodedOutputStream
						.computeUInt64Size(1, uid_);
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				size += CodedOutputStream
						.computeUInt32Size(2, count_);
			}
			{
				// Each tid costs its varint length plus one tag byte, since tag 24 fits in one
				// byte. For tid [1, 300] that is 1 + 2 data bytes plus 2 tag bytes, 5 in all.
				int dataSize = 0;
				for (int i = 0; i < tid_.size(); i++) {
					dataSize += CodedOutputStream
							.computeUInt64SizeNoTag(tid_.get(i));
				}
				size += dataSize;
				size += 1 * getTidList().size();
			}
			{
				int dataSize = 0;
				// Each float takes a fixed four bytes plus a one-byte tag (37), so three scores
				// cost 15 bytes.
				dataSize = 4 * getScoreList().size();
				size += dataSize;
				size += 1 * getScoreList().size();
			}
			{
				int dataSize = 0;
				// Sized like tid: varint length per value, plus one byte for tag 40.
				for (int i = 0; i < uptime_.size(); i++) {
					dataSize += CodedOutputStream
							.computeUInt64SizeNoTag(uptime_.get(i));
				}
				size += dataSize;
				size += 1 * getUptimeList().size();
			}
			size += getUnknownFields().getSerializedSize();
			memoizedSerializedSize = size;
			return size;
		}

		private static final long serialVersionUID = 0L;

		/**
		 * Java serialization goes through the replacement object supplied by the superclass.
		 */
		@Override
		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		/**
		 * These overloads check the result, so input without uid fails with
		 * InvalidProtocolBufferException; parsePartialFrom skips that check.
		 */
		public static FeedbackScore parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static FeedbackScore parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static FeedbackScore parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static FeedbackScore parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static FeedbackScore parseFrom(InputStream input)
				throws IOException {
			return PARSER.parseFrom(input);
		}

		public static FeedbackScore parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		/**
		 * Reads a varint length prefix, then that many bytes as one message, so several messages
		 * can share one stream.
		 */
		public static FeedbackScore parseDelimitedFrom(InputStream input)
				throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static FeedbackScore parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static FeedbackScore parseFrom(CodedInputStream input)
				throws IOException {
			return PARSER.parseFrom(input);
		}

		public static FeedbackScore parseFrom(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		@Override
		public Builder newBuilderForType() {
			return newBuilder();
		}

		/**
		 * Starts a builder as a copy of the prototype through mergeFrom.
		 */
		public static Builder newBuilder(FeedbackScore prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Creates a builder that reports its changes to a parent builder.
		 */
		@Override
		protected Builder newBuilderForType(BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		/**
		 * Mutable counterpart of FeedbackScore. Its lists start as the shared empty list and are
		 * copied into an ArrayList before the first change.
		 */
		public static final class Builder extends
				GeneratedMessage.Builder<Builder> implements
				FeedbackScoreOrBuilder {
			public static final Descriptors.Descriptor getDescriptor() {
				return FeedbackScoreWrap.internal_static_weibo_FeedbackScore_descriptor;
			}

			@Override
			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return FeedbackScoreWrap.internal_static_weibo_FeedbackScore_fieldAccessorTable
						.ensureFieldAccessorsInitialized(FeedbackScore.class,
								Builder.class);
			}

			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (FeedbackScore.alwaysUseFieldBuilders) {
				}
			}

			private static Builder create() {
				return new Builder();
			}

			/**
			 * Resets every field and clears both the presence and copy bits, so later list changes
			 * copy again.
			 */
			@Override
			public Builder clear() {
				super.clear();
				uid_ = 0L;
				bitField0_ = (bitField0_ & ~0x00000001);
				count_ = 0;
				bitField0_ = (bitField0_ & ~0x00000002);
				tid_ = Collections.emptyList();
				bitField0_ = (bitField0_ & ~0x00000004);
				score_ = Collections.emptyList();
				bitField0_ = (bitField0_ & ~0x00000008);
				uptime_ = Collections.emptyList();
				bitField0_ = (bitField0_ & ~0x00000010);
				return this;
			}

			/**
			 * buildPartial skips the uid check, so an incomplete builder can be cloned; both
			 * builders copy their lists again before the next change.
			 */
			@Override
			public Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			@Override
			public Descriptors.Descriptor getDescriptorForType() {
				return FeedbackScoreWrap.internal_static_weibo_FeedbackScore_descriptor;
			}

			@Override
			public FeedbackScore getDefaultInstanceForType() {
				return FeedbackScore.getDefaultInstance();
			}

			/**
			 * Throws if uid is unset; use buildPartial to get the message without that check.
			 */
			@Override
			public FeedbackScore build() {
				FeedbackScore result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			/**
			 * Scalars are always copied, and presence travels through to_bitField0_. An owned list
			 * is wrapped as unmodifiable and its copy bit is cleared. The message and the builder
			 * then share the list, and the builder's next change copies it instead of altering the
			 * built message.
			 */
			@Override
			public FeedbackScore buildPartial() {
				FeedbackScore result = new FeedbackScore(this);
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
					to_bitField0_ |= 0x00000001;
				}
				result.uid_ = uid_;
				if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
					to_bitField0_ |= 0x00000002;
				}
				result.count_ = count_;
				if (((bitField0_ & 0x00000004) == 0x00000004)) {
					tid_ = Collections.unmodifiableList(tid_);
					bitField0_ = (bitField0_ & ~0x00000004);
				}
				result.tid_ = tid_;
				if (((bitField0_ & 0x00000008) == 0x00000008)) {
					score_ = Collections.unmodifiableList(score_);
					bitField0_ = (bitField0_ & ~0x00000008);
				}
				result.score_ = score_;
				if (((bitField0_ & 0x00000010) == 0x00000010)) {
					uptime_ = Collections.unmodifiableList(uptime_);
					bitField0_ = (bitField0_ & ~0x00000010);
				}
				result.uptime_ = uptime_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			@Override
			public Builder mergeFrom(Message other) {
				// A message of any other type goes through the superclass's descriptor-based
				// merge.
				if (other instanceof FeedbackScore) {
					return mergeFrom((FeedbackScore) other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			/**
			 * Set scalars in other replace the values here, and unset ones leave them alone. Lists
			 * are appended: tid [1] merged with [2, 3] gives [1, 2, 3]. An empty list here takes
			 * over the other message's list without copying, and its copy bit is cleared so the
			 * next change copies it.
			 */
			public Builder mergeFrom(FeedbackScore other) {
				// Identity check: the default instance has nothing to merge.
				if (other == FeedbackScore.getDefaultInstance())
					return this;
				if (other.hasUid()) {
					setUid(other.getUid());
				}
				if (other.hasCount()) {
					setCount(other.getCount());
				}
				if (!other.tid_.isEmpty()) {
					if (tid_.isEmpty()) {
						tid_ = other.tid_;
						bitField0_ = (bitField0_ & ~0x00000004);
					} else {
						ensureTidIsMutable();
						tid_.addAll(other.tid_);
					}
					onChanged();
				}
				if (!other.score_.isEmpty()) {
					if (score_.isEmpty()) {
						score_ = other.score_;
						bitField0_ = (bitField0_ & ~0x00000008);
					} else {
						ensureScoreIsMutable();
						score_.addAll(other.score_);
					}
					onChanged();
				}
				if (!other.uptime_.isEmpty()) {
					if (uptime_.isEmpty()) {
						uptime_ = other.uptime_;
						bitField0_ = (bitField0_ & ~0x00000010);
					} else {
						ensureUptimeIsMutable();
						uptime_.addAll(other.uptime_);
					}
					onChanged();
				}
				this.mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			/**
			 * Same rule as the message, but not cached, because a builder keeps changing.
			 */
			@Override
			public final boolean isInitialized() {
				if (!hasUid()) {
					return false;
				}
				return true;
			}

			/**
			 * If parsing fails part-way, the finally block still merges what was read, and then
			 * the exception propagates.
			 */
			@Override
			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				FeedbackScore parsedMessage = null;
				try {
					parsedMessage = PARSER.parsePartialFrom(input,
							extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (FeedbackScore) e
							.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			/**
			 * 0x1 marks uid as set and 0x2 count; 0x4, 0x8 and 0x10 mean tid, score or uptime is a
			 * private ArrayList that this builder may change in place.
			 */
			private int bitField0_;

			// required uint64 uid = 1;
			private long uid_;

			public boolean hasUid() {
				return ((bitField0_ & 0x00000001) == 0x00000001);
			}

			public long getUid() {
				return uid_;
			}

			/**
			 * Any long is accepted; as uint64, a negative value is written as its unsigned 64-bit
			 * equivalent, taking ten varint bytes.
			 */
			public Builder setUid(long value) {
				bitField0_ |= 0x00000001;
				uid_ = value;
				onChanged();
				return this;
			}

			/**
			 * After this, build throws until uid is set again.
			 */
			public Builder clearUid() {
				bitField0_ = (bitField0_ & ~0x00000001);
				uid_ = 0L;
				onChanged();
				return this;
			}

			// optional uint32 count = 2;
			private int count_;

			public boolean hasCount() {
				return ((bitField0_ & 0x00000002) == 0x00000002);
			}

			public int getCount() {
				return count_;
			}

			public Builder setCount(int value) {
				bitField0_ |= 0x00000002;
				count_ = value;
				onChanged();
				return this;
			}

			public Builder clearCount() {
				bitField0_ = (bitField0_ & ~0x00000002);
				count_ = 0;
				onChanged();
				return this;
			}

			// repeated uint64 tid = 3;
			private List<Long> tid_ = Collections.emptyList();

			/**
			 * Copies at most once per ownership: the current list may be the shared empty list,
			 * another message's list, or one already handed to a built message.
			 */
			private void ensureTidIsMutable() {
				if (!((bitField0_ & 0x00000004) == 0x00000004)) {
					tid_ = new ArrayList<Long>(tid_);
					bitField0_ |= 0x00000004;
				}
			}

			/**
			 * A read-only view that reflects the builder's later changes.
			 */
			public List<Long> getTidList() {
				return Collections.unmodifiableList(tid_);
			}

			public int getTidCount() {
				return tid_.size();
			}

			public long getTid(int index) {
				return tid_.get(index);
			}

			/**
			 * The index must already exist; setTid never grows the list.
			 */
			public Builder setTid(int index, long value) {
				ensureTidIsMutable();
				tid_.set(index, value);
				onChanged();
				return this;
			}

			public Builder addTid(long value) {
				ensureTidIsMutable();
				tid_.add(value);
				onChanged();
				return this;
			}

			public Builder addAllTid(Iterable<? extends Long> values) {
				ensureTidIsMutable();
				addAll(values, tid_);
				onChanged();
				return this;
			}

			/**
			 * Replaces the list rather than emptying it, since a built message may share it.
			 */
			public Builder clearTid() {
				tid_ = Collections.emptyList();
				bitField0_ = (bitField0_ & ~0x00000004);
				onChanged();
				return this;
			}

			// repeated float score = 4;
			private List<Float> score_ = Collections.emptyList();

			/**
			 * Same copy-before-change rule as tid, using bit 0x8.
			 */
			private void ensureScoreIsMutable() {
				if (!((bitField0_ & 0x00000008) == 0x00000008)) {
					score_ = new ArrayList<Float>(score_);
					bitField0_ |= 0x00000008;
				}
			}

			public List<Float> getScoreList() {
				return Collections.unmodifiableList(score_);
			}

			public int getScoreCount() {
				return score_.size();
			}

			public float getScore(int index) {
				return score_.get(index);
			}

			public Builder setScore(int index, float value) {
				ensureScoreIsMutable();
				score_.set(index, value);
				onChanged();
				return this;
			}

			public Builder addScore(float value) {
				ensureScoreIsMutable();
				score_.add(value);
				onChanged();
				return this;
			}

			public Builder addAllScore(Iterable<? extends Float> values) {
				ensureScoreIsMutable();
				addAll(values, score_);
				onChanged();
				return this;
			}

			public Builder clearScore() {
				score_ = Collections.emptyList();
				bitField0_ = (bitField0_ & ~0x00000008);
				onChanged();
				return this;
			}

			// repeated uint64 uptime = 5;
			private List<Long> uptime_ = Collections.emptyList();

			/**
			 * Same copy-before-change rule as tid, using bit 0x10.
			 */
			private void ensureUptimeIsMutable() {
				if (!((bitField0_ & 0x00000010) == 0x00000010)) {
					uptime_ = new ArrayList<Long>(uptime_);
					bitField0_ |= 0x00000010;
				}
			}

			public List<Long> getUptimeList() {
				return Collections.unmodifiableList(uptime_);
			}

			public int getUptimeCount() {
				return uptime_.size();
			}

			public long getUptime(int index) {
				return uptime_.get(index);
			}

			public Builder setUptime(int index, long value) {
				ensureUptimeIsMutable();
				uptime_.set(index, value);
				onChanged();
				return this;
			}

			public Builder addUptime(long value) {
				ensureUptimeIsMutable();
				uptime_.add(value);
				onChanged();
				return this;
			}

			public Builder addAllUptime(Iterable<? extends Long> values) {
				ensureUptimeIsMutable();
				addAll(values, uptime_);
				onChanged();
				return this;
			}

			public Builder clearUptime() {
				uptime_ = Collections.emptyList();
				bitField0_ = (bitField0_ & ~0x00000010);
				onChanged();
				return this;
			}

		}

		static {
			// Zero values and empty lists, with no presence bits, so isInitialized is false for
			// the default instance.
			defaultInstance = new FeedbackScore(true);
			defaultInstance.initFields();
		}

	}

	/**
	 * Assigned in the static block below from the first message type of the file descriptor.
	 */
	private static Descriptors.Descriptor internal_static_weibo_FeedbackScore_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_weibo_FeedbackScore_fieldAccessorTable;

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	private static Descriptors.FileDescriptor descriptor;
	static {
		// Serialized descriptor of the message definition, split across string literals; the
		// reflection API reads field names, numbers and types from it.
		String[] descriptorData = { "\n\023feedbackscore.proto\022\005weibo\"W\n\rFeedbac"
				+ "kScore\022\013\n\003uid\030\001 \002(\004\022\r\n\005count\030\002 \001(\r\022\013\n\003t"
				+ "id\030\003 \003(\004\022\r\n\005score\030\004 \003(\002\022\016\n\006uptime\030\005 \003(\004"
				+ "B.\n\031cn.sina.api.data.protobufB\021FeedbackS"
				+ "coreWrap" };
		// Stores the root descriptor, picks its first message type and builds the accessor table.
		// The names are listed in field-number order so that each pairs with its descriptor field.
		// Returning null means no extension registry is needed.
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			@Override
			public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
				descriptor = root;
				internal_static_weibo_FeedbackScore_descriptor = getDescriptor()
						.getMessageTypes().get(0);
				internal_static_weibo_FeedbackScore_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
						internal_static_weibo_FeedbackScore_descriptor,
						new String[] { "Uid", "Count", "Tid", "Score",
								"Uptime", });
				return null;
			}
		};
		// Builds the file descriptor with no dependencies, then hands it to the assigner.
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
				new Descriptors.FileDescriptor[] {}, assigner);
	}
}
