/*
 * Defines two protocol buffer message types with their builders: Recommended, holding an optional
 * unsigned 64-bit uid and a repeated list of nested Bridge messages, and Bridge, holding an
 * optional tid and score plus a repeated list of BridgeInfo messages from BridgeInfoWrap. Bytes
 * come in through each type's static PARSER, which calls a private stream constructor that reads
 * tags until the input ends and then freezes its lists. Messages go out through writeTo, which
 * relies on sizes cached by getSerializedSize. Builders collect values with copy-on-write lists
 * and hand them to new messages in buildPartial. The static block at the end builds the schema
 * descriptor, which reflection and the accessor tables need.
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
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outer holder that cannot be instantiated; it only carries the nested message types and the
 * static descriptor state that its static initializer fills in.
 */
public final class RecommendedWrap {
  private RecommendedWrap() {}
  /**
   * The body is empty, so the registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by Recommended and Recommended.Builder, so code can read uid and the
   * bridge list from either a finished message or one still being built.
   */
  public interface RecommendedOrBuilder extends
      MessageOrBuilder {

    boolean hasUid();
    long getUid();

    List<Recommended.Bridge> 
        getBridgeList();
    Recommended.Bridge getBridge(int index);
    int getBridgeCount();
    List<? extends Recommended.BridgeOrBuilder> 
        getBridgeOrBuilderList();
    Recommended.BridgeOrBuilder getBridgeOrBuilder(
        int index);
  }
  public static final class Recommended extends
      GeneratedMessage
      implements RecommendedOrBuilder {
    /**
     * Used only by Builder.buildPartial, which assigns the field values and presence bits right
     * after this returns; only the unknown fields are taken here.
     */
    private Recommended(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block to create the default instance, whose field values are then
     * set by initFields.
     */
    private Recommended(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Assigned once in the static block at the end of Recommended; its bitField0_ stays zero, so
     * hasUid() is false and the bridge list is empty.
     */
    private static final Recommended defaultInstance;
    public static Recommended getDefaultInstance() {
      return defaultInstance;
    }

    public Recommended getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Decodes one message from the stream, which is the work PARSER delegates to.
     */
    private Recommended(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Runs before the loop so any field absent from the input keeps its default, and bridge_ is
      // an empty list rather than null.
      initFields();
      // Local flag, separate from bitField0_: bit 0x2 records that bridge_ has been swapped for a
      // fresh ArrayList during this parse, which tells the finally block to wrap it read-only.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag of 0 means the input or the current length limit is exhausted, which ends the
          // loop through case 0.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Fields this schema does not know are kept in unknownFields, so writeTo emits them
            // again; parseUnknownField returns false on an end-group tag, which also stops the
            // loop.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // 50808 is field 6351 shifted left three bits with wire type 0 (varint): 6351 × 8 + 0
            // = 50808. If the field appears twice, the later value overwrites the earlier one.
            case 50808: {
              bitField0_ |= 0x00000001;
              uid_ = input.readUInt64();
              break;
            }
            // 50818 is 6352 × 8 + 2, a length-delimited entry. The first entry replaces the shared
            // empty list with an ArrayList; later entries append, keeping stream order.
            case 50818: {
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                bridge_ = new ArrayList<Bridge>();
                mutable_bitField0_ |= 0x00000002;
              }
              bridge_.add(input.readMessage(Bridge.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaching the partly filled message lets Builder.mergeFrom(CodedInputStream, ...) keep
        // whatever was read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Any other I/O failure is rewrapped so callers see one exception type, again carrying the
        // partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even a partial message handed out with an
        // exception has a read-only bridge list and built unknown fields; if no bridge entry was
        // read, bridge_ is still the empty list from initFields.
        if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
          bridge_ = Collections.unmodifiableList(bridge_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Reading this static field of RecommendedWrap triggers that class's static initializer if it
     * has not run yet, so the descriptor is built on first use.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return RecommendedWrap.internal_static_weibo_Recommended_descriptor;
    }

    /**
     * On first call, ensureFieldAccessorsInitialized binds the field names listed in the static
     * block ("Uid", "Bridge") to the matching accessor methods of Recommended and its Builder for
     * reflective access.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return RecommendedWrap.internal_static_weibo_Recommended_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Recommended.class, Recommended.Builder.class);
    }

    /**
     * parsePartialFrom constructs without checking isInitialized; the inherited parseFrom variants
     * add that check, which cannot fail because isInitialized always returns true here.
     */
    public static Parser<Recommended> PARSER =
        new AbstractParser<Recommended>() {
      public Recommended parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new Recommended(input, extensionRegistry);
      }
    };
    @Override
    public Parser<Recommended> getParserForType() {
      return PARSER;
    }

    /**
     * Nested message read and written inside Recommended under field 6352; it has the same
     * structure of parser, accessors, serialization and builder as its outer type.
     */
    public static final class Bridge extends
        GeneratedMessage
        implements BridgeOrBuilder {
      /**
       * Called only from Bridge.Builder.buildPartial, which fills tid_, score_, bridgeInfo_ and
       * bitField0_ afterwards.
       */
      private Bridge(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
      }
      private Bridge(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

      private static final Bridge defaultInstance;
      public static Bridge getDefaultInstance() {
        return defaultInstance;
      }

      public Bridge getDefaultInstanceForType() {
        return defaultInstance;
      }

      private final UnknownFieldSet unknownFields;
      @Override
      public final UnknownFieldSet
          getUnknownFields() {
        return this.unknownFields;
      }
      /**
       * Same parse loop as Recommended's, over Bridge's three fields; the Recommended parser
       * reaches it through Bridge.PARSER once per bridge entry.
       */
      private Bridge(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        initFields();
        // Bit 0x4 here marks that bridgeInfo_ has become a fresh ArrayList during this parse, so
        // the finally block knows to wrap it read-only.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
            UnknownFieldSet.newBuilder();
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!parseUnknownField(input, unknownFields,
                                       extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              // 58808 = 7351 × 8 + 0, the varint tag of tid; a repeated occurrence overwrites the
              // earlier value.
              case 58808: {
                bitField0_ |= 0x00000001;
                tid_ = input.readUInt64();
                break;
              }
              // 58816 = 7352 × 8 + 0, the varint tag of score.
              case 58816: {
                bitField0_ |= 0x00000002;
                score_ = input.readUInt64();
                break;
              }
              // 58826 = 7353 × 8 + 2; each length-delimited entry is decoded by BridgeInfo's own
              // parser with the same extension registry and appended in stream order.
              case 58826: {
                if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                  bridgeInfo_ = new ArrayList<BridgeInfoWrap.BridgeInfo>();
                  mutable_bitField0_ |= 0x00000004;
                }
                bridgeInfo_.add(input.readMessage(BridgeInfoWrap.BridgeInfo.PARSER, extensionRegistry));
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(
              e.getMessage()).setUnfinishedMessage(this);
        } finally {
          // Runs even when parsing fails, so the partial message attached to the exception also
          // has a read-only list and built unknown fields.
          if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
            bridgeInfo_ = Collections.unmodifiableList(bridgeInfo_);
          }
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      }
      public static final Descriptors.Descriptor
          getDescriptor() {
        return RecommendedWrap.internal_static_weibo_Recommended_Bridge_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return RecommendedWrap.internal_static_weibo_Recommended_Bridge_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Bridge.class, Bridge.Builder.class);
      }

      public static Parser<Bridge> PARSER =
          new AbstractParser<Bridge>() {
        public Bridge parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          return new Bridge(input, extensionRegistry);
        }
      };
      @Override
      public Parser<Bridge> getParserForType() {
        return PARSER;
      }

      /**
       * Presence bits for this message: 0x1 means tid was set and 0x2 means score was set; the
       * repeated list has no presence bit, since an empty list means absent.
       */
      private int bitField0_;
      public static final int TID_FIELD_NUMBER = 7351;
      private long tid_;
      /**
       * Tells an explicitly set 0 apart from an absent field; getTid returns 0 in both cases.
       */
      public boolean hasTid() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getTid() {
        return tid_;
      }

      public static final int SCORE_FIELD_NUMBER = 7352;
      private long score_;
      public boolean hasScore() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public long getScore() {
        return score_;
      }

      public static final int BRIDGEINFO_FIELD_NUMBER = 7353;
      private List<BridgeInfoWrap.BridgeInfo> bridgeInfo_;
      /**
       * Returns the stored list without copying; the parser and buildPartial store it either
       * wrapped read-only or as the shared empty list.
       */
      public List<BridgeInfoWrap.BridgeInfo> getBridgeInfoList() {
        return bridgeInfo_;
      }
      public List<? extends BridgeInfoWrap.BridgeInfoOrBuilder> 
          getBridgeInfoOrBuilderList() {
        return bridgeInfo_;
      }
      public int getBridgeInfoCount() {
        // An empty list gives 0, and get(index) below throws IndexOutOfBoundsException for any
        // index outside 0 to count − 1.
        return bridgeInfo_.size();
      }
      public BridgeInfoWrap.BridgeInfo getBridgeInfo(int index) {
        return bridgeInfo_.get(index);
      }
      public BridgeInfoWrap.BridgeInfoOrBuilder getBridgeInfoOrBuilder(
          int index) {
        return bridgeInfo_.get(index);
      }

      /**
       * Default values used before parsing and for the default instance; the empty list avoids
       * null checks in every list accessor.
       */
      private void initFields() {
        tid_ = 0L;
        score_ = 0L;
        bridgeInfo_ = Collections.emptyList();
      }
      /**
       * -1 means not yet computed, 1 true, 0 false; with no required fields to check, the first
       * call stores 1 and every call returns true.
       */
      private byte memoizedIsInitialized = -1;
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;

        memoizedIsInitialized = 1;
        return true;
      }

      /**
       * getSerializedSize runs first so that sizes, including those of nested entries, are cached
       * before writeMessage writes their length prefixes. Fields go out in ascending field number,
       * tid, score, then each bridgeInfo, followed by unknown fields.
       */
      public void writeTo(CodedOutputStream output)
                          throws IOException {
        getSerializedSize();
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeUInt64(7351, tid_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          output.writeUInt64(7352, score_);
        }
        // One tagged, length-delimited record per entry; an empty list writes nothing.
        for (int i = 0; i < bridgeInfo_.size(); i++) {
          output.writeMessage(7353, bridgeInfo_.get(i));
        }
        getUnknownFields().writeTo(output);
      }

      /**
       * Cached total; caching is valid because a built message's fields never change after
       * construction.
       */
      private int memoizedSerializedSize = -1;
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          // The size includes the tag: 58808 lies between 16384 and 2097151, so its varint takes 3
          // bytes. A tid of 5 needs 1 more byte, giving 4 in all, and a value of 2^63 or more
          // takes 10.
          size += CodedOutputStream
            .computeUInt64Size(7351, tid_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          size += CodedOutputStream
            .computeUInt64Size(7352, score_);
        }
        for (int i = 0; i < bridgeInfo_.size(); i++) {
          // Each entry counts as tag bytes plus a varint length prefix plus that entry's own
          // serialized size.
          size += CodedOutputStream
            .computeMessageSize(7353, bridgeInfo_.get(i));
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
      }

      private static final long serialVersionUID = 0L;
      /**
       * Java serialization is routed through GeneratedMessage's replacement object instead of
       * writing these fields directly.
       */
      @Override
      protected Object writeReplace()
          throws ObjectStreamException {
        return super.writeReplace();
      }

      /**
       * Every parseFrom overload delegates to PARSER and differs only in input source and
       * registry; the checked variants throw on uninitialized results, which never occur here.
       */
      public static Bridge parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static Bridge parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static Bridge parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static Bridge parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static Bridge parseFrom(InputStream input)
          throws IOException {
        return PARSER.parseFrom(input);
      }
      public static Bridge parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }
      /**
       * Reads a varint length prefix before the message, so several messages can share one stream;
       * returns null if the stream is already at end before the prefix.
       */
      public static Bridge parseDelimitedFrom(InputStream input)
          throws IOException {
        return PARSER.parseDelimitedFrom(input);
      }
      public static Bridge parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return PARSER.parseDelimitedFrom(input, extensionRegistry);
      }
      public static Bridge parseFrom(
          CodedInputStream input)
          throws IOException {
        return PARSER.parseFrom(input);
      }
      public static Bridge parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }

      /**
       * newBuilder(prototype) and toBuilder copy the message's values into a fresh builder through
       * mergeFrom, so edits to the builder never touch the original.
       */
      public static Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public static Builder newBuilder(Bridge prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public Builder toBuilder() { return newBuilder(this); }

      /**
       * Used when this message sits inside a parent builder; the parent link lets onChanged notify
       * the parent so its cached state is invalidated.
       */
      @Override
      protected Builder newBuilderForType(
          BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }

      /**
       * Mutable counterpart of Bridge; holds either a plain list of BridgeInfo or a field builder
       * for it, never both at once.
       */
      public static final class Builder extends
          GeneratedMessage.Builder<Builder>
         implements BridgeOrBuilder {
        public static final Descriptors.Descriptor
            getDescriptor() {
          return RecommendedWrap.internal_static_weibo_Recommended_Bridge_descriptor;
        }

        protected FieldAccessorTable
            internalGetFieldAccessorTable() {
          return RecommendedWrap.internal_static_weibo_Recommended_Bridge_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                  Bridge.class, Bridge.Builder.class);
        }

        private Builder() {
          maybeForceBuilderInitialization();
        }

        private Builder(
            BuilderParent parent) {
          super(parent);
          maybeForceBuilderInitialization();
        }
        /**
         * alwaysUseFieldBuilders is an inherited static flag; when it is set, the builder switches
         * to field-builder mode for the list at construction time.
         */
        private void maybeForceBuilderInitialization() {
          if (Bridge.alwaysUseFieldBuilders) {
            getBridgeInfoFieldBuilder();
          }
        }
        private static Builder create() {
          return new Builder();
        }

        /**
         * Resets tid and score together with their presence bits; the list is reset to the shared
         * empty list, clearing the ownership bit, or the field builder is cleared in place when
         * one exists.
         */
        public Builder clear() {
          super.clear();
          tid_ = 0L;
          bitField0_ = (bitField0_ & ~0x00000001);
          score_ = 0L;
          bitField0_ = (bitField0_ & ~0x00000002);
          if (bridgeInfoBuilder_ == null) {
            bridgeInfo_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            bridgeInfoBuilder_.clear();
          }
          return this;
        }

        /**
         * Takes a partial snapshot and merges it into a new builder; nested BridgeInfo messages
         * are shared by reference rather than deep-copied.
         */
        public Builder clone() {
          return create().mergeFrom(buildPartial());
        }

        public Descriptors.Descriptor
            getDescriptorForType() {
          return RecommendedWrap.internal_static_weibo_Recommended_Bridge_descriptor;
        }

        public Bridge getDefaultInstanceForType() {
          return Bridge.getDefaultInstance();
        }

        /**
         * isInitialized is always true for Bridge, so build never throws here and behaves like
         * buildPartial.
         */
        public Bridge build() {
          Bridge result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }

        /**
         * Snapshot construction: values are copied even when unset, since they are then 0, but
         * only bits 0x1 and 0x2 become presence bits in the result, and the builder-only 0x4
         * ownership bit is never copied.
         */
        public Bridge buildPartial() {
          Bridge result = new Bridge(this);
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
          }
          result.tid_ = tid_;
          if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
          }
          result.score_ = score_;
          // Wrapping the list read-only and clearing 0x4 hands it to the new message; the next
          // builder write then copies it through ensureBridgeInfoIsMutable instead of changing the
          // list the message now shares.
          if (bridgeInfoBuilder_ == null) {
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
              bridgeInfo_ = Collections.unmodifiableList(bridgeInfo_);
              bitField0_ = (bitField0_ & ~0x00000004);
            }
            result.bridgeInfo_ = bridgeInfo_;
          } else {
            result.bridgeInfo_ = bridgeInfoBuilder_.build();
          }
          result.bitField0_ = to_bitField0_;
          // onBuilt lets the inherited builder mark itself clean, so later changes notify the
          // parent again.
          onBuilt();
          return result;
        }

        /**
         * A Bridge takes the typed fast path below; any other message type falls back to the
         * inherited reflective merge by field descriptor.
         */
        public Builder mergeFrom(Message other) {
          if (other instanceof Bridge) {
            return mergeFrom((Bridge)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }

        /**
         * Merge rules: the default instance is a no-op, scalars are overwritten only when set in
         * other, and lists are appended. For example, a builder with tid 3 merging a message with
         * only score 9 ends with tid 3 and score 9.
         */
        public Builder mergeFrom(Bridge other) {
          if (other == Bridge.getDefaultInstance()) return this;
          if (other.hasTid()) {
            setTid(other.getTid());
          }
          if (other.hasScore()) {
            setScore(other.getScore());
          }
          if (bridgeInfoBuilder_ == null) {
            // If this builder's list is empty, it adopts other's read-only list by reference and
            // clears 0x4, so a later write copies it before changing anything.
            if (!other.bridgeInfo_.isEmpty()) {
              if (bridgeInfo_.isEmpty()) {
                bridgeInfo_ = other.bridgeInfo_;
                bitField0_ = (bitField0_ & ~0x00000004);
              } else {
                ensureBridgeInfoIsMutable();
                bridgeInfo_.addAll(other.bridgeInfo_);
              }
              onChanged();
            }
          } else {
            // In field-builder mode an empty builder is discarded and replaced by other's list the
            // same way; a new field builder is created only when the global flag requires one.
            if (!other.bridgeInfo_.isEmpty()) {
              if (bridgeInfoBuilder_.isEmpty()) {
                bridgeInfoBuilder_.dispose();
                bridgeInfoBuilder_ = null;
                bridgeInfo_ = other.bridgeInfo_;
                bitField0_ = (bitField0_ & ~0x00000004);
                bridgeInfoBuilder_ = 
                  Bridge.alwaysUseFieldBuilders ?
                     getBridgeInfoFieldBuilder() : null;
              } else {
                bridgeInfoBuilder_.addAllMessages(other.bridgeInfo_);
              }
            }
          }
          // Unknown fields from other are merged as well, so fields this schema does not know
          // survive the merge.
          this.mergeUnknownFields(other.getUnknownFields());
          return this;
        }

        public final boolean isInitialized() {
          return true;
        }

        /**
         * Even when parsing fails, the fields read before the error are merged in the finally
         * block before the exception propagates, so the builder keeps partial data.
         */
        public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          Bridge parsedMessage = null;
          try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (Bridge) e.getUnfinishedMessage();
            throw e;
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        }
        /**
         * Builder bits: 0x1 tid set, 0x2 score set, 0x4 bridgeInfo_ is an ArrayList owned by this
         * builder and safe to modify.
         */
        private int bitField0_;

        private long tid_ ;
        public boolean hasTid() {
          return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        public long getTid() {
          return tid_;
        }
        /**
         * Marks tid present even for 0, so it is written out; onChanged notifies any parent
         * builder.
         */
        public Builder setTid(long value) {
          bitField0_ |= 0x00000001;
          tid_ = value;
          onChanged();
          return this;
        }
        /**
         * Clears presence and resets the value to 0, so a following build omits tid from the
         * output.
         */
        public Builder clearTid() {
          bitField0_ = (bitField0_ & ~0x00000001);
          tid_ = 0L;
          onChanged();
          return this;
        }

        private long score_ ;
        public boolean hasScore() {
          return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        public long getScore() {
          return score_;
        }
        public Builder setScore(long value) {
          bitField0_ |= 0x00000002;
          score_ = value;
          onChanged();
          return this;
        }
        public Builder clearScore() {
          bitField0_ = (bitField0_ & ~0x00000002);
          score_ = 0L;
          onChanged();
          return this;
        }

        /**
         * Starts as the shared immutable empty list; it is replaced by a private ArrayList only on
         * the first write (copy-on-write).
         */
        private List<BridgeInfoWrap.BridgeInfo> bridgeInfo_ =
          Collections.emptyList();
        /**
         * Copies the current list into a new ArrayList at most once until the 0x4 bit is cleared
         * again, so a list adopted from another message or handed to a built message is never
         * changed.
         */
        private void ensureBridgeInfoIsMutable() {
          if (!((bitField0_ & 0x00000004) == 0x00000004)) {
            bridgeInfo_ = new ArrayList<BridgeInfoWrap.BridgeInfo>(bridgeInfo_);
            bitField0_ |= 0x00000004;
           }
        }

        /**
         * When non-null, this owns the list contents and bridgeInfo_ is null; every list accessor
         * below checks which of the two holds the data.
         */
        private com.google.protobuf.RepeatedFieldBuilderV3<
            BridgeInfoWrap.BridgeInfo, BridgeInfoWrap.BridgeInfo.Builder, BridgeInfoWrap.BridgeInfoOrBuilder> bridgeInfoBuilder_;

        public List<BridgeInfoWrap.BridgeInfo> getBridgeInfoList() {
          if (bridgeInfoBuilder_ == null) {
            return Collections.unmodifiableList(bridgeInfo_);
          } else {
            return bridgeInfoBuilder_.getMessageList();
          }
        }
        public int getBridgeInfoCount() {
          if (bridgeInfoBuilder_ == null) {
            return bridgeInfo_.size();
          } else {
            return bridgeInfoBuilder_.getCount();
          }
        }
        public BridgeInfoWrap.BridgeInfo getBridgeInfo(int index) {
          if (bridgeInfoBuilder_ == null) {
            return bridgeInfo_.get(index);
          } else {
            return bridgeInfoBuilder_.getMessage(index);
          }
        }
        /**
         * In list mode a null value is rejected before the list is copied or changed; an index
         * outside the list makes set throw.
         */
        public Builder setBridgeInfo(
            int index, BridgeInfoWrap.BridgeInfo value) {
          if (bridgeInfoBuilder_ == null) {
            if (value == null) {
              throw new NullPointerException();
            }
            ensureBridgeInfoIsMutable();
            bridgeInfo_.set(index, value);
            onChanged();
          } else {
            bridgeInfoBuilder_.setMessage(index, value);
          }
          return this;
        }
        /**
         * The passed builder is built at once, so later changes to builderForValue do not reach
         * this list.
         */
        public Builder setBridgeInfo(
            int index, BridgeInfoWrap.BridgeInfo.Builder builderForValue) {
          if (bridgeInfoBuilder_ == null) {
            ensureBridgeInfoIsMutable();
            bridgeInfo_.set(index, builderForValue.build());
            onChanged();
          } else {
            bridgeInfoBuilder_.setMessage(index, builderForValue.build());
          }
          return this;
        }
        public Builder addBridgeInfo(BridgeInfoWrap.BridgeInfo value) {
          if (bridgeInfoBuilder_ == null) {
            if (value == null) {
              throw new NullPointerException();
            }
            ensureBridgeInfoIsMutable();
            bridgeInfo_.add(value);
            onChanged();
          } else {
            bridgeInfoBuilder_.addMessage(value);
          }
          return this;
        }
        public Builder addBridgeInfo(
            int index, BridgeInfoWrap.BridgeInfo value) {
          if (bridgeInfoBuilder_ == null) {
            if (value == null) {
              throw new NullPointerException();
            }
            ensureBridgeInfoIsMutable();
            bridgeInfo_.add(index, value);
            onChanged();
          } else {
            bridgeInfoBuilder_.addMessage(index, value);
          }
          return this;
        }
        public Builder addBridgeInfo(
            BridgeInfoWrap.BridgeInfo.Builder builderForValue) {
          if (bridgeInfoBuilder_ == null) {
            ensureBridgeInfoIsMutable();
            bridgeInfo_.add(builderForValue.build());
            onChanged();
          } else {
            bridgeInfoBuilder_.addMessage(builderForValue.build());
          }
          return this;
        }
        public Builder addBridgeInfo(
            int index, BridgeInfoWrap.BridgeInfo.Builder builderForValue) {
          if (bridgeInfoBuilder_ == null) {
            ensureBridgeInfoIsMutable();
            bridgeInfo_.add(index, builderForValue.build());
            onChanged();
          } else {
            bridgeInfoBuilder_.addMessage(index, builderForValue.build());
          }
          return this;
        }
        /**
         * The list is made mutable first because the inherited addAll helper appends into
         * bridgeInfo_ in place.
         */
        public Builder addAllBridgeInfo(
            Iterable<? extends BridgeInfoWrap.BridgeInfo> values) {
          if (bridgeInfoBuilder_ == null) {
            ensureBridgeInfoIsMutable();
            super.addAll(values, bridgeInfo_);
            onChanged();
          } else {
            bridgeInfoBuilder_.addAllMessages(values);
          }
          return this;
        }
        /**
         * Dropping back to the shared empty list also clears the ownership bit, so the next write
         * allocates a fresh ArrayList.
         */
        public Builder clearBridgeInfo() {
          if (bridgeInfoBuilder_ == null) {
            bridgeInfo_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
          } else {
            bridgeInfoBuilder_.clear();
          }
          return this;
        }
        /**
         * The list is copied first if shared; an index out of range throws from remove.
         */
        public Builder removeBridgeInfo(int index) {
          if (bridgeInfoBuilder_ == null) {
            ensureBridgeInfoIsMutable();
            bridgeInfo_.remove(index);
            onChanged();
          } else {
            bridgeInfoBuilder_.remove(index);
          }
          return this;
        }
        /**
         * Switches this builder to field-builder mode for good, so the returned nested builder
         * stays connected and its edits appear in the next build.
         */
        public BridgeInfoWrap.BridgeInfo.Builder getBridgeInfoBuilder(
            int index) {
          return getBridgeInfoFieldBuilder().getBuilder(index);
        }
        public BridgeInfoWrap.BridgeInfoOrBuilder getBridgeInfoOrBuilder(
            int index) {
          if (bridgeInfoBuilder_ == null) {
            return bridgeInfo_.get(index);  } else {
            return bridgeInfoBuilder_.getMessageOrBuilder(index);
          }
        }
        public List<? extends BridgeInfoWrap.BridgeInfoOrBuilder> 
             getBridgeInfoOrBuilderList() {
          if (bridgeInfoBuilder_ != null) {
            return bridgeInfoBuilder_.getMessageOrBuilderList();
          } else {
            return Collections.unmodifiableList(bridgeInfo_);
          }
        }
        /**
         * Appends a default BridgeInfo and returns its builder; values set on it are collected
         * when this builder is built.
         */
        public BridgeInfoWrap.BridgeInfo.Builder addBridgeInfoBuilder() {
          return getBridgeInfoFieldBuilder().addBuilder(
              BridgeInfoWrap.BridgeInfo.getDefaultInstance());
        }
        public BridgeInfoWrap.BridgeInfo.Builder addBridgeInfoBuilder(
            int index) {
          return getBridgeInfoFieldBuilder().addBuilder(
              index, BridgeInfoWrap.BridgeInfo.getDefaultInstance());
        }
        public List<BridgeInfoWrap.BridgeInfo.Builder> 
             getBridgeInfoBuilderList() {
          return getBridgeInfoFieldBuilder().getBuilderList();
        }
        /**
         * Creates the field builder lazily from the current list. It passes whether that list is
         * builder-owned (bit 0x4), so the field builder knows if it may change it or must copy it,
         * plus the parent for change notices and the clean state.
         */
        private com.google.protobuf.RepeatedFieldBuilderV3<
            BridgeInfoWrap.BridgeInfo, BridgeInfoWrap.BridgeInfo.Builder, BridgeInfoWrap.BridgeInfoOrBuilder> 
            getBridgeInfoFieldBuilder() {
          if (bridgeInfoBuilder_ == null) {
            bridgeInfoBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
                BridgeInfoWrap.BridgeInfo, BridgeInfoWrap.BridgeInfo.Builder, BridgeInfoWrap.BridgeInfoOrBuilder>(
                    bridgeInfo_,
                    ((bitField0_ & 0x00000004) == 0x00000004),
                    getParentForChildren(),
                    isClean());
            // Nulling the plain list ensures that no accessor reads the list the field builder has
            // taken over.
            bridgeInfo_ = null;
          }
          return bridgeInfoBuilder_;
        }

      }

      static {
        // Builds the shared default instance once, when the class is initialized; initFields gives
        // it zeros and an empty list.
        defaultInstance = new Bridge(true);
        defaultInstance.initFields();
      }
    }
    /**
     * Read-only view shared by Bridge and Bridge.Builder.
     */
    public interface BridgeOrBuilder extends
        MessageOrBuilder {

      boolean hasTid();
      long getTid();

      boolean hasScore();
      long getScore();

      List<BridgeInfoWrap.BridgeInfo> 
          getBridgeInfoList();
      BridgeInfoWrap.BridgeInfo getBridgeInfo(int index);
      int getBridgeInfoCount();
      List<? extends BridgeInfoWrap.BridgeInfoOrBuilder> 
          getBridgeInfoOrBuilderList();
      BridgeInfoWrap.BridgeInfoOrBuilder getBridgeInfoOrBuilder(
          int index);
    }

    /**
     * Presence bits for Recommended: only 0x1 is used, marking uid as set.
     */
    private int bitField0_;
    public static final int UID_FIELD_NUMBER = 6351;
    private long uid_;
    public boolean hasUid() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public long getUid() {
      return uid_;
    }

    public static final int BRIDGE_FIELD_NUMBER = 6352;
    private List<Bridge> bridge_;
    /**
     * Returns the stored list without copying; the parser and buildPartial leave it read-only or
     * as the shared empty list.
     */
    public List<Bridge> getBridgeList() {
      return bridge_;
    }
    public List<? extends BridgeOrBuilder> 
        getBridgeOrBuilderList() {
      return bridge_;
    }
    public int getBridgeCount() {
      return bridge_.size();
    }
    public Bridge getBridge(int index) {
      return bridge_.get(index);
    }
    public BridgeOrBuilder getBridgeOrBuilder(
        int index) {
      return bridge_.get(index);
    }

    /**
     * Defaults used before parsing and for the default instance.
     */
    private void initFields() {
      uid_ = 0L;
      bridge_ = Collections.emptyList();
    }
    /**
     * Same memoization as Bridge: with no required fields, the first call stores 1 and every call
     * returns true.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Sizes are cached first so nested Bridge length prefixes are known; output order is uid, each
     * bridge, then unknown fields.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(6351, uid_);
      }
      for (int i = 0; i < bridge_.size(); i++) {
        output.writeMessage(6352, bridge_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Tag 50808 also falls between 16384 and 2097151, so it takes 3 bytes; a uid of 300 needs 2
      // more, giving 5 in all.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeUInt64Size(6351, uid_);
      }
      for (int i = 0; i < bridge_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(6352, bridge_.get(i));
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

    /**
     * All parse overloads delegate to PARSER; the checked ones cannot fail on missing required
     * fields, since none exist.
     */
    public static Recommended parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Recommended parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Recommended parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Recommended parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Recommended parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static Recommended parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Expects a varint length prefix before the message and returns null if the stream ends before
     * the prefix.
     */
    public static Recommended parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Recommended parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static Recommended parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static Recommended parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the prototype's values through mergeFrom, so the new builder is independent of it.
     */
    public static Builder newBuilder(Recommended prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    /**
     * Mutable counterpart of Recommended; the bridge list lives either in bridge_ or in
     * bridgeBuilder_, never both.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements RecommendedOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return RecommendedWrap.internal_static_weibo_Recommended_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return RecommendedWrap.internal_static_weibo_Recommended_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Recommended.class, Recommended.Builder.class);
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the inherited alwaysUseFieldBuilders flag is set, the bridge list moves into a field
       * builder right away.
       */
      private void maybeForceBuilderInitialization() {
        if (Recommended.alwaysUseFieldBuilders) {
          getBridgeFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets uid and its presence bit, then empties the bridge list in whichever form currently
       * holds it.
       */
      public Builder clear() {
        super.clear();
        uid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        if (bridgeBuilder_ == null) {
          bridge_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          bridgeBuilder_.clear();
        }
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return RecommendedWrap.internal_static_weibo_Recommended_descriptor;
      }

      public Recommended getDefaultInstanceForType() {
        return Recommended.getDefaultInstance();
      }

      /**
       * Since isInitialized always returns true, build never throws here.
       */
      public Recommended build() {
        Recommended result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Only bit 0x1 carries over as presence for uid; bit 0x2 marks list ownership in the builder
       * and is never copied.
       */
      public Recommended buildPartial() {
        Recommended result = new Recommended(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.uid_ = uid_;
        // The list is frozen and ownership bit 0x2 is cleared, so the built message and the
        // builder can share it until the next write triggers a copy.
        if (bridgeBuilder_ == null) {
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            bridge_ = Collections.unmodifiableList(bridge_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          result.bridge_ = bridge_;
        } else {
          result.bridge_ = bridgeBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof Recommended) {
          return mergeFrom((Recommended)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * A uid set in other overwrites this one, and bridges from other are appended after this
       * builder's; the default instance changes nothing.
       */
      public Builder mergeFrom(Recommended other) {
        if (other == Recommended.getDefaultInstance()) return this;
        if (other.hasUid()) {
          setUid(other.getUid());
        }
        if (bridgeBuilder_ == null) {
          if (!other.bridge_.isEmpty()) {
            // An empty local list simply adopts other's read-only list by reference, deferring any
            // copy until a write.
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
            // An empty field builder is thrown away and the list adopted directly, recreated only
            // if the global flag demands field builders.
            if (bridgeBuilder_.isEmpty()) {
              bridgeBuilder_.dispose();
              bridgeBuilder_ = null;
              bridge_ = other.bridge_;
              bitField0_ = (bitField0_ & ~0x00000002);
              bridgeBuilder_ = 
                Recommended.alwaysUseFieldBuilders ?
                   getBridgeFieldBuilder() : null;
            } else {
              bridgeBuilder_.addAllMessages(other.bridge_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      /**
       * Merges whatever parsed before a failure, then rethrows, so the builder keeps any fields
       * read before the error.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        Recommended parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (Recommended) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder bits: 0x1 uid set, 0x2 bridge_ is a private ArrayList this builder may modify.
       */
      private int bitField0_;

      private long uid_ ;
      public boolean hasUid() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getUid() {
        return uid_;
      }
      /**
       * Sets presence even for 0, so the value is serialized; onChanged notifies a parent builder.
       */
      public Builder setUid(long value) {
        bitField0_ |= 0x00000001;
        uid_ = value;
        onChanged();
        return this;
      }
      /**
       * Resets to 0 and clears presence so the next build omits uid.
       */
      public Builder clearUid() {
        bitField0_ = (bitField0_ & ~0x00000001);
        uid_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Shared immutable empty list until the first write.
       */
      private List<Bridge> bridge_ =
        Collections.emptyList();
      /**
       * Copies the current list into a new ArrayList once, protecting lists adopted from merged
       * messages or handed to built ones.
       */
      private void ensureBridgeIsMutable() {
        if (!((bitField0_ & 0x00000002) == 0x00000002)) {
          bridge_ = new ArrayList<Bridge>(bridge_);
          bitField0_ |= 0x00000002;
         }
      }

      /**
       * When non-null, this holds the bridge entries and bridge_ is null.
       */
      private RepeatedFieldBuilder<
          Bridge, Bridge.Builder, BridgeOrBuilder> bridgeBuilder_;

      public List<Bridge> getBridgeList() {
        if (bridgeBuilder_ == null) {
          return Collections.unmodifiableList(bridge_);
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
      public Bridge getBridge(int index) {
        if (bridgeBuilder_ == null) {
          return bridge_.get(index);
        } else {
          return bridgeBuilder_.getMessage(index);
        }
      }
      /**
       * A null value is rejected in list mode before anything is copied; an out-of-range index
       * makes set throw.
       */
      public Builder setBridge(
          int index, Bridge value) {
        if (bridgeBuilder_ == null) {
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
      /**
       * builderForValue is built immediately; later edits to it are not seen here.
       */
      public Builder setBridge(
          int index, Bridge.Builder builderForValue) {
        if (bridgeBuilder_ == null) {
          ensureBridgeIsMutable();
          bridge_.set(index, builderForValue.build());
          onChanged();
        } else {
          bridgeBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends at the end; in list mode null is rejected and the shared list is copied first.
       */
      public Builder addBridge(Bridge value) {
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
          int index, Bridge value) {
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
          Bridge.Builder builderForValue) {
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
          int index, Bridge.Builder builderForValue) {
        if (bridgeBuilder_ == null) {
          ensureBridgeIsMutable();
          bridge_.add(index, builderForValue.build());
          onChanged();
        } else {
          bridgeBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * The list is made mutable first because the inherited helper appends into bridge_ in place.
       */
      public Builder addAllBridge(
          Iterable<? extends Bridge> values) {
        if (bridgeBuilder_ == null) {
          ensureBridgeIsMutable();
          super.addAll(values, bridge_);
          onChanged();
        } else {
          bridgeBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * Returns to the shared empty list and clears ownership, so the next add allocates anew.
       */
      public Builder clearBridge() {
        if (bridgeBuilder_ == null) {
          bridge_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          onChanged();
        } else {
          bridgeBuilder_.clear();
        }
        return this;
      }
      /**
       * Copies a shared list before removing; an invalid index throws.
       */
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
       * Forces field-builder mode; edits to the returned Bridge.Builder show up in the next
       * buildPartial.
       */
      public Bridge.Builder getBridgeBuilder(
          int index) {
        return getBridgeFieldBuilder().getBuilder(index);
      }
      public BridgeOrBuilder getBridgeOrBuilder(
          int index) {
        if (bridgeBuilder_ == null) {
          return bridge_.get(index);  } else {
          return bridgeBuilder_.getMessageOrBuilder(index);
        }
      }
      public List<? extends BridgeOrBuilder> 
           getBridgeOrBuilderList() {
        if (bridgeBuilder_ != null) {
          return bridgeBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(bridge_);
        }
      }
      /**
       * Adds a default Bridge and returns its live builder.
       */
      public Bridge.Builder addBridgeBuilder() {
        return getBridgeFieldBuilder().addBuilder(
            Bridge.getDefaultInstance());
      }
      public Bridge.Builder addBridgeBuilder(
          int index) {
        return getBridgeFieldBuilder().addBuilder(
            index, Bridge.getDefaultInstance());
      }
      public List<Bridge.Builder> 
           getBridgeBuilderList() {
        return getBridgeFieldBuilder().getBuilderList();
      }
      /**
       * Lazily moves the list into a field builder, passing ownership bit 0x2 so it knows whether
       * it must copy before changing, plus the parent link and clean state.
       */
      private RepeatedFieldBuilder<
          Bridge, Bridge.Builder, BridgeOrBuilder> 
          getBridgeFieldBuilder() {
        if (bridgeBuilder_ == null) {
          bridgeBuilder_ = new RepeatedFieldBuilder<
              Bridge, Bridge.Builder, BridgeOrBuilder>(
                  bridge_,
                  ((bitField0_ & 0x00000002) == 0x00000002),
                  getParentForChildren(),
                  isClean());
          // Nulled so no accessor reads the list now managed by bridgeBuilder_.
          bridge_ = null;
        }
        return bridgeBuilder_;
      }

    }

    static {
      // Creates the shared default instance once, at class initialization, with zero uid and an
      // empty list.
      defaultInstance = new Recommended(true);
      defaultInstance.initFields();
    }
  }

  /**
   * These four fields stay null until the assigner in the static block below runs; the
   * getDescriptor and internalGetFieldAccessorTable methods above read them.
   */
  private static Descriptors.Descriptor
    internal_static_weibo_Recommended_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_weibo_Recommended_fieldAccessorTable;
  private static Descriptors.Descriptor
    internal_static_weibo_Recommended_Bridge_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_weibo_Recommended_Bridge_fieldAccessorTable;

  /**
   * Returns the file descriptor built by the static block, which must finish before reflection
   * over these messages works.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema for the two messages; its field numbers and names must match the constants
    // and accessor names used above, because the descriptors and accessor tables are built from
    // it.
    String[] descriptorData = {
      "\n\021Recommended.proto\022\005weibo\032\020BridgeInfo.p" +
      "roto\"\227\001\n\013Recommended\022\014\n\003uid\030\3171 \001(\004\022*\n\006b" +
      "ridge\030\3201 \003(\0132\031.weibo.Recommended.Bridge" +
      "\032N\n\006Bridge\022\014\n\003tid\030\2679 \001(\004\022\016\n\005score\030\2709 " +
      "\001(\004\022&\n\nbridgeInfo\030\2719 \003(\0132\021.weibo.BridgeI" +
      "nfoB,\n\031cn.sina.api.data.protobufB\017Recomm" +
      "endedWrap"
    };
    // Called once the descriptor has been built; it stores the root, takes message type 0 as
    // Recommended and its nested type 0 as Bridge, and builds accessor tables whose name lists
    // follow field order.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            descriptor = root;
            internal_static_weibo_Recommended_descriptor =
              getDescriptor().getMessageTypes().get(0);
            internal_static_weibo_Recommended_fieldAccessorTable = new
              GeneratedMessage.FieldAccessorTable(
                internal_static_weibo_Recommended_descriptor,
                new String[] { "Uid", "Bridge", });
            internal_static_weibo_Recommended_Bridge_descriptor =
              internal_static_weibo_Recommended_descriptor.getNestedTypes().get(0);
            internal_static_weibo_Recommended_Bridge_fieldAccessorTable = new
              GeneratedMessage.FieldAccessorTable(
                internal_static_weibo_Recommended_Bridge_descriptor,
                new String[] { "Tid", "Score", "BridgeInfo", });
            // Null means there are no extensions to register for this schema.
            return null;
          }
        };
    // Parses the schema data, links it against BridgeInfoWrap's descriptor, which initializes that
    // class first so the BridgeInfo field type resolves, and then calls the assigner.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          BridgeInfoWrap.getDescriptor(),
        }, assigner);
  }
}
