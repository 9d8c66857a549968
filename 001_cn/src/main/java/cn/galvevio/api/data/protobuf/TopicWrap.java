/*
 * Defines an immutable protocol buffer message holding three optional unsigned 64-bit numbers and
 * a repeated list of strings, a mutable Builder that produces it, and an extension that attaches
 * it to FirehoseMessageWrap.FirehoseMessage under field 2102. Data enters either through the
 * wire-parsing constructor, reached via PARSER and the static parseFrom methods, or through
 * Builder setters followed by build(). It leaves through writeTo, which relies on the cached
 * result of getSerializedSize. Each message and builder tracks field presence in its own
 * bitField0_, and the static initializers must run before descriptors, accessor tables or extTopic
 * are used.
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
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.UnmodifiableLazyStringList;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.Collections;
import java.util.List;

public final class TopicWrap {
  private TopicWrap() {}
  /**
   * Adds extTopic to the registry, so that parsers of FirehoseMessage given this registry decode
   * field 2102 as a Topic instead of keeping it as unknown bytes.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registry.add(TopicWrap.Topic.extTopic);
  }
  /**
   * Read-only accessors shared by Topic and its Builder, so code can read either one without
   * knowing which it holds.
   */
  public interface TopicOrBuilder
      extends MessageOrBuilder {
    
    // optional uint64 uid = 2351;
    boolean hasUid();
    long getUid();
    
    // optional uint64 source_id = 2352;
    boolean hasSourceId();
    long getSourceId();
    
    // optional uint64 created_at = 2353;
    boolean hasCreatedAt();
    long getCreatedAt();
    
    // repeated string text = 2354;
    List<String> getTextList();
    int getTextCount();
    String getText(int index);
    ByteString
        getTextBytes(int index);
  }
  /**
   * Instances never change after construction, so the memoized size and initialization flags below
   * can be cached without invalidation.
   */
  public static final class Topic extends
      GeneratedMessage
      implements TopicOrBuilder {
    // Use Topic.newBuilder() to construct.
    private Topic(GeneratedMessage.Builder<?> builder) {
      super(builder);
      // Keeping the builder's unknown fields lets writeTo re-emit fields this schema does not
      // define.
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static initializer to create the default instance, which has no unknown
     * fields.
     */
    private Topic(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }
    
    private static final Topic defaultInstance;
    public static Topic getDefaultInstance() {
      return defaultInstance;
    }
    
    public Topic getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private final UnknownFieldSet unknownFields;
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    private Topic(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      // Bit 0x08 records whether text_ has been replaced by a fresh list during this parse, so the
      // first text value swaps out the shared empty list rather than adding to it.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at end of input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // Unrecognized fields are kept in unknownFields; a false return means an end-group
              // tag was read, which also stops parsing.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag is field number times 8 plus wire type: 2351*8+0 = 18808 for a varint. Likewise
            // 18816 and 18824 belong to fields 2352 and 2353.
            case 18808: {
              bitField0_ |= 0x00000001;
              uid_ = input.readUInt64();
              break;
            }
            case 18816: {
              bitField0_ |= 0x00000002;
              sourceId_ = input.readUInt64();
              break;
            }
            case 18824: {
              bitField0_ |= 0x00000004;
              createdAt_ = input.readUInt64();
              break;
            }
            // 2354*8+2 = 18834, a length-delimited value. Each occurrence appends, so repeated
            // entries accumulate in wire order.
            case 18834: {
              if ((mutable_bitField0_ & 0x00000008) != 0x00000008) {
                text_ = new LazyStringArrayList();
                mutable_bitField0_ |= 0x00000008;
              }
              // Raw bytes are stored as they are; the lazy list turns an entry into a String only
              // when it is read as one.
              text_.add(input.readBytes());
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaching the partly built message lets callers such as Builder.mergeFrom keep the
        // fields read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even a partial message gets a read-only text
        // list and built unknown fields.
        if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
          text_ = new UnmodifiableLazyStringList(text_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return TopicWrap.internal_static_weibo_Topic_descriptor;
    }
    
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return TopicWrap.internal_static_weibo_Topic_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Topic.class, Builder.class);
    }
    
    /**
     * Every static parseFrom and parseDelimitedFrom below delegates here. parsePartialFrom skips
     * the initialization check.
     */
    public static Parser<Topic> PARSER =
        new AbstractParser<Topic>() {
      public Topic parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new Topic(input, extensionRegistry);
      }
    };
    
    @Override
    public Parser<Topic> getParserForType() {
      return PARSER;
    }
    
    /**
     * Presence bits: 0x01 uid, 0x02 sourceId, 0x04 createdAt. A field explicitly set to 0 reports
     * has as true, while an absent one reads 0 with has false.
     */
    private int bitField0_;
    // optional uint64 uid = 2351;
    public static final int UID_FIELD_NUMBER = 2351;
    private long uid_;
    public boolean hasUid() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * uint64 is held in a signed long, so wire values above Long.MAX_VALUE come back negative.
     */
    public long getUid() {
      return uid_;
    }
    
    // optional uint64 source_id = 2352;
    public static final int SOURCE_ID_FIELD_NUMBER = 2352;
    private long sourceId_;
    public boolean hasSourceId() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getSourceId() {
      return sourceId_;
    }
    
    // optional uint64 created_at = 2353;
    public static final int CREATED_AT_FIELD_NUMBER = 2353;
    private long createdAt_;
    public boolean hasCreatedAt() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public long getCreatedAt() {
      return createdAt_;
    }
    
    // repeated string text = 2354;
    public static final int TEXT_FIELD_NUMBER = 2354;
    private LazyStringList text_;
    public List<String>
        getTextList() {
      // Returns the stored list itself with no copy; a parsed message stores it wrapped as
      // unmodifiable.
      return text_;
    }
    public int getTextCount() {
      return text_.size();
    }
    public String getText(int index) {
      return text_.get(index);
    }
    public ByteString
        getTextBytes(int index) {
      return text_.getByteString(index);
    }
    
    /**
     * Sets the defaults that absent fields read as. It is called before parsing and for the
     * default instance.
     */
    private void initFields() {
      uid_ = 0L;
      sourceId_ = 0L;
      createdAt_ = 0L;
      text_ = LazyStringArrayList.EMPTY;
    }
    /**
     * -1 means not yet computed. With no required fields, the check always ends up true.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches the size before writing; the returned value is not used here.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(2351, uid_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt64(2352, sourceId_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt64(2353, createdAt_);
      }
      // Every list entry is written with tag 2354 as length-delimited bytes; an empty list writes
      // nothing.
      for (int i = 0; i < text_.size(); i++) {
        output.writeBytes(2354, text_.getByteString(i));
      }
      // Unknown fields go last, so data kept from parsing survives a parse-and-write round trip.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 marks the size as not yet computed; caching is sound because the message never changes.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // The size includes the tag: 2351 shifted by 3 is 18808, which needs 3 varint bytes, plus
        // the value's varint.
        size += CodedOutputStream.computeUInt64Size(2351, uid_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream.computeUInt64Size(2352, sourceId_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream.computeUInt64Size(2353, createdAt_);
      }
      {
        int dataSize = 0;
        for (int i = 0; i < text_.size(); i++) {
          dataSize += CodedOutputStream
            .computeBytesSizeNoTag(text_.getByteString(i));
        }
        size += dataSize;
        // Every text tag is 18834, which lies between 16384 and 2097151 and so takes 3 varint
        // bytes. For entries "a" and "bc", the data is (1+1)+(1+2) = 5, plus 3*2 = 11 bytes.
        size += 3 * getTextList().size();
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      // Java serialization goes through the superclass's replacement object rather than this
      // class's fields.
      return super.writeReplace();
    }
    
    /**
     * The parseFrom overloads read one whole message from the given source. parseDelimitedFrom
     * first reads a varint length prefix, which allows several messages to sit on one stream.
     */
    public static Topic parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Topic parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Topic parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Topic parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Topic parseFrom(InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Topic parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static Topic parseDelimitedFrom(InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Topic parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static Topic parseFrom(
        CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Topic parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies through mergeFrom, so only fields present in the prototype become present in the
     * builder.
     */
    public static Builder newBuilder(Topic prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      // A builder with a parent notifies that parent through onChanged when edited.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Builder bitField0_ uses the same bits 0x01 to 0x04 for presence. Bit 0x08 means text_ is a
     * private mutable list that this builder may edit in place.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements TopicOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return TopicWrap.internal_static_weibo_Topic_descriptor;
      }
      
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return TopicWrap.internal_static_weibo_Topic_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Topic.class, Builder.class);
      }
      
      // Construct using TopicWrap.Topic.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // The branch is empty because Topic has no message-typed fields needing sub-builders.
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets every field to its default and clears all presence bits, including text ownership,
       * so the next text edit starts from the shared empty list.
       */
      public Builder clear() {
        super.clear();
        uid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        sourceId_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        createdAt_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        text_ = LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      
      public Builder clone() {
        // Goes through buildPartial, which freezes the text list; the clone shares it until its
        // first text edit copies it.
        return create().mergeFrom(buildPartial());
      }
      
      public Descriptors.Descriptor
          getDescriptorForType() {
        return TopicWrap.internal_static_weibo_Topic_descriptor;
      }
      
      public Topic getDefaultInstanceForType() {
        return Topic.getDefaultInstance();
      }
      
      public Topic build() {
        Topic result = buildPartial();
        // Topic has no required fields, so this exception is never reached.
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Only presence bits 0x01 to 0x04 carry over; bit 0x08 is a builder-only ownership flag.
       */
      public Topic buildPartial() {
        Topic result = new Topic(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // Scalar values are copied whether present or not; absent ones hold 0 from clear or the
        // field initializer.
        result.uid_ = uid_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.sourceId_ = sourceId_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.createdAt_ = createdAt_;
        // The list is wrapped read-only and the builder gives up ownership, so the message and
        // builder share it. The next builder text edit copies it first, which keeps the message
        // unchanged.
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          text_ = new UnmodifiableLazyStringList(
              text_);
          bitField0_ = (bitField0_ & ~0x00000008);
        }
        result.text_ = text_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(Message other) {
        if (other instanceof Topic) {
          return mergeFrom((Topic)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      public Builder mergeFrom(Topic other) {
        // Merging the default instance changes nothing, so it returns early.
        if (other == Topic.getDefaultInstance()) return this;
        // Present scalar fields in other overwrite this builder's values; absent ones leave them
        // alone.
        if (other.hasUid()) {
          setUid(other.getUid());
        }
        if (other.hasSourceId()) {
          setSourceId(other.getSourceId());
        }
        if (other.hasCreatedAt()) {
          setCreatedAt(other.getCreatedAt());
        }
        if (!other.text_.isEmpty()) {
          // If this list is empty, the builder shares other's list and drops ownership, so a later
          // edit copies rather than changing other. Otherwise it appends: ["a"] merged with
          // ["x","y"] gives ["a","x","y"].
          if (text_.isEmpty()) {
            text_ = other.text_;
            bitField0_ = (bitField0_ & ~0x00000008);
          } else {
            ensureTextIsMutable();
            text_.addAll(other.text_);
          }
          onChanged();
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public final boolean isInitialized() {
        return true;
      }
      
      /**
       * On a parse error, the finally block still merges the partial message before the exception
       * propagates, so the builder keeps the fields read before the failure.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        Topic parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (Topic) e.getUnfinishedMessage();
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
        // Setting the bit marks the field present even for 0, so writeTo emits it.
        bitField0_ |= 0x00000001;
        uid_ = value;
        onChanged();
        return this;
      }
      public Builder clearUid() {
        // Clearing the bit and zeroing the value makes hasUid false and getUid 0 again.
        bitField0_ = (bitField0_ & ~0x00000001);
        uid_ = 0L;
        onChanged();
        return this;
      }
      
      // optional uint64 source_id = 2352;
      private long sourceId_ ;
      public boolean hasSourceId() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public long getSourceId() {
        return sourceId_;
      }
      public Builder setSourceId(long value) {
        bitField0_ |= 0x00000002;
        sourceId_ = value;
        onChanged();
        return this;
      }
      public Builder clearSourceId() {
        bitField0_ = (bitField0_ & ~0x00000002);
        sourceId_ = 0L;
        onChanged();
        return this;
      }
      
      // optional uint64 created_at = 2353;
      private long createdAt_ ;
      public boolean hasCreatedAt() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public long getCreatedAt() {
        return createdAt_;
      }
      public Builder setCreatedAt(long value) {
        bitField0_ |= 0x00000004;
        createdAt_ = value;
        onChanged();
        return this;
      }
      public Builder clearCreatedAt() {
        bitField0_ = (bitField0_ & ~0x00000004);
        createdAt_ = 0L;
        onChanged();
        return this;
      }
      
      // repeated string text = 2354;
      private LazyStringList text_ = LazyStringArrayList.EMPTY;
      /**
       * Copy-on-write: when the list is shared or empty, copies it into a new list and takes
       * ownership before any in-place edit.
       */
      private void ensureTextIsMutable() {
        if (!((bitField0_ & 0x00000008) == 0x00000008)) {
          text_ = new LazyStringArrayList(text_);
          bitField0_ |= 0x00000008;
         }
      }
      public List<String>
          getTextList() {
        // Read-only view of the list held at call time; edits that replace text_ with a copy are
        // not seen through it.
        return Collections.unmodifiableList(text_);
      }
      public int getTextCount() {
        return text_.size();
      }
      public String getText(int index) {
        return text_.get(index);
      }
      public ByteString
          getTextBytes(int index) {
        return text_.getByteString(index);
      }
      public Builder setText(
          int index, String value) {
        // Nulls are rejected. The index must already exist, or the list's set throws
        // IndexOutOfBoundsException.
        if (value == null) {
    throw new NullPointerException();
  }
  ensureTextIsMutable();
        text_.set(index, value);
        onChanged();
        return this;
      }
      public Builder addText(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureTextIsMutable();
        text_.add(value);
        onChanged();
        return this;
      }
      public Builder addAllText(
          Iterable<String> values) {
        ensureTextIsMutable();
        // Appends each value through the base class helper, after taking ownership of the list.
        super.addAll(values, text_);
        onChanged();
        return this;
      }
      public Builder clearText() {
        // Goes back to the shared empty list and drops ownership, so the next add makes a fresh
        // copy.
        text_ = LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000008);
        onChanged();
        return this;
      }
      public Builder addTextBytes(ByteString value) {
        // Stores the bytes as given; they are decoded to a String only when read through getText.
        if (value == null) {
    throw new NullPointerException();
  }
  ensureTextIsMutable();
        text_.add(value);
        onChanged();
        return this;
      }
      
      // @@protoc_insertion_point(builder_scope:weibo.Topic)
    }
    
    /**
     * Field number on FirehoseMessage under which a Topic is carried.
     */
    public static final int EXT_TOPIC_FIELD_NUMBER = 2102;
    /**
     * <code>extend .weibo.FirehoseMessage { ... }</code>
     */
    public static final
      GeneratedMessage.GeneratedExtension<
        FirehoseMessageWrap.FirehoseMessage,
        TopicWrap.Topic> extTopic;
    
    static {
      defaultInstance = new Topic(true);
      defaultInstance.initFields();
      // Message-scoped extension with Topic's default instance as scope and index 0, binding Topic
      // as the value type.
      extTopic = GeneratedMessage
          .newMessageScopedGeneratedExtension(
        getDefaultInstance(),
        0,
        TopicWrap.Topic.class,
        getDefaultInstance());
    }
    
    // @@protoc_insertion_point(class_scope:weibo.Topic)
  }
  
  /**
   * Both are filled in by the assigner callback when the static initializer below runs.
   */
  private static Descriptors.Descriptor
    internal_static_weibo_Topic_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_weibo_Topic_fieldAccessorTable;
  
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema description parsed by internalBuildGeneratedFileFrom; field names, numbers
    // and types used above must agree with it.
    String[] descriptorData = {
      "\n\013topic.proto\022\005weibo\032\025firehosemessage.pro" +
      "to\"\207\001\n\005Topic\022\014\n\003uid\030\257\022 \001(\004\022\022\n\tsource_id\030" +
      "\260\022 \001(\004\022\023\n\ncreated_at\030\261\022 \001(\004\022\r\n\004text\030\262\022 " +
      "\003(\t28\n\text_topic\022\026.weibo.FirehoseMessage\030" +
      "\266\020 \001(\0132\014.weibo.TopicB&\n\031cn.sina.api.data" +
      ".protobufB\tTopicWrap"
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          // Stores the built file descriptor, then takes its first message type as the Topic
          // descriptor.
          descriptor = root;
          internal_static_weibo_Topic_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The names are matched to accessor methods such as hasUid and getUid for reflective
          // field access.
          internal_static_weibo_Topic_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_Topic_descriptor,
              new String[] { "Uid", "SourceId", "CreatedAt", "Text", });
          // Returning null means no extra extension registry is needed.
          return null;
        }
      };
    // FirehoseMessageWrap's descriptor is passed as a dependency because extTopic extends a
    // message defined there, so that class initializes first.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          FirehoseMessageWrap.getDescriptor(),
        }, assigner);
  }
  
  // @@protoc_insertion_point(outer_class_scope)
}
