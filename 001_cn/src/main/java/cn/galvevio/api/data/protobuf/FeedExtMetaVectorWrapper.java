package cn.galvevio.api.data.protobuf;

import java.util.List;

public final class FeedExtMetaVectorWrapper {
    private FeedExtMetaVectorWrapper() {
    }

    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistry registry) {
    }

    public interface FeedExtMetaVectorOrBuilder extends com.google.protobuf.MessageOrBuilder {

        boolean hasReserved();

        int getReserved();

        List<FeedExtMetaVector.StatusExtMeta> getVectorList();

        FeedExtMetaVector.StatusExtMeta getVector(int index);

        int getVectorCount();

        List<? extends FeedExtMetaVector.StatusExtMetaOrBuilder> getVectorOrBuilderList();

        FeedExtMetaVector.StatusExtMetaOrBuilder getVectorOrBuilder(
                int index);

        boolean hasInteraction();

        int getInteraction();

        boolean hasInteractionRate();

        int getInteractionRate();
    }

    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static com.google.protobuf.Descriptors.Descriptor
            internal_static_weibo_FeedExtMetaVector_descriptor;
    private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internal_static_weibo_FeedExtMetaVector_fieldAccessorTable;
    private static com.google.protobuf.Descriptors.Descriptor
            internal_static_weibo_FeedExtMetaVector_StatusExtMeta_descriptor;
    private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internal_static_weibo_FeedExtMetaVector_StatusExtMeta_fieldAccessorTable;

    public static final class FeedExtMetaVector extends
            com.google.protobuf.GeneratedMessage implements FeedExtMetaVectorOrBuilder {

        private FeedExtMetaVector(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }
        private FeedExtMetaVector(boolean noInit) {
            this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
        }

        private static final FeedExtMetaVector defaultInstance;
        public static FeedExtMetaVector getDefaultInstance() {
            return defaultInstance;
        }

        public FeedExtMetaVector getDefaultInstanceForType() {
            return defaultInstance;
        }

        private final com.google.protobuf.UnknownFieldSet unknownFields;
        @Override
        public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        private FeedExtMetaVector(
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
                        case 15200: {
                            bitField0_ |= 0x00000001;
                            reserved_ = input.readInt32();
                            break;
                        }
                        case 15226: {
                            if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                                vector_ = new java.util.ArrayList<StatusExtMeta>();
                                mutable_bitField0_ |= 0x00000002;
                            }
                            vector_.add(input.readMessage(StatusExtMeta.PARSER, extensionRegistry));
                            break;
                        }
                        case 15240: {
                            bitField0_ |= 0x00000002;
                            interaction_ = input.readUInt32();
                            break;
                        }
                        case 15280: {
                            bitField0_ |= 0x00000004;
                            interactionRate_ = input.readUInt32();
                            break;
                        }
                    }
                }
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (java.io.IOException e) {
                throw new com.google.protobuf.InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                    vector_ = java.util.Collections.unmodifiableList(vector_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return internal_static_weibo_FeedExtMetaVector_descriptor;
        }

        protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return internal_static_weibo_FeedExtMetaVector_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            FeedExtMetaVector.class, Builder.class);
        }

        public static com.google.protobuf.Parser<FeedExtMetaVector> PARSER =
                new com.google.protobuf.AbstractParser<FeedExtMetaVector>() {
                    public FeedExtMetaVector parsePartialFrom(
                            com.google.protobuf.CodedInputStream input,
                            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                            throws com.google.protobuf.InvalidProtocolBufferException {
                        return new FeedExtMetaVector(input, extensionRegistry);
                    }
                };

        @Override
        public com.google.protobuf.Parser<FeedExtMetaVector> getParserForType() {
            return PARSER;
        }

        public static final class StatusExtMeta extends
                com.google.protobuf.GeneratedMessage implements StatusExtMetaOrBuilder {

            private StatusExtMeta(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
                super(builder);
                this.unknownFields = builder.getUnknownFields();
            }
            private StatusExtMeta(boolean noInit) {
                this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
            }

            private static final StatusExtMeta defaultInstance;
            public static StatusExtMeta getDefaultInstance() {
                return defaultInstance;
            }

            public StatusExtMeta getDefaultInstanceForType() {
                return defaultInstance;
            }

            private final com.google.protobuf.UnknownFieldSet unknownFields;
            @Override
            public final com.google.protobuf.UnknownFieldSet
            getUnknownFields() {
                return this.unknownFields;
            }

            private StatusExtMeta(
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
                            case 15208: {
                                bitField0_ |= 0x00000001;
                                id_ = input.readUInt64();
                                break;
                            }
                            case 15218: {
                                bitField0_ |= 0x00000002;
                                similarity_ = input.readBytes();
                                break;
                            }
                            case 15234: {
                                bitField0_ |= 0x00000004;
                                exposure_ = input.readBytes();
                                break;
                            }
                            case 15240: {
                                bitField0_ |= 0x00000008;
                                appid_ = input.readUInt32();
                                break;
                            }
                            case 15248: {
                                if (!((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
                                    bizids_ = new java.util.ArrayList<Integer>();
                                    mutable_bitField0_ |= 0x00000010;
                                }
                                bizids_.add(input.readUInt32());
                                break;
                            }
                            case 15250: {
                                int length = input.readRawVarint32();
                                int limit = input.pushLimit(length);
                                if (!((mutable_bitField0_ & 0x00000010) == 0x00000010) && input.getBytesUntilLimit() > 0) {
                                    bizids_ = new java.util.ArrayList<Integer>();
                                    mutable_bitField0_ |= 0x00000010;
                                }
                                while (input.getBytesUntilLimit() > 0) {
                                    bizids_.add(input.readUInt32());
                                }
                                input.popLimit(limit);
                                break;
                            }
                            case 15256: {
                                bitField0_ |= 0x00000010;
                                interaction_ = input.readInt64();
                                break;
                            }
                            case 15264: {
                                bitField0_ |= 0x00000020;
                                hasForeignUrl_ = input.readBool();
                                break;
                            }
                            case 15274: {
                                if (!((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
                                    statusExposure_ = new java.util.ArrayList<StatusExposureWrapper.StatusExposure>();
                                    mutable_bitField0_ |= 0x00000080;
                                }
                                statusExposure_.add(input.readMessage(StatusExposureWrapper.StatusExposure.PARSER, extensionRegistry));
                                break;
                            }
                            case 15290: {
                                bitField0_ |= 0x00000040;
                                blockOid_ = input.readBytes();
                                break;
                            }
                            case 15298: {
                                bitField0_ |= 0x00000080;
                                blockTopicMd5_ = input.readBytes();
                                break;
                            }
                        }
                    }
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (java.io.IOException e) {
                    throw new com.google.protobuf.InvalidProtocolBufferException(
                            e.getMessage()).setUnfinishedMessage(this);
                } finally {
                    if (((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
                        bizids_ = java.util.Collections.unmodifiableList(bizids_);
                    }
                    if (((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
                        statusExposure_ = java.util.Collections.unmodifiableList(statusExposure_);
                    }
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                }
            }
            public static final com.google.protobuf.Descriptors.Descriptor
            getDescriptor() {
                return internal_static_weibo_FeedExtMetaVector_StatusExtMeta_descriptor;
            }

            protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return internal_static_weibo_FeedExtMetaVector_StatusExtMeta_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                StatusExtMeta.class, Builder.class);
            }

            public static com.google.protobuf.Parser<StatusExtMeta> PARSER =
                    new com.google.protobuf.AbstractParser<StatusExtMeta>() {
                        public StatusExtMeta parsePartialFrom(
                                com.google.protobuf.CodedInputStream input,
                                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                                throws com.google.protobuf.InvalidProtocolBufferException {
                            return new StatusExtMeta(input, extensionRegistry);
                        }
                    };

            @Override
            public com.google.protobuf.Parser<StatusExtMeta> getParserForType() {
                return PARSER;
            }

            private int bitField0_;

            public static final int ID_FIELD_NUMBER = 1901;
            private long id_;

            public boolean hasId() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public long getId() {
                return id_;
            }

            public static final int SIMILARITY_FIELD_NUMBER = 1902;
            private com.google.protobuf.ByteString similarity_;

            public boolean hasSimilarity() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            public com.google.protobuf.ByteString getSimilarity() {
                return similarity_;
            }

            public static final int EXPOSURE_FIELD_NUMBER = 1904;
            private com.google.protobuf.ByteString exposure_;

            public boolean hasExposure() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            public com.google.protobuf.ByteString getExposure() {
                return exposure_;
            }

            public static final int APPID_FIELD_NUMBER = 1905;
            private int appid_;

            public boolean hasAppid() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            public int getAppid() {
                return appid_;
            }

            public static final int BIZIDS_FIELD_NUMBER = 1906;
            private List<Integer> bizids_;

            public List<Integer> getBizidsList() {
                return bizids_;
            }

            public int getBizidsCount() {
                return bizids_.size();
            }

            public int getBizids(int index) {
                return bizids_.get(index);
            }

            public static final int INTERACTION_FIELD_NUMBER = 1907;
            private long interaction_;

            public boolean hasInteraction() {
                return ((bitField0_ & 0x00000010) == 0x00000010);
            }

            public long getInteraction() {
                return interaction_;
            }

            public static final int HASFOREIGNURL_FIELD_NUMBER = 1908;
            private boolean hasForeignUrl_;

            public boolean hasHasForeignUrl() {
                return ((bitField0_ & 0x00000020) == 0x00000020);
            }

            public boolean getHasForeignUrl() {
                return hasForeignUrl_;
            }

            public static final int STATUSEXPOSURE_FIELD_NUMBER = 1909;
            private List<StatusExposureWrapper.StatusExposure> statusExposure_;

            public List<StatusExposureWrapper.StatusExposure> getStatusExposureList() {
                return statusExposure_;
            }

            public List<? extends StatusExposureWrapper.StatusExposureOrBuilder>
            getStatusExposureOrBuilderList() {
                return statusExposure_;
            }

            public int getStatusExposureCount() {
                return statusExposure_.size();
            }

            public StatusExposureWrapper.StatusExposure getStatusExposure(int index) {
                return statusExposure_.get(index);
            }

            public StatusExposureWrapper.StatusExposureOrBuilder getStatusExposureOrBuilder(
                    int index) {
                return statusExposure_.get(index);
            }

            public static final int BLOCKOID_FIELD_NUMBER = 1911;
            private Object blockOid_;

            public boolean hasBlockOid() {
                return ((bitField0_ & 0x00000040) == 0x00000040);
            }

            public String getBlockOid() {
                Object ref = blockOid_;
                if (ref instanceof String) {
                    return (String) ref;
                } else {
                    com.google.protobuf.ByteString bs =
                            (com.google.protobuf.ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        blockOid_ = s;
                    }
                    return s;
                }
            }

            public com.google.protobuf.ByteString
            getBlockOidBytes() {
                Object ref = blockOid_;
                if (ref instanceof String) {
                    com.google.protobuf.ByteString b =
                            com.google.protobuf.ByteString.copyFromUtf8(
                                    (String) ref);
                    blockOid_ = b;
                    return b;
                } else {
                    return (com.google.protobuf.ByteString) ref;
                }
            }

            public static final int BLOCKTOPICMD5_FIELD_NUMBER = 1912;
            private Object blockTopicMd5_;

            public boolean hasBlockTopicMd5() {
                return ((bitField0_ & 0x00000080) == 0x00000080);
            }

            public String getBlockTopicMd5() {
                Object ref = blockTopicMd5_;
                if (ref instanceof String) {
                    return (String) ref;
                } else {
                    com.google.protobuf.ByteString bs =
                            (com.google.protobuf.ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        blockTopicMd5_ = s;
                    }
                    return s;
                }
            }

            public com.google.protobuf.ByteString
            getBlockTopicMd5Bytes() {
                Object ref = blockTopicMd5_;
                if (ref instanceof String) {
                    com.google.protobuf.ByteString b =
                            com.google.protobuf.ByteString.copyFromUtf8(
                                    (String) ref);
                    blockTopicMd5_ = b;
                    return b;
                } else {
                    return (com.google.protobuf.ByteString) ref;
                }
            }

            private void initFields() {
                id_ = 0L;
                similarity_ = com.google.protobuf.ByteString.EMPTY;
                exposure_ = com.google.protobuf.ByteString.EMPTY;
                appid_ = 0;
                bizids_ = java.util.Collections.emptyList();
                interaction_ = 0L;
                hasForeignUrl_ = false;
                statusExposure_ = java.util.Collections.emptyList();
                blockOid_ = "";
                blockTopicMd5_ = "";
            }
            private byte memoizedIsInitialized = -1;
            public final boolean isInitialized() {
                byte isInitialized = memoizedIsInitialized;
                if (isInitialized != -1) return isInitialized == 1;

                if (!hasId()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
                for (int i = 0; i < getStatusExposureCount(); i++) {
                    if (!getStatusExposure(i).isInitialized()) {
                        memoizedIsInitialized = 0;
                        return false;
                    }
                }
                memoizedIsInitialized = 1;
                return true;
            }

            public void writeTo(com.google.protobuf.CodedOutputStream output)
                    throws java.io.IOException {
                getSerializedSize();
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    output.writeUInt64(1901, id_);
                }
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    output.writeBytes(1902, similarity_);
                }
                if (((bitField0_ & 0x00000004) == 0x00000004)) {
                    output.writeBytes(1904, exposure_);
                }
                if (((bitField0_ & 0x00000008) == 0x00000008)) {
                    output.writeUInt32(1905, appid_);
                }
                for (int i = 0; i < bizids_.size(); i++) {
                    output.writeUInt32(1906, bizids_.get(i));
                }
                if (((bitField0_ & 0x00000010) == 0x00000010)) {
                    output.writeInt64(1907, interaction_);
                }
                if (((bitField0_ & 0x00000020) == 0x00000020)) {
                    output.writeBool(1908, hasForeignUrl_);
                }
                for (int i = 0; i < statusExposure_.size(); i++) {
                    output.writeMessage(1909, statusExposure_.get(i));
                }
                if (((bitField0_ & 0x00000040) == 0x00000040)) {
                    output.writeBytes(1911, getBlockOidBytes());
                }
                if (((bitField0_ & 0x00000080) == 0x00000080)) {
                    output.writeBytes(1912, getBlockTopicMd5Bytes());
                }
                getUnknownFields().writeTo(output);
            }

            private int memoizedSerializedSize = -1;
            public int getSerializedSize() {
                int size = memoizedSerializedSize;
                if (size != -1) return size;

                size = 0;
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    size += com.google.protobuf.CodedOutputStream
                            .computeUInt64Size(1901, id_);
                }
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    size += com.google.protobuf.CodedOutputStream
                            .computeBytesSize(1902, similarity_);
                }
                if (((bitField0_ & 0x00000004) == 0x00000004)) {
                    size += com.google.protobuf.CodedOutputStream
                            .computeBytesSize(1904, exposure_);
                }
                if (((bitField0_ & 0x00000008) == 0x00000008)) {
                    size += com.google.protobuf.CodedOutputStream
                            .computeUInt32Size(1905, appid_);
                }
                {
                    int dataSize = 0;
                    for (int i = 0; i < bizids_.size(); i++) {
                        dataSize += com.google.protobuf.CodedOutputStream
                                .computeUInt32SizeNoTag(bizids_.get(i));
                    }
                    size += dataSize;
                    size += 2 * getBizidsList().size();
                }
                if (((bitField0_ & 0x00000010) == 0x00000010)) {
                    size += com.google.protobuf.CodedOutputStream
                            .computeInt64Size(1907, interaction_);
                }
                if (((bitField0_ & 0x00000020) == 0x00000020)) {
                    size += com.google.protobuf.CodedOutputStream
                            .computeBoolSize(1908, hasForeignUrl_);
                }
                for (int i = 0; i < statusExposure_.size(); i++) {
                    size += com.google.protobuf.CodedOutputStream
                            .computeMessageSize(1909, statusExposure_.get(i));
                }
                if (((bitField0_ & 0x00000040) == 0x00000040)) {
                    size += com.google.protobuf.CodedOutputStream
                            .computeBytesSize(1911, getBlockOidBytes());
                }
                if (((bitField0_ & 0x00000080) == 0x00000080)) {
                    size += com.google.protobuf.CodedOutputStream
                            .computeBytesSize(1912, getBlockTopicMd5Bytes());
                }
                size += getUnknownFields().getSerializedSize();
                memoizedSerializedSize = size;
                return size;
            }

            private static final long serialVersionUID = 0L;
            @Override
            protected Object writeReplace()
                    throws java.io.ObjectStreamException {
                return super.writeReplace();
            }

            public static StatusExtMeta parseFrom(
                    com.google.protobuf.ByteString data)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }
            public static StatusExtMeta parseFrom(
                    com.google.protobuf.ByteString data,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }
            public static StatusExtMeta parseFrom(byte[] data)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }
            public static StatusExtMeta parseFrom(
                    byte[] data,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }
            public static StatusExtMeta parseFrom(java.io.InputStream input)
                    throws java.io.IOException {
                return PARSER.parseFrom(input);
            }
            public static StatusExtMeta parseFrom(
                    java.io.InputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                return PARSER.parseFrom(input, extensionRegistry);
            }
            public static StatusExtMeta parseDelimitedFrom(java.io.InputStream input)
                    throws java.io.IOException {
                return PARSER.parseDelimitedFrom(input);
            }
            public static StatusExtMeta parseDelimitedFrom(
                    java.io.InputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                return PARSER.parseDelimitedFrom(input, extensionRegistry);
            }
            public static StatusExtMeta parseFrom(
                    com.google.protobuf.CodedInputStream input)
                    throws java.io.IOException {
                return PARSER.parseFrom(input);
            }
            public static StatusExtMeta parseFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                return PARSER.parseFrom(input, extensionRegistry);
            }

            public static Builder newBuilder() { return Builder.create(); }
            public Builder newBuilderForType() { return newBuilder(); }
            public static Builder newBuilder(StatusExtMeta prototype) {
                return newBuilder().mergeFrom(prototype);
            }
            public Builder toBuilder() { return newBuilder(this); }

            @Override
            protected Builder newBuilderForType(
                    BuilderParent parent) {
                Builder builder = new Builder(parent);
                return builder;
            }

            public static final class Builder extends
                    com.google.protobuf.GeneratedMessage.Builder<Builder>
                    implements StatusExtMetaOrBuilder {
                public static final com.google.protobuf.Descriptors.Descriptor
                getDescriptor() {
                    return internal_static_weibo_FeedExtMetaVector_StatusExtMeta_descriptor;
                }

                protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
                internalGetFieldAccessorTable() {
                    return internal_static_weibo_FeedExtMetaVector_StatusExtMeta_fieldAccessorTable
                            .ensureFieldAccessorsInitialized(
                                    StatusExtMeta.class, Builder.class);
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
                    if (StatusExtMeta.alwaysUseFieldBuilders) {
                        getStatusExposureFieldBuilder();
                    }
                }
                private static Builder create() {
                    return new Builder();
                }

                public Builder clear() {
                    super.clear();
                    id_ = 0L;
                    bitField0_ = (bitField0_ & ~0x00000001);
                    similarity_ = com.google.protobuf.ByteString.EMPTY;
                    bitField0_ = (bitField0_ & ~0x00000002);
                    exposure_ = com.google.protobuf.ByteString.EMPTY;
                    bitField0_ = (bitField0_ & ~0x00000004);
                    appid_ = 0;
                    bitField0_ = (bitField0_ & ~0x00000008);
                    bizids_ = java.util.Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000010);
                    interaction_ = 0L;
                    bitField0_ = (bitField0_ & ~0x00000020);
                    hasForeignUrl_ = false;
                    bitField0_ = (bitField0_ & ~0x00000040);
                    if (statusExposureBuilder_ == null) {
                        statusExposure_ = java.util.Collections.emptyList();
                        bitField0_ = (bitField0_ & ~0x00000080);
                    } else {
                        statusExposureBuilder_.clear();
                    }
                    blockOid_ = "";
                    bitField0_ = (bitField0_ & ~0x00000100);
                    blockTopicMd5_ = "";
                    bitField0_ = (bitField0_ & ~0x00000200);
                    return this;
                }

                public Builder clone() {
                    return create().mergeFrom(buildPartial());
                }

                public com.google.protobuf.Descriptors.Descriptor
                getDescriptorForType() {
                    return internal_static_weibo_FeedExtMetaVector_StatusExtMeta_descriptor;
                }

                public StatusExtMeta getDefaultInstanceForType() {
                    return StatusExtMeta.getDefaultInstance();
                }

                public StatusExtMeta build() {
                    StatusExtMeta result = buildPartial();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(result);
                    }
                    return result;
                }

                public StatusExtMeta buildPartial() {
                    StatusExtMeta result = new StatusExtMeta(this);
                    int from_bitField0_ = bitField0_;
                    int to_bitField0_ = 0;
                    if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                        to_bitField0_ |= 0x00000001;
                    }
                    result.id_ = id_;
                    if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                        to_bitField0_ |= 0x00000002;
                    }
                    result.similarity_ = similarity_;
                    if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                        to_bitField0_ |= 0x00000004;
                    }
                    result.exposure_ = exposure_;
                    if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                        to_bitField0_ |= 0x00000008;
                    }
                    result.appid_ = appid_;
                    if (((bitField0_ & 0x00000010) == 0x00000010)) {
                        bizids_ = java.util.Collections.unmodifiableList(bizids_);
                        bitField0_ = (bitField0_ & ~0x00000010);
                    }
                    result.bizids_ = bizids_;
                    if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                        to_bitField0_ |= 0x00000010;
                    }
                    result.interaction_ = interaction_;
                    if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                        to_bitField0_ |= 0x00000020;
                    }
                    result.hasForeignUrl_ = hasForeignUrl_;
                    if (statusExposureBuilder_ == null) {
                        if (((bitField0_ & 0x00000080) == 0x00000080)) {
                            statusExposure_ = java.util.Collections.unmodifiableList(statusExposure_);
                            bitField0_ = (bitField0_ & ~0x00000080);
                        }
                        result.statusExposure_ = statusExposure_;
                    } else {
                        result.statusExposure_ = statusExposureBuilder_.build();
                    }
                    if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
                        to_bitField0_ |= 0x00000040;
                    }
                    result.blockOid_ = blockOid_;
                    if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
                        to_bitField0_ |= 0x00000080;
                    }
                    result.blockTopicMd5_ = blockTopicMd5_;
                    result.bitField0_ = to_bitField0_;
                    onBuilt();
                    return result;
                }

                public Builder mergeFrom(com.google.protobuf.Message other) {
                    if (other instanceof StatusExtMeta) {
                        return mergeFrom((StatusExtMeta)other);
                    } else {
                        super.mergeFrom(other);
                        return this;
                    }
                }

                public Builder mergeFrom(StatusExtMeta other) {
                    if (other == StatusExtMeta.getDefaultInstance()) return this;
                    if (other.hasId()) {
                        setId(other.getId());
                    }
                    if (other.hasSimilarity()) {
                        setSimilarity(other.getSimilarity());
                    }
                    if (other.hasExposure()) {
                        setExposure(other.getExposure());
                    }
                    if (other.hasAppid()) {
                        setAppid(other.getAppid());
                    }
                    if (!other.bizids_.isEmpty()) {
                        if (bizids_.isEmpty()) {
                            bizids_ = other.bizids_;
                            bitField0_ = (bitField0_ & ~0x00000010);
                        } else {
                            ensureBizidsIsMutable();
                            bizids_.addAll(other.bizids_);
                        }
                        onChanged();
                    }
                    if (other.hasInteraction()) {
                        setInteraction(other.getInteraction());
                    }
                    if (other.hasHasForeignUrl()) {
                        setHasForeignUrl(other.getHasForeignUrl());
                    }
                    if (statusExposureBuilder_ == null) {
                        if (!other.statusExposure_.isEmpty()) {
                            if (statusExposure_.isEmpty()) {
                                statusExposure_ = other.statusExposure_;
                                bitField0_ = (bitField0_ & ~0x00000080);
                            } else {
                                ensureStatusExposureIsMutable();
                                statusExposure_.addAll(other.statusExposure_);
                            }
                            onChanged();
                        }
                    } else {
                        if (!other.statusExposure_.isEmpty()) {
                            if (statusExposureBuilder_.isEmpty()) {
                                statusExposureBuilder_.dispose();
                                statusExposureBuilder_ = null;
                                statusExposure_ = other.statusExposure_;
                                bitField0_ = (bitField0_ & ~0x00000080);
                                statusExposureBuilder_ =
                                        StatusExtMeta.alwaysUseFieldBuilders ?
                                                getStatusExposureFieldBuilder() : null;
                            } else {
                                statusExposureBuilder_.addAllMessages(other.statusExposure_);
                            }
                        }
                    }
                    if (other.hasBlockOid()) {
                        bitField0_ |= 0x00000100;
                        blockOid_ = other.blockOid_;
                        onChanged();
                    }
                    if (other.hasBlockTopicMd5()) {
                        bitField0_ |= 0x00000200;
                        blockTopicMd5_ = other.blockTopicMd5_;
                        onChanged();
                    }
                    this.mergeUnknownFields(other.getUnknownFields());
                    return this;
                }

                public final boolean isInitialized() {
                    if (!hasId()) {
                        return false;
                    }
                    for (int i = 0; i < getStatusExposureCount(); i++) {
                        if (!getStatusExposure(i).isInitialized()) {
                            return false;
                        }
                    }
                    return true;
                }

                public Builder mergeFrom(
                        com.google.protobuf.CodedInputStream input,
                        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                        throws java.io.IOException {
                    StatusExtMeta parsedMessage = null;
                    try {
                        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        parsedMessage = (StatusExtMeta) e.getUnfinishedMessage();
                        throw e;
                    } finally {
                        if (parsedMessage != null) {
                            mergeFrom(parsedMessage);
                        }
                    }
                    return this;
                }
                private int bitField0_;

                private long id_;
                public boolean hasId() {
                    return ((bitField0_ & 0x00000001) == 0x00000001);
                }
                public long getId() {
                    return id_;
                }
                public Builder setId(long value) {
                    bitField0_ |= 0x00000001;
                    id_ = value;
                    onChanged();
                    return this;
                }
                public Builder clearId() {
                    bitField0_ = (bitField0_ & ~0x00000001);
                    id_ = 0L;
                    onChanged();
                    return this;
                }

                private com.google.protobuf.ByteString similarity_ = com.google.protobuf.ByteString.EMPTY;
                public boolean hasSimilarity() {
                    return ((bitField0_ & 0x00000002) == 0x00000002);
                }
                public com.google.protobuf.ByteString getSimilarity() {
                    return similarity_;
                }
                public Builder setSimilarity(com.google.protobuf.ByteString value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bitField0_ |= 0x00000002;
                    similarity_ = value;
                    onChanged();
                    return this;
                }
                public Builder clearSimilarity() {
                    bitField0_ = (bitField0_ & ~0x00000002);
                    similarity_ = getDefaultInstance().getSimilarity();
                    onChanged();
                    return this;
                }

                private com.google.protobuf.ByteString exposure_ = com.google.protobuf.ByteString.EMPTY;
                public boolean hasExposure() {
                    return ((bitField0_ & 0x00000004) == 0x00000004);
                }
                public com.google.protobuf.ByteString getExposure() {
                    return exposure_;
                }
                public Builder setExposure(com.google.protobuf.ByteString value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bitField0_ |= 0x00000004;
                    exposure_ = value;
                    onChanged();
                    return this;
                }
                public Builder clearExposure() {
                    bitField0_ = (bitField0_ & ~0x00000004);
                    exposure_ = getDefaultInstance().getExposure();
                    onChanged();
                    return this;
                }

                private int appid_;
                public boolean hasAppid() {
                    return ((bitField0_ & 0x00000008) == 0x00000008);
                }
                public int getAppid() {
                    return appid_;
                }
                public Builder setAppid(int value) {
                    bitField0_ |= 0x00000008;
                    appid_ = value;
                    onChanged();
                    return this;
                }
                public Builder clearAppid() {
                    bitField0_ = (bitField0_ & ~0x00000008);
                    appid_ = 0;
                    onChanged();
                    return this;
                }

                private List<Integer> bizids_ = java.util.Collections.emptyList();
                private void ensureBizidsIsMutable() {
                    if (!((bitField0_ & 0x00000010) == 0x00000010)) {
                        bizids_ = new java.util.ArrayList<Integer>(bizids_);
                        bitField0_ |= 0x00000010;
                    }
                }
                public List<Integer> getBizidsList() {
                    return java.util.Collections.unmodifiableList(bizids_);
                }
                public int getBizidsCount() {
                    return bizids_.size();
                }
                public int getBizids(int index) {
                    return bizids_.get(index);
                }
                public Builder setBizids(
                        int index, int value) {
                    ensureBizidsIsMutable();
                    bizids_.set(index, value);
                    onChanged();
                    return this;
                }
                public Builder addBizids(int value) {
                    ensureBizidsIsMutable();
                    bizids_.add(value);
                    onChanged();
                    return this;
                }
                public Builder addAllBizids(
                        Iterable<? extends Integer> values) {
                    ensureBizidsIsMutable();
                    super.addAll(values, bizids_);
                    onChanged();
                    return this;
                }
                public Builder clearBizids() {
                    bizids_ = java.util.Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000010);
                    onChanged();
                    return this;
                }

                private long interaction_;
                public boolean hasInteraction() {
                    return ((bitField0_ & 0x00000020) == 0x00000020);
                }
                public long getInteraction() {
                    return interaction_;
                }
                public Builder setInteraction(long value) {
                    bitField0_ |= 0x00000020;
                    interaction_ = value;
                    onChanged();
                    return this;
                }
                public Builder clearInteraction() {
                    bitField0_ = (bitField0_ & ~0x00000020);
                    interaction_ = 0L;
                    onChanged();
                    return this;
                }

                private boolean hasForeignUrl_;
                public boolean hasHasForeignUrl() {
                    return ((bitField0_ & 0x00000040) == 0x00000040);
                }
                public boolean getHasForeignUrl() {
                    return hasForeignUrl_;
                }
                public Builder setHasForeignUrl(boolean value) {
                    bitField0_ |= 0x00000040;
                    hasForeignUrl_ = value;
                    onChanged();
                    return this;
                }
                public Builder clearHasForeignUrl() {
                    bitField0_ = (bitField0_ & ~0x00000040);
                    hasForeignUrl_ = false;
                    onChanged();
                    return this;
                }

                private List<StatusExposureWrapper.StatusExposure> statusExposure_ = java.util.Collections.emptyList();
                private void ensureStatusExposureIsMutable() {
                    if (!((bitField0_ & 0x00000080) == 0x00000080)) {
                        statusExposure_ = new java.util.ArrayList<StatusExposureWrapper.StatusExposure>(statusExposure_);
                        bitField0_ |= 0x00000080;
                    }
                }

                private com.google.protobuf.RepeatedFieldBuilderV3<
                        StatusExposureWrapper.StatusExposure, StatusExposureWrapper.StatusExposure.Builder, StatusExposureWrapper.StatusExposureOrBuilder> statusExposureBuilder_;

                public List<StatusExposureWrapper.StatusExposure> getStatusExposureList() {
                    if (statusExposureBuilder_ == null) {
                        return java.util.Collections.unmodifiableList(statusExposure_);
                    } else {
                        return statusExposureBuilder_.getMessageList();
                    }
                }
                public int getStatusExposureCount() {
                    if (statusExposureBuilder_ == null) {
                        return statusExposure_.size();
                    } else {
                        return statusExposureBuilder_.getCount();
                    }
                }
                public StatusExposureWrapper.StatusExposure getStatusExposure(int index) {
                    if (statusExposureBuilder_ == null) {
                        return statusExposure_.get(index);
                    } else {
                        return statusExposureBuilder_.getMessage(index);
                    }
                }
                public Builder setStatusExposure(
                        int index, StatusExposureWrapper.StatusExposure value) {
                    if (statusExposureBuilder_ == null) {
                        if (value == null) {
                            throw new NullPointerException();
                        }
                        ensureStatusExposureIsMutable();
                        statusExposure_.set(index, value);
                        onChanged();
                    } else {
                        statusExposureBuilder_.setMessage(index, value);
                    }
                    return this;
                }
                public Builder setStatusExposure(
                        int index, StatusExposureWrapper.StatusExposure.Builder builderForValue) {
                    if (statusExposureBuilder_ == null) {
                        ensureStatusExposureIsMutable();
                        statusExposure_.set(index, builderForValue.build());
                        onChanged();
                    } else {
                        statusExposureBuilder_.setMessage(index, builderForValue.build());
                    }
                    return this;
                }
                public Builder addStatusExposure(StatusExposureWrapper.StatusExposure value) {
                    if (statusExposureBuilder_ == null) {
                        if (value == null) {
                            throw new NullPointerException();
                        }
                        ensureStatusExposureIsMutable();
                        statusExposure_.add(value);
                        onChanged();
                    } else {
                        statusExposureBuilder_.addMessage(value);
                    }
                    return this;
                }
                public Builder addStatusExposure(
                        int index, StatusExposureWrapper.StatusExposure value) {
                    if (statusExposureBuilder_ == null) {
                        if (value == null) {
                            throw new NullPointerException();
                        }
                        ensureStatusExposureIsMutable();
                        statusExposure_.add(index, value);
                        onChanged();
                    } else {
                        statusExposureBuilder_.addMessage(index, value);
                    }
                    return this;
                }
                public Builder addStatusExposure(
                        StatusExposureWrapper.StatusExposure.Builder builderForValue) {
                    if (statusExposureBuilder_ == null) {
                        ensureStatusExposureIsMutable();
                        statusExposure_.add(builderForValue.build());
                        onChanged();
                    } else {
                        statusExposureBuilder_.addMessage(builderForValue.build());
                    }
                    return this;
                }
                public Builder addStatusExposure(
                        int index, StatusExposureWrapper.StatusExposure.Builder builderForValue) {
                    if (statusExposureBuilder_ == null) {
                        ensureStatusExposureIsMutable();
                        statusExposure_.add(index, builderForValue.build());
                        onChanged();
                    } else {
                        statusExposureBuilder_.addMessage(index, builderForValue.build());
                    }
                    return this;
                }
                public Builder addAllStatusExposure(
                        Iterable<? extends StatusExposureWrapper.StatusExposure> values) {
                    if (statusExposureBuilder_ == null) {
                        ensureStatusExposureIsMutable();
                        super.addAll(values, statusExposure_);
                        onChanged();
                    } else {
                        statusExposureBuilder_.addAllMessages(values);
                    }
                    return this;
                }
                public Builder clearStatusExposure() {
                    if (statusExposureBuilder_ == null) {
                        statusExposure_ = java.util.Collections.emptyList();
                        bitField0_ = (bitField0_ & ~0x00000080);
                        onChanged();
                    } else {
                        statusExposureBuilder_.clear();
                    }
                    return this;
                }
                public Builder removeStatusExposure(int index) {
                    if (statusExposureBuilder_ == null) {
                        ensureStatusExposureIsMutable();
                        statusExposure_.remove(index);
                        onChanged();
                    } else {
                        statusExposureBuilder_.remove(index);
                    }
                    return this;
                }
                public StatusExposureWrapper.StatusExposure.Builder getStatusExposureBuilder(
                        int index) {
                    return getStatusExposureFieldBuilder().getBuilder(index);
                }
                public StatusExposureWrapper.StatusExposureOrBuilder getStatusExposureOrBuilder(
                        int index) {
                    if (statusExposureBuilder_ == null) {
                        return statusExposure_.get(index);
                    } else {
                        return statusExposureBuilder_.getMessageOrBuilder(index);
                    }
                }
                public List<? extends StatusExposureWrapper.StatusExposureOrBuilder>
                getStatusExposureOrBuilderList() {
                    if (statusExposureBuilder_ != null) {
                        return statusExposureBuilder_.getMessageOrBuilderList();
                    } else {
                        return java.util.Collections.unmodifiableList(statusExposure_);
                    }
                }
                public StatusExposureWrapper.StatusExposure.Builder addStatusExposureBuilder() {
                    return getStatusExposureFieldBuilder().addBuilder(
                            StatusExposureWrapper.StatusExposure.getDefaultInstance());
                }
                public StatusExposureWrapper.StatusExposure.Builder addStatusExposureBuilder(
                        int index) {
                    return getStatusExposureFieldBuilder().addBuilder(
                            index, StatusExposureWrapper.StatusExposure.getDefaultInstance());
                }
                public List<StatusExposureWrapper.StatusExposure.Builder>
                getStatusExposureBuilderList() {
                    return getStatusExposureFieldBuilder().getBuilderList();
                }
                private com.google.protobuf.RepeatedFieldBuilderV3<
                        StatusExposureWrapper.StatusExposure, StatusExposureWrapper.StatusExposure.Builder, StatusExposureWrapper.StatusExposureOrBuilder>
                getStatusExposureFieldBuilder() {
                    if (statusExposureBuilder_ == null) {
                        statusExposureBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
                                        StatusExposureWrapper.StatusExposure, StatusExposureWrapper.StatusExposure.Builder, StatusExposureWrapper.StatusExposureOrBuilder>(
                                statusExposure_,
                                ((bitField0_ & 0x00000080) == 0x00000080),
                                getParentForChildren(),
                                isClean());
                        statusExposure_ = null;
                    }
                    return statusExposureBuilder_;
                }

                private Object blockOid_ = "";
                public boolean hasBlockOid() {
                    return ((bitField0_ & 0x00000100) == 0x00000100);
                }
                public String getBlockOid() {
                    Object ref = blockOid_;
                    if (!(ref instanceof String)) {
                        String s = ((com.google.protobuf.ByteString) ref)
                                .toStringUtf8();
                        blockOid_ = s;
                        return s;
                    } else {
                        return (String) ref;
                    }
                }
                public com.google.protobuf.ByteString
                getBlockOidBytes() {
                    Object ref = blockOid_;
                    if (ref instanceof String) {
                        com.google.protobuf.ByteString b =
                                com.google.protobuf.ByteString.copyFromUtf8(
                                        (String) ref);
                        blockOid_ = b;
                        return b;
                    } else {
                        return (com.google.protobuf.ByteString) ref;
                    }
                }
                public Builder setBlockOid(
                        String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bitField0_ |= 0x00000100;
                    blockOid_ = value;
                    onChanged();
                    return this;
                }
                public Builder clearBlockOid() {
                    bitField0_ = (bitField0_ & ~0x00000100);
                    blockOid_ = getDefaultInstance().getBlockOid();
                    onChanged();
                    return this;
                }
                public Builder setBlockOidBytes(
                        com.google.protobuf.ByteString value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bitField0_ |= 0x00000100;
                    blockOid_ = value;
                    onChanged();
                    return this;
                }

                private Object blockTopicMd5_ = "";
                public boolean hasBlockTopicMd5() {
                    return ((bitField0_ & 0x00000200) == 0x00000200);
                }
                public String getBlockTopicMd5() {
                    Object ref = blockTopicMd5_;
                    if (!(ref instanceof String)) {
                        String s = ((com.google.protobuf.ByteString) ref)
                                .toStringUtf8();
                        blockTopicMd5_ = s;
                        return s;
                    } else {
                        return (String) ref;
                    }
                }
                public com.google.protobuf.ByteString
                getBlockTopicMd5Bytes() {
                    Object ref = blockTopicMd5_;
                    if (ref instanceof String) {
                        com.google.protobuf.ByteString b =
                                com.google.protobuf.ByteString.copyFromUtf8(
                                        (String) ref);
                        blockTopicMd5_ = b;
                        return b;
                    } else {
                        return (com.google.protobuf.ByteString) ref;
                    }
                }
                public Builder setBlockTopicMd5(
                        String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bitField0_ |= 0x00000200;
                    blockTopicMd5_ = value;
                    onChanged();
                    return this;
                }
                public Builder clearBlockTopicMd5() {
                    bitField0_ = (bitField0_ & ~0x00000200);
                    blockTopicMd5_ = getDefaultInstance().getBlockTopicMd5();
                    onChanged();
                    return this;
                }
                public Builder setBlockTopicMd5Bytes(
                        com.google.protobuf.ByteString value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bitField0_ |= 0x00000200;
                    blockTopicMd5_ = value;
                    onChanged();
                    return this;
                }
            }



            static {
                defaultInstance = new StatusExtMeta(true);
                defaultInstance.initFields();
            }
        }
        private int bitField0_;
        public static final int RESERVED_FIELD_NUMBER = 1900;
        private int reserved_;

        public boolean hasReserved() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        public int getReserved() {
            return reserved_;
        }

        public static final int VECTOR_FIELD_NUMBER = 1903;
        private List<StatusExtMeta> vector_;

        public List<StatusExtMeta> getVectorList() {
            return vector_;
        }
        public List<? extends StatusExtMetaOrBuilder>
        getVectorOrBuilderList() {
            return vector_;
        }
        public int getVectorCount() {
            return vector_.size();
        }
        public StatusExtMeta getVector(int index) {
            return vector_.get(index);
        }
        public StatusExtMetaOrBuilder getVectorOrBuilder(
                int index) {
            return vector_.get(index);
        }

        public static final int INTERACTION_FIELD_NUMBER = 1905;
        private int interaction_;

        public boolean hasInteraction() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        public int getInteraction() {
            return interaction_;
        }

        public static final int INTERACTIONRATE_FIELD_NUMBER = 1910;
        private int interactionRate_;

        public boolean hasInteractionRate() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        public int getInteractionRate() {
            return interactionRate_;
        }

        private void initFields() {
            reserved_ = 1;
            vector_ = java.util.Collections.emptyList();
            interaction_ = 0;
            interactionRate_ = 0;
        }
        private byte memoizedIsInitialized = -1;
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            for (int i = 0; i < getVectorCount(); i++) {
                if (!getVector(i).isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(com.google.protobuf.CodedOutputStream output)
                throws java.io.IOException {
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeInt32(1900, reserved_);
            }
            for (int i = 0; i < vector_.size(); i++) {
                output.writeMessage(1903, vector_.get(i));
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeUInt32(1905, interaction_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeUInt32(1910, interactionRate_);
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeInt32Size(1900, reserved_);
            }
            for (int i = 0; i < vector_.size(); i++) {
                size += com.google.protobuf.CodedOutputStream
                        .computeMessageSize(1903, vector_.get(i));
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeUInt32Size(1905, interaction_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeUInt32Size(1910, interactionRate_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;
        @Override
        protected Object writeReplace()
                throws java.io.ObjectStreamException {
            return super.writeReplace();
        }

        public static FeedExtMetaVector parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static FeedExtMetaVector parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static FeedExtMetaVector parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static FeedExtMetaVector parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static FeedExtMetaVector parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return PARSER.parseFrom(input);
        }
        public static FeedExtMetaVector parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }
        public static FeedExtMetaVector parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return PARSER.parseDelimitedFrom(input);
        }
        public static FeedExtMetaVector parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }
        public static FeedExtMetaVector parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return PARSER.parseFrom(input);
        }
        public static FeedExtMetaVector parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() { return Builder.create(); }
        public Builder newBuilderForType() { return newBuilder(); }
        public static Builder newBuilder(FeedExtMetaVector prototype) {
            return newBuilder().mergeFrom(prototype);
        }
        public Builder toBuilder() { return newBuilder(this); }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessage.Builder<Builder>
                implements FeedExtMetaVectorOrBuilder {
            public static final com.google.protobuf.Descriptors.Descriptor
            getDescriptor() {
                return internal_static_weibo_FeedExtMetaVector_descriptor;
            }

            protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return internal_static_weibo_FeedExtMetaVector_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                FeedExtMetaVector.class, Builder.class);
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
                if (FeedExtMetaVector.alwaysUseFieldBuilders) {
                    getVectorFieldBuilder();
                }
            }
            private static Builder create() {
                return new Builder();
            }

            public Builder clear() {
                super.clear();
                reserved_ = 1;
                bitField0_ = (bitField0_ & ~0x00000001);
                if (vectorBuilder_ == null) {
                    vector_ = java.util.Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000002);
                } else {
                    vectorBuilder_.clear();
                }
                interaction_ = 0;
                bitField0_ = (bitField0_ & ~0x00000004);
                interactionRate_ = 0;
                bitField0_ = (bitField0_ & ~0x00000008);
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public com.google.protobuf.Descriptors.Descriptor
            getDescriptorForType() {
                return internal_static_weibo_FeedExtMetaVector_descriptor;
            }

            public FeedExtMetaVector getDefaultInstanceForType() {
                return FeedExtMetaVector.getDefaultInstance();
            }

            public FeedExtMetaVector build() {
                FeedExtMetaVector result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public FeedExtMetaVector buildPartial() {
                FeedExtMetaVector result = new FeedExtMetaVector(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.reserved_ = reserved_;
                if (vectorBuilder_ == null) {
                    if (((bitField0_ & 0x00000002) == 0x00000002)) {
                        vector_ = java.util.Collections.unmodifiableList(vector_);
                        bitField0_ = (bitField0_ & ~0x00000002);
                    }
                    result.vector_ = vector_;
                } else {
                    result.vector_ = vectorBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.interaction_ = interaction_;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.interactionRate_ = interactionRate_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(com.google.protobuf.Message other) {
                if (other instanceof FeedExtMetaVector) {
                    return mergeFrom((FeedExtMetaVector)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(FeedExtMetaVector other) {
                if (other == FeedExtMetaVector.getDefaultInstance()) return this;
                if (other.hasReserved()) {
                    setReserved(other.getReserved());
                }
                if (vectorBuilder_ == null) {
                    if (!other.vector_.isEmpty()) {
                        if (vector_.isEmpty()) {
                            vector_ = other.vector_;
                            bitField0_ = (bitField0_ & ~0x00000002);
                        } else {
                            ensureVectorIsMutable();
                            vector_.addAll(other.vector_);
                        }
                        onChanged();
                    }
                } else {
                    if (!other.vector_.isEmpty()) {
                        if (vectorBuilder_.isEmpty()) {
                            vectorBuilder_.dispose();
                            vectorBuilder_ = null;
                            vector_ = other.vector_;
                            bitField0_ = (bitField0_ & ~0x00000002);
                            vectorBuilder_ =
                                    FeedExtMetaVector.alwaysUseFieldBuilders ?
                                            getVectorFieldBuilder() : null;
                        } else {
                            vectorBuilder_.addAllMessages(other.vector_);
                        }
                    }
                }
                if (other.hasInteraction()) {
                    setInteraction(other.getInteraction());
                }
                if (other.hasInteractionRate()) {
                    setInteractionRate(other.getInteractionRate());
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public final boolean isInitialized() {
                for (int i = 0; i < getVectorCount(); i++) {
                    if (!getVector(i).isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            public Builder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                FeedExtMetaVector parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    parsedMessage = (FeedExtMetaVector) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
            private int bitField0_;

            private int reserved_ = 1;
            public boolean hasReserved() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }
            public int getReserved() {
                return reserved_;
            }
            public Builder setReserved(int value) {
                bitField0_ |= 0x00000001;
                reserved_ = value;
                onChanged();
                return this;
            }
            public Builder clearReserved() {
                bitField0_ = (bitField0_ & ~0x00000001);
                reserved_ = 1;
                onChanged();
                return this;
            }

            private List<StatusExtMeta> vector_ = java.util.Collections.emptyList();
            private void ensureVectorIsMutable() {
                if (!((bitField0_ & 0x00000002) == 0x00000002)) {
                    vector_ = new java.util.ArrayList<StatusExtMeta>(vector_);
                    bitField0_ |= 0x00000002;
                }
            }

            private com.google.protobuf.RepeatedFieldBuilder<
                    StatusExtMeta, StatusExtMeta.Builder, StatusExtMetaOrBuilder> vectorBuilder_;

            public List<StatusExtMeta> getVectorList() {
                if (vectorBuilder_ == null) {
                    return java.util.Collections.unmodifiableList(vector_);
                } else {
                    return vectorBuilder_.getMessageList();
                }
            }
            public int getVectorCount() {
                if (vectorBuilder_ == null) {
                    return vector_.size();
                } else {
                    return vectorBuilder_.getCount();
                }
            }
            public StatusExtMeta getVector(int index) {
                if (vectorBuilder_ == null) {
                    return vector_.get(index);
                } else {
                    return vectorBuilder_.getMessage(index);
                }
            }
            public Builder setVector(
                    int index, StatusExtMeta value) {
                if (vectorBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureVectorIsMutable();
                    vector_.set(index, value);
                    onChanged();
                } else {
                    vectorBuilder_.setMessage(index, value);
                }
                return this;
            }
            public Builder setVector(
                    int index, StatusExtMeta.Builder builderForValue) {
                if (vectorBuilder_ == null) {
                    ensureVectorIsMutable();
                    vector_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    vectorBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }
            public Builder addVector(StatusExtMeta value) {
                if (vectorBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureVectorIsMutable();
                    vector_.add(value);
                    onChanged();
                } else {
                    vectorBuilder_.addMessage(value);
                }
                return this;
            }
            public Builder addVector(
                    int index, StatusExtMeta value) {
                if (vectorBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureVectorIsMutable();
                    vector_.add(index, value);
                    onChanged();
                } else {
                    vectorBuilder_.addMessage(index, value);
                }
                return this;
            }
            public Builder addVector(
                    StatusExtMeta.Builder builderForValue) {
                if (vectorBuilder_ == null) {
                    ensureVectorIsMutable();
                    vector_.add(builderForValue.build());
                    onChanged();
                } else {
                    vectorBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }
            public Builder addVector(
                    int index, StatusExtMeta.Builder builderForValue) {
                if (vectorBuilder_ == null) {
                    ensureVectorIsMutable();
                    vector_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    vectorBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }
            public Builder addAllVector(
                    Iterable<? extends StatusExtMeta> values) {
                if (vectorBuilder_ == null) {
                    ensureVectorIsMutable();
                    super.addAll(values, vector_);
                    onChanged();
                } else {
                    vectorBuilder_.addAllMessages(values);
                }
                return this;
            }
            public Builder clearVector() {
                if (vectorBuilder_ == null) {
                    vector_ = java.util.Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000002);
                    onChanged();
                } else {
                    vectorBuilder_.clear();
                }
                return this;
            }
            public Builder removeVector(int index) {
                if (vectorBuilder_ == null) {
                    ensureVectorIsMutable();
                    vector_.remove(index);
                    onChanged();
                } else {
                    vectorBuilder_.remove(index);
                }
                return this;
            }
            public StatusExtMeta.Builder getVectorBuilder(
                    int index) {
                return getVectorFieldBuilder().getBuilder(index);
            }
            public StatusExtMetaOrBuilder getVectorOrBuilder(
                    int index) {
                if (vectorBuilder_ == null) {
                    return vector_.get(index);
                } else {
                    return vectorBuilder_.getMessageOrBuilder(index);
                }
            }
            public List<? extends StatusExtMetaOrBuilder>
            getVectorOrBuilderList() {
                if (vectorBuilder_ != null) {
                    return vectorBuilder_.getMessageOrBuilderList();
                } else {
                    return java.util.Collections.unmodifiableList(vector_);
                }
            }
            public StatusExtMeta.Builder addVectorBuilder() {
                return getVectorFieldBuilder().addBuilder(
                        StatusExtMeta.getDefaultInstance());
            }
            public StatusExtMeta.Builder addVectorBuilder(
                    int index) {
                return getVectorFieldBuilder().addBuilder(
                        index, StatusExtMeta.getDefaultInstance());
            }
            public List<StatusExtMeta.Builder>
            getVectorBuilderList() {
                return getVectorFieldBuilder().getBuilderList();
            }
            private com.google.protobuf.RepeatedFieldBuilder<
                    StatusExtMeta, StatusExtMeta.Builder, StatusExtMetaOrBuilder>
            getVectorFieldBuilder() {
                if (vectorBuilder_ == null) {
                    vectorBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
                            StatusExtMeta, StatusExtMeta.Builder, StatusExtMetaOrBuilder>(
                            vector_,
                            ((bitField0_ & 0x00000002) == 0x00000002),
                            getParentForChildren(),
                            isClean());
                    vector_ = null;
                }
                return vectorBuilder_;
            }

            private int interaction_;
            public boolean hasInteraction() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }
            public int getInteraction() {
                return interaction_;
            }
            public Builder setInteraction(int value) {
                bitField0_ |= 0x00000004;
                interaction_ = value;
                onChanged();
                return this;
            }
            public Builder clearInteraction() {
                bitField0_ = (bitField0_ & ~0x00000004);
                interaction_ = 0;
                onChanged();
                return this;
            }

            private int interactionRate_;
            public boolean hasInteractionRate() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }
            public int getInteractionRate() {
                return interactionRate_;
            }
            public Builder setInteractionRate(int value) {
                bitField0_ |= 0x00000008;
                interactionRate_ = value;
                onChanged();
                return this;
            }
            public Builder clearInteractionRate() {
                bitField0_ = (bitField0_ & ~0x00000008);
                interactionRate_ = 0;
                onChanged();
                return this;
            }
        }

        public interface StatusExtMetaOrBuilder extends com.google.protobuf.MessageOrBuilder {

            boolean hasId();

            long getId();

            boolean hasSimilarity();

            com.google.protobuf.ByteString getSimilarity();

            boolean hasExposure();

            com.google.protobuf.ByteString getExposure();

            boolean hasAppid();

            int getAppid();

            List<Integer> getBizidsList();

            int getBizidsCount();

            int getBizids(int index);

            boolean hasInteraction();

            long getInteraction();

            boolean hasHasForeignUrl();

            boolean getHasForeignUrl();

            List<StatusExposureWrapper.StatusExposure> getStatusExposureList();

            StatusExposureWrapper.StatusExposure getStatusExposure(int index);

            int getStatusExposureCount();

            List<? extends StatusExposureWrapper.StatusExposureOrBuilder> getStatusExposureOrBuilderList();

            StatusExposureWrapper.StatusExposureOrBuilder getStatusExposureOrBuilder(
                    int index);

            boolean hasBlockOid();

            String getBlockOid();

            com.google.protobuf.ByteString getBlockOidBytes();

            boolean hasBlockTopicMd5();

            String getBlockTopicMd5();

            com.google.protobuf.ByteString getBlockTopicMd5Bytes();
        }

        static {
            defaultInstance = new FeedExtMetaVector(true);
            defaultInstance.initFields();
        }

    }

    private static com.google.protobuf.Descriptors.FileDescriptor
            descriptor;
    static {
        String[] descriptorData = {
                "\n\u0017feedextmetavector.proto\u0012\u0005weibo\u001a\u0014statusexposure.proto\"\u0083\u0003\n\u0011FeedExtMetaVector\u0012\u0014\n\breserved\u0018\u00ec\u000e \u0001(\u0005:\u00011\u00127\n\u0006vector\u0018\u00ef\u000e \u0003(\u000b2&.weibo.FeedExtMetaVector.StatusExtMeta\u0012\u0014\n\u000binteraction\u0018\u00f1\u000e \u0001(\r\u0012\u0018\n\u000finteractionRate\u0018\u00f6\u000e \u0001(\r\u001a\u00ee\u0001\n\rStatusExtMeta\u0012\u000b\n\u0002id\u0018\u00ed\u000e \u0002(\u0004\u0012\u0013\n\nsimilarity\u0018\u00ee\u000e \u0001(\f\u0012\u0011\n\bexposure\u0018\u00f0\u000e \u0001(\f\u0012\u000e\n\u0005appid\u0018\u00f1\u000e \u0001(\r\u0012\u000f\n\u0006bizids\u0018\u00f2\u000e \u0003(\r\u0012\u0014\n\u000binteraction\u0018\u00f3\u000e \u0001(\u0003\u0012\u0016\n\rhasForeignUrl\u0018\u00f4\u000e \u0001(\b\u0012.\n\u000estatusExposure\u0018\u00f5\u000e \u0003(\u000b2\u0015.weibo.StatusExposur",
                "e\u0012\u0011\n\bblockOid\u0018\u00f7\u000e \u0001(\t\u0012\u0016\n\rblockTopicMd5\u0018\u00f8\u000e \u0001(\tB5\n\u0019cn.sina.api.data.protobufB\u0018FeedExtMetaVectorWrapper"
        };
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            com.google.protobuf.Descriptors.FileDescriptor root) {
                        descriptor = root;
                        internal_static_weibo_FeedExtMetaVector_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        internal_static_weibo_FeedExtMetaVector_fieldAccessorTable = new
                                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                internal_static_weibo_FeedExtMetaVector_descriptor,
                                new String[] { "Reserved", "Vector", "Interaction", "InteractionRate", });
                        internal_static_weibo_FeedExtMetaVector_StatusExtMeta_descriptor =
                                internal_static_weibo_FeedExtMetaVector_descriptor.getNestedTypes().get(0);
                        internal_static_weibo_FeedExtMetaVector_StatusExtMeta_fieldAccessorTable = new
                                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                internal_static_weibo_FeedExtMetaVector_StatusExtMeta_descriptor,
                                new String[] { "Id", "Similarity", "Exposure", "Appid", "Bizids", "Interaction", "HasForeignUrl", "StatusExposure", "BlockOid", "BlockTopicMd5", });
                        return null;
                    }
                };
        com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[] {
                                StatusExposureWrapper.getDescriptor(),
                        }, assigner);
    }

}
