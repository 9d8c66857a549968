/*
 * Defines an immutable comment message, the builder that assembles it, and the code that reads and
 * writes it in protobuf wire format. Input bytes enter through PARSER, whose parsing constructor
 * reads tags until the input ends and records each singular field's presence in a bit mask.
 * writeTo and getSerializedSize walk that same mask back out. The builder keeps its own mask, laid
 * out differently, and buildPartial translates it bit by bit into the message. Nested author,
 * source, status and reply values come from sibling wrapper classes. The static block at the end
 * must build the schema descriptor before the reflection accessor table can be used.
 */
package cn.galvevio.api.data.protobuf;

/**
 * Holder class with a private constructor, so it is never instantiated. It groups the message
 * type, the read-only view both the message and its builder implement, and the static descriptor
 * state shared by all of them.
 */
public final class CommentWrap {
  private CommentWrap() {}
  /**
   * The body is empty, so the registry passed in is returned unchanged. Callers can still invoke
   * it in the same way as for other wrapper classes.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Read-only view implemented by both Comment and Comment.Builder. Because of this,
   * getReplyCommentOrBuilder can hand back either a finished message or a nested builder still
   * being edited. Each singular field has a hasX presence test beside its getter. The repeated
   * mention list instead offers list, count and indexed getters. String fields also expose their
   * UTF-8 bytes as a ByteString.
   */
  public interface CommentOrBuilder
      extends com.google.protobuf.MessageOrBuilder {

    // required uint64 id = 201;
    /**
     * <code>required uint64 id = 201;</code>
     */
    boolean hasId();
    /**
     * <code>required uint64 id = 201;</code>
     */
    long getId();

    // optional string text = 202;
    /**
     * <code>optional string text = 202;</code>
     */
    boolean hasText();
    /**
     * <code>optional string text = 202;</code>
     */
    java.lang.String getText();
    /**
     * <code>optional string text = 202;</code>
     */
    com.google.protobuf.ByteString
        getTextBytes();

    // optional uint64 created_at = 203;
    /**
     * <code>optional uint64 created_at = 203;</code>
     */
    boolean hasCreatedAt();
    /**
     * <code>optional uint64 created_at = 203;</code>
     */
    long getCreatedAt();

    // optional .weibo.PostSource post_source = 206;
    /**
     * <code>optional .weibo.PostSource post_source = 206;</code>
     */
    boolean hasPostSource();
    /**
     * <code>optional .weibo.PostSource post_source = 206;</code>
     */
    cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource getPostSource();
    /**
     * <code>optional .weibo.PostSource post_source = 206;</code>
     */
    cn.galvevio.api.data.protobuf.PostSourceWrap.PostSourceOrBuilder getPostSourceOrBuilder();

    // optional .weibo.SinaUser author = 207;
    /**
     * <code>optional .weibo.SinaUser author = 207;</code>
     */
    boolean hasAuthor();
    /**
     * <code>optional .weibo.SinaUser author = 207;</code>
     */
    cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser getAuthor();
    /**
     * <code>optional .weibo.SinaUser author = 207;</code>
     */
    cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder getAuthorOrBuilder();

    // optional uint64 mid = 209;
    /**
     * <code>optional uint64 mid = 209;</code>
     */
    boolean hasMid();
    /**
     * <code>optional uint64 mid = 209;</code>
     */
    long getMid();

    // optional .weibo.Status src_status = 210;
    /**
     * <code>optional .weibo.Status src_status = 210;</code>
     *
     * <pre>
     * 原微博
     * </pre>
     */
    boolean hasSrcStatus();
    /**
     * <code>optional .weibo.Status src_status = 210;</code>
     *
     * <pre>
     * 原微博
     * </pre>
     */
    cn.galvevio.api.data.protobuf.StatusWrap.Status getSrcStatus();
    /**
     * <code>optional .weibo.Status src_status = 210;</code>
     *
     * <pre>
     * 原微博
     * </pre>
     */
    cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder getSrcStatusOrBuilder();

    // optional uint64 src_status_id_db = 211;
    /**
     * <code>optional uint64 src_status_id_db = 211;</code>
     *
     * <pre>
     * 存的db
     * </pre>
     */
    boolean hasSrcStatusIdDb();
    /**
     * <code>optional uint64 src_status_id_db = 211;</code>
     *
     * <pre>
     * 存的db
     * </pre>
     */
    long getSrcStatusIdDb();

    // optional uint64 src_status_mid_db = 212;
    /**
     * <code>optional uint64 src_status_mid_db = 212;</code>
     */
    boolean hasSrcStatusMidDb();
    /**
     * <code>optional uint64 src_status_mid_db = 212;</code>
     */
    long getSrcStatusMidDb();

    // optional .weibo.Comment reply_comment = 214;
    /**
     * <code>optional .weibo.Comment reply_comment = 214;</code>
     */
    boolean hasReplyComment();
    /**
     * <code>optional .weibo.Comment reply_comment = 214;</code>
     */
    cn.galvevio.api.data.protobuf.CommentWrap.Comment getReplyComment();
    /**
     * <code>optional .weibo.Comment reply_comment = 214;</code>
     */
    cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder getReplyCommentOrBuilder();

    // optional uint64 reply_comment_id = 215;
    /**
     * <code>optional uint64 reply_comment_id = 215;</code>
     */
    boolean hasReplyCommentId();
    /**
     * <code>optional uint64 reply_comment_id = 215;</code>
     */
    long getReplyCommentId();

    // optional uint64 reply_comment_author_uid = 216;
    /**
     * <code>optional uint64 reply_comment_author_uid = 216;</code>
     */
    boolean hasReplyCommentAuthorUid();
    /**
     * <code>optional uint64 reply_comment_author_uid = 216;</code>
     */
    long getReplyCommentAuthorUid();

    // repeated uint64 mention_uid = 218;
    /**
     * <code>repeated uint64 mention_uid = 218;</code>
     */
    java.util.List<java.lang.Long> getMentionUidList();
    /**
     * <code>repeated uint64 mention_uid = 218;</code>
     */
    int getMentionUidCount();
    /**
     * <code>repeated uint64 mention_uid = 218;</code>
     */
    long getMentionUid(int index);

    // optional uint32 ip = 231;
    /**
     * <code>optional uint32 ip = 231;</code>
     */
    boolean hasIp();
    /**
     * <code>optional uint32 ip = 231;</code>
     */
    int getIp();

    // optional uint64 uid_db = 232;
    /**
     * <code>optional uint64 uid_db = 232;</code>
     */
    boolean hasUidDb();
    /**
     * <code>optional uint64 uid_db = 232;</code>
     */
    long getUidDb();

    // optional uint64 feature = 235;
    /**
     * <code>optional uint64 feature = 235;</code>
     */
    boolean hasFeature();
    /**
     * <code>optional uint64 feature = 235;</code>
     */
    long getFeature();

    // optional uint32 state = 233;
    /**
     * <code>optional uint32 state = 233;</code>
     */
    boolean hasState();
    /**
     * <code>optional uint32 state = 233;</code>
     */
    int getState();

    // optional .weibo.ApiState api_state = 234 [default = STATE_SHOW];
    /**
     * <code>optional .weibo.ApiState api_state = 234 [default = STATE_SHOW];</code>
     */
    boolean hasApiState();
    /**
     * <code>optional .weibo.ApiState api_state = 234 [default = STATE_SHOW];</code>
     */
    cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState getApiState();

    // optional int32 mflag = 236;
    /**
     * <code>optional int32 mflag = 236;</code>
     */
    boolean hasMflag();
    /**
     * <code>optional int32 mflag = 236;</code>
     */
    int getMflag();

    // optional uint32 vflag = 237;
    /**
     * <code>optional uint32 vflag = 237;</code>
     */
    boolean hasVflag();
    /**
     * <code>optional uint32 vflag = 237;</code>
     */
    int getVflag();

    // optional uint64 reply_like_id = 238;
    /**
     * <code>optional uint64 reply_like_id = 238;</code>
     */
    boolean hasReplyLikeId();
    /**
     * <code>optional uint64 reply_like_id = 238;</code>
     */
    long getReplyLikeId();

    // optional uint32 floorNum = 239;
    /**
     * <code>optional uint32 floorNum = 239;</code>
     */
    boolean hasFloorNum();
    /**
     * <code>optional uint32 floorNum = 239;</code>
     */
    int getFloorNum();

    // optional string pic_id = 240;
    /**
     * <code>optional string pic_id = 240;</code>
     */
    boolean hasPicId();
    /**
     * <code>optional string pic_id = 240;</code>
     */
    java.lang.String getPicId();
    /**
     * <code>optional string pic_id = 240;</code>
     */
    com.google.protobuf.ByteString
        getPicIdBytes();

    // optional string custom_source = 241;
    /**
     * <code>optional string custom_source = 241;</code>
     */
    boolean hasCustomSource();
    /**
     * <code>optional string custom_source = 241;</code>
     */
    java.lang.String getCustomSource();
    /**
     * <code>optional string custom_source = 241;</code>
     */
    com.google.protobuf.ByteString
        getCustomSourceBytes();

    // optional uint32 mode = 242;
    /**
     * <code>optional uint32 mode = 242;</code>
     */
    boolean hasMode();
    /**
     * <code>optional uint32 mode = 242;</code>
     */
    int getMode();

    // optional string object_id = 243;
    /**
     * <code>optional string object_id = 243;</code>
     */
    boolean hasObjectId();
    /**
     * <code>optional string object_id = 243;</code>
     */
    java.lang.String getObjectId();
    /**
     * <code>optional string object_id = 243;</code>
     */
    com.google.protobuf.ByteString
        getObjectIdBytes();

    // optional uint32 target_type = 244;
    /**
     * <code>optional uint32 target_type = 244;</code>
     */
    boolean hasTargetType();
    /**
     * <code>optional uint32 target_type = 244;</code>
     */
    int getTargetType();
  }
  /**
   * Protobuf type {@code weibo.Comment}
   */
  public static final class Comment extends
      com.google.protobuf.GeneratedMessage
      implements CommentOrBuilder {
    // Use Comment.newBuilder() to construct.
    private Comment(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Only the unknown fields are taken from the builder here. Builder.buildPartial calls this
      // constructor first and then assigns every known field and the presence mask on the new
      // object directly.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static initializer to create the default instance. There is no builder or
     * input to take unknown fields from, so it starts with the library's empty set. Field defaults
     * are filled in afterwards by initFields.
     */
    private Comment(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty message returned by getDefaultInstance. The typed Builder.mergeFrom compares
     * against it by reference to skip a merge that would change nothing.
     */
    private static final Comment defaultInstance;
    /**
     * Every caller gets the same object, so code may use reference comparison against it, as the
     * merge methods below do.
     */
    public static Comment getDefaultInstance() {
      return defaultInstance;
    }

    public Comment getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Holds fields from the input whose tag matches no case in the parsing constructor. It also
     * holds api_state numbers that have no ApiState constant. writeTo emits them again, so they
     * survive a parse and re-serialize round trip.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor reached through PARSER. It resets every field to its default, then reads
     * tags until readTag returns 0 at the end of input, or until parseUnknownField reports the end
     * of a group. Each tag packs (field number << 3) | wire type. For example, id (field 201,
     * varint) arrives as 1608, and text (field 202, length-delimited) arrives as 1618.
     */
    private Comment(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Defaults must be in place before reading, since any field missing from the input keeps its
      // initFields value. Without this, a missing string field would be null and its getter would
      // fail on the cast.
      initFields();
      // Records which repeated lists this constructor has replaced with a growable ArrayList. It
      // is kept apart from bitField0_ because bit 0x1000 means the mention list here, while in
      // bitField0_ the same bit marks ip as present.
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 is what readTag returns at the end of input, so it ends the loop normally.
            case 0:
              done = true;
              break;
            default: {
              // parseUnknownField stores a tag with no matching case in unknownFields and keeps
              // reading. It returns false only on an end-group tag, which ends this message.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Field 201 with wire type 0 is 201 * 8 = 1608. Its presence bit 0x1 is what
            // isInitialized checks for the only required field.
            case 1608: {
              bitField0_ |= 0x00000001;
              id_ = input.readUInt64();
              break;
            }
            // Text is kept as raw bytes. Decoding to a String waits until getText is called, so a
            // message that is only re-serialized never decodes it.
            case 1618: {
              bitField0_ |= 0x00000002;
              text_ = input.readBytes();
              break;
            }
            case 1624: {
              bitField0_ |= 0x00000004;
              createdAt_ = input.readUInt64();
              break;
            }
            // Field 206 arrives as a length-delimited message, tag 1648 | 2 = 1650. If post_source
            // already appeared earlier in the same input, the new occurrence is merged into the
            // earlier value instead of replacing it. That is how protobuf treats repeated
            // occurrences of a singular message field.
            case 1650: {
              cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.Builder subBuilder = null;
              if (((bitField0_ & 0x00000008) == 0x00000008)) {
                subBuilder = postSource_.toBuilder();
              }
              postSource_ = input.readMessage(cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(postSource_);
                postSource_ = subBuilder.buildPartial();
              }
              // The bit is set only after the merge check, so the first occurrence takes the plain
              // assignment path and later ones take the merge path.
              bitField0_ |= 0x00000008;
              break;
            }
            // Same merge-on-repeat handling as post_source, for field 207 (tag 1658). The nested
            // value is parsed by that message type's own PARSER with the same extension registry.
            case 1658: {
              cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder subBuilder = null;
              if (((bitField0_ & 0x00000010) == 0x00000010)) {
                subBuilder = author_.toBuilder();
              }
              author_ = input.readMessage(cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(author_);
                author_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000010;
              break;
            }
            case 1672: {
              bitField0_ |= 0x00000020;
              mid_ = input.readUInt64();
              break;
            }
            // Field 210 (tag 1682) follows the same pattern. buildPartial is used after merging so
            // that a nested status missing its own required fields does not throw during parsing.
            case 1682: {
              cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder subBuilder = null;
              if (((bitField0_ & 0x00000040) == 0x00000040)) {
                subBuilder = srcStatus_.toBuilder();
              }
              srcStatus_ = input.readMessage(cn.galvevio.api.data.protobuf.StatusWrap.Status.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(srcStatus_);
                srcStatus_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000040;
              break;
            }
            case 1688: {
              bitField0_ |= 0x00000080;
              srcStatusIdDb_ = input.readUInt64();
              break;
            }
            case 1696: {
              bitField0_ |= 0x00000100;
              srcStatusMidDb_ = input.readUInt64();
              break;
            }
            // reply_comment is itself a Comment, so parsing recurses through this same constructor
            // for each level of a reply chain. Nested depth is limited by the input stream's
            // recursion limit.
            case 1714: {
              cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder subBuilder = null;
              if (((bitField0_ & 0x00000200) == 0x00000200)) {
                subBuilder = replyComment_.toBuilder();
              }
              replyComment_ = input.readMessage(cn.galvevio.api.data.protobuf.CommentWrap.Comment.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(replyComment_);
                replyComment_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000200;
              break;
            }
            case 1720: {
              bitField0_ |= 0x00000400;
              replyCommentId_ = input.readUInt64();
              break;
            }
            case 1728: {
              bitField0_ |= 0x00000800;
              replyCommentAuthorUid_ = input.readUInt64();
              break;
            }
            // Unpacked form of mention_uid: tag 1744 is 218 << 3 with wire type 0, and each
            // occurrence appends one value. The list starts as the shared empty list from
            // initFields, which cannot be added to, so the first element forces a new ArrayList.
            case 1744: {
              if (!((mutable_bitField0_ & 0x00001000) == 0x00001000)) {
                mentionUid_ = new java.util.ArrayList<java.lang.Long>();
                mutable_bitField0_ |= 0x00001000;
              }
              mentionUid_.add(input.readUInt64());
              break;
            }
            // Packed form of the same field: tag 1746 carries wire type 2, meaning a byte length
            // followed by back-to-back varints. pushLimit confines reads to that length so the
            // loop stops at the end of the block. popLimit then restores the outer limit. Both
            // forms can appear in one input, and values are appended in the order read.
            case 1746: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              // A zero-length packed block leaves the list alone, so the shared empty list is not
              // swapped for an empty allocation.
              if (!((mutable_bitField0_ & 0x00001000) == 0x00001000) && input.getBytesUntilLimit() > 0) {
                mentionUid_ = new java.util.ArrayList<java.lang.Long>();
                mutable_bitField0_ |= 0x00001000;
              }
              while (input.getBytesUntilLimit() > 0) {
                mentionUid_.add(input.readUInt64());
              }
              input.popLimit(limit);
              break;
            }
            // ip sets bit 0x1000 in bitField0_. In the message the mention list has no presence
            // bit, so the bits from ip onward sit one position lower than in the builder, where
            // 0x1000 is reserved for list mutability.
            case 1848: {
              bitField0_ |= 0x00001000;
              ip_ = input.readUInt32();
              break;
            }
            case 1856: {
              bitField0_ |= 0x00002000;
              uidDb_ = input.readUInt64();
              break;
            }
            // state (field 233, tag 1864) takes bit 0x8000, while feature (field 235, tag 1880)
            // takes 0x4000. Bits therefore do not follow field-number order for these two, and
            // hasState and hasFeature test those same masks.
            case 1864: {
              bitField0_ |= 0x00008000;
              state_ = input.readUInt32();
              break;
            }
            // valueOf returns null for a number with no ApiState constant. Such a value is not
            // dropped: it is stored as an unknown varint under field 234 and the presence bit
            // stays clear. getApiState keeps returning the STATE_SHOW default, and writeTo
            // re-emits the original number from the unknown set.
            case 1872: {
              int rawValue = input.readEnum();
              cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState value = cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(234, rawValue);
              } else {
                bitField0_ |= 0x00010000;
                apiState_ = value;
              }
              break;
            }
            case 1880: {
              bitField0_ |= 0x00004000;
              feature_ = input.readUInt64();
              break;
            }
            // mflag is the only signed int32 field, read with readInt32. The unsigned fields go
            // into Java int or long without widening, so a uint32 at or above 2^31 reads back as a
            // negative int.
            case 1888: {
              bitField0_ |= 0x00020000;
              mflag_ = input.readInt32();
              break;
            }
            case 1896: {
              bitField0_ |= 0x00040000;
              vflag_ = input.readUInt32();
              break;
            }
            case 1904: {
              bitField0_ |= 0x00080000;
              replyLikeId_ = input.readUInt64();
              break;
            }
            case 1912: {
              bitField0_ |= 0x00100000;
              floorNum_ = input.readUInt32();
              break;
            }
            // pic_id, custom_source and object_id are stored as raw bytes like text and decoded
            // only on first access through their String getters.
            case 1922: {
              bitField0_ |= 0x00200000;
              picId_ = input.readBytes();
              break;
            }
            case 1930: {
              bitField0_ |= 0x00400000;
              customSource_ = input.readBytes();
              break;
            }
            case 1936: {
              bitField0_ |= 0x00800000;
              mode_ = input.readUInt32();
              break;
            }
            case 1946: {
              bitField0_ |= 0x01000000;
              objectId_ = input.readBytes();
              break;
            }
            case 1952: {
              bitField0_ |= 0x02000000;
              targetType_ = input.readUInt32();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaching the partly parsed message lets Builder.mergeFrom recover the fields read
        // before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Other I/O failures are rewrapped, so callers of PARSER see one exception type that still
        // carries the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and failure alike. The list is frozen only if this constructor allocated
        // it, and the unknown fields are sealed, so even a partial message handed out through an
        // exception cannot be changed.
        if (((mutable_bitField0_ & 0x00001000) == 0x00001000)) {
          mentionUid_ = java.util.Collections.unmodifiableList(mentionUid_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Reading this static field initializes CommentWrap, whose static block assigns the message
     * descriptor before the value is returned.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return cn.galvevio.api.data.protobuf.CommentWrap.internal_static_weibo_Comment_descriptor;
    }

    /**
     * Binds the reflection accessor table to Comment and its Builder on first use. Reflection
     * resolves methods from the property names listed in the static block, so renaming an accessor
     * breaks reflective access.
     */
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return cn.galvevio.api.data.protobuf.CommentWrap.internal_static_weibo_Comment_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              cn.galvevio.api.data.protobuf.CommentWrap.Comment.class, cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder.class);
    }

    /**
     * Entry point for every parseFrom overload below. parsePartialFrom does not check required
     * fields; the library's parseFrom methods call it and then reject a result whose id is
     * missing.
     */
    public static com.google.protobuf.Parser<Comment> PARSER =
        new com.google.protobuf.AbstractParser<Comment>() {
      public Comment parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        // Builds a fresh message for each call, so the parser itself holds no per-parse state.
        return new Comment(input, extensionRegistry);
      }
    };

    @java.lang.Override
    public com.google.protobuf.Parser<Comment> getParserForType() {
      return PARSER;
    }

    /**
     * Presence mask for the message: one bit per singular field, from 0x1 for id up to 0x02000000
     * for target_type. Absent fields still hold their defaults, so the has methods and writeTo
     * depend on this mask, not on the values.
     */
    private int bitField0_;
    // required uint64 id = 201;
    public static final int ID_FIELD_NUMBER = 201;
    private long id_;
    /**
     * <code>required uint64 id = 201;</code>
     */
    public boolean hasId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required uint64 id = 201;</code>
     */
    public long getId() {
      // Returns 0 when id is absent. Use hasId to tell an unset id from an id that is really 0.
      return id_;
    }

    // optional string text = 202;
    public static final int TEXT_FIELD_NUMBER = 202;
    /**
     * Holds either a String or the ByteString read from the input. The two getters below convert
     * lazily and store the converted form back into this field, so the type can change across
     * calls.
     */
    private java.lang.Object text_;
    /**
     * <code>optional string text = 202;</code>
     */
    public boolean hasText() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional string text = 202;</code>
     */
    public java.lang.String getText() {
      // Decodes on first call. The decoded String is cached only when the bytes are valid UTF-8.
      // Otherwise the ByteString stays, so getTextBytes and writeTo still emit the exact input
      // bytes, and each call to this getter decodes again.
      java.lang.Object ref = text_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          text_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string text = 202;</code>
     */
    public com.google.protobuf.ByteString
        getTextBytes() {
      // Encodes a stored String once and keeps the ByteString. Repeated serialization then skips
      // re-encoding. Both forms hold the same content, so flipping between them is invisible to
      // callers.
      java.lang.Object ref = text_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        text_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // optional uint64 created_at = 203;
    public static final int CREATED_AT_FIELD_NUMBER = 203;
    private long createdAt_;
    /**
     * <code>optional uint64 created_at = 203;</code>
     */
    public boolean hasCreatedAt() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional uint64 created_at = 203;</code>
     */
    public long getCreatedAt() {
      // Returns 0 when absent, as with every numeric getter here, so hasCreatedAt is the only way
      // to tell missing from zero.
      return createdAt_;
    }

    // optional .weibo.PostSource post_source = 206;
    public static final int POST_SOURCE_FIELD_NUMBER = 206;
    /**
     * Never null in a message. initFields stores the nested default instance, so getPostSource
     * returns an empty message, not null, when hasPostSource is false.
     */
    private cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource postSource_;
    /**
     * <code>optional .weibo.PostSource post_source = 206;</code>
     */
    public boolean hasPostSource() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional .weibo.PostSource post_source = 206;</code>
     */
    public cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource getPostSource() {
      return postSource_;
    }
    /**
     * <code>optional .weibo.PostSource post_source = 206;</code>
     */
    public cn.galvevio.api.data.protobuf.PostSourceWrap.PostSourceOrBuilder getPostSourceOrBuilder() {
      // A built message has no nested builders, so its OrBuilder view is simply the stored
      // message.
      return postSource_;
    }

    // optional .weibo.SinaUser author = 207;
    public static final int AUTHOR_FIELD_NUMBER = 207;
    /**
     * Like postSource_, defaults to the nested type's default instance and is replaced only when
     * field 207 is parsed or copied in by buildPartial.
     */
    private cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser author_;
    /**
     * <code>optional .weibo.SinaUser author = 207;</code>
     */
    public boolean hasAuthor() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional .weibo.SinaUser author = 207;</code>
     */
    public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser getAuthor() {
      return author_;
    }
    /**
     * <code>optional .weibo.SinaUser author = 207;</code>
     */
    public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder getAuthorOrBuilder() {
      return author_;
    }

    // optional uint64 mid = 209;
    public static final int MID_FIELD_NUMBER = 209;
    private long mid_;
    /**
     * <code>optional uint64 mid = 209;</code>
     */
    public boolean hasMid() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional uint64 mid = 209;</code>
     */
    public long getMid() {
      return mid_;
    }

    // optional .weibo.Status src_status = 210;
    public static final int SRC_STATUS_FIELD_NUMBER = 210;
    /**
     * Defaults to the nested status type's empty instance. isInitialized checks it only when its
     * presence bit is set.
     */
    private cn.galvevio.api.data.protobuf.StatusWrap.Status srcStatus_;
    /**
     * <code>optional .weibo.Status src_status = 210;</code>
     *
     * <pre>
     * 原微博
     * </pre>
     */
    public boolean hasSrcStatus() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>optional .weibo.Status src_status = 210;</code>
     *
     * <pre>
     * 原微博
     * </pre>
     */
    public cn.galvevio.api.data.protobuf.StatusWrap.Status getSrcStatus() {
      return srcStatus_;
    }
    /**
     * <code>optional .weibo.Status src_status = 210;</code>
     *
     * <pre>
     * 原微博
     * </pre>
     */
    public cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder getSrcStatusOrBuilder() {
      return srcStatus_;
    }

    // optional uint64 src_status_id_db = 211;
    public static final int SRC_STATUS_ID_DB_FIELD_NUMBER = 211;
    private long srcStatusIdDb_;
    /**
     * <code>optional uint64 src_status_id_db = 211;</code>
     *
     * <pre>
     * 存的db
     * </pre>
     */
    public boolean hasSrcStatusIdDb() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>optional uint64 src_status_id_db = 211;</code>
     *
     * <pre>
     * 存的db
     * </pre>
     */
    public long getSrcStatusIdDb() {
      return srcStatusIdDb_;
    }

    // optional uint64 src_status_mid_db = 212;
    public static final int SRC_STATUS_MID_DB_FIELD_NUMBER = 212;
    private long srcStatusMidDb_;
    /**
     * <code>optional uint64 src_status_mid_db = 212;</code>
     */
    public boolean hasSrcStatusMidDb() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    /**
     * <code>optional uint64 src_status_mid_db = 212;</code>
     */
    public long getSrcStatusMidDb() {
      return srcStatusMidDb_;
    }

    // optional .weibo.Comment reply_comment = 214;
    public static final int REPLY_COMMENT_FIELD_NUMBER = 214;
    /**
     * Self-referential field. Its default is Comment's own default instance, which is why the
     * static block must assign defaultInstance before initFields runs on it.
     */
    private cn.galvevio.api.data.protobuf.CommentWrap.Comment replyComment_;
    /**
     * <code>optional .weibo.Comment reply_comment = 214;</code>
     */
    public boolean hasReplyComment() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    /**
     * <code>optional .weibo.Comment reply_comment = 214;</code>
     */
    public cn.galvevio.api.data.protobuf.CommentWrap.Comment getReplyComment() {
      // For a comment without a reply this returns the shared default Comment, whose own
      // getReplyComment returns itself, so walking the chain needs hasReplyComment to stop.
      return replyComment_;
    }
    /**
     * <code>optional .weibo.Comment reply_comment = 214;</code>
     */
    public cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder getReplyCommentOrBuilder() {
      return replyComment_;
    }

    // optional uint64 reply_comment_id = 215;
    public static final int REPLY_COMMENT_ID_FIELD_NUMBER = 215;
    private long replyCommentId_;
    /**
     * <code>optional uint64 reply_comment_id = 215;</code>
     */
    public boolean hasReplyCommentId() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    /**
     * <code>optional uint64 reply_comment_id = 215;</code>
     */
    public long getReplyCommentId() {
      return replyCommentId_;
    }

    // optional uint64 reply_comment_author_uid = 216;
    public static final int REPLY_COMMENT_AUTHOR_UID_FIELD_NUMBER = 216;
    private long replyCommentAuthorUid_;
    /**
     * <code>optional uint64 reply_comment_author_uid = 216;</code>
     */
    public boolean hasReplyCommentAuthorUid() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    /**
     * <code>optional uint64 reply_comment_author_uid = 216;</code>
     */
    public long getReplyCommentAuthorUid() {
      return replyCommentAuthorUid_;
    }

    // repeated uint64 mention_uid = 218;
    public static final int MENTION_UID_FIELD_NUMBER = 218;
    /**
     * Holds either the shared immutable empty list or an unmodifiable list set after parsing or by
     * buildPartial. That is why getMentionUidList can return it directly.
     */
    private java.util.List<java.lang.Long> mentionUid_;
    /**
     * <code>repeated uint64 mention_uid = 218;</code>
     */
    public java.util.List<java.lang.Long>
        getMentionUidList() {
      // Returns the stored list with no copy. It cannot be modified, so callers cannot change the
      // message through it.
      return mentionUid_;
    }
    /**
     * <code>repeated uint64 mention_uid = 218;</code>
     */
    public int getMentionUidCount() {
      return mentionUid_.size();
    }
    /**
     * <code>repeated uint64 mention_uid = 218;</code>
     */
    public long getMentionUid(int index) {
      // Unboxes the stored Long. An index outside 0 to count - 1 throws IndexOutOfBoundsException
      // from the list.
      return mentionUid_.get(index);
    }

    // optional uint32 ip = 231;
    public static final int IP_FIELD_NUMBER = 231;
    /**
     * Stored as a Java int though declared uint32. getIp returns the raw 32 bits, so 4294967295
     * reads as -1.
     */
    private int ip_;
    /**
     * <code>optional uint32 ip = 231;</code>
     */
    public boolean hasIp() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    /**
     * <code>optional uint32 ip = 231;</code>
     */
    public int getIp() {
      return ip_;
    }

    // optional uint64 uid_db = 232;
    public static final int UID_DB_FIELD_NUMBER = 232;
    private long uidDb_;
    /**
     * <code>optional uint64 uid_db = 232;</code>
     */
    public boolean hasUidDb() {
      return ((bitField0_ & 0x00002000) == 0x00002000);
    }
    /**
     * <code>optional uint64 uid_db = 232;</code>
     */
    public long getUidDb() {
      return uidDb_;
    }

    // optional uint64 feature = 235;
    public static final int FEATURE_FIELD_NUMBER = 235;
    private long feature_;
    /**
     * <code>optional uint64 feature = 235;</code>
     */
    public boolean hasFeature() {
      return ((bitField0_ & 0x00004000) == 0x00004000);
    }
    /**
     * <code>optional uint64 feature = 235;</code>
     */
    public long getFeature() {
      return feature_;
    }

    // optional uint32 state = 233;
    public static final int STATE_FIELD_NUMBER = 233;
    private int state_;
    /**
     * <code>optional uint32 state = 233;</code>
     */
    public boolean hasState() {
      return ((bitField0_ & 0x00008000) == 0x00008000);
    }
    /**
     * <code>optional uint32 state = 233;</code>
     */
    public int getState() {
      return state_;
    }

    // optional .weibo.ApiState api_state = 234 [default = STATE_SHOW];
    public static final int API_STATE_FIELD_NUMBER = 234;
    /**
     * Starts as STATE_SHOW from initFields, the schema default, so an absent field and an explicit
     * STATE_SHOW read the same; only hasApiState separates them.
     */
    private cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState apiState_;
    /**
     * <code>optional .weibo.ApiState api_state = 234 [default = STATE_SHOW];</code>
     */
    public boolean hasApiState() {
      return ((bitField0_ & 0x00010000) == 0x00010000);
    }
    /**
     * <code>optional .weibo.ApiState api_state = 234 [default = STATE_SHOW];</code>
     */
    public cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState getApiState() {
      // Returns STATE_SHOW when the field is absent, and also when the input held a number with no
      // ApiState constant, since that number went to the unknown-field set.
      return apiState_;
    }

    // optional int32 mflag = 236;
    public static final int MFLAG_FIELD_NUMBER = 236;
    private int mflag_;
    /**
     * <code>optional int32 mflag = 236;</code>
     */
    public boolean hasMflag() {
      return ((bitField0_ & 0x00020000) == 0x00020000);
    }
    /**
     * <code>optional int32 mflag = 236;</code>
     */
    public int getMflag() {
      return mflag_;
    }

    // optional uint32 vflag = 237;
    public static final int VFLAG_FIELD_NUMBER = 237;
    private int vflag_;
    /**
     * <code>optional uint32 vflag = 237;</code>
     */
    public boolean hasVflag() {
      return ((bitField0_ & 0x00040000) == 0x00040000);
    }
    /**
     * <code>optional uint32 vflag = 237;</code>
     */
    public int getVflag() {
      return vflag_;
    }

    // optional uint64 reply_like_id = 238;
    public static final int REPLY_LIKE_ID_FIELD_NUMBER = 238;
    private long replyLikeId_;
    /**
     * <code>optional uint64 reply_like_id = 238;</code>
     */
    public boolean hasReplyLikeId() {
      return ((bitField0_ & 0x00080000) == 0x00080000);
    }
    /**
     * <code>optional uint64 reply_like_id = 238;</code>
     */
    public long getReplyLikeId() {
      return replyLikeId_;
    }

    // optional uint32 floorNum = 239;
    public static final int FLOORNUM_FIELD_NUMBER = 239;
    private int floorNum_;
    /**
     * <code>optional uint32 floorNum = 239;</code>
     */
    public boolean hasFloorNum() {
      return ((bitField0_ & 0x00100000) == 0x00100000);
    }
    /**
     * <code>optional uint32 floorNum = 239;</code>
     */
    public int getFloorNum() {
      return floorNum_;
    }

    // optional string pic_id = 240;
    public static final int PIC_ID_FIELD_NUMBER = 240;
    /**
     * String holder for pic_id, with the same lazy String/ByteString handling as text_.
     */
    private java.lang.Object picId_;
    /**
     * <code>optional string pic_id = 240;</code>
     */
    public boolean hasPicId() {
      return ((bitField0_ & 0x00200000) == 0x00200000);
    }
    /**
     * <code>optional string pic_id = 240;</code>
     */
    public java.lang.String getPicId() {
      // Same UTF-8 rule as getText: the decoded String replaces the bytes only when they are valid
      // UTF-8.
      java.lang.Object ref = picId_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          picId_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string pic_id = 240;</code>
     */
    public com.google.protobuf.ByteString
        getPicIdBytes() {
      // Same one-time encoding as getTextBytes, which writeTo and getSerializedSize both rely on.
      java.lang.Object ref = picId_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        picId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // optional string custom_source = 241;
    public static final int CUSTOM_SOURCE_FIELD_NUMBER = 241;
    private java.lang.Object customSource_;
    /**
     * <code>optional string custom_source = 241;</code>
     */
    public boolean hasCustomSource() {
      return ((bitField0_ & 0x00400000) == 0x00400000);
    }
    /**
     * <code>optional string custom_source = 241;</code>
     */
    public java.lang.String getCustomSource() {
      // Decodes custom_source with the same rule, so invalid bytes are kept exactly for
      // re-serialization.
      java.lang.Object ref = customSource_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          customSource_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string custom_source = 241;</code>
     */
    public com.google.protobuf.ByteString
        getCustomSourceBytes() {
      java.lang.Object ref = customSource_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        customSource_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // optional uint32 mode = 242;
    public static final int MODE_FIELD_NUMBER = 242;
    private int mode_;
    /**
     * <code>optional uint32 mode = 242;</code>
     */
    public boolean hasMode() {
      return ((bitField0_ & 0x00800000) == 0x00800000);
    }
    /**
     * <code>optional uint32 mode = 242;</code>
     */
    public int getMode() {
      return mode_;
    }

    // optional string object_id = 243;
    public static final int OBJECT_ID_FIELD_NUMBER = 243;
    private java.lang.Object objectId_;
    /**
     * <code>optional string object_id = 243;</code>
     */
    public boolean hasObjectId() {
      return ((bitField0_ & 0x01000000) == 0x01000000);
    }
    /**
     * <code>optional string object_id = 243;</code>
     */
    public java.lang.String getObjectId() {
      // Decodes object_id with the same rule.
      java.lang.Object ref = objectId_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          objectId_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string object_id = 243;</code>
     */
    public com.google.protobuf.ByteString
        getObjectIdBytes() {
      java.lang.Object ref = objectId_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        objectId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // optional uint32 target_type = 244;
    public static final int TARGET_TYPE_FIELD_NUMBER = 244;
    private int targetType_;
    /**
     * <code>optional uint32 target_type = 244;</code>
     */
    public boolean hasTargetType() {
      return ((bitField0_ & 0x02000000) == 0x02000000);
    }
    /**
     * <code>optional uint32 target_type = 244;</code>
     */
    public int getTargetType() {
      return targetType_;
    }

    /**
     * Sets every field to its schema default: zero for numbers, empty string for strings, default
     * instances for nested messages, STATE_SHOW for api_state and the shared empty list for
     * mentions. It is called by the parsing constructor and once on the default instance.
     */
    private void initFields() {
      id_ = 0L;
      text_ = "";
      createdAt_ = 0L;
      postSource_ = cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.getDefaultInstance();
      author_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
      mid_ = 0L;
      srcStatus_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
      srcStatusIdDb_ = 0L;
      srcStatusMidDb_ = 0L;
      replyComment_ = cn.galvevio.api.data.protobuf.CommentWrap.Comment.getDefaultInstance();
      replyCommentId_ = 0L;
      replyCommentAuthorUid_ = 0L;
      mentionUid_ = java.util.Collections.emptyList();
      ip_ = 0;
      uidDb_ = 0L;
      feature_ = 0L;
      state_ = 0;
      apiState_ = cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState.STATE_SHOW;
      mflag_ = 0;
      vflag_ = 0;
      replyLikeId_ = 0L;
      floorNum_ = 0;
      picId_ = "";
      customSource_ = "";
      mode_ = 0;
      objectId_ = "";
      targetType_ = 0;
    }
    /**
     * Cached result of isInitialized: -1 means not yet computed, 0 false, 1 true. Caching is sound
     * because a finished message never changes.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // id is the only required field. Without it the message counts as uninitialized, and
      // Builder.build and the library's parseFrom refuse it.
      if (!hasId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Nested messages are checked only when present, since an absent one is never written. The
      // check recurses, so a reply chain is valid only if every comment in it has an id.
      if (hasAuthor()) {
        if (!getAuthor().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasSrcStatus()) {
        if (!getSrcStatus().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasReplyComment()) {
        if (!getReplyComment().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes present fields in ascending field number: state (233), api_state (234) and feature
     * (235) come out in that order even though their presence bits are 0x8000, 0x10000 and 0x4000.
     * The mention list is written one tag per value, the unpacked form read at tag 1744.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches the sizes of this message and its nested messages first. Writing a
      // nested message needs its length prefix, and that comes from the cached size.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(201, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // Goes through getTextBytes, so a String set by a builder is encoded once and kept for
        // later writes.
        output.writeBytes(202, getTextBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt64(203, createdAt_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeMessage(206, postSource_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeMessage(207, author_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeUInt64(209, mid_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeMessage(210, srcStatus_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeUInt64(211, srcStatusIdDb_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeUInt64(212, srcStatusMidDb_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeMessage(214, replyComment_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeUInt64(215, replyCommentId_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeUInt64(216, replyCommentAuthorUid_);
      }
      // Not guarded by a presence bit: an empty list writes nothing.
      for (int i = 0; i < mentionUid_.size(); i++) {
        output.writeUInt64(218, mentionUid_.get(i));
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeUInt32(231, ip_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        output.writeUInt64(232, uidDb_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        output.writeUInt32(233, state_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        // Writes the enum's number. Numbers with no constant never get here, because they sit in
        // the unknown-field set written at the end.
        output.writeEnum(234, apiState_.getNumber());
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        output.writeUInt64(235, feature_);
      }
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        output.writeInt32(236, mflag_);
      }
      if (((bitField0_ & 0x00040000) == 0x00040000)) {
        output.writeUInt32(237, vflag_);
      }
      if (((bitField0_ & 0x00080000) == 0x00080000)) {
        output.writeUInt64(238, replyLikeId_);
      }
      if (((bitField0_ & 0x00100000) == 0x00100000)) {
        output.writeUInt32(239, floorNum_);
      }
      if (((bitField0_ & 0x00200000) == 0x00200000)) {
        output.writeBytes(240, getPicIdBytes());
      }
      if (((bitField0_ & 0x00400000) == 0x00400000)) {
        output.writeBytes(241, getCustomSourceBytes());
      }
      if (((bitField0_ & 0x00800000) == 0x00800000)) {
        output.writeUInt32(242, mode_);
      }
      if (((bitField0_ & 0x01000000) == 0x01000000)) {
        output.writeBytes(243, getObjectIdBytes());
      }
      if (((bitField0_ & 0x02000000) == 0x02000000)) {
        output.writeUInt32(244, targetType_);
      }
      // Unknown fields go last, so a parsed and re-written message keeps fields this class does
      // not handle, though their position among the known fields may change.
      getUnknownFields().writeTo(output);
    }

    /**
     * Cached result of getSerializedSize, -1 until first computed.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums tag plus payload size for each present field. The result is memoized, which holds up
     * because a finished message is immutable.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(201, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(202, getTextBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(203, createdAt_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(206, postSource_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(207, author_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(209, mid_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(210, srcStatus_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(211, srcStatusIdDb_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(212, srcStatusMidDb_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(214, replyComment_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(215, replyCommentId_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(216, replyCommentAuthorUid_);
      }
      {
        // Each mention_uid value has its own tag. Field 218 with wire type 0 gives tag 1744, which
        // takes two varint bytes (it is at least 128 and below 16384), hence 2 bytes per element.
        // For the values 5, 300 and 70000 the payloads take 1, 2 and 3 bytes, so this block adds 6
        // + 2 * 3 = 12.
        int dataSize = 0;
        for (int i = 0; i < mentionUid_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeUInt64SizeNoTag(mentionUid_.get(i));
        }
        size += dataSize;
        size += 2 * getMentionUidList().size();
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(231, ip_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(232, uidDb_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(233, state_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(234, apiState_.getNumber());
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(235, feature_);
      }
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(236, mflag_);
      }
      if (((bitField0_ & 0x00040000) == 0x00040000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(237, vflag_);
      }
      if (((bitField0_ & 0x00080000) == 0x00080000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(238, replyLikeId_);
      }
      if (((bitField0_ & 0x00100000) == 0x00100000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(239, floorNum_);
      }
      if (((bitField0_ & 0x00200000) == 0x00200000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(240, getPicIdBytes());
      }
      if (((bitField0_ & 0x00400000) == 0x00400000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(241, getCustomSourceBytes());
      }
      if (((bitField0_ & 0x00800000) == 0x00800000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(242, mode_);
      }
      if (((bitField0_ & 0x01000000) == 0x01000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(243, getObjectIdBytes());
      }
      if (((bitField0_ & 0x02000000) == 0x02000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(244, targetType_);
      }
      // Adds the unknown fields, which writeTo emits after the known ones.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Java serialization goes through the replacement object from writeReplace, so this value does
     * not track changes to the fields.
     */
    private static final long serialVersionUID = 0L;
    /**
     * Delegates to the library, which serializes a Java object as a replacement holding the wire
     * bytes, not the field values.
     */
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Each parseFrom overload forwards to PARSER and differs only in input source and in whether
     * an extension registry is passed. Parse errors surface as InvalidProtocolBufferException, and
     * a result without id is rejected.
     */
    public static cn.galvevio.api.data.protobuf.CommentWrap.Comment parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static cn.galvevio.api.data.protobuf.CommentWrap.Comment parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static cn.galvevio.api.data.protobuf.CommentWrap.Comment parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static cn.galvevio.api.data.protobuf.CommentWrap.Comment parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Reads the stream to its end as one message; for several messages on one stream use
     * parseDelimitedFrom.
     */
    public static cn.galvevio.api.data.protobuf.CommentWrap.Comment parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static cn.galvevio.api.data.protobuf.CommentWrap.Comment parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix, then parses exactly that many bytes, so several messages can
     * follow one another on a stream. Returns null when the stream is already at its end.
     */
    public static cn.galvevio.api.data.protobuf.CommentWrap.Comment parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static cn.galvevio.api.data.protobuf.CommentWrap.Comment parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static cn.galvevio.api.data.protobuf.CommentWrap.Comment parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static cn.galvevio.api.data.protobuf.CommentWrap.Comment parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Each call returns a new, independent builder starting with every field unset.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from an empty builder and merges the prototype. Every present field is copied, and
     * the mention list is shared until the builder first edits it.
     */
    public static Builder newBuilder(cn.galvevio.api.data.protobuf.CommentWrap.Comment prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Builder seeded from this message. Changes to the builder never reach this message.
     */
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Creates a builder linked to a parent builder, so edits made here are reported to the parent
     * through onChanged.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code weibo.Comment}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder {
      /**
       * Same descriptor as Comment.getDescriptor. The builder exposes it so reflection works
       * before a message is built.
       */
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return cn.galvevio.api.data.protobuf.CommentWrap.internal_static_weibo_Comment_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return cn.galvevio.api.data.protobuf.CommentWrap.internal_static_weibo_Comment_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                cn.galvevio.api.data.protobuf.CommentWrap.Comment.class, cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder.class);
      }

      // Construct using cn.galvevio.api.data.protobuf.CommentWrap.Comment.newBuilder()
      private Builder() {
        // Builder with no parent. Nested field builders are created lazily unless the runtime
        // forces them.
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library flag alwaysUseFieldBuilders is set, the four nested-message fields switch
       * to field builders right away instead of on the first getXBuilder call.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getPostSourceFieldBuilder();
          getAuthorFieldBuilder();
          getSrcStatusFieldBuilder();
          getReplyCommentFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets each field and clears its presence bit. Builder bits use their own layout: 0x1000
       * marks mention-list mutability, and ip through target_type sit one bit higher than in the
       * message, from 0x2000 up to 0x04000000.
       */
      public Builder clear() {
        super.clear();
        id_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        text_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        createdAt_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        // A field builder that already exists is cleared in place, so references handed out
        // earlier stay valid. Otherwise the plain field is reset to the default instance.
        if (postSourceBuilder_ == null) {
          postSource_ = cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.getDefaultInstance();
        } else {
          postSourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        if (authorBuilder_ == null) {
          author_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
        } else {
          authorBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        mid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000020);
        if (srcStatusBuilder_ == null) {
          srcStatus_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
        } else {
          srcStatusBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        srcStatusIdDb_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000080);
        srcStatusMidDb_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000100);
        if (replyCommentBuilder_ == null) {
          replyComment_ = cn.galvevio.api.data.protobuf.CommentWrap.Comment.getDefaultInstance();
        } else {
          replyCommentBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000200);
        replyCommentId_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000400);
        replyCommentAuthorUid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000800);
        // Returning to the shared empty list also drops any list shared with a built message;
        // clearing bit 0x1000 makes the next add copy.
        mentionUid_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00001000);
        ip_ = 0;
        bitField0_ = (bitField0_ & ~0x00002000);
        uidDb_ = 0L;
        bitField0_ = (bitField0_ & ~0x00004000);
        feature_ = 0L;
        bitField0_ = (bitField0_ & ~0x00008000);
        state_ = 0;
        bitField0_ = (bitField0_ & ~0x00010000);
        apiState_ = cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState.STATE_SHOW;
        bitField0_ = (bitField0_ & ~0x00020000);
        mflag_ = 0;
        bitField0_ = (bitField0_ & ~0x00040000);
        vflag_ = 0;
        bitField0_ = (bitField0_ & ~0x00080000);
        replyLikeId_ = 0L;
        bitField0_ = (bitField0_ & ~0x00100000);
        floorNum_ = 0;
        bitField0_ = (bitField0_ & ~0x00200000);
        picId_ = "";
        bitField0_ = (bitField0_ & ~0x00400000);
        customSource_ = "";
        bitField0_ = (bitField0_ & ~0x00800000);
        mode_ = 0;
        bitField0_ = (bitField0_ & ~0x01000000);
        objectId_ = "";
        bitField0_ = (bitField0_ & ~0x02000000);
        targetType_ = 0;
        bitField0_ = (bitField0_ & ~0x04000000);
        return this;
      }

      /**
       * Builds a partial message and merges it into a fresh builder. This also freezes this
       * builder's mention list, so the two builders share only an immutable list and each copies
       * before editing.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return cn.galvevio.api.data.protobuf.CommentWrap.internal_static_weibo_Comment_descriptor;
      }

      public cn.galvevio.api.data.protobuf.CommentWrap.Comment getDefaultInstanceForType() {
        return cn.galvevio.api.data.protobuf.CommentWrap.Comment.getDefaultInstance();
      }

      /**
       * Throws when id is unset or a present nested message is itself incomplete. buildPartial
       * skips that check.
       */
      public cn.galvevio.api.data.protobuf.CommentWrap.Comment build() {
        cn.galvevio.api.data.protobuf.CommentWrap.Comment result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every value into a new message whether or not it is present, then translates
       * presence bits from the builder layout to the message layout. For example, a builder with
       * only ip and target_type set has bits 0x2000 | 0x04000000, which become 0x1000 | 0x02000000
       * in the message.
       */
      public cn.galvevio.api.data.protobuf.CommentWrap.Comment buildPartial() {
        cn.galvevio.api.data.protobuf.CommentWrap.Comment result = new cn.galvevio.api.data.protobuf.CommentWrap.Comment(this);
        // The builder mask is read once into a local, because the mention-list step below changes
        // bitField0_ partway through.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.id_ = id_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.text_ = text_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.createdAt_ = createdAt_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        // When a field builder is in use, its current value is built here. Otherwise the stored
        // message passes straight through.
        if (postSourceBuilder_ == null) {
          result.postSource_ = postSource_;
        } else {
          result.postSource_ = postSourceBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        if (authorBuilder_ == null) {
          result.author_ = author_;
        } else {
          result.author_ = authorBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.mid_ = mid_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        if (srcStatusBuilder_ == null) {
          result.srcStatus_ = srcStatus_;
        } else {
          result.srcStatus_ = srcStatusBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.srcStatusIdDb_ = srcStatusIdDb_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.srcStatusMidDb_ = srcStatusMidDb_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        if (replyCommentBuilder_ == null) {
          result.replyComment_ = replyComment_;
        } else {
          result.replyComment_ = replyCommentBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.replyCommentId_ = replyCommentId_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.replyCommentAuthorUid_ = replyCommentAuthorUid_;
        // The list is handed to the message, so it is frozen first and the builder's mutable bit
        // is cleared. The next edit in this builder then copies the list instead of changing data
        // the message now holds.
        if (((bitField0_ & 0x00001000) == 0x00001000)) {
          mentionUid_ = java.util.Collections.unmodifiableList(mentionUid_);
          bitField0_ = (bitField0_ & ~0x00001000);
        }
        result.mentionUid_ = mentionUid_;
        if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.ip_ = ip_;
        if (((from_bitField0_ & 0x00004000) == 0x00004000)) {
          to_bitField0_ |= 0x00002000;
        }
        result.uidDb_ = uidDb_;
        if (((from_bitField0_ & 0x00008000) == 0x00008000)) {
          to_bitField0_ |= 0x00004000;
        }
        result.feature_ = feature_;
        if (((from_bitField0_ & 0x00010000) == 0x00010000)) {
          to_bitField0_ |= 0x00008000;
        }
        result.state_ = state_;
        if (((from_bitField0_ & 0x00020000) == 0x00020000)) {
          to_bitField0_ |= 0x00010000;
        }
        result.apiState_ = apiState_;
        if (((from_bitField0_ & 0x00040000) == 0x00040000)) {
          to_bitField0_ |= 0x00020000;
        }
        result.mflag_ = mflag_;
        if (((from_bitField0_ & 0x00080000) == 0x00080000)) {
          to_bitField0_ |= 0x00040000;
        }
        result.vflag_ = vflag_;
        if (((from_bitField0_ & 0x00100000) == 0x00100000)) {
          to_bitField0_ |= 0x00080000;
        }
        result.replyLikeId_ = replyLikeId_;
        if (((from_bitField0_ & 0x00200000) == 0x00200000)) {
          to_bitField0_ |= 0x00100000;
        }
        result.floorNum_ = floorNum_;
        if (((from_bitField0_ & 0x00400000) == 0x00400000)) {
          to_bitField0_ |= 0x00200000;
        }
        result.picId_ = picId_;
        if (((from_bitField0_ & 0x00800000) == 0x00800000)) {
          to_bitField0_ |= 0x00400000;
        }
        result.customSource_ = customSource_;
        if (((from_bitField0_ & 0x01000000) == 0x01000000)) {
          to_bitField0_ |= 0x00800000;
        }
        result.mode_ = mode_;
        if (((from_bitField0_ & 0x02000000) == 0x02000000)) {
          to_bitField0_ |= 0x01000000;
        }
        result.objectId_ = objectId_;
        if (((from_bitField0_ & 0x04000000) == 0x04000000)) {
          to_bitField0_ |= 0x02000000;
        }
        result.targetType_ = targetType_;
        // Only translated bits are stored. Builder bit 0x1000 never reaches the message because it
        // marks mutability, not presence.
        result.bitField0_ = to_bitField0_;
        // Lets the library know a message was built from this builder's current state.
        onBuilt();
        return result;
      }

      /**
       * Uses the typed merge below when other is a Comment. Any other message type falls back to
       * the library's descriptor-driven merge.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof cn.galvevio.api.data.protobuf.CommentWrap.Comment) {
          return mergeFrom((cn.galvevio.api.data.protobuf.CommentWrap.Comment)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Overwrites each scalar present in other, merges nested messages field by field, and
       * appends mention ids. Fields absent from other keep this builder's values. Unknown fields
       * from both sides are combined at the end.
       */
      public Builder mergeFrom(cn.galvevio.api.data.protobuf.CommentWrap.Comment other) {
        // A reference check against the shared default instance skips the whole merge. A separate
        // but empty message still goes through every check and changes nothing.
        if (other == cn.galvevio.api.data.protobuf.CommentWrap.Comment.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        // String fields copy the raw holder, String or ByteString, instead of calling getText, so
        // no decoding happens during a merge.
        if (other.hasText()) {
          bitField0_ |= 0x00000002;
          text_ = other.text_;
          onChanged();
        }
        if (other.hasCreatedAt()) {
          setCreatedAt(other.getCreatedAt());
        }
        // Nested messages merge instead of replacing: fields set in both take other's value, and
        // fields set only here are kept.
        if (other.hasPostSource()) {
          mergePostSource(other.getPostSource());
        }
        if (other.hasAuthor()) {
          mergeAuthor(other.getAuthor());
        }
        if (other.hasMid()) {
          setMid(other.getMid());
        }
        if (other.hasSrcStatus()) {
          mergeSrcStatus(other.getSrcStatus());
        }
        if (other.hasSrcStatusIdDb()) {
          setSrcStatusIdDb(other.getSrcStatusIdDb());
        }
        if (other.hasSrcStatusMidDb()) {
          setSrcStatusMidDb(other.getSrcStatusMidDb());
        }
        if (other.hasReplyComment()) {
          mergeReplyComment(other.getReplyComment());
        }
        if (other.hasReplyCommentId()) {
          setReplyCommentId(other.getReplyCommentId());
        }
        if (other.hasReplyCommentAuthorUid()) {
          setReplyCommentAuthorUid(other.getReplyCommentAuthorUid());
        }
        // If this builder holds no mention ids, it adopts other's immutable list and clears its
        // mutable bit, so a later add copies. Otherwise the lists are joined in order with
        // duplicates kept: merging [1, 2] into [2, 3] gives [2, 3, 1, 2].
        if (!other.mentionUid_.isEmpty()) {
          if (mentionUid_.isEmpty()) {
            mentionUid_ = other.mentionUid_;
            bitField0_ = (bitField0_ & ~0x00001000);
          } else {
            ensureMentionUidIsMutable();
            mentionUid_.addAll(other.mentionUid_);
          }
          onChanged();
        }
        if (other.hasIp()) {
          setIp(other.getIp());
        }
        if (other.hasUidDb()) {
          setUidDb(other.getUidDb());
        }
        if (other.hasFeature()) {
          setFeature(other.getFeature());
        }
        if (other.hasState()) {
          setState(other.getState());
        }
        if (other.hasApiState()) {
          setApiState(other.getApiState());
        }
        if (other.hasMflag()) {
          setMflag(other.getMflag());
        }
        if (other.hasVflag()) {
          setVflag(other.getVflag());
        }
        if (other.hasReplyLikeId()) {
          setReplyLikeId(other.getReplyLikeId());
        }
        if (other.hasFloorNum()) {
          setFloorNum(other.getFloorNum());
        }
        if (other.hasPicId()) {
          bitField0_ |= 0x00400000;
          picId_ = other.picId_;
          onChanged();
        }
        if (other.hasCustomSource()) {
          bitField0_ |= 0x00800000;
          customSource_ = other.customSource_;
          onChanged();
        }
        if (other.hasMode()) {
          setMode(other.getMode());
        }
        if (other.hasObjectId()) {
          bitField0_ |= 0x02000000;
          objectId_ = other.objectId_;
          onChanged();
        }
        if (other.hasTargetType()) {
          setTargetType(other.getTargetType());
        }
        // Unknown fields from other are added to this builder's own instead of replacing them.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same rules as the message's isInitialized, but not cached, since the builder's fields can
       * still change.
       */
      public final boolean isInitialized() {
        if (!hasId()) {
          
          return false;
        }
        if (hasAuthor()) {
          if (!getAuthor().isInitialized()) {
            
            return false;
          }
        }
        if (hasSrcStatus()) {
          if (!getSrcStatus().isInitialized()) {
            
            return false;
          }
        }
        if (hasReplyComment()) {
          if (!getReplyComment().isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses into a temporary message and merges it in. On a parse error, the partial message
       * taken from the exception is still merged in the finally block before the exception goes
       * on, so the builder keeps every field read before the failure.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        cn.galvevio.api.data.protobuf.CommentWrap.Comment parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (cn.galvevio.api.data.protobuf.CommentWrap.Comment) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder presence mask. Unlike the message's mask, bit 0x1000 records that mentionUid_ is a
       * private mutable copy.
       */
      private int bitField0_;

      // required uint64 id = 201;
      private long id_ ;
      /**
       * <code>required uint64 id = 201;</code>
       */
      public boolean hasId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required uint64 id = 201;</code>
       */
      public long getId() {
        return id_;
      }
      /**
       * <code>required uint64 id = 201;</code>
       */
      public Builder setId(long value) {
        // Sets the presence bit along with the value, so setId(0) makes hasId true and satisfies
        // the required-field check.
        bitField0_ |= 0x00000001;
        id_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required uint64 id = 201;</code>
       */
      public Builder clearId() {
        bitField0_ = (bitField0_ & ~0x00000001);
        id_ = 0L;
        onChanged();
        return this;
      }

      // optional string text = 202;
      private java.lang.Object text_ = "";
      /**
       * <code>optional string text = 202;</code>
       */
      public boolean hasText() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional string text = 202;</code>
       */
      public java.lang.String getText() {
        // Unlike the message's getter, this stores the decoded String whether or not the bytes
        // were valid UTF-8. getTextBytes then encodes from that String.
        java.lang.Object ref = text_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          text_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string text = 202;</code>
       */
      public com.google.protobuf.ByteString
          getTextBytes() {
        java.lang.Object ref = text_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          text_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string text = 202;</code>
       */
      public Builder setText(
          java.lang.String value) {
        // Null is refused. An unset string is shown by a cleared presence bit, never by null, and
        // the getters cast without a null check.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        text_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string text = 202;</code>
       */
      public Builder clearText() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Resets to the value from the default instance, which initFields set to the empty string.
        text_ = getDefaultInstance().getText();
        onChanged();
        return this;
      }
      /**
       * <code>optional string text = 202;</code>
       */
      public Builder setTextBytes(
          com.google.protobuf.ByteString value) {
        // Stores the bytes without checking UTF-8. Validity is examined later, when the built
        // message's getText decides whether to cache.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        text_ = value;
        onChanged();
        return this;
      }

      // optional uint64 created_at = 203;
      private long createdAt_ ;
      /**
       * <code>optional uint64 created_at = 203;</code>
       */
      public boolean hasCreatedAt() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional uint64 created_at = 203;</code>
       */
      public long getCreatedAt() {
        return createdAt_;
      }
      /**
       * <code>optional uint64 created_at = 203;</code>
       */
      public Builder setCreatedAt(long value) {
        bitField0_ |= 0x00000004;
        createdAt_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 created_at = 203;</code>
       */
      public Builder clearCreatedAt() {
        bitField0_ = (bitField0_ & ~0x00000004);
        createdAt_ = 0L;
        onChanged();
        return this;
      }

      // optional .weibo.PostSource post_source = 206;
      private cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource postSource_ = cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.getDefaultInstance();
      /**
       * Null until getPostSourceFieldBuilder is first called. From then on it owns the value and
       * postSource_ is null, so each accessor branches on which of the two is live.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource, cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.Builder, cn.galvevio.api.data.protobuf.PostSourceWrap.PostSourceOrBuilder> postSourceBuilder_;
      /**
       * <code>optional .weibo.PostSource post_source = 206;</code>
       */
      public boolean hasPostSource() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional .weibo.PostSource post_source = 206;</code>
       */
      public cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource getPostSource() {
        // With a field builder active, the plain field is null, so the value must come from the
        // builder.
        if (postSourceBuilder_ == null) {
          return postSource_;
        } else {
          return postSourceBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.PostSource post_source = 206;</code>
       */
      public Builder setPostSource(cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource value) {
        // On the plain-field path null is refused here. With a field builder active, the value
        // goes to setMessage, which also notifies the parent of the change.
        if (postSourceBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          postSource_ = value;
          onChanged();
        } else {
          postSourceBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * <code>optional .weibo.PostSource post_source = 206;</code>
       */
      public Builder setPostSource(
          cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.Builder builderForValue) {
        // Builds the given builder right away, so later edits to builderForValue do not affect
        // this field.
        if (postSourceBuilder_ == null) {
          postSource_ = builderForValue.build();
          onChanged();
        } else {
          postSourceBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * <code>optional .weibo.PostSource post_source = 206;</code>
       */
      public Builder mergePostSource(cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource value) {
        // Merges only when a value other than the default instance is already present. If the
        // field is unset or holds the default, the incoming value is stored as is, which avoids a
        // copy. buildPartial is used so an incomplete nested value does not throw here.
        if (postSourceBuilder_ == null) {
          if (((bitField0_ & 0x00000008) == 0x00000008) &&
              postSource_ != cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.getDefaultInstance()) {
            postSource_ =
              cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.newBuilder(postSource_).mergeFrom(value).buildPartial();
          } else {
            postSource_ = value;
          }
          onChanged();
        } else {
          postSourceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * <code>optional .weibo.PostSource post_source = 206;</code>
       */
      public Builder clearPostSource() {
        // Clears the presence bit last, after resetting the value through whichever holder is
        // live.
        if (postSourceBuilder_ == null) {
          postSource_ = cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.getDefaultInstance();
          onChanged();
        } else {
          postSourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      /**
       * <code>optional .weibo.PostSource post_source = 206;</code>
       */
      public cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.Builder getPostSourceBuilder() {
        // Marks the field present before returning the nested builder, since edits through it are
        // picked up by buildPartial. Just calling this makes hasPostSource true even if nothing is
        // edited.
        bitField0_ |= 0x00000008;
        onChanged();
        return getPostSourceFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.PostSource post_source = 206;</code>
       */
      public cn.galvevio.api.data.protobuf.PostSourceWrap.PostSourceOrBuilder getPostSourceOrBuilder() {
        // Prefers the live field builder's view so callers see edits not yet built.
        if (postSourceBuilder_ != null) {
          return postSourceBuilder_.getMessageOrBuilder();
        } else {
          return postSource_;
        }
      }
      /**
       * <code>optional .weibo.PostSource post_source = 206;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource, cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.Builder, cn.galvevio.api.data.protobuf.PostSourceWrap.PostSourceOrBuilder> 
          getPostSourceFieldBuilder() {
        // Moves the current value into a new field builder. This builder is passed as parent, so
        // nested edits reach onChanged, and isClean tells the new builder whether changes must be
        // reported. postSource_ is set to null so only the field builder holds the value.
        if (postSourceBuilder_ == null) {
          postSourceBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource, cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.Builder, cn.galvevio.api.data.protobuf.PostSourceWrap.PostSourceOrBuilder>(
                  postSource_,
                  getParentForChildren(),
                  isClean());
          postSource_ = null;
        }
        return postSourceBuilder_;
      }

      // optional .weibo.SinaUser author = 207;
      private cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser author_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
      /**
       * Field-builder slot for author, with the same lazy handover from author_ as post_source.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder> authorBuilder_;
      /**
       * <code>optional .weibo.SinaUser author = 207;</code>
       */
      public boolean hasAuthor() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional .weibo.SinaUser author = 207;</code>
       */
      public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser getAuthor() {
        if (authorBuilder_ == null) {
          return author_;
        } else {
          return authorBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.SinaUser author = 207;</code>
       */
      public Builder setAuthor(cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser value) {
        if (authorBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          author_ = value;
          onChanged();
        } else {
          authorBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser author = 207;</code>
       */
      public Builder setAuthor(
          cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder builderForValue) {
        if (authorBuilder_ == null) {
          author_ = builderForValue.build();
          onChanged();
        } else {
          authorBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser author = 207;</code>
       */
      public Builder mergeAuthor(cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser value) {
        // Same rule as mergePostSource: merge into an existing value that is not the default,
        // otherwise store the incoming value as is.
        if (authorBuilder_ == null) {
          if (((bitField0_ & 0x00000010) == 0x00000010) &&
              author_ != cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance()) {
            author_ =
              cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.newBuilder(author_).mergeFrom(value).buildPartial();
          } else {
            author_ = value;
          }
          onChanged();
        } else {
          authorBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser author = 207;</code>
       */
      public Builder clearAuthor() {
        if (authorBuilder_ == null) {
          author_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
          onChanged();
        } else {
          authorBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser author = 207;</code>
       */
      public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder getAuthorBuilder() {
        // As with getPostSourceBuilder, calling this alone makes hasAuthor true.
        bitField0_ |= 0x00000010;
        onChanged();
        return getAuthorFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.SinaUser author = 207;</code>
       */
      public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder getAuthorOrBuilder() {
        if (authorBuilder_ != null) {
          return authorBuilder_.getMessageOrBuilder();
        } else {
          return author_;
        }
      }
      /**
       * <code>optional .weibo.SinaUser author = 207;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder> 
          getAuthorFieldBuilder() {
        // Hands author_ over to the new field builder and sets it to null, after which only
        // authorBuilder_ holds the value.
        if (authorBuilder_ == null) {
          authorBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder>(
                  author_,
                  getParentForChildren(),
                  isClean());
          author_ = null;
        }
        return authorBuilder_;
      }

      // optional uint64 mid = 209;
      private long mid_ ;
      /**
       * <code>optional uint64 mid = 209;</code>
       */
      public boolean hasMid() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional uint64 mid = 209;</code>
       */
      public long getMid() {
        return mid_;
      }
      /**
       * <code>optional uint64 mid = 209;</code>
       */
      public Builder setMid(long value) {
        bitField0_ |= 0x00000020;
        mid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 mid = 209;</code>
       */
      public Builder clearMid() {
        bitField0_ = (bitField0_ & ~0x00000020);
        mid_ = 0L;
        onChanged();
        return this;
      }

      // optional .weibo.Status src_status = 210;
      private cn.galvevio.api.data.protobuf.StatusWrap.Status srcStatus_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
      /**
       * Field-builder slot for src_status. It follows the same lazy handover as the two fields
       * above.
       */
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.StatusWrap.Status, cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder, cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder> srcStatusBuilder_;
      /**
       * <code>optional .weibo.Status src_status = 210;</code>
       *
       * <pre>
       * 原微博
       * </pre>
       */
      public boolean hasSrcStatus() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * <code>optional .weibo.Status src_status = 210;</code>
       *
       * <pre>
       * 原微博
       * </pre>
       */
      public cn.galvevio.api.data.protobuf.StatusWrap.Status getSrcStatus() {
        if (srcStatusBuilder_ == null) {
          return srcStatus_;
        } else {
          return srcStatusBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.Status src_status = 210;</code>
       *
       * <pre>
       * 原微博
       * </pre>
       */
      public Builder setSrcStatus(cn.galvevio.api.data.protobuf.StatusWrap.Status value) {
        if (srcStatusBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          srcStatus_ = value;
          onChanged();
        } else {
          srcStatusBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      /**
       * <code>optional .weibo.Status src_status = 210;</code>
       *
       * <pre>
       * 原微博
       * </pre>
       */
      public Builder setSrcStatus(
          cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder builderForValue) {
        if (srcStatusBuilder_ == null) {
          srcStatus_ = builderForValue.build();
          onChanged();
        } else {
          srcStatusBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      /**
       * <code>optional .weibo.Status src_status = 210;</code>
       *
       * <pre>
       * 原微博
       * </pre>
       */
      public Builder mergeSrcStatus(cn.galvevio.api.data.protobuf.StatusWrap.Status value) {
        // Merges field by field into a present value that is not the default; otherwise stores
        // value directly. The presence bit is set either way.
        if (srcStatusBuilder_ == null) {
          if (((bitField0_ & 0x00000040) == 0x00000040) &&
              srcStatus_ != cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance()) {
            srcStatus_ =
              cn.galvevio.api.data.protobuf.StatusWrap.Status.newBuilder(srcStatus_).mergeFrom(value).buildPartial();
          } else {
            srcStatus_ = value;
          }
          onChanged();
        } else {
          srcStatusBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      /**
       * <code>optional .weibo.Status src_status = 210;</code>
       *
       * <pre>
       * 原微博
       * </pre>
       */
      public Builder clearSrcStatus() {
        if (srcStatusBuilder_ == null) {
          srcStatus_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
          onChanged();
        } else {
          srcStatusBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        return this;
      }
      /**
       * <code>optional .weibo.Status src_status = 210;</code>
       *
       * <pre>
       * 原微博
       * </pre>
       */
      public cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder getSrcStatusBuilder() {
        // Marks src_status present before returning the builder, so a later buildPartial includes
        // whatever is edited through it.
        bitField0_ |= 0x00000040;
        onChanged();
        return getSrcStatusFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.Status src_status = 210;</code>
       *
       * <pre>
       * 原微博
       * </pre>
       */
      public cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder getSrcStatusOrBuilder() {
        if (srcStatusBuilder_ != null) {
          return srcStatusBuilder_.getMessageOrBuilder();
        } else {
          return srcStatus_;
        }
      }
      /**
       * <code>optional .weibo.Status src_status = 210;</code>
       *
       * <pre>
       * 原微博
       * </pre>
       */
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.StatusWrap.Status, cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder, cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder> 
          getSrcStatusFieldBuilder() {
        if (srcStatusBuilder_ == null) {
          // Takes over srcStatus_ and sets it to null, after which the getters read through this
          // builder.
          srcStatusBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              cn.galvevio.api.data.protobuf.StatusWrap.Status, cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder, cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder>(
                  srcStatus_,
                  getParentForChildren(),
                  isClean());
          srcStatus_ = null;
        }
        return srcStatusBuilder_;
      }

      // optional uint64 src_status_id_db = 211;
      private long srcStatusIdDb_ ;
      /**
       * <code>optional uint64 src_status_id_db = 211;</code>
       *
       * <pre>
       * 存的db
       * </pre>
       */
      public boolean hasSrcStatusIdDb() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      /**
       * <code>optional uint64 src_status_id_db = 211;</code>
       *
       * <pre>
       * 存的db
       * </pre>
       */
      public long getSrcStatusIdDb() {
        return srcStatusIdDb_;
      }
      /**
       * <code>optional uint64 src_status_id_db = 211;</code>
       *
       * <pre>
       * 存的db
       * </pre>
       */
      public Builder setSrcStatusIdDb(long value) {
        bitField0_ |= 0x00000080;
        srcStatusIdDb_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 src_status_id_db = 211;</code>
       *
       * <pre>
       * 存的db
       * </pre>
       */
      public Builder clearSrcStatusIdDb() {
        bitField0_ = (bitField0_ & ~0x00000080);
        srcStatusIdDb_ = 0L;
        onChanged();
        return this;
      }

      // optional uint64 src_status_mid_db = 212;
      private long srcStatusMidDb_ ;
      /**
       * <code>optional uint64 src_status_mid_db = 212;</code>
       */
      public boolean hasSrcStatusMidDb() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      /**
       * <code>optional uint64 src_status_mid_db = 212;</code>
       */
      public long getSrcStatusMidDb() {
        return srcStatusMidDb_;
      }
      /**
       * <code>optional uint64 src_status_mid_db = 212;</code>
       */
      public Builder setSrcStatusMidDb(long value) {
        bitField0_ |= 0x00000100;
        srcStatusMidDb_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 src_status_mid_db = 212;</code>
       */
      public Builder clearSrcStatusMidDb() {
        bitField0_ = (bitField0_ & ~0x00000100);
        srcStatusMidDb_ = 0L;
        onChanged();
        return this;
      }

      // optional .weibo.Comment reply_comment = 214;
      private cn.galvevio.api.data.protobuf.CommentWrap.Comment replyComment_ = cn.galvevio.api.data.protobuf.CommentWrap.Comment.getDefaultInstance();
      /**
       * Nested builder slot for the reply comment, itself a Comment.Builder, so a reply chain can
       * be edited in place through getReplyCommentBuilder.
       */
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.CommentWrap.Comment, cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder, cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder> replyCommentBuilder_;
      /**
       * <code>optional .weibo.Comment reply_comment = 214;</code>
       */
      public boolean hasReplyComment() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      /**
       * <code>optional .weibo.Comment reply_comment = 214;</code>
       */
      public cn.galvevio.api.data.protobuf.CommentWrap.Comment getReplyComment() {
        if (replyCommentBuilder_ == null) {
          return replyComment_;
        } else {
          return replyCommentBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.Comment reply_comment = 214;</code>
       */
      public Builder setReplyComment(cn.galvevio.api.data.protobuf.CommentWrap.Comment value) {
        if (replyCommentBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          replyComment_ = value;
          onChanged();
        } else {
          replyCommentBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      /**
       * <code>optional .weibo.Comment reply_comment = 214;</code>
       */
      public Builder setReplyComment(
          cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder builderForValue) {
        if (replyCommentBuilder_ == null) {
          replyComment_ = builderForValue.build();
          onChanged();
        } else {
          replyCommentBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      /**
       * <code>optional .weibo.Comment reply_comment = 214;</code>
       */
      public Builder mergeReplyComment(cn.galvevio.api.data.protobuf.CommentWrap.Comment value) {
        // Merging runs the typed mergeFrom of a nested Comment.Builder, so a reply's own
        // reply_comment is merged recursively too.
        if (replyCommentBuilder_ == null) {
          if (((bitField0_ & 0x00000200) == 0x00000200) &&
              replyComment_ != cn.galvevio.api.data.protobuf.CommentWrap.Comment.getDefaultInstance()) {
            replyComment_ =
              cn.galvevio.api.data.protobuf.CommentWrap.Comment.newBuilder(replyComment_).mergeFrom(value).buildPartial();
          } else {
            replyComment_ = value;
          }
          onChanged();
        } else {
          replyCommentBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      /**
       * <code>optional .weibo.Comment reply_comment = 214;</code>
       */
      public Builder clearReplyComment() {
        if (replyCommentBuilder_ == null) {
          replyComment_ = cn.galvevio.api.data.protobuf.CommentWrap.Comment.getDefaultInstance();
          onChanged();
        } else {
          replyCommentBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000200);
        return this;
      }
      /**
       * <code>optional .weibo.Comment reply_comment = 214;</code>
       */
      public cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder getReplyCommentBuilder() {
        // Calling this makes hasReplyComment true even before anything is edited. build then
        // requires the nested reply to have an id.
        bitField0_ |= 0x00000200;
        onChanged();
        return getReplyCommentFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.Comment reply_comment = 214;</code>
       */
      public cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder getReplyCommentOrBuilder() {
        if (replyCommentBuilder_ != null) {
          return replyCommentBuilder_.getMessageOrBuilder();
        } else {
          return replyComment_;
        }
      }
      /**
       * <code>optional .weibo.Comment reply_comment = 214;</code>
       */
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.CommentWrap.Comment, cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder, cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder> 
          getReplyCommentFieldBuilder() {
        if (replyCommentBuilder_ == null) {
          replyCommentBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              cn.galvevio.api.data.protobuf.CommentWrap.Comment, cn.galvevio.api.data.protobuf.CommentWrap.Comment.Builder, cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder>(
                  replyComment_,
                  getParentForChildren(),
                  isClean());
          replyComment_ = null;
        }
        return replyCommentBuilder_;
      }

      // optional uint64 reply_comment_id = 215;
      private long replyCommentId_ ;
      /**
       * <code>optional uint64 reply_comment_id = 215;</code>
       */
      public boolean hasReplyCommentId() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      /**
       * <code>optional uint64 reply_comment_id = 215;</code>
       */
      public long getReplyCommentId() {
        return replyCommentId_;
      }
      /**
       * <code>optional uint64 reply_comment_id = 215;</code>
       */
      public Builder setReplyCommentId(long value) {
        bitField0_ |= 0x00000400;
        replyCommentId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 reply_comment_id = 215;</code>
       */
      public Builder clearReplyCommentId() {
        bitField0_ = (bitField0_ & ~0x00000400);
        replyCommentId_ = 0L;
        onChanged();
        return this;
      }

      // optional uint64 reply_comment_author_uid = 216;
      private long replyCommentAuthorUid_ ;
      /**
       * <code>optional uint64 reply_comment_author_uid = 216;</code>
       */
      public boolean hasReplyCommentAuthorUid() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      /**
       * <code>optional uint64 reply_comment_author_uid = 216;</code>
       */
      public long getReplyCommentAuthorUid() {
        return replyCommentAuthorUid_;
      }
      /**
       * <code>optional uint64 reply_comment_author_uid = 216;</code>
       */
      public Builder setReplyCommentAuthorUid(long value) {
        bitField0_ |= 0x00000800;
        replyCommentAuthorUid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 reply_comment_author_uid = 216;</code>
       */
      public Builder clearReplyCommentAuthorUid() {
        bitField0_ = (bitField0_ & ~0x00000800);
        replyCommentAuthorUid_ = 0L;
        onChanged();
        return this;
      }

      // repeated uint64 mention_uid = 218;
      private java.util.List<java.lang.Long> mentionUid_ = java.util.Collections.emptyList();
      /**
       * Copy-on-write guard. When bit 0x1000 is clear, the list may be the shared empty list or
       * one also held by a built message, so it is copied into a new ArrayList before the first
       * change. Later changes see the bit and edit in place.
       */
      private void ensureMentionUidIsMutable() {
        if (!((bitField0_ & 0x00001000) == 0x00001000)) {
          mentionUid_ = new java.util.ArrayList<java.lang.Long>(mentionUid_);
          bitField0_ |= 0x00001000;
         }
      }
      /**
       * <code>repeated uint64 mention_uid = 218;</code>
       */
      public java.util.List<java.lang.Long>
          getMentionUidList() {
        // Wraps the list on every call so callers cannot change it without going through
        // ensureMentionUidIsMutable.
        return java.util.Collections.unmodifiableList(mentionUid_);
      }
      /**
       * <code>repeated uint64 mention_uid = 218;</code>
       */
      public int getMentionUidCount() {
        return mentionUid_.size();
      }
      /**
       * <code>repeated uint64 mention_uid = 218;</code>
       */
      public long getMentionUid(int index) {
        // An index outside 0 to count - 1 throws IndexOutOfBoundsException from the list.
        return mentionUid_.get(index);
      }
      /**
       * <code>repeated uint64 mention_uid = 218;</code>
       */
      public Builder setMentionUid(
          int index, long value) {
        // Replaces one element. The index must already exist, since the list throws rather than
        // growing.
        ensureMentionUidIsMutable();
        mentionUid_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 mention_uid = 218;</code>
       */
      public Builder addMentionUid(long value) {
        // Appends; duplicate ids are kept, and order is preserved through build and writeTo.
        ensureMentionUidIsMutable();
        mentionUid_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 mention_uid = 218;</code>
       */
      public Builder addAllMentionUid(
          java.lang.Iterable<? extends java.lang.Long> values) {
        // Makes the list mutable first, then lets the library append each value in iteration
        // order.
        ensureMentionUidIsMutable();
        super.addAll(values, mentionUid_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 mention_uid = 218;</code>
       */
      public Builder clearMentionUid() {
        // Goes back to the shared empty list and clears the mutable bit, so the next add allocates
        // again.
        mentionUid_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00001000);
        onChanged();
        return this;
      }

      // optional uint32 ip = 231;
      private int ip_ ;
      /**
       * <code>optional uint32 ip = 231;</code>
       */
      public boolean hasIp() {
        return ((bitField0_ & 0x00002000) == 0x00002000);
      }
      /**
       * <code>optional uint32 ip = 231;</code>
       */
      public int getIp() {
        return ip_;
      }
      /**
       * <code>optional uint32 ip = 231;</code>
       */
      public Builder setIp(int value) {
        // Builder bit 0x2000 marks ip here. buildPartial maps it to the message's 0x1000.
        bitField0_ |= 0x00002000;
        ip_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 ip = 231;</code>
       */
      public Builder clearIp() {
        bitField0_ = (bitField0_ & ~0x00002000);
        ip_ = 0;
        onChanged();
        return this;
      }

      // optional uint64 uid_db = 232;
      private long uidDb_ ;
      /**
       * <code>optional uint64 uid_db = 232;</code>
       */
      public boolean hasUidDb() {
        return ((bitField0_ & 0x00004000) == 0x00004000);
      }
      /**
       * <code>optional uint64 uid_db = 232;</code>
       */
      public long getUidDb() {
        return uidDb_;
      }
      /**
       * <code>optional uint64 uid_db = 232;</code>
       */
      public Builder setUidDb(long value) {
        // Builder bit 0x4000 here becomes 0x2000 in the message, the same one-bit shift as every
        // field after the mention list.
        bitField0_ |= 0x00004000;
        uidDb_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 uid_db = 232;</code>
       */
      public Builder clearUidDb() {
        bitField0_ = (bitField0_ & ~0x00004000);
        uidDb_ = 0L;
        onChanged();
        return this;
      }

      // optional uint64 feature = 235;
      private long feature_ ;
      /**
       * <code>optional uint64 feature = 235;</code>
       */
      public boolean hasFeature() {
        return ((bitField0_ & 0x00008000) == 0x00008000);
      }
      /**
       * <code>optional uint64 feature = 235;</code>
       */
      public long getFeature() {
        return feature_;
      }
      /**
       * <code>optional uint64 feature = 235;</code>
       */
      public Builder setFeature(long value) {
        // feature takes builder bit 0x8000, which buildPartial maps to the message's 0x4000.
        bitField0_ |= 0x00008000;
        feature_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 feature = 235;</code>
       */
      public Builder clearFeature() {
        bitField0_ = (bitField0_ & ~0x00008000);
        feature_ = 0L;
        onChanged();
        return this;
      }

      // optional uint32 state = 233;
      private int state_ ;
      /**
       * <code>optional uint32 state = 233;</code>
       */
      public boolean hasState() {
        return ((bitField0_ & 0x00010000) == 0x00010000);
      }
      /**
       * <code>optional uint32 state = 233;</code>
       */
      public int getState() {
        return state_;
      }
      /**
       * <code>optional uint32 state = 233;</code>
       */
      public Builder setState(int value) {
        // state takes builder bit 0x10000, which becomes the message's 0x8000, so state and
        // feature keep their swapped order relative to field numbers.
        bitField0_ |= 0x00010000;
        state_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 state = 233;</code>
       */
      public Builder clearState() {
        bitField0_ = (bitField0_ & ~0x00010000);
        state_ = 0;
        onChanged();
        return this;
      }

      // optional .weibo.ApiState api_state = 234 [default = STATE_SHOW];
      private cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState apiState_ = cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState.STATE_SHOW;
      /**
       * <code>optional .weibo.ApiState api_state = 234 [default = STATE_SHOW];</code>
       */
      public boolean hasApiState() {
        return ((bitField0_ & 0x00020000) == 0x00020000);
      }
      /**
       * <code>optional .weibo.ApiState api_state = 234 [default = STATE_SHOW];</code>
       */
      public cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState getApiState() {
        return apiState_;
      }
      /**
       * <code>optional .weibo.ApiState api_state = 234 [default = STATE_SHOW];</code>
       */
      public Builder setApiState(cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState value) {
        // Null is refused, so only real enum constants can be set. Numbers with no constant exist
        // only in the unknown-field set.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00020000;
        apiState_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional .weibo.ApiState api_state = 234 [default = STATE_SHOW];</code>
       */
      public Builder clearApiState() {
        bitField0_ = (bitField0_ & ~0x00020000);
        // Clearing restores STATE_SHOW, so getApiState after clearing matches a message that never
        // had the field.
        apiState_ = cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState.STATE_SHOW;
        onChanged();
        return this;
      }

      // optional int32 mflag = 236;
      private int mflag_ ;
      /**
       * <code>optional int32 mflag = 236;</code>
       */
      public boolean hasMflag() {
        return ((bitField0_ & 0x00040000) == 0x00040000);
      }
      /**
       * <code>optional int32 mflag = 236;</code>
       */
      public int getMflag() {
        return mflag_;
      }
      /**
       * <code>optional int32 mflag = 236;</code>
       */
      public Builder setMflag(int value) {
        // mflag is signed, so negative values are meaningful here, unlike the uint32 setters,
        // whose negative ints stand for values at or above 2^31.
        bitField0_ |= 0x00040000;
        mflag_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 mflag = 236;</code>
       */
      public Builder clearMflag() {
        bitField0_ = (bitField0_ & ~0x00040000);
        mflag_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 vflag = 237;
      private int vflag_ ;
      /**
       * <code>optional uint32 vflag = 237;</code>
       */
      public boolean hasVflag() {
        return ((bitField0_ & 0x00080000) == 0x00080000);
      }
      /**
       * <code>optional uint32 vflag = 237;</code>
       */
      public int getVflag() {
        return vflag_;
      }
      /**
       * <code>optional uint32 vflag = 237;</code>
       */
      public Builder setVflag(int value) {
        bitField0_ |= 0x00080000;
        vflag_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 vflag = 237;</code>
       */
      public Builder clearVflag() {
        bitField0_ = (bitField0_ & ~0x00080000);
        vflag_ = 0;
        onChanged();
        return this;
      }

      // optional uint64 reply_like_id = 238;
      private long replyLikeId_ ;
      /**
       * <code>optional uint64 reply_like_id = 238;</code>
       */
      public boolean hasReplyLikeId() {
        return ((bitField0_ & 0x00100000) == 0x00100000);
      }
      /**
       * <code>optional uint64 reply_like_id = 238;</code>
       */
      public long getReplyLikeId() {
        return replyLikeId_;
      }
      /**
       * <code>optional uint64 reply_like_id = 238;</code>
       */
      public Builder setReplyLikeId(long value) {
        bitField0_ |= 0x00100000;
        replyLikeId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 reply_like_id = 238;</code>
       */
      public Builder clearReplyLikeId() {
        bitField0_ = (bitField0_ & ~0x00100000);
        replyLikeId_ = 0L;
        onChanged();
        return this;
      }

      // optional uint32 floorNum = 239;
      private int floorNum_ ;
      /**
       * <code>optional uint32 floorNum = 239;</code>
       */
      public boolean hasFloorNum() {
        return ((bitField0_ & 0x00200000) == 0x00200000);
      }
      /**
       * <code>optional uint32 floorNum = 239;</code>
       */
      public int getFloorNum() {
        return floorNum_;
      }
      /**
       * <code>optional uint32 floorNum = 239;</code>
       */
      public Builder setFloorNum(int value) {
        // floorNum takes builder bit 0x200000, which becomes the message's 0x100000.
        bitField0_ |= 0x00200000;
        floorNum_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 floorNum = 239;</code>
       */
      public Builder clearFloorNum() {
        bitField0_ = (bitField0_ & ~0x00200000);
        floorNum_ = 0;
        onChanged();
        return this;
      }

      // optional string pic_id = 240;
      private java.lang.Object picId_ = "";
      /**
       * <code>optional string pic_id = 240;</code>
       */
      public boolean hasPicId() {
        return ((bitField0_ & 0x00400000) == 0x00400000);
      }
      /**
       * <code>optional string pic_id = 240;</code>
       */
      public java.lang.String getPicId() {
        java.lang.Object ref = picId_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          picId_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string pic_id = 240;</code>
       */
      public com.google.protobuf.ByteString
          getPicIdBytes() {
        java.lang.Object ref = picId_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          picId_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string pic_id = 240;</code>
       */
      public Builder setPicId(
          java.lang.String value) {
        // Same null rule as setText; pic_id's builder bit 0x400000 becomes 0x200000 in the
        // message.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00400000;
        picId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string pic_id = 240;</code>
       */
      public Builder clearPicId() {
        bitField0_ = (bitField0_ & ~0x00400000);
        // Resets to the empty string read from the default instance.
        picId_ = getDefaultInstance().getPicId();
        onChanged();
        return this;
      }
      /**
       * <code>optional string pic_id = 240;</code>
       */
      public Builder setPicIdBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00400000;
        picId_ = value;
        onChanged();
        return this;
      }

      // optional string custom_source = 241;
      private java.lang.Object customSource_ = "";
      /**
       * <code>optional string custom_source = 241;</code>
       */
      public boolean hasCustomSource() {
        return ((bitField0_ & 0x00800000) == 0x00800000);
      }
      /**
       * <code>optional string custom_source = 241;</code>
       */
      public java.lang.String getCustomSource() {
        java.lang.Object ref = customSource_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          customSource_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string custom_source = 241;</code>
       */
      public com.google.protobuf.ByteString
          getCustomSourceBytes() {
        java.lang.Object ref = customSource_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          customSource_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string custom_source = 241;</code>
       */
      public Builder setCustomSource(
          java.lang.String value) {
        // Null is refused. Builder bit 0x800000 becomes 0x400000 in the message.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00800000;
        customSource_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string custom_source = 241;</code>
       */
      public Builder clearCustomSource() {
        bitField0_ = (bitField0_ & ~0x00800000);
        customSource_ = getDefaultInstance().getCustomSource();
        onChanged();
        return this;
      }
      /**
       * <code>optional string custom_source = 241;</code>
       */
      public Builder setCustomSourceBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00800000;
        customSource_ = value;
        onChanged();
        return this;
      }

      // optional uint32 mode = 242;
      private int mode_ ;
      /**
       * <code>optional uint32 mode = 242;</code>
       */
      public boolean hasMode() {
        return ((bitField0_ & 0x01000000) == 0x01000000);
      }
      /**
       * <code>optional uint32 mode = 242;</code>
       */
      public int getMode() {
        return mode_;
      }
      /**
       * <code>optional uint32 mode = 242;</code>
       */
      public Builder setMode(int value) {
        // mode takes builder bit 0x01000000, which buildPartial maps to 0x00800000.
        bitField0_ |= 0x01000000;
        mode_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 mode = 242;</code>
       */
      public Builder clearMode() {
        bitField0_ = (bitField0_ & ~0x01000000);
        mode_ = 0;
        onChanged();
        return this;
      }

      // optional string object_id = 243;
      private java.lang.Object objectId_ = "";
      /**
       * <code>optional string object_id = 243;</code>
       */
      public boolean hasObjectId() {
        return ((bitField0_ & 0x02000000) == 0x02000000);
      }
      /**
       * <code>optional string object_id = 243;</code>
       */
      public java.lang.String getObjectId() {
        java.lang.Object ref = objectId_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          objectId_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string object_id = 243;</code>
       */
      public com.google.protobuf.ByteString
          getObjectIdBytes() {
        java.lang.Object ref = objectId_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          objectId_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string object_id = 243;</code>
       */
      public Builder setObjectId(
          java.lang.String value) {
        // Null is refused. Builder bit 0x02000000 becomes 0x01000000 in the message.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x02000000;
        objectId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string object_id = 243;</code>
       */
      public Builder clearObjectId() {
        bitField0_ = (bitField0_ & ~0x02000000);
        objectId_ = getDefaultInstance().getObjectId();
        onChanged();
        return this;
      }
      /**
       * <code>optional string object_id = 243;</code>
       */
      public Builder setObjectIdBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x02000000;
        objectId_ = value;
        onChanged();
        return this;
      }

      // optional uint32 target_type = 244;
      private int targetType_ ;
      /**
       * <code>optional uint32 target_type = 244;</code>
       */
      public boolean hasTargetType() {
        // Builder bit 0x04000000 is the highest in use. buildPartial stores it as 0x02000000 in
        // the message.
        return ((bitField0_ & 0x04000000) == 0x04000000);
      }
      /**
       * <code>optional uint32 target_type = 244;</code>
       */
      public int getTargetType() {
        return targetType_;
      }
      /**
       * <code>optional uint32 target_type = 244;</code>
       */
      public Builder setTargetType(int value) {
        bitField0_ |= 0x04000000;
        targetType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 target_type = 244;</code>
       */
      public Builder clearTargetType() {
        bitField0_ = (bitField0_ & ~0x04000000);
        targetType_ = 0;
        onChanged();
        return this;
      }
    }

    static {
      // defaultInstance must be assigned before initFields runs, because initFields sets
      // replyComment_ from getDefaultInstance(), which reads this same field. In the reverse order
      // the default's reply_comment would be null.
      defaultInstance = new Comment(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Message descriptor, assigned once by the callback in the static block below and read by both
   * getDescriptor methods of the message and builder.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_weibo_Comment_descriptor;
  /**
   * Reflection table built from the descriptor and the property names. Its accessors are bound
   * lazily by ensureFieldAccessorsInitialized.
   */
  private static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_weibo_Comment_fieldAccessorTable;

  /**
   * File-level descriptor. Other wrapper files that depend on this schema can pass it to the
   * library in the same way this file passes its four dependencies.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized schema for this file, split across string literals. It is handed to the
    // library together with the descriptors of the four imported wrapper files, which links them
    // into one FileDescriptor.
    java.lang.String[] descriptorData = {
      "\n\rcomment.proto\022\005weibo\032\nuser.proto\032\014sta" +
      "tus.proto\032\020postsource.proto\032\016apistate.pr" +
      "oto\"\210\005\n\007Comment\022\013\n\002id\030\311\001 \002(\004\022\r\n\004text\030\312\001 \001" +
      "(\t\022\023\n\ncreated_at\030\313\001 \001(\004\022\'\n\013post_source\030\316" +
      "\001 \001(\0132\021.weibo.PostSource\022 \n\006author\030\317\001 \001(" +
      "\0132\017.weibo.SinaUser\022\f\n\003mid\030\321\001 \001(\004\022\"\n\nsrc_" +
      "status\030\322\001 \001(\0132\r.weibo.Status\022\031\n\020src_stat" +
      "us_id_db\030\323\001 \001(\004\022\032\n\021src_status_mid_db\030\324\001 \001" +
      "(\004\022&\n\rreply_comment\030\326\001 \001(\0132\016.weibo.Comme" +
      "nt\022\031\n\020reply_comment_id\030\327\001 \001(\004\022!\n\030reply_c" +
      "omment_author_uid\030\330\001 \001(\004\022\024\n\013mention_uid\030" +
      "\332\001 \003(\004\022\013\n\002ip\030\347\001 \001(\r\022\017\n\006uid_db\030\350\001 \001(\004\022\020\n\007f" +
      "eature\030\353\001 \001(\004\022\016\n\005state\030\351\001 \001(\r\022/\n\tapi_sta",
      "te\030\352\001 \001(\0162\017.weibo.ApiState:\nSTATE_SHOW\022\016\n" +
      "\005mflag\030\354\001 \001(\005\022\016\n\005vflag\030\355\001 \001(\r\022\026\n\rreply_l" +
      "ike_id\030\356\001 \001(\004\022\021\n\010floorNum\030\357\001 \001(\r\022\017\n\006pic_i" +
      "d\030\360\001 \001(\t\022\026\n\rcustom_source\030\361\001 \001(\t\022\r\n\004mode" +
      "\030\362\001 \001(\r\022\022\n\tobject_id\030\363\001 \001(\t\022\024\n\013target_ty" +
      "pe\030\364\001 \001(\rB(\n\031cn.sina.api.data.protobufB\013Comm" +
      "entWrap"
    };
    // Callback the library runs once the descriptor is built. It stores the file descriptor, takes
    // the first message type as the Comment descriptor, and creates the reflection accessor table.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_weibo_Comment_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The property names must stay in the same order as the fields in the schema, because
          // the table pairs them by position. Each name is the stem of the hasX, getX and setX
          // methods that reflection looks up.
          internal_static_weibo_Comment_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_Comment_descriptor,
              new java.lang.String[] { "Id", "Text", "CreatedAt", "PostSource", "Author", "Mid", "SrcStatus", "SrcStatusIdDb", "SrcStatusMidDb", "ReplyComment", "ReplyCommentId", "ReplyCommentAuthorUid", "MentionUid", "Ip", "UidDb", "Feature", "State", "ApiState", "Mflag", "Vflag", "ReplyLikeId", "FloorNum", "PicId", "CustomSource", "Mode", "ObjectId", "TargetType", });
          // Returning null means no extension registry is needed to finish building the
          // descriptor.
          return null;
        }
      };
    // The four dependency descriptors are fetched first. Calling their getDescriptor methods
    // initializes those wrapper classes before this one's descriptor is finished.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          cn.galvevio.api.data.protobuf.SinaUserWrap.getDescriptor(),
          cn.galvevio.api.data.protobuf.StatusWrap.getDescriptor(),
          cn.galvevio.api.data.protobuf.PostSourceWrap.getDescriptor(),
          cn.galvevio.api.data.protobuf.ApiStateWrap.getDescriptor(),
        }, assigner);
  }
}
