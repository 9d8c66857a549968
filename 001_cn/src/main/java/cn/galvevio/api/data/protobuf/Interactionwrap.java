/*
 * Defines two immutable protocol buffer message types with builders: Interaction holds an optional
 * unsigned 64-bit uid and a repeated list of ActionRecomm entries, and ActionRecomm holds a target
 * uid, an action time, an action type string, a link string and a count. Bytes are decoded by each
 * type's PARSER, which runs a private constructor that reads tags until the input ends. writeTo
 * and getSerializedSize encode the set fields back in field-number order, followed by any unknown
 * fields. Builders collect values, track which optional fields are set in a bit mask, and copy
 * their state into a new message in buildPartial. The static block at the end assigns the
 * descriptors and field accessor tables that getDescriptor and internalGetFieldAccessorTable
 * return, and reading any of them triggers that block first.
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
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder for both message classes, their OrBuilder interfaces and the shared static descriptors;
 * the private constructor keeps it from being instantiated.
 */
public final class Interactionwrap {
	private Interactionwrap() {
	}

	/**
	 * No extensions are declared, so registering does nothing, whatever registry is passed.
	 */
	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	/**
	 * Protobuf type {@code Interaction}
	 */
	public static final class Interaction extends GeneratedMessage implements
			InteractionOrBuilder {
		// Use Interaction.newBuilder() to construct.
		private Interaction(GeneratedMessage.Builder<?> builder) {
			// Used by Builder.buildPartial, which then writes the field values and the presence
			// mask directly into the new instance.
			super(builder);
			// Unknown fields collected by the builder, for example from merging a message carrying
			// other field numbers, are kept so writeTo emits them again.
			this.unknownFields = builder.getUnknownFields();
		}

		/**
		 * Used only for the default instance; its fields are filled afterwards by initFields in
		 * the static block.
		 */
		private Interaction(boolean noInit) {
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		/**
		 * Shared empty message with uid unset and an empty list; Builder.mergeFrom compares
		 * against it by identity to skip the merge entirely.
		 */
		private static final Interaction defaultInstance;

		public static Interaction getDefaultInstance() {
			return defaultInstance;
		}

		public Interaction getDefaultInstanceForType() {
			return defaultInstance;
		}

		/**
		 * Holds fields read from the wire whose tags the switch below does not handle, plus those
		 * merged in by a builder.
		 */
		private final UnknownFieldSet unknownFields;

		@Override
		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}

		private Interaction(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			// Defaults come first, so a field absent from the input reads as 0 or an empty list.
			initFields();
			// Bit 0x2 records that actionRecomm_ was replaced by a fresh ArrayList during this
			// parse, so only the first element allocates the list and the finally block knows to
			// freeze it.
			int mutable_bitField0_ = 0;
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet
					.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					// readTag returns 0 at the end of the input or of an enclosing length-limited
					// message, which ends the loop.
					int tag = input.readTag();
					switch (tag) {
					case 0:
						done = true;
						break;
					// A tag is the field number times 8 plus the wire type: 8211 * 8 + 0 (varint)
					// = 65688.
					case 65688: {
						bitField0_ |= 0x00000001;
						// Unsigned 64-bit values above Long.MAX_VALUE come back as negative longs,
						// so callers must treat the value as unsigned.
						uid_ = input.readUInt64();
						break;
					}
					// 8212 * 8 + 2 (length-delimited) = 65698; each occurrence adds one nested
					// ActionRecomm parsed by its own PARSER, so entries accumulate in input order.
					case 65698: {
						if ((mutable_bitField0_ & 0x00000002) != 0x00000002) {
							actionRecomm_ = new ArrayList<ActionRecomm>();
							mutable_bitField0_ |= 0x00000002;
						}
						actionRecomm_.add(input.readMessage(
								ActionRecomm.PARSER, extensionRegistry));
						break;
					}
					default: {
						// Unhandled tags are stored in unknownFields; parseUnknownField returns
						// false on an end-group tag, which also stops the loop.
						if (!parseUnknownField(input, unknownFields,
								extensionRegistry, tag)) {
							done = true;
						}
						break;
					}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// The partly filled message travels on the exception so Builder.mergeFrom can
				// still merge what was read before the failure.
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				// Other I/O errors are wrapped, so callers handle one exception type that still
				// carries the partial message.
				throw new InvalidProtocolBufferException(e.getMessage())
						.setUnfinishedMessage(this);
			} finally {
				// Runs on failure as well, so the list on a partial message is read-only too.
				if ((mutable_bitField0_ & 0x00000002) == 0x00000002) {
					actionRecomm_ = Collections.unmodifiableList(actionRecomm_);
				}
				// Unknown fields are fixed only here, after the loop, which is why the field is
				// assigned in finally rather than at declaration.
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		/**
		 * Reading the outer class's static field triggers its static block, so the descriptor is
		 * assigned before it is returned.
		 */
		public static final Descriptors.Descriptor getDescriptor() {
			return Interactionwrap.internal_static_Interaction_descriptor;
		}

		/**
		 * Binds the reflective accessors to this class and Builder on first use; the names given
		 * in the static block must match the accessor methods here.
		 */
		protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
			return Interactionwrap.internal_static_Interaction_fieldAccessorTable
					.ensureFieldAccessorsInitialized(Interaction.class,
							Builder.class);
		}

		/**
		 * Every parseFrom overload below goes through this parser; parsePartialFrom just runs the
		 * parsing constructor, and the AbstractParser base supplies the byte, stream and delimited
		 * variants.
		 */
		public static Parser<Interaction> PARSER = new AbstractParser<Interaction>() {
			public Interaction parsePartialFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new Interaction(input, extensionRegistry);
			}
		};

		@Override
		public Parser<Interaction> getParserForType() {
			return PARSER;
		}

		/**
		 * Bit 0x1 is set when uid was present on the wire or copied from a builder; the repeated
		 * field has no presence bit in the message.
		 */
		private int bitField0_;
		// optional uint64 uid = 8211;
		public static final int UID_FIELD_NUMBER = 8211;
		private long uid_;

		/**
		 * <code>optional uint64 uid = 8211;</code>
		 */
		public boolean hasUid() {
			// Distinguishes an explicit 0 from an absent uid, since getUid returns 0 in both
			// cases.
			return ((bitField0_ & 0x00000001) == 0x00000001);
		}

		/**
		 * <code>optional uint64 uid = 8211;</code>
		 */
		public long getUid() {
			return uid_;
		}

		// repeated .ActionRecomm actionRecomm = 8212;
		public static final int ACTIONRECOMM_FIELD_NUMBER = 8212;
		private List<ActionRecomm> actionRecomm_;

		/**
		 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
		 */
		public List<ActionRecomm> getActionRecommList() {
			// Returns the stored list itself; after parsing it is either the immutable empty list
			// or an unmodifiable wrapper, so callers cannot change the message through it.
			return actionRecomm_;
		}

		/**
		 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
		 */
		public List<? extends ActionRecommOrBuilder> getActionRecommOrBuilderList() {
			return actionRecomm_;
		}

		/**
		 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
		 */
		public int getActionRecommCount() {
			// Zero for a message with no entries, since initFields starts from the empty list.
			return actionRecomm_.size();
		}

		/**
		 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
		 */
		public ActionRecomm getActionRecomm(int index) {
			return actionRecomm_.get(index);
		}

		/**
		 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
		 */
		public ActionRecommOrBuilder getActionRecommOrBuilder(int index) {
			return actionRecomm_.get(index);
		}

		/**
		 * Sets the values an absent field reads as; called by the parsing constructor and once for
		 * the default instance.
		 */
		private void initFields() {
			uid_ = 0L;
			actionRecomm_ = Collections.emptyList();
		}

		/**
		 * Cache for isInitialized: -1 means not yet computed and 1 means true; with no required
		 * fields the check can only succeed.
		 */
		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized != -1)
				return isInitialized == 1;

			memoizedIsInitialized = 1;
			return true;
		}

		/**
		 * getSerializedSize is called first so sizes are memoized for this message and, through
		 * computeMessageSize, for each nested ActionRecomm before its length prefix is written.
		 */
		public void writeTo(CodedOutputStream output) throws IOException {
			getSerializedSize();
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				output.writeUInt64(8211, uid_);
			}
			// Each list entry is written as its own field-8212 record, in list order, so a parser
			// rebuilds the same order.
			for (int i = 0; i < actionRecomm_.size(); i++) {
				output.writeMessage(8212, actionRecomm_.get(i));
			}
			// Unknown fields go last, so re-encoding a parsed message keeps data this class does
			// not interpret.
			getUnknownFields().writeTo(output);
		}

		/**
		 * The message is not changed after construction, so a size computed once stays valid; -1
		 * means not computed yet.
		 */
		private int memoizedSerializedSize = -1;

		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				// Counts the tag and the varint; for uid 1 the tag 65688 needs 3 bytes (it lies
				// between 2^14 and 2^21) and the value 1 byte, adding 4.
				size += CodedOutputStream.computeUInt64Size(8211, uid_);
			}
			for (int i = 0; i < actionRecomm_.size(); i++) {
				// Adds the tag, the length prefix and the nested message's own size for each
				// entry; an empty list adds nothing.
				size += CodedOutputStream.computeMessageSize(8212,
						actionRecomm_.get(i));
			}
			size += getUnknownFields().getSerializedSize();
			memoizedSerializedSize = size;
			return size;
		}

		private static final long serialVersionUID = 0L;

		@Override
		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		/**
		 * Each overload hands its input to PARSER; the variants taking an ExtensionRegistryLite
		 * pass it on to nested parsing.
		 */
		public static Interaction parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static Interaction parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static Interaction parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static Interaction parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static Interaction parseFrom(InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static Interaction parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		/**
		 * Delimited variants first read a varint length and parse only that many bytes, so several
		 * messages can be read one after another from one stream.
		 */
		public static Interaction parseDelimitedFrom(InputStream input)
				throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static Interaction parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static Interaction parseFrom(CodedInputStream input)
				throws IOException {
			return PARSER.parseFrom(input);
		}

		public static Interaction parseFrom(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		/**
		 * The builder starts with every field unset and an empty list.
		 */
		public static Builder newBuilder() {
			return Builder.create();
		}

		@Override
		public Builder newBuilderForType() {
			return newBuilder();
		}

		/**
		 * Starts a builder holding the prototype's set fields and list entries, copied in through
		 * mergeFrom.
		 */
		public static Builder newBuilder(Interaction prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		@Override
		public Builder toBuilder() {
			return newBuilder(this);
		}

		@Override
		protected Builder newBuilderForType(BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		/**
		 * Protobuf type {@code Interaction}
		 */
		public static final class Builder extends
				GeneratedMessage.Builder<Builder> implements
				InteractionOrBuilder {
			/**
			 * Same descriptor as the message class, so reflection sees one type for both.
			 */
			public static final Descriptors.Descriptor getDescriptor() {
				return Interactionwrap.internal_static_Interaction_descriptor;
			}

			protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
				return Interactionwrap.internal_static_Interaction_fieldAccessorTable
						.ensureFieldAccessorsInitialized(
								Interaction.class, Builder.class);
			}

			// Construct using cn.galvevio.api.data.protobuf.Interactionwrap.Interaction.newBuilder()
			private Builder() {
				// Standalone builders have no parent, so changes notify nobody.
				maybeForceBuilderInitialization();
			}

			private Builder(BuilderParent parent) {
				super(parent);
				// A builder with a parent forwards onChanged calls to that parent.
				maybeForceBuilderInitialization();
			}

			/**
			 * When the library flag alwaysUseFieldBuilders is on, the list is moved into a
			 * RepeatedFieldBuilder at once instead of on first need.
			 */
			private void maybeForceBuilderInitialization() {
				if (Interaction.alwaysUseFieldBuilders) {
					getActionRecommFieldBuilder();
				}
			}

			private static Builder create() {
				return new Builder();
			}

			/**
			 * Resets to defaults: without a field builder the list goes back to the shared empty
			 * list and loses its ownership bit, otherwise the field builder empties itself.
			 */
			public Builder clear() {
				super.clear();
				uid_ = 0L;
				bitField0_ = (bitField0_ & ~0x00000001);
				if (actionRecommBuilder_ == null) {
					actionRecomm_ = Collections.emptyList();
					bitField0_ = (bitField0_ & ~0x00000002);
				} else {
					actionRecommBuilder_.clear();
				}
				return this;
			}

			@Override
			public Builder clone() {
				// Copies by building a partial message and merging it into a fresh builder;
				// without a field builder both builders then point at the same read-only list
				// until either one changes it.
				return create().mergeFrom(buildPartial());
			}

			@Override
			public Descriptors.Descriptor getDescriptorForType() {
				return Interactionwrap.internal_static_Interaction_descriptor;
			}

			@Override
			public Interaction getDefaultInstanceForType() {
				return Interaction.getDefaultInstance();
			}

			@Override
			public Interaction build() {
				// The uninitialized check cannot fail here because isInitialized has nothing to
				// check, so build and buildPartial give the same result.
				Interaction result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			@Override
			public Interaction buildPartial() {
				// Copies the uid and its presence bit into a fresh message; uid_ is copied even
				// when unset, where it holds 0.
				Interaction result = new Interaction(this);
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
					to_bitField0_ |= 0x00000001;
				}
				result.uid_ = uid_;
				// Without a field builder, an owned list is frozen and handed over, and the
				// ownership bit is cleared so the next change here copies it instead of altering
				// the built message.
				if (actionRecommBuilder_ == null) {
					if (((bitField0_ & 0x00000002) == 0x00000002)) {
						actionRecomm_ = Collections
								.unmodifiableList(actionRecomm_);
						bitField0_ = (bitField0_ & ~0x00000002);
					}
					result.actionRecomm_ = actionRecomm_;
				} else {
					// With a field builder, its build produces the list from its stored messages
					// and nested builders.
					result.actionRecomm_ = actionRecommBuilder_.build();
				}
				// Only presence bit 0x1 reaches the message; 0x2 is builder-only ownership state.
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			@Override
			public Builder mergeFrom(Message other) {
				// A message of this exact type takes the field-by-field path; any other Message
				// goes through the reflective merge in the base class.
				if (other instanceof Interaction) {
					return mergeFrom((Interaction) other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			public Builder mergeFrom(Interaction other) {
				// Merging the default instance changes nothing, so it returns early.
				if (other == Interaction.getDefaultInstance())
					return this;
				// uid is overwritten only when set in other, while list entries are appended, so
				// merging the same message twice duplicates its entries.
				if (other.hasUid()) {
					setUid(other.getUid());
				}
				if (actionRecommBuilder_ == null) {
					if (!other.actionRecomm_.isEmpty()) {
						// When this builder's list is empty, other's read-only list is shared
						// instead of copied; clearing bit 0x2 marks it as not owned, so
						// ensureActionRecommIsMutable copies it before any change.
						if (actionRecomm_.isEmpty()) {
							actionRecomm_ = other.actionRecomm_;
							bitField0_ = (bitField0_ & ~0x00000002);
						} else {
							ensureActionRecommIsMutable();
							actionRecomm_.addAll(other.actionRecomm_);
						}
						onChanged();
					}
				} else {
					if (!other.actionRecomm_.isEmpty()) {
						// An empty field builder is disposed and other's list adopted directly,
						// the same sharing as above; the field builder is recreated only if the
						// library flag forces it.
						if (actionRecommBuilder_.isEmpty()) {
							actionRecommBuilder_.dispose();
							actionRecommBuilder_ = null;
							actionRecomm_ = other.actionRecomm_;
							bitField0_ = (bitField0_ & ~0x00000002);
							actionRecommBuilder_ = Interaction.alwaysUseFieldBuilders ? getActionRecommFieldBuilder()
									: null;
						} else {
							// A non-empty field builder receives copies of other's entries
							// appended at the end.
							actionRecommBuilder_.addAllMessages(other.actionRecomm_);
						}
					}
				}
				// Unknown fields of other are combined with this builder's, so unrecognized data
				// survives the merge.
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized() {
				// No required fields exist, so a builder is complete in any state.
				return true;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				Interaction parsedMessage = null;
				try {
					parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					// A failed parse still yields what was read; it is merged in the finally block
					// and the exception then propagates, so the builder keeps partial data.
					parsedMessage = (Interaction) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			/**
			 * Bit 0x1 means uid is set; bit 0x2 means actionRecomm_ is an ArrayList this builder
			 * owns and may change in place.
			 */
			private int bitField0_;
			// optional uint64 uid = 8211;
			private long uid_;

			/**
			 * <code>optional uint64 uid = 8211;</code>
			 */
			public boolean hasUid() {
				return ((bitField0_ & 0x00000001) == 0x00000001);
			}

			/**
			 * <code>optional uint64 uid = 8211;</code>
			 */
			public long getUid() {
				return uid_;
			}

			/**
			 * <code>optional uint64 uid = 8211;</code>
			 */
			public Builder setUid(long value) {
				// Any long is accepted; a negative value encodes as a uint64 above 2^63 - 1 and
				// parses back to the same long.
				bitField0_ |= 0x00000001;
				uid_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional uint64 uid = 8211;</code>
			 */
			public Builder clearUid() {
				// Clears the presence bit as well as the value, so a later build leaves uid out of
				// the output.
				bitField0_ = (bitField0_ & ~0x00000001);
				uid_ = 0L;
				onChanged();
				return this;
			}

			// repeated .ActionRecomm actionRecomm = 8212;
			private List<ActionRecomm> actionRecomm_ = Collections
					.emptyList();

			/**
			 * Copy-on-write: the first change after the list was shared, frozen or left at the
			 * empty default copies it into a new ArrayList and marks it owned, and later changes
			 * reuse that copy.
			 */
			private void ensureActionRecommIsMutable() {
				if (!((bitField0_ & 0x00000002) == 0x00000002)) {
					actionRecomm_ = new ArrayList<ActionRecomm>(actionRecomm_);
					bitField0_ |= 0x00000002;
				}
			}

			/**
			 * Null until getActionRecommFieldBuilder runs; once set, actionRecomm_ is null and
			 * every list method has to go through this object.
			 */
			private RepeatedFieldBuilder<ActionRecomm, ActionRecomm.Builder, ActionRecommOrBuilder> actionRecommBuilder_;

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public List<ActionRecomm> getActionRecommList() {
				if (actionRecommBuilder_ == null) {
					// A read-only view, so callers cannot change the list behind the ownership bit
					// and onChanged.
					return Collections.unmodifiableList(actionRecomm_);
				} else {
					return actionRecommBuilder_.getMessageList();
				}
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public int getActionRecommCount() {
				if (actionRecommBuilder_ == null) {
					return actionRecomm_.size();
				} else {
					return actionRecommBuilder_.getCount();
				}
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public ActionRecomm getActionRecomm(int index) {
				if (actionRecommBuilder_ == null) {
					return actionRecomm_.get(index);
				} else {
					return actionRecommBuilder_.getMessage(index);
				}
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public Builder setActionRecomm(int index, ActionRecomm value) {
				if (actionRecommBuilder_ == null) {
					// The null check covers the plain-list path; the field-builder path hands the
					// value to setMessage.
					if (value == null) {
						throw new NullPointerException();
					}
					ensureActionRecommIsMutable();
					actionRecomm_.set(index, value);
					onChanged();
				} else {
					actionRecommBuilder_.setMessage(index, value);
				}
				return this;
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public Builder setActionRecomm(int index,
					ActionRecomm.Builder builderForValue) {
				if (actionRecommBuilder_ == null) {
					ensureActionRecommIsMutable();
					// builderForValue is built at this point, so later edits to that builder do
					// not reach this list.
					actionRecomm_.set(index, builderForValue.build());
					onChanged();
				} else {
					actionRecommBuilder_.setMessage(index,
							builderForValue.build());
				}
				return this;
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public Builder addActionRecomm(ActionRecomm value) {
				if (actionRecommBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureActionRecommIsMutable();
					actionRecomm_.add(value);
					onChanged();
				} else {
					actionRecommBuilder_.addMessage(value);
				}
				return this;
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public Builder addActionRecomm(int index, ActionRecomm value) {
				if (actionRecommBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureActionRecommIsMutable();
					// On the plain-list path an index equal to the size appends; outside 0..size
					// ArrayList throws IndexOutOfBoundsException.
					actionRecomm_.add(index, value);
					onChanged();
				} else {
					actionRecommBuilder_.addMessage(index, value);
				}
				return this;
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public Builder addActionRecomm(ActionRecomm.Builder builderForValue) {
				if (actionRecommBuilder_ == null) {
					ensureActionRecommIsMutable();
					actionRecomm_.add(builderForValue.build());
					onChanged();
				} else {
					actionRecommBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public Builder addActionRecomm(int index,
					ActionRecomm.Builder builderForValue) {
				if (actionRecommBuilder_ == null) {
					ensureActionRecommIsMutable();
					actionRecomm_.add(index, builderForValue.build());
					onChanged();
				} else {
					actionRecommBuilder_.addMessage(index,
							builderForValue.build());
				}
				return this;
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public Builder addAllActionRecomm(
					Iterable<? extends ActionRecomm> values) {
				if (actionRecommBuilder_ == null) {
					ensureActionRecommIsMutable();
					// The ownership check runs first, so the base builder's addAll appends into a
					// list this builder owns.
					super.addAll(values, actionRecomm_);
					onChanged();
				} else {
					actionRecommBuilder_.addAllMessages(values);
				}
				return this;
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public Builder clearActionRecomm() {
				if (actionRecommBuilder_ == null) {
					// Drops the list for the shared empty one instead of emptying it, since the
					// old list may be shared with a built message.
					actionRecomm_ = Collections.emptyList();
					bitField0_ = (bitField0_ & ~0x00000002);
					onChanged();
				} else {
					actionRecommBuilder_.clear();
				}
				return this;
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public Builder removeActionRecomm(int index) {
				if (actionRecommBuilder_ == null) {
					ensureActionRecommIsMutable();
					// Removing shifts later entries down by one, as in ArrayList.
					actionRecomm_.remove(index);
					onChanged();
				} else {
					actionRecommBuilder_.remove(index);
				}
				return this;
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public ActionRecomm.Builder getActionRecommBuilder(int index) {
				// Requesting a nested builder switches the field into field-builder mode; edits
				// made through the returned builder show up in the next built message.
				return getActionRecommFieldBuilder().getBuilder(index);
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public ActionRecommOrBuilder getActionRecommOrBuilder(int index) {
				if (actionRecommBuilder_ == null) {
					return actionRecomm_.get(index);
				} else {
					return actionRecommBuilder_.getMessageOrBuilder(index);
				}
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public List<? extends ActionRecommOrBuilder> getActionRecommOrBuilderList() {
				if (actionRecommBuilder_ != null) {
					return actionRecommBuilder_.getMessageOrBuilderList();
				} else {
					return Collections.unmodifiableList(actionRecomm_);
				}
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public ActionRecomm.Builder addActionRecommBuilder() {
				// Appends a new entry that starts as ActionRecomm's default instance and returns
				// its builder for editing in place.
				return getActionRecommFieldBuilder().addBuilder(
						ActionRecomm.getDefaultInstance());
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public ActionRecomm.Builder addActionRecommBuilder(int index) {
				return getActionRecommFieldBuilder().addBuilder(index,
						ActionRecomm.getDefaultInstance());
			}

			/**
			 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
			 */
			public List<ActionRecomm.Builder> getActionRecommBuilderList() {
				// Also forces field-builder mode, giving one builder per entry in list order.
				return getActionRecommFieldBuilder().getBuilderList();
			}

			/**
			 * The switch-over passes the current list and its ownership flag to the
			 * RepeatedFieldBuilder, then nulls actionRecomm_ so no path reads the stale list.
			 */
			private RepeatedFieldBuilder<ActionRecomm, ActionRecomm.Builder, ActionRecommOrBuilder> getActionRecommFieldBuilder() {
				if (actionRecommBuilder_ == null) {
					actionRecommBuilder_ = new RepeatedFieldBuilder<ActionRecomm, ActionRecomm.Builder, ActionRecommOrBuilder>(
							actionRecomm_,
							((bitField0_ & 0x00000002) == 0x00000002),
							getParentForChildren(), isClean());
					actionRecomm_ = null;
				}
				return actionRecommBuilder_;
			}

			// @@protoc_insertion_point(builder_scope:Interaction)
		}

		static {
			// The noInit constructor skips the fields, so initFields supplies the 0 uid and the
			// empty list.
			defaultInstance = new Interaction(true);
			defaultInstance.initFields();
		}

		// @@protoc_insertion_point(class_scope:Interaction)
	}

	/**
	 * Read-only view implemented by both Interaction and its Builder, so callers can read either
	 * without building.
	 */
	public interface InteractionOrBuilder extends MessageOrBuilder {

		// optional uint64 uid = 8211;
		/**
		 * <code>optional uint64 uid = 8211;</code>
		 */
		boolean hasUid();

		/**
		 * <code>optional uint64 uid = 8211;</code>
		 */
		long getUid();

		// repeated .ActionRecomm actionRecomm = 8212;
		/**
		 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
		 */
		List<ActionRecomm> getActionRecommList();

		/**
		 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
		 */
		ActionRecomm getActionRecomm(int index);

		/**
		 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
		 */
		int getActionRecommCount();

		/**
		 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
		 */
		List<? extends ActionRecommOrBuilder> getActionRecommOrBuilderList();

		/**
		 * <code>repeated .ActionRecomm actionRecomm = 8212;</code>
		 */
		ActionRecommOrBuilder getActionRecommOrBuilder(int index);
	}

	/**
	 * Protobuf type {@code ActionRecomm}
	 */
	public static final class ActionRecomm extends GeneratedMessage implements
			ActionRecommOrBuilder {
		// Use ActionRecomm.newBuilder() to construct.
		private ActionRecomm(GeneratedMessage.Builder<?> builder) {
			// Builder.buildPartial writes the five values and the presence mask into the instance
			// right after this call.
			super(builder);
			this.unknownFields = builder.getUnknownFields();
		}

		private ActionRecomm(boolean noInit) {
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		/**
		 * Empty message with every field unset; used by builder merges as an identity shortcut and
		 * by the string clear methods for their default values.
		 */
		private static final ActionRecomm defaultInstance;

		public static ActionRecomm getDefaultInstance() {
			return defaultInstance;
		}

		public ActionRecomm getDefaultInstanceForType() {
			return defaultInstance;
		}

		private final UnknownFieldSet unknownFields;

		@Override
		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}

		private ActionRecomm(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			// Defaults first: 0 for the numbers and empty strings for the text fields, so absent
			// fields read as those.
			initFields();
			int mutable_bitField0_ = 0;
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet
					.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					// A 0 tag marks the end of the input or of the enclosing nested message.
					int tag = input.readTag();
					switch (tag) {
					case 0:
						done = true;
						break;
					// 7212 * 8 + 0 = 57696 for to_uid as a varint; the other cases follow the same
					// rule: 57704 for 7213, 57714 for 7214 with wire type 2, 57722 for 7215 and
					// 57728 for 7216.
					case 57696: {
						bitField0_ |= 0x00000001;
						toUid_ = input.readUInt64();
						break;
					}
					case 57704: {
						bitField0_ |= 0x00000002;
						actionTime_ = input.readUInt64();
						break;
					}
					case 57714: {
						bitField0_ |= 0x00000004;
						// Strings are kept as raw bytes at parse time and decoded later in
						// getActionType, so invalid UTF-8 does not fail the parse.
						actionType_ = input.readBytes();
						break;
					}
					case 57722: {
						bitField0_ |= 0x00000008;
						link_ = input.readBytes();
						break;
					}
					case 57728: {
						bitField0_ |= 0x00000010;
						// uint32 values above Integer.MAX_VALUE arrive as negative ints.
						actionCount_ = input.readUInt32();
						break;
					}
					default: {
						// A field repeated on the wire overwrites the earlier value, while unknown
						// tags are kept aside.
						if (!parseUnknownField(input, unknownFields,
								extensionRegistry, tag)) {
							done = true;
						}
						break;
					}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// The partly filled message is attached so Builder.mergeFrom can recover it.
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e.getMessage())
						.setUnfinishedMessage(this);
			} finally {
				// Only the unknown fields need finalizing, since every known field is a single
				// value.
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return Interactionwrap.internal_static_ActionRecomm_descriptor;
		}

		protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
			return Interactionwrap.internal_static_ActionRecomm_fieldAccessorTable
					.ensureFieldAccessorsInitialized(ActionRecomm.class,
							Builder.class);
		}

		/**
		 * Shared by the parseFrom overloads and by Interaction's parsing constructor for each
		 * nested entry.
		 */
		public static Parser<ActionRecomm> PARSER = new AbstractParser<ActionRecomm>() {
			public ActionRecomm parsePartialFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new ActionRecomm(input, extensionRegistry);
			}
		};

		@Override
		public Parser<ActionRecomm> getParserForType() {
			return PARSER;
		}

		/**
		 * Presence bits: 0x1 to_uid, 0x2 action_time, 0x4 action_Type, 0x8 link, 0x10
		 * action_count.
		 */
		private int bitField0_;
		// optional uint64 to_uid = 7212;
		public static final int TO_UID_FIELD_NUMBER = 7212;
		private long toUid_;

		/**
		 * <code>optional uint64 to_uid = 7212;</code>
		 */
		public boolean hasToUid() {
			return ((bitField0_ & 0x00000001) == 0x00000001);
		}

		/**
		 * <code>optional uint64 to_uid = 7212;</code>
		 */
		public long getToUid() {
			return toUid_;
		}

		// optional uint64 action_time = 7213;
		public static final int ACTION_TIME_FIELD_NUMBER = 7213;
		private long actionTime_;

		/**
		 * <code>optional uint64 action_time = 7213;</code>
		 */
		public boolean hasActionTime() {
			return ((bitField0_ & 0x00000002) == 0x00000002);
		}

		/**
		 * <code>optional uint64 action_time = 7213;</code>
		 */
		public long getActionTime() {
			return actionTime_;
		}

		// optional string action_Type = 7214;
		public static final int ACTION_TYPE_FIELD_NUMBER = 7214;
		/**
		 * Holds either a String or a ByteString; the getters convert lazily and may replace the
		 * stored form with the converted one.
		 */
		private Object actionType_;

		/**
		 * <code>optional string action_Type = 7214;</code>
		 */
		public boolean hasActionType() {
			return ((bitField0_ & 0x00000004) == 0x00000004);
		}

		/**
		 * <code>optional string action_Type = 7214;</code>
		 */
		public String getActionType() {
			// A String is returned as is; bytes are decoded and cached only if they are valid
			// UTF-8, so invalid input keeps its exact bytes for re-serialization while each call
			// returns the decoded text with replacement characters.
			Object ref = actionType_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					actionType_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string action_Type = 7214;</code>
		 */
		public ByteString getActionTypeBytes() {
			// Encodes a cached String to UTF-8 and stores the bytes, so writeTo and
			// getSerializedSize reuse them; alternating calls to the two getters convert back and
			// forth each time.
			Object ref = actionType_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				actionType_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string link = 7215;
		public static final int LINK_FIELD_NUMBER = 7215;
		/**
		 * Same String-or-ByteString scheme as actionType_.
		 */
		private Object link_;

		/**
		 * <code>optional string link = 7215;</code>
		 */
		public boolean hasLink() {
			return ((bitField0_ & 0x00000008) == 0x00000008);
		}

		/**
		 * <code>optional string link = 7215;</code>
		 */
		public String getLink() {
			// Same decode-and-cache rule as getActionType: the String replaces the bytes only when
			// they are valid UTF-8.
			Object ref = link_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					link_ = s;
				}
				return s;
			}
		}

		/**
		 * <code>optional string link = 7215;</code>
		 */
		public ByteString getLinkBytes() {
			Object ref = link_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				link_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional uint32 action_count = 7216;
		public static final int ACTION_COUNT_FIELD_NUMBER = 7216;
		/**
		 * Held as a Java int, so a uint32 above 2^31 - 1 reads as negative.
		 */
		private int actionCount_;

		/**
		 * <code>optional uint32 action_count = 7216;</code>
		 */
		public boolean hasActionCount() {
			return ((bitField0_ & 0x00000010) == 0x00000010);
		}

		/**
		 * <code>optional uint32 action_count = 7216;</code>
		 */
		public int getActionCount() {
			return actionCount_;
		}

		/**
		 * Empty strings and zeros are what the getters return for absent fields.
		 */
		private void initFields() {
			toUid_ = 0L;
			actionTime_ = 0L;
			actionType_ = "";
			link_ = "";
			actionCount_ = 0;
		}

		private byte memoizedIsInitialized = -1;

		/**
		 * No required fields, so the first call stores 1 and later calls read the cache.
		 */
		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized != -1)
				return isInitialized == 1;

			memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws IOException {
			// Memoizes the size before writing, the same order as in Interaction.writeTo.
			getSerializedSize();
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				output.writeUInt64(7212, toUid_);
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				output.writeUInt64(7213, actionTime_);
			}
			if (((bitField0_ & 0x00000004) == 0x00000004)) {
				// Strings are written from bytes, and getActionTypeBytes leaves that byte form
				// cached in the field.
				output.writeBytes(7214, getActionTypeBytes());
			}
			if (((bitField0_ & 0x00000008) == 0x00000008)) {
				output.writeBytes(7215, getLinkBytes());
			}
			if (((bitField0_ & 0x00000010) == 0x00000010)) {
				output.writeUInt32(7216, actionCount_);
			}
			getUnknownFields().writeTo(output);
		}

		private int memoizedSerializedSize = -1;

		/**
		 * For example, with only to_uid = 5 set, the tag 57696 takes 3 bytes and the value 1 byte,
		 * so the size is 4 plus any unknown fields.
		 */
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				size += CodedOutputStream.computeUInt64Size(7212, toUid_);
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				size += CodedOutputStream.computeUInt64Size(7213, actionTime_);
			}
			if (((bitField0_ & 0x00000004) == 0x00000004)) {
				size += CodedOutputStream.computeBytesSize(7214,
						getActionTypeBytes());
			}
			if (((bitField0_ & 0x00000008) == 0x00000008)) {
				size += CodedOutputStream
						.computeBytesSize(7215, getLinkBytes());
			}
			if (((bitField0_ & 0x00000010) == 0x00000010)) {
				size += CodedOutputStream.computeUInt32Size(7216, actionCount_);
			}
			size += getUnknownFields().getSerializedSize();
			memoizedSerializedSize = size;
			return size;
		}

		private static final long serialVersionUID = 0L;

		@Override
		protected Object writeReplace() throws ObjectStreamException {
			// Java serialization goes through the superclass's replacement object, as for
			// Interaction.
			return super.writeReplace();
		}

		public static ActionRecomm parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			// Each overload passes its input, and its registry if given, to PARSER.
			return PARSER.parseFrom(data);
		}

		public static ActionRecomm parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static ActionRecomm parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static ActionRecomm parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static ActionRecomm parseFrom(InputStream input)
				throws IOException {
			return PARSER.parseFrom(input);
		}

		public static ActionRecomm parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static ActionRecomm parseDelimitedFrom(InputStream input)
				throws IOException {
			// Reads a varint length prefix and then exactly that many bytes, so consecutive
			// messages in one stream stay separate.
			return PARSER.parseDelimitedFrom(input);
		}

		public static ActionRecomm parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static ActionRecomm parseFrom(CodedInputStream input)
				throws IOException {
			return PARSER.parseFrom(input);
		}

		public static ActionRecomm parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(ActionRecomm prototype) {
			// Copies only the prototype's set fields, so unset ones stay unset in the builder.
			return newBuilder().mergeFrom(prototype);
		}

		@Override
		public Builder toBuilder() {
			return newBuilder(this);
		}

		@Override
		protected Builder newBuilderForType(BuilderParent parent) {
			// The parent is Interaction's RepeatedFieldBuilder when an entry is edited through
			// getActionRecommBuilder.
			Builder builder = new Builder(parent);
			return builder;
		}

		/**
		 * Protobuf type {@code ActionRecomm}
		 */
		public static final class Builder extends
				GeneratedMessage.Builder<Builder> implements
				ActionRecommOrBuilder {
			public static final Descriptors.Descriptor getDescriptor() {
				return Interactionwrap.internal_static_ActionRecomm_descriptor;
			}

			protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
				return Interactionwrap.internal_static_ActionRecomm_fieldAccessorTable
						.ensureFieldAccessorsInitialized(
								ActionRecomm.class, Builder.class);
			}

			// Construct using cn.galvevio.api.data.protobuf.Interactionwrap.ActionRecomm.newBuilder()
			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			/**
			 * There are no message or list fields, so the library flag changes nothing here.
			 */
			private void maybeForceBuilderInitialization() {
				if (ActionRecomm.alwaysUseFieldBuilders) {
				}
			}

			private static Builder create() {
				return new Builder();
			}

			/**
			 * Every value goes back to its default and every presence bit is cleared, matching a
			 * new builder.
			 */
			public Builder clear() {
				super.clear();
				toUid_ = 0L;
				bitField0_ = (bitField0_ & ~0x00000001);
				actionTime_ = 0L;
				bitField0_ = (bitField0_ & ~0x00000002);
				actionType_ = "";
				bitField0_ = (bitField0_ & ~0x00000004);
				link_ = "";
				bitField0_ = (bitField0_ & ~0x00000008);
				actionCount_ = 0;
				bitField0_ = (bitField0_ & ~0x00000010);
				return this;
			}

			@Override
			public Builder clone() {
				// Builds a partial message and merges it into a fresh builder, which copies only
				// the set fields.
				return create().mergeFrom(buildPartial());
			}

			@Override
			public Descriptors.Descriptor getDescriptorForType() {
				return Interactionwrap.internal_static_ActionRecomm_descriptor;
			}

			@Override
			public ActionRecomm getDefaultInstanceForType() {
				return ActionRecomm.getDefaultInstance();
			}

			@Override
			public ActionRecomm build() {
				// Cannot throw for this type, since isInitialized is always true.
				ActionRecomm result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			@Override
			public ActionRecomm buildPartial() {
				// Every value is copied even when its bit is clear, where it holds the default;
				// only the presence bits in to_bitField0_ decide what gets written.
				ActionRecomm result = new ActionRecomm(this);
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
					to_bitField0_ |= 0x00000001;
				}
				result.toUid_ = toUid_;
				if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
					to_bitField0_ |= 0x00000002;
				}
				result.actionTime_ = actionTime_;
				if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
					to_bitField0_ |= 0x00000004;
				}
				// The String or ByteString object itself is passed on; both types are immutable,
				// so message and builder can hold the same object.
				result.actionType_ = actionType_;
				if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
					to_bitField0_ |= 0x00000008;
				}
				result.link_ = link_;
				if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
					to_bitField0_ |= 0x00000010;
				}
				result.actionCount_ = actionCount_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			@Override
			public Builder mergeFrom(Message other) {
				// Same dispatch as Interaction.Builder: the exact type merges field by field, any
				// other Message merges reflectively.
				if (other instanceof ActionRecomm) {
					return mergeFrom((ActionRecomm) other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			/**
			 * Set fields in other overwrite this builder's values, and unset fields in other leave
			 * them alone.
			 */
			public Builder mergeFrom(ActionRecomm other) {
				if (other == ActionRecomm.getDefaultInstance())
					return this;
				if (other.hasToUid()) {
					setToUid(other.getToUid());
				}
				if (other.hasActionTime()) {
					setActionTime(other.getActionTime());
				}
				if (other.hasActionType()) {
					// The stored object, String or ByteString, is taken as is, which skips a
					// decode or encode step.
					bitField0_ |= 0x00000004;
					actionType_ = other.actionType_;
					onChanged();
				}
				if (other.hasLink()) {
					bitField0_ |= 0x00000008;
					link_ = other.link_;
					onChanged();
				}
				if (other.hasActionCount()) {
					setActionCount(other.getActionCount());
				}
				// Unknown fields from other are added to this builder's set.
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized() {
				return true;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				ActionRecomm parsedMessage = null;
				try {
					parsedMessage = PARSER.parsePartialFrom(input,
							extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					// Whatever was read before the error is merged in the finally block, then the
					// exception propagates.
					parsedMessage = (ActionRecomm) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			/**
			 * Same bit layout as the message's presence mask, so buildPartial can copy bits one
			 * for one.
			 */
			private int bitField0_;
			// optional uint64 to_uid = 7212;
			private long toUid_;

			/**
			 * <code>optional uint64 to_uid = 7212;</code>
			 */
			public boolean hasToUid() {
				return ((bitField0_ & 0x00000001) == 0x00000001);
			}

			/**
			 * <code>optional uint64 to_uid = 7212;</code>
			 */
			public long getToUid() {
				return toUid_;
			}

			/**
			 * <code>optional uint64 to_uid = 7212;</code>
			 */
			public Builder setToUid(long value) {
				// Marks to_uid present even for 0, so it is written out on the next build.
				bitField0_ |= 0x00000001;
				toUid_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional uint64 to_uid = 7212;</code>
			 */
			public Builder clearToUid() {
				bitField0_ = (bitField0_ & ~0x00000001);
				toUid_ = 0L;
				onChanged();
				return this;
			}

			// optional uint64 action_time = 7213;
			private long actionTime_;

			/**
			 * <code>optional uint64 action_time = 7213;</code>
			 */
			public boolean hasActionTime() {
				return ((bitField0_ & 0x00000002) == 0x00000002);
			}

			/**
			 * <code>optional uint64 action_time = 7213;</code>
			 */
			public long getActionTime() {
				return actionTime_;
			}

			/**
			 * <code>optional uint64 action_time = 7213;</code>
			 */
			public Builder setActionTime(long value) {
				// Accepts any long; the stored value is encoded as uint64.
				bitField0_ |= 0x00000002;
				actionTime_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional uint64 action_time = 7213;</code>
			 */
			public Builder clearActionTime() {
				bitField0_ = (bitField0_ & ~0x00000002);
				actionTime_ = 0L;
				onChanged();
				return this;
			}

			// optional string action_Type = 7214;
			private Object actionType_ = "";

			/**
			 * <code>optional string action_Type = 7214;</code>
			 */
			public boolean hasActionType() {
				return ((bitField0_ & 0x00000004) == 0x00000004);
			}

			/**
			 * <code>optional string action_Type = 7214;</code>
			 */
			public String getActionType() {
				// Unlike the message getter, this caches the decoded String even for invalid
				// UTF-8, so the original bytes are replaced by the decoded text.
				Object ref = actionType_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					actionType_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string action_Type = 7214;</code>
			 */
			public ByteString getActionTypeBytes() {
				Object ref = actionType_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					actionType_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string action_Type = 7214;</code>
			 */
			public Builder setActionType(String value) {
				// Null is rejected; an empty string still marks the field present, so it is
				// written out.
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000004;
				actionType_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional string action_Type = 7214;</code>
			 */
			public Builder clearActionType() {
				bitField0_ = (bitField0_ & ~0x00000004);
				// Takes the default instance's value, which initFields sets, and clears presence
				// bit 0x4.
				actionType_ = getDefaultInstance().getActionType();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string action_Type = 7214;</code>
			 */
			public Builder setActionTypeBytes(ByteString value) {
				// The bytes are stored without a UTF-8 check and are decoded only when read as a
				// String.
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000004;
				actionType_ = value;
				onChanged();
				return this;
			}

			// optional string link = 7215;
			private Object link_ = "";

			/**
			 * <code>optional string link = 7215;</code>
			 */
			public boolean hasLink() {
				return ((bitField0_ & 0x00000008) == 0x00000008);
			}

			/**
			 * <code>optional string link = 7215;</code>
			 */
			public String getLink() {
				Object ref = link_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					link_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			/**
			 * <code>optional string link = 7215;</code>
			 */
			public ByteString getLinkBytes() {
				Object ref = link_;
				if (ref instanceof String) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					link_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * <code>optional string link = 7215;</code>
			 */
			public Builder setLink(String value) {
				// Same rules as setActionType: null is rejected and any other value marks link
				// present.
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000008;
				link_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional string link = 7215;</code>
			 */
			public Builder clearLink() {
				bitField0_ = (bitField0_ & ~0x00000008);
				// Resets link from the default instance and clears presence bit 0x8.
				link_ = getDefaultInstance().getLink();
				onChanged();
				return this;
			}

			/**
			 * <code>optional string link = 7215;</code>
			 */
			public Builder setLinkBytes(ByteString value) {
				// The bytes are stored as given; decoding waits for getLink.
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000008;
				link_ = value;
				onChanged();
				return this;
			}

			// optional uint32 action_count = 7216;
			private int actionCount_;

			/**
			 * <code>optional uint32 action_count = 7216;</code>
			 */
			public boolean hasActionCount() {
				return ((bitField0_ & 0x00000010) == 0x00000010);
			}

			/**
			 * <code>optional uint32 action_count = 7216;</code>
			 */
			public int getActionCount() {
				return actionCount_;
			}

			/**
			 * <code>optional uint32 action_count = 7216;</code>
			 */
			public Builder setActionCount(int value) {
				// Stored as an int, so a uint32 above 2^31 - 1 has to be passed as its negative
				// two's-complement form.
				bitField0_ |= 0x00000010;
				actionCount_ = value;
				onChanged();
				return this;
			}

			/**
			 * <code>optional uint32 action_count = 7216;</code>
			 */
			public Builder clearActionCount() {
				// Clears bit 0x10 so action_count is left out of the next built message.
				bitField0_ = (bitField0_ & ~0x00000010);
				actionCount_ = 0;
				onChanged();
				return this;
			}

			// @@protoc_insertion_point(builder_scope:ActionRecomm)
		}

		static {
			// Created without field values, then given defaults by initFields.
			defaultInstance = new ActionRecomm(true);
			defaultInstance.initFields();
		}

		// @@protoc_insertion_point(class_scope:ActionRecomm)
	}

	/**
	 * Read-only view implemented by both ActionRecomm and its Builder.
	 */
	public interface ActionRecommOrBuilder extends MessageOrBuilder {

		// optional uint64 to_uid = 7212;
		/**
		 * <code>optional uint64 to_uid = 7212;</code>
		 */
		boolean hasToUid();

		/**
		 * <code>optional uint64 to_uid = 7212;</code>
		 */
		long getToUid();

		// optional uint64 action_time = 7213;
		/**
		 * <code>optional uint64 action_time = 7213;</code>
		 */
		boolean hasActionTime();

		/**
		 * <code>optional uint64 action_time = 7213;</code>
		 */
		long getActionTime();

		// optional string action_Type = 7214;
		/**
		 * <code>optional string action_Type = 7214;</code>
		 */
		boolean hasActionType();

		/**
		 * <code>optional string action_Type = 7214;</code>
		 */
		String getActionType();

		/**
		 * <code>optional string action_Type = 7214;</code>
		 */
		ByteString getActionTypeBytes();

		// optional string link = 7215;
		/**
		 * <code>optional string link = 7215;</code>
		 */
		boolean hasLink();

		/**
		 * <code>optional string link = 7215;</code>
		 */
		String getLink();

		/**
		 * <code>optional string link = 7215;</code>
		 */
		ByteString getLinkBytes();

		// optional uint32 action_count = 7216;
		/**
		 * <code>optional uint32 action_count = 7216;</code>
		 */
		boolean hasActionCount();

		/**
		 * <code>optional uint32 action_count = 7216;</code>
		 */
		int getActionCount();
	}

	/**
	 * Filled by the static block below; each message class reads them through getDescriptor and
	 * internalGetFieldAccessorTable.
	 */
	private static Descriptors.Descriptor internal_static_Interaction_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_Interaction_fieldAccessorTable;
	private static Descriptors.Descriptor internal_static_ActionRecomm_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_ActionRecomm_fieldAccessorTable;

	/**
	 * Loading the class runs the static block, so this is assigned before the first read.
	 */
	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	private static Descriptors.FileDescriptor descriptor;
	static {
		// Serialized file descriptor split into string literals; it is parsed at class load and
		// has to stay consistent with the field numbers and types handled in the code above.
		String[] descriptorData = {
				"\n\021Interaction.proto\"A\n\013Interaction\022\f\n\003u"
						+ "id\030\223@ \001(\004\022$\n\factionRecomm\030\224@ \003(\0132\r.A"
						+ "ctionRecomm\"q\n\014ActionRecomm\022\017\n\006to_uid\030\254"
						+ "8 \001(\004\022\024\n\013action_time\030\2558 \001(\004\022\024\n\013action_"
						+ "Type\030\2568 \001(\t\022\r\n\004link\030\2578 \001(\t\022\025\n\faction_co"
						+ "unt\030\2608 \001(\rB,\n\031cn.sina.api.data.protobufB"
						+ "\017Interactionwrap" };
		// The callback that receives the parsed descriptor and fills the static fields of this
		// class.
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
				descriptor = root;
				// Index 0 is taken as Interaction and index 1 as ActionRecomm, matching the
				// classes that read these fields.
				internal_static_Interaction_descriptor = getDescriptor()
						.getMessageTypes().get(0);
				// The names are camel-case field names that reflection uses to find methods such
				// as getUid and hasUid, so they must match the accessor names above.
				internal_static_Interaction_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
						internal_static_Interaction_descriptor,
						new String[] { "Uid", "ActionRecomm", });
				internal_static_ActionRecomm_descriptor = getDescriptor()
						.getMessageTypes().get(1);
				internal_static_ActionRecomm_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
						internal_static_ActionRecomm_descriptor, new String[] {
								"ToUid", "ActionTime", "ActionType", "Link",
								"ActionCount", });
				// No extensions to register, so null is returned.
				return null;
			}
		};
		// Builds the descriptor with no dependencies, then calls the assigner to fill the static
		// fields.
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
				descriptorData, new Descriptors.FileDescriptor[] {}, assigner);
	}

	// @@protoc_insertion_point(outer_class_scope)
}
