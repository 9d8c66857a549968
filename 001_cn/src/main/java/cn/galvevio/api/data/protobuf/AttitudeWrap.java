/*
 * Defines one protocol buffers message type, Attitude, together with the Builder used to assemble
 * it and the static descriptor setup that reflection relies on. Attitude has one required numeric
 * id and fifteen optional fields: scalars, two strings and four nested messages. A message comes
 * into being either from the stream-reading constructor that PARSER and every parseFrom overload
 * call, or from Builder setters followed by build or buildPartial, which copy values and presence
 * bits into a new Attitude. Presence is kept as one bit per field in bitField0_, and the has
 * methods, writeTo, getSerializedSize and buildPartial all test the same bit for a given field.
 * The static block at the end must finish before descriptor or reflection access works.
 */
package cn.galvevio.api.data.protobuf;

/**
 * Holder for static members only; the private constructor means it is never instantiated, and all
 * real behaviour lives in the nested Attitude and Builder types and the static descriptor block.
 */
public final class AttitudeWrap {
  private AttitudeWrap() {}
  /**
   * The message declares no extensions, so the registry passed in is left unchanged; the method
   * exists so callers can treat this holder like any other message holder.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }

  /**
   * Read-only view that both the built Attitude and its Builder implement, so code that only reads
   * fields can accept either. For each field, the has method reports the presence bit and the get
   * method returns the stored value, or the default when absent. String fields also expose a
   * ByteString form, and message fields expose an OrBuilder view that, on a Builder, can be a live
   * nested builder.
   */
  public interface AttitudeOrBuilder
      extends com.google.protobuf.MessageOrBuilder {

    // required uint64 id = 701;
    /**
     * <code>required uint64 id = 701;</code>
     */
    boolean hasId();
    /**
     * <code>required uint64 id = 701;</code>
     */
    long getId();

    // optional string type = 702;
    /**
     * <code>optional string type = 702;</code>
     */
    boolean hasType();
    /**
     * <code>optional string type = 702;</code>
     */
    String getType();
    /**
     * <code>optional string type = 702;</code>
     */
    com.google.protobuf.ByteString
        getTypeBytes();

    // optional uint64 created_at = 703;
    /**
     * <code>optional uint64 created_at = 703;</code>
     *
     * <pre>
     * long类型的日期，创建时间
     * </pre>
     */
    boolean hasCreatedAt();
    /**
     * <code>optional uint64 created_at = 703;</code>
     *
     * <pre>
     * long类型的日期，创建时间
     * </pre>
     */
    long getCreatedAt();

    // optional .weibo.PostSource post_source = 706;
    /**
     * <code>optional .weibo.PostSource post_source = 706;</code>
     *
     * <pre>
     * 发布信息标记
     * </pre>
     */
    boolean hasPostSource();
    /**
     * <code>optional .weibo.PostSource post_source = 706;</code>
     *
     * <pre>
     * 发布信息标记
     * </pre>
     */
    cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource getPostSource();
    /**
     * <code>optional .weibo.PostSource post_source = 706;</code>
     *
     * <pre>
     * 发布信息标记
     * </pre>
     */
    cn.galvevio.api.data.protobuf.PostSourceWrap.PostSourceOrBuilder getPostSourceOrBuilder();

    // optional .weibo.SinaUser author = 707;
    /**
     * <code>optional .weibo.SinaUser author = 707;</code>
     */
    boolean hasAuthor();
    /**
     * <code>optional .weibo.SinaUser author = 707;</code>
     */
    cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser getAuthor();
    /**
     * <code>optional .weibo.SinaUser author = 707;</code>
     */
    cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder getAuthorOrBuilder();

    // optional uint64 mid = 709;
    /**
     * <code>optional uint64 mid = 709;</code>
     */
    boolean hasMid();
    /**
     * <code>optional uint64 mid = 709;</code>
     */
    long getMid();

    // optional .weibo.Status src_status = 710;
    /**
     * <code>optional .weibo.Status src_status = 710;</code>
     *
     * <pre>
     * 源微博
     * </pre>
     */
    boolean hasSrcStatus();
    /**
     * <code>optional .weibo.Status src_status = 710;</code>
     *
     * <pre>
     * 源微博
     * </pre>
     */
    cn.galvevio.api.data.protobuf.StatusWrap.Status getSrcStatus();
    /**
     * <code>optional .weibo.Status src_status = 710;</code>
     *
     * <pre>
     * 源微博
     * </pre>
     */
    cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder getSrcStatusOrBuilder();

    // optional uint64 src_status_id_db = 711;
    /**
     * <code>optional uint64 src_status_id_db = 711;</code>
     */
    boolean hasSrcStatusIdDb();
    /**
     * <code>optional uint64 src_status_id_db = 711;</code>
     */
    long getSrcStatusIdDb();

    // optional uint64 src_status_mid_db = 712;
    /**
     * <code>optional uint64 src_status_mid_db = 712;</code>
     */
    boolean hasSrcStatusMidDb();
    /**
     * <code>optional uint64 src_status_mid_db = 712;</code>
     */
    long getSrcStatusMidDb();

    // optional uint32 ip = 731;
    /**
     * <code>optional uint32 ip = 731;</code>
     */
    boolean hasIp();
    /**
     * <code>optional uint32 ip = 731;</code>
     */
    int getIp();

    // optional uint64 uid_db = 732;
    /**
     * <code>optional uint64 uid_db = 732;</code>
     */
    boolean hasUidDb();
    /**
     * <code>optional uint64 uid_db = 732;</code>
     */
    long getUidDb();

    // optional uint32 vflag = 737;
    /**
     * <code>optional uint32 vflag = 737;</code>
     */
    boolean hasVflag();
    /**
     * <code>optional uint32 vflag = 737;</code>
     */
    int getVflag();

    // optional uint64 old_id = 738;
    /**
     * <code>optional uint64 old_id = 738;</code>
     */
    boolean hasOldId();
    /**
     * <code>optional uint64 old_id = 738;</code>
     */
    long getOldId();

    // optional string custom_source = 739;
    /**
     * <code>optional string custom_source = 739;</code>
     *
     * <pre>
     * 自定义来源
     * </pre>
     */
    boolean hasCustomSource();
    /**
     * <code>optional string custom_source = 739;</code>
     *
     * <pre>
     * 自定义来源
     * </pre>
     */
    String getCustomSource();
    /**
     * <code>optional string custom_source = 739;</code>
     *
     * <pre>
     * 自定义来源
     * </pre>
     */
    com.google.protobuf.ByteString
        getCustomSourceBytes();

    // optional .weibo.Comment src_comment = 740;
    /**
     * <code>optional .weibo.Comment src_comment = 740;</code>
     */
    boolean hasSrcComment();
    /**
     * <code>optional .weibo.Comment src_comment = 740;</code>
     */
    cn.galvevio.api.data.protobuf.CommentWrap.Comment getSrcComment();
    /**
     * <code>optional .weibo.Comment src_comment = 740;</code>
     */
    cn.galvevio.api.data.protobuf.CommentWrap.CommentOrBuilder getSrcCommentOrBuilder();

    // optional uint32 object_type = 741;
    /**
     * <code>optional uint32 object_type = 741;</code>
     */
    boolean hasObjectType();
    /**
     * <code>optional uint32 object_type = 741;</code>
     */
    int getObjectType();
  }
  /**
   * Protobuf type {@code weibo.Attitude}
   */
  public static final class Attitude extends
      com.google.protobuf.GeneratedMessage
      implements AttitudeOrBuilder {
    // Use Attitude.newBuilder() to construct.
    private Attitude(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Used only by Builder.buildPartial, which then writes every field value and the presence
      // bits straight into the new object; here only the builder's unknown fields are taken over.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block to create the shared default instance; the boolean is ignored,
     * and fields are filled afterwards by initFields rather than read from any input.
     */
    private Attitude(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared instance with every field at its default and no presence bits set; Builder.mergeFrom
     * compares against it by identity to skip merging, and nested-message merge code uses the same
     * identity check for its own types.
     */
    private static final Attitude defaultInstance;
    public static Attitude getDefaultInstance() {
      return defaultInstance;
    }

    public Attitude getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Holds tag/value pairs the parser did not recognise, so writeTo and getSerializedSize can
     * emit them again and a round trip keeps data this class does not model.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    private Attitude(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Defaults are set before reading so that any field absent from the input still holds an
      // empty string or a default nested instance instead of null, which the getters and writeTo
      // rely on.
      initFields();
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        // Reads one tag at a time until the stream ends or an end-of-group tag is met; fields may
        // arrive in any order, and a field that appears twice is handled per case below.
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of the input, which is the normal way the loop
            // finishes.
            case 0:
              done = true;
              break;
            default: {
              // Any tag not matched by the cases is stored in the unknown-field builder;
              // parseUnknownField returns false only for an end-group tag, which also ends this
              // message.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Each case label is a wire tag, field number times 8 plus the wire type; for id, 701
            // * 8 + 0 = 5608 marks a varint. A repeated scalar simply overwrites the earlier
            // value.
            case 5608: {
              bitField0_ |= 0x00000001;
              id_ = input.readUInt64();
              break;
            }
            // 702 * 8 + 2 = 5618 marks a length-delimited value; the raw bytes are stored and only
            // turned into a String when getType is first called.
            case 5618: {
              bitField0_ |= 0x00000002;
              type_ = input.readBytes();
              break;
            }
            case 5624: {
              bitField0_ |= 0x00000004;
              createdAt_ = input.readUInt64();
              break;
            }
            // 706 * 8 + 2 = 5650. If post_source was already read earlier in the same input, the
            // new occurrence is merged into the existing one through a builder instead of
            // replacing it, so fields set only in the first occurrence survive.
            case 5650: {
              PostSourceWrap.PostSource.Builder subBuilder = null;
              if (((bitField0_ & 0x00000008) == 0x00000008)) {
                subBuilder = postSource_.toBuilder();
              }
              postSource_ = input.readMessage(PostSourceWrap.PostSource.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(postSource_);
                postSource_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000008;
              break;
            }
            // Same merge-on-repeat handling as post_source, for tag 707 * 8 + 2 = 5658.
            case 5658: {
              SinaUserWrap.SinaUser.Builder subBuilder = null;
              if (((bitField0_ & 0x00000010) == 0x00000010)) {
                subBuilder = author_.toBuilder();
              }
              author_ = input.readMessage(SinaUserWrap.SinaUser.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(author_);
                author_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000010;
              break;
            }
            // 709 * 8 + 0 = 5672.
            case 5672: {
              bitField0_ |= 0x00000020;
              mid_ = input.readUInt64();
              break;
            }
            // Same merge-on-repeat handling, for tag 710 * 8 + 2 = 5682.
            case 5682: {
              StatusWrap.Status.Builder subBuilder = null;
              if (((bitField0_ & 0x00000040) == 0x00000040)) {
                subBuilder = srcStatus_.toBuilder();
              }
              srcStatus_ = input.readMessage(StatusWrap.Status.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(srcStatus_);
                srcStatus_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000040;
              break;
            }
            case 5688: {
              bitField0_ |= 0x00000080;
              srcStatusIdDb_ = input.readUInt64();
              break;
            }
            case 5696: {
              bitField0_ |= 0x00000100;
              srcStatusMidDb_ = input.readUInt64();
              break;
            }
            // 731 * 8 + 0 = 5848. The unsigned 32-bit value lands in a Java int, so values above
            // 2147483647 read back as negative numbers.
            case 5848: {
              bitField0_ |= 0x00000200;
              ip_ = input.readUInt32();
              break;
            }
            case 5856: {
              bitField0_ |= 0x00000400;
              uidDb_ = input.readUInt64();
              break;
            }
            case 5896: {
              bitField0_ |= 0x00000800;
              vflag_ = input.readUInt32();
              break;
            }
            case 5904: {
              bitField0_ |= 0x00001000;
              oldId_ = input.readUInt64();
              break;
            }
            // 739 * 8 + 2 = 5914; stored as raw bytes like type_.
            case 5914: {
              bitField0_ |= 0x00002000;
              customSource_ = input.readBytes();
              break;
            }
            // Same merge-on-repeat handling, for tag 740 * 8 + 2 = 5922.
            case 5922: {
              CommentWrap.Comment.Builder subBuilder = null;
              if (((bitField0_ & 0x00004000) == 0x00004000)) {
                subBuilder = srcComment_.toBuilder();
              }
              srcComment_ = input.readMessage(CommentWrap.Comment.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(srcComment_);
                srcComment_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00004000;
              break;
            }
            // 741 * 8 + 0 = 5928, the highest field number of the message.
            case 5928: {
              bitField0_ |= 0x00008000;
              objectType_ = input.readUInt32();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the partly filled message to the exception, so Builder.mergeFrom can merge
        // whatever was read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is rethrown as a protocol buffer exception that carries the
        // partial message the same way.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs even when parsing fails, so a partial message handed out through the exception
        // still has a built unknown-field set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return AttitudeWrap.internal_static_weibo_Attitude_descriptor;
    }

    /**
     * Links the reflection API to this class; the table is created in the static block with field
     * names, and ensureFieldAccessorsInitialized binds those names to the get, set and has methods
     * on first use.
     */
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return AttitudeWrap.internal_static_weibo_Attitude_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              AttitudeWrap.Attitude.class, AttitudeWrap.Attitude.Builder.class);
    }

    /**
     * Every static parseFrom and parseDelimitedFrom overload delegates here. parsePartialFrom does
     * not check that id is present; the library's parseFrom variants check isInitialized
     * afterwards and throw when it is false.
     */
    public static com.google.protobuf.Parser<Attitude> PARSER =
        new com.google.protobuf.AbstractParser<Attitude>() {
      public Attitude parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new Attitude(input, extensionRegistry);
      }
    };

    @Override
    public com.google.protobuf.Parser<Attitude> getParserForType() {
      return PARSER;
    }

    /**
     * One bit per field in declaration order, from 0x00000001 for id to 0x00008000 for
     * object_type; for example, a message with only id and mid present holds 0x00000001 |
     * 0x00000020 = 0x00000021.
     */
    private int bitField0_;
    // required uint64 id = 701;
    public static final int ID_FIELD_NUMBER = 701;
    private long id_;
    /**
     * <code>required uint64 id = 701;</code>
     */
    public boolean hasId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required uint64 id = 701;</code>
     */
    public long getId() {
      return id_;
    }

    // optional string type = 702;
    public static final int TYPE_FIELD_NUMBER = 702;
    /**
     * Holds either a String or a ByteString, whichever form was last needed, so each conversion
     * happens at most once while it remains valid.
     */
    private Object type_;
    /**
     * <code>optional string type = 702;</code>
     */
    public boolean hasType() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional string type = 702;</code>
     */
    public String getType() {
      // Decodes the stored bytes as UTF-8 and caches the String only when the bytes are valid
      // UTF-8; invalid bytes stay stored, so they are decoded again on each call and written back
      // unchanged by writeTo.
      Object ref = type_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          type_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string type = 702;</code>
     */
    public com.google.protobuf.ByteString
        getTypeBytes() {
      // Converts a cached String to UTF-8 bytes and caches those instead, so repeated writeTo and
      // getSerializedSize calls reuse one ByteString.
      Object ref = type_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        type_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // optional uint64 created_at = 703;
    public static final int CREATED_AT_FIELD_NUMBER = 703;
    private long createdAt_;
    /**
     * <code>optional uint64 created_at = 703;</code>
     *
     * <pre>
     * long类型的日期，创建时间
     * </pre>
     */
    public boolean hasCreatedAt() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional uint64 created_at = 703;</code>
     *
     * <pre>
     * long类型的日期，创建时间
     * </pre>
     */
    public long getCreatedAt() {
      return createdAt_;
    }

    // optional .weibo.PostSource post_source = 706;
    public static final int POST_SOURCE_FIELD_NUMBER = 706;
    /**
     * Never null after construction: absent means the nested type's default instance with
     * hasPostSource false, so callers can read it without a presence check.
     */
    private PostSourceWrap.PostSource postSource_;
    /**
     * <code>optional .weibo.PostSource post_source = 706;</code>
     *
     * <pre>
     * 发布信息标记
     * </pre>
     */
    public boolean hasPostSource() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional .weibo.PostSource post_source = 706;</code>
     *
     * <pre>
     * 发布信息标记
     * </pre>
     */
    public PostSourceWrap.PostSource getPostSource() {
      return postSource_;
    }
    /**
     * <code>optional .weibo.PostSource post_source = 706;</code>
     *
     * <pre>
     * 发布信息标记
     * </pre>
     */
    public PostSourceWrap.PostSourceOrBuilder getPostSourceOrBuilder() {
      return postSource_;
    }

    // optional .weibo.SinaUser author = 707;
    public static final int AUTHOR_FIELD_NUMBER = 707;
    private SinaUserWrap.SinaUser author_;
    /**
     * <code>optional .weibo.SinaUser author = 707;</code>
     */
    public boolean hasAuthor() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional .weibo.SinaUser author = 707;</code>
     */
    public SinaUserWrap.SinaUser getAuthor() {
      return author_;
    }
    /**
     * <code>optional .weibo.SinaUser author = 707;</code>
     */
    public SinaUserWrap.SinaUserOrBuilder getAuthorOrBuilder() {
      return author_;
    }

    // optional uint64 mid = 709;
    public static final int MID_FIELD_NUMBER = 709;
    private long mid_;
    /**
     * <code>optional uint64 mid = 709;</code>
     */
    public boolean hasMid() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional uint64 mid = 709;</code>
     */
    public long getMid() {
      return mid_;
    }

    // optional .weibo.Status src_status = 710;
    public static final int SRC_STATUS_FIELD_NUMBER = 710;
    private StatusWrap.Status srcStatus_;
    /**
     * <code>optional .weibo.Status src_status = 710;</code>
     *
     * <pre>
     * 源微博
     * </pre>
     */
    public boolean hasSrcStatus() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>optional .weibo.Status src_status = 710;</code>
     *
     * <pre>
     * 源微博
     * </pre>
     */
    public StatusWrap.Status getSrcStatus() {
      return srcStatus_;
    }
    /**
     * <code>optional .weibo.Status src_status = 710;</code>
     *
     * <pre>
     * 源微博
     * </pre>
     */
    public StatusWrap.StatusOrBuilder getSrcStatusOrBuilder() {
      return srcStatus_;
    }

    // optional uint64 src_status_id_db = 711;
    public static final int SRC_STATUS_ID_DB_FIELD_NUMBER = 711;
    private long srcStatusIdDb_;
    /**
     * <code>optional uint64 src_status_id_db = 711;</code>
     */
    public boolean hasSrcStatusIdDb() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>optional uint64 src_status_id_db = 711;</code>
     */
    public long getSrcStatusIdDb() {
      return srcStatusIdDb_;
    }

    // optional uint64 src_status_mid_db = 712;
    public static final int SRC_STATUS_MID_DB_FIELD_NUMBER = 712;
    private long srcStatusMidDb_;
    /**
     * <code>optional uint64 src_status_mid_db = 712;</code>
     */
    public boolean hasSrcStatusMidDb() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    /**
     * <code>optional uint64 src_status_mid_db = 712;</code>
     */
    public long getSrcStatusMidDb() {
      return srcStatusMidDb_;
    }

    // optional uint32 ip = 731;
    public static final int IP_FIELD_NUMBER = 731;
    private int ip_;
    /**
     * <code>optional uint32 ip = 731;</code>
     */
    public boolean hasIp() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    /**
     * <code>optional uint32 ip = 731;</code>
     */
    public int getIp() {
      return ip_;
    }

    // optional uint64 uid_db = 732;
    public static final int UID_DB_FIELD_NUMBER = 732;
    private long uidDb_;
    /**
     * <code>optional uint64 uid_db = 732;</code>
     */
    public boolean hasUidDb() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    /**
     * <code>optional uint64 uid_db = 732;</code>
     */
    public long getUidDb() {
      return uidDb_;
    }

    // optional uint32 vflag = 737;
    public static final int VFLAG_FIELD_NUMBER = 737;
    private int vflag_;
    /**
     * <code>optional uint32 vflag = 737;</code>
     */
    public boolean hasVflag() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    /**
     * <code>optional uint32 vflag = 737;</code>
     */
    public int getVflag() {
      return vflag_;
    }

    // optional uint64 old_id = 738;
    public static final int OLD_ID_FIELD_NUMBER = 738;
    private long oldId_;
    /**
     * <code>optional uint64 old_id = 738;</code>
     */
    public boolean hasOldId() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    /**
     * <code>optional uint64 old_id = 738;</code>
     */
    public long getOldId() {
      return oldId_;
    }

    // optional string custom_source = 739;
    public static final int CUSTOM_SOURCE_FIELD_NUMBER = 739;
    private Object customSource_;
    /**
     * <code>optional string custom_source = 739;</code>
     *
     * <pre>
     * 自定义来源
     * </pre>
     */
    public boolean hasCustomSource() {
      return ((bitField0_ & 0x00002000) == 0x00002000);
    }
    /**
     * <code>optional string custom_source = 739;</code>
     *
     * <pre>
     * 自定义来源
     * </pre>
     */
    public String getCustomSource() {
      // Same lazy decoding as getType: the String is cached only when the bytes are valid UTF-8.
      Object ref = customSource_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          customSource_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string custom_source = 739;</code>
     *
     * <pre>
     * 自定义来源
     * </pre>
     */
    public com.google.protobuf.ByteString
        getCustomSourceBytes() {
      // Same conversion as getTypeBytes; writeTo and getSerializedSize read the field through this
      // method.
      Object ref = customSource_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        customSource_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // optional .weibo.Comment src_comment = 740;
    public static final int SRC_COMMENT_FIELD_NUMBER = 740;
    private CommentWrap.Comment srcComment_;
    /**
     * <code>optional .weibo.Comment src_comment = 740;</code>
     */
    public boolean hasSrcComment() {
      return ((bitField0_ & 0x00004000) == 0x00004000);
    }
    /**
     * <code>optional .weibo.Comment src_comment = 740;</code>
     */
    public CommentWrap.Comment getSrcComment() {
      return srcComment_;
    }
    /**
     * <code>optional .weibo.Comment src_comment = 740;</code>
     */
    public CommentWrap.CommentOrBuilder getSrcCommentOrBuilder() {
      return srcComment_;
    }

    // optional uint32 object_type = 741;
    public static final int OBJECT_TYPE_FIELD_NUMBER = 741;
    private int objectType_;
    /**
     * <code>optional uint32 object_type = 741;</code>
     */
    public boolean hasObjectType() {
      return ((bitField0_ & 0x00008000) == 0x00008000);
    }
    /**
     * <code>optional uint32 object_type = 741;</code>
     */
    public int getObjectType() {
      return objectType_;
    }

    /**
     * Gives every field its default; called by the parsing constructor before reading and by the
     * static block for the default instance, and leaves all presence bits untouched.
     */
    private void initFields() {
      id_ = 0L;
      type_ = "";
      createdAt_ = 0L;
      postSource_ = PostSourceWrap.PostSource.getDefaultInstance();
      author_ = SinaUserWrap.SinaUser.getDefaultInstance();
      mid_ = 0L;
      srcStatus_ = StatusWrap.Status.getDefaultInstance();
      srcStatusIdDb_ = 0L;
      srcStatusMidDb_ = 0L;
      ip_ = 0;
      uidDb_ = 0L;
      vflag_ = 0;
      oldId_ = 0L;
      customSource_ = "";
      srcComment_ = CommentWrap.Comment.getDefaultInstance();
      objectType_ = 0;
    }
    /**
     * Cache for isInitialized: -1 means not yet computed, 0 false, 1 true; the message is not
     * modified after construction, so the answer is computed once.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // id is the only required field; without it the message is not initialized, and build and
      // the checking parse methods throw.
      if (!hasId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // author, src_status and src_comment are checked only when present, since each may have
      // required fields of its own; post_source is not checked here.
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
      if (hasSrcComment()) {
        if (!getSrcComment().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Calls getSerializedSize first so this message's size is memoized before any bytes go out.
     * Fields present by bit are then written in field-number order, and unknown fields are
     * appended last.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(701, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // Writes through getTypeBytes so a String value is encoded once and the cached bytes are
        // reused.
        output.writeBytes(702, getTypeBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt64(703, createdAt_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeMessage(706, postSource_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeMessage(707, author_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeUInt64(709, mid_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeMessage(710, srcStatus_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeUInt64(711, srcStatusIdDb_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeUInt64(712, srcStatusMidDb_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeUInt32(731, ip_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeUInt64(732, uidDb_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeUInt32(737, vflag_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeUInt64(738, oldId_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        output.writeBytes(739, getCustomSourceBytes());
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        output.writeMessage(740, srcComment_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        output.writeUInt32(741, objectType_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 means not yet computed; otherwise the byte count from the last getSerializedSize call.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Adds up tag and value sizes of each present field, plus unknown fields. For example, id = 1
     * alone gives 3 bytes: tag 5608 needs 2 varint bytes, since 5608 lies between 128 and 16383,
     * and the value 1 needs one byte.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(701, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(702, getTypeBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(703, createdAt_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(706, postSource_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(707, author_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(709, mid_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(710, srcStatus_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(711, srcStatusIdDb_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(712, srcStatusMidDb_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(731, ip_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(732, uidDb_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(737, vflag_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(738, oldId_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(739, getCustomSourceBytes());
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(740, srcComment_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(741, objectType_);
      }
      // Unknown fields count toward the total because writeTo writes them too; leaving them out
      // would make the memoized size smaller than the bytes written.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Java serialization of this object is handled by whatever replacement object the superclass
     * supplies.
     */
    @java.lang.Override
    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Each parseFrom overload passes straight to PARSER, so all of them apply the same
     * required-field check and throw InvalidProtocolBufferException on malformed input or a
     * missing id.
     */
    public static Attitude parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Attitude parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Attitude parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Attitude parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Attitude parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Attitude parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then that many bytes as one message; at a clean end of the
     * stream the library returns null instead of throwing.
     */
    public static Attitude parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Attitude parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static Attitude parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Attitude parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * newBuilder(prototype) starts from an empty builder and merges the prototype in, so only
     * fields present in the prototype are set; toBuilder uses that path for this instance.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(AttitudeWrap.Attitude prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Used when this message is edited as a nested field of another builder; the parent lets
     * changes here mark the enclosing builder as changed.
     */
    @Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code weibo.Attitude}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements AttitudeWrap.AttitudeOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        // Same descriptor as the message's static getDescriptor, exposed on the Builder for
        // reflection.
        return AttitudeWrap.internal_static_weibo_Attitude_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return AttitudeWrap.internal_static_weibo_Attitude_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                AttitudeWrap.Attitude.class, AttitudeWrap.Attitude.Builder.class);
      }

      // Construct using cn.galvevio.api.data.protobuf.AttitudeWrap.Attitude.newBuilder()
      private Builder() {
        // Field builders for the four nested-message fields are normally created only on demand;
        // this may create them up front.
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // alwaysUseFieldBuilders is a library-wide switch; when set, all four nested field
        // builders are created immediately instead of on first use.
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getPostSourceFieldBuilder();
          getAuthorFieldBuilder();
          getSrcStatusFieldBuilder();
          getSrcCommentFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets each field and its bit. For a nested field with a live field builder, that builder
       * is cleared in place, because the plain field reference is null while the field builder
       * owns the value.
       */
      public Builder clear() {
        super.clear();
        id_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        type_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        createdAt_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        if (postSourceBuilder_ == null) {
          postSource_ = PostSourceWrap.PostSource.getDefaultInstance();
        } else {
          postSourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        if (authorBuilder_ == null) {
          author_ = SinaUserWrap.SinaUser.getDefaultInstance();
        } else {
          authorBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        mid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000020);
        if (srcStatusBuilder_ == null) {
          srcStatus_ = StatusWrap.Status.getDefaultInstance();
        } else {
          srcStatusBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        srcStatusIdDb_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000080);
        srcStatusMidDb_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000100);
        ip_ = 0;
        bitField0_ = (bitField0_ & ~0x00000200);
        uidDb_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000400);
        vflag_ = 0;
        bitField0_ = (bitField0_ & ~0x00000800);
        oldId_ = 0L;
        bitField0_ = (bitField0_ & ~0x00001000);
        customSource_ = "";
        bitField0_ = (bitField0_ & ~0x00002000);
        if (srcCommentBuilder_ == null) {
          srcComment_ = CommentWrap.Comment.getDefaultInstance();
        } else {
          srcCommentBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00004000);
        objectType_ = 0;
        bitField0_ = (bitField0_ & ~0x00008000);
        return this;
      }

      /**
       * Copies through buildPartial, so a clone is produced even when id is missing; nested
       * messages in the clone are the built immutable instances.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return AttitudeWrap.internal_static_weibo_Attitude_descriptor;
      }

      public AttitudeWrap.Attitude getDefaultInstanceForType() {
        return AttitudeWrap.Attitude.getDefaultInstance();
      }

      /**
       * Throws UninitializedMessageException when id is absent or a present author, src_status or
       * src_comment is itself uninitialized; buildPartial skips this check.
       */
      public AttitudeWrap.Attitude build() {
        AttitudeWrap.Attitude result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Values are copied for every field whether or not its bit is set, and only the set bits are
       * carried into the result; the has methods of the result, not the copied values, decide what
       * gets written.
       */
      public AttitudeWrap.Attitude buildPartial() {
        AttitudeWrap.Attitude result = new AttitudeWrap.Attitude(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.id_ = id_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.type_ = type_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.createdAt_ = createdAt_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        // When a field builder exists, postSource_ is null and the value is built from the field
        // builder instead.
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
        result.ip_ = ip_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.uidDb_ = uidDb_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.vflag_ = vflag_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.oldId_ = oldId_;
        if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
          to_bitField0_ |= 0x00002000;
        }
        result.customSource_ = customSource_;
        if (((from_bitField0_ & 0x00004000) == 0x00004000)) {
          to_bitField0_ |= 0x00004000;
        }
        if (srcCommentBuilder_ == null) {
          result.srcComment_ = srcComment_;
        } else {
          result.srcComment_ = srcCommentBuilder_.build();
        }
        if (((from_bitField0_ & 0x00008000) == 0x00008000)) {
          to_bitField0_ |= 0x00008000;
        }
        result.objectType_ = objectType_;
        // The result's bits are assembled from scratch, so bits outside the sixteen field bits are
        // never carried over.
        result.bitField0_ = to_bitField0_;
        // Lets the library record that this builder's state has been built, which affects how
        // later changes are reported to a parent builder.
        onBuilt();
        return result;
      }

      /**
       * A message of this exact type takes the typed field-by-field merge below; any other message
       * is merged reflectively by the superclass through the descriptor.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof AttitudeWrap.Attitude) {
          return mergeFrom((AttitudeWrap.Attitude)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Only fields present in other change this builder. Scalars and strings overwrite; for
       * example, merging other with id 9 and no mid into a builder holding id 5 and mid 3 gives id
       * 9 and mid 3. Nested messages merge recursively, and unknown fields are combined.
       */
      public Builder mergeFrom(AttitudeWrap.Attitude other) {
        if (other == AttitudeWrap.Attitude.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasType()) {
          // Copies other.type_ as stored, String or ByteString, avoiding a decode; setType cannot
          // be used here because it takes only a String.
          bitField0_ |= 0x00000002;
          type_ = other.type_;
          onChanged();
        }
        if (other.hasCreatedAt()) {
          setCreatedAt(other.getCreatedAt());
        }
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
        if (other.hasIp()) {
          setIp(other.getIp());
        }
        if (other.hasUidDb()) {
          setUidDb(other.getUidDb());
        }
        if (other.hasVflag()) {
          setVflag(other.getVflag());
        }
        if (other.hasOldId()) {
          setOldId(other.getOldId());
        }
        if (other.hasCustomSource()) {
          bitField0_ |= 0x00002000;
          customSource_ = other.customSource_;
          onChanged();
        }
        if (other.hasSrcComment()) {
          mergeSrcComment(other.getSrcComment());
        }
        if (other.hasObjectType()) {
          setObjectType(other.getObjectType());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same checks as the message's isInitialized but recomputed each time, since a builder keeps
       * changing.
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
        if (hasSrcComment()) {
          if (!getSrcComment().isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * If parsing fails, the partly read message is merged into this builder before the exception
       * propagates, so fields read before the error stay set.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        AttitudeWrap.Attitude parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (AttitudeWrap.Attitude) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Separate from the message's presence bits but using the same layout; buildPartial copies
       * from this to the result.
       */
      private int bitField0_;

      // required uint64 id = 701;
      private long id_ ;
      /**
       * <code>required uint64 id = 701;</code>
       */
      public boolean hasId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required uint64 id = 701;</code>
       */
      public long getId() {
        return id_;
      }
      /**
       * <code>required uint64 id = 701;</code>
       */
      public Builder setId(long value) {
        // onChanged notifies a parent builder, if one exists, that this builder was modified.
        bitField0_ |= 0x00000001;
        id_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required uint64 id = 701;</code>
       */
      public Builder clearId() {
        // Clears the bit as well as the value, so a later build fails its required-field check
        // until id is set again.
        bitField0_ = (bitField0_ & ~0x00000001);
        id_ = 0L;
        onChanged();
        return this;
      }

      // optional string type = 702;
      private Object type_ = "";
      /**
       * <code>optional string type = 702;</code>
       */
      public boolean hasType() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional string type = 702;</code>
       */
      public String getType() {
        // Unlike the message's getType, this caches the decoded String without checking that the
        // bytes were valid UTF-8, so the original bytes are replaced by the decoded text.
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
       * <code>optional string type = 702;</code>
       */
      public com.google.protobuf.ByteString
          getTypeBytes() {
        Object ref = type_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          type_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string type = 702;</code>
       */
      public Builder setType(
          String value) {
        // Null is rejected; use clearType to remove the value.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        type_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string type = 702;</code>
       */
      public Builder clearType() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // The default instance's type is the empty string set by initFields.
        type_ = getDefaultInstance().getType();
        onChanged();
        return this;
      }
      /**
       * <code>optional string type = 702;</code>
       */
      public Builder setTypeBytes(
          com.google.protobuf.ByteString value) {
        // The bytes are stored as given, with no UTF-8 check, and are decoded only if getType is
        // called later.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        type_ = value;
        onChanged();
        return this;
      }

      // optional uint64 created_at = 703;
      private long createdAt_ ;
      /**
       * <code>optional uint64 created_at = 703;</code>
       *
       * <pre>
       * long类型的日期，创建时间
       * </pre>
       */
      public boolean hasCreatedAt() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional uint64 created_at = 703;</code>
       *
       * <pre>
       * long类型的日期，创建时间
       * </pre>
       */
      public long getCreatedAt() {
        return createdAt_;
      }
      /**
       * <code>optional uint64 created_at = 703;</code>
       *
       * <pre>
       * long类型的日期，创建时间
       * </pre>
       */
      public Builder setCreatedAt(long value) {
        bitField0_ |= 0x00000004;
        createdAt_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 created_at = 703;</code>
       *
       * <pre>
       * long类型的日期，创建时间
       * </pre>
       */
      public Builder clearCreatedAt() {
        bitField0_ = (bitField0_ & ~0x00000004);
        createdAt_ = 0L;
        onChanged();
        return this;
      }

      // optional .weibo.PostSource post_source = 706;
      private PostSourceWrap.PostSource postSource_ = PostSourceWrap.PostSource.getDefaultInstance();
      /**
       * Created only on demand; once it exists postSource_ is set to null and every read, write
       * and merge of this field goes through it.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          PostSourceWrap.PostSource, PostSourceWrap.PostSource.Builder, PostSourceWrap.PostSourceOrBuilder> postSourceBuilder_;
      /**
       * <code>optional .weibo.PostSource post_source = 706;</code>
       *
       * <pre>
       * 发布信息标记
       * </pre>
       */
      public boolean hasPostSource() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional .weibo.PostSource post_source = 706;</code>
       *
       * <pre>
       * 发布信息标记
       * </pre>
       */
      public PostSourceWrap.PostSource getPostSource() {
        // Reads from whichever holder owns the value right now: the plain field, or the field
        // builder once one exists.
        if (postSourceBuilder_ == null) {
          return postSource_;
        } else {
          return postSourceBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.PostSource post_source = 706;</code>
       *
       * <pre>
       * 发布信息标记
       * </pre>
       */
      public Builder setPostSource(PostSourceWrap.PostSource value) {
        // Replaces the whole nested value and sets the bit; null is rejected directly here, or by
        // the field builder when one exists.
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
       * <code>optional .weibo.PostSource post_source = 706;</code>
       *
       * <pre>
       * 发布信息标记
       * </pre>
       */
      public Builder setPostSource(
          PostSourceWrap.PostSource.Builder builderForValue) {
        if (postSourceBuilder_ == null) {
          // Calls build on the given builder, so an uninitialized nested builder throws here
          // instead of being stored.
          postSource_ = builderForValue.build();
          onChanged();
        } else {
          postSourceBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * <code>optional .weibo.PostSource post_source = 706;</code>
       *
       * <pre>
       * 发布信息标记
       * </pre>
       */
      public Builder mergePostSource(PostSourceWrap.PostSource value) {
        // When the field is present and not the default instance, value is merged into a copy of
        // the current one, keeping fields that value lacks; otherwise value is stored as is.
        // Either way the field becomes present.
        if (postSourceBuilder_ == null) {
          if (((bitField0_ & 0x00000008) == 0x00000008) &&
              postSource_ != PostSourceWrap.PostSource.getDefaultInstance()) {
            postSource_ =
              PostSourceWrap.PostSource.newBuilder(postSource_).mergeFrom(value).buildPartial();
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
       * <code>optional .weibo.PostSource post_source = 706;</code>
       *
       * <pre>
       * 发布信息标记
       * </pre>
       */
      public Builder clearPostSource() {
        // Resets to the default instance, or clears the field builder in place when one exists,
        // then drops the bit.
        if (postSourceBuilder_ == null) {
          postSource_ = PostSourceWrap.PostSource.getDefaultInstance();
          onChanged();
        } else {
          postSourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      /**
       * <code>optional .weibo.PostSource post_source = 706;</code>
       *
       * <pre>
       * 发布信息标记
       * </pre>
       */
      public PostSourceWrap.PostSource.Builder getPostSourceBuilder() {
        // Marks the field present before the caller edits anything, so even an untouched returned
        // builder makes hasPostSource true and the field is written.
        bitField0_ |= 0x00000008;
        onChanged();
        return getPostSourceFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.PostSource post_source = 706;</code>
       *
       * <pre>
       * 发布信息标记
       * </pre>
       */
      public PostSourceWrap.PostSourceOrBuilder getPostSourceOrBuilder() {
        // Returns the live builder view when one exists, so reads see edits not yet built.
        if (postSourceBuilder_ != null) {
          return postSourceBuilder_.getMessageOrBuilder();
        } else {
          return postSource_;
        }
      }
      /**
       * <code>optional .weibo.PostSource post_source = 706;</code>
       *
       * <pre>
       * 发布信息标记
       * </pre>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          PostSourceWrap.PostSource, PostSourceWrap.PostSource.Builder, PostSourceWrap.PostSourceOrBuilder> 
          getPostSourceFieldBuilder() {
        // Hands the current value, the parent link and the clean flag to a new field builder, then
        // nulls postSource_ so only one holder owns the value from then on.
        if (postSourceBuilder_ == null) {
          postSourceBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              PostSourceWrap.PostSource, PostSourceWrap.PostSource.Builder, PostSourceWrap.PostSourceOrBuilder>(
                  postSource_,
                  getParentForChildren(),
                  isClean());
          postSource_ = null;
        }
        return postSourceBuilder_;
      }

      // optional .weibo.SinaUser author = 707;
      private SinaUserWrap.SinaUser author_ = SinaUserWrap.SinaUser.getDefaultInstance();
      /**
       * Lazily created like postSourceBuilder_; while it exists author_ is null.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          SinaUserWrap.SinaUser, SinaUserWrap.SinaUser.Builder, SinaUserWrap.SinaUserOrBuilder> authorBuilder_;
      /**
       * <code>optional .weibo.SinaUser author = 707;</code>
       */
      public boolean hasAuthor() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional .weibo.SinaUser author = 707;</code>
       */
      public SinaUserWrap.SinaUser getAuthor() {
        if (authorBuilder_ == null) {
          return author_;
        } else {
          return authorBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.SinaUser author = 707;</code>
       */
      public Builder setAuthor(SinaUserWrap.SinaUser value) {
        // Same replace-and-mark-present logic as setPostSource.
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
       * <code>optional .weibo.SinaUser author = 707;</code>
       */
      public Builder setAuthor(
          SinaUserWrap.SinaUser.Builder builderForValue) {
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
       * <code>optional .weibo.SinaUser author = 707;</code>
       */
      public Builder mergeAuthor(SinaUserWrap.SinaUser value) {
        // Same rule as mergePostSource: merge into a present non-default value, otherwise replace.
        if (authorBuilder_ == null) {
          if (((bitField0_ & 0x00000010) == 0x00000010) &&
              author_ != SinaUserWrap.SinaUser.getDefaultInstance()) {
            author_ =
              SinaUserWrap.SinaUser.newBuilder(author_).mergeFrom(value).buildPartial();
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
       * <code>optional .weibo.SinaUser author = 707;</code>
       */
      public Builder clearAuthor() {
        if (authorBuilder_ == null) {
          author_ = SinaUserWrap.SinaUser.getDefaultInstance();
          onChanged();
        } else {
          authorBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser author = 707;</code>
       */
      public SinaUserWrap.SinaUser.Builder getAuthorBuilder() {
        // Marks author present before returning the nested builder, as getPostSourceBuilder does
        // for its field.
        bitField0_ |= 0x00000010;
        onChanged();
        return getAuthorFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.SinaUser author = 707;</code>
       */
      public SinaUserWrap.SinaUserOrBuilder getAuthorOrBuilder() {
        if (authorBuilder_ != null) {
          return authorBuilder_.getMessageOrBuilder();
        } else {
          return author_;
        }
      }
      /**
       * <code>optional .weibo.SinaUser author = 707;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          SinaUserWrap.SinaUser, SinaUserWrap.SinaUser.Builder, SinaUserWrap.SinaUserOrBuilder> 
          getAuthorFieldBuilder() {
        // Same ownership transfer as getPostSourceFieldBuilder: after this call author_ is null
        // and the field builder holds the value.
        if (authorBuilder_ == null) {
          authorBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              SinaUserWrap.SinaUser, SinaUserWrap.SinaUser.Builder, SinaUserWrap.SinaUserOrBuilder>(
                  author_,
                  getParentForChildren(),
                  isClean());
          author_ = null;
        }
        return authorBuilder_;
      }

      // optional uint64 mid = 709;
      private long mid_ ;
      /**
       * <code>optional uint64 mid = 709;</code>
       */
      public boolean hasMid() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional uint64 mid = 709;</code>
       */
      public long getMid() {
        return mid_;
      }
      /**
       * <code>optional uint64 mid = 709;</code>
       */
      public Builder setMid(long value) {
        bitField0_ |= 0x00000020;
        mid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 mid = 709;</code>
       */
      public Builder clearMid() {
        bitField0_ = (bitField0_ & ~0x00000020);
        mid_ = 0L;
        onChanged();
        return this;
      }

      // optional .weibo.Status src_status = 710;
      private StatusWrap.Status srcStatus_ = StatusWrap.Status.getDefaultInstance();
      /**
       * Lazily created; while it exists srcStatus_ is null and all access goes through it.
       */
      private com.google.protobuf.SingleFieldBuilder<
          StatusWrap.Status, StatusWrap.Status.Builder, StatusWrap.StatusOrBuilder> srcStatusBuilder_;
      /**
       * <code>optional .weibo.Status src_status = 710;</code>
       *
       * <pre>
       * 源微博
       * </pre>
       */
      public boolean hasSrcStatus() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * <code>optional .weibo.Status src_status = 710;</code>
       *
       * <pre>
       * 源微博
       * </pre>
       */
      public StatusWrap.Status getSrcStatus() {
        if (srcStatusBuilder_ == null) {
          return srcStatus_;
        } else {
          return srcStatusBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.Status src_status = 710;</code>
       *
       * <pre>
       * 源微博
       * </pre>
       */
      public Builder setSrcStatus(StatusWrap.Status value) {
        // Same replace-and-mark-present logic as setPostSource.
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
       * <code>optional .weibo.Status src_status = 710;</code>
       *
       * <pre>
       * 源微博
       * </pre>
       */
      public Builder setSrcStatus(
          StatusWrap.Status.Builder builderForValue) {
        if (srcStatusBuilder_ == null) {
          // Calls build on the given builder, so an uninitialized nested status throws here.
          srcStatus_ = builderForValue.build();
          onChanged();
        } else {
          srcStatusBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      /**
       * <code>optional .weibo.Status src_status = 710;</code>
       *
       * <pre>
       * 源微博
       * </pre>
       */
      public Builder mergeSrcStatus(StatusWrap.Status value) {
        // Merges into the existing value only when it is present and not the default instance;
        // otherwise value is stored as is.
        if (srcStatusBuilder_ == null) {
          if (((bitField0_ & 0x00000040) == 0x00000040) &&
              srcStatus_ != StatusWrap.Status.getDefaultInstance()) {
            srcStatus_ =
              StatusWrap.Status.newBuilder(srcStatus_).mergeFrom(value).buildPartial();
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
       * <code>optional .weibo.Status src_status = 710;</code>
       *
       * <pre>
       * 源微博
       * </pre>
       */
      public Builder clearSrcStatus() {
        if (srcStatusBuilder_ == null) {
          srcStatus_ = StatusWrap.Status.getDefaultInstance();
          onChanged();
        } else {
          srcStatusBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        return this;
      }
      /**
       * <code>optional .weibo.Status src_status = 710;</code>
       *
       * <pre>
       * 源微博
       * </pre>
       */
      public StatusWrap.Status.Builder getSrcStatusBuilder() {
        // Marks src_status present before returning the nested builder, so the field is written
        // even if the builder is never changed.
        bitField0_ |= 0x00000040;
        onChanged();
        return getSrcStatusFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.Status src_status = 710;</code>
       *
       * <pre>
       * 源微博
       * </pre>
       */
      public StatusWrap.StatusOrBuilder getSrcStatusOrBuilder() {
        if (srcStatusBuilder_ != null) {
          return srcStatusBuilder_.getMessageOrBuilder();
        } else {
          return srcStatus_;
        }
      }
      /**
       * <code>optional .weibo.Status src_status = 710;</code>
       *
       * <pre>
       * 源微博
       * </pre>
       */
      private com.google.protobuf.SingleFieldBuilder<
          StatusWrap.Status, StatusWrap.Status.Builder, StatusWrap.StatusOrBuilder> 
          getSrcStatusFieldBuilder() {
        // Transfers the current value to a new field builder and nulls srcStatus_, leaving the
        // field builder as the single owner.
        if (srcStatusBuilder_ == null) {
          srcStatusBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              StatusWrap.Status, StatusWrap.Status.Builder, StatusWrap.StatusOrBuilder>(
                  srcStatus_,
                  getParentForChildren(),
                  isClean());
          srcStatus_ = null;
        }
        return srcStatusBuilder_;
      }

      // optional uint64 src_status_id_db = 711;
      private long srcStatusIdDb_ ;
      /**
       * <code>optional uint64 src_status_id_db = 711;</code>
       */
      public boolean hasSrcStatusIdDb() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      /**
       * <code>optional uint64 src_status_id_db = 711;</code>
       */
      public long getSrcStatusIdDb() {
        return srcStatusIdDb_;
      }
      /**
       * <code>optional uint64 src_status_id_db = 711;</code>
       */
      public Builder setSrcStatusIdDb(long value) {
        bitField0_ |= 0x00000080;
        srcStatusIdDb_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 src_status_id_db = 711;</code>
       */
      public Builder clearSrcStatusIdDb() {
        bitField0_ = (bitField0_ & ~0x00000080);
        srcStatusIdDb_ = 0L;
        onChanged();
        return this;
      }

      // optional uint64 src_status_mid_db = 712;
      private long srcStatusMidDb_ ;
      /**
       * <code>optional uint64 src_status_mid_db = 712;</code>
       */
      public boolean hasSrcStatusMidDb() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      /**
       * <code>optional uint64 src_status_mid_db = 712;</code>
       */
      public long getSrcStatusMidDb() {
        return srcStatusMidDb_;
      }
      /**
       * <code>optional uint64 src_status_mid_db = 712;</code>
       */
      public Builder setSrcStatusMidDb(long value) {
        bitField0_ |= 0x00000100;
        srcStatusMidDb_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 src_status_mid_db = 712;</code>
       */
      public Builder clearSrcStatusMidDb() {
        bitField0_ = (bitField0_ & ~0x00000100);
        srcStatusMidDb_ = 0L;
        onChanged();
        return this;
      }

      // optional uint32 ip = 731;
      private int ip_ ;
      /**
       * <code>optional uint32 ip = 731;</code>
       */
      public boolean hasIp() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      /**
       * <code>optional uint32 ip = 731;</code>
       */
      public int getIp() {
        return ip_;
      }
      /**
       * <code>optional uint32 ip = 731;</code>
       */
      public Builder setIp(int value) {
        // uint32 is held in a Java int, so a value such as 4294967295 is passed as -1; the wire
        // format still carries the unsigned 32-bit value.
        bitField0_ |= 0x00000200;
        ip_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 ip = 731;</code>
       */
      public Builder clearIp() {
        bitField0_ = (bitField0_ & ~0x00000200);
        ip_ = 0;
        onChanged();
        return this;
      }

      // optional uint64 uid_db = 732;
      private long uidDb_ ;
      /**
       * <code>optional uint64 uid_db = 732;</code>
       */
      public boolean hasUidDb() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      /**
       * <code>optional uint64 uid_db = 732;</code>
       */
      public long getUidDb() {
        return uidDb_;
      }
      /**
       * <code>optional uint64 uid_db = 732;</code>
       */
      public Builder setUidDb(long value) {
        bitField0_ |= 0x00000400;
        uidDb_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 uid_db = 732;</code>
       */
      public Builder clearUidDb() {
        bitField0_ = (bitField0_ & ~0x00000400);
        uidDb_ = 0L;
        onChanged();
        return this;
      }

      // optional uint32 vflag = 737;
      private int vflag_ ;
      /**
       * <code>optional uint32 vflag = 737;</code>
       */
      public boolean hasVflag() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      /**
       * <code>optional uint32 vflag = 737;</code>
       */
      public int getVflag() {
        return vflag_;
      }
      /**
       * <code>optional uint32 vflag = 737;</code>
       */
      public Builder setVflag(int value) {
        bitField0_ |= 0x00000800;
        vflag_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 vflag = 737;</code>
       */
      public Builder clearVflag() {
        bitField0_ = (bitField0_ & ~0x00000800);
        vflag_ = 0;
        onChanged();
        return this;
      }

      // optional uint64 old_id = 738;
      private long oldId_ ;
      /**
       * <code>optional uint64 old_id = 738;</code>
       */
      public boolean hasOldId() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      /**
       * <code>optional uint64 old_id = 738;</code>
       */
      public long getOldId() {
        return oldId_;
      }
      /**
       * <code>optional uint64 old_id = 738;</code>
       */
      public Builder setOldId(long value) {
        bitField0_ |= 0x00001000;
        oldId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 old_id = 738;</code>
       */
      public Builder clearOldId() {
        bitField0_ = (bitField0_ & ~0x00001000);
        oldId_ = 0L;
        onChanged();
        return this;
      }

      // optional string custom_source = 739;
      private Object customSource_ = "";
      /**
       * <code>optional string custom_source = 739;</code>
       *
       * <pre>
       * 自定义来源
       * </pre>
       */
      public boolean hasCustomSource() {
        return ((bitField0_ & 0x00002000) == 0x00002000);
      }
      /**
       * <code>optional string custom_source = 739;</code>
       *
       * <pre>
       * 自定义来源
       * </pre>
       */
      public String getCustomSource() {
        // Decodes and caches the String without a UTF-8 validity check, the same as the Builder's
        // getType.
        Object ref = customSource_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          customSource_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string custom_source = 739;</code>
       *
       * <pre>
       * 自定义来源
       * </pre>
       */
      public com.google.protobuf.ByteString
          getCustomSourceBytes() {
        Object ref = customSource_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          customSource_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string custom_source = 739;</code>
       *
       * <pre>
       * 自定义来源
       * </pre>
       */
      public Builder setCustomSource(
          String value) {
        // Null is rejected; clearCustomSource removes the value instead.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00002000;
        customSource_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string custom_source = 739;</code>
       *
       * <pre>
       * 自定义来源
       * </pre>
       */
      public Builder clearCustomSource() {
        bitField0_ = (bitField0_ & ~0x00002000);
        // Resets to the default instance's empty string and drops the bit.
        customSource_ = getDefaultInstance().getCustomSource();
        onChanged();
        return this;
      }
      /**
       * <code>optional string custom_source = 739;</code>
       *
       * <pre>
       * 自定义来源
       * </pre>
       */
      public Builder setCustomSourceBytes(
          com.google.protobuf.ByteString value) {
        // Stores the bytes unchecked; decoding happens only if getCustomSource is called later.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00002000;
        customSource_ = value;
        onChanged();
        return this;
      }

      // optional .weibo.Comment src_comment = 740;
      private CommentWrap.Comment srcComment_ = CommentWrap.Comment.getDefaultInstance();
      /**
       * Lazily created; while it exists srcComment_ is null and all access goes through it.
       */
      private com.google.protobuf.SingleFieldBuilder<
          CommentWrap.Comment, CommentWrap.Comment.Builder, CommentWrap.CommentOrBuilder> srcCommentBuilder_;
      /**
       * <code>optional .weibo.Comment src_comment = 740;</code>
       */
      public boolean hasSrcComment() {
        return ((bitField0_ & 0x00004000) == 0x00004000);
      }
      /**
       * <code>optional .weibo.Comment src_comment = 740;</code>
       */
      public CommentWrap.Comment getSrcComment() {
        if (srcCommentBuilder_ == null) {
          return srcComment_;
        } else {
          return srcCommentBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.Comment src_comment = 740;</code>
       */
      public Builder setSrcComment(CommentWrap.Comment value) {
        // Same replace-and-mark-present logic as setPostSource.
        if (srcCommentBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          srcComment_ = value;
          onChanged();
        } else {
          srcCommentBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00004000;
        return this;
      }
      /**
       * <code>optional .weibo.Comment src_comment = 740;</code>
       */
      public Builder setSrcComment(
          CommentWrap.Comment.Builder builderForValue) {
        if (srcCommentBuilder_ == null) {
          srcComment_ = builderForValue.build();
          onChanged();
        } else {
          srcCommentBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00004000;
        return this;
      }
      /**
       * <code>optional .weibo.Comment src_comment = 740;</code>
       */
      public Builder mergeSrcComment(CommentWrap.Comment value) {
        // Merges into the existing comment only when it is present and not the default instance;
        // otherwise value replaces it.
        if (srcCommentBuilder_ == null) {
          if (((bitField0_ & 0x00004000) == 0x00004000) &&
              srcComment_ != CommentWrap.Comment.getDefaultInstance()) {
            srcComment_ =
              CommentWrap.Comment.newBuilder(srcComment_).mergeFrom(value).buildPartial();
          } else {
            srcComment_ = value;
          }
          onChanged();
        } else {
          srcCommentBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00004000;
        return this;
      }
      /**
       * <code>optional .weibo.Comment src_comment = 740;</code>
       */
      public Builder clearSrcComment() {
        if (srcCommentBuilder_ == null) {
          srcComment_ = CommentWrap.Comment.getDefaultInstance();
          onChanged();
        } else {
          srcCommentBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00004000);
        return this;
      }
      /**
       * <code>optional .weibo.Comment src_comment = 740;</code>
       */
      public CommentWrap.Comment.Builder getSrcCommentBuilder() {
        // Marks src_comment present before returning the nested builder, so the field is written
        // even if never edited.
        bitField0_ |= 0x00004000;
        onChanged();
        return getSrcCommentFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.Comment src_comment = 740;</code>
       */
      public CommentWrap.CommentOrBuilder getSrcCommentOrBuilder() {
        if (srcCommentBuilder_ != null) {
          return srcCommentBuilder_.getMessageOrBuilder();
        } else {
          return srcComment_;
        }
      }
      /**
       * <code>optional .weibo.Comment src_comment = 740;</code>
       */
      private com.google.protobuf.SingleFieldBuilder<
          CommentWrap.Comment, CommentWrap.Comment.Builder, CommentWrap.CommentOrBuilder> 
          getSrcCommentFieldBuilder() {
        // Transfers the current value to a new field builder and nulls srcComment_, making the
        // field builder the single owner.
        if (srcCommentBuilder_ == null) {
          srcCommentBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              CommentWrap.Comment, CommentWrap.Comment.Builder, CommentWrap.CommentOrBuilder>(
                  srcComment_,
                  getParentForChildren(),
                  isClean());
          srcComment_ = null;
        }
        return srcCommentBuilder_;
      }

      // optional uint32 object_type = 741;
      private int objectType_ ;
      /**
       * <code>optional uint32 object_type = 741;</code>
       */
      public boolean hasObjectType() {
        return ((bitField0_ & 0x00008000) == 0x00008000);
      }
      /**
       * <code>optional uint32 object_type = 741;</code>
       */
      public int getObjectType() {
        return objectType_;
      }
      /**
       * <code>optional uint32 object_type = 741;</code>
       */
      public Builder setObjectType(int value) {
        // Plain setter; like ip, an unsigned value above 2147483647 is stored as a negative int.
        bitField0_ |= 0x00008000;
        objectType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 object_type = 741;</code>
       */
      public Builder clearObjectType() {
        // Clears the bit and resets the value to 0, so the field is no longer written.
        bitField0_ = (bitField0_ & ~0x00008000);
        objectType_ = 0;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:weibo.Attitude)
    }

    static {
      // Built with the non-parsing constructor and then given defaults by initFields; it has no
      // presence bits, so every has method on it returns false.
      defaultInstance = new Attitude(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:weibo.Attitude)
  }

  /**
   * Both are filled by the descriptor assigner in the static block below and stay null until that
   * block has run.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_weibo_Attitude_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_weibo_Attitude_fieldAccessorTable;

  /**
   * Returns the file-level descriptor, which also lists the message types declared in the same
   * schema file.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema descriptor, split into string literals and parsed by the library; it must
    // agree with the field numbers and types handled in the code above.
    String[] descriptorData = {
      "\n\016attitude.proto\022\005weibo\032\nuser.proto\032\014stat" +
      "us.proto\032\020postsource.proto\032\rcomment.prot" +
      "o\"\202\003\n\010Attitude\022\013\n\002id\030\275\005 \002(\004\022\r\n\004type\030\276\005 \001" +
      "(\t\022\023\n\ncreated_at\030\277\005 \001(\004\022\'\n\013post_source\030\302" +
      "\005 \001(\0132\021.weibo.PostSource\022 \n\006author\030\303\005 \001(" +
      "\0132\017.weibo.SinaUser\022\014\n\003mid\030\305\005 \001(\004\022\"\n\nsrc_s" +
      "tatus\030\306\005 \001(\0132\r.weibo.Status\022\031\n\020src_statu" +
      "s_id_db\030\307\005 \001(\004\022\032\n\021src_status_mid_db\030\310\005 \001" +
      "(\004\022\013\n\002ip\030\333\005 \001(\r\022\017\n\006uid_db\030\334\005 \001(\004\022\016\n\005vfla" +
      "g\030\341\005 \001(\r\022\017\n\006old_id\030\342\005 \001(\004\022\026\n\rcustom_sour" +
      "ce\030\343\005 \001(\t\022$\n\013src_comment\030\344\005 \001(\0132\016.weibo" +
      ".Comment\022\024\n\013object_type\030\345\005 \001(\rB)\n\031cn.s" +
      "ina.api.data.protobufB\014AttitudeWrap"
    };
    // Runs once the file descriptor is built: it stores the root, takes the first message type as
    // Attitude's descriptor, and builds the accessor table. The names are matched to descriptor
    // fields by position, so their order must follow the field order in the schema.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_weibo_Attitude_descriptor =
            getDescriptor().getMessageTypes().get(0);
          internal_static_weibo_Attitude_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_Attitude_descriptor,
              new String[] { "Id", "Type", "CreatedAt", "PostSource", "Author", "Mid", "SrcStatus", "SrcStatusIdDb", "SrcStatusMidDb", "Ip", "UidDb", "Vflag", "OldId", "CustomSource", "SrcComment", "ObjectType", });
          // Returns null because this schema defines no extensions that need registering.
          return null;
        }
      };
    // The four dependency descriptors are passed in so nested-type references resolve; calling
    // their getDescriptor methods forces those holder classes to initialize first.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          SinaUserWrap.getDescriptor(),
          StatusWrap.getDescriptor(),
          PostSourceWrap.getDescriptor(),
          CommentWrap.getDescriptor(),
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
