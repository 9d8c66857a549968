/*
 * Defines Status, an immutable protocol-buffer message with forty-three fields, and around it a
 * read-only view interface, a mutable Builder and the static descriptor data that describes it.
 * Bytes come in through PARSER, whose private constructor reads tags from a CodedInputStream and
 * fills fields and has-bits. Messages go out through writeTo, which first caches
 * getSerializedSize. Builders gather values through setters and merges, then buildPartial copies
 * them into a new Status and maps the builder's has-bits, which sit at other positions, onto the
 * message's two bit-field ints. A Status can nest another Status through rt, so parsing, checking
 * and merging all recurse.
 */
package cn.galvevio.api.data.protobuf;

/**
 * Holder class with a private constructor, so it is never instantiated. It groups the message
 * types and keeps the static file descriptor that Status.getDescriptor and the field accessor
 * table read from.
 */
public final class StatusWrap {
  private StatusWrap() {}
  /**
   * The body is empty because these messages declare no extensions, so calling it with any
   * registry leaves that registry unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Read-only contract shared by Status and Status.Builder, so code that only reads can take
   * either one. Each singular field has a hasX/getX pair: hasX tells whether a value was set or
   * parsed, and getX returns the stored value or the field's default when it was not. Each
   * repeated field has a list view, a count and an indexed getter, and string fields add a
   * ByteString form that returns the raw UTF-8 bytes.
   */
  public interface StatusOrBuilder extends
      com.google.protobuf.MessageOrBuilder {

    /**
     * <code>required uint64 id = 101;</code>
     */
    boolean hasId();
    /**
     * <code>required uint64 id = 101;</code>
     */
    long getId();

    /**
     * <code>optional string text = 102;</code>
     */
    boolean hasText();
    /**
     * <code>optional string text = 102;</code>
     */
    java.lang.String getText();
    /**
     * <code>optional string text = 102;</code>
     */
    com.google.protobuf.ByteString
        getTextBytes();

    /**
     * <code>optional uint64 created_at = 103;</code>
     */
    boolean hasCreatedAt();
    /**
     * <code>optional uint64 created_at = 103;</code>
     */
    long getCreatedAt();

    /**
     * <code>optional bool favorited = 108;</code>
     */
    boolean hasFavorited();
    /**
     * <code>optional bool favorited = 108;</code>
     */
    boolean getFavorited();

    /**
     * <code>optional uint64 mid = 109;</code>
     */
    boolean hasMid();
    /**
     * <code>optional uint64 mid = 109;</code>
     */
    long getMid();

    /**
     * <code>optional .weibo.PostSource post_source = 110;</code>
     */
    boolean hasPostSource();
    /**
     * <code>optional .weibo.PostSource post_source = 110;</code>
     */
    cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource getPostSource();
    /**
     * <code>optional .weibo.PostSource post_source = 110;</code>
     */
    cn.galvevio.api.data.protobuf.PostSourceWrap.PostSourceOrBuilder getPostSourceOrBuilder();

    /**
     * <code>optional .weibo.SinaUser author = 111;</code>
     */
    boolean hasAuthor();
    /**
     * <code>optional .weibo.SinaUser author = 111;</code>
     */
    cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser getAuthor();
    /**
     * <code>optional .weibo.SinaUser author = 111;</code>
     */
    cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder getAuthorOrBuilder();

    /**
     * <code>optional .weibo.Status rt = 120;</code>
     */
    boolean hasRt();
    /**
     * <code>optional .weibo.Status rt = 120;</code>
     */
    cn.galvevio.api.data.protobuf.StatusWrap.Status getRt();
    /**
     * <code>optional .weibo.Status rt = 120;</code>
     */
    cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder getRtOrBuilder();

    /**
     * <code>optional uint64 rt_id_db = 121;</code>
     */
    boolean hasRtIdDb();
    /**
     * <code>optional uint64 rt_id_db = 121;</code>
     */
    long getRtIdDb();

    /**
     * <code>optional uint64 rt_mid_db = 122;</code>
     */
    boolean hasRtMidDb();
    /**
     * <code>optional uint64 rt_mid_db = 122;</code>
     */
    long getRtMidDb();

    /**
     * <code>optional uint64 parent_rt_id_db = 123;</code>
     */
    boolean hasParentRtIdDb();
    /**
     * <code>optional uint64 parent_rt_id_db = 123;</code>
     */
    long getParentRtIdDb();

    /**
     * <code>repeated uint64 rt_chain_db = 124;</code>
     */
    java.util.List<java.lang.Long> getRtChainDbList();
    /**
     * <code>repeated uint64 rt_chain_db = 124;</code>
     */
    int getRtChainDbCount();
    /**
     * <code>repeated uint64 rt_chain_db = 124;</code>
     */
    long getRtChainDb(int index);

    /**
     * <code>repeated uint64 mention_uid = 126;</code>
     */
    java.util.List<java.lang.Long> getMentionUidList();
    /**
     * <code>repeated uint64 mention_uid = 126;</code>
     */
    int getMentionUidCount();
    /**
     * <code>repeated uint64 mention_uid = 126;</code>
     */
    long getMentionUid(int index);

    /**
     * <code>optional string pic_id = 131;</code>
     */
    boolean hasPicId();
    /**
     * <code>optional string pic_id = 131;</code>
     */
    java.lang.String getPicId();
    /**
     * <code>optional string pic_id = 131;</code>
     */
    com.google.protobuf.ByteString
        getPicIdBytes();

    /**
     * <code>optional string latitude = 141;</code>
     */
    boolean hasLatitude();
    /**
     * <code>optional string latitude = 141;</code>
     */
    java.lang.String getLatitude();
    /**
     * <code>optional string latitude = 141;</code>
     */
    com.google.protobuf.ByteString
        getLatitudeBytes();

    /**
     * <code>optional string longitude = 142;</code>
     */
    boolean hasLongitude();
    /**
     * <code>optional string longitude = 142;</code>
     */
    java.lang.String getLongitude();
    /**
     * <code>optional string longitude = 142;</code>
     */
    com.google.protobuf.ByteString
        getLongitudeBytes();

    /**
     * <code>optional string annotation = 146;</code>
     */
    boolean hasAnnotation();
    /**
     * <code>optional string annotation = 146;</code>
     */
    java.lang.String getAnnotation();
    /**
     * <code>optional string annotation = 146;</code>
     */
    com.google.protobuf.ByteString
        getAnnotationBytes();

    /**
     * <code>repeated uint64 tagIds = 145;</code>
     */
    java.util.List<java.lang.Long> getTagIdsList();
    /**
     * <code>repeated uint64 tagIds = 145;</code>
     */
    int getTagIdsCount();
    /**
     * <code>repeated uint64 tagIds = 145;</code>
     */
    long getTagIds(int index);

    /**
     * <code>optional uint32 ip = 151;</code>
     */
    boolean hasIp();
    /**
     * <code>optional uint32 ip = 151;</code>
     */
    int getIp();

    /**
     * <code>optional uint64 uid_db = 152;</code>
     */
    boolean hasUidDb();
    /**
     * <code>optional uint64 uid_db = 152;</code>
     */
    long getUidDb();

    /**
     * <code>optional uint64 feature = 153;</code>
     */
    boolean hasFeature();
    /**
     * <code>optional uint64 feature = 153;</code>
     */
    long getFeature();

    /**
     * <code>optional uint32 state = 155;</code>
     */
    boolean hasState();
    /**
     * <code>optional uint32 state = 155;</code>
     */
    int getState();

    /**
     * <code>optional .weibo.ApiState api_state = 156 [default = STATE_SHOW];</code>
     */
    boolean hasApiState();
    /**
     * <code>optional .weibo.ApiState api_state = 156 [default = STATE_SHOW];</code>
     */
    cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState getApiState();

    /**
     * <code>optional uint64 WeiboState = 157;</code>
     */
    boolean hasWeiboState();
    /**
     * <code>optional uint64 WeiboState = 157;</code>
     */
    long getWeiboState();

    /**
     * <code>optional int32 mflag = 158;</code>
     */
    boolean hasMflag();
    /**
     * <code>optional int32 mflag = 158;</code>
     */
    int getMflag();

    /**
     * <code>optional uint32 vflag = 159;</code>
     */
    boolean hasVflag();
    /**
     * <code>optional uint32 vflag = 159;</code>
     */
    int getVflag();

    /**
     * <code>optional uint32 fflag = 160;</code>
     */
    boolean hasFflag();
    /**
     * <code>optional uint32 fflag = 160;</code>
     */
    int getFflag();

    /**
     * <code>optional int64 group_id = 161;</code>
     */
    boolean hasGroupId();
    /**
     * <code>optional int64 group_id = 161;</code>
     */
    long getGroupId();

    /**
     * <code>optional uint64 expire_time = 162;</code>
     */
    boolean hasExpireTime();
    /**
     * <code>optional uint64 expire_time = 162;</code>
     */
    long getExpireTime();

    /**
     * <code>optional int64 sgid = 163;</code>
     */
    boolean hasSgid();
    /**
     * <code>optional int64 sgid = 163;</code>
     */
    long getSgid();

    /**
     * <code>repeated uint32 share_source = 164;</code>
     */
    java.util.List<java.lang.Integer> getShareSourceList();
    /**
     * <code>repeated uint32 share_source = 164;</code>
     */
    int getShareSourceCount();
    /**
     * <code>repeated uint32 share_source = 164;</code>
     */
    int getShareSource(int index);

    /**
     * <code>repeated uint64 share_id = 165;</code>
     */
    java.util.List<java.lang.Long> getShareIdList();
    /**
     * <code>repeated uint64 share_id = 165;</code>
     */
    int getShareIdCount();
    /**
     * <code>repeated uint64 share_id = 165;</code>
     */
    long getShareId(int index);

    /**
     * <code>optional uint64 fid = 166;</code>
     */
    boolean hasFid();
    /**
     * <code>optional uint64 fid = 166;</code>
     */
    long getFid();

    /**
     * <code>optional string custom_source = 167;</code>
     */
    boolean hasCustomSource();
    /**
     * <code>optional string custom_source = 167;</code>
     */
    java.lang.String getCustomSource();
    /**
     * <code>optional string custom_source = 167;</code>
     */
    com.google.protobuf.ByteString
        getCustomSourceBytes();

    /**
     * <code>repeated string adtags = 168;</code>
     */
    java.util.List<java.lang.String>
        getAdtagsList();
    /**
     * <code>repeated string adtags = 168;</code>
     */
    int getAdtagsCount();
    /**
     * <code>repeated string adtags = 168;</code>
     */
    java.lang.String getAdtags(int index);
    /**
     * <code>repeated string adtags = 168;</code>
     */
    com.google.protobuf.ByteString
        getAdtagsBytes(int index);

    /**
     * <code>repeated uint32 biz_ids = 169;</code>
     */
    java.util.List<java.lang.Integer> getBizIdsList();
    /**
     * <code>repeated uint32 biz_ids = 169;</code>
     */
    int getBizIdsCount();
    /**
     * <code>repeated uint32 biz_ids = 169;</code>
     */
    int getBizIds(int index);

    /**
     * <code>optional string object_type = 170;</code>
     */
    boolean hasObjectType();
    /**
     * <code>optional string object_type = 170;</code>
     */
    java.lang.String getObjectType();
    /**
     * <code>optional string object_type = 170;</code>
     */
    com.google.protobuf.ByteString
        getObjectTypeBytes();

    /**
     * <code>optional uint64 page_mark_level = 171;</code>
     */
    boolean hasPageMarkLevel();
    /**
     * <code>optional uint64 page_mark_level = 171;</code>
     */
    long getPageMarkLevel();

    /**
     * <code>repeated string object_ids = 172;</code>
     */
    java.util.List<java.lang.String>
        getObjectIdsList();
    /**
     * <code>repeated string object_ids = 172;</code>
     */
    int getObjectIdsCount();
    /**
     * <code>repeated string object_ids = 172;</code>
     */
    java.lang.String getObjectIds(int index);
    /**
     * <code>repeated string object_ids = 172;</code>
     */
    com.google.protobuf.ByteString
        getObjectIdsBytes(int index);

    /**
     * <code>optional string photoTag = 173;</code>
     */
    boolean hasPhotoTag();
    /**
     * <code>optional string photoTag = 173;</code>
     */
    java.lang.String getPhotoTag();
    /**
     * <code>optional string photoTag = 173;</code>
     */
    com.google.protobuf.ByteString
        getPhotoTagBytes();

    /**
     * <code>optional string ext_info = 174;</code>
     */
    boolean hasExtInfo();
    /**
     * <code>optional string ext_info = 174;</code>
     */
    java.lang.String getExtInfo();
    /**
     * <code>optional string ext_info = 174;</code>
     */
    com.google.protobuf.ByteString
        getExtInfoBytes();

    /**
     * <code>optional string status_type = 175;</code>
     */
    boolean hasStatusType();
    /**
     * <code>optional string status_type = 175;</code>
     */
    java.lang.String getStatusType();
    /**
     * <code>optional string status_type = 175;</code>
     */
    com.google.protobuf.ByteString
        getStatusTypeBytes();

    /**
     * <code>optional uint64 biz_feature = 176;</code>
     */
    boolean hasBizFeature();
    /**
     * <code>optional uint64 biz_feature = 176;</code>
     */
    long getBizFeature();
  }
  /**
   * Protobuf type {@code weibo.Status}
   */
  public static final class Status extends
      com.google.protobuf.GeneratedMessage implements
      StatusOrBuilder {
    // Use Status.newBuilder() to construct.
    private Status(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Called only from Builder.buildPartial. Here it takes just the builder's unknown fields;
      // buildPartial assigns every field value and both has-bit ints right after this constructor
      // returns.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used once, by the static block, to create the default instance. The flag is ignored, unknown
     * fields get the shared empty set, and the other fields stay at Java defaults until initFields
     * runs on the new object.
     */
    private Status(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty message returned by getDefaultInstance. It has no has-bits set, so every hasX
     * is false and every getter gives its default. Builder.mergeFrom compares against it by
     * reference to skip work.
     */
    private static final Status defaultInstance;
    public static Status getDefaultInstance() {
      return defaultInstance;
    }

    /**
     * Gives the same shared instance no matter which Status it is called on, so it can serve as a
     * typed prototype for reflective builder creation.
     */
    public Status getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Holds tags this class does not know, and ApiState numbers that have no constant, so writing
     * a parsed message out again puts them back after the known fields.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    private Status(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Sets every field to its default before any tag is read. Fields missing from the input then
      // read back as zero, an empty string, an empty list or a default sub-message, never as null.
      initFields();
      // Local flags for the eight repeated fields. A set bit means this parse has already swapped
      // the shared empty list for a new ArrayList, so later elements are appended to it. These
      // ints are separate from bitField0_ and bitField1_, so one bit value, such as 0x800, can
      // mean rtChainDb_ here and picId_ in the has-bits without any clash.
      int mutable_bitField0_ = 0;
      int mutable_bitField1_ = 0;
      // Unknown fields go into a local builder and are stored on the message only in the finally
      // block, so even a failed parse leaves a fully built set.
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // Each tag is the field number shifted left by three, ORed with the wire type. readTag
          // returns 0 at the end of input, and the first case turns that into the end of the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // parseUnknownField keeps the raw field in unknownFields and returns false only when
              // it meets an end-group tag, which also ends this message. The default branch comes
              // before the numbered cases in the source, but Java still matches every listed case
              // first.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Field 101 as a varint: 101 × 8 + 0 = 808. The has-bit is set before the read, so if
            // readUInt64 throws, the unfinished message attached to the exception already reports
            // hasId as true while id_ still holds its default of 0.
            case 808: {
              bitField0_ |= 0x00000001;
              id_ = input.readUInt64();
              break;
            }
            // Field 102 with wire type 2: 102 × 8 + 2 = 818. The raw ByteString is stored as it is
            // and is decoded to a String only when getText is first called, so invalid UTF-8 does
            // not make the parse fail.
            case 818: {
              bitField0_ |= 0x00000002;
              text_ = input.readBytes();
              break;
            }
            // Field 103 (824 = 103 × 8) is read as an unsigned 64-bit varint into a long, with
            // has-bit 0x4.
            case 824: {
              bitField0_ |= 0x00000004;
              createdAt_ = input.readUInt64();
              break;
            }
            // Field 108 read as a bool: 108 × 8 = 864. Fields 104 to 107 are not declared, so
            // their tags 832 to 856 have no case and land in unknownFields through the default
            // branch.
            case 864: {
              bitField0_ |= 0x00000008;
              favorited_ = input.readBool();
              break;
            }
            // Field 109 (872 = 109 × 8) takes has-bit 0x10. It is the last plain scalar before the
            // three sub-message fields.
            case 872: {
              bitField0_ |= 0x00000010;
              mid_ = input.readUInt64();
              break;
            }
            // Field 110, length-delimited: 110 × 8 + 2 = 882. If the field already appeared
            // earlier in the same input, the earlier value is turned into a builder and the new
            // one is merged into it. Repeated occurrences therefore combine field by field instead
            // of the last one replacing the first.
            case 882: {
              cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.Builder subBuilder = null;
              if (((bitField0_ & 0x00000020) == 0x00000020)) {
                subBuilder = postSource_.toBuilder();
              }
              postSource_ = input.readMessage(cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(postSource_);
                postSource_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000020;
              break;
            }
            // Same merge rule for field 111 (890 = 111 × 8 + 2). A second author occurrence is
            // merged into the first through a builder and buildPartial, which skips the nested
            // type's required-field check.
            case 890: {
              cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder subBuilder = null;
              if (((bitField0_ & 0x00000040) == 0x00000040)) {
                subBuilder = author_.toBuilder();
              }
              author_ = input.readMessage(cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(author_);
                author_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000040;
              break;
            }
            // Field 120 (962 = 120 × 8 + 2) holds another Status, so this constructor runs again
            // through PARSER for the nested value. The nested message is parsed partially, so a
            // missing id inside it is caught only later, by isInitialized.
            case 962: {
              cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder subBuilder = null;
              if (((bitField0_ & 0x00000080) == 0x00000080)) {
                subBuilder = rt_.toBuilder();
              }
              rt_ = input.readMessage(cn.galvevio.api.data.protobuf.StatusWrap.Status.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(rt_);
                rt_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000080;
              break;
            }
            // Plain varint fields 121 to 123 follow one pattern: tag = number × 8, here 968, 976
            // and 984. Each sets its own has-bit, from 0x100 up to 0x400.
            case 968: {
              bitField0_ |= 0x00000100;
              rtIdDb_ = input.readUInt64();
              break;
            }
            case 976: {
              bitField0_ |= 0x00000200;
              rtMidDb_ = input.readUInt64();
              break;
            }
            case 984: {
              bitField0_ |= 0x00000400;
              parentRtIdDb_ = input.readUInt64();
              break;
            }
            // Unpacked element of field 124 (992 = 124 × 8 + 0). The first element replaces the
            // shared empty list with a new ArrayList and marks it in mutable_bitField0_. Each
            // later element is appended, so the list keeps input order and keeps duplicates.
            case 992: {
              if (!((mutable_bitField0_ & 0x00000800) == 0x00000800)) {
                rtChainDb_ = new java.util.ArrayList<java.lang.Long>();
                mutable_bitField0_ |= 0x00000800;
              }
              rtChainDb_.add(input.readUInt64());
              break;
            }
            // Packed form of field 124 (994 = 124 × 8 + 2): a length prefix followed by varints
            // back to back. Both forms append to the same list, so input that mixes packed and
            // unpacked runs gives one combined list.
            case 994: {
              int length = input.readRawVarint32();
              // pushLimit confines reads to the packed payload, so getBytesUntilLimit reaches 0
              // exactly at its end. The returned old limit is restored by popLimit after the loop.
              // For a 3-byte payload holding 1, 2 and 3, the loop runs three times and appends [1,
              // 2, 3].
              int limit = input.pushLimit(length);
              // The list is allocated only when the packed payload is not empty, so a zero-length
              // packed field leaves the shared empty list in place and the mutable flag clear.
              if (!((mutable_bitField0_ & 0x00000800) == 0x00000800) && input.getBytesUntilLimit() > 0) {
                rtChainDb_ = new java.util.ArrayList<java.lang.Long>();
                mutable_bitField0_ |= 0x00000800;
              }
              while (input.getBytesUntilLimit() > 0) {
                rtChainDb_.add(input.readUInt64());
              }
              input.popLimit(limit);
              break;
            }
            // Field 126 uses tags 1008 and 1010 (126 × 8 + 0 and + 2). Field 125 is not declared,
            // so its tags fall to the default branch.
            case 1008: {
              if (!((mutable_bitField0_ & 0x00001000) == 0x00001000)) {
                mentionUid_ = new java.util.ArrayList<java.lang.Long>();
                mutable_bitField0_ |= 0x00001000;
              }
              mentionUid_.add(input.readUInt64());
              break;
            }
            case 1010: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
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
            // Field 131 (1050 = 131 × 8 + 2). Its has-bit 0x800 in bitField0_ has nothing to do
            // with the 0x800 bit used for rtChainDb_ in mutable_bitField0_, because repeated
            // fields get no has-bit in the message.
            case 1050: {
              bitField0_ |= 0x00000800;
              picId_ = input.readBytes();
              break;
            }
            // Latitude and longitude arrive as strings, fields 141 and 142 (tags 1130 and 1138).
            // No number parsing or range check happens here; the bytes are kept for lazy decoding.
            case 1130: {
              bitField0_ |= 0x00001000;
              latitude_ = input.readBytes();
              break;
            }
            case 1138: {
              bitField0_ |= 0x00002000;
              longitude_ = input.readBytes();
              break;
            }
            // Field 145 (1160) is handled before field 146 below because the cases follow tag
            // order, not the order in which the getters are declared, where annotation comes
            // first.
            case 1160: {
              if (!((mutable_bitField0_ & 0x00020000) == 0x00020000)) {
                tagIds_ = new java.util.ArrayList<java.lang.Long>();
                mutable_bitField0_ |= 0x00020000;
              }
              tagIds_.add(input.readUInt64());
              break;
            }
            case 1162: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              if (!((mutable_bitField0_ & 0x00020000) == 0x00020000) && input.getBytesUntilLimit() > 0) {
                tagIds_ = new java.util.ArrayList<java.lang.Long>();
                mutable_bitField0_ |= 0x00020000;
              }
              while (input.getBytesUntilLimit() > 0) {
                tagIds_.add(input.readUInt64());
              }
              input.popLimit(limit);
              break;
            }
            // Field 146 (1170 = 146 × 8 + 2) sets has-bit 0x4000, one step above longitude's
            // 0x2000, even though tagIds_ lies between them in tag order, because repeated fields
            // take no message has-bit.
            case 1170: {
              bitField0_ |= 0x00004000;
              annotation_ = input.readBytes();
              break;
            }
            // The uint32 field 151 (1208) is kept in a Java int, so values of 2^31 and above read
            // back negative from getIp. writeUInt32 writes the same 32 bits back, so the value
            // survives a round trip unchanged.
            case 1208: {
              bitField0_ |= 0x00008000;
              ip_ = input.readUInt32();
              break;
            }
            // Field 152 (1216 = 152 × 8) is an unsigned 64-bit varint with has-bit 0x10000. Field
            // 153 (1224) follows with 0x20000.
            case 1216: {
              bitField0_ |= 0x00010000;
              uidDb_ = input.readUInt64();
              break;
            }
            case 1224: {
              bitField0_ |= 0x00020000;
              feature_ = input.readUInt64();
              break;
            }
            // Field 155 (1240 = 155 × 8) with has-bit 0x40000. Field 154 is not declared, so tag
            // 1232 would go to the default branch.
            case 1240: {
              bitField0_ |= 0x00040000;
              state_ = input.readUInt32();
              break;
            }
            // Field 156 (1248) is an enum. ApiState.valueOf returns null for a number it does not
            // define; that raw number is then kept in unknownFields under 156 and the has-bit
            // stays clear, so hasApiState is false and getApiState returns STATE_SHOW.
            case 1248: {
              int rawValue = input.readEnum();
              cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState value = cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(156, rawValue);
              } else {
                bitField0_ |= 0x00080000;
                apiState_ = value;
              }
              break;
            }
            // Field 157 (1256) is a uint64 kept in a long. Values above Long.MAX_VALUE read back
            // negative but keep their bit pattern when written again.
            case 1256: {
              bitField0_ |= 0x00100000;
              weiboState_ = input.readUInt64();
              break;
            }
            // Field 158 (1264 = 158 × 8) is the only int32 here and is read with readInt32, so
            // negative values are allowed and kept. Flag fields 159 and 160 are unsigned.
            case 1264: {
              bitField0_ |= 0x00200000;
              mflag_ = input.readInt32();
              break;
            }
            // Fields 159 and 160 (1272 and 1280) are read as uint32 into ints, with has-bits
            // 0x400000 and 0x800000.
            case 1272: {
              bitField0_ |= 0x00400000;
              vflag_ = input.readUInt32();
              break;
            }
            case 1280: {
              bitField0_ |= 0x00800000;
              fflag_ = input.readUInt32();
              break;
            }
            // Fields 161 and 163 (tags 1288 and 1304) are signed int64, read with readInt64 rather
            // than the unsigned readers used for the other 64-bit numbers.
            case 1288: {
              bitField0_ |= 0x01000000;
              groupId_ = input.readInt64();
              break;
            }
            // Field 162 (1296) is an unsigned 64-bit value with has-bit 0x2000000.
            case 1296: {
              bitField0_ |= 0x02000000;
              expireTime_ = input.readUInt64();
              break;
            }
            case 1304: {
              bitField0_ |= 0x04000000;
              sgid_ = input.readInt64();
              break;
            }
            // Field 164 (1312) is an unsigned 32-bit repeated field stored as Integer and tracked
            // by mutable bit 0x40000000. Tag 1314 below is its packed form.
            case 1312: {
              if (!((mutable_bitField0_ & 0x40000000) == 0x40000000)) {
                shareSource_ = new java.util.ArrayList<java.lang.Integer>();
                mutable_bitField0_ |= 0x40000000;
              }
              shareSource_.add(input.readUInt32());
              break;
            }
            case 1314: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              if (!((mutable_bitField0_ & 0x40000000) == 0x40000000) && input.getBytesUntilLimit() > 0) {
                shareSource_ = new java.util.ArrayList<java.lang.Integer>();
                mutable_bitField0_ |= 0x40000000;
              }
              while (input.getBytesUntilLimit() > 0) {
                shareSource_.add(input.readUInt32());
              }
              input.popLimit(limit);
              break;
            }
            // Field 165 (1320) takes 0x80000000, the last bit of mutable_bitField0_, so the
            // repeated fields after it keep their mutability flags in mutable_bitField1_.
            case 1320: {
              if (!((mutable_bitField0_ & 0x80000000) == 0x80000000)) {
                shareId_ = new java.util.ArrayList<java.lang.Long>();
                mutable_bitField0_ |= 0x80000000;
              }
              shareId_.add(input.readUInt64());
              break;
            }
            case 1322: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              if (!((mutable_bitField0_ & 0x80000000) == 0x80000000) && input.getBytesUntilLimit() > 0) {
                shareId_ = new java.util.ArrayList<java.lang.Long>();
                mutable_bitField0_ |= 0x80000000;
              }
              while (input.getBytesUntilLimit() > 0) {
                shareId_.add(input.readUInt64());
              }
              input.popLimit(limit);
              break;
            }
            // Field 166 (1328 = 166 × 8) takes has-bit 0x08000000 in bitField0_.
            case 1328: {
              bitField0_ |= 0x08000000;
              fid_ = input.readUInt64();
              break;
            }
            // Field 167 (1338) takes has-bit 0x10000000; the 0x08000000 just before it belongs to
            // field 166 above.
            case 1338: {
              bitField0_ |= 0x10000000;
              customSource_ = input.readBytes();
              break;
            }
            // Field 168 (1346 = 168 × 8 + 2) is a repeated string, which has no packed form, so
            // each element arrives under its own tag. A LazyStringArrayList keeps the raw bytes
            // and turns each into a String only when it is read. Its mutable flag is bit 0x4 of
            // mutable_bitField1_.
            case 1346: {
              if (!((mutable_bitField1_ & 0x00000004) == 0x00000004)) {
                adtags_ = new com.google.protobuf.LazyStringArrayList();
                mutable_bitField1_ |= 0x00000004;
              }
              adtags_.add(input.readBytes());
              break;
            }
            // Field 169 (1352), with its packed form 1354 below, uses mutable bit 0x8 of
            // mutable_bitField1_ and stores unsigned 32-bit values as Integer.
            case 1352: {
              if (!((mutable_bitField1_ & 0x00000008) == 0x00000008)) {
                bizIds_ = new java.util.ArrayList<java.lang.Integer>();
                mutable_bitField1_ |= 0x00000008;
              }
              bizIds_.add(input.readUInt32());
              break;
            }
            case 1354: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              if (!((mutable_bitField1_ & 0x00000008) == 0x00000008) && input.getBytesUntilLimit() > 0) {
                bizIds_ = new java.util.ArrayList<java.lang.Integer>();
                mutable_bitField1_ |= 0x00000008;
              }
              while (input.getBytesUntilLimit() > 0) {
                bizIds_.add(input.readUInt32());
              }
              input.popLimit(limit);
              break;
            }
            // Field 170 (1362) sets 0x20000000 and field 171 (1368) below sets 0x40000000 in
            // bitField0_, which leaves only photoTag_ for the top bit.
            case 1362: {
              bitField0_ |= 0x20000000;
              objectType_ = input.readBytes();
              break;
            }
            case 1368: {
              bitField0_ |= 0x40000000;
              pageMarkLevel_ = input.readUInt64();
              break;
            }
            // Field 172 (1378) is the second repeated string list, flagged by mutable bit 0x40 of
            // mutable_bitField1_.
            case 1378: {
              if (!((mutable_bitField1_ & 0x00000040) == 0x00000040)) {
                objectIds_ = new com.google.protobuf.LazyStringArrayList();
                mutable_bitField1_ |= 0x00000040;
              }
              objectIds_.add(input.readBytes());
              break;
            }
            // Field 173 (1386) takes 0x80000000, the sign bit of bitField0_. The has-check
            // compares the masked value with the mask using ==, so the int being negative causes
            // no trouble.
            case 1386: {
              bitField0_ |= 0x80000000;
              photoTag_ = input.readBytes();
              break;
            }
            // From field 174 (1394) on, has-bits go into bitField1_, starting again at 0x1. Fields
            // 175 (1402) and 176 follow with 0x2 and 0x4.
            case 1394: {
              bitField1_ |= 0x00000001;
              extInfo_ = input.readBytes();
              break;
            }
            case 1402: {
              bitField1_ |= 0x00000002;
              statusType_ = input.readBytes();
              break;
            }
            // Field 176 (1408 = 176 × 8 + 0) is the highest number parsed; any larger tag goes to
            // the default branch.
            case 1408: {
              bitField1_ |= 0x00000004;
              bizFeature_ = input.readUInt64();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the partly filled message to the exception, so a caller such as
        // Builder.mergeFrom can still merge what was read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is wrapped as InvalidProtocolBufferException, keeping its message
        // and the unfinished message, so callers of this constructor deal with only one exception
        // type.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure. Each list this parse allocated is wrapped as
        // unmodifiable, so neither a complete nor a partial message exposes a mutable list. Lists
        // that were never allocated are still the shared immutable empties from initFields.
        if (((mutable_bitField0_ & 0x00000800) == 0x00000800)) {
          rtChainDb_ = java.util.Collections.unmodifiableList(rtChainDb_);
        }
        if (((mutable_bitField0_ & 0x00001000) == 0x00001000)) {
          mentionUid_ = java.util.Collections.unmodifiableList(mentionUid_);
        }
        if (((mutable_bitField0_ & 0x00020000) == 0x00020000)) {
          tagIds_ = java.util.Collections.unmodifiableList(tagIds_);
        }
        if (((mutable_bitField0_ & 0x40000000) == 0x40000000)) {
          shareSource_ = java.util.Collections.unmodifiableList(shareSource_);
        }
        if (((mutable_bitField0_ & 0x80000000) == 0x80000000)) {
          shareId_ = java.util.Collections.unmodifiableList(shareId_);
        }
        if (((mutable_bitField1_ & 0x00000004) == 0x00000004)) {
          adtags_ = new com.google.protobuf.UnmodifiableLazyStringList(adtags_);
        }
        if (((mutable_bitField1_ & 0x00000008) == 0x00000008)) {
          bizIds_ = java.util.Collections.unmodifiableList(bizIds_);
        }
        if (((mutable_bitField1_ & 0x00000040) == 0x00000040)) {
          objectIds_ = new com.google.protobuf.UnmodifiableLazyStringList(objectIds_);
        }
        // Freezes the collected unknown fields. makeExtensionsImmutable comes from the base class
        // and is called even though this type declares no extensions.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the Status message descriptor that the static assigner at the bottom of the outer
     * class stores; it is null until that static block has run.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return cn.galvevio.api.data.protobuf.StatusWrap.internal_static_weibo_Status_descriptor;
    }

    /**
     * Reflection through the base class goes through this table. ensureFieldAccessorsInitialized
     * binds the accessor methods once, on first use, by the camel-case names listed in the static
     * block.
     */
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return cn.galvevio.api.data.protobuf.StatusWrap.internal_static_weibo_Status_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              cn.galvevio.api.data.protobuf.StatusWrap.Status.class, cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder.class);
    }

    /**
     * Single entry point for all parsing. parsePartialFrom runs the streaming constructor and
     * skips the required-field check, which the library's parseFrom methods add on top. The field
     * is public and not final, so assigning it elsewhere would change what every parseFrom below
     * does.
     */
    public static com.google.protobuf.Parser<Status> PARSER =
        new com.google.protobuf.AbstractParser<Status>() {
      public Status parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new Status(input, extensionRegistry);
      }
    };

    @java.lang.Override
    public com.google.protobuf.Parser<Status> getParserForType() {
      return PARSER;
    }

    /**
     * Has-bits for the 35 singular fields. bitField0_ holds the first 32 in declaration order,
     * from id_ at 0x1 to photoTag_ at 0x80000000, and bitField1_ holds extInfo_, statusType_ and
     * bizFeature_ at 0x1, 0x2 and 0x4. Repeated fields have no has-bit; their presence is their
     * list size.
     */
    private int bitField0_;
    private int bitField1_;
    public static final int ID_FIELD_NUMBER = 101;
    private long id_;
    /**
     * <code>required uint64 id = 101;</code>
     */
    public boolean hasId() {
      // Tests presence, not value. An id of 0 that was set or parsed still reports true, while the
      // default instance, which also holds 0, reports false.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required uint64 id = 101;</code>
     */
    public long getId() {
      return id_;
    }

    public static final int TEXT_FIELD_NUMBER = 102;
    /**
     * Holds either a String or a ByteString. The two getters below switch the stored form to
     * whichever was last asked for, so repeated calls of the same kind skip conversion.
     */
    private java.lang.Object text_;
    /**
     * <code>optional string text = 102;</code>
     */
    public boolean hasText() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional string text = 102;</code>
     */
    public java.lang.String getText() {
      java.lang.Object ref = text_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        // The decoded String is cached only when the bytes are valid UTF-8. Invalid bytes stay
        // stored as a ByteString, so getTextBytes and writeTo still emit the original bytes rather
        // than a version with replacement characters.
        if (bs.isValidUtf8()) {
          text_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string text = 102;</code>
     */
    public com.google.protobuf.ByteString
        getTextBytes() {
      java.lang.Object ref = text_;
      if (ref instanceof java.lang.String) {
        // A stored String is encoded to UTF-8 once and cached as a ByteString. writeTo and
        // getSerializedSize use this path for every string field, so serialising a message leaves
        // these fields in byte form.
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        text_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int CREATED_AT_FIELD_NUMBER = 103;
    private long createdAt_;
    /**
     * <code>optional uint64 created_at = 103;</code>
     */
    public boolean hasCreatedAt() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional uint64 created_at = 103;</code>
     */
    public long getCreatedAt() {
      return createdAt_;
    }

    public static final int FAVORITED_FIELD_NUMBER = 108;
    private boolean favorited_;
    /**
     * <code>optional bool favorited = 108;</code>
     */
    public boolean hasFavorited() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional bool favorited = 108;</code>
     */
    public boolean getFavorited() {
      return favorited_;
    }

    public static final int MID_FIELD_NUMBER = 109;
    private long mid_;
    /**
     * <code>optional uint64 mid = 109;</code>
     */
    public boolean hasMid() {
      // Message bit 0x10 for mid_ is the same position the Builder uses; positions match up to
      // parentRtIdDb_ at 0x400 and split after that.
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional uint64 mid = 109;</code>
     */
    public long getMid() {
      return mid_;
    }

    public static final int POST_SOURCE_FIELD_NUMBER = 110;
    private cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource postSource_;
    /**
     * <code>optional .weibo.PostSource post_source = 110;</code>
     */
    public boolean hasPostSource() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional .weibo.PostSource post_source = 110;</code>
     */
    public cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource getPostSource() {
      // Never null: initFields fills a missing sub-message with the default PostSource, so
      // hasPostSource, not a null check, tells whether the field was present.
      return postSource_;
    }
    /**
     * <code>optional .weibo.PostSource post_source = 110;</code>
     */
    public cn.galvevio.api.data.protobuf.PostSourceWrap.PostSourceOrBuilder getPostSourceOrBuilder() {
      return postSource_;
    }

    public static final int AUTHOR_FIELD_NUMBER = 111;
    private cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser author_;
    /**
     * <code>optional .weibo.SinaUser author = 111;</code>
     */
    public boolean hasAuthor() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>optional .weibo.SinaUser author = 111;</code>
     */
    public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser getAuthor() {
      // Returns the parsed or built author, or the author type's default instance when hasAuthor
      // is false.
      return author_;
    }
    /**
     * <code>optional .weibo.SinaUser author = 111;</code>
     */
    public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder getAuthorOrBuilder() {
      return author_;
    }

    public static final int RT_FIELD_NUMBER = 120;
    private cn.galvevio.api.data.protobuf.StatusWrap.Status rt_;
    /**
     * <code>optional .weibo.Status rt = 120;</code>
     */
    public boolean hasRt() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>optional .weibo.Status rt = 120;</code>
     */
    public cn.galvevio.api.data.protobuf.StatusWrap.Status getRt() {
      // On the default Status this returns the default instance itself, since initFields assigns
      // rt_ after defaultInstance is set. Following getRt again and again on unset data therefore
      // stays on the same object instead of reaching null.
      return rt_;
    }
    /**
     * <code>optional .weibo.Status rt = 120;</code>
     */
    public cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder getRtOrBuilder() {
      return rt_;
    }

    public static final int RT_ID_DB_FIELD_NUMBER = 121;
    private long rtIdDb_;
    /**
     * <code>optional uint64 rt_id_db = 121;</code>
     */
    public boolean hasRtIdDb() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    /**
     * <code>optional uint64 rt_id_db = 121;</code>
     */
    public long getRtIdDb() {
      return rtIdDb_;
    }

    public static final int RT_MID_DB_FIELD_NUMBER = 122;
    private long rtMidDb_;
    /**
     * <code>optional uint64 rt_mid_db = 122;</code>
     */
    public boolean hasRtMidDb() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    /**
     * <code>optional uint64 rt_mid_db = 122;</code>
     */
    public long getRtMidDb() {
      return rtMidDb_;
    }

    public static final int PARENT_RT_ID_DB_FIELD_NUMBER = 123;
    private long parentRtIdDb_;
    /**
     * <code>optional uint64 parent_rt_id_db = 123;</code>
     */
    public boolean hasParentRtIdDb() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    /**
     * <code>optional uint64 parent_rt_id_db = 123;</code>
     */
    public long getParentRtIdDb() {
      return parentRtIdDb_;
    }

    public static final int RT_CHAIN_DB_FIELD_NUMBER = 124;
    private java.util.List<java.lang.Long> rtChainDb_;
    /**
     * <code>repeated uint64 rt_chain_db = 124;</code>
     */
    public java.util.List<java.lang.Long>
        getRtChainDbList() {
      // Returns the field itself. After parsing or building it is either an unmodifiable wrapper
      // or an immutable empty list, so callers cannot change the message through it.
      return rtChainDb_;
    }
    /**
     * <code>repeated uint64 rt_chain_db = 124;</code>
     */
    public int getRtChainDbCount() {
      // Zero when the field was absent from the input or never added on the builder; there is no
      // hasRtChainDb.
      return rtChainDb_.size();
    }
    /**
     * <code>repeated uint64 rt_chain_db = 124;</code>
     */
    public long getRtChainDb(int index) {
      // Unboxes the stored Long. An index outside 0 to count-1 throws IndexOutOfBoundsException
      // from the list.
      return rtChainDb_.get(index);
    }

    public static final int MENTION_UID_FIELD_NUMBER = 126;
    private java.util.List<java.lang.Long> mentionUid_;
    /**
     * <code>repeated uint64 mention_uid = 126;</code>
     */
    public java.util.List<java.lang.Long>
        getMentionUidList() {
      return mentionUid_;
    }
    /**
     * <code>repeated uint64 mention_uid = 126;</code>
     */
    public int getMentionUidCount() {
      return mentionUid_.size();
    }
    /**
     * <code>repeated uint64 mention_uid = 126;</code>
     */
    public long getMentionUid(int index) {
      return mentionUid_.get(index);
    }

    public static final int PIC_ID_FIELD_NUMBER = 131;
    private java.lang.Object picId_;
    /**
     * <code>optional string pic_id = 131;</code>
     */
    public boolean hasPicId() {
      // picId_ has bit 0x800 in the message but 0x2000 in the Builder. buildPartial does the
      // mapping, so code that copies bits by hand must not assume the positions are equal.
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    /**
     * <code>optional string pic_id = 131;</code>
     */
    public java.lang.String getPicId() {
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
     * <code>optional string pic_id = 131;</code>
     */
    public com.google.protobuf.ByteString
        getPicIdBytes() {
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

    public static final int LATITUDE_FIELD_NUMBER = 141;
    private java.lang.Object latitude_;
    /**
     * <code>optional string latitude = 141;</code>
     */
    public boolean hasLatitude() {
      // Message bit 0x1000 for latitude_; in the Builder the same field uses 0x4000, and 0x1000
      // there means mentionUid_ is a private list.
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    /**
     * <code>optional string latitude = 141;</code>
     */
    public java.lang.String getLatitude() {
      java.lang.Object ref = latitude_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          latitude_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string latitude = 141;</code>
     */
    public com.google.protobuf.ByteString
        getLatitudeBytes() {
      java.lang.Object ref = latitude_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        latitude_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int LONGITUDE_FIELD_NUMBER = 142;
    private java.lang.Object longitude_;
    /**
     * <code>optional string longitude = 142;</code>
     */
    public boolean hasLongitude() {
      return ((bitField0_ & 0x00002000) == 0x00002000);
    }
    /**
     * <code>optional string longitude = 142;</code>
     */
    public java.lang.String getLongitude() {
      java.lang.Object ref = longitude_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          longitude_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string longitude = 142;</code>
     */
    public com.google.protobuf.ByteString
        getLongitudeBytes() {
      java.lang.Object ref = longitude_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        longitude_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int ANNOTATION_FIELD_NUMBER = 146;
    private java.lang.Object annotation_;
    /**
     * <code>optional string annotation = 146;</code>
     */
    public boolean hasAnnotation() {
      return ((bitField0_ & 0x00004000) == 0x00004000);
    }
    /**
     * <code>optional string annotation = 146;</code>
     */
    public java.lang.String getAnnotation() {
      java.lang.Object ref = annotation_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          annotation_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string annotation = 146;</code>
     */
    public com.google.protobuf.ByteString
        getAnnotationBytes() {
      java.lang.Object ref = annotation_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        annotation_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int TAGIDS_FIELD_NUMBER = 145;
    /**
     * Declared after annotation_ but has the lower field number 145, so serialisation writes it
     * before annotation_.
     */
    private java.util.List<java.lang.Long> tagIds_;
    /**
     * <code>repeated uint64 tagIds = 145;</code>
     */
    public java.util.List<java.lang.Long>
        getTagIdsList() {
      return tagIds_;
    }
    /**
     * <code>repeated uint64 tagIds = 145;</code>
     */
    public int getTagIdsCount() {
      // Counts elements from both tag forms, 1160 and 1162, since the parser appends both to this
      // one list.
      return tagIds_.size();
    }
    /**
     * <code>repeated uint64 tagIds = 145;</code>
     */
    public long getTagIds(int index) {
      return tagIds_.get(index);
    }

    public static final int IP_FIELD_NUMBER = 151;
    private int ip_;
    /**
     * <code>optional uint32 ip = 151;</code>
     */
    public boolean hasIp() {
      // Message bit 0x8000; the Builder keeps ip_ at 0x40000, three positions higher because of
      // the three list flags before it.
      return ((bitField0_ & 0x00008000) == 0x00008000);
    }
    /**
     * <code>optional uint32 ip = 151;</code>
     */
    public int getIp() {
      // Returns the raw 32 bits. Callers that need the unsigned value must widen it, for example
      // with Integer.toUnsignedLong, since a stored 3000000000 reads back here as -1294967296.
      return ip_;
    }

    public static final int UID_DB_FIELD_NUMBER = 152;
    private long uidDb_;
    /**
     * <code>optional uint64 uid_db = 152;</code>
     */
    public boolean hasUidDb() {
      return ((bitField0_ & 0x00010000) == 0x00010000);
    }
    /**
     * <code>optional uint64 uid_db = 152;</code>
     */
    public long getUidDb() {
      return uidDb_;
    }

    public static final int FEATURE_FIELD_NUMBER = 153;
    private long feature_;
    /**
     * <code>optional uint64 feature = 153;</code>
     */
    public boolean hasFeature() {
      // Message bit 0x20000 for feature_ is the bit the Builder uses to mark tagIds_ as a private
      // list, so testing a builder's bitField0_ with this message mask would check the wrong
      // thing.
      return ((bitField0_ & 0x00020000) == 0x00020000);
    }
    /**
     * <code>optional uint64 feature = 153;</code>
     */
    public long getFeature() {
      return feature_;
    }

    public static final int STATE_FIELD_NUMBER = 155;
    private int state_;
    /**
     * <code>optional uint32 state = 155;</code>
     */
    public boolean hasState() {
      // Message bit 0x40000; state_ lives at 0x200000 in the Builder.
      return ((bitField0_ & 0x00040000) == 0x00040000);
    }
    /**
     * <code>optional uint32 state = 155;</code>
     */
    public int getState() {
      return state_;
    }

    public static final int API_STATE_FIELD_NUMBER = 156;
    private cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState apiState_;
    /**
     * <code>optional .weibo.ApiState api_state = 156 [default = STATE_SHOW];</code>
     */
    public boolean hasApiState() {
      return ((bitField0_ & 0x00080000) == 0x00080000);
    }
    /**
     * <code>optional .weibo.ApiState api_state = 156 [default = STATE_SHOW];</code>
     */
    public cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState getApiState() {
      // Returns STATE_SHOW when the field was missing or carried an undefined number, so
      // hasApiState is the only way to tell those cases from an explicit STATE_SHOW.
      return apiState_;
    }

    public static final int WEIBOSTATE_FIELD_NUMBER = 157;
    private long weiboState_;
    /**
     * <code>optional uint64 WeiboState = 157;</code>
     */
    public boolean hasWeiboState() {
      return ((bitField0_ & 0x00100000) == 0x00100000);
    }
    /**
     * <code>optional uint64 WeiboState = 157;</code>
     */
    public long getWeiboState() {
      return weiboState_;
    }

    public static final int MFLAG_FIELD_NUMBER = 158;
    private int mflag_;
    /**
     * <code>optional int32 mflag = 158;</code>
     */
    public boolean hasMflag() {
      // mflag_ at message bit 0x200000 is signed, unlike the other flags in this group, so
      // negative values come back as they were sent.
      return ((bitField0_ & 0x00200000) == 0x00200000);
    }
    /**
     * <code>optional int32 mflag = 158;</code>
     */
    public int getMflag() {
      return mflag_;
    }

    public static final int VFLAG_FIELD_NUMBER = 159;
    private int vflag_;
    /**
     * <code>optional uint32 vflag = 159;</code>
     */
    public boolean hasVflag() {
      return ((bitField0_ & 0x00400000) == 0x00400000);
    }
    /**
     * <code>optional uint32 vflag = 159;</code>
     */
    public int getVflag() {
      return vflag_;
    }

    public static final int FFLAG_FIELD_NUMBER = 160;
    private int fflag_;
    /**
     * <code>optional uint32 fflag = 160;</code>
     */
    public boolean hasFflag() {
      return ((bitField0_ & 0x00800000) == 0x00800000);
    }
    /**
     * <code>optional uint32 fflag = 160;</code>
     */
    public int getFflag() {
      return fflag_;
    }

    public static final int GROUP_ID_FIELD_NUMBER = 161;
    private long groupId_;
    /**
     * <code>optional int64 group_id = 161;</code>
     */
    public boolean hasGroupId() {
      // Message bit 0x1000000; the Builder stores groupId_ under 0x08000000, which is fid_'s
      // position in the message.
      return ((bitField0_ & 0x01000000) == 0x01000000);
    }
    /**
     * <code>optional int64 group_id = 161;</code>
     */
    public long getGroupId() {
      return groupId_;
    }

    public static final int EXPIRE_TIME_FIELD_NUMBER = 162;
    private long expireTime_;
    /**
     * <code>optional uint64 expire_time = 162;</code>
     */
    public boolean hasExpireTime() {
      return ((bitField0_ & 0x02000000) == 0x02000000);
    }
    /**
     * <code>optional uint64 expire_time = 162;</code>
     */
    public long getExpireTime() {
      return expireTime_;
    }

    public static final int SGID_FIELD_NUMBER = 163;
    private long sgid_;
    /**
     * <code>optional int64 sgid = 163;</code>
     */
    public boolean hasSgid() {
      // Message bit 0x4000000, the last singular field before the two share lists in declaration
      // order.
      return ((bitField0_ & 0x04000000) == 0x04000000);
    }
    /**
     * <code>optional int64 sgid = 163;</code>
     */
    public long getSgid() {
      return sgid_;
    }

    public static final int SHARE_SOURCE_FIELD_NUMBER = 164;
    private java.util.List<java.lang.Integer> shareSource_;
    /**
     * <code>repeated uint32 share_source = 164;</code>
     */
    public java.util.List<java.lang.Integer>
        getShareSourceList() {
      return shareSource_;
    }
    /**
     * <code>repeated uint32 share_source = 164;</code>
     */
    public int getShareSourceCount() {
      return shareSource_.size();
    }
    /**
     * <code>repeated uint32 share_source = 164;</code>
     */
    public int getShareSource(int index) {
      // Unboxes an Integer holding an unsigned 32-bit value; as with getIp, values above
      // Integer.MAX_VALUE come back negative.
      return shareSource_.get(index);
    }

    public static final int SHARE_ID_FIELD_NUMBER = 165;
    private java.util.List<java.lang.Long> shareId_;
    /**
     * <code>repeated uint64 share_id = 165;</code>
     */
    public java.util.List<java.lang.Long>
        getShareIdList() {
      return shareId_;
    }
    /**
     * <code>repeated uint64 share_id = 165;</code>
     */
    public int getShareIdCount() {
      return shareId_.size();
    }
    /**
     * <code>repeated uint64 share_id = 165;</code>
     */
    public long getShareId(int index) {
      return shareId_.get(index);
    }

    public static final int FID_FIELD_NUMBER = 166;
    private long fid_;
    /**
     * <code>optional uint64 fid = 166;</code>
     */
    public boolean hasFid() {
      // Message bit 0x08000000. In the Builder fid_ is the first field kept in bitField1_, at 0x1.
      return ((bitField0_ & 0x08000000) == 0x08000000);
    }
    /**
     * <code>optional uint64 fid = 166;</code>
     */
    public long getFid() {
      return fid_;
    }

    public static final int CUSTOM_SOURCE_FIELD_NUMBER = 167;
    private java.lang.Object customSource_;
    /**
     * <code>optional string custom_source = 167;</code>
     */
    public boolean hasCustomSource() {
      return ((bitField0_ & 0x10000000) == 0x10000000);
    }
    /**
     * <code>optional string custom_source = 167;</code>
     */
    public java.lang.String getCustomSource() {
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
     * <code>optional string custom_source = 167;</code>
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

    public static final int ADTAGS_FIELD_NUMBER = 168;
    private com.google.protobuf.LazyStringList adtags_;
    /**
     * <code>repeated string adtags = 168;</code>
     */
    public java.util.List<java.lang.String>
        getAdtagsList() {
      // Returns the lazy string list itself, frozen after parsing or building. Reading an element
      // through it decodes that element and may cache it as a String.
      return adtags_;
    }
    /**
     * <code>repeated string adtags = 168;</code>
     */
    public int getAdtagsCount() {
      return adtags_.size();
    }
    /**
     * <code>repeated string adtags = 168;</code>
     */
    public java.lang.String getAdtags(int index) {
      return adtags_.get(index);
    }
    /**
     * <code>repeated string adtags = 168;</code>
     */
    public com.google.protobuf.ByteString
        getAdtagsBytes(int index) {
      // Returns the element as UTF-8 bytes without decoding it, which is what writeTo and
      // getSerializedSize use to avoid a String round trip.
      return adtags_.getByteString(index);
    }

    public static final int BIZ_IDS_FIELD_NUMBER = 169;
    private java.util.List<java.lang.Integer> bizIds_;
    /**
     * <code>repeated uint32 biz_ids = 169;</code>
     */
    public java.util.List<java.lang.Integer>
        getBizIdsList() {
      return bizIds_;
    }
    /**
     * <code>repeated uint32 biz_ids = 169;</code>
     */
    public int getBizIdsCount() {
      return bizIds_.size();
    }
    /**
     * <code>repeated uint32 biz_ids = 169;</code>
     */
    public int getBizIds(int index) {
      // Unboxes the Integer at index; the same unsigned-in-signed rule as getShareSource applies.
      return bizIds_.get(index);
    }

    public static final int OBJECT_TYPE_FIELD_NUMBER = 170;
    private java.lang.Object objectType_;
    /**
     * <code>optional string object_type = 170;</code>
     */
    public boolean hasObjectType() {
      return ((bitField0_ & 0x20000000) == 0x20000000);
    }
    /**
     * <code>optional string object_type = 170;</code>
     */
    public java.lang.String getObjectType() {
      java.lang.Object ref = objectType_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          objectType_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string object_type = 170;</code>
     */
    public com.google.protobuf.ByteString
        getObjectTypeBytes() {
      java.lang.Object ref = objectType_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        objectType_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int PAGE_MARK_LEVEL_FIELD_NUMBER = 171;
    private long pageMarkLevel_;
    /**
     * <code>optional uint64 page_mark_level = 171;</code>
     */
    public boolean hasPageMarkLevel() {
      return ((bitField0_ & 0x40000000) == 0x40000000);
    }
    /**
     * <code>optional uint64 page_mark_level = 171;</code>
     */
    public long getPageMarkLevel() {
      return pageMarkLevel_;
    }

    public static final int OBJECT_IDS_FIELD_NUMBER = 172;
    private com.google.protobuf.LazyStringList objectIds_;
    /**
     * <code>repeated string object_ids = 172;</code>
     */
    public java.util.List<java.lang.String>
        getObjectIdsList() {
      return objectIds_;
    }
    /**
     * <code>repeated string object_ids = 172;</code>
     */
    public int getObjectIdsCount() {
      return objectIds_.size();
    }
    /**
     * <code>repeated string object_ids = 172;</code>
     */
    public java.lang.String getObjectIds(int index) {
      return objectIds_.get(index);
    }
    /**
     * <code>repeated string object_ids = 172;</code>
     */
    public com.google.protobuf.ByteString
        getObjectIdsBytes(int index) {
      // Byte form of one object id, read without decoding; the index rule matches getObjectIds.
      return objectIds_.getByteString(index);
    }

    public static final int PHOTOTAG_FIELD_NUMBER = 173;
    private java.lang.Object photoTag_;
    /**
     * <code>optional string photoTag = 173;</code>
     */
    public boolean hasPhotoTag() {
      return ((bitField0_ & 0x80000000) == 0x80000000);
    }
    /**
     * <code>optional string photoTag = 173;</code>
     */
    public java.lang.String getPhotoTag() {
      java.lang.Object ref = photoTag_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          photoTag_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string photoTag = 173;</code>
     */
    public com.google.protobuf.ByteString
        getPhotoTagBytes() {
      java.lang.Object ref = photoTag_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        photoTag_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int EXT_INFO_FIELD_NUMBER = 174;
    private java.lang.Object extInfo_;
    /**
     * <code>optional string ext_info = 174;</code>
     */
    public boolean hasExtInfo() {
      // One of only three has-checks that read bitField1_; the other two are statusType_ and
      // bizFeature_ at 0x2 and 0x4.
      return ((bitField1_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional string ext_info = 174;</code>
     */
    public java.lang.String getExtInfo() {
      java.lang.Object ref = extInfo_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          extInfo_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string ext_info = 174;</code>
     */
    public com.google.protobuf.ByteString
        getExtInfoBytes() {
      java.lang.Object ref = extInfo_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        extInfo_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int STATUS_TYPE_FIELD_NUMBER = 175;
    private java.lang.Object statusType_;
    /**
     * <code>optional string status_type = 175;</code>
     */
    public boolean hasStatusType() {
      return ((bitField1_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional string status_type = 175;</code>
     */
    public java.lang.String getStatusType() {
      java.lang.Object ref = statusType_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          statusType_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string status_type = 175;</code>
     */
    public com.google.protobuf.ByteString
        getStatusTypeBytes() {
      java.lang.Object ref = statusType_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        statusType_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int BIZ_FEATURE_FIELD_NUMBER = 176;
    private long bizFeature_;
    /**
     * <code>optional uint64 biz_feature = 176;</code>
     */
    public boolean hasBizFeature() {
      return ((bitField1_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional uint64 biz_feature = 176;</code>
     */
    public long getBizFeature() {
      // Unsigned 64-bit value in a long; 0 when hasBizFeature is false.
      return bizFeature_;
    }

    /**
     * Sets the default of every field. It runs at the start of the parsing constructor and once on
     * the default instance. String fields start as the empty String, lists as shared immutable
     * empties, and sub-messages as their type's default instance.
     */
    private void initFields() {
      id_ = 0L;
      text_ = "";
      createdAt_ = 0L;
      favorited_ = false;
      mid_ = 0L;
      postSource_ = cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.getDefaultInstance();
      author_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
      // During the static block getDefaultInstance already returns the object being set up,
      // because defaultInstance is assigned before initFields runs. The default Status therefore
      // points to itself here rather than to null.
      rt_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
      rtIdDb_ = 0L;
      rtMidDb_ = 0L;
      parentRtIdDb_ = 0L;
      rtChainDb_ = java.util.Collections.emptyList();
      mentionUid_ = java.util.Collections.emptyList();
      picId_ = "";
      latitude_ = "";
      longitude_ = "";
      annotation_ = "";
      tagIds_ = java.util.Collections.emptyList();
      ip_ = 0;
      uidDb_ = 0L;
      feature_ = 0L;
      state_ = 0;
      // The enum default is STATE_SHOW, as the field's declared default says, rather than
      // whichever constant has number 0.
      apiState_ = cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState.STATE_SHOW;
      weiboState_ = 0L;
      mflag_ = 0;
      vflag_ = 0;
      fflag_ = 0;
      groupId_ = 0L;
      expireTime_ = 0L;
      sgid_ = 0L;
      shareSource_ = java.util.Collections.emptyList();
      shareId_ = java.util.Collections.emptyList();
      fid_ = 0L;
      customSource_ = "";
      // LazyStringArrayList.EMPTY is a shared immutable list. Parsing and the builder both replace
      // it with a new list before adding; they never write into it.
      adtags_ = com.google.protobuf.LazyStringArrayList.EMPTY;
      bizIds_ = java.util.Collections.emptyList();
      objectType_ = "";
      pageMarkLevel_ = 0L;
      objectIds_ = com.google.protobuf.LazyStringArrayList.EMPTY;
      photoTag_ = "";
      extInfo_ = "";
      statusType_ = "";
      bizFeature_ = 0L;
    }
    /**
     * Three-state cache: -1 means not yet worked out, 0 means false, 1 means true. Caching holds
     * because a built message's fields do not change.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // id is the only required field, so a message without it fails this check even if every
      // other field is set. Builder.build and the library's parseFrom methods both rely on this.
      if (!hasId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Nested messages are checked only when present. A missing author is fine, but one that is
      // present must pass its own type's isInitialized.
      if (hasAuthor()) {
        if (!getAuthor().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      // Recursive check down the rt chain: every nested Status that is set must carry an id as
      // well. In a two-level chain, an inner rt without id makes the outer message fail.
      if (hasRt()) {
        if (!getRt().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Works out and caches sizes up front, so the sizes that nested messages need for their
      // length prefixes are already cached when writeMessage asks for them.
      getSerializedSize();
      // Fields are written in ascending field-number order. A singular field is written only when
      // its has-bit is set, so a value set explicitly to its default is still written, while an
      // unset one is not.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(101, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // Goes through getTextBytes, so a String form is encoded once and cached; later writes
        // reuse those bytes.
        output.writeBytes(102, getTextBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt64(103, createdAt_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBool(108, favorited_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeUInt64(109, mid_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        // Writes the tag, the sub-message size and its bytes. A sub-message that was present but
        // empty is still written, as a zero-length field.
        output.writeMessage(110, postSource_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeMessage(111, author_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeMessage(120, rt_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeUInt64(121, rtIdDb_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeUInt64(122, rtMidDb_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeUInt64(123, parentRtIdDb_);
      }
      // Repeated numbers are written unpacked, one tag per element, even though the parser also
      // accepts packed input. An empty list writes nothing.
      for (int i = 0; i < rtChainDb_.size(); i++) {
        output.writeUInt64(124, rtChainDb_.get(i));
      }
      for (int i = 0; i < mentionUid_.size(); i++) {
        output.writeUInt64(126, mentionUid_.get(i));
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeBytes(131, getPicIdBytes());
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeBytes(141, getLatitudeBytes());
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        output.writeBytes(142, getLongitudeBytes());
      }
      for (int i = 0; i < tagIds_.size(); i++) {
        output.writeUInt64(145, tagIds_.get(i));
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        output.writeBytes(146, getAnnotationBytes());
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        // ip_ goes out with writeUInt32, so a negative Java int is written as its unsigned 32-bit
        // value, at most five bytes after the tag.
        output.writeUInt32(151, ip_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        output.writeUInt64(152, uidDb_);
      }
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        output.writeUInt64(153, feature_);
      }
      if (((bitField0_ & 0x00040000) == 0x00040000)) {
        output.writeUInt32(155, state_);
      }
      if (((bitField0_ & 0x00080000) == 0x00080000)) {
        // Writes the enum's number, not its name. An undefined number never sets the has-bit, so
        // it goes back out only through the unknown fields at the end.
        output.writeEnum(156, apiState_.getNumber());
      }
      if (((bitField0_ & 0x00100000) == 0x00100000)) {
        output.writeUInt64(157, weiboState_);
      }
      if (((bitField0_ & 0x00200000) == 0x00200000)) {
        // int32 is written with writeInt32, which sign-extends a negative value to a ten-byte
        // varint; a value of -1 costs ten bytes plus the tag.
        output.writeInt32(158, mflag_);
      }
      if (((bitField0_ & 0x00400000) == 0x00400000)) {
        output.writeUInt32(159, vflag_);
      }
      if (((bitField0_ & 0x00800000) == 0x00800000)) {
        output.writeUInt32(160, fflag_);
      }
      if (((bitField0_ & 0x01000000) == 0x01000000)) {
        output.writeInt64(161, groupId_);
      }
      if (((bitField0_ & 0x02000000) == 0x02000000)) {
        output.writeUInt64(162, expireTime_);
      }
      if (((bitField0_ & 0x04000000) == 0x04000000)) {
        output.writeInt64(163, sgid_);
      }
      for (int i = 0; i < shareSource_.size(); i++) {
        output.writeUInt32(164, shareSource_.get(i));
      }
      for (int i = 0; i < shareId_.size(); i++) {
        output.writeUInt64(165, shareId_.get(i));
      }
      if (((bitField0_ & 0x08000000) == 0x08000000)) {
        output.writeUInt64(166, fid_);
      }
      if (((bitField0_ & 0x10000000) == 0x10000000)) {
        output.writeBytes(167, getCustomSourceBytes());
      }
      // Each string is written from its byte form, one tag per element, in list order.
      for (int i = 0; i < adtags_.size(); i++) {
        output.writeBytes(168, adtags_.getByteString(i));
      }
      for (int i = 0; i < bizIds_.size(); i++) {
        output.writeUInt32(169, bizIds_.get(i));
      }
      if (((bitField0_ & 0x20000000) == 0x20000000)) {
        output.writeBytes(170, getObjectTypeBytes());
      }
      if (((bitField0_ & 0x40000000) == 0x40000000)) {
        output.writeUInt64(171, pageMarkLevel_);
      }
      for (int i = 0; i < objectIds_.size(); i++) {
        output.writeBytes(172, objectIds_.getByteString(i));
      }
      if (((bitField0_ & 0x80000000) == 0x80000000)) {
        output.writeBytes(173, getPhotoTagBytes());
      }
      if (((bitField1_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(174, getExtInfoBytes());
      }
      if (((bitField1_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(175, getStatusTypeBytes());
      }
      if (((bitField1_ & 0x00000004) == 0x00000004)) {
        output.writeUInt64(176, bizFeature_);
      }
      // Unknown fields are written last, after all known fields, whatever numbers they carry, so
      // the output order can differ from the input order.
      getUnknownFields().writeTo(output);
    }

    /**
     * Cached byte count, -1 until the first call. writeTo relies on it being filled before output
     * starts.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // computeUInt64Size counts both the tag and the varint. For field 101 the tag 808 needs two
      // bytes, and an id of 300 needs two more, which gives 4.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(101, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(102, getTextBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(103, createdAt_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(108, favorited_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(109, mid_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(110, postSource_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(111, author_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(120, rt_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(121, rtIdDb_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(122, rtMidDb_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(123, parentRtIdDb_);
      }
      {
        // Size of an unpacked repeated field: the sum of each element's varint length, counted
        // without tags.
        int dataSize = 0;
        for (int i = 0; i < rtChainDb_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeUInt64SizeNoTag(rtChainDb_.get(i));
        }
        size += dataSize;
        // Adds a two-byte tag per element, because tag 992 for field 124 is above 127 and its
        // varint needs two bytes. Elements 1, 200 and 5 cost 1 + 2 + 1 = 4 data bytes plus 6 tag
        // bytes, 10 in all. The factor 2 holds for every repeated field here, since all their tags
        // lie between 128 and 16383.
        size += 2 * getRtChainDbList().size();
      }
      {
        int dataSize = 0;
        for (int i = 0; i < mentionUid_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeUInt64SizeNoTag(mentionUid_.get(i));
        }
        size += dataSize;
        size += 2 * getMentionUidList().size();
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(131, getPicIdBytes());
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(141, getLatitudeBytes());
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(142, getLongitudeBytes());
      }
      {
        int dataSize = 0;
        for (int i = 0; i < tagIds_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeUInt64SizeNoTag(tagIds_.get(i));
        }
        size += dataSize;
        // Field 145's tag 1160 also fits in two varint bytes, so the same factor of 2 applies; an
        // empty tagIds_ list adds nothing.
        size += 2 * getTagIdsList().size();
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(146, getAnnotationBytes());
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(151, ip_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(152, uidDb_);
      }
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(153, feature_);
      }
      if (((bitField0_ & 0x00040000) == 0x00040000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(155, state_);
      }
      if (((bitField0_ & 0x00080000) == 0x00080000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(156, apiState_.getNumber());
      }
      if (((bitField0_ & 0x00100000) == 0x00100000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(157, weiboState_);
      }
      if (((bitField0_ & 0x00200000) == 0x00200000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(158, mflag_);
      }
      if (((bitField0_ & 0x00400000) == 0x00400000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(159, vflag_);
      }
      if (((bitField0_ & 0x00800000) == 0x00800000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(160, fflag_);
      }
      if (((bitField0_ & 0x01000000) == 0x01000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(161, groupId_);
      }
      if (((bitField0_ & 0x02000000) == 0x02000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(162, expireTime_);
      }
      if (((bitField0_ & 0x04000000) == 0x04000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(163, sgid_);
      }
      {
        int dataSize = 0;
        for (int i = 0; i < shareSource_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeUInt32SizeNoTag(shareSource_.get(i));
        }
        size += dataSize;
        // Each Integer goes through computeUInt32SizeNoTag, which treats a negative int as its
        // unsigned 32-bit value, so an element takes at most five bytes.
        size += 2 * getShareSourceList().size();
      }
      {
        int dataSize = 0;
        for (int i = 0; i < shareId_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeUInt64SizeNoTag(shareId_.get(i));
        }
        size += dataSize;
        size += 2 * getShareIdList().size();
      }
      if (((bitField0_ & 0x08000000) == 0x08000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(166, fid_);
      }
      if (((bitField0_ & 0x10000000) == 0x10000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(167, getCustomSourceBytes());
      }
      {
        int dataSize = 0;
        for (int i = 0; i < adtags_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeBytesSizeNoTag(adtags_.getByteString(i));
        }
        size += dataSize;
        // computeBytesSizeNoTag includes each string's length prefix. A three-byte tag string
        // costs 1 + 3 = 4 bytes, plus 2 for the field tag, so 6 per such element.
        size += 2 * getAdtagsList().size();
      }
      {
        int dataSize = 0;
        for (int i = 0; i < bizIds_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeUInt32SizeNoTag(bizIds_.get(i));
        }
        size += dataSize;
        size += 2 * getBizIdsList().size();
      }
      if (((bitField0_ & 0x20000000) == 0x20000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(170, getObjectTypeBytes());
      }
      if (((bitField0_ & 0x40000000) == 0x40000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(171, pageMarkLevel_);
      }
      {
        int dataSize = 0;
        for (int i = 0; i < objectIds_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeBytesSizeNoTag(objectIds_.getByteString(i));
        }
        size += dataSize;
        size += 2 * getObjectIdsList().size();
      }
      if (((bitField0_ & 0x80000000) == 0x80000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(173, getPhotoTagBytes());
      }
      if (((bitField1_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(174, getExtInfoBytes());
      }
      if (((bitField1_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(175, getStatusTypeBytes());
      }
      if (((bitField1_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(176, bizFeature_);
      }
      // Adds the unknown fields' own serialised size, matching what writeTo appends at the end.
      size += getUnknownFields().getSerializedSize();
      // The cache holds because the fields are fixed after construction. The String and ByteString
      // swaps in the getters change only the stored form, not the encoded bytes.
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;

    static {
      // Builds the shared default instance when the class loads. The noInit constructor creates it
      // with empty unknown fields, and the assignment comes before initFields, so the
      // self-referencing rt_ default sees a non-null instance.
      defaultInstance = new Status(true);
      defaultInstance.initFields();
    }

    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Every parseFrom overload hands off to PARSER, whose parseFrom checks isInitialized after
     * parsing and throws InvalidProtocolBufferException when id is missing anywhere in the rt
     * chain.
     */
    public static cn.galvevio.api.data.protobuf.StatusWrap.Status parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static cn.galvevio.api.data.protobuf.StatusWrap.Status parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static cn.galvevio.api.data.protobuf.StatusWrap.Status parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static cn.galvevio.api.data.protobuf.StatusWrap.Status parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static cn.galvevio.api.data.protobuf.StatusWrap.Status parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static cn.galvevio.api.data.protobuf.StatusWrap.Status parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first and then parses exactly that many bytes, so several
     * messages can be read one after another from one stream. At a clean end of stream it returns
     * null.
     */
    public static cn.galvevio.api.data.protobuf.StatusWrap.Status parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static cn.galvevio.api.data.protobuf.StatusWrap.Status parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static cn.galvevio.api.data.protobuf.StatusWrap.Status parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static cn.galvevio.api.data.protobuf.StatusWrap.Status parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Each new builder starts empty. Its private constructor creates the field builders eagerly
     * only when the library flag alwaysUseFieldBuilders is set.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies a prototype by merging it into a fresh builder, so only fields set on the prototype
     * become set on the builder. Lists are shared until first changed.
     */
    public static Builder newBuilder(cn.galvevio.api.data.protobuf.StatusWrap.Status prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Same as newBuilder(this). Later builder edits do not change this message, because the
     * builder copies shared lists before its first write.
     */
    public Builder toBuilder() { return newBuilder(this); }

    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      // Creates a builder attached to a parent. This is used when the message is edited as a
      // nested field of another builder, so changes here mark the parent as changed.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code weibo.Status}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return cn.galvevio.api.data.protobuf.StatusWrap.internal_static_weibo_Status_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return cn.galvevio.api.data.protobuf.StatusWrap.internal_static_weibo_Status_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                cn.galvevio.api.data.protobuf.StatusWrap.Status.class, cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder.class);
      }

      // Construct using cn.galvevio.api.data.protobuf.StatusWrap.Status.newBuilder()
      private Builder() {
        // Constructor without a parent; the variant below passes the parent to the base class so
        // onChanged notifications reach it.
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library's alwaysUseFieldBuilders flag is on, creates all three sub-message field
       * builders at once. Otherwise each is created lazily by the first getXBuilder call.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getPostSourceFieldBuilder();
          getAuthorFieldBuilder();
          getRtFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets every field and clears its has-bit or list flag. Sub-message slots that already
       * have a field builder are cleared through it rather than replaced, so builders handed out
       * earlier stay attached.
       */
      public Builder clear() {
        super.clear();
        id_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        text_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        createdAt_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        favorited_ = false;
        bitField0_ = (bitField0_ & ~0x00000008);
        mid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000010);
        // Only one of postSource_ and postSourceBuilder_ holds the value at a time. Once the field
        // builder exists, postSource_ is null, so clearing must go through the builder.
        if (postSourceBuilder_ == null) {
          postSource_ = cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.getDefaultInstance();
        } else {
          postSourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000020);
        if (authorBuilder_ == null) {
          author_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
        } else {
          authorBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        if (rtBuilder_ == null) {
          rt_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
        } else {
          rtBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000080);
        rtIdDb_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000100);
        rtMidDb_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000200);
        parentRtIdDb_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000400);
        // Clearing bit 0x800 marks the list as shared and immutable again, so the next add copies
        // it into a new ArrayList instead of writing into the empty singleton.
        rtChainDb_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000800);
        mentionUid_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00001000);
        picId_ = "";
        bitField0_ = (bitField0_ & ~0x00002000);
        latitude_ = "";
        bitField0_ = (bitField0_ & ~0x00004000);
        longitude_ = "";
        bitField0_ = (bitField0_ & ~0x00008000);
        annotation_ = "";
        bitField0_ = (bitField0_ & ~0x00010000);
        tagIds_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00020000);
        ip_ = 0;
        bitField0_ = (bitField0_ & ~0x00040000);
        uidDb_ = 0L;
        bitField0_ = (bitField0_ & ~0x00080000);
        feature_ = 0L;
        bitField0_ = (bitField0_ & ~0x00100000);
        state_ = 0;
        bitField0_ = (bitField0_ & ~0x00200000);
        apiState_ = cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState.STATE_SHOW;
        bitField0_ = (bitField0_ & ~0x00400000);
        weiboState_ = 0L;
        bitField0_ = (bitField0_ & ~0x00800000);
        mflag_ = 0;
        bitField0_ = (bitField0_ & ~0x01000000);
        vflag_ = 0;
        bitField0_ = (bitField0_ & ~0x02000000);
        fflag_ = 0;
        bitField0_ = (bitField0_ & ~0x04000000);
        groupId_ = 0L;
        bitField0_ = (bitField0_ & ~0x08000000);
        expireTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x10000000);
        sgid_ = 0L;
        bitField0_ = (bitField0_ & ~0x20000000);
        shareSource_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x40000000);
        shareId_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x80000000);
        fid_ = 0L;
        // fid_ is the first field whose builder bit lives in bitField1_, because the eight list
        // flags pushed the builder's singular fields past 32 bits.
        bitField1_ = (bitField1_ & ~0x00000001);
        customSource_ = "";
        bitField1_ = (bitField1_ & ~0x00000002);
        adtags_ = com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000004);
        bizIds_ = java.util.Collections.emptyList();
        bitField1_ = (bitField1_ & ~0x00000008);
        objectType_ = "";
        bitField1_ = (bitField1_ & ~0x00000010);
        pageMarkLevel_ = 0L;
        bitField1_ = (bitField1_ & ~0x00000020);
        objectIds_ = com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000040);
        photoTag_ = "";
        bitField1_ = (bitField1_ & ~0x00000080);
        extInfo_ = "";
        bitField1_ = (bitField1_ & ~0x00000100);
        statusType_ = "";
        bitField1_ = (bitField1_ & ~0x00000200);
        bizFeature_ = 0L;
        bitField1_ = (bitField1_ & ~0x00000400);
        return this;
      }

      /**
       * Copies by building a partial message and merging it into a new builder. Lists stay shared
       * between the clone and the original until either side writes.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return cn.galvevio.api.data.protobuf.StatusWrap.internal_static_weibo_Status_descriptor;
      }

      public cn.galvevio.api.data.protobuf.StatusWrap.Status getDefaultInstanceForType() {
        return cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
      }

      /**
       * Builds, then checks isInitialized, throwing UninitializedMessageException if id is missing
       * here or in a present author or rt. buildPartial skips this check.
       */
      public cn.galvevio.api.data.protobuf.StatusWrap.Status build() {
        cn.galvevio.api.data.protobuf.StatusWrap.Status result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every field value into a new Status whether or not its has-bit is set, then
       * translates the has-bits from the builder layout to the message layout. Lists are frozen
       * and shared with the message, not copied.
       */
      public cn.galvevio.api.data.protobuf.StatusWrap.Status buildPartial() {
        cn.galvevio.api.data.protobuf.StatusWrap.Status result = new cn.galvevio.api.data.protobuf.StatusWrap.Status(this);
        // Copies of the builder bits are read for has-bits, while the list blocks below test and
        // clear the live bitField0_ and bitField1_, because they change builder state.
        int from_bitField0_ = bitField0_;
        int from_bitField1_ = bitField1_;
        int to_bitField0_ = 0;
        int to_bitField1_ = 0;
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
        result.favorited_ = favorited_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.mid_ = mid_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        if (postSourceBuilder_ == null) {
          result.postSource_ = postSource_;
        } else {
          result.postSource_ = postSourceBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        if (authorBuilder_ == null) {
          result.author_ = author_;
        } else {
          result.author_ = authorBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        if (rtBuilder_ == null) {
          result.rt_ = rt_;
        } else {
          result.rt_ = rtBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.rtIdDb_ = rtIdDb_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.rtMidDb_ = rtMidDb_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.parentRtIdDb_ = parentRtIdDb_;
        // Wraps the mutable list, clears the builder's list flag and hands the same list to the
        // message. A later addRtChainDb on this builder copies the list first, so the built
        // message never sees the change.
        if (((bitField0_ & 0x00000800) == 0x00000800)) {
          rtChainDb_ = java.util.Collections.unmodifiableList(rtChainDb_);
          bitField0_ = (bitField0_ & ~0x00000800);
        }
        result.rtChainDb_ = rtChainDb_;
        if (((bitField0_ & 0x00001000) == 0x00001000)) {
          mentionUid_ = java.util.Collections.unmodifiableList(mentionUid_);
          bitField0_ = (bitField0_ & ~0x00001000);
        }
        result.mentionUid_ = mentionUid_;
        // Builder bit 0x2000 becomes message bit 0x800, because the message has no bits for
        // rtChainDb_ and mentionUid_. For example, a builder with id and picId set, bits 0x2001,
        // yields a message with bits 0x801.
        if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
          to_bitField0_ |= 0x00000800;
        }
        result.picId_ = picId_;
        if (((from_bitField0_ & 0x00004000) == 0x00004000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.latitude_ = latitude_;
        if (((from_bitField0_ & 0x00008000) == 0x00008000)) {
          to_bitField0_ |= 0x00002000;
        }
        result.longitude_ = longitude_;
        if (((from_bitField0_ & 0x00010000) == 0x00010000)) {
          to_bitField0_ |= 0x00004000;
        }
        result.annotation_ = annotation_;
        if (((bitField0_ & 0x00020000) == 0x00020000)) {
          tagIds_ = java.util.Collections.unmodifiableList(tagIds_);
          bitField0_ = (bitField0_ & ~0x00020000);
        }
        result.tagIds_ = tagIds_;
        // ip moves from builder bit 0x40000 to message bit 0x8000, three positions lower, because
        // three list flags (rtChainDb_, mentionUid_, tagIds_) come before it in the builder.
        if (((from_bitField0_ & 0x00040000) == 0x00040000)) {
          to_bitField0_ |= 0x00008000;
        }
        result.ip_ = ip_;
        if (((from_bitField0_ & 0x00080000) == 0x00080000)) {
          to_bitField0_ |= 0x00010000;
        }
        result.uidDb_ = uidDb_;
        if (((from_bitField0_ & 0x00100000) == 0x00100000)) {
          to_bitField0_ |= 0x00020000;
        }
        result.feature_ = feature_;
        if (((from_bitField0_ & 0x00200000) == 0x00200000)) {
          to_bitField0_ |= 0x00040000;
        }
        result.state_ = state_;
        if (((from_bitField0_ & 0x00400000) == 0x00400000)) {
          to_bitField0_ |= 0x00080000;
        }
        result.apiState_ = apiState_;
        if (((from_bitField0_ & 0x00800000) == 0x00800000)) {
          to_bitField0_ |= 0x00100000;
        }
        result.weiboState_ = weiboState_;
        if (((from_bitField0_ & 0x01000000) == 0x01000000)) {
          to_bitField0_ |= 0x00200000;
        }
        result.mflag_ = mflag_;
        if (((from_bitField0_ & 0x02000000) == 0x02000000)) {
          to_bitField0_ |= 0x00400000;
        }
        result.vflag_ = vflag_;
        if (((from_bitField0_ & 0x04000000) == 0x04000000)) {
          to_bitField0_ |= 0x00800000;
        }
        result.fflag_ = fflag_;
        if (((from_bitField0_ & 0x08000000) == 0x08000000)) {
          to_bitField0_ |= 0x01000000;
        }
        result.groupId_ = groupId_;
        if (((from_bitField0_ & 0x10000000) == 0x10000000)) {
          to_bitField0_ |= 0x02000000;
        }
        result.expireTime_ = expireTime_;
        if (((from_bitField0_ & 0x20000000) == 0x20000000)) {
          to_bitField0_ |= 0x04000000;
        }
        result.sgid_ = sgid_;
        if (((bitField0_ & 0x40000000) == 0x40000000)) {
          shareSource_ = java.util.Collections.unmodifiableList(shareSource_);
          bitField0_ = (bitField0_ & ~0x40000000);
        }
        result.shareSource_ = shareSource_;
        if (((bitField0_ & 0x80000000) == 0x80000000)) {
          shareId_ = java.util.Collections.unmodifiableList(shareId_);
          bitField0_ = (bitField0_ & ~0x80000000);
        }
        result.shareId_ = shareId_;
        // fid moves from builder bitField1_ bit 0x1 to message bitField0_ bit 0x08000000. The
        // switch between ints happens because five list flags come before it in the builder and
        // none in the message.
        if (((from_bitField1_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x08000000;
        }
        result.fid_ = fid_;
        if (((from_bitField1_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x10000000;
        }
        result.customSource_ = customSource_;
        if (((bitField1_ & 0x00000004) == 0x00000004)) {
          adtags_ = new com.google.protobuf.UnmodifiableLazyStringList(
              adtags_);
          bitField1_ = (bitField1_ & ~0x00000004);
        }
        result.adtags_ = adtags_;
        if (((bitField1_ & 0x00000008) == 0x00000008)) {
          bizIds_ = java.util.Collections.unmodifiableList(bizIds_);
          bitField1_ = (bitField1_ & ~0x00000008);
        }
        result.bizIds_ = bizIds_;
        if (((from_bitField1_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x20000000;
        }
        result.objectType_ = objectType_;
        if (((from_bitField1_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x40000000;
        }
        result.pageMarkLevel_ = pageMarkLevel_;
        if (((bitField1_ & 0x00000040) == 0x00000040)) {
          objectIds_ = new com.google.protobuf.UnmodifiableLazyStringList(
              objectIds_);
          bitField1_ = (bitField1_ & ~0x00000040);
        }
        result.objectIds_ = objectIds_;
        if (((from_bitField1_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x80000000;
        }
        result.photoTag_ = photoTag_;
        // extInfo moves from builder bitField1_ 0x100 to message bitField1_ 0x1. The offset of
        // eight positions is the eight list flags.
        if (((from_bitField1_ & 0x00000100) == 0x00000100)) {
          to_bitField1_ |= 0x00000001;
        }
        result.extInfo_ = extInfo_;
        if (((from_bitField1_ & 0x00000200) == 0x00000200)) {
          to_bitField1_ |= 0x00000002;
        }
        result.statusType_ = statusType_;
        if (((from_bitField1_ & 0x00000400) == 0x00000400)) {
          to_bitField1_ |= 0x00000004;
        }
        result.bizFeature_ = bizFeature_;
        // Has-bits are assigned last, after all values, so the result reports exactly the fields
        // set on the builder at this moment.
        result.bitField0_ = to_bitField0_;
        result.bitField1_ = to_bitField1_;
        // onBuilt resets the parent-notification state in the base class, so the next change to
        // this builder notifies its parent again.
        onBuilt();
        return result;
      }

      /**
       * Takes the fast typed path when given a Status. Any other Message goes to the base class,
       * which merges field by field through the descriptor.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof cn.galvevio.api.data.protobuf.StatusWrap.Status) {
          return mergeFrom((cn.galvevio.api.data.protobuf.StatusWrap.Status)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Protobuf merge rules: set singular fields overwrite, present sub-messages merge
       * recursively, repeated fields append, and fields unset in other leave this builder as it
       * was.
       */
      public Builder mergeFrom(cn.galvevio.api.data.protobuf.StatusWrap.Status other) {
        // Merging the default instance changes nothing, so the identity check skips all field
        // work, unknown fields included.
        if (other == cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        // Copies the other message's stored form, String or ByteString, directly instead of
        // calling getText. This avoids decoding and keeps invalid UTF-8 bytes as they are. Bit 0x2
        // means text in both layouts.
        if (other.hasText()) {
          bitField0_ |= 0x00000002;
          text_ = other.text_;
          onChanged();
        }
        if (other.hasCreatedAt()) {
          setCreatedAt(other.getCreatedAt());
        }
        if (other.hasFavorited()) {
          setFavorited(other.getFavorited());
        }
        if (other.hasMid()) {
          setMid(other.getMid());
        }
        // Merged, not replaced: if this builder already holds a non-default postSource, the
        // incoming fields are combined into it.
        if (other.hasPostSource()) {
          mergePostSource(other.getPostSource());
        }
        if (other.hasAuthor()) {
          mergeAuthor(other.getAuthor());
        }
        if (other.hasRt()) {
          mergeRt(other.getRt());
        }
        if (other.hasRtIdDb()) {
          setRtIdDb(other.getRtIdDb());
        }
        if (other.hasRtMidDb()) {
          setRtMidDb(other.getRtMidDb());
        }
        if (other.hasParentRtIdDb()) {
          setParentRtIdDb(other.getParentRtIdDb());
        }
        // Repeated fields append: this builder's elements come first, then the other's. Merging
        // [1, 2] into [3] gives [3, 1, 2].
        if (!other.rtChainDb_.isEmpty()) {
          // When this side is empty it takes over the other message's immutable list and clears
          // the list flag, so the next local add copies the list instead of changing the other
          // message.
          if (rtChainDb_.isEmpty()) {
            rtChainDb_ = other.rtChainDb_;
            bitField0_ = (bitField0_ & ~0x00000800);
          } else {
            ensureRtChainDbIsMutable();
            rtChainDb_.addAll(other.rtChainDb_);
          }
          onChanged();
        }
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
        if (other.hasPicId()) {
          bitField0_ |= 0x00002000;
          picId_ = other.picId_;
          onChanged();
        }
        if (other.hasLatitude()) {
          bitField0_ |= 0x00004000;
          latitude_ = other.latitude_;
          onChanged();
        }
        if (other.hasLongitude()) {
          bitField0_ |= 0x00008000;
          longitude_ = other.longitude_;
          onChanged();
        }
        if (other.hasAnnotation()) {
          bitField0_ |= 0x00010000;
          annotation_ = other.annotation_;
          onChanged();
        }
        if (!other.tagIds_.isEmpty()) {
          if (tagIds_.isEmpty()) {
            tagIds_ = other.tagIds_;
            bitField0_ = (bitField0_ & ~0x00020000);
          } else {
            ensureTagIdsIsMutable();
            tagIds_.addAll(other.tagIds_);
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
        if (other.hasWeiboState()) {
          setWeiboState(other.getWeiboState());
        }
        if (other.hasMflag()) {
          setMflag(other.getMflag());
        }
        if (other.hasVflag()) {
          setVflag(other.getVflag());
        }
        if (other.hasFflag()) {
          setFflag(other.getFflag());
        }
        if (other.hasGroupId()) {
          setGroupId(other.getGroupId());
        }
        if (other.hasExpireTime()) {
          setExpireTime(other.getExpireTime());
        }
        if (other.hasSgid()) {
          setSgid(other.getSgid());
        }
        if (!other.shareSource_.isEmpty()) {
          if (shareSource_.isEmpty()) {
            shareSource_ = other.shareSource_;
            bitField0_ = (bitField0_ & ~0x40000000);
          } else {
            ensureShareSourceIsMutable();
            shareSource_.addAll(other.shareSource_);
          }
          onChanged();
        }
        if (!other.shareId_.isEmpty()) {
          if (shareId_.isEmpty()) {
            shareId_ = other.shareId_;
            bitField0_ = (bitField0_ & ~0x80000000);
          } else {
            ensureShareIdIsMutable();
            shareId_.addAll(other.shareId_);
          }
          onChanged();
        }
        if (other.hasFid()) {
          setFid(other.getFid());
        }
        if (other.hasCustomSource()) {
          bitField1_ |= 0x00000002;
          customSource_ = other.customSource_;
          onChanged();
        }
        if (!other.adtags_.isEmpty()) {
          if (adtags_.isEmpty()) {
            adtags_ = other.adtags_;
            bitField1_ = (bitField1_ & ~0x00000004);
          } else {
            ensureAdtagsIsMutable();
            adtags_.addAll(other.adtags_);
          }
          onChanged();
        }
        if (!other.bizIds_.isEmpty()) {
          if (bizIds_.isEmpty()) {
            bizIds_ = other.bizIds_;
            bitField1_ = (bitField1_ & ~0x00000008);
          } else {
            ensureBizIdsIsMutable();
            bizIds_.addAll(other.bizIds_);
          }
          onChanged();
        }
        if (other.hasObjectType()) {
          bitField1_ |= 0x00000010;
          objectType_ = other.objectType_;
          onChanged();
        }
        if (other.hasPageMarkLevel()) {
          setPageMarkLevel(other.getPageMarkLevel());
        }
        if (!other.objectIds_.isEmpty()) {
          if (objectIds_.isEmpty()) {
            objectIds_ = other.objectIds_;
            bitField1_ = (bitField1_ & ~0x00000040);
          } else {
            ensureObjectIdsIsMutable();
            objectIds_.addAll(other.objectIds_);
          }
          onChanged();
        }
        if (other.hasPhotoTag()) {
          bitField1_ |= 0x00000080;
          photoTag_ = other.photoTag_;
          onChanged();
        }
        if (other.hasExtInfo()) {
          bitField1_ |= 0x00000100;
          extInfo_ = other.extInfo_;
          onChanged();
        }
        if (other.hasStatusType()) {
          bitField1_ |= 0x00000200;
          statusType_ = other.statusType_;
          onChanged();
        }
        if (other.hasBizFeature()) {
          setBizFeature(other.getBizFeature());
        }
        // Unknown fields from the other message are merged into this builder's, so they carry
        // through to the next build.
        mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same rules as the message's isInitialized, but not cached, because builder fields can
       * change between calls.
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
        if (hasRt()) {
          if (!getRt().isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses a full message from the stream, then merges it into this builder, so parsing onto a
       * non-empty builder appends to lists and merges sub-messages.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        cn.galvevio.api.data.protobuf.StatusWrap.Status parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // On a parse error the partly read message is still merged in the finally block before
          // the exception is rethrown, so the builder keeps whatever was decoded.
          parsedMessage = (cn.galvevio.api.data.protobuf.StatusWrap.Status) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder has-bits use their own layout. Besides the 35 singular fields, each of the eight
       * repeated fields has a bit meaning its list is a private mutable ArrayList. That makes 43
       * bits: 32 in bitField0_ and 11 in bitField1_, up to bizFeature_ at 0x400.
       */
      private int bitField0_;
      private int bitField1_;

      private long id_ ;
      /**
       * <code>required uint64 id = 101;</code>
       */
      public boolean hasId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required uint64 id = 101;</code>
       */
      public long getId() {
        return id_;
      }
      /**
       * <code>required uint64 id = 101;</code>
       */
      public Builder setId(long value) {
        // Each setter sets the has-bit, stores the value and calls onChanged, so a parent builder,
        // if there is one, learns of the edit.
        bitField0_ |= 0x00000001;
        id_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required uint64 id = 101;</code>
       */
      public Builder clearId() {
        // Clearing resets both the value and the has-bit, so hasId turns false and build fails
        // until setId is called again.
        bitField0_ = (bitField0_ & ~0x00000001);
        id_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Starts as the empty String, so getText on an untouched builder returns an empty string
       * while hasText is false.
       */
      private java.lang.Object text_ = "";
      /**
       * <code>optional string text = 102;</code>
       */
      public boolean hasText() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional string text = 102;</code>
       */
      public java.lang.String getText() {
        // Unlike the message getter, the builder caches the decoded String without a UTF-8 check,
        // so after this call the stored form is a String.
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
       * <code>optional string text = 102;</code>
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
       * <code>optional string text = 102;</code>
       */
      public Builder setText(
          java.lang.String value) {
        // Null is rejected here rather than stored, so the String-or-ByteString field never holds
        // null.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        text_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string text = 102;</code>
       */
      public Builder clearText() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Resets to the default instance's value, the empty string, rather than to a literal.
        text_ = getDefaultInstance().getText();
        onChanged();
        return this;
      }
      /**
       * <code>optional string text = 102;</code>
       */
      public Builder setTextBytes(
          com.google.protobuf.ByteString value) {
        // Stores the given bytes as they are; they are decoded to a String only when getText is
        // called later.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        text_ = value;
        onChanged();
        return this;
      }

      private long createdAt_ ;
      /**
       * <code>optional uint64 created_at = 103;</code>
       */
      public boolean hasCreatedAt() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional uint64 created_at = 103;</code>
       */
      public long getCreatedAt() {
        return createdAt_;
      }
      /**
       * <code>optional uint64 created_at = 103;</code>
       */
      public Builder setCreatedAt(long value) {
        bitField0_ |= 0x00000004;
        createdAt_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 created_at = 103;</code>
       */
      public Builder clearCreatedAt() {
        bitField0_ = (bitField0_ & ~0x00000004);
        createdAt_ = 0L;
        onChanged();
        return this;
      }

      private boolean favorited_ ;
      /**
       * <code>optional bool favorited = 108;</code>
       */
      public boolean hasFavorited() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional bool favorited = 108;</code>
       */
      public boolean getFavorited() {
        return favorited_;
      }
      /**
       * <code>optional bool favorited = 108;</code>
       */
      public Builder setFavorited(boolean value) {
        bitField0_ |= 0x00000008;
        favorited_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bool favorited = 108;</code>
       */
      public Builder clearFavorited() {
        bitField0_ = (bitField0_ & ~0x00000008);
        favorited_ = false;
        onChanged();
        return this;
      }

      private long mid_ ;
      /**
       * <code>optional uint64 mid = 109;</code>
       */
      public boolean hasMid() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional uint64 mid = 109;</code>
       */
      public long getMid() {
        return mid_;
      }
      /**
       * <code>optional uint64 mid = 109;</code>
       */
      public Builder setMid(long value) {
        bitField0_ |= 0x00000010;
        mid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 mid = 109;</code>
       */
      public Builder clearMid() {
        bitField0_ = (bitField0_ & ~0x00000010);
        mid_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Holds the sub-message while no field builder exists. Once getPostSourceFieldBuilder
       * creates postSourceBuilder_, this becomes null and the field builder alone holds the value.
       */
      private cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource postSource_ = cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource, cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.Builder, cn.galvevio.api.data.protobuf.PostSourceWrap.PostSourceOrBuilder> postSourceBuilder_;
      /**
       * <code>optional .weibo.PostSource post_source = 110;</code>
       */
      public boolean hasPostSource() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional .weibo.PostSource post_source = 110;</code>
       */
      public cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource getPostSource() {
        // Reads from whichever of the two slots is active. getMessage on the field builder builds
        // the nested value if it has pending edits.
        if (postSourceBuilder_ == null) {
          return postSource_;
        } else {
          return postSourceBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.PostSource post_source = 110;</code>
       */
      public Builder setPostSource(cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource value) {
        // With a field builder present, the value is handed to it; otherwise it is stored
        // directly. Both paths then set has-bit 0x20.
        if (postSourceBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          postSource_ = value;
          onChanged();
        } else {
          postSourceBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000020;
        return this;
      }
      /**
       * <code>optional .weibo.PostSource post_source = 110;</code>
       */
      public Builder setPostSource(
          cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.Builder builderForValue) {
        // Builds the given builder now and stores the result, so later edits to builderForValue do
        // not reach this field.
        if (postSourceBuilder_ == null) {
          postSource_ = builderForValue.build();
          onChanged();
        } else {
          postSourceBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000020;
        return this;
      }
      /**
       * <code>optional .weibo.PostSource post_source = 110;</code>
       */
      public Builder mergePostSource(cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource value) {
        // Merges into the current value only when it is set and is not the shared default.
        // Otherwise the incoming message is stored directly, which avoids copying into an empty
        // value.
        if (postSourceBuilder_ == null) {
          if (((bitField0_ & 0x00000020) == 0x00000020) &&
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
        bitField0_ |= 0x00000020;
        return this;
      }
      /**
       * <code>optional .weibo.PostSource post_source = 110;</code>
       */
      public Builder clearPostSource() {
        // Resets the sub-message to its default and clears has-bit 0x20. A field builder already
        // handed out is cleared, not detached.
        if (postSourceBuilder_ == null) {
          postSource_ = cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.getDefaultInstance();
          onChanged();
        } else {
          postSourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000020);
        return this;
      }
      /**
       * <code>optional .weibo.PostSource post_source = 110;</code>
       */
      public cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.Builder getPostSourceBuilder() {
        // Marks the field present before returning the nested builder, so just asking for the
        // builder makes hasPostSource true even if nothing is edited.
        bitField0_ |= 0x00000020;
        onChanged();
        return getPostSourceFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.PostSource post_source = 110;</code>
       */
      public cn.galvevio.api.data.protobuf.PostSourceWrap.PostSourceOrBuilder getPostSourceOrBuilder() {
        // Gives read access without forcing the nested message to be built.
        if (postSourceBuilder_ != null) {
          return postSourceBuilder_.getMessageOrBuilder();
        } else {
          return postSource_;
        }
      }
      /**
       * <code>optional .weibo.PostSource post_source = 110;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource, cn.galvevio.api.data.protobuf.PostSourceWrap.PostSource.Builder, cn.galvevio.api.data.protobuf.PostSourceWrap.PostSourceOrBuilder> 
          getPostSourceFieldBuilder() {
        // Created on first use with the current value and this builder as parent. postSource_ is
        // then set to null, so every later read and write must go through postSourceBuilder_.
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

      private cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser author_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder> authorBuilder_;
      /**
       * <code>optional .weibo.SinaUser author = 111;</code>
       */
      public boolean hasAuthor() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * <code>optional .weibo.SinaUser author = 111;</code>
       */
      public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser getAuthor() {
        if (authorBuilder_ == null) {
          return author_;
        } else {
          return authorBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.SinaUser author = 111;</code>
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
        bitField0_ |= 0x00000040;
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser author = 111;</code>
       */
      public Builder setAuthor(
          cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder builderForValue) {
        if (authorBuilder_ == null) {
          author_ = builderForValue.build();
          onChanged();
        } else {
          authorBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser author = 111;</code>
       */
      public Builder mergeAuthor(cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser value) {
        // Author follows the same rule as the other sub-messages: merge into a current non-default
        // value, otherwise store the new one, then set bit 0x40.
        if (authorBuilder_ == null) {
          if (((bitField0_ & 0x00000040) == 0x00000040) &&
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
        bitField0_ |= 0x00000040;
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser author = 111;</code>
       */
      public Builder clearAuthor() {
        if (authorBuilder_ == null) {
          author_ = cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.getDefaultInstance();
          onChanged();
        } else {
          authorBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser author = 111;</code>
       */
      public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder getAuthorBuilder() {
        // Setting bit 0x40 here means an author reached only through this builder still counts as
        // present, and build will then require it to pass its own isInitialized.
        bitField0_ |= 0x00000040;
        onChanged();
        return getAuthorFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.SinaUser author = 111;</code>
       */
      public cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder getAuthorOrBuilder() {
        if (authorBuilder_ != null) {
          return authorBuilder_.getMessageOrBuilder();
        } else {
          return author_;
        }
      }
      /**
       * <code>optional .weibo.SinaUser author = 111;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUser.Builder, cn.galvevio.api.data.protobuf.SinaUserWrap.SinaUserOrBuilder> 
          getAuthorFieldBuilder() {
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

      /**
       * Nested Status slot. Its default is the default Status itself, so an untouched builder
       * reports hasRt false while getRt returns that default.
       */
      private cn.galvevio.api.data.protobuf.StatusWrap.Status rt_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.StatusWrap.Status, cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder, cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder> rtBuilder_;
      /**
       * <code>optional .weibo.Status rt = 120;</code>
       */
      public boolean hasRt() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      /**
       * <code>optional .weibo.Status rt = 120;</code>
       */
      public cn.galvevio.api.data.protobuf.StatusWrap.Status getRt() {
        if (rtBuilder_ == null) {
          return rt_;
        } else {
          return rtBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.Status rt = 120;</code>
       */
      public Builder setRt(cn.galvevio.api.data.protobuf.StatusWrap.Status value) {
        if (rtBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          rt_ = value;
          onChanged();
        } else {
          rtBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      /**
       * <code>optional .weibo.Status rt = 120;</code>
       */
      public Builder setRt(
          cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder builderForValue) {
        if (rtBuilder_ == null) {
          rt_ = builderForValue.build();
          onChanged();
        } else {
          rtBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      /**
       * <code>optional .weibo.Status rt = 120;</code>
       */
      public Builder mergeRt(cn.galvevio.api.data.protobuf.StatusWrap.Status value) {
        // Merging a Status into rt recurses: Status.newBuilder(rt_).mergeFrom(value) applies the
        // full merge rules to the nested message, including its own rt chain.
        if (rtBuilder_ == null) {
          if (((bitField0_ & 0x00000080) == 0x00000080) &&
              rt_ != cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance()) {
            rt_ =
              cn.galvevio.api.data.protobuf.StatusWrap.Status.newBuilder(rt_).mergeFrom(value).buildPartial();
          } else {
            rt_ = value;
          }
          onChanged();
        } else {
          rtBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      /**
       * <code>optional .weibo.Status rt = 120;</code>
       */
      public Builder clearRt() {
        if (rtBuilder_ == null) {
          rt_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
          onChanged();
        } else {
          rtBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }
      /**
       * <code>optional .weibo.Status rt = 120;</code>
       */
      public cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder getRtBuilder() {
        bitField0_ |= 0x00000080;
        onChanged();
        return getRtFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.Status rt = 120;</code>
       */
      public cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder getRtOrBuilder() {
        if (rtBuilder_ != null) {
          return rtBuilder_.getMessageOrBuilder();
        } else {
          return rt_;
        }
      }
      /**
       * <code>optional .weibo.Status rt = 120;</code>
       */
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.StatusWrap.Status, cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder, cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder> 
          getRtFieldBuilder() {
        // Same lazy creation as the other field builders: the current rt_ moves into rtBuilder_
        // and rt_ becomes null.
        if (rtBuilder_ == null) {
          rtBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              cn.galvevio.api.data.protobuf.StatusWrap.Status, cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder, cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder>(
                  rt_,
                  getParentForChildren(),
                  isClean());
          rt_ = null;
        }
        return rtBuilder_;
      }

      private long rtIdDb_ ;
      /**
       * <code>optional uint64 rt_id_db = 121;</code>
       */
      public boolean hasRtIdDb() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      /**
       * <code>optional uint64 rt_id_db = 121;</code>
       */
      public long getRtIdDb() {
        return rtIdDb_;
      }
      /**
       * <code>optional uint64 rt_id_db = 121;</code>
       */
      public Builder setRtIdDb(long value) {
        bitField0_ |= 0x00000100;
        rtIdDb_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 rt_id_db = 121;</code>
       */
      public Builder clearRtIdDb() {
        bitField0_ = (bitField0_ & ~0x00000100);
        rtIdDb_ = 0L;
        onChanged();
        return this;
      }

      private long rtMidDb_ ;
      /**
       * <code>optional uint64 rt_mid_db = 122;</code>
       */
      public boolean hasRtMidDb() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      /**
       * <code>optional uint64 rt_mid_db = 122;</code>
       */
      public long getRtMidDb() {
        return rtMidDb_;
      }
      /**
       * <code>optional uint64 rt_mid_db = 122;</code>
       */
      public Builder setRtMidDb(long value) {
        bitField0_ |= 0x00000200;
        rtMidDb_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 rt_mid_db = 122;</code>
       */
      public Builder clearRtMidDb() {
        bitField0_ = (bitField0_ & ~0x00000200);
        rtMidDb_ = 0L;
        onChanged();
        return this;
      }

      private long parentRtIdDb_ ;
      /**
       * <code>optional uint64 parent_rt_id_db = 123;</code>
       */
      public boolean hasParentRtIdDb() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      /**
       * <code>optional uint64 parent_rt_id_db = 123;</code>
       */
      public long getParentRtIdDb() {
        return parentRtIdDb_;
      }
      /**
       * <code>optional uint64 parent_rt_id_db = 123;</code>
       */
      public Builder setParentRtIdDb(long value) {
        bitField0_ |= 0x00000400;
        parentRtIdDb_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 parent_rt_id_db = 123;</code>
       */
      public Builder clearParentRtIdDb() {
        bitField0_ = (bitField0_ & ~0x00000400);
        parentRtIdDb_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Starts as the shared immutable empty list; ensureRtChainDbIsMutable swaps in a private
       * ArrayList before the first write.
       */
      private java.util.List<java.lang.Long> rtChainDb_ = java.util.Collections.emptyList();
      /**
       * Copy-on-write: while bit 0x800 is clear, the list may be shared with a built or merged
       * message, so it is copied into a new ArrayList before any change.
       */
      private void ensureRtChainDbIsMutable() {
        if (!((bitField0_ & 0x00000800) == 0x00000800)) {
          rtChainDb_ = new java.util.ArrayList<java.lang.Long>(rtChainDb_);
          bitField0_ |= 0x00000800;
         }
      }
      /**
       * <code>repeated uint64 rt_chain_db = 124;</code>
       */
      public java.util.List<java.lang.Long>
          getRtChainDbList() {
        // Returns a read-only view of the live list, so it shows later adds on this builder but
        // cannot be used to change it.
        return java.util.Collections.unmodifiableList(rtChainDb_);
      }
      /**
       * <code>repeated uint64 rt_chain_db = 124;</code>
       */
      public int getRtChainDbCount() {
        return rtChainDb_.size();
      }
      /**
       * <code>repeated uint64 rt_chain_db = 124;</code>
       */
      public long getRtChainDb(int index) {
        return rtChainDb_.get(index);
      }
      /**
       * <code>repeated uint64 rt_chain_db = 124;</code>
       */
      public Builder setRtChainDb(
          int index, long value) {
        // set replaces an existing element. An index at or past the count throws
        // IndexOutOfBoundsException and does not grow the list.
        ensureRtChainDbIsMutable();
        rtChainDb_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 rt_chain_db = 124;</code>
       */
      public Builder addRtChainDb(long value) {
        ensureRtChainDbIsMutable();
        rtChainDb_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 rt_chain_db = 124;</code>
       */
      public Builder addAllRtChainDb(
          java.lang.Iterable<? extends java.lang.Long> values) {
        ensureRtChainDbIsMutable();
        // The base builder's addAll appends every value of the iterable, in order, to the list
        // that is now mutable.
        super.addAll(values, rtChainDb_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 rt_chain_db = 124;</code>
       */
      public Builder clearRtChainDb() {
        // Replaces the list with the immutable empty one and clears bit 0x800, so the next add
        // allocates again.
        rtChainDb_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000800);
        onChanged();
        return this;
      }

      /**
       * Same copy-on-write scheme as rtChainDb_, keyed on builder bit 0x1000.
       */
      private java.util.List<java.lang.Long> mentionUid_ = java.util.Collections.emptyList();
      private void ensureMentionUidIsMutable() {
        if (!((bitField0_ & 0x00001000) == 0x00001000)) {
          mentionUid_ = new java.util.ArrayList<java.lang.Long>(mentionUid_);
          bitField0_ |= 0x00001000;
         }
      }
      /**
       * <code>repeated uint64 mention_uid = 126;</code>
       */
      public java.util.List<java.lang.Long>
          getMentionUidList() {
        return java.util.Collections.unmodifiableList(mentionUid_);
      }
      /**
       * <code>repeated uint64 mention_uid = 126;</code>
       */
      public int getMentionUidCount() {
        return mentionUid_.size();
      }
      /**
       * <code>repeated uint64 mention_uid = 126;</code>
       */
      public long getMentionUid(int index) {
        return mentionUid_.get(index);
      }
      /**
       * <code>repeated uint64 mention_uid = 126;</code>
       */
      public Builder setMentionUid(
          int index, long value) {
        ensureMentionUidIsMutable();
        mentionUid_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 mention_uid = 126;</code>
       */
      public Builder addMentionUid(long value) {
        ensureMentionUidIsMutable();
        mentionUid_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 mention_uid = 126;</code>
       */
      public Builder addAllMentionUid(
          java.lang.Iterable<? extends java.lang.Long> values) {
        ensureMentionUidIsMutable();
        super.addAll(values, mentionUid_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 mention_uid = 126;</code>
       */
      public Builder clearMentionUid() {
        mentionUid_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00001000);
        onChanged();
        return this;
      }

      /**
       * Builder bit 0x2000, not the message's 0x800. The two list flags before it push every later
       * singular field two positions higher here.
       */
      private java.lang.Object picId_ = "";
      /**
       * <code>optional string pic_id = 131;</code>
       */
      public boolean hasPicId() {
        return ((bitField0_ & 0x00002000) == 0x00002000);
      }
      /**
       * <code>optional string pic_id = 131;</code>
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
       * <code>optional string pic_id = 131;</code>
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
       * <code>optional string pic_id = 131;</code>
       */
      public Builder setPicId(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00002000;
        picId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string pic_id = 131;</code>
       */
      public Builder clearPicId() {
        bitField0_ = (bitField0_ & ~0x00002000);
        // Goes back to the empty default and clears bit 0x2000, so hasPicId turns false.
        picId_ = getDefaultInstance().getPicId();
        onChanged();
        return this;
      }
      /**
       * <code>optional string pic_id = 131;</code>
       */
      public Builder setPicIdBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00002000;
        picId_ = value;
        onChanged();
        return this;
      }

      private java.lang.Object latitude_ = "";
      /**
       * <code>optional string latitude = 141;</code>
       */
      public boolean hasLatitude() {
        return ((bitField0_ & 0x00004000) == 0x00004000);
      }
      /**
       * <code>optional string latitude = 141;</code>
       */
      public java.lang.String getLatitude() {
        java.lang.Object ref = latitude_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          latitude_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string latitude = 141;</code>
       */
      public com.google.protobuf.ByteString
          getLatitudeBytes() {
        java.lang.Object ref = latitude_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          latitude_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string latitude = 141;</code>
       */
      public Builder setLatitude(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00004000;
        latitude_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string latitude = 141;</code>
       */
      public Builder clearLatitude() {
        bitField0_ = (bitField0_ & ~0x00004000);
        // Clearing latitude_ resets it to the empty string and clears builder bit 0x4000.
        latitude_ = getDefaultInstance().getLatitude();
        onChanged();
        return this;
      }
      /**
       * <code>optional string latitude = 141;</code>
       */
      public Builder setLatitudeBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00004000;
        latitude_ = value;
        onChanged();
        return this;
      }

      private java.lang.Object longitude_ = "";
      /**
       * <code>optional string longitude = 142;</code>
       */
      public boolean hasLongitude() {
        return ((bitField0_ & 0x00008000) == 0x00008000);
      }
      /**
       * <code>optional string longitude = 142;</code>
       */
      public java.lang.String getLongitude() {
        java.lang.Object ref = longitude_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          longitude_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string longitude = 142;</code>
       */
      public com.google.protobuf.ByteString
          getLongitudeBytes() {
        java.lang.Object ref = longitude_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          longitude_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string longitude = 142;</code>
       */
      public Builder setLongitude(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00008000;
        longitude_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string longitude = 142;</code>
       */
      public Builder clearLongitude() {
        bitField0_ = (bitField0_ & ~0x00008000);
        // Clearing longitude_ resets it to the empty string and clears builder bit 0x8000.
        longitude_ = getDefaultInstance().getLongitude();
        onChanged();
        return this;
      }
      /**
       * <code>optional string longitude = 142;</code>
       */
      public Builder setLongitudeBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00008000;
        longitude_ = value;
        onChanged();
        return this;
      }

      private java.lang.Object annotation_ = "";
      /**
       * <code>optional string annotation = 146;</code>
       */
      public boolean hasAnnotation() {
        return ((bitField0_ & 0x00010000) == 0x00010000);
      }
      /**
       * <code>optional string annotation = 146;</code>
       */
      public java.lang.String getAnnotation() {
        java.lang.Object ref = annotation_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          annotation_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string annotation = 146;</code>
       */
      public com.google.protobuf.ByteString
          getAnnotationBytes() {
        java.lang.Object ref = annotation_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          annotation_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string annotation = 146;</code>
       */
      public Builder setAnnotation(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00010000;
        annotation_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string annotation = 146;</code>
       */
      public Builder clearAnnotation() {
        bitField0_ = (bitField0_ & ~0x00010000);
        // Clearing annotation_ resets it to the empty string and clears builder bit 0x10000.
        annotation_ = getDefaultInstance().getAnnotation();
        onChanged();
        return this;
      }
      /**
       * <code>optional string annotation = 146;</code>
       */
      public Builder setAnnotationBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00010000;
        annotation_ = value;
        onChanged();
        return this;
      }

      /**
       * Copy-on-write list keyed on builder bit 0x20000, the third list flag.
       */
      private java.util.List<java.lang.Long> tagIds_ = java.util.Collections.emptyList();
      private void ensureTagIdsIsMutable() {
        if (!((bitField0_ & 0x00020000) == 0x00020000)) {
          tagIds_ = new java.util.ArrayList<java.lang.Long>(tagIds_);
          bitField0_ |= 0x00020000;
         }
      }
      /**
       * <code>repeated uint64 tagIds = 145;</code>
       */
      public java.util.List<java.lang.Long>
          getTagIdsList() {
        return java.util.Collections.unmodifiableList(tagIds_);
      }
      /**
       * <code>repeated uint64 tagIds = 145;</code>
       */
      public int getTagIdsCount() {
        return tagIds_.size();
      }
      /**
       * <code>repeated uint64 tagIds = 145;</code>
       */
      public long getTagIds(int index) {
        return tagIds_.get(index);
      }
      /**
       * <code>repeated uint64 tagIds = 145;</code>
       */
      public Builder setTagIds(
          int index, long value) {
        ensureTagIdsIsMutable();
        tagIds_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 tagIds = 145;</code>
       */
      public Builder addTagIds(long value) {
        ensureTagIdsIsMutable();
        tagIds_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 tagIds = 145;</code>
       */
      public Builder addAllTagIds(
          java.lang.Iterable<? extends java.lang.Long> values) {
        ensureTagIdsIsMutable();
        super.addAll(values, tagIds_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 tagIds = 145;</code>
       */
      public Builder clearTagIds() {
        tagIds_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00020000);
        onChanged();
        return this;
      }

      /**
       * ip_ sits at builder bit 0x40000; buildPartial maps it down to message bit 0x8000.
       */
      private int ip_ ;
      /**
       * <code>optional uint32 ip = 151;</code>
       */
      public boolean hasIp() {
        return ((bitField0_ & 0x00040000) == 0x00040000);
      }
      /**
       * <code>optional uint32 ip = 151;</code>
       */
      public int getIp() {
        return ip_;
      }
      /**
       * <code>optional uint32 ip = 151;</code>
       */
      public Builder setIp(int value) {
        bitField0_ |= 0x00040000;
        ip_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 ip = 151;</code>
       */
      public Builder clearIp() {
        bitField0_ = (bitField0_ & ~0x00040000);
        ip_ = 0;
        onChanged();
        return this;
      }

      private long uidDb_ ;
      /**
       * <code>optional uint64 uid_db = 152;</code>
       */
      public boolean hasUidDb() {
        return ((bitField0_ & 0x00080000) == 0x00080000);
      }
      /**
       * <code>optional uint64 uid_db = 152;</code>
       */
      public long getUidDb() {
        return uidDb_;
      }
      /**
       * <code>optional uint64 uid_db = 152;</code>
       */
      public Builder setUidDb(long value) {
        bitField0_ |= 0x00080000;
        uidDb_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 uid_db = 152;</code>
       */
      public Builder clearUidDb() {
        bitField0_ = (bitField0_ & ~0x00080000);
        uidDb_ = 0L;
        onChanged();
        return this;
      }

      private long feature_ ;
      /**
       * <code>optional uint64 feature = 153;</code>
       */
      public boolean hasFeature() {
        return ((bitField0_ & 0x00100000) == 0x00100000);
      }
      /**
       * <code>optional uint64 feature = 153;</code>
       */
      public long getFeature() {
        return feature_;
      }
      /**
       * <code>optional uint64 feature = 153;</code>
       */
      public Builder setFeature(long value) {
        bitField0_ |= 0x00100000;
        feature_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 feature = 153;</code>
       */
      public Builder clearFeature() {
        bitField0_ = (bitField0_ & ~0x00100000);
        feature_ = 0L;
        onChanged();
        return this;
      }

      private int state_ ;
      /**
       * <code>optional uint32 state = 155;</code>
       */
      public boolean hasState() {
        return ((bitField0_ & 0x00200000) == 0x00200000);
      }
      /**
       * <code>optional uint32 state = 155;</code>
       */
      public int getState() {
        return state_;
      }
      /**
       * <code>optional uint32 state = 155;</code>
       */
      public Builder setState(int value) {
        bitField0_ |= 0x00200000;
        state_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 state = 155;</code>
       */
      public Builder clearState() {
        bitField0_ = (bitField0_ & ~0x00200000);
        state_ = 0;
        onChanged();
        return this;
      }

      /**
       * Starts at STATE_SHOW, matching the message's default, so an unset value and an explicit
       * STATE_SHOW differ only in has-bit 0x400000.
       */
      private cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState apiState_ = cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState.STATE_SHOW;
      /**
       * <code>optional .weibo.ApiState api_state = 156 [default = STATE_SHOW];</code>
       */
      public boolean hasApiState() {
        return ((bitField0_ & 0x00400000) == 0x00400000);
      }
      /**
       * <code>optional .weibo.ApiState api_state = 156 [default = STATE_SHOW];</code>
       */
      public cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState getApiState() {
        return apiState_;
      }
      /**
       * <code>optional .weibo.ApiState api_state = 156 [default = STATE_SHOW];</code>
       */
      public Builder setApiState(cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState value) {
        // Null is rejected, and no setter takes a raw number, so an undefined enum value can only
        // come in through parsing, and then it stays in the unknown fields.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00400000;
        apiState_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional .weibo.ApiState api_state = 156 [default = STATE_SHOW];</code>
       */
      public Builder clearApiState() {
        bitField0_ = (bitField0_ & ~0x00400000);
        // Clearing restores STATE_SHOW, not null, so getApiState keeps returning a constant.
        apiState_ = cn.galvevio.api.data.protobuf.ApiStateWrap.ApiState.STATE_SHOW;
        onChanged();
        return this;
      }

      private long weiboState_ ;
      /**
       * <code>optional uint64 WeiboState = 157;</code>
       */
      public boolean hasWeiboState() {
        return ((bitField0_ & 0x00800000) == 0x00800000);
      }
      /**
       * <code>optional uint64 WeiboState = 157;</code>
       */
      public long getWeiboState() {
        return weiboState_;
      }
      /**
       * <code>optional uint64 WeiboState = 157;</code>
       */
      public Builder setWeiboState(long value) {
        bitField0_ |= 0x00800000;
        weiboState_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 WeiboState = 157;</code>
       */
      public Builder clearWeiboState() {
        bitField0_ = (bitField0_ & ~0x00800000);
        weiboState_ = 0L;
        onChanged();
        return this;
      }

      /**
       * mflag_ is a signed int32; its builder bit 0x1000000 maps to message bit 0x200000.
       */
      private int mflag_ ;
      /**
       * <code>optional int32 mflag = 158;</code>
       */
      public boolean hasMflag() {
        return ((bitField0_ & 0x01000000) == 0x01000000);
      }
      /**
       * <code>optional int32 mflag = 158;</code>
       */
      public int getMflag() {
        return mflag_;
      }
      /**
       * <code>optional int32 mflag = 158;</code>
       */
      public Builder setMflag(int value) {
        bitField0_ |= 0x01000000;
        mflag_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 mflag = 158;</code>
       */
      public Builder clearMflag() {
        bitField0_ = (bitField0_ & ~0x01000000);
        mflag_ = 0;
        onChanged();
        return this;
      }

      private int vflag_ ;
      /**
       * <code>optional uint32 vflag = 159;</code>
       */
      public boolean hasVflag() {
        return ((bitField0_ & 0x02000000) == 0x02000000);
      }
      /**
       * <code>optional uint32 vflag = 159;</code>
       */
      public int getVflag() {
        return vflag_;
      }
      /**
       * <code>optional uint32 vflag = 159;</code>
       */
      public Builder setVflag(int value) {
        bitField0_ |= 0x02000000;
        vflag_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 vflag = 159;</code>
       */
      public Builder clearVflag() {
        bitField0_ = (bitField0_ & ~0x02000000);
        vflag_ = 0;
        onChanged();
        return this;
      }

      private int fflag_ ;
      /**
       * <code>optional uint32 fflag = 160;</code>
       */
      public boolean hasFflag() {
        return ((bitField0_ & 0x04000000) == 0x04000000);
      }
      /**
       * <code>optional uint32 fflag = 160;</code>
       */
      public int getFflag() {
        return fflag_;
      }
      /**
       * <code>optional uint32 fflag = 160;</code>
       */
      public Builder setFflag(int value) {
        bitField0_ |= 0x04000000;
        fflag_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 fflag = 160;</code>
       */
      public Builder clearFflag() {
        bitField0_ = (bitField0_ & ~0x04000000);
        fflag_ = 0;
        onChanged();
        return this;
      }

      /**
       * groupId_ uses builder bit 0x08000000, the position fid_ takes in the message.
       */
      private long groupId_ ;
      /**
       * <code>optional int64 group_id = 161;</code>
       */
      public boolean hasGroupId() {
        return ((bitField0_ & 0x08000000) == 0x08000000);
      }
      /**
       * <code>optional int64 group_id = 161;</code>
       */
      public long getGroupId() {
        return groupId_;
      }
      /**
       * <code>optional int64 group_id = 161;</code>
       */
      public Builder setGroupId(long value) {
        bitField0_ |= 0x08000000;
        groupId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int64 group_id = 161;</code>
       */
      public Builder clearGroupId() {
        bitField0_ = (bitField0_ & ~0x08000000);
        groupId_ = 0L;
        onChanged();
        return this;
      }

      private long expireTime_ ;
      /**
       * <code>optional uint64 expire_time = 162;</code>
       */
      public boolean hasExpireTime() {
        return ((bitField0_ & 0x10000000) == 0x10000000);
      }
      /**
       * <code>optional uint64 expire_time = 162;</code>
       */
      public long getExpireTime() {
        return expireTime_;
      }
      /**
       * <code>optional uint64 expire_time = 162;</code>
       */
      public Builder setExpireTime(long value) {
        bitField0_ |= 0x10000000;
        expireTime_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 expire_time = 162;</code>
       */
      public Builder clearExpireTime() {
        bitField0_ = (bitField0_ & ~0x10000000);
        expireTime_ = 0L;
        onChanged();
        return this;
      }

      /**
       * sgid_ at builder bit 0x20000000 is the last singular field in bitField0_; the next two
       * bits belong to lists.
       */
      private long sgid_ ;
      /**
       * <code>optional int64 sgid = 163;</code>
       */
      public boolean hasSgid() {
        return ((bitField0_ & 0x20000000) == 0x20000000);
      }
      /**
       * <code>optional int64 sgid = 163;</code>
       */
      public long getSgid() {
        return sgid_;
      }
      /**
       * <code>optional int64 sgid = 163;</code>
       */
      public Builder setSgid(long value) {
        bitField0_ |= 0x20000000;
        sgid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int64 sgid = 163;</code>
       */
      public Builder clearSgid() {
        bitField0_ = (bitField0_ & ~0x20000000);
        sgid_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Copy-on-write list keyed on builder bit 0x40000000.
       */
      private java.util.List<java.lang.Integer> shareSource_ = java.util.Collections.emptyList();
      private void ensureShareSourceIsMutable() {
        if (!((bitField0_ & 0x40000000) == 0x40000000)) {
          shareSource_ = new java.util.ArrayList<java.lang.Integer>(shareSource_);
          bitField0_ |= 0x40000000;
         }
      }
      /**
       * <code>repeated uint32 share_source = 164;</code>
       */
      public java.util.List<java.lang.Integer>
          getShareSourceList() {
        return java.util.Collections.unmodifiableList(shareSource_);
      }
      /**
       * <code>repeated uint32 share_source = 164;</code>
       */
      public int getShareSourceCount() {
        return shareSource_.size();
      }
      /**
       * <code>repeated uint32 share_source = 164;</code>
       */
      public int getShareSource(int index) {
        return shareSource_.get(index);
      }
      /**
       * <code>repeated uint32 share_source = 164;</code>
       */
      public Builder setShareSource(
          int index, int value) {
        ensureShareSourceIsMutable();
        shareSource_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint32 share_source = 164;</code>
       */
      public Builder addShareSource(int value) {
        ensureShareSourceIsMutable();
        shareSource_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint32 share_source = 164;</code>
       */
      public Builder addAllShareSource(
          java.lang.Iterable<? extends java.lang.Integer> values) {
        ensureShareSourceIsMutable();
        super.addAll(values, shareSource_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint32 share_source = 164;</code>
       */
      public Builder clearShareSource() {
        shareSource_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x40000000);
        onChanged();
        return this;
      }

      /**
       * Uses 0x80000000, the sign bit, as the list flag; the == comparison against the mask works
       * whatever the sign.
       */
      private java.util.List<java.lang.Long> shareId_ = java.util.Collections.emptyList();
      private void ensureShareIdIsMutable() {
        if (!((bitField0_ & 0x80000000) == 0x80000000)) {
          shareId_ = new java.util.ArrayList<java.lang.Long>(shareId_);
          bitField0_ |= 0x80000000;
         }
      }
      /**
       * <code>repeated uint64 share_id = 165;</code>
       */
      public java.util.List<java.lang.Long>
          getShareIdList() {
        return java.util.Collections.unmodifiableList(shareId_);
      }
      /**
       * <code>repeated uint64 share_id = 165;</code>
       */
      public int getShareIdCount() {
        return shareId_.size();
      }
      /**
       * <code>repeated uint64 share_id = 165;</code>
       */
      public long getShareId(int index) {
        return shareId_.get(index);
      }
      /**
       * <code>repeated uint64 share_id = 165;</code>
       */
      public Builder setShareId(
          int index, long value) {
        ensureShareIdIsMutable();
        shareId_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 share_id = 165;</code>
       */
      public Builder addShareId(long value) {
        ensureShareIdIsMutable();
        shareId_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 share_id = 165;</code>
       */
      public Builder addAllShareId(
          java.lang.Iterable<? extends java.lang.Long> values) {
        ensureShareIdIsMutable();
        super.addAll(values, shareId_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 share_id = 165;</code>
       */
      public Builder clearShareId() {
        shareId_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x80000000);
        onChanged();
        return this;
      }

      /**
       * First builder field in bitField1_; every field after it, lists included, is tracked there.
       */
      private long fid_ ;
      /**
       * <code>optional uint64 fid = 166;</code>
       */
      public boolean hasFid() {
        return ((bitField1_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>optional uint64 fid = 166;</code>
       */
      public long getFid() {
        return fid_;
      }
      /**
       * <code>optional uint64 fid = 166;</code>
       */
      public Builder setFid(long value) {
        bitField1_ |= 0x00000001;
        fid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 fid = 166;</code>
       */
      public Builder clearFid() {
        bitField1_ = (bitField1_ & ~0x00000001);
        fid_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Builder bit 0x2 of bitField1_; buildPartial maps it to message bit 0x10000000 of
       * bitField0_.
       */
      private java.lang.Object customSource_ = "";
      /**
       * <code>optional string custom_source = 167;</code>
       */
      public boolean hasCustomSource() {
        return ((bitField1_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional string custom_source = 167;</code>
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
       * <code>optional string custom_source = 167;</code>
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
       * <code>optional string custom_source = 167;</code>
       */
      public Builder setCustomSource(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000002;
        customSource_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string custom_source = 167;</code>
       */
      public Builder clearCustomSource() {
        bitField1_ = (bitField1_ & ~0x00000002);
        customSource_ = getDefaultInstance().getCustomSource();
        onChanged();
        return this;
      }
      /**
       * <code>optional string custom_source = 167;</code>
       */
      public Builder setCustomSourceBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000002;
        customSource_ = value;
        onChanged();
        return this;
      }

      /**
       * Starts as the shared immutable empty lazy list. ensureAdtagsIsMutable copies it into a new
       * LazyStringArrayList, which keeps existing elements in their stored form.
       */
      private com.google.protobuf.LazyStringList adtags_ = com.google.protobuf.LazyStringArrayList.EMPTY;
      private void ensureAdtagsIsMutable() {
        if (!((bitField1_ & 0x00000004) == 0x00000004)) {
          adtags_ = new com.google.protobuf.LazyStringArrayList(adtags_);
          bitField1_ |= 0x00000004;
         }
      }
      /**
       * <code>repeated string adtags = 168;</code>
       */
      public java.util.List<java.lang.String>
          getAdtagsList() {
        // Wraps the lazy list in an unmodifiable view; reading elements still decodes them to
        // String.
        return java.util.Collections.unmodifiableList(adtags_);
      }
      /**
       * <code>repeated string adtags = 168;</code>
       */
      public int getAdtagsCount() {
        return adtags_.size();
      }
      /**
       * <code>repeated string adtags = 168;</code>
       */
      public java.lang.String getAdtags(int index) {
        return adtags_.get(index);
      }
      /**
       * <code>repeated string adtags = 168;</code>
       */
      public com.google.protobuf.ByteString
          getAdtagsBytes(int index) {
        // Returns the element's UTF-8 bytes without decoding it; an index outside the list throws.
        return adtags_.getByteString(index);
      }
      /**
       * <code>repeated string adtags = 168;</code>
       */
      public Builder setAdtags(
          int index, java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // The null check comes before ensureAdtagsIsMutable, so a rejected call leaves both the list and
  // its flag as they were.
  ensureAdtagsIsMutable();
        adtags_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string adtags = 168;</code>
       */
      public Builder addAdtags(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureAdtagsIsMutable();
        adtags_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string adtags = 168;</code>
       */
      public Builder addAllAdtags(
          java.lang.Iterable<java.lang.String> values) {
        ensureAdtagsIsMutable();
        // Appends each string through the base builder's addAll; elements keep the iterable's
        // order.
        super.addAll(values, adtags_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string adtags = 168;</code>
       */
      public Builder clearAdtags() {
        // Goes back to the shared empty lazy list and clears bitField1_ bit 0x4, so the next add
        // allocates a new list.
        adtags_ = com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000004);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string adtags = 168;</code>
       */
      public Builder addAdtagsBytes(
          com.google.protobuf.ByteString value) {
        // Adds the raw bytes without decoding them; the element becomes a String only when it is
        // read.
        if (value == null) {
    throw new NullPointerException();
  }
  ensureAdtagsIsMutable();
        adtags_.add(value);
        onChanged();
        return this;
      }

      /**
       * Copy-on-write list keyed on bitField1_ bit 0x8.
       */
      private java.util.List<java.lang.Integer> bizIds_ = java.util.Collections.emptyList();
      private void ensureBizIdsIsMutable() {
        if (!((bitField1_ & 0x00000008) == 0x00000008)) {
          bizIds_ = new java.util.ArrayList<java.lang.Integer>(bizIds_);
          bitField1_ |= 0x00000008;
         }
      }
      /**
       * <code>repeated uint32 biz_ids = 169;</code>
       */
      public java.util.List<java.lang.Integer>
          getBizIdsList() {
        return java.util.Collections.unmodifiableList(bizIds_);
      }
      /**
       * <code>repeated uint32 biz_ids = 169;</code>
       */
      public int getBizIdsCount() {
        return bizIds_.size();
      }
      /**
       * <code>repeated uint32 biz_ids = 169;</code>
       */
      public int getBizIds(int index) {
        return bizIds_.get(index);
      }
      /**
       * <code>repeated uint32 biz_ids = 169;</code>
       */
      public Builder setBizIds(
          int index, int value) {
        ensureBizIdsIsMutable();
        bizIds_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint32 biz_ids = 169;</code>
       */
      public Builder addBizIds(int value) {
        ensureBizIdsIsMutable();
        bizIds_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint32 biz_ids = 169;</code>
       */
      public Builder addAllBizIds(
          java.lang.Iterable<? extends java.lang.Integer> values) {
        ensureBizIdsIsMutable();
        super.addAll(values, bizIds_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint32 biz_ids = 169;</code>
       */
      public Builder clearBizIds() {
        bizIds_ = java.util.Collections.emptyList();
        bitField1_ = (bitField1_ & ~0x00000008);
        onChanged();
        return this;
      }

      /**
       * Builder bit 0x10 of bitField1_, mapped to message bit 0x20000000.
       */
      private java.lang.Object objectType_ = "";
      /**
       * <code>optional string object_type = 170;</code>
       */
      public boolean hasObjectType() {
        return ((bitField1_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional string object_type = 170;</code>
       */
      public java.lang.String getObjectType() {
        java.lang.Object ref = objectType_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          objectType_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string object_type = 170;</code>
       */
      public com.google.protobuf.ByteString
          getObjectTypeBytes() {
        java.lang.Object ref = objectType_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          objectType_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string object_type = 170;</code>
       */
      public Builder setObjectType(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000010;
        objectType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string object_type = 170;</code>
       */
      public Builder clearObjectType() {
        bitField1_ = (bitField1_ & ~0x00000010);
        objectType_ = getDefaultInstance().getObjectType();
        onChanged();
        return this;
      }
      /**
       * <code>optional string object_type = 170;</code>
       */
      public Builder setObjectTypeBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000010;
        objectType_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder bit 0x20 of bitField1_, mapped to message bit 0x40000000.
       */
      private long pageMarkLevel_ ;
      /**
       * <code>optional uint64 page_mark_level = 171;</code>
       */
      public boolean hasPageMarkLevel() {
        return ((bitField1_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional uint64 page_mark_level = 171;</code>
       */
      public long getPageMarkLevel() {
        return pageMarkLevel_;
      }
      /**
       * <code>optional uint64 page_mark_level = 171;</code>
       */
      public Builder setPageMarkLevel(long value) {
        bitField1_ |= 0x00000020;
        pageMarkLevel_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 page_mark_level = 171;</code>
       */
      public Builder clearPageMarkLevel() {
        bitField1_ = (bitField1_ & ~0x00000020);
        pageMarkLevel_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Second lazy string list, keyed on bitField1_ bit 0x40 here and on the same bit of
       * mutable_bitField1_ in the parser.
       */
      private com.google.protobuf.LazyStringList objectIds_ = com.google.protobuf.LazyStringArrayList.EMPTY;
      private void ensureObjectIdsIsMutable() {
        if (!((bitField1_ & 0x00000040) == 0x00000040)) {
          objectIds_ = new com.google.protobuf.LazyStringArrayList(objectIds_);
          bitField1_ |= 0x00000040;
         }
      }
      /**
       * <code>repeated string object_ids = 172;</code>
       */
      public java.util.List<java.lang.String>
          getObjectIdsList() {
        return java.util.Collections.unmodifiableList(objectIds_);
      }
      /**
       * <code>repeated string object_ids = 172;</code>
       */
      public int getObjectIdsCount() {
        return objectIds_.size();
      }
      /**
       * <code>repeated string object_ids = 172;</code>
       */
      public java.lang.String getObjectIds(int index) {
        return objectIds_.get(index);
      }
      /**
       * <code>repeated string object_ids = 172;</code>
       */
      public com.google.protobuf.ByteString
          getObjectIdsBytes(int index) {
        return objectIds_.getByteString(index);
      }
      /**
       * <code>repeated string object_ids = 172;</code>
       */
      public Builder setObjectIds(
          int index, java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureObjectIdsIsMutable();
        objectIds_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string object_ids = 172;</code>
       */
      public Builder addObjectIds(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureObjectIdsIsMutable();
        objectIds_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string object_ids = 172;</code>
       */
      public Builder addAllObjectIds(
          java.lang.Iterable<java.lang.String> values) {
        ensureObjectIdsIsMutable();
        super.addAll(values, objectIds_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string object_ids = 172;</code>
       */
      public Builder clearObjectIds() {
        objectIds_ = com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000040);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string object_ids = 172;</code>
       */
      public Builder addObjectIdsBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureObjectIdsIsMutable();
        objectIds_.add(value);
        onChanged();
        return this;
      }

      /**
       * Builder bit 0x80 of bitField1_, mapped to the message's top bit 0x80000000 of bitField0_.
       */
      private java.lang.Object photoTag_ = "";
      /**
       * <code>optional string photoTag = 173;</code>
       */
      public boolean hasPhotoTag() {
        return ((bitField1_ & 0x00000080) == 0x00000080);
      }
      /**
       * <code>optional string photoTag = 173;</code>
       */
      public java.lang.String getPhotoTag() {
        java.lang.Object ref = photoTag_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          photoTag_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string photoTag = 173;</code>
       */
      public com.google.protobuf.ByteString
          getPhotoTagBytes() {
        java.lang.Object ref = photoTag_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          photoTag_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string photoTag = 173;</code>
       */
      public Builder setPhotoTag(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000080;
        photoTag_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string photoTag = 173;</code>
       */
      public Builder clearPhotoTag() {
        bitField1_ = (bitField1_ & ~0x00000080);
        photoTag_ = getDefaultInstance().getPhotoTag();
        onChanged();
        return this;
      }
      /**
       * <code>optional string photoTag = 173;</code>
       */
      public Builder setPhotoTagBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000080;
        photoTag_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder bit 0x100 of bitField1_, mapped to message bitField1_ bit 0x1.
       */
      private java.lang.Object extInfo_ = "";
      /**
       * <code>optional string ext_info = 174;</code>
       */
      public boolean hasExtInfo() {
        return ((bitField1_ & 0x00000100) == 0x00000100);
      }
      /**
       * <code>optional string ext_info = 174;</code>
       */
      public java.lang.String getExtInfo() {
        java.lang.Object ref = extInfo_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          extInfo_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string ext_info = 174;</code>
       */
      public com.google.protobuf.ByteString
          getExtInfoBytes() {
        java.lang.Object ref = extInfo_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          extInfo_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string ext_info = 174;</code>
       */
      public Builder setExtInfo(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000100;
        extInfo_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string ext_info = 174;</code>
       */
      public Builder clearExtInfo() {
        bitField1_ = (bitField1_ & ~0x00000100);
        extInfo_ = getDefaultInstance().getExtInfo();
        onChanged();
        return this;
      }
      /**
       * <code>optional string ext_info = 174;</code>
       */
      public Builder setExtInfoBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000100;
        extInfo_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder bit 0x200, mapped to message bitField1_ bit 0x2.
       */
      private java.lang.Object statusType_ = "";
      /**
       * <code>optional string status_type = 175;</code>
       */
      public boolean hasStatusType() {
        return ((bitField1_ & 0x00000200) == 0x00000200);
      }
      /**
       * <code>optional string status_type = 175;</code>
       */
      public java.lang.String getStatusType() {
        java.lang.Object ref = statusType_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          statusType_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string status_type = 175;</code>
       */
      public com.google.protobuf.ByteString
          getStatusTypeBytes() {
        java.lang.Object ref = statusType_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          statusType_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string status_type = 175;</code>
       */
      public Builder setStatusType(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000200;
        statusType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string status_type = 175;</code>
       */
      public Builder clearStatusType() {
        bitField1_ = (bitField1_ & ~0x00000200);
        statusType_ = getDefaultInstance().getStatusType();
        onChanged();
        return this;
      }
      /**
       * <code>optional string status_type = 175;</code>
       */
      public Builder setStatusTypeBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000200;
        statusType_ = value;
        onChanged();
        return this;
      }

      /**
       * Last builder field, at bitField1_ bit 0x400, the 43rd and highest bit in use; it maps to
       * message bitField1_ bit 0x4.
       */
      private long bizFeature_ ;
      /**
       * <code>optional uint64 biz_feature = 176;</code>
       */
      public boolean hasBizFeature() {
        return ((bitField1_ & 0x00000400) == 0x00000400);
      }
      /**
       * <code>optional uint64 biz_feature = 176;</code>
       */
      public long getBizFeature() {
        return bizFeature_;
      }
      /**
       * <code>optional uint64 biz_feature = 176;</code>
       */
      public Builder setBizFeature(long value) {
        bitField1_ |= 0x00000400;
        bizFeature_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 biz_feature = 176;</code>
       */
      public Builder clearBizFeature() {
        // Clears bit 0x400 and resets the value to 0, so hasBizFeature turns false.
        bitField1_ = (bitField1_ & ~0x00000400);
        bizFeature_ = 0L;
        onChanged();
        return this;
      }
    }
  }

  /**
   * Filled only by the assigner in the static block below; until then both the message descriptor
   * and its accessor table are null.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_weibo_Status_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_weibo_Status_fieldAccessorTable;

  /**
   * Returns the file descriptor built by the static block, which also holds the Status message
   * descriptor.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialised file descriptor split into string literals, one byte per character; the library
    // joins and parses them. Escape sequences inside hold lengths and offsets, so the text cannot
    // be edited piece by piece.
    java.lang.String[] descriptorData = {
      "\n\014status.proto\022\005weibo\032\nuser.proto\032\020posts" +
      "ource.proto\032\016apistate.proto\"\370\006\n\006Status\022" +
      "\n\n\002id\030e \002(\004\022\014\n\004text\030f \001(\t\022\022\n\ncreated_at\030" +
      "g \001(\004\022\021\n\tfavorited\030l \001(\010\022\013\n\003mid\030m \001(\004\022&\n" +
      "\013post_source\030n \001(\0132\021.weibo.PostSource\022\037\n" +
      "\006author\030o \001(\0132\017.weibo.SinaUser\022\031\n\002rt\030x \001" +
      "(\0132\r.weibo.Status\022\020\n\010rt_id_db\030y \001(\004\022\021\n\tr" +
      "t_mid_db\030z \001(\004\022\027\n\017parent_rt_id_db\030{ \001(\004\022" +
      "\023\n\013rt_chain_db\030| \003(\004\022\023\n\013mention_uid\030~ \003(" +
      "\004\022\017\n\006pic_id\030\203\001 \001(\t\022\021\n\blatitude\030\215\001 \001(\t\022\022\n" +
      "\tlongitude\030\216\001 \001(\t\022\023\n\nannotation\030\222\001 \001(\t\022\017" +
      "\n\006tagIds\030\221\001 \003(\004\022\013\n\002ip\030\227\001 \001(\r\022\017\n\006uid_db\030\230" +
      "\001 \001(\004\022\020\n\007feature\030\231\001 \001(\004\022\016\n\005state\030\233\001 \001(\r\022",
      "/\n\tapi_state\030\234\001 \001(\0162\017.weibo.ApiState:\nST" +
      "ATE_SHOW\022\023\n\nWeiboState\030\235\001 \001(\004\022\016\n\005mflag\030\236" +
      "\001 \001(\005\022\016\n\005vflag\030\237\001 \001(\r\022\016\n\005fflag\030\240\001 \001(\r\022\021\n" +
      "\010group_id\030\241\001 \001(\003\022\024\n\013expire_time\030\242\001 \001(\004\022\r" +
      "\n\004sgid\030\243\001 \001(\003\022\025\n\014share_source\030\244\001 \003(\r\022\021\n\b" +
      "share_id\030\245\001 \003(\004\022\f\n\003fid\030\246\001 \001(\004\022\026\n\rcustom_" +
      "source\030\247\001 \001(\t\022\017\n\006adtags\030\250\001 \003(\t\022\020\n\007biz_id" +
      "s\030\251\001 \003(\r\022\024\n\013object_type\030\252\001 \001(\t\022\030\n\017page_m" +
      "ark_level\030\253\001 \001(\004\022\023\n\nobject_ids\030\254\001 \003(\t\022\021\n" +
      "\010photoTag\030\255\001 \001(\t\022\021\n\010ext_info\030\256\001 \001(\t\022\024\n\013st",
      "atus_type\030\257\001 \001(\t\022\024\n\013biz_feature\030\260\001 \001(\004B\'" +
      "\n\031cn.sina.api.data.protobufB\nStatusWrap"
    };
    // Callback run once the file descriptor is built. It stores the root, then derives the Status
    // descriptor and accessor table from it.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          // Takes the first message type of the file as the Status descriptor, so Status must stay
          // first in the descriptor data.
          internal_static_weibo_Status_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // Accessor names follow declaration order, with Annotation before TagIds even though
          // TagIds has the smaller number. The list must keep that order and match the getter
          // suffixes for reflection to bind.
          internal_static_weibo_Status_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_Status_descriptor,
              new java.lang.String[] { "Id", "Text", "CreatedAt", "Favorited", "Mid", "PostSource", "Author", "Rt", "RtIdDb", "RtMidDb", "ParentRtIdDb", "RtChainDb", "MentionUid", "PicId", "Latitude", "Longitude", "Annotation", "TagIds", "Ip", "UidDb", "Feature", "State", "ApiState", "WeiboState", "Mflag", "Vflag", "Fflag", "GroupId", "ExpireTime", "Sgid", "ShareSource", "ShareId", "Fid", "CustomSource", "Adtags", "BizIds", "ObjectType", "PageMarkLevel", "ObjectIds", "PhotoTag", "ExtInfo", "StatusType", "BizFeature", });
          // Returning null means no extension registry is needed for this file.
          return null;
        }
      };
    // Builds the file from the data and three dependency descriptors. Calling their getDescriptor
    // first loads those classes, so their types exist when Status's fields refer to them.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          cn.galvevio.api.data.protobuf.SinaUserWrap.getDescriptor(),
          cn.galvevio.api.data.protobuf.PostSourceWrap.getDescriptor(),
          cn.galvevio.api.data.protobuf.ApiStateWrap.getDescriptor(),
        }, assigner);
  }
}
