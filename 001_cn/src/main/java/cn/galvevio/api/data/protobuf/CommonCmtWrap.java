/*
 * Defines a protocol buffer message with one optional nested Comment (field 251) and a repeated
 * list of unsigned 64-bit receive ids (field 252), together with its builder and the file
 * descriptor used for reflection. Bytes come in through the static parseFrom methods or the
 * builder's mergeFrom, and all of them end in the private stream constructor; writeTo sends a
 * message out. A built message is read-only through its API. The builder keeps its own copies, and
 * two bits in bitField0_ (Comment present, list privately mutable) decide when it must copy before
 * a write. The outer static block fills the descriptor and accessor table that getDescriptor and
 * reflection read.
 */
package cn.galvevio.api.data.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommonCmtWrap {
  private CommonCmtWrap() {}
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view that both the message and its builder implement, so field values can be read
   * from either without building first.
   */
  public interface CommonCmtPbOrBuilder
      extends MessageOrBuilder {

    // optional .weibo.Comment Comment = 251;
    /**
     * <code>optional .weibo.Comment Comment = 251;</code>
     */
    boolean hasComment();
    /**
     * <code>optional .weibo.Comment Comment = 251;</code>
     */
    CommentWrap.Comment getComment();
    /**
     * <code>optional .weibo.Comment Comment = 251;</code>
     */
    CommentWrap.CommentOrBuilder getCommentOrBuilder();

    // repeated uint64 receive_uid = 252;
    /**
     * <code>repeated uint64 receive_uid = 252;</code>
     */
    List<Long> getReceiveUidList();
    /**
     * <code>repeated uint64 receive_uid = 252;</code>
     */
    int getReceiveUidCount();
    /**
     * <code>repeated uint64 receive_uid = 252;</code>
     */
    long getReceiveUid(int index);
  }
  /**
   * Protobuf type {@code weibo.CommonCmtPb}
   */
  public static final class CommonCmtPb extends
      GeneratedMessage
      implements CommonCmtPbOrBuilder {
    // Use CommonCmtPb.newBuilder() to construct.
    private CommonCmtPb(GeneratedMessage.Builder<?> builder) {
      // Keeps the builder's unknown fields, so fields this type does not know survive a rebuild.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the default instance; the static block then sets its fields through
     * initFields.
     */
    private CommonCmtPb(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    private static final CommonCmtPb defaultInstance;
    public static CommonCmtPb getDefaultInstance() {
      return defaultInstance;
    }

    public CommonCmtPb getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    private CommonCmtPb(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Defaults must be set before parsing, so a field that never appears reads as the empty
      // Comment or the empty list rather than null.
      initFields();
      // Local bit 0x2 means receiveUid_ has been replaced by a fresh ArrayList during this parse,
      // so later values append to it and the finally block knows to freeze it.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag is field number * 8 + wire type; a tag of 0 marks the end of input.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tags this type does not know are kept in unknownFields; parseUnknownField returns
            // false on an end-group tag, which ends the loop.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // 2010 = 251 * 8 + 2: the Comment field as a length-delimited message.
            case 2010: {
              CommentWrap.Comment.Builder subBuilder = null;
              // If Comment already appeared earlier in the stream, the new occurrence is merged
              // into the earlier one instead of replacing it.
              if (((bitField0_ & 0x00000001) == 0x00000001)) {
                subBuilder = comment_.toBuilder();
              }
              comment_ = input.readMessage(CommentWrap.Comment.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(comment_);
                comment_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000001;
              break;
            }
            // 2016 = 252 * 8 + 0: one receive_uid sent unpacked as a single varint.
            case 2016: {
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                receiveUid_ = new ArrayList<Long>();
                mutable_bitField0_ |= 0x00000002;
              }
              // readUInt64 returns a signed long, so ids above Long.MAX_VALUE show up as negative
              // numbers.
              receiveUid_.add(input.readUInt64());
              break;
            }
            // 2018 = 252 * 8 + 2: a packed run of receive_uid varints. pushLimit stops reads at
            // the declared length, so a length of 3 holding 1, 2 and 3 adds three entries;
            // popLimit then restores the outer bound.
            case 2018: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              // The list is only allocated when the packed run has bytes, so an empty run leaves
              // the shared empty default in place.
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002) && input.getBytesUntilLimit() > 0) {
                receiveUid_ = new ArrayList<Long>();
                mutable_bitField0_ |= 0x00000002;
              }
              while (input.getBytesUntilLimit() > 0) {
                receiveUid_.add(input.readUInt64());
              }
              input.popLimit(limit);
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partly built message, so Builder.mergeFrom can keep what was read before
        // the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Other I/O errors are rewrapped, so callers see a single exception type that also carries
        // the partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even a partial message has an unmodifiable list
        // and its unknown fields set.
        if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
          receiveUid_ = Collections.unmodifiableList(receiveUid_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptor
        getDescriptor() {
      return internal_static_weibo_CommonCmtPb_descriptor;
    }

    /**
     * Binds the accessor table to these classes the first time reflection needs it.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return internal_static_weibo_CommonCmtPb_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              CommonCmtPb.class, CommonCmtPb.Builder.class);
    }

    /**
     * Single parser behind every parseFrom and parseDelimitedFrom overload; each call runs the
     * stream constructor on a new object.
     */
    public static Parser<CommonCmtPb> PARSER =
        new AbstractParser<CommonCmtPb>() {
      public CommonCmtPb parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new CommonCmtPb(input, extensionRegistry);
      }
    };

    @Override
    public Parser<CommonCmtPb> getParserForType() {
      return PARSER;
    }

    /**
     * Only bit 0x1 is used in the message, and it marks Comment as present; the list needs no
     * presence bit.
     */
    private int bitField0_;
    // optional .weibo.Comment Comment = 251;
    public static final int COMMENT_FIELD_NUMBER = 251;
    private CommentWrap.Comment comment_;
    /**
     * <code>optional .weibo.Comment Comment = 251;</code>
     */
    public boolean hasComment() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional .weibo.Comment Comment = 251;</code>
     */
    public CommentWrap.Comment getComment() {
      // Returns the empty default Comment when the field is absent, so use hasComment to tell an
      // absent Comment from an empty one.
      return comment_;
    }
    /**
     * <code>optional .weibo.Comment Comment = 251;</code>
     */
    public CommentWrap.CommentOrBuilder getCommentOrBuilder() {
      return comment_;
    }

    // repeated uint64 receive_uid = 252;
    public static final int RECEIVE_UID_FIELD_NUMBER = 252;
    private List<Long> receiveUid_;
    /**
     * <code>repeated uint64 receive_uid = 252;</code>
     */
    public List<Long>
        getReceiveUidList() {
      // After parsing or buildPartial this is either the shared empty list or an unmodifiable one,
      // so callers cannot change the message through it.
      return receiveUid_;
    }
    /**
     * <code>repeated uint64 receive_uid = 252;</code>
     */
    public int getReceiveUidCount() {
      return receiveUid_.size();
    }
    /**
     * <code>repeated uint64 receive_uid = 252;</code>
     */
    public long getReceiveUid(int index) {
      // Unboxes the stored Long; an index outside 0..count-1 throws from List.get.
      return receiveUid_.get(index);
    }

    /**
     * Sets the defaults: the empty Comment and the shared empty list.
     */
    private void initFields() {
      comment_ = CommentWrap.Comment.getDefaultInstance();
      receiveUid_ = Collections.emptyList();
    }
    /**
     * Cache values: -1 not yet computed, 0 false, 1 true. This is valid because the message does
     * not change.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // Only a present Comment can make this false, through its own isInitialized check;
      // receive_uid values need no check.
      if (hasComment()) {
        if (!getComment().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Computes and caches the sizes first, so the length prefix of the nested Comment is ready
      // before writing starts.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeMessage(251, comment_);
      }
      // Values are written unpacked, each with its own field-252 tag, which the parser reads back
      // through case 2016.
      for (int i = 0; i < receiveUid_.size(); i++) {
        output.writeUInt64(252, receiveUid_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Cached after the first call; the message is read-only, so the size cannot go stale.
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeMessageSize(251, comment_);
      }
      {
        int dataSize = 0;
        // Adds up varint lengths of 1 to 10 bytes each: for example, 5 takes 1 byte and 300 takes
        // 2.
        for (int i = 0; i < receiveUid_.size(); i++) {
          dataSize += CodedOutputStream
            .computeUInt64SizeNoTag(receiveUid_.get(i));
        }
        size += dataSize;
        // Each unpacked value also carries a two-byte tag, since 2016 is above 127. Three ids of
        // one byte each therefore cost 3 + 2 * 3 = 9 bytes.
        size += 2 * getReceiveUidList().size();
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    public static CommonCmtPb parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static CommonCmtPb parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CommonCmtPb parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static CommonCmtPb parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CommonCmtPb parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static CommonCmtPb parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first, so several messages can follow one another on the same
     * stream.
     */
    public static CommonCmtPb parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static CommonCmtPb parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static CommonCmtPb parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static CommonCmtPb parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(CommonCmtPb prototype) {
      // Copies a prototype by merging it into a fresh builder, so receive_uid stays shared until
      // the builder first changes it.
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder tied to a parent builder, used when this message is edited as a nested field of
     * another builder.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code weibo.CommonCmtPb}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements CommonCmtPbOrBuilder {
      public static final Descriptor
          getDescriptor() {
        return internal_static_weibo_CommonCmtPb_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return internal_static_weibo_CommonCmtPb_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                CommonCmtPb.class, CommonCmtPb.Builder.class);
      }

      // Construct using CommonCmtWrap.CommonCmtPb.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // With alwaysUseFieldBuilders the nested Comment builder is created up front; otherwise it
        // is only created when first needed.
        if (CommonCmtPb.alwaysUseFieldBuilders) {
          getCommentFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets both fields and both bits; an existing nested builder is cleared in place rather
       * than dropped.
       */
      public Builder clear() {
        super.clear();
        if (commentBuilder_ == null) {
          comment_ = CommentWrap.Comment.getDefaultInstance();
        } else {
          commentBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        receiveUid_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }

      public Builder clone() {
        // Copies through buildPartial, so cloning never fails on an uninitialized Comment.
        return create().mergeFrom(buildPartial());
      }

      public Descriptor
          getDescriptorForType() {
        return internal_static_weibo_CommonCmtPb_descriptor;
      }

      public CommonCmtPb getDefaultInstanceForType() {
        return CommonCmtPb.getDefaultInstance();
      }

      public CommonCmtPb build() {
        CommonCmtPb result = buildPartial();
        // Fails when a present Comment is not itself initialized; buildPartial skips this check.
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public CommonCmtPb buildPartial() {
        CommonCmtPb result = new CommonCmtPb(this);
        // Builder bit 0x2 ("list privately mutable") is not carried over; only the Comment
        // presence bit passes to the message.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // Without a field builder the stored Comment is used as is; otherwise the field builder
        // produces it.
        if (commentBuilder_ == null) {
          result.comment_ = comment_;
        } else {
          result.comment_ = commentBuilder_.build();
        }
        // Freezes the list and clears the mutable bit, so the message and the builder can share
        // it; the next builder edit copies it in ensureReceiveUidIsMutable.
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          receiveUid_ = Collections.unmodifiableList(receiveUid_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.receiveUid_ = receiveUid_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof CommonCmtPb) {
          return mergeFrom((CommonCmtPb)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(CommonCmtPb other) {
        // Merging the default instance changes nothing, so it returns at once.
        if (other == CommonCmtPb.getDefaultInstance()) return this;
        if (other.hasComment()) {
          mergeComment(other.getComment());
        }
        // An empty local list adopts the other message's unmodifiable list without copying, and
        // clearing bit 0x2 makes the next edit copy it. Otherwise the values are appended: [1, 2]
        // merged with [3] gives [1, 2, 3].
        if (!other.receiveUid_.isEmpty()) {
          if (receiveUid_.isEmpty()) {
            receiveUid_ = other.receiveUid_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensureReceiveUidIsMutable();
            receiveUid_.addAll(other.receiveUid_);
          }
          onChanged();
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      public final boolean isInitialized() {
        if (hasComment()) {
          if (!getComment().isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // Parses into a separate message. On failure the partly read message is still merged in
        // the finally block before the exception goes on, so fields read before the error stay in
        // this builder.
        CommonCmtPb parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (CommonCmtPb) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bit 0x1: Comment is set. Bit 0x2: receiveUid_ is this builder's own ArrayList and may be
       * changed in place.
       */
      private int bitField0_;

      // optional .weibo.Comment Comment = 251;
      private CommentWrap.Comment comment_ = CommentWrap.Comment.getDefaultInstance();
      /**
       * Once created, this holds the Comment value and comment_ is set to null, so every accessor
       * below checks it first.
       */
      private SingleFieldBuilder<
          CommentWrap.Comment, CommentWrap.Comment.Builder, CommentWrap.CommentOrBuilder> commentBuilder_;
      /**
       * <code>optional .weibo.Comment Comment = 251;</code>
       */
      public boolean hasComment() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>optional .weibo.Comment Comment = 251;</code>
       */
      public CommentWrap.Comment getComment() {
        if (commentBuilder_ == null) {
          return comment_;
        } else {
          return commentBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .weibo.Comment Comment = 251;</code>
       */
      public Builder setComment(CommentWrap.Comment value) {
        if (commentBuilder_ == null) {
          // Null values are rejected instead of being stored.
          if (value == null) {
            throw new NullPointerException();
          }
          comment_ = value;
          onChanged();
        } else {
          commentBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * <code>optional .weibo.Comment Comment = 251;</code>
       */
      public Builder setComment(
          CommentWrap.Comment.Builder builderForValue) {
        if (commentBuilder_ == null) {
          comment_ = builderForValue.build();
          onChanged();
        } else {
          commentBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * <code>optional .weibo.Comment Comment = 251;</code>
       */
      public Builder mergeComment(CommentWrap.Comment value) {
        if (commentBuilder_ == null) {
          // Merges field by field only when an earlier non-default Comment is set; otherwise the
          // value simply replaces it, which avoids copying the default.
          if (((bitField0_ & 0x00000001) == 0x00000001) &&
              comment_ != CommentWrap.Comment.getDefaultInstance()) {
            comment_ =
              CommentWrap.Comment.newBuilder(comment_).mergeFrom(value).buildPartial();
          } else {
            comment_ = value;
          }
          onChanged();
        } else {
          commentBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * <code>optional .weibo.Comment Comment = 251;</code>
       */
      public Builder clearComment() {
        if (commentBuilder_ == null) {
          comment_ = CommentWrap.Comment.getDefaultInstance();
          onChanged();
        } else {
          commentBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      /**
       * <code>optional .weibo.Comment Comment = 251;</code>
       */
      public CommentWrap.Comment.Builder getCommentBuilder() {
        // Asking for the nested builder marks Comment as present, even if nothing is then set on
        // it.
        bitField0_ |= 0x00000001;
        onChanged();
        return getCommentFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .weibo.Comment Comment = 251;</code>
       */
      public CommentWrap.CommentOrBuilder getCommentOrBuilder() {
        if (commentBuilder_ != null) {
          return commentBuilder_.getMessageOrBuilder();
        } else {
          return comment_;
        }
      }
      /**
       * <code>optional .weibo.Comment Comment = 251;</code>
       */
      private SingleFieldBuilder<
          CommentWrap.Comment, CommentWrap.Comment.Builder, CommentWrap.CommentOrBuilder> 
          getCommentFieldBuilder() {
        if (commentBuilder_ == null) {
          // Moves the current value into a new field builder and sets comment_ to null, so from
          // then on only the field builder holds Comment.
          commentBuilder_ = new SingleFieldBuilder<
              CommentWrap.Comment, CommentWrap.Comment.Builder, CommentWrap.CommentOrBuilder>(
                  comment_,
                  getParentForChildren(),
                  isClean());
          comment_ = null;
        }
        return commentBuilder_;
      }

      // repeated uint64 receive_uid = 252;
      private List<Long> receiveUid_ = Collections.emptyList();
      /**
       * Copy-on-write: the list may be the shared empty list or one shared with a built message,
       * so it is copied into a new ArrayList before the first change.
       */
      private void ensureReceiveUidIsMutable() {
        if (!((bitField0_ & 0x00000002) == 0x00000002)) {
          receiveUid_ = new ArrayList<Long>(receiveUid_);
          bitField0_ |= 0x00000002;
         }
      }
      /**
       * <code>repeated uint64 receive_uid = 252;</code>
       */
      public List<Long>
          getReceiveUidList() {
        // Wrapped as unmodifiable, so changes must go through the set and add methods, which keep
        // bit 0x2 correct.
        return Collections.unmodifiableList(receiveUid_);
      }
      /**
       * <code>repeated uint64 receive_uid = 252;</code>
       */
      public int getReceiveUidCount() {
        return receiveUid_.size();
      }
      /**
       * <code>repeated uint64 receive_uid = 252;</code>
       */
      public long getReceiveUid(int index) {
        return receiveUid_.get(index);
      }
      /**
       * <code>repeated uint64 receive_uid = 252;</code>
       */
      public Builder setReceiveUid(
          int index, long value) {
        ensureReceiveUidIsMutable();
        receiveUid_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 receive_uid = 252;</code>
       */
      public Builder addReceiveUid(long value) {
        ensureReceiveUidIsMutable();
        receiveUid_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 receive_uid = 252;</code>
       */
      public Builder addAllReceiveUid(
          Iterable<? extends Long> values) {
        ensureReceiveUidIsMutable();
        // Copies the iterable's values into the list, which is now owned by this builder.
        super.addAll(values, receiveUid_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated uint64 receive_uid = 252;</code>
       */
      public Builder clearReceiveUid() {
        // Goes back to the shared empty list instead of clearing in place, because the current
        // list may be shared with a built message.
        receiveUid_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:weibo.CommonCmtPb)
    }

    static {
      // The default instance is built without parsing; initFields then gives it the empty Comment,
      // the empty list and no presence bits.
      defaultInstance = new CommonCmtPb(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:weibo.CommonCmtPb)
  }

  private static Descriptor
    internal_static_weibo_CommonCmtPb_descriptor;
  private static
    FieldAccessorTable internal_static_weibo_CommonCmtPb_fieldAccessorTable;

  public static FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static FileDescriptor
      descriptor;
  static {
    // Serialized form of the file descriptor for this message type, parsed when the class loads.
    String[] descriptorData = {
      "\n\017CommonCmt.proto\022\005weibo\032\rcomment.proto\"" +
      "E\n\013CommonCmtPb\022 \n\007Comment\030\373\001 \001(\0132\016.weibo" +
      ".Comment\022\024\n\013receive_uid\030\374\001 \003(\004B*\n\031cn.sin" +
      "a.api.data.protobufB\rCommonCmtWrap"
    };
    // Runs once the file descriptor is built. It stores the descriptor, takes its first message
    // type, and builds the reflection accessor table from the field names Comment and ReceiveUid.
    FileDescriptor.InternalDescriptorAssigner assigner =
      new FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            FileDescriptor root) {
          descriptor = root;
          internal_static_weibo_CommonCmtPb_descriptor =
            getDescriptor().getMessageTypes().get(0);
          internal_static_weibo_CommonCmtPb_fieldAccessorTable = new
            FieldAccessorTable(
              internal_static_weibo_CommonCmtPb_descriptor,
              new String[] { "Comment", "ReceiveUid", });
          return null;
        }
      };
    // CommentWrap's file descriptor is passed as a dependency, so the nested Comment type can be
    // resolved; loading it also initializes that class.
    FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new FileDescriptor[] {
          CommentWrap.getDescriptor(),
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
