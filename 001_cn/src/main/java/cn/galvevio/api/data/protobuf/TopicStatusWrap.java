/*
 * Holds a protocol buffers message with four unsigned 64-bit ids, three strings and a nested
 * Status message, plus an extension that attaches it to FirehoseMessage under field number 2121.
 * Parsing runs from the static parseFrom methods through PARSER into the stream constructor, which
 * fills the fields and sets one presence bit per field in bitField0_. getSerializedSize and
 * writeTo read those same bits to decide what to emit. Builder keeps a mutable copy with its own
 * presence bits and copies them into an immutable TopicStatus in buildPartial. The static block at
 * the end builds the file descriptor and assigns the descriptor and accessor table that reflection
 * reads, so it has to run before getDescriptor or any reflective access.
 */
package cn.galvevio.api.data.protobuf;

public final class TopicStatusWrap {
  private TopicStatusWrap() {}
  /**
   * Adds extTopicstatus to the registry so that parsing a FirehoseMessage with this registry
   * decodes field 2121 as a TopicStatus instead of keeping it as unknown bytes.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registry.add(cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus.extTopicstatus);
  }
  /**
   * Read-only view shared by the immutable message and its Builder, so callers can accept either
   * one; each has method reports the presence bit, and each get method returns the value or the
   * field's default when the bit is clear.
   */
  public interface TopicStatusOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // optional uint64 uid = 2351;
    boolean hasUid();
    long getUid();
    
    // optional uint64 mid = 2352;
    boolean hasMid();
    long getMid();
    
    // optional uint64 ori_uid = 2353;
    boolean hasOriUid();
    long getOriUid();
    
    // optional uint64 ori_mid = 2354;
    boolean hasOriMid();
    long getOriMid();
    
    // optional string topics = 2356;
    boolean hasTopics();
    String getTopics();
    com.google.protobuf.ByteString getTopicsBytes();
    
    // optional string text_signature = 2357;
    boolean hasTextSignature();
    String getTextSignature();
    com.google.protobuf.ByteString getTextSignatureBytes();
    
    // optional string picture_signature = 2358;
    boolean hasPictureSignature();
    String getPictureSignature();
    com.google.protobuf.ByteString getPictureSignatureBytes();
    
    // optional .weibo.Status status = 2360;
    boolean hasStatus();
    cn.galvevio.api.data.protobuf.StatusWrap.Status getStatus();
    cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder getStatusOrBuilder();
  }
  public static final class TopicStatus extends
      com.google.protobuf.GeneratedMessage
      implements TopicStatusOrBuilder {
    // Use TopicStatus.newBuilder() to construct.
    private TopicStatus(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      // Keeps the unrecognized fields the builder collected, so writeTo emits them again on a
      // round trip.
      this.unknownFields = builder.getUnknownFields();
    }
    private TopicStatus(boolean noInit) {
      // Used by the static block to create the default instance; fields are filled afterwards by
      // initFields, since this constructor sets none of them.
      this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
    }
    
    /**
     * Shared empty message with every presence bit clear; Builder.mergeFrom compares against it by
     * identity to skip merging an empty message.
     */
    private static final TopicStatus defaultInstance;
    public static TopicStatus getDefaultInstance() {
      return defaultInstance;
    }
    
    public TopicStatus getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    private TopicStatus(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Defaults are set before reading, so fields absent from the input hold 0, "" or the default
      // Status instead of Java nulls.
      initFields();
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        // Reads tags until tag 0, which readTag returns at end of input, or until
        // parseUnknownField returns false, as it does for an end-group tag.
        while (!done) {
          // A tag is the field number shifted left three bits, ORed with the wire type: uid is
          // 2351*8+0 = 18808 (varint), topics is 2356*8+2 = 18850 (length-delimited), status is
          // 2360*8+2 = 18882.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // The position of default among the cases does not change matching; any tag not listed
            // goes to parseUnknownField, which stores it in unknownFields or resolves it through
            // extensionRegistry.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 18808: {
              // Each case sets the field's presence bit before storing the value, so a field sent
              // with its default value, such as uid 0, still reports hasUid true.
              bitField0_ |= 0x00000001;
              // readUInt64 returns the raw 64 bits in a signed long, so a value above
              // Long.MAX_VALUE comes back negative.
              uid_ = input.readUInt64();
              break;
            }
            case 18816: {
              bitField0_ |= 0x00000002;
              mid_ = input.readUInt64();
              break;
            }
            case 18824: {
              bitField0_ |= 0x00000004;
              oriUid_ = input.readUInt64();
              break;
            }
            case 18832: {
              bitField0_ |= 0x00000008;
              oriMid_ = input.readUInt64();
              break;
            }
            case 18850: {
              bitField0_ |= 0x00000010;
              // Stores the raw bytes; UTF-8 decoding is put off until getTopics is first called.
              topics_ = input.readBytes();
              break;
            }
            case 18858: {
              bitField0_ |= 0x00000020;
              textSignature_ = input.readBytes();
              break;
            }
            case 18866: {
              bitField0_ |= 0x00000040;
              pictureSignature_ = input.readBytes();
              break;
            }
            case 18882: {
              cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder subBuilder = null;
              // If status already appeared earlier in the same input, the new occurrence is merged
              // into the earlier one instead of replacing it, as the protobuf wire rules require
              // for repeated embedded messages.
              if (((bitField0_ & 0x00000080) == 0x00000080)) {
                subBuilder = status_.toBuilder();
              }
              status_ = input.readMessage(cn.galvevio.api.data.protobuf.StatusWrap.Status.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(status_);
                status_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000080;
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the partly filled message to the exception, so Builder.mergeFrom can still
        // merge the fields read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Other I/O failures are wrapped in InvalidProtocolBufferException so that callers deal
        // with a single exception type that also carries the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs even when parsing throws, so the unfinished message attached to the exception has
        // its unknown fields frozen and is usable.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return cn.galvevio.api.data.protobuf.TopicStatusWrap.internal_static_weibo_TopicStatus_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return cn.galvevio.api.data.protobuf.TopicStatusWrap.internal_static_weibo_TopicStatus_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus.class,
              cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus.Builder.class);
    }
    
    /**
     * Each parse creates a new TopicStatus through the stream constructor; the AbstractParser base
     * supplies the byte, ByteString and stream overloads, and its non-partial parse methods reject
     * a result whose isInitialized is false.
     */
    public static com.google.protobuf.Parser<TopicStatus> PARSER =
        new com.google.protobuf.AbstractParser<TopicStatus>() {
      public TopicStatus parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new TopicStatus(input, extensionRegistry);
      }
    };
    
    @java.lang.Override
    public com.google.protobuf.Parser<TopicStatus> getParserForType() {
      return PARSER;
    }
    
    /**
     * One presence bit per field in declaration order: 0x01 uid, 0x02 mid, 0x04 ori_uid, 0x08
     * ori_mid, 0x10 topics, 0x20 text_signature, 0x40 picture_signature, 0x80 status.
     */
    private int bitField0_;
    // optional uint64 uid = 2351;
    public static final int UID_FIELD_NUMBER = 2351;
    private long uid_;
    public boolean hasUid() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public long getUid() {
      // Returns 0 when the field is absent, because initFields set it; use hasUid to tell absent
      // apart from an explicit 0.
      return uid_;
    }
    
    // optional uint64 mid = 2352;
    public static final int MID_FIELD_NUMBER = 2352;
    private long mid_;
    public boolean hasMid() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getMid() {
      return mid_;
    }
    
    // optional uint64 ori_uid = 2353;
    public static final int ORI_UID_FIELD_NUMBER = 2353;
    private long oriUid_;
    public boolean hasOriUid() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public long getOriUid() {
      return oriUid_;
    }
    
    // optional uint64 ori_mid = 2354;
    public static final int ORI_MID_FIELD_NUMBER = 2354;
    private long oriMid_;
    public boolean hasOriMid() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public long getOriMid() {
      return oriMid_;
    }
    
    // optional string topics = 2356;
    public static final int TOPICS_FIELD_NUMBER = 2356;
    /**
     * Holds either a String or a ByteString; the two getters below convert between them on demand
     * and cache the converted form.
     */
    private java.lang.Object topics_;
    public boolean hasTopics() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public String getTopics() {
      java.lang.Object ref = topics_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        // Invalid UTF-8 is decoded with replacement characters, and in that case the String is not
        // cached, so getTopicsBytes keeps returning the original bytes.
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          topics_ = s;
        }
        return s;
      }
    }
    public com.google.protobuf.ByteString
        getTopicsBytes() {
      java.lang.Object ref = topics_;
      if (ref instanceof String) {
        // Encodes the String once and caches the bytes, so getSerializedSize and writeTo reuse
        // them instead of encoding again.
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        topics_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string text_signature = 2357;
    public static final int TEXT_SIGNATURE_FIELD_NUMBER = 2357;
    /**
     * Same String-or-ByteString caching scheme as topics_, under presence bit 0x20.
     */
    private java.lang.Object textSignature_;
    public boolean hasTextSignature() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public String getTextSignature() {
      java.lang.Object ref = textSignature_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          textSignature_ = s;
        }
        return s;
      }
    }
    public com.google.protobuf.ByteString
        getTextSignatureBytes() {
      java.lang.Object ref = textSignature_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        textSignature_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string picture_signature = 2358;
    public static final int PICTURE_SIGNATURE_FIELD_NUMBER = 2358;
    /**
     * Same String-or-ByteString caching scheme as topics_, under presence bit 0x40.
     */
    private java.lang.Object pictureSignature_;
    public boolean hasPictureSignature() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public String getPictureSignature() {
      java.lang.Object ref = pictureSignature_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          pictureSignature_ = s;
        }
        return s;
      }
    }
    public com.google.protobuf.ByteString
        getPictureSignatureBytes() {
      java.lang.Object ref = pictureSignature_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        pictureSignature_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional .weibo.Status status = 2360;
    public static final int STATUS_FIELD_NUMBER = 2360;
    private cn.galvevio.api.data.protobuf.StatusWrap.Status status_;
    public boolean hasStatus() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public cn.galvevio.api.data.protobuf.StatusWrap.Status getStatus() {
      // When absent this holds the default Status instance set by initFields rather than null, so
      // callers can read nested fields without a null check.
      return status_;
    }
    public cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder getStatusOrBuilder() {
      // The Status message itself implements StatusOrBuilder, so the same object is returned.
      return status_;
    }
    
    /**
     * Called by the stream constructor before reading and by the static block for the default
     * instance.
     */
    private void initFields() {
      uid_ = 0L;
      mid_ = 0L;
      oriUid_ = 0L;
      oriMid_ = 0L;
      topics_ = "";
      textSignature_ = "";
      pictureSignature_ = "";
      status_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
    }
    /**
     * Caches the check: -1 not yet computed, 0 false, 1 true; this is valid because the message's
     * fields do not change after construction.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // The fields of this message are all optional, so the only thing that can fail is a present
      // status whose own required fields are missing; an absent status passes.
      if (hasStatus()) {
        if (!getStatus().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches the sizes, including the nested status size that writeMessage needs
      // for its length prefix, before any bytes are written.
      getSerializedSize();
      // Fields go out in field-number order and only when their presence bit is set; an absent
      // field emits nothing at all.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(2351, uid_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt64(2352, mid_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt64(2353, oriUid_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt64(2354, oriMid_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(2356, getTopicsBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(2357, getTextSignatureBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeBytes(2358, getPictureSignatureBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeMessage(2360, status_);
      }
      // Unknown fields are written last, so data this class does not recognize survives parse and
      // re-serialize.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 means the size has not been computed yet; the message is immutable, so the first result
     * is reused.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Counts the tag bytes plus the varint value bytes; for uid = 300, tag 18808 lies between
        // 2^14 and 2^21 and needs 3 bytes, and 300 needs 2 bytes, giving 5.
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(2351, uid_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(2352, mid_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(2353, oriUid_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(2354, oriMid_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        // Uses getTopicsBytes, which caches the encoded bytes for writeTo to reuse.
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2356, getTopicsBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2357, getTextSignatureBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2358, getPictureSignatureBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        // computeMessageSize includes the tag, the length prefix and the nested status size.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2360, status_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    /**
     * Java serialization goes through the superclass's replacement object, which stores the
     * message as protobuf bytes rather than as Java fields.
     */
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * The parseFrom overloads all delegate to PARSER; the ones taking an ExtensionRegistryLite let
     * extension fields inside nested messages be decoded instead of kept as unknown fields.
     */
    public static cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read one after another from one stream; at a clean end of stream it returns null.
     */
    public static cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    /**
     * A new builder starts with every presence bit clear; newBuilder(prototype) copies only the
     * fields the prototype has set.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Creates a builder linked to a parent builder, so that edits made while this message sits
     * nested in another builder notify that parent.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of TopicStatus: scalars and strings live in plain fields, while status
     * lives either in status_ or, once getStatusFieldBuilder has run, in statusBuilder_ with
     * status_ set to null.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatusOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return cn.galvevio.api.data.protobuf.TopicStatusWrap.internal_static_weibo_TopicStatus_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return cn.galvevio.api.data.protobuf.TopicStatusWrap.internal_static_weibo_TopicStatus_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus.class,
                cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus.Builder.class);
      }
      
      // Construct using cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus.newBuilder()
      private Builder() {
        super();
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // When the library's alwaysUseFieldBuilders flag is set, the nested status builder is
        // created eagerly instead of on first use.
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getStatusFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets each value together with its presence bit; status is cleared through statusBuilder_
       * when one exists so that its parent link stays in place.
       */
      public Builder clear() {
        super.clear();
        uid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        mid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        oriUid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        oriMid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000008);
        topics_ = "";
        bitField0_ = (bitField0_ & ~0x00000010);
        textSignature_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        pictureSignature_ = "";
        bitField0_ = (bitField0_ & ~0x00000040);
        if (statusBuilder_ == null) {
          status_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
        } else {
          statusBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }
      
      public Builder clone() {
        // Snapshots the current state with buildPartial and merges it into a fresh builder, so the
        // clone holds built values and does not share statusBuilder_ with this builder.
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus.getDescriptor();
      }
      
      public cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus getDefaultInstanceForType() {
        return cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus.getDefaultInstance();
      }
      
      /**
       * Throws UninitializedMessageException when a present status is missing required fields;
       * buildPartial skips that check.
       */
      public cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus build() {
        cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Values are copied unconditionally but presence bits only when set: after only setMid(5),
       * from is 0x02 and to becomes 0x02, so uid_ is copied as 0 while hasUid stays false.
       */
      public cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus buildPartial() {
        cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus result = new cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.uid_ = uid_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.mid_ = mid_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.oriUid_ = oriUid_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.oriMid_ = oriMid_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.topics_ = topics_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.textSignature_ = textSignature_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.pictureSignature_ = pictureSignature_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        // With a nested builder active, the status value comes from building it, since status_ is
        // null in that mode.
        if (statusBuilder_ == null) {
          result.status_ = status_;
        } else {
          result.status_ = statusBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        // Marks the builder as clean, so the next change notifies its parent again.
        onBuilt();
        return result;
      }
      
      /**
       * Uses the typed merge when other is a TopicStatus; for any other message type the
       * superclass merges field by field through reflection.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus) {
          return mergeFrom((cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      public Builder mergeFrom(cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus other) {
        // The default instance has nothing set, so merging it would change nothing.
        if (other == cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus.getDefaultInstance()) return this;
        if (other.hasUid()) {
          setUid(other.getUid());
        }
        if (other.hasMid()) {
          setMid(other.getMid());
        }
        if (other.hasOriUid()) {
          setOriUid(other.getOriUid());
        }
        if (other.hasOriMid()) {
          setOriMid(other.getOriMid());
        }
        if (other.hasTopics()) {
          // Strings are copied in whichever form other holds, String or ByteString, without
          // converting.
          bitField0_ |= 0x00000010;
          topics_ = other.topics_;
          onChanged();
        }
        if (other.hasTextSignature()) {
          bitField0_ |= 0x00000020;
          textSignature_ = other.textSignature_;
          onChanged();
        }
        if (other.hasPictureSignature()) {
          bitField0_ |= 0x00000040;
          pictureSignature_ = other.pictureSignature_;
          onChanged();
        }
        if (other.hasStatus()) {
          // A present status is merged field by field into the current one rather than replacing
          // it.
          mergeStatus(other.getStatus());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Unlike the message's version this is not cached, since the builder's fields can still
       * change.
       */
      public final boolean isInitialized() {
        if (hasStatus()) {
          if (!getStatus().isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * Parses a whole message and then merges it; on a parse error the fields read before the
       * failure are merged in the finally block and the exception is rethrown, so the builder
       * keeps that partial data.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      
      private int bitField0_;
      
      // optional uint64 uid = 2351;
      private long uid_ ;
      public boolean hasUid() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getUid() {
        return uid_;
      }
      public Builder setUid(long value) {
        // Sets the presence bit with the value; onChanged lets a parent builder know this nested
        // builder was modified.
        bitField0_ |= 0x00000001;
        uid_ = value;
        onChanged();
        return this;
      }
      public Builder clearUid() {
        // Clears the presence bit and restores the default 0, so buildPartial and mergeFrom treat
        // the field as absent.
        bitField0_ = (bitField0_ & ~0x00000001);
        uid_ = 0L;
        onChanged();
        return this;
      }
      
      // optional uint64 mid = 2352;
      private long mid_ ;
      public boolean hasMid() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public long getMid() {
        return mid_;
      }
      public Builder setMid(long value) {
        // Same pattern as setUid, under presence bit 0x02.
        bitField0_ |= 0x00000002;
        mid_ = value;
        onChanged();
        return this;
      }
      public Builder clearMid() {
        bitField0_ = (bitField0_ & ~0x00000002);
        mid_ = 0L;
        onChanged();
        return this;
      }
      
      // optional uint64 ori_uid = 2353;
      private long oriUid_ ;
      public boolean hasOriUid() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public long getOriUid() {
        return oriUid_;
      }
      public Builder setOriUid(long value) {
        // Same pattern as setUid, under presence bit 0x04.
        bitField0_ |= 0x00000004;
        oriUid_ = value;
        onChanged();
        return this;
      }
      public Builder clearOriUid() {
        bitField0_ = (bitField0_ & ~0x00000004);
        oriUid_ = 0L;
        onChanged();
        return this;
      }
      
      // optional uint64 ori_mid = 2354;
      private long oriMid_ ;
      public boolean hasOriMid() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public long getOriMid() {
        return oriMid_;
      }
      public Builder setOriMid(long value) {
        // Same pattern as setUid, under presence bit 0x08.
        bitField0_ |= 0x00000008;
        oriMid_ = value;
        onChanged();
        return this;
      }
      public Builder clearOriMid() {
        bitField0_ = (bitField0_ & ~0x00000008);
        oriMid_ = 0L;
        onChanged();
        return this;
      }
      
      // optional string topics = 2356;
      private java.lang.Object topics_ = "";
      public boolean hasTopics() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * Converts stored bytes to a String and keeps the String form, so a later getTopicsBytes
       * encodes again from that String.
       */
      public String getTopics() {
        java.lang.Object ref = topics_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          topics_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getTopicsBytes() {
        java.lang.Object ref = topics_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8((String) ref);
          topics_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      public Builder setTopics(String value) {
        // Null is rejected here; the String is stored as is and encoded to UTF-8 only when bytes
        // are needed.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        topics_ = value;
        onChanged();
        return this;
      }
      public Builder clearTopics() {
        bitField0_ = (bitField0_ & ~0x00000010);
        // Restores the default value taken from the default instance, which is the empty string.
        topics_ = getDefaultInstance().getTopics();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes as given without checking UTF-8; they are decoded only when getTopics is
       * called.
       */
      public Builder setTopicsBytes(com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000010;
        topics_ = value;
        onChanged();
        return this;
      }
      
      // optional string text_signature = 2357;
      private java.lang.Object textSignature_ = "";
      public boolean hasTextSignature() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * Same conversion and caching as getTopics, for text_signature.
       */
      public String getTextSignature() {
        java.lang.Object ref = textSignature_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          textSignature_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getTextSignatureBytes() {
        java.lang.Object ref = textSignature_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8((String) ref);
          textSignature_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * Same rules as setTopics, under presence bit 0x20.
       */
      public Builder setTextSignature(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        textSignature_ = value;
        onChanged();
        return this;
      }
      public Builder clearTextSignature() {
        bitField0_ = (bitField0_ & ~0x00000020);
        textSignature_ = getDefaultInstance().getTextSignature();
        onChanged();
        return this;
      }
      public Builder setTextSignatureBytes(com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000020;
        textSignature_ = value;
        onChanged();
        return this;
      }
      
      // optional string picture_signature = 2358;
      private java.lang.Object pictureSignature_ = "";
      public boolean hasPictureSignature() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * Same conversion and caching as getTopics, for picture_signature.
       */
      public String getPictureSignature() {
        java.lang.Object ref = pictureSignature_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          pictureSignature_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getPictureSignatureBytes() {
        java.lang.Object ref = pictureSignature_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8((String) ref);
          pictureSignature_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * Same rules as setTopics, under presence bit 0x40.
       */
      public Builder setPictureSignature(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        pictureSignature_ = value;
        onChanged();
        return this;
      }
      public Builder clearPictureSignature() {
        bitField0_ = (bitField0_ & ~0x00000040);
        pictureSignature_ = getDefaultInstance().getPictureSignature();
        onChanged();
        return this;
      }
      public Builder setPictureSignatureBytes(com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000040;
        pictureSignature_ = value;
        onChanged();
        return this;
      }
      
      // optional .weibo.Status status = 2360;
      private cn.galvevio.api.data.protobuf.StatusWrap.Status status_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          cn.galvevio.api.data.protobuf.StatusWrap.Status, cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder, cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder> statusBuilder_;
      public boolean hasStatus() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public cn.galvevio.api.data.protobuf.StatusWrap.Status getStatus() {
        // Reads from whichever of status_ and statusBuilder_ is currently in use.
        if (statusBuilder_ == null) {
          return status_;
        } else {
          return statusBuilder_.getMessage();
        }
      }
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
        bitField0_ |= 0x00000080;
        return this;
      }
      /**
       * The given builder is built right away, so later edits to builderForValue do not reach this
       * builder.
       */
      public Builder setStatus(
          cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder builderForValue) {
        if (statusBuilder_ == null) {
          status_ = builderForValue.build();
          onChanged();
        } else {
          statusBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      /**
       * If status is already set to something other than the default instance, value is merged
       * into it field by field: an existing status with one field set merged with a value holding
       * another gives a status with both; otherwise value is taken as is.
       */
      public Builder mergeStatus(cn.galvevio.api.data.protobuf.StatusWrap.Status value) {
        if (statusBuilder_ == null) {
          if (((bitField0_ & 0x00000080) == 0x00000080) &&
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
        bitField0_ |= 0x00000080;
        return this;
      }
      /**
       * Resets status to the default and clears bit 0x80; with a nested builder active, the
       * builder is cleared in place so references to it stay valid.
       */
      public Builder clearStatus() {
        if (statusBuilder_ == null) {
          status_ = cn.galvevio.api.data.protobuf.StatusWrap.Status.getDefaultInstance();
          onChanged();
        } else {
          statusBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }
      /**
       * Marks status present right away, even if the caller never edits the returned builder, and
       * switches storage to the nested field builder.
       */
      public cn.galvevio.api.data.protobuf.StatusWrap.Status.Builder getStatusBuilder() {
        bitField0_ |= 0x00000080;
        onChanged();
        return getStatusFieldBuilder().getBuilder();
      }
      public cn.galvevio.api.data.protobuf.StatusWrap.StatusOrBuilder getStatusOrBuilder() {
        if (statusBuilder_ != null) {
          return statusBuilder_.getMessageOrBuilder();
        } else {
          return status_;
        }
      }
      /**
       * Created lazily around the current status_ and linked to this builder's parent, so edits
       * through the nested builder propagate change notices; status_ is set to null so only one
       * copy of the value remains.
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
          status_ = null;
        }
        return statusBuilder_;
      }
    }
    
    /**
     * Field number under which a TopicStatus is carried inside a FirehoseMessage.
     */
    public static final int EXT_TOPICSTATUS_FIELD_NUMBER = 2121;
    public static final
      com.google.protobuf.GeneratedMessage.GeneratedExtension<
        cn.galvevio.api.data.protobuf.FirehoseMessageWrap.FirehoseMessage,
        cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus> extTopicstatus;
    
    static {
      // The default instance has to exist before the extension below is created, since the
      // extension refers to it.
      defaultInstance = new TopicStatus(true);
      defaultInstance.initFields();
      // Index 0 selects the first extension declared in TopicStatus's descriptor; that descriptor
      // is looked up from the outer class once its static block has assigned it.
      extTopicstatus = com.google.protobuf.GeneratedMessage
          .newMessageScopedGeneratedExtension(
        cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus.getDefaultInstance(),
        0,
        cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus.class,
        cn.galvevio.api.data.protobuf.TopicStatusWrap.TopicStatus.getDefaultInstance());
    }
  }
  
  /**
   * Both are null until the outer class's static block runs the assigner; getDescriptor and
   * internalGetFieldAccessorTable read them.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_weibo_TopicStatus_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_weibo_TopicStatus_fieldAccessorTable;
  
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized file descriptor split into string pieces; it is passed to the library unread and
    // decoded there.
    java.lang.String[] descriptorData = {
      "\n\021topicstatus.proto\022\005weibo\032\025firehoseme" +
      "ssage.proto\032\014status.proto\"\371\001\n\013TopicStat" +
      "us\022\014\n\003uid\030\257\022 \001(\004\022\014\n\003mid\030\260\022 \001(\004\022\020\n\007ori_u" +
      "id\030\261\022 \001(\004\022\020\n\007ori_mid\030\262\022 \001(\004\022\017\n\006topics\030\264" +
      "\022 \001(\t\022\027\n\016text_signature\030\265\022 \001(\t\022\032\n\021pictu" +
      "re_signature\030\266\022 \001(\t\022\036\n\006status\030\270\022 \001(\0132\r." +
      "weibo.Status2D\n\017ext_topicstatus\022\026.weibo." +
      "FirehoseMessage\030\311\020 \001(\0132\022.weibo.TopicStat" +
      "usB,\n\031cn.sina.api.data.protobufB\017TopicSt" +
      "atusWrap"
    };
    // Called once the file descriptor is built, to store it and derive the message descriptor and
    // accessor table from it.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_weibo_TopicStatus_descriptor =
            getDescriptor().getMessageTypes().get(0);
          internal_static_weibo_TopicStatus_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_TopicStatus_descriptor,
              new String[] { "Uid", "Mid", "OriUid", "OriMid", "Topics", "TextSignature", "PictureSignature", "Status", });
          // Returning null means no extra extension registry is needed to re-read the descriptor's
          // options.
          return null;
        }
      };
    // The two imported descriptors are built first, and calling their getDescriptor methods forces
    // those classes to initialize before this file's descriptor links to them.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          cn.galvevio.api.data.protobuf.FirehoseMessageWrap.getDescriptor(),
          cn.galvevio.api.data.protobuf.StatusWrap.getDescriptor(),
        }, assigner);
  }
}
