/*
 * Defines two protobuf message types for a friend-operation record and a list of such records,
 * each with an immutable message class, a mutable Builder and a shared read interface. Bytes enter
 * through each class's PARSER, which runs a private constructor that reads tag by tag into fields
 * and presence bits. The other way, Builder setters record values and bits, and build() copies
 * them into a new immutable message and rejects it if any of the record's five required fields is
 * unset. The list type reads and writes its elements through the record type's PARSER and writeTo.
 * The static block at the end builds the file descriptor and field accessor tables that every
 * getDescriptor and internalGetFieldAccessorTable method reads.
 */
package cn.galvevio.dm.model;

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
 * Outer holder that only groups the two message types, their read interfaces and the shared
 * descriptor state.
 */
public final class DMFriendsOperasProto {
  /**
   * The private constructor keeps this holder from being instantiated; all of its members are
   * static.
   */
  private DMFriendsOperasProto() {}
  /**
   * No extensions are declared in this file, so the body is empty and the registry passed in is
   * left unchanged.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by DMFriendsOpera and its Builder, so code that only reads can take
   * either one. Each has method reports whether the field was set; each get method returns the
   * stored value, which is 0 when the field was never set.
   */
  public interface DMFriendsOperaOrBuilder extends
      MessageOrBuilder {

    // required int64 owneruid = 1;
    boolean hasOwneruid();
    long getOwneruid();

    // required int64 otheruid = 2;
    boolean hasOtheruid();
    long getOtheruid();

    // required int32 friendType = 3;
    boolean hasFriendType();
    int getFriendType();

    // required int32 operaType = 4;
    boolean hasOperaType();
    int getOperaType();

    // required int64 time = 5;
    boolean hasTime();
    long getTime();
  }
  /**
   * Immutable record of five required numeric fields. Presence is kept apart from the values in
   * bitField0_, one bit per field (owneruid 0x01, otheruid 0x02, friendType 0x04, operaType 0x08,
   * time 0x10), so an explicit 0 and an unset field differ only in that bit.
   */
  public static final class DMFriendsOpera extends
      GeneratedMessage
      implements DMFriendsOperaOrBuilder {
    // Use DMFriendsOpera.newBuilder() to construct.
    private DMFriendsOpera(GeneratedMessage.Builder<?> builder) {
      // Used by Builder.buildPartial, which fills the value fields and bitField0_ right after this
      // returns; the unknown fields come from the builder.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only to create the default instance: nothing is parsed and the unknown field set is
     * empty; the static block below then zeroes the values with initFields.
     */
    private DMFriendsOpera(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty instance with every presence bit clear, so it fails isInitialized;
     * Builder.mergeFrom compares against it by identity to skip merging.
     */
    private static final DMFriendsOpera defaultInstance;
    public static DMFriendsOpera getDefaultInstance() {
      return defaultInstance;
    }

    public DMFriendsOpera getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Fields read from the wire whose tags this type does not handle; writeTo and
     * getSerializedSize include them, so they survive a parse-and-write round trip.
     */
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor behind PARSER. It loops over tags until the input ends or an end-group
     * tag appears, storing each known field and its presence bit and passing every other tag to
     * the unknown field set.
     */
    private DMFriendsOpera(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Zeroing the values first makes any field absent from the input read as 0, with its
      // presence bit still clear.
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag packs the field number shifted left by three with the wire type in the low three
          // bits; readTag returns 0 when the input is exhausted, which the case below treats as
          // the end.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // parseUnknownField copies the field into unknownFields and returns false only for
              // an end-group tag, which closes this message.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 8 is field 1 (1 << 3 = 8) with wire type 0, a varint. If the field occurs twice,
            // the later value overwrites the earlier one and the bit simply stays set.
            case 8: {
              bitField0_ |= 0x00000001;
              owneruid_ = input.readInt64();
              break;
            }
            // Tag 16 is field 2 (2 << 3) as a varint int64.
            case 16: {
              bitField0_ |= 0x00000002;
              otheruid_ = input.readInt64();
              break;
            }
            // Tag 24 is field 3 (3 << 3) as a varint int32.
            case 24: {
              bitField0_ |= 0x00000004;
              friendType_ = input.readInt32();
              break;
            }
            // Tag 32 is field 4 (4 << 3) as a varint int32.
            case 32: {
              bitField0_ |= 0x00000008;
              operaType_ = input.readInt32();
              break;
            }
            // Tag 40 is field 5 (5 << 3) as a varint int64.
            case 40: {
              bitField0_ |= 0x00000010;
              time_ = input.readInt64();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaching the partly filled message lets Builder.mergeFrom recover the fields read
        // before the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Any other I/O failure is rethrown as the same protobuf exception type, so callers handle
        // a single exception type.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure, so even an unfinished message carries a built unknown
        // field set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Comes from the outer class's static block; the descriptor lists the fields this message
      // type declares.
      return cn.galvevio.dm.model.DMFriendsOperasProto.internal_static_model_DMFriendsOpera_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // The table maps each field name to its has and get methods for reflective access;
      // ensureFieldAccessorsInitialized looks up those methods on the message and builder classes
      // the first time it is needed.
      return cn.galvevio.dm.model.DMFriendsOperasProto.internal_static_model_DMFriendsOpera_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera.class, cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera.Builder.class);
    }

    /**
     * All parseFrom helpers below go through this parser. parsePartialFrom itself does not check
     * required fields; AbstractParser's parseFrom methods run that check afterwards and throw when
     * it fails.
     */
    public static Parser<DMFriendsOpera> PARSER =
        new AbstractParser<DMFriendsOpera>() {
      public DMFriendsOpera parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new DMFriendsOpera(input, extensionRegistry);
      }
    };

    @Override
    public Parser<DMFriendsOpera> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits for the five fields, set while parsing or copied from the builder in
     * buildPartial; zero in the default instance.
     */
    private int bitField0_;
    // required int64 owneruid = 1;
    public static final int OWNERUID_FIELD_NUMBER = 1;
    private long owneruid_;
    /**
     * True only when bit 0x01 is set, meaning field 1 was read from the input or set on the
     * builder.
     */
    public boolean hasOwneruid() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public long getOwneruid() {
      return owneruid_;
    }

    // required int64 otheruid = 2;
    public static final int OTHERUID_FIELD_NUMBER = 2;
    private long otheruid_;
    public boolean hasOtheruid() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getOtheruid() {
      return otheruid_;
    }

    // required int32 friendType = 3;
    public static final int FRIENDTYPE_FIELD_NUMBER = 3;
    private int friendType_;
    public boolean hasFriendType() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getFriendType() {
      return friendType_;
    }

    // required int32 operaType = 4;
    public static final int OPERATYPE_FIELD_NUMBER = 4;
    private int operaType_;
    public boolean hasOperaType() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getOperaType() {
      return operaType_;
    }

    // required int64 time = 5;
    public static final int TIME_FIELD_NUMBER = 5;
    private long time_;
    public boolean hasTime() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public long getTime() {
      return time_;
    }

    /**
     * Resets all five values to zero; presence bits are not touched here.
     */
    private void initFields() {
      owneruid_ = 0L;
      otheruid_ = 0L;
      friendType_ = 0;
      operaType_ = 0;
      time_ = 0L;
    }
    /**
     * Cache for isInitialized: -1 means not yet computed, 0 false, 1 true. It never goes stale
     * because the fields do not change after construction.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * A message passes only when all five required fields are present. Example: bytes holding only
     * tags 8 and 16 leave bitField0_ at 0x03, so hasFriendType fails, 0 is cached and false is
     * returned.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasOwneruid()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasOtheruid()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasFriendType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasOperaType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasTime()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes only the fields whose presence bit is set, in field-number order 1 to 5, then the
     * unknown fields. Calling getSerializedSize first fills the size cache before anything is
     * written.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      // Unset fields are skipped, so a message with only owneruid set reads back with the other
      // four still unset rather than as explicit zeros.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt64(1, owneruid_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt64(2, otheruid_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt32(3, friendType_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeInt32(4, operaType_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeInt64(5, time_);
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Sums the encoded size of each present field plus the unknown fields and caches the total.
     * Example: owneruid = 300 costs a 1-byte tag plus a 2-byte varint, 3 bytes; a negative
     * friendType costs 1 + 10 = 11 bytes, because an int32 varint is sign-extended to 64 bits.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeInt64Size(1, owneruid_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeInt64Size(2, otheruid_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeInt32Size(3, friendType_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeInt32Size(4, operaType_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeInt64Size(5, time_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Java serialization defers to the base class's replacement object instead of writing these
     * fields directly.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Parses a complete message and throws InvalidProtocolBufferException when the bytes are
     * malformed or any of the five required fields is missing.
     */
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can share
     * one stream; returns null when the stream is already at its end before the prefix.
     */
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    /**
     * Reads from the stream's current position to its end or limit, so a caller reading an
     * embedded message must set a limit first.
     */
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Starts an empty builder with every presence bit clear.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the fields the prototype has set, plus its unknown fields.
     */
    public static Builder newBuilder(cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Builder seeded from this message; changes to it never affect this message.
     */
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder nested in a parent builder; its onChanged calls tell the parent that its content
     * changed.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart with its own bitField0_ and copies of the five values; all values are
     * primitives, so built messages share no state with the builder.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return cn.galvevio.dm.model.DMFriendsOperasProto.internal_static_model_DMFriendsOpera_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return cn.galvevio.dm.model.DMFriendsOperasProto.internal_static_model_DMFriendsOpera_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera.class, cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera.Builder.class);
      }

      // Construct using cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera.newBuilder()
      private Builder() {
        // This message has no sub-message fields, so the hook below has nothing to create.
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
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
       * Resets every value to 0 and clears its bit, so all five fields read as unset again.
       */
      public Builder clear() {
        super.clear();
        owneruid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        otheruid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        friendType_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        operaType_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        time_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000010);
        return this;
      }

      /**
       * Goes through buildPartial so that cloning a builder with missing required fields does not
       * throw.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return cn.galvevio.dm.model.DMFriendsOperasProto.internal_static_model_DMFriendsOpera_descriptor;
      }

      public cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera getDefaultInstanceForType() {
        return cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera.getDefaultInstance();
      }

      /**
       * Throws an UninitializedMessageException when any required field is unset; buildPartial
       * skips that check.
       */
      public cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera build() {
        cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every value but carries over only the bits that are set. Example: after
       * setOwneruid(5) and setTime(7), from_bitField0_ is 0x11, the result gets 0x11, and
       * hasOtheruid on it is false while getOtheruid returns 0.
       */
      public cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera buildPartial() {
        cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera result = new cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.owneruid_ = owneruid_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.otheruid_ = otheruid_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.friendType_ = friendType_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.operaType_ = operaType_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.time_ = time_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * A DMFriendsOpera goes to the typed merge below; any other message is merged reflectively
       * field by field by the base class.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera) {
          return mergeFrom((cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Copies only the fields the other message has set, overwriting this builder's values for
       * those fields; fields unset in the other message keep their current values.
       */
      public Builder mergeFrom(cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera other) {
        // The default instance has nothing set, so merging it would change nothing.
        if (other == cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera.getDefaultInstance()) return this;
        if (other.hasOwneruid()) {
          setOwneruid(other.getOwneruid());
        }
        if (other.hasOtheruid()) {
          setOtheruid(other.getOtheruid());
        }
        if (other.hasFriendType()) {
          setFriendType(other.getFriendType());
        }
        if (other.hasOperaType()) {
          setOperaType(other.getOperaType());
        }
        if (other.hasTime()) {
          setTime(other.getTime());
        }
        // Unknown fields are merged as well, so they are carried into the next build.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same five-field check as the message, but recomputed on every call because the builder can
       * still change.
       */
      public final boolean isInitialized() {
        if (!hasOwneruid()) {

          return false;
        }
        if (!hasOtheruid()) {

          return false;
        }
        if (!hasFriendType()) {

          return false;
        }
        if (!hasOperaType()) {

          return false;
        }
        if (!hasTime()) {

          return false;
        }
        return true;
      }

      /**
       * Parses a whole message from the stream and merges it into this builder.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // On a parse error the fields read so far are still merged by the finally block before
          // the exception propagates.
          parsedMessage = (cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOpera) e.getUnfinishedMessage();
          throw e;
        } finally {
          // parsedMessage stays null only when no message object was produced, in which case
          // nothing is merged.
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      // required int64 owneruid = 1;
      private long owneruid_ ;
      public boolean hasOwneruid() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getOwneruid() {
        return owneruid_;
      }
      /**
       * Marks field 1 present even when value is 0, then notifies any parent builder through
       * onChanged.
       */
      public Builder setOwneruid(long value) {
        bitField0_ |= 0x00000001;
        owneruid_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears the bit and zeroes the value, so build() fails until owneruid is set again.
       */
      public Builder clearOwneruid() {
        bitField0_ = (bitField0_ & ~0x00000001);
        owneruid_ = 0L;
        onChanged();
        return this;
      }

      // required int64 otheruid = 2;
      private long otheruid_ ;
      public boolean hasOtheruid() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public long getOtheruid() {
        return otheruid_;
      }
      public Builder setOtheruid(long value) {
        bitField0_ |= 0x00000002;
        otheruid_ = value;
        onChanged();
        return this;
      }
      public Builder clearOtheruid() {
        bitField0_ = (bitField0_ & ~0x00000002);
        otheruid_ = 0L;
        onChanged();
        return this;
      }

      // required int32 friendType = 3;
      private int friendType_ ;
      public boolean hasFriendType() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public int getFriendType() {
        return friendType_;
      }
      /**
       * Any int is accepted; no range check is made on friendType.
       */
      public Builder setFriendType(int value) {
        bitField0_ |= 0x00000004;
        friendType_ = value;
        onChanged();
        return this;
      }
      public Builder clearFriendType() {
        bitField0_ = (bitField0_ & ~0x00000004);
        friendType_ = 0;
        onChanged();
        return this;
      }

      // required int32 operaType = 4;
      private int operaType_ ;
      public boolean hasOperaType() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public int getOperaType() {
        return operaType_;
      }
      /**
       * Any int is accepted; no range check is made on operaType.
       */
      public Builder setOperaType(int value) {
        bitField0_ |= 0x00000008;
        operaType_ = value;
        onChanged();
        return this;
      }
      public Builder clearOperaType() {
        bitField0_ = (bitField0_ & ~0x00000008);
        operaType_ = 0;
        onChanged();
        return this;
      }

      // required int64 time = 5;
      private long time_ ;
      public boolean hasTime() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public long getTime() {
        return time_;
      }
      /**
       * Sets the last of the five required fields; build() succeeds once all five bits are set.
       */
      public Builder setTime(long value) {
        bitField0_ |= 0x00000010;
        time_ = value;
        onChanged();
        return this;
      }
      public Builder clearTime() {
        bitField0_ = (bitField0_ & ~0x00000010);
        time_ = 0L;
        onChanged();
        return this;
      }
    }

    static {
      // Created in the static initializer through the no-parse constructor and then zeroed by
      // initFields; its bitField0_ stays 0.
      defaultInstance = new DMFriendsOpera(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read-only view shared by DMFriendsOperaList and its Builder for the repeated operas field, by
   * index or as a whole list.
   */
  public interface DMFriendsOperaListOrBuilder extends
      MessageOrBuilder {

    // repeated .model.DMFriendsOpera operas = 1;
    List<DMFriendsOpera>
        getOperasList();
    DMFriendsOpera getOperas(int index);
    int getOperasCount();
    List<? extends DMFriendsOperaOrBuilder>
        getOperasOrBuilderList();
    DMFriendsOperaOrBuilder getOperasOrBuilder(
        int index);
  }
  /**
   * Immutable list of DMFriendsOpera records stored as repeated field 1; element order is kept
   * from parsing or building through to writing.
   */
  public static final class DMFriendsOperaList extends
      GeneratedMessage
      implements DMFriendsOperaListOrBuilder {
    // Use DMFriendsOperaList.newBuilder() to construct.
    private DMFriendsOperaList(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the default instance, whose operas list is the empty list set by initFields.
     */
    private DMFriendsOperaList(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    private static final DMFriendsOperaList defaultInstance;
    public static DMFriendsOperaList getDefaultInstance() {
      return defaultInstance;
    }

    public DMFriendsOperaList getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor: every occurrence of field 1 is appended as one element, and all other
     * tags go to the unknown field set.
     */
    private DMFriendsOperaList(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      // Bit 0x01 records that operas_ was replaced by this message's own ArrayList during parsing.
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
            // Tag 10 is field 1 (1 << 3) with wire type 2, length-delimited. readMessage reads the
            // length and hands those bytes to DMFriendsOpera.PARSER, which does not check the
            // element's required fields; isInitialized does that later.
            case 10: {
              // The first element swaps the shared empty list for a fresh ArrayList; later
              // elements reuse it.
              if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                operas_ = new ArrayList<DMFriendsOpera>();
                mutable_bitField0_ |= 0x00000001;
              }
              operas_.add(input.readMessage(DMFriendsOpera.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Only a list created here is wrapped unmodifiable; with no elements operas_ is still the
        // empty list from initFields.
        if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
          operas_ = Collections.unmodifiableList(operas_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return cn.galvevio.dm.model.DMFriendsOperasProto.internal_static_model_DMFriendsOperaList_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return cn.galvevio.dm.model.DMFriendsOperasProto.internal_static_model_DMFriendsOperaList_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList.class, cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList.Builder.class);
    }

    /**
     * Entry point for every parseFrom helper of the list type.
     */
    public static Parser<DMFriendsOperaList> PARSER =
        new AbstractParser<DMFriendsOperaList>() {
      public DMFriendsOperaList parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new DMFriendsOperaList(input, extensionRegistry);
      }
    };

    @Override
    public Parser<DMFriendsOperaList> getParserForType() {
      return PARSER;
    }

    // repeated .model.DMFriendsOpera operas = 1;
    public static final int OPERAS_FIELD_NUMBER = 1;
    /**
     * Never null: the empty list by default, an unmodifiable list after parsing, or the list
     * handed over by the builder.
     */
    private List<DMFriendsOpera> operas_;
    /**
     * Returns the stored list without copying it.
     */
    public List<DMFriendsOpera> getOperasList() {
      return operas_;
    }
    public List<? extends DMFriendsOperaOrBuilder>
        getOperasOrBuilderList() {
      return operas_;
    }
    /**
     * 0 for the default instance and for input with no tag 10.
     */
    public int getOperasCount() {
      return operas_.size();
    }
    /**
     * An index outside 0..count-1 throws IndexOutOfBoundsException from the list.
     */
    public DMFriendsOpera getOperas(int index) {
      return operas_.get(index);
    }
    public DMFriendsOperaOrBuilder getOperasOrBuilder(
        int index) {
      return operas_.get(index);
    }

    private void initFields() {
      operas_ = Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * The list has no required field of its own; it passes only when every element has all five
     * required fields, so an empty list always passes. Example: two elements where the second
     * lacks time gives false, cached as 0.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      for (int i = 0; i < getOperasCount(); i++) {
        if (!getOperas(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes each element as field 1, length-prefixed, in list order, then the unknown fields;
     * getSerializedSize runs first so every element's size is cached before its length prefix is
     * written.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      for (int i = 0; i < operas_.size(); i++) {
        output.writeMessage(1, operas_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Each element costs a 1-byte tag, a varint length and its own size. Example: an element of 20
     * bytes adds 1 + 1 + 20 = 22, so two such elements make 44 plus any unknown fields.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      for (int i = 0; i < operas_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(1, operas_.get(i));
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
     * Like the record's parseFrom, this throws when the bytes are malformed or any element lacks a
     * required field.
     */
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads one length-prefixed list from a stream holding several; returns null at the end of the
     * stream.
     */
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Starts a builder whose list is the shared empty list and whose ownership bit is clear.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Keeps the elements in one of two modes: a plain list in operas_, or a RepeatedFieldBuilder
     * in operasBuilder_ once nested element builders are requested. Each accessor checks
     * operasBuilder_ to pick the mode.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaListOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return cn.galvevio.dm.model.DMFriendsOperasProto.internal_static_model_DMFriendsOperaList_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return cn.galvevio.dm.model.DMFriendsOperasProto.internal_static_model_DMFriendsOperaList_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList.class, cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList.Builder.class);
      }

      // Construct using cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When alwaysUseFieldBuilders is set, field-builder mode starts at once instead of on first
       * use.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
          getOperasFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * In list mode the shared empty list returns and ownership is dropped; in field-builder mode
       * the field builder empties itself.
       */
      public Builder clear() {
        super.clear();
        if (operasBuilder_ == null) {
          operas_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          operasBuilder_.clear();
        }
        return this;
      }

      /**
       * Uses buildPartial, so elements with missing required fields do not throw during the copy.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return cn.galvevio.dm.model.DMFriendsOperasProto.internal_static_model_DMFriendsOperaList_descriptor;
      }

      public cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList getDefaultInstanceForType() {
        return cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList.getDefaultInstance();
      }

      /**
       * Throws when any element lacks a required field, as checked by isInitialized on the built
       * list.
       */
      public cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList build() {
        cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * In list mode the built message receives this builder's list itself, not a copy.
       */
      public cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList buildPartial() {
        cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList result = new cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList(this);
        int from_bitField0_ = bitField0_;
        if (operasBuilder_ == null) {
          // The list is wrapped unmodifiable and ownership is dropped, so the message and builder
          // share it and the next builder change copies it first through ensureOperasIsMutable;
          // the message's list never changes afterwards.
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            operas_ = Collections.unmodifiableList(operas_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.operas_ = operas_;
        } else {
          // In field-builder mode each element builder is built into the message's list.
          result.operas_ = operasBuilder_.build();
        }
        onBuilt();
        return result;
      }

      /**
       * A DMFriendsOperaList goes to the typed merge; any other message is merged reflectively by
       * the base class.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList) {
          return mergeFrom((cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Appends the other list's elements after this builder's elements, then merges unknown
       * fields.
       */
      public Builder mergeFrom(cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList other) {
        if (other == cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList.getDefaultInstance()) return this;
        if (operasBuilder_ == null) {
          if (!other.operas_.isEmpty()) {
            // With nothing held yet, the other message's list is adopted as is; clearing ownership
            // makes a later add copy it instead of changing that message's list.
            if (operas_.isEmpty()) {
              operas_ = other.operas_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              // Otherwise the list is made private first, then the other elements are appended in
              // their order.
              ensureOperasIsMutable();
              operas_.addAll(other.operas_);
            }
            onChanged();
          }
        } else {
          if (!other.operas_.isEmpty()) {
            // An empty field builder is discarded and the other message's list is adopted as in
            // list mode.
            if (operasBuilder_.isEmpty()) {
              operasBuilder_.dispose();
              operasBuilder_ = null;
              operas_ = other.operas_;
              bitField0_ = (bitField0_ & ~0x00000001);
              // Field-builder mode is set up again at once only when alwaysUseFieldBuilders is
              // set; otherwise the builder stays in list mode.
              operasBuilder_ = 
                GeneratedMessage.alwaysUseFieldBuilders ?
                   getOperasFieldBuilder() : null;
            } else {
              operasBuilder_.addAllMessages(other.operas_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Checks every element for its five required fields each time, since the builder's elements
       * can still change.
       */
      public final boolean isInitialized() {
        for (int i = 0; i < getOperasCount(); i++) {
          if (!getOperas(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses a whole list from the stream and appends its elements to this builder.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // On a parse error the elements read so far are still appended by the finally block
          // before the exception propagates.
          parsedMessage = (cn.galvevio.dm.model.DMFriendsOperasProto.DMFriendsOperaList) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bit 0x01 means operas_ is this builder's own ArrayList and may be changed in place; it
       * says nothing about field presence.
       */
      private int bitField0_;

      // repeated .model.DMFriendsOpera operas = 1;
      private List<DMFriendsOpera> operas_ =
        Collections.emptyList();
      /**
       * Copy on write: a list shared with a built message, an adopted list or the empty list is
       * copied into a new ArrayList before the first change.
       */
      private void ensureOperasIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          operas_ = new ArrayList<DMFriendsOpera>(operas_);
          bitField0_ |= 0x00000001;
         }
      }

      /**
       * Null until a nested element builder is needed; once created, operas_ is dropped and every
       * element operation goes through it.
       */
      private RepeatedFieldBuilder<
          DMFriendsOpera, DMFriendsOpera.Builder, DMFriendsOperaOrBuilder> operasBuilder_;

      /**
       * In list mode this is an unmodifiable view of the current list, so callers cannot change
       * the builder through it.
       */
      public List<DMFriendsOpera> getOperasList() {
        if (operasBuilder_ == null) {
          return Collections.unmodifiableList(operas_);
        } else {
          return operasBuilder_.getMessageList();
        }
      }
      public int getOperasCount() {
        if (operasBuilder_ == null) {
          return operas_.size();
        } else {
          return operasBuilder_.getCount();
        }
      }
      public DMFriendsOpera getOperas(int index) {
        if (operasBuilder_ == null) {
          return operas_.get(index);
        } else {
          return operasBuilder_.getMessage(index);
        }
      }
      /**
       * Replaces the element at index, which must lie in 0..count-1; a null value throws
       * NullPointerException in list mode.
       */
      public Builder setOperas(
          int index, DMFriendsOpera value) {
        if (operasBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureOperasIsMutable();
          operas_.set(index, value);
          onChanged();
        } else {
          operasBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * builderForValue.build() throws when that builder lacks a required field; the element is
       * copied at the call, so later changes to builderForValue are not seen.
       */
      public Builder setOperas(
          int index, DMFriendsOpera.Builder builderForValue) {
        if (operasBuilder_ == null) {
          ensureOperasIsMutable();
          operas_.set(index, builderForValue.build());
          onChanged();
        } else {
          operasBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends at the end; a null value throws NullPointerException in list mode.
       */
      public Builder addOperas(DMFriendsOpera value) {
        if (operasBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureOperasIsMutable();
          operas_.add(value);
          onChanged();
        } else {
          operasBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * The index may range over 0..count; count appends at the end and anything larger throws.
       */
      public Builder addOperas(
          int index, DMFriendsOpera value) {
        if (operasBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureOperasIsMutable();
          operas_.add(index, value);
          onChanged();
        } else {
          operasBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * Builds the element at call time, so it fails when the element builder lacks a required
       * field.
       */
      public Builder addOperas(
          DMFriendsOpera.Builder builderForValue) {
        if (operasBuilder_ == null) {
          ensureOperasIsMutable();
          operas_.add(builderForValue.build());
          onChanged();
        } else {
          operasBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addOperas(
          int index, DMFriendsOpera.Builder builderForValue) {
        if (operasBuilder_ == null) {
          ensureOperasIsMutable();
          operas_.add(index, builderForValue.build());
          onChanged();
        } else {
          operasBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends the values in iteration order after making the list private.
       */
      public Builder addAllOperas(
          Iterable<? extends DMFriendsOpera> values) {
        if (operasBuilder_ == null) {
          ensureOperasIsMutable();
          super.addAll(values, operas_);
          onChanged();
        } else {
          operasBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * The shared empty list returns and ownership is dropped, so the next add allocates a new
       * list.
       */
      public Builder clearOperas() {
        if (operasBuilder_ == null) {
          operas_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          operasBuilder_.clear();
        }
        return this;
      }
      /**
       * Later elements shift down by one; an index outside 0..count-1 throws.
       */
      public Builder removeOperas(int index) {
        if (operasBuilder_ == null) {
          ensureOperasIsMutable();
          operas_.remove(index);
          onChanged();
        } else {
          operasBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Switches the builder to field-builder mode and returns a live builder for the element;
       * edits to it show up in the next build.
       */
      public DMFriendsOpera.Builder getOperasBuilder(
          int index) {
        return getOperasFieldBuilder().getBuilder(index);
      }
      /**
       * In list mode this returns the stored element itself; in field-builder mode it returns the
       * element's builder if one exists, otherwise the message.
       */
      public DMFriendsOperaOrBuilder getOperasOrBuilder(
          int index) {
        if (operasBuilder_ == null) {
          return operas_.get(index);  } else {
          return operasBuilder_.getMessageOrBuilder(index);
        }
      }
      public List<? extends DMFriendsOperaOrBuilder>
           getOperasOrBuilderList() {
        if (operasBuilder_ != null) {
          return operasBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(operas_);
        }
      }
      /**
       * Appends an empty element builder; its five required fields are unset, so build() on this
       * list fails until they are filled in.
       */
      public DMFriendsOpera.Builder addOperasBuilder() {
        return getOperasFieldBuilder().addBuilder(
            DMFriendsOpera.getDefaultInstance());
      }
      /**
       * Inserts an empty element builder at index, shifting later elements up by one.
       */
      public DMFriendsOpera.Builder addOperasBuilder(
          int index) {
        return getOperasFieldBuilder().addBuilder(
            index, DMFriendsOpera.getDefaultInstance());
      }
      public List<DMFriendsOpera.Builder>
           getOperasBuilderList() {
        return getOperasFieldBuilder().getBuilderList();
      }
      /**
       * Creates the field builder on first use, passing the current list, whether this builder
       * owns it, the parent for change notices and the clean state.
       */
      private RepeatedFieldBuilder<
          DMFriendsOpera, DMFriendsOpera.Builder, DMFriendsOperaOrBuilder>
          getOperasFieldBuilder() {
        if (operasBuilder_ == null) {
          operasBuilder_ = new RepeatedFieldBuilder<
              DMFriendsOpera, DMFriendsOpera.Builder, DMFriendsOperaOrBuilder>(
                  operas_,
                  ((bitField0_ & 0x00000001) == 0x00000001),
                  getParentForChildren(),
                  isClean());
          // The field builder now holds the elements, so operas_ is dropped and every accessor
          // routes through operasBuilder_.
          operas_ = null;
        }
        return operasBuilder_;
      }
    }

    static {
      // Empty default list, created in the static initializer through the no-parse constructor.
      defaultInstance = new DMFriendsOperaList(true);
      defaultInstance.initFields();
    }
  }

  /**
   * The four fields below are filled by the assigner in the static block; the message classes read
   * them for their descriptors and accessor tables.
   */
  private static Descriptors.Descriptor
    internal_static_model_DMFriendsOpera_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_model_DMFriendsOpera_fieldAccessorTable;
  private static Descriptors.Descriptor
    internal_static_model_DMFriendsOperaList_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_model_DMFriendsOperaList_fieldAccessorTable;

  /**
   * Describes this file's two message types; set when the static block below runs.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized description of this file's package, message types and options, parsed by
    // internalBuildGeneratedFileFrom below.
    String[] descriptorData = {
      "\n\025DMFriendsOperas.proto\022\005model\"i\n\016DMFrie" +
      "ndsOpera\022\020\n\010owneruid\030\001 \002(\003\022\020\n\010otheruid\030\002" +
      " \002(\003\022\022\n\nfriendType\030\003 \002(\005\022\021\n\toperaType\030\004 " +
      "\002(\005\022\014\n\004time\030\005 \002(\003\";\n\022DMFriendsOperaList\022" +
      "%\n\006operas\030\001 \003(\0132\025.model.DMFriendsOperaB(" +
      "\n\020cn.sina.dm.modelB\024DMFriendsOperasProto"
    };
    // Callback run once the file descriptor is built; it stores the descriptor and derives each
    // message type's descriptor and accessor table from it.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          // Message types are taken by position: index 0 serves DMFriendsOpera and index 1 serves
          // DMFriendsOperaList, so this order must match the order in descriptorData.
          internal_static_model_DMFriendsOpera_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The capitalized names are field-name stems from which the accessor table finds methods
          // such as getOwneruid and hasOwneruid; each name must match a declared field and a
          // method on these classes.
          internal_static_model_DMFriendsOpera_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_model_DMFriendsOpera_descriptor,
              new String[] { "Owneruid", "Otheruid", "FriendType", "OperaType", "Time", });
          internal_static_model_DMFriendsOperaList_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_model_DMFriendsOperaList_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_model_DMFriendsOperaList_descriptor,
              new String[] { "Operas", });
          // Returning null means there is no extension registry to fill for this file.
          return null;
        }
      };
    // Builds the descriptor from descriptorData with no dependent files (the empty array) and then
    // calls the assigner.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
