/*
 * Holds one message type, FirehoseMessage, with six scalar fields and eight nested message fields,
 * along with its Builder and the schema descriptor they reflect on. Bytes are read by the parsing
 * constructor into an immutable message, and a bit in bitField0_ records which fields were
 * present. writeTo and getSerializedSize walk those same bits, in ascending field order, to
 * produce bytes again. Builder holds a mutable copy with its own presence bits. buildPartial
 * copies those values and bits into a fresh message, and mergeFrom merges values and bits the
 * other way. The static block at the bottom must run before getDescriptor or any accessor-table
 * lookup returns usable data.
 */
package cn.galvevio.api.data.protobuf;

/**
 * Outer holder class: it only groups the message, its builder and the static descriptor state, and
 * is never instantiated.
 */
public final class FirehoseMessageWrap {
  /**
   * Private so the holder cannot be instantiated; all of its members are static or nested.
   */
  private FirehoseMessageWrap() {}
  /**
   * The body is empty, so calling this leaves the passed registry exactly as it was; the method
   * exists so callers can treat every holder class alike.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by FirehoseMessage and its Builder, so code that only reads fields can
   * accept either one without building first.
   */
  public interface FirehoseMessageOrBuilder
      extends com.google.protobuf.GeneratedMessage.
          ExtendableMessageOrBuilder<FirehoseMessage> {
    
    // optional string type = 601;
    boolean hasType();
    /**
     * Returns the text form of field 601; the shown implementations return an empty string when
     * the field is unset, so callers need hasType to tell absent from empty.
     */
    String getType();
    /**
     * Same value as getType but as UTF-8 bytes; implementations cache whichever form was last
     * asked for.
     */
    com.google.protobuf.ByteString getTypeBytes();
    
    // optional string event = 602;
    boolean hasEvent();
    String getEvent();
    com.google.protobuf.ByteString getEventBytes();
    
    // optional uint64 id = 603;
    boolean hasId();
    /**
     * The unsigned 64-bit wire value is held in a signed Java long, so values above Long.MAX_VALUE
     * come back negative and must be read with Long.toUnsignedString or similar.
     */
    long getId();
    
    // optional string checksum = 604;
    boolean hasChecksum();
    String getChecksum();
    com.google.protobuf.ByteString getChecksumBytes();
    
    // optional uint32 sourceId = 605;
    boolean hasSourceId();
    /**
     * The unsigned 32-bit value is held in a signed int, so values above 2147483647 come back
     * negative; use Integer.toUnsignedLong to read them as unsigned.
     */
    int getSourceId();
    
    // optional string extensions = 606;
    boolean hasExtensions();
    String getExtensions();
    com.google.protobuf.ByteString getExtensionsBytes();
    
    // optional .weibo.Status status = 613;
    boolean hasStatus();
    /**
     * When the field is unset the shown implementations return the Status default instance rather
     * than null, so check hasStatus before trusting the contents.
     */
    cn.galvevio.api.data.protobuf.StatusWrap.Status getStatus();
    /**
     * On a built message this is the same object as getStatus; on a builder it may be a live
     * nested builder whose contents can still change.
     */
    cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder getStatusOrBuilder();
    
    // optional .weibo.Comment comment = 614;
    boolean hasComment();
    cn.galvevio.api.data.protobuf.CommentWrap.Comment getComment();
    cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder getCommentOrBuilder();
    
    // optional .weibo.DirectMessage dm = 615;
    boolean hasDm();
    cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage getDm();
    cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessageOrBuilder getDmOrBuilder();
    
    // optional .weibo.SinaUser source = 616;
    boolean hasSource();
    /**
     * Source and target share the SinaUser type but are separate fields, 616 and 617, with
     * separate presence bits.
     */
    cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser getSource();
    cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder getSourceOrBuilder();
    
    // optional .weibo.SinaUser target = 617;
    boolean hasTarget();
    /**
     * Independent of getSource; setting one leaves the other untouched.
     */
    cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser getTarget();
    cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder getTargetOrBuilder();
    
    // optional .weibo.Attitude attitude = 618;
    boolean hasAttitude();
    cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude getAttitude();
    cn.galvevio.api.data.protobuf.AttitudeWrap.AttitudeOrBuilder getAttitudeOrBuilder();
    
    // optional .weibo.CommonCmtPb CommonCmtPb = 619;
    boolean hasCommonCmtPb();
    cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb getCommonCmtPb();
    cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPbOrBuilder getCommonCmtPbOrBuilder();
    
    // optional .weibo.LikePb likePb = 620;
    boolean hasLikePb();
    cn.galvevio.api.data.protobuf.LikeWrap.LikePb getLikePb();
    cn.galvevio.api.data.protobuf.LikeWrap.LikePbOrBuilder getLikePbOrBuilder();
  }
  /**
   * Immutable message that can also carry extension fields; after construction no public method
   * changes its fields, although getters may swap a field between its String and ByteString forms
   * and cache sizes.
   */
  public static final class FirehoseMessage extends
      com.google.protobuf.GeneratedMessage.ExtendableMessage<
        FirehoseMessage> implements FirehoseMessageOrBuilder {
    // Use FirehoseMessage.newBuilder() to construct.
    private FirehoseMessage(com.google.protobuf.GeneratedMessage.ExtendableBuilder<FirehoseMessage, ?> builder) {
      // The superclass takes the builder's extension fields; the builder's unknown fields are kept
      // as well so they survive a rebuild and reserialization.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block to make the default instance; its fields stay unset until
     * initFields runs there.
     */
    private FirehoseMessage(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }
    
    /**
     * Set once in the static block; mergeFrom compares against it by identity to skip merging an
     * empty message.
     */
    private static final FirehoseMessage defaultInstance;
    public static FirehoseMessage getDefaultInstance() {
      return defaultInstance;
    }
    
    public FirehoseMessage getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Fields read from the wire that match no known field number are kept here, so writeTo can
     * emit them again unchanged.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor that PARSER calls; it reads tag after tag until the end of the input or
     * an end-group tag, filling fields and presence bits as it goes.
     */
    private FirehoseMessage(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      initFields();
      int mutable_bitField0_ = 0;
      // Collects tags that do not match a known field; it is turned into the immutable set in the
      // finally block.
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at end of input; any other value holds the field number shifted left
          // by three bits, with the wire type in the low three bits.
          int tag = input.readTag();
          switch (tag) {
            // A zero tag means the input ended cleanly, so the loop stops.
            case 0:
              done = true;
              break;
            // Unmatched tags go to the superclass, which stores registered extensions and keeps
            // the rest as unknown fields; a false return means an end-group tag was seen, which
            // also stops the loop.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 4810 is field 601 shifted left by three (4808) plus wire type 2 for
            // length-delimited data.
            case 4810: {
              bitField0_ |= 0x00000001;
              // The raw bytes are stored as they are; conversion to a String is deferred to the
              // first getType call.
              type_ = input.readBytes();
              break;
            }
            // Tag 4818 is field 602 times eight plus 2.
            case 4818: {
              bitField0_ |= 0x00000002;
              event_ = input.readBytes();
              break;
            }
            // Tag 4824 is field 603 times eight plus wire type 0 (varint), because id is an
            // integer rather than length-delimited data.
            case 4824: {
              bitField0_ |= 0x00000004;
              // If the tag appears more than once, the later value overwrites the earlier one.
              id_ = input.readUInt64();
              break;
            }
            // Tag 4834 is field 604 times eight plus 2.
            case 4834: {
              bitField0_ |= 0x00000008;
              checksum_ = input.readBytes();
              break;
            }
            // Tag 4840 is field 605 times eight with wire type 0 (varint).
            case 4840: {
              bitField0_ |= 0x00000010;
              sourceId_ = input.readUInt32();
              break;
            }
            // Tag 4850 is field 606 times eight plus 2.
            case 4850: {
              bitField0_ |= 0x00000020;
              extensions_ = input.readBytes();
              break;
            }
            // Tag 4906 is field 613 times eight (4904) plus 2 for an embedded message.
            case 4906: {
              cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder subBuilder = null;
              // If field 613 was already read earlier in the same input, the existing value is
              // turned into a builder so the new occurrence is merged into it instead of replacing
              // it.
              if (((bitField0_ & 0x00000040) == 0x00000040)) {
                subBuilder = status_.toBuilder();
              }
              // Parses the nested bytes with Status's own parser, passing the registry along so
              // extensions inside the nested message are recognised too.
              status_ = input.readMessage(cn.galvevio.api.data.protobuf.StatusWrap.Status.PARSER, extensionRegistry);
              if (subBuilder != null) {
                // Merging keeps fields set by the first occurrence unless the second one overrides
                // them; buildPartial skips the required-field check, which parseFrom runs later on
                // the whole message.
                subBuilder.mergeFrom(status_);
                status_ = subBuilder.buildPartial();
              }
              // The bit is set only after a successful read, so a failure inside the nested
              // message leaves the field marked absent in the unfinished result.
              bitField0_ |= 0x00000040;
              break;
            }
            // Tag 4914 is field 614 times eight plus 2; a repeated occurrence is merged as for
            // status.
            case 4914: {
              cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder subBuilder = null;
              if (((bitField0_ & 0x00000080) == 0x00000080)) {
                subBuilder = comment_.toBuilder();
              }
              comment_ = input.readMessage(cn.galvevio.api.data.protobuf.CommentWrap.Comment.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(comment_);
                comment_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000080;
              break;
            }
            // Tag 4922 is field 615 times eight plus 2.
            case 4922: {
              cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage.Builder subBuilder = null;
              if (((bitField0_ & 0x00000100) == 0x00000100)) {
                subBuilder = dm_.toBuilder();
              }
              dm_ = input.readMessage(cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(dm_);
                dm_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000100;
              break;
            }
            // Tag 4930 is field 616 times eight plus 2; target below uses the same type but its
            // own tag and bit.
            case 4930: {
              cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder subBuilder = null;
              if (((bitField0_ & 0x00000200) == 0x00000200)) {
                subBuilder = source_.toBuilder();
              }
              source_ = input.readMessage(cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(source_);
                source_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000200;
              break;
            }
            // Tag 4938 is field 617 times eight plus 2.
            case 4938: {
              cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder subBuilder = null;
              if (((bitField0_ & 0x00000400) == 0x00000400)) {
                subBuilder = target_.toBuilder();
              }
              target_ = input.readMessage(cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(target_);
                target_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000400;
              break;
            }
            // Tag 4946 is field 618 times eight plus 2.
            case 4946: {
              cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.Builder subBuilder = null;
              if (((bitField0_ & 0x00000800) == 0x00000800)) {
                subBuilder = attitude_.toBuilder();
              }
              attitude_ = input.readMessage(cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(attitude_);
                attitude_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000800;
              break;
            }
            // Tag 4954 is field 619 times eight plus 2.
            case 4954: {
              cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb.Builder subBuilder = null;
              if (((bitField0_ & 0x00001000) == 0x00001000)) {
                subBuilder = commonCmtPb_.toBuilder();
              }
              commonCmtPb_ = input.readMessage(cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(commonCmtPb_);
                commonCmtPb_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00001000;
              break;
            }
            // Tag 4962 is field 620 times eight plus 2, the highest field number handled here.
            case 4962: {
              cn.galvevio.api.data.protobuf.LikeWrap.LikePb.Builder subBuilder = null;
              if (((bitField0_ & 0x00002000) == 0x00002000)) {
                subBuilder = likePb_.toBuilder();
              }
              likePb_ = input.readMessage(cn.galvevio.api.data.protobuf.LikeWrap.LikePb.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(likePb_);
                likePb_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00002000;
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // The message read so far is attached to the exception, so Builder.mergeFrom can keep the
        // fields that were read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Other I/O failures are rethrown as the protobuf exception type, so callers only handle
        // one kind, with the partial message attached as well.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs even when parsing fails, so the unfinished message handed out with the exception
        // still has a valid unknown-field set and fixed extensions.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the descriptor that the static block at the bottom fills in; it is null if read
     * before that block has finished.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return FirehoseMessageWrap.internal_static_weibo_FirehoseMessage_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // The accessor table maps field names to getter and setter methods for reflection; its first
      // use binds those methods for both this class and Builder.
      return FirehoseMessageWrap.internal_static_weibo_FirehoseMessage_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FirehoseMessage.class, Builder.class);
    }
    
    /**
     * Shared parser that every parseFrom and parseDelimitedFrom overload delegates to;
     * parsePartialFrom skips the required-field check, and the library's parseFrom variants add
     * that check afterwards.
     */
    public static com.google.protobuf.Parser<FirehoseMessage> PARSER =
        new com.google.protobuf.AbstractParser<FirehoseMessage>() {
      public FirehoseMessage parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new FirehoseMessage(input, extensionRegistry);
      }
    };
    
    @java.lang.Override
    public com.google.protobuf.Parser<FirehoseMessage> getParserForType() {
      return PARSER;
    }
    
    /**
     * Presence bits for the message: 0x1 type, 0x2 event, 0x4 id, 0x8 checksum, 0x10 sourceId,
     * 0x20 extensions, then 0x40 through 0x2000 for status, comment, dm, source, target, attitude,
     * commonCmtPb and likePb in that order.
     */
    private int bitField0_;
    // optional string type = 601;
    public static final int TYPE_FIELD_NUMBER = 601;
    /**
     * Holds either a String or a ByteString; parsing stores bytes, and the getters swap the held
     * form lazily.
     */
    private Object type_;
    public boolean hasType() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Decodes stored bytes as UTF-8 on first use.
     */
    public String getType() {
      Object ref = type_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        // Invalid UTF-8 is still decoded, with replacement characters, for this call.
        String s = bs.toStringUtf8();
        // The decoded String is cached only when the bytes are valid UTF-8, so invalid input keeps
        // its original bytes for getTypeBytes and reserialization instead of the lossy decoded
        // text.
        if (bs.isValidUtf8()) {
          type_ = s;
        }
        return s;
      }
    }
    /**
     * The reverse of getType: a cached String is encoded once and the bytes replace it, so
     * repeated serialization does not re-encode.
     */
    public com.google.protobuf.ByteString
        getTypeBytes() {
      Object ref = type_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        type_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string event = 602;
    public static final int EVENT_FIELD_NUMBER = 602;
    /**
     * Same String or ByteString scheme as type_, for field 602.
     */
    private Object event_;
    public boolean hasEvent() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * Same lazy decode as getType; the result is cached only for valid UTF-8.
     */
    public String getEvent() {
      Object ref = event_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          event_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a cached String back to UTF-8 bytes once and keeps the bytes.
     */
    public com.google.protobuf.ByteString
        getEventBytes() {
      Object ref = event_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        event_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional uint64 id = 603;
    public static final int ID_FIELD_NUMBER = 603;
    /**
     * Zero unless field 603 was read; check hasId to tell an explicit zero from absence.
     */
    private long id_;
    public boolean hasId() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public long getId() {
      return id_;
    }
    
    // optional string checksum = 604;
    public static final int CHECKSUM_FIELD_NUMBER = 604;
    /**
     * Same String or ByteString scheme as type_, for field 604.
     */
    private Object checksum_;
    public boolean hasChecksum() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * Lazily decoded like getType; invalid UTF-8 stays in byte form.
     */
    public String getChecksum() {
      Object ref = checksum_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          checksum_ = s;
        }
        return s;
      }
    }
    public com.google.protobuf.ByteString
        getChecksumBytes() {
      Object ref = checksum_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        checksum_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional uint32 sourceId = 605;
    public static final int SOURCEID_FIELD_NUMBER = 605;
    /**
     * Zero unless field 605 was present.
     */
    private int sourceId_;
    public boolean hasSourceId() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public int getSourceId() {
      return sourceId_;
    }
    
    // optional string extensions = 606;
    public static final int EXTENSIONS_FIELD_NUMBER = 606;
    /**
     * Holds field 606, a plain string field of this message; it is unrelated to the extension
     * fields handled by the superclass.
     */
    private Object extensions_;
    public boolean hasExtensions() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * Lazily decoded like getType.
     */
    public String getExtensions() {
      Object ref = extensions_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          extensions_ = s;
        }
        return s;
      }
    }
    public com.google.protobuf.ByteString
        getExtensionsBytes() {
      Object ref = extensions_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        extensions_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional .weibo.Status status = 613;
    public static final int STATUS_FIELD_NUMBER = 613;
    /**
     * Set to the default instance by initFields, and replaced only when field 613 is parsed.
     */
    private cn.galvevio.api.data.protobuf.StatusWrap.Status status_;
    public boolean hasStatus() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * Returns the default instance rather than null when absent; callers must use hasStatus.
     */
    public cn.galvevio.api.data.protobuf.StatusWrap.Status getStatus() {
      return status_;
    }
    public cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder getStatusOrBuilder() {
      return status_;
    }
    
    // optional .weibo.Comment comment = 614;
    public static final int COMMENT_FIELD_NUMBER = 614;
    /**
     * Field 614; the default instance until parsed.
     */
    private cn.galvevio.api.data.protobuf.CommentWrap.Comment comment_;
    public boolean hasComment() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public cn.galvevio.api.data.protobuf.CommentWrap.Comment getComment() {
      return comment_;
    }
    public cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder getCommentOrBuilder() {
      return comment_;
    }
    
    // optional .weibo.DirectMessage dm = 615;
    public static final int DM_FIELD_NUMBER = 615;
    /**
     * Field 615; the default instance until parsed.
     */
    private cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage dm_;
    public boolean hasDm() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage getDm() {
      return dm_;
    }
    public cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessageOrBuilder getDmOrBuilder() {
      return dm_;
    }
    
    // optional .weibo.SinaUser source = 616;
    public static final int SOURCE_FIELD_NUMBER = 616;
    /**
     * Field 616; the default instance until parsed.
     */
    private cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser source_;
    public boolean hasSource() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser getSource() {
      return source_;
    }
    public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder getSourceOrBuilder() {
      return source_;
    }
    
    // optional .weibo.SinaUser target = 617;
    public static final int TARGET_FIELD_NUMBER = 617;
    /**
     * Field 617; the default instance until parsed.
     */
    private cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser target_;
    public boolean hasTarget() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser getTarget() {
      return target_;
    }
    public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder getTargetOrBuilder() {
      return target_;
    }
    
    // optional .weibo.Attitude attitude = 618;
    public static final int ATTITUDE_FIELD_NUMBER = 618;
    /**
     * Field 618; the default instance until parsed.
     */
    private cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude attitude_;
    public boolean hasAttitude() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    public cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude getAttitude() {
      return attitude_;
    }
    public cn.galvevio.api.data.protobuf.AttitudeWrap.AttitudeOrBuilder getAttitudeOrBuilder() {
      return attitude_;
    }
    
    // optional .weibo.CommonCmtPb CommonCmtPb = 619;
    public static final int COMMONCMTPB_FIELD_NUMBER = 619;
    /**
     * Field 619; the default instance until parsed.
     */
    private cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb commonCmtPb_;
    public boolean hasCommonCmtPb() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    public cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb getCommonCmtPb() {
      return commonCmtPb_;
    }
    public cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPbOrBuilder getCommonCmtPbOrBuilder() {
      return commonCmtPb_;
    }
    
    // optional .weibo.LikePb likePb = 620;
    public static final int LIKEPB_FIELD_NUMBER = 620;
    /**
     * Field 620; the default instance until parsed.
     */
    private cn.galvevio.api.data.protobuf.LikeWrap.LikePb likePb_;
    public boolean hasLikePb() {
      return ((bitField0_ & 0x00002000) == 0x00002000);
    }
    public cn.galvevio.api.data.protobuf.LikeWrap.LikePb getLikePb() {
      return likePb_;
    }
    public cn.galvevio.api.data.protobuf.LikeWrap.LikePbOrBuilder getLikePbOrBuilder() {
      return likePb_;
    }
    
    /**
     * Gives every field its default without setting any presence bit; the parsing constructor and
     * the static block both depend on it running before fields are read.
     */
    private void initFields() {
      type_ = "";
      event_ = "";
      id_ = 0L;
      checksum_ = "";
      sourceId_ = 0;
      extensions_ = "";
      status_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
      comment_ = cn.galvevio.api.data.protobuf.CommentWrap.Comment.getDefaultInstance();
      dm_ = cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage.getDefaultInstance();
      source_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
      target_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
      attitude_ = cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.getDefaultInstance();
      commonCmtPb_ = cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb.getDefaultInstance();
      likePb_ = cn.galvevio.api.data.protobuf.LikeWrap.LikePb.getDefaultInstance();
    }
    /**
     * Cached result of isInitialized: -1 means not yet computed, 0 false, 1 true; caching works
     * because the message cannot change.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Only fields whose bit is set are checked, so an unset nested message holding the default
     * instance cannot fail this test.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // Nested messages may have required fields of their own; one failing nested check marks this
      // whole message as uninitialized.
      if (hasStatus()) {
        if (!getStatus().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasComment()) {
        if (!getComment().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasDm()) {
        if (!getDm().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasSource()) {
        if (!getSource().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasTarget()) {
        if (!getTarget().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasAttitude()) {
        if (!getAttitude().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasCommonCmtPb()) {
        if (!getCommonCmtPb().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasLikePb()) {
        if (!getLikePb().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      // Extension fields set on this message are checked last, in the same way.
      if (!extensionsAreInitialized()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Writes the set fields in ascending field number, then extensions, then unknown fields.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Called for its side effect: it fills the memoized sizes, including those of nested
      // messages, which writeMessage needs for their length prefixes.
      getSerializedSize();
      // Walks this message's extension fields in field-number order, so they can be written at the
      // right point among the regular fields.
      com.google.protobuf.GeneratedMessage
        .ExtendableMessage<cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage>.ExtensionWriter extensionWriter =
          newExtensionWriter();
      // Each field is written only when its presence bit is set, so a default value that was
      // explicitly set is still written, while an unset one is skipped.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // getTypeBytes may swap a cached String for its UTF-8 bytes here, which is why the byte
        // form is used rather than the String.
        output.writeBytes(601, getTypeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(602, getEventBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // Written as an unsigned varint; a negative long is encoded as the corresponding large
        // unsigned value, taking ten bytes.
        output.writeUInt64(603, id_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(604, getChecksumBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeUInt32(605, sourceId_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(606, getExtensionsBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        // writeMessage writes the tag, then the nested size, then the nested bytes, reusing the
        // size memoized earlier.
        output.writeMessage(613, status_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeMessage(614, comment_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeMessage(615, dm_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeMessage(616, source_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeMessage(617, target_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeMessage(618, attitude_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeMessage(619, commonCmtPb_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        output.writeMessage(620, likePb_);
      }
      // Emits the stored extension fields with numbers below the bound given, placing them after
      // all regular fields.
      extensionWriter.writeUntil(2301, output);
      // Unknown fields go last, in the order they were read.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 means not yet computed; safe to cache because the message is immutable.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums the same fields, in the same order and under the same presence checks, that writeTo
     * writes; the two must stay in step or length prefixes written by enclosing messages will be
     * wrong.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Example: type "ab" costs 5 bytes, namely 2 for tag 4810 as a varint (it is at least 128
        // and below 16384), 1 for the length 2, and 2 for the text.
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(601, getTypeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(602, getEventBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // Example: id 300 costs 4 bytes, namely 2 for tag 4824 and 2 for the varint 300.
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(603, id_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(604, getChecksumBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        // Example: sourceId 1 costs 3 bytes, namely 2 for tag 4840 and 1 for the value.
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(605, sourceId_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(606, getExtensionsBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        // Counts the tag, the varint length prefix and the nested message's own memoized size.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(613, status_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(614, comment_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(615, dm_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(616, source_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(617, target_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(618, attitude_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(619, commonCmtPb_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(620, likePb_);
      }
      // Extensions and unknown fields count too, matching what writeTo emits after the regular
      // fields.
      size += extensionsSerializedSize();
      size += getUnknownFields().getSerializedSize();
      // Cached so that the call in writeTo and those from enclosing messages do not walk the
      // fields again.
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Java serialization goes through writeReplace, so this class's own field layout is not what
     * gets serialized.
     */
    private static final long serialVersionUID = 0L;
    /**
     * Hands Java serialization over to the superclass, which stands in a serialized form of the
     * message.
     */
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Delegates to PARSER; the library's parseFrom throws if a required field, nested or not, is
     * missing, unlike parsePartialFrom.
     */
    public static cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    /**
     * Registry overloads let extension fields be recognised while parsing; without one they end up
     * among the unknown fields.
     */
    public static cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Reads the stream to its end as one message.
     */
    public static cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several messages can
     * share one stream; the library returns null when the stream is already at its end.
     */
    public static cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    /**
     * Reads from a CodedInputStream the caller already holds, leaving the stream's limits as the
     * caller set them.
     */
    public static cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    /**
     * Fresh builder with every field unset.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * A builder pre-filled by merging the prototype; its set fields, extensions and unknown fields
     * are copied in.
     */
    public static Builder newBuilder(cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Starts a builder from this message's current values; the message itself is not changed.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Used by the library when this message is nested in another builder; the parent is told of
     * changes so its cached state is invalidated.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of FirehoseMessage; each nested field lives either in a plain field or,
     * once its builder is requested, inside a field builder, never both at once.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.ExtendableBuilder<
          cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage, Builder> implements cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessageOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return cn.galvevio.api.data.protobuf.FirehoseMessageWrap.internal_static_weibo_FirehoseMessage_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return cn.galvevio.api.data.protobuf.FirehoseMessageWrap.internal_static_weibo_FirehoseMessage_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage.class, cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage.Builder.class);
      }
      
      // Construct using cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage.newBuilder()
      private Builder() {
        // A standalone builder has no parent to notify.
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        // The parent is notified by onChanged when this nested builder is modified.
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library's global flag is on, every nested field builder is created up front
       * instead of on first request; otherwise this does nothing.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getStatusFieldBuilder();
          getCommentFieldBuilder();
          getDmFieldBuilder();
          getSourceFieldBuilder();
          getTargetFieldBuilder();
          getAttitudeFieldBuilder();
          getCommonCmtPbFieldBuilder();
          getLikePbFieldBuilder();
        }
      }
      /**
       * Used by newBuilder and clone.
       */
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets every field to its default and clears every presence bit; superclass clear drops
       * extensions and unknown fields.
       */
      public Builder clear() {
        super.clear();
        type_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        event_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        id_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        checksum_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        sourceId_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        extensions_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        // An existing field builder is cleared in place rather than dropped, so it stays the owner
        // of the nested value and status_ remains null.
        if (statusBuilder_ == null) {
          status_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
        } else {
          statusBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        if (commentBuilder_ == null) {
          comment_ = cn.galvevio.api.data.protobuf.CommentWrap.Comment.getDefaultInstance();
        } else {
          commentBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000080);
        if (dmBuilder_ == null) {
          dm_ = cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage.getDefaultInstance();
        } else {
          dmBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000100);
        if (sourceBuilder_ == null) {
          source_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
        } else {
          sourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000200);
        if (targetBuilder_ == null) {
          target_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
        } else {
          targetBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000400);
        if (attitudeBuilder_ == null) {
          attitude_ = cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.getDefaultInstance();
        } else {
          attitudeBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000800);
        if (commonCmtPbBuilder_ == null) {
          commonCmtPb_ = cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb.getDefaultInstance();
        } else {
          commonCmtPbBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00001000);
        if (likePbBuilder_ == null) {
          likePb_ = cn.galvevio.api.data.protobuf.LikeWrap.LikePb.getDefaultInstance();
        } else {
          likePbBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00002000);
        return this;
      }
      
      /**
       * Builds a partial snapshot and merges it into a fresh builder, so the clone shares no
       * mutable nested builders with this one.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return cn.galvevio.api.data.protobuf.FirehoseMessageWrap.internal_static_weibo_FirehoseMessage_descriptor;
      }
      
      /**
       * Same shared default instance as FirehoseMessage.getDefaultInstance.
       */
      public cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage getDefaultInstanceForType() {
        return cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage.getDefaultInstance();
      }
      
      /**
       * Like buildPartial but throws an uninitialized-message exception when a set nested message
       * or extension is missing a required field.
       */
      public cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage build() {
        cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Copies values and presence bits into a new message without checking required fields.
       */
      public cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage buildPartial() {
        // The private constructor takes the extensions and unknown fields from this builder.
        cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage result = new cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage(this);
        // Builder bits are translated into message bits one by one; the layouts match here, but
        // the message's bits are built separately from the builder's.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // The value is copied whether or not its bit is set, so an unset field carries its default
        // and the message's getters work the same either way.
        result.type_ = type_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.event_ = event_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.id_ = id_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.checksum_ = checksum_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.sourceId_ = sourceId_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.extensions_ = extensions_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        // When a field builder exists it holds the current value, so its build result is used;
        // otherwise the plain field is.
        if (statusBuilder_ == null) {
          result.status_ = status_;
        } else {
          result.status_ = statusBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        if (commentBuilder_ == null) {
          result.comment_ = comment_;
        } else {
          result.comment_ = commentBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        if (dmBuilder_ == null) {
          result.dm_ = dm_;
        } else {
          result.dm_ = dmBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        if (sourceBuilder_ == null) {
          result.source_ = source_;
        } else {
          result.source_ = sourceBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        if (targetBuilder_ == null) {
          result.target_ = target_;
        } else {
          result.target_ = targetBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        if (attitudeBuilder_ == null) {
          result.attitude_ = attitude_;
        } else {
          result.attitude_ = attitudeBuilder_.build();
        }
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        if (commonCmtPbBuilder_ == null) {
          result.commonCmtPb_ = commonCmtPb_;
        } else {
          result.commonCmtPb_ = commonCmtPbBuilder_.build();
        }
        if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
          to_bitField0_ |= 0x00002000;
        }
        if (likePbBuilder_ == null) {
          result.likePb_ = likePb_;
        } else {
          result.likePb_ = likePbBuilder_.build();
        }
        // Presence bits are assigned after all values are copied.
        result.bitField0_ = to_bitField0_;
        // Marks the builder so that later changes notify any parent again.
        onBuilt();
        return result;
      }
      
      /**
       * Uses the typed merge when possible; any other message type goes to the library's
       * reflection-based merge.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage) {
          return mergeFrom((cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Set fields in other overwrite scalars here, nested messages are merged field by field, and
       * unset fields in other leave this builder alone.
       */
      public Builder mergeFrom(cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage other) {
        // Merging the default instance changes nothing, so it returns at once.
        if (other == cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage.getDefaultInstance()) return this;
        if (other.hasType()) {
          bitField0_ |= 0x00000001;
          // Copies the raw String or ByteString as it is, so no UTF-8 conversion happens during a
          // merge.
          type_ = other.type_;
          onChanged();
        }
        if (other.hasEvent()) {
          bitField0_ |= 0x00000002;
          event_ = other.event_;
          onChanged();
        }
        if (other.hasId()) {
          // Scalar fields go through their setters, which set the bit and notify a parent.
          setId(other.getId());
        }
        if (other.hasChecksum()) {
          bitField0_ |= 0x00000008;
          checksum_ = other.checksum_;
          onChanged();
        }
        if (other.hasSourceId()) {
          setSourceId(other.getSourceId());
        }
        if (other.hasExtensions()) {
          bitField0_ |= 0x00000020;
          extensions_ = other.extensions_;
          onChanged();
        }
        if (other.hasStatus()) {
          // Merges rather than replaces, so fields already set in this builder's status survive
          // unless other sets them too.
          mergeStatus(other.getStatus());
        }
        if (other.hasComment()) {
          mergeComment(other.getComment());
        }
        if (other.hasDm()) {
          mergeDm(other.getDm());
        }
        if (other.hasSource()) {
          mergeSource(other.getSource());
        }
        if (other.hasTarget()) {
          mergeTarget(other.getTarget());
        }
        if (other.hasAttitude()) {
          mergeAttitude(other.getAttitude());
        }
        if (other.hasCommonCmtPb()) {
          mergeCommonCmtPb(other.getCommonCmtPb());
        }
        if (other.hasLikePb()) {
          mergeLikePb(other.getLikePb());
        }
        // Extension fields are merged after the regular ones.
        this.mergeExtensionFields(other);
        // Unknown fields from other are appended to this builder's set.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Same checks as the message version but without caching, since builder contents can change
       * between calls.
       */
      public final boolean isInitialized() {
        if (hasStatus()) {
          if (!getStatus().isInitialized()) {
            
            return false;
          }
        }
        if (hasComment()) {
          if (!getComment().isInitialized()) {
            
            return false;
          }
        }
        if (hasDm()) {
          if (!getDm().isInitialized()) {
            
            return false;
          }
        }
        if (hasSource()) {
          if (!getSource().isInitialized()) {
            
            return false;
          }
        }
        if (hasTarget()) {
          if (!getTarget().isInitialized()) {
            
            return false;
          }
        }
        if (hasAttitude()) {
          if (!getAttitude().isInitialized()) {
            
            return false;
          }
        }
        if (hasCommonCmtPb()) {
          if (!getCommonCmtPb().isInitialized()) {
            
            return false;
          }
        }
        if (hasLikePb()) {
          if (!getLikePb().isInitialized()) {
            
            return false;
          }
        }
        if (!extensionsAreInitialized()) {
          
          return false;
        }
        return true;
      }
      
      /**
       * Parses a whole message from the stream and merges it into this builder.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage parsedMessage = null;
        try {
          // Partial parsing leaves the required-field check to build.
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // On failure the fields read before the error are recovered from the exception.
          parsedMessage = (cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage) e.getUnfinishedMessage();
          // The exception is rethrown only after the finally block has merged the partial result,
          // so the builder keeps everything read up to the error.
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder presence bits, with the same layout as the message's bitField0_.
       */
      private int bitField0_;
      
      // optional string type = 601;
      private Object type_ = "";
      public boolean hasType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Unlike the message getter, this caches the decoded String even when the bytes are not
       * valid UTF-8, so the original bytes are lost from the builder after the first call.
       */
      public String getType() {
        Object ref = type_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          type_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Encodes a String once and keeps the bytes, mirroring the message getter.
       */
      public com.google.protobuf.ByteString
          getTypeBytes() {
        Object ref = type_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8((String) ref);
          type_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * Null is refused with NullPointerException; an empty string is accepted and still sets the
       * presence bit.
       */
      public Builder setType(
          String value) {
        if (value == null) throw new NullPointerException();
        bitField0_ |= 0x00000001;
        type_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears the bit and restores the default instance's value, an empty string, so getType
       * keeps returning non-null.
       */
      public Builder clearType() {
        bitField0_ = (bitField0_ & ~0x00000001);
        type_ = getDefaultInstance().getType();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes without checking that they are valid UTF-8; getType will decode them with
       * replacement characters if they are not.
       */
      public Builder setTypeBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) throw new NullPointerException();
        bitField0_ |= 0x00000001;
        type_ = value;
        onChanged();
        return this;
      }
      
      // optional string event = 602;
      private Object event_ = "";
      public boolean hasEvent() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * Same unconditional caching as getType in this builder.
       */
      public String getEvent() {
        Object ref = event_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          event_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getEventBytes() {
        Object ref = event_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8((String) ref);
          event_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * Rejects null; sets bit 0x2.
       */
      public Builder setEvent(
          String value) {
        if (value == null) throw new NullPointerException();
        bitField0_ |= 0x00000002;
        event_ = value;
        onChanged();
        return this;
      }
      public Builder clearEvent() {
        bitField0_ = (bitField0_ & ~0x00000002);
        event_ = getDefaultInstance().getEvent();
        onChanged();
        return this;
      }
      /**
       * Bytes are stored unchecked, as in setTypeBytes.
       */
      public Builder setEventBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) throw new NullPointerException();
        bitField0_ |= 0x00000002;
        event_ = value;
        onChanged();
        return this;
      }
      
      // optional uint64 id = 603;
      private long id_ ;
      public boolean hasId() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public long getId() {
        return id_;
      }
      /**
       * Any long is accepted; negative values are written as large unsigned varints.
       */
      public Builder setId(long value) {
        bitField0_ |= 0x00000004;
        id_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x4 and resets the value to zero.
       */
      public Builder clearId() {
        bitField0_ = (bitField0_ & ~0x00000004);
        id_ = 0L;
        onChanged();
        return this;
      }
      
      // optional string checksum = 604;
      private Object checksum_ = "";
      public boolean hasChecksum() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * Same unconditional caching as getType in this builder.
       */
      public String getChecksum() {
        Object ref = checksum_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          checksum_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getChecksumBytes() {
        Object ref = checksum_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8((String) ref);
          checksum_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * Rejects null; sets bit 0x8.
       */
      public Builder setChecksum(
          String value) {
        if (value == null) throw new NullPointerException();
        bitField0_ |= 0x00000008;
        checksum_ = value;
        onChanged();
        return this;
      }
      public Builder clearChecksum() {
        bitField0_ = (bitField0_ & ~0x00000008);
        checksum_ = getDefaultInstance().getChecksum();
        onChanged();
        return this;
      }
      public Builder setChecksumBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) throw new NullPointerException();
        bitField0_ |= 0x00000008;
        checksum_ = value;
        onChanged();
        return this;
      }
      
      // optional uint32 sourceId = 605;
      private int sourceId_ ;
      public boolean hasSourceId() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public int getSourceId() {
        return sourceId_;
      }
      /**
       * Any int is accepted; negative values are sent as their unsigned 32-bit equivalent.
       */
      public Builder setSourceId(int value) {
        bitField0_ |= 0x00000010;
        sourceId_ = value;
        onChanged();
        return this;
      }
      public Builder clearSourceId() {
        bitField0_ = (bitField0_ & ~0x00000010);
        sourceId_ = 0;
        onChanged();
        return this;
      }
      
      // optional string extensions = 606;
      private Object extensions_ = "";
      public boolean hasExtensions() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * Same unconditional caching as getType in this builder.
       */
      public String getExtensions() {
        Object ref = extensions_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          extensions_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getExtensionsBytes() {
        Object ref = extensions_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8((String) ref);
          extensions_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * Rejects null; sets bit 0x20.
       */
      public Builder setExtensions(
          String value) {
        if (value == null) throw new NullPointerException();
        bitField0_ |= 0x00000020;
        extensions_ = value;
        onChanged();
        return this;
      }
      public Builder clearExtensions() {
        bitField0_ = (bitField0_ & ~0x00000020);
        extensions_ = getDefaultInstance().getExtensions();
        onChanged();
        return this;
      }
      public Builder setExtensionsBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) throw new NullPointerException();
        bitField0_ |= 0x00000020;
        extensions_ = value;
        onChanged();
        return this;
      }
      
      // optional .weibo.Status status = 613;
      private cn.galvevio.api.data.protobuf.StatusWrap.Status status_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
      /**
       * Null until getStatusBuilder or a forced initialization creates it; after that it owns the
       * value and status_ is null.
       */
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.StatusWrap.Status, cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder, cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder> statusBuilder_;
      public boolean hasStatus() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * Reads from whichever of status_ or statusBuilder_ currently owns the value.
       */
      public cn.galvevio.api.data.protobuf.StatusWrap.Status getStatus() {
        if (statusBuilder_ == null) {
          return status_;
        } else {
          return statusBuilder_.getMessage();
        }
      }
      /**
       * Replaces the whole nested value and marks the field present.
       */
      public Builder setStatus(cn.galvevio.api.data.protobuf.StatusWrap.Status value) {
        if (statusBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          status_ = value;
          onChanged();
        } else {
          statusBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      /**
       * The given builder is built immediately, so later changes to it do not reach this message.
       */
      public Builder setStatus(
          cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder builderForValue) {
        if (statusBuilder_ == null) {
          status_ = builderForValue.build();
          onChanged();
        } else {
          statusBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      /**
       * If status is already set and is not the default instance, the two are merged; otherwise
       * value simply replaces it. Example: current status with fields A and B, merged with a value
       * setting only B, keeps A and takes B from value.
       */
      public Builder mergeStatus(cn.galvevio.api.data.protobuf.StatusWrap.Status value) {
        if (statusBuilder_ == null) {
          if (((bitField0_ & 0x00000040) == 0x00000040) &&
              status_ != cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance()) {
            status_ =
              cn.galvevio.api.data.protobuf.StatusWrap.Status.newBuilder(status_).mergeFrom(value).buildPartial();
          } else {
            status_ = value;
          }
          onChanged();
        } else {
          statusBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      /**
       * Resets to the default instance and clears the bit; an existing field builder is cleared
       * but kept.
       */
      public Builder clearStatus() {
        if (statusBuilder_ == null) {
          status_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
          onChanged();
        } else {
          statusBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        return this;
      }
      /**
       * Marks the field present and notifies a parent before handing out a mutable builder,
       * because the caller is expected to edit it.
       */
      public cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder getStatusBuilder() {
        bitField0_ |= 0x00000040;
        onChanged();
        return getStatusFieldBuilder().getBuilder();
      }
      /**
       * Returns the live builder view when one exists, so reads reflect edits not yet built.
       */
      public cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder getStatusOrBuilder() {
        if (statusBuilder_ != null) {
          return statusBuilder_.getMessageOrBuilder();
        } else {
          return status_;
        }
      }
      /**
       * Creates the field builder on first request, seeding it with the current value and this
       * builder's parent link.
       */
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.StatusWrap.Status, cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder, cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder>
          getStatusFieldBuilder() {
        if (statusBuilder_ == null) {
          statusBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              cn.galvevio.api.data.protobuf.StatusWrap.Status, cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder, cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder>(
                  status_,
                  getParentForChildren(),
                  isClean());
          // From here on the field builder owns the value, and every accessor above checks
          // statusBuilder_ first.
          status_ = null;
        }
        return statusBuilder_;
      }
      
      // optional .weibo.Comment comment = 614;
      private cn.galvevio.api.data.protobuf.CommentWrap.Comment comment_ = cn.galvevio.api.data.protobuf.CommentWrap.Comment.getDefaultInstance();
      /**
       * Same ownership rule as statusBuilder_: once created it owns the value and comment_ is
       * null.
       */
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.CommentWrap.Comment, cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder, cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder> commentBuilder_;
      public boolean hasComment() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public cn.galvevio.api.data.protobuf.CommentWrap.Comment getComment() {
        if (commentBuilder_ == null) {
          return comment_;
        } else {
          return commentBuilder_.getMessage();
        }
      }
      public Builder setComment(cn.galvevio.api.data.protobuf.CommentWrap.Comment value) {
        if (commentBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          comment_ = value;
          onChanged();
        } else {
          commentBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      public Builder setComment(
          cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder builderForValue) {
        if (commentBuilder_ == null) {
          comment_ = builderForValue.build();
          onChanged();
        } else {
          commentBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      /**
       * Merges into a set, non-default comment; otherwise replaces it.
       */
      public Builder mergeComment(cn.galvevio.api.data.protobuf.CommentWrap.Comment value) {
        if (commentBuilder_ == null) {
          if (((bitField0_ & 0x00000080) == 0x00000080) &&
              comment_ != cn.galvevio.api.data.protobuf.CommentWrap.Comment.getDefaultInstance()) {
            comment_ =
              cn.galvevio.api.data.protobuf.CommentWrap.Comment.newBuilder(comment_).mergeFrom(value).buildPartial();
          } else {
            comment_ = value;
          }
          onChanged();
        } else {
          commentBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      public Builder clearComment() {
        if (commentBuilder_ == null) {
          comment_ = cn.galvevio.api.data.protobuf.CommentWrap.Comment.getDefaultInstance();
          onChanged();
        } else {
          commentBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }
      /**
       * Marks comment present before returning a mutable builder.
       */
      public cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder getCommentBuilder() {
        bitField0_ |= 0x00000080;
        onChanged();
        return getCommentFieldBuilder().getBuilder();
      }
      public cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder getCommentOrBuilder() {
        if (commentBuilder_ != null) {
          return commentBuilder_.getMessageOrBuilder();
        } else {
          return comment_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.CommentWrap.Comment, cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder, cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder>
          getCommentFieldBuilder() {
        if (commentBuilder_ == null) {
          commentBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              cn.galvevio.api.data.protobuf.CommentWrap.Comment, cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder, cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder>(
                  comment_,
                  getParentForChildren(),
                  isClean());
          // Ownership passes to the field builder.
          comment_ = null;
        }
        return commentBuilder_;
      }
      
      // optional .weibo.DirectMessage dm = 615;
      private cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage dm_ = cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage.getDefaultInstance();
      /**
       * Owns dm once created; dm_ is then null.
       */
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage, cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage.Builder, cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessageOrBuilder> dmBuilder_;
      public boolean hasDm() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage getDm() {
        if (dmBuilder_ == null) {
          return dm_;
        } else {
          return dmBuilder_.getMessage();
        }
      }
      public Builder setDm(cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage value) {
        if (dmBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          dm_ = value;
          onChanged();
        } else {
          dmBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000100;
        return this;
      }
      public Builder setDm(
          cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage.Builder builderForValue) {
        if (dmBuilder_ == null) {
          dm_ = builderForValue.build();
          onChanged();
        } else {
          dmBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000100;
        return this;
      }
      /**
       * Merges into a set, non-default dm; otherwise replaces it.
       */
      public Builder mergeDm(cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage value) {
        if (dmBuilder_ == null) {
          if (((bitField0_ & 0x00000100) == 0x00000100) &&
              dm_ != cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage.getDefaultInstance()) {
            dm_ =
              cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage.newBuilder(dm_).mergeFrom(value).buildPartial();
          } else {
            dm_ = value;
          }
          onChanged();
        } else {
          dmBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000100;
        return this;
      }
      public Builder clearDm() {
        if (dmBuilder_ == null) {
          dm_ = cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage.getDefaultInstance();
          onChanged();
        } else {
          dmBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000100);
        return this;
      }
      /**
       * Marks dm present before returning a mutable builder.
       */
      public cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage.Builder getDmBuilder() {
        bitField0_ |= 0x00000100;
        onChanged();
        return getDmFieldBuilder().getBuilder();
      }
      public cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessageOrBuilder getDmOrBuilder() {
        if (dmBuilder_ != null) {
          return dmBuilder_.getMessageOrBuilder();
        } else {
          return dm_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage, cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage.Builder, cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessageOrBuilder>
          getDmFieldBuilder() {
        if (dmBuilder_ == null) {
          dmBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage, cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessage.Builder, cn.galvevio.api.data.protobuf.DirectMessageWrap.DirectMessageOrBuilder>(
                  dm_,
                  getParentForChildren(),
                  isClean());
          // Ownership passes to the field builder.
          dm_ = null;
        }
        return dmBuilder_;
      }
      
      // optional .weibo.SinaUser source = 616;
      private cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser source_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
      /**
       * Owns source once created; source_ is then null.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder> sourceBuilder_;
      public boolean hasSource() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser getSource() {
        if (sourceBuilder_ == null) {
          return source_;
        } else {
          return sourceBuilder_.getMessage();
        }
      }
      public Builder setSource(cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser value) {
        if (sourceBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          source_ = value;
          onChanged();
        } else {
          sourceBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      public Builder setSource(
          cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder builderForValue) {
        if (sourceBuilder_ == null) {
          source_ = builderForValue.build();
          onChanged();
        } else {
          sourceBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      /**
       * Merges into a set, non-default source; otherwise replaces it.
       */
      public Builder mergeSource(cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser value) {
        if (sourceBuilder_ == null) {
          if (((bitField0_ & 0x00000200) == 0x00000200) &&
              source_ != cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance()) {
            source_ =
              cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.newBuilder(source_).mergeFrom(value).buildPartial();
          } else {
            source_ = value;
          }
          onChanged();
        } else {
          sourceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      public Builder clearSource() {
        if (sourceBuilder_ == null) {
          source_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
          onChanged();
        } else {
          sourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000200);
        return this;
      }
      /**
       * Marks source present before returning a mutable builder.
       */
      public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder getSourceBuilder() {
        bitField0_ |= 0x00000200;
        onChanged();
        return getSourceFieldBuilder().getBuilder();
      }
      public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder getSourceOrBuilder() {
        if (sourceBuilder_ != null) {
          return sourceBuilder_.getMessageOrBuilder();
        } else {
          return source_;
        }
      }
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder>
          getSourceFieldBuilder() {
        if (sourceBuilder_ == null) {
          sourceBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder>(
                  source_,
                  getParentForChildren(),
                  isClean());
          // Ownership passes to the field builder.
          source_ = null;
        }
        return sourceBuilder_;
      }
      
      // optional .weibo.SinaUser target = 617;
      private cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser target_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
      /**
       * Owns target once created; target_ is then null.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder> targetBuilder_;
      public boolean hasTarget() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser getTarget() {
        if (targetBuilder_ == null) {
          return target_;
        } else {
          return targetBuilder_.getMessage();
        }
      }
      public Builder setTarget(cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser value) {
        if (targetBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          target_ = value;
          onChanged();
        } else {
          targetBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000400;
        return this;
      }
      public Builder setTarget(
          cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder builderForValue) {
        if (targetBuilder_ == null) {
          target_ = builderForValue.build();
          onChanged();
        } else {
          targetBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000400;
        return this;
      }
      /**
       * Merges into a set, non-default target; otherwise replaces it.
       */
      public Builder mergeTarget(cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser value) {
        if (targetBuilder_ == null) {
          if (((bitField0_ & 0x00000400) == 0x00000400) &&
              target_ != cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance()) {
            target_ =
              cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.newBuilder(target_).mergeFrom(value).buildPartial();
          } else {
            target_ = value;
          }
          onChanged();
        } else {
          targetBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000400;
        return this;
      }
      public Builder clearTarget() {
        if (targetBuilder_ == null) {
          target_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
          onChanged();
        } else {
          targetBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000400);
        return this;
      }
      /**
       * Marks target present before returning a mutable builder.
       */
      public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder getTargetBuilder() {
        bitField0_ |= 0x00000400;
        onChanged();
        return getTargetFieldBuilder().getBuilder();
      }
      public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder getTargetOrBuilder() {
        if (targetBuilder_ != null) {
          return targetBuilder_.getMessageOrBuilder();
        } else {
          return target_;
        }
      }
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder>
          getTargetFieldBuilder() {
        if (targetBuilder_ == null) {
          targetBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder>(
                  target_,
                  getParentForChildren(),
                  isClean());
          // Ownership passes to the field builder.
          target_ = null;
        }
        return targetBuilder_;
      }
      
      // optional .weibo.Attitude attitude = 618;
      private cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude attitude_ = cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.getDefaultInstance();
      /**
       * Owns attitude once created; attitude_ is then null.
       */
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude, cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.Builder, cn.galvevio.api.data.protobuf.AttitudeWrap.AttitudeOrBuilder> attitudeBuilder_;
      public boolean hasAttitude() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      public cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude getAttitude() {
        if (attitudeBuilder_ == null) {
          return attitude_;
        } else {
          return attitudeBuilder_.getMessage();
        }
      }
      public Builder setAttitude(cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude value) {
        if (attitudeBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          attitude_ = value;
          onChanged();
        } else {
          attitudeBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000800;
        return this;
      }
      public Builder setAttitude(
          cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.Builder builderForValue) {
        if (attitudeBuilder_ == null) {
          attitude_ = builderForValue.build();
          onChanged();
        } else {
          attitudeBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000800;
        return this;
      }
      /**
       * Merges into a set, non-default attitude; otherwise replaces it.
       */
      public Builder mergeAttitude(cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude value) {
        if (attitudeBuilder_ == null) {
          if (((bitField0_ & 0x00000800) == 0x00000800) &&
              attitude_ != cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.getDefaultInstance()) {
            attitude_ =
              cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.newBuilder(attitude_).mergeFrom(value).buildPartial();
          } else {
            attitude_ = value;
          }
          onChanged();
        } else {
          attitudeBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000800;
        return this;
      }
      public Builder clearAttitude() {
        if (attitudeBuilder_ == null) {
          attitude_ = cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.getDefaultInstance();
          onChanged();
        } else {
          attitudeBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000800);
        return this;
      }
      /**
       * Marks attitude present before returning a mutable builder.
       */
      public cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.Builder getAttitudeBuilder() {
        bitField0_ |= 0x00000800;
        onChanged();
        return getAttitudeFieldBuilder().getBuilder();
      }
      public cn.galvevio.api.data.protobuf.AttitudeWrap.AttitudeOrBuilder getAttitudeOrBuilder() {
        if (attitudeBuilder_ != null) {
          return attitudeBuilder_.getMessageOrBuilder();
        } else {
          return attitude_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude, cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.Builder, cn.galvevio.api.data.protobuf.AttitudeWrap.AttitudeOrBuilder>
          getAttitudeFieldBuilder() {
        if (attitudeBuilder_ == null) {
          attitudeBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude, cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.Builder, cn.galvevio.api.data.protobuf.AttitudeWrap.AttitudeOrBuilder>(
                  attitude_,
                  getParentForChildren(),
                  isClean());
          // Ownership passes to the field builder.
          attitude_ = null;
        }
        return attitudeBuilder_;
      }
      
      // optional .weibo.CommonCmtPb CommonCmtPb = 619;
      private cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb commonCmtPb_ = cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb.getDefaultInstance();
      /**
       * Owns commonCmtPb once created; commonCmtPb_ is then null.
       */
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb, cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb.Builder, cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPbOrBuilder> commonCmtPbBuilder_;
      public boolean hasCommonCmtPb() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      public cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb getCommonCmtPb() {
        if (commonCmtPbBuilder_ == null) {
          return commonCmtPb_;
        } else {
          return commonCmtPbBuilder_.getMessage();
        }
      }
      public Builder setCommonCmtPb(cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb value) {
        if (commonCmtPbBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          commonCmtPb_ = value;
          onChanged();
        } else {
          commonCmtPbBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00001000;
        return this;
      }
      public Builder setCommonCmtPb(
          cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb.Builder builderForValue) {
        if (commonCmtPbBuilder_ == null) {
          commonCmtPb_ = builderForValue.build();
          onChanged();
        } else {
          commonCmtPbBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00001000;
        return this;
      }
      /**
       * Merges into a set, non-default commonCmtPb; otherwise replaces it.
       */
      public Builder mergeCommonCmtPb(cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb value) {
        if (commonCmtPbBuilder_ == null) {
          if (((bitField0_ & 0x00001000) == 0x00001000) &&
              commonCmtPb_ != cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb.getDefaultInstance()) {
            commonCmtPb_ =
              cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb.newBuilder(commonCmtPb_).mergeFrom(value).buildPartial();
          } else {
            commonCmtPb_ = value;
          }
          onChanged();
        } else {
          commonCmtPbBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00001000;
        return this;
      }
      public Builder clearCommonCmtPb() {
        if (commonCmtPbBuilder_ == null) {
          commonCmtPb_ = cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb.getDefaultInstance();
          onChanged();
        } else {
          commonCmtPbBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00001000);
        return this;
      }
      /**
       * Marks commonCmtPb present before returning a mutable builder.
       */
      public cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb.Builder getCommonCmtPbBuilder() {
        bitField0_ |= 0x00001000;
        onChanged();
        return getCommonCmtPbFieldBuilder().getBuilder();
      }
      public cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPbOrBuilder getCommonCmtPbOrBuilder() {
        if (commonCmtPbBuilder_ != null) {
          return commonCmtPbBuilder_.getMessageOrBuilder();
        } else {
          return commonCmtPb_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb, cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb.Builder, cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPbOrBuilder>
          getCommonCmtPbFieldBuilder() {
        if (commonCmtPbBuilder_ == null) {
          commonCmtPbBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb, cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPb.Builder, cn.galvevio.api.data.protobuf.CommonCmtWrap.CommonCmtPbOrBuilder>(
                  commonCmtPb_,
                  getParentForChildren(),
                  isClean());
          // Ownership passes to the field builder.
          commonCmtPb_ = null;
        }
        return commonCmtPbBuilder_;
      }
      
      // optional .weibo.LikePb likePb = 620;
      private cn.galvevio.api.data.protobuf.LikeWrap.LikePb likePb_ = cn.galvevio.api.data.protobuf.LikeWrap.LikePb.getDefaultInstance();
      /**
       * Owns likePb once created; likePb_ is then null.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.LikeWrap.LikePb, cn.galvevio.api.data.protobuf.LikeWrap.LikePb.Builder, cn.galvevio.api.data.protobuf.LikeWrap.LikePbOrBuilder> likePbBuilder_;
      public boolean hasLikePb() {
        return ((bitField0_ & 0x00002000) == 0x00002000);
      }
      public cn.galvevio.api.data.protobuf.LikeWrap.LikePb getLikePb() {
        if (likePbBuilder_ == null) {
          return likePb_;
        } else {
          return likePbBuilder_.getMessage();
        }
      }
      public Builder setLikePb(cn.galvevio.api.data.protobuf.LikeWrap.LikePb value) {
        if (likePbBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          likePb_ = value;
          onChanged();
        } else {
          likePbBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00002000;
        return this;
      }
      public Builder setLikePb(
          cn.galvevio.api.data.protobuf.LikeWrap.LikePb.Builder builderForValue) {
        if (likePbBuilder_ == null) {
          likePb_ = builderForValue.build();
          onChanged();
        } else {
          likePbBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00002000;
        return this;
      }
      /**
       * Merges into a set, non-default likePb; otherwise replaces it.
       */
      public Builder mergeLikePb(cn.galvevio.api.data.protobuf.LikeWrap.LikePb value) {
        if (likePbBuilder_ == null) {
          if (((bitField0_ & 0x00002000) == 0x00002000) &&
              likePb_ != cn.galvevio.api.data.protobuf.LikeWrap.LikePb.getDefaultInstance()) {
            likePb_ =
              cn.galvevio.api.data.protobuf.LikeWrap.LikePb.newBuilder(likePb_).mergeFrom(value).buildPartial();
          } else {
            likePb_ = value;
          }
          onChanged();
        } else {
          likePbBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00002000;
        return this;
      }
      public Builder clearLikePb() {
        if (likePbBuilder_ == null) {
          likePb_ = cn.galvevio.api.data.protobuf.LikeWrap.LikePb.getDefaultInstance();
          onChanged();
        } else {
          likePbBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00002000);
        return this;
      }
      /**
       * Marks likePb present before returning a mutable builder.
       */
      public cn.galvevio.api.data.protobuf.LikeWrap.LikePb.Builder getLikePbBuilder() {
        bitField0_ |= 0x00002000;
        onChanged();
        return getLikePbFieldBuilder().getBuilder();
      }
      public cn.galvevio.api.data.protobuf.LikeWrap.LikePbOrBuilder getLikePbOrBuilder() {
        if (likePbBuilder_ != null) {
          return likePbBuilder_.getMessageOrBuilder();
        } else {
          return likePb_;
        }
      }
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.LikeWrap.LikePb, cn.galvevio.api.data.protobuf.LikeWrap.LikePb.Builder, cn.galvevio.api.data.protobuf.LikeWrap.LikePbOrBuilder>
          getLikePbFieldBuilder() {
        if (likePbBuilder_ == null) {
          likePbBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              cn.galvevio.api.data.protobuf.LikeWrap.LikePb, cn.galvevio.api.data.protobuf.LikeWrap.LikePb.Builder, cn.galvevio.api.data.protobuf.LikeWrap.LikePbOrBuilder>(
                  likePb_,
                  getParentForChildren(),
                  isClean());
          // Ownership passes to the field builder.
          likePb_ = null;
        }
        return likePbBuilder_;
      }
    }
    
    static {
      // The no-init constructor leaves the fields empty, so initFields must follow before anything
      // reads the default instance.
      defaultInstance = new FirehoseMessage(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Filled in by the assigner in the static block below; getDescriptor methods return it.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_weibo_FirehoseMessage_descriptor;
  /**
   * Built alongside the descriptor; internalGetFieldAccessorTable binds it to this class's
   * accessor methods on first use.
   */
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_weibo_FirehoseMessage_fieldAccessorTable;
  
  /**
   * File-level descriptor; other holder classes that depend on this one would read it through this
   * method.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema for this file, split across string constants; the library joins and parses
    // the pieces, so they must not be edited by hand.
    String[] descriptorData = {
      "\n\025firehosemessage.proto\022\005weibo\032\014status.pr" +
      "oto\032\rcomment.proto\032\023directmessage.proto\032\n" +
      "user.proto\032\020postsource.proto\032\016attitude.p" +
      "roto\032\017CommonCmt.proto\032\nlike.proto\"\227\003\n\017Fi" +
      "rehoseMessage\022\r\n\004type\030\331\004 \001(\t\022\016\n\005event\030\332\004" +
      " \001(\t\022\013\n\002id\030\333\004 \001(\004\022\021\n\010checksum\030\334\004 \001(\t\022\021\n" +
      "\010sourceId\030\335\004 \001(\r\022\023\n\nextensions\030\336\004 \001(\t\022\036" +
      "\n\006status\030\345\004 \001(\0132\r.weibo.Status\022 \n\007commen" +
      "t\030\346\004 \001(\0132\016.weibo.Comment\022!\n\002dm\030\347\004 \001(\0132\024." +
      "weibo.DirectMessage\022 \n\006source\030\350\004 \001(\0132\017.w",
      "eibo.SinaUser\022 \n\006target\030\351\004 \001(\0132\017.weibo.S" +
      "inaUser\022\"\n\010attitude\030\352\004 \001(\0132\017.weibo.Attit" +
      "ude\022(\n\013CommonCmtPb\030\353\004 \001(\0132\022.weibo.CommonC" +
      "mtPb\022\036\n\006likePb\030\354\004 \001(\0132\r.weibo.LikePb*\006\010\264\020" +
      "\020\375\021B0\n\031cn.sina.api.data.protobufB\023Firehos" +
      "eMessageWrap"
    };
    // Called by the library once the file descriptor is built, to publish it into this class's
    // static fields.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          // Stored first, because getDescriptor on the next line reads it.
          descriptor = root;
          // The first message type in the file descriptor is taken as FirehoseMessage's
          // descriptor.
          internal_static_weibo_FirehoseMessage_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The names must follow field order and match the accessor methods by name, for example
          // Type to getType, hasType and setType, or reflection-based access fails when the table
          // is first used.
          internal_static_weibo_FirehoseMessage_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_FirehoseMessage_descriptor,
              new String[] { "Type", "Event", "Id", "Checksum", "SourceId", "Extensions", "Status", "Comment", "Dm", "Source", "Target", "Attitude", "CommonCmtPb", "LikePb", });
          // Returning null tells the library there are no extensions to register from this file.
          return null;
        }
      };
    // Each dependency's getDescriptor call forces that holder class to initialize first, so the
    // nested types referenced by fields 613 to 620 resolve while this descriptor is built.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          cn.galvevio.api.data.protobuf.StatusWrap.getDescriptor(),
          cn.galvevio.api.data.protobuf.CommentWrap.getDescriptor(),
          cn.galvevio.api.data.protobuf.DirectMessageWrap.getDescriptor(),
          cn.galvevio.api.data.protobuf.SinaUserWrap.getDescriptor(),
          cn.galvevio.api.data.protobuf.PostSourceWrap.getDescriptor(),
          cn.galvevio.api.data.protobuf.AttitudeWrap.getDescriptor(),
          cn.galvevio.api.data.protobuf.CommonCmtWrap.getDescriptor(),
          cn.galvevio.api.data.protobuf.LikeWrap.getDescriptor(),
        }, assigner);
  }
}
