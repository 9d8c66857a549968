/*
 * Defines a protocol buffer message that carries a repeated list of SequenceMessage entries and
 * four optional fields: the executeMode and appId strings and the retryCount and startExecuteIndex
 * integers. The outer class holds the file descriptor, which its static initializer builds once
 * from serialized descriptor data and from the SequenceMessageWrap descriptor it depends on. The
 * message and its Builder both read their descriptor and their reflection table from that shared
 * state. A Builder gathers fields and records each one's presence in a bit; buildPartial then
 * copies them into an immutable SequencePackage whose bits use a different layout. Every parse
 * path runs through a fresh Builder, and serialization writes only the fields whose presence bit
 * is set, in field-number order, followed by any unknown fields.
 */
package com.weibo.weibus.protobuf;

public final class SequencePackageWrap {

  private SequencePackageWrap() {
  }

  /**
   * This file declares no extensions, so the registry is left exactly as passed in.
   */
  public static void registerAllExtensions(
    com.google.protobuf.ExtensionRegistry registry) {
  }

  /**
   * Read-only view implemented by both the built message and its Builder, so callers can read
   * fields from either one without building first.
   */
  public interface SequencePackageOrBuilder 
      extends com.google.protobuf.MessageOrBuilder {

    // repeated .weibo.SequenceMessage package = 2630;
    java.util.List<SequenceMessageWrap.SequenceMessage> 
        getPackageList();
    com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessage getPackage(int index);
    int getPackageCount();
    /**
     * The OrBuilder variants let callers read nested entries without forcing any nested builder to
     * build a message.
     */
    java.util.List<? extends SequenceMessageWrap.SequenceMessageOrBuilder> 
        getPackageOrBuilderList();
    com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessageOrBuilder getPackageOrBuilder(
        int index);
    
    // optional string executeMode = 2631;
    boolean hasExecuteMode();
    /**
     * Both implementations return an empty string when the field was never set, so use
     * hasExecuteMode to tell an absent value from an empty one.
     */
    String getExecuteMode();
    
    // optional string appId = 2632;
    boolean hasAppId();
    String getAppId();
    
    // optional int32 retryCount = 2633;
    boolean hasRetryCount();
    /**
     * Returns 0 when unset, the same as an explicit 0; only hasRetryCount tells the two apart.
     */
    int getRetryCount();
    
    // optional int32 startExecuteIndex = 2634;
    boolean hasStartExecuteIndex();
    int getStartExecuteIndex();
  }
  public static final class SequencePackage extends
      com.google.protobuf.GeneratedMessage
      implements SequencePackageOrBuilder {
    // Use SequencePackage.newBuilder() to construct.
    private SequencePackage(Builder builder) {
      // Field values are not taken here; buildPartial assigns the private fields directly after
      // construction.
      super(builder);
    }
    /**
     * Used only for the shared default instance; its fields stay null until the static initializer
     * calls initFields.
     */
    private SequencePackage(boolean noInit) {}

    public com.google.protobuf.UnknownFieldSet getUnknownFields() {
      return unknownFields;
    }
    
    /**
     * Shared empty instance, also compared by identity in Builder.mergeFrom so that merging it is
     * skipped.
     */
    private static final SequencePackage defaultInstance;
    public static SequencePackage getDefaultInstance() {
      return defaultInstance;
    }
    
    public SequencePackage getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return SequencePackageWrap.internal_static_weibo_SequencePackage_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return SequencePackageWrap.internal_static_weibo_SequencePackage_fieldAccessorTable;
    }
    
    /**
     * Presence bits of the built message: 0x1 executeMode, 0x2 appId, 0x4 retryCount, 0x8
     * startExecuteIndex. The repeated list has no bit because its size already shows whether it is
     * present.
     */
    private int bitField0_;
    // repeated .weibo.SequenceMessage package = 2630;
    public static final int PACKAGE_FIELD_NUMBER = 2630;
    /**
     * Either the shared empty list or the list handed over by buildPartial, and the getters return
     * it directly.
     */
    private java.util.List<SequenceMessageWrap.SequenceMessage> package_;
    public java.util.List<SequenceMessageWrap.SequenceMessage> getPackageList() {
      return package_;
    }
    public java.util.List<? extends SequenceMessageWrap.SequenceMessageOrBuilder> 
        getPackageOrBuilderList() {
      return package_;
    }
    public int getPackageCount() {
      return package_.size();
    }
    public com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessage getPackage(int index) {
      return package_.get(index);
    }
    public com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessageOrBuilder getPackageOrBuilder(
        int index) {
      return package_.get(index);
    }
    
    // optional string executeMode = 2631;
    public static final int EXECUTEMODE_FIELD_NUMBER = 2631;
    /**
     * Holds either a String or a ByteString. Parsing stores raw bytes, and each getter converts
     * lazily and caches the form it produced.
     */
    private Object executeMode_;
    public boolean hasExecuteMode() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public String getExecuteMode() {
      // The field is read once into a local so the type test and the cast act on the same object
      // even if another call swaps the cached form in between.
      Object ref = executeMode_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        // The decoded String replaces the bytes only when they are valid UTF-8. For invalid bytes
        // the decoded text is returned but the original bytes are kept, so reserializing writes
        // them unchanged.
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          executeMode_ = s;
        }
        return s;
      }
    }
    /**
     * Used by writeTo and getSerializedSize. The first call encodes a String to UTF-8 and caches
     * the ByteString, so the later size and write calls reuse the same bytes.
     */
    public com.google.protobuf.ByteString getExecuteModeBytes() {
      Object ref = executeMode_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        executeMode_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string appId = 2632;
    public static final int APPID_FIELD_NUMBER = 2632;
    /**
     * Uses the same String-or-ByteString caching as executeMode_.
     */
    private Object appId_;
    public boolean hasAppId() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public String getAppId() {
      Object ref = appId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          appId_ = s;
        }
        return s;
      }
    }
    public com.google.protobuf.ByteString getAppIdBytes() {
      Object ref = appId_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        appId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional int32 retryCount = 2633;
    public static final int RETRYCOUNT_FIELD_NUMBER = 2633;
    private int retryCount_;
    public boolean hasRetryCount() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getRetryCount() {
      return retryCount_;
    }
    
    // optional int32 startExecuteIndex = 2634;
    public static final int STARTEXECUTEINDEX_FIELD_NUMBER = 2634;
    /**
     * An int32 with no range check against the number of package entries.
     */
    private int startExecuteIndex_;
    public boolean hasStartExecuteIndex() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getStartExecuteIndex() {
      return startExecuteIndex_;
    }
    
    /**
     * Sets the schema defaults for the default instance: an empty list, empty strings and zeros.
     * bitField0_ stays 0, so every has-method returns false.
     */
    private void initFields() {
      package_ = java.util.Collections.emptyList();
      executeMode_ = "";
      appId_ = "";
      retryCount_ = 0;
      startExecuteIndex_ = 0;
    }
    /**
     * Cache for isInitialized: -1 means not yet computed, 0 false, 1 true. Caching holds because a
     * built message cannot change.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // The message has no required fields of its own, so it is initialized exactly when every
      // nested SequenceMessage is; an empty list gives true.
      for (int i = 0; i < getPackageCount(); i++) {
        if (!getPackage(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches all sizes before writing, because writeMessage needs each nested
      // message's size for its length prefix.
      getSerializedSize();
      // Repeated entries are written in list order, each under field 2630; an empty list writes
      // nothing.
      for (int i = 0; i < package_.size(); i++) {
        output.writeMessage(2630, package_.get(i));
      }
      // Only fields with a set presence bit are written, so an explicitly set empty string is
      // still emitted while an unset field is left out.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(2631, getExecuteModeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2632, getAppIdBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt32(2633, retryCount_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeInt32(2634, startExecuteIndex_);
      }
      // Unknown fields kept from parsing are written last, so fields this schema does not know
      // survive a parse-and-write round trip.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 means not computed. Sizes never change after building, so one computation serves every
     * later writeTo.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      for (int i = 0; i < package_.size(); i++) {
        // Each entry costs its tag, a varint length prefix and its body, all counted by
        // computeMessageSize.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2630, package_.get(i));
      }
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2631, getExecuteModeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2632, getAppIdBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(2633, retryCount_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(2634, startExecuteIndex_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      // Java serialization calls this to pick the object actually written, and the superclass
      // supplies that replacement.
      return super.writeReplace();
    }
    
    public static com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Every parse runs a fresh Builder and then buildParsed, which reports an uninitialized
      // nested entry as an InvalidProtocolBufferException rather than an unchecked exception.
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads a varint length prefix and then that many bytes. It returns null instead of throwing
      // when the stream is already at its end, so callers can loop until null to read a series of
      // messages.
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from a copy of prototype's fields. The builder shares prototype's list only until
     * ensurePackageIsMutable copies it, so later edits never reach prototype.
     */
    public static Builder newBuilder(com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      // This builder is attached to a parent, so its onChanged calls tell the parent builder that
      // a nested message was edited.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable companion of the message. Setters return this for chaining and call onChanged so
     * that a parent builder learns of each edit.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackageOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return SequencePackageWrap.internal_static_weibo_SequencePackage_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return SequencePackageWrap.internal_static_weibo_SequencePackage_fieldAccessorTable;
      }
      
      // Construct using com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // When the library flag alwaysUseFieldBuilders is set, the repeated field switches to a
        // RepeatedFieldBuilder at once instead of waiting for the first builder-returning call.
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getPackageFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets every field to its default and drops all presence bits. The list is replaced by the
       * shared empty list instead of being emptied in place, because it may still be shared with a
       * built message.
       */
      public Builder clear() {
        super.clear();
        if (packageBuilder_ == null) {
          package_ = java.util.Collections.emptyList();
          // Clearing the ownership bit makes the next edit copy the list into a new ArrayList,
          // which is needed since Collections.emptyList cannot be modified.
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          packageBuilder_.clear();
        }
        executeMode_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        appId_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        retryCount_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        startExecuteIndex_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        return this;
      }
      
      public Builder clone() {
        // Takes a snapshot through buildPartial, which skips the initialization check, and merges
        // it into a new builder.
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage.getDescriptor();
      }
      
      public com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage getDefaultInstanceForType() {
        return com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage.getDefaultInstance();
      }
      
      /**
       * Throws UninitializedMessageException if any nested entry is not initialized; buildPartial
       * returns the message regardless.
       */
      public com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage build() {
        com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Used by the parse methods, which expect InvalidProtocolBufferException, so the same
       * failure is converted to that checked type.
       */
      private com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Copies the fields into a new message and shifts each presence bit down one place, because
       * the builder uses bit 0x1 for list ownership. Example: builder bits 0x1|0x4 (list owned,
       * appId set) become message bits 0x2 (appId set).
       */
      public com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage buildPartial() {
        com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage result = new com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (packageBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            // The list is frozen and its ownership bit cleared so the built message and this
            // builder can share it. A later edit here copies the list first, and the built message
            // stays unchanged.
            package_ = java.util.Collections.unmodifiableList(package_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.package_ = package_;
        } else {
          // With a field builder in use, the list is assembled from the builder's entries.
          result.package_ = packageBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000001;
        }
        result.executeMode_ = executeMode_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000002;
        }
        result.appId_ = appId_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000004;
        }
        result.retryCount_ = retryCount_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000008;
        }
        result.startExecuteIndex_ = startExecuteIndex_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(com.google.protobuf.Message other) {
        // Fast path for the same type; any other message type is merged field by field by the
        // superclass.
        if (other instanceof com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage) {
          return mergeFrom((com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      public Builder mergeFrom(com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage other) {
        // Merging the default instance changes nothing, and the check is by identity.
        if (other == com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage.getDefaultInstance()) return this;
        if (packageBuilder_ == null) {
          if (!other.package_.isEmpty()) {
            // When this builder's list is empty it adopts other's list and marks it unowned, which
            // avoids a copy. When both sides have entries, other's entries are appended after this
            // builder's own: [a] merged with [b,c] gives [a,b,c].
            if (package_.isEmpty()) {
              package_ = other.package_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensurePackageIsMutable();
              package_.addAll(other.package_);
            }
            onChanged();
          }
        } else {
          if (!other.package_.isEmpty()) {
            if (packageBuilder_.isEmpty()) {
              // An empty field builder is dropped so other's list can be adopted directly. A new
              // field builder is created at once only when alwaysUseFieldBuilders is set.
              packageBuilder_.dispose();
              packageBuilder_ = null;
              package_ = other.package_;
              bitField0_ = (bitField0_ & ~0x00000001);
              packageBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                  getPackageFieldBuilder() : null;
            } else {
              packageBuilder_.addAllMessages(other.package_);
            }
          }
        }
        // Singular fields are overwritten only when set in other, so an unset field in other never
        // clears a value here.
        if (other.hasExecuteMode()) {
          setExecuteMode(other.getExecuteMode());
        }
        if (other.hasAppId()) {
          setAppId(other.getAppId());
        }
        if (other.hasRetryCount()) {
          setRetryCount(other.getRetryCount());
        }
        if (other.hasStartExecuteIndex()) {
          setStartExecuteIndex(other.getStartExecuteIndex());
        }
        // Unknown fields from other are added to this builder's unknown fields.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Applies the same rule as the message's isInitialized but recomputes it each time, because
       * the builder can change.
       */
      public final boolean isInitialized() {
        for (int i = 0; i < getPackageCount(); i++) {
          if (!getPackage(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * Reads tags until the end of input (tag 0) or a tag that parseUnknownField rejects, and
       * keeps any unrecognized field in unknownFields. Each tag is the field number times 8 plus
       * the wire type: 2630*8+2 = 21042 for length-delimited list entries and 2633*8+0 = 21064 for
       * the varint retryCount.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Starts from the existing unknown fields, so parsing adds to them instead of replacing
        // them.
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            // Each occurrence of the repeated field adds one entry, so entries keep their wire
            // order. buildPartial accepts nested entries that are not initialized, and buildParsed
            // catches them later.
            case 21042: {
              SequenceMessageWrap.SequenceMessage.Builder subBuilder = SequenceMessageWrap.SequenceMessage.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addPackage(subBuilder.buildPartial());
              break;
            }
            case 21050: {
              // The builder's bits sit one place above the message's, so executeMode is 0x2 here.
              bitField0_ |= 0x00000002;
              // Stores the raw bytes and leaves UTF-8 decoding to the getter. If an optional field
              // appears again in the input, the later value overwrites the earlier one.
              executeMode_ = input.readBytes();
              break;
            }
            case 21058: {
              bitField0_ |= 0x00000004;
              appId_ = input.readBytes();
              break;
            }
            case 21064: {
              bitField0_ |= 0x00000008;
              // The value arrives as a varint; the field number and wire type were already checked
              // by the case tag.
              retryCount_ = input.readInt32();
              break;
            }
            case 21072: {
              bitField0_ |= 0x00000010;
              startExecuteIndex_ = input.readInt32();
              break;
            }
          }
        }
      }
      
      /**
       * Builder presence bits: 0x1 means package_ is a private mutable copy, 0x2 executeMode, 0x4
       * appId, 0x8 retryCount, 0x10 startExecuteIndex.
       */
      private int bitField0_;
      
      // repeated .weibo.SequenceMessage package = 2630;
      private java.util.List<SequenceMessageWrap.SequenceMessage> package_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write. The list may be the shared empty list, a list adopted from another message
       * or one frozen by buildPartial, so it is copied into a fresh ArrayList before the first
       * change and bit 0x1 records that the copy is owned.
       */
      private void ensurePackageIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          package_ = new java.util.ArrayList<SequenceMessageWrap.SequenceMessage>(package_);
          bitField0_ |= 0x00000001;
         }
      }
      
      /**
       * Once created, this replaces package_, which is set to null, as the only store of entries;
       * every list method checks which of the two is live.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          SequenceMessageWrap.SequenceMessage, SequenceMessageWrap.SequenceMessage.Builder, SequenceMessageWrap.SequenceMessageOrBuilder> packageBuilder_;
      
      public java.util.List<SequenceMessageWrap.SequenceMessage> getPackageList() {
        if (packageBuilder_ == null) {
          // Wrapped so that callers cannot change the list directly and get around the
          // copy-on-write rule.
          return java.util.Collections.unmodifiableList(package_);
        } else {
          return packageBuilder_.getMessageList();
        }
      }
      public int getPackageCount() {
        if (packageBuilder_ == null) {
          return package_.size();
        } else {
          return packageBuilder_.getCount();
        }
      }
      public com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessage getPackage(int index) {
        if (packageBuilder_ == null) {
          return package_.get(index);
        } else {
          return packageBuilder_.getMessage(index);
        }
      }
      public Builder setPackage(
          int index, com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessage value) {
        if (packageBuilder_ == null) {
          // A null entry is rejected before the list is touched, so a failed call leaves the
          // builder unchanged.
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePackageIsMutable();
          package_.set(index, value);
          onChanged();
        } else {
          packageBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setPackage(
          int index, com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessage.Builder builderForValue) {
        if (packageBuilder_ == null) {
          ensurePackageIsMutable();
          // Stores the built value, not the builder, so later edits to builderForValue do not
          // change this entry.
          package_.set(index, builderForValue.build());
          onChanged();
        } else {
          packageBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addPackage(com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessage value) {
        if (packageBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePackageIsMutable();
          package_.add(value);
          onChanged();
        } else {
          packageBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addPackage(
          int index, com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessage value) {
        if (packageBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePackageIsMutable();
          // index may be anything from 0 to the current size; inserting at the size appends.
          package_.add(index, value);
          onChanged();
        } else {
          packageBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addPackage(
          com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessage.Builder builderForValue) {
        if (packageBuilder_ == null) {
          ensurePackageIsMutable();
          package_.add(builderForValue.build());
          onChanged();
        } else {
          packageBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addPackage(
          int index, com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessage.Builder builderForValue) {
        if (packageBuilder_ == null) {
          ensurePackageIsMutable();
          package_.add(index, builderForValue.build());
          onChanged();
        } else {
          packageBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addAllPackage(
          Iterable<? extends SequenceMessageWrap.SequenceMessage> values) {
        if (packageBuilder_ == null) {
          ensurePackageIsMutable();
          // Appends values in iteration order to the owned copy.
          super.addAll(values, package_);
          onChanged();
        } else {
          packageBuilder_.addAllMessages(values);
        }
        return this;
      }
      public Builder clearPackage() {
        if (packageBuilder_ == null) {
          // Replaces the list with the shared empty list instead of clearing it, since the old
          // list may be shared with a built message.
          package_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          packageBuilder_.clear();
        }
        return this;
      }
      public Builder removePackage(int index) {
        if (packageBuilder_ == null) {
          ensurePackageIsMutable();
          package_.remove(index);
          onChanged();
        } else {
          packageBuilder_.remove(index);
        }
        return this;
      }
      public com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessage.Builder getPackageBuilder(
          int index) {
        // This call switches the builder to field-builder mode for good, and later reads go
        // through packageBuilder_.
        return getPackageFieldBuilder().getBuilder(index);
      }
      public com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessageOrBuilder getPackageOrBuilder(
          int index) {
        if (packageBuilder_ == null) {
          return package_.get(index);  } else {
          return packageBuilder_.getMessageOrBuilder(index);
        }
      }
      public java.util.List<? extends SequenceMessageWrap.SequenceMessageOrBuilder> 
           getPackageOrBuilderList() {
        if (packageBuilder_ != null) {
          return packageBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(package_);
        }
      }
      public com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessage.Builder addPackageBuilder() {
        // Appends an entry that starts as the default SequenceMessage and returns its builder for
        // in-place editing.
        return getPackageFieldBuilder().addBuilder(
            SequenceMessageWrap.SequenceMessage.getDefaultInstance());
      }
      public com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessage.Builder addPackageBuilder(
          int index) {
        return getPackageFieldBuilder().addBuilder(
            index, SequenceMessageWrap.SequenceMessage.getDefaultInstance());
      }
      public java.util.List<com.weibo.weibus.protobuf.SequenceMessageWrap.SequenceMessage.Builder> 
           getPackageBuilderList() {
        return getPackageFieldBuilder().getBuilderList();
      }
      private com.google.protobuf.RepeatedFieldBuilder<
          SequenceMessageWrap.SequenceMessage, SequenceMessageWrap.SequenceMessage.Builder, SequenceMessageWrap.SequenceMessageOrBuilder> 
          getPackageFieldBuilder() {
        // Created lazily from the current list and from whether this builder owns it (bit 0x1), so
        // the field builder knows whether it must copy before any change. package_ is then nulled
        // so no stale list is read.
        if (packageBuilder_ == null) {
          packageBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              SequenceMessageWrap.SequenceMessage, SequenceMessageWrap.SequenceMessage.Builder, SequenceMessageWrap.SequenceMessageOrBuilder>(
                  package_,
                  ((bitField0_ & 0x00000001) == 0x00000001),
                  getParentForChildren(),
                  isClean());
          package_ = null;
        }
        return packageBuilder_;
      }
      
      // optional string executeMode = 2631;
      private Object executeMode_ = "";
      public boolean hasExecuteMode() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * Decodes stored bytes on first read and caches the String, so later reads return it
       * directly.
       */
      public String getExecuteMode() {
        Object ref = executeMode_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          executeMode_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * A null value throws NullPointerException before any state changes, and an empty string
       * still counts as set.
       */
      public Builder setExecuteMode(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        executeMode_ = value;
        onChanged();
        return this;
      }
      public Builder clearExecuteMode() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Resets to the default instance's value, which is the empty string from initFields.
        executeMode_ = getDefaultInstance().getExecuteMode();
        onChanged();
        return this;
      }
      /**
       * Package-private setter that stores raw bytes and marks the field present;
       * setExecuteModeBytes delegates to it.
       */
      void setExecuteMode(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000002;
        executeMode_ = value;
        onChanged();
      }

      public com.google.protobuf.ByteString getExecuteModeBytes() {
        Object ref = executeMode_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
          // Caches the encoded bytes so that repeated byte reads skip re-encoding.
          executeMode_ = b;
          return b;
        }
        return (com.google.protobuf.ByteString) ref;
      }

      public Builder setExecuteModeBytes(com.google.protobuf.ByteString value) {
        setExecuteMode(value);
        return this;
      }
      
      // optional string appId = 2632;
      private Object appId_ = "";
      public boolean hasAppId() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public String getAppId() {
        Object ref = appId_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          appId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Same null check and presence rule as setExecuteMode, using bit 0x4.
       */
      public Builder setAppId(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        appId_ = value;
        onChanged();
        return this;
      }
      public Builder clearAppId() {
        bitField0_ = (bitField0_ & ~0x00000004);
        // Resets to the default instance's value, the empty string.
        appId_ = getDefaultInstance().getAppId();
        onChanged();
        return this;
      }
      void setAppId(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000004;
        appId_ = value;
        onChanged();
      }

      public com.google.protobuf.ByteString getAppIdBytes() {
        Object ref = appId_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
          appId_ = b;
          return b;
        }
        return (com.google.protobuf.ByteString) ref;
      }

      public Builder setAppIdBytes(com.google.protobuf.ByteString value) {
        setAppId(value);
        return this;
      }
      
      // optional int32 retryCount = 2633;
      private int retryCount_ ;
      public boolean hasRetryCount() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public int getRetryCount() {
        return retryCount_;
      }
      /**
       * Accepts any int, including negatives; there is no range check.
       */
      public Builder setRetryCount(int value) {
        bitField0_ |= 0x00000008;
        retryCount_ = value;
        onChanged();
        return this;
      }
      public Builder clearRetryCount() {
        bitField0_ = (bitField0_ & ~0x00000008);
        // Clears the bit and resets the value to 0, the same as the default instance.
        retryCount_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 startExecuteIndex = 2634;
      private int startExecuteIndex_ ;
      public boolean hasStartExecuteIndex() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public int getStartExecuteIndex() {
        return startExecuteIndex_;
      }
      /**
       * No check ties this value to the number of package entries.
       */
      public Builder setStartExecuteIndex(int value) {
        bitField0_ |= 0x00000010;
        startExecuteIndex_ = value;
        onChanged();
        return this;
      }
      public Builder clearStartExecuteIndex() {
        bitField0_ = (bitField0_ & ~0x00000010);
        startExecuteIndex_ = 0;
        onChanged();
        return this;
      }
    }
    
    static {
      // The no-init constructor leaves the fields null, and initFields then gives the instance
      // empty defaults with no presence bits.
      defaultInstance = new SequencePackage(true);
      defaultInstance.initFields();
    }
    
  }
  
  /**
   * Set only by the assigner in the outer static block, and null until the file descriptor is
   * built.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_weibo_SequencePackage_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_weibo_SequencePackage_fieldAccessorTable;
  
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema descriptor, parsed by internalBuildGeneratedFileFrom. Its field numbers
    // must match the tags and bits used above.
    String[] descriptorData = {
      "\n\025sequencepackage.proto\022\005weibo\032\025sequencem" +
      "essage.proto\"\222\001\n\017SequencePackage\022(\n\007pack" +
      "age\030\306\024 \003(\0132\026.weibo.SequenceMessage\022\024\n\013ex" +
      "ecuteMode\030\307\024 \001(\t\022\016\n\005appId\030\310\024 \001(\t\022\023\n\nretr" +
      "yCount\030\311\024 \001(\005\022\032\n\021startExecuteIndex\030\312\024 \001" +
      "(\005B0\n\031com.weibo.weibus.protobufB\023Sequenc" +
      "ePackageWrap"
    };
    // Called back once the file descriptor is built, and fills the static descriptor fields before
    // any message code reads them.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_weibo_SequencePackage_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The names follow the descriptor's field order, and reflection uses each name to find
          // the matching get, set and has accessors.
          internal_static_weibo_SequencePackage_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_weibo_SequencePackage_descriptor,
              new String[] { "Package", "ExecuteMode", "AppId", "RetryCount", "StartExecuteIndex", },
              com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage.class,
              com.weibo.weibus.protobuf.SequencePackageWrap.SequencePackage.Builder.class);
          // Returning null means there are no extensions to register.
          return null;
        }
      };
    // The dependency array resolves the nested message type against SequenceMessageWrap's
    // descriptor, so that class is initialized first.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          SequenceMessageWrap.getDescriptor(),
        }, assigner);
  }
  
  // @@protoc_insertion_point(outer_class_scope)
}
