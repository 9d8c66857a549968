package cn.galvevio.api.data.protobuf;

/**
 * Outer holder for the messages of the "weibo" schema package and for their shared file
 * descriptor, which the static block at the bottom builds.
 */
public final class HighlightWordVectorWrapper {
  private HighlightWordVectorWrapper() {}
  /**
   * Does nothing, because this schema declares no extensions. It is kept so callers can register
   * every file the same way.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by HighlightWordVector and its Builder. Code that only reads can take
   * either one.
   */
  public interface HighlightWordVectorOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    /**
     * The list returned here is unmodifiable in both the message and the builder. Callers must go
     * through the Builder to change it.
     */
    java.util.List<HighlightWordVector.HighlightWord> 
        getVectorList();
    HighlightWordVector.HighlightWord getVector(int index);
    int getVectorCount();
    java.util.List<? extends HighlightWordVector.HighlightWordOrBuilder> 
        getVectorOrBuilderList();
    HighlightWordVector.HighlightWordOrBuilder getVectorOrBuilder(
        int index);
  }
  /**
   * Message that holds a repeated list of HighlightWord entries under field 2200. Instances are
   * immutable once built or parsed.
   */
  public static final class HighlightWordVector extends
      com.google.protobuf.GeneratedMessage
      implements HighlightWordVectorOrBuilder {
    /**
     * Takes the unknown fields gathered by the builder so they survive a round trip through
     * serialization.
     */
    private HighlightWordVector(Builder builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only to create the default instance. It skips field setup; the static block calls
     * initFields afterwards.
     */
    private HighlightWordVector(boolean noInit) {
      this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
    }
    
    private static final HighlightWordVector defaultInstance;
    public static HighlightWordVector getDefaultInstance() {
      return defaultInstance;
    }
    
    public HighlightWordVector getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor. It reads tags until end of input (tag 0) or an end-group tag that
     * parseUnknownField refuses.
     */
    private HighlightWordVector(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Fields must hold their defaults before any tag is read, so fields absent from the input
      // keep default values.
      initFields();
      // Local bit 0x1 records that vector_ was replaced by a fresh mutable ArrayList during this
      // parse.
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
              // Unrecognized tags go into unknownFields rather than being dropped, so writeTo can
              // emit them again.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // 17602 = (2200 << 3) | 2, which is field 2200 with wire type 2 (length-delimited),
            // carrying one embedded HighlightWord.
            case 17602: {
              // Allocate the list lazily, on the first element only. Messages with no entries then
              // share the immutable empty list.
              if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                vector_ = new java.util.ArrayList<HighlightWord>();
                mutable_bitField0_ |= 0x00000001;
              }
              vector_.add(input.readMessage(HighlightWord.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaching the partly built message lets Builder.mergeFrom keep whatever was read before
        // the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is rethrown as a protocol error, so callers handle a single
        // exception type.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs even when parsing fails, so the message never exposes a mutable list, not even the
        // unfinished one.
        if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
          vector_ = java.util.Collections.unmodifiableList(vector_);
        }
        // Must run after the loop because the builder collected unknown fields across every
        // iteration.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return HighlightWordVectorWrapper.internal_static_weibo_HighlightWordVector_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return HighlightWordVectorWrapper.internal_static_weibo_HighlightWordVector_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              HighlightWordVector.class, HighlightWordVector.Builder.class);
    }
    
    /**
     * Shared parser; every static parseFrom overload delegates to it.
     */
    public static com.google.protobuf.Parser<HighlightWordVector> PARSER =
        new com.google.protobuf.AbstractParser<HighlightWordVector>() {
      public HighlightWordVector parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        // Partial parse: the required "word" field in nested entries is not checked here. build()
        // or isInitialized do that.
        return new HighlightWordVector(input, extensionRegistry);
      }
    };
    
    @Override
    public com.google.protobuf.Parser<HighlightWordVector> getParserForType() {
      return PARSER;
    }
    
    /**
     * One entry. "word" is required; the other fields are optional, plus two repeated uint64
     * lists, blacklist and whitelist.
     */
    public static final class HighlightWord extends
        com.google.protobuf.GeneratedMessage
        implements HighlightWordOrBuilder {
      private HighlightWord(Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
      }
      private HighlightWord(boolean noInit) {
        this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
      }
      
      private static final HighlightWord defaultInstance;
      public static HighlightWord getDefaultInstance() {
        return defaultInstance;
      }
      
      public HighlightWord getDefaultInstanceForType() {
        return defaultInstance;
      }
      
      private final com.google.protobuf.UnknownFieldSet unknownFields;
      public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
      }
      /**
       * Parsing constructor for one entry. Each scalar case sets its presence bit before storing
       * the value, so hasX() reflects the wire.
       */
      private HighlightWord(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        initFields();
        // Tracks which repeated lists were swapped to a mutable ArrayList: 0x20 for blacklist,
        // 0x40 for whitelist. These are separate from bitField0_.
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
              // 16802 = (2100 << 3) | 2, the length-delimited "word" field. The raw bytes are
              // kept, and UTF-8 decoding is deferred to getWord().
              case 16802: {
                bitField0_ |= 0x00000001;
                word_ = input.readBytes();
                break;
              }
              // Varint fields: 16808 = 2101 << 3, and each further field adds 8 (2102 gives 16816,
              // and so on).
              case 16808: {
                bitField0_ |= 0x00000002;
                blueV_ = input.readBool();
                break;
              }
              case 16816: {
                bitField0_ |= 0x00000004;
                orangeV_ = input.readBool();
                break;
              }
              case 16824: {
                bitField0_ |= 0x00000008;
                // readInt32 accepts negative values, which arrive as 10-byte varints.
                start_ = input.readInt32();
                break;
              }
              case 16832: {
                bitField0_ |= 0x00000010;
                end_ = input.readInt32();
                break;
              }
              // 16840 = (2105 << 3) | 0, one unpacked blacklist value.
              case 16840: {
                if (!((mutable_bitField0_ & 0x00000020) == 0x00000020)) {
                  blacklist_ = new java.util.ArrayList<Long>();
                  mutable_bitField0_ |= 0x00000020;
                }
                blacklist_.add(input.readUInt64());
                break;
              }
              // 16842 = (2105 << 3) | 2, a packed run of blacklist values. Both encodings must be
              // accepted because writers may use either.
              case 16842: {
                int length = input.readRawVarint32();
                // The limit confines the inner loop to this packed run. Without it, reads would
                // run on into the following fields.
                int limit = input.pushLimit(length);
                // A zero-length packed run allocates no list, so an empty run leaves the shared
                // empty list in place.
                if (!((mutable_bitField0_ & 0x00000020) == 0x00000020) && input.getBytesUntilLimit() > 0) {
                  blacklist_ = new java.util.ArrayList<Long>();
                  mutable_bitField0_ |= 0x00000020;
                }
                while (input.getBytesUntilLimit() > 0) {
                  blacklist_.add(input.readUInt64());
                }
                // Restores the outer limit so the tag loop continues from the end of the packed
                // run.
                input.popLimit(limit);
                break;
              }
              // 16848 and 16850 are the unpacked and packed forms of field 2106 (whitelist),
              // handled like blacklist.
              case 16848: {
                if (!((mutable_bitField0_ & 0x00000040) == 0x00000040)) {
                  whitelist_ = new java.util.ArrayList<Long>();
                  mutable_bitField0_ |= 0x00000040;
                }
                whitelist_.add(input.readUInt64());
                break;
              }
              case 16850: {
                int length = input.readRawVarint32();
                int limit = input.pushLimit(length);
                if (!((mutable_bitField0_ & 0x00000040) == 0x00000040) && input.getBytesUntilLimit() > 0) {
                  whitelist_ = new java.util.ArrayList<Long>();
                  mutable_bitField0_ |= 0x00000040;
                }
                while (input.getBytesUntilLimit() > 0) {
                  whitelist_.add(input.readUInt64());
                }
                input.popLimit(limit);
                break;
              }
              // In this message, presence bit 0x20 means exposure. The 0x20 in mutable_bitField0_
              // is a different flag, local to this parse.
              case 16856: {
                bitField0_ |= 0x00000020;
                exposure_ = input.readInt32();
                break;
              }
              // 16866, 16874, 16882 and 16890 are fields 2108 through 2111, each length-delimited.
              // Presence bits run from 0x40 to 0x200.
              case 16866: {
                bitField0_ |= 0x00000040;
                link_ = input.readBytes();
                break;
              }
              case 16874: {
                bitField0_ |= 0x00000080;
                picFront_ = input.readBytes();
                break;
              }
              case 16882: {
                bitField0_ |= 0x00000100;
                picRear_ = input.readBytes();
                break;
              }
              case 16890: {
                bitField0_ |= 0x00000200;
                backImg_ = input.readBytes();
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
          // Seals the lists built during parsing, so callers of getBlacklistList cannot modify a
          // parsed message.
          if (((mutable_bitField0_ & 0x00000020) == 0x00000020)) {
            blacklist_ = java.util.Collections.unmodifiableList(blacklist_);
          }
          if (((mutable_bitField0_ & 0x00000040) == 0x00000040)) {
            whitelist_ = java.util.Collections.unmodifiableList(whitelist_);
          }
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      }
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return HighlightWordVectorWrapper.internal_static_weibo_HighlightWordVector_HighlightWord_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return HighlightWordVectorWrapper.internal_static_weibo_HighlightWordVector_HighlightWord_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                HighlightWord.class, HighlightWord.Builder.class);
      }
      
      public static com.google.protobuf.Parser<HighlightWord> PARSER =
          new com.google.protobuf.AbstractParser<HighlightWord>() {
        public HighlightWord parsePartialFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return new HighlightWord(input, extensionRegistry);
        }
      };
      
      @Override
      public com.google.protobuf.Parser<HighlightWord> getParserForType() {
        return PARSER;
      }
      
      /**
       * Presence bits in the message: word 0x1, blueV 0x2, orangeV 0x4, start 0x8, end 0x10,
       * exposure 0x20, link 0x40, picFront 0x80, picRear 0x100, backImg 0x200. The lists carry no
       * bit.
       */
      private int bitField0_;
      public static final int WORD_FIELD_NUMBER = 2100;
      private java.lang.Object word_;
      public boolean hasWord() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Holds either a String or a ByteString. The decoded String is cached only when the bytes
       * are valid UTF-8. Otherwise every call decodes again, so getWordBytes keeps returning the
       * original bytes.
       */
      public String getWord() {
        java.lang.Object ref = word_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          com.google.protobuf.ByteString bs = 
              (com.google.protobuf.ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            word_ = s;
          }
          return s;
        }
      }
      /**
       * Caches the UTF-8 encoding in place of the String, so repeated serialization does not
       * re-encode.
       */
      public com.google.protobuf.ByteString
          getWordBytes() {
        java.lang.Object ref = word_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          word_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      
      public static final int BLUEV_FIELD_NUMBER = 2101;
      private boolean blueV_;
      public boolean hasBlueV() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * An absent blueV reads as true, not false; the same holds for orangeV. Use hasBlueV() to
       * tell "unset" from "set to true".
       */
      public boolean getBlueV() {
        return blueV_;
      }
      
      public static final int ORANGEV_FIELD_NUMBER = 2102;
      private boolean orangeV_;
      public boolean hasOrangeV() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public boolean getOrangeV() {
        return orangeV_;
      }
      
      public static final int START_FIELD_NUMBER = 2103;
      private int start_;
      public boolean hasStart() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * An absent start or end reads as 0. The code does not enforce any ordering between start
       * and end.
       */
      public int getStart() {
        return start_;
      }
      
      public static final int END_FIELD_NUMBER = 2104;
      private int end_;
      public boolean hasEnd() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public int getEnd() {
        return end_;
      }
      
      public static final int BLACKLIST_FIELD_NUMBER = 2105;
      private java.util.List<Long> blacklist_;
      public java.util.List<Long>
          getBlacklistList() {
        return blacklist_;
      }
      public int getBlacklistCount() {
        return blacklist_.size();
      }
      /**
       * Unboxes the stored Long. Values are uint64 on the wire, so numbers at or above 2^63 come
       * back negative in Java.
       */
      public long getBlacklist(int index) {
        return blacklist_.get(index);
      }
      
      public static final int WHITELIST_FIELD_NUMBER = 2106;
      private java.util.List<Long> whitelist_;
      public java.util.List<Long>
          getWhitelistList() {
        return whitelist_;
      }
      public int getWhitelistCount() {
        return whitelist_.size();
      }
      public long getWhitelist(int index) {
        return whitelist_.get(index);
      }
      
      public static final int EXPOSURE_FIELD_NUMBER = 2107;
      private int exposure_;
      public boolean hasExposure() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public int getExposure() {
        return exposure_;
      }
      
      public static final int LINK_FIELD_NUMBER = 2108;
      private java.lang.Object link_;
      public boolean hasLink() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public String getLink() {
        java.lang.Object ref = link_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          com.google.protobuf.ByteString bs = 
              (com.google.protobuf.ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            link_ = s;
          }
          return s;
        }
      }
      public com.google.protobuf.ByteString
          getLinkBytes() {
        java.lang.Object ref = link_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          link_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      
      public static final int PIC_FRONT_FIELD_NUMBER = 2109;
      private java.lang.Object picFront_;
      public boolean hasPicFront() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public String getPicFront() {
        java.lang.Object ref = picFront_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          com.google.protobuf.ByteString bs = 
              (com.google.protobuf.ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            picFront_ = s;
          }
          return s;
        }
      }
      public com.google.protobuf.ByteString
          getPicFrontBytes() {
        java.lang.Object ref = picFront_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          picFront_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      
      public static final int PIC_REAR_FIELD_NUMBER = 2110;
      private java.lang.Object picRear_;
      public boolean hasPicRear() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public String getPicRear() {
        java.lang.Object ref = picRear_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          com.google.protobuf.ByteString bs = 
              (com.google.protobuf.ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            picRear_ = s;
          }
          return s;
        }
      }
      public com.google.protobuf.ByteString
          getPicRearBytes() {
        java.lang.Object ref = picRear_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          picRear_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      
      public static final int BACK_IMG_FIELD_NUMBER = 2111;
      private java.lang.Object backImg_;
      public boolean hasBackImg() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      public String getBackImg() {
        java.lang.Object ref = backImg_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          com.google.protobuf.ByteString bs = 
              (com.google.protobuf.ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            backImg_ = s;
          }
          return s;
        }
      }
      public com.google.protobuf.ByteString
          getBackImgBytes() {
        java.lang.Object ref = backImg_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          backImg_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      
      /**
       * Defaults: strings empty, blueV and orangeV true, ints 0, lists immutable and empty.
       * Presence bits stay clear.
       */
      private void initFields() {
        word_ = "";
        blueV_ = true;
        orangeV_ = true;
        start_ = 0;
        end_ = 0;
        blacklist_ = java.util.Collections.emptyList();
        whitelist_ = java.util.Collections.emptyList();
        exposure_ = 0;
        link_ = "";
        picFront_ = "";
        picRear_ = "";
        backImg_ = "";
      }
      /**
       * -1 means not yet computed, 0 means missing required field, 1 means complete. Caching is
       * fine because the message is immutable.
       */
      private byte memoizedIsInitialized = -1;
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;
        
        // "word" is the only required field. An entry without it makes build() throw.
        if (!hasWord()) {
          memoizedIsInitialized = 0;
          return false;
        }
        memoizedIsInitialized = 1;
        return true;
      }
      
      /**
       * Fields are written in ascending field-number order. Repeated lists are written unpacked,
       * one tag per value.
       */
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        // Called first so that sizes are memoized before writing. Nested writers rely on the
        // cached size.
        getSerializedSize();
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeBytes(2100, getWordBytes());
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          output.writeBool(2101, blueV_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          output.writeBool(2102, orangeV_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          output.writeInt32(2103, start_);
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
          output.writeInt32(2104, end_);
        }
        for (int i = 0; i < blacklist_.size(); i++) {
          output.writeUInt64(2105, blacklist_.get(i));
        }
        for (int i = 0; i < whitelist_.size(); i++) {
          output.writeUInt64(2106, whitelist_.get(i));
        }
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
          output.writeInt32(2107, exposure_);
        }
        if (((bitField0_ & 0x00000040) == 0x00000040)) {
          output.writeBytes(2108, getLinkBytes());
        }
        if (((bitField0_ & 0x00000080) == 0x00000080)) {
          output.writeBytes(2109, getPicFrontBytes());
        }
        if (((bitField0_ & 0x00000100) == 0x00000100)) {
          output.writeBytes(2110, getPicRearBytes());
        }
        if (((bitField0_ & 0x00000200) == 0x00000200)) {
          output.writeBytes(2111, getBackImgBytes());
        }
        getUnknownFields().writeTo(output);
      }
      
      private int memoizedSerializedSize = -1;
      /**
       * Cached after the first call; that is correct only because the message cannot change after
       * it is built.
       */
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
      
        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(2100, getWordBytes());
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBoolSize(2101, blueV_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBoolSize(2102, orangeV_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(2103, start_);
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(2104, end_);
        }
        {
          int dataSize = 0;
          for (int i = 0; i < blacklist_.size(); i++) {
            dataSize += com.google.protobuf.CodedOutputStream
              .computeUInt64SizeNoTag(blacklist_.get(i));
          }
          size += dataSize;
          // Each unpacked value carries its own tag. Field 2105 gives a tag value of 16840, above
          // 16383, so it takes a 3-byte varint: 3 bytes per element.
          size += 3 * getBlacklistList().size();
        }
        {
          int dataSize = 0;
          for (int i = 0; i < whitelist_.size(); i++) {
            dataSize += com.google.protobuf.CodedOutputStream
              .computeUInt64SizeNoTag(whitelist_.get(i));
          }
          size += dataSize;
          // Same 3-byte tag for field 2106 (tag value 16848), once per whitelist element.
          size += 3 * getWhitelistList().size();
        }
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(2107, exposure_);
        }
        if (((bitField0_ & 0x00000040) == 0x00000040)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(2108, getLinkBytes());
        }
        if (((bitField0_ & 0x00000080) == 0x00000080)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(2109, getPicFrontBytes());
        }
        if (((bitField0_ & 0x00000100) == 0x00000100)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(2110, getPicRearBytes());
        }
        if (((bitField0_ & 0x00000200) == 0x00000200)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(2111, getBackImgBytes());
        }
        // Unknown fields are included because writeTo emits them too; leaving them out would make
        // the size disagree with the bytes written.
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
      }
      
      private static final long serialVersionUID = 0L;
      @java.lang.Override
      protected java.lang.Object writeReplace()
          throws java.io.ObjectStreamException {
        return super.writeReplace();
      }
      
      /**
       * All parse overloads go through PARSER and then check required fields. Missing "word"
       * raises InvalidProtocolBufferException.
       */
      public static HighlightWord parseFrom(
          com.google.protobuf.ByteString data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static HighlightWord parseFrom(
          com.google.protobuf.ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static HighlightWord parseFrom(byte[] data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static HighlightWord parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static HighlightWord parseFrom(java.io.InputStream input)
          throws java.io.IOException {
        return PARSER.parseFrom(input);
      }
      public static HighlightWord parseFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }
      /**
       * Reads a varint length prefix first, so several messages can be read one after another from
       * a single stream.
       */
      public static HighlightWord parseDelimitedFrom(java.io.InputStream input)
          throws java.io.IOException {
        return PARSER.parseDelimitedFrom(input);
      }
      public static HighlightWord parseDelimitedFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return PARSER.parseDelimitedFrom(input, extensionRegistry);
      }
      public static HighlightWord parseFrom(
          com.google.protobuf.CodedInputStream input)
          throws java.io.IOException {
        return PARSER.parseFrom(input);
      }
      public static HighlightWord parseFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }
      
      public static Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      /**
       * Starts from a copy of the prototype's set fields and lists. The prototype itself is left
       * unchanged.
       */
      public static Builder newBuilder(HighlightWord prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public Builder toBuilder() { return newBuilder(this); }
      
      @java.lang.Override
      protected Builder newBuilderForType(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }
      /**
       * Mutable builder for HighlightWord. Its presence bits differ from the message's: one bit
       * per field in declaration order, word 0x1 through backImg 0x800, with 0x20 and 0x40 meaning
       * "list is a private mutable copy".
       */
      public static final class Builder extends
          com.google.protobuf.GeneratedMessage.Builder<Builder>
          implements HighlightWordOrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
            getDescriptor() {
          return HighlightWordVectorWrapper.internal_static_weibo_HighlightWordVector_HighlightWord_descriptor;
        }
        
        protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
          return HighlightWordVectorWrapper.internal_static_weibo_HighlightWordVector_HighlightWord_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                  HighlightWord.class, HighlightWord.Builder.class);
        }
        
        private Builder() {
          maybeForceBuilderInitialization();
        }
        
        private Builder(
            com.google.protobuf.GeneratedMessage.BuilderParent parent) {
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
         * Restores every default and drops each bit, including the list-ownership bits, so the
         * next add copies into a fresh list.
         */
        public Builder clear() {
          super.clear();
          word_ = "";
          bitField0_ = (bitField0_ & ~0x00000001);
          blueV_ = true;
          bitField0_ = (bitField0_ & ~0x00000002);
          orangeV_ = true;
          bitField0_ = (bitField0_ & ~0x00000004);
          start_ = 0;
          bitField0_ = (bitField0_ & ~0x00000008);
          end_ = 0;
          bitField0_ = (bitField0_ & ~0x00000010);
          blacklist_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000020);
          whitelist_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000040);
          exposure_ = 0;
          bitField0_ = (bitField0_ & ~0x00000080);
          link_ = "";
          bitField0_ = (bitField0_ & ~0x00000100);
          picFront_ = "";
          bitField0_ = (bitField0_ & ~0x00000200);
          picRear_ = "";
          bitField0_ = (bitField0_ & ~0x00000400);
          backImg_ = "";
          bitField0_ = (bitField0_ & ~0x00000800);
          return this;
        }
        
        /**
         * Copies through buildPartial. This seals the current lists, so later edits on either
         * builder copy them again first.
         */
        public Builder clone() {
          return create().mergeFrom(buildPartial());
        }
        
        public com.google.protobuf.Descriptors.Descriptor
            getDescriptorForType() {
          return HighlightWordVectorWrapper.internal_static_weibo_HighlightWordVector_HighlightWord_descriptor;
        }
        
        public HighlightWord getDefaultInstanceForType() {
          return HighlightWord.getDefaultInstance();
        }
        
        /**
         * Throws when "word" is unset. Use buildPartial to get an incomplete message.
         */
        public HighlightWord build() {
          HighlightWord result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }
        
        /**
         * Translates builder bits to message bits: builder 0x80 through 0x800 (exposure through
         * backImg) become message 0x20 through 0x200, because the lists take no message bit.
         */
        public HighlightWord buildPartial() {
          HighlightWord result = new HighlightWord(this);
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
          }
          result.word_ = word_;
          if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
          }
          result.blueV_ = blueV_;
          if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
            to_bitField0_ |= 0x00000004;
          }
          result.orangeV_ = orangeV_;
          if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
            to_bitField0_ |= 0x00000008;
          }
          result.start_ = start_;
          if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
            to_bitField0_ |= 0x00000010;
          }
          result.end_ = end_;
          // Seals the list and hands it to the result. Clearing the bit forces the builder to copy
          // before any further change, so the built message is never modified afterwards.
          if (((bitField0_ & 0x00000020) == 0x00000020)) {
            blacklist_ = java.util.Collections.unmodifiableList(blacklist_);
            bitField0_ = (bitField0_ & ~0x00000020);
          }
          result.blacklist_ = blacklist_;
          if (((bitField0_ & 0x00000040) == 0x00000040)) {
            whitelist_ = java.util.Collections.unmodifiableList(whitelist_);
            bitField0_ = (bitField0_ & ~0x00000040);
          }
          result.whitelist_ = whitelist_;
          if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
            to_bitField0_ |= 0x00000020;
          }
          result.exposure_ = exposure_;
          if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
            to_bitField0_ |= 0x00000040;
          }
          result.link_ = link_;
          if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
            to_bitField0_ |= 0x00000080;
          }
          result.picFront_ = picFront_;
          if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
            to_bitField0_ |= 0x00000100;
          }
          result.picRear_ = picRear_;
          if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
            to_bitField0_ |= 0x00000200;
          }
          result.backImg_ = backImg_;
          // Written last, after every field, so the result's presence bits match the values copied
          // above.
          result.bitField0_ = to_bitField0_;
          onBuilt();
          return result;
        }
        
        public Builder mergeFrom(com.google.protobuf.Message other) {
          if (other instanceof HighlightWord) {
            return mergeFrom((HighlightWord)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }
        
        /**
         * Set scalar fields in other overwrite this builder's values. Lists are appended, not
         * replaced. Merging the default instance is a no-op.
         */
        public Builder mergeFrom(HighlightWord other) {
          if (other == HighlightWord.getDefaultInstance()) return this;
          if (other.hasWord()) {
            bitField0_ |= 0x00000001;
            // The raw String or ByteString is copied as is. Neither form is converted during the
            // merge.
            word_ = other.word_;
            onChanged();
          }
          if (other.hasBlueV()) {
            setBlueV(other.getBlueV());
          }
          if (other.hasOrangeV()) {
            setOrangeV(other.getOrangeV());
          }
          if (other.hasStart()) {
            setStart(other.getStart());
          }
          if (other.hasEnd()) {
            setEnd(other.getEnd());
          }
          if (!other.blacklist_.isEmpty()) {
            // An empty list here adopts other's immutable list without copying. The ownership bit
            // is cleared, so a later add copies first.
            if (blacklist_.isEmpty()) {
              blacklist_ = other.blacklist_;
              bitField0_ = (bitField0_ & ~0x00000020);
            } else {
              ensureBlacklistIsMutable();
              blacklist_.addAll(other.blacklist_);
            }
            onChanged();
          }
          if (!other.whitelist_.isEmpty()) {
            if (whitelist_.isEmpty()) {
              whitelist_ = other.whitelist_;
              bitField0_ = (bitField0_ & ~0x00000040);
            } else {
              ensureWhitelistIsMutable();
              whitelist_.addAll(other.whitelist_);
            }
            onChanged();
          }
          if (other.hasExposure()) {
            setExposure(other.getExposure());
          }
          if (other.hasLink()) {
            bitField0_ |= 0x00000100;
            link_ = other.link_;
            onChanged();
          }
          if (other.hasPicFront()) {
            bitField0_ |= 0x00000200;
            picFront_ = other.picFront_;
            onChanged();
          }
          if (other.hasPicRear()) {
            bitField0_ |= 0x00000400;
            picRear_ = other.picRear_;
            onChanged();
          }
          if (other.hasBackImg()) {
            bitField0_ |= 0x00000800;
            backImg_ = other.backImg_;
            onChanged();
          }
          // Unknown fields from other are merged too, so a merge keeps data this schema does not
          // know.
          mergeUnknownFields(other.getUnknownFields());
          return this;
        }
        
        /**
         * Not cached, unlike the message version, because builder contents can change between
         * calls.
         */
        public final boolean isInitialized() {
          if (!hasWord()) {
            
            return false;
          }
          return true;
        }
        
        /**
         * If parsing fails partway, the fields read so far are still merged in before the
         * exception propagates.
         */
        public Builder mergeFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          HighlightWord parsedMessage = null;
          try {
            parsedMessage = HighlightWord.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            parsedMessage = (HighlightWord) e.getUnfinishedMessage();
            throw e;
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        }
        private int bitField0_;
        
        private java.lang.Object word_ = "";
        public boolean hasWord() {
          return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        /**
         * Unlike the message getter, this caches the decoded String even when the bytes are not
         * valid UTF-8.
         */
        public String getWord() {
          java.lang.Object ref = word_;
          if (!(ref instanceof String)) {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            word_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        public com.google.protobuf.ByteString
            getWordBytes() {
          java.lang.Object ref = word_;
          if (ref instanceof String) {
            com.google.protobuf.ByteString b = 
                com.google.protobuf.ByteString.copyFromUtf8(
                    (String) ref);
            word_ = b;
            return b;
          } else {
            return (com.google.protobuf.ByteString) ref;
          }
        }
        /**
         * Null is rejected so that word_ always holds a String or a ByteString. Getters cast on
         * that assumption.
         */
        public Builder setWord(
            String value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
          word_ = value;
          onChanged();
          return this;
        }
        /**
         * Resets to the default instance's value, an empty string, and marks the field absent.
         */
        public Builder clearWord() {
          bitField0_ = (bitField0_ & ~0x00000001);
          word_ = getDefaultInstance().getWord();
          onChanged();
          return this;
        }
        public Builder setWordBytes(
            com.google.protobuf.ByteString value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
          word_ = value;
          onChanged();
          return this;
        }
        
        private boolean blueV_ = true;
        public boolean hasBlueV() {
          return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        public boolean getBlueV() {
          return blueV_;
        }
        public Builder setBlueV(boolean value) {
          bitField0_ |= 0x00000002;
          blueV_ = value;
          onChanged();
          return this;
        }
        /**
         * Clearing restores true, not false, matching the declared default of this field.
         */
        public Builder clearBlueV() {
          bitField0_ = (bitField0_ & ~0x00000002);
          blueV_ = true;
          onChanged();
          return this;
        }
        
        private boolean orangeV_ = true;
        public boolean hasOrangeV() {
          return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        public boolean getOrangeV() {
          return orangeV_;
        }
        public Builder setOrangeV(boolean value) {
          bitField0_ |= 0x00000004;
          orangeV_ = value;
          onChanged();
          return this;
        }
        public Builder clearOrangeV() {
          bitField0_ = (bitField0_ & ~0x00000004);
          orangeV_ = true;
          onChanged();
          return this;
        }
        
        private int start_ ;
        public boolean hasStart() {
          return ((bitField0_ & 0x00000008) == 0x00000008);
        }
        public int getStart() {
          return start_;
        }
        public Builder setStart(int value) {
          bitField0_ |= 0x00000008;
          start_ = value;
          onChanged();
          return this;
        }
        public Builder clearStart() {
          bitField0_ = (bitField0_ & ~0x00000008);
          start_ = 0;
          onChanged();
          return this;
        }
        
        private int end_ ;
        public boolean hasEnd() {
          return ((bitField0_ & 0x00000010) == 0x00000010);
        }
        public int getEnd() {
          return end_;
        }
        public Builder setEnd(int value) {
          bitField0_ |= 0x00000010;
          end_ = value;
          onChanged();
          return this;
        }
        public Builder clearEnd() {
          bitField0_ = (bitField0_ & ~0x00000010);
          end_ = 0;
          onChanged();
          return this;
        }
        
        private java.util.List<Long> blacklist_ = java.util.Collections.emptyList();
        /**
         * Copy-on-write: lists shared with a built message or with another message are copied
         * before the first change.
         */
        private void ensureBlacklistIsMutable() {
          if (!((bitField0_ & 0x00000020) == 0x00000020)) {
            blacklist_ = new java.util.ArrayList<Long>(blacklist_);
            bitField0_ |= 0x00000020;
          }
        }
        public java.util.List<Long>
            getBlacklistList() {
          // Wrapped so callers cannot bypass ensureBlacklistIsMutable and change a list that a
          // built message still shares.
          return java.util.Collections.unmodifiableList(blacklist_);
        }
        public int getBlacklistCount() {
          return blacklist_.size();
        }
        public long getBlacklist(int index) {
          return blacklist_.get(index);
        }
        /**
         * Throws IndexOutOfBoundsException when index is outside 0 to size - 1.
         */
        public Builder setBlacklist(
            int index, long value) {
          ensureBlacklistIsMutable();
          blacklist_.set(index, value);
          onChanged();
          return this;
        }
        public Builder addBlacklist(long value) {
          ensureBlacklistIsMutable();
          blacklist_.add(value);
          onChanged();
          return this;
        }
        /**
         * Goes through the base-class addAll helper. Null elements there are not stored.
         */
        public Builder addAllBlacklist(
            java.lang.Iterable<? extends Long> values) {
          ensureBlacklistIsMutable();
          super.addAll(values, blacklist_);
          onChanged();
          return this;
        }
        /**
         * Drops the reference without changing the old list, which a built message may still be
         * sharing.
         */
        public Builder clearBlacklist() {
          blacklist_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000020);
          onChanged();
          return this;
        }
        
        private java.util.List<Long> whitelist_ = java.util.Collections.emptyList();
        private void ensureWhitelistIsMutable() {
          if (!((bitField0_ & 0x00000040) == 0x00000040)) {
            whitelist_ = new java.util.ArrayList<Long>(whitelist_);
            bitField0_ |= 0x00000040;
          }
        }
        public java.util.List<Long>
            getWhitelistList() {
          return java.util.Collections.unmodifiableList(whitelist_);
        }
        public int getWhitelistCount() {
          return whitelist_.size();
        }
        public long getWhitelist(int index) {
          return whitelist_.get(index);
        }
        public Builder setWhitelist(
            int index, long value) {
          ensureWhitelistIsMutable();
          whitelist_.set(index, value);
          onChanged();
          return this;
        }
        public Builder addWhitelist(long value) {
          ensureWhitelistIsMutable();
          whitelist_.add(value);
          onChanged();
          return this;
        }
        public Builder addAllWhitelist(
            java.lang.Iterable<? extends Long> values) {
          ensureWhitelistIsMutable();
          super.addAll(values, whitelist_);
          onChanged();
          return this;
        }
        public Builder clearWhitelist() {
          whitelist_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000040);
          onChanged();
          return this;
        }
        
        private int exposure_ ;
        public boolean hasExposure() {
          return ((bitField0_ & 0x00000080) == 0x00000080);
        }
        public int getExposure() {
          return exposure_;
        }
        /**
         * In the builder, exposure uses bit 0x80; buildPartial maps it to 0x20 in the message.
         */
        public Builder setExposure(int value) {
          bitField0_ |= 0x00000080;
          exposure_ = value;
          onChanged();
          return this;
        }
        public Builder clearExposure() {
          bitField0_ = (bitField0_ & ~0x00000080);
          exposure_ = 0;
          onChanged();
          return this;
        }
        
        private java.lang.Object link_ = "";
        public boolean hasLink() {
          return ((bitField0_ & 0x00000100) == 0x00000100);
        }
        public String getLink() {
          java.lang.Object ref = link_;
          if (!(ref instanceof String)) {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            link_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        public com.google.protobuf.ByteString
            getLinkBytes() {
          java.lang.Object ref = link_;
          if (ref instanceof String) {
            com.google.protobuf.ByteString b = 
                com.google.protobuf.ByteString.copyFromUtf8(
                    (String) ref);
            link_ = b;
            return b;
          } else {
            return (com.google.protobuf.ByteString) ref;
          }
        }
        public Builder setLink(
            String value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
          link_ = value;
          onChanged();
          return this;
        }
        public Builder clearLink() {
          bitField0_ = (bitField0_ & ~0x00000100);
          link_ = getDefaultInstance().getLink();
          onChanged();
          return this;
        }
        public Builder setLinkBytes(
            com.google.protobuf.ByteString value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
          link_ = value;
          onChanged();
          return this;
        }
        
        private java.lang.Object picFront_ = "";
        public boolean hasPicFront() {
          return ((bitField0_ & 0x00000200) == 0x00000200);
        }
        public String getPicFront() {
          java.lang.Object ref = picFront_;
          if (!(ref instanceof String)) {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            picFront_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        public com.google.protobuf.ByteString
            getPicFrontBytes() {
          java.lang.Object ref = picFront_;
          if (ref instanceof String) {
            com.google.protobuf.ByteString b = 
                com.google.protobuf.ByteString.copyFromUtf8(
                    (String) ref);
            picFront_ = b;
            return b;
          } else {
            return (com.google.protobuf.ByteString) ref;
          }
        }
        public Builder setPicFront(
            String value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
          picFront_ = value;
          onChanged();
          return this;
        }
        public Builder clearPicFront() {
          bitField0_ = (bitField0_ & ~0x00000200);
          picFront_ = getDefaultInstance().getPicFront();
          onChanged();
          return this;
        }
        public Builder setPicFrontBytes(
            com.google.protobuf.ByteString value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
          picFront_ = value;
          onChanged();
          return this;
        }
        
        private java.lang.Object picRear_ = "";
        public boolean hasPicRear() {
          return ((bitField0_ & 0x00000400) == 0x00000400);
        }
        public String getPicRear() {
          java.lang.Object ref = picRear_;
          if (!(ref instanceof String)) {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            picRear_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        public com.google.protobuf.ByteString
            getPicRearBytes() {
          java.lang.Object ref = picRear_;
          if (ref instanceof String) {
            com.google.protobuf.ByteString b = 
                com.google.protobuf.ByteString.copyFromUtf8(
                    (String) ref);
            picRear_ = b;
            return b;
          } else {
            return (com.google.protobuf.ByteString) ref;
          }
        }
        public Builder setPicRear(
            String value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
          picRear_ = value;
          onChanged();
          return this;
        }
        public Builder clearPicRear() {
          bitField0_ = (bitField0_ & ~0x00000400);
          picRear_ = getDefaultInstance().getPicRear();
          onChanged();
          return this;
        }
        public Builder setPicRearBytes(
            com.google.protobuf.ByteString value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
          picRear_ = value;
          onChanged();
          return this;
        }
        
        private java.lang.Object backImg_ = "";
        public boolean hasBackImg() {
          return ((bitField0_ & 0x00000800) == 0x00000800);
        }
        public String getBackImg() {
          java.lang.Object ref = backImg_;
          if (!(ref instanceof String)) {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            backImg_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        public com.google.protobuf.ByteString
            getBackImgBytes() {
          java.lang.Object ref = backImg_;
          if (ref instanceof String) {
            com.google.protobuf.ByteString b = 
                com.google.protobuf.ByteString.copyFromUtf8(
                    (String) ref);
            backImg_ = b;
            return b;
          } else {
            return (com.google.protobuf.ByteString) ref;
          }
        }
        public Builder setBackImg(
            String value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000800;
          backImg_ = value;
          onChanged();
          return this;
        }
        public Builder clearBackImg() {
          bitField0_ = (bitField0_ & ~0x00000800);
          backImg_ = getDefaultInstance().getBackImg();
          onChanged();
          return this;
        }
        public Builder setBackImgBytes(
            com.google.protobuf.ByteString value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000800;
          backImg_ = value;
          onChanged();
          return this;
        }
      }
      
      static {
        // The default instance skips the parsing and builder paths. initFields must run after
        // construction so its fields hold defaults, not nulls.
        defaultInstance = new HighlightWord(true);
        defaultInstance.initFields();
      }
    }
    
    /**
     * Message API for field 2200. The list is shared unchanged; it is unmodifiable or the shared
     * empty list.
     */
    public static final int VECTOR_FIELD_NUMBER = 2200;
    private java.util.List<HighlightWord> vector_;
    public java.util.List<HighlightWord> getVectorList() {
      return vector_;
    }
    public java.util.List<? extends HighlightWordOrBuilder>
        getVectorOrBuilderList() {
      return vector_;
    }
    public int getVectorCount() {
      return vector_.size();
    }
    public HighlightWord getVector(int index) {
      return vector_.get(index);
    }
    public HighlightWordOrBuilder getVectorOrBuilder(
        int index) {
      return vector_.get(index);
    }
    
    private void initFields() {
      vector_ = java.util.Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * The vector is complete only when every entry has "word" set. One incomplete entry makes the
     * whole result false.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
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
     * Each entry is written with a tag and a length prefix. The length comes from the entry's
     * memoized size, which getSerializedSize fills in.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      for (int i = 0; i < vector_.size(); i++) {
        output.writeMessage(2200, vector_.get(i));
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // computeMessageSize adds the tag, the length varint and the entry's own size for each
      // element.
      for (int i = 0; i < vector_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2200, vector_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    public static HighlightWordVector parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static HighlightWordVector parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static HighlightWordVector parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static HighlightWordVector parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static HighlightWordVector parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static HighlightWordVector parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static HighlightWordVector parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static HighlightWordVector parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static HighlightWordVector parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static HighlightWordVector parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(HighlightWordVector prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Builder for HighlightWordVector. The entries live either in vector_ (plain list mode) or in
     * vectorBuilder_ (nested builder mode), never in both. Every method branches on which is
     * active.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
        implements HighlightWordVectorOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return HighlightWordVectorWrapper.internal_static_weibo_HighlightWordVector_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return HighlightWordVectorWrapper.internal_static_weibo_HighlightWordVector_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                HighlightWordVector.class, HighlightWordVector.Builder.class);
      }
      
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * With alwaysUseFieldBuilders set, the builder switches to nested-builder mode right away.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getVectorFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * In builder mode the nested builder is emptied but kept; in list mode the list reference is
       * replaced.
       */
      public Builder clear() {
        super.clear();
        if (vectorBuilder_ == null) {
          vector_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          vectorBuilder_.clear();
        }
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return HighlightWordVectorWrapper.internal_static_weibo_HighlightWordVector_descriptor;
      }
      
      public HighlightWordVector getDefaultInstanceForType() {
        return HighlightWordVector.getDefaultInstance();
      }
      
      public HighlightWordVector build() {
        HighlightWordVector result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * In list mode, the list is sealed and shared with the result, and the ownership bit is
       * dropped. In builder mode, the nested builder produces the result's list.
       */
      public HighlightWordVector buildPartial() {
        HighlightWordVector result = new HighlightWordVector(this);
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
      
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof HighlightWordVector) {
          return mergeFrom((HighlightWordVector)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Entries from other are appended after existing ones. When this builder is empty, it adopts
       * other's list directly.
       */
      public Builder mergeFrom(HighlightWordVector other) {
        if (other == HighlightWordVector.getDefaultInstance()) return this;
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
            // An empty nested builder is discarded and other's list adopted as is. A new nested
            // builder is created only when alwaysUseFieldBuilders requires one.
            if (vectorBuilder_.isEmpty()) {
              vectorBuilder_.dispose();
              vectorBuilder_ = null;
              vector_ = other.vector_;
              bitField0_ = (bitField0_ & ~0x00000001);
              vectorBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getVectorFieldBuilder() : null;
            } else {
              vectorBuilder_.addAllMessages(other.vector_);
            }
          }
        }
        mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public final boolean isInitialized() {
        for (int i = 0; i < getVectorCount(); i++) {
          if (!getVector(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * Partially read entries are merged before the parse exception is rethrown, matching the
       * HighlightWord builder.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        HighlightWordVector parsedMessage = null;
        try {
          parsedMessage = HighlightWordVector.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (HighlightWordVector) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;
      
      private java.util.List<HighlightWord> vector_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write for the list mode. Bit 0x1 means vector_ is this builder's own ArrayList.
       */
      private void ensureVectorIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          vector_ = new java.util.ArrayList<HighlightWord>(vector_);
          bitField0_ |= 0x00000001;
         }
      }
      
      private com.google.protobuf.RepeatedFieldBuilder<
          HighlightWord, HighlightWord.Builder, HighlightWordOrBuilder> vectorBuilder_;
      
      public java.util.List<HighlightWord> getVectorList() {
        if (vectorBuilder_ == null) {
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
      public HighlightWord getVector(int index) {
        if (vectorBuilder_ == null) {
          return vector_.get(index);
        } else {
          return vectorBuilder_.getMessage(index);
        }
      }
      /**
       * Null is rejected only in list mode. In builder mode the nested builder handles the
       * argument.
       */
      public Builder setVector(
          int index, HighlightWord value) {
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
       * The given builder is built right away, so it throws if its "word" is unset. Later changes
       * to that builder are not seen here.
       */
      public Builder setVector(
          int index, HighlightWord.Builder builderForValue) {
        if (vectorBuilder_ == null) {
          ensureVectorIsMutable();
          vector_.set(index, builderForValue.build());
          onChanged();
        } else {
          vectorBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addVector(HighlightWord value) {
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
          int index, HighlightWord value) {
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
      public Builder addVector(
          HighlightWord.Builder builderForValue) {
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
          int index, HighlightWord.Builder builderForValue) {
        if (vectorBuilder_ == null) {
          ensureVectorIsMutable();
          vector_.add(index, builderForValue.build());
          onChanged();
        } else {
          vectorBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addAllVector(
          java.lang.Iterable<? extends HighlightWord> values) {
        if (vectorBuilder_ == null) {
          ensureVectorIsMutable();
          super.addAll(values, vector_);
          onChanged();
        } else {
          vectorBuilder_.addAllMessages(values);
        }
        return this;
      }
      public Builder clearVector() {
        if (vectorBuilder_ == null) {
          vector_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          vectorBuilder_.clear();
        }
        return this;
      }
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
       * Switches this builder into nested-builder mode for good. From then on vector_ is null and
       * all access goes through vectorBuilder_.
       */
      public HighlightWord.Builder getVectorBuilder(
          int index) {
        return getVectorFieldBuilder().getBuilder(index);
      }
      public HighlightWordOrBuilder getVectorOrBuilder(
          int index) {
        if (vectorBuilder_ == null) {
          return vector_.get(index);  } else {
          return vectorBuilder_.getMessageOrBuilder(index);
        }
      }
      public java.util.List<? extends HighlightWordOrBuilder>
           getVectorOrBuilderList() {
        if (vectorBuilder_ != null) {
          return vectorBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(vector_);
        }
      }
      /**
       * Appends a default entry and returns its builder. The entry has no "word" until the caller
       * sets one, so build() fails until then.
       */
      public HighlightWord.Builder addVectorBuilder() {
        return getVectorFieldBuilder().addBuilder(
            HighlightWord.getDefaultInstance());
      }
      public HighlightWord.Builder addVectorBuilder(
          int index) {
        return getVectorFieldBuilder().addBuilder(
            index, HighlightWord.getDefaultInstance());
      }
      public java.util.List<HighlightWord.Builder>
           getVectorBuilderList() {
        return getVectorFieldBuilder().getBuilderList();
      }
      /**
       * Hands the current list and its ownership flag to the nested builder, then nulls vector_ so
       * the two stores never diverge.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          HighlightWord, HighlightWord.Builder, HighlightWordOrBuilder>
          getVectorFieldBuilder() {
        if (vectorBuilder_ == null) {
          vectorBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              HighlightWord, HighlightWord.Builder, HighlightWordOrBuilder>(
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
      // Same two-step setup as for the nested type: a bare instance first, then defaults.
      defaultInstance = new HighlightWordVector(true);
      defaultInstance.initFields();
    }
  }
  
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_weibo_HighlightWordVector_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_weibo_HighlightWordVector_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_weibo_HighlightWordVector_HighlightWord_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_weibo_HighlightWordVector_HighlightWord_fieldAccessorTable;
  
  /**
   * Valid only after the static block below has run. That block runs when the class is loaded,
   * before any caller can reach this.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor of the schema file. It must match the tag numbers and field layout
    // used in the parsing code above.
    String[] descriptorData = {
      "\n\031highlightwordvector.proto\022\005weibo\"\301\002\n\023H" +
      "ighlightWordVector\0229\n\006vector\030\230\021 \003(\0132(.we" +
      "ibo.HighlightWordVector.HighlightWord\032\356\001" +
      "\n\rHighlightWord\022\r\n\004word\030\264\020 \002(\t\022\024\n\005blueV" +
      "\030\265\020 \001(\b:\004true\022\026\n\007orangeV\030\266\020 \001(\b:\004true\022\016\n" +
      "\005start\030\267\020 \001(\005\022\014\n\003end\030\270\020 \001(\005\022\022\n\tblacklis" +
      "t\030\271\020 \003(\004\022\022\n\twhitelist\030\272\020 \003(\004\022\021\n\010exposur" +
      "e\030\273\020 \001(\005\022\r\n\004link\030\274\020 \001(\t\022\022\n\tpic_front\030\275" +
      "\020 \001(\t\022\021\n\010pic_rear\030\276\020 \001(\t\022\021\n\010back_img\030\277" +
      "\020 \001(\tB7\n\031cn.sina.api.data.protobufB\032High" +
      "lightWordVectorWrapper"
    };
    // Called once the file descriptor is built, to fill the static descriptor and accessor-table
    // fields. The message order in the descriptor determines the indexes 0 and 0 used below.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_weibo_HighlightWordVector_descriptor =
            getDescriptor().getMessageTypes().get(0);
          internal_static_weibo_HighlightWordVector_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_HighlightWordVector_descriptor,
              new String[] { "Vector", });
          internal_static_weibo_HighlightWordVector_HighlightWord_descriptor =
            internal_static_weibo_HighlightWordVector_descriptor.getNestedTypes().get(0);
          // Accessor names must follow field declaration order. They drive the reflective getters
          // and setters in the base classes.
          internal_static_weibo_HighlightWordVector_HighlightWord_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_HighlightWordVector_HighlightWord_descriptor,
              new String[] { "Word", "BlueV", "OrangeV", "Start", "End", "Blacklist", "Whitelist", "Exposure", "Link", "PicFront", "PicRear", "BackImg", });
          return null;
        }
      };
    // Builds the file with no dependencies on other schema files, then invokes the assigner.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
