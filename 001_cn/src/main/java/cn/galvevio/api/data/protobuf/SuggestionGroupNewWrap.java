/*
 * Defines a message with two required strings and two required floats, together with its immutable
 * message class, its mutable builder and the descriptor that lets the protobuf runtime reflect
 * over it. The private stream constructor decodes bytes and is reached through PARSER and the
 * static parseFrom overloads; it records each field it reads in a presence bitmask and keeps
 * unrecognised fields aside. Builders gather values through setters or mergeFrom, and build copies
 * values and presence bits into a new message, throwing unless all four fields were set. writeTo
 * and getSerializedSize consult the same bitmask, so only fields marked present are emitted. The
 * static block at the end must run before any descriptor or reflection call, since getDescriptor
 * and the accessor table read the fields it assigns.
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

/**
 * Outer holder class whose private constructor prevents instances, so it serves only as a
 * namespace for the message types and the file descriptor.
 */
public final class SuggestionGroupNewWrap {
  private SuggestionGroupNewWrap() {}
  /**
   * Has an empty body, so calling it leaves the registry unchanged.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by the message and its builder, so code that only reads the four fields
   * can accept either one. Each string field offers both a decoded String and a raw ByteString
   * view. The has methods report presence, which a getter's default value alone cannot show.
   */
  public interface suggestionGroupNewOrBuilder extends
      // @@protoc_insertion_point(interface_extends:weibo.suggestionGroupNew)
      MessageOrBuilder {
    
    /**
     * <code>required string groupName = 1;</code>
     */
    boolean hasGroupName();
    /**
     * <code>required string groupName = 1;</code>
     */
    String getGroupName();
    /**
     * <code>required string groupName = 1;</code>
     */
    ByteString
        getGroupNameBytes();
    
    /**
     * <code>required string abilityTag = 2;</code>
     */
    boolean hasAbilityTag();
    /**
     * <code>required string abilityTag = 2;</code>
     */
    String getAbilityTag();
    /**
     * <code>required string abilityTag = 2;</code>
     */
    ByteString
        getAbilityTagBytes();
    
    /**
     * <code>required float weight = 3;</code>
     */
    boolean hasWeight();
    /**
     * <code>required float weight = 3;</code>
     */
    float getWeight();
    
    /**
     * <code>required float abilityTagWeight = 4;</code>
     */
    boolean hasAbilityTagWeight();
    /**
     * <code>required float abilityTagWeight = 4;</code>
     */
    float getAbilityTagWeight();
  }
  /**
   * Protobuf type {@code weibo.suggestionGroupNew}
   */
  public static final class suggestionGroupNew extends
      GeneratedMessage implements
      // @@protoc_insertion_point(message_implements:weibo.suggestionGroupNew)
      suggestionGroupNewOrBuilder {
    // Use suggestionGroupNew.newBuilder() to construct.
    private suggestionGroupNew(GeneratedMessage.Builder<?> builder) {
      super(builder);
      // Takes over the unknown fields collected by the builder, so writeTo writes them back out.
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the default instance in the static block. It leaves every field unset, so
     * initFields must be called afterwards to give the string fields their empty values.
     */
    private suggestionGroupNew(boolean noInit) {
      this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }
    
    /**
     * Shared instance with no field present; mergeFrom compares against it by identity and skips
     * merging it.
     */
    private static final suggestionGroupNew defaultInstance;
    public static suggestionGroupNew getDefaultInstance() {
      return defaultInstance;
    }
    
    public suggestionGroupNew getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Holds fields whose tags this type does not recognise, so a parse followed by
     * re-serialisation does not drop them.
     */
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads tags until the end of input (tag 0) or an end-group tag, filling fields directly and
     * setting one presence bit per field read. A field that appears twice is overwritten, so the
     * last occurrence wins.
     */
    private suggestionGroupNew(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Defaults must be in place first, so that fields absent from the input read as empty
      // strings and 0.
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left three bits, ORed with the wire type. For
          // example, 10 = (1 << 3) | 2 is field 1 as length-delimited bytes, and 29 = (3 << 3) | 5
          // is field 3 as a fixed 32-bit value.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Anything not matched below, including a known field number with an unexpected wire
            // type, is stored as an unknown field. parseUnknownField returns false on an end-group
            // tag, which ends this message.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              bitField0_ |= 0x00000001;
              // Kept as raw bytes; UTF-8 decoding waits until the first getGroupName call, so
              // invalid UTF-8 does not fail the parse.
              groupName_ = input.readBytes();
              break;
            }
            case 18: {
              bitField0_ |= 0x00000002;
              abilityTag_ = input.readBytes();
              break;
            }
            // Field 3 with wire type 5: four little-endian bytes read as a float.
            case 29: {
              bitField0_ |= 0x00000004;
              weight_ = input.readFloat();
              break;
            }
            // Tag 37 = (4 << 3) | 5, which is field 4 as a fixed 32-bit float.
            case 37: {
              bitField0_ |= 0x00000008;
              abilityTagWeight_ = input.readFloat();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partly filled message, so callers such as Builder.mergeFrom can keep the
        // fields read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Other I/O failures are rewrapped, so a parse failure reaches callers as
        // InvalidProtocolBufferException carrying the partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and failure alike, so a partial message still carries whatever unknown
        // fields were collected.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Set by the assigner in the static block at the bottom of the outer class; null until that
      // block runs.
      return internal_static_weibo_suggestionGroupNew_descriptor;
    }
    
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // The accessor table binds descriptor fields to this class's getters and its builder's
      // setters by name. ensureFieldAccessorsInitialized fills those bindings on first use, and
      // reflection-based access goes through them.
      return internal_static_weibo_suggestionGroupNew_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              suggestionGroupNew.class, suggestionGroupNew.Builder.class);
    }
    
    /**
     * The static parse methods delegate here. AbstractParser builds the byte, stream and delimited
     * variants on top of parsePartialFrom, and its parseFrom methods check required fields
     * afterwards.
     */
    public static Parser<suggestionGroupNew> PARSER =
        new AbstractParser<suggestionGroupNew>() {
      public suggestionGroupNew parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // Returns the message even if required fields are missing; only the checking parseFrom
        // paths reject it.
        return new suggestionGroupNew(input, extensionRegistry);
      }
    };
    
    @Override
    public Parser<suggestionGroupNew> getParserForType() {
      return PARSER;
    }
    
    /**
     * Presence bits: 0x1 groupName, 0x2 abilityTag, 0x4 weight, 0x8 abilityTagWeight. writeTo and
     * isInitialized treat a field's value as set only when its bit is set.
     */
    private int bitField0_;
    public static final int GROUPNAME_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString; the getters below switch it between the two forms and
     * cache the conversion.
     */
    private Object groupName_;
    /**
     * <code>required string groupName = 1;</code>
     */
    public boolean hasGroupName() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required string groupName = 1;</code>
     */
    public String getGroupName() {
      Object ref = groupName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        // The bytes are decoded on every call until they prove valid UTF-8. Invalid bytes are
        // decoded with replacement characters each time while the original bytes stay stored, so
        // getGroupNameBytes still returns them unchanged.
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          groupName_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string groupName = 1;</code>
     */
    public ByteString
        getGroupNameBytes() {
      Object ref = groupName_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        // Caching the encoded form means repeated serialisation does not encode the string again.
        groupName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    public static final int ABILITYTAG_FIELD_NUMBER = 2;
    /**
     * Uses the same String-or-ByteString scheme as groupName_.
     */
    private Object abilityTag_;
    /**
     * <code>required string abilityTag = 2;</code>
     */
    public boolean hasAbilityTag() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required string abilityTag = 2;</code>
     */
    public String getAbilityTag() {
      Object ref = abilityTag_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          abilityTag_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string abilityTag = 2;</code>
     */
    public ByteString
        getAbilityTagBytes() {
      Object ref = abilityTag_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        abilityTag_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    public static final int WEIGHT_FIELD_NUMBER = 3;
    /**
     * Holds 0 unless bit 0x4 was set by parsing or copied in by buildPartial.
     */
    private float weight_;
    /**
     * <code>required float weight = 3;</code>
     */
    public boolean hasWeight() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>required float weight = 3;</code>
     */
    public float getWeight() {
      // Returns 0 when unset; call hasWeight to tell that apart from an explicit 0.
      return weight_;
    }
    
    public static final int ABILITYTAGWEIGHT_FIELD_NUMBER = 4;
    private float abilityTagWeight_;
    /**
     * <code>required float abilityTagWeight = 4;</code>
     */
    public boolean hasAbilityTagWeight() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>required float abilityTagWeight = 4;</code>
     */
    public float getAbilityTagWeight() {
      // Returns 0 when unset; the value goes on the wire only when bit 0x8 is set.
      return abilityTagWeight_;
    }
    
    /**
     * Resets values but not presence bits. The parsing constructor and the default-instance setup
     * call it, both while bitField0_ is still 0.
     */
    private void initFields() {
      groupName_ = "";
      abilityTag_ = "";
      weight_ = 0F;
      abilityTagWeight_ = 0F;
    }
    /**
     * Cache for isInitialized: -1 not yet computed, 0 false, 1 true. The cache stays correct
     * because bitField0_ is not changed after construction.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // Every field is required, so the first missing one found stores 0 and ends the check.
      if (!hasGroupName()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasAbilityTag()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasWeight()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasAbilityTagWeight()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Called for its side effect of filling memoizedSerializedSize; the return value is not used
      // here.
      getSerializedSize();
      // Fields are written in field-number order and only when their presence bit is set, so an
      // unset field takes no bytes, not even for a default.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getGroupNameBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getAbilityTagBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeFloat(3, weight_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeFloat(4, abilityTagWeight_);
      }
      // Unknown fields go last, after every known one.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 means not yet computed. A built message's presence bits and values do not change, so one
     * computation serves every later call.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // A string field costs a tag byte, a length varint and its bytes; for example, a groupName
      // of "abc" adds 1 + 1 + 3 = 5.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getGroupNameBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBytesSize(2, getAbilityTagBytes());
      }
      // A float field costs one tag byte plus four value bytes, 5 in all, whatever the value.
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeFloatSize(3, weight_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeFloatSize(4, abilityTagWeight_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    /**
     * Delegates to GeneratedMessage, which substitutes a form holding the serialised bytes for
     * Java serialisation.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * These overloads differ only in their input source. Each delegates to PARSER, so each throws
     * if a required field is missing.
     */
    public static suggestionGroupNew parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static suggestionGroupNew parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static suggestionGroupNew parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static suggestionGroupNew parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static suggestionGroupNew parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static suggestionGroupNew parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first, then exactly that many bytes, so several messages can
     * share one stream. Returns null if the stream is already at its end.
     */
    public static suggestionGroupNew parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static suggestionGroupNew parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static suggestionGroupNew parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static suggestionGroupNew parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    /**
     * A fresh builder starts with every field unset and every value at its default.
     */
    public static suggestionGroupNew.Builder newBuilder() { return suggestionGroupNew.Builder.create(); }
    public suggestionGroupNew.Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies prototype into a fresh builder through mergeFrom, so only fields present in the
     * prototype carry over.
     */
    public static suggestionGroupNew.Builder newBuilder(suggestionGroupNew prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public suggestionGroupNew.Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Used by the runtime when this message sits inside a parent builder; the parent is told of
     * changes through onChanged.
     */
    @Override
    protected suggestionGroupNew.Builder newBuilderForType(
        BuilderParent parent) {
      suggestionGroupNew.Builder builder = new suggestionGroupNew.Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code weibo.suggestionGroupNew}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<suggestionGroupNew.Builder> implements
        // @@protoc_insertion_point(builder_implements:weibo.suggestionGroupNew)
        suggestionGroupNewOrBuilder {
      /**
       * Returns the same descriptor as the message, so the builder and the message report one
       * type.
       */
      public static final Descriptors.Descriptor
          getDescriptor() {
        return internal_static_weibo_suggestionGroupNew_descriptor;
      }
      
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return internal_static_weibo_suggestionGroupNew_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                suggestionGroupNew.class, suggestionGroupNew.Builder.class);
      }
      
      // Construct using cn.galvevio.api.data.protobuf.SuggestionGroupNewWrap.suggestionGroupNew.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          BuilderParent parent) {
        // The parent receives change notifications from onChanged while this builder is nested in
        // another.
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // The empty body leaves nothing to initialise eagerly.
        if (suggestionGroupNew.alwaysUseFieldBuilders) {
        }
      }
      private static suggestionGroupNew.Builder create() {
        return new suggestionGroupNew.Builder();
      }
      
      /**
       * Clears every value and presence bit so the builder can be reused; super.clear also
       * discards the unknown fields it holds.
       */
      public suggestionGroupNew.Builder clear() {
        super.clear();
        groupName_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        abilityTag_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        weight_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000004);
        abilityTagWeight_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      
      public suggestionGroupNew.Builder clone() {
        // Copies through buildPartial, so an incomplete builder can still be cloned without the
        // required-field check.
        return create().mergeFrom(buildPartial());
      }
      
      public Descriptors.Descriptor
          getDescriptorForType() {
        return internal_static_weibo_suggestionGroupNew_descriptor;
      }
      
      public suggestionGroupNew getDefaultInstanceForType() {
        return suggestionGroupNew.getDefaultInstance();
      }
      
      /**
       * Throws UninitializedMessageException naming the missing fields if any of the four is
       * unset; use buildPartial to accept an incomplete message.
       */
      public suggestionGroupNew build() {
        suggestionGroupNew result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      public suggestionGroupNew buildPartial() {
        // The message constructor takes the builder's unknown fields; the values are copied below.
        suggestionGroupNew result = new suggestionGroupNew(this);
        // Values are copied whether set or not, but presence bits are rebuilt one by one, so an
        // unset field reaches the result with its value and without its bit.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // String fields are copied as the same String or ByteString object. Both types are
        // immutable, so later setter calls on the builder do not affect the result.
        result.groupName_ = groupName_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.abilityTag_ = abilityTag_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.weight_ = weight_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.abilityTagWeight_ = abilityTagWeight_;
        result.bitField0_ = to_bitField0_;
        // Marks the builder clean, so the next change is reported to any parent builder again.
        onBuilt();
        return result;
      }
      
      public suggestionGroupNew.Builder mergeFrom(Message other) {
        // A message of another type is merged through the reflective path in the base class, field
        // by field using descriptors.
        if (other instanceof suggestionGroupNew) {
          return mergeFrom((suggestionGroupNew)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      public suggestionGroupNew.Builder mergeFrom(suggestionGroupNew other) {
        // The default instance has nothing set, so merging it would change nothing and is skipped.
        if (other == suggestionGroupNew.getDefaultInstance()) return this;
        if (other.hasGroupName()) {
          bitField0_ |= 0x00000001;
          // Copies the raw String or ByteString without decoding; whichever getter runs next does
          // any conversion.
          groupName_ = other.groupName_;
          onChanged();
        }
        if (other.hasAbilityTag()) {
          bitField0_ |= 0x00000002;
          abilityTag_ = other.abilityTag_;
          onChanged();
        }
        if (other.hasWeight()) {
          // Goes through the setter, which also sets bit 0x4 and calls onChanged.
          setWeight(other.getWeight());
        }
        if (other.hasAbilityTagWeight()) {
          setAbilityTagWeight(other.getAbilityTagWeight());
        }
        // Unknown fields from other are combined with those already held, while known fields that
        // other sets overwrite the builder's values.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Not cached, unlike the message's version, because builder fields keep changing.
       */
      public final boolean isInitialized() {
        if (!hasGroupName()) {
          
          return false;
        }
        if (!hasAbilityTag()) {
          
          return false;
        }
        if (!hasWeight()) {
          
          return false;
        }
        if (!hasAbilityTagWeight()) {
          
          return false;
        }
        return true;
      }
      
      public suggestionGroupNew.Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // Stays null only if the failure left no partial message to recover.
        suggestionGroupNew parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // Takes the partly parsed message so the finally block can merge the fields read before
          // the error, then rethrows.
          parsedMessage = (suggestionGroupNew) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            // Merging happens on both success and failure, so after a failure the builder keeps
            // whatever was read.
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * The builder's own presence bits, with the same layout as the message's: 0x1, 0x2, 0x4 and
       * 0x8 for fields 1 to 4.
       */
      private int bitField0_;
      
      /**
       * Starts as the empty string with its bit clear, matching a fresh message.
       */
      private Object groupName_ = "";
      /**
       * <code>required string groupName = 1;</code>
       */
      public boolean hasGroupName() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required string groupName = 1;</code>
       */
      public String getGroupName() {
        Object ref = groupName_;
        if (!(ref instanceof String)) {
          // Unlike the message's getter, this caches the decoded String even when the bytes are
          // not valid UTF-8. A later getGroupNameBytes call then encodes the replacement
          // characters rather than returning the original bytes.
          String s = ((ByteString) ref)
              .toStringUtf8();
          groupName_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>required string groupName = 1;</code>
       */
      public ByteString
          getGroupNameBytes() {
        Object ref = groupName_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          groupName_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>required string groupName = 1;</code>
       */
      public suggestionGroupNew.Builder setGroupName(
          String value) {
        // Null is rejected; call clearGroupName to unset the field.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        groupName_ = value;
        // onChanged notifies a parent builder, if there is one, that this builder's contents
        // changed.
        onChanged();
        return this;
      }
      /**
       * <code>required string groupName = 1;</code>
       */
      public suggestionGroupNew.Builder clearGroupName() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // Resets to the default instance's value, an empty string, and clears the bit, so build
        // fails until the field is set again.
        groupName_ = getDefaultInstance().getGroupName();
        onChanged();
        return this;
      }
      /**
       * <code>required string groupName = 1;</code>
       */
      public suggestionGroupNew.Builder setGroupNameBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        // Stores the bytes as given without checking UTF-8; getGroupName decodes them later.
        groupName_ = value;
        onChanged();
        return this;
      }
      
      private Object abilityTag_ = "";
      /**
       * <code>required string abilityTag = 2;</code>
       */
      public boolean hasAbilityTag() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>required string abilityTag = 2;</code>
       */
      public String getAbilityTag() {
        Object ref = abilityTag_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          abilityTag_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>required string abilityTag = 2;</code>
       */
      public ByteString
          getAbilityTagBytes() {
        Object ref = abilityTag_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          abilityTag_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>required string abilityTag = 2;</code>
       */
      public suggestionGroupNew.Builder setAbilityTag(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        abilityTag_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string abilityTag = 2;</code>
       */
      public suggestionGroupNew.Builder clearAbilityTag() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Like clearGroupName, this leaves an empty string and clears bit 0x2.
        abilityTag_ = getDefaultInstance().getAbilityTag();
        onChanged();
        return this;
      }
      /**
       * <code>required string abilityTag = 2;</code>
       */
      public suggestionGroupNew.Builder setAbilityTagBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        // Stores raw bytes unchecked, as setGroupNameBytes does for field 1.
        abilityTag_ = value;
        onChanged();
        return this;
      }
      
      private float weight_ ;
      /**
       * <code>required float weight = 3;</code>
       */
      public boolean hasWeight() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>required float weight = 3;</code>
       */
      public float getWeight() {
        return weight_;
      }
      /**
       * <code>required float weight = 3;</code>
       */
      public suggestionGroupNew.Builder setWeight(float value) {
        // Any float value, including NaN or 0, marks the field present, because presence depends
        // only on the bit and not on the value.
        bitField0_ |= 0x00000004;
        weight_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required float weight = 3;</code>
       */
      public suggestionGroupNew.Builder clearWeight() {
        bitField0_ = (bitField0_ & ~0x00000004);
        // Clears bit 0x4, so build throws until setWeight is called again.
        weight_ = 0F;
        onChanged();
        return this;
      }
      
      private float abilityTagWeight_ ;
      /**
       * <code>required float abilityTagWeight = 4;</code>
       */
      public boolean hasAbilityTagWeight() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>required float abilityTagWeight = 4;</code>
       */
      public float getAbilityTagWeight() {
        return abilityTagWeight_;
      }
      /**
       * <code>required float abilityTagWeight = 4;</code>
       */
      public suggestionGroupNew.Builder setAbilityTagWeight(float value) {
        // Sets bit 0x8; mergeFrom calls this for a present abilityTagWeight.
        bitField0_ |= 0x00000008;
        abilityTagWeight_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required float abilityTagWeight = 4;</code>
       */
      public suggestionGroupNew.Builder clearAbilityTagWeight() {
        bitField0_ = (bitField0_ & ~0x00000008);
        abilityTagWeight_ = 0F;
        onChanged();
        return this;
      }
      
      // @@protoc_insertion_point(builder_scope:weibo.suggestionGroupNew)
    }
    
    static {
      // Runs when the message class loads. The no-init constructor leaves bitField0_ at 0, so the
      // shared instance has every field unset and fails isInitialized.
      defaultInstance = new suggestionGroupNew(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:weibo.suggestionGroupNew)
  }
  
  /**
   * Both are filled in by the assigner in the static block below and stay null until it runs.
   */
  private static Descriptors.Descriptor
    internal_static_weibo_suggestionGroupNew_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_weibo_suggestionGroupNew_fieldAccessorTable;
  
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialised file descriptor that the runtime parses to rebuild field names, numbers and
    // types. These must agree with the tag values handled in the parsing constructor.
    String[] descriptorData = {
      "\n\030suggestionGroupNew.proto\022\005weibo\"e\n\022sug" +
      "gestionGroupNew\022\021\n\tgroupName\030\001 \002(\t\022\022\n\na" +
      "bilityTag\030\002 \002(\t\022\016\n\006weight\030\003 \002(\002\022\030\n\020abili" +
      "tyTagWeight\030\004 \002(\002B3\n\031cn.sina.api.data.pr" +
      "otobufB\026SuggestionGroupNewWrap"
    };
    // Callback run once the file descriptor is built; it publishes the descriptor and creates the
    // accessor table. Returning null means no extension registry is needed.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_weibo_suggestionGroupNew_descriptor =
            getDescriptor().getMessageTypes().get(0);
          internal_static_weibo_suggestionGroupNew_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_suggestionGroupNew_descriptor,
              new String[] { "GroupName", "AbilityTag", "Weight", "AbilityTagWeight", });
          return null;
        }
      };
    // Builds the descriptor with no dependency files, then calls the assigner.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
  }
  
  // @@protoc_insertion_point(outer_class_scope)
}
