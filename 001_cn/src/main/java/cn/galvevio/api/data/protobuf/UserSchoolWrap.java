/*
 * Defines a protocol-buffer message for one user-school record, with a required 64-bit id and
 * optional schoolId, beginYear, department, uid, visible, departmentId and endYear fields, plus
 * its Builder, parser and descriptor wiring. Data enters the message in one of two ways. The
 * parsing constructor reads tagged fields off a CodedInputStream into private fields and a
 * presence bitmask. The Builder's setters flip the same bits, and its buildPartial copies the
 * values and bits into a new message. writeTo and getSerializedSize emit only fields whose
 * presence bit is set, then any retained unknown fields. The outer class's static initializer
 * builds the file descriptor from an embedded serialized form and fills the descriptor and
 * accessor-table statics that reflection relies on.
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

public final class UserSchoolWrap {
  /**
   * Holder class for the message types and descriptors; it is never instantiated.
   */
  private UserSchoolWrap() {}
  /**
   * Does nothing because this schema declares no extensions.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by the immutable message and its Builder, so callers can read fields
   * from either one. Each has* method reports presence; each get* method returns a zero or empty
   * default when the field is absent.
   */
  public interface UserSchoolOrBuilder extends
      MessageOrBuilder {

    // required uint64 id = 3200;
    boolean hasId();
    long getId();

    // optional uint32 schoolId = 3201;
    boolean hasSchoolId();
    int getSchoolId();

    // optional uint32 beginYear = 3202;
    boolean hasBeginYear();
    int getBeginYear();

    // optional string department = 3203;
    boolean hasDepartment();
    /**
     * Same value as getDepartmentBytes, decoded as UTF-8 text.
     */
    String getDepartment();
    ByteString
        getDepartmentBytes();

    // optional uint64 uid = 3204;
    boolean hasUid();
    long getUid();

    // optional uint32 visible = 3205;
    boolean hasVisible();
    int getVisible();

    // optional uint32 departmentId = 3206;
    boolean hasDepartmentId();
    int getDepartmentId();

    // optional uint32 endYear = 3207;
    boolean hasEndYear();
    int getEndYear();
  }
  /**
   * Immutable message instance. Every field keeps its value once construction finishes, and
   * presence lives in bitField0_ rather than in the values, so a field explicitly set to 0 still
   * counts as present.
   */
  public static final class UserSchool extends
      GeneratedMessage
      implements UserSchoolOrBuilder {

    // Use UserSchool.newBuilder() to construct.
    private UserSchool(GeneratedMessage.Builder<?> builder) {
      super(builder);
      // Takes over the builder's unknown fields so that fields this schema does not know survive a
      // build.
      this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only for the shared default instance. The static block fills its fields afterwards
     * through initFields.
     */
    private UserSchool(boolean noInit) {
      this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    /**
     * Singleton with no presence bits set. mergeFrom compares against it by identity to skip empty
     * merges.
     */
    private static final UserSchool defaultInstance;

    public static UserSchool getDefaultInstance() {
      return defaultInstance;
    }

    public UserSchool getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;

    public final UnknownFieldSet getUnknownFields() {
      return unknownFields;
    }

    /**
     * Parses one message from the stream until end of input or an end-group tag. Each known tag
     * sets its presence bit and stores the value; anything else goes into the unknown-field set.
     */
    private UserSchool(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      // Defaults are set first, so fields that never appear in the input read as 0 or "".
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at end of input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // parseUnknownField keeps unrecognized fields. It returns false on an end-group tag,
              // which also ends this message.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }

            // Tag equals field number shifted left three bits, OR the wire type. For id, 3200 << 3
            // | 0 (varint) gives 25600, and the other varint fields follow at steps of 8.
            case 25600: {
              bitField0_ |= 0x00000001;
              id_ = input.readUInt64();
              break;
            }
            case 25608: {
              bitField0_ |= 0x00000002;
              schoolId_ = input.readUInt32();
              break;
            }
            case 25616: {
              bitField0_ |= 0x00000004;
              beginYear_ = input.readUInt32();
              break;
            }
            // Tag 3203 << 3 | 2 gives 25626, the length-delimited wire type. The raw bytes are
            // kept, and UTF-8 decoding waits until getDepartment is called.
            case 25626: {
              bitField0_ |= 0x00000008;
              department_ = input.readBytes();
              break;
            }
            case 25632: {
              bitField0_ |= 0x00000010;
              uid_ = input.readUInt64();
              break;
            }
            case 25640: {
              bitField0_ |= 0x00000020;
              visible_ = input.readUInt32();
              break;
            }
            case 25648: {
              bitField0_ |= 0x00000040;
              departmentId_ = input.readUInt32();
              break;
            }
            case 25656: {
              bitField0_ |= 0x00000080;
              endYear_ = input.readUInt32();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partly filled message so that Builder.mergeFrom can keep the fields read
        // before the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Other I/O failures are rethrown as a protocol error carrying the same partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure, so unknown fields are always frozen into an immutable
        // set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return cn.galvevio.api.data.protobuf.UserSchoolWrap.internal_static_weibo_UserSchool_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return cn.galvevio.api.data.protobuf.UserSchoolWrap.internal_static_weibo_UserSchool_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool.class, cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool.Builder.class);
    }

    /**
     * parsePartialFrom does not check the required id. The AbstractParser parseFrom methods call
     * it and then reject any result that lacks id.
     */
    public static Parser<UserSchool> PARSER =
        new AbstractParser<UserSchool>() {
      public UserSchool parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new UserSchool(input, extensionRegistry);
      }
    };

    @Override
    public Parser<UserSchool> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bitmask: 0x01 id, 0x02 schoolId, 0x04 beginYear, 0x08 department, 0x10 uid, 0x20
     * visible, 0x40 departmentId, 0x80 endYear.
     */
    private int bitField0_;
    // required uint64 id = 3200;
    public static final int ID_FIELD_NUMBER = 3200;
    private long id_;
    public boolean hasId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public long getId() {
      return id_;
    }

    // optional uint32 schoolId = 3201;
    public static final int SCHOOLID_FIELD_NUMBER = 3201;
    private int schoolId_;
    public boolean hasSchoolId() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public int getSchoolId() {
      return schoolId_;
    }

    // optional uint32 beginYear = 3202;
    public static final int BEGINYEAR_FIELD_NUMBER = 3202;
    private int beginYear_;
    public boolean hasBeginYear() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getBeginYear() {
      return beginYear_;
    }

    // optional string department = 3203;
    public static final int DEPARTMENT_FIELD_NUMBER = 3203;
    /**
     * Holds either a String or a ByteString, whichever form was last produced. Each accessor
     * converts and caches on demand.
     */
    private Object department_;
    public boolean hasDepartment() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * Decodes the stored bytes and caches the String only if they are valid UTF-8. Invalid bytes
     * stay stored as they are, so writeTo reproduces them exactly, and each call decodes them
     * again.
     */
    public String getDepartment() {
      Object ref = department_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          department_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a cached String once and caches the resulting bytes for later size computation and
     * writing.
     */
    public ByteString
        getDepartmentBytes() {
      Object ref = department_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        department_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional uint64 uid = 3204;
    public static final int UID_FIELD_NUMBER = 3204;
    private long uid_;
    public boolean hasUid() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public long getUid() {
      return uid_;
    }

    // optional uint32 visible = 3205;
    public static final int VISIBLE_FIELD_NUMBER = 3205;
    private int visible_;
    public boolean hasVisible() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public int getVisible() {
      return visible_;
    }

    // optional uint32 departmentId = 3206;
    public static final int DEPARTMENTID_FIELD_NUMBER = 3206;
    private int departmentId_;
    public boolean hasDepartmentId() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public int getDepartmentId() {
      return departmentId_;
    }

    // optional uint32 endYear = 3207;
    public static final int ENDYEAR_FIELD_NUMBER = 3207;
    private int endYear_;
    public boolean hasEndYear() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public int getEndYear() {
      return endYear_;
    }

    /**
     * Resets every field to its zero or empty default. Presence bits are left alone.
     */
    private void initFields() {
      id_ = 0L;
      schoolId_ = 0;
      beginYear_ = 0;
      department_ = "";
      uid_ = 0L;
      visible_ = 0;
      departmentId_ = 0;
      endYear_ = 0;
    }
    /**
     * Cache for isInitialized: -1 means not yet computed, 0 means false, 1 means true. Caching is
     * safe because the message is immutable.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // id is the only required field, so a missing id is the only way for this check to fail.
      if (!hasId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes the set fields in ascending field-number order, followed by the unknown fields.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Fills memoizedSerializedSize before writing begins.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(3200, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt32(3201, schoolId_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt32(3202, beginYear_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        // Writes the bytes form, so a String value is encoded once and then cached.
        output.writeBytes(3203, getDepartmentBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeUInt64(3204, uid_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeUInt32(3205, visible_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeUInt32(3206, departmentId_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeUInt32(3207, endYear_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * Byte count of the encoded message, cached after the first call; -1 means not yet computed.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Each field costs its tag varint plus its value. For id = 5, the tag 25600 takes three
      // varint bytes (16384 ≤ 25600 < 2097152) and the value takes one, for 4 bytes in total.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeUInt64Size(3200, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeUInt32Size(3201, schoolId_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeUInt32Size(3202, beginYear_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeBytesSize(3203, getDepartmentBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeUInt64Size(3204, uid_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
          .computeUInt32Size(3205, visible_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream
          .computeUInt32Size(3206, departmentId_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream
          .computeUInt32Size(3207, endYear_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Java serialization is handed to the base class replacement object.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * The parseFrom overloads all delegate to PARSER and throw InvalidProtocolBufferException when
     * the input is malformed or lacks id.
     */
    public static UserSchool parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static UserSchool parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static UserSchool parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static UserSchool parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static UserSchool parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static UserSchool parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first, then exactly that many bytes. It returns null if the
     * stream is already at end of input.
     */
    public static UserSchool parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static UserSchool parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static UserSchool parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static UserSchool parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Builders start empty, with no presence bits set, so build() fails until setId is called.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the fields set in prototype, along with its unknown fields.
     */
    public static Builder newBuilder(cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Creates a builder tied to a parent builder, so that onChanged notifications propagate up to
     * that parent.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of UserSchool, with its own copies of the fields and the presence mask.
     * Each setter marks the field present and calls onChanged.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchoolOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return cn.galvevio.api.data.protobuf.UserSchoolWrap.internal_static_weibo_UserSchool_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return cn.galvevio.api.data.protobuf.UserSchoolWrap.internal_static_weibo_UserSchool_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool.class, cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool.Builder.class);
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Returns every field to its default and clears its bit, so has* methods report false
       * afterwards.
       */
      public Builder clear() {
        super.clear();
        id_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        schoolId_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        beginYear_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        department_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        uid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000010);
        visible_ = 0;
        bitField0_ = (bitField0_ & ~0x00000020);
        departmentId_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        endYear_ = 0;
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }

      /**
       * Copies through a snapshot message, so the clone shares no mutable state with this builder.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return cn.galvevio.api.data.protobuf.UserSchoolWrap.internal_static_weibo_UserSchool_descriptor;
      }

      public cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool getDefaultInstanceForType() {
        return cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool.getDefaultInstance();
      }

      /**
       * Throws UninitializedMessageException when id is unset. Use buildPartial to accept that
       * case.
       */
      public cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool build() {
        cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every value into a new message but carries over only the presence bits that are
       * set. An unset field therefore keeps its default value and still reports absent.
       */
      public cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool buildPartial() {
        cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool result = new cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.id_ = id_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.schoolId_ = schoolId_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.beginYear_ = beginYear_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.department_ = department_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.uid_ = uid_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.visible_ = visible_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.departmentId_ = departmentId_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.endYear_ = endYear_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * Other message types go through the base class's descriptor-driven merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool) {
          return mergeFrom((cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Fields present in other overwrite this builder's values, and absent ones leave it
       * unchanged. Merging the default instance is skipped because it has nothing set.
       */
      public Builder mergeFrom(cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool other) {
        if (other == cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasSchoolId()) {
          setSchoolId(other.getSchoolId());
        }
        if (other.hasBeginYear()) {
          setBeginYear(other.getBeginYear());
        }
        if (other.hasDepartment()) {
          bitField0_ |= 0x00000008;
          // Copies the stored object as it is, String or ByteString, with no decoding or encoding
          // step.
          department_ = other.department_;
          onChanged();
        }
        if (other.hasUid()) {
          setUid(other.getUid());
        }
        if (other.hasVisible()) {
          setVisible(other.getVisible());
        }
        if (other.hasDepartmentId()) {
          setDepartmentId(other.getDepartmentId());
        }
        if (other.hasEndYear()) {
          setEndYear(other.getEndYear());
        }
        // Unknown fields from other are added to this builder's set.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Not cached, because the builder can change between calls.
       */
      public final boolean isInitialized() {
        if (!hasId()) {
          
          return false;
        }
        return true;
      }

      /**
       * Parses from the stream and merges the result. On a parse error, the finally block still
       * merges the partial message before the exception propagates, so fields read before the
       * failure remain in the builder.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool parsedMessage = null;
        try {
          parsedMessage = cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (cn.galvevio.api.data.protobuf.UserSchoolWrap.UserSchool) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Same bit layout as UserSchool.bitField0_, listed at the message's field declarations.
       */
      private int bitField0_;

      // required uint64 id = 3200;
      private long id_ ;
      public boolean hasId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getId() {
        return id_;
      }
      public Builder setId(long value) {
        bitField0_ |= 0x00000001;
        id_ = value;
        // onChanged tells a parent builder, if any, that this builder has changed.
        onChanged();
        return this;
      }
      public Builder clearId() {
        bitField0_ = (bitField0_ & ~0x00000001);
        id_ = 0L;
        onChanged();
        return this;
      }

      // optional uint32 schoolId = 3201;
      private int schoolId_ ;
      public boolean hasSchoolId() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public int getSchoolId() {
        return schoolId_;
      }
      public Builder setSchoolId(int value) {
        bitField0_ |= 0x00000002;
        schoolId_ = value;
        onChanged();
        return this;
      }
      public Builder clearSchoolId() {
        bitField0_ = (bitField0_ & ~0x00000002);
        schoolId_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 beginYear = 3202;
      private int beginYear_ ;
      public boolean hasBeginYear() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public int getBeginYear() {
        return beginYear_;
      }
      public Builder setBeginYear(int value) {
        bitField0_ |= 0x00000004;
        beginYear_ = value;
        onChanged();
        return this;
      }
      public Builder clearBeginYear() {
        bitField0_ = (bitField0_ & ~0x00000004);
        beginYear_ = 0;
        onChanged();
        return this;
      }

      // optional string department = 3203;
      private Object department_ = "";
      public boolean hasDepartment() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * Unlike the message's version, this one caches the decoded String even when the bytes are
       * invalid UTF-8.
       */
      public String getDepartment() {
        Object ref = department_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          department_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getDepartmentBytes() {
        Object ref = department_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          department_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setDepartment(
          String value) {
        // A null argument throws NullPointerException; use clearDepartment to unset the field.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        department_ = value;
        onChanged();
        return this;
      }
      public Builder clearDepartment() {
        bitField0_ = (bitField0_ & ~0x00000008);
        // Resets to the default instance's value, which initFields sets to "".
        department_ = getDefaultInstance().getDepartment();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes with no UTF-8 check. Invalid bytes are written out as they are, and only
       * getDepartment decodes them.
       */
      public Builder setDepartmentBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        department_ = value;
        onChanged();
        return this;
      }

      // optional uint64 uid = 3204;
      private long uid_ ;
      public boolean hasUid() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public long getUid() {
        return uid_;
      }
      public Builder setUid(long value) {
        bitField0_ |= 0x00000010;
        uid_ = value;
        onChanged();
        return this;
      }
      public Builder clearUid() {
        bitField0_ = (bitField0_ & ~0x00000010);
        uid_ = 0L;
        onChanged();
        return this;
      }

      // optional uint32 visible = 3205;
      private int visible_ ;
      public boolean hasVisible() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public int getVisible() {
        return visible_;
      }
      public Builder setVisible(int value) {
        bitField0_ |= 0x00000020;
        visible_ = value;
        onChanged();
        return this;
      }
      public Builder clearVisible() {
        bitField0_ = (bitField0_ & ~0x00000020);
        visible_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 departmentId = 3206;
      private int departmentId_ ;
      public boolean hasDepartmentId() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public int getDepartmentId() {
        return departmentId_;
      }
      public Builder setDepartmentId(int value) {
        bitField0_ |= 0x00000040;
        departmentId_ = value;
        onChanged();
        return this;
      }
      public Builder clearDepartmentId() {
        bitField0_ = (bitField0_ & ~0x00000040);
        departmentId_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 endYear = 3207;
      private int endYear_ ;
      public boolean hasEndYear() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public int getEndYear() {
        return endYear_;
      }
      public Builder setEndYear(int value) {
        bitField0_ |= 0x00000080;
        endYear_ = value;
        onChanged();
        return this;
      }
      public Builder clearEndYear() {
        bitField0_ = (bitField0_ & ~0x00000080);
        endYear_ = 0;
        onChanged();
        return this;
      }
    }

    static {
      // Creates the default instance without a builder, then fills its zero defaults. This runs
      // once, when the class is initialized.
      defaultInstance = new UserSchool(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Descriptor statics stay null until the outer static initializer's assigner sets them.
   */
  private static Descriptors.Descriptor
    internal_static_weibo_UserSchool_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_weibo_UserSchool_fieldAccessorTable;

  /**
   * Returns the file descriptor built by the static initializer below.
   */
  public static Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor descriptor;
  static {
    // Serialized descriptor of the schema, split into pieces. It must stay consistent with the
    // tags and field order used above.
    String[] descriptorData = {
      "\n\020userschool.proto\022\005weibo\"\236\001\n\nUserSchool" +
      "\022\013\n\002id\030\200\031 \002(\004\022\021\n\010schoolId\030\201\031 \001(\r\022\022\n\tbegi" +
      "nYear\030\202\031 \001(\r\022\023\n\ndepartment\030\203\031 \001(\t\022\014\n\003uid" +
      "\030\204\031 \001(\004\022\020\n\007visible\030\205\031 \001(\r\022\025\n\014departmentI" +
      "d\030\206\031 \001(\r\022\020\n\007endYear\030\207\031 \001(\rB+\n\031cn.sina.ap" +
      "i.data.protobufB\016UserSchoolWrap"
    };
    // Callback run once the file descriptor is built. It publishes that descriptor and creates the
    // reflection accessor table.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_weibo_UserSchool_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The names are matched to the get/set/has methods by their camel-case suffix. They must
          // follow the descriptor's field order.
          internal_static_weibo_UserSchool_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_UserSchool_descriptor,
              new String[] { "Id", "SchoolId", "BeginYear", "Department", "Uid", "Visible", "DepartmentId", "EndYear", });
          // Returning null means no extension registry is needed.
          return null;
        }
      };
    // Builds the descriptor with no dependency files, because the schema imports none.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
