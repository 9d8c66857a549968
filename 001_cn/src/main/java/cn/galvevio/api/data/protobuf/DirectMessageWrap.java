package cn.galvevio.api.data.protobuf;

public final class DirectMessageWrap {
  private DirectMessageWrap() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  public interface DirectMessageOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // required uint64 id = 301;
    /**
     * <code>required uint64 id = 301;</code>
     *
     * <pre>
     *user dm id
     * </pre>
     */
    boolean hasId();
    /**
     * <code>required uint64 id = 301;</code>
     *
     * <pre>
     *user dm id
     * </pre>
     */
    long getId();
    
    // optional string text = 302;
    /**
     * <code>optional string text = 302;</code>
     *
     * <pre>
     *dm content
     * </pre>
     */
    boolean hasText();
    /**
     * <code>optional string text = 302;</code>
     *
     * <pre>
     *dm content
     * </pre>
     */
    java.lang.String getText();
    /**
     * <code>optional string text = 302;</code>
     *
     * <pre>
     *dm content
     * </pre>
     */
    com.google.protobuf.ByteString
        getTextBytes();
    
    // optional uint64 created_at = 303;
    /**
     * <code>optional uint64 created_at = 303;</code>
     *
     * <pre>
     *dm create at
     * </pre>
     */
    boolean hasCreatedAt();
    /**
     * <code>optional uint64 created_at = 303;</code>
     *
     * <pre>
     *dm create at
     * </pre>
     */
    long getCreatedAt();
    
    // optional uint32 dm_type = 304;
    /**
     * <code>optional uint32 dm_type = 304;</code>
     *
     * <pre>
     *dm type
     * </pre>
     */
    boolean hasDmType();
    /**
     * <code>optional uint32 dm_type = 304;</code>
     *
     * <pre>
     *dm type
     * </pre>
     */
    int getDmType();
    
    // optional uint32 media_type = 305;
    /**
     * <code>optional uint32 media_type = 305;</code>
     *
     * <pre>
     *media type
     * </pre>
     */
    boolean hasMediaType();
    /**
     * <code>optional uint32 media_type = 305;</code>
     *
     * <pre>
     *media type
     * </pre>
     */
    int getMediaType();
    
    // optional .weibo.PostSource post_source = 306;
    /**
     * <code>optional .weibo.PostSource post_source = 306;</code>
     *
     * <pre>
     *post source
     * </pre>
     */
    boolean hasPostSource();
    /**
     * <code>optional .weibo.PostSource post_source = 306;</code>
     *
     * <pre>
     *post source
     * </pre>
     */
    PostSourceWrap.PostSource getPostSource();
    /**
     * <code>optional .weibo.PostSource post_source = 306;</code>
     *
     * <pre>
     *post source
     * </pre>
     */
    PostSourceWrap.PostSourceOrBuilder getPostSourceOrBuilder();
    
    // optional uint64 mid = 309;
    /**
     * <code>optional uint64 mid = 309;</code>
     *
     * <pre>
     *dm mid
     * </pre>
     */
    boolean hasMid();
    /**
     * <code>optional uint64 mid = 309;</code>
     *
     * <pre>
     *dm mid
     * </pre>
     */
    long getMid();
    
    // optional .weibo.SinaUser sender = 311;
    /**
     * <code>optional .weibo.SinaUser sender = 311;</code>
     *
     * <pre>
     //dm user info
     * </pre>
     */
    boolean hasSender();
    /**
     * <code>optional .weibo.SinaUser sender = 311;</code>
     *
     * <pre>
     //dm user info
     * </pre>
     */
    SinaUserWrap.SinaUser getSender();
    /**
     * <code>optional .weibo.SinaUser sender = 311;</code>
     *
     * <pre>
     //dm user info
     * </pre>
     */
    SinaUserWrap.SinaUserOrBuilder getSenderOrBuilder();
    
    // optional .weibo.SinaUser recipient = 312;
    /**
     * <code>optional .weibo.SinaUser recipient = 312;</code>
     */
    boolean hasRecipient();
    /**
     * <code>optional .weibo.SinaUser recipient = 312;</code>
     */
    SinaUserWrap.SinaUser getRecipient();
    /**
     * <code>optional .weibo.SinaUser recipient = 312;</code>
     */
    SinaUserWrap.SinaUserOrBuilder getRecipientOrBuilder();
    
    // optional uint64 sender_id_db = 313;
    /**
     * <code>optional uint64 sender_id_db = 313;</code>
     *
     * <pre>
     *sender id from db
     * </pre>
     */
    boolean hasSenderIdDb();
    /**
     * <code>optional uint64 sender_id_db = 313;</code>
     *
     * <pre>
     *sender id from db
     * </pre>
     */
    long getSenderIdDb();
    
    // optional uint64 recipient_id_db = 314;
    /**
     * <code>optional uint64 recipient_id_db = 314;</code>
     *
     * <pre>
     *recipient id from db
     * </pre>
     */
    boolean hasRecipientIdDb();
    /**
     * <code>optional uint64 recipient_id_db = 314;</code>
     *
     * <pre>
     *recipient id from db
     * </pre>
     */
    long getRecipientIdDb();
    
    // optional bool is_read = 317;
    /**
     * <code>optional bool is_read = 317;</code>
     *
     * <pre>
     *true:已读取，false:未读
     * </pre>
     */
    boolean hasIsRead();
    /**
     * <code>optional bool is_read = 317;</code>
     *
     * <pre>
     *true:已读取，false:未读
     * </pre>
     */
    boolean getIsRead();
    
    // optional uint64 status_id = 318;
    /**
     * <code>optional uint64 status_id = 318;</code>
     */
    boolean hasStatusId();
    /**
     * <code>optional uint64 status_id = 318;</code>
     */
    long getStatusId();
    
    // repeated uint64 att_ids = 320;
    /**
     * <code>repeated uint64 att_ids = 320;</code>
     *
     * <pre>
     * 附件id列表， 可用于拉取附件下载地址
     * </pre>
     */
    java.util.List<java.lang.Long> getAttIdsList();
    /**
     * <code>repeated uint64 att_ids = 320;</code>
     *
     * <pre>
     * 附件id列表， 可用于拉取附件下载地址
     * </pre>
     */
    int getAttIdsCount();
    /**
     * <code>repeated uint64 att_ids = 320;</code>
     *
     * <pre>
     * 附件id列表， 可用于拉取附件下载地址
     * </pre>
     */
    long getAttIds(int index);
    
    // optional string latitude = 321;
    /**
     * <code>optional string latitude = 321;</code>
     *
     * <pre>
     *位置纬度
     * </pre>
     */
    boolean hasLatitude();
    /**
     * <code>optional string latitude = 321;</code>
     *
     * <pre>
     *位置纬度
     * </pre>
     */
    java.lang.String getLatitude();
    /**
     * <code>optional string latitude = 321;</code>
     *
     * <pre>
     *位置纬度
     * </pre>
     */
    com.google.protobuf.ByteString
        getLatitudeBytes();
    
    // optional string longitude = 322;
    /**
     * <code>optional string longitude = 322;</code>
     *
     * <pre>
     *位置经度
     * </pre>
     */
    boolean hasLongitude();
    /**
     * <code>optional string longitude = 322;</code>
     *
     * <pre>
     *位置经度
     * </pre>
     */
    java.lang.String getLongitude();
    /**
     * <code>optional string longitude = 322;</code>
     *
     * <pre>
     *位置经度
     * </pre>
     */
    com.google.protobuf.ByteString
        getLongitudeBytes();
    
    // optional string annotation = 323;
    /**
     * <code>optional string annotation = 323;</code>
     *
     * <pre>
     * 存储应用特有的一些信息
     * </pre>
     */
    boolean hasAnnotation();
    /**
     * <code>optional string annotation = 323;</code>
     *
     * <pre>
     * 存储应用特有的一些信息
     * </pre>
     */
    java.lang.String getAnnotation();
    /**
     * <code>optional string annotation = 323;</code>
     *
     * <pre>
     * 存储应用特有的一些信息
     * </pre>
     */
    com.google.protobuf.ByteString
        getAnnotationBytes();
    
    // optional uint32 ip = 330;
    /**
     * <code>optional uint32 ip = 330;</code>
     *
     * <pre>
     * sender attr
     * </pre>
     */
    boolean hasIp();
    /**
     * <code>optional uint32 ip = 330;</code>
     *
     * <pre>
     * sender attr
     * </pre>
     */
    int getIp();
    
    // optional bool is_send = 331;
    /**
     * <code>optional bool is_send = 331;</code>
     */
    boolean hasIsSend();
    /**
     * <code>optional bool is_send = 331;</code>
     */
    boolean getIsSend();
    
    // optional uint32 state = 332;
    // 0 : ok; 1 : fail; 2 : ok; 3 : delete
    /**
     * <pre>
     * 0 : ok; 1 : fail; 2 : ok; 3 : delete
     * </pre>
     *
     * <code>optional uint32 state = 332;</code>
     */
    boolean hasState();
    // 0 : ok; 1 : fail; 2 : ok; 3 : delete
    /**
     * <pre>
     * 0 : ok; 1 : fail; 2 : ok; 3 : delete
     * </pre>
     *
     * <code>optional uint32 state = 332;</code>
     */
    int getState();
    
    // optional .weibo.ApiState api_state = 333;
    /**
     * <pre>
     *api_state
     * </pre>
     *
     * <code>optional .weibo.ApiState api_state = 333;</code>
     */
    boolean hasApiState();
    /**
     * <pre>
     *api_state
     * </pre>
     *
     * <code>optional .weibo.ApiState api_state = 333;</code>
     */
    ApiStateWrap.ApiState getApiState();
    
    // optional string extensions = 334;
    /**
     * <code>optional string extensions = 334;</code>
     *
     * <pre>
     *扩展属性
     * </pre>
     */
    boolean hasExtensions();
    /**
     * <code>optional string extensions = 334;</code>
     *
     * <pre>
     *扩展属性
     * </pre>
     */
    java.lang.String getExtensions();
    /**
     * <code>optional string extensions = 334;</code>
     *
     * <pre>
     *扩展属性
     * </pre>
     */
    com.google.protobuf.ByteString
        getExtensionsBytes();
    
    // optional bool is_large_dm = 335;
    /**
     * <code>optional bool is_large_dm = 335;</code>
     *
     * <pre>
     *长消息
     * </pre>
     */
    boolean hasIsLargeDm();
    /**
     * <code>optional bool is_large_dm = 335;</code>
     *
     * <pre>
     *长消息
     * </pre>
     */
    boolean getIsLargeDm();
    
    // optional bool is_match_keyword = 336;
    /**
     * <code>optional bool is_match_keyword = 336;</code>
     *
     * <pre>
     * 是否匹配关键词
     * </pre>
     */
    boolean hasIsMatchKeyword();
    /**
     * <code>optional bool is_match_keyword = 336;</code>
     *
     * <pre>
     * 是否匹配关键词
     * </pre>
     */
    boolean getIsMatchKeyword();
    
    // optional uint64 oriImageId = 337;
    /**
     * <code>optional uint64 oriImageId = 337;</code>
     *
     * <pre>
     * 原图id
     * </pre>
     */
    boolean hasOriImageId();
    /**
     * <code>optional uint64 oriImageId = 337;</code>
     *
     * <pre>
     * 原图id
     * </pre>
     */
    long getOriImageId();
    
    // optional uint64 burn_time = 338;
    /**
     * <code>optional uint64 burn_time = 338;</code>
     *
     * <pre>
     * 消息燃烧时长
     * </pre>
     */
    boolean hasBurnTime();
    /**
     * <code>optional uint64 burn_time = 338;</code>
     *
     * <pre>
     * 消息燃烧时长
     * </pre>
     */
    long getBurnTime();
    
    // optional uint32 msg_status = 339;
    /**
     * <code>optional uint32 msg_status = 339;</code>
     *
     * <pre>
     * 消息状态
     * </pre>
     */
    boolean hasMsgStatus();
    /**
     * <code>optional uint32 msg_status = 339;</code>
     *
     * <pre>
     * 消息状态
     * </pre>
     */
    int getMsgStatus();
  }
  /**
   * Protobuf type {@code weibo.DirectMessage}
   */
  public static final class DirectMessage extends
      com.google.protobuf.GeneratedMessage
      implements DirectMessageOrBuilder {
    // Use DirectMessage.newBuilder() to construct.
    private DirectMessage(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the default instance; its fields are filled by initFields in the static block.
     */
    private DirectMessage(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }
    
    private static final DirectMessage defaultInstance;
    public static DirectMessage getDefaultInstance() {
      return defaultInstance;
    }
    
    public DirectMessage getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    private DirectMessage(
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
          // The tag is the field number shifted left 3 bits, plus the wire type. For example, 301
          // << 3 | 0 = 2408 for varint id, and 302 << 3 | 2 = 2418 for length-delimited text.
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 means end of input.
            case 0:
              done = true;
              break;
            default: {
              // Unknown tags are kept in unknownFields and written back by writeTo. A false return
              // means an end-group tag, which ends this message.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 2408: {
              bitField0_ |= 0x00000001;
              id_ = input.readUInt64();
              break;
            }
            case 2418: {
              bitField0_ |= 0x00000002;
              text_ = input.readBytes();
              break;
            }
            case 2424: {
              bitField0_ |= 0x00000004;
              createdAt_ = input.readUInt64();
              break;
            }
            case 2432: {
              bitField0_ |= 0x00000008;
              dmType_ = input.readUInt32();
              break;
            }
            case 2440: {
              bitField0_ |= 0x00000010;
              mediaType_ = input.readUInt32();
              break;
            }
            case 2450: {
              PostSourceWrap.PostSource.Builder subBuilder = null;
              // A repeated occurrence of the sub-message is merged into the earlier one, not
              // replaced.
              if (((bitField0_ & 0x00000020) == 0x00000020)) {
                subBuilder = postSource_.toBuilder();
              }
              postSource_ = input.readMessage(PostSourceWrap.PostSource.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(postSource_);
                postSource_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000020;
              break;
            }
            case 2472: {
              bitField0_ |= 0x00000040;
              mid_ = input.readUInt64();
              break;
            }
            case 2490: {
              SinaUserWrap.SinaUser.Builder subBuilder = null;
              if (((bitField0_ & 0x00000080) == 0x00000080)) {
                subBuilder = sender_.toBuilder();
              }
              sender_ = input.readMessage(SinaUserWrap.SinaUser.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(sender_);
                sender_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000080;
              break;
            }
            case 2498: {
              SinaUserWrap.SinaUser.Builder subBuilder = null;
              if (((bitField0_ & 0x00000100) == 0x00000100)) {
                subBuilder = recipient_.toBuilder();
              }
              recipient_ = input.readMessage(SinaUserWrap.SinaUser.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(recipient_);
                recipient_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000100;
              break;
            }
            case 2504: {
              bitField0_ |= 0x00000200;
              senderIdDb_ = input.readUInt64();
              break;
            }
            case 2512: {
              bitField0_ |= 0x00000400;
              recipientIdDb_ = input.readUInt64();
              break;
            }
            case 2536: {
              bitField0_ |= 0x00000800;
              isRead_ = input.readBool();
              break;
            }
            case 2544: {
              bitField0_ |= 0x00001000;
              statusId_ = input.readUInt64();
              break;
            }
            case 2560: {
              if (!((mutable_bitField0_ & 0x00002000) == 0x00002000)) {
                attIds_ = new java.util.ArrayList<java.lang.Long>();
                mutable_bitField0_ |= 0x00002000;
              }
              attIds_.add(input.readUInt64());
              break;
            }
            case 2562: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              // The list is created only if the packed run has bytes; a zero-length run leaves it
              // as the shared empty list.
              if (!((mutable_bitField0_ & 0x00002000) == 0x00002000) && input.getBytesUntilLimit() > 0) {
                attIds_ = new java.util.ArrayList<java.lang.Long>();
                mutable_bitField0_ |= 0x00002000;
              }
              while (input.getBytesUntilLimit() > 0) {
                attIds_.add(input.readUInt64());
              }
              input.popLimit(limit);
              break;
            }
            case 2570: {
              bitField0_ |= 0x00002000;
              latitude_ = input.readBytes();
              break;
            }
            case 2578: {
              bitField0_ |= 0x00004000;
              longitude_ = input.readBytes();
              break;
            }
            case 2586: {
              bitField0_ |= 0x00008000;
              annotation_ = input.readBytes();
              break;
            }
            case 2640: {
              bitField0_ |= 0x00010000;
              ip_ = input.readUInt32();
              break;
            }
            case 2648: {
              bitField0_ |= 0x00020000;
              isSend_ = input.readBool();
              break;
            }
            case 2656: {
              bitField0_ |= 0x00040000;
              state_ = input.readUInt32();
              break;
            }
            case 2664: {
              // An enum number this build does not know is kept as an unknown varint under field
              // 333. The field then reads as unset with default STATE_SHOW, and the raw number
              // still round-trips.
              int rawValue = input.readEnum();
              ApiStateWrap.ApiState value = ApiStateWrap.ApiState.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(333, rawValue);
              } else {
                bitField0_ |= 0x00080000;
                apiState_ = value;
              }
              break;
            }
            case 2674: {
              bitField0_ |= 0x00100000;
              extensions_ = input.readBytes();
              break;
            }
            case 2680: {
              bitField0_ |= 0x00200000;
              isLargeDm_ = input.readBool();
              break;
            }
            case 2688: {
              bitField0_ |= 0x00400000;
              isMatchKeyword_ = input.readBool();
              break;
            }
            case 2696: {
              bitField0_ |= 0x00800000;
              oriImageId_ = input.readUInt64();
              break;
            }
            case 2704: {
              bitField0_ |= 0x01000000;
              burnTime_ = input.readUInt64();
              break;
            }
            case 2712: {
              bitField0_ |= 0x02000000;
              msgStatus_ = input.readUInt32();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // The partly parsed message travels with the exception so a caller can still merge what
        // was read.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other read failure is turned into the protobuf exception type, carrying the partial
        // message the same way.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure, so a partial message handed out through the exception
        // also has a read-only att_ids list.
        if (((mutable_bitField0_ & 0x00002000) == 0x00002000)) {
          attIds_ = java.util.Collections.unmodifiableList(attIds_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return DirectMessageWrap.internal_static_weibo_DirectMessage_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return DirectMessageWrap.internal_static_weibo_DirectMessage_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              DirectMessage.class, Builder.class);
    }
    
    public static com.google.protobuf.Parser<DirectMessage> PARSER =
        new com.google.protobuf.AbstractParser<DirectMessage>() {
      public DirectMessage parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new DirectMessage(input, extensionRegistry);
      }
    };
    
    @java.lang.Override
    public com.google.protobuf.Parser<DirectMessage> getParserForType() {
      return PARSER;
    }
    
    private int bitField0_;
    // required uint64 id = 301;
    public static final int ID_FIELD_NUMBER = 301;
    private long id_;
    /**
     * <code>required uint64 id = 301;</code>
     *
     * <pre>
     *user dm id
     * </pre>
     */
    public boolean hasId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required uint64 id = 301;</code>
     *
     * <pre>
     *user dm id
     * </pre>
     */
    public long getId() {
      return id_;
    }
    
    // optional string text = 302;
    public static final int TEXT_FIELD_NUMBER = 302;
    private java.lang.Object text_;
    /**
     * <code>optional string text = 302;</code>
     *
     * <pre>
     *dm content
     * </pre>
     */
    public boolean hasText() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional string text = 302;</code>
     *
     * <pre>
     *dm content
     * </pre>
     */
    public java.lang.String getText() {
      // The field holds either a String or the raw bytes from parsing. The decoded String is
      // cached only when the bytes are valid UTF-8, so invalid bytes are decoded again on each
      // call and keep their exact bytes for reserialization.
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
     * <code>optional string text = 302;</code>
     *
     * <pre>
     *dm content
     * </pre>
     */
    public com.google.protobuf.ByteString
        getTextBytes() {
      // The reverse cache: once encoded, the bytes are stored so writeTo and getSerializedSize do
      // not encode again.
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
    
    // optional uint64 created_at = 303;
    public static final int CREATED_AT_FIELD_NUMBER = 303;
    private long createdAt_;
    /**
     * <code>optional uint64 created_at = 303;</code>
     *
     * <pre>
     *dm create at
     * </pre>
     */
    public boolean hasCreatedAt() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional uint64 created_at = 303;</code>
     *
     * <pre>
     *dm create at
     * </pre>
     */
    public long getCreatedAt() {
      return createdAt_;
    }
    
    // optional uint32 dm_type = 304;
    public static final int DM_TYPE_FIELD_NUMBER = 304;
    private int dmType_;
    /**
     * <code>optional uint32 dm_type = 304;</code>
     *
     * <pre>
     *dm type
     * </pre>
     */
    public boolean hasDmType() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional uint32 dm_type = 304;</code>
     *
     * <pre>
     *dm type
     * </pre>
     */
    public int getDmType() {
      return dmType_;
    }
    
    // optional uint32 media_type = 305;
    public static final int MEDIA_TYPE_FIELD_NUMBER = 305;
    private int mediaType_;
    /**
     * <code>optional uint32 media_type = 305;</code>
     *
     * <pre>
     *media type
     * </pre>
     */
    public boolean hasMediaType() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional uint32 media_type = 305;</code>
     *
     * <pre>
     *media type
     * </pre>
     */
    public int getMediaType() {
      return mediaType_;
    }
    
    // optional .weibo.PostSource post_source = 306;
    public static final int POST_SOURCE_FIELD_NUMBER = 306;
    private PostSourceWrap.PostSource postSource_;
    /**
     * <code>optional .weibo.PostSource post_source = 306;</code>
     *
     * <pre>
     *post source
     * </pre>
     */
    public boolean hasPostSource() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional .weibo.PostSource post_source = 306;</code>
     *
     * <pre>
     *post source
     * </pre>
     */
    public PostSourceWrap.PostSource getPostSource() {
      return postSource_;
    }
    /**
     * <code>optional .weibo.PostSource post_source = 306;</code>
     *
     * <pre>
     *post source
     * </pre>
     */
    public PostSourceWrap.PostSourceOrBuilder getPostSourceOrBuilder() {
      return postSource_;
    }
    
    // optional uint64 mid = 309;
    public static final int MID_FIELD_NUMBER = 309;
    private long mid_;
    /**
     * <code>optional uint64 mid = 309;</code>
     *
     * <pre>
     *dm mid
     * </pre>
     */
    public boolean hasMid() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>optional uint64 mid = 309;</code>
     *
     * <pre>
     *dm mid
     * </pre>
     */
    public long getMid() {
      return mid_;
    }
    
    // optional .weibo.SinaUser sender = 311;
    public static final int SENDER_FIELD_NUMBER = 311;
    private SinaUserWrap.SinaUser sender_;
    /**
     * <code>optional .weibo.SinaUser sender = 311;</code>
     *
     * <pre>
     //dm user info
     * </pre>
     */
    public boolean hasSender() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>optional .weibo.SinaUser sender = 311;</code>
     *
     * <pre>
     //dm user info
     * </pre>
     */
    public SinaUserWrap.SinaUser getSender() {
      return sender_;
    }
    /**
     * <code>optional .weibo.SinaUser sender = 311;</code>
     *
     * <pre>
     //dm user info
     * </pre>
     */
    public SinaUserWrap.SinaUserOrBuilder getSenderOrBuilder() {
      return sender_;
    }
    
    // optional .weibo.SinaUser recipient = 312;
    public static final int RECIPIENT_FIELD_NUMBER = 312;
    private SinaUserWrap.SinaUser recipient_;
    /**
     * <code>optional .weibo.SinaUser recipient = 312;</code>
     */
    public boolean hasRecipient() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    /**
     * <code>optional .weibo.SinaUser recipient = 312;</code>
     */
    public SinaUserWrap.SinaUser getRecipient() {
      return recipient_;
    }
    /**
     * <code>optional .weibo.SinaUser recipient = 312;</code>
     */
    public SinaUserWrap.SinaUserOrBuilder getRecipientOrBuilder() {
      return recipient_;
    }
    
    // optional uint64 sender_id_db = 313;
    public static final int SENDER_ID_DB_FIELD_NUMBER = 313;
    private long senderIdDb_;
    /**
     * <code>optional uint64 sender_id_db = 313;</code>
     *
     * <pre>
     *sender id from db
     * </pre>
     */
    public boolean hasSenderIdDb() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    /**
     * <code>optional uint64 sender_id_db = 313;</code>
     *
     * <pre>
     *sender id from db
     * </pre>
     */
    public long getSenderIdDb() {
      return senderIdDb_;
    }
    
    // optional uint64 recipient_id_db = 314;
    public static final int RECIPIENT_ID_DB_FIELD_NUMBER = 314;
    private long recipientIdDb_;
    /**
     * <code>optional uint64 recipient_id_db = 314;</code>
     *
     * <pre>
     *recipient id from db
     * </pre>
     */
    public boolean hasRecipientIdDb() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    /**
     * <code>optional uint64 recipient_id_db = 314;</code>
     *
     * <pre>
     *recipient id from db
     * </pre>
     */
    public long getRecipientIdDb() {
      return recipientIdDb_;
    }
    
    // optional bool is_read = 317;
    public static final int IS_READ_FIELD_NUMBER = 317;
    private boolean isRead_;
    /**
     * <code>optional bool is_read = 317;</code>
     *
     * <pre>
     *true:已读取，false:未读
     * </pre>
     */
    public boolean hasIsRead() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    /**
     * <code>optional bool is_read = 317;</code>
     *
     * <pre>
     *true:已读取，false:未读
     * </pre>
     */
    public boolean getIsRead() {
      return isRead_;
    }
    
    // optional uint64 status_id = 318;
    public static final int STATUS_ID_FIELD_NUMBER = 318;
    private long statusId_;
    /**
     * <code>optional uint64 status_id = 318;</code>
     */
    public boolean hasStatusId() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    /**
     * <code>optional uint64 status_id = 318;</code>
     */
    public long getStatusId() {
      return statusId_;
    }
    
    // repeated uint64 att_ids = 320;
    public static final int ATT_IDS_FIELD_NUMBER = 320;
    private java.util.List<java.lang.Long> attIds_;
    /**
     * <code>repeated uint64 att_ids = 320;</code>
     *
     * <pre>
     * 附件id列表， 可用于拉取附件下载地址
     * </pre>
     */
    public java.util.List<java.lang.Long>
        getAttIdsList() {
      // The list here is always read-only: the shared empty list, or a list frozen by parsing or
      // buildPartial.
      return attIds_;
    }
    /**
     * <code>repeated uint64 att_ids = 320;</code>
     *
     * <pre>
     * 附件id列表， 可用于拉取附件下载地址
     * </pre>
     */
    public int getAttIdsCount() {
      return attIds_.size();
    }
    /**
     * <code>repeated uint64 att_ids = 320;</code>
     *
     * <pre>
     * 附件id列表， 可用于拉取附件下载地址
     * </pre>
     */
    public long getAttIds(int index) {
      return attIds_.get(index);
    }
    
    // optional string latitude = 321;
    public static final int LATITUDE_FIELD_NUMBER = 321;
    private java.lang.Object latitude_;
    /**
     * <code>optional string latitude = 321;</code>
     *
     * <pre>
     *位置纬度
     * </pre>
     */
    public boolean hasLatitude() {
      return ((bitField0_ & 0x00002000) == 0x00002000);
    }
    /**
     * <code>optional string latitude = 321;</code>
     *
     * <pre>
     *位置纬度
     * </pre>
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
     * <code>optional string latitude = 321;</code>
     *
     * <pre>
     *位置纬度
     * </pre>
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
    
    // optional string longitude = 322;
    public static final int LONGITUDE_FIELD_NUMBER = 322;
    private java.lang.Object longitude_;
    /**
     * <code>optional string longitude = 322;</code>
     *
     * <pre>
     *位置经度
     * </pre>
     */
    public boolean hasLongitude() {
      return ((bitField0_ & 0x00004000) == 0x00004000);
    }
    /**
     * <code>optional string longitude = 322;</code>
     *
     * <pre>
     *位置经度
     * </pre>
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
     * <code>optional string longitude = 322;</code>
     *
     * <pre>
     *位置经度
     * </pre>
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
    
    // optional string annotation = 323;
    public static final int ANNOTATION_FIELD_NUMBER = 323;
    private java.lang.Object annotation_;
    /**
     * <code>optional string annotation = 323;</code>
     *
     * <pre>
     * 存储应用特有的一些信息
     * </pre>
     */
    public boolean hasAnnotation() {
      return ((bitField0_ & 0x00008000) == 0x00008000);
    }
    /**
     * <code>optional string annotation = 323;</code>
     *
     * <pre>
     * 存储应用特有的一些信息
     * </pre>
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
     * <code>optional string annotation = 323;</code>
     *
     * <pre>
     * 存储应用特有的一些信息
     * </pre>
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
    
    // optional uint32 ip = 330;
    public static final int IP_FIELD_NUMBER = 330;
    private int ip_;
    /**
     * <code>optional uint32 ip = 330;</code>
     *
     * <pre>
     * sender attr
     * </pre>
     */
    public boolean hasIp() {
      return ((bitField0_ & 0x00010000) == 0x00010000);
    }
    /**
     * <code>optional uint32 ip = 330;</code>
     *
     * <pre>
     * sender attr
     * </pre>
     */
    public int getIp() {
      return ip_;
    }
    
    // optional bool is_send = 331;
    public static final int IS_SEND_FIELD_NUMBER = 331;
    private boolean isSend_;
    /**
     * <code>optional bool is_send = 331;</code>
     */
    public boolean hasIsSend() {
      return ((bitField0_ & 0x00020000) == 0x00020000);
    }
    /**
     * <code>optional bool is_send = 331;</code>
     */
    public boolean getIsSend() {
      return isSend_;
    }
    
    // optional uint32 state = 332;
    public static final int STATE_FIELD_NUMBER = 332;
    private int state_;
    /**
     * <pre>
     * 0 : ok; 1 : fail; 2 : ok; 3 : delete
     * </pre>
     *
     * <code>optional uint32 state = 332;</code>
     */
    public boolean hasState() {
      return ((bitField0_ & 0x00040000) == 0x00040000);
    }
    /**
     * <pre>
     * 0 : ok; 1 : fail; 2 : ok; 3 : delete
     * </pre>
     *
     * <code>optional uint32 state = 332;</code>
     */
    public int getState() {
      return state_;
    }
    
    // optional .weibo.ApiState api_state = 333;
    public static final int API_STATE_FIELD_NUMBER = 333;
    private ApiStateWrap.ApiState apiState_;
    /**
     * <pre>
     *api_state
     * </pre>
     *
     * <code>optional .weibo.ApiState api_state = 333;</code>
     */
    public boolean hasApiState() {
      return ((bitField0_ & 0x00080000) == 0x00080000);
    }
    /**
     * <pre>
     *api_state
     * </pre>
     *
     * <code>optional .weibo.ApiState api_state = 333;</code>
     */
    public ApiStateWrap.ApiState getApiState() {
      return apiState_;
    }
    
    // optional string extensions = 334;
    public static final int EXTENSIONS_FIELD_NUMBER = 334;
    private java.lang.Object extensions_;
    /**
     * <code>optional string extensions = 334;</code>
     *
     * <pre>
     *扩展属性
     * </pre>
     */
    public boolean hasExtensions() {
      return ((bitField0_ & 0x00100000) == 0x00100000);
    }
    /**
     * <code>optional string extensions = 334;</code>
     *
     * <pre>
     *扩展属性
     * </pre>
     */
    public java.lang.String getExtensions() {
      java.lang.Object ref = extensions_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          extensions_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string extensions = 334;</code>
     *
     * <pre>
     *扩展属性
     * </pre>
     */
    public com.google.protobuf.ByteString
        getExtensionsBytes() {
      java.lang.Object ref = extensions_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        extensions_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional bool is_large_dm = 335;
    public static final int IS_LARGE_DM_FIELD_NUMBER = 335;
    private boolean isLargeDm_;
    /**
     * <code>optional bool is_large_dm = 335;</code>
     *
     * <pre>
     *长消息
     * </pre>
     */
    public boolean hasIsLargeDm() {
      return ((bitField0_ & 0x00200000) == 0x00200000);
    }
    /**
     * <code>optional bool is_large_dm = 335;</code>
     *
     * <pre>
     *长消息
     * </pre>
     */
    public boolean getIsLargeDm() {
      return isLargeDm_;
    }
    
    // optional bool is_match_keyword = 336;
    public static final int IS_MATCH_KEYWORD_FIELD_NUMBER = 336;
    private boolean isMatchKeyword_;
    /**
     * <code>optional bool is_match_keyword = 336;</code>
     *
     * <pre>
     * 是否匹配关键词
     * </pre>
     */
    public boolean hasIsMatchKeyword() {
      return ((bitField0_ & 0x00400000) == 0x00400000);
    }
    /**
     * <code>optional bool is_match_keyword = 336;</code>
     *
     * <pre>
     * 是否匹配关键词
     * </pre>
     */
    public boolean getIsMatchKeyword() {
      return isMatchKeyword_;
    }
    
    // optional uint64 oriImageId = 337;
    public static final int ORIIMAGEID_FIELD_NUMBER = 337;
    private long oriImageId_;
    /**
     * <code>optional uint64 oriImageId = 337;</code>
     *
     * <pre>
     * 原图id
     * </pre>
     */
    public boolean hasOriImageId() {
      return ((bitField0_ & 0x00800000) == 0x00800000);
    }
    /**
     * <code>optional uint64 oriImageId = 337;</code>
     *
     * <pre>
     * 原图id
     * </pre>
     */
    public long getOriImageId() {
      return oriImageId_;
    }
    
    // optional uint64 burn_time = 338;
    public static final int BURN_TIME_FIELD_NUMBER = 338;
    private long burnTime_;
    /**
     * <code>optional uint64 burn_time = 338;</code>
     *
     * <pre>
     * 消息燃烧时长
     * </pre>
     */
    public boolean hasBurnTime() {
      return ((bitField0_ & 0x01000000) == 0x01000000);
    }
    /**
     * <code>optional uint64 burn_time = 338;</code>
     *
     * <pre>
     * 消息燃烧时长
     * </pre>
     */
    public long getBurnTime() {
      return burnTime_;
    }
    
    // optional uint32 msg_status = 339;
    public static final int MSG_STATUS_FIELD_NUMBER = 339;
    private int msgStatus_;
    /**
     * <code>optional uint32 msg_status = 339;</code>
     *
     * <pre>
     * 消息状态
     * </pre>
     */
    public boolean hasMsgStatus() {
      return ((bitField0_ & 0x02000000) == 0x02000000);
    }
    /**
     * <code>optional uint32 msg_status = 339;</code>
     *
     * <pre>
     * 消息状态
     * </pre>
     */
    public int getMsgStatus() {
      return msgStatus_;
    }
    
    private void initFields() {
      id_ = 0L;
      text_ = "";
      createdAt_ = 0L;
      dmType_ = 0;
      mediaType_ = 0;
      postSource_ = PostSourceWrap.PostSource.getDefaultInstance();
      mid_ = 0L;
      sender_ = SinaUserWrap.SinaUser.getDefaultInstance();
      recipient_ = SinaUserWrap.SinaUser.getDefaultInstance();
      senderIdDb_ = 0L;
      recipientIdDb_ = 0L;
      isRead_ = false;
      statusId_ = 0L;
      // A shared immutable empty list, so unset att_ids cost no allocation and cannot be changed.
      attIds_ = java.util.Collections.emptyList();
      latitude_ = "";
      longitude_ = "";
      annotation_ = "";
      ip_ = 0;
      isSend_ = false;
      state_ = 0;
      // Default enum value, matching the default given in the schema.
      apiState_ = ApiStateWrap.ApiState.STATE_SHOW;
      extensions_ = "";
      isLargeDm_ = false;
      isMatchKeyword_ = false;
      oriImageId_ = 0L;
      burnTime_ = 0L;
      msgStatus_ = 0;
    }
    /**
     * -1 means not yet checked, 0 means missing required data, 1 means complete.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // id is the only required field. Sub-messages are checked only when present, so an unset
      // sender or recipient never fails the check.
      if (!hasId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (hasSender()) {
        if (!getSender().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasRecipient()) {
        if (!getRecipient().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the memoized sizes of nested messages before they are written with length prefixes.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(301, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(302, getTextBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt64(303, createdAt_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt32(304, dmType_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeUInt32(305, mediaType_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeMessage(306, postSource_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeUInt64(309, mid_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeMessage(311, sender_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeMessage(312, recipient_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeUInt64(313, senderIdDb_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeUInt64(314, recipientIdDb_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeBool(317, isRead_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeUInt64(318, statusId_);
      }
      // att_ids is written unpacked, one tag per element, and has no presence bit; an empty list
      // writes nothing.
      for (int i = 0; i < attIds_.size(); i++) {
        output.writeUInt64(320, attIds_.get(i));
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        output.writeBytes(321, getLatitudeBytes());
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        output.writeBytes(322, getLongitudeBytes());
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        output.writeBytes(323, getAnnotationBytes());
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        output.writeUInt32(330, ip_);
      }
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        output.writeBool(331, isSend_);
      }
      if (((bitField0_ & 0x00040000) == 0x00040000)) {
        output.writeUInt32(332, state_);
      }
      if (((bitField0_ & 0x00080000) == 0x00080000)) {
        // Written as the enum number. An unknown number read from input stays in unknownFields
        // instead.
        output.writeEnum(333, apiState_.getNumber());
      }
      if (((bitField0_ & 0x00100000) == 0x00100000)) {
        output.writeBytes(334, getExtensionsBytes());
      }
      if (((bitField0_ & 0x00200000) == 0x00200000)) {
        output.writeBool(335, isLargeDm_);
      }
      if (((bitField0_ & 0x00400000) == 0x00400000)) {
        output.writeBool(336, isMatchKeyword_);
      }
      if (((bitField0_ & 0x00800000) == 0x00800000)) {
        output.writeUInt64(337, oriImageId_);
      }
      if (((bitField0_ & 0x01000000) == 0x01000000)) {
        output.writeUInt64(338, burnTime_);
      }
      if (((bitField0_ & 0x02000000) == 0x02000000)) {
        output.writeUInt32(339, msgStatus_);
      }
      // Unknown fields go last, after the known fields in number order.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * Safe to memoize because a built message never changes; -1 means not yet computed.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(301, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(302, getTextBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(303, createdAt_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(304, dmType_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(305, mediaType_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        // Parser for field 320 in both unpacked and packed form.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(306, postSource_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(309, mid_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(311, sender_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(312, recipient_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(313, senderIdDb_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(314, recipientIdDb_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(317, isRead_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(318, statusId_);
      }
      {
        int dataSize = 0;
        for (int i = 0; i < attIds_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeUInt64SizeNoTag(attIds_.get(i));
        }
        size += dataSize;
        // Every att_ids element carries its own tag. Tag 320 << 3 = 2560 needs a 2-byte varint, so
        // 3 ids cost their data bytes plus 6.
        size += 2 * getAttIdsList().size();
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(321, getLatitudeBytes());
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(322, getLongitudeBytes());
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(323, getAnnotationBytes());
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(330, ip_);
      }
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(331, isSend_);
      }
      if (((bitField0_ & 0x00040000) == 0x00040000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(332, state_);
      }
      if (((bitField0_ & 0x00080000) == 0x00080000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(333, apiState_.getNumber());
      }
      if (((bitField0_ & 0x00100000) == 0x00100000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(334, getExtensionsBytes());
      }
      if (((bitField0_ & 0x00200000) == 0x00200000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(335, isLargeDm_);
      }
      if (((bitField0_ & 0x00400000) == 0x00400000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(336, isMatchKeyword_);
      }
      if (((bitField0_ & 0x00800000) == 0x00800000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(337, oriImageId_);
      }
      if (((bitField0_ & 0x01000000) == 0x01000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(338, burnTime_);
      }
      if (((bitField0_ & 0x02000000) == 0x02000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(339, msgStatus_);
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
    
    public static DirectMessage parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DirectMessage parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DirectMessage parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DirectMessage parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DirectMessage parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static DirectMessage parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static DirectMessage parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static DirectMessage parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static DirectMessage parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static DirectMessage parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(DirectMessage prototype) {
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
     * Protobuf type {@code weibo.DirectMessage}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements DirectMessageOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return DirectMessageWrap.internal_static_weibo_DirectMessage_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return DirectMessageWrap.internal_static_weibo_DirectMessage_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                DirectMessage.class, Builder.class);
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
       * With alwaysUseFieldBuilders on, the nested builders are created at once, so the plain
       * fields are never used.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getPostSourceFieldBuilder();
          getSenderFieldBuilder();
          getRecipientFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      public Builder clear() {
        super.clear();
        id_ = 0L;
        // Each clear step resets the value and drops its presence bit, so has*() goes false and
        // the value is not written.
        bitField0_ = (bitField0_ & ~0x00000001);
        text_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        createdAt_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        dmType_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        mediaType_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        if (postSourceBuilder_ == null) {
          postSource_ = PostSourceWrap.PostSource.getDefaultInstance();
        } else {
          postSourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000020);
        mid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000040);
        if (senderBuilder_ == null) {
          sender_ = SinaUserWrap.SinaUser.getDefaultInstance();
        } else {
          senderBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000080);
        if (recipientBuilder_ == null) {
          recipient_ = SinaUserWrap.SinaUser.getDefaultInstance();
        } else {
          recipientBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000100);
        senderIdDb_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000200);
        recipientIdDb_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000400);
        isRead_ = false;
        bitField0_ = (bitField0_ & ~0x00000800);
        statusId_ = 0L;
        bitField0_ = (bitField0_ & ~0x00001000);
        attIds_ = java.util.Collections.emptyList();
        // For att_ids this bit means "list is owned and mutable", so dropping it with the empty
        // list makes the next add allocate a fresh list.
        bitField0_ = (bitField0_ & ~0x00002000);
        latitude_ = "";
        bitField0_ = (bitField0_ & ~0x00004000);
        longitude_ = "";
        bitField0_ = (bitField0_ & ~0x00008000);
        annotation_ = "";
        bitField0_ = (bitField0_ & ~0x00010000);
        ip_ = 0;
        bitField0_ = (bitField0_ & ~0x00020000);
        isSend_ = false;
        bitField0_ = (bitField0_ & ~0x00040000);
        state_ = 0;
        bitField0_ = (bitField0_ & ~0x00080000);
        apiState_ = ApiStateWrap.ApiState.STATE_SHOW;
        bitField0_ = (bitField0_ & ~0x00100000);
        extensions_ = "";
        bitField0_ = (bitField0_ & ~0x00200000);
        isLargeDm_ = false;
        bitField0_ = (bitField0_ & ~0x00400000);
        isMatchKeyword_ = false;
        bitField0_ = (bitField0_ & ~0x00800000);
        oriImageId_ = 0L;
        bitField0_ = (bitField0_ & ~0x01000000);
        burnTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x02000000);
        msgStatus_ = 0;
        // Builder bit 0x04000000 is msg_status; the builder layout runs one bit higher than the
        // message's from att_ids onward.
        bitField0_ = (bitField0_ & ~0x04000000);
        return this;
      }
      
      public Builder clone() {
        // The clone goes through buildPartial, so it freezes this builder's att_ids list; both
        // builders copy it before their next change.
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return DirectMessageWrap.internal_static_weibo_DirectMessage_descriptor;
      }
      
      public DirectMessage getDefaultInstanceForType() {
        return DirectMessage.getDefaultInstance();
      }
      
      /**
       * build() rejects a message with no id or with an incomplete sender or recipient;
       * buildPartial() does not check.
       */
      public DirectMessage build() {
        DirectMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      public DirectMessage buildPartial() {
        DirectMessage result = new DirectMessage(this);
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
        result.dmType_ = dmType_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.mediaType_ = mediaType_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        // Takes the value from whichever holder is active, the plain field or the field builder.
        if (postSourceBuilder_ == null) {
          result.postSource_ = postSource_;
        } else {
          result.postSource_ = postSourceBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.mid_ = mid_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        if (senderBuilder_ == null) {
          result.sender_ = sender_;
        } else {
          result.sender_ = senderBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        if (recipientBuilder_ == null) {
          result.recipient_ = recipient_;
        } else {
          result.recipient_ = recipientBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.senderIdDb_ = senderIdDb_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.recipientIdDb_ = recipientIdDb_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.isRead_ = isRead_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.statusId_ = statusId_;
        // Builder bit 0x00002000 marks att_ids as a private mutable list, not presence. After this
        // block the list is frozen and shared with the result, so a later add in this builder
        // copies it first.
        if (((bitField0_ & 0x00002000) == 0x00002000)) {
          attIds_ = java.util.Collections.unmodifiableList(attIds_);
          bitField0_ = (bitField0_ & ~0x00002000);
        }
        result.attIds_ = attIds_;
        // From here the builder bits sit one place higher than the message bits, because the
        // builder spends 0x00002000 on att_ids. For example, builder latitude 0x00004000 becomes
        // message latitude 0x00002000. Keep this shift in step with both bit layouts.
        if (((from_bitField0_ & 0x00004000) == 0x00004000)) {
          to_bitField0_ |= 0x00002000;
        }
        result.latitude_ = latitude_;
        if (((from_bitField0_ & 0x00008000) == 0x00008000)) {
          to_bitField0_ |= 0x00004000;
        }
        result.longitude_ = longitude_;
        if (((from_bitField0_ & 0x00010000) == 0x00010000)) {
          to_bitField0_ |= 0x00008000;
        }
        result.annotation_ = annotation_;
        if (((from_bitField0_ & 0x00020000) == 0x00020000)) {
          to_bitField0_ |= 0x00010000;
        }
        result.ip_ = ip_;
        if (((from_bitField0_ & 0x00040000) == 0x00040000)) {
          to_bitField0_ |= 0x00020000;
        }
        result.isSend_ = isSend_;
        if (((from_bitField0_ & 0x00080000) == 0x00080000)) {
          to_bitField0_ |= 0x00040000;
        }
        result.state_ = state_;
        if (((from_bitField0_ & 0x00100000) == 0x00100000)) {
          to_bitField0_ |= 0x00080000;
        }
        result.apiState_ = apiState_;
        if (((from_bitField0_ & 0x00200000) == 0x00200000)) {
          to_bitField0_ |= 0x00100000;
        }
        result.extensions_ = extensions_;
        if (((from_bitField0_ & 0x00400000) == 0x00400000)) {
          to_bitField0_ |= 0x00200000;
        }
        result.isLargeDm_ = isLargeDm_;
        if (((from_bitField0_ & 0x00800000) == 0x00800000)) {
          to_bitField0_ |= 0x00400000;
        }
        result.isMatchKeyword_ = isMatchKeyword_;
        if (((from_bitField0_ & 0x01000000) == 0x01000000)) {
          to_bitField0_ |= 0x00800000;
        }
        result.oriImageId_ = oriImageId_;
        if (((from_bitField0_ & 0x02000000) == 0x02000000)) {
          to_bitField0_ |= 0x01000000;
        }
        result.burnTime_ = burnTime_;
        // Builder msg_status is 0x04000000, one bit past the message's 0x02000000.
        if (((from_bitField0_ & 0x04000000) == 0x04000000)) {
          to_bitField0_ |= 0x02000000;
        }
        result.msgStatus_ = msgStatus_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof DirectMessage) {
          return mergeFrom((DirectMessage)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Scalars and strings present in other overwrite this builder; sub-messages merge field by
       * field; att_ids are appended.
       */
      public Builder mergeFrom(DirectMessage other) {
        // Merging the default instance adds nothing, so it returns early.
        if (other == DirectMessage.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasText()) {
          bitField0_ |= 0x00000002;
          text_ = other.text_;
          onChanged();
        }
        if (other.hasCreatedAt()) {
          setCreatedAt(other.getCreatedAt());
        }
        if (other.hasDmType()) {
          setDmType(other.getDmType());
        }
        if (other.hasMediaType()) {
          setMediaType(other.getMediaType());
        }
        if (other.hasPostSource()) {
          mergePostSource(other.getPostSource());
        }
        if (other.hasMid()) {
          setMid(other.getMid());
        }
        if (other.hasSender()) {
          mergeSender(other.getSender());
        }
        if (other.hasRecipient()) {
          mergeRecipient(other.getRecipient());
        }
        if (other.hasSenderIdDb()) {
          setSenderIdDb(other.getSenderIdDb());
        }
        if (other.hasRecipientIdDb()) {
          setRecipientIdDb(other.getRecipientIdDb());
        }
        if (other.hasIsRead()) {
          setIsRead(other.getIsRead());
        }
        if (other.hasStatusId()) {
          setStatusId(other.getStatusId());
        }
        // An empty local list takes the other message's list by reference and stays marked not
        // owned. The first later change copies it, so the other message never sees edits.
        if (!other.attIds_.isEmpty()) {
          if (attIds_.isEmpty()) {
            attIds_ = other.attIds_;
            // Marks the adopted list as not owned by this builder.
            bitField0_ = (bitField0_ & ~0x00002000);
          } else {
            ensureAttIdsIsMutable();
            attIds_.addAll(other.attIds_);
          }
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
        if (other.hasIp()) {
          setIp(other.getIp());
        }
        if (other.hasIsSend()) {
          setIsSend(other.getIsSend());
        }
        if (other.hasState()) {
          setState(other.getState());
        }
        if (other.hasApiState()) {
          setApiState(other.getApiState());
        }
        if (other.hasExtensions()) {
          bitField0_ |= 0x00200000;
          extensions_ = other.extensions_;
          onChanged();
        }
        if (other.hasIsLargeDm()) {
          setIsLargeDm(other.getIsLargeDm());
        }
        if (other.hasIsMatchKeyword()) {
          setIsMatchKeyword(other.getIsMatchKeyword());
        }
        if (other.hasOriImageId()) {
          setOriImageId(other.getOriImageId());
        }
        if (other.hasBurnTime()) {
          setBurnTime(other.getBurnTime());
        }
        if (other.hasMsgStatus()) {
          setMsgStatus(other.getMsgStatus());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public final boolean isInitialized() {
        if (!hasId()) {
          return false;
        }
        if (hasSender()) {
          if (!getSender().isInitialized()) {
            return false;
          }
        }
        if (hasRecipient()) {
          if (!getRecipient().isInitialized()) {
            return false;
          }
        }
        return true;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        DirectMessage parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Fields read before the failure are still merged by the finally block, then the error
          // is rethrown.
          parsedMessage = (DirectMessage) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;
      
      // required uint64 id = 301;
      private long id_ ;
      /**
       * <code>required uint64 id = 301;</code>
       *
       * <pre>
       *user dm id
       * </pre>
       */
      public boolean hasId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required uint64 id = 301;</code>
       *
       * <pre>
       *user dm id
       * </pre>
       */
      public long getId() {
        return id_;
      }
      /**
       * <code>required uint64 id = 301;</code>
       *
       * <pre>
       *user dm id
       * </pre>
       */
      public Builder setId(long value) {
        bitField0_ |= 0x00000001;
        id_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required uint64 id = 301;</code>
       *
       * <pre>
       *user dm id
       * </pre>
       */
      public Builder clearId() {
        bitField0_ = (bitField0_ & ~0x00000001);
        id_ = 0L;
        onChanged();
        return this;
      }
      
      // optional string text = 302;
      private java.lang.Object text_ = "";
      /**
       * <code>optional string text = 302;</code>
       *
       * <pre>
       *dm content
       * </pre>
       */
      public boolean hasText() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional string text = 302;</code>
       *
       * <pre>
       *dm content
       * </pre>
       */
      public java.lang.String getText() {
        // Unlike the message getter, the builder caches the decoded String even when the bytes are
        // not valid UTF-8.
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
       * <code>optional string text = 302;</code>
       *
       * <pre>
       *dm content
       * </pre>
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
       * <code>optional string text = 302;</code>
       *
       * <pre>
       *dm content
       * </pre>
       */
      public Builder setText(
          java.lang.String value) {
        // String and message setters reject null; clear*() is the way to unset.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        text_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string text = 302;</code>
       *
       * <pre>
       *dm content
       * </pre>
       */
      public Builder clearText() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Takes the default from the default instance, the empty string.
        text_ = getDefaultInstance().getText();
        onChanged();
        return this;
      }
      /**
       * <code>optional string text = 302;</code>
       *
       * <pre>
       *dm content
       * </pre>
       */
      public Builder setTextBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        text_ = value;
        onChanged();
        return this;
      }
      
      // optional uint64 created_at = 303;
      private long createdAt_ ;
      /**
       * <code>optional uint64 created_at = 303;</code>
       *
       * <pre>
       *dm create at
       * </pre>
       */
      public boolean hasCreatedAt() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional uint64 created_at = 303;</code>
       *
       * <pre>
       *dm create at
       * </pre>
       */
      public long getCreatedAt() {
        return createdAt_;
      }
      /**
       * <code>optional uint64 created_at = 303;</code>
       *
       * <pre>
       *dm create at
       * </pre>
       */
      public Builder setCreatedAt(long value) {
        bitField0_ |= 0x00000004;
        createdAt_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 created_at = 303;</code>
       *
       * <pre>
       *dm create at
       * </pre>
       */
      public Builder clearCreatedAt() {
        bitField0_ = (bitField0_ & ~0x00000004);
        createdAt_ = 0L;
        onChanged();
        return this;
      }
      
      // optional uint32 dm_type = 304;
      private int dmType_ ;
      /**
       * <code>optional uint32 dm_type = 304;</code>
       *
       * <pre>
       *dm type
       * </pre>
       */
      public boolean hasDmType() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional uint32 dm_type = 304;</code>
       *
       * <pre>
       *dm type
       * </pre>
       */
      public int getDmType() {
        return dmType_;
      }
      /**
       * <code>optional uint32 dm_type = 304;</code>
       *
       * <pre>
       *dm type
       * </pre>
       */
      public Builder setDmType(int value) {
        bitField0_ |= 0x00000008;
        dmType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 dm_type = 304;</code>
       *
       * <pre>
       *dm type
       * </pre>
       */
      public Builder clearDmType() {
        bitField0_ = (bitField0_ & ~0x00000008);
        dmType_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint32 media_type = 305;
      private int mediaType_ ;
      /**
       * <code>optional uint32 media_type = 305;</code>
       *
       * <pre>
       *media type
       * </pre>
       */
      public boolean hasMediaType() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional uint32 media_type = 305;</code>
       *
       * <pre>
       *media type
       * </pre>
       */
      public int getMediaType() {
        return mediaType_;
      }
      /**
       * <code>optional uint32 media_type = 305;</code>
       *
       * <pre>
       *media type
       * </pre>
       */
      public Builder setMediaType(int value) {
        bitField0_ |= 0x00000010;
        mediaType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 media_type = 305;</code>
       *
       * <pre>
       *media type
       * </pre>
       */
      public Builder clearMediaType() {
        bitField0_ = (bitField0_ & ~0x00000010);
        mediaType_ = 0;
        onChanged();
        return this;
      }
      
      // optional .weibo.PostSource post_source = 306;
      private PostSourceWrap.PostSource postSource_ = PostSourceWrap.PostSource.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilderV3<
          PostSourceWrap.PostSource, PostSourceWrap.PostSource.Builder, PostSourceWrap.PostSourceOrBuilder> postSourceBuilder_;
      /**
       * <code>optional .weibo.PostSource post_source = 306;</code>
       *
       * <pre>
       *post source
       * </pre>
       */
      public boolean hasPostSource() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional .weibo.PostSource post_source = 306;</code>
       *
       * <pre>
       *post source
       * </pre>
       */
      public PostSourceWrap.PostSource getPostSource() {
        if (postSourceBuilder_ == null) {
          return postSource_;
        } else {
          return postSourceBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.PostSource post_source = 306;</code>
       *
       * <pre>
       *post source
       * </pre>
       */
      public Builder setPostSource(PostSourceWrap.PostSource value) {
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
       * <code>optional .weibo.PostSource post_source = 306;</code>
       *
       * <pre>
       *post source
       * </pre>
       */
      public Builder setPostSource(
          PostSourceWrap.PostSource.Builder builderForValue) {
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
       * <code>optional .weibo.PostSource post_source = 306;</code>
       *
       * <pre>
       *post source
       * </pre>
       */
      public Builder mergePostSource(PostSourceWrap.PostSource value) {
        if (postSourceBuilder_ == null) {
          // Merges into the current value only when one is set and is not the shared default
          // instance; otherwise the incoming value is stored as is.
          if (((bitField0_ & 0x00000020) == 0x00000020) &&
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
        bitField0_ |= 0x00000020;
        return this;
      }
      /**
       * <code>optional .weibo.PostSource post_source = 306;</code>
       *
       * <pre>
       *post source
       * </pre>
       */
      public Builder clearPostSource() {
        if (postSourceBuilder_ == null) {
          postSource_ = PostSourceWrap.PostSource.getDefaultInstance();
          onChanged();
        } else {
          postSourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000020);
        return this;
      }
      /**
       * <code>optional .weibo.PostSource post_source = 306;</code>
       *
       * <pre>
       *post source
       * </pre>
       */
      public PostSourceWrap.PostSource.Builder getPostSourceBuilder() {
        // Asking for the nested builder marks the field present, even if nothing is set on it.
        bitField0_ |= 0x00000020;
        onChanged();
        return getPostSourceFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.PostSource post_source = 306;</code>
       *
       * <pre>
       *post source
       * </pre>
       */
      public PostSourceWrap.PostSourceOrBuilder getPostSourceOrBuilder() {
        if (postSourceBuilder_ != null) {
          return postSourceBuilder_.getMessageOrBuilder();
        } else {
          return postSource_;
        }
      }
      /**
       * <code>optional .weibo.PostSource post_source = 306;</code>
       *
       * <pre>
       *post source
       * </pre>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          PostSourceWrap.PostSource, PostSourceWrap.PostSource.Builder, PostSourceWrap.PostSourceOrBuilder> 
          getPostSourceFieldBuilder() {
        if (postSourceBuilder_ == null) {
          // From here on, the field builder owns the value and postSource_ stays null, so every
          // access must check postSourceBuilder_ first.
          postSourceBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              PostSourceWrap.PostSource, PostSourceWrap.PostSource.Builder, PostSourceWrap.PostSourceOrBuilder>(
                  postSource_,
                  getParentForChildren(),
                  isClean());
          postSource_ = null;
        }
        return postSourceBuilder_;
      }
      
      // optional uint64 mid = 309;
      private long mid_ ;
      /**
       * <code>optional uint64 mid = 309;</code>
       *
       * <pre>
       *dm mid
       * </pre>
       */
      public boolean hasMid() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * <code>optional uint64 mid = 309;</code>
       *
       * <pre>
       *dm mid
       * </pre>
       */
      public long getMid() {
        return mid_;
      }
      /**
       * <code>optional uint64 mid = 309;</code>
       *
       * <pre>
       *dm mid
       * </pre>
       */
      public Builder setMid(long value) {
        bitField0_ |= 0x00000040;
        mid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 mid = 309;</code>
       *
       * <pre>
       *dm mid
       * </pre>
       */
      public Builder clearMid() {
        bitField0_ = (bitField0_ & ~0x00000040);
        mid_ = 0L;
        onChanged();
        return this;
      }
      
      // optional .weibo.SinaUser sender = 311;
      private SinaUserWrap.SinaUser sender_ = SinaUserWrap.SinaUser.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilderV3<
          SinaUserWrap.SinaUser, SinaUserWrap.SinaUser.Builder, SinaUserWrap.SinaUserOrBuilder> senderBuilder_;
      /**
       * <code>optional .weibo.SinaUser sender = 311;</code>
       *
       * <pre>
       //dm user info
       * </pre>
       */
      public boolean hasSender() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      /**
       * <code>optional .weibo.SinaUser sender = 311;</code>
       *
       * <pre>
       //dm user info
       * </pre>
       */
      public SinaUserWrap.SinaUser getSender() {
        if (senderBuilder_ == null) {
          return sender_;
        } else {
          return senderBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.SinaUser sender = 311;</code>
       *
       * <pre>
       //dm user info
       * </pre>
       */
      public Builder setSender(SinaUserWrap.SinaUser value) {
        if (senderBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          sender_ = value;
          onChanged();
        } else {
          senderBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser sender = 311;</code>
       *
       * <pre>
       //dm user info
       * </pre>
       */
      public Builder setSender(
          SinaUserWrap.SinaUser.Builder builderForValue) {
        if (senderBuilder_ == null) {
          sender_ = builderForValue.build();
          onChanged();
        } else {
          senderBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser sender = 311;</code>
       *
       * <pre>
       //dm user info
       * </pre>
       */
      public Builder mergeSender(SinaUserWrap.SinaUser value) {
        if (senderBuilder_ == null) {
          if (((bitField0_ & 0x00000080) == 0x00000080) &&
              sender_ != SinaUserWrap.SinaUser.getDefaultInstance()) {
            sender_ =
              SinaUserWrap.SinaUser.newBuilder(sender_).mergeFrom(value).buildPartial();
          } else {
            sender_ = value;
          }
          onChanged();
        } else {
          senderBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser sender = 311;</code>
       *
       * <pre>
       //dm user info
       * </pre>
       */
      public Builder clearSender() {
        if (senderBuilder_ == null) {
          sender_ = SinaUserWrap.SinaUser.getDefaultInstance();
          onChanged();
        } else {
          senderBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser sender = 311;</code>
       *
       * <pre>
       //dm user info
       * </pre>
       */
      public SinaUserWrap.SinaUser.Builder getSenderBuilder() {
        bitField0_ |= 0x00000080;
        onChanged();
        return getSenderFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.SinaUser sender = 311;</code>
       *
       * <pre>
       //dm user info
       * </pre>
       */
      public SinaUserWrap.SinaUserOrBuilder getSenderOrBuilder() {
        if (senderBuilder_ != null) {
          return senderBuilder_.getMessageOrBuilder();
        } else {
          return sender_;
        }
      }
      /**
       * <code>optional .weibo.SinaUser sender = 311;</code>
       *
       * <pre>
       //dm user info
       * </pre>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          SinaUserWrap.SinaUser, SinaUserWrap.SinaUser.Builder, SinaUserWrap.SinaUserOrBuilder> 
          getSenderFieldBuilder() {
        if (senderBuilder_ == null) {
          senderBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              SinaUserWrap.SinaUser, SinaUserWrap.SinaUser.Builder, SinaUserWrap.SinaUserOrBuilder>(
                  sender_,
                  getParentForChildren(),
                  isClean());
          sender_ = null;
        }
        return senderBuilder_;
      }
      
      // optional .weibo.SinaUser recipient = 312;
      private SinaUserWrap.SinaUser recipient_ = SinaUserWrap.SinaUser.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilderV3<
          SinaUserWrap.SinaUser, SinaUserWrap.SinaUser.Builder, SinaUserWrap.SinaUserOrBuilder> recipientBuilder_;
      /**
       * <code>optional .weibo.SinaUser recipient = 312;</code>
       */
      public boolean hasRecipient() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      /**
       * <code>optional .weibo.SinaUser recipient = 312;</code>
       */
      public SinaUserWrap.SinaUser getRecipient() {
        if (recipientBuilder_ == null) {
          return recipient_;
        } else {
          return recipientBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.SinaUser recipient = 312;</code>
       */
      public Builder setRecipient(SinaUserWrap.SinaUser value) {
        if (recipientBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          recipient_ = value;
          onChanged();
        } else {
          recipientBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000100;
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser recipient = 312;</code>
       */
      public Builder setRecipient(
          SinaUserWrap.SinaUser.Builder builderForValue) {
        if (recipientBuilder_ == null) {
          recipient_ = builderForValue.build();
          onChanged();
        } else {
          recipientBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000100;
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser recipient = 312;</code>
       */
      public Builder mergeRecipient(SinaUserWrap.SinaUser value) {
        if (recipientBuilder_ == null) {
          if (((bitField0_ & 0x00000100) == 0x00000100) &&
              recipient_ != SinaUserWrap.SinaUser.getDefaultInstance()) {
            recipient_ =
              SinaUserWrap.SinaUser.newBuilder(recipient_).mergeFrom(value).buildPartial();
          } else {
            recipient_ = value;
          }
          onChanged();
        } else {
          recipientBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000100;
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser recipient = 312;</code>
       */
      public Builder clearRecipient() {
        if (recipientBuilder_ == null) {
          recipient_ = SinaUserWrap.SinaUser.getDefaultInstance();
          onChanged();
        } else {
          recipientBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000100);
        return this;
      }
      /**
       * <code>optional .weibo.SinaUser recipient = 312;</code>
       */
      public SinaUserWrap.SinaUser.Builder getRecipientBuilder() {
        bitField0_ |= 0x00000100;
        onChanged();
        return getRecipientFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.SinaUser recipient = 312;</code>
       */
      public SinaUserWrap.SinaUserOrBuilder getRecipientOrBuilder() {
        if (recipientBuilder_ != null) {
          return recipientBuilder_.getMessageOrBuilder();
        } else {
          return recipient_;
        }
      }
      /**
       * <code>optional .weibo.SinaUser recipient = 312;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          SinaUserWrap.SinaUser, SinaUserWrap.SinaUser.Builder, SinaUserWrap.SinaUserOrBuilder> 
          getRecipientFieldBuilder() {
        if (recipientBuilder_ == null) {
          recipientBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              SinaUserWrap.SinaUser, SinaUserWrap.SinaUser.Builder, SinaUserWrap.SinaUserOrBuilder>(
                  recipient_,
                  getParentForChildren(),
                  isClean());
          recipient_ = null;
        }
        return recipientBuilder_;
      }
      
      // optional uint64 sender_id_db = 313;
      private long senderIdDb_ ;
      /**
       * <code>optional uint64 sender_id_db = 313;</code>
       *
       * <pre>
       *sender id from db
       * </pre>
       */
      public boolean hasSenderIdDb() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      /**
       * <code>optional uint64 sender_id_db = 313;</code>
       *
       * <pre>
       *sender id from db
       * </pre>
       */
      public long getSenderIdDb() {
        return senderIdDb_;
      }
      /**
       * <code>optional uint64 sender_id_db = 313;</code>
       *
       * <pre>
       *sender id from db
       * </pre>
       */
      public Builder setSenderIdDb(long value) {
        bitField0_ |= 0x00000200;
        senderIdDb_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 sender_id_db = 313;</code>
       *
       * <pre>
       *sender id from db
       * </pre>
       */
      public Builder clearSenderIdDb() {
        bitField0_ = (bitField0_ & ~0x00000200);
        senderIdDb_ = 0L;
        onChanged();
        return this;
      }
      
      // optional uint64 recipient_id_db = 314;
      private long recipientIdDb_ ;
      /**
       * <code>optional uint64 recipient_id_db = 314;</code>
       *
       * <pre>
       *recipient id from db
       * </pre>
       */
      public boolean hasRecipientIdDb() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      /**
       * <code>optional uint64 recipient_id_db = 314;</code>
       *
       * <pre>
       *recipient id from db
       * </pre>
       */
      public long getRecipientIdDb() {
        return recipientIdDb_;
      }
      /**
       * <code>optional uint64 recipient_id_db = 314;</code>
       *
       * <pre>
       *recipient id from db
       * </pre>
       */
      public Builder setRecipientIdDb(long value) {
        bitField0_ |= 0x00000400;
        recipientIdDb_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 recipient_id_db = 314;</code>
       *
       * <pre>
       *recipient id from db
       * </pre>
       */
      public Builder clearRecipientIdDb() {
        bitField0_ = (bitField0_ & ~0x00000400);
        recipientIdDb_ = 0L;
        onChanged();
        return this;
      }
      
      // optional bool is_read = 317;
      private boolean isRead_ ;
      /**
       * <code>optional bool is_read = 317;</code>
       *
       * <pre>
       *true:已读取，false:未读
       * </pre>
       */
      public boolean hasIsRead() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      /**
       * <code>optional bool is_read = 317;</code>
       *
       * <pre>
       *true:已读取，false:未读
       * </pre>
       */
      public boolean getIsRead() {
        return isRead_;
      }
      /**
       * <code>optional bool is_read = 317;</code>
       *
       * <pre>
       *true:已读取，false:未读
       * </pre>
       */
      public Builder setIsRead(boolean value) {
        bitField0_ |= 0x00000800;
        isRead_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bool is_read = 317;</code>
       *
       * <pre>
       *true:已读取，false:未读
       * </pre>
       */
      public Builder clearIsRead() {
        bitField0_ = (bitField0_ & ~0x00000800);
        isRead_ = false;
        onChanged();
        return this;
      }
      
      // optional uint64 status_id = 318;
      private long statusId_ ;
      /**
       * <code>optional uint64 status_id = 318;</code>
       */
      public boolean hasStatusId() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      /**
       * <code>optional uint64 status_id = 318;</code>
       */
      public long getStatusId() {
        return statusId_;
      }
      /**
       * <code>optional uint64 status_id = 318;</code>
       */
      public Builder setStatusId(long value) {
        bitField0_ |= 0x00001000;
        statusId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 status_id = 318;</code>
       */
      public Builder clearStatusId() {
        bitField0_ = (bitField0_ & ~0x00001000);
        statusId_ = 0L;
        onChanged();
        return this;
      }
      
      // repeated uint64 att_ids = 320;
      private java.util.List<java.lang.Long> attIds_ = java.util.Collections.emptyList();
      /**
       * Copy-on-write: the list may be shared with a built message or with another message after a
       * merge, so it is copied before the first change.
       */
      private void ensureAttIdsIsMutable() {
        if (!((bitField0_ & 0x00002000) == 0x00002000)) {
          attIds_ = new java.util.ArrayList<java.lang.Long>(attIds_);
          bitField0_ |= 0x00002000;
         }
      }
      /**
       * <code>repeated uint64 att_ids = 320;</code>
       *
       * <pre>
       * 附件id列表， 可用于拉取附件下载地址
       * </pre>
       */
      public java.util.List<java.lang.Long>
          getAttIdsList() {
        // Returns a read-only view that tracks later changes in this builder.
        return java.util.Collections.unmodifiableList(attIds_);
      }
      /**
       * <code>repeated uint64 att_ids = 320;</code>
       *
       * <pre>
       * 附件id列表， 可用于拉取附件下载地址
       * </pre>
       */
      public int getAttIdsCount() {
        return attIds_.size();
      }
      /**
       * <code>repeated uint64 att_ids = 320;</code>
       *
       * <pre>
       * 附件id列表， 可用于拉取附件下载地址
       * </pre>
       */
      public long getAttIds(int index) {
        return attIds_.get(index);
      }
      /**
       * <code>repeated uint64 att_ids = 320;</code>
       *
       * <pre>
       * 附件id列表， 可用于拉取附件下载地址
       * </pre>
       */
      public Builder setAttIds(
          int index, long value) {
        ensureAttIdsIsMutable();
        attIds_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 att_ids = 320;</code>
       *
       * <pre>
       * 附件id列表， 可用于拉取附件下载地址
       * </pre>
       */
      public Builder addAttIds(long value) {
        ensureAttIdsIsMutable();
        attIds_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 att_ids = 320;</code>
       *
       * <pre>
       * 附件id列表， 可用于拉取附件下载地址
       * </pre>
       */
      public Builder addAllAttIds(
          java.lang.Iterable<? extends java.lang.Long> values) {
        ensureAttIdsIsMutable();
        // Copies each element into the owned list; the call made just before it ensures the list
        // is mutable.
        super.addAll(values, attIds_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 att_ids = 320;</code>
       *
       * <pre>
       * 附件id列表， 可用于拉取附件下载地址
       * </pre>
       */
      public Builder clearAttIds() {
        attIds_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00002000);
        onChanged();
        return this;
      }
      
      // optional string latitude = 321;
      private java.lang.Object latitude_ = "";
      /**
       * <code>optional string latitude = 321;</code>
       *
       * <pre>
       *位置纬度
       * </pre>
       */
      public boolean hasLatitude() {
        return ((bitField0_ & 0x00004000) == 0x00004000);
      }
      /**
       * <code>optional string latitude = 321;</code>
       *
       * <pre>
       *位置纬度
       * </pre>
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
       * <code>optional string latitude = 321;</code>
       *
       * <pre>
       *位置纬度
       * </pre>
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
       * <code>optional string latitude = 321;</code>
       *
       * <pre>
       *位置纬度
       * </pre>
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
       * <code>optional string latitude = 321;</code>
       *
       * <pre>
       *位置纬度
       * </pre>
       */
      public Builder clearLatitude() {
        bitField0_ = (bitField0_ & ~0x00004000);
        latitude_ = getDefaultInstance().getLatitude();
        onChanged();
        return this;
      }
      /**
       * <code>optional string latitude = 321;</code>
       *
       * <pre>
       *位置纬度
       * </pre>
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
      
      // optional string longitude = 322;
      private java.lang.Object longitude_ = "";
      /**
       * <code>optional string longitude = 322;</code>
       *
       * <pre>
       *位置经度
       * </pre>
       */
      public boolean hasLongitude() {
        return ((bitField0_ & 0x00008000) == 0x00008000);
      }
      /**
       * <code>optional string longitude = 322;</code>
       *
       * <pre>
       *位置经度
       * </pre>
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
       * <code>optional string longitude = 322;</code>
       *
       * <pre>
       *位置经度
       * </pre>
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
       * <code>optional string longitude = 322;</code>
       *
       * <pre>
       *位置经度
       * </pre>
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
       * <code>optional string longitude = 322;</code>
       *
       * <pre>
       *位置经度
       * </pre>
       */
      public Builder clearLongitude() {
        bitField0_ = (bitField0_ & ~0x00008000);
        longitude_ = getDefaultInstance().getLongitude();
        onChanged();
        return this;
      }
      /**
       * <code>optional string longitude = 322;</code>
       *
       * <pre>
       *位置经度
       * </pre>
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
      
      // optional string annotation = 323;
      private java.lang.Object annotation_ = "";
      /**
       * <code>optional string annotation = 323;</code>
       *
       * <pre>
       * 存储应用特有的一些信息
       * </pre>
       */
      public boolean hasAnnotation() {
        return ((bitField0_ & 0x00010000) == 0x00010000);
      }
      /**
       * <code>optional string annotation = 323;</code>
       *
       * <pre>
       * 存储应用特有的一些信息
       * </pre>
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
       * <code>optional string annotation = 323;</code>
       *
       * <pre>
       * 存储应用特有的一些信息
       * </pre>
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
       * <code>optional string annotation = 323;</code>
       *
       * <pre>
       * 存储应用特有的一些信息
       * </pre>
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
       * <code>optional string annotation = 323;</code>
       *
       * <pre>
       * 存储应用特有的一些信息
       * </pre>
       */
      public Builder clearAnnotation() {
        bitField0_ = (bitField0_ & ~0x00010000);
        annotation_ = getDefaultInstance().getAnnotation();
        onChanged();
        return this;
      }
      /**
       * <code>optional string annotation = 323;</code>
       *
       * <pre>
       * 存储应用特有的一些信息
       * </pre>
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
      
      // optional uint32 ip = 330;
      private int ip_ ;
      /**
       * <code>optional uint32 ip = 330;</code>
       *
       * <pre>
       * sender attr
       * </pre>
       */
      public boolean hasIp() {
        return ((bitField0_ & 0x00020000) == 0x00020000);
      }
      /**
       * <code>optional uint32 ip = 330;</code>
       *
       * <pre>
       * sender attr
       * </pre>
       */
      public int getIp() {
        return ip_;
      }
      /**
       * <code>optional uint32 ip = 330;</code>
       *
       * <pre>
       * sender attr
       * </pre>
       */
      public Builder setIp(int value) {
        bitField0_ |= 0x00020000;
        ip_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 ip = 330;</code>
       *
       * <pre>
       * sender attr
       * </pre>
       */
      public Builder clearIp() {
        bitField0_ = (bitField0_ & ~0x00020000);
        ip_ = 0;
        onChanged();
        return this;
      }
      
      // optional bool is_send = 331;
      private boolean isSend_ ;
      /**
       * <code>optional bool is_send = 331;</code>
       */
      public boolean hasIsSend() {
        return ((bitField0_ & 0x00040000) == 0x00040000);
      }
      /**
       * <code>optional bool is_send = 331;</code>
       */
      public boolean getIsSend() {
        return isSend_;
      }
      /**
       * <code>optional bool is_send = 331;</code>
       */
      public Builder setIsSend(boolean value) {
        bitField0_ |= 0x00040000;
        isSend_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bool is_send = 331;</code>
       */
      public Builder clearIsSend() {
        bitField0_ = (bitField0_ & ~0x00040000);
        isSend_ = false;
        onChanged();
        return this;
      }
      
      // optional uint32 state = 332;
      private int state_ ;
      /**
       * <pre>
       * 0 : ok; 1 : fail; 2 : ok; 3 : delete
       * </pre>
       *
       * <code>optional uint32 state = 332;</code>
       */
      public boolean hasState() {
        return ((bitField0_ & 0x00080000) == 0x00080000);
      }
      /**
       * <pre>
       * 0 : ok; 1 : fail; 2 : ok; 3 : delete
       * </pre>
       *
       * <code>optional uint32 state = 332;</code>
       */
      public int getState() {
        return state_;
      }
      /**
       * <pre>
       * 0 : ok; 1 : fail; 2 : ok; 3 : delete
       * </pre>
       *
       * <code>optional uint32 state = 332;</code>
       */
      public Builder setState(int value) {
        bitField0_ |= 0x00080000;
        state_ = value;
        onChanged();
        return this;
      }
      /**
       * <pre>
       * 0 : ok; 1 : fail; 2 : ok; 3 : delete
       * </pre>
       *
       * <code>optional uint32 state = 332;</code>
       */
      public Builder clearState() {
        bitField0_ = (bitField0_ & ~0x00080000);
        state_ = 0;
        onChanged();
        return this;
      }
      
      // optional .weibo.ApiState api_state = 333;
      private ApiStateWrap.ApiState apiState_ = ApiStateWrap.ApiState.STATE_SHOW;
      /**
       * <pre>
       *api_state
       * </pre>
       *
       * <code>optional .weibo.ApiState api_state = 333;</code>
       */
      public boolean hasApiState() {
        return ((bitField0_ & 0x00100000) == 0x00100000);
      }
      /**
       * <pre>
       *api_state
       * </pre>
       *
       * <code>optional .weibo.ApiState api_state = 333;</code>
       */
      public ApiStateWrap.ApiState getApiState() {
        return apiState_;
      }
      /**
       * <pre>
       *api_state
       * </pre>
       *
       * <code>optional .weibo.ApiState api_state = 333;</code>
       */
      public Builder setApiState(ApiStateWrap.ApiState value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00100000;
        apiState_ = value;
        onChanged();
        return this;
      }
      /**
       * <pre>
       *api_state
       * </pre>
       *
       * <code>optional .weibo.ApiState api_state = 333;</code>
       */
      public Builder clearApiState() {
        bitField0_ = (bitField0_ & ~0x00100000);
        apiState_ = ApiStateWrap.ApiState.STATE_SHOW;
        onChanged();
        return this;
      }
      
      // optional string extensions = 334;
      private java.lang.Object extensions_ = "";
      /**
       * <code>optional string extensions = 334;</code>
       *
       * <pre>
       *扩展属性
       * </pre>
       */
      public boolean hasExtensions() {
        return ((bitField0_ & 0x00200000) == 0x00200000);
      }
      /**
       * <code>optional string extensions = 334;</code>
       *
       * <pre>
       *扩展属性
       * </pre>
       */
      public java.lang.String getExtensions() {
        java.lang.Object ref = extensions_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          extensions_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string extensions = 334;</code>
       *
       * <pre>
       *扩展属性
       * </pre>
       */
      public com.google.protobuf.ByteString
          getExtensionsBytes() {
        java.lang.Object ref = extensions_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          extensions_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string extensions = 334;</code>
       *
       * <pre>
       *扩展属性
       * </pre>
       */
      public Builder setExtensions(
          java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00200000;
        extensions_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string extensions = 334;</code>
       *
       * <pre>
       *扩展属性
       * </pre>
       */
      public Builder clearExtensions() {
        bitField0_ = (bitField0_ & ~0x00200000);
        extensions_ = getDefaultInstance().getExtensions();
        onChanged();
        return this;
      }
      /**
       * <code>optional string extensions = 334;</code>
       *
       * <pre>
       *扩展属性
       * </pre>
       */
      public Builder setExtensionsBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00200000;
        extensions_ = value;
        onChanged();
        return this;
      }
      
      // optional bool is_large_dm = 335;
      private boolean isLargeDm_ ;
      /**
       * <code>optional bool is_large_dm = 335;</code>
       *
       * <pre>
       *长消息
       * </pre>
       */
      public boolean hasIsLargeDm() {
        return ((bitField0_ & 0x00400000) == 0x00400000);
      }
      /**
       * <code>optional bool is_large_dm = 335;</code>
       *
       * <pre>
       *长消息
       * </pre>
       */
      public boolean getIsLargeDm() {
        return isLargeDm_;
      }
      /**
       * <code>optional bool is_large_dm = 335;</code>
       *
       * <pre>
       *长消息
       * </pre>
       */
      public Builder setIsLargeDm(boolean value) {
        bitField0_ |= 0x00400000;
        isLargeDm_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bool is_large_dm = 335;</code>
       *
       * <pre>
       *长消息
       * </pre>
       */
      public Builder clearIsLargeDm() {
        bitField0_ = (bitField0_ & ~0x00400000);
        isLargeDm_ = false;
        onChanged();
        return this;
      }
      
      // optional bool is_match_keyword = 336;
      private boolean isMatchKeyword_ ;
      /**
       * <code>optional bool is_match_keyword = 336;</code>
       *
       * <pre>
       * 是否匹配关键词
       * </pre>
       */
      public boolean hasIsMatchKeyword() {
        return ((bitField0_ & 0x00800000) == 0x00800000);
      }
      /**
       * <code>optional bool is_match_keyword = 336;</code>
       *
       * <pre>
       * 是否匹配关键词
       * </pre>
       */
      public boolean getIsMatchKeyword() {
        return isMatchKeyword_;
      }
      /**
       * <code>optional bool is_match_keyword = 336;</code>
       *
       * <pre>
       * 是否匹配关键词
       * </pre>
       */
      public Builder setIsMatchKeyword(boolean value) {
        bitField0_ |= 0x00800000;
        isMatchKeyword_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bool is_match_keyword = 336;</code>
       *
       * <pre>
       * 是否匹配关键词
       * </pre>
       */
      public Builder clearIsMatchKeyword() {
        bitField0_ = (bitField0_ & ~0x00800000);
        isMatchKeyword_ = false;
        onChanged();
        return this;
      }
      
      // optional uint64 oriImageId = 337;
      private long oriImageId_ ;
      /**
       * <code>optional uint64 oriImageId = 337;</code>
       *
       * <pre>
       * 原图id
       * </pre>
       */
      public boolean hasOriImageId() {
        return ((bitField0_ & 0x01000000) == 0x01000000);
      }
      /**
       * <code>optional uint64 oriImageId = 337;</code>
       *
       * <pre>
       * 原图id
       * </pre>
       */
      public long getOriImageId() {
        return oriImageId_;
      }
      /**
       * <code>optional uint64 oriImageId = 337;</code>
       *
       * <pre>
       * 原图id
       * </pre>
       */
      public Builder setOriImageId(long value) {
        bitField0_ |= 0x01000000;
        oriImageId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 oriImageId = 337;</code>
       *
       * <pre>
       * 原图id
       * </pre>
       */
      public Builder clearOriImageId() {
        bitField0_ = (bitField0_ & ~0x01000000);
        oriImageId_ = 0L;
        onChanged();
        return this;
      }
      
      // optional uint64 burn_time = 338;
      private long burnTime_ ;
      /**
       * <code>optional uint64 burn_time = 338;</code>
       *
       * <pre>
       * 消息燃烧时长
       * </pre>
       */
      public boolean hasBurnTime() {
        return ((bitField0_ & 0x02000000) == 0x02000000);
      }
      /**
       * <code>optional uint64 burn_time = 338;</code>
       *
       * <pre>
       * 消息燃烧时长
       * </pre>
       */
      public long getBurnTime() {
        return burnTime_;
      }
      /**
       * <code>optional uint64 burn_time = 338;</code>
       *
       * <pre>
       * 消息燃烧时长
       * </pre>
       */
      public Builder setBurnTime(long value) {
        bitField0_ |= 0x02000000;
        burnTime_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 burn_time = 338;</code>
       *
       * <pre>
       * 消息燃烧时长
       * </pre>
       */
      public Builder clearBurnTime() {
        bitField0_ = (bitField0_ & ~0x02000000);
        burnTime_ = 0L;
        onChanged();
        return this;
      }
      
      // optional uint32 msg_status = 339;
      private int msgStatus_ ;
      /**
       * <code>optional uint32 msg_status = 339;</code>
       *
       * <pre>
       * 消息状态
       * </pre>
       */
      public boolean hasMsgStatus() {
        return ((bitField0_ & 0x04000000) == 0x04000000);
      }
      /**
       * <code>optional uint32 msg_status = 339;</code>
       *
       * <pre>
       * 消息状态
       * </pre>
       */
      public int getMsgStatus() {
        return msgStatus_;
      }
      /**
       * <code>optional uint32 msg_status = 339;</code>
       *
       * <pre>
       * 消息状态
       * </pre>
       */
      public Builder setMsgStatus(int value) {
        bitField0_ |= 0x04000000;
        msgStatus_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 msg_status = 339;</code>
       *
       * <pre>
       * 消息状态
       * </pre>
       */
      public Builder clearMsgStatus() {
        bitField0_ = (bitField0_ & ~0x04000000);
        msgStatus_ = 0;
        onChanged();
        return this;
      }
    }
    
    static {
      // The default instance is built once here and is returned by getDefaultInstance and compared
      // by identity in mergeFrom and merge*().
      defaultInstance = new DirectMessage(true);
      defaultInstance.initFields();
    }
  }
  
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_weibo_DirectMessage_descriptor;
  private static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_weibo_DirectMessage_fieldAccessorTable;
  
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    java.lang.String[] descriptorData = {
      "\n\023directmessage.proto\022\005weibo\032\nuser.proto\032" +
      "\020postsource.proto\032\016apistate.proto\"\356\004\n\rDi" +
      "rectMessage\022\013\n\002id\030\255\002 \002(\004\022\r\n\004text\030\256\002 \001(\t" +
      "\022\023\n\ncreated_at\030\257\002 \001(\004\022\020\n\007dm_type\030\260\002 \001(\r" +
      "\022\023\n\nmedia_type\030\261\002 \001(\r\022\'\n\013post_source\030\262\002" +
      " \001(\0132\021.weibo.PostSource\022\014\n\003mid\030\265\002 \001(\004\022 " +
      "\n\006sender\030\267\002 \001(\0132\017.weibo.SinaUser\022#\n\trecip" +
      "ient\030\270\002 \001(\0132\017.weibo.SinaUser\022\025\n\014sender_i" +
      "d_db\030\271\002 \001(\004\022\030\n\017recipient_id_db\030\272\002 \001(\004\022\020\n" +
      "\007is_read\030\275\002 \001(\010\022\022\n\tstatus_id\030\276\002 \001(\004\022\020\n\007a" +
      "tt_ids\030\300\002 \003(\004\022\021\n\010latitude\030\301\002 \001(\t\022\022\n\tlon",
      "gitude\030\302\002 \001(\t\022\023\n\nannotation\030\303\002 \001(\t\022\013\n\002i" +
      "p\030\312\002 \001(\r\022\020\n\007is_send\030\313\002 \001(\010\022\016\n\005state\030\314\002 " +
      "\001(\r\022/\n\tapi_state\030\315\002 \001(\0162\017.weibo.ApiState" +
      ":\nSTATE_SHOW\022\023\n\nextensions\030\316\002 \001(\t\022\024\n\013is_" +
      "large_dm\030\317\002 \001(\010\022\031\n\020is_match_keyword\030\320\002 \001" +
      "(\010\022\023\n\noriImageId\030\321\002 \001(\004\022\022\n\tburn_time\030\322\002 " +
      "\001(\004\022\023\n\nmsg_status\030\323\002 \001(\rB.\n\031cn.sina.api." +
      "data.protobufB\021DirectMessageWrap"
    };
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        // Runs once the file descriptor is built; it fills the descriptor and accessor table used
        // by reflection.
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_weibo_DirectMessage_descriptor =
            getDescriptor().getMessageTypes().get(0);
          internal_static_weibo_DirectMessage_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_DirectMessage_descriptor,
              new java.lang.String[] { "Id", "Text", "CreatedAt", "DmType", "MediaType", "PostSource", "Mid", "Sender", "Recipient", "SenderIdDb", "RecipientIdDb", "IsRead", "StatusId", "AttIds", "Latitude", "Longitude", "Annotation", "Ip", "IsSend", "State", "ApiState", "Extensions", "IsLargeDm", "IsMatchKeyword", "OriImageId", "BurnTime", "MsgStatus", });
          return null;
        }
      };
    // The imported files must be listed so the type names used in the schema resolve.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          SinaUserWrap.getDescriptor(),PostSourceWrap.getDescriptor(),ApiStateWrap.getDescriptor(), 
        }, assigner);
  }
}
