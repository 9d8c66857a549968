/*
 * Defines a protobuf message type with a required unsigned 64-bit cuid, a repeated list of
 * HongbaoBridge messages, a required HongbaoReason enum and an optional string tagId, together
 * with its Builder, a read-only HongbaoRecommendOrBuilder view and the static descriptor wiring.
 * Data enters through the parseFrom family, which runs a new Builder's tag-reading mergeFrom loop
 * and then buildParsed, or through the Builder's setters followed by build; both paths end in
 * buildPartial, which copies builder state into a fresh message and remaps the presence bits.
 * Output goes through getSerializedSize and writeTo. The descriptor and field accessor table are
 * static fields filled by the static initializer at the bottom of the file, which needs the
 * HongbaoReason and HongbaoBridge file descriptors to be built first.
 */
package com.weibo.api.common.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.List;

/**
 * Outer holder class; it only nests the message, its builder and interface, and owns the static
 * descriptor state.
 */
public final class HongbaoRecommendWrap {
  private HongbaoRecommendWrap() {}
  /**
   * Adds nothing to the registry, since the body is empty.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  public static final class HongbaoRecommend extends
      GeneratedMessage
      implements HongbaoRecommendOrBuilder {
    // Use HongbaoRecommend.newBuilder() to construct.
    private HongbaoRecommend(Builder builder) {
      super(builder);
    }
    /**
     * Used only by the static initializer to create the default instance; it leaves every field
     * unset until initFields runs.
     */
    private HongbaoRecommend(boolean noInit) {}

    public UnknownFieldSet getUnknownFields() {
      return unknownFields;
    }
    
    /**
     * Assigned once in the static block at the end of this class, after initFields has put default
     * values in place.
     */
    private static final HongbaoRecommend defaultInstance;
    public static HongbaoRecommend getDefaultInstance() {
      return defaultInstance;
    }
    
    public HongbaoRecommend getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public static final Descriptors.Descriptor
        getDescriptor() {
      return HongbaoRecommendWrap.internal_static_weibo_HongbaoRecommend_descriptor;
    }
    
    protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return HongbaoRecommendWrap.internal_static_weibo_HongbaoRecommend_fieldAccessorTable;
    }
    
    /**
     * Presence bits of the built message: 0x1 cuid, 0x2 reason, 0x4 tagId. These differ from the
     * Builder's layout, and buildPartial translates between the two.
     */
    private int bitField0_;
    // required uint64 cuid = 1;
    public static final int CUID_FIELD_NUMBER = 1;
    private long cuid_;
    public boolean hasCuid() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public long getCuid() {
      return cuid_;
    }
    
    // repeated .weibo.HongbaoBridge bridge = 2;
    public static final int BRIDGE_FIELD_NUMBER = 2;
    /**
     * Holds either an empty list or the list passed from the builder in buildPartial, which wraps
     * it as unmodifiable before passing it on.
     */
    private List<HongbaoBridgeWrap.HongbaoBridge> bridge_;
    public List<HongbaoBridgeWrap.HongbaoBridge> getBridgeList() {
      return bridge_;
    }
    public List<? extends HongbaoBridgeWrap.HongbaoBridgeOrBuilder> 
        getBridgeOrBuilderList() {
      return bridge_;
    }
    public int getBridgeCount() {
      return bridge_.size();
    }
    public HongbaoBridgeWrap.HongbaoBridge getBridge(int index) {
      return bridge_.get(index);
    }
    public HongbaoBridgeWrap.HongbaoBridgeOrBuilder getBridgeOrBuilder(
        int index) {
      return bridge_.get(index);
    }
    
    // required .weibo.HongbaoReason reason = 3;
    public static final int REASON_FIELD_NUMBER = 3;
    private HongbaoReasonWrap.HongbaoReason reason_;
    public boolean hasReason() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public HongbaoReasonWrap.HongbaoReason getReason() {
      return reason_;
    }
    
    // optional string tagId = 4;
    public static final int TAGID_FIELD_NUMBER = 4;
    /**
     * Holds either a String or a UTF-8 ByteString. The two getters convert between forms on demand
     * and cache the result here.
     */
    private Object tagId_;
    public boolean hasTagId() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * When the stored value is still raw bytes, it decodes them and keeps the String only if the
     * bytes are valid UTF-8. Invalid bytes are decoded again on every call, so that getTagIdBytes
     * still returns the original bytes.
     */
    public String getTagId() {
      Object ref = tagId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          tagId_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a stored String once and caches the ByteString, so repeated serialization does not
     * re-encode it.
     */
    public ByteString getTagIdBytes() {
      Object ref = tagId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        tagId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    /**
     * Gives the default instance its field values. The presence bits stay zero, so every
     * has-method on the default instance returns false even though reason_ holds
     * SECOND_RELATIONSHIP.
     */
    private void initFields() {
      cuid_ = 0L;
      bridge_ = java.util.Collections.emptyList();
      reason_ = HongbaoReasonWrap.HongbaoReason.SECOND_RELATIONSHIP;
      tagId_ = "";
    }
    /**
     * Tri-state cache: -1 means not yet computed, 0 means false, 1 means true. It is filled on the
     * first call and returned afterwards without checking again.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasCuid()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasReason()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Required fields inside nested bridges count too. A single bridge missing its own required
      // field makes this whole message uninitialized.
      for (int i = 0; i < getBridgeCount(); i++) {
        if (!getBridge(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Called so the size is computed and memoized before writing begins; the returned value is
      // not used here.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(1, cuid_);
      }
      // Each bridge is written with field number 2, one length-delimited record per element, in
      // list order.
      for (int i = 0; i < bridge_.size(); i++) {
        output.writeMessage(2, bridge_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // The enum is written by its numeric value, not its name.
        output.writeEnum(3, reason_.getNumber());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // getTagIdBytes may replace a cached String with its ByteString form as a side effect.
        output.writeBytes(4, getTagIdBytes());
      }
      // Unknown fields kept from parsing, such as an unrecognised reason number, are written last
      // so they survive a round trip.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * Same -1 sentinel as memoizedIsInitialized. It is never reset, which relies on the message's
     * fields not changing after buildPartial.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // computeUInt64Size counts the tag plus the varint length of the value; for example, cuid
        // 300 takes one tag byte and two value bytes, 3 in total.
        size += CodedOutputStream.computeUInt64Size(1, cuid_);
      }
      for (int i = 0; i < bridge_.size(); i++) {
        size += CodedOutputStream.computeMessageSize(2, bridge_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream.computeEnumSize(3, reason_.getNumber());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream.computeBytesSize(4, getTagIdBytes());
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    /**
     * Java serialization hands off to the superclass's replacement object rather than writing
     * these fields directly.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    
    
    public static HongbaoRecommend parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      // buildParsed turns a missing required field into an InvalidProtocolBufferException, so
      // every parseFrom variant rejects input that lacks cuid or reason.
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static HongbaoRecommend parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static HongbaoRecommend parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static HongbaoRecommend parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static HongbaoRecommend parseFrom(InputStream input)
        throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static HongbaoRecommend parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null instead of throwing when the builder reports that no message was read, as at
     * end of stream.
     */
    public static HongbaoRecommend parseDelimitedFrom(InputStream input)
        throws IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static HongbaoRecommend parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static HongbaoRecommend parseFrom(
        CodedInputStream input)
        throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static HongbaoRecommend parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from a copy of prototype's set fields; the bridge list itself may be shared with the
     * prototype until the builder next changes it.
     */
    public static Builder newBuilder(HongbaoRecommend prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Used by the superclass to make a builder nested under a parent builder, so changes in this
     * builder notify the parent.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of HongbaoRecommend. Each setter flips a presence bit and calls
     * onChanged; the bridge list is held in one of two modes, a plain list in bridge_ or a
     * RepeatedFieldBuilderV3 in bridgeBuilder_, and each bridge method checks which mode is
     * active.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements HongbaoRecommendOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return HongbaoRecommendWrap.internal_static_weibo_HongbaoRecommend_descriptor;
      }
      
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return HongbaoRecommendWrap.internal_static_weibo_HongbaoRecommend_fieldAccessorTable;
      }
      
      // Construct using com.weibo.api.common.protobuf.HongbaoRecommendWrap.HongbaoRecommend.newBuilder()
      private Builder() {
        super();
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the superclass flag alwaysUseFieldBuilders is on, the bridge field builder is created
       * up front, so the builder starts in field-builder mode.
       */
      private void maybeForceBuilderInitialization() {
        if (HongbaoRecommend.alwaysUseFieldBuilders) {
          getBridgeFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Clears using the Builder's own bit layout, so reason is bit 0x4 and tagId is bit 0x8 here.
       * Once bridgeBuilder_ exists it is emptied but kept, and the builder stays in field-builder
       * mode.
       */
      public Builder clear() {
        super.clear();
        cuid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        if (bridgeBuilder_ == null) {
          bridge_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          bridgeBuilder_.clear();
        }
        reason_ = HongbaoReasonWrap.HongbaoReason.SECOND_RELATIONSHIP;
        bitField0_ = (bitField0_ & ~0x00000004);
        tagId_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      
      /**
       * Copies by building a partial message and merging it into a new builder, so required fields
       * are not checked.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Descriptors.Descriptor
          getDescriptorForType() {
        return HongbaoRecommend.getDescriptor();
      }
      
      public HongbaoRecommend getDefaultInstanceForType() {
        return HongbaoRecommend.getDefaultInstance();
      }
      
      /**
       * Throws the unchecked UninitializedMessageException when cuid, reason or any bridge's
       * required fields are missing; buildPartial skips this check.
       */
      public HongbaoRecommend build() {
        HongbaoRecommend result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      private HongbaoRecommend buildParsed()
          throws InvalidProtocolBufferException {
        HongbaoRecommend result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Copies fields into a new message and maps builder bits to message bits: 0x1 stays 0x1, 0x4
       * (reason) becomes 0x2 and 0x8 (tagId) becomes 0x4. For example, a builder with cuid and
       * tagId set has bits 0x9, and the message gets 0x5.
       */
      public HongbaoRecommend buildPartial() {
        HongbaoRecommend result = new HongbaoRecommend(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.cuid_ = cuid_;
        // In list mode the list is wrapped as unmodifiable and the mutable bit is cleared, so the
        // message and the builder share one list; the builder's next change copies it first in
        // ensureBridgeIsMutable.
        if (bridgeBuilder_ == null) {
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            bridge_ = java.util.Collections.unmodifiableList(bridge_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          result.bridge_ = bridge_;
        } else {
          result.bridge_ = bridgeBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000002;
        }
        result.reason_ = reason_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000004;
        }
        result.tagId_ = tagId_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      /**
       * Takes the typed merge for HongbaoRecommend; any other message type falls back to the
       * superclass's descriptor-driven merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof HongbaoRecommend) {
          return mergeFrom((HongbaoRecommend)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      public Builder mergeFrom(HongbaoRecommend other) {
        // Identity check: merging the default instance would change nothing, so it returns at
        // once.
        if (other == HongbaoRecommend.getDefaultInstance()) return this;
        if (other.hasCuid()) {
          setCuid(other.getCuid());
        }
        // An empty list here adopts other's list without copying and marks it as not owned; a
        // non-empty one is made mutable and appended to. Either way the singular fields below are
        // overwritten only when set in other.
        if (bridgeBuilder_ == null) {
          if (!other.bridge_.isEmpty()) {
            if (bridge_.isEmpty()) {
              bridge_ = other.bridge_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              ensureBridgeIsMutable();
              bridge_.addAll(other.bridge_);
            }
            onChanged();
          }
        } else {
          if (!other.bridge_.isEmpty()) {
            // An empty field builder is thrown away so that other's list can be shared directly.
            // It is rebuilt only when alwaysUseFieldBuilders asks for it; otherwise the builder
            // drops back to list mode.
            if (bridgeBuilder_.isEmpty()) {
              bridgeBuilder_.dispose();
              bridgeBuilder_ = null;
              bridge_ = other.bridge_;
              bitField0_ = (bitField0_ & ~0x00000002);
              bridgeBuilder_ = 
                HongbaoRecommend.alwaysUseFieldBuilders ?
                   getBridgeFieldBuilder() : null;
            } else {
              bridgeBuilder_.addAllMessages(other.bridge_);
            }
          }
        }
        if (other.hasReason()) {
          setReason(other.getReason());
        }
        if (other.hasTagId()) {
          setTagId(other.getTagId());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Same checks as the message's version but with no caching, since the builder's fields can
       * still change.
       */
      public final boolean isInitialized() {
        if (!hasCuid()) {
          
          return false;
        }
        if (!hasReason()) {
          
          return false;
        }
        for (int i = 0; i < getBridgeCount(); i++) {
          if (!getBridge(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // Starts from the unknown fields already held, so data kept from earlier merges is
        // preserved and new unknown tags are appended to it.
        UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        // Each tag packs field number and wire type as number times 8 plus type. So 8 is field 1
        // as a varint, 18 is field 2 length-delimited, 24 is field 3 as a varint and 34 is field 4
        // length-delimited.
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            // A tag of 0 means the input is used up; the collected unknown fields are stored and
            // the loop ends.
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            default: {
              // parseUnknownField stores any unrecognised tag and returns false only at an
              // end-group tag, which also ends this message.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            case 8: {
              bitField0_ |= 0x00000001;
              cuid_ = input.readUInt64();
              break;
            }
            case 18: {
              // Each bridge is parsed into a new builder and added with buildPartial, so its
              // required fields are checked only later by isInitialized in build or buildParsed.
              HongbaoBridgeWrap.HongbaoBridge.Builder subBuilder = HongbaoBridgeWrap.HongbaoBridge.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addBridge(subBuilder.buildPartial());
              break;
            }
            case 24: {
              int rawValue = input.readEnum();
              // valueOf returns null for numbers the enum does not define. For example, raw value
              // 99 is kept as unknown varint field 3, and the reason bit is left as it was, so
              // parsing fails its required check unless an earlier field 3 in the input had set
              // it.
              HongbaoReasonWrap.HongbaoReason value = HongbaoReasonWrap.HongbaoReason.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(3, rawValue);
              } else {
                bitField0_ |= 0x00000004;
                reason_ = value;
              }
              break;
            }
            case 34: {
              bitField0_ |= 0x00000008;
              // Stores the raw bytes; UTF-8 decoding is deferred until getTagId is called.
              tagId_ = input.readBytes();
              break;
            }
          }
        }
      }
      
      /**
       * Builder presence bits: 0x1 cuid, 0x2 means bridge_ is a private mutable copy rather than a
       * presence bit, 0x4 reason, 0x8 tagId.
       */
      private int bitField0_;
      
      // required uint64 cuid = 1;
      private long cuid_ ;
      public boolean hasCuid() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getCuid() {
        return cuid_;
      }
      public Builder setCuid(long value) {
        bitField0_ |= 0x00000001;
        cuid_ = value;
        onChanged();
        return this;
      }
      public Builder clearCuid() {
        bitField0_ = (bitField0_ & ~0x00000001);
        cuid_ = 0L;
        onChanged();
        return this;
      }
      
      // repeated .weibo.HongbaoBridge bridge = 2;
      private List<HongbaoBridgeWrap.HongbaoBridge> bridge_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write: a list shared with a built message or with another message is copied into a
       * new ArrayList before the first change, and bit 0x2 records that the copy now belongs to
       * this builder.
       */
      private void ensureBridgeIsMutable() {
        if (!((bitField0_ & 0x00000002) == 0x00000002)) {
          bridge_ = new ArrayList<HongbaoBridgeWrap.HongbaoBridge>(bridge_);
          bitField0_ |= 0x00000002;
         }
      }
      
      /**
       * Null until getBridgeFieldBuilder runs. Once set, bridge_ is null and all bridge reads and
       * writes go through this object.
       */
      private RepeatedFieldBuilderV3<
          HongbaoBridgeWrap.HongbaoBridge, HongbaoBridgeWrap.HongbaoBridge.Builder, HongbaoBridgeWrap.HongbaoBridgeOrBuilder> bridgeBuilder_;
      
      public List<HongbaoBridgeWrap.HongbaoBridge> getBridgeList() {
        if (bridgeBuilder_ == null) {
          // The list is wrapped so callers cannot change the builder's storage without going
          // through the add and remove methods.
          return java.util.Collections.unmodifiableList(bridge_);
        } else {
          return bridgeBuilder_.getMessageList();
        }
      }
      public int getBridgeCount() {
        if (bridgeBuilder_ == null) {
          return bridge_.size();
        } else {
          return bridgeBuilder_.getCount();
        }
      }
      public HongbaoBridgeWrap.HongbaoBridge getBridge(int index) {
        if (bridgeBuilder_ == null) {
          return bridge_.get(index);
        } else {
          return bridgeBuilder_.getMessage(index);
        }
      }
      public Builder setBridge(
          int index, HongbaoBridgeWrap.HongbaoBridge value) {
        if (bridgeBuilder_ == null) {
          // In list mode a null element is rejected here, before the list is copied or changed.
          if (value == null) {
            throw new NullPointerException();
          }
          ensureBridgeIsMutable();
          bridge_.set(index, value);
          onChanged();
        } else {
          bridgeBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setBridge(
          int index, HongbaoBridgeWrap.HongbaoBridge.Builder builderForValue) {
        if (bridgeBuilder_ == null) {
          ensureBridgeIsMutable();
          // builderForValue is built now, so later changes to that builder do not reach the stored
          // element.
          bridge_.set(index, builderForValue.build());
          onChanged();
        } else {
          bridgeBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addBridge(HongbaoBridgeWrap.HongbaoBridge value) {
        if (bridgeBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureBridgeIsMutable();
          bridge_.add(value);
          onChanged();
        } else {
          bridgeBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addBridge(
          int index, HongbaoBridgeWrap.HongbaoBridge value) {
        if (bridgeBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureBridgeIsMutable();
          bridge_.add(index, value);
          onChanged();
        } else {
          bridgeBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addBridge(
          HongbaoBridgeWrap.HongbaoBridge.Builder builderForValue) {
        if (bridgeBuilder_ == null) {
          ensureBridgeIsMutable();
          bridge_.add(builderForValue.build());
          onChanged();
        } else {
          bridgeBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addBridge(
          int index, HongbaoBridgeWrap.HongbaoBridge.Builder builderForValue) {
        if (bridgeBuilder_ == null) {
          ensureBridgeIsMutable();
          bridge_.add(index, builderForValue.build());
          onChanged();
        } else {
          bridgeBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addAllBridge(
          Iterable<? extends HongbaoBridgeWrap.HongbaoBridge> values) {
        if (bridgeBuilder_ == null) {
          ensureBridgeIsMutable();
          // Makes the list mutable first because the superclass helper appends straight into
          // bridge_.
          super.addAll(values, bridge_);
          onChanged();
        } else {
          bridgeBuilder_.addAllMessages(values);
        }
        return this;
      }
      public Builder clearBridge() {
        if (bridgeBuilder_ == null) {
          // Drops the list rather than clearing it, since it may be shared with a built message;
          // clearing the 0x2 bit means the next add copies the list again.
          bridge_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          onChanged();
        } else {
          bridgeBuilder_.clear();
        }
        return this;
      }
      public Builder removeBridge(int index) {
        if (bridgeBuilder_ == null) {
          ensureBridgeIsMutable();
          bridge_.remove(index);
          onChanged();
        } else {
          bridgeBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Switches the builder to field-builder mode for good, if it was not already, and returns a
       * live builder for the element at that index.
       */
      public HongbaoBridgeWrap.HongbaoBridge.Builder getBridgeBuilder(
          int index) {
        return getBridgeFieldBuilder().getBuilder(index);
      }
      public HongbaoBridgeWrap.HongbaoBridgeOrBuilder getBridgeOrBuilder(
          int index) {
        if (bridgeBuilder_ == null) {
          return bridge_.get(index);  } else {
          return bridgeBuilder_.getMessageOrBuilder(index);
        }
      }
      public List<? extends HongbaoBridgeWrap.HongbaoBridgeOrBuilder> 
           getBridgeOrBuilderList() {
        if (bridgeBuilder_ != null) {
          return bridgeBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(bridge_);
        }
      }
      /**
       * Appends a new element that starts as the default HongbaoBridge and returns its builder, so
       * the new element can be filled in afterwards.
       */
      public HongbaoBridgeWrap.HongbaoBridge.Builder addBridgeBuilder() {
        return getBridgeFieldBuilder().addBuilder(
            HongbaoBridgeWrap.HongbaoBridge.getDefaultInstance());
      }
      public HongbaoBridgeWrap.HongbaoBridge.Builder addBridgeBuilder(
          int index) {
        return getBridgeFieldBuilder().addBuilder(
            index, HongbaoBridgeWrap.HongbaoBridge.getDefaultInstance());
      }
      public List<HongbaoBridgeWrap.HongbaoBridge.Builder> 
           getBridgeBuilderList() {
        return getBridgeFieldBuilder().getBuilderList();
      }
      /**
       * On first use it passes the current list and its ownership bit to the field builder, then
       * nulls bridge_ so the two modes never hold data at the same time.
       */
      private RepeatedFieldBuilderV3<
          HongbaoBridgeWrap.HongbaoBridge, HongbaoBridgeWrap.HongbaoBridge.Builder, HongbaoBridgeWrap.HongbaoBridgeOrBuilder> 
          getBridgeFieldBuilder() {
        if (bridgeBuilder_ == null) {
          bridgeBuilder_ = new RepeatedFieldBuilderV3<
              HongbaoBridgeWrap.HongbaoBridge, HongbaoBridgeWrap.HongbaoBridge.Builder, HongbaoBridgeWrap.HongbaoBridgeOrBuilder>(
                  bridge_,
                  ((bitField0_ & 0x00000002) == 0x00000002),
                  getParentForChildren(),
                  isClean());
          bridge_ = null;
        }
        return bridgeBuilder_;
      }
      
      // required .weibo.HongbaoReason reason = 3;
      private HongbaoReasonWrap.HongbaoReason reason_ = HongbaoReasonWrap.HongbaoReason.SECOND_RELATIONSHIP;
      public boolean hasReason() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public HongbaoReasonWrap.HongbaoReason getReason() {
        return reason_;
      }
      /**
       * The builder's own bit 0x4 marks reason as present; buildPartial maps it to message bit
       * 0x2.
       */
      public Builder setReason(HongbaoReasonWrap.HongbaoReason value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000004;
        reason_ = value;
        onChanged();
        return this;
      }
      public Builder clearReason() {
        bitField0_ = (bitField0_ & ~0x00000004);
        // Returns to the same default that initFields gives the default instance.
        reason_ = HongbaoReasonWrap.HongbaoReason.SECOND_RELATIONSHIP;
        onChanged();
        return this;
      }
      
      // optional string tagId = 4;
      private Object tagId_ = "";
      public boolean hasTagId() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * Unlike the message's getter, this caches the decoded String even when the bytes are not
       * valid UTF-8.
       */
      public String getTagId() {
        Object ref = tagId_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          tagId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder setTagId(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        tagId_ = value;
        onChanged();
        return this;
      }
      public Builder clearTagId() {
        bitField0_ = (bitField0_ & ~0x00000008);
        // The default instance's tagId is the empty string set in initFields.
        tagId_ = getDefaultInstance().getTagId();
        onChanged();
        return this;
      }
      /**
       * Package-private path that stores bytes as they are, with no UTF-8 check; setTagIdBytes is
       * the public way in.
       */
      void setTagId(ByteString value) {
        bitField0_ |= 0x00000008;
        tagId_ = value;
        onChanged();
      }

      public ByteString getTagIdBytes() {
        Object ref = tagId_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String) ref);
          tagId_ = b;
          return b;
        }
        return (ByteString) ref;
      }

      /**
       * Forwards to the package-private overload so it can return this and allow chained calls.
       */
      public Builder setTagIdBytes(ByteString value) {
        setTagId(value);
        return this;
      }
    }
    
    static {
      // The flag-only constructor skips the builder, and initFields then sets the field defaults
      // while leaving the presence bits at zero.
      defaultInstance = new HongbaoRecommend(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read access shared by the message and its Builder, so code can read either one without
   * building first.
   */
  public interface HongbaoRecommendOrBuilder
      extends MessageOrBuilder {
    
    // required uint64 cuid = 1;
    boolean hasCuid();
    long getCuid();
    
    // repeated .weibo.HongbaoBridge bridge = 2;
    List<HongbaoBridgeWrap.HongbaoBridge> 
        getBridgeList();
    HongbaoBridgeWrap.HongbaoBridge getBridge(int index);
    int getBridgeCount();
    List<? extends HongbaoBridgeWrap.HongbaoBridgeOrBuilder> 
        getBridgeOrBuilderList();
    HongbaoBridgeWrap.HongbaoBridgeOrBuilder getBridgeOrBuilder(
        int index);
    
    // required .weibo.HongbaoReason reason = 3;
    boolean hasReason();
    HongbaoReasonWrap.HongbaoReason getReason();
    
    // optional string tagId = 4;
    boolean hasTagId();
    String getTagId();
  }
  
  /**
   * Both fields stay null until the static initializer's assigner runs; the message and Builder
   * read them through their getDescriptor and internalGetFieldAccessorTable methods.
   */
  private static Descriptors.Descriptor
    internal_static_weibo_HongbaoRecommend_descriptor;
  private static 
    GeneratedMessage.FieldAccessorTable
      internal_static_weibo_HongbaoRecommend_fieldAccessorTable;
  
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized file descriptor, split into string pieces and passed as given to the descriptor
    // builder below.
    String[] descriptorData = {
      "\n\026HongbaoRecommend.proto\022\005weibo\032\023HongbaoR" +
      "eason.proto\032\023HongbaoBridge.proto\"{\n\020Hong" +
      "baoRecommend\022\014\n\004cuid\030\001 \002(\004\022$\n\006bridge\030\002 \003" +
      "(\0132\024.weibo.HongbaoBridge\022$\n\006reason\030\003 \002(\016" +
      "2\024.weibo.HongbaoReason\022\r\n\005tagId\030\004 \001(\tB5\n" +
      "\035com.weibo.api.common.protobufB\024HongbaoR" +
      "ecommendWrap"
    };
    // Callback run once the file descriptor is built; it fills the static descriptor fields that
    // the message and Builder read.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          // Index 0 is the only message type this descriptor holds.
          internal_static_weibo_HongbaoRecommend_descriptor =
            getDescriptor().getMessageTypes().get(0);
          internal_static_weibo_HongbaoRecommend_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_HongbaoRecommend_descriptor,
              new String[] { "Cuid", "Bridge", "Reason", "TagId", },
              HongbaoRecommend.class,
              HongbaoRecommend.Builder.class);
          return null;
        }
      };
    // The dependency descriptors are fetched first, which loads their holder classes, because this
    // file's fields refer to the HongbaoBridge and HongbaoReason types.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          HongbaoReasonWrap.getDescriptor(),
          HongbaoBridgeWrap.getDescriptor(),
        }, assigner);
  }
}
