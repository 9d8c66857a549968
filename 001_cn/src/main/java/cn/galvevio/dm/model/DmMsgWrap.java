/*
 * Defines the DmMsg protocol buffer message, which has 32 fields numbered 300 to 331 (unsigned and
 * signed 64-bit integers, unsigned 32-bit integers, one boolean and many strings), together with
 * its mutable Builder and the file descriptor that reflective access relies on. A DmMsg comes
 * either from the stream-reading constructor, reached through PARSER and the static parse methods,
 * or from a Builder that is filled by setters or merges and then built. The message and the
 * builder each track field presence in one int bitmask, one bit per field in field-number order.
 * That mask drives the has-methods, serialization, size computation and merging. String fields are
 * held as either String or ByteString and are converted lazily when a getter asks for the other
 * form.
 */
package cn.galvevio.dm.model;

import com.google.protobuf.ByteString;

/**
 * Serves only as a namespace for the message types and the static descriptor state; the private
 * constructor below means it is never instantiated.
 */
public final class DmMsgWrap {
  private DmMsgWrap() {}
  /**
   * The body is empty, so no extensions are added to the registry that is passed in.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Read-only view implemented by both DmMsg and DmMsg.Builder, so code that only reads fields can
   * accept either one. Every field has a has-method for presence and a getter. Every string field
   * also has a Bytes getter that returns its UTF-8 encoding. An absent field reads as 0, false or
   * the empty string, so only the has-method can tell an explicit zero from an unset field.
   */
  public interface DmMsgOrBuilder extends
          com.google.protobuf.MessageOrBuilder {

    /**
     * Business type and event type are the only fields that isInitialized and build() require.
     */
    boolean hasBusinessType();
    String getBusinessType();
    ByteString getBusinessTypeBytes();

    boolean hasEventType();
    String getEventType();
    ByteString getEventTypeBytes();

    boolean hasId();
    /**
     * The id is read from an unsigned 64-bit varint into a signed long, so a value above
     * Long.MAX_VALUE reads back as a negative number.
     */
    long getId();

    boolean hasMid();
    long getMid();

    boolean hasSenderId();
    long getSenderId();

    boolean hasSenderName();
    String getSenderName();
    ByteString getSenderNameBytes();

    boolean hasRecipientId();
    long getRecipientId();

    boolean hasRecipientName();
    String getRecipientName();
    ByteString getRecipientNameBytes();

    boolean hasOwneruid();
    long getOwneruid();

    boolean hasOwnername();
    String getOwnername();
    ByteString getOwnernameBytes();

    boolean hasOtheruid();
    long getOtheruid();

    boolean hasOthername();
    String getOthername();
    ByteString getOthernameBytes();

    boolean hasContent();
    String getContent();
    ByteString getContentBytes();

    boolean hasMediaType();
    /**
     * Media type is unsigned 32-bit on the wire but is returned as a Java int, so values at or
     * above 2^31 appear negative.
     */
    int getMediaType();

    boolean hasIsLargeDM();
    /**
     * Returns false both when the flag was sent as false and when it is absent; hasIsLargeDM tells
     * the two apart.
     */
    boolean getIsLargeDM();

    boolean hasAppid();
    int getAppid();

    boolean hasIp();
    String getIp();
    ByteString getIpBytes();

    boolean hasDmType();
    int getDmType();

    boolean hasContentBoxType();
    String getContentBoxType();
    ByteString getContentBoxTypeBytes();

    boolean hasSenderBoxType();
    String getSenderBoxType();
    ByteString getSenderBoxTypeBytes();

    boolean hasReceiverBoxType();
    String getReceiverBoxType();
    ByteString getReceiverBoxTypeBytes();

    boolean hasFuid();
    long getFuid();

    boolean hasPushtime();
    String getPushtime();
    ByteString getPushtimeBytes();

    boolean hasTime();
    String getTime();
    ByteString getTimeBytes();

    boolean hasRequestId();
    /**
     * Unlike the id fields above, request id is a signed 64-bit varint, so negative values keep
     * their sign through a round trip.
     */
    long getRequestId();

    boolean hasOriImageId();
    long getOriImageId();

    boolean hasExtensions();
    String getExtensions();
    ByteString getExtensionsBytes();

    boolean hasAttIds();
    String getAttIds();
    ByteString getAttIdsBytes();

    boolean hasLatitude();
    String getLatitude();
    ByteString getLatitudeBytes();

    boolean hasLongitude();
    String getLongitude();
    ByteString getLongitudeBytes();

    boolean hasStatusId();
    long getStatusId();

    boolean hasType();
    String getType();
    ByteString getTypeBytes();
  }
  /**
   * Once constructed, the observable field values and presence bits do not change; only internal
   * caches do. String fields may swap between String and ByteString forms, and the validity check
   * and the serialized size are memoized. Instances come from the parsing constructor, from
   * Builder.buildPartial, or from the shared default instance, which has every field absent.
   */
  public static final class DmMsg extends
      com.google.protobuf.GeneratedMessage implements
      DmMsgOrBuilder {
    /**
     * Used by buildPartial. Only the unknown fields are taken from the builder here; the caller
     * then copies each field value and the presence mask into the new object.
     */
    private DmMsg(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Creates the default instance without touching the fields. The static initializer calls
     * initFields right after. The mask stays 0, so every has-method of the default instance
     * returns false.
     */
    private DmMsg(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }
    /**
     * Assigned once in the static block at the end of DmMsg. mergeFrom compares against it by
     * identity to skip work.
     */
    private static final DmMsg defaultInstance;
    public static DmMsg getDefaultInstance() {
      return defaultInstance;
    }
    public DmMsg getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Holds fields from the wire whose tags the parser did not match. writeTo writes them back out
     * and getSerializedSize counts them, so they survive a parse-and-write round trip.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads one tag at a time until the end of input, or until parseUnknownField reports an
     * end-group tag. For each known field it stores the value and sets that field's bit. If a
     * field appears twice, the last value read wins. On failure the partly filled message travels
     * with the exception, and the finally block still freezes its unknown fields.
     */
    private DmMsg(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Gives every field its default first, so fields missing from the input hold "" or 0 rather
      // than null.
      initFields();
      int mutable_bitField0_ = 0;
      // Unrecognized fields are collected in a mutable builder and only turned into an immutable
      // set in the finally block.
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 once the input is exhausted, which is what ends the loop in the
          // normal case.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Handles any tag not listed below; although this label comes first, Java still checks
            // every case before falling back here. parseUnknownField keeps the field in the
            // unknown set and returns false only on an end-group tag, which ends this message.
            default: {
              if (!parseUnknownField(input, unknownFields,
                  extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Each tag is the field number times eight plus the wire type. For example 300 * 8 + 2
            // = 2402, where wire type 2 means length-delimited. readBytes keeps the raw bytes, and
            // UTF-8 decoding waits until a getter asks for a String.
            case 2402: {
              bitField0_ |= 0x00000001;
              businessType_ = input.readBytes();
              break;
            }
            case 2410: {
              bitField0_ |= 0x00000002;
              eventType_ = input.readBytes();
              break;
            }
            // Wire type 0 means a varint: 302 * 8 + 0 = 2416. The value is read as an unsigned
            // 64-bit number into a long.
            case 2416: {
              bitField0_ |= 0x00000004;
              id_ = input.readUInt64();
              break;
            }
            case 2424: {
              bitField0_ |= 0x00000008;
              mid_ = input.readUInt64();
              break;
            }
            case 2432: {
              bitField0_ |= 0x00000010;
              senderId_ = input.readUInt64();
              break;
            }
            case 2442: {
              bitField0_ |= 0x00000020;
              senderName_ = input.readBytes();
              break;
            }
            case 2448: {
              bitField0_ |= 0x00000040;
              recipientId_ = input.readUInt64();
              break;
            }
            case 2458: {
              bitField0_ |= 0x00000080;
              recipientName_ = input.readBytes();
              break;
            }
            case 2464: {
              bitField0_ |= 0x00000100;
              owneruid_ = input.readUInt64();
              break;
            }
            case 2474: {
              bitField0_ |= 0x00000200;
              ownername_ = input.readBytes();
              break;
            }
            case 2480: {
              bitField0_ |= 0x00000400;
              otheruid_ = input.readUInt64();
              break;
            }
            case 2490: {
              bitField0_ |= 0x00000800;
              othername_ = input.readBytes();
              break;
            }
            case 2498: {
              bitField0_ |= 0x00001000;
              content_ = input.readBytes();
              break;
            }
            // Field 313 is a varint with tag 313 * 8 = 2504, read as an unsigned 32-bit number
            // into an int.
            case 2504: {
              bitField0_ |= 0x00002000;
              mediaType_ = input.readUInt32();
              break;
            }
            // Field 314 is a boolean sent as a varint with tag 314 * 8 = 2512; readBool turns any
            // nonzero varint into true.
            case 2512: {
              bitField0_ |= 0x00004000;
              isLargeDM_ = input.readBool();
              break;
            }
            case 2520: {
              bitField0_ |= 0x00008000;
              appid_ = input.readUInt32();
              break;
            }
            case 2530: {
              bitField0_ |= 0x00010000;
              ip_ = input.readBytes();
              break;
            }
            case 2536: {
              bitField0_ |= 0x00020000;
              dmType_ = input.readUInt32();
              break;
            }
            case 2546: {
              bitField0_ |= 0x00040000;
              contentBoxType_ = input.readBytes();
              break;
            }
            case 2554: {
              bitField0_ |= 0x00080000;
              senderBoxType_ = input.readBytes();
              break;
            }
            case 2562: {
              bitField0_ |= 0x00100000;
              receiverBoxType_ = input.readBytes();
              break;
            }
            case 2568: {
              bitField0_ |= 0x00200000;
              fuid_ = input.readUInt64();
              break;
            }
            case 2578: {
              bitField0_ |= 0x00400000;
              pushtime_ = input.readBytes();
              break;
            }
            case 2586: {
              bitField0_ |= 0x00800000;
              time_ = input.readBytes();
              break;
            }
            // Field 324 is read with readInt64, a signed varint, unlike the unsigned reads used
            // for the id fields; its tag is 324 * 8 = 2592.
            case 2592: {
              bitField0_ |= 0x01000000;
              requestId_ = input.readInt64();
              break;
            }
            case 2600: {
              bitField0_ |= 0x02000000;
              oriImageId_ = input.readInt64();
              break;
            }
            case 2610: {
              bitField0_ |= 0x04000000;
              extensions_ = input.readBytes();
              break;
            }
            case 2618: {
              bitField0_ |= 0x08000000;
              attIds_ = input.readBytes();
              break;
            }
            case 2626: {
              bitField0_ |= 0x10000000;
              latitude_ = input.readBytes();
              break;
            }
            case 2634: {
              bitField0_ |= 0x20000000;
              longitude_ = input.readBytes();
              break;
            }
            case 2640: {
              bitField0_ |= 0x40000000;
              statusId_ = input.readInt64();
              break;
            }
            // The last field, 331, has tag 331 * 8 + 2 = 2650 and sets the mask's top bit.
            case 2650: {
              bitField0_ |= 0x80000000;
              type_ = input.readBytes();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Parse errors are rethrown with this half-built message attached, so Builder.mergeFrom
        // can still merge whatever was read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O error is wrapped in InvalidProtocolBufferException, so callers see a
        // single exception type, again carrying the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure, so even a partial message ends up with a frozen
        // unknown-field set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the message descriptor that the outer class's static initializer assigns; reflection
     * uses it as the schema.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
      return DmMsgWrap.internal_static_weibo_DmMsg_descriptor;
    }

    /**
     * On first use, this links each descriptor field to this class's accessor methods. The name
     * list given when the table was created decides which getX, hasX and setX methods are found.
     */
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      return DmMsgWrap.internal_static_weibo_DmMsg_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              DmMsg.class, DmMsg.Builder.class);
    }

    /**
     * Every static parseFrom and parseDelimitedFrom method delegates to this parser.
     * parsePartialFrom only runs the stream constructor. The inherited parseFrom methods then
     * check required fields and throw if business type or event type is missing.
     */
    public static com.google.protobuf.Parser<DmMsg> PARSER =
        new com.google.protobuf.AbstractParser<DmMsg>() {
          public DmMsg parsePartialFrom(
              com.google.protobuf.CodedInputStream input,
              com.google.protobuf.ExtensionRegistryLite extensionRegistry)
              throws com.google.protobuf.InvalidProtocolBufferException {
            return new DmMsg(input, extensionRegistry);
          }
        };

    @Override
    public com.google.protobuf.Parser<DmMsg> getParserForType() {
      return PARSER;
    }

    /**
     * Presence mask. Bit 0x00000001 is field 300, and each later field takes the next bit, up to
     * 0x80000000 for field 331. Every field always holds some value, so this mask is the only
     * record of which fields were actually set or read.
     */
    private int bitField0_;
    // required string business_type = 300;
    public static final int BUSINESS_TYPE_FIELD_NUMBER = 300;
    /**
     * Holds either a String or a ByteString. The parser stores a ByteString, and the two getters
     * below convert and cache in whichever direction is asked for.
     */
    private Object businessType_;
    public boolean hasBusinessType() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * On first call, decodes the stored bytes as UTF-8. The String replaces the ByteString only
     * when the bytes are valid UTF-8. Invalid bytes are decoded again on each call, and
     * getBusinessTypeBytes keeps returning the original bytes rather than a re-encoding of the
     * decoded text.
     */
    public String getBusinessType() {
      Object ref = businessType_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          businessType_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a stored String as UTF-8 and caches the resulting ByteString in its place, so size
     * computation and writeTo reuse it. After getBusinessType has cached a String, this call swaps
     * the field back to bytes.
     */
    public ByteString
    getBusinessTypeBytes() {
      Object ref = businessType_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        businessType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // required string event_type = 301;
    public static final int EVENT_TYPE_FIELD_NUMBER = 301;
    /**
     * Required like the business type, and handled with the same String-or-ByteString caching.
     */
    private Object eventType_;
    public boolean hasEventType() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public String getEventType() {
      Object ref = eventType_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          eventType_ = s;
        }
        return s;
      }
    }
    public ByteString
    getEventTypeBytes() {
      Object ref = eventType_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        eventType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional uint64 id = 302;
    public static final int ID_FIELD_NUMBER = 302;
    /**
     * Defaults to 0. Only hasId can tell a 0 that was sent from a field that is absent.
     */
    private long id_;
    public boolean hasId() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public long getId() {
      return id_;
    }

    // optional uint64 mid = 303;
    public static final int MID_FIELD_NUMBER = 303;
    private long mid_;
    public boolean hasMid() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public long getMid() {
      return mid_;
    }

    // optional uint64 sender_id = 304;
    public static final int SENDER_ID_FIELD_NUMBER = 304;
    private long senderId_;
    public boolean hasSenderId() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public long getSenderId() {
      return senderId_;
    }

    // optional string sender_name = 305;
    public static final int SENDER_NAME_FIELD_NUMBER = 305;
    /**
     * Parsed as raw bytes and decoded only when getSenderName is called, just like the other
     * string fields.
     */
    private Object senderName_;
    public boolean hasSenderName() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public String getSenderName() {
      Object ref = senderName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          senderName_ = s;
        }
        return s;
      }
    }
    public ByteString
    getSenderNameBytes() {
      Object ref = senderName_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        senderName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional uint64 recipient_id = 306;
    public static final int RECIPIENT_ID_FIELD_NUMBER = 306;
    private long recipientId_;
    public boolean hasRecipientId() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public long getRecipientId() {
      return recipientId_;
    }

    // optional string recipient_name = 307;
    public static final int RECIPIENT_NAME_FIELD_NUMBER = 307;
    private Object recipientName_;
    public boolean hasRecipientName() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public String getRecipientName() {
      Object ref = recipientName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          recipientName_ = s;
        }
        return s;
      }
    }
    public ByteString
    getRecipientNameBytes() {
      Object ref = recipientName_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        recipientName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional uint64 owneruid = 308;
    public static final int OWNERUID_FIELD_NUMBER = 308;
    private long owneruid_;
    public boolean hasOwneruid() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public long getOwneruid() {
      return owneruid_;
    }

    // optional string ownername = 309;
    public static final int OWNERNAME_FIELD_NUMBER = 309;
    private Object ownername_;
    public boolean hasOwnername() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    public String getOwnername() {
      Object ref = ownername_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          ownername_ = s;
        }
        return s;
      }
    }
    public ByteString
    getOwnernameBytes() {
      Object ref = ownername_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        ownername_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional uint64 otheruid = 310;
    public static final int OTHERUID_FIELD_NUMBER = 310;
    private long otheruid_;
    public boolean hasOtheruid() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    public long getOtheruid() {
      return otheruid_;
    }

    // optional string othername = 311;
    public static final int OTHERNAME_FIELD_NUMBER = 311;
    private Object othername_;
    public boolean hasOthername() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    public String getOthername() {
      Object ref = othername_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          othername_ = s;
        }
        return s;
      }
    }
    public ByteString
    getOthernameBytes() {
      Object ref = othername_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        othername_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional string content = 312;
    public static final int CONTENT_FIELD_NUMBER = 312;
    /**
     * Content is field 312. It takes bit 0x00001000, the thirteenth bit, because bits are assigned
     * in field order starting from field 300.
     */
    private Object content_;
    public boolean hasContent() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    public String getContent() {
      Object ref = content_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          content_ = s;
        }
        return s;
      }
    }
    public ByteString
    getContentBytes() {
      Object ref = content_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        content_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional uint32 media_type = 313;
    public static final int MEDIA_TYPE_FIELD_NUMBER = 313;
    private int mediaType_;
    public boolean hasMediaType() {
      return ((bitField0_ & 0x00002000) == 0x00002000);
    }
    public int getMediaType() {
      return mediaType_;
    }

    // optional bool isLargeDM = 314;
    public static final int ISLARGEDM_FIELD_NUMBER = 314;
    /**
     * Defaults to false. Presence is tracked separately in bit 0x00004000.
     */
    private boolean isLargeDM_;
    public boolean hasIsLargeDM() {
      return ((bitField0_ & 0x00004000) == 0x00004000);
    }
    public boolean getIsLargeDM() {
      return isLargeDM_;
    }

    // optional uint32 appid = 315;
    public static final int APPID_FIELD_NUMBER = 315;
    private int appid_;
    public boolean hasAppid() {
      return ((bitField0_ & 0x00008000) == 0x00008000);
    }
    public int getAppid() {
      return appid_;
    }

    // optional string ip = 316;
    public static final int IP_FIELD_NUMBER = 316;
    /**
     * Kept as plain text; no address format is checked anywhere in this class.
     */
    private Object ip_;
    public boolean hasIp() {
      return ((bitField0_ & 0x00010000) == 0x00010000);
    }
    public String getIp() {
      Object ref = ip_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          ip_ = s;
        }
        return s;
      }
    }
    public ByteString
    getIpBytes() {
      Object ref = ip_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        ip_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional uint32 dm_type = 317;
    public static final int DM_TYPE_FIELD_NUMBER = 317;
    private int dmType_;
    public boolean hasDmType() {
      return ((bitField0_ & 0x00020000) == 0x00020000);
    }
    public int getDmType() {
      return dmType_;
    }

    // optional string content_box_type = 318;
    public static final int CONTENT_BOX_TYPE_FIELD_NUMBER = 318;
    private Object contentBoxType_;
    public boolean hasContentBoxType() {
      return ((bitField0_ & 0x00040000) == 0x00040000);
    }
    public String getContentBoxType() {
      Object ref = contentBoxType_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          contentBoxType_ = s;
        }
        return s;
      }
    }
    public ByteString
    getContentBoxTypeBytes() {
      Object ref = contentBoxType_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        contentBoxType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional string sender_box_type = 319;
    public static final int SENDER_BOX_TYPE_FIELD_NUMBER = 319;
    private Object senderBoxType_;
    public boolean hasSenderBoxType() {
      return ((bitField0_ & 0x00080000) == 0x00080000);
    }
    public String getSenderBoxType() {
      Object ref = senderBoxType_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          senderBoxType_ = s;
        }
        return s;
      }
    }
    public ByteString
    getSenderBoxTypeBytes() {
      Object ref = senderBoxType_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        senderBoxType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional string receiver_box_type = 320;
    public static final int RECEIVER_BOX_TYPE_FIELD_NUMBER = 320;
    private Object receiverBoxType_;
    public boolean hasReceiverBoxType() {
      return ((bitField0_ & 0x00100000) == 0x00100000);
    }
    public String getReceiverBoxType() {
      Object ref = receiverBoxType_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          receiverBoxType_ = s;
        }
        return s;
      }
    }
    public ByteString
    getReceiverBoxTypeBytes() {
      Object ref = receiverBoxType_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        receiverBoxType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional uint64 fuid = 321;
    public static final int FUID_FIELD_NUMBER = 321;
    private long fuid_;
    public boolean hasFuid() {
      return ((bitField0_ & 0x00200000) == 0x00200000);
    }
    public long getFuid() {
      return fuid_;
    }

    // optional string pushtime = 322;
    public static final int PUSHTIME_FIELD_NUMBER = 322;
    private Object pushtime_;
    public boolean hasPushtime() {
      return ((bitField0_ & 0x00400000) == 0x00400000);
    }
    public String getPushtime() {
      Object ref = pushtime_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          pushtime_ = s;
        }
        return s;
      }
    }
    public ByteString
    getPushtimeBytes() {
      Object ref = pushtime_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        pushtime_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional string time = 323;
    public static final int TIME_FIELD_NUMBER = 323;
    private Object time_;
    public boolean hasTime() {
      return ((bitField0_ & 0x00800000) == 0x00800000);
    }
    public String getTime() {
      Object ref = time_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          time_ = s;
        }
        return s;
      }
    }
    public ByteString
    getTimeBytes() {
      Object ref = time_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        time_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional int64 requestId = 324;
    public static final int REQUESTID_FIELD_NUMBER = 324;
    /**
     * Signed field. A negative value takes ten bytes on the wire, because int64 varints
     * sign-extend to 64 bits.
     */
    private long requestId_;
    public boolean hasRequestId() {
      return ((bitField0_ & 0x01000000) == 0x01000000);
    }
    public long getRequestId() {
      return requestId_;
    }

    // optional int64 oriImageId = 325;
    public static final int ORIIMAGEID_FIELD_NUMBER = 325;
    private long oriImageId_;
    public boolean hasOriImageId() {
      return ((bitField0_ & 0x02000000) == 0x02000000);
    }
    public long getOriImageId() {
      return oriImageId_;
    }

    // optional string extensions = 326;
    public static final int EXTENSIONS_FIELD_NUMBER = 326;
    private Object extensions_;
    public boolean hasExtensions() {
      return ((bitField0_ & 0x04000000) == 0x04000000);
    }
    public String getExtensions() {
      Object ref = extensions_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          extensions_ = s;
        }
        return s;
      }
    }
    public ByteString
    getExtensionsBytes() {
      Object ref = extensions_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        extensions_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional string att_ids = 327;
    public static final int ATT_IDS_FIELD_NUMBER = 327;
    private Object attIds_;
    public boolean hasAttIds() {
      return ((bitField0_ & 0x08000000) == 0x08000000);
    }
    public String getAttIds() {
      Object ref = attIds_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          attIds_ = s;
        }
        return s;
      }
    }
    public ByteString
    getAttIdsBytes() {
      Object ref = attIds_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        attIds_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional string latitude = 328;
    public static final int LATITUDE_FIELD_NUMBER = 328;
    private Object latitude_;
    public boolean hasLatitude() {
      return ((bitField0_ & 0x10000000) == 0x10000000);
    }
    public String getLatitude() {
      Object ref = latitude_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          latitude_ = s;
        }
        return s;
      }
    }
    public ByteString
    getLatitudeBytes() {
      Object ref = latitude_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        latitude_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional string longitude = 329;
    public static final int LONGITUDE_FIELD_NUMBER = 329;
    private Object longitude_;
    public boolean hasLongitude() {
      return ((bitField0_ & 0x20000000) == 0x20000000);
    }
    public String getLongitude() {
      Object ref = longitude_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          longitude_ = s;
        }
        return s;
      }
    }
    public ByteString
    getLongitudeBytes() {
      Object ref = longitude_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        longitude_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional int64 status_id = 330;
    public static final int STATUS_ID_FIELD_NUMBER = 330;
    /**
     * Signed 64-bit like requestId_ and oriImageId_, unlike the unsigned id fields earlier in the
     * message.
     */
    private long statusId_;
    public boolean hasStatusId() {
      return ((bitField0_ & 0x40000000) == 0x40000000);
    }
    public long getStatusId() {
      return statusId_;
    }

    // optional string type = 331;
    public static final int TYPE_FIELD_NUMBER = 331;
    private Object type_;
    /**
     * 0x80000000 is negative as an int. The test compares with exact equality, so the negative
     * mask value still reports presence correctly.
     */
    public boolean hasType() {
      return ((bitField0_ & 0x80000000) == 0x80000000);
    }
    public String getType() {
      Object ref = type_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          type_ = s;
        }
        return s;
      }
    }
    public ByteString
    getTypeBytes() {
      Object ref = type_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        type_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * Gives text fields the empty string, numeric fields 0 and the boolean false, and leaves the
     * presence mask alone. It is called by the parsing constructor before reading and by the
     * static initializer for the default instance.
     */
    private void initFields() {
      businessType_ = "";
      eventType_ = "";
      id_ = 0L;
      mid_ = 0L;
      senderId_ = 0L;
      senderName_ = "";
      recipientId_ = 0L;
      recipientName_ = "";
      owneruid_ = 0L;
      ownername_ = "";
      otheruid_ = 0L;
      othername_ = "";
      content_ = "";
      mediaType_ = 0;
      isLargeDM_ = false;
      appid_ = 0;
      ip_ = "";
      dmType_ = 0;
      contentBoxType_ = "";
      senderBoxType_ = "";
      receiverBoxType_ = "";
      fuid_ = 0L;
      pushtime_ = "";
      time_ = "";
      requestId_ = 0L;
      oriImageId_ = 0L;
      extensions_ = "";
      attIds_ = "";
      latitude_ = "";
      longitude_ = "";
      statusId_ = 0L;
      type_ = "";
    }
    /**
     * -1 means not yet computed, 0 means a required field is missing, and 1 means complete.
     * Caching works because a message's mask never changes after construction.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Only the business type and event type bits are checked; every other field may be absent.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasBusinessType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasEventType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes each present field in ascending field-number order, then the unknown fields. A field
     * whose bit is set is written even when its value equals the default, such as an empty string
     * or 0.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
        throws java.io.IOException {
      // The return value is ignored. The call fills the size memo and, as a side effect, converts
      // each present string field to a cached ByteString, so the writes below reuse the encoded
      // bytes.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // getBusinessTypeBytes is used rather than the String getter so the UTF-8 bytes are
        // written exactly as cached, with no new encoding per write.
        output.writeBytes(300, getBusinessTypeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(301, getEventTypeBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // Written as an unsigned varint, the counterpart of readUInt64 in the parsing constructor.
        output.writeUInt64(302, id_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt64(303, mid_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeUInt64(304, senderId_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(305, getSenderNameBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeUInt64(306, recipientId_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBytes(307, getRecipientNameBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeUInt64(308, owneruid_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeBytes(309, getOwnernameBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeUInt64(310, otheruid_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeBytes(311, getOthernameBytes());
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeBytes(312, getContentBytes());
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        output.writeUInt32(313, mediaType_);
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        output.writeBool(314, isLargeDM_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        output.writeUInt32(315, appid_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        output.writeBytes(316, getIpBytes());
      }
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        output.writeUInt32(317, dmType_);
      }
      if (((bitField0_ & 0x00040000) == 0x00040000)) {
        output.writeBytes(318, getContentBoxTypeBytes());
      }
      if (((bitField0_ & 0x00080000) == 0x00080000)) {
        output.writeBytes(319, getSenderBoxTypeBytes());
      }
      if (((bitField0_ & 0x00100000) == 0x00100000)) {
        output.writeBytes(320, getReceiverBoxTypeBytes());
      }
      if (((bitField0_ & 0x00200000) == 0x00200000)) {
        output.writeUInt64(321, fuid_);
      }
      if (((bitField0_ & 0x00400000) == 0x00400000)) {
        output.writeBytes(322, getPushtimeBytes());
      }
      if (((bitField0_ & 0x00800000) == 0x00800000)) {
        output.writeBytes(323, getTimeBytes());
      }
      if (((bitField0_ & 0x01000000) == 0x01000000)) {
        // requestId_ is written with writeInt64 to match the signed readInt64 on the parsing side.
        output.writeInt64(324, requestId_);
      }
      if (((bitField0_ & 0x02000000) == 0x02000000)) {
        output.writeInt64(325, oriImageId_);
      }
      if (((bitField0_ & 0x04000000) == 0x04000000)) {
        output.writeBytes(326, getExtensionsBytes());
      }
      if (((bitField0_ & 0x08000000) == 0x08000000)) {
        output.writeBytes(327, getAttIdsBytes());
      }
      if (((bitField0_ & 0x10000000) == 0x10000000)) {
        output.writeBytes(328, getLatitudeBytes());
      }
      if (((bitField0_ & 0x20000000) == 0x20000000)) {
        output.writeBytes(329, getLongitudeBytes());
      }
      if (((bitField0_ & 0x40000000) == 0x40000000)) {
        output.writeInt64(330, statusId_);
      }
      if (((bitField0_ & 0x80000000) == 0x80000000)) {
        output.writeBytes(331, getTypeBytes());
      }
      // Unknown fields go last, after all known ones, so fields this class did not recognize are
      // passed through unchanged.
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 until getSerializedSize first runs. Nothing in the message changes afterwards, so the
     * cached value stays valid.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums the encoded length of each present field, tag included, plus the unknown fields. For
     * example, a three-character ASCII business type costs 2 bytes of tag (2402 needs two varint
     * bytes), 1 length byte and 3 data bytes: 6 in total.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(300, getBusinessTypeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(301, getEventTypeBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // computeUInt64Size counts the tag plus 1 to 10 value bytes depending on magnitude. An id
        // of 0 with its bit set still costs 3 bytes: 2 for tag 2416 and 1 for the value.
        size += com.google.protobuf.CodedOutputStream
            .computeUInt64Size(302, id_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
            .computeUInt64Size(303, mid_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
            .computeUInt64Size(304, senderId_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(305, getSenderNameBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
            .computeUInt64Size(306, recipientId_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(307, getRecipientNameBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
            .computeUInt64Size(308, owneruid_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(309, getOwnernameBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
            .computeUInt64Size(310, otheruid_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(311, getOthernameBytes());
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(312, getContentBytes());
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeUInt32Size(313, mediaType_);
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        // A bool always takes one value byte, so isLargeDM adds 3 bytes when present: 2 of tag and
        // 1 of value.
        size += com.google.protobuf.CodedOutputStream
            .computeBoolSize(314, isLargeDM_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeUInt32Size(315, appid_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(316, getIpBytes());
      }
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeUInt32Size(317, dmType_);
      }
      if (((bitField0_ & 0x00040000) == 0x00040000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(318, getContentBoxTypeBytes());
      }
      if (((bitField0_ & 0x00080000) == 0x00080000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(319, getSenderBoxTypeBytes());
      }
      if (((bitField0_ & 0x00100000) == 0x00100000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(320, getReceiverBoxTypeBytes());
      }
      if (((bitField0_ & 0x00200000) == 0x00200000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeUInt64Size(321, fuid_);
      }
      if (((bitField0_ & 0x00400000) == 0x00400000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(322, getPushtimeBytes());
      }
      if (((bitField0_ & 0x00800000) == 0x00800000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(323, getTimeBytes());
      }
      if (((bitField0_ & 0x01000000) == 0x01000000)) {
        // A negative requestId sign-extends to 64 bits, so its value always costs 10 bytes.
        size += com.google.protobuf.CodedOutputStream
            .computeInt64Size(324, requestId_);
      }
      if (((bitField0_ & 0x02000000) == 0x02000000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeInt64Size(325, oriImageId_);
      }
      if (((bitField0_ & 0x04000000) == 0x04000000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(326, getExtensionsBytes());
      }
      if (((bitField0_ & 0x08000000) == 0x08000000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(327, getAttIdsBytes());
      }
      if (((bitField0_ & 0x10000000) == 0x10000000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(328, getLatitudeBytes());
      }
      if (((bitField0_ & 0x20000000) == 0x20000000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(329, getLongitudeBytes());
      }
      if (((bitField0_ & 0x40000000) == 0x40000000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeInt64Size(330, statusId_);
      }
      if (((bitField0_ & 0x80000000) == 0x80000000)) {
        size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(331, getTypeBytes());
      }
      // The unknown fields add their own encoded size, matching what writeTo emits after the known
      // fields.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Hands Java serialization to the superclass, whose writeReplace supplies the object that is
     * written in place of this message.
     */
    @Override
    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Parses one complete buffer. It fails on malformed input and also when either required field
     * is missing.
     */
    public static DmMsg parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    /**
     * The registry is only passed on, through the parser, to parseUnknownField in the stream
     * constructor.
     */
    public static DmMsg parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DmMsg parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DmMsg parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Reads the stream to its end as a single message. Stream failures surface as IOException.
     */
    public static DmMsg parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static DmMsg parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Expects a varint length prefix before the message, so several messages can share one stream.
     * Returns null if the stream is already at its end.
     */
    public static DmMsg parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static DmMsg parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    /**
     * Reads from an existing CodedInputStream, so the caller controls buffering and limits.
     */
    public static DmMsg parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static DmMsg parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Starts an empty builder with every field absent. Completeness is only checked later, when
     * build() is called.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies every present field of prototype into a fresh builder. Fields absent in prototype
     * stay absent.
     */
    public static Builder newBuilder(DmMsg prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Gives a builder that starts from this message's present fields; editing it leaves this
     * message unchanged.
     */
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Used when this message sits inside another message's builder. Edits to the returned builder
     * are reported to the parent through onChanged.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of DmMsg, with its own presence mask and its own field slots.
     * buildPartial copies the values out rather than handing over storage, so one builder can go
     * on being edited and built again.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
        implements DmMsgOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
        return DmMsgWrap.internal_static_weibo_DmMsg_descriptor;
      }

      /**
       * Shares the message's accessor table, so reflective setters on the builder find setX and
       * clearX by the same names.
       */
      protected FieldAccessorTable
      internalGetFieldAccessorTable() {
        return DmMsgWrap.internal_static_weibo_DmMsg_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                DmMsg.class, DmMsg.Builder.class);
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
        if (DmMsg.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }
      /**
       * super.clear() resets the unknown fields. Each field is then put back to its default with
       * its bit removed, and the builder is returned for chaining.
       */
      public Builder clear() {
        super.clear();
        businessType_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        eventType_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        id_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        mid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000008);
        senderId_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000010);
        senderName_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        recipientId_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000040);
        recipientName_ = "";
        bitField0_ = (bitField0_ & ~0x00000080);
        owneruid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000100);
        ownername_ = "";
        bitField0_ = (bitField0_ & ~0x00000200);
        otheruid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000400);
        othername_ = "";
        bitField0_ = (bitField0_ & ~0x00000800);
        content_ = "";
        bitField0_ = (bitField0_ & ~0x00001000);
        mediaType_ = 0;
        bitField0_ = (bitField0_ & ~0x00002000);
        isLargeDM_ = false;
        bitField0_ = (bitField0_ & ~0x00004000);
        appid_ = 0;
        bitField0_ = (bitField0_ & ~0x00008000);
        ip_ = "";
        bitField0_ = (bitField0_ & ~0x00010000);
        dmType_ = 0;
        bitField0_ = (bitField0_ & ~0x00020000);
        contentBoxType_ = "";
        bitField0_ = (bitField0_ & ~0x00040000);
        senderBoxType_ = "";
        bitField0_ = (bitField0_ & ~0x00080000);
        receiverBoxType_ = "";
        bitField0_ = (bitField0_ & ~0x00100000);
        fuid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00200000);
        pushtime_ = "";
        bitField0_ = (bitField0_ & ~0x00400000);
        time_ = "";
        bitField0_ = (bitField0_ & ~0x00800000);
        requestId_ = 0L;
        bitField0_ = (bitField0_ & ~0x01000000);
        oriImageId_ = 0L;
        bitField0_ = (bitField0_ & ~0x02000000);
        extensions_ = "";
        bitField0_ = (bitField0_ & ~0x04000000);
        attIds_ = "";
        bitField0_ = (bitField0_ & ~0x08000000);
        latitude_ = "";
        bitField0_ = (bitField0_ & ~0x10000000);
        longitude_ = "";
        bitField0_ = (bitField0_ & ~0x20000000);
        statusId_ = 0L;
        bitField0_ = (bitField0_ & ~0x40000000);
        type_ = "";
        bitField0_ = (bitField0_ & ~0x80000000);
        return this;
      }

      /**
       * Builds a partial message and merges it into a new builder, so the clone shares no field
       * slots with this builder. Required fields do not need to be set.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
      getDescriptorForType() {
        return DmMsgWrap.internal_static_weibo_DmMsg_descriptor;
      }

      public DmMsg getDefaultInstanceForType() {
        return DmMsg.getDefaultInstance();
      }

      /**
       * Throws UninitializedMessageException when business type or event type has not been set;
       * buildPartial returns a message without this check.
       */
      public DmMsg build() {
        DmMsg result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every field value into the new message regardless of its bit, then copies the bits
       * into a fresh mask. Setters, clearers and clear() keep absent fields at their defaults, so
       * absent fields in the result also carry default values.
       */
      public DmMsg buildPartial() {
        DmMsg result = new DmMsg(this);
        // Separate from_ and to_ masks leave the builder's own mask unchanged while the result's
        // mask is assembled; with one bit per field, the result ends up as an exact copy.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.businessType_ = businessType_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.eventType_ = eventType_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.id_ = id_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.mid_ = mid_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.senderId_ = senderId_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.senderName_ = senderName_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.recipientId_ = recipientId_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.recipientName_ = recipientName_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.owneruid_ = owneruid_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.ownername_ = ownername_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.otheruid_ = otheruid_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.othername_ = othername_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.content_ = content_;
        if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
          to_bitField0_ |= 0x00002000;
        }
        result.mediaType_ = mediaType_;
        if (((from_bitField0_ & 0x00004000) == 0x00004000)) {
          to_bitField0_ |= 0x00004000;
        }
        result.isLargeDM_ = isLargeDM_;
        if (((from_bitField0_ & 0x00008000) == 0x00008000)) {
          to_bitField0_ |= 0x00008000;
        }
        result.appid_ = appid_;
        if (((from_bitField0_ & 0x00010000) == 0x00010000)) {
          to_bitField0_ |= 0x00010000;
        }
        result.ip_ = ip_;
        if (((from_bitField0_ & 0x00020000) == 0x00020000)) {
          to_bitField0_ |= 0x00020000;
        }
        result.dmType_ = dmType_;
        if (((from_bitField0_ & 0x00040000) == 0x00040000)) {
          to_bitField0_ |= 0x00040000;
        }
        result.contentBoxType_ = contentBoxType_;
        if (((from_bitField0_ & 0x00080000) == 0x00080000)) {
          to_bitField0_ |= 0x00080000;
        }
        result.senderBoxType_ = senderBoxType_;
        if (((from_bitField0_ & 0x00100000) == 0x00100000)) {
          to_bitField0_ |= 0x00100000;
        }
        result.receiverBoxType_ = receiverBoxType_;
        if (((from_bitField0_ & 0x00200000) == 0x00200000)) {
          to_bitField0_ |= 0x00200000;
        }
        result.fuid_ = fuid_;
        if (((from_bitField0_ & 0x00400000) == 0x00400000)) {
          to_bitField0_ |= 0x00400000;
        }
        result.pushtime_ = pushtime_;
        if (((from_bitField0_ & 0x00800000) == 0x00800000)) {
          to_bitField0_ |= 0x00800000;
        }
        result.time_ = time_;
        if (((from_bitField0_ & 0x01000000) == 0x01000000)) {
          to_bitField0_ |= 0x01000000;
        }
        result.requestId_ = requestId_;
        if (((from_bitField0_ & 0x02000000) == 0x02000000)) {
          to_bitField0_ |= 0x02000000;
        }
        result.oriImageId_ = oriImageId_;
        if (((from_bitField0_ & 0x04000000) == 0x04000000)) {
          to_bitField0_ |= 0x04000000;
        }
        result.extensions_ = extensions_;
        if (((from_bitField0_ & 0x08000000) == 0x08000000)) {
          to_bitField0_ |= 0x08000000;
        }
        result.attIds_ = attIds_;
        if (((from_bitField0_ & 0x10000000) == 0x10000000)) {
          to_bitField0_ |= 0x10000000;
        }
        result.latitude_ = latitude_;
        if (((from_bitField0_ & 0x20000000) == 0x20000000)) {
          to_bitField0_ |= 0x20000000;
        }
        result.longitude_ = longitude_;
        if (((from_bitField0_ & 0x40000000) == 0x40000000)) {
          to_bitField0_ |= 0x40000000;
        }
        result.statusId_ = statusId_;
        if (((from_bitField0_ & 0x80000000) == 0x80000000)) {
          to_bitField0_ |= 0x80000000;
        }
        result.type_ = type_;
        // The mask is stored only after all field values have been copied.
        result.bitField0_ = to_bitField0_;
        // Lets the inherited builder machinery record that a message was built from the current
        // state.
        onBuilt();
        return result;
      }

      /**
       * Takes the typed path when other is a DmMsg. Any other message goes through the
       * superclass's reflective merge, which matches fields by descriptor.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof DmMsg) {
          return mergeFrom((DmMsg)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Overwrites each field present in other and leaves every other field as it is. For example,
       * merging a message with only id=5 into a builder holding id=1 and mid=2 gives id=5 and
       * mid=2. The default instance has nothing set, so merging it returns at once.
       */
      public Builder mergeFrom(DmMsg other) {
        if (other == DmMsg.getDefaultInstance()) return this;
        // String fields copy the stored object as is, whether String or ByteString, so no decoding
        // is needed. Numeric fields go through their setters, which set the bit and call onChanged
        // themselves.
        if (other.hasBusinessType()) {
          bitField0_ |= 0x00000001;
          businessType_ = other.businessType_;
          onChanged();
        }
        if (other.hasEventType()) {
          bitField0_ |= 0x00000002;
          eventType_ = other.eventType_;
          onChanged();
        }
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasMid()) {
          setMid(other.getMid());
        }
        if (other.hasSenderId()) {
          setSenderId(other.getSenderId());
        }
        if (other.hasSenderName()) {
          bitField0_ |= 0x00000020;
          senderName_ = other.senderName_;
          onChanged();
        }
        if (other.hasRecipientId()) {
          setRecipientId(other.getRecipientId());
        }
        if (other.hasRecipientName()) {
          bitField0_ |= 0x00000080;
          recipientName_ = other.recipientName_;
          onChanged();
        }
        if (other.hasOwneruid()) {
          setOwneruid(other.getOwneruid());
        }
        if (other.hasOwnername()) {
          bitField0_ |= 0x00000200;
          ownername_ = other.ownername_;
          onChanged();
        }
        if (other.hasOtheruid()) {
          setOtheruid(other.getOtheruid());
        }
        if (other.hasOthername()) {
          bitField0_ |= 0x00000800;
          othername_ = other.othername_;
          onChanged();
        }
        if (other.hasContent()) {
          bitField0_ |= 0x00001000;
          content_ = other.content_;
          onChanged();
        }
        if (other.hasMediaType()) {
          setMediaType(other.getMediaType());
        }
        if (other.hasIsLargeDM()) {
          setIsLargeDM(other.getIsLargeDM());
        }
        if (other.hasAppid()) {
          setAppid(other.getAppid());
        }
        if (other.hasIp()) {
          bitField0_ |= 0x00010000;
          ip_ = other.ip_;
          onChanged();
        }
        if (other.hasDmType()) {
          setDmType(other.getDmType());
        }
        if (other.hasContentBoxType()) {
          bitField0_ |= 0x00040000;
          contentBoxType_ = other.contentBoxType_;
          onChanged();
        }
        if (other.hasSenderBoxType()) {
          bitField0_ |= 0x00080000;
          senderBoxType_ = other.senderBoxType_;
          onChanged();
        }
        if (other.hasReceiverBoxType()) {
          bitField0_ |= 0x00100000;
          receiverBoxType_ = other.receiverBoxType_;
          onChanged();
        }
        if (other.hasFuid()) {
          setFuid(other.getFuid());
        }
        if (other.hasPushtime()) {
          bitField0_ |= 0x00400000;
          pushtime_ = other.pushtime_;
          onChanged();
        }
        if (other.hasTime()) {
          bitField0_ |= 0x00800000;
          time_ = other.time_;
          onChanged();
        }
        if (other.hasRequestId()) {
          setRequestId(other.getRequestId());
        }
        if (other.hasOriImageId()) {
          setOriImageId(other.getOriImageId());
        }
        if (other.hasExtensions()) {
          bitField0_ |= 0x04000000;
          extensions_ = other.extensions_;
          onChanged();
        }
        if (other.hasAttIds()) {
          bitField0_ |= 0x08000000;
          attIds_ = other.attIds_;
          onChanged();
        }
        if (other.hasLatitude()) {
          bitField0_ |= 0x10000000;
          latitude_ = other.latitude_;
          onChanged();
        }
        if (other.hasLongitude()) {
          bitField0_ |= 0x20000000;
          longitude_ = other.longitude_;
          onChanged();
        }
        if (other.hasStatusId()) {
          setStatusId(other.getStatusId());
        }
        if (other.hasType()) {
          bitField0_ |= 0x80000000;
          type_ = other.type_;
          onChanged();
        }
        // Unknown fields from other are merged in too, after the known ones.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same required-field check as the message, but computed afresh on every call because the
       * builder can still change.
       */
      public final boolean isInitialized() {
        if (!hasBusinessType()) {

          return false;
        }
        if (!hasEventType()) {

          return false;
        }
        return true;
      }

      /**
       * Parses one message from the stream and merges it in. If parsing fails, the fields read
       * before the error are still merged by the finally block before the exception propagates, so
       * the builder may be partly updated.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        DmMsg parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // The exception carries the partial message that the parsing constructor attached.
          parsedMessage = (DmMsg) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Same bit layout as the message's mask. Setters OR a bit in, and clear methods AND it out.
       */
      private int bitField0_;

      /**
       * Starts as the empty String, so the getters never meet null.
       */
      private Object businessType_ = "";
      public boolean hasBusinessType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Unlike the message getter, this caches the decoded String whether or not the bytes were
       * valid UTF-8. A later getBusinessTypeBytes then re-encodes that decoded text, which for
       * invalid input differs from the bytes that were parsed.
       */
      public String getBusinessType() {
        Object ref = businessType_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          businessType_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getBusinessTypeBytes() {
        Object ref = businessType_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          businessType_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Rejects null with NullPointerException. An empty string is accepted and still marks the
       * field present, which is enough for build().
       */
      public Builder setBusinessType(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        businessType_ = value;
        onChanged();
        return this;
      }
      /**
       * Removes the bit and restores the default instance's value, the empty string. build() fails
       * until the field is set again, since it is required.
       */
      public Builder clearBusinessType() {
        bitField0_ = (bitField0_ & ~0x00000001);
        businessType_ = getDefaultInstance().getBusinessType();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes as given, without any UTF-8 check; getBusinessType decodes them later.
       */
      public Builder setBusinessTypeBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        businessType_ = value;
        onChanged();
        return this;
      }

      private Object eventType_ = "";
      public boolean hasEventType() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public String getEventType() {
        Object ref = eventType_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          eventType_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getEventTypeBytes() {
        Object ref = eventType_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          eventType_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Event type is the second required field; setting it, even to "", satisfies the check in
       * build().
       */
      public Builder setEventType(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        eventType_ = value;
        onChanged();
        return this;
      }
      /**
       * Clearing this required field makes build() throw again until it is set.
       */
      public Builder clearEventType() {
        bitField0_ = (bitField0_ & ~0x00000002);
        eventType_ = getDefaultInstance().getEventType();
        onChanged();
        return this;
      }
      public Builder setEventTypeBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        eventType_ = value;
        onChanged();
        return this;
      }

      private long id_ ;
      public boolean hasId() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public long getId() {
        return id_;
      }
      /**
       * Accepts any long. The value is written as unsigned 64-bit, so -1 goes out as the largest
       * uint64 value.
       */
      public Builder setId(long value) {
        bitField0_ |= 0x00000004;
        id_ = value;
        onChanged();
        return this;
      }
      /**
       * Puts the id back to 0 and removes the bit, so writeTo skips the field entirely.
       */
      public Builder clearId() {
        bitField0_ = (bitField0_ & ~0x00000004);
        id_ = 0L;
        onChanged();
        return this;
      }

      private long mid_ ;
      public boolean hasMid() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public long getMid() {
        return mid_;
      }
      public Builder setMid(long value) {
        bitField0_ |= 0x00000008;
        mid_ = value;
        onChanged();
        return this;
      }
      public Builder clearMid() {
        bitField0_ = (bitField0_ & ~0x00000008);
        mid_ = 0L;
        onChanged();
        return this;
      }

      private long senderId_ ;
      public boolean hasSenderId() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public long getSenderId() {
        return senderId_;
      }
      /**
       * Same unsigned 64-bit handling as setId; the bit set here is 0x00000010.
       */
      public Builder setSenderId(long value) {
        bitField0_ |= 0x00000010;
        senderId_ = value;
        onChanged();
        return this;
      }
      public Builder clearSenderId() {
        bitField0_ = (bitField0_ & ~0x00000010);
        senderId_ = 0L;
        onChanged();
        return this;
      }

      private Object senderName_ = "";
      public boolean hasSenderName() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public String getSenderName() {
        Object ref = senderName_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          senderName_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getSenderNameBytes() {
        Object ref = senderName_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          senderName_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Null throws NullPointerException; any other String, including one that is not a valid
       * name, is stored unchecked.
       */
      public Builder setSenderName(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000020;
        senderName_ = value;
        onChanged();
        return this;
      }
      /**
       * Uses the default instance's value, which initFields sets to the empty string.
       */
      public Builder clearSenderName() {
        bitField0_ = (bitField0_ & ~0x00000020);
        senderName_ = getDefaultInstance().getSenderName();
        onChanged();
        return this;
      }
      /**
       * Stores raw bytes without validation; the encoding is only checked or decoded when a getter
       * runs.
       */
      public Builder setSenderNameBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000020;
        senderName_ = value;
        onChanged();
        return this;
      }

      private long recipientId_ ;
      public boolean hasRecipientId() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public long getRecipientId() {
        return recipientId_;
      }
      /**
       * Marks recipient id present even when the value is 0.
       */
      public Builder setRecipientId(long value) {
        bitField0_ |= 0x00000040;
        recipientId_ = value;
        onChanged();
        return this;
      }
      public Builder clearRecipientId() {
        bitField0_ = (bitField0_ & ~0x00000040);
        recipientId_ = 0L;
        onChanged();
        return this;
      }

      private Object recipientName_ = "";
      public boolean hasRecipientName() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public String getRecipientName() {
        Object ref = recipientName_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          recipientName_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getRecipientNameBytes() {
        Object ref = recipientName_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          recipientName_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Stores the String as is; conversion to UTF-8 bytes waits until size computation or
       * writing.
       */
      public Builder setRecipientName(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000080;
        recipientName_ = value;
        onChanged();
        return this;
      }
      public Builder clearRecipientName() {
        bitField0_ = (bitField0_ & ~0x00000080);
        recipientName_ = getDefaultInstance().getRecipientName();
        onChanged();
        return this;
      }
      public Builder setRecipientNameBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000080;
        recipientName_ = value;
        onChanged();
        return this;
      }

      private long owneruid_ ;
      public boolean hasOwneruid() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public long getOwneruid() {
        return owneruid_;
      }
      /**
       * Sets bit 0x00000100; the value is written as unsigned 64-bit.
       */
      public Builder setOwneruid(long value) {
        bitField0_ |= 0x00000100;
        owneruid_ = value;
        onChanged();
        return this;
      }
      public Builder clearOwneruid() {
        bitField0_ = (bitField0_ & ~0x00000100);
        owneruid_ = 0L;
        onChanged();
        return this;
      }

      private Object ownername_ = "";
      public boolean hasOwnername() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      public String getOwnername() {
        Object ref = ownername_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          ownername_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getOwnernameBytes() {
        Object ref = ownername_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          ownername_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setOwnername(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000200;
        ownername_ = value;
        onChanged();
        return this;
      }
      public Builder clearOwnername() {
        bitField0_ = (bitField0_ & ~0x00000200);
        ownername_ = getDefaultInstance().getOwnername();
        onChanged();
        return this;
      }
      public Builder setOwnernameBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000200;
        ownername_ = value;
        onChanged();
        return this;
      }

      private long otheruid_ ;
      public boolean hasOtheruid() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      public long getOtheruid() {
        return otheruid_;
      }
      /**
       * Sets bit 0x00000400, the slot for field 310.
       */
      public Builder setOtheruid(long value) {
        bitField0_ |= 0x00000400;
        otheruid_ = value;
        onChanged();
        return this;
      }
      public Builder clearOtheruid() {
        bitField0_ = (bitField0_ & ~0x00000400);
        otheruid_ = 0L;
        onChanged();
        return this;
      }

      private Object othername_ = "";
      public boolean hasOthername() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      public String getOthername() {
        Object ref = othername_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          othername_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getOthernameBytes() {
        Object ref = othername_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          othername_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setOthername(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000800;
        othername_ = value;
        onChanged();
        return this;
      }
      public Builder clearOthername() {
        bitField0_ = (bitField0_ & ~0x00000800);
        othername_ = getDefaultInstance().getOthername();
        onChanged();
        return this;
      }
      public Builder setOthernameBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000800;
        othername_ = value;
        onChanged();
        return this;
      }

      private Object content_ = "";
      public boolean hasContent() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      public String getContent() {
        Object ref = content_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          content_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getContentBytes() {
        Object ref = content_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          content_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Stores the content text as given; an empty string is still a present field and is written
       * with a zero length.
       */
      public Builder setContent(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00001000;
        content_ = value;
        onChanged();
        return this;
      }
      public Builder clearContent() {
        bitField0_ = (bitField0_ & ~0x00001000);
        content_ = getDefaultInstance().getContent();
        onChanged();
        return this;
      }
      public Builder setContentBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00001000;
        content_ = value;
        onChanged();
        return this;
      }

      private int mediaType_ ;
      public boolean hasMediaType() {
        return ((bitField0_ & 0x00002000) == 0x00002000);
      }
      public int getMediaType() {
        return mediaType_;
      }
      /**
       * Negative ints are written as unsigned 32-bit values, which writeUInt32 encodes as 5-byte
       * varints.
       */
      public Builder setMediaType(int value) {
        bitField0_ |= 0x00002000;
        mediaType_ = value;
        onChanged();
        return this;
      }
      public Builder clearMediaType() {
        bitField0_ = (bitField0_ & ~0x00002000);
        mediaType_ = 0;
        onChanged();
        return this;
      }

      private boolean isLargeDM_ ;
      public boolean hasIsLargeDM() {
        return ((bitField0_ & 0x00004000) == 0x00004000);
      }
      public boolean getIsLargeDM() {
        return isLargeDM_;
      }
      /**
       * Passing false still marks the field present, so false is then written explicitly.
       */
      public Builder setIsLargeDM(boolean value) {
        bitField0_ |= 0x00004000;
        isLargeDM_ = value;
        onChanged();
        return this;
      }
      public Builder clearIsLargeDM() {
        bitField0_ = (bitField0_ & ~0x00004000);
        isLargeDM_ = false;
        onChanged();
        return this;
      }

      private int appid_ ;
      public boolean hasAppid() {
        return ((bitField0_ & 0x00008000) == 0x00008000);
      }
      public int getAppid() {
        return appid_;
      }
      /**
       * Same unsigned 32-bit handling as setMediaType, on bit 0x00008000.
       */
      public Builder setAppid(int value) {
        bitField0_ |= 0x00008000;
        appid_ = value;
        onChanged();
        return this;
      }
      public Builder clearAppid() {
        bitField0_ = (bitField0_ & ~0x00008000);
        appid_ = 0;
        onChanged();
        return this;
      }

      private Object ip_ = "";
      public boolean hasIp() {
        return ((bitField0_ & 0x00010000) == 0x00010000);
      }
      public String getIp() {
        Object ref = ip_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          ip_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getIpBytes() {
        Object ref = ip_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          ip_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Accepts any non-null text; nothing checks that it looks like an address.
       */
      public Builder setIp(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00010000;
        ip_ = value;
        onChanged();
        return this;
      }
      public Builder clearIp() {
        bitField0_ = (bitField0_ & ~0x00010000);
        ip_ = getDefaultInstance().getIp();
        onChanged();
        return this;
      }
      public Builder setIpBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00010000;
        ip_ = value;
        onChanged();
        return this;
      }

      private int dmType_ ;
      public boolean hasDmType() {
        return ((bitField0_ & 0x00020000) == 0x00020000);
      }
      public int getDmType() {
        return dmType_;
      }
      /**
       * Marks dm type present; the value is written with writeUInt32 for field 317.
       */
      public Builder setDmType(int value) {
        bitField0_ |= 0x00020000;
        dmType_ = value;
        onChanged();
        return this;
      }
      public Builder clearDmType() {
        bitField0_ = (bitField0_ & ~0x00020000);
        dmType_ = 0;
        onChanged();
        return this;
      }

      private Object contentBoxType_ = "";
      public boolean hasContentBoxType() {
        return ((bitField0_ & 0x00040000) == 0x00040000);
      }
      public String getContentBoxType() {
        Object ref = contentBoxType_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          contentBoxType_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getContentBoxTypeBytes() {
        Object ref = contentBoxType_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          contentBoxType_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Box type strings are stored unchecked, like the other text fields.
       */
      public Builder setContentBoxType(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00040000;
        contentBoxType_ = value;
        onChanged();
        return this;
      }
      public Builder clearContentBoxType() {
        bitField0_ = (bitField0_ & ~0x00040000);
        contentBoxType_ = getDefaultInstance().getContentBoxType();
        onChanged();
        return this;
      }
      public Builder setContentBoxTypeBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00040000;
        contentBoxType_ = value;
        onChanged();
        return this;
      }

      private Object senderBoxType_ = "";
      public boolean hasSenderBoxType() {
        return ((bitField0_ & 0x00080000) == 0x00080000);
      }
      public String getSenderBoxType() {
        Object ref = senderBoxType_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          senderBoxType_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getSenderBoxTypeBytes() {
        Object ref = senderBoxType_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          senderBoxType_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setSenderBoxType(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00080000;
        senderBoxType_ = value;
        onChanged();
        return this;
      }
      public Builder clearSenderBoxType() {
        bitField0_ = (bitField0_ & ~0x00080000);
        senderBoxType_ = getDefaultInstance().getSenderBoxType();
        onChanged();
        return this;
      }
      public Builder setSenderBoxTypeBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00080000;
        senderBoxType_ = value;
        onChanged();
        return this;
      }

      private Object receiverBoxType_ = "";
      public boolean hasReceiverBoxType() {
        return ((bitField0_ & 0x00100000) == 0x00100000);
      }
      public String getReceiverBoxType() {
        Object ref = receiverBoxType_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          receiverBoxType_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getReceiverBoxTypeBytes() {
        Object ref = receiverBoxType_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          receiverBoxType_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setReceiverBoxType(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00100000;
        receiverBoxType_ = value;
        onChanged();
        return this;
      }
      public Builder clearReceiverBoxType() {
        bitField0_ = (bitField0_ & ~0x00100000);
        receiverBoxType_ = getDefaultInstance().getReceiverBoxType();
        onChanged();
        return this;
      }
      public Builder setReceiverBoxTypeBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00100000;
        receiverBoxType_ = value;
        onChanged();
        return this;
      }

      private long fuid_ ;
      public boolean hasFuid() {
        return ((bitField0_ & 0x00200000) == 0x00200000);
      }
      public long getFuid() {
        return fuid_;
      }
      /**
       * Sets bit 0x00200000; the value is written as unsigned 64-bit for field 321.
       */
      public Builder setFuid(long value) {
        bitField0_ |= 0x00200000;
        fuid_ = value;
        onChanged();
        return this;
      }
      public Builder clearFuid() {
        bitField0_ = (bitField0_ & ~0x00200000);
        fuid_ = 0L;
        onChanged();
        return this;
      }

      private Object pushtime_ = "";
      public boolean hasPushtime() {
        return ((bitField0_ & 0x00400000) == 0x00400000);
      }
      public String getPushtime() {
        Object ref = pushtime_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          pushtime_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getPushtimeBytes() {
        Object ref = pushtime_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          pushtime_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Stored as text, not as a number; no time format is parsed or checked.
       */
      public Builder setPushtime(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00400000;
        pushtime_ = value;
        onChanged();
        return this;
      }
      public Builder clearPushtime() {
        bitField0_ = (bitField0_ & ~0x00400000);
        pushtime_ = getDefaultInstance().getPushtime();
        onChanged();
        return this;
      }
      public Builder setPushtimeBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00400000;
        pushtime_ = value;
        onChanged();
        return this;
      }

      private Object time_ = "";
      public boolean hasTime() {
        return ((bitField0_ & 0x00800000) == 0x00800000);
      }
      public String getTime() {
        Object ref = time_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          time_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getTimeBytes() {
        Object ref = time_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          time_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Like pushtime, the value stays an opaque string.
       */
      public Builder setTime(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00800000;
        time_ = value;
        onChanged();
        return this;
      }
      public Builder clearTime() {
        bitField0_ = (bitField0_ & ~0x00800000);
        time_ = getDefaultInstance().getTime();
        onChanged();
        return this;
      }
      public Builder setTimeBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00800000;
        time_ = value;
        onChanged();
        return this;
      }

      private long requestId_ ;
      public boolean hasRequestId() {
        return ((bitField0_ & 0x01000000) == 0x01000000);
      }
      public long getRequestId() {
        return requestId_;
      }
      /**
       * Stored as signed int64, so negative values round-trip unchanged.
       */
      public Builder setRequestId(long value) {
        bitField0_ |= 0x01000000;
        requestId_ = value;
        onChanged();
        return this;
      }
      public Builder clearRequestId() {
        bitField0_ = (bitField0_ & ~0x01000000);
        requestId_ = 0L;
        onChanged();
        return this;
      }

      private long oriImageId_ ;
      public boolean hasOriImageId() {
        return ((bitField0_ & 0x02000000) == 0x02000000);
      }
      public long getOriImageId() {
        return oriImageId_;
      }
      /**
       * Signed like requestId; a negative value costs ten bytes on the wire.
       */
      public Builder setOriImageId(long value) {
        bitField0_ |= 0x02000000;
        oriImageId_ = value;
        onChanged();
        return this;
      }
      public Builder clearOriImageId() {
        bitField0_ = (bitField0_ & ~0x02000000);
        oriImageId_ = 0L;
        onChanged();
        return this;
      }

      private Object extensions_ = "";
      public boolean hasExtensions() {
        return ((bitField0_ & 0x04000000) == 0x04000000);
      }
      public String getExtensions() {
        Object ref = extensions_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          extensions_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getExtensionsBytes() {
        Object ref = extensions_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          extensions_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * A plain string field named extensions; it has nothing to do with protobuf extension
       * registries.
       */
      public Builder setExtensions(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x04000000;
        extensions_ = value;
        onChanged();
        return this;
      }
      public Builder clearExtensions() {
        bitField0_ = (bitField0_ & ~0x04000000);
        extensions_ = getDefaultInstance().getExtensions();
        onChanged();
        return this;
      }
      public Builder setExtensionsBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x04000000;
        extensions_ = value;
        onChanged();
        return this;
      }

      private Object attIds_ = "";
      public boolean hasAttIds() {
        return ((bitField0_ & 0x08000000) == 0x08000000);
      }
      public String getAttIds() {
        Object ref = attIds_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          attIds_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getAttIdsBytes() {
        Object ref = attIds_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          attIds_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Stored as one string; the builder does no splitting or parsing of ids.
       */
      public Builder setAttIds(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x08000000;
        attIds_ = value;
        onChanged();
        return this;
      }
      public Builder clearAttIds() {
        bitField0_ = (bitField0_ & ~0x08000000);
        attIds_ = getDefaultInstance().getAttIds();
        onChanged();
        return this;
      }
      public Builder setAttIdsBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x08000000;
        attIds_ = value;
        onChanged();
        return this;
      }

      private Object latitude_ = "";
      public boolean hasLatitude() {
        return ((bitField0_ & 0x10000000) == 0x10000000);
      }
      public String getLatitude() {
        Object ref = latitude_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          latitude_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getLatitudeBytes() {
        Object ref = latitude_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          latitude_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Latitude is kept as text, so no numeric range or format is checked here.
       */
      public Builder setLatitude(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x10000000;
        latitude_ = value;
        onChanged();
        return this;
      }
      public Builder clearLatitude() {
        bitField0_ = (bitField0_ & ~0x10000000);
        latitude_ = getDefaultInstance().getLatitude();
        onChanged();
        return this;
      }
      public Builder setLatitudeBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x10000000;
        latitude_ = value;
        onChanged();
        return this;
      }

      private Object longitude_ = "";
      public boolean hasLongitude() {
        return ((bitField0_ & 0x20000000) == 0x20000000);
      }
      public String getLongitude() {
        Object ref = longitude_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          longitude_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getLongitudeBytes() {
        Object ref = longitude_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          longitude_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Same as latitude: an unchecked string stored under bit 0x20000000.
       */
      public Builder setLongitude(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x20000000;
        longitude_ = value;
        onChanged();
        return this;
      }
      public Builder clearLongitude() {
        bitField0_ = (bitField0_ & ~0x20000000);
        longitude_ = getDefaultInstance().getLongitude();
        onChanged();
        return this;
      }
      public Builder setLongitudeBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x20000000;
        longitude_ = value;
        onChanged();
        return this;
      }

      private long statusId_ ;
      public boolean hasStatusId() {
        return ((bitField0_ & 0x40000000) == 0x40000000);
      }
      public long getStatusId() {
        return statusId_;
      }
      /**
       * Sets bit 0x40000000; the value is written as signed int64.
       */
      public Builder setStatusId(long value) {
        bitField0_ |= 0x40000000;
        statusId_ = value;
        onChanged();
        return this;
      }
      public Builder clearStatusId() {
        bitField0_ = (bitField0_ & ~0x40000000);
        statusId_ = 0L;
        onChanged();
        return this;
      }

      private Object type_ = "";
      public boolean hasType() {
        return ((bitField0_ & 0x80000000) == 0x80000000);
      }
      public String getType() {
        Object ref = type_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          type_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
      getTypeBytes() {
        Object ref = type_;
        if (ref instanceof String) {
          ByteString b =
              ByteString.copyFromUtf8((String) ref);
          type_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets 0x80000000, the top bit of the int mask; clearType removes it with ~0x80000000, which
       * is 0x7FFFFFFF.
       */
      public Builder setType(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x80000000;
        type_ = value;
        onChanged();
        return this;
      }
      /**
       * Removes only the top bit and leaves the other 31 presence bits untouched.
       */
      public Builder clearType() {
        bitField0_ = (bitField0_ & ~0x80000000);
        type_ = getDefaultInstance().getType();
        onChanged();
        return this;
      }
      /**
       * Last field of the message; raw bytes are stored without a UTF-8 check, as in the other
       * Bytes setters.
       */
      public Builder setTypeBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x80000000;
        type_ = value;
        onChanged();
        return this;
      }
    }

    static {
      // Runs when DmMsg is loaded, so the default instance exists before any getDefaultInstance,
      // mergeFrom identity check or builder clear method reads it.
      defaultInstance = new DmMsg(true);
      // The noInit constructor skipped field setup, so the defaults are filled in here.
      defaultInstance.initFields();
    }
  }

  /**
   * Assigned once by the assigner in the static block below. Both stay null until that block has
   * run, which happens when the outer class is initialized.
   */
  private static com.google.protobuf.Descriptors.Descriptor
      internal_static_weibo_DmMsg_descriptor;
  private static
  com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_weibo_DmMsg_fieldAccessorTable;

  /**
   * Returns the file-level descriptor that the static block builds from descriptorData.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
  getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema of the file, split into string pieces that the runtime joins and parses.
    // It must agree with the field numbers and types used by the parsing, size and writing code
    // above.
    String[] descriptorData = {
            "\n\013dmMsg.proto\022\005weibo\"\375\004\n\005DmMsg\022\026\n\rbusi" +
                    "ness_type\030\254\002 \002(\t\022\023\n\nevent_type\030\255\002 \002(\t\022\013\n" +
                    "\002id\030\256\002 \001(\004\022\f\n\003mid\030\257\002 \001(\004\022\022\n\tsender_id\030\260\002 " +
                    "\001(\004\022\024\n\013sender_name\030\261\002 \001(\t\022\025\n\frecipient_id" +
                    "\030\262\002 \001(\004\022\027\n\016recipient_name\030\263\002 \001(\t\022\021\n\bowne" +
                    "ruid\030\264\002 \001(\004\022\022\n\townername\030\265\002 \001(\t\022\021\n\botherui" +
                    "d\030\266\002 \001(\004\022\022\n\tothername\030\267\002 \001(\t\022\020\n\007content\030\270" +
                    "\002 \001(\t\022\023\n\nmedia_type\030\271\002 \001(\r\022\022\n\tisLargeDM\030\272" +
                    "\002 \001(\b\022\016\n\005appid\030\273\002 \001(\r\022\013\n\002ip\030\274\002 \001(\t\022\020\n\007dm_ty" +
                    "pe\030\275\002 \001(\r\022\031\n\020content_box_type\030\276\002 \001(\t\022\030\n\017" +
                    "sender_box_type\030\277\002 \001(\t\022\032\n\021receiver_box_t" +
                    "ype\030\300\002 \001(\t\022\r\n\004fuid\030\301\002 \001(\004\022\021\n\010pushtime\030\302\002 ",
            "\001(\t\022\r\n\004time\030\303\002 \001(\t\022\022\n\trequestId\030\304\002 \001(\003\022\023\n" +
                    "\noriImageId\030\305\002 \001(\003\022\023\n\nextensions\030\306\002 \001(\t\022\020" +
                    "\n\007att_ids\030\307\002 \001(\t\022\021\n\010latitude\030\310\002 \001(\t\022\022\n\tlo" +
                    "ngitude\030\311\002 \001(\t\022\022\n\tstatus_id\030\312\002 \001(\003\022\r\n\004ty" +
                    "pe\030\313\002 \001(\tB\035\n\020cn.sina.dm.modelB\tDmMsgWrap"
    };
    // The runtime calls this once with the built file descriptor. It records the root, takes the
    // first message type as DmMsg's descriptor, and builds the accessor table. Returning null
    // means no extension registry is needed.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            descriptor = root;
            internal_static_weibo_DmMsg_descriptor =
                    getDescriptor().getMessageTypes().get(0);
            // The names list the fields in camel case and in declaration order. The table uses
            // them to find the getX, setX, hasX and clearX methods, so renaming a method, or
            // changing a name or its order here, breaks reflective access.
            internal_static_weibo_DmMsg_fieldAccessorTable = new
                    com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                    internal_static_weibo_DmMsg_descriptor,
                    new String[] { "BusinessType", "EventType", "Id", "Mid", "SenderId", "SenderName", "RecipientId", "RecipientName", "Owneruid", "Ownername", "Otheruid", "Othername", "Content", "MediaType", "IsLargeDM", "Appid", "Ip", "DmType", "ContentBoxType", "SenderBoxType", "ReceiverBoxType", "Fuid", "Pushtime", "Time", "RequestId", "OriImageId", "Extensions", "AttIds", "Latitude", "Longitude", "StatusId", "Type", });
            return null;
          }
        };
    // Builds the file descriptor with an empty dependency array, then runs the assigner above to
    // publish it.
    com.google.protobuf.Descriptors.FileDescriptor
        .internalBuildGeneratedFileFrom(descriptorData,
            new com.google.protobuf.Descriptors.FileDescriptor[] {
            }, assigner);
  }
}
