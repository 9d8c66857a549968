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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UidJobVectorWrapper {

    private UidJobVectorWrapper() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    public static final class UidJobVector extends GeneratedMessage implements UidJobVectorOrBuilder {

        private static final UidJobVector defaultInstance = new UidJobVector(true);

        public static UidJobVector getDefaultInstance() {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        private UidJobVector(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private UidJobVector(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        @Override
        public UidJobVector getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        private UidJobVector(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            initFields();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            done = true;
                            break;
                        default:
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        case 8:
                            if ((mutable_bitField0_ & 1) != 1) {
                                uidJobs_ = new ArrayList<Integer>();
                                mutable_bitField0_ |= 1;
                            }
                            uidJobs_.add(input.readInt32());
                            break;
                        case 10: {
                            int length = input.readRawVarint32();
                            int limit = input.pushLimit(length);
                            if ((mutable_bitField0_ & 1) != 1 && input.getBytesUntilLimit() > 0) {
                                uidJobs_ = new ArrayList<Integer>();
                                mutable_bitField0_ |= 1;
                            }
                            while (input.getBytesUntilLimit() > 0) {
                                uidJobs_.add(input.readInt32());
                            }
                            input.popLimit(limit);
                            break;
                        }
                        case 16:
                            bitField0_ |= 1;
                            uid_ = input.readInt64();
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 1) == 1) {
                    uidJobs_ = Collections.unmodifiableList(uidJobs_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return internal_static_com_weibo_smartfeed_protobuf_UidJobVector_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_com_weibo_smartfeed_protobuf_UidJobVector_fieldAccessorTable.ensureFieldAccessorsInitialized(UidJobVector.class, Builder.class);
        }

        public static Parser<UidJobVector> PARSER = new AbstractParser<UidJobVector>() {

            @Override
            public UidJobVector parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new UidJobVector(input, extensionRegistry);
            }
        };

        @Override
        public Parser<UidJobVector> getParserForType() {
            return PARSER;
        }

        private int bitField0_;

        public static final int UIDJOBS_FIELD_NUMBER = 1;

        private List<Integer> uidJobs_;

        @Override
        public List<Integer> getUidJobsList() {
            return uidJobs_;
        }

        @Override
        public int getUidJobsCount() {
            return uidJobs_.size();
        }

        @Override
        public int getUidJobs(int index) {
            return uidJobs_.get(index);
        }

        public static final int UID_FIELD_NUMBER = 2;

        private long uid_;

        @Override
        public boolean hasUid() {
            return ((bitField0_ & 1) == 1);
        }

        @Override
        public long getUid() {
            return uid_;
        }

        private void initFields() {
            uidJobs_ = Collections.emptyList();
            uid_ = 0L;
        }

        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            if (!hasUid()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            for (int i = 0; i < uidJobs_.size(); i++) {
                output.writeInt32(1, uidJobs_.get(i));
            }
            if (((bitField0_ & 1) == 1)) {
                output.writeInt64(2, uid_);
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            int dataSize = 0;
            for (int i = 0; i < uidJobs_.size(); i++) {
                dataSize += CodedOutputStream.computeInt32SizeNoTag(uidJobs_.get(i));
            }
            size += dataSize;
            size += 1 * getUidJobsList().size();
            if (((bitField0_ & 1) == 1)) {
                size += CodedOutputStream.computeInt64Size(2, uid_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        @Override
        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static UidJobVector parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static UidJobVector parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static UidJobVector parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static UidJobVector parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static UidJobVector parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static UidJobVector parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static UidJobVector parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static UidJobVector parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static UidJobVector parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static UidJobVector parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(UidJobVector prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            return newBuilder(this);
        }

        @Override
        protected Builder newBuilderForType(BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> implements UidJobVectorOrBuilder {

            public static final Descriptors.Descriptor getDescriptor() {
                return internal_static_com_weibo_smartfeed_protobuf_UidJobVector_descriptor;
            }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_com_weibo_smartfeed_protobuf_UidJobVector_fieldAccessorTable.ensureFieldAccessorsInitialized(UidJobVector.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (UidJobVector.alwaysUseFieldBuilders) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            @Override
            public Builder clear() {
                super.clear();
                uidJobs_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~1);
                uid_ = 0L;
                bitField0_ = (bitField0_ & ~2);
                return this;
            }

            @Override
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return internal_static_com_weibo_smartfeed_protobuf_UidJobVector_descriptor;
            }

            @Override
            public UidJobVector getDefaultInstanceForType() {
                return UidJobVector.getDefaultInstance();
            }

            @Override
            public UidJobVector build() {
                UidJobVector result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public UidJobVector buildPartial() {
                UidJobVector result = new UidJobVector(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((bitField0_ & 1) == 1)) {
                    uidJobs_ = Collections.unmodifiableList(uidJobs_);
                    bitField0_ = (bitField0_ & ~1);
                }
                result.uidJobs_ = uidJobs_;
                if (((from_bitField0_ & 2) == 2)) {
                    to_bitField0_ |= 1;
                }
                result.uid_ = uid_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof UidJobVector) {
                    return mergeFrom((UidJobVector) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(UidJobVector other) {
                if (other == UidJobVector.getDefaultInstance()) return this;
                if (!other.uidJobs_.isEmpty()) {
                    if (uidJobs_.isEmpty()) {
                        uidJobs_ = other.uidJobs_;
                        bitField0_ = (bitField0_ & ~1);
                    } else {
                        ensureUidJobsIsMutable();
                        uidJobs_.addAll(other.uidJobs_);
                    }
                    onChanged();
                }
                if (other.hasUid()) {
                    setUid(other.getUid());
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            @Override
            public final boolean isInitialized() {
                if (!hasUid()) {
                    return false;
                }
                return true;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                UidJobVector parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (UidJobVector) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int bitField0_;

            private List<Integer> uidJobs_ = Collections.emptyList();

            private void ensureUidJobsIsMutable() {
                if ((bitField0_ & 1) != 1) {
                    uidJobs_ = new ArrayList<Integer>(uidJobs_);
                    bitField0_ |= 1;
                }
            }

            @Override
            public List<Integer> getUidJobsList() {
                return Collections.unmodifiableList(uidJobs_);
            }

            @Override
            public int getUidJobsCount() {
                return uidJobs_.size();
            }

            @Override
            public int getUidJobs(int index) {
                return uidJobs_.get(index);
            }

            public Builder setUidJobs(int index, int value) {
                ensureUidJobsIsMutable();
                uidJobs_.set(index, value);
                onChanged();
                return this;
            }

            public Builder addUidJobs(int value) {
                ensureUidJobsIsMutable();
                uidJobs_.add(value);
                onChanged();
                return this;
            }

            public Builder addAllUidJobs(Iterable<? extends Integer> values) {
                ensureUidJobsIsMutable();
                GeneratedMessage.Builder.addAll(values, uidJobs_);
                onChanged();
                return this;
            }

            public Builder clearUidJobs() {
                uidJobs_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~1);
                onChanged();
                return this;
            }

            private long uid_;

            @Override
            public boolean hasUid() {
                return ((bitField0_ & 2) == 2);
            }

            @Override
            public long getUid() {
                return uid_;
            }

            public Builder setUid(long value) {
                bitField0_ |= 2;
                uid_ = value;
                onChanged();
                return this;
            }

            public Builder clearUid() {
                bitField0_ = (bitField0_ & ~2);
                uid_ = 0L;
                onChanged();
                return this;
            }
        }

        static {
            defaultInstance.initFields();
        }
    }

    private static Descriptors.Descriptor internal_static_com_weibo_smartfeed_protobuf_UidJobVector_descriptor;

    private static GeneratedMessage.FieldAccessorTable internal_static_com_weibo_smartfeed_protobuf_UidJobVector_fieldAccessorTable;

    public static interface UidJobVectorOrBuilder extends MessageOrBuilder {

        public abstract List<Integer> getUidJobsList();

        public abstract int getUidJobsCount();

        public abstract int getUidJobs(int index);

        public abstract boolean hasUid();

        public abstract long getUid();
    }

    private static Descriptors.FileDescriptor descriptor;

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        String[] descriptorData = { "\n\u0012uidjobvector.proto\u0012\u001ccom.weibo.smartfeed.protobuf\",\n\fUidJobVector\u0012\u000f\n\u0007uidJobs\u0018\u0001 \u0003(\u0005\u0012\u000b\n\u0003uid\u0018\u0002 \u0002(\u0003B0\n\u0019cn.sina.api.data.protobufB\u0013UidJobVectorWrapper" };
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {

            @Override
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                descriptor = root;
                internal_static_com_weibo_smartfeed_protobuf_UidJobVector_descriptor = getDescriptor().getMessageTypes().get(0);
                internal_static_com_weibo_smartfeed_protobuf_UidJobVector_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_com_weibo_smartfeed_protobuf_UidJobVector_descriptor, new String[] { "UidJobs", "Uid" });
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {

        }, assigner);
    }
}
