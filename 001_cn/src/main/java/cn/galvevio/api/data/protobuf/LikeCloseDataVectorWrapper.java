/*
 * Defines a protocol buffer message that holds a repeated list of records, each with a required
 * unsigned 64-bit uid (field 1001) and an optional double score (field 1002), together with a
 * builder for each type. Bytes come in through the static PARSER objects, whose parsePartialFrom
 * calls private stream constructors that read tags in a loop and fill fields that then stay fixed.
 * Builders collect values, buildPartial copies them into a new message, and build also rejects any
 * record that has no uid. Serialization calls getSerializedSize before writeTo, and each message
 * caches its computed size. The outer class's static block builds the schema descriptors that the
 * accessor tables and getDescriptor methods read.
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
 * Protobuf message classes for {@code likeclosedatavector.proto}.
 */
public final class LikeCloseDataVectorWrapper {
    /**
     * The constructor is private and nothing in the class calls it, so the wrapper works only as a
     * namespace for the nested message types and the file descriptor.
     */
    private LikeCloseDataVectorWrapper() {
    }

    /**
     * The body is empty, so the registry passed in is left unchanged.
     */
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
    }

    /**
     * A read-only view that the finished LikeCloseDataVector and its Builder both implement, so
     * code can read the repeated vector field from either one without knowing which it holds.
     */
    public interface LikeCloseDataVectorOrBuilder extends MessageOrBuilder {

        /**
         * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
         */
        List<LikeCloseDataVector.LikeCloseData> getVectorList();

        /**
         * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
         */
        LikeCloseDataVector.LikeCloseData getVector(int index);

        /**
         * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
         */
        int getVectorCount();

        /**
         * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
         */
        List<? extends LikeCloseDataVector.LikeCloseDataOrBuilder>
        getVectorOrBuilderList();

        /**
         * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
         */
        LikeCloseDataVector.LikeCloseDataOrBuilder getVectorOrBuilder(
                int index);
    }

    /**
     * Protobuf type {@code weibo.LikeCloseDataVector}
     */
    public static final class LikeCloseDataVector extends
            GeneratedMessage
            implements LikeCloseDataVectorOrBuilder {
        // Use LikeCloseDataVector.newBuilder() to construct.
        private LikeCloseDataVector(GeneratedMessage.Builder<?> builder) {
            // Builder.buildPartial passes itself in here. The builder's unknown fields are carried
            // over so that tags this schema does not recognize survive a rebuild and are written
            // out again.
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Only the static initializer uses this constructor, to create defaultInstance. The flag
         * is ignored and no field is set here, so initFields must follow, as it does in the static
         * block, to give vector_ an empty list rather than null.
         */
        private LikeCloseDataVector(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * A shared empty message built once at class load. Builder.mergeFrom compares against it
         * by identity and returns early, because it contributes nothing.
         */
        private static final LikeCloseDataVector defaultInstance;

        public static LikeCloseDataVector getDefaultInstance() {
            return defaultInstance;
        }

        public LikeCloseDataVector getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Holds the fields whose tags the parse loop did not match, kept as read. writeTo emits
         * them after the known fields, so a parse and write round trip keeps them.
         */
        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * The parsing constructor, reached only through PARSER. It reads tags until readTag
         * returns 0 at end of input, or until parseUnknownField reports a group end. Each
         * field-1100 entry becomes one LikeCloseData appended to vector_. The field may occur any
         * number of times and each occurrence appends; if it never occurs, vector_ keeps the empty
         * list from initFields.
         */
        private LikeCloseDataVector(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Sets vector_ to the shared empty list first, so a message with no field-1100 entries
            // still returns a non-null list from getVectorList.
            initFields();
            // A local flag for this parse only. Bit 0x1 records that vector_ has been swapped for
            // a growable ArrayList, and it tells the finally block whether the list needs to be
            // frozen.
            int mutable_bitField0_ = 0;
            // Gathers the fields the loop does not match. The finally block turns it into the
            // final unknownFields even when parsing throws, so a partial message still has a valid
            // set.
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Java matches case labels by value, not by their order, so this default
                        // handles only tags other than 0 and 8802 even though it comes before the
                        // 8802 case. An unmatched field is stored in unknownFields, and a false
                        // return ends the loop.
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // 8802 is field 1100 shifted left by three (8800) plus wire type 2 for a
                        // length-delimited embedded message. On the first such tag the shared
                        // empty list is replaced by an ArrayList, because Collections.emptyList
                        // rejects add.
                        case 8802: {
                            if ((mutable_bitField0_ & 0x00000001) != 0x00000001) {
                                vector_ = new ArrayList<LikeCloseData>();
                                mutable_bitField0_ |= 0x00000001;
                            }
                            // Each entry is parsed with the inner PARSER. readMessage reads the
                            // length prefix and limits the inner parse to that many bytes, so the
                            // inner loop stops at the end of its own record.
                            vector_.add(input.readMessage(LikeCloseData.PARSER, extensionRegistry));
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partly filled message is attached to the exception, so Builder.mergeFrom can
                // merge the entries that were read before the error and then rethrow.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Other I/O failures are wrapped so callers see a single exception type, which
                // also carries the partial message.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // This runs on success and on failure. The list is wrapped only if this parse
                // replaced it, since the default empty list already rejects changes. The wrapper
                // stops callers of getVectorList from changing the message after it is built.
                if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                    vector_ = Collections.unmodifiableList(vector_);
                }
                // Assigned in finally so that the final field is set on every path out of the try
                // block, including the exception paths.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Returns the message descriptor that the outer class's static block assigns from the
         * schema data. Reflective operations and the accessor table depend on it.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return LikeCloseDataVectorWrapper.internal_static_weibo_LikeCloseDataVector_descriptor;
        }

        protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
            // The shared accessor table is bound to this class and its Builder here. It pairs the
            // field name "Vector", given in the static block, with the matching get methods.
            return LikeCloseDataVectorWrapper.internal_static_weibo_LikeCloseDataVector_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            LikeCloseDataVector.class, LikeCloseDataVector.Builder.class);
        }

        /**
         * The single entry point behind every static parseFrom and parseDelimitedFrom overload.
         * AbstractParser calls parsePartialFrom, and its non-partial methods then check
         * isInitialized, so input that contains a record without a uid fails with
         * InvalidProtocolBufferException.
         */
        public static Parser<LikeCloseDataVector> PARSER =
                new AbstractParser<LikeCloseDataVector>() {
                    public LikeCloseDataVector parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new LikeCloseDataVector(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<LikeCloseDataVector> getParserForType() {
            return PARSER;
        }

        /**
         * A read-only view of one record, implemented by both LikeCloseData and its Builder. The
         * getters return 0 or 0.0 for a field that was never set, so only the has methods tell an
         * unset field from an explicit zero.
         */
        public interface LikeCloseDataOrBuilder extends MessageOrBuilder {

            /**
             * <code>required uint64 uid = 1001;</code>
             */
            boolean hasUid();

            /**
             * <code>required uint64 uid = 1001;</code>
             */
            long getUid();

            /**
             * <code>optional double score = 1002;</code>
             */
            boolean hasScore();

            /**
             * <code>optional double score = 1002;</code>
             */
            double getScore();
        }

        /**
         * Protobuf type {@code weibo.LikeCloseDataVector.LikeCloseData}
         */
        public static final class LikeCloseData extends
                GeneratedMessage
                implements LikeCloseDataOrBuilder {
            // Use LikeCloseData.newBuilder() to construct.
            private LikeCloseData(GeneratedMessage.Builder<?> builder) {
                // Called from Builder.buildPartial, which then copies uid_, score_ and the
                // presence bits straight into the new record.
                super(builder);
                this.unknownFields = builder.getUnknownFields();
            }

            /**
             * Used only to create defaultInstance. The static block calls initFields afterwards,
             * so both fields are zero and no presence bit is set.
             */
            private LikeCloseData(boolean noInit) {
                this.unknownFields = UnknownFieldSet.getDefaultInstance();
            }

            /**
             * The shared empty record. Its hasUid is false, so isInitialized returns false for it,
             * and Builder.mergeFrom skips it by identity.
             */
            private static final LikeCloseData defaultInstance;

            public static LikeCloseData getDefaultInstance() {
                return defaultInstance;
            }

            public LikeCloseData getDefaultInstanceForType() {
                return defaultInstance;
            }

            /**
             * Fields outside tags 8008 and 8017, kept so they are written back unchanged.
             */
            private final UnknownFieldSet unknownFields;

            @Override
            public final UnknownFieldSet
            getUnknownFields() {
                return this.unknownFields;
            }

            /**
             * Parses one record in the same tag loop as the outer message. If a tag for the same
             * field appears twice, the later value overwrites the earlier one, so the last
             * occurrence wins. A missing uid does not stop parsing here; the required check
             * happens later in isInitialized.
             */
            private LikeCloseData(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                // Zeroes both fields, so a field absent from the input reads as 0 or 0.0 with its
                // presence bit clear.
                initFields();
                int mutable_bitField0_ = 0;
                UnknownFieldSet.Builder unknownFields =
                        UnknownFieldSet.newBuilder();
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                if (!parseUnknownField(input, unknownFields,
                                        extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // 8008 is field 1001 times eight plus wire type 0 (varint). The
                            // presence bit is set before the value is read, so if readUInt64
                            // throws, the partial message attached to the exception reports hasUid
                            // true with uid_ still 0.
                            case 8008: {
                                bitField0_ |= 0x00000001;
                                // readUInt64 returns a Java long, so a value above Long.MAX_VALUE
                                // comes back negative. The 64 bits are kept exactly; only the
                                // signed reading differs.
                                uid_ = input.readUInt64();
                                break;
                            }
                            // 8017 is field 1002 times eight plus wire type 1, the fixed 64-bit
                            // encoding used for doubles.
                            case 8017: {
                                bitField0_ |= 0x00000002;
                                score_ = input.readDouble();
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaches the partly read record so a caller can recover the fields read
                    // before the error.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(
                            e.getMessage()).setUnfinishedMessage(this);
                } finally {
                    // This record has no list to freeze, so only the unknown fields are made final
                    // here.
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                }
            }

            public static final Descriptors.Descriptor
            getDescriptor() {
                return LikeCloseDataVectorWrapper.internal_static_weibo_LikeCloseDataVector_LikeCloseData_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return LikeCloseDataVectorWrapper.internal_static_weibo_LikeCloseDataVector_LikeCloseData_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                LikeCloseData.class, LikeCloseData.Builder.class);
            }

            /**
             * The entry point for all of LikeCloseData's static parse methods, and the parser the
             * outer constructor uses for each field-1100 entry. Its non-partial methods reject a
             * record without a uid.
             */
            public static Parser<LikeCloseData> PARSER =
                    new AbstractParser<LikeCloseData>() {
                        public LikeCloseData parsePartialFrom(
                                CodedInputStream input,
                                ExtensionRegistryLite extensionRegistry)
                                throws InvalidProtocolBufferException {
                            return new LikeCloseData(input, extensionRegistry);
                        }
                    };

            @Override
            public Parser<LikeCloseData> getParserForType() {
                return PARSER;
            }

            /**
             * Presence bits: 0x1 for uid and 0x2 for score. They are set by the parse loop or
             * copied by buildPartial, and they decide which fields writeTo and getSerializedSize
             * emit.
             */
            private int bitField0_;
            /**
             * The field number for uid. Combined with wire type 0 it gives the tag 8008 that the
             * parser matches.
             */
            public static final int UID_FIELD_NUMBER = 1001;
            private long uid_;

            /**
             * <code>required uint64 uid = 1001;</code>
             */
            public boolean hasUid() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * <code>required uint64 uid = 1001;</code>
             */
            public long getUid() {
                // Returns 0 when uid was never set, which looks the same as an explicit 0; check
                // hasUid to tell them apart.
                return uid_;
            }

            /**
             * The field number for score. With wire type 1 it gives the tag 8017.
             */
            public static final int SCORE_FIELD_NUMBER = 1002;
            private double score_;

            /**
             * <code>optional double score = 1002;</code>
             */
            public boolean hasScore() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * <code>optional double score = 1002;</code>
             */
            public double getScore() {
                // Returns 0.0 when score is absent; hasScore tells this apart from an explicit
                // 0.0.
                return score_;
            }

            private void initFields() {
                uid_ = 0L;
                score_ = 0D;
            }

            /**
             * Caches the isInitialized result: -1 means not yet computed, 0 false, 1 true. The
             * cache stays correct because the record's fields are not changed after construction.
             */
            private byte memoizedIsInitialized = -1;

            /**
             * Checks only the required uid; a missing score is allowed. The first call stores its
             * answer and later calls return that answer.
             */
            public final boolean isInitialized() {
                byte isInitialized = memoizedIsInitialized;
                if (isInitialized != -1)
                    return isInitialized == 1;
                if (!hasUid()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
                memoizedIsInitialized = 1;
                return true;
            }

            /**
             * Calls getSerializedSize first so the size is cached before any bytes are written.
             * Only fields with their presence bit set are written, so an unset score is left out
             * rather than written as 0.0. Fields go in field-number order and unknown fields come
             * last.
             */
            public void writeTo(CodedOutputStream output)
                    throws IOException {
                getSerializedSize();
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    output.writeUInt64(1001, uid_);
                }
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    output.writeDouble(1002, score_);
                }
                getUnknownFields().writeTo(output);
            }

            private int memoizedSerializedSize = -1;

            /**
             * Adds each present field's tag size and value size, then the unknown fields, and
             * caches the total. For example, uid 5 with score set gives 2 bytes for tag 8008 plus
             * 1 byte for 5 (3 in all), then 2 bytes for tag 8017 plus 8 for the double (10), for a
             * total of 13.
             */
            public int getSerializedSize() {
                int size = memoizedSerializedSize;
                if (size != -1)
                    return size;

                size = 0;
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    size += CodedOutputStream
                            .computeUInt64Size(1001, uid_);
                }
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    size += CodedOutputStream
                            .computeDoubleSize(1002, score_);
                }
                size += getUnknownFields().getSerializedSize();
                memoizedSerializedSize = size;
                return size;
            }

            /**
             * Java serialization of this record goes through writeReplace below.
             */
            private static final long serialVersionUID = 0L;

            @Override
            protected Object writeReplace()
                    throws ObjectStreamException {
                // Defers to the protobuf library's replacement object, so Java serialization
                // stores the encoded protobuf bytes rather than the object's fields.
                return super.writeReplace();
            }

            /**
             * Every parseFrom overload goes through PARSER, so all of them fail on a record
             * without a uid. The registry variants matter only for messages that have extensions.
             */
            public static LikeCloseData parseFrom(
                    ByteString data)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }

            public static LikeCloseData parseFrom(
                    ByteString data,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }

            public static LikeCloseData parseFrom(byte[] data)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }

            public static LikeCloseData parseFrom(
                    byte[] data,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }

            public static LikeCloseData parseFrom(InputStream input)
                    throws IOException {
                return PARSER.parseFrom(input);
            }

            public static LikeCloseData parseFrom(
                    InputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return PARSER.parseFrom(input, extensionRegistry);
            }

            /**
             * Reads a varint length prefix and then exactly that many bytes, so several records
             * written with delimiters can be read one after another from the same stream.
             */
            public static LikeCloseData parseDelimitedFrom(InputStream input)
                    throws IOException {
                return PARSER.parseDelimitedFrom(input);
            }

            public static LikeCloseData parseDelimitedFrom(
                    InputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return PARSER.parseDelimitedFrom(input, extensionRegistry);
            }

            public static LikeCloseData parseFrom(
                    CodedInputStream input)
                    throws IOException {
                return PARSER.parseFrom(input);
            }

            public static LikeCloseData parseFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return PARSER.parseFrom(input, extensionRegistry);
            }

            /**
             * Starts from an empty builder with no presence bits set.
             */
            public static Builder newBuilder() {
                return Builder.create();
            }

            public Builder newBuilderForType() {
                return newBuilder();
            }

            public static Builder newBuilder(LikeCloseData prototype) {
                // Merges the prototype into a fresh builder. Only the prototype's set fields are
                // copied, so its presence bits carry over unchanged.
                return newBuilder().mergeFrom(prototype);
            }

            public Builder toBuilder() {
                return newBuilder(this);
            }

            /**
             * Used when this record is edited as a nested builder inside the outer Builder. The
             * parent is notified through onChanged when values change.
             */
            @Override
            protected Builder newBuilderForType(
                    GeneratedMessage.BuilderParent parent) {
                Builder builder = new Builder(parent);
                return builder;
            }

            /**
             * Protobuf type {@code weibo.LikeCloseDataVector.LikeCloseData}
             */
            public static final class Builder extends
                    GeneratedMessage.Builder<Builder>
                    implements LikeCloseDataOrBuilder {
                public static final Descriptors.Descriptor
                getDescriptor() {
                    return LikeCloseDataVectorWrapper.internal_static_weibo_LikeCloseDataVector_LikeCloseData_descriptor;
                }

                protected GeneratedMessage.FieldAccessorTable
                internalGetFieldAccessorTable() {
                    return LikeCloseDataVectorWrapper.internal_static_weibo_LikeCloseDataVector_LikeCloseData_fieldAccessorTable
                            .ensureFieldAccessorsInitialized(
                                    LikeCloseData.class, LikeCloseData.Builder.class);
                }

                // Construct using LikeCloseDataVectorWrapper.LikeCloseDataVector.LikeCloseData.newBuilder()
                private Builder() {
                    // Delegates to maybeForceBuilderInitialization. Its check is empty for this
                    // record, because it has no message-typed fields.
                    maybeForceBuilderInitialization();
                }

                private Builder(
                        GeneratedMessage.BuilderParent parent) {
                    super(parent);
                    maybeForceBuilderInitialization();
                }

                private void maybeForceBuilderInitialization() {
                    if (GeneratedMessage.alwaysUseFieldBuilders) {
                    }
                }

                private static Builder create() {
                    return new Builder();
                }

                /**
                 * Resets both values and clears both presence bits. The superclass clear also
                 * drops any unknown fields gathered so far.
                 */
                public Builder clear() {
                    super.clear();
                    uid_ = 0L;
                    bitField0_ = (bitField0_ & ~0x00000001);
                    score_ = 0D;
                    bitField0_ = (bitField0_ & ~0x00000002);
                    return this;
                }

                public Builder clone() {
                    // Copies through buildPartial rather than build, so cloning a builder that has
                    // no uid still works.
                    return create().mergeFrom(buildPartial());
                }

                public Descriptors.Descriptor
                getDescriptorForType() {
                    return LikeCloseDataVectorWrapper.internal_static_weibo_LikeCloseDataVector_LikeCloseData_descriptor;
                }

                public LikeCloseData getDefaultInstanceForType() {
                    return LikeCloseData.getDefaultInstance();
                }

                /**
                 * Throws if uid was never set; the exception describes the missing field. Use
                 * buildPartial when an incomplete record is wanted.
                 */
                public LikeCloseData build() {
                    LikeCloseData result = buildPartial();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(result);
                    }
                    return result;
                }

                /**
                 * Copies the values every time but copies a presence bit only when it is set. For
                 * example, an unset uid is copied as 0 with bit 0x1 clear, so the result reports
                 * hasUid false.
                 */
                public LikeCloseData buildPartial() {
                    LikeCloseData result = new LikeCloseData(this);
                    int from_bitField0_ = bitField0_;
                    int to_bitField0_ = 0;
                    if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                        to_bitField0_ |= 0x00000001;
                    }
                    result.uid_ = uid_;
                    if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                        to_bitField0_ |= 0x00000002;
                    }
                    result.score_ = score_;
                    result.bitField0_ = to_bitField0_;
                    onBuilt();
                    return result;
                }

                public Builder mergeFrom(Message other) {
                    // Takes the typed path when other is a LikeCloseData. Any other message type
                    // is merged field by field through the superclass's reflective merge.
                    if (other instanceof LikeCloseData) {
                        return mergeFrom((LikeCloseData) other);
                    } else {
                        super.mergeFrom(other);
                        return this;
                    }
                }

                /**
                 * Only fields set in other overwrite this builder; unset fields keep their current
                 * values. For example, a builder with uid 7 and score 1.5 merged with another
                 * record that has uid 9 and no score ends with uid 9 and score 1.5.
                 */
                public Builder mergeFrom(LikeCloseData other) {
                    if (other == LikeCloseData.getDefaultInstance())
                        return this;
                    if (other.hasUid()) {
                        setUid(other.getUid());
                    }
                    if (other.hasScore()) {
                        setScore(other.getScore());
                    }
                    this.mergeUnknownFields(other.getUnknownFields());
                    return this;
                }

                /**
                 * Not cached, because a builder's contents change between calls. It fails only
                 * when uid is missing.
                 */
                public final boolean isInitialized() {
                    if (!hasUid()) {

                        return false;
                    }
                    return true;
                }

                /**
                 * Parses a whole record and merges it in. If parsing throws, the finally block
                 * still merges whatever was read before the error, so the builder can hold partial
                 * data when the exception reaches the caller.
                 */
                public Builder mergeFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws IOException {
                    LikeCloseData parsedMessage = null;
                    try {
                        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        parsedMessage = (LikeCloseData) e.getUnfinishedMessage();
                        throw e;
                    } finally {
                        if (parsedMessage != null) {
                            mergeFrom(parsedMessage);
                        }
                    }
                    return this;
                }

                /**
                 * The builder's presence bits, laid out like the record's: 0x1 for uid and 0x2 for
                 * score. The set methods raise a bit and clear and the clear methods lower it.
                 */
                private int bitField0_;

                private long uid_;

                /**
                 * <code>required uint64 uid = 1001;</code>
                 */
                public boolean hasUid() {
                    return ((bitField0_ & 0x00000001) == 0x00000001);
                }

                /**
                 * <code>required uint64 uid = 1001;</code>
                 */
                public long getUid() {
                    return uid_;
                }

                /**
                 * <code>required uint64 uid = 1001;</code>
                 */
                public Builder setUid(long value) {
                    bitField0_ |= 0x00000001;
                    uid_ = value;
                    onChanged();
                    return this;
                }

                /**
                 * <code>required uint64 uid = 1001;</code>
                 */
                public Builder clearUid() {
                    bitField0_ = (bitField0_ & ~0x00000001);
                    uid_ = 0L;
                    onChanged();
                    return this;
                }

                private double score_;

                /**
                 * <code>optional double score = 1002;</code>
                 */
                public boolean hasScore() {
                    return ((bitField0_ & 0x00000002) == 0x00000002);
                }

                /**
                 * <code>optional double score = 1002;</code>
                 */
                public double getScore() {
                    return score_;
                }

                /**
                 * <code>optional double score = 1002;</code>
                 */
                public Builder setScore(double value) {
                    bitField0_ |= 0x00000002;
                    score_ = value;
                    onChanged();
                    return this;
                }

                /**
                 * <code>optional double score = 1002;</code>
                 */
                public Builder clearScore() {
                    // Lowers bit 0x2 so writeTo leaves score out, and restores the 0.0 default
                    // that getScore returns.
                    bitField0_ = (bitField0_ & ~0x00000002);
                    score_ = 0D;
                    onChanged();
                    return this;
                }
            }

            static {
                // Builds the shared empty record when the class loads. initFields zeroes both
                // fields and no presence bit is set.
                defaultInstance = new LikeCloseData(true);
                defaultInstance.initFields();
            }
        }

        /**
         * The field number for the repeated entry. With wire type 2 it gives tag 8802.
         */
        public static final int VECTOR_FIELD_NUMBER = 1100;
        /**
         * Set in the constructors or by buildPartial and not changed afterwards. It holds the
         * shared empty list, a list wrapped as unmodifiable, or the list the builder handed over.
         */
        private List<LikeCloseData> vector_;

        /**
         * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
         */
        public List<LikeCloseData> getVectorList() {
            // Returns the internal list without copying it. The parse and build paths wrap or hand
            // over lists that reject changes.
            return vector_;
        }

        /**
         * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
         */
        public List<? extends LikeCloseDataOrBuilder>
        getVectorOrBuilderList() {
            // The same list doubles as the OrBuilder list, because each LikeCloseData also
            // implements LikeCloseDataOrBuilder.
            return vector_;
        }

        /**
         * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
         */
        public int getVectorCount() {
            return vector_.size();
        }

        /**
         * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
         */
        public LikeCloseData getVector(int index) {
            // Follows List.get, so an index outside 0 to getVectorCount()-1 throws
            // IndexOutOfBoundsException.
            return vector_.get(index);
        }

        /**
         * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
         */
        public LikeCloseDataOrBuilder getVectorOrBuilder(
                int index) {
            return vector_.get(index);
        }

        /**
         * Sets an empty list so that getVectorCount and the other accessors never see null, even
         * on the default instance.
         */
        private void initFields() {
            vector_ = Collections.emptyList();
        }

        /**
         * Caches the isInitialized answer, using -1 for not computed, 0 for false and 1 for true.
         */
        private byte memoizedIsInitialized = -1;

        /**
         * True only when every record has a uid, and an empty vector counts as valid. Records are
         * checked in order, the scan stops at the first one without a uid, and the answer is
         * cached.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1)
                return isInitialized == 1;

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
         * Writes each record as its own length-delimited field-1100 entry, in list order. A parser
         * reading them back appends in the same order, so the order survives a round trip.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            getSerializedSize();
            for (int i = 0; i < vector_.size(); i++) {
                output.writeMessage(1100, vector_.get(i));
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        /**
         * Adds one length-delimited entry per record, then the unknown fields, and caches the sum.
         * For example, a record of 13 bytes costs 2 bytes for tag 8802, 1 byte for the length 13
         * and the 13 bytes themselves, so 16 bytes, and two such records make 32.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1)
                return size;

            size = 0;
            for (int i = 0; i < vector_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(1100, vector_.get(i));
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
         * All parseFrom overloads throw InvalidProtocolBufferException if any record lacks a uid,
         * because the non-partial parse checks isInitialized.
         */
        public static LikeCloseDataVector parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static LikeCloseDataVector parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static LikeCloseDataVector parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static LikeCloseDataVector parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static LikeCloseDataVector parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static LikeCloseDataVector parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static LikeCloseDataVector parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static LikeCloseDataVector parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static LikeCloseDataVector parseFrom(
                CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static LikeCloseDataVector parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Starts in plain-list mode with the shared empty list. The nested field builder is
         * created only when needed.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * When the new builder is empty, merging adopts the prototype's list without copying it;
         * the first edit copies it through ensureVectorIsMutable.
         */
        public static Builder newBuilder(LikeCloseDataVector prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        @Override
        protected Builder newBuilderForType(
                GeneratedMessage.BuilderParent parent) {
            // The parent receives change notifications when this message is edited inside an
            // enclosing builder.
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code weibo.LikeCloseDataVector}
         */
        public static final class Builder extends
                GeneratedMessage.Builder<Builder>
                implements LikeCloseDataVectorOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return LikeCloseDataVectorWrapper.internal_static_weibo_LikeCloseDataVector_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return LikeCloseDataVectorWrapper.internal_static_weibo_LikeCloseDataVector_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                LikeCloseDataVector.class, LikeCloseDataVector.Builder.class);
            }

            // Construct using LikeCloseDataVectorWrapper.LikeCloseDataVector.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * When the library forces field builders, nested-builder mode starts here at
             * construction instead of on the first getVectorBuilder call.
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
             * Resets whichever storage mode is active. In list mode vector_ goes back to the
             * shared empty list with its ownership bit cleared; in field-builder mode the field
             * builder is emptied in place and stays in use.
             */
            public Builder clear() {
                super.clear();
                if (vectorBuilder_ == null) {
                    vector_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    vectorBuilder_.clear();
                }
                return this;
            }

            public Builder clone() {
                // Built with buildPartial, so cloning works even when some record has no uid. In
                // list mode the clone shares the frozen list until either side edits it.
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return LikeCloseDataVectorWrapper.internal_static_weibo_LikeCloseDataVector_descriptor;
            }

            public LikeCloseDataVector getDefaultInstanceForType() {
                return LikeCloseDataVector.getDefaultInstance();
            }

            /**
             * Throws if any record lacks a uid. buildPartial gives the same message without that
             * check.
             */
            public LikeCloseDataVector build() {
                LikeCloseDataVector result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * In list mode the current list is frozen and handed to the message, and its ownership
             * bit is cleared. The next edit on this builder therefore copies the list, and the
             * built message never sees later changes. In field-builder mode the field builder
             * produces the list instead.
             */
            public LikeCloseDataVector buildPartial() {
                LikeCloseDataVector result = new LikeCloseDataVector(this);
                int from_bitField0_ = bitField0_;
                if (vectorBuilder_ == null) {
                    if (((bitField0_ & 0x00000001) == 0x00000001)) {
                        vector_ = Collections.unmodifiableList(vector_);
                        bitField0_ = (bitField0_ & ~0x00000001);
                    }
                    result.vector_ = vector_;
                } else {
                    result.vector_ = vectorBuilder_.build();
                }
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                // Takes the typed merge for this message type and otherwise falls back to the
                // reflective merge in the superclass.
                if (other instanceof LikeCloseDataVector) {
                    return mergeFrom((LikeCloseDataVector) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Appends other's records after this builder's own. Nothing is replaced or
             * deduplicated, so merging the same message twice doubles its entries. For example,
             * this holding [a] merged with other holding [b, c] gives [a, b, c].
             */
            public Builder mergeFrom(LikeCloseDataVector other) {
                if (other == LikeCloseDataVector.getDefaultInstance())
                    return this;
                if (vectorBuilder_ == null) {
                    if (!other.vector_.isEmpty()) {
                        // When this builder is empty, other's list is taken as it is and the
                        // ownership bit is cleared, so a later edit copies it rather than changing
                        // other's list.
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
                        // An empty field builder is disposed of and other's list adopted in the
                        // same way. A new field builder is then created only if the library forces
                        // field builders; otherwise the builder returns to plain-list mode.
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
                // Unknown fields from other are merged as well, so fields this schema does not
                // recognize still carry through a merge.
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * Recomputed on every call and not cached, because builder contents change. It fails
             * as soon as one record has no uid.
             */
            public final boolean isInitialized() {
                for (int i = 0; i < getVectorCount(); i++) {
                    if (!getVector(i).isInitialized()) {

                        return false;
                    }
                }
                return true;
            }

            /**
             * Parses a full message and appends its records through mergeFrom. On a parse error
             * the entries read so far are merged in before the exception is rethrown.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                LikeCloseDataVector parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (LikeCloseDataVector) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Bit 0x1 means vector_ is an ArrayList this builder owns and may change. When the bit
             * is clear, vector_ may be shared with a built message or another builder and must be
             * copied before it is changed.
             */
            private int bitField0_;

            /**
             * Starts as the shared immutable empty list; ensureVectorIsMutable replaces it before
             * the first change.
             */
            private List<LikeCloseData> vector_ = Collections.emptyList();

            /**
             * The copy-on-write step. The first change copies vector_ into a new ArrayList and
             * marks it owned, and later changes reuse that copy. Every list-mode method that
             * changes the list calls this first.
             */
            private void ensureVectorIsMutable() {
                if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                    vector_ = new ArrayList<LikeCloseData>(vector_);
                    bitField0_ |= 0x00000001;
                }
            }

            /**
             * Null while records are held in vector_. Once getVectorFieldBuilder creates it, it
             * takes over the records and vector_ becomes null, so every accessor first checks
             * which of the two is active.
             */
            private RepeatedFieldBuilder<
                    LikeCloseData, LikeCloseData.Builder, LikeCloseDataOrBuilder>
                    vectorBuilder_;

            /**
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public List<LikeCloseData> getVectorList() {
                // Wraps the list as unmodifiable, so callers cannot change it around the ownership
                // tracking.
                if (vectorBuilder_ == null) {
                    return Collections.unmodifiableList(vector_);
                } else {
                    return vectorBuilder_.getMessageList();
                }
            }

            /**
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public int getVectorCount() {
                // Reads from whichever store is active: the size of vector_ in list mode, or the
                // field builder's count.
                if (vectorBuilder_ == null) {
                    return vector_.size();
                } else {
                    return vectorBuilder_.getCount();
                }
            }

            /**
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public LikeCloseData getVector(int index) {
                // In field-builder mode this returns a built message for the entry, which reflects
                // any edits made through its nested builder.
                if (vectorBuilder_ == null) {
                    return vector_.get(index);
                } else {
                    return vectorBuilder_.getMessage(index);
                }
            }

            /**
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public Builder setVector(
                    int index, LikeCloseData value) {
                // Replaces the entry at index, which must already exist. In list mode null is
                // rejected before any copy is made, so a null value leaves the builder unchanged.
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
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public Builder setVector(
                    int index, LikeCloseData.Builder builderForValue) {
                // The given builder is built right away, so later changes to builderForValue do
                // not affect this entry. build throws if that builder has no uid.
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
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public Builder addVector(LikeCloseData value) {
                // Appends at the end. In list mode a null value throws before the list is copied.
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

            /**
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public Builder addVector(
                    int index, LikeCloseData value) {
                // Inserts before index and shifts later entries along; an index equal to the
                // current count appends.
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
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public Builder addVector(
                    LikeCloseData.Builder builderForValue) {
                // Stores a snapshot built from builderForValue, not the builder itself, and fails
                // if that builder has no uid.
                if (vectorBuilder_ == null) {
                    ensureVectorIsMutable();
                    vector_.add(builderForValue.build());
                    onChanged();
                } else {
                    vectorBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            /**
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public Builder addVector(
                    int index, LikeCloseData.Builder builderForValue) {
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
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public Builder addAllVector(
                    Iterable<? extends LikeCloseData> values) {
                // Appends the values in iteration order to the owned list, or hands them to the
                // field builder in nested-builder mode.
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
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public Builder clearVector() {
                // In list mode this drops the reference to the current list rather than emptying
                // it, so a message built earlier that shares that list keeps its entries.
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
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public Builder removeVector(int index) {
                // Removes the entry at index and shifts later entries down by one.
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
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public LikeCloseData.Builder getVectorBuilder(
                    int index) {
                // Switches the builder permanently into field-builder mode. The returned nested
                // builder edits the entry in place, and its changes appear in the next build.
                return getVectorFieldBuilder().getBuilder(index);
            }

            /**
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public LikeCloseDataOrBuilder getVectorOrBuilder(int index) {
                // In field-builder mode this can return a live nested builder instead of a
                // finished record, which avoids building it just to read it.
                if (vectorBuilder_ == null) {
                    return vector_.get(index);
                } else {
                    return vectorBuilder_.getMessageOrBuilder(index);
                }
            }

            /**
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public List<? extends LikeCloseDataOrBuilder>
            getVectorOrBuilderList() {
                // In list mode the list is wrapped so callers cannot change it.
                if (vectorBuilder_ != null) {
                    return vectorBuilder_.getMessageOrBuilderList();
                } else {
                    return Collections.unmodifiableList(vector_);
                }
            }

            /**
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public LikeCloseData.Builder addVectorBuilder() {
                // Appends an entry that starts as the empty record. It has no uid, so build fails
                // until the caller sets one on the returned builder.
                return getVectorFieldBuilder().addBuilder(
                        LikeCloseData.getDefaultInstance());
            }

            /**
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public LikeCloseData.Builder addVectorBuilder(
                    int index) {
                // Inserts an empty entry at index and returns its nested builder; this also
                // switches the builder into field-builder mode.
                return getVectorFieldBuilder().addBuilder(
                        index, LikeCloseData.getDefaultInstance());
            }

            /**
             * <code>repeated .weibo.LikeCloseDataVector.LikeCloseData vector = 1100;</code>
             */
            public List<LikeCloseData.Builder>
            getVectorBuilderList() {
                // Returns live nested builders, so editing them changes this builder's entries
                // directly.
                return getVectorFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilder<
                    LikeCloseData, LikeCloseData.Builder, LikeCloseDataOrBuilder>
            getVectorFieldBuilder() {
                // Creates the field builder on first use. It passes in the current list, whether
                // this builder owns it (bit 0x1), the parent for change notifications and the
                // clean flag. vector_ is then set to null so the field builder is the only holder
                // of the records.
                if (vectorBuilder_ == null) {
                    vectorBuilder_ = new RepeatedFieldBuilder<
                            LikeCloseData, LikeCloseData.Builder, LikeCloseDataOrBuilder>(
                            vector_,
                            ((bitField0_ & 0x00000001) == 0x00000001),
                            getParentForChildren(),
                            isClean());
                    vector_ = null;
                }
                return vectorBuilder_;
            }
        }

        static {
            // Builds the shared empty message when the class loads. initFields gives it an empty
            // vector.
            defaultInstance = new LikeCloseDataVector(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Assigned once by the assigner in the static block below. Both message classes and their
     * builders read these through getDescriptor and internalGetFieldAccessorTable.
     */
    private static Descriptors.Descriptor
            internal_static_weibo_LikeCloseDataVector_descriptor;
    private static
    GeneratedMessage.FieldAccessorTable
            internal_static_weibo_LikeCloseDataVector_fieldAccessorTable;
    private static Descriptors.Descriptor
            internal_static_weibo_LikeCloseDataVector_LikeCloseData_descriptor;
    private static
    GeneratedMessage.FieldAccessorTable
            internal_static_weibo_LikeCloseDataVector_LikeCloseData_fieldAccessorTable;

    /**
     * Returns the file-level descriptor that the static block builds from the embedded schema
     * data.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor
            descriptor;

    static {
        // The serialized schema for this file, embedded as a string.
        // internalBuildGeneratedFileFrom decodes it when the class loads.
        String[] descriptorData = {
                "\n\031likeclosedatavector.proto\022\005weibo\"\177\n\023Li" +
                        "keCloseDataVector\0229\n\006vector\030\314\010 \003(\0132(.wei" +
                        "bo.LikeCloseDataVector.LikeCloseData\032-\n\rL" +
                        "ikeCloseData\022\014\n\003uid\030\351\007 \002(\004\022\016\n\005score\030\352\007 " +
                        "\001(\001B7\n\031cn.sina.api.data.protobufB\032LikeClose" +
                        "DataVectorWrapper"
        };
        // A callback that runs once the file descriptor is built. It stores the root, takes the
        // first top-level message type and that type's first nested type, and creates accessor
        // tables whose names ("Vector", "Uid", "Score") are matched to the get, has and set
        // methods by reflection. Returning null leaves no extensions to register.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        internal_static_weibo_LikeCloseDataVector_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        internal_static_weibo_LikeCloseDataVector_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_weibo_LikeCloseDataVector_descriptor,
                                new String[]{"Vector",});
                        internal_static_weibo_LikeCloseDataVector_LikeCloseData_descriptor =
                                internal_static_weibo_LikeCloseDataVector_descriptor.getNestedTypes().get(0);
                        internal_static_weibo_LikeCloseDataVector_LikeCloseData_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_weibo_LikeCloseDataVector_LikeCloseData_descriptor,
                                new String[]{"Uid", "Score",});
                        return null;
                    }
                };
        // The empty array lists no dependency files, so this schema is built from its own data
        // alone.
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[]{
                        }, assigner);
    }
}
