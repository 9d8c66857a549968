/*
 * Defines a protocol buffer message that holds a repeated list of entries. Each entry carries a
 * required unsigned 64-bit id and optional mid and uid values. Bytes come in through each type's
 * static PARSER, whose private stream constructor reads tags in a loop and keeps any fields it
 * does not recognise. Bytes go out through writeTo, after getSerializedSize has cached the length.
 * Builders collect values with has-bits in bitField0_, and buildPartial copies them into a new
 * message that is not changed afterwards. Reflection for both types reads static descriptor fields
 * that the outer class's static initializer fills in when the class loads.
 */
package cn.galvevio.api.data.protobuf;

import com.google.protobuf.AbstractParser;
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

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holder with no instances: it only nests the message types and keeps the file-level descriptor
 * state they share.
 */
public final class AttitudeMetaVectorWrapper {
  private AttitudeMetaVectorWrapper() {}
  /**
   * No extensions are declared for these messages, so there is nothing to add to the registry.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by the list message and its builder, so code can read the entries from
   * either without knowing which one it holds.
   */
  public interface AttitudeMetaVectorOrBuilder extends
      MessageOrBuilder {

    // repeated .weibo.AttitudeMetaVector.AttitudeMeta vector = 2003;
    List<AttitudeMetaVector.AttitudeMeta> 
        getVectorList();
    AttitudeMetaVector.AttitudeMeta getVector(int index);
    int getVectorCount();
    List<? extends AttitudeMetaVector.AttitudeMetaOrBuilder> 
        getVectorOrBuilderList();
    AttitudeMetaVector.AttitudeMetaOrBuilder getVectorOrBuilder(
        int index);
  }
  /**
   * List message whose only known field is the repeated entry list under field number 2003; any
   * other fields read from the wire are kept in unknownFields and written back out unchanged.
   */
  public static final class AttitudeMetaVector extends
      GeneratedMessage
      implements AttitudeMetaVectorOrBuilder {
    // Use AttitudeMetaVector.newBuilder() to construct.
    private AttitudeMetaVector(GeneratedMessage.Builder<?> builder) {
      super(builder);
      // Takes over the builder's unknown fields; the entry list itself is assigned afterwards by
      // Builder.buildPartial.
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block at the end of this class to make the default instance, which
     * has no unknown fields.
     */
    private AttitudeMetaVector(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty message returned as the default; Builder.mergeFrom compares against it by
     * identity to skip merging it.
     */
    private static final AttitudeMetaVector defaultInstance;
    public static AttitudeMetaVector getDefaultInstance() {
      return defaultInstance;
    }

    public AttitudeMetaVector getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @java.lang.Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads one message from the stream. The loop ends at tag 0, which readTag returns at end of
     * input, or when parseUnknownField reports an end-group tag.
     */
    private AttitudeMetaVector(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Sets vector_ to the empty list first, so a message with no 2003 entries still has a
      // non-null list.
      initFields();
      // Local flag whose bit 0x1 means vector_ has been replaced by a fresh ArrayList during this
      // parse; it decides when to create the list and whether to freeze it in the finally block.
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
            // Any tag not matched below, including field numbers this code does not know, is
            // stored in unknownFields so it survives re-serialisation; placing this label before
            // the case does not affect how Java matches the switch.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 16026 is field 2003 shifted left by three bits (16024) plus wire type 2, which
            // marks a length-delimited nested message.
            case 16026: {
              // On the first entry seen, the shared empty list is swapped for a private ArrayList;
              // later entries are appended in wire order.
              if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                vector_ = new ArrayList<AttitudeMetaVector.AttitudeMeta>();
                mutable_bitField0_ |= 0x00000001;
              }
              // Nested entries are parsed partially, so an entry that lacks its required id is
              // accepted here; the check happens later in isInitialized.
              vector_.add(input.readMessage(AttitudeMetaVector.AttitudeMeta.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // On a malformed stream the exception carries this partly filled message, which
        // Builder.mergeFrom uses to keep what was read.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Other I/O failures are converted so callers see a single exception type, which again
        // carries the partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike: the parsed list is wrapped as unmodifiable, so the
        // message cannot be changed through getVectorList.
        if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
          vector_ = java.util.Collections.unmodifiableList(vector_);
        }
        // Unknown fields collected so far are frozen into the message even when parsing stopped
        // early.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Reads the static descriptor that the outer class's initializer assigns.
      return AttitudeMetaVectorWrapper.internal_static_weibo_AttitudeMetaVector_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Reflection table mapping the field name Vector to this class's and the builder's accessor
      // methods; the methods are resolved on first use.
      return AttitudeMetaVectorWrapper.internal_static_weibo_AttitudeMetaVector_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              AttitudeMetaVectorWrapper.AttitudeMetaVector.class, AttitudeMetaVectorWrapper.AttitudeMetaVector.Builder.class);
    }

    /**
     * Entry point for every static parse method. parsePartialFrom builds a message without
     * checking required fields, while AbstractParser's parseFrom variants reject a result whose
     * isInitialized is false.
     */
    public static Parser<AttitudeMetaVector> PARSER =
        new AbstractParser<AttitudeMetaVector>() {
      public AttitudeMetaVector parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new AttitudeMetaVector(input, extensionRegistry);
      }
    };

    @java.lang.Override
    public Parser<AttitudeMetaVector> getParserForType() {
      return PARSER;
    }

    public interface AttitudeMetaOrBuilder extends
        MessageOrBuilder {

      // required uint64 id = 1901;
      boolean hasId();
      /**
       * uint64 values are held in a Java long, so values above Long.MAX_VALUE come back negative
       * and callers must treat them as unsigned.
       */
      long getId();

      // optional uint64 mid = 1902;
      boolean hasMid();
      long getMid();

      // optional uint64 uid = 1903;
      boolean hasUid();
      long getUid();
    }
    /**
     * One entry: three unsigned 64-bit numbers whose presence is tracked separately from their
     * value, so a field set to 0 is distinct from one never set.
     */
    public static final class AttitudeMeta extends
        GeneratedMessage
        implements AttitudeMetaOrBuilder {
      // Use AttitudeMeta.newBuilder() to construct.
      private AttitudeMeta(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
      }
      /**
       * Used only by the static block at the end of this class to make the default entry.
       */
      private AttitudeMeta(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

      private static final AttitudeMeta defaultInstance;
      public static AttitudeMeta getDefaultInstance() {
        return defaultInstance;
      }

      public AttitudeMeta getDefaultInstanceForType() {
        return defaultInstance;
      }

      private final UnknownFieldSet unknownFields;
      @java.lang.Override
      public final UnknownFieldSet
          getUnknownFields() {
        return this.unknownFields;
      }
      /**
       * Reads id, mid and uid as varints; when a field appears more than once on the wire, the
       * last value read wins.
       */
      private AttitudeMeta(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // Gives every field 0 before parsing; the has-bits stay clear until a matching tag is
        // read.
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
              // 15208 is 1901 times 8 plus wire type 0 (varint); 15216 and 15224 follow the same
              // rule for 1902 and 1903. The has-bit is set even when the value read is 0.
              case 15208: {
                bitField0_ |= 0x00000001;
                id_ = input.readUInt64();
                break;
              }
              case 15216: {
                bitField0_ |= 0x00000002;
                mid_ = input.readUInt64();
                break;
              }
              case 15224: {
                bitField0_ |= 0x00000004;
                uid_ = input.readUInt64();
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
          throw new InvalidProtocolBufferException(
              e.getMessage()).setUnfinishedMessage(this);
        } finally {
          // Unknown fields are frozen into the entry whether or not parsing finished.
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      }
      public static final Descriptors.Descriptor
          getDescriptor() {
        return AttitudeMetaVectorWrapper.internal_static_weibo_AttitudeMetaVector_AttitudeMeta_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return AttitudeMetaVectorWrapper.internal_static_weibo_AttitudeMetaVector_AttitudeMeta_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta.class, AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta.Builder.class);
      }

      /**
       * Used by the list parser for each nested entry and by the static parseFrom methods below.
       */
      public static Parser<AttitudeMeta> PARSER =
          new AbstractParser<AttitudeMeta>() {
        public AttitudeMeta parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          return new AttitudeMeta(input, extensionRegistry);
        }
      };

      @java.lang.Override
      public Parser<AttitudeMeta> getParserForType() {
        return PARSER;
      }

      /**
       * Presence bits: 0x1 for id, 0x2 for mid and 0x4 for uid. A getter returns 0 for an absent
       * field, so use the has-method to tell absence from zero.
       */
      private int bitField0_;
      // required uint64 id = 1901;
      public static final int ID_FIELD_NUMBER = 1901;
      private long id_;
      public boolean hasId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getId() {
        return id_;
      }

      // optional uint64 mid = 1902;
      public static final int MID_FIELD_NUMBER = 1902;
      private long mid_;
      public boolean hasMid() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public long getMid() {
        return mid_;
      }

      // optional uint64 uid = 1903;
      public static final int UID_FIELD_NUMBER = 1903;
      private long uid_;
      public boolean hasUid() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public long getUid() {
        return uid_;
      }

      private void initFields() {
        id_ = 0L;
        mid_ = 0L;
        uid_ = 0L;
      }
      /**
       * Cache for isInitialized: -1 means not yet computed, 0 means false and 1 means true.
       */
      private byte memoizedIsInitialized = -1;
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;

        // id is the only required field; mid and uid may be missing. For example, an entry with
        // only uid set returns false and caches 0.
        if (!hasId()) {
          memoizedIsInitialized = 0;
          return false;
        }
        memoizedIsInitialized = 1;
        return true;
      }

      public void writeTo(CodedOutputStream output)
                          throws java.io.IOException {
        // Called for its side effect of computing and caching the size before any bytes are
        // written.
        getSerializedSize();
        // Fields are written in field-number order and only when their has-bit is set, so an unset
        // field adds no bytes.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeUInt64(1901, id_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          output.writeUInt64(1902, mid_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          output.writeUInt64(1903, uid_);
        }
        // Unknown fields read earlier are written after the known ones.
        getUnknownFields().writeTo(output);
      }

      private int memoizedSerializedSize = -1;
      /**
       * Worked size: with only id = 5 set, tag 15208 takes two varint bytes because it is below
       * 16384, and the value takes one, so the result is 3; later calls return that cached value.
       */
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          size += CodedOutputStream
            .computeUInt64Size(1901, id_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          size += CodedOutputStream
            .computeUInt64Size(1902, mid_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          size += CodedOutputStream
            .computeUInt64Size(1903, uid_);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
      }

      private static final long serialVersionUID = 0L;
      /**
       * Java serialization goes through the superclass's replacement object instead of this
       * object's own fields.
       */
      @java.lang.Override
      protected Object writeReplace()
          throws ObjectStreamException {
        return super.writeReplace();
      }

      /**
       * Every parseFrom and parseDelimitedFrom method delegates to PARSER; the delimited forms
       * first read a varint length and then parse exactly that many bytes.
       */
      public static AttitudeMeta parseFrom(
          com.google.protobuf.ByteString data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static AttitudeMeta parseFrom(
          com.google.protobuf.ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static AttitudeMeta parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static AttitudeMeta parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static AttitudeMeta parseFrom(java.io.InputStream input)
          throws java.io.IOException {
        return PARSER.parseFrom(input);
      }
      public static AttitudeMeta parseFrom(
          java.io.InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }
      public static AttitudeMeta parseDelimitedFrom(java.io.InputStream input)
          throws java.io.IOException {
        return PARSER.parseDelimitedFrom(input);
      }
      public static AttitudeMeta parseDelimitedFrom(
          java.io.InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return PARSER.parseDelimitedFrom(input, extensionRegistry);
      }
      public static AttitudeMeta parseFrom(
          CodedInputStream input)
          throws java.io.IOException {
        return PARSER.parseFrom(input);
      }
      public static AttitudeMeta parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }

      /**
       * newBuilder starts empty; newBuilder(prototype) and toBuilder start from a copy of the
       * given entry's set fields and unknown fields.
       */
      public static AttitudeMeta.Builder newBuilder() { return AttitudeMeta.Builder.create(); }
      public AttitudeMeta.Builder newBuilderForType() { return newBuilder(); }
      public static AttitudeMeta.Builder newBuilder(AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public AttitudeMeta.Builder toBuilder() { return newBuilder(this); }

      /**
       * Builder attached to a parent builder, so that edits to this entry are reported to the
       * enclosing builder.
       */
      @java.lang.Override
      protected Builder newBuilderForType(
          BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }
      /**
       * Mutable counterpart with its own has-bits: setters set the bit and call onChanged, and the
       * clear methods reset the value to 0 and drop the bit.
       */
      public static final class Builder extends
          GeneratedMessage.Builder<AttitudeMeta.Builder>
         implements AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMetaOrBuilder {
        public static final Descriptors.Descriptor
            getDescriptor() {
          return AttitudeMetaVectorWrapper.internal_static_weibo_AttitudeMetaVector_AttitudeMeta_descriptor;
        }

        protected FieldAccessorTable
            internalGetFieldAccessorTable() {
          return AttitudeMetaVectorWrapper.internal_static_weibo_AttitudeMetaVector_AttitudeMeta_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                  AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta.class, AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta.Builder.class);
        }

        // Construct using AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta.newBuilder()
        private Builder() {
          maybeForceBuilderInitialization();
        }

        private Builder(
            BuilderParent parent) {
          super(parent);
          maybeForceBuilderInitialization();
        }
        /**
         * Entries hold only scalar fields, so there are no nested field builders to create here.
         */
        private void maybeForceBuilderInitialization() {
          if (AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta.alwaysUseFieldBuilders) {
          }
        }
        private static AttitudeMeta.Builder create() {
          return new AttitudeMeta.Builder();
        }

        /**
         * The superclass clears the unknown fields; then all three values return to 0 and all
         * has-bits are dropped.
         */
        public AttitudeMeta.Builder clear() {
          super.clear();
          id_ = 0L;
          bitField0_ = (bitField0_ & ~0x00000001);
          mid_ = 0L;
          bitField0_ = (bitField0_ & ~0x00000002);
          uid_ = 0L;
          bitField0_ = (bitField0_ & ~0x00000004);
          return this;
        }

        /**
         * Copies by taking a snapshot as a message and merging it into a new builder, so only set
         * fields and unknown fields carry over.
         */
        public AttitudeMeta.Builder clone() {
          return create().mergeFrom(buildPartial());
        }

        public Descriptors.Descriptor
            getDescriptorForType() {
          return AttitudeMetaVectorWrapper.internal_static_weibo_AttitudeMetaVector_AttitudeMeta_descriptor;
        }

        public AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta getDefaultInstanceForType() {
          return AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta.getDefaultInstance();
        }

        /**
         * Throws an uninitialized-message exception when id was never set; buildPartial skips that
         * check.
         */
        public AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta build() {
          AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }

        /**
         * Values are copied whether or not they are set, but the result's has-bits mirror only the
         * bits set here; for example, an unset mid copies as 0 with hasMid false.
         */
        public AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta buildPartial() {
          AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta result = new AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta(this);
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
          }
          result.id_ = id_;
          if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
          }
          result.mid_ = mid_;
          if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
            to_bitField0_ |= 0x00000004;
          }
          result.uid_ = uid_;
          result.bitField0_ = to_bitField0_;
          onBuilt();
          return result;
        }

        /**
         * Takes the typed path for entries of this class; any other message goes through the
         * superclass's descriptor-based merge.
         */
        public AttitudeMeta.Builder mergeFrom(Message other) {
          if (other instanceof AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta) {
            return mergeFrom((AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }

        /**
         * Only fields set in other overwrite values here; for example, merging {uid = 7} into {id
         * = 1, uid = 2} gives {id = 1, uid = 7}, and unknown fields are combined.
         */
        public AttitudeMeta.Builder mergeFrom(AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta other) {
          if (other == AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta.getDefaultInstance()) return this;
          if (other.hasId()) {
            setId(other.getId());
          }
          if (other.hasMid()) {
            setMid(other.getMid());
          }
          if (other.hasUid()) {
            setUid(other.getUid());
          }
          this.mergeUnknownFields(other.getUnknownFields());
          return this;
        }

        /**
         * Same rule as the message, but the result is not cached because builder values can
         * change.
         */
        public final boolean isInitialized() {
          if (!hasId()) {
            
            return false;
          }
          return true;
        }

        /**
         * On a malformed stream the partly parsed entry is still merged in the finally block
         * before the exception propagates, so fields read before the error stay in this builder.
         */
        public AttitudeMeta.Builder mergeFrom(
            com.google.protobuf.CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta parsedMessage = null;
          try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (AttitudeMetaVectorWrapper.AttitudeMetaVector.AttitudeMeta) e.getUnfinishedMessage();
            throw e;
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        }
        private int bitField0_;

        // required uint64 id = 1901;
        private long id_ ;
        public boolean hasId() {
          return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        public long getId() {
          return id_;
        }
        /**
         * Setting any value, including 0, marks id as present.
         */
        public AttitudeMeta.Builder setId(long value) {
          bitField0_ |= 0x00000001;
          id_ = value;
          onChanged();
          return this;
        }
        public AttitudeMeta.Builder clearId() {
          bitField0_ = (bitField0_ & ~0x00000001);
          id_ = 0L;
          onChanged();
          return this;
        }

        // optional uint64 mid = 1902;
        private long mid_ ;
        public boolean hasMid() {
          return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        public long getMid() {
          return mid_;
        }
        public AttitudeMeta.Builder setMid(long value) {
          bitField0_ |= 0x00000002;
          mid_ = value;
          onChanged();
          return this;
        }
        public AttitudeMeta.Builder clearMid() {
          bitField0_ = (bitField0_ & ~0x00000002);
          mid_ = 0L;
          onChanged();
          return this;
        }

        // optional uint64 uid = 1903;
        private long uid_ ;
        public boolean hasUid() {
          return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        public long getUid() {
          return uid_;
        }
        public AttitudeMeta.Builder setUid(long value) {
          bitField0_ |= 0x00000004;
          uid_ = value;
          onChanged();
          return this;
        }
        public AttitudeMeta.Builder clearUid() {
          bitField0_ = (bitField0_ & ~0x00000004);
          uid_ = 0L;
          onChanged();
          return this;
        }
      }

      static {
        // The default entry has every field at 0 and no has-bits set, so it fails isInitialized.
        defaultInstance = new AttitudeMeta(true);
        defaultInstance.initFields();
      }
    }

    // repeated .weibo.AttitudeMetaVector.AttitudeMeta vector = 2003;
    public static final int VECTOR_FIELD_NUMBER = 2003;
    /**
     * Holds either the shared empty list, an unmodifiable list from parsing, or the list handed
     * over by the builder; the getters below return it without copying.
     */
    private List<AttitudeMetaVector.AttitudeMeta> vector_;
    public List<AttitudeMetaVector.AttitudeMeta> getVectorList() {
      return vector_;
    }
    public List<? extends AttitudeMetaVector.AttitudeMetaOrBuilder> 
        getVectorOrBuilderList() {
      return vector_;
    }
    public int getVectorCount() {
      return vector_.size();
    }
    public AttitudeMetaVector.AttitudeMeta getVector(int index) {
      return vector_.get(index);
    }
    public AttitudeMetaVector.AttitudeMetaOrBuilder getVectorOrBuilder(
        int index) {
      return vector_.get(index);
    }

    private void initFields() {
      vector_ = java.util.Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // A single entry without an id makes the whole message uninitialized. For example, with
      // three entries where the second lacks an id, the loop returns false at i = 1 and caches 0.
      for (int i = 0; i < getVectorCount(); i++) {
        if (!getVector(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size caches of this message and, through computeMessageSize, of each entry
      // before writing.
      getSerializedSize();
      // Each entry is written as its own length-prefixed record under field 2003, in list order.
      for (int i = 0; i < vector_.size(); i++) {
        output.writeMessage(2003, vector_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Worked size: one entry of size 3 costs two bytes for tag 16026, one byte for the length 3
     * and the entry's 3 bytes, giving 6; an empty list with no unknown fields gives 0.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      for (int i = 0; i < vector_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(2003, vector_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Same delegation to PARSER as the entry's parse methods, returning the list message.
     */
    public static AttitudeMetaVector parseFrom(
        com.google.protobuf.ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static AttitudeMetaVector parseFrom(
        com.google.protobuf.ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AttitudeMetaVector parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static AttitudeMetaVector parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AttitudeMetaVector parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static AttitudeMetaVector parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static AttitudeMetaVector parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static AttitudeMetaVector parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static AttitudeMetaVector parseFrom(
        CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static AttitudeMetaVector parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * newBuilder(prototype) and toBuilder start from the given message's entries, adopting its
     * list without copying until the first edit.
     */
    public static AttitudeMetaVector.Builder newBuilder() { return AttitudeMetaVector.Builder.create(); }
    public AttitudeMetaVector.Builder newBuilderForType() { return newBuilder(); }
    public static AttitudeMetaVector.Builder newBuilder(AttitudeMetaVectorWrapper.AttitudeMetaVector prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public AttitudeMetaVector.Builder toBuilder() { return newBuilder(this); }

    @java.lang.Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Holds the entries in one of two modes: a plain List in vector_ while vectorBuilder_ is null,
     * or a RepeatedFieldBuilder once nested builders are requested, after which vector_ is null
     * and every accessor goes through vectorBuilder_.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<AttitudeMetaVector.Builder>
       implements AttitudeMetaVectorWrapper.AttitudeMetaVectorOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return AttitudeMetaVectorWrapper.internal_static_weibo_AttitudeMetaVector_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return AttitudeMetaVectorWrapper.internal_static_weibo_AttitudeMetaVector_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                AttitudeMetaVectorWrapper.AttitudeMetaVector.class, AttitudeMetaVectorWrapper.AttitudeMetaVector.Builder.class);
      }

      // Construct using AttitudeMetaVectorWrapper.AttitudeMetaVector.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // When field builders are forced on, the list switches to builder mode straight away
        // instead of waiting for the first getVectorBuilder call.
        if (AttitudeMetaVectorWrapper.AttitudeMetaVector.alwaysUseFieldBuilders) {
          getVectorFieldBuilder();
        }
      }
      private static AttitudeMetaVector.Builder create() {
        return new AttitudeMetaVector.Builder();
      }

      /**
       * In list mode the shared empty list is restored and the ownership bit is dropped; in
       * builder mode the field builder empties itself and stays in use.
       */
      public AttitudeMetaVector.Builder clear() {
        super.clear();
        if (vectorBuilder_ == null) {
          vector_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          vectorBuilder_.clear();
        }
        return this;
      }

      /**
       * The snapshot freezes this builder's list and the new builder adopts it, so both copy the
       * list before their next change.
       */
      public AttitudeMetaVector.Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return AttitudeMetaVectorWrapper.internal_static_weibo_AttitudeMetaVector_descriptor;
      }

      public AttitudeMetaVectorWrapper.AttitudeMetaVector getDefaultInstanceForType() {
        return AttitudeMetaVectorWrapper.AttitudeMetaVector.getDefaultInstance();
      }

      /**
       * Throws when any entry lacks its id.
       */
      public AttitudeMetaVectorWrapper.AttitudeMetaVector build() {
        AttitudeMetaVectorWrapper.AttitudeMetaVector result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * In list mode an owned list is wrapped as unmodifiable and handed to the message. The
       * ownership bit is then cleared, so the next edit here copies the list instead of changing
       * the built message.
       */
      public AttitudeMetaVectorWrapper.AttitudeMetaVector buildPartial() {
        AttitudeMetaVectorWrapper.AttitudeMetaVector result = new AttitudeMetaVectorWrapper.AttitudeMetaVector(this);
        int from_bitField0_ = bitField0_;
        if (vectorBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            vector_ = java.util.Collections.unmodifiableList(vector_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.vector_ = vector_;
        } else {
          result.vector_ = vectorBuilder_.build();
        }
        onBuilt();
        return result;
      }

      public AttitudeMetaVector.Builder mergeFrom(Message other) {
        if (other instanceof AttitudeMetaVectorWrapper.AttitudeMetaVector) {
          return mergeFrom((AttitudeMetaVectorWrapper.AttitudeMetaVector)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * A builder with an empty list adopts other's list without copying and leaves the ownership
       * bit clear; a non-empty one makes its list private and appends. For example, merging [a, b]
       * into [c] gives [c, a, b].
       */
      public AttitudeMetaVector.Builder mergeFrom(AttitudeMetaVectorWrapper.AttitudeMetaVector other) {
        if (other == AttitudeMetaVectorWrapper.AttitudeMetaVector.getDefaultInstance()) return this;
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
          // In builder mode an empty field builder is discarded so that other's list can be
          // adopted the same way; it is recreated only when field builders are forced on.
          if (!other.vector_.isEmpty()) {
            if (vectorBuilder_.isEmpty()) {
              vectorBuilder_.dispose();
              vectorBuilder_ = null;
              vector_ = other.vector_;
              bitField0_ = (bitField0_ & ~0x00000001);
              vectorBuilder_ = 
                AttitudeMetaVector.alwaysUseFieldBuilders ?
                   getVectorFieldBuilder() : null;
            } else {
              vectorBuilder_.addAllMessages(other.vector_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Not cached, because entries can still be added or changed.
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
       * As with the entry builder, a partly parsed message is merged before a parse error
       * propagates.
       */
      public AttitudeMetaVector.Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        AttitudeMetaVectorWrapper.AttitudeMetaVector parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (AttitudeMetaVectorWrapper.AttitudeMetaVector) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bit 0x1 set means vector_ is an ArrayList owned by this builder and may be changed in
       * place; clear means the list may be shared with a message or another builder and must be
       * copied first.
       */
      private int bitField0_;

      // repeated .weibo.AttitudeMetaVector.AttitudeMeta vector = 2003;
      private List<AttitudeMetaVector.AttitudeMeta> vector_ =
        java.util.Collections.emptyList();
      /**
       * Copies the current list into a new ArrayList once; later edits reuse that copy until
       * buildPartial or clearVector drops ownership.
       */
      private void ensureVectorIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          vector_ = new ArrayList<AttitudeMetaVector.AttitudeMeta>(vector_);
          bitField0_ |= 0x00000001;
         }
      }

      /**
       * Stays null until getVectorFieldBuilder is first called.
       */
      private RepeatedFieldBuilder<
          AttitudeMetaVector.AttitudeMeta, AttitudeMetaVector.AttitudeMeta.Builder, AttitudeMetaVector.AttitudeMetaOrBuilder> vectorBuilder_;

      public List<AttitudeMetaVector.AttitudeMeta> getVectorList() {
        if (vectorBuilder_ == null) {
          // In list mode callers get an unmodifiable view, so they cannot change the builder's
          // list directly.
          return java.util.Collections.unmodifiableList(vector_);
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
      public AttitudeMetaVector.AttitudeMeta getVector(int index) {
        if (vectorBuilder_ == null) {
          return vector_.get(index);
        } else {
          return vectorBuilder_.getMessage(index);
        }
      }
      /**
       * The null check applies only in list mode; the index must already exist, as List.set
       * requires.
       */
      public AttitudeMetaVector.Builder setVector(
          int index, AttitudeMetaVector.AttitudeMeta value) {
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
       * Calls build() on the given entry builder, so an entry without an id throws here instead of
       * being stored.
       */
      public AttitudeMetaVector.Builder setVector(
          int index, AttitudeMetaVector.AttitudeMeta.Builder builderForValue) {
        if (vectorBuilder_ == null) {
          ensureVectorIsMutable();
          vector_.set(index, builderForValue.build());
          onChanged();
        } else {
          vectorBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      public AttitudeMetaVector.Builder addVector(AttitudeMetaVector.AttitudeMeta value) {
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
       * Inserts at index and shifts later entries right; an index equal to the current count
       * appends.
       */
      public AttitudeMetaVector.Builder addVector(
          int index, AttitudeMetaVector.AttitudeMeta value) {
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
      public AttitudeMetaVector.Builder addVector(
          AttitudeMetaVector.AttitudeMeta.Builder builderForValue) {
        // As with setVector, an entry builder without an id makes build() throw before anything is
        // added.
        if (vectorBuilder_ == null) {
          ensureVectorIsMutable();
          vector_.add(builderForValue.build());
          onChanged();
        } else {
          vectorBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public AttitudeMetaVector.Builder addVector(
          int index, AttitudeMetaVector.AttitudeMeta.Builder builderForValue) {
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
       * Makes the list private first, then appends every element of values in iteration order.
       */
      public AttitudeMetaVector.Builder addAllVector(
          Iterable<? extends AttitudeMetaVector.AttitudeMeta> values) {
        if (vectorBuilder_ == null) {
          ensureVectorIsMutable();
          super.addAll(values, vector_);
          onChanged();
        } else {
          vectorBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * In list mode the list goes back to the shared empty list, so no copy is kept; the field
       * builder, when present, is emptied in place instead.
       */
      public AttitudeMetaVector.Builder clearVector() {
        if (vectorBuilder_ == null) {
          vector_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          vectorBuilder_.clear();
        }
        return this;
      }
      /**
       * Shifts later entries left; the index must be in range.
       */
      public AttitudeMetaVector.Builder removeVector(int index) {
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
       * Forces builder mode, then returns a live builder for the entry at index; changes made
       * through it appear in the list at the next build.
       */
      public AttitudeMetaVector.AttitudeMeta.Builder getVectorBuilder(
          int index) {
        return getVectorFieldBuilder().getBuilder(index);
      }
      public AttitudeMetaVector.AttitudeMetaOrBuilder getVectorOrBuilder(
          int index) {
        if (vectorBuilder_ == null) {
          return vector_.get(index);  } else {
          return vectorBuilder_.getMessageOrBuilder(index);
        }
      }
      public List<? extends AttitudeMetaVector.AttitudeMetaOrBuilder> 
           getVectorOrBuilderList() {
        if (vectorBuilder_ != null) {
          return vectorBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(vector_);
        }
      }
      /**
       * Appends an empty entry and returns its builder; the entry has no id, so build fails until
       * setId is called on it.
       */
      public AttitudeMetaVector.AttitudeMeta.Builder addVectorBuilder() {
        return getVectorFieldBuilder().addBuilder(
            AttitudeMetaVector.AttitudeMeta.getDefaultInstance());
      }
      public AttitudeMetaVector.AttitudeMeta.Builder addVectorBuilder(
          int index) {
        return getVectorFieldBuilder().addBuilder(
            index, AttitudeMetaVector.AttitudeMeta.getDefaultInstance());
      }
      public List<AttitudeMetaVector.AttitudeMeta.Builder> 
           getVectorBuilderList() {
        return getVectorFieldBuilder().getBuilderList();
      }
      /**
       * Switches to builder mode once. The field builder receives the current list, whether this
       * builder owns it, the parent for change notices and the clean state. vector_ is then set to
       * null so the entries are never read from two places.
       */
      private RepeatedFieldBuilder<
          AttitudeMetaVector.AttitudeMeta, AttitudeMetaVector.AttitudeMeta.Builder, AttitudeMetaVector.AttitudeMetaOrBuilder> 
          getVectorFieldBuilder() {
        if (vectorBuilder_ == null) {
          vectorBuilder_ = new RepeatedFieldBuilder<
              AttitudeMetaVector.AttitudeMeta, AttitudeMetaVector.AttitudeMeta.Builder, AttitudeMetaVector.AttitudeMetaOrBuilder>(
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
      // The default list message has an empty entry list, so it passes isInitialized.
      defaultInstance = new AttitudeMetaVector(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Descriptors and reflection tables for the list message and its nested entry, set once by the
   * assigner in the static block below.
   */
  private static Descriptors.Descriptor
    internal_static_weibo_AttitudeMetaVector_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_weibo_AttitudeMetaVector_fieldAccessorTable;
  private static Descriptors.Descriptor
    internal_static_weibo_AttitudeMetaVector_AttitudeMeta_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_weibo_AttitudeMetaVector_AttitudeMeta_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema for both messages, with their field names, numbers and types; it is parsed
    // when the class loads to build the descriptors used for reflection.
    String[] descriptorData = {
      "\n\030attitudemetavector.proto\022\005weibo\"\206\001\n\022At" +
      "titudeMetaVector\0227\n\006vector\030\323\017 \003(\0132&.weib" +
      "o.AttitudeMetaVector.AttitudeMeta\0327\n\014Att" +
      "itudeMeta\022\013\n\002id\030\355\016 \002(\004\022\f\n\003mid\030\356\016 \001(\004\022\f\n" +
      "\003uid\030\357\016 \001(\004B6\n\031cn.sina.api.data.protobu" +
      "fB\031AttitudeMetaVectorWrapper"
    };
    // Receives the built file descriptor. The list message is message type 0 and the entry is its
    // nested type 0, and the name strings let the accessor tables find getVector, getId, getMid
    // and getUid by reflection.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_weibo_AttitudeMetaVector_descriptor =
            getDescriptor().getMessageTypes().get(0);
          internal_static_weibo_AttitudeMetaVector_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_AttitudeMetaVector_descriptor,
              new String[] { "Vector", });
          internal_static_weibo_AttitudeMetaVector_AttitudeMeta_descriptor =
            internal_static_weibo_AttitudeMetaVector_descriptor.getNestedTypes().get(0);
          internal_static_weibo_AttitudeMetaVector_AttitudeMeta_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_AttitudeMetaVector_AttitudeMeta_descriptor,
              new String[] { "Id", "Mid", "Uid", });
          // No extensions are registered, so null is returned.
          return null;
        }
      };
    // The empty array means this schema depends on no other schema files.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
