/*
 * Defines two protocol buffer message types, each with a builder. The outer message holds a
 * repeated list of inner entries and a required main topic name. Each inner entry holds a required
 * topic name and a required topic id, both strings. Bytes come in through the static PARSER
 * objects, whose parsing constructors read tag by tag, store the known fields and keep the rest as
 * unknown fields. Builders assemble messages in memory, and buildPartial moves their values and
 * presence bits into new message objects. The holder class's static block builds the file
 * descriptor and fills the descriptor and accessor-table statics that reflection and getDescriptor
 * depend on.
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
 * Holder class with a private constructor, so it is never instantiated. It groups the two message
 * types and owns the descriptor statics that its static block assigns when the class is loaded.
 */
public final class TopicFeedRelatedTopicsVectorWrapper {
    private TopicFeedRelatedTopicsVectorWrapper() {
    }

    /**
     * The body is empty, so this call leaves the given registry unchanged; no extensions are
     * declared for these types.
     */
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
    }

    /**
     * Immutable message with a repeated list of TopicFeedRelatedTopicsMeta entries on field 3 and
     * a required main topic name on field 4. Instances come from Builder.build or buildPartial,
     * from PARSER, or from the shared default instance created in the static block at the end of
     * this class.
     */
    public static final class TopicFeedRelatedTopicsVector extends
            GeneratedMessage implements
            TopicFeedRelatedTopicsVectorOrBuilder {
        // Use TopicFeedRelatedTopicsVector.newBuilder() to construct.
        private TopicFeedRelatedTopicsVector(
                GeneratedMessage.Builder<?> builder) {
            // Used by Builder.buildPartial. Only the unknown fields are taken here. buildPartial
            // then assigns vector_, mainTopicName_ and bitField0_ on the new object directly, so
            // those fields are briefly unset until it returns.
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private TopicFeedRelatedTopicsVector(
                boolean noInit) {
            // Used only by the static block to create the default instance. vector_ and
            // mainTopicName_ stay null until initFields runs right after construction.
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Shared empty instance with no presence bits set. Builder.mergeFrom compares against it
         * by identity and returns early, so merging the default copies nothing.
         */
        private static final TopicFeedRelatedTopicsVector defaultInstance;

        public static TopicFeedRelatedTopicsVector getDefaultInstance() {
            return defaultInstance;
        }

        public TopicFeedRelatedTopicsVector getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Holds any fields whose tags this class does not handle, so that writeTo and
         * getSerializedSize can emit them again and a parse-then-write round trip keeps them.
         */
        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private TopicFeedRelatedTopicsVector(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // initFields runs before reading so that fields missing from the input read as an
            // empty list and an empty string rather than null.
            initFields();
            // Local flag, separate from the presence bits in bitField0_. Bit 0x1 records that this
            // parse has already replaced the shared empty list with its own ArrayList. The finally
            // block uses it to decide whether to wrap the list.
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // A tag is the field number shifted left by three, OR'd with the wire type.
                    // readTag returns 0 at the end of input, which the case below treats as the
                    // end of the message.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            // Tags not matched below are kept in unknownFields. parseUnknownField
                            // returns false on an end-group tag, and that also stops the loop.
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 26 is field 3 with wire type 2 (3 << 3 | 2 = 26), a length-delimited
                        // embedded entry parsed with the inner PARSER. On the first occurrence the
                        // empty list from initFields is swapped for a new ArrayList; later ones
                        // append, so entries keep their input order.
                        case 26: {
                            if ((mutable_bitField0_ & 0x00000001) != 0x00000001) {
                                vector_ = new java.util.ArrayList<TopicFeedRelatedTopicsMeta>();
                                mutable_bitField0_ |= 0x00000001;
                            }
                            vector_.add(input.readMessage(TopicFeedRelatedTopicsMeta.PARSER, extensionRegistry));
                            break;
                        }
                        // Tag 34 is field 4 with wire type 2 (4 << 3 | 2 = 34). The raw bytes are
                        // stored without a UTF-8 check, and getMainTopicName decodes them later.
                        // If the field occurs twice, the later value overwrites the earlier one
                        // and the presence bit stays set.
                        case 34: {
                            bitField0_ |= 0x00000001;
                            mainTopicName_ = input.readBytes();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaching the partly filled message lets Builder.mergeFrom keep the fields read
                // before the error while still rethrowing it.
                throw e.setUnfinishedMessage(this);
            } catch (java.io.IOException e) {
                // Other I/O failures are rewrapped as a protocol buffer exception that carries the
                // same partial message, so callers see one exception type.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure. The list is wrapped as unmodifiable only if this
                // parse created it. With no field 3 in the input, vector_ remains the empty list
                // set by initFields.
                if ((mutable_bitField0_ & 0x00000001) == 0x00000001) {
                    vector_ = Collections.unmodifiableList(vector_);
                }
                // The final unknownFields field is assigned here in the finally block, so it is
                // set even when parsing throws.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Returns the static that the assigner in the holder's static block filled with message
         * type 0 of the file descriptor.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return TopicFeedRelatedTopicsVectorWrapper
                    .internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_descriptor;
        }

        /**
         * ensureFieldAccessorsInitialized binds the accessor names given in the static block to
         * this class's and Builder's methods, and the bound table is used for reflective field
         * access.
         */
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return TopicFeedRelatedTopicsVectorWrapper
                    .internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            TopicFeedRelatedTopicsVector.class,
                            Builder.class);
        }

        /**
         * parsePartialFrom builds through the parsing constructor and does not check required
         * fields. The parseFrom and parseDelimitedFrom methods inherited from AbstractParser do
         * check them and throw if main_topic_name or an entry's required fields are missing.
         */
        public static Parser<TopicFeedRelatedTopicsVector> PARSER =
                new AbstractParser<TopicFeedRelatedTopicsVector>() {
                    public TopicFeedRelatedTopicsVector
                    parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new TopicFeedRelatedTopicsVector(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<TopicFeedRelatedTopicsVector> getParserForType() {
            return PARSER;
        }

        /**
         * Immutable entry with two required strings: topic_name on field 1 and topic_id on field
         * 2. Entries appear in the outer message's list and are parsed from there through this
         * class's PARSER.
         */
        public static final class TopicFeedRelatedTopicsMeta extends
                GeneratedMessage implements
                TopicFeedRelatedTopicsMetaOrBuilder {
            // Use TopicFeedRelatedTopicsMeta.newBuilder() to construct.
            private TopicFeedRelatedTopicsMeta(
                    GeneratedMessage.Builder<?> builder) {
                // Used by this type's Builder.buildPartial, which then sets topicName_, topicId_
                // and bitField0_ on the new object.
                super(builder);
                this.unknownFields = builder.getUnknownFields();
            }

            private TopicFeedRelatedTopicsMeta(
                    boolean noInit) {
                // Used only by the static block below to create the default instance, which gets
                // its empty strings from initFields right after.
                this.unknownFields = UnknownFieldSet.getDefaultInstance();
            }

            /**
             * Shared entry with both strings empty and no presence bits. It seeds addVectorBuilder
             * and is compared by identity in mergeFrom.
             */
            private static final TopicFeedRelatedTopicsMeta defaultInstance;

            public static TopicFeedRelatedTopicsMeta getDefaultInstance() {
                return defaultInstance;
            }

            public TopicFeedRelatedTopicsMeta getDefaultInstanceForType() {
                return defaultInstance;
            }

            /**
             * Holds fields with tags not handled here, so that they are written back unchanged by
             * writeTo.
             */
            private final UnknownFieldSet unknownFields;

            @Override
            public final UnknownFieldSet getUnknownFields() {
                return this.unknownFields;
            }

            private TopicFeedRelatedTopicsMeta(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                // Sets both strings to empty first, so a field absent from the input reads as an
                // empty string while its has method reports false.
                initFields();
                // Declared for the same pattern as the outer parser; this message has no repeated
                // field, so nothing in this constructor sets it.
                int mutable_bitField0_ = 0;
                UnknownFieldSet.Builder unknownFields =
                        UnknownFieldSet.newBuilder();
                try {
                    boolean done = false;
                    while (!done) {
                        // A tag of 0 marks the end of input or the end of this entry's
                        // length-limited bytes when it is read as a nested message.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Tags not listed below, including fields this type doesn't
                                // declare, are kept in unknownFields; a false return on an
                                // end-group tag stops the loop.
                                if (!parseUnknownField(input, unknownFields,
                                        extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // Tag 10 is field 1 with wire type 2 (1 << 3 | 2 = 10). The bytes are
                            // stored undecoded, and bit 0x1 marks the topic name as present.
                            case 10: {
                                bitField0_ |= 0x00000001;
                                topicName_ = input.readBytes();
                                break;
                            }
                            // Tag 18 is field 2 with wire type 2 (2 << 3 | 2 = 18). The bytes are
                            // stored undecoded, and bit 0x2 marks the topic id as present.
                            case 18: {
                                bitField0_ |= 0x00000002;
                                topicId_ = input.readBytes();
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partly filled entry travels with the exception so that Builder.mergeFrom
                    // can merge the fields read so far before rethrowing.
                    throw e.setUnfinishedMessage(this);
                } catch (java.io.IOException e) {
                    throw new InvalidProtocolBufferException(
                            e.getMessage()).setUnfinishedMessage(this);
                } finally {
                    // Finishes the unknown field set even when parsing fails, so the partial
                    // message attached to the exception has one.
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                }
            }

            public static final Descriptors.Descriptor
            getDescriptor() {
                return TopicFeedRelatedTopicsVectorWrapper
                        .internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_TopicFeedRelatedTopicsMeta_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return TopicFeedRelatedTopicsVectorWrapper
                        .internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_TopicFeedRelatedTopicsMeta_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                TopicFeedRelatedTopicsMeta.class,
                                Builder.class);
            }

            /**
             * Also used by the outer parsing constructor to read each field-3 entry, so changes to
             * parsing here affect the nested list too.
             */
            public static Parser<TopicFeedRelatedTopicsMeta> PARSER =
                    new AbstractParser<TopicFeedRelatedTopicsMeta>() {
                        public TopicFeedRelatedTopicsMeta
                        parsePartialFrom(
                                CodedInputStream input,
                                ExtensionRegistryLite extensionRegistry)
                                throws InvalidProtocolBufferException {
                            return new TopicFeedRelatedTopicsMeta(input, extensionRegistry);
                        }
                    };

            @Override
            public Parser<TopicFeedRelatedTopicsMeta> getParserForType() {
                return PARSER;
            }

            /**
             * Presence bits: 0x1 for topic_name and 0x2 for topic_id. For example, an entry with
             * both fields set holds 3, and one with only the id holds 2.
             */
            private int bitField0_;
            // required string topic_name = 1;
            public static final int TOPIC_NAME_FIELD_NUMBER = 1;
            /**
             * Holds either a String or a ByteString. The getters convert between the two and store
             * the result, so the type depends on which accessor ran last.
             */
            private Object topicName_;

            public boolean hasTopicName() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * Decodes stored bytes as UTF-8. The String is kept only if the bytes are valid UTF-8;
             * otherwise the original bytes stay stored for getTopicNameBytes and writeTo, and each
             * call decodes them again.
             */
            public String getTopicName() {
                Object ref = topicName_;
                if (ref instanceof String) {
                    return (String) ref;
                } else {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        topicName_ = s;
                    }
                    return s;
                }
            }

            /**
             * Encodes a stored String to UTF-8 and keeps the ByteString in its place. This makes
             * later serialization reuse the bytes, while getTopicName then decodes again.
             */
            public ByteString
            getTopicNameBytes() {
                Object ref = topicName_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    topicName_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            // required string topic_id = 2;
            public static final int TOPIC_ID_FIELD_NUMBER = 2;
            /**
             * Holds either a String or a ByteString for topic_id, with the same lazy conversion as
             * topicName_.
             */
            private Object topicId_;

            public boolean hasTopicId() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * Same rule as getTopicName: the decoded String replaces the bytes only when they are
             * valid UTF-8.
             */
            public String getTopicId() {
                Object ref = topicId_;
                if (ref instanceof String) {
                    return (String) ref;
                } else {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        topicId_ = s;
                    }
                    return s;
                }
            }

            /**
             * Encodes and stores the UTF-8 bytes of a String value, so writeTo and
             * getSerializedSize don't encode it twice.
             */
            public ByteString
            getTopicIdBytes() {
                Object ref = topicId_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    topicId_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Both strings start as empty text. Presence is tracked only in bitField0_, so an
             * empty value alone doesn't tell set from unset.
             */
            private void initFields() {
                topicName_ = "";
                topicId_ = "";
            }

            /**
             * Cache for isInitialized: -1 means not yet computed, 0 means false and 1 means true.
             * Caching holds because the message can't change after construction.
             */
            private byte memoizedIsInitialized = -1;

            /**
             * Requires both presence bits. An entry parsed with parsePartialFrom from input that
             * has field 1 but not field 2 returns false here, and the outer isInitialized then
             * fails too.
             */
            public final boolean isInitialized() {
                byte isInitialized = memoizedIsInitialized;
                if (isInitialized != -1) return isInitialized == 1;

                if (!hasTopicName()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
                if (!hasTopicId()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
                memoizedIsInitialized = 1;
                return true;
            }

            /**
             * getSerializedSize runs first so that the size is memoized before writing. Fields are
             * written in field-number order, and a field is written only when its presence bit is
             * set, so an unset field with its empty default is skipped.
             */
            public void writeTo(CodedOutputStream output)
                    throws IOException {
                getSerializedSize();
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    output.writeBytes(1, getTopicNameBytes());
                }
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    output.writeBytes(2, getTopicIdBytes());
                }
                getUnknownFields().writeTo(output);
            }

            /**
             * -1 means the size has not been computed yet. Since the message is immutable, the
             * first computed value stays valid.
             */
            private int memoizedSerializedSize = -1;

            /**
             * computeBytesSize counts the tag, a varint length and the bytes. A topic name of
             * "abc" adds 1 + 1 + 3 = 5, and a topic id of "42" adds 1 + 1 + 2 = 4, giving 9 plus
             * any unknown fields.
             */
            public int getSerializedSize() {
                int size = memoizedSerializedSize;
                if (size != -1) return size;

                size = 0;
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    size += CodedOutputStream
                            .computeBytesSize(1, getTopicNameBytes());
                }
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    size += CodedOutputStream
                            .computeBytesSize(2, getTopicIdBytes());
                }
                size += getUnknownFields().getSerializedSize();
                memoizedSerializedSize = size;
                return size;
            }

            private static final long serialVersionUID = 0L;

            /**
             * Java serialization goes through the superclass's replacement object instead of this
             * class's own fields.
             */
            @Override
            protected Object writeReplace()
                    throws ObjectStreamException {
                return super.writeReplace();
            }

            /**
             * This and the following parse methods delegate to PARSER. They check required fields
             * and throw InvalidProtocolBufferException if topic_name or topic_id is missing.
             */
            public static TopicFeedRelatedTopicsMeta parseFrom(
                    ByteString data)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }

            public static TopicFeedRelatedTopicsMeta parseFrom(
                    ByteString data,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }

            public static TopicFeedRelatedTopicsMeta parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }

            public static TopicFeedRelatedTopicsMeta parseFrom(
                    byte[] data,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }

            public static TopicFeedRelatedTopicsMeta parseFrom(
                    InputStream input)
                    throws IOException {
                return PARSER.parseFrom(input);
            }

            public static TopicFeedRelatedTopicsMeta parseFrom(
                    InputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return PARSER.parseFrom(input, extensionRegistry);
            }

            /**
             * Reads a varint length prefix, then exactly that many bytes, so several entries can
             * be read one after another from one stream.
             */
            public static TopicFeedRelatedTopicsMeta parseDelimitedFrom(
                    InputStream input)
                    throws IOException {
                return PARSER.parseDelimitedFrom(input);
            }

            public static TopicFeedRelatedTopicsMeta parseDelimitedFrom(
                    InputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return PARSER.parseDelimitedFrom(input, extensionRegistry);
            }

            public static TopicFeedRelatedTopicsMeta parseFrom(
                    CodedInputStream input)
                    throws IOException {
                return PARSER.parseFrom(input);
            }

            public static TopicFeedRelatedTopicsMeta parseFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return PARSER.parseFrom(input, extensionRegistry);
            }

            /**
             * Starts an empty builder with no presence bits set; build() then fails until both
             * strings are set.
             */
            public static Builder newBuilder() {
                return Builder.create();
            }

            @Override
            public Builder newBuilderForType() {
                return newBuilder();
            }

            /**
             * Copies the prototype's set fields and unknown fields into a fresh builder, so the
             * prototype itself is not changed.
             */
            public static Builder newBuilder(
                    TopicFeedRelatedTopicsMeta prototype) {
                return newBuilder().mergeFrom(prototype);
            }

            @Override
            public Builder toBuilder() {
                return newBuilder(this);
            }

            /**
             * Used by the library when this entry is edited through a parent builder, so that
             * changes are reported to that parent.
             */
            @Override
            protected Builder newBuilderForType(
                    BuilderParent parent) {
                Builder builder = new Builder(parent);
                return builder;
            }

            /**
             * Protobuf type {@code com.weibo.topicfeed.protobuf.TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMeta}
             */
            public static final class Builder extends
                    GeneratedMessage.Builder<Builder> implements
                    TopicFeedRelatedTopicsMetaOrBuilder {
                public static final Descriptors.Descriptor
                getDescriptor() {
                    return TopicFeedRelatedTopicsVectorWrapper
                            .internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_TopicFeedRelatedTopicsMeta_descriptor;
                }

                protected FieldAccessorTable
                internalGetFieldAccessorTable() {
                    return TopicFeedRelatedTopicsVectorWrapper
                            .internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_TopicFeedRelatedTopicsMeta_fieldAccessorTable
                            .ensureFieldAccessorsInitialized(
                                    TopicFeedRelatedTopicsMeta.class,
                                    Builder.class);
                }

                // Construct using cn.galvevio.api.data.protobuf.TopicFeedRelatedTopicsVectorWrapper.TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMeta.newBuilder()
                private Builder() {
                    maybeForceBuilderInitialization();
                }

                private Builder(BuilderParent parent) {
                    super(parent);
                    maybeForceBuilderInitialization();
                }

                /**
                 * Empty because this type has no message fields that would need nested field
                 * builders.
                 */
                private void maybeForceBuilderInitialization() {
                    if (GeneratedMessage.alwaysUseFieldBuilders) {
                    }
                }

                private static Builder create() {
                    return new Builder();
                }

                /**
                 * Resets both strings to empty and clears both presence bits, so the has methods
                 * return false and build() would fail.
                 */
                public Builder clear() {
                    super.clear();
                    topicName_ = "";
                    bitField0_ = (bitField0_ & ~0x00000001);
                    topicId_ = "";
                    bitField0_ = (bitField0_ & ~0x00000002);
                    return this;
                }

                /**
                 * Goes through buildPartial, so a builder with required fields still unset can be
                 * cloned without an exception.
                 */
                public Builder clone() {
                    return create().mergeFrom(buildPartial());
                }

                public Descriptors.Descriptor
                getDescriptorForType() {
                    return TopicFeedRelatedTopicsVectorWrapper
                            .internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_TopicFeedRelatedTopicsMeta_descriptor;
                }

                public TopicFeedRelatedTopicsMeta getDefaultInstanceForType() {
                    return TopicFeedRelatedTopicsMeta.getDefaultInstance();
                }

                /**
                 * Throws an uninitialized-message exception when either required string is unset;
                 * buildPartial returns the incomplete entry instead.
                 */
                public TopicFeedRelatedTopicsMeta build() {
                    TopicFeedRelatedTopicsMeta result = buildPartial();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(result);
                    }
                    return result;
                }

                /**
                 * Bits are copied one to one (0x1 to 0x1, 0x2 to 0x2). The values are copied
                 * regardless of the bits, so a cleared field carries an empty string with its bit
                 * off.
                 */
                public TopicFeedRelatedTopicsMeta buildPartial() {
                    TopicFeedRelatedTopicsMeta result = new TopicFeedRelatedTopicsMeta(this);
                    int from_bitField0_ = bitField0_;
                    int to_bitField0_ = 0;
                    if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                        to_bitField0_ |= 0x00000001;
                    }
                    result.topicName_ = topicName_;
                    if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                        to_bitField0_ |= 0x00000002;
                    }
                    result.topicId_ = topicId_;
                    result.bitField0_ = to_bitField0_;
                    onBuilt();
                    return result;
                }

                /**
                 * Takes the direct field copy when the other message is this type; any other
                 * message type goes through the superclass's descriptor-based merge.
                 */
                public Builder mergeFrom(Message other) {
                    if (other instanceof TopicFeedRelatedTopicsMeta) {
                        return mergeFrom((TopicFeedRelatedTopicsMeta) other);
                    } else {
                        super.mergeFrom(other);
                        return this;
                    }
                }

                /**
                 * Only fields whose presence bit is set in other overwrite this builder's values;
                 * unset ones leave the current values alone. The stored String or ByteString
                 * reference is shared, not converted.
                 */
                public Builder mergeFrom(TopicFeedRelatedTopicsMeta other) {
                    if (other == TopicFeedRelatedTopicsMeta.getDefaultInstance())
                        return this;
                    if (other.hasTopicName()) {
                        bitField0_ |= 0x00000001;
                        topicName_ = other.topicName_;
                        onChanged();
                    }
                    if (other.hasTopicId()) {
                        bitField0_ |= 0x00000002;
                        topicId_ = other.topicId_;
                        onChanged();
                    }
                    this.mergeUnknownFields(other.getUnknownFields());
                    return this;
                }

                /**
                 * Recomputed on each call because the builder can still change; the same two
                 * presence checks as the message's memoized version.
                 */
                public final boolean isInitialized() {
                    if (!hasTopicName()) {

                        return false;
                    }
                    if (!hasTopicId()) {

                        return false;
                    }
                    return true;
                }

                /**
                 * Parses a whole entry, then merges it. If parsing fails, the finally block still
                 * merges the partial entry taken from the exception before it propagates, so the
                 * builder keeps what was read.
                 */
                public Builder mergeFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws IOException {
                    TopicFeedRelatedTopicsMeta parsedMessage = null;
                    try {
                        parsedMessage =
                                TopicFeedRelatedTopicsMeta.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        parsedMessage = (TopicFeedRelatedTopicsMeta) e.getUnfinishedMessage();
                        throw e;
                    } finally {
                        if (parsedMessage != null) {
                            mergeFrom(parsedMessage);
                        }
                    }
                    return this;
                }

                /**
                 * Same layout as the message: 0x1 for topic_name and 0x2 for topic_id.
                 */
                private int bitField0_;

                // required string topic_name = 1;
                private Object topicName_ = "";

                public boolean hasTopicName() {
                    return ((bitField0_ & 0x00000001) == 0x00000001);
                }

                /**
                 * Unlike the message getter, this stores the decoded String without checking UTF-8
                 * validity. After this call, getTopicNameBytes encodes the decoded text rather
                 * than returning the original bytes.
                 */
                public String getTopicName() {
                    Object ref = topicName_;
                    if (!(ref instanceof String)) {
                        String s =
                                ((ByteString) ref).toStringUtf8();
                        topicName_ = s;
                        return s;
                    } else {
                        return (String) ref;
                    }
                }

                public ByteString
                getTopicNameBytes() {
                    Object ref = topicName_;
                    if (ref instanceof String) {
                        ByteString b =
                                ByteString.copyFromUtf8(
                                        (String) ref);
                        topicName_ = b;
                        return b;
                    } else {
                        return (ByteString) ref;
                    }
                }

                /**
                 * Rejects null, sets bit 0x1 and calls onChanged so that a parent builder holding
                 * this one is told of the change.
                 */
                public Builder setTopicName(
                        String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bitField0_ |= 0x00000001;
                    topicName_ = value;
                    onChanged();
                    return this;
                }

                /**
                 * Restores the default instance's empty value and clears the presence bit, so the
                 * builder fails build() until the name is set again.
                 */
                public Builder clearTopicName() {
                    bitField0_ = (bitField0_ & ~0x00000001);
                    topicName_ = getDefaultInstance().getTopicName();
                    onChanged();
                    return this;
                }

                /**
                 * Stores the bytes without a UTF-8 check; decoding happens only when a String
                 * getter is called later.
                 */
                public Builder setTopicNameBytes(
                        ByteString value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bitField0_ |= 0x00000001;
                    topicName_ = value;
                    onChanged();
                    return this;
                }

                // required string topic_id = 2;
                private Object topicId_ = "";

                public boolean hasTopicId() {
                    return ((bitField0_ & 0x00000002) == 0x00000002);
                }

                /**
                 * Stores the decoded id text unconditionally, the same as the builder's
                 * getTopicName.
                 */
                public String getTopicId() {
                    Object ref = topicId_;
                    if (!(ref instanceof String)) {
                        String s =
                                ((ByteString) ref).toStringUtf8();
                        topicId_ = s;
                        return s;
                    } else {
                        return (String) ref;
                    }
                }

                public ByteString
                getTopicIdBytes() {
                    Object ref = topicId_;
                    if (ref instanceof String) {
                        ByteString b =
                                ByteString.copyFromUtf8(
                                        (String) ref);
                        topicId_ = b;
                        return b;
                    } else {
                        return (ByteString) ref;
                    }
                }

                /**
                 * Rejects null, marks topic_id present with bit 0x2 and reports the change to any
                 * parent builder.
                 */
                public Builder setTopicId(
                        String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bitField0_ |= 0x00000002;
                    topicId_ = value;
                    onChanged();
                    return this;
                }

                /**
                 * Clears bit 0x2 and restores the empty default value.
                 */
                public Builder clearTopicId() {
                    bitField0_ = (bitField0_ & ~0x00000002);
                    topicId_ = getDefaultInstance().getTopicId();
                    onChanged();
                    return this;
                }

                /**
                 * Takes raw bytes for topic_id with no validation and marks the field present.
                 */
                public Builder setTopicIdBytes(
                        ByteString value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bitField0_ |= 0x00000002;
                    topicId_ = value;
                    onChanged();
                    return this;
                }
            }

            static {
                // Creates the shared default entry without field setup, then sets both strings to
                // empty through initFields.
                defaultInstance = new TopicFeedRelatedTopicsMeta(true);
                defaultInstance.initFields();
            }
        }

        /**
         * Read-only accessors shared by the entry and its builder, so code can read an entry from
         * either.
         */
        public interface TopicFeedRelatedTopicsMetaOrBuilder
                extends MessageOrBuilder {

            // required string topic_name = 1;
            /**
             * <code>required string topic_name = 1;</code>
             */
            boolean hasTopicName();

            /**
             * <code>required string topic_name = 1;</code>
             */
            String getTopicName();

            /**
             * <code>required string topic_name = 1;</code>
             */
            ByteString
            getTopicNameBytes();

            // required string topic_id = 2;
            /**
             * <code>required string topic_id = 2;</code>
             */
            boolean hasTopicId();

            /**
             * <code>required string topic_id = 2;</code>
             */
            String getTopicId();

            /**
             * <code>required string topic_id = 2;</code>
             */
            ByteString
            getTopicIdBytes();
        }

        /**
         * Only bit 0x1 is used here, for main_topic_name. The list has no presence bit; its
         * emptiness stands in for absence.
         */
        private int bitField0_;
        // repeated .com.weibo.topicfeed.protobuf.TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMeta vector = 3;
        public static final int VECTOR_FIELD_NUMBER = 3;
        /**
         * Starts as an empty list from initFields. After parsing or buildPartial it holds the list
         * the message was given; the message never adds to it.
         */
        private List<TopicFeedRelatedTopicsMeta> vector_;

        /**
         * Returns the stored list itself, not a copy; the parsing constructor and buildPartial
         * wrap the lists they create as unmodifiable.
         */
        public List<TopicFeedRelatedTopicsMeta> getVectorList() {
            return vector_;
        }

        public List<? extends TopicFeedRelatedTopicsMetaOrBuilder>
        getVectorOrBuilderList() {
            return vector_;
        }

        public int getVectorCount() {
            return vector_.size();
        }

        /**
         * Indexes the stored list, so an index outside 0 to getVectorCount() - 1 throws
         * IndexOutOfBoundsException.
         */
        public TopicFeedRelatedTopicsMeta getVector(int index) {
            return vector_.get(index);
        }

        public TopicFeedRelatedTopicsMetaOrBuilder getVectorOrBuilder(
                int index) {
            return vector_.get(index);
        }

        // required string main_topic_name = 4;
        public static final int MAIN_TOPIC_NAME_FIELD_NUMBER = 4;
        /**
         * Holds either a String or a ByteString, converted lazily by the two getters below.
         */
        private Object mainTopicName_;

        public boolean hasMainTopicName() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * Stores the decoded String only if the bytes are valid UTF-8, so invalid input keeps its
         * original bytes for writeTo.
         */
        public String getMainTopicName() {
            Object ref = mainTopicName_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    mainTopicName_ = s;
                }
                return s;
            }
        }

        /**
         * Encodes a String to UTF-8 and keeps the bytes so serialization doesn't encode them
         * again.
         */
        public ByteString
        getMainTopicNameBytes() {
            Object ref = mainTopicName_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                mainTopicName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Sets an empty list and an empty name so that unparsed or default messages never expose
         * null.
         */
        private void initFields() {
            vector_ = Collections.emptyList();
            mainTopicName_ = "";
        }

        private byte memoizedIsInitialized = -1;

        /**
         * Fails if main_topic_name is unset or if any entry lacks a required field; an empty list
         * passes. For example, with two entries where the second has no topic_id, this returns
         * false and stores 0.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            if (!hasMainTopicName()) {
                memoizedIsInitialized = 0;
                return false;
            }
            for (int i = 0; i < getVectorCount(); i++) {
                if (!getVector(i).isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Entries are written in list order, each as a length-delimited field 3, then field 4 if
         * present, then unknown fields. Calling getSerializedSize first memoizes this message's
         * size.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            getSerializedSize();
            for (int i = 0; i < vector_.size(); i++) {
                output.writeMessage(3, vector_.get(i));
            }
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeBytes(4, getMainTopicNameBytes());
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        /**
         * computeMessageSize counts one tag byte, a varint of the entry's size and the entry
         * itself. An entry of 9 bytes adds 1 + 1 + 9 = 11; a main topic name of "abc" adds 5.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            for (int i = 0; i < vector_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(3, vector_.get(i));
            }
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeBytesSize(4, getMainTopicNameBytes());
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        @Override
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * This and the following parse methods use PARSER and throw if the main topic name or any
         * entry's required fields are missing.
         */
        public static TopicFeedRelatedTopicsVector parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TopicFeedRelatedTopicsVector parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TopicFeedRelatedTopicsVector parseFrom(
                byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TopicFeedRelatedTopicsVector parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TopicFeedRelatedTopicsVector parseFrom(
                InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static TopicFeedRelatedTopicsVector parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix before the message bytes, the form used to store several
         * messages in one stream.
         */
        public static TopicFeedRelatedTopicsVector parseDelimitedFrom(
                InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static TopicFeedRelatedTopicsVector parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static TopicFeedRelatedTopicsVector parseFrom(
                CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static TopicFeedRelatedTopicsVector parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Starts an empty builder; it holds no list entries and no main topic name.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies the prototype through mergeFrom. When the builder's list is empty, the
         * prototype's list is taken by reference and copied only on a later write.
         */
        public static Builder newBuilder(
                TopicFeedRelatedTopicsVector prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Creates a builder attached to a parent builder, so that edits are reported upward.
         */
        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code com.weibo.topicfeed.protobuf.TopicFeedRelatedTopicsVector}
         */
        public static final class Builder extends
                GeneratedMessage.Builder<Builder> implements
                TopicFeedRelatedTopicsVectorOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return TopicFeedRelatedTopicsVectorWrapper
                        .internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return TopicFeedRelatedTopicsVectorWrapper
                        .internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                TopicFeedRelatedTopicsVector.class,
                                Builder.class);
            }

            // Construct using cn.galvevio.api.data.protobuf.TopicFeedRelatedTopicsVectorWrapper.TopicFeedRelatedTopicsVector.newBuilder()
            private Builder() {
                // The builder starts in list mode: vector_ holds entries and vectorBuilder_ stays
                // null unless the library's alwaysUseFieldBuilders flag forces it.
                maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * When the library flag is set, the nested field builder is created at once. Its
             * creation sets vector_ to null, and every list method then takes its vectorBuilder_
             * branch.
             */
            private void maybeForceBuilderInitialization() {
                if (GeneratedMessage.alwaysUseFieldBuilders) {
                    getVectorFieldBuilder();
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Clears whichever storage is active. In list mode the empty list drops ownership bit
             * 0x1; bit 0x2 clears the main topic name.
             */
            public Builder clear() {
                super.clear();
                if (vectorBuilder_ == null) {
                    vector_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    vectorBuilder_.clear();
                }
                mainTopicName_ = "";
                bitField0_ = (bitField0_ & ~0x00000002);
                return this;
            }

            /**
             * Uses buildPartial so a builder without the required name can still be cloned.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return TopicFeedRelatedTopicsVectorWrapper
                        .internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_descriptor;
            }

            public TopicFeedRelatedTopicsVector getDefaultInstanceForType() {
                return TopicFeedRelatedTopicsVector.getDefaultInstance();
            }

            /**
             * Throws if main_topic_name is unset or an entry is incomplete; buildPartial skips
             * this check.
             */
            public TopicFeedRelatedTopicsVector build() {
                TopicFeedRelatedTopicsVector result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * In list mode the owned list is wrapped and bit 0x1 cleared, so a later builder write
             * copies it first and leaves the built message's list unchanged. Builder bit 0x2 maps
             * to message bit 0x1: builder bits 3 become message bits 1.
             */
            public TopicFeedRelatedTopicsVector buildPartial() {
                TopicFeedRelatedTopicsVector result = new TopicFeedRelatedTopicsVector(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (vectorBuilder_ == null) {
                    if (((bitField0_ & 0x00000001) == 0x00000001)) {
                        vector_ = Collections.unmodifiableList(vector_);
                        bitField0_ = (bitField0_ & ~0x00000001);
                    }
                    result.vector_ = vector_;
                } else {
                    result.vector_ = vectorBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.mainTopicName_ = mainTopicName_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            /**
             * The fast path applies to this exact type; other message types go through the
             * superclass's descriptor-based merge.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof TopicFeedRelatedTopicsVector) {
                    return mergeFrom((TopicFeedRelatedTopicsVector) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Entries from other are appended after existing ones. An empty builder list adopts
             * other's list by reference and clears the ownership bit, so the next write copies it.
             * A set main topic name in other overwrites this one.
             */
            public Builder mergeFrom(TopicFeedRelatedTopicsVector other) {
                if (other == TopicFeedRelatedTopicsVector.getDefaultInstance())
                    return this;
                if (vectorBuilder_ == null) {
                    if (!other.vector_.isEmpty()) {
                        if (vector_.isEmpty()) {
                            vector_ = other.vector_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                        } else {
                            ensureVectorIsMutable();
                            vector_.addAll(other.vector_);
                        }
                        onChanged();
                    }
                } else {
                    if (!other.vector_.isEmpty()) {
                        // An empty field builder is disposed and replaced by other's list, then
                        // recreated only when the library flag demands it, which keeps list mode
                        // for the common case.
                        if (vectorBuilder_.isEmpty()) {
                            vectorBuilder_.dispose();
                            vectorBuilder_ = null;
                            vector_ = other.vector_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                            vectorBuilder_ =
                                    GeneratedMessage.alwaysUseFieldBuilders ?
                                            getVectorFieldBuilder() : null;
                        } else {
                            vectorBuilder_.addAllMessages(other.vector_);
                        }
                    }
                }
                if (other.hasMainTopicName()) {
                    bitField0_ |= 0x00000002;
                    mainTopicName_ = other.mainTopicName_;
                    onChanged();
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * Recomputed on each call, since entries and the name can still change; walks the list
             * through getVectorCount and getVector, which work in either storage mode.
             */
            public final boolean isInitialized() {
                if (!hasMainTopicName()) {

                    return false;
                }
                for (int i = 0; i < getVectorCount(); i++) {
                    if (!getVector(i).isInitialized()) {

                        return false;
                    }
                }
                return true;
            }

            /**
             * Parses a whole outer message and merges it. On failure the partial message from the
             * exception is merged in the finally block before the exception propagates.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                TopicFeedRelatedTopicsVector parsedMessage = null;
                try {
                    parsedMessage =
                            TopicFeedRelatedTopicsVector.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (TopicFeedRelatedTopicsVector) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Bit 0x1 means vector_ is an ArrayList owned by this builder; bit 0x2 means
             * main_topic_name is set. This differs from the message's layout, and buildPartial
             * translates between them.
             */
            private int bitField0_;

            // repeated .com.weibo.topicfeed.protobuf.TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMeta vector = 3;
            private List<TopicFeedRelatedTopicsMeta> vector_ =
                    Collections.emptyList();

            /**
             * Copy-on-write step: a list that is shared or unmodifiable is copied into a new
             * ArrayList before the first write, and the ownership bit is set so later writes skip
             * the copy.
             */
            private void ensureVectorIsMutable() {
                if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                    vector_ = new ArrayList<TopicFeedRelatedTopicsMeta>(vector_);
                    bitField0_ |= 0x00000001;
                }
            }

            /**
             * Null while entries live in vector_. Once created by getVectorFieldBuilder it takes
             * over, and vector_ is null from then on.
             */
            private RepeatedFieldBuilder<
                    TopicFeedRelatedTopicsMeta, TopicFeedRelatedTopicsMeta.Builder, TopicFeedRelatedTopicsMetaOrBuilder> vectorBuilder_;

            /**
             * In list mode this returns an unmodifiable view, so callers can't change the
             * builder's entries through it.
             */
            public List<TopicFeedRelatedTopicsMeta> getVectorList() {
                if (vectorBuilder_ == null) {
                    return Collections.unmodifiableList(vector_);
                } else {
                    return vectorBuilder_.getMessageList();
                }
            }

            public int getVectorCount() {
                if (vectorBuilder_ == null) {
                    return vector_.size();
                } else {
                    return vectorBuilder_.getCount();
                }
            }

            public TopicFeedRelatedTopicsMeta getVector(int index) {
                if (vectorBuilder_ == null) {
                    return vector_.get(index);
                } else {
                    return vectorBuilder_.getMessage(index);
                }
            }

            /**
             * Checks for null only in list mode; in builder mode the field builder receives the
             * value. An index outside the list throws.
             */
            public Builder setVector(
                    int index, TopicFeedRelatedTopicsMeta value) {
                if (vectorBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureVectorIsMutable();
                    vector_.set(index, value);
                    onChanged();
                } else {
                    vectorBuilder_.setMessage(index, value);
                }
                return this;
            }

            /**
             * Calls build() on the given entry builder, so this throws if that entry lacks
             * topic_name or topic_id.
             */
            public Builder setVector(
                    int index, TopicFeedRelatedTopicsMeta.Builder builderForValue) {
                if (vectorBuilder_ == null) {
                    ensureVectorIsMutable();
                    vector_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    vectorBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * Appends to the end; the copy-on-write step runs first so a list shared with a built
             * message or another message is not changed.
             */
            public Builder addVector(TopicFeedRelatedTopicsMeta value) {
                if (vectorBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureVectorIsMutable();
                    vector_.add(value);
                    onChanged();
                } else {
                    vectorBuilder_.addMessage(value);
                }
                return this;
            }

            public Builder addVector(
                    int index, TopicFeedRelatedTopicsMeta value) {
                if (vectorBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureVectorIsMutable();
                    vector_.add(index, value);
                    onChanged();
                } else {
                    vectorBuilder_.addMessage(index, value);
                }
                return this;
            }

            /**
             * The entry builder is built at once, so a later change to that builder does not reach
             * this list, and an incomplete entry throws here.
             */
            public Builder addVector(
                    TopicFeedRelatedTopicsMeta.Builder builderForValue) {
                if (vectorBuilder_ == null) {
                    ensureVectorIsMutable();
                    vector_.add(builderForValue.build());
                    onChanged();
                } else {
                    vectorBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            public Builder addVector(
                    int index, TopicFeedRelatedTopicsMeta.Builder builderForValue) {
                if (vectorBuilder_ == null) {
                    ensureVectorIsMutable();
                    vector_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    vectorBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * Copies the values into the builder's own list after making it mutable, keeping their
             * iteration order after existing entries.
             */
            public Builder addAllVector(
                    Iterable<? extends TopicFeedRelatedTopicsMeta> values) {
                if (vectorBuilder_ == null) {
                    ensureVectorIsMutable();
                    GeneratedMessage.Builder.addAll(
                            values, vector_);
                    onChanged();
                } else {
                    vectorBuilder_.addAllMessages(values);
                }
                return this;
            }

            /**
             * Puts back the shared empty list and drops ownership, so the next add copies into a
             * new ArrayList.
             */
            public Builder clearVector() {
                if (vectorBuilder_ == null) {
                    vector_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                    onChanged();
                } else {
                    vectorBuilder_.clear();
                }
                return this;
            }

            /**
             * Goes through copy-on-write first, since the list may be shared with a built message;
             * an invalid index throws.
             */
            public Builder removeVector(int index) {
                if (vectorBuilder_ == null) {
                    ensureVectorIsMutable();
                    vector_.remove(index);
                    onChanged();
                } else {
                    vectorBuilder_.remove(index);
                }
                return this;
            }

            /**
             * Switches the builder to field-builder mode for good; later list methods go through
             * vectorBuilder_.
             */
            public TopicFeedRelatedTopicsMeta.Builder getVectorBuilder(
                    int index) {
                return getVectorFieldBuilder().getBuilder(index);
            }

            /**
             * Returns the stored entry in list mode, or the field builder's message or live
             * builder for that index.
             */
            public TopicFeedRelatedTopicsMetaOrBuilder getVectorOrBuilder(
                    int index) {
                if (vectorBuilder_ == null) {
                    return vector_.get(index);
                } else {
                    return vectorBuilder_.getMessageOrBuilder(index);
                }
            }

            public List<? extends TopicFeedRelatedTopicsMetaOrBuilder>
            getVectorOrBuilderList() {
                if (vectorBuilder_ != null) {
                    return vectorBuilder_.getMessageOrBuilderList();
                } else {
                    return Collections.unmodifiableList(vector_);
                }
            }

            /**
             * Appends a new entry builder seeded from the empty default entry. It stays incomplete
             * until both strings are set, so build() on this builder fails before then.
             */
            public TopicFeedRelatedTopicsMeta.Builder addVectorBuilder() {
                return getVectorFieldBuilder().addBuilder(
                        TopicFeedRelatedTopicsMeta.getDefaultInstance());
            }

            public TopicFeedRelatedTopicsMeta.Builder addVectorBuilder(
                    int index) {
                return getVectorFieldBuilder().addBuilder(
                        index, TopicFeedRelatedTopicsMeta.getDefaultInstance());
            }

            /**
             * Switches to field-builder mode and returns the list of entry builders, so the
             * entries can be edited in place.
             */
            public List<TopicFeedRelatedTopicsMeta.Builder>
            getVectorBuilderList() {
                return getVectorFieldBuilder().getBuilderList();
            }

            /**
             * Passes the current list and its ownership bit to the new field builder, along with
             * the parent link and isClean state, then sets vector_ to null so the list-mode
             * branches are no longer used.
             */
            private RepeatedFieldBuilder<
                    TopicFeedRelatedTopicsMeta, TopicFeedRelatedTopicsMeta.Builder, TopicFeedRelatedTopicsMetaOrBuilder>
            getVectorFieldBuilder() {
                if (vectorBuilder_ == null) {
                    vectorBuilder_ = new RepeatedFieldBuilder<
                            TopicFeedRelatedTopicsMeta, TopicFeedRelatedTopicsMeta.Builder, TopicFeedRelatedTopicsMetaOrBuilder>(
                            vector_,
                            ((bitField0_ & 0x00000001) == 0x00000001),
                            getParentForChildren(),
                            isClean());
                    vector_ = null;
                }
                return vectorBuilder_;
            }

            // required string main_topic_name = 4;
            private Object mainTopicName_ = "";

            /**
             * Reads bit 0x2, where the builder keeps the name's presence; the message keeps it in
             * bit 0x1.
             */
            public boolean hasMainTopicName() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * Stores the decoded String without checking that the bytes were valid UTF-8, unlike
             * the message getter.
             */
            public String getMainTopicName() {
                Object ref = mainTopicName_;
                if (!(ref instanceof String)) {
                    String s =
                            ((ByteString) ref).toStringUtf8();
                    mainTopicName_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString
            getMainTopicNameBytes() {
                Object ref = mainTopicName_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    mainTopicName_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Rejects null, marks the name present and tells any parent builder of the change.
             */
            public Builder setMainTopicName(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                mainTopicName_ = value;
                onChanged();
                return this;
            }

            /**
             * Clears the presence bit and restores the default empty name, so build() fails until
             * it is set again.
             */
            public Builder clearMainTopicName() {
                bitField0_ = (bitField0_ & ~0x00000002);
                mainTopicName_ = getDefaultInstance().getMainTopicName();
                onChanged();
                return this;
            }

            /**
             * Stores raw bytes without a UTF-8 check and marks the name present.
             */
            public Builder setMainTopicNameBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                mainTopicName_ = value;
                onChanged();
                return this;
            }
        }

        static {
            // Builds the shared default message without parsing and then gives it an empty list
            // and name through initFields.
            defaultInstance = new TopicFeedRelatedTopicsVector(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Read accessors shared by the outer message and its builder, so callers can read the entry
     * list and main topic name from either.
     */
    public interface TopicFeedRelatedTopicsVectorOrBuilder
            extends MessageOrBuilder {

        // repeated .com.weibo.topicfeed.protobuf.TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMeta vector = 3;
        /**
         * <code>repeated .com.weibo.topicfeed.protobuf.TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMeta vector = 3;</code>
         */
        List<TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMeta>
        getVectorList();

        /**
         * <code>repeated .com.weibo.topicfeed.protobuf.TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMeta vector = 3;</code>
         */
        TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMeta getVector(int index);

        /**
         * <code>repeated .com.weibo.topicfeed.protobuf.TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMeta vector = 3;</code>
         */
        int getVectorCount();

        /**
         * <code>repeated .com.weibo.topicfeed.protobuf.TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMeta vector = 3;</code>
         */
        List<? extends TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMetaOrBuilder>
        getVectorOrBuilderList();

        /**
         * <code>repeated .com.weibo.topicfeed.protobuf.TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMeta vector = 3;</code>
         */
        TopicFeedRelatedTopicsVector.TopicFeedRelatedTopicsMetaOrBuilder getVectorOrBuilder(
                int index);

        // required string main_topic_name = 4;
        /**
         * <code>required string main_topic_name = 4;</code>
         */
        boolean hasMainTopicName();

        /**
         * <code>required string main_topic_name = 4;</code>
         */
        String getMainTopicName();

        /**
         * <code>required string main_topic_name = 4;</code>
         */
        ByteString
        getMainTopicNameBytes();
    }

    /**
     * Set by the assigner in the static block below; message getDescriptor calls and accessor
     * tables read these statics.
     */
    private static Descriptors.Descriptor
            internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_descriptor;
    private static
    GeneratedMessage.FieldAccessorTable
            internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_fieldAccessorTable;
    private static Descriptors.Descriptor
            internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_TopicFeedRelatedTopicsMeta_descriptor;
    private static
    GeneratedMessage.FieldAccessorTable
            internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_TopicFeedRelatedTopicsMeta_fieldAccessorTable;

    /**
     * Returns the file descriptor stored by the assigner while the static block runs.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized descriptor of the message definitions, split into string pieces joined with
        // +, which internalBuildGeneratedFileFrom parses.
        String[] descriptorData = {
                "\n\"topicfeedrelatedtopicsvector.proto\022\034co" +
                        "m.weibo.topicfeed.protobuf\"\342\001\n\034TopicFeed" +
                        "RelatedTopicsVector\022e\n\006vector\030\003 \003(\0132U.co" +
                        "m.weibo.topicfeed.protobuf.TopicFeedRel" +
                        "atedTopicsVector.TopicFeedRelatedTopics" +
                        "Meta\022\027\n\017main_topic_name\030\004 \002(\t\032B\n\032TopicFe" +
                        "edRelatedTopicsMeta\022\022\n\ntopic_name\030\001 \002(\t\022" +
                        "\020\n\010topic_id\030\002 \002(\tB@\n\031cn.sina.api.data.pr" +
                        "otobufB#TopicFeedRelatedTopicsVectorWrap" +
                        "per"
        };
        // Called once the file descriptor is built. It stores the root, takes message type 0 as
        // the outer message and its nested type 0 as the entry, and names accessors by field in
        // declaration order: Vector and MainTopicName, then TopicName and TopicId. Returning null
        // registers no extensions.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_descriptor,
                                new String[]{"Vector", "MainTopicName",});
                        internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_TopicFeedRelatedTopicsMeta_descriptor =
                                internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_descriptor.getNestedTypes().get(0);
                        internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_TopicFeedRelatedTopicsMeta_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_com_weibo_topicfeed_protobuf_TopicFeedRelatedTopicsVector_TopicFeedRelatedTopicsMeta_descriptor,
                                new String[]{"TopicName", "TopicId",});
                        return null;
                    }
                };
        // The empty array means the descriptor depends on no other files; this call runs the
        // assigner above before returning.
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[]{
                        }, assigner);
    }
}
