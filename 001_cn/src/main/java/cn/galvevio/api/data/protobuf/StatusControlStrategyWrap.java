/*
 * Reads, holds and writes one message of nine fields (seven uint32 values, a repeated list of
 * nested entries and one uint64), plus the nested four-field entry type, in the protocol buffers
 * wire format. Bytes come in through each type's PARSER, whose private stream constructor fills
 * private fields and records in a bit mask which fields were present. writeTo and
 * getSerializedSize walk the same mask, so they emit only present fields. New values are assembled
 * in each type's Builder, whose buildPartial copies values and presence bits into a fresh message.
 * The static block at the end must build the file descriptor before any descriptor or reflection
 * call on either type can work.
 */
package cn.galvevio.api.data.protobuf;

/**
 * Has no instances; it only holds the two message types, the read interface and the static
 * descriptor state that both message types look up for reflection.
 */
public final class StatusControlStrategyWrap {
  private StatusControlStrategyWrap() {}
  /**
   * Leaves the registry untouched, because nothing in this holder declares extensions.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * A built instance does not change: every field is set either in the stream constructor or by
   * Builder.buildPartial before the message is handed out. A getter returns 0 both for an absent
   * field and for an explicit 0, so only the matching has method tells the two apart.
   */
  public static final class StatusControlStrategy extends
      com.google.protobuf.GeneratedMessage
      implements StatusControlStrategyOrBuilder {
    // Use StatusControlStrategy.newBuilder() to construct.
    private StatusControlStrategy(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the default instance in the static block, which calls initFields right
     * afterwards; it starts with an empty unknown-field set.
     */
    private StatusControlStrategy(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }
    
    /**
     * Shared empty message: no presence bits set and an empty entry list. Builder.mergeFrom
     * returns early when handed this exact object.
     */
    private static final StatusControlStrategy defaultInstance;
    public static StatusControlStrategy getDefaultInstance() {
      return defaultInstance;
    }
    
    public StatusControlStrategy getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Fields read from the wire that match no known tag, kept so that writeTo emits them again
     * unchanged after the known fields.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Loops over tags until readTag returns 0 at end of input or parseUnknownField reports an
     * end-group tag. Each tag is the field number shifted left by three bits plus the wire type:
     * field 231 as a varint gives 231*8+0 = 1848, and field 245 as a length-delimited message
     * gives 245*8+2 = 1962. When a scalar field appears twice, the later value wins; unrecognised
     * tags go into the unknown-field set.
     */
    private StatusControlStrategy(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Runs first so that any field missing from the input reads as 0 and the entry list starts
      // as the shared empty list.
      initFields();
      // Local bit 0x80 marks that this constructor has swapped the shared empty list for its own
      // ArrayList. It is separate from bitField0_, where 0x80 means active_flag is present.
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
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
            // Each known field sets its presence bit, then stores the value. A uint32 lands in a
            // Java int, so a wire value of 4294967295 reads back as -1.
            case 1848: {
              bitField0_ |= 0x00000001;
              ordinaryCaptureStartIndex_ = input.readUInt32();
              break;
            }
            case 1856: {
              bitField0_ |= 0x00000002;
              ordinaryCaptureRatio_ = input.readUInt32();
              break;
            }
            case 1864: {
              bitField0_ |= 0x00000004;
              businessCaptureSplitSize_ = input.readUInt32();
              break;
            }
            case 1872: {
              bitField0_ |= 0x00000008;
              businessCaptureNum_ = input.readUInt32();
              break;
            }
            case 1880: {
              bitField0_ |= 0x00000010;
              contentCaptureSplitSize_ = input.readUInt32();
              break;
            }
            case 1888: {
              bitField0_ |= 0x00000020;
              contentCaptureNum_ = input.readUInt32();
              break;
            }
            case 1952: {
              bitField0_ |= 0x00000040;
              base_ = input.readUInt32();
              break;
            }
            // The ArrayList is created only on the first entry, so a message without entries keeps
            // the empty list from initFields. Each entry is a length-prefixed nested message; the
            // required fields of the entries are not checked here but later by isInitialized.
            case 1962: {
              if (!((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
                controlFactors_ = new java.util.ArrayList<ControlFactor>();
                mutable_bitField0_ |= 0x00000080;
              }
              controlFactors_.add(input.readMessage(ControlFactor.PARSER, extensionRegistry));
              break;
            }
            // Field 246 read as a varint into a long; wire values of 2^63 and above come back
            // negative.
            case 1968: {
              bitField0_ |= 0x00000080;
              activeFlag_ = input.readUInt64();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the partly filled message to the exception, so a caller such as
        // Builder.mergeFrom can keep the fields read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is turned into the same exception type, with the unfinished
        // message attached.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // This finally block runs on success and on failure. As a result, even the unfinished
        // message carried by an exception has an unmodifiable list and a built unknown-field set.
        if (((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
          controlFactors_ = java.util.Collections.unmodifiableList(controlFactors_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the static field that the outer class's static block fills; touching that field
     * triggers the outer class's initialization, so the block has run by the time this returns.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return StatusControlStrategyWrap.internal_static_weibo_StatusControlStrategy_descriptor;
    }
    
    /**
     * The first call binds the reflective accessors for this class and its Builder to the property
     * names listed in the static block; later calls reuse that binding.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return StatusControlStrategyWrap.internal_static_weibo_StatusControlStrategy_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              StatusControlStrategy.class, Builder.class);
    }
    
    /**
     * Every static parseFrom overload delegates here. parsePartialFrom builds the message without
     * checking required entry fields, while the library's parseFrom variants also check
     * isInitialized and throw if it fails.
     */
    public static com.google.protobuf.Parser<StatusControlStrategy> PARSER =
        new com.google.protobuf.AbstractParser<StatusControlStrategy>() {
      public StatusControlStrategy parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new StatusControlStrategy(input, extensionRegistry);
      }
    };
    
    /**
     * Lets library code that holds only a message instance get the matching parser for reading
     * more messages of this type.
     */
    @java.lang.Override
    public com.google.protobuf.Parser<StatusControlStrategy> getParserForType() {
      return PARSER;
    }
    
    /**
     * Read-only view shared by ControlFactor and its Builder, so code that only reads an entry can
     * accept either.
     */
    public interface ControlFactorOrBuilder
        extends com.google.protobuf.MessageOrBuilder {
      
      // required uint32 type = 240;
      boolean hasType();
      int getType();
      
      // required uint32 expo = 241;
      boolean hasExpo();
      int getExpo();
      
      // required uint32 upper_offset = 242;
      boolean hasUpperOffset();
      int getUpperOffset();
      
      // required uint32 lower_offset = 243;
      boolean hasLowerOffset();
      int getLowerOffset();
    }
    
    /**
     * Nested entry with four required uint32 fields. isInitialized is true only when all four are
     * present, so build fails on a Builder missing any of them, and an outer message holding such
     * an entry fails its own isInitialized.
     */
    public static final class ControlFactor extends
        com.google.protobuf.GeneratedMessage
        implements ControlFactorOrBuilder {
      // Use ControlFactor.newBuilder() to construct.
      private ControlFactor(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
      }
      private ControlFactor(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }
      
      private static final ControlFactor defaultInstance;
      public static ControlFactor getDefaultInstance() {
        return defaultInstance;
      }
      
      public ControlFactor getDefaultInstanceForType() {
        return defaultInstance;
      }
      
      private final com.google.protobuf.UnknownFieldSet unknownFields;
      @java.lang.Override
      public final com.google.protobuf.UnknownFieldSet
          getUnknownFields() {
        return this.unknownFields;
      }
      /**
       * Same loop as the outer constructor, for fields 240 to 243 read as varints: 240*8 = 1920 up
       * to 243*8 = 1944. A missing required field is not an error at this point; it only leaves
       * its bit clear for isInitialized to report.
       */
      private ControlFactor(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        initFields();
        int mutable_bitField0_ = 0;
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
            com.google.protobuf.UnknownFieldSet.newBuilder();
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
              case 1920: {
                bitField0_ |= 0x00000001;
                type_ = input.readUInt32();
                break;
              }
              case 1928: {
                bitField0_ |= 0x00000002;
                expo_ = input.readUInt32();
                break;
              }
              case 1936: {
                bitField0_ |= 0x00000004;
                upperOffset_ = input.readUInt32();
                break;
              }
              case 1944: {
                bitField0_ |= 0x00000008;
                lowerOffset_ = input.readUInt32();
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
          throw new com.google.protobuf.InvalidProtocolBufferException(
              e.getMessage()).setUnfinishedMessage(this);
        } finally {
          // Runs on failure too, so the unfinished message on an exception still has a built
          // unknown-field set.
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      }
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return StatusControlStrategyWrap.internal_static_weibo_StatusControlStrategy_ControlFactor_descriptor;
      }
      
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return StatusControlStrategyWrap.internal_static_weibo_StatusControlStrategy_ControlFactor_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                ControlFactor.class, Builder.class);
      }
      
      public static com.google.protobuf.Parser<ControlFactor> PARSER =
          new com.google.protobuf.AbstractParser<ControlFactor>() {
        public ControlFactor parsePartialFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return new ControlFactor(input, extensionRegistry);
        }
      };
      
      @java.lang.Override
      public com.google.protobuf.Parser<ControlFactor> getParserForType() {
        return PARSER;
      }
      
      /**
       * Presence bits: 0x01 type, 0x02 expo, 0x04 upper offset, 0x08 lower offset. Each has method
       * tests one of them.
       */
      private int bitField0_;
      // required uint32 type = 240;
      public static final int TYPE_FIELD_NUMBER = 240;
      private int type_;
      
      public boolean hasType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      
      /**
       * Returns 0 when the field is absent; only hasType tells that apart from an explicit 0.
       */
      public int getType() {
        return type_;
      }
      
      // required uint32 expo = 241;
      public static final int EXPO_FIELD_NUMBER = 241;
      private int expo_;
      
      public boolean hasExpo() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      
      public int getExpo() {
        return expo_;
      }
      
      // required uint32 upper_offset = 242;
      public static final int UPPER_OFFSET_FIELD_NUMBER = 242;
      private int upperOffset_;
      
      public boolean hasUpperOffset() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      
      public int getUpperOffset() {
        return upperOffset_;
      }
      
      // required uint32 lower_offset = 243;
      public static final int LOWER_OFFSET_FIELD_NUMBER = 243;
      private int lowerOffset_;
      
      public boolean hasLowerOffset() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      
      public int getLowerOffset() {
        return lowerOffset_;
      }
      
      /**
       * Sets the zero defaults that getters return for absent fields; called before parsing and on
       * the default instance.
       */
      private void initFields() {
        type_ = 0;
        expo_ = 0;
        upperOffset_ = 0;
        lowerOffset_ = 0;
      }
      /**
       * Cache for isInitialized: -1 means not yet computed, 0 means false and 1 means true.
       * Caching holds because the fields of a returned message are no longer assigned.
       */
      private byte memoizedIsInitialized = -1;
      /**
       * Checks the four required bits in order and stops at the first one missing. For example,
       * bits 0x0B (type, expo and lower offset) fail on the upper offset check, and 0 is cached.
       */
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;
        
        if (!hasType()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasExpo()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasUpperOffset()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasLowerOffset()) {
          memoizedIsInitialized = 0;
          return false;
        }
        memoizedIsInitialized = 1;
        return true;
      }
      
      /**
       * Calls getSerializedSize first so the size is memoized before output. It then writes the
       * present fields in ascending field number and appends unknown fields last. An absent field
       * produces no bytes, even though its getter returns 0.
       */
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        getSerializedSize();
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeUInt32(240, type_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          output.writeUInt32(241, expo_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          output.writeUInt32(242, upperOffset_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          output.writeUInt32(243, lowerOffset_);
        }
        getUnknownFields().writeTo(output);
      }
      
      /**
       * -1 means the size has not been computed yet. Computing it once is enough because the
       * fields of a built message no longer change.
       */
      private int memoizedSerializedSize = -1;
      /**
       * Adds up the encoded size of each present field plus the unknown fields. For type = 300,
       * the tag 1920 needs two varint bytes and 300 needs two more, so that field adds 4 bytes.
       */
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
      
        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          size += com.google.protobuf.CodedOutputStream
            .computeUInt32Size(240, type_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          size += com.google.protobuf.CodedOutputStream
            .computeUInt32Size(241, expo_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          size += com.google.protobuf.CodedOutputStream
            .computeUInt32Size(242, upperOffset_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          size += com.google.protobuf.CodedOutputStream
            .computeUInt32Size(243, lowerOffset_);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
      }
      
      private static final long serialVersionUID = 0L;
      /**
       * Java serialization goes through the superclass's replacement object rather than through
       * the fields of this class.
       */
      @java.lang.Override
      protected java.lang.Object writeReplace()                          throws java.io.ObjectStreamException {
        return super.writeReplace();
      }
      
      /**
       * All parse overloads delegate to PARSER. Malformed input, or a missing required field, ends
       * in InvalidProtocolBufferException.
       */
      public static ControlFactor parseFrom(
          com.google.protobuf.ByteString data)                          throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static ControlFactor parseFrom(
          com.google.protobuf.ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)                          throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static ControlFactor parseFrom(byte[] data)                          throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static ControlFactor parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)                          throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static ControlFactor parseFrom(java.io.InputStream input)                          throws java.io.IOException {
        return PARSER.parseFrom(input);
      }
      public static ControlFactor parseFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)                          throws java.io.IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }
      /**
       * Reads a varint length prefix first and then exactly that many bytes, so several messages
       * written one after another can be read back from one stream.
       */
      public static ControlFactor parseDelimitedFrom(java.io.InputStream input)                          throws java.io.IOException {
        return PARSER.parseDelimitedFrom(input);
      }
      public static ControlFactor parseDelimitedFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)                          throws java.io.IOException {
        return PARSER.parseDelimitedFrom(input, extensionRegistry);
      }
      public static ControlFactor parseFrom(
          com.google.protobuf.CodedInputStream input)                          throws java.io.IOException {
        return PARSER.parseFrom(input);
      }
      public static ControlFactor parseFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)                          throws java.io.IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }
      
      /**
       * Starts a builder with nothing set. newBuilder(prototype) and toBuilder copy only the
       * fields that are present in the prototype, because they go through mergeFrom.
       */
      public static Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public static Builder newBuilder(ControlFactor prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public Builder toBuilder() { return newBuilder(this); }
      
      /**
       * Creates a builder attached to a parent; the library uses this for nested builders, so that
       * edits made here mark the parent as changed.
       */
      @java.lang.Override
      protected Builder newBuilderForType(
          BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }
      
      /**
       * Mutable counterpart of ControlFactor with the same presence bits. Each setter sets its bit
       * and calls onChanged; each clear method drops the bit and restores 0.
       */
      public static final class Builder extends
          com.google.protobuf.GeneratedMessage.Builder<Builder>
         implements ControlFactorOrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
            getDescriptor() {
          return StatusControlStrategyWrap.internal_static_weibo_StatusControlStrategy_ControlFactor_descriptor;
        }
        
        protected FieldAccessorTable
            internalGetFieldAccessorTable() {
          return StatusControlStrategyWrap.internal_static_weibo_StatusControlStrategy_ControlFactor_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                  ControlFactor.class, Builder.class);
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
          if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          }
        }
        private static Builder create() {
          return new Builder();
        }
        
        /**
         * super.clear resets the unknown fields; then each field goes back to 0 with its bit
         * dropped, leaving the builder equal to a fresh one.
         */
        public Builder clear() {
          super.clear();
          type_ = 0;
          bitField0_ = (bitField0_ & ~0x00000001);
          expo_ = 0;
          bitField0_ = (bitField0_ & ~0x00000002);
          upperOffset_ = 0;
          bitField0_ = (bitField0_ & ~0x00000004);
          lowerOffset_ = 0;
          bitField0_ = (bitField0_ & ~0x00000008);
          return this;
        }
        
        /**
         * Copies by building a partial message and merging it into a new builder, so the clone
         * shares no mutable state with this builder.
         */
        public Builder clone() {
          return create().mergeFrom(buildPartial());
        }
        
        public com.google.protobuf.Descriptors.Descriptor
            getDescriptorForType() {
          return StatusControlStrategyWrap.internal_static_weibo_StatusControlStrategy_ControlFactor_descriptor;
        }
        
        public ControlFactor getDefaultInstanceForType() {
          return ControlFactor.getDefaultInstance();
        }
        
        /**
         * Throws UninitializedMessageException if any of the four required fields is unset;
         * buildPartial returns the message without that check.
         */
        public ControlFactor build() {
          ControlFactor result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }
        
        /**
         * Copies every value, including those whose bit is clear (they are 0 then), but carries
         * over only the bits that are set. A builder with bits 0x05 gives a message where hasType
         * and hasUpperOffset are true and the other two are false.
         */
        public ControlFactor buildPartial() {
          ControlFactor result = new ControlFactor(this);
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
          }
          result.type_ = type_;
          if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
          }
          result.expo_ = expo_;
          if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
            to_bitField0_ |= 0x00000004;
          }
          result.upperOffset_ = upperOffset_;
          if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
            to_bitField0_ |= 0x00000008;
          }
          result.lowerOffset_ = lowerOffset_;
          result.bitField0_ = to_bitField0_;
          onBuilt();
          return result;
        }
        
        /**
         * A ControlFactor takes the typed merge below; any other message is merged by the
         * superclass through descriptors, field by field.
         */
        public Builder mergeFrom(com.google.protobuf.Message other) {
          if (other instanceof ControlFactor) {
            return mergeFrom((ControlFactor)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }
        
        /**
         * Overwrites only the fields present in other and leaves the rest alone: merging an other
         * with only expo = 7 into a builder holding type = 1 yields type = 1 and expo = 7. The
         * unknown fields of other are added to this builder's unknown fields.
         */
        public Builder mergeFrom(ControlFactor other) {
          if (other == ControlFactor.getDefaultInstance()) return this;
          if (other.hasType()) {
            setType(other.getType());
          }
          if (other.hasExpo()) {
            setExpo(other.getExpo());
          }
          if (other.hasUpperOffset()) {
            setUpperOffset(other.getUpperOffset());
          }
          if (other.hasLowerOffset()) {
            setLowerOffset(other.getLowerOffset());
          }
          this.mergeUnknownFields(other.getUnknownFields());
          return this;
        }
        
        /**
         * Not cached like the message's version, because the builder's fields can still change
         * between calls.
         */
        public final boolean isInitialized() {
          if (!hasType()) {
            
            return false;
          }
          if (!hasExpo()) {
            
            return false;
          }
          if (!hasUpperOffset()) {
            
            return false;
          }
          if (!hasLowerOffset()) {
            
            return false;
          }
          return true;
        }
        
        /**
         * Merges the parsed message in the finally block. When parsing fails, the fields read
         * before the error are therefore merged before the exception is rethrown.
         */
        public Builder mergeFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          ControlFactor parsedMessage = null;
          try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            parsedMessage = (ControlFactor) e.getUnfinishedMessage();
            throw e;
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        }
        /**
         * Same bit layout as the message: 0x01 type, 0x02 expo, 0x04 upper offset, 0x08 lower
         * offset.
         */
        private int bitField0_;
        
        // required uint32 type = 240;
        private int type_ ;
        public boolean hasType() {
          return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        public int getType() {
          return type_;
        }
        /**
         * Accepts any int. A negative value is written as an unsigned 32-bit varint, which takes
         * five bytes on the wire.
         */
        public Builder setType(int value) {
          bitField0_ |= 0x00000001;
          type_ = value;
          onChanged();
          return this;
        }
        /**
         * Drops the bit as well as zeroing the value, so build fails afterwards until setType is
         * called again.
         */
        public Builder clearType() {
          bitField0_ = (bitField0_ & ~0x00000001);
          type_ = 0;
          onChanged();
          return this;
        }
        
        // required uint32 expo = 241;
        private int expo_ ;
        public boolean hasExpo() {
          return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        public int getExpo() {
          return expo_;
        }
        public Builder setExpo(int value) {
          bitField0_ |= 0x00000002;
          expo_ = value;
          onChanged();
          return this;
        }
        public Builder clearExpo() {
          bitField0_ = (bitField0_ & ~0x00000002);
          expo_ = 0;
          onChanged();
          return this;
        }
        
        // required uint32 upper_offset = 242;
        private int upperOffset_ ;
        public boolean hasUpperOffset() {
          return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        public int getUpperOffset() {
          return upperOffset_;
        }
        public Builder setUpperOffset(int value) {
          bitField0_ |= 0x00000004;
          upperOffset_ = value;
          onChanged();
          return this;
        }
        public Builder clearUpperOffset() {
          bitField0_ = (bitField0_ & ~0x00000004);
          upperOffset_ = 0;
          onChanged();
          return this;
        }
        
        // required uint32 lower_offset = 243;
        private int lowerOffset_ ;
        public boolean hasLowerOffset() {
          return ((bitField0_ & 0x00000008) == 0x00000008);
        }
        public int getLowerOffset() {
          return lowerOffset_;
        }
        public Builder setLowerOffset(int value) {
          bitField0_ |= 0x00000008;
          lowerOffset_ = value;
          onChanged();
          return this;
        }
        public Builder clearLowerOffset() {
          bitField0_ = (bitField0_ & ~0x00000008);
          lowerOffset_ = 0;
          onChanged();
          return this;
        }
        
        // @@protoc_insertion_point(builder_scope:weibo.StatusControlStrategy.ControlFactor)
      }
      
      static {
        // Built with the no-init constructor and then given zero defaults; getDefaultInstance
        // returns this one object.
        defaultInstance = new ControlFactor(true);
        defaultInstance.initFields();
      }
      
      // @@protoc_insertion_point(class_scope:weibo.StatusControlStrategy.ControlFactor)
    }
    
    /**
     * Presence bits of the message: 0x01 to 0x40 for the seven uint32 fields in field-number
     * order, and 0x80 for active_flag. The entry list has no bit; whether it is present is given
     * by its size.
     */
    private int bitField0_;
    // optional uint32 ordinary_capture_start_index = 231;
    public static final int ORDINARY_CAPTURE_START_INDEX_FIELD_NUMBER = 231;
    private int ordinaryCaptureStartIndex_;
    public boolean hasOrdinaryCaptureStartIndex() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getOrdinaryCaptureStartIndex() {
      return ordinaryCaptureStartIndex_;
    }
    
    // optional uint32 ordinary_capture_ratio = 232;
    public static final int ORDINARY_CAPTURE_RATIO_FIELD_NUMBER = 232;
    private int ordinaryCaptureRatio_;
    public boolean hasOrdinaryCaptureRatio() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public int getOrdinaryCaptureRatio() {
      return ordinaryCaptureRatio_;
    }
    
    // optional uint32 business_capture_split_size = 233;
    public static final int BUSINESS_CAPTURE_SPLIT_SIZE_FIELD_NUMBER = 233;
    private int businessCaptureSplitSize_;
    public boolean hasBusinessCaptureSplitSize() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getBusinessCaptureSplitSize() {
      return businessCaptureSplitSize_;
    }
    
    // optional uint32 business_capture_num = 234;
    public static final int BUSINESS_CAPTURE_NUM_FIELD_NUMBER = 234;
    private int businessCaptureNum_;
    public boolean hasBusinessCaptureNum() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getBusinessCaptureNum() {
      return businessCaptureNum_;
    }
    
    // optional uint32 content_capture_split_size = 235;
    public static final int CONTENT_CAPTURE_SPLIT_SIZE_FIELD_NUMBER = 235;
    private int contentCaptureSplitSize_;
    public boolean hasContentCaptureSplitSize() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public int getContentCaptureSplitSize() {
      return contentCaptureSplitSize_;
    }
    
    // optional uint32 content_capture_num = 236;
    public static final int CONTENT_CAPTURE_NUM_FIELD_NUMBER = 236;
    private int contentCaptureNum_;
    public boolean hasContentCaptureNum() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public int getContentCaptureNum() {
      return contentCaptureNum_;
    }
    
    // optional uint32 base = 244;
    public static final int BASE_FIELD_NUMBER = 244;
    private int base_;
    public boolean hasBase() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public int getBase() {
      return base_;
    }
    
    // repeated .weibo.StatusControlStrategy.ControlFactor controlFactors = 245;
    public static final int CONTROLFACTORS_FIELD_NUMBER = 245;
    private java.util.List<ControlFactor> controlFactors_;
    /**
     * Returns the message's own list without copying; it is the empty list when no entries were
     * read or added.
     */
    public java.util.List<ControlFactor> getControlFactorsList() {
      return controlFactors_;
    }
    /**
     * Same list typed as the read interface, so callers that only read entries need no cast.
     */
    public java.util.List<? extends ControlFactorOrBuilder> 
        getControlFactorsOrBuilderList() {
      return controlFactors_;
    }
    public int getControlFactorsCount() {
      return controlFactors_.size();
    }
    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getControlFactorsCount() - 1.
     */
    public ControlFactor getControlFactors(int index) {
      return controlFactors_.get(index);
    }
    public ControlFactorOrBuilder getControlFactorsOrBuilder(
        int index) {
      return controlFactors_.get(index);
    }
    
    // optional uint64 active_flag = 246;
    public static final int ACTIVE_FLAG_FIELD_NUMBER = 246;
    /**
     * Holds a uint64 in a Java long, so values of 2^63 and above read as negative numbers.
     */
    private long activeFlag_;
    public boolean hasActiveFlag() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public long getActiveFlag() {
      return activeFlag_;
    }
    
    /**
     * Zero defaults and the shared empty list; the parsing constructor and the default instance
     * depend on these being set before any field is read.
     */
    private void initFields() {
      ordinaryCaptureStartIndex_ = 0;
      ordinaryCaptureRatio_ = 0;
      businessCaptureSplitSize_ = 0;
      businessCaptureNum_ = 0;
      contentCaptureSplitSize_ = 0;
      contentCaptureNum_ = 0;
      base_ = 0;
      controlFactors_ = java.util.Collections.emptyList();
      activeFlag_ = 0L;
    }
    private byte memoizedIsInitialized = -1;
    /**
     * No top-level field is required, so the result depends only on the entries. A single entry
     * that lacks any of its four required fields makes the whole message uninitialized, and that
     * answer is cached.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      for (int i = 0; i < getControlFactorsCount(); i++) {
        if (!getControlFactors(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt32(231, ordinaryCaptureStartIndex_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt32(232, ordinaryCaptureRatio_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt32(233, businessCaptureSplitSize_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt32(234, businessCaptureNum_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeUInt32(235, contentCaptureSplitSize_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeUInt32(236, contentCaptureNum_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeUInt32(244, base_);
      }
      // Each entry is written as tag 1962, then its length, then its bytes, one record per entry
      // in list order. An empty list writes nothing.
      for (int i = 0; i < controlFactors_.size(); i++) {
        output.writeMessage(245, controlFactors_.get(i));
      }
      // active_flag is written after the list because its field number, 246, is higher than the
      // list's 245.
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeUInt64(246, activeFlag_);
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    /**
     * computeMessageSize counts the tag, the length prefix and the entry's own size. An entry with
     * all four fields set to 1 is 4 x (2 tag bytes + 1 value byte) = 12 bytes, so it adds 2 + 1 +
     * 12 = 15.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(231, ordinaryCaptureStartIndex_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(232, ordinaryCaptureRatio_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(233, businessCaptureSplitSize_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(234, businessCaptureNum_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(235, contentCaptureSplitSize_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(236, contentCaptureNum_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(244, base_);
      }
      for (int i = 0; i < controlFactors_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(245, controlFactors_.get(i));
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(246, activeFlag_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()                          throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    public static StatusControlStrategy parseFrom(
        com.google.protobuf.ByteString data)                          throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static StatusControlStrategy parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)                          throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static StatusControlStrategy parseFrom(byte[] data)                          throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static StatusControlStrategy parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)                          throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static StatusControlStrategy parseFrom(java.io.InputStream input)                          throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static StatusControlStrategy parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)                          throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static StatusControlStrategy parseDelimitedFrom(java.io.InputStream input)                          throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static StatusControlStrategy parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)                          throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static StatusControlStrategy parseFrom(
        com.google.protobuf.CodedInputStream input)                          throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static StatusControlStrategy parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)                          throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(StatusControlStrategy prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @java.lang.Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    
    /**
     * Keeps the entry list in one of two modes: a plain list in controlFactors_ or, once
     * getControlFactorsFieldBuilder has run, a RepeatedFieldBuilder in controlFactorsBuilder_ with
     * controlFactors_ set to null. Every list method checks which mode is live. Here bit 0x80
     * means the builder owns a mutable copy of the plain list, which is why active_flag moves to
     * bit 0x100.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements StatusControlStrategyOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return StatusControlStrategyWrap.internal_static_weibo_StatusControlStrategy_descriptor;
      }
      
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return StatusControlStrategyWrap.internal_static_weibo_StatusControlStrategy_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                StatusControlStrategy.class, Builder.class);
      }
      
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library flag asks for field builders everywhere, switches the entry list into
       * field-builder mode as soon as the builder is constructed.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getControlFactorsFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * In plain mode the list is replaced by the shared empty list and the ownership bit is
       * dropped; in field-builder mode the field builder is cleared in place. active_flag is reset
       * through bit 0x100, not 0x80.
       */
      public Builder clear() {
        super.clear();
        ordinaryCaptureStartIndex_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        ordinaryCaptureRatio_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        businessCaptureSplitSize_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        businessCaptureNum_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        contentCaptureSplitSize_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        contentCaptureNum_ = 0;
        bitField0_ = (bitField0_ & ~0x00000020);
        base_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        if (controlFactorsBuilder_ == null) {
          controlFactors_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000080);
        } else {
          controlFactorsBuilder_.clear();
        }
        activeFlag_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000100);
        return this;
      }
      
      /**
       * Goes through buildPartial, so the copy does not require the entries to be complete.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return StatusControlStrategyWrap.internal_static_weibo_StatusControlStrategy_descriptor;
      }
      
      public StatusControlStrategy getDefaultInstanceForType() {
        return StatusControlStrategy.getDefaultInstance();
      }
      
      /**
       * Fails only when some entry misses a required field, because all top-level fields are
       * optional.
       */
      public StatusControlStrategy build() {
        StatusControlStrategy result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Copies each value and each set presence bit into a new message. Bits 0x01 to 0x40 keep
       * their place, the entry list is handed over as shown below, and the active_flag bit is
       * moved.
       */
      public StatusControlStrategy buildPartial() {
        StatusControlStrategy result = new StatusControlStrategy(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.ordinaryCaptureStartIndex_ = ordinaryCaptureStartIndex_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.ordinaryCaptureRatio_ = ordinaryCaptureRatio_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.businessCaptureSplitSize_ = businessCaptureSplitSize_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.businessCaptureNum_ = businessCaptureNum_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.contentCaptureSplitSize_ = contentCaptureSplitSize_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.contentCaptureNum_ = contentCaptureNum_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.base_ = base_;
        // Wraps the plain list as unmodifiable and drops the ownership bit before sharing it with
        // the message. The next edit on this builder then copies the list instead of changing the
        // built message.
        if (controlFactorsBuilder_ == null) {
          if (((bitField0_ & 0x00000080) == 0x00000080)) {
            controlFactors_ = java.util.Collections.unmodifiableList(controlFactors_);
            bitField0_ = (bitField0_ & ~0x00000080);
          }
          result.controlFactors_ = controlFactors_;
        } else {
          result.controlFactors_ = controlFactorsBuilder_.build();
        }
        // Builder bit 0x100 maps to message bit 0x80. For example, builder bits 0x141 (start
        // index, base, active flag) become message bits 0xC1.
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000080;
        }
        result.activeFlag_ = activeFlag_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      /**
       * A StatusControlStrategy takes the typed merge below; any other message is merged by the
       * superclass through descriptors.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof StatusControlStrategy) {
          return mergeFrom((StatusControlStrategy)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Scalars present in other overwrite this builder's values and scalars absent in other are
       * kept. Entries are appended, not replaced, and the unknown fields of other are added to
       * this builder's unknown fields.
       */
      public Builder mergeFrom(StatusControlStrategy other) {
        if (other == StatusControlStrategy.getDefaultInstance()) return this;
        if (other.hasOrdinaryCaptureStartIndex()) {
          setOrdinaryCaptureStartIndex(other.getOrdinaryCaptureStartIndex());
        }
        if (other.hasOrdinaryCaptureRatio()) {
          setOrdinaryCaptureRatio(other.getOrdinaryCaptureRatio());
        }
        if (other.hasBusinessCaptureSplitSize()) {
          setBusinessCaptureSplitSize(other.getBusinessCaptureSplitSize());
        }
        if (other.hasBusinessCaptureNum()) {
          setBusinessCaptureNum(other.getBusinessCaptureNum());
        }
        if (other.hasContentCaptureSplitSize()) {
          setContentCaptureSplitSize(other.getContentCaptureSplitSize());
        }
        if (other.hasContentCaptureNum()) {
          setContentCaptureNum(other.getContentCaptureNum());
        }
        if (other.hasBase()) {
          setBase(other.getBase());
        }
        // In plain mode with no entries, the builder adopts other's list object directly and drops
        // the ownership bit, which puts off any copy until ensureControlFactorsIsMutable runs.
        // Otherwise other's entries are appended after the existing ones, so 2 existing entries
        // plus 3 merged gives 5.
        if (controlFactorsBuilder_ == null) {
          if (!other.controlFactors_.isEmpty()) {
            if (controlFactors_.isEmpty()) {
              controlFactors_ = other.controlFactors_;
              bitField0_ = (bitField0_ & ~0x00000080);
            } else {
              ensureControlFactorsIsMutable();
              controlFactors_.addAll(other.controlFactors_);
            }
            onChanged();
          }
        } else {
          // In field-builder mode with no entries, the empty field builder is disposed, other's
          // list is adopted as in plain mode, and a new field builder is made only if the library
          // flag forces field builders. With entries present, other's entries are appended through
          // the field builder.
          if (!other.controlFactors_.isEmpty()) {
            if (controlFactorsBuilder_.isEmpty()) {
              controlFactorsBuilder_.dispose();
              controlFactorsBuilder_ = null;
              controlFactors_ = other.controlFactors_;
              bitField0_ = (bitField0_ & ~0x00000080);
              controlFactorsBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getControlFactorsFieldBuilder() : null;
            } else {
              controlFactorsBuilder_.addAllMessages(other.controlFactors_);
            }
          }
        }
        if (other.hasActiveFlag()) {
          setActiveFlag(other.getActiveFlag());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Walks the entries through getControlFactorsCount and getControlFactors, which work in
       * either list mode; it is not cached.
       */
      public final boolean isInitialized() {
        for (int i = 0; i < getControlFactorsCount(); i++) {
          if (!getControlFactors(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * Merges what was parsed even when parsing fails part way, then rethrows, so the fields read
       * before the error remain in this builder.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        StatusControlStrategy parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (StatusControlStrategy) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bits 0x01 to 0x40 match the message. 0x80 marks that the builder owns the plain entry
       * list, and 0x100 marks that active_flag is set.
       */
      private int bitField0_;
      
      // optional uint32 ordinary_capture_start_index = 231;
      private int ordinaryCaptureStartIndex_ ;
      public boolean hasOrdinaryCaptureStartIndex() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public int getOrdinaryCaptureStartIndex() {
        return ordinaryCaptureStartIndex_;
      }
      /**
       * Sets the bit even when the value is 0, so hasOrdinaryCaptureStartIndex becomes true and
       * writeTo emits the field. onChanged notifies an attached parent builder.
       */
      public Builder setOrdinaryCaptureStartIndex(int value) {
        bitField0_ |= 0x00000001;
        ordinaryCaptureStartIndex_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores 0 and drops the bit, so writeTo skips the field.
       */
      public Builder clearOrdinaryCaptureStartIndex() {
        bitField0_ = (bitField0_ & ~0x00000001);
        ordinaryCaptureStartIndex_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint32 ordinary_capture_ratio = 232;
      private int ordinaryCaptureRatio_ ;
      public boolean hasOrdinaryCaptureRatio() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public int getOrdinaryCaptureRatio() {
        return ordinaryCaptureRatio_;
      }
      public Builder setOrdinaryCaptureRatio(int value) {
        bitField0_ |= 0x00000002;
        ordinaryCaptureRatio_ = value;
        onChanged();
        return this;
      }
      public Builder clearOrdinaryCaptureRatio() {
        bitField0_ = (bitField0_ & ~0x00000002);
        ordinaryCaptureRatio_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint32 business_capture_split_size = 233;
      private int businessCaptureSplitSize_ ;
      public boolean hasBusinessCaptureSplitSize() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public int getBusinessCaptureSplitSize() {
        return businessCaptureSplitSize_;
      }
      public Builder setBusinessCaptureSplitSize(int value) {
        bitField0_ |= 0x00000004;
        businessCaptureSplitSize_ = value;
        onChanged();
        return this;
      }
      public Builder clearBusinessCaptureSplitSize() {
        bitField0_ = (bitField0_ & ~0x00000004);
        businessCaptureSplitSize_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint32 business_capture_num = 234;
      private int businessCaptureNum_ ;
      public boolean hasBusinessCaptureNum() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public int getBusinessCaptureNum() {
        return businessCaptureNum_;
      }
      public Builder setBusinessCaptureNum(int value) {
        bitField0_ |= 0x00000008;
        businessCaptureNum_ = value;
        onChanged();
        return this;
      }
      public Builder clearBusinessCaptureNum() {
        bitField0_ = (bitField0_ & ~0x00000008);
        businessCaptureNum_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint32 content_capture_split_size = 235;
      private int contentCaptureSplitSize_ ;
      public boolean hasContentCaptureSplitSize() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public int getContentCaptureSplitSize() {
        return contentCaptureSplitSize_;
      }
      public Builder setContentCaptureSplitSize(int value) {
        bitField0_ |= 0x00000010;
        contentCaptureSplitSize_ = value;
        onChanged();
        return this;
      }
      public Builder clearContentCaptureSplitSize() {
        bitField0_ = (bitField0_ & ~0x00000010);
        contentCaptureSplitSize_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint32 content_capture_num = 236;
      private int contentCaptureNum_ ;
      public boolean hasContentCaptureNum() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public int getContentCaptureNum() {
        return contentCaptureNum_;
      }
      public Builder setContentCaptureNum(int value) {
        bitField0_ |= 0x00000020;
        contentCaptureNum_ = value;
        onChanged();
        return this;
      }
      public Builder clearContentCaptureNum() {
        bitField0_ = (bitField0_ & ~0x00000020);
        contentCaptureNum_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint32 base = 244;
      private int base_ ;
      public boolean hasBase() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public int getBase() {
        return base_;
      }
      /**
       * Same pattern as the other uint32 setters: bit 0x40 marks base as present whatever the
       * value.
       */
      public Builder setBase(int value) {
        bitField0_ |= 0x00000040;
        base_ = value;
        onChanged();
        return this;
      }
      public Builder clearBase() {
        bitField0_ = (bitField0_ & ~0x00000040);
        base_ = 0;
        onChanged();
        return this;
      }
      
      // repeated .weibo.StatusControlStrategy.ControlFactor controlFactors = 245;
      private java.util.List<ControlFactor> controlFactors_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write: when the builder does not own the list (it is the shared empty list, a list
       * adopted from another message, or a list already handed to a built message), it copies the
       * list into a new ArrayList before the first edit and sets the ownership bit.
       */
      private void ensureControlFactorsIsMutable() {
        if (!((bitField0_ & 0x00000080) == 0x00000080)) {
          controlFactors_ = new java.util.ArrayList<ControlFactor>(controlFactors_);
          bitField0_ |= 0x00000080;
        }
      }
      
      /**
       * Null while the list is in plain mode; once it is set, controlFactors_ is null and must not
       * be read.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          ControlFactor, ControlFactor.Builder, ControlFactorOrBuilder> controlFactorsBuilder_;
      
      /**
       * In plain mode this returns an unmodifiable view, not a copy. While the builder owns its
       * ArrayList, later adds through this builder show up in the view.
       */
      public java.util.List<ControlFactor> getControlFactorsList() {
        if (controlFactorsBuilder_ == null) {
          return java.util.Collections.unmodifiableList(controlFactors_);
        } else {
          return controlFactorsBuilder_.getMessageList();
        }
      }
      public int getControlFactorsCount() {
        if (controlFactorsBuilder_ == null) {
          return controlFactors_.size();
        } else {
          return controlFactorsBuilder_.getCount();
        }
      }
      /**
       * Reads from whichever mode is live; the index must lie within 0 to getControlFactorsCount()
       * - 1.
       */
      public ControlFactor getControlFactors(int index) {
        if (controlFactorsBuilder_ == null) {
          return controlFactors_.get(index);
        } else {
          return controlFactorsBuilder_.getMessage(index);
        }
      }
      /**
       * Replaces the entry at index, which must already exist. Plain mode rejects a null value
       * explicitly before touching the list.
       */
      public Builder setControlFactors(
          int index, ControlFactor value) {
        if (controlFactorsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureControlFactorsIsMutable();
          controlFactors_.set(index, value);
          onChanged();
        } else {
          controlFactorsBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * builderForValue is built right away, so a builder missing any required field throws here,
       * and later edits to builderForValue do not reach this list.
       */
      public Builder setControlFactors(
          int index, ControlFactor.Builder builderForValue) {
        if (controlFactorsBuilder_ == null) {
          ensureControlFactorsIsMutable();
          controlFactors_.set(index, builderForValue.build());
          onChanged();
        } else {
          controlFactorsBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends the value. Unlike the Builder overloads, a value that lacks required fields is
       * accepted here and only reported later by isInitialized.
       */
      public Builder addControlFactors(ControlFactor value) {
        if (controlFactorsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureControlFactorsIsMutable();
          controlFactors_.add(value);
          onChanged();
        } else {
          controlFactorsBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * Inserts before the entry currently at index and shifts the later entries up; an index
       * equal to the count appends.
       */
      public Builder addControlFactors(
          int index, ControlFactor value) {
        if (controlFactorsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureControlFactorsIsMutable();
          controlFactors_.add(index, value);
          onChanged();
        } else {
          controlFactorsBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addControlFactors(
          ControlFactor.Builder builderForValue) {
        if (controlFactorsBuilder_ == null) {
          ensureControlFactorsIsMutable();
          controlFactors_.add(builderForValue.build());
          onChanged();
        } else {
          controlFactorsBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addControlFactors(
          int index, ControlFactor.Builder builderForValue) {
        if (controlFactorsBuilder_ == null) {
          ensureControlFactorsIsMutable();
          controlFactors_.add(index, builderForValue.build());
          onChanged();
        } else {
          controlFactorsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Copies every element of values into the list through the library helper; in field-builder
       * mode the field builder takes them all.
       */
      public Builder addAllControlFactors(
          java.lang.Iterable<? extends ControlFactor> values) {
        if (controlFactorsBuilder_ == null) {
          ensureControlFactorsIsMutable();
          super.addAll(values, controlFactors_);
          onChanged();
        } else {
          controlFactorsBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * Drops the list rather than emptying it in place, so a list shared with a built message is
       * left untouched.
       */
      public Builder clearControlFactors() {
        if (controlFactorsBuilder_ == null) {
          controlFactors_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000080);
          onChanged();
        } else {
          controlFactorsBuilder_.clear();
        }
        return this;
      }
      /**
       * Removes the entry at index and shifts the later entries down; the list is copied first if
       * this builder does not own it.
       */
      public Builder removeControlFactors(int index) {
        if (controlFactorsBuilder_ == null) {
          ensureControlFactorsIsMutable();
          controlFactors_.remove(index);
          onChanged();
        } else {
          controlFactorsBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Switches the list to field-builder mode if it is not there already, and returns a live
       * builder for the entry at index. Edits to that builder show up when this builder is next
       * built.
       */
      public ControlFactor.Builder getControlFactorsBuilder(
          int index) {
        return getControlFactorsFieldBuilder().getBuilder(index);
      }
      /**
       * In plain mode this returns the stored message; in field-builder mode it returns either the
       * message or its live builder. It never forces a mode switch.
       */
      public ControlFactorOrBuilder getControlFactorsOrBuilder(
          int index) {
        if (controlFactorsBuilder_ == null) {
          return controlFactors_.get(index);  } else {
          return controlFactorsBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * Checks field-builder mode first, unlike the other getters, but gives the same result
       * either way: a read-only list of entries or their live builders.
       */
      public java.util.List<? extends ControlFactorOrBuilder> 
           getControlFactorsOrBuilderList() {
        if (controlFactorsBuilder_ != null) {
          return controlFactorsBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(controlFactors_);
        }
      }
      /**
       * Appends a new entry that starts from the default instance and returns its builder. None of
       * that entry's required fields are set, so build fails until the caller sets all four.
       */
      public ControlFactor.Builder addControlFactorsBuilder() {
        return getControlFactorsFieldBuilder().addBuilder(
            ControlFactor.getDefaultInstance());
      }
      public ControlFactor.Builder addControlFactorsBuilder(
          int index) {
        return getControlFactorsFieldBuilder().addBuilder(
            index, ControlFactor.getDefaultInstance());
      }
      /**
       * Forces field-builder mode; the returned builders stay live and edit the entries in place.
       */
      public java.util.List<ControlFactor.Builder> 
           getControlFactorsBuilderList() {
        return getControlFactorsFieldBuilder().getBuilderList();
      }
      /**
       * Hands the current list, whether this builder owns it (bit 0x80), the parent for change
       * notices and the clean state to a new RepeatedFieldBuilder. It then nulls controlFactors_
       * so no method can read the stale list; from then on, all list access goes through
       * controlFactorsBuilder_.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          ControlFactor, ControlFactor.Builder, ControlFactorOrBuilder> 
          getControlFactorsFieldBuilder() {
        if (controlFactorsBuilder_ == null) {
          controlFactorsBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              ControlFactor, ControlFactor.Builder, ControlFactorOrBuilder>(
                  controlFactors_,
                  ((bitField0_ & 0x00000080) == 0x00000080),
                  getParentForChildren(),
                  isClean());
          controlFactors_ = null;
        }
        return controlFactorsBuilder_;
      }
      
      // optional uint64 active_flag = 246;
      private long activeFlag_ ;
      /**
       * Tests 0x100 rather than the message's 0x80, because in the builder 0x80 is the list
       * ownership bit.
       */
      public boolean hasActiveFlag() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public long getActiveFlag() {
        return activeFlag_;
      }
      /**
       * The full long range is stored; buildPartial moves this field's bit from 0x100 to the
       * message's 0x80.
       */
      public Builder setActiveFlag(long value) {
        bitField0_ |= 0x00000100;
        activeFlag_ = value;
        onChanged();
        return this;
      }
      public Builder clearActiveFlag() {
        bitField0_ = (bitField0_ & ~0x00000100);
        activeFlag_ = 0L;
        onChanged();
        return this;
      }
      
      // @@protoc_insertion_point(builder_scope:weibo.StatusControlStrategy)
    }
    
    static {
      // Built without field setup and then given zero defaults and the shared empty list; this is
      // the object getDefaultInstance returns.
      defaultInstance = new StatusControlStrategy(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:weibo.StatusControlStrategy)
  }
  
  /**
   * Read-only view shared by StatusControlStrategy and its Builder, so code that only reads a
   * strategy can accept either form.
   */
  public interface StatusControlStrategyOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // optional uint32 ordinary_capture_start_index = 231;
    public boolean hasOrdinaryCaptureStartIndex();
    public int getOrdinaryCaptureStartIndex();
    
    // optional uint32 ordinary_capture_ratio = 232;
    public boolean hasOrdinaryCaptureRatio();
    public int getOrdinaryCaptureRatio();
    
    // optional uint32 business_capture_split_size = 233;
    public boolean hasBusinessCaptureSplitSize();
    public int getBusinessCaptureSplitSize();
    
    // optional uint32 business_capture_num = 234;
    public boolean hasBusinessCaptureNum();
    public int getBusinessCaptureNum();
    
    // optional uint32 content_capture_split_size = 235;
    public boolean hasContentCaptureSplitSize();
    public int getContentCaptureSplitSize();
    
    // optional uint32 content_capture_num = 236;
    public boolean hasContentCaptureNum();
    public int getContentCaptureNum();
    
    // optional uint32 base = 244;
    public boolean hasBase();
    public int getBase();
    
    // repeated .weibo.StatusControlStrategy.ControlFactor controlFactors = 245;
    public java.util.List<StatusControlStrategy.ControlFactor> 
        getControlFactorsList();
    public StatusControlStrategy.ControlFactor getControlFactors(int index);
    public int getControlFactorsCount();
    public java.util.List<? extends StatusControlStrategy.ControlFactorOrBuilder> 
        getControlFactorsOrBuilderList();
    public StatusControlStrategy.ControlFactorOrBuilder getControlFactorsOrBuilder(
        int index);
    
    // optional uint64 active_flag = 246;
    public boolean hasActiveFlag();
    public long getActiveFlag();
  }
  /**
   * Set once by the assigner in the static block below; both message classes and their builders
   * read these fields for getDescriptor and for reflection.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_weibo_StatusControlStrategy_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_weibo_StatusControlStrategy_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_weibo_StatusControlStrategy_ControlFactor_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_weibo_StatusControlStrategy_ControlFactor_fieldAccessorTable;
  
  /**
   * Returns the file descriptor built in the static block below; it holds the descriptors of both
   * message types.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized definition of both messages, which the library parses into the file descriptor.
    // Its field numbers and types have to agree with the tags and read methods used in the stream
    // constructors and in writeTo.
    java.lang.String[] descriptorData = {
      "\n\033statusControlStrategy.proto\022\005weibo\"\256\003\n\025" +
      "StatusControlStrategy\022%\n\034ordinary_captur" +
      "e_start_index\030\347\001 \001(\r\022\037\n\026ordinary_capture" +
      "_ratio\030\350\001 \001(\r\022$\n\033business_capture_split_" +
      "size\030\351\001 \001(\r\022\035\n\024business_capture_num\030\352\001 " +
      "\001(\r\022#\n\032content_capture_split_size\030\353\001 \001(\r" +
      "\022\034\n\023content_capture_num\030\354\001 \001(\r\022\r\n\004base\030\364" +
      "\001 \001(\r\022C\n\016controlFactors\030\365\001 \003(\0132*.weibo.S" +
      "tatusControlStrategy.ControlFactor\022\024\n\013ac" +
      "tive_flag\030\366\001 \001(\004\032[\n\rControlFactor\022\r\n\004typ",
      "e\030\360\001 \002(\r\022\r\n\004expo\030\361\001 \002(\r\022\025\n\014upper_offset\030" +
      "\362\001 \002(\r\022\025\n\014lower_offset\030\363\001 \002(\rB6\n\031cn.sina" +
      ".api.data.protobufB\031StatusControlStrateg" +
      "yWrap"
    };
    // Runs once the descriptor is built: it keeps the root, takes the first message type and that
    // type's first nested type, and builds one accessor table for each.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_weibo_StatusControlStrategy_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The property names follow field order and are matched to the getX, setX and hasX
          // methods of each class and its Builder, so renaming an accessor without changing the
          // name here breaks reflection.
          internal_static_weibo_StatusControlStrategy_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_StatusControlStrategy_descriptor,
              new java.lang.String[] { "OrdinaryCaptureStartIndex", "OrdinaryCaptureRatio", "BusinessCaptureSplitSize", "BusinessCaptureNum", "ContentCaptureSplitSize", "ContentCaptureNum", "Base", "ControlFactors", "ActiveFlag", });
          internal_static_weibo_StatusControlStrategy_ControlFactor_descriptor =
            internal_static_weibo_StatusControlStrategy_descriptor.getNestedTypes().get(0);
          internal_static_weibo_StatusControlStrategy_ControlFactor_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_StatusControlStrategy_ControlFactor_descriptor,
              new java.lang.String[] { "Type", "Expo", "UpperOffset", "LowerOffset", });
          // Returns no extension registry because nothing in this holder declares extensions.
          return null;
        }
      };
    // Builds the descriptor from the serialized data with no dependencies on other descriptor
    // files, then hands it to the assigner above.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
  
  // @@protoc_insertion_point(outer_class_scope)
}
