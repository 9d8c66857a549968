/*
 * Defines an immutable protocol-buffer message with fourteen optional string fields numbered 1601
 * to 1614, a mutable Builder that produces it, and the file-level descriptor that both rely on.
 * Bytes come in through PARSER, which runs the private parsing constructor one tag at a time, and
 * go out through writeTo, which reuses the size memoized by getSerializedSize. Whether each field
 * is present is kept in one bit of bitField0_, held separately by the message and by the builder;
 * buildPartial and mergeFrom copy the values together with those bits. Each field value is held as
 * either a String or a ByteString, and the getters convert it lazily and cache the result. The
 * outer class's static initializer builds the descriptor that getDescriptor and the field accessor
 * tables return.
 */
package cn.galvevio.api.data.protobuf;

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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Holder for the message type and its schema descriptor; it has only static members, and its
 * private constructor stops it from being instantiated.
 */
public final class UserExtSettingsWrap {
  /**
   * No instances are needed, since every member of this holder is static.
   */
  private UserExtSettingsWrap() {}
  /**
   * The schema declares no extensions, so registering this file adds nothing to the registry.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by UserExtSettings and its Builder, so code that only reads can accept
   * either one. Each field has a presence check, a String getter and a raw UTF-8 ByteString
   * getter.
   */
  public interface UserExtSettingsOrBuilder
      extends MessageOrBuilder {
    
    // optional string photoNick = 1601;
    boolean hasPhotoNick();
    /**
     * Returns "" when the field was never set, so callers must use hasPhotoNick to tell an unset
     * field from an empty one.
     */
    String getPhotoNick();
    /**
     * Gives the field as UTF-8 bytes, which is the form written on the wire.
     */
    ByteString
        getPhotoNickBytes();
    
    // optional string photoTicon = 1602;
    boolean hasPhotoTicon();
    String getPhotoTicon();
    ByteString
        getPhotoTiconBytes();
    
    // optional string photoTurl = 1603;
    boolean hasPhotoTurl();
    String getPhotoTurl();
    ByteString
        getPhotoTurlBytes();
    
    // optional string photoPicPosition = 1604;
    boolean hasPhotoPicPosition();
    String getPhotoPicPosition();
    ByteString
        getPhotoPicPositionBytes();
    
    // optional string verionSel = 1605;
    boolean hasVerionSel();
    String getVerionSel();
    ByteString
        getVerionSelBytes();
    
    // optional string recomToNear = 1606;
    boolean hasRecomToNear();
    String getRecomToNear();
    ByteString
        getRecomToNearBytes();
    
    // optional string recomToEmail = 1607;
    boolean hasRecomToEmail();
    String getRecomToEmail();
    ByteString
        getRecomToEmailBytes();
    
    // optional string recomToIndirect = 1608;
    boolean hasRecomToIndirect();
    String getRecomToIndirect();
    ByteString
        getRecomToIndirectBytes();
    
    // optional string recomToInCommon = 1609;
    boolean hasRecomToInCommon();
    String getRecomToInCommon();
    ByteString
        getRecomToInCommonBytes();
    
    // optional string timeZone = 1610;
    boolean hasTimeZone();
    /**
     * As with every string here, "" comes back when the field is absent, so hasTimeZone is the
     * only way to detect absence.
     */
    String getTimeZone();
    ByteString
        getTimeZoneBytes();
    
    // optional string qqChecked = 1611;
    boolean hasQqChecked();
    String getQqChecked();
    ByteString
        getQqCheckedBytes();
    
    // optional string whoCanAtMe = 1612;
    boolean hasWhoCanAtMe();
    String getWhoCanAtMe();
    ByteString
        getWhoCanAtMeBytes();
    
    // optional string noticeAttitude = 1613;
    boolean hasNoticeAttitude();
    String getNoticeAttitude();
    ByteString
        getNoticeAttitudeBytes();
    
    // optional string noticeCommonComment = 1614;
    boolean hasNoticeCommonComment();
    String getNoticeCommonComment();
    ByteString
        getNoticeCommonCommentBytes();
  }
  /**
   * Immutable message. Each string field is stored as Object so it can hold either the raw
   * ByteString read from the wire or the decoded String, whichever the getters last cached.
   * Presence is tracked in bitField0_ and not by comparing values with "".
   */
  public static final class UserExtSettings extends
      GeneratedMessage
      implements UserExtSettingsOrBuilder {
    // Use UserExtSettings.newBuilder() to construct.
    private UserExtSettings(GeneratedMessage.Builder<?> builder) {
      // The superclass takes over the builder's shared state; the field values and bits are copied
      // afterwards by Builder.buildPartial.
      super(builder);
      // Takes the builder's unknown fields, so tags it did not recognise survive a build and are
      // written out again by writeTo.
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only to create the default instance; the unknown-field set starts empty, and the string
     * fields stay null until the static block calls initFields.
     */
    private UserExtSettings(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }
    
    /**
     * Shared empty message with no bits set, assigned once in the static block at the end of this
     * class.
     */
    private static final UserExtSettings defaultInstance;
    /**
     * Every field reads as "" here and every has method returns false.
     */
    public static UserExtSettings getDefaultInstance() {
      return defaultInstance;
    }
    
    public UserExtSettings getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Holds tags whose numbers are not 1601 to 1614, so re-serialising a parsed message does not
     * drop data from a newer schema.
     */
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor, reached only through PARSER. It reads tags until the input ends, stores
     * each known field's bytes and sets its bit, and routes every other tag into the unknown-field
     * set.
     */
    private UserExtSettings(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Sets every field to "" first, so fields missing from the input read as empty rather than
      // null.
      initFields();
      int mutable_bitField0_ = 0;
      // Collects unrecognised fields here; the set is only built into the message in the finally
      // block.
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of the input, which the first case below turns into the
          // end of the loop.
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 is never a valid field key, so it only means the input is used up.
            case 0:
              done = true;
              break;
            default: {
              // parseUnknownField keeps the tag and its payload in the builder and returns false
              // only for a tag that ends an enclosing group, which also stops the loop.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // A tag is the field number shifted left by three, ORed with the wire type; 1601 * 8 =
            // 12808, and wire type 2 (length-delimited) gives 12810.
            case 12810: {
              // If the field occurs more than once in the input, each occurrence overwrites the
              // last, so the final value wins while the bit just stays set.
              bitField0_ |= 0x00000001;
              // Keeps the raw bytes; UTF-8 decoding is put off until getPhotoNick is first called.
              photoNick_ = input.readBytes();
              break;
            }
            // 1602 * 8 + 2 = 12818, so this case matches the second field.
            case 12818: {
              bitField0_ |= 0x00000002;
              photoTicon_ = input.readBytes();
              break;
            }
            case 12826: {
              bitField0_ |= 0x00000004;
              photoTurl_ = input.readBytes();
              break;
            }
            case 12834: {
              bitField0_ |= 0x00000008;
              photoPicPosition_ = input.readBytes();
              break;
            }
            case 12842: {
              bitField0_ |= 0x00000010;
              verionSel_ = input.readBytes();
              break;
            }
            case 12850: {
              bitField0_ |= 0x00000020;
              recomToNear_ = input.readBytes();
              break;
            }
            case 12858: {
              bitField0_ |= 0x00000040;
              recomToEmail_ = input.readBytes();
              break;
            }
            case 12866: {
              bitField0_ |= 0x00000080;
              recomToIndirect_ = input.readBytes();
              break;
            }
            case 12874: {
              bitField0_ |= 0x00000100;
              recomToInCommon_ = input.readBytes();
              break;
            }
            // 1610 * 8 + 2 = 12882; this field uses bit 0x200, the tenth bit, since its number is
            // 1601 + 9.
            case 12882: {
              bitField0_ |= 0x00000200;
              timeZone_ = input.readBytes();
              break;
            }
            case 12890: {
              bitField0_ |= 0x00000400;
              qqChecked_ = input.readBytes();
              break;
            }
            case 12898: {
              bitField0_ |= 0x00000800;
              whoCanAtMe_ = input.readBytes();
              break;
            }
            case 12906: {
              bitField0_ |= 0x00001000;
              noticeAttitude_ = input.readBytes();
              break;
            }
            // Last known field: 1614 * 8 + 2 = 12914, with bit 0x2000.
            case 12914: {
              bitField0_ |= 0x00002000;
              noticeCommonComment_ = input.readBytes();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches this partly filled message to the exception, so Builder.mergeFrom can still
        // merge the fields read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // A plain I/O failure is rethrown as the protocol exception type, so callers of the parser
        // handle a single exception type and still get the partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even a partial message has a non-null
        // unknown-field set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the message descriptor that the outer static initializer assigned.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return UserExtSettingsWrap.internal_static_weibo_UserExtSettings_descriptor;
    }
    
    /**
     * Drives reflective access, such as the superclass's field-by-field operations; the accessors
     * are bound to these classes on first use, by the fourteen names listed in the outer static
     * initializer.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return UserExtSettingsWrap.internal_static_weibo_UserExtSettings_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UserExtSettings.class, Builder.class);
    }
    
    /**
     * Each parse creates a fresh message through the parsing constructor. The library's parseFrom
     * variants also check isInitialized, which never fails here because the type has no required
     * fields.
     */
    public static Parser<UserExtSettings> PARSER =
        new AbstractParser<UserExtSettings>() {
      public UserExtSettings parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new UserExtSettings(input, extensionRegistry);
      }
    };
    
    /**
     * Lets generic library code parse this type without knowing its class.
     */
    @Override
    public Parser<UserExtSettings> getParserForType() {
      return PARSER;
    }
    
    /**
     * Presence bits: field 1601 + k uses bit 1 << k. For example, a message with photoNick and
     * timeZone set holds 0x1 | 0x200 = 0x201.
     */
    private int bitField0_;
    // optional string photoNick = 1601;
    public static final int PHOTONICK_FIELD_NUMBER = 1601;
    private Object photoNick_;
    /**
     * Tests bit 0x1 only, so a field set to "" still counts as present.
     */
    public boolean hasPhotoNick() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Decodes the stored bytes on first access. The String is cached only when the bytes are valid
     * UTF-8; otherwise the field keeps the original bytes so they are re-serialised unchanged, and
     * each call decodes again with replacement characters.
     */
    public String getPhotoNick() {
      Object ref = photoNick_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          photoNick_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a cached String back to UTF-8 and caches the ByteString in its place, so calls that
     * alternate between the two getters swap the stored form but never change the text.
     */
    public ByteString
        getPhotoNickBytes() {
      Object ref = photoNick_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        photoNick_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string photoTicon = 1602;
    public static final int PHOTOTICON_FIELD_NUMBER = 1602;
    private Object photoTicon_;
    /**
     * Bit 0x2, since photoTicon is field 1602, the second field.
     */
    public boolean hasPhotoTicon() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public String getPhotoTicon() {
      Object ref = photoTicon_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          photoTicon_ = s;
        }
        return s;
      }
    }
    public ByteString
        getPhotoTiconBytes() {
      Object ref = photoTicon_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        photoTicon_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string photoTurl = 1603;
    public static final int PHOTOTURL_FIELD_NUMBER = 1603;
    private Object photoTurl_;
    /**
     * Bit 0x4 marks field 1603.
     */
    public boolean hasPhotoTurl() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public String getPhotoTurl() {
      Object ref = photoTurl_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          photoTurl_ = s;
        }
        return s;
      }
    }
    public ByteString
        getPhotoTurlBytes() {
      Object ref = photoTurl_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        photoTurl_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string photoPicPosition = 1604;
    public static final int PHOTOPICPOSITION_FIELD_NUMBER = 1604;
    private Object photoPicPosition_;
    /**
     * Bit 0x8 marks field 1604.
     */
    public boolean hasPhotoPicPosition() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public String getPhotoPicPosition() {
      Object ref = photoPicPosition_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          photoPicPosition_ = s;
        }
        return s;
      }
    }
    public ByteString
        getPhotoPicPositionBytes() {
      Object ref = photoPicPosition_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        photoPicPosition_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string verionSel = 1605;
    public static final int VERIONSEL_FIELD_NUMBER = 1605;
    private Object verionSel_;
    /**
     * Bit 0x10 marks field 1605; its getters follow the same lazy String and ByteString caching as
     * getPhotoNick.
     */
    public boolean hasVerionSel() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public String getVerionSel() {
      Object ref = verionSel_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          verionSel_ = s;
        }
        return s;
      }
    }
    public ByteString
        getVerionSelBytes() {
      Object ref = verionSel_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        verionSel_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string recomToNear = 1606;
    public static final int RECOMTONEAR_FIELD_NUMBER = 1606;
    private Object recomToNear_;
    /**
     * Bit 0x20 marks field 1606.
     */
    public boolean hasRecomToNear() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public String getRecomToNear() {
      Object ref = recomToNear_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          recomToNear_ = s;
        }
        return s;
      }
    }
    public ByteString
        getRecomToNearBytes() {
      Object ref = recomToNear_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        recomToNear_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string recomToEmail = 1607;
    public static final int RECOMTOEMAIL_FIELD_NUMBER = 1607;
    private Object recomToEmail_;
    /**
     * Bit 0x40 marks field 1607.
     */
    public boolean hasRecomToEmail() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public String getRecomToEmail() {
      Object ref = recomToEmail_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          recomToEmail_ = s;
        }
        return s;
      }
    }
    public ByteString
        getRecomToEmailBytes() {
      Object ref = recomToEmail_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        recomToEmail_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string recomToIndirect = 1608;
    public static final int RECOMTOINDIRECT_FIELD_NUMBER = 1608;
    private Object recomToIndirect_;
    /**
     * Bit 0x80 marks field 1608.
     */
    public boolean hasRecomToIndirect() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public String getRecomToIndirect() {
      Object ref = recomToIndirect_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          recomToIndirect_ = s;
        }
        return s;
      }
    }
    public ByteString
        getRecomToIndirectBytes() {
      Object ref = recomToIndirect_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        recomToIndirect_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string recomToInCommon = 1609;
    public static final int RECOMTOINCOMMON_FIELD_NUMBER = 1609;
    private Object recomToInCommon_;
    /**
     * Bit 0x100 marks field 1609.
     */
    public boolean hasRecomToInCommon() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public String getRecomToInCommon() {
      Object ref = recomToInCommon_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          recomToInCommon_ = s;
        }
        return s;
      }
    }
    public ByteString
        getRecomToInCommonBytes() {
      Object ref = recomToInCommon_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        recomToInCommon_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string timeZone = 1610;
    public static final int TIMEZONE_FIELD_NUMBER = 1610;
    private Object timeZone_;
    /**
     * Bit 0x200 marks field 1610.
     */
    public boolean hasTimeZone() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    public String getTimeZone() {
      Object ref = timeZone_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          timeZone_ = s;
        }
        return s;
      }
    }
    public ByteString
        getTimeZoneBytes() {
      Object ref = timeZone_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        timeZone_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string qqChecked = 1611;
    public static final int QQCHECKED_FIELD_NUMBER = 1611;
    private Object qqChecked_;
    /**
     * Bit 0x400 marks field 1611.
     */
    public boolean hasQqChecked() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    public String getQqChecked() {
      Object ref = qqChecked_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          qqChecked_ = s;
        }
        return s;
      }
    }
    public ByteString
        getQqCheckedBytes() {
      Object ref = qqChecked_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        qqChecked_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string whoCanAtMe = 1612;
    public static final int WHOCANATME_FIELD_NUMBER = 1612;
    private Object whoCanAtMe_;
    /**
     * Bit 0x800 marks field 1612.
     */
    public boolean hasWhoCanAtMe() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    public String getWhoCanAtMe() {
      Object ref = whoCanAtMe_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          whoCanAtMe_ = s;
        }
        return s;
      }
    }
    public ByteString
        getWhoCanAtMeBytes() {
      Object ref = whoCanAtMe_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        whoCanAtMe_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string noticeAttitude = 1613;
    public static final int NOTICEATTITUDE_FIELD_NUMBER = 1613;
    private Object noticeAttitude_;
    /**
     * Bit 0x1000 marks field 1613.
     */
    public boolean hasNoticeAttitude() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    public String getNoticeAttitude() {
      Object ref = noticeAttitude_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          noticeAttitude_ = s;
        }
        return s;
      }
    }
    public ByteString
        getNoticeAttitudeBytes() {
      Object ref = noticeAttitude_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        noticeAttitude_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string noticeCommonComment = 1614;
    public static final int NOTICECOMMONCOMMENT_FIELD_NUMBER = 1614;
    private Object noticeCommonComment_;
    /**
     * Bit 0x2000 marks field 1614, the highest bit this type uses; a new field would take 0x4000.
     */
    public boolean hasNoticeCommonComment() {
      return ((bitField0_ & 0x00002000) == 0x00002000);
    }
    public String getNoticeCommonComment() {
      Object ref = noticeCommonComment_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          noticeCommonComment_ = s;
        }
        return s;
      }
    }
    public ByteString
        getNoticeCommonCommentBytes() {
      Object ref = noticeCommonComment_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        noticeCommonComment_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    /**
     * Sets every field to "" without touching bitField0_, so the values become defaults while the
     * has methods keep reporting absence.
     */
    private void initFields() {
      photoNick_ = "";
      photoTicon_ = "";
      photoTurl_ = "";
      photoPicPosition_ = "";
      verionSel_ = "";
      recomToNear_ = "";
      recomToEmail_ = "";
      recomToIndirect_ = "";
      recomToInCommon_ = "";
      timeZone_ = "";
      qqChecked_ = "";
      whoCanAtMe_ = "";
      noticeAttitude_ = "";
      noticeCommonComment_ = "";
    }
    /**
     * Three-state cache: -1 means not yet checked, 1 true and 0 false.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      // The message is immutable, so the first answer can be reused.
      if (isInitialized != -1) return isInitialized == 1;
      
      // With no required fields there is nothing to check, so the result is recorded as true on
      // the first call.
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Writes each present field in ascending field number, then the unknown fields. An absent
     * field writes nothing, even if its value is non-empty.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Computes and memoizes the size before any bytes are written; the result itself is not
      // needed here.
      getSerializedSize();
      // Each check mirrors the matching term in getSerializedSize, so the bytes written always add
      // up to the memoized size.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1601, getPhotoNickBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(1602, getPhotoTiconBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(1603, getPhotoTurlBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(1604, getPhotoPicPositionBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(1605, getVerionSelBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(1606, getRecomToNearBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeBytes(1607, getRecomToEmailBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBytes(1608, getRecomToIndirectBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeBytes(1609, getRecomToInCommonBytes());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeBytes(1610, getTimeZoneBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeBytes(1611, getQqCheckedBytes());
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeBytes(1612, getWhoCanAtMeBytes());
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeBytes(1613, getNoticeAttitudeBytes());
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        output.writeBytes(1614, getNoticeCommonCommentBytes());
      }
      // Unknown fields go last, after the known ones, whatever their numbers.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 marks a size not yet computed; the message cannot change, so a computed size stays valid.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // An empty message caches 0, which differs from -1, so it is not recomputed.
      if (size != -1) return size;
    
      size = 0;
      // Each term is tag bytes + length varint + data. For example, timeZone "UTC": tag 12882 fits
      // a 2-byte varint, length 3 needs 1 byte, plus 3 data bytes = 6.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1601, getPhotoNickBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBytesSize(1602, getPhotoTiconBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeBytesSize(1603, getPhotoTurlBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeBytesSize(1604, getPhotoPicPositionBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeBytesSize(1605, getVerionSelBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
          .computeBytesSize(1606, getRecomToNearBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream
          .computeBytesSize(1607, getRecomToEmailBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream
          .computeBytesSize(1608, getRecomToIndirectBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += CodedOutputStream
          .computeBytesSize(1609, getRecomToInCommonBytes());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += CodedOutputStream
          .computeBytesSize(1610, getTimeZoneBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += CodedOutputStream
          .computeBytesSize(1611, getQqCheckedBytes());
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += CodedOutputStream
          .computeBytesSize(1612, getWhoCanAtMeBytes());
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += CodedOutputStream
          .computeBytesSize(1613, getNoticeAttitudeBytes());
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        size += CodedOutputStream
          .computeBytesSize(1614, getNoticeCommonCommentBytes());
      }
      // Unknown fields count toward the total because writeTo emits them as well.
      size += getUnknownFields().getSerializedSize();
      // Cached only after every term has been added, so a concurrent reader sees -1 or the full
      // size, never a partial sum.
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Fixed at 0; Java serialisation goes through writeReplace and not through this class's own
     * fields.
     */
    private static final long serialVersionUID = 0L;
    /**
     * Hands Java serialisation whatever replacement object the superclass provides in place of
     * this message.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Every parseFrom and parseDelimitedFrom overload delegates to PARSER, so any change to
     * parsing belongs in the parsing constructor.
     */
    public static UserExtSettings parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    /**
     * The registry is passed through for extension lookup; this type declares none, so any
     * registry parses the same.
     */
    public static UserExtSettings parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Parses a whole byte array as one message; trailing bytes that form valid fields are taken as
     * more fields, not left behind.
     */
    public static UserExtSettings parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static UserExtSettings parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Reads the stream to its end as a single message.
     */
    public static UserExtSettings parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static UserExtSettings parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several messages can
     * share one stream; returns null if the stream ends before the prefix.
     */
    public static UserExtSettings parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static UserExtSettings parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    /**
     * Reads from an already wrapped stream, up to its end or a tag that ends a group.
     */
    public static UserExtSettings parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static UserExtSettings parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    /**
     * Starts from an empty builder in which every bit is clear and every field is "".
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the fields present in the prototype, plus its unknown fields.
     */
    public static Builder newBuilder(UserExtSettings prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * The builder gets its own presence bits and field references, so later changes to the builder
     * never affect this message.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * A builder made with a parent reports its changes to that parent through onChanged.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of UserExtSettings with its own bitField0_ and field slots. build or
     * buildPartial copies them into a new message, so the builder can keep being changed
     * afterwards.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements UserExtSettingsOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return UserExtSettingsWrap.internal_static_weibo_UserExtSettings_descriptor;
      }
      
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return UserExtSettingsWrap.internal_static_weibo_UserExtSettings_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                UserExtSettings.class, Builder.class);
      }
      
      // Construct using cn.galvevio.api.data.protobuf.UserExtSettingsWrap.UserExtSettings.newBuilder()
      private Builder() {
        // Runs the same hook as the parent-linked constructor, so both ways of creating a builder
        // start out identically.
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          BuilderParent parent) {
        // The parent receives onChanged notifications from every setter and clear method.
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * The branch has no statements because this type has no message-typed fields that would need
       * nested builders.
       */
      private void maybeForceBuilderInitialization() {
        if (UserExtSettings.alwaysUseFieldBuilders) {
        }
      }
      /**
       * Used by newBuilder and clone, so every builder created without a parent comes from here.
       */
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets each field to "" and clears its bit, leaving the builder equal to a fresh one.
       */
      public Builder clear() {
        // The superclass clears the builder's unknown fields before the known ones are reset.
        super.clear();
        photoNick_ = "";
        // Masking with the complement clears only bit 0x1; for example 0x201 & ~0x1 = 0x200.
        bitField0_ = (bitField0_ & ~0x00000001);
        photoTicon_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        photoTurl_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        photoPicPosition_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        verionSel_ = "";
        bitField0_ = (bitField0_ & ~0x00000010);
        recomToNear_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        recomToEmail_ = "";
        bitField0_ = (bitField0_ & ~0x00000040);
        recomToIndirect_ = "";
        bitField0_ = (bitField0_ & ~0x00000080);
        recomToInCommon_ = "";
        bitField0_ = (bitField0_ & ~0x00000100);
        timeZone_ = "";
        bitField0_ = (bitField0_ & ~0x00000200);
        qqChecked_ = "";
        bitField0_ = (bitField0_ & ~0x00000400);
        whoCanAtMe_ = "";
        bitField0_ = (bitField0_ & ~0x00000800);
        noticeAttitude_ = "";
        bitField0_ = (bitField0_ & ~0x00001000);
        noticeCommonComment_ = "";
        bitField0_ = (bitField0_ & ~0x00002000);
        return this;
      }
      
      /**
       * Copies by building a partial message and merging it into a new builder; only fields whose
       * bits are set carry over, which suffices because unset fields read as "".
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Descriptors.Descriptor
          getDescriptorForType() {
        return UserExtSettingsWrap.internal_static_weibo_UserExtSettings_descriptor;
      }
      
      public UserExtSettings getDefaultInstanceForType() {
        return UserExtSettings.getDefaultInstance();
      }
      
      /**
       * Unlike buildPartial, this fails with an exception when the result is not initialized,
       * which cannot happen for this type.
       */
      public UserExtSettings build() {
        UserExtSettings result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Copies every field value into a new message but transfers only the set bits, so presence
       * in the result matches the builder exactly.
       */
      public UserExtSettings buildPartial() {
        // The new message takes the builder's unknown fields through its builder constructor.
        UserExtSettings result = new UserExtSettings(this);
        // A local snapshot of the bits, so the result's word is assembled independently of later
        // builder changes.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // The value is copied whether or not the bit is set; an unset field still holds "" from
        // the field initializer, clear or clearPhotoNick.
        result.photoNick_ = photoNick_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.photoTicon_ = photoTicon_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.photoTurl_ = photoTurl_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.photoPicPosition_ = photoPicPosition_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.verionSel_ = verionSel_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.recomToNear_ = recomToNear_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.recomToEmail_ = recomToEmail_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.recomToIndirect_ = recomToIndirect_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.recomToInCommon_ = recomToInCommon_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.timeZone_ = timeZone_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.qqChecked_ = qqChecked_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.whoCanAtMe_ = whoCanAtMe_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.noticeAttitude_ = noticeAttitude_;
        if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
          to_bitField0_ |= 0x00002000;
        }
        result.noticeCommonComment_ = noticeCommonComment_;
        // Assigned after every field has been checked, so the result's bits mirror the builder's
        // at this moment.
        result.bitField0_ = to_bitField0_;
        // Tells the superclass that a message was built from the current state.
        onBuilt();
        return result;
      }
      
      /**
       * Any other message type is merged by the superclass field by field through reflection.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof UserExtSettings) {
          return mergeFrom((UserExtSettings)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Overlays the fields present in other onto this builder; a field absent from other leaves
       * this builder's value and bit alone.
       */
      public Builder mergeFrom(UserExtSettings other) {
        // Comparing by identity skips the work for the empty default instance, which has nothing
        // to merge.
        if (other == UserExtSettings.getDefaultInstance()) return this;
        // Only a set bit in other triggers a copy, so an explicitly set "" does override a value
        // already here.
        if (other.hasPhotoNick()) {
          bitField0_ |= 0x00000001;
          // Copies the reference, String or ByteString; both are immutable, so the message and the
          // builder can share it.
          photoNick_ = other.photoNick_;
          // Notifies a parent builder, if there is one, after each copied field.
          onChanged();
        }
        if (other.hasPhotoTicon()) {
          bitField0_ |= 0x00000002;
          photoTicon_ = other.photoTicon_;
          onChanged();
        }
        if (other.hasPhotoTurl()) {
          bitField0_ |= 0x00000004;
          photoTurl_ = other.photoTurl_;
          onChanged();
        }
        if (other.hasPhotoPicPosition()) {
          bitField0_ |= 0x00000008;
          photoPicPosition_ = other.photoPicPosition_;
          onChanged();
        }
        if (other.hasVerionSel()) {
          bitField0_ |= 0x00000010;
          verionSel_ = other.verionSel_;
          onChanged();
        }
        if (other.hasRecomToNear()) {
          bitField0_ |= 0x00000020;
          recomToNear_ = other.recomToNear_;
          onChanged();
        }
        if (other.hasRecomToEmail()) {
          bitField0_ |= 0x00000040;
          recomToEmail_ = other.recomToEmail_;
          onChanged();
        }
        if (other.hasRecomToIndirect()) {
          bitField0_ |= 0x00000080;
          recomToIndirect_ = other.recomToIndirect_;
          onChanged();
        }
        if (other.hasRecomToInCommon()) {
          bitField0_ |= 0x00000100;
          recomToInCommon_ = other.recomToInCommon_;
          onChanged();
        }
        if (other.hasTimeZone()) {
          bitField0_ |= 0x00000200;
          timeZone_ = other.timeZone_;
          onChanged();
        }
        if (other.hasQqChecked()) {
          bitField0_ |= 0x00000400;
          qqChecked_ = other.qqChecked_;
          onChanged();
        }
        if (other.hasWhoCanAtMe()) {
          bitField0_ |= 0x00000800;
          whoCanAtMe_ = other.whoCanAtMe_;
          onChanged();
        }
        if (other.hasNoticeAttitude()) {
          bitField0_ |= 0x00001000;
          noticeAttitude_ = other.noticeAttitude_;
          onChanged();
        }
        if (other.hasNoticeCommonComment()) {
          bitField0_ |= 0x00002000;
          noticeCommonComment_ = other.noticeCommonComment_;
          onChanged();
        }
        // Unknown fields from other are merged as well, so tags neither side recognises are not
        // lost.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Returns true at once, since there are no required fields to check.
       */
      public final boolean isInitialized() {
        return true;
      }
      
      /**
       * Parses the stream into a temporary message and merges it into this builder. The merge
       * happens in the finally block, so a failed parse still applies every field read before the
       * error.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        UserExtSettings parsedMessage = null;
        try {
          // parsePartialFrom skips the initialization check; the check would always pass here
          // anyway.
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // Recovers the partly filled message attached by the parsing constructor.
          parsedMessage = (UserExtSettings) e.getUnfinishedMessage();
          // Rethrows after capturing the partial message, so the caller still sees the failure
          // while the builder keeps the fields decoded so far.
          throw e;
        } finally {
          // Null only if the exception carried no partial message; then nothing is merged.
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * The builder's own presence bits, using the same bit positions as the message's bitField0_.
       */
      private int bitField0_;
      
      // optional string photoNick = 1601;
      private Object photoNick_ = "";
      public boolean hasPhotoNick() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Unlike the message getter, this one caches the decoded String even when the bytes are not
       * valid UTF-8, so invalid bytes set through setPhotoNickBytes are replaced by the decoded
       * text.
       */
      public String getPhotoNick() {
        Object ref = photoNick_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          photoNick_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Caches the encoded form so that buildPartial and serialisation can reuse it.
       */
      public ByteString
          getPhotoNickBytes() {
        Object ref = photoNick_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          photoNick_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Rejects null with a NullPointerException before any state changes, so a failed call leaves
       * the bit and the value as they were.
       */
      public Builder setPhotoNick(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Sets the bit even for "", so an empty string set here is written out, not treated as absent.
  bitField0_ |= 0x00000001;
        photoNick_ = value;
        // Lets a parent builder know that this builder changed.
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x1 and restores the default value, so buildPartial will neither mark nor write
       * the field.
       */
      public Builder clearPhotoNick() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // The default instance holds "" for every field, so this resets the value to the empty
        // string.
        photoNick_ = getDefaultInstance().getPhotoNick();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes as given without checking that they are UTF-8; decoding happens only when
       * a getter asks for a String.
       */
      public Builder setPhotoNickBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        photoNick_ = value;
        onChanged();
        return this;
      }
      
      // optional string photoTicon = 1602;
      private Object photoTicon_ = "";
      public boolean hasPhotoTicon() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public String getPhotoTicon() {
        Object ref = photoTicon_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          photoTicon_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getPhotoTiconBytes() {
        Object ref = photoTicon_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          photoTicon_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets bit 0x2 for field 1602; the null check and the parent notification work as in
       * setPhotoNick.
       */
      public Builder setPhotoTicon(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        photoTicon_ = value;
        onChanged();
        return this;
      }
      public Builder clearPhotoTicon() {
        bitField0_ = (bitField0_ & ~0x00000002);
        photoTicon_ = getDefaultInstance().getPhotoTicon();
        onChanged();
        return this;
      }
      public Builder setPhotoTiconBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        photoTicon_ = value;
        onChanged();
        return this;
      }
      
      // optional string photoTurl = 1603;
      private Object photoTurl_ = "";
      public boolean hasPhotoTurl() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public String getPhotoTurl() {
        Object ref = photoTurl_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          photoTurl_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getPhotoTurlBytes() {
        Object ref = photoTurl_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          photoTurl_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets bit 0x4 for field 1603.
       */
      public Builder setPhotoTurl(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        photoTurl_ = value;
        onChanged();
        return this;
      }
      public Builder clearPhotoTurl() {
        bitField0_ = (bitField0_ & ~0x00000004);
        photoTurl_ = getDefaultInstance().getPhotoTurl();
        onChanged();
        return this;
      }
      public Builder setPhotoTurlBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        photoTurl_ = value;
        onChanged();
        return this;
      }
      
      // optional string photoPicPosition = 1604;
      private Object photoPicPosition_ = "";
      public boolean hasPhotoPicPosition() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public String getPhotoPicPosition() {
        Object ref = photoPicPosition_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          photoPicPosition_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getPhotoPicPositionBytes() {
        Object ref = photoPicPosition_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          photoPicPosition_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets bit 0x8 for field 1604.
       */
      public Builder setPhotoPicPosition(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        photoPicPosition_ = value;
        onChanged();
        return this;
      }
      public Builder clearPhotoPicPosition() {
        bitField0_ = (bitField0_ & ~0x00000008);
        photoPicPosition_ = getDefaultInstance().getPhotoPicPosition();
        onChanged();
        return this;
      }
      public Builder setPhotoPicPositionBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        photoPicPosition_ = value;
        onChanged();
        return this;
      }
      
      // optional string verionSel = 1605;
      private Object verionSel_ = "";
      public boolean hasVerionSel() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public String getVerionSel() {
        Object ref = verionSel_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          verionSel_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getVerionSelBytes() {
        Object ref = verionSel_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          verionSel_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets bit 0x10 for field 1605.
       */
      public Builder setVerionSel(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        verionSel_ = value;
        onChanged();
        return this;
      }
      public Builder clearVerionSel() {
        bitField0_ = (bitField0_ & ~0x00000010);
        verionSel_ = getDefaultInstance().getVerionSel();
        onChanged();
        return this;
      }
      public Builder setVerionSelBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        verionSel_ = value;
        onChanged();
        return this;
      }
      
      // optional string recomToNear = 1606;
      private Object recomToNear_ = "";
      public boolean hasRecomToNear() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public String getRecomToNear() {
        Object ref = recomToNear_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          recomToNear_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getRecomToNearBytes() {
        Object ref = recomToNear_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          recomToNear_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets bit 0x20 for field 1606.
       */
      public Builder setRecomToNear(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        recomToNear_ = value;
        onChanged();
        return this;
      }
      public Builder clearRecomToNear() {
        bitField0_ = (bitField0_ & ~0x00000020);
        recomToNear_ = getDefaultInstance().getRecomToNear();
        onChanged();
        return this;
      }
      public Builder setRecomToNearBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        recomToNear_ = value;
        onChanged();
        return this;
      }
      
      // optional string recomToEmail = 1607;
      private Object recomToEmail_ = "";
      public boolean hasRecomToEmail() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public String getRecomToEmail() {
        Object ref = recomToEmail_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          recomToEmail_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getRecomToEmailBytes() {
        Object ref = recomToEmail_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          recomToEmail_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets bit 0x40 for field 1607.
       */
      public Builder setRecomToEmail(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        recomToEmail_ = value;
        onChanged();
        return this;
      }
      public Builder clearRecomToEmail() {
        bitField0_ = (bitField0_ & ~0x00000040);
        recomToEmail_ = getDefaultInstance().getRecomToEmail();
        onChanged();
        return this;
      }
      public Builder setRecomToEmailBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        recomToEmail_ = value;
        onChanged();
        return this;
      }
      
      // optional string recomToIndirect = 1608;
      private Object recomToIndirect_ = "";
      public boolean hasRecomToIndirect() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public String getRecomToIndirect() {
        Object ref = recomToIndirect_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          recomToIndirect_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getRecomToIndirectBytes() {
        Object ref = recomToIndirect_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          recomToIndirect_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets bit 0x80 for field 1608.
       */
      public Builder setRecomToIndirect(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        recomToIndirect_ = value;
        onChanged();
        return this;
      }
      public Builder clearRecomToIndirect() {
        bitField0_ = (bitField0_ & ~0x00000080);
        recomToIndirect_ = getDefaultInstance().getRecomToIndirect();
        onChanged();
        return this;
      }
      public Builder setRecomToIndirectBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        recomToIndirect_ = value;
        onChanged();
        return this;
      }
      
      // optional string recomToInCommon = 1609;
      private Object recomToInCommon_ = "";
      public boolean hasRecomToInCommon() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public String getRecomToInCommon() {
        Object ref = recomToInCommon_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          recomToInCommon_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getRecomToInCommonBytes() {
        Object ref = recomToInCommon_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          recomToInCommon_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets bit 0x100 for field 1609.
       */
      public Builder setRecomToInCommon(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
        recomToInCommon_ = value;
        onChanged();
        return this;
      }
      public Builder clearRecomToInCommon() {
        bitField0_ = (bitField0_ & ~0x00000100);
        recomToInCommon_ = getDefaultInstance().getRecomToInCommon();
        onChanged();
        return this;
      }
      public Builder setRecomToInCommonBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
        recomToInCommon_ = value;
        onChanged();
        return this;
      }
      
      // optional string timeZone = 1610;
      private Object timeZone_ = "";
      public boolean hasTimeZone() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      public String getTimeZone() {
        Object ref = timeZone_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          timeZone_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getTimeZoneBytes() {
        Object ref = timeZone_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          timeZone_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets bit 0x200 for field 1610; a value such as "UTC" then adds 6 bytes to the serialised
       * size.
       */
      public Builder setTimeZone(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
        timeZone_ = value;
        onChanged();
        return this;
      }
      public Builder clearTimeZone() {
        bitField0_ = (bitField0_ & ~0x00000200);
        timeZone_ = getDefaultInstance().getTimeZone();
        onChanged();
        return this;
      }
      public Builder setTimeZoneBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
        timeZone_ = value;
        onChanged();
        return this;
      }
      
      // optional string qqChecked = 1611;
      private Object qqChecked_ = "";
      public boolean hasQqChecked() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      public String getQqChecked() {
        Object ref = qqChecked_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          qqChecked_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getQqCheckedBytes() {
        Object ref = qqChecked_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          qqChecked_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets bit 0x400 for field 1611.
       */
      public Builder setQqChecked(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
        qqChecked_ = value;
        onChanged();
        return this;
      }
      public Builder clearQqChecked() {
        bitField0_ = (bitField0_ & ~0x00000400);
        qqChecked_ = getDefaultInstance().getQqChecked();
        onChanged();
        return this;
      }
      public Builder setQqCheckedBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
        qqChecked_ = value;
        onChanged();
        return this;
      }
      
      // optional string whoCanAtMe = 1612;
      private Object whoCanAtMe_ = "";
      public boolean hasWhoCanAtMe() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      public String getWhoCanAtMe() {
        Object ref = whoCanAtMe_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          whoCanAtMe_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getWhoCanAtMeBytes() {
        Object ref = whoCanAtMe_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          whoCanAtMe_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets bit 0x800 for field 1612.
       */
      public Builder setWhoCanAtMe(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000800;
        whoCanAtMe_ = value;
        onChanged();
        return this;
      }
      public Builder clearWhoCanAtMe() {
        bitField0_ = (bitField0_ & ~0x00000800);
        whoCanAtMe_ = getDefaultInstance().getWhoCanAtMe();
        onChanged();
        return this;
      }
      public Builder setWhoCanAtMeBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000800;
        whoCanAtMe_ = value;
        onChanged();
        return this;
      }
      
      // optional string noticeAttitude = 1613;
      private Object noticeAttitude_ = "";
      public boolean hasNoticeAttitude() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      public String getNoticeAttitude() {
        Object ref = noticeAttitude_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          noticeAttitude_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getNoticeAttitudeBytes() {
        Object ref = noticeAttitude_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          noticeAttitude_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets bit 0x1000 for field 1613.
       */
      public Builder setNoticeAttitude(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00001000;
        noticeAttitude_ = value;
        onChanged();
        return this;
      }
      public Builder clearNoticeAttitude() {
        bitField0_ = (bitField0_ & ~0x00001000);
        noticeAttitude_ = getDefaultInstance().getNoticeAttitude();
        onChanged();
        return this;
      }
      public Builder setNoticeAttitudeBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00001000;
        noticeAttitude_ = value;
        onChanged();
        return this;
      }
      
      // optional string noticeCommonComment = 1614;
      private Object noticeCommonComment_ = "";
      public boolean hasNoticeCommonComment() {
        return ((bitField0_ & 0x00002000) == 0x00002000);
      }
      public String getNoticeCommonComment() {
        Object ref = noticeCommonComment_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          noticeCommonComment_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getNoticeCommonCommentBytes() {
        Object ref = noticeCommonComment_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          noticeCommonComment_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Sets bit 0x2000 for field 1614, the last field of this type.
       */
      public Builder setNoticeCommonComment(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00002000;
        noticeCommonComment_ = value;
        onChanged();
        return this;
      }
      public Builder clearNoticeCommonComment() {
        bitField0_ = (bitField0_ & ~0x00002000);
        noticeCommonComment_ = getDefaultInstance().getNoticeCommonComment();
        onChanged();
        return this;
      }
      /**
       * Like setPhotoNickBytes, this stores the bytes unchecked and sets bit 0x2000 even when they
       * are empty.
       */
      public Builder setNoticeCommonCommentBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00002000;
        noticeCommonComment_ = value;
        onChanged();
        return this;
      }
    }
    
    static {
      // Created before any builder can call getDefaultInstance, because this block runs when the
      // message class is initialised.
      defaultInstance = new UserExtSettings(true);
      // Puts "" into every slot, so the default instance's getters never return null.
      defaultInstance.initFields();
    }
  }
  
  /**
   * Assigned only by the descriptor assigner in the static block below; these stay null until it
   * runs.
   */
  private static Descriptors.Descriptor
    internal_static_weibo_UserExtSettings_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable
      internal_static_weibo_UserExtSettings_fieldAccessorTable;
  
  /**
   * The file descriptor built by the static block below.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // The schema in serialised form, split into concatenated literals. Its field names, numbers
    // and order must stay in step with the tag cases, bit masks and accessor names above, or
    // reflective access will not line up with the hand-written accessors.
    String[] descriptorData = {
      "\n\025UserExtSettings.proto\022\005weibo\"\321\002\n\017UserEx" +
      "tSettings\022\022\n\tphotoNick\030\301\014 \001(\t\022\023\n\nphotoTi" +
      "con\030\302\014 \001(\t\022\022\n\tphotoTurl\030\303\014 \001(\t\022\031\n\020photoPi" +
      "cPosition\030\304\014 \001(\t\022\022\n\tverionSel\030\305\014 \001(\t\022\024\n\013" +
      "recomToNear\030\306\014 \001(\t\022\025\n\014recomToEmail\030\307\014 \001(" +
      "\t\022\030\n\017recomToIndirect\030\310\014 \001(\t\022\030\n\017recomToIn" +
      "Common\030\311\014 \001(\t\022\021\n\010timeZone\030\312\014 \001(\t\022\022\n\tqqCh" +
      "ecked\030\313\014 \001(\t\022\023\n\nwhoCanAtMe\030\314\014 \001(\t\022\027\n\016not" +
      "iceAttitude\030\315\014 \001(\t\022\034\n\023noticeCommonCommen" +
      "t\030\316\014 \001(\tB0\n\031cn.sina.api.data.protobufB\023Us" +
      "erExtSettingsWrap"
    };
    // Callback through which the library hands over the built file descriptor so that the static
    // fields can be filled in.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          // Stored first, because the next statement reads it through getDescriptor.
          descriptor = root;
          // Index 0 is this message type, the first message type listed in the file descriptor.
          internal_static_weibo_UserExtSettings_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // Each name is paired with its has, get, set and clear methods by reflection, in the
          // descriptor's field order; renaming an accessor without updating this list breaks
          // reflective access.
          internal_static_weibo_UserExtSettings_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_UserExtSettings_descriptor,
              new String[] { "PhotoNick", "PhotoTicon", "PhotoTurl", "PhotoPicPosition", "VerionSel", "RecomToNear", "RecomToEmail", "RecomToIndirect", "RecomToInCommon", "TimeZone", "QqChecked", "WhoCanAtMe", "NoticeAttitude", "NoticeCommonComment", });
          // Returning null means no extension registry is needed, since the file declares no
          // extensions.
          return null;
        }
      };
    // The empty array says this schema imports no other files; the descriptor is built and handed
    // to the assigner when the class loads.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
