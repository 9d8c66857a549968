/*
 * Defines a protocol buffer message with eight fields: an immutable SequenceMessage and its
 * mutable Builder, with wire encoding, size computation and parsing. Input enters through the
 * parseFrom and parseDelimitedFrom factories or the Builder setters. The Builder's mergeFrom loop
 * reads tagged fields, then build or buildParsed copies the Builder's fields into a new message
 * and rejects it unless type, appid, action and rowkey are present. Presence is tracked in
 * bitField0_, and the Builder and message number the args and filter bits differently, which
 * buildPartial translates. The descriptor and reflection table that GeneratedMessage relies on are
 * built once, in the outer class's static initializer.
 */
package com.weibo.weibus.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SequenceMessageWrap {
	/**
	 * Private, so the holder is never instantiated; it only carries the nested types and the
	 * static descriptor state.
	 */
	private SequenceMessageWrap() {
	}

	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	public static final class SequenceMessage extends GeneratedMessage
			implements SequenceMessageOrBuilder {
		/**
		 * Shared empty instance built with the no-init constructor. Its fields stay null until the
		 * static block below calls initFields, and Builder.mergeFrom treats it by identity as a
		 * source with nothing to merge.
		 */
		private static final SequenceMessage defaultInstance = new SequenceMessage(
				true);
		/**
		 * Presence bits for the message: 0x1 type, 0x2 appid, 0x4 action, 0x8 rowkey, 0x10 value,
		 * 0x20 extension, 0x40 filter. args has no bit here; its presence is just its list size.
		 */
		private int bitField0_;
		/**
		 * Each field number combines with wire type 2 (length-delimited) into the tag that
		 * mergeFrom switches on, e.g. (2600 << 3) | 2 = 20802.
		 */
		public static final int TYPE_FIELD_NUMBER = 2600;
		/**
		 * Holds either a String or a ByteString; the getters swap in whichever form was last
		 * requested.
		 */
		private Object type_;
		public static final int APPID_FIELD_NUMBER = 2601;
		private Object appid_;
		public static final int ACTION_FIELD_NUMBER = 2602;
		private Object action_;
		public static final int ROWKEY_FIELD_NUMBER = 2603;
		private Object rowkey_;
		public static final int VALUE_FIELD_NUMBER = 2604;
		private ByteString value_;
		public static final int EXTENSION_FIELD_NUMBER = 2605;
		private Object extension_;
		public static final int ARGS_FIELD_NUMBER = 2606;
		/**
		 * This is the list the building Builder held, after buildPartial made it unmodifiable.
		 */
		private List<ByteString> args_;
		public static final int FILTER_FIELD_NUMBER = 2607;
		private Object filter_;
		/**
		 * -1 means not yet computed, 0 false, 1 true; presence bits are only assigned in
		 * buildPartial before the message is returned, so the cached answer stays valid.
		 */
		private byte memoizedIsInitialized = -1;
		/**
		 * -1 until getSerializedSize first runs; later calls return this cached total.
		 */
		private int memoizedSerializedSize = -1;

		/**
		 * Leaves the fields at their Java defaults; buildPartial assigns every one of them right
		 * after construction.
		 */
		private SequenceMessage(SequenceMessage.Builder builder) {
			super(builder);
		}

		/**
		 * Used only for defaultInstance, which gets its field values from initFields in the static
		 * block.
		 */
		private SequenceMessage(boolean noInit) {
		}

		public UnknownFieldSet getUnknownFields() {
			return unknownFields;
		}

		public static SequenceMessage getDefaultInstance() {
			return defaultInstance;
		}

		public SequenceMessage getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return SequenceMessageWrap.internal_static_weibo_SequenceMessage_descriptor;
		}

		protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
			return SequenceMessageWrap.internal_static_weibo_SequenceMessage_fieldAccessorTable;
		}

		public boolean hasType() {
			return (this.bitField0_ & 0x1) == 1;
		}

		/**
		 * Decodes a parsed ByteString as UTF-8. The decoded String replaces the bytes only when
		 * they are valid UTF-8, so invalid input keeps its original bytes for writeTo and is
		 * decoded again on each call.
		 */
		public String getType() {
			Object ref = this.type_;
			if ((ref instanceof String)) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (Internal.isValidUtf8(bs)) {
				this.type_ = s;
			}
			return s;
		}

		/**
		 * Encodes a String value to UTF-8 once and caches the ByteString, so writeTo and
		 * getSerializedSize do not re-encode on every call.
		 */
		public ByteString getTypeBytes() {
			Object ref = this.type_;
			if ((ref instanceof String)) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.type_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		public boolean hasAppid() {
			return (this.bitField0_ & 0x2) == 2;
		}

		public String getAppid() {
			Object ref = this.appid_;
			if ((ref instanceof String)) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (Internal.isValidUtf8(bs)) {
				this.appid_ = s;
			}
			return s;
		}

		public ByteString getAppidBytes() {
			Object ref = this.appid_;
			if ((ref instanceof String)) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.appid_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		public boolean hasAction() {
			return (this.bitField0_ & 0x4) == 4;
		}

		public String getAction() {
			Object ref = this.action_;
			if ((ref instanceof String)) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (Internal.isValidUtf8(bs)) {
				this.action_ = s;
			}
			return s;
		}

		public ByteString getActionBytes() {
			Object ref = this.action_;
			if ((ref instanceof String)) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.action_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		public boolean hasRowkey() {
			return (this.bitField0_ & 0x8) == 8;
		}

		public String getRowkey() {
			Object ref = this.rowkey_;
			if ((ref instanceof String)) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (Internal.isValidUtf8(bs)) {
				this.rowkey_ = s;
			}
			return s;
		}

		public ByteString getRowkeyBytes() {
			Object ref = this.rowkey_;
			if ((ref instanceof String)) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.rowkey_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		public boolean hasValue() {
			return (this.bitField0_ & 0x10) == 16;
		}

		/**
		 * Raw bytes with no String form, so there is nothing to convert or cache.
		 */
		public ByteString getValue() {
			return this.value_;
		}

		public boolean hasExtension() {
			return (this.bitField0_ & 0x20) == 32;
		}

		public String getExtension() {
			Object ref = this.extension_;
			if ((ref instanceof String)) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (Internal.isValidUtf8(bs)) {
				this.extension_ = s;
			}
			return s;
		}

		public ByteString getExtensionBytes() {
			Object ref = this.extension_;
			if ((ref instanceof String)) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.extension_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		/**
		 * Returns the stored list itself, which comes from buildPartial or is the empty default,
		 * not a fresh copy.
		 */
		public List<ByteString> getArgsList() {
			return this.args_;
		}

		public int getArgsCount() {
			return this.args_.size();
		}

		public ByteString getArgs(int index) {
			return (ByteString) this.args_.get(index);
		}

		public boolean hasFilter() {
			return (this.bitField0_ & 0x40) == 64;
		}

		public String getFilter() {
			Object ref = this.filter_;
			if ((ref instanceof String)) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (Internal.isValidUtf8(bs)) {
				this.filter_ = s;
			}
			return s;
		}

		public ByteString getFilterBytes() {
			Object ref = this.filter_;
			if ((ref instanceof String)) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.filter_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		/**
		 * Empty defaults for the shared default instance; called once from the static block
		 * because the no-init constructor assigns nothing.
		 */
		private void initFields() {
			this.type_ = "";
			this.appid_ = "";
			this.action_ = "";
			this.rowkey_ = "";
			this.value_ = ByteString.EMPTY;
			this.extension_ = "";
			this.args_ = Collections.emptyList();
			this.filter_ = "";
		}

		/**
		 * Only type, appid, action and rowkey are required; value, extension, args and filter may
		 * be absent. A message with type, appid and action but no rowkey returns false and caches
		 * 0.
		 */
		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized != -1) {
				return isInitialized == 1;
			}
			if (!(hasType())) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			if (!(hasAppid())) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			if (!(hasAction())) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			if (!(hasRowkey())) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws IOException {
			// Computes and caches the size before writing; nothing below reads the result.
			getSerializedSize();
			// Writes fields in field-number order, each only if its presence bit is set; args
			// entries each get their own tag, so an empty list writes nothing.
			if ((this.bitField0_ & 0x1) == 1) {
				output.writeBytes(2600, getTypeBytes());
			}
			if ((this.bitField0_ & 0x2) == 2) {
				output.writeBytes(2601, getAppidBytes());
			}
			if ((this.bitField0_ & 0x4) == 4) {
				output.writeBytes(2602, getActionBytes());
			}
			if ((this.bitField0_ & 0x8) == 8) {
				output.writeBytes(2603, getRowkeyBytes());
			}
			if ((this.bitField0_ & 0x10) == 16) {
				output.writeBytes(2604, this.value_);
			}
			if ((this.bitField0_ & 0x20) == 32) {
				output.writeBytes(2605, getExtensionBytes());
			}
			for (int i = 0; i < this.args_.size(); ++i) {
				output.writeBytes(2606, this.args_.get(i));
			}
			if ((this.bitField0_ & 0x40) == 64) {
				output.writeBytes(2607, getFilterBytes());
			}
			// Fields read from input under tags this class does not know are written back after
			// the known ones.
			getUnknownFields().writeTo(output);
		}

		/**
		 * Sums tag, length prefix and payload for each present field, then the unknown fields, and
		 * caches the total.
		 */
		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((this.bitField0_ & 0x1) == 1) {
				size += CodedOutputStream.computeBytesSize(2600,
						getTypeBytes());
			}
			if ((this.bitField0_ & 0x2) == 2) {
				size += CodedOutputStream.computeBytesSize(2601,
						getAppidBytes());
			}
			if ((this.bitField0_ & 0x4) == 4) {
				size += CodedOutputStream.computeBytesSize(2602,
						getActionBytes());
			}
			if ((this.bitField0_ & 0x8) == 8) {
				size += CodedOutputStream.computeBytesSize(2603,
						getRowkeyBytes());
			}
			if ((this.bitField0_ & 0x10) == 16) {
				size += CodedOutputStream
						.computeBytesSize(2604, this.value_);
			}
			if ((this.bitField0_ & 0x20) == 32) {
				size += CodedOutputStream.computeBytesSize(2605,
						getExtensionBytes());
			}
			// args entries are sized here without their tags; the tag cost is added per entry
			// below.
			int dataSize = 0;
			for (int i = 0; i < this.args_.size(); ++i) {
				dataSize += CodedOutputStream
						.computeBytesSizeNoTag(this.args_.get(i));
			}
			size += dataSize;
			// Each args tag is 20850, i.e. (2606 << 3) | 2, which needs three varint bytes because
			// it exceeds 16383. Three args of 5 bytes each cost 3 * (1 + 5) + 3 * 3 = 27.
			size += 3 * getArgsList().size();
			if ((this.bitField0_ & 0x40) == 64) {
				size += CodedOutputStream.computeBytesSize(2607,
						getFilterBytes());
			}
			size += getUnknownFields().getSerializedSize();
			this.memoizedSerializedSize = size;
			return size;
		}

		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		/**
		 * Each parseFrom starts a fresh Builder, merges the input and calls buildParsed, so a
		 * missing required field surfaces as InvalidProtocolBufferException rather than an
		 * unchecked exception.
		 */
		public static SequenceMessage parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return ((SequenceMessage.Builder) newBuilder().mergeFrom(data))
					.buildParsed();
		}

		public static SequenceMessage parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return ((SequenceMessage.Builder) newBuilder().mergeFrom(data,
					extensionRegistry)).buildParsed();
		}

		public static SequenceMessage parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return ((SequenceMessage.Builder) newBuilder().mergeFrom(data))
					.buildParsed();
		}

		public static SequenceMessage parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return ((SequenceMessage.Builder) newBuilder().mergeFrom(data,
					extensionRegistry)).buildParsed();
		}

		public static SequenceMessage parseFrom(InputStream input)
				throws IOException {
			return ((SequenceMessage.Builder) newBuilder().mergeFrom(input))
					.buildParsed();
		}

		public static SequenceMessage parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return ((SequenceMessage.Builder) newBuilder().mergeFrom(input,
					extensionRegistry)).buildParsed();
		}

		/**
		 * Reads a varint length prefix and then that many bytes; returns null instead of a message
		 * when mergeDelimitedFrom reports the stream was already at its end.
		 */
		public static SequenceMessage parseDelimitedFrom(InputStream input)
				throws IOException {
			SequenceMessage.Builder builder = newBuilder();
			if (builder.mergeDelimitedFrom(input)) {
				return builder.buildParsed();
			}
			return null;
		}

		public static SequenceMessage parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			SequenceMessage.Builder builder = newBuilder();
			if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
				return builder.buildParsed();
			}
			return null;
		}

		public static SequenceMessage parseFrom(CodedInputStream input)
				throws IOException {
			return ((SequenceMessage.Builder) newBuilder().mergeFrom(input))
					.buildParsed();
		}

		public static SequenceMessage parseFrom(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return ((SequenceMessage.Builder) newBuilder().mergeFrom(input,
					extensionRegistry)).buildParsed();
		}

		public static SequenceMessage.Builder newBuilder() {
			return SequenceMessage.Builder.create();
		}

		public SequenceMessage.Builder newBuilderForType() {
			return newBuilder();
		}

		/**
		 * Copies the prototype's present fields into a new builder; a non-empty args list is
		 * adopted rather than copied until the builder next changes it.
		 */
		public static SequenceMessage.Builder newBuilder(SequenceMessage prototype) {
			return ((SequenceMessage.Builder) newBuilder().mergeFrom(prototype));
		}

		public SequenceMessage.Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Builder attached to a parent, so its changes are reported upward through onChanged.
		 */
		protected SequenceMessage.Builder newBuilderForType(
				GeneratedMessage.BuilderParent parent) {
			SequenceMessage.Builder builder = new SequenceMessage.Builder(
					parent);
			return builder;
		}

		static {
			// Runs after defaultInstance is assigned above, giving the shared instance its empty
			// field values.
			defaultInstance.initFields();
		}

		/**
		 * Mutable counterpart to the message. It caches String and ByteString forms like the
		 * message getters, but uses its own bit layout, in which one bit tracks ownership of the
		 * args list.
		 */
		public static final class Builder extends
				GeneratedMessage.Builder<SequenceMessage.Builder> implements
				SequenceMessageWrap.SequenceMessageOrBuilder {
			/**
			 * 0x1 to 0x20 as in the message; 0x40 means args_ is a private mutable ArrayList; 0x80
			 * means filter is present.
			 */
			private int bitField0_;

			public static final Descriptors.Descriptor getDescriptor() {
				return SequenceMessageWrap.internal_static_weibo_SequenceMessage_descriptor;
			}

			protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
				return SequenceMessageWrap.internal_static_weibo_SequenceMessage_fieldAccessorTable;
			}

			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (SequenceMessage.alwaysUseFieldBuilders)
					;
			}

			private static SequenceMessage.Builder create() {
				return new SequenceMessage.Builder();
			}

			/**
			 * Resets every field to its empty default and clears all presence bits; -2 is ~0x1,
			 * -65 is ~0x40, and so on. Dropping 0x40 together with the empty list means the next
			 * args change copies into a new ArrayList.
			 */
			public SequenceMessage.Builder clear() {
				super.clear();
				this.type_ = "";
				this.bitField0_ &= -2;
				this.appid_ = "";
				this.bitField0_ &= -3;
				this.action_ = "";
				this.bitField0_ &= -5;
				this.rowkey_ = "";
				this.bitField0_ &= -9;
				this.value_ = ByteString.EMPTY;
				this.bitField0_ &= -17;
				this.extension_ = "";
				this.bitField0_ &= -33;
				this.args_ = Collections.emptyList();
				this.bitField0_ &= -65;
				this.filter_ = "";
				this.bitField0_ &= -129;
				return this;
			}

			/**
			 * Copies by building a partial message and merging it into a new builder. buildPartial
			 * also freezes this builder's args_, so its next args change copies the list instead
			 * of mutating the one the clone now shares.
			 */
			public SequenceMessage.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return SequenceMessage.getDescriptor();
			}

			public SequenceMessage getDefaultInstanceForType() {
				return SequenceMessage.getDefaultInstance();
			}

			/**
			 * Throws an unchecked UninitializedMessageException when any of the four required
			 * fields is missing.
			 */
			public SequenceMessage build() {
				SequenceMessage result = buildPartial();
				if (!(result.isInitialized())) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			/**
			 * Same check as build, but converts the failure to InvalidProtocolBufferException for
			 * the parse path.
			 */
			private SequenceMessage buildParsed()
					throws InvalidProtocolBufferException {
				SequenceMessage result = buildPartial();
				if (!(result.isInitialized())) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return result;
			}

			/**
			 * Copies every field regardless of presence and translates the Builder bits into the
			 * message layout: 0x1 to 0x20 map one to one, and Builder bit 0x80 (filter) becomes
			 * message bit 0x40. Builder bits 0x8F (the four required fields plus filter) give
			 * message bits 0x4F.
			 */
			public SequenceMessage buildPartial() {
				SequenceMessage result = new SequenceMessage(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1) {
					to_bitField0_ |= 1;
				}
				result.type_ = this.type_;
				if ((from_bitField0_ & 0x2) == 2) {
					to_bitField0_ |= 2;
				}
				result.appid_ = this.appid_;
				if ((from_bitField0_ & 0x4) == 4) {
					to_bitField0_ |= 4;
				}
				result.action_ = this.action_;
				if ((from_bitField0_ & 0x8) == 8) {
					to_bitField0_ |= 8;
				}
				result.rowkey_ = this.rowkey_;
				if ((from_bitField0_ & 0x10) == 16) {
					to_bitField0_ |= 16;
				}
				result.value_ = this.value_;
				if ((from_bitField0_ & 0x20) == 32) {
					to_bitField0_ |= 32;
				}
				result.extension_ = this.extension_;
				// If the Builder owns a mutable args list, wrap it as unmodifiable and give up
				// ownership. The message then shares that list, and any later Builder change
				// copies it first through ensureArgsIsMutable.
				if ((this.bitField0_ & 0x40) == 64) {
					this.args_ = Collections.unmodifiableList(this.args_);
					this.bitField0_ &= -65;
				}
				result.args_ = this.args_;
				if ((from_bitField0_ & 0x80) == 128) {
					to_bitField0_ |= 64;
				}
				result.filter_ = this.filter_;
				// In the message, bit 0x40 means filter, not args ownership.
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			/**
			 * A message of this type takes the field-by-field path below; any other message goes
			 * to the superclass's reflection-based merge.
			 */
			public SequenceMessage.Builder mergeFrom(Message other) {
				if (other instanceof SequenceMessage) {
					return mergeFrom((SequenceMessage) other);
				}
				super.mergeFrom(other);
				return this;
			}

			/**
			 * Present fields in other overwrite this builder's; absent ones leave it untouched.
			 * args are appended, so merging a message with args [a] into a builder holding [b]
			 * gives [b, a]. Unknown fields are merged last.
			 */
			public SequenceMessage.Builder mergeFrom(SequenceMessage other) {
				if (other == SequenceMessage.getDefaultInstance()) {
					return this;
				}
				if (other.hasType()) {
					setType(other.getType());
				}
				if (other.hasAppid()) {
					setAppid(other.getAppid());
				}
				if (other.hasAction()) {
					setAction(other.getAction());
				}
				if (other.hasRowkey()) {
					setRowkey(other.getRowkey());
				}
				if (other.hasValue()) {
					setValue(other.getValue());
				}
				if (other.hasExtension()) {
					setExtension(other.getExtension());
				}
				// When this builder has no args, it adopts other's list without copying and marks
				// itself as not owning it.
				if (!(other.args_.isEmpty())) {
					if (this.args_.isEmpty()) {
						this.args_ = other.args_;
						this.bitField0_ &= -65;
					} else {
						ensureArgsIsMutable();
						this.args_.addAll(other.args_);
					}
					onChanged();
				}
				if (other.hasFilter()) {
					setFilter(other.getFilter());
				}
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			/**
			 * Not cached, because the builder's fields keep changing.
			 */
			public final boolean isInitialized() {
				if (!(hasType())) {
					return false;
				}
				if (!(hasAppid())) {
					return false;
				}
				if (!(hasAction())) {
					return false;
				}
				if (!(hasRowkey())) {
					return false;
				}
				return true;
			}

			/**
			 * Reads tags until end of input or an end-group tag. Text fields are kept as raw
			 * ByteString here and decoded only when a getter asks. A repeated tag for a single
			 * field overwrites it, while args values accumulate.
			 */
			public SequenceMessage.Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry) throws IOException {
				// Starts from the builder's current unknown fields so earlier merges are kept.
				UnknownFieldSet.Builder unknownFields = UnknownFieldSet
						.newBuilder(getUnknownFields());
				while (true) {
					int tag = input.readTag();
					switch (tag) {
					// readTag returns 0 at end of input.
					case 0:
						setUnknownFields(unknownFields.build());
						onChanged();
						return this;
					case 20802:
						this.bitField0_ |= 1;
						this.type_ = input.readBytes();
						break;
					case 20810:
						this.bitField0_ |= 2;
						this.appid_ = input.readBytes();
						break;
					case 20818:
						this.bitField0_ |= 4;
						this.action_ = input.readBytes();
						break;
					case 20826:
						this.bitField0_ |= 8;
						this.rowkey_ = input.readBytes();
						break;
					case 20834:
						this.bitField0_ |= 16;
						this.value_ = input.readBytes();
						break;
					case 20842:
						this.bitField0_ |= 32;
						this.extension_ = input.readBytes();
						break;
					case 20850:
						ensureArgsIsMutable();
						this.args_.add(input.readBytes());
						break;
					// Field 2607, tag 20858; filter sets Builder bit 0x80, since 0x40 belongs to
					// args.
					case 20858:
						this.bitField0_ |= 128;
						this.filter_ = input.readBytes();
						break;
					// Unrecognized tags are stored as unknown fields; parseUnknownField returns
					// false on an end-group tag, which stops reading here.
					default:
						if (parseUnknownField(input, unknownFields,
								extensionRegistry, tag))
							continue;
						setUnknownFields(unknownFields.build());
						onChanged();
						return this;
					}
				}
			}

			private Object type_ = "";

			public boolean hasType() {
				return (this.bitField0_ & 0x1) == 1;
			}

			/**
			 * Unlike the message getter, this replaces the bytes with the decoded String whether
			 * or not they are valid UTF-8.
			 */
			public String getType() {
				Object ref = this.type_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.type_ = s;
					return s;
				}
				return ((String) ref);
			}

			/**
			 * Rejects null eagerly, so later encoding and size computation never meet a null
			 * field.
			 */
			public SequenceMessage.Builder setType(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 1;
				this.type_ = value;
				onChanged();
				return this;
			}

			/**
			 * Restores the default instance's empty value and clears bit 0x1.
			 */
			public SequenceMessage.Builder clearType() {
				this.bitField0_ &= -2;
				this.type_ = SequenceMessage.getDefaultInstance().getType();
				onChanged();
				return this;
			}

			/**
			 * Stores the bytes as given; getType decodes them on its next call, and setTypeBytes
			 * delegates here.
			 */
			void setType(ByteString value) {
				this.bitField0_ |= 1;
				this.type_ = value;
				onChanged();
			}

			public ByteString getTypeBytes() {
				Object ref = type_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					type_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			public Builder setTypeBytes(ByteString value) {
				setType(value);
				return this;
			}

			private Object appid_ = "";

			public boolean hasAppid() {
				return (this.bitField0_ & 0x2) == 2;
			}

			public String getAppid() {
				Object ref = this.appid_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.appid_ = s;
					return s;
				}
				return ((String) ref);
			}

			public SequenceMessage.Builder setAppid(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 2;
				this.appid_ = value;
				onChanged();
				return this;
			}

			public SequenceMessage.Builder clearAppid() {
				this.bitField0_ &= -3;
				this.appid_ = SequenceMessage.getDefaultInstance().getAppid();
				onChanged();
				return this;
			}

			void setAppid(ByteString value) {
				this.bitField0_ |= 2;
				this.appid_ = value;
				onChanged();
			}

			public ByteString getAppidBytes() {
				Object ref = appid_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					appid_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			public Builder setAppidBytes(ByteString value) {
				setAppid(value);
				return this;
			}

			private Object action_ = "";

			public boolean hasAction() {
				return (this.bitField0_ & 0x4) == 4;
			}

			public String getAction() {
				Object ref = this.action_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.action_ = s;
					return s;
				}
				return ((String) ref);
			}

			public SequenceMessage.Builder setAction(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 4;
				this.action_ = value;
				onChanged();
				return this;
			}

			public SequenceMessage.Builder clearAction() {
				this.bitField0_ &= -5;
				this.action_ = SequenceMessage.getDefaultInstance().getAction();
				onChanged();
				return this;
			}

			void setAction(ByteString value) {
				this.bitField0_ |= 4;
				this.action_ = value;
				onChanged();
			}

			public ByteString getActionBytes() {
				Object ref = action_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					action_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			public Builder setActionBytes(ByteString value) {
				setAction(value);
				return this;
			}

			private Object rowkey_ = "";

			public boolean hasRowkey() {
				return (this.bitField0_ & 0x8) == 8;
			}

			public String getRowkey() {
				Object ref = this.rowkey_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.rowkey_ = s;
					return s;
				}
				return ((String) ref);
			}

			public SequenceMessage.Builder setRowkey(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 8;
				this.rowkey_ = value;
				onChanged();
				return this;
			}

			public SequenceMessage.Builder clearRowkey() {
				this.bitField0_ &= -9;
				this.rowkey_ = SequenceMessage.getDefaultInstance().getRowkey();
				onChanged();
				return this;
			}

			void setRowkey(ByteString value) {
				this.bitField0_ |= 8;
				this.rowkey_ = value;
				onChanged();
			}

			public ByteString getRowkeyBytes() {
				Object ref = rowkey_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					rowkey_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			public Builder setRowkeyBytes(ByteString value) {
				setRowkey(value);
				return this;
			}

			private ByteString value_ = ByteString.EMPTY;

			public boolean hasValue() {
				return (this.bitField0_ & 0x10) == 16;
			}

			public ByteString getValue() {
				return this.value_;
			}

			public SequenceMessage.Builder setValue(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 16;
				this.value_ = value;
				onChanged();
				return this;
			}

			public SequenceMessage.Builder clearValue() {
				this.bitField0_ &= -17;
				this.value_ = SequenceMessage.getDefaultInstance().getValue();
				onChanged();
				return this;
			}

			private Object extension_ = "";

			public boolean hasExtension() {
				return (this.bitField0_ & 0x20) == 32;
			}

			public String getExtension() {
				Object ref = this.extension_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.extension_ = s;
					return s;
				}
				return ((String) ref);
			}

			public SequenceMessage.Builder setExtension(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 32;
				this.extension_ = value;
				onChanged();
				return this;
			}

			public SequenceMessage.Builder clearExtension() {
				this.bitField0_ &= -33;
				this.extension_ = SequenceMessage.getDefaultInstance()
						.getExtension();
				onChanged();
				return this;
			}

			void setExtension(ByteString value) {
				this.bitField0_ |= 32;
				this.extension_ = value;
				onChanged();
			}

			public ByteString getExtensionBytes() {
				Object ref = extension_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					extension_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			public Builder setExtensionBytes(ByteString value) {
				setExtension(value);
				return this;
			}

			private List<ByteString> args_ = Collections.emptyList();

			/**
			 * Copy-on-write. The first change after construction, clear, adopting another list or
			 * buildPartial copies args_ into a new ArrayList and sets bit 0x40; later changes
			 * reuse that list until buildPartial hands it to a message.
			 */
			private void ensureArgsIsMutable() {
				if ((this.bitField0_ & 0x40) != 64) {
					this.args_ = new ArrayList<ByteString>(this.args_);
					this.bitField0_ |= 64;
				}
			}

			/**
			 * Read-only view over the live list, so it reflects later adds made through this
			 * builder.
			 */
			public List<ByteString> getArgsList() {
				return Collections.unmodifiableList(this.args_);
			}

			public int getArgsCount() {
				return this.args_.size();
			}

			public ByteString getArgs(int index) {
				return ((ByteString) this.args_.get(index));
			}

			/**
			 * The index must already exist; the ArrayList throws IndexOutOfBoundsException
			 * otherwise.
			 */
			public SequenceMessage.Builder setArgs(int index, ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				ensureArgsIsMutable();
				this.args_.set(index, value);
				onChanged();
				return this;
			}

			public SequenceMessage.Builder addArgs(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				ensureArgsIsMutable();
				this.args_.add(value);
				onChanged();
				return this;
			}

			/**
			 * Appends the values onto the owned list through the base class helper.
			 */
			public SequenceMessage.Builder addAllArgs(
					Iterable<? extends ByteString> values) {
				ensureArgsIsMutable();
				GeneratedMessage.Builder.addAll(values, this.args_);
				onChanged();
				return this;
			}

			/**
			 * Gives up ownership by switching to the shared empty list, so the next add copies
			 * again.
			 */
			public SequenceMessage.Builder clearArgs() {
				this.args_ = Collections.emptyList();
				this.bitField0_ &= -65;
				onChanged();
				return this;
			}

			private Object filter_ = "";

			/**
			 * Filter lives at Builder bit 0x80; buildPartial moves it to 0x40 in the message.
			 */
			public boolean hasFilter() {
				return (this.bitField0_ & 0x80) == 128;
			}

			public String getFilter() {
				Object ref = this.filter_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.filter_ = s;
					return s;
				}
				return ((String) ref);
			}

			public SequenceMessage.Builder setFilter(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 128;
				this.filter_ = value;
				onChanged();
				return this;
			}

			public SequenceMessage.Builder clearFilter() {
				this.bitField0_ &= -129;
				this.filter_ = SequenceMessage.getDefaultInstance().getFilter();
				onChanged();
				return this;
			}

			void setFilter(ByteString value) {
				this.bitField0_ |= 128;
				this.filter_ = value;
				onChanged();
			}

			public ByteString getFilterBytes() {
				Object ref = filter_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					filter_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			public Builder setFilterBytes(ByteString value) {
				setFilter(value);
				return this;
			}
		}
	}

	/**
	 * Read accessors shared by the built message and its Builder, so callers can read either one
	 * the same way.
	 */
	public static abstract interface SequenceMessageOrBuilder extends
			MessageOrBuilder {
		public abstract boolean hasType();

		public abstract String getType();

		public abstract boolean hasAppid();

		public abstract String getAppid();

		public abstract boolean hasAction();

		public abstract String getAction();

		public abstract boolean hasRowkey();

		public abstract String getRowkey();

		public abstract boolean hasValue();

		public abstract ByteString getValue();

		public abstract boolean hasExtension();

		public abstract String getExtension();

		public abstract List<ByteString> getArgsList();

		public abstract int getArgsCount();

		public abstract ByteString getArgs(int index);

		public abstract boolean hasFilter();

		public abstract String getFilter();
	}

	/**
	 * File-level descriptor, assigned by the static block below during class initialization.
	 */
	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Set once by the assigner callback during class initialization, then read by the message's
	 * and Builder's getDescriptor and internalGetFieldAccessorTable.
	 */
	private static Descriptors.Descriptor internal_static_weibo_SequenceMessage_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_weibo_SequenceMessage_fieldAccessorTable;
	private static Descriptors.FileDescriptor descriptor;
	static {
		// Serialized file descriptor, consumed by internalBuildGeneratedFileFrom below.
		String[] descriptorData = { "\n\025sequencemessage.proto\022\005weibo\"\226\001\n\017Seque"
				+ "nceMessage\022\r\n\004type\030¨\024 \002(\t\022\016\n\005appid\030©\024 \002"
				+ "(\t\022\017\n\006action\030ª\024 \002(\t\022\017\n\006rowkey\030«\024 \002(\t\022\016"
				+ "\n\005value\030¬\024 \001(\f\022\022\n\textension\030\255\024 \001(\t\022\r\n\004a"
				+ "rgs\030®\024 \003(\f\022\017\n\006filter\030¯\024 \001(\tB0\n\031com.weibo"
				+ ".weibus.protobufB\023SequenceMessageWrap" };

		// Callback the library invokes with the parsed file descriptor; it stores that descriptor
		// and its first message type, then builds the reflection table.
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			public ExtensionRegistry assignDescriptors(
					Descriptors.FileDescriptor root) {
				SequenceMessageWrap.descriptor = root;
				SequenceMessageWrap.internal_static_weibo_SequenceMessage_descriptor = ((Descriptors.Descriptor) SequenceMessageWrap.getDescriptor()
						.getMessageTypes().get(0));
				// Accessor names are listed in field order; the base class looks up accessor
				// methods from them, e.g. Rowkey maps to getRowkey and setRowkey.
				SequenceMessageWrap.internal_static_weibo_SequenceMessage_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
						SequenceMessageWrap.internal_static_weibo_SequenceMessage_descriptor,
						new String[] { "Type", "Appid", "Action", "Rowkey",
								"Value", "Extension", "Args", "Filter" },
						SequenceMessageWrap.SequenceMessage.class,
						SequenceMessageWrap.SequenceMessage.Builder.class);
				// Returning null means no extensions need registering.
				return null;
			}
		};
		// Builds with no dependency files; the assigner runs during this call, so the descriptors
		// exist before any message is used.
		Descriptors.FileDescriptor
				.internalBuildGeneratedFileFrom(
						descriptorData,
						new Descriptors.FileDescriptor[0],
						assigner);
	}
}
