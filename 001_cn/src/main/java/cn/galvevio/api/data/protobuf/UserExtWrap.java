/*
 * Holds one user-profile extension record as a protobuf message: an immutable UserExt with a
 * required 64-bit uid (field 1501), nine optional string fields (1502 to 1510) and three optional
 * numeric fields (1511 to 1513), plus a mutable Builder and a parser. Data comes in either through
 * PARSER, whose private constructor reads tags from a CodedInputStream, or through Builder
 * setters. It goes out through writeTo, which first calls getSerializedSize. Message and builder
 * each keep their own bitField0_ presence mask, and buildPartial copies values and bits across.
 * The outer static block builds the descriptor and accessor table that both classes' reflection
 * methods read.
 */
package cn.galvevio.api.data.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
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

/**
 * Holder for the message types and the schema descriptor; the private constructor keeps it from
 * being instantiated, so everything here is reached statically.
 */
public final class UserExtWrap {
    private UserExtWrap() {
    }

    /**
     * The schema declares no extensions, so there is nothing to add to the registry; the method
     * exists so callers can treat this holder like any other protobuf file holder.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    /**
     * Read-only view shared by UserExt and UserExt.Builder, so code that only reads values can
     * accept either a finished message or a builder still being filled in.
     */
    public interface UserExtOrBuilder extends MessageOrBuilder {

        // required uint64 uid = 1501;
        boolean hasUid();

        long getUid();

        // optional string birthday = 1502;
        boolean hasBirthday();

        /**
         * For string fields the String getter decodes UTF-8, while the matching Bytes getter
         * returns the raw encoded form; both read the same underlying field.
         */
        String getBirthday();

        ByteString getBirthdayBytes();

        // optional string email = 1503;
        boolean hasEmail();

        String getEmail();

        ByteString getEmailBytes();

        // optional string realname = 1504;
        boolean hasRealname();

        String getRealname();

        ByteString getRealnameBytes();

        // optional string qq = 1505;
        boolean hasQq();

        String getQq();

        ByteString getQqBytes();

        // optional string msn = 1506;
        boolean hasMsn();

        String getMsn();

        ByteString getMsnBytes();

        // optional string blogaddr = 1507;
        boolean hasBlogaddr();

        String getBlogaddr();

        ByteString getBlogaddrBytes();

        // optional string single = 1508;
        boolean hasSingle();

        String getSingle();

        ByteString getSingleBytes();

        // optional string blood_type = 1509;
        boolean hasBloodType();

        String getBloodType();

        ByteString getBloodTypeBytes();

        // optional string Sexual_orientation = 1510;
        boolean hasSexualOrientation();

        /**
         * Like every optional getter here, this returns the default (empty string for text) when
         * the matching has method reports false, so callers must check presence to tell "unset"
         * from "set to empty".
         */
        String getSexualOrientation();

        ByteString getSexualOrientationBytes();

        // optional uint64 locationLatestUpdatetime = 1511;
        boolean hasLocationLatestUpdatetime();

        long getLocationLatestUpdatetime();

        // optional sint32 completionlevel = 1512 [default = -1];
        boolean hasCompletionlevel();

        /**
         * When the field is unset this returns -1 rather than 0, because the schema gives it a
         * default of -1.
         */
        int getCompletionlevel();

        // optional uint64 noInterestPraise = 1513;
        boolean hasNoInterestPraise();

        long getNoInterestPraise();
    }

    /**
     * Immutable message. Instances come from the parsing constructor, from Builder.buildPartial,
     * or are the shared default instance. Lazy string conversion and the memo fields are the only
     * state that changes after construction.
     */
    public static final class UserExt extends GeneratedMessage implements UserExtOrBuilder {

        /**
         * Fields with tags not in the schema are kept here, so writeTo can re-emit them and a
         * round trip loses nothing.
         */
        private final com.google.protobuf.UnknownFieldSet unknownFields;

        /**
         * Used by Builder.buildPartial. It takes the builder's unknown fields; buildPartial then
         * fills in the field values and the presence mask itself.
         */
        private UserExt(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Used only by the static initializer to create the default instance; the flag argument
         * just tells this overload apart from the others.
         */
        private UserExt(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Shared empty message: every presence bit is clear and every field holds its default.
         * mergeFrom uses identity with it as a shortcut.
         */
        private static final UserExt defaultInstance;

        public static UserExt getDefaultInstance() {
            return defaultInstance;
        }

        public UserExt getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        /**
         * Parsing constructor behind PARSER. It loops over tags, stores each known field and sets
         * its presence bit, and collects anything else into the unknown-field set. A repeated tag
         * simply overwrites the earlier value, so the last occurrence wins.
         */
        private UserExt(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            // Defaults must be in place before reading, because fields absent from the input are
            // never touched by the loop below.
            initFields();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at end of input, which is the normal way the loop ends.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            // parseUnknownField returns false on an end-group tag, which also ends
                            // this message; any other unrecognised tag is kept in unknownFields.
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag = field number << 3 | wire type; 1501 << 3 | 0 (varint) = 12008.
                        case 12008: {
                            bitField0_ |= 0x00000001;
                            uid_ = input.readUInt64();
                            break;
                        }
                        // 1502 << 3 | 2 (length-delimited) = 12018. The raw bytes are stored as a
                        // ByteString and only decoded to a String when a getter asks for it.
                        case 12018: {
                            bitField0_ |= 0x00000002;
                            birthday_ = input.readBytes();
                            break;
                        }
                        // 1503 << 3 | 2 = 12026; each following string case adds 8 to the previous
                        // tag, because the field number goes up by one.
                        case 12026: {
                            bitField0_ |= 0x00000004;
                            email_ = input.readBytes();
                            break;
                        }
                        case 12034: {
                            bitField0_ |= 0x00000008;
                            realname_ = input.readBytes();
                            break;
                        }
                        case 12042: {
                            bitField0_ |= 0x00000010;
                            qq_ = input.readBytes();
                            break;
                        }
                        case 12050: {
                            bitField0_ |= 0x00000020;
                            msn_ = input.readBytes();
                            break;
                        }
                        case 12058: {
                            bitField0_ |= 0x00000040;
                            blogaddr_ = input.readBytes();
                            break;
                        }
                        case 12066: {
                            bitField0_ |= 0x00000080;
                            single_ = input.readBytes();
                            break;
                        }
                        case 12074: {
                            bitField0_ |= 0x00000100;
                            bloodType_ = input.readBytes();
                            break;
                        }
                        // 1510 << 3 | 2 = 12082, the last string field; its presence bit is 0x200.
                        case 12082: {
                            bitField0_ |= 0x00000200;
                            sexualOrientation_ = input.readBytes();
                            break;
                        }
                        // 1511 << 3 | 0 = 12088, a varint read as unsigned 64-bit into a Java
                        // long, so values above Long.MAX_VALUE show up as negative numbers.
                        case 12088: {
                            bitField0_ |= 0x00000400;
                            locationLatestUpdatetime_ = input.readUInt64();
                            break;
                        }
                        // 1512 << 3 | 0 = 12096. sint32 uses zigzag decoding, so the wire value 1
                        // becomes -1 and 2 becomes 1.
                        case 12096: {
                            bitField0_ |= 0x00000800;
                            completionlevel_ = input.readSInt32();
                            break;
                        }
                        // 1513 << 3 | 0 = 12104, the highest known tag and presence bit 0x1000.
                        case 12104: {
                            bitField0_ |= 0x00001000;
                            noInterestPraise_ = input.readUInt64();
                            break;
                        }
                    }
                }
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // The partly filled message is attached to the exception, so Builder.mergeFrom can
                // still merge whatever was read before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (java.io.IOException e) {
                // Plain I/O failures are rewrapped as InvalidProtocolBufferException so callers
                // see one exception type that also carries the partial message.
                throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so even a partial message has a built
                // unknown-field set and never a null one.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Points at the static descriptor slot, which the outer class's static block fills in when
         * the outer class loads.
         */
        public static final Descriptors.Descriptor getDescriptor() {
            return UserExtWrap.internal_static_weibo_UserExt_descriptor;
        }

        /**
         * The accessor table maps descriptor fields to the get and set methods of UserExt and
         * Builder. ensureFieldAccessorsInitialized resolves those methods the first time
         * reflection needs them.
         */
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return UserExtWrap.internal_static_weibo_UserExt_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(UserExt.class, Builder.class);
        }

        /**
         * Every static parseFrom overload delegates here. AbstractParser's non-partial parse
         * methods reject a result that lacks uid, while parsePartialFrom does not.
         */
        public static Parser<UserExt> PARSER = new AbstractParser<UserExt>() {
            public UserExt parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new UserExt(input, extensionRegistry);
            }
        };

        /**
         * Lets library code that only holds a Message reach this type's parser.
         */
        public Parser<UserExt> getParserForType() {
            return PARSER;
        }

        /**
         * Presence mask: bit i marks field 1501 + i. For example 0x400 is bit 10, so it marks
         * field 1511; 0x1000 is bit 12 and marks field 1513.
         */
        private int bitField0_;
        // required uint64 uid = 1501;
        public static final int UID_FIELD_NUMBER = 1501;
        private long uid_;

        /**
         * Only the presence bit decides this; uid_ may hold 0 whether or not it was set.
         */
        public boolean hasUid() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public long getUid() {
            return uid_;
        }

        // optional string birthday = 1502;
        public static final int BIRTHDAY_FIELD_NUMBER = 1502;
        /**
         * Holds either a String or a ByteString. Parsing stores bytes, and the getters swap in
         * whichever form was last asked for, so repeated calls of the same getter do not convert
         * again.
         */
        private Object birthday_;

        public boolean hasBirthday() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * Returns the cached String, or decodes the stored bytes as UTF-8.
         */
        public String getBirthday() {
            Object ref = birthday_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                // The decoded String is cached only when the bytes are valid UTF-8. Invalid bytes
                // decode lossily, so keeping the ByteString lets getBirthdayBytes and writeTo
                // still emit the exact original bytes.
                if (bs.isValidUtf8()) {
                    birthday_ = s;
                }
                return s;
            }
        }

        /**
         * Encodes a cached String to UTF-8 and caches the ByteString. writeTo and
         * getSerializedSize call this, so serialized output always comes from the bytes form.
         */
        public ByteString getBirthdayBytes() {
            Object ref = birthday_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                birthday_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string email = 1503;
        public static final int EMAIL_FIELD_NUMBER = 1503;
        /**
         * Field 1503, presence bit 0x4; its getters follow the same String/ByteString caching as
         * the birthday field.
         */
        private Object email_;

        public boolean hasEmail() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        public String getEmail() {
            Object ref = email_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                // Same rule as for birthday: only valid UTF-8 is replaced by its String, so
                // invalid input survives re-serialization unchanged.
                if (bs.isValidUtf8()) {
                    email_ = s;
                }
                return s;
            }
        }

        public ByteString getEmailBytes() {
            Object ref = email_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                email_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string realname = 1504;
        public static final int REALNAME_FIELD_NUMBER = 1504;
        /**
         * Field 1504, presence bit 0x8, with the same lazy String/ByteString caching.
         */
        private Object realname_;

        public boolean hasRealname() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        public String getRealname() {
            Object ref = realname_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    realname_ = s;
                }
                return s;
            }
        }

        public ByteString getRealnameBytes() {
            Object ref = realname_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                realname_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string qq = 1505;
        public static final int QQ_FIELD_NUMBER = 1505;
        /**
         * Field 1505, presence bit 0x10, with the same lazy String/ByteString caching.
         */
        private Object qq_;

        public boolean hasQq() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        public String getQq() {
            Object ref = qq_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    qq_ = s;
                }
                return s;
            }
        }

        public ByteString getQqBytes() {
            Object ref = qq_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                qq_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string msn = 1506;
        public static final int MSN_FIELD_NUMBER = 1506;
        /**
         * Field 1506, presence bit 0x20, with the same lazy String/ByteString caching.
         */
        private Object msn_;

        public boolean hasMsn() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        public String getMsn() {
            Object ref = msn_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    msn_ = s;
                }
                return s;
            }
        }

        public ByteString getMsnBytes() {
            Object ref = msn_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                msn_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string blogaddr = 1507;
        public static final int BLOGADDR_FIELD_NUMBER = 1507;
        /**
         * Field 1507, presence bit 0x40, with the same lazy String/ByteString caching.
         */
        private Object blogaddr_;

        public boolean hasBlogaddr() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }

        public String getBlogaddr() {
            Object ref = blogaddr_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    blogaddr_ = s;
                }
                return s;
            }
        }

        public ByteString getBlogaddrBytes() {
            Object ref = blogaddr_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                blogaddr_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string single = 1508;
        public static final int SINGLE_FIELD_NUMBER = 1508;
        /**
         * Field 1508, presence bit 0x80, with the same lazy String/ByteString caching.
         */
        private Object single_;

        public boolean hasSingle() {
            return ((bitField0_ & 0x00000080) == 0x00000080);
        }

        public String getSingle() {
            Object ref = single_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    single_ = s;
                }
                return s;
            }
        }

        public ByteString getSingleBytes() {
            Object ref = single_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                single_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string blood_type = 1509;
        public static final int BLOOD_TYPE_FIELD_NUMBER = 1509;
        /**
         * Field 1509, presence bit 0x100, with the same lazy String/ByteString caching.
         */
        private Object bloodType_;

        public boolean hasBloodType() {
            return ((bitField0_ & 0x00000100) == 0x00000100);
        }

        public String getBloodType() {
            Object ref = bloodType_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    bloodType_ = s;
                }
                return s;
            }
        }

        public ByteString getBloodTypeBytes() {
            Object ref = bloodType_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                bloodType_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string Sexual_orientation = 1510;
        public static final int SEXUAL_ORIENTATION_FIELD_NUMBER = 1510;
        /**
         * Field 1510, presence bit 0x200, with the same lazy String/ByteString caching.
         */
        private Object sexualOrientation_;

        public boolean hasSexualOrientation() {
            return ((bitField0_ & 0x00000200) == 0x00000200);
        }

        public String getSexualOrientation() {
            Object ref = sexualOrientation_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    sexualOrientation_ = s;
                }
                return s;
            }
        }

        public ByteString getSexualOrientationBytes() {
            Object ref = sexualOrientation_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                sexualOrientation_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional uint64 locationLatestUpdatetime = 1511;
        public static final int LOCATIONLATESTUPDATETIME_FIELD_NUMBER = 1511;
        /**
         * Field 1511, presence bit 0x400; it stays 0 when unset.
         */
        private long locationLatestUpdatetime_;

        public boolean hasLocationLatestUpdatetime() {
            return ((bitField0_ & 0x00000400) == 0x00000400);
        }

        public long getLocationLatestUpdatetime() {
            return locationLatestUpdatetime_;
        }

        // optional sint32 completionlevel = 1512 [default = -1];
        public static final int COMPLETIONLEVEL_FIELD_NUMBER = 1512;
        /**
         * Field 1512, presence bit 0x800. initFields sets it to -1, so an unset field reads as -1
         * and not as 0.
         */
        private int completionlevel_;

        public boolean hasCompletionlevel() {
            return ((bitField0_ & 0x00000800) == 0x00000800);
        }

        public int getCompletionlevel() {
            return completionlevel_;
        }

        // optional uint64 noInterestPraise = 1513;
        public static final int NOINTERESTPRAISE_FIELD_NUMBER = 1513;
        /**
         * Field 1513, presence bit 0x1000; it stays 0 when unset.
         */
        private long noInterestPraise_;

        public boolean hasNoInterestPraise() {
            return ((bitField0_ & 0x00001000) == 0x00001000);
        }

        public long getNoInterestPraise() {
            return noInterestPraise_;
        }

        /**
         * Puts each field to its schema default: 0 for numbers, empty string for text, -1 for
         * completionlevel. Presence bits are not touched, so every has method still reports false
         * afterwards.
         */
        private void initFields() {
            uid_ = 0L;
            birthday_ = "";
            email_ = "";
            realname_ = "";
            qq_ = "";
            msn_ = "";
            blogaddr_ = "";
            single_ = "";
            bloodType_ = "";
            sexualOrientation_ = "";
            locationLatestUpdatetime_ = 0L;
            completionlevel_ = -1;
            noInterestPraise_ = 0L;
        }

        /**
         * Tri-state cache: -1 means not yet checked, 0 means uid is missing, 1 means complete.
         * Caching is sound because the message cannot change after construction.
         */
        private byte memoizedIsInitialized = -1;

        /**
         * The only required field is uid, so completeness is exactly the uid presence bit.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;
            if (!hasUid()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes only fields whose presence bit is set, in ascending field-number order, then
         * re-emits the unknown fields. Defaults that were never set are never written.
         */
        public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
            // Fills the size memo and, through the Bytes getters, converts every set string field
            // to a ByteString once, before writing begins.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                // Written only when the uid bit is set. A message that lacks uid can therefore
                // still be written, but it will not pass a full parse later.
                output.writeUInt64(1501, uid_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeBytes(1502, getBirthdayBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeBytes(1503, getEmailBytes());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeBytes(1504, getRealnameBytes());
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeBytes(1505, getQqBytes());
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeBytes(1506, getMsnBytes());
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                output.writeBytes(1507, getBlogaddrBytes());
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                output.writeBytes(1508, getSingleBytes());
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                output.writeBytes(1509, getBloodTypeBytes());
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                output.writeBytes(1510, getSexualOrientationBytes());
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                output.writeUInt64(1511, locationLatestUpdatetime_);
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                // Zigzag encoding keeps small negative values short: -1 becomes 1 and takes one
                // byte, where plain int32 would take ten.
                output.writeSInt32(1512, completionlevel_);
            }
            if (((bitField0_ & 0x00001000) == 0x00001000)) {
                output.writeUInt64(1513, noInterestPraise_);
            }
            // Unknown fields go last, after all known fields, whatever their original position in
            // the input.
            getUnknownFields().writeTo(output);
        }

        /**
         * Cached total size; -1 means not yet computed. The message cannot change after
         * construction, so the value never goes stale.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Adds, for each set field, its tag bytes plus its encoded value, then adds the unknown
         * fields. Example: uid 5 gives 2 tag bytes (12008 needs two varint bytes) plus 1 value
         * byte, 3 in total. A 10-byte string field gives 2 + 1 length byte + 10 = 13.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeUInt64Size(1501, uid_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                // Uses the bytes form so that the length counted here matches exactly what writeTo
                // later writes.
                size += com.google.protobuf.CodedOutputStream
                        .computeBytesSize(1502, getBirthdayBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeBytesSize(1503, getEmailBytes());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeBytesSize(1504, getRealnameBytes());
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeBytesSize(1505, getQqBytes());
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeBytesSize(1506, getMsnBytes());
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeBytesSize(1507, getBlogaddrBytes());
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeBytesSize(1508, getSingleBytes());
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeBytesSize(1509, getBloodTypeBytes());
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeBytesSize(1510, getSexualOrientationBytes());
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeUInt64Size(1511, locationLatestUpdatetime_);
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                // Example: completionlevel -1 gives a 2-byte tag (12096) plus 1 zigzag byte, so 3
                // bytes.
                size += com.google.protobuf.CodedOutputStream
                        .computeSInt32Size(1512, completionlevel_);
            }
            if (((bitField0_ & 0x00001000) == 0x00001000)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeUInt64Size(1513, noInterestPraise_);
            }
            // Unknown fields count toward the total so that length-prefixed framing stays correct.
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Fixed Java serialization id. Serialization goes through writeReplace, so it does not
         * depend on this class's field layout.
         */
        private static final long serialVersionUID = 0L;

        static {
            // Builds the shared default instance with no presence bits and default values. It runs
            // when UserExt loads, before any caller can get the instance.
            defaultInstance = new UserExt(true);
            defaultInstance.initFields();
        }

        /**
         * Hands Java serialization the replacement object chosen by GeneratedMessage, so the
         * message is stored through its protobuf form.
         */
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Full parse: a missing uid or malformed input raises InvalidProtocolBufferException. An
         * empty ByteString also fails, because uid is required.
         */
        public static UserExt parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static UserExt parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Same as the ByteString overload but reads from a byte array.
         */
        public static UserExt parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static UserExt parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Reads the stream to its end as one message. Use parseDelimitedFrom when several messages
         * share one stream.
         */
        public static UserExt parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static UserExt parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads a varint length first and then exactly that many bytes, so consecutive messages
         * written with a length prefix can be read one by one.
         */
        public static UserExt parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static UserExt parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        /**
         * Reads from an existing CodedInputStream, so the caller keeps control of its position and
         * limits.
         */
        public static UserExt parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static UserExt parseFrom(
                com.google.protobuf.CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * New empty builder: no presence bits set, defaults as declared on the builder's fields.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Starts from a copy of the prototype's set fields and unknown fields; unset fields stay
         * unset.
         */
        public static Builder newBuilder(UserExt prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Lets a caller change a copy without touching this message, which stays unchanged.
         */
        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Used by the library for builders nested under a parent builder; the parent is told of
         * changes through onChanged.
         */
        @Override
        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Mutable counterpart of UserExt. Setters set a presence bit, store the value and call
         * onChanged; clear methods reverse that; build and buildPartial produce an immutable
         * UserExt from the current state.
         */
        public static final class Builder extends GeneratedMessage.Builder<Builder> implements UserExtOrBuilder {

            public static final Descriptors.Descriptor getDescriptor() {
                return UserExtWrap.internal_static_weibo_UserExt_descriptor;
            }

            /**
             * Same accessor table as the message, tied to both classes so reflective get and set
             * calls reach the right methods.
             */
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return UserExtWrap.internal_static_weibo_UserExt_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(UserExt.class, Builder.class);
            }

            // Construct using UserExtWrap.UserExt.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * There is nothing to set up here, because no field holds a nested message that would
             * need a field builder.
             */
            private void maybeForceBuilderInitialization() {
                if (alwaysUseFieldBuilders) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Puts every field back to its default and clears its bit one field at a time. The
             * result matches a new builder: completionlevel goes back to -1, not 0.
             */
            public Builder clear() {
                super.clear();
                uid_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000001);
                birthday_ = "";
                bitField0_ = (bitField0_ & ~0x00000002);
                email_ = "";
                bitField0_ = (bitField0_ & ~0x00000004);
                realname_ = "";
                bitField0_ = (bitField0_ & ~0x00000008);
                qq_ = "";
                bitField0_ = (bitField0_ & ~0x00000010);
                msn_ = "";
                bitField0_ = (bitField0_ & ~0x00000020);
                blogaddr_ = "";
                bitField0_ = (bitField0_ & ~0x00000040);
                single_ = "";
                bitField0_ = (bitField0_ & ~0x00000080);
                bloodType_ = "";
                bitField0_ = (bitField0_ & ~0x00000100);
                sexualOrientation_ = "";
                bitField0_ = (bitField0_ & ~0x00000200);
                locationLatestUpdatetime_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000400);
                completionlevel_ = -1;
                bitField0_ = (bitField0_ & ~0x00000800);
                noInterestPraise_ = 0L;
                bitField0_ = (bitField0_ & ~0x00001000);
                return this;
            }

            /**
             * Copies through an immutable snapshot, so the clone shares no mutable state with this
             * builder.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return UserExtWrap.internal_static_weibo_UserExt_descriptor;
            }

            public UserExt getDefaultInstanceForType() {
                return UserExt.getDefaultInstance();
            }

            /**
             * Rejects a builder without uid by throwing the library's uninitialized-message
             * exception. Use buildPartial to get an incomplete message.
             */
            public UserExt build() {
                UserExt result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies every value whatever its bit, but sets only the bits that were set here, so a
             * has method on the result agrees with this builder. String fields pass their String
             * or ByteString as-is; both are immutable, so sharing them is sound.
             */
            public UserExt buildPartial() {
                UserExt result = new UserExt(this);
                // The bits are copied through a local mask so the result's mask is assigned once,
                // after every field value is in place.
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.uid_ = uid_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.birthday_ = birthday_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.email_ = email_;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.realname_ = realname_;
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.qq_ = qq_;
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000020;
                }
                result.msn_ = msn_;
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000040;
                }
                result.blogaddr_ = blogaddr_;
                if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                    to_bitField0_ |= 0x00000080;
                }
                result.single_ = single_;
                if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
                    to_bitField0_ |= 0x00000100;
                }
                result.bloodType_ = bloodType_;
                if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
                    to_bitField0_ |= 0x00000200;
                }
                result.sexualOrientation_ = sexualOrientation_;
                if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
                    to_bitField0_ |= 0x00000400;
                }
                result.locationLatestUpdatetime_ = locationLatestUpdatetime_;
                if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
                    to_bitField0_ |= 0x00000800;
                }
                result.completionlevel_ = completionlevel_;
                if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
                    to_bitField0_ |= 0x00001000;
                }
                result.noInterestPraise_ = noInterestPraise_;
                // Without this assignment every has method on the result would report false and
                // writeTo would write no known fields.
                result.bitField0_ = to_bitField0_;
                // Tells the library the build happened, so later changes through nested builders
                // are reported to a parent again.
                onBuilt();
                return result;
            }

            /**
             * Takes the typed path for a UserExt and falls back to the library's reflective,
             * descriptor-based merge for any other message.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof UserExt) {
                    return mergeFrom((UserExt) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Copies only the fields set in other, overwriting the values here; unset fields in
             * other leave this builder alone. Unknown fields are merged in as well.
             */
            public Builder mergeFrom(UserExt other) {
                // Merging the default instance cannot change anything, because none of its fields
                // are set, so it returns at once.
                if (other == UserExt.getDefaultInstance()) {
                    return this;
                }
                if (other.hasUid()) {
                    setUid(other.getUid());
                }
                if (other.hasBirthday()) {
                    // The raw String or ByteString is taken as it is, so no UTF-8 conversion
                    // happens during a merge.
                    bitField0_ |= 0x00000002;
                    birthday_ = other.birthday_;
                    onChanged();
                }
                if (other.hasEmail()) {
                    bitField0_ |= 0x00000004;
                    email_ = other.email_;
                    onChanged();
                }
                if (other.hasRealname()) {
                    bitField0_ |= 0x00000008;
                    realname_ = other.realname_;
                    onChanged();
                }
                if (other.hasQq()) {
                    bitField0_ |= 0x00000010;
                    qq_ = other.qq_;
                    onChanged();
                }
                if (other.hasMsn()) {
                    bitField0_ |= 0x00000020;
                    msn_ = other.msn_;
                    onChanged();
                }
                if (other.hasBlogaddr()) {
                    bitField0_ |= 0x00000040;
                    blogaddr_ = other.blogaddr_;
                    onChanged();
                }
                if (other.hasSingle()) {
                    bitField0_ |= 0x00000080;
                    single_ = other.single_;
                    onChanged();
                }
                if (other.hasBloodType()) {
                    bitField0_ |= 0x00000100;
                    bloodType_ = other.bloodType_;
                    onChanged();
                }
                if (other.hasSexualOrientation()) {
                    bitField0_ |= 0x00000200;
                    sexualOrientation_ = other.sexualOrientation_;
                    onChanged();
                }
                if (other.hasLocationLatestUpdatetime()) {
                    // The numeric fields go through their setters, which set the bit and call
                    // onChanged in the same way as the string branches above.
                    setLocationLatestUpdatetime(other.getLocationLatestUpdatetime());
                }
                if (other.hasCompletionlevel()) {
                    setCompletionlevel(other.getCompletionlevel());
                }
                if (other.hasNoInterestPraise()) {
                    setNoInterestPraise(other.getNoInterestPraise());
                }
                // Unknown fields are merged last; this runs even when other has no known field
                // set.
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * Not cached, unlike the message's version, because the builder can change between
             * calls.
             */
            public final boolean isInitialized() {
                if (!hasUid()) {

                    return false;
                }
                return true;
            }

            /**
             * Parses a whole message and merges it into this builder. On a parse error the partly
             * read message is still merged before the exception goes on, so the builder holds
             * everything read up to the failure.
             */
            public Builder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                UserExt parsedMessage = null;
                try {
                    parsedMessage = UserExt.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    // The partial message comes from the exception, which the parsing constructor
                    // filled in before throwing.
                    parsedMessage = (UserExt) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    // The finally block merges on both paths; parsedMessage stays null only if no
                    // message was ever produced.
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * The builder's own presence mask, with the same bit layout as the message's mask (bit
             * i marks field 1501 + i).
             */
            private int bitField0_;

            // required uint64 uid = 1501;
            private long uid_;

            public boolean hasUid() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public long getUid() {
                return uid_;
            }

            /**
             * Any long is accepted. The field is unsigned on the wire, so negative values are
             * written as large unsigned numbers.
             */
            public Builder setUid(long value) {
                bitField0_ |= 0x00000001;
                uid_ = value;
                onChanged();
                return this;
            }

            /**
             * Clearing uid makes build throw again until uid is set once more.
             */
            public Builder clearUid() {
                bitField0_ = (bitField0_ & ~0x00000001);
                uid_ = 0L;
                onChanged();
                return this;
            }

            // optional string birthday = 1502;
            private Object birthday_ = "";

            public boolean hasBirthday() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * Decodes stored bytes and caches the String, so later calls return the same object.
             */
            public String getBirthday() {
                Object ref = birthday_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    birthday_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * Encodes a String value to UTF-8 once and caches the ByteString for later calls and
             * for buildPartial.
             */
            public ByteString getBirthdayBytes() {
                Object ref = birthday_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    birthday_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Null is rejected at once, so a null value can never reach serialization;
             * clearBirthday is the way to unset the field.
             */
            public Builder setBirthday(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                birthday_ = value;
                onChanged();
                return this;
            }

            /**
             * Takes the default from the default instance, which is the empty string, and clears
             * the bit so the field is no longer written.
             */
            public Builder clearBirthday() {
                bitField0_ = (bitField0_ & ~0x00000002);
                birthday_ = getDefaultInstance().getBirthday();
                onChanged();
                return this;
            }

            /**
             * Stores the bytes without checking UTF-8; they are only decoded when getBirthday is
             * called.
             */
            public Builder setBirthdayBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                birthday_ = value;
                onChanged();
                return this;
            }

            // optional string email = 1503;
            private Object email_ = "";

            public boolean hasEmail() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            public String getEmail() {
                Object ref = email_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    email_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getEmailBytes() {
                Object ref = email_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    email_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Null is rejected; an empty string is accepted and marks the field present, so it is
             * written as a zero-length value.
             */
            public Builder setEmail(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                email_ = value;
                onChanged();
                return this;
            }

            public Builder clearEmail() {
                bitField0_ = (bitField0_ & ~0x00000004);
                email_ = getDefaultInstance().getEmail();
                onChanged();
                return this;
            }

            public Builder setEmailBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                email_ = value;
                onChanged();
                return this;
            }

            // optional string realname = 1504;
            private Object realname_ = "";

            /**
             * Field 1504 in the builder, presence bit 0x8.
             */
            public boolean hasRealname() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            public String getRealname() {
                Object ref = realname_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    realname_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getRealnameBytes() {
                Object ref = realname_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    realname_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Builder setRealname(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000008;
                realname_ = value;
                onChanged();
                return this;
            }

            public Builder clearRealname() {
                bitField0_ = (bitField0_ & ~0x00000008);
                realname_ = getDefaultInstance().getRealname();
                onChanged();
                return this;
            }

            public Builder setRealnameBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000008;
                realname_ = value;
                onChanged();
                return this;
            }

            // optional string qq = 1505;
            private Object qq_ = "";

            /**
             * Field 1505 in the builder, presence bit 0x10.
             */
            public boolean hasQq() {
                return ((bitField0_ & 0x00000010) == 0x00000010);
            }

            public String getQq() {
                Object ref = qq_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    qq_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getQqBytes() {
                Object ref = qq_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    qq_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Builder setQq(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000010;
                qq_ = value;
                onChanged();
                return this;
            }

            public Builder clearQq() {
                bitField0_ = (bitField0_ & ~0x00000010);
                qq_ = getDefaultInstance().getQq();
                onChanged();
                return this;
            }

            public Builder setQqBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000010;
                qq_ = value;
                onChanged();
                return this;
            }

            // optional string msn = 1506;
            private Object msn_ = "";

            /**
             * Field 1506 in the builder, presence bit 0x20.
             */
            public boolean hasMsn() {
                return ((bitField0_ & 0x00000020) == 0x00000020);
            }

            public String getMsn() {
                Object ref = msn_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    msn_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getMsnBytes() {
                Object ref = msn_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    msn_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Builder setMsn(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000020;
                msn_ = value;
                onChanged();
                return this;
            }

            public Builder clearMsn() {
                bitField0_ = (bitField0_ & ~0x00000020);
                msn_ = getDefaultInstance().getMsn();
                onChanged();
                return this;
            }

            public Builder setMsnBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000020;
                msn_ = value;
                onChanged();
                return this;
            }

            // optional string blogaddr = 1507;
            private Object blogaddr_ = "";

            /**
             * Field 1507 in the builder, presence bit 0x40.
             */
            public boolean hasBlogaddr() {
                return ((bitField0_ & 0x00000040) == 0x00000040);
            }

            public String getBlogaddr() {
                Object ref = blogaddr_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    blogaddr_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getBlogaddrBytes() {
                Object ref = blogaddr_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    blogaddr_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Builder setBlogaddr(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000040;
                blogaddr_ = value;
                onChanged();
                return this;
            }

            public Builder clearBlogaddr() {
                bitField0_ = (bitField0_ & ~0x00000040);
                blogaddr_ = getDefaultInstance().getBlogaddr();
                onChanged();
                return this;
            }

            public Builder setBlogaddrBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000040;
                blogaddr_ = value;
                onChanged();
                return this;
            }

            // optional string single = 1508;
            private Object single_ = "";

            /**
             * Field 1508 in the builder, presence bit 0x80.
             */
            public boolean hasSingle() {
                return ((bitField0_ & 0x00000080) == 0x00000080);
            }

            public String getSingle() {
                Object ref = single_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    single_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getSingleBytes() {
                Object ref = single_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    single_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Builder setSingle(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000080;
                single_ = value;
                onChanged();
                return this;
            }

            public Builder clearSingle() {
                bitField0_ = (bitField0_ & ~0x00000080);
                single_ = getDefaultInstance().getSingle();
                onChanged();
                return this;
            }

            public Builder setSingleBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000080;
                single_ = value;
                onChanged();
                return this;
            }

            // optional string blood_type = 1509;
            private Object bloodType_ = "";

            /**
             * Field 1509 in the builder, presence bit 0x100.
             */
            public boolean hasBloodType() {
                return ((bitField0_ & 0x00000100) == 0x00000100);
            }

            public String getBloodType() {
                Object ref = bloodType_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    bloodType_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getBloodTypeBytes() {
                Object ref = bloodType_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    bloodType_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Builder setBloodType(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000100;
                bloodType_ = value;
                onChanged();
                return this;
            }

            public Builder clearBloodType() {
                bitField0_ = (bitField0_ & ~0x00000100);
                bloodType_ = getDefaultInstance().getBloodType();
                onChanged();
                return this;
            }

            public Builder setBloodTypeBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000100;
                bloodType_ = value;
                onChanged();
                return this;
            }

            // optional string Sexual_orientation = 1510;
            private Object sexualOrientation_ = "";

            /**
             * Field 1510 in the builder, presence bit 0x200.
             */
            public boolean hasSexualOrientation() {
                return ((bitField0_ & 0x00000200) == 0x00000200);
            }

            public String getSexualOrientation() {
                Object ref = sexualOrientation_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    sexualOrientation_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getSexualOrientationBytes() {
                Object ref = sexualOrientation_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    sexualOrientation_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Builder setSexualOrientation(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000200;
                sexualOrientation_ = value;
                onChanged();
                return this;
            }

            public Builder clearSexualOrientation() {
                bitField0_ = (bitField0_ & ~0x00000200);
                sexualOrientation_ = getDefaultInstance().getSexualOrientation();
                onChanged();
                return this;
            }

            public Builder setSexualOrientationBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000200;
                sexualOrientation_ = value;
                onChanged();
                return this;
            }

            // optional uint64 locationLatestUpdatetime = 1511;
            private long locationLatestUpdatetime_;

            public boolean hasLocationLatestUpdatetime() {
                return ((bitField0_ & 0x00000400) == 0x00000400);
            }

            public long getLocationLatestUpdatetime() {
                return locationLatestUpdatetime_;
            }

            /**
             * Setting any value, 0 included, marks the field present, so it will be written even
             * though it equals the default.
             */
            public Builder setLocationLatestUpdatetime(long value) {
                bitField0_ |= 0x00000400;
                locationLatestUpdatetime_ = value;
                onChanged();
                return this;
            }

            public Builder clearLocationLatestUpdatetime() {
                bitField0_ = (bitField0_ & ~0x00000400);
                locationLatestUpdatetime_ = 0L;
                onChanged();
                return this;
            }

            // optional sint32 completionlevel = 1512 [default = -1];
            private int completionlevel_ = -1;

            public boolean hasCompletionlevel() {
                return ((bitField0_ & 0x00000800) == 0x00000800);
            }

            public int getCompletionlevel() {
                return completionlevel_;
            }

            /**
             * Setting -1 explicitly still sets the bit, so the field is written although its value
             * equals the default.
             */
            public Builder setCompletionlevel(int value) {
                bitField0_ |= 0x00000800;
                completionlevel_ = value;
                onChanged();
                return this;
            }

            /**
             * Clearing goes back to -1, the schema default, and not to 0; this matches clear and
             * initFields.
             */
            public Builder clearCompletionlevel() {
                bitField0_ = (bitField0_ & ~0x00000800);
                completionlevel_ = -1;
                onChanged();
                return this;
            }

            // optional uint64 noInterestPraise = 1513;
            private long noInterestPraise_;

            public boolean hasNoInterestPraise() {
                return ((bitField0_ & 0x00001000) == 0x00001000);
            }

            public long getNoInterestPraise() {
                return noInterestPraise_;
            }

            /**
             * Same unsigned-on-the-wire rule as uid: negative longs are written as large unsigned
             * values.
             */
            public Builder setNoInterestPraise(long value) {
                bitField0_ |= 0x00001000;
                noInterestPraise_ = value;
                onChanged();
                return this;
            }

            public Builder clearNoInterestPraise() {
                bitField0_ = (bitField0_ & ~0x00001000);
                noInterestPraise_ = 0L;
                onChanged();
                return this;
            }
        }
    }

    /**
     * Message descriptor for UserExt, filled in by the assigner in the static block below;
     * reflection in both classes depends on it.
     */
    private static Descriptors.Descriptor
            internal_static_weibo_UserExt_descriptor;
    /**
     * Links descriptor fields to the accessor method names listed in the static block. The order
     * of those names must follow the field order in the descriptor.
     */
    private static
    GeneratedMessage.FieldAccessorTable internal_static_weibo_UserExt_fieldAccessorTable;

    /**
     * File-level descriptor, null until the static block below has finished.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor
            descriptor;

    static {
        // Encoded schema descriptor, passed whole to the protobuf library, which decodes it. It is
        // split into several literals only to keep each piece short.
        String[] descriptorData = {
                "\n\rUserExt.proto\u0012\005weibo\"\232\002\n\007UserExt\022\f\n\003u" +
                        "id\030\335\013 \002(\004\022\021\n\010birthday\030\336\013 \001(\t\022\016\n\005email\030\337" +
                        "\013 \001(\t\022\021\n\010realname\030\340\013 \001(\t\022\013\n\002qq\030\341\013 \001(\t\022\f" +
                        "\n\003msn\030\342\013 \001(\t\022\021\n\010blogaddr\030\343\013 \001(\t\022\017\n\006single" +
                        "\030\344\013 \001(\t\022\023\n\nblood_type\030\345\013 \001(\t\022\033\n\022Sexual_" +
                        "orientation\030\346\013 \001(\t\022!\n\030locationLatestUpd" +
                        "atetime\030\347\013 \001(\004\022\034\n\017completionlevel\030\350\013 \001(\021" +
                        ":\002-1\022\031\n\020noInterestPraise\030\351\013 \001(\004B(\n\031cn.si" +
                        "na.api.data.protobufB\013UserExtWrap"
        };
        // Callback that the library runs once the file descriptor is built; it fills the static
        // slots read by getDescriptor and internalGetFieldAccessorTable.
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            com.google.protobuf.Descriptors.FileDescriptor root) {
                        descriptor = root;
                        // The schema holds a single message type, so index 0 is UserExt.
                        internal_static_weibo_UserExt_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        // Each name is the suffix of the accessor methods: "Uid" matches getUid,
                        // setUid, hasUid and clearUid. Renaming a method without updating this
                        // list breaks reflective access to that field.
                        internal_static_weibo_UserExt_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_weibo_UserExt_descriptor,
                                new String[]{"Uid", "Birthday", "Email", "Realname", "Qq", "Msn", "Blogaddr", "Single", "BloodType", "SexualOrientation", "LocationLatestUpdatetime", "Completionlevel", "NoInterestPraise",});
                        // Returning null tells the library there are no extensions to register for
                        // this file.
                        return null;
                    }
                };
        // Builds the file descriptor from the encoded data with an empty list of dependency files,
        // then calls the assigner above.
        com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[]{
                        }, assigner);
    }

}
