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
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FeedReadVectorWrapper {
	private FeedReadVectorWrapper() {
	}

	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	public interface FeedReadVectorOrBuilder extends MessageOrBuilder {
		boolean hasReserved();

		int getReserved();

		boolean hasFeedReadControl();

		FeedReadVectorWrapper.FeedReadVector.FeedReadControl getFeedReadControl();

		FeedReadVectorWrapper.FeedReadVector.FeedReadControlOrBuilder getFeedReadControlOrBuilder();

		List<FeedReadVectorWrapper.FeedReadVector.FeedReadMeta> getVectorList();

		FeedReadVectorWrapper.FeedReadVector.FeedReadMeta getVector(int index);

		int getVectorCount();

		List<? extends FeedReadVectorWrapper.FeedReadVector.FeedReadMetaOrBuilder> getVectorOrBuilderList();

		FeedReadVectorWrapper.FeedReadVector.FeedReadMetaOrBuilder getVectorOrBuilder(int index);
	}

	public static final class FeedReadVector extends GeneratedMessage implements FeedReadVectorWrapper.FeedReadVectorOrBuilder {
		private static final FeedReadVectorWrapper.FeedReadVector defaultInstance;
		private final UnknownFieldSet unknownFields;
		public static final int RESERVED_FIELD_NUMBER = 1800;
		private int reserved_;
		public static final int FEEDREADCONTROL_FIELD_NUMBER = 1810;
		private FeedReadVectorWrapper.FeedReadVector.FeedReadControl feedReadControl_;
		public static final int VECTOR_FIELD_NUMBER = 1803;
		private List<FeedReadVectorWrapper.FeedReadVector.FeedReadMeta> vector_;
		public static Parser<FeedReadVector> PARSER = new AbstractParser<FeedReadVector>() {
			public FeedReadVectorWrapper.FeedReadVector parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return new FeedReadVectorWrapper.FeedReadVector(input, extensionRegistry);
			}
		};
		private int bitField0_;
		private byte memoizedIsInitialized;
		private int memoizedSerializedSize;
		private static final long serialVersionUID = 0L;

		private FeedReadVector(GeneratedMessage.Builder<?> builder) {
			super(builder);
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = builder.getUnknownFields();
		}

		private FeedReadVector(boolean noInit) {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		public static FeedReadVectorWrapper.FeedReadVector getDefaultInstance() {
			return defaultInstance;
		}

		public FeedReadVectorWrapper.FeedReadVector getDefaultInstanceForType() {
			return defaultInstance;
		}

		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}

		private FeedReadVector(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.initFields();
			int mutable_bitField0_ = 0;
			com.google.protobuf.UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

			try {
				boolean done = false;

				while(!done) {
					int tag = input.readTag();
					switch(tag) {
						case 0:
							done = true;
							break;
						case 14400:
							this.bitField0_ |= 1;
							this.reserved_ = input.readInt32();
							break;
						case 14426:
							if ((mutable_bitField0_ & 4) != 4) {
								this.vector_ = new ArrayList<>();
								mutable_bitField0_ |= 4;
							}

							this.vector_.add(input.readMessage(FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.PARSER, extensionRegistry));
							break;
						case 14482:
							FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder subBuilder = null;
							if ((this.bitField0_ & 2) == 2) {
								subBuilder = this.feedReadControl_.toBuilder();
							}

							this.feedReadControl_ = input.readMessage(FeedReadVectorWrapper.FeedReadVector.FeedReadControl.PARSER, extensionRegistry);
							if (subBuilder != null) {
								subBuilder.mergeFrom(this.feedReadControl_);
								this.feedReadControl_ = subBuilder.buildPartial();
							}

							this.bitField0_ |= 2;
							break;
						default:
							if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
								done = true;
							}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw (new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this);
			} finally {
				if ((mutable_bitField0_ & 4) == 4) {
					this.vector_ = Collections.unmodifiableList(this.vector_);
				}

				this.unknownFields = unknownFields.build();
				this.makeExtensionsImmutable();
			}

		}

		public static final Descriptors.Descriptor getDescriptor() {
			return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_descriptor;
		}

		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_fieldAccessorTable.ensureFieldAccessorsInitialized(FeedReadVectorWrapper.FeedReadVector.class, Builder.class);
		}

		public Parser<FeedReadVector> getParserForType() {
			return PARSER;
		}

		public boolean hasReserved() {
			return (this.bitField0_ & 1) == 1;
		}

		public int getReserved() {
			return this.reserved_;
		}

		public boolean hasFeedReadControl() {
			return (this.bitField0_ & 2) == 2;
		}

		public FeedReadVectorWrapper.FeedReadVector.FeedReadControl getFeedReadControl() {
			return this.feedReadControl_;
		}

		public FeedReadVectorWrapper.FeedReadVector.FeedReadControlOrBuilder getFeedReadControlOrBuilder() {
			return this.feedReadControl_;
		}

		public List<FeedReadVectorWrapper.FeedReadVector.FeedReadMeta> getVectorList() {
			return this.vector_;
		}

		public List<? extends FeedReadVectorWrapper.FeedReadVector.FeedReadMetaOrBuilder> getVectorOrBuilderList() {
			return this.vector_;
		}

		public int getVectorCount() {
			return this.vector_.size();
		}

		public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta getVector(int index) {
			return this.vector_.get(index);
		}

		public FeedReadVectorWrapper.FeedReadVector.FeedReadMetaOrBuilder getVectorOrBuilder(int index) {
			return this.vector_.get(index);
		}

		private void initFields() {
			this.reserved_ = 1;
			this.feedReadControl_ = FeedReadVectorWrapper.FeedReadVector.FeedReadControl.getDefaultInstance();
			this.vector_ = Collections.emptyList();
		}

		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized != -1) {
				return isInitialized == 1;
			} else {
				for(int i = 0; i < this.getVectorCount(); ++i) {
					if (!this.getVector(i).isInitialized()) {
						this.memoizedIsInitialized = 0;
						return false;
					}
				}

				this.memoizedIsInitialized = 1;
				return true;
			}
		}

		public void writeTo(CodedOutputStream output) throws IOException {
			this.getSerializedSize();
			if ((this.bitField0_ & 1) == 1) {
				output.writeInt32(1800, this.reserved_);
			}

			for(int i = 0; i < this.vector_.size(); ++i) {
				output.writeMessage(1803, this.vector_.get(i));
			}

			if ((this.bitField0_ & 2) == 2) {
				output.writeMessage(1810, this.feedReadControl_);
			}

			this.getUnknownFields().writeTo(output);
		}

		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1) {
				return size;
			} else {
				size = 0;
				if ((this.bitField0_ & 1) == 1) {
					size += CodedOutputStream.computeInt32Size(1800, this.reserved_);
				}

				for(int i = 0; i < this.vector_.size(); ++i) {
					size += CodedOutputStream.computeMessageSize(1803, this.vector_.get(i));
				}

				if ((this.bitField0_ & 2) == 2) {
					size += CodedOutputStream.computeMessageSize(1810, this.feedReadControl_);
				}

				size += this.getUnknownFields().getSerializedSize();
				this.memoizedSerializedSize = size;
				return size;
			}
		}

		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		public static FeedReadVectorWrapper.FeedReadVector parseFrom(ByteString data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static FeedReadVectorWrapper.FeedReadVector parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static FeedReadVectorWrapper.FeedReadVector parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static FeedReadVectorWrapper.FeedReadVector parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static FeedReadVectorWrapper.FeedReadVector parseFrom(InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static FeedReadVectorWrapper.FeedReadVector parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static FeedReadVectorWrapper.FeedReadVector parseDelimitedFrom(InputStream input) throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static FeedReadVectorWrapper.FeedReadVector parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static FeedReadVectorWrapper.FeedReadVector parseFrom(CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static FeedReadVectorWrapper.FeedReadVector parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static FeedReadVectorWrapper.FeedReadVector.Builder newBuilder() {
			return FeedReadVectorWrapper.FeedReadVector.Builder.create();
		}

		public FeedReadVectorWrapper.FeedReadVector.Builder newBuilderForType() {
			return newBuilder();
		}

		public static FeedReadVectorWrapper.FeedReadVector.Builder newBuilder(FeedReadVectorWrapper.FeedReadVector prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public FeedReadVectorWrapper.FeedReadVector.Builder toBuilder() {
			return newBuilder(this);
		}

		protected FeedReadVectorWrapper.FeedReadVector.Builder newBuilderForType(BuilderParent parent) {
			FeedReadVectorWrapper.FeedReadVector.Builder builder = new FeedReadVectorWrapper.FeedReadVector.Builder(parent);
			return builder;
		}

		static {
			defaultInstance = new FeedReadVectorWrapper.FeedReadVector(true);
			defaultInstance.initFields();
		}

		public static final class FeedReadControl extends GeneratedMessage implements FeedReadVectorWrapper.FeedReadVector.FeedReadControlOrBuilder {
			private static final FeedReadVectorWrapper.FeedReadVector.FeedReadControl defaultInstance;
			private final UnknownFieldSet unknownFields;
			public static final int LASTID_FIELD_NUMBER = 1806;
			private long lastId_;
			public static final int PAGE_FIELD_NUMBER = 1807;
			private int page_;
			public static final int LASTTIME_FIELD_NUMBER = 1808;
			private long lastTime_;
			public static final int REMIND_FIELD_NUMBER = 1809;
			private int remind_;
			public static Parser<FeedReadControl> PARSER = new AbstractParser<FeedReadControl>() {
				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
					return new FeedReadVectorWrapper.FeedReadVector.FeedReadControl(input, extensionRegistry);
				}
			};
			private int bitField0_;
			private byte memoizedIsInitialized;
			private int memoizedSerializedSize;
			private static final long serialVersionUID = 0L;

			private FeedReadControl(GeneratedMessage.Builder<?> builder) {
				super(builder);
				this.memoizedIsInitialized = -1;
				this.memoizedSerializedSize = -1;
				this.unknownFields = builder.getUnknownFields();
			}

			private FeedReadControl(boolean noInit) {
				this.memoizedIsInitialized = -1;
				this.memoizedSerializedSize = -1;
				this.unknownFields = UnknownFieldSet.getDefaultInstance();
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadControl getDefaultInstance() {
				return defaultInstance;
			}

			public FeedReadVectorWrapper.FeedReadVector.FeedReadControl getDefaultInstanceForType() {
				return defaultInstance;
			}

			public final UnknownFieldSet getUnknownFields() {
				return this.unknownFields;
			}

			private FeedReadControl(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				this.memoizedIsInitialized = -1;
				this.memoizedSerializedSize = -1;
				this.initFields();
				int mutable_bitField0_ = 0;
				com.google.protobuf.UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

				try {
					boolean done = false;

					while(!done) {
						int tag = input.readTag();
						switch(tag) {
							case 0:
								done = true;
								break;
							case 14448:
								this.bitField0_ |= 1;
								this.lastId_ = input.readUInt64();
								break;
							case 14456:
								this.bitField0_ |= 2;
								this.page_ = input.readUInt32();
								break;
							case 14464:
								this.bitField0_ |= 4;
								this.lastTime_ = input.readUInt64();
								break;
							case 14472:
								this.bitField0_ |= 8;
								this.remind_ = input.readUInt32();
								break;
							default:
								if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
									done = true;
								}
						}
					}
				} catch (InvalidProtocolBufferException e) {
					throw e.setUnfinishedMessage(this);
				} catch (IOException e) {
					throw (new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this);
				} finally {
					this.unknownFields = unknownFields.build();
					this.makeExtensionsImmutable();
				}

			}

			public static final Descriptors.Descriptor getDescriptor() {
				return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadControl_descriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadControl_fieldAccessorTable.ensureFieldAccessorsInitialized(FeedReadVectorWrapper.FeedReadVector.FeedReadControl.class, FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder.class);
			}

			public Parser<FeedReadControl> getParserForType() {
				return PARSER;
			}

			public boolean hasLastId() {
				return (this.bitField0_ & 1) == 1;
			}

			public long getLastId() {
				return this.lastId_;
			}

			public boolean hasPage() {
				return (this.bitField0_ & 2) == 2;
			}

			public int getPage() {
				return this.page_;
			}

			public boolean hasLastTime() {
				return (this.bitField0_ & 4) == 4;
			}

			public long getLastTime() {
				return this.lastTime_;
			}

			public boolean hasRemind() {
				return (this.bitField0_ & 8) == 8;
			}

			public int getRemind() {
				return this.remind_;
			}

			private void initFields() {
				this.lastId_ = 0L;
				this.page_ = 0;
				this.lastTime_ = 0L;
				this.remind_ = 0;
			}

			public final boolean isInitialized() {
				byte isInitialized = this.memoizedIsInitialized;
				if (isInitialized != -1) {
					return isInitialized == 1;
				} else {
					this.memoizedIsInitialized = 1;
					return true;
				}
			}

			public void writeTo(CodedOutputStream output) throws IOException {
				this.getSerializedSize();
				if ((this.bitField0_ & 1) == 1) {
					output.writeUInt64(1806, this.lastId_);
				}

				if ((this.bitField0_ & 2) == 2) {
					output.writeUInt32(1807, this.page_);
				}

				if ((this.bitField0_ & 4) == 4) {
					output.writeUInt64(1808, this.lastTime_);
				}

				if ((this.bitField0_ & 8) == 8) {
					output.writeUInt32(1809, this.remind_);
				}

				this.getUnknownFields().writeTo(output);
			}

			public int getSerializedSize() {
				int size = this.memoizedSerializedSize;
				if (size != -1) {
					return size;
				} else {
					size = 0;
					if ((this.bitField0_ & 1) == 1) {
						size += CodedOutputStream.computeUInt64Size(1806, this.lastId_);
					}

					if ((this.bitField0_ & 2) == 2) {
						size += CodedOutputStream.computeUInt32Size(1807, this.page_);
					}

					if ((this.bitField0_ & 4) == 4) {
						size += CodedOutputStream.computeUInt64Size(1808, this.lastTime_);
					}

					if ((this.bitField0_ & 8) == 8) {
						size += CodedOutputStream.computeUInt32Size(1809, this.remind_);
					}

					size += this.getUnknownFields().getSerializedSize();
					this.memoizedSerializedSize = size;
					return size;
				}
			}

			protected Object writeReplace() throws ObjectStreamException {
				return super.writeReplace();
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadControl parseFrom(ByteString data) throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadControl parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data, extensionRegistry);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadControl parseFrom(byte[] data) throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadControl parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data, extensionRegistry);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadControl parseFrom(InputStream input) throws IOException {
				return PARSER.parseFrom(input);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadControl parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				return PARSER.parseFrom(input, extensionRegistry);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadControl parseDelimitedFrom(InputStream input) throws IOException {
				return PARSER.parseDelimitedFrom(input);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadControl parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				return PARSER.parseDelimitedFrom(input, extensionRegistry);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadControl parseFrom(CodedInputStream input) throws IOException {
				return PARSER.parseFrom(input);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadControl parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				return PARSER.parseFrom(input, extensionRegistry);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder newBuilder() {
				return FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder.create();
			}

			public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder newBuilderForType() {
				return newBuilder();
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder newBuilder(FeedReadVectorWrapper.FeedReadVector.FeedReadControl prototype) {
				return newBuilder().mergeFrom(prototype);
			}

			public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder toBuilder() {
				return newBuilder(this);
			}

			protected FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder newBuilderForType(BuilderParent parent) {
				FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder builder = new FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder(parent);
				return builder;
			}

			static {
				defaultInstance = new FeedReadVectorWrapper.FeedReadVector.FeedReadControl(true);
				defaultInstance.initFields();
			}

			public static final class Builder extends com.google.protobuf.GeneratedMessage.Builder<FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder> implements FeedReadVectorWrapper.FeedReadVector.FeedReadControlOrBuilder {
				private int bitField0_;
				private long lastId_;
				private int page_;
				private long lastTime_;
				private int remind_;

				public static final Descriptors.Descriptor getDescriptor() {
					return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadControl_descriptor;
				}

				protected FieldAccessorTable internalGetFieldAccessorTable() {
					return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadControl_fieldAccessorTable.ensureFieldAccessorsInitialized(FeedReadVectorWrapper.FeedReadVector.FeedReadControl.class, FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder.class);
				}

				private Builder() {
					this.maybeForceBuilderInitialization();
				}

				private Builder(BuilderParent parent) {
					super(parent);
					this.maybeForceBuilderInitialization();
				}

				private void maybeForceBuilderInitialization() {
					if (FeedReadVectorWrapper.FeedReadVector.FeedReadControl.alwaysUseFieldBuilders) {
						;
					}

				}

				private static FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder create() {
					return new FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder();
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder clear() {
					super.clear();
					this.lastId_ = 0L;
					this.bitField0_ &= -2;
					this.page_ = 0;
					this.bitField0_ &= -3;
					this.lastTime_ = 0L;
					this.bitField0_ &= -5;
					this.remind_ = 0;
					this.bitField0_ &= -9;
					return this;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder clone() {
					return create().mergeFrom(this.buildPartial());
				}

				public Descriptors.Descriptor getDescriptorForType() {
					return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadControl_descriptor;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl getDefaultInstanceForType() {
					return FeedReadVectorWrapper.FeedReadVector.FeedReadControl.getDefaultInstance();
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl build() {
					FeedReadVectorWrapper.FeedReadVector.FeedReadControl result = this.buildPartial();
					if (!result.isInitialized()) {
						throw newUninitializedMessageException(result);
					} else {
						return result;
					}
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl buildPartial() {
					FeedReadVectorWrapper.FeedReadVector.FeedReadControl result = new FeedReadVectorWrapper.FeedReadVector.FeedReadControl(this);
					int from_bitField0_ = this.bitField0_;
					int to_bitField0_ = 0;
					if ((from_bitField0_ & 1) == 1) {
						to_bitField0_ |= 1;
					}

					result.lastId_ = this.lastId_;
					if ((from_bitField0_ & 2) == 2) {
						to_bitField0_ |= 2;
					}

					result.page_ = this.page_;
					if ((from_bitField0_ & 4) == 4) {
						to_bitField0_ |= 4;
					}

					result.lastTime_ = this.lastTime_;
					if ((from_bitField0_ & 8) == 8) {
						to_bitField0_ |= 8;
					}

					result.remind_ = this.remind_;
					result.bitField0_ = to_bitField0_;
					this.onBuilt();
					return result;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder mergeFrom(Message other) {
					if (other instanceof FeedReadVectorWrapper.FeedReadVector.FeedReadControl) {
						return this.mergeFrom((FeedReadVectorWrapper.FeedReadVector.FeedReadControl)other);
					} else {
						super.mergeFrom(other);
						return this;
					}
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder mergeFrom(FeedReadVectorWrapper.FeedReadVector.FeedReadControl other) {
					if (other == FeedReadVectorWrapper.FeedReadVector.FeedReadControl.getDefaultInstance()) {
						return this;
					} else {
						if (other.hasLastId()) {
							this.setLastId(other.getLastId());
						}

						if (other.hasPage()) {
							this.setPage(other.getPage());
						}

						if (other.hasLastTime()) {
							this.setLastTime(other.getLastTime());
						}

						if (other.hasRemind()) {
							this.setRemind(other.getRemind());
						}

						this.mergeUnknownFields(other.getUnknownFields());
						return this;
					}
				}

				public final boolean isInitialized() {
					return true;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
					FeedReadVectorWrapper.FeedReadVector.FeedReadControl parsedMessage = null;

					try {
						parsedMessage = FeedReadVectorWrapper.FeedReadVector.FeedReadControl.PARSER.parsePartialFrom(input, extensionRegistry);
					} catch (InvalidProtocolBufferException e) {
						parsedMessage = (FeedReadVectorWrapper.FeedReadVector.FeedReadControl)e.getUnfinishedMessage();
						throw e;
					} finally {
						if (parsedMessage != null) {
							this.mergeFrom(parsedMessage);
						}

					}

					return this;
				}

				public boolean hasLastId() {
					return (this.bitField0_ & 1) == 1;
				}

				public long getLastId() {
					return this.lastId_;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder setLastId(long value) {
					this.bitField0_ |= 1;
					this.lastId_ = value;
					this.onChanged();
					return this;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder clearLastId() {
					this.bitField0_ &= -2;
					this.lastId_ = 0L;
					this.onChanged();
					return this;
				}

				public boolean hasPage() {
					return (this.bitField0_ & 2) == 2;
				}

				public int getPage() {
					return this.page_;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder setPage(int value) {
					this.bitField0_ |= 2;
					this.page_ = value;
					this.onChanged();
					return this;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder clearPage() {
					this.bitField0_ &= -3;
					this.page_ = 0;
					this.onChanged();
					return this;
				}

				public boolean hasLastTime() {
					return (this.bitField0_ & 4) == 4;
				}

				public long getLastTime() {
					return this.lastTime_;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder setLastTime(long value) {
					this.bitField0_ |= 4;
					this.lastTime_ = value;
					this.onChanged();
					return this;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder clearLastTime() {
					this.bitField0_ &= -5;
					this.lastTime_ = 0L;
					this.onChanged();
					return this;
				}

				public boolean hasRemind() {
					return (this.bitField0_ & 8) == 8;
				}

				public int getRemind() {
					return this.remind_;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder setRemind(int value) {
					this.bitField0_ |= 8;
					this.remind_ = value;
					this.onChanged();
					return this;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder clearRemind() {
					this.bitField0_ &= -9;
					this.remind_ = 0;
					this.onChanged();
					return this;
				}
			}
		}

		public interface FeedReadControlOrBuilder extends MessageOrBuilder {
			boolean hasLastId();

			long getLastId();

			boolean hasPage();

			int getPage();

			boolean hasLastTime();

			long getLastTime();

			boolean hasRemind();

			int getRemind();
		}

		public static final class Builder extends com.google.protobuf.GeneratedMessage.Builder<FeedReadVectorWrapper.FeedReadVector.Builder> implements FeedReadVectorWrapper.FeedReadVectorOrBuilder {
			private int bitField0_;
			private int reserved_ = 1;
			private FeedReadVectorWrapper.FeedReadVector.FeedReadControl feedReadControl_;
			private SingleFieldBuilder<FeedReadControl, FeedReadControl.Builder, FeedReadControlOrBuilder> feedReadControlBuilder_;
			private List<FeedReadVectorWrapper.FeedReadVector.FeedReadMeta> vector_;
			private RepeatedFieldBuilder<FeedReadMeta, FeedReadMeta.Builder, FeedReadMetaOrBuilder> vectorBuilder_;

			public static final Descriptors.Descriptor getDescriptor() {
				return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_descriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_fieldAccessorTable.ensureFieldAccessorsInitialized(FeedReadVectorWrapper.FeedReadVector.class, FeedReadVectorWrapper.FeedReadVector.Builder.class);
			}

			private Builder() {
				this.feedReadControl_ = FeedReadVectorWrapper.FeedReadVector.FeedReadControl.getDefaultInstance();
				this.vector_ = Collections.emptyList();
				this.maybeForceBuilderInitialization();
			}

			private Builder(BuilderParent parent) {
				super(parent);
				this.feedReadControl_ = FeedReadVectorWrapper.FeedReadVector.FeedReadControl.getDefaultInstance();
				this.vector_ = Collections.emptyList();
				this.maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (FeedReadVector.alwaysUseFieldBuilders) {
					this.getFeedReadControlFieldBuilder();
					this.getVectorFieldBuilder();
				}

			}

			private static FeedReadVectorWrapper.FeedReadVector.Builder create() {
				return new FeedReadVectorWrapper.FeedReadVector.Builder();
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder clear() {
				super.clear();
				this.reserved_ = 1;
				this.bitField0_ &= -2;
				if (this.feedReadControlBuilder_ == null) {
					this.feedReadControl_ = FeedReadVectorWrapper.FeedReadVector.FeedReadControl.getDefaultInstance();
				} else {
					this.feedReadControlBuilder_.clear();
				}

				this.bitField0_ &= -3;
				if (this.vectorBuilder_ == null) {
					this.vector_ = Collections.emptyList();
					this.bitField0_ &= -5;
				} else {
					this.vectorBuilder_.clear();
				}

				return this;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder clone() {
				return create().mergeFrom(this.buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_descriptor;
			}

			public FeedReadVectorWrapper.FeedReadVector getDefaultInstanceForType() {
				return FeedReadVectorWrapper.FeedReadVector.getDefaultInstance();
			}

			public FeedReadVectorWrapper.FeedReadVector build() {
				FeedReadVectorWrapper.FeedReadVector result = this.buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				} else {
					return result;
				}
			}

			public FeedReadVectorWrapper.FeedReadVector buildPartial() {
				FeedReadVectorWrapper.FeedReadVector result = new FeedReadVectorWrapper.FeedReadVector(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 1) == 1) {
					to_bitField0_ |= 1;
				}

				result.reserved_ = this.reserved_;
				if ((from_bitField0_ & 2) == 2) {
					to_bitField0_ |= 2;
				}

				if (this.feedReadControlBuilder_ == null) {
					result.feedReadControl_ = this.feedReadControl_;
				} else {
					result.feedReadControl_ = this.feedReadControlBuilder_.build();
				}

				if (this.vectorBuilder_ == null) {
					if ((this.bitField0_ & 4) == 4) {
						this.vector_ = Collections.unmodifiableList(this.vector_);
						this.bitField0_ &= -5;
					}

					result.vector_ = this.vector_;
				} else {
					result.vector_ = this.vectorBuilder_.build();
				}

				result.bitField0_ = to_bitField0_;
				this.onBuilt();
				return result;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder mergeFrom(Message other) {
				if (other instanceof FeedReadVectorWrapper.FeedReadVector) {
					return this.mergeFrom((FeedReadVectorWrapper.FeedReadVector)other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder mergeFrom(FeedReadVectorWrapper.FeedReadVector other) {
				if (other == FeedReadVectorWrapper.FeedReadVector.getDefaultInstance()) {
					return this;
				} else {
					if (other.hasReserved()) {
						this.setReserved(other.getReserved());
					}

					if (other.hasFeedReadControl()) {
						this.mergeFeedReadControl(other.getFeedReadControl());
					}

					if (this.vectorBuilder_ == null) {
						if (!other.vector_.isEmpty()) {
							if (this.vector_.isEmpty()) {
								this.vector_ = other.vector_;
								this.bitField0_ &= -5;
							} else {
								this.ensureVectorIsMutable();
								this.vector_.addAll(other.vector_);
							}

							this.onChanged();
						}
					} else if (!other.vector_.isEmpty()) {
						if (this.vectorBuilder_.isEmpty()) {
							this.vectorBuilder_.dispose();
							this.vectorBuilder_ = null;
							this.vector_ = other.vector_;
							this.bitField0_ &= -5;
							this.vectorBuilder_ = FeedReadVectorWrapper.FeedReadVector.alwaysUseFieldBuilders ? this.getVectorFieldBuilder() : null;
						} else {
							this.vectorBuilder_.addAllMessages(other.vector_);
						}
					}

					this.mergeUnknownFields(other.getUnknownFields());
					return this;
				}
			}

			public final boolean isInitialized() {
				for(int i = 0; i < this.getVectorCount(); ++i) {
					if (!this.getVector(i).isInitialized()) {
						return false;
					}
				}

				return true;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				FeedReadVectorWrapper.FeedReadVector parsedMessage = null;

				try {
					parsedMessage = FeedReadVectorWrapper.FeedReadVector.PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (FeedReadVectorWrapper.FeedReadVector)e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						this.mergeFrom(parsedMessage);
					}

				}

				return this;
			}

			public boolean hasReserved() {
				return (this.bitField0_ & 1) == 1;
			}

			public int getReserved() {
				return this.reserved_;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder setReserved(int value) {
				this.bitField0_ |= 1;
				this.reserved_ = value;
				this.onChanged();
				return this;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder clearReserved() {
				this.bitField0_ &= -2;
				this.reserved_ = 1;
				this.onChanged();
				return this;
			}

			public boolean hasFeedReadControl() {
				return (this.bitField0_ & 2) == 2;
			}

			public FeedReadVectorWrapper.FeedReadVector.FeedReadControl getFeedReadControl() {
				return this.feedReadControlBuilder_ == null ? this.feedReadControl_ : this.feedReadControlBuilder_.getMessage();
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder setFeedReadControl(FeedReadVectorWrapper.FeedReadVector.FeedReadControl value) {
				if (this.feedReadControlBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}

					this.feedReadControl_ = value;
					this.onChanged();
				} else {
					this.feedReadControlBuilder_.setMessage(value);
				}

				this.bitField0_ |= 2;
				return this;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder setFeedReadControl(FeedReadControl.Builder builderForValue) {
				if (this.feedReadControlBuilder_ == null) {
					this.feedReadControl_ = builderForValue.build();
					this.onChanged();
				} else {
					this.feedReadControlBuilder_.setMessage(builderForValue.build());
				}

				this.bitField0_ |= 2;
				return this;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder mergeFeedReadControl(FeedReadVectorWrapper.FeedReadVector.FeedReadControl value) {
				if (this.feedReadControlBuilder_ == null) {
					if ((this.bitField0_ & 2) == 2 && this.feedReadControl_ != FeedReadVectorWrapper.FeedReadVector.FeedReadControl.getDefaultInstance()) {
						this.feedReadControl_ = FeedReadControl.newBuilder(this.feedReadControl_).mergeFrom(value).buildPartial();
					} else {
						this.feedReadControl_ = value;
					}

					this.onChanged();
				} else {
					this.feedReadControlBuilder_.mergeFrom(value);
				}

				this.bitField0_ |= 2;
				return this;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder clearFeedReadControl() {
				if (this.feedReadControlBuilder_ == null) {
					this.feedReadControl_ = FeedReadVectorWrapper.FeedReadVector.FeedReadControl.getDefaultInstance();
					this.onChanged();
				} else {
					this.feedReadControlBuilder_.clear();
				}

				this.bitField0_ &= -3;
				return this;
			}

			public FeedReadControl.Builder getFeedReadControlBuilder() {
				this.bitField0_ |= 2;
				this.onChanged();
				return (FeedReadControl.Builder)this.getFeedReadControlFieldBuilder().getBuilder();
			}

			public FeedReadVectorWrapper.FeedReadVector.FeedReadControlOrBuilder getFeedReadControlOrBuilder() {
				return this.feedReadControlBuilder_ != null ? this.feedReadControlBuilder_.getMessageOrBuilder() : this.feedReadControl_;
			}

			private SingleFieldBuilder<FeedReadControl, FeedReadControl.Builder, FeedReadControlOrBuilder> getFeedReadControlFieldBuilder() {
				if (this.feedReadControlBuilder_ == null) {
					this.feedReadControlBuilder_ = new SingleFieldBuilder<>(this.feedReadControl_, this.getParentForChildren(), this.isClean());
					this.feedReadControl_ = null;
				}

				return this.feedReadControlBuilder_;
			}

			private void ensureVectorIsMutable() {
				if ((this.bitField0_ & 4) != 4) {
					this.vector_ = new ArrayList<>(this.vector_);
					this.bitField0_ |= 4;
				}

			}

			public List<FeedReadVectorWrapper.FeedReadVector.FeedReadMeta> getVectorList() {
				return this.vectorBuilder_ == null ? Collections.unmodifiableList(this.vector_) : this.vectorBuilder_.getMessageList();
			}

			public int getVectorCount() {
				return this.vectorBuilder_ == null ? this.vector_.size() : this.vectorBuilder_.getCount();
			}

			public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta getVector(int index) {
				return this.vectorBuilder_ == null ? this.vector_.get(index) : this.vectorBuilder_.getMessage(index);
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder setVector(int index, FeedReadVectorWrapper.FeedReadVector.FeedReadMeta value) {
				if (this.vectorBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}

					this.ensureVectorIsMutable();
					this.vector_.set(index, value);
					this.onChanged();
				} else {
					this.vectorBuilder_.setMessage(index, value);
				}

				return this;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder setVector(int index, FeedReadMeta.Builder builderForValue) {
				if (this.vectorBuilder_ == null) {
					this.ensureVectorIsMutable();
					this.vector_.set(index, builderForValue.build());
					this.onChanged();
				} else {
					this.vectorBuilder_.setMessage(index, builderForValue.build());
				}

				return this;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder addVector(FeedReadVectorWrapper.FeedReadVector.FeedReadMeta value) {
				if (this.vectorBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}

					this.ensureVectorIsMutable();
					this.vector_.add(value);
					this.onChanged();
				} else {
					this.vectorBuilder_.addMessage(value);
				}

				return this;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder addVector(int index, FeedReadVectorWrapper.FeedReadVector.FeedReadMeta value) {
				if (this.vectorBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}

					this.ensureVectorIsMutable();
					this.vector_.add(index, value);
					this.onChanged();
				} else {
					this.vectorBuilder_.addMessage(index, value);
				}

				return this;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder addVector(FeedReadMeta.Builder builderForValue) {
				if (this.vectorBuilder_ == null) {
					this.ensureVectorIsMutable();
					this.vector_.add(builderForValue.build());
					this.onChanged();
				} else {
					this.vectorBuilder_.addMessage(builderForValue.build());
				}

				return this;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder addVector(int index, FeedReadMeta.Builder builderForValue) {
				if (this.vectorBuilder_ == null) {
					this.ensureVectorIsMutable();
					this.vector_.add(index, builderForValue.build());
					this.onChanged();
				} else {
					this.vectorBuilder_.addMessage(index, builderForValue.build());
				}

				return this;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder addAllVector(Iterable<? extends FeedReadVectorWrapper.FeedReadVector.FeedReadMeta> values) {
				if (this.vectorBuilder_ == null) {
					this.ensureVectorIsMutable();
					addAll(values, this.vector_);
					this.onChanged();
				} else {
					this.vectorBuilder_.addAllMessages(values);
				}

				return this;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder clearVector() {
				if (this.vectorBuilder_ == null) {
					this.vector_ = Collections.emptyList();
					this.bitField0_ &= -5;
					this.onChanged();
				} else {
					this.vectorBuilder_.clear();
				}

				return this;
			}

			public FeedReadVectorWrapper.FeedReadVector.Builder removeVector(int index) {
				if (this.vectorBuilder_ == null) {
					this.ensureVectorIsMutable();
					this.vector_.remove(index);
					this.onChanged();
				} else {
					this.vectorBuilder_.remove(index);
				}

				return this;
			}

			public FeedReadMeta.Builder getVectorBuilder(int index) {
				return (FeedReadMeta.Builder)this.getVectorFieldBuilder().getBuilder(index);
			}

			public FeedReadVectorWrapper.FeedReadVector.FeedReadMetaOrBuilder getVectorOrBuilder(int index) {
				return this.vectorBuilder_ == null ? this.vector_.get(index) : this.vectorBuilder_.getMessageOrBuilder(index);
			}

			public List<? extends FeedReadVectorWrapper.FeedReadVector.FeedReadMetaOrBuilder> getVectorOrBuilderList() {
				return this.vectorBuilder_ != null ? this.vectorBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.vector_);
			}

			public FeedReadMeta.Builder addVectorBuilder() {
				return (FeedReadMeta.Builder)this.getVectorFieldBuilder().addBuilder(FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.getDefaultInstance());
			}

			public FeedReadMeta.Builder addVectorBuilder(int index) {
				return (FeedReadMeta.Builder)this.getVectorFieldBuilder().addBuilder(index, FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.getDefaultInstance());
			}

			public List<FeedReadMeta.Builder> getVectorBuilderList() {
				return this.getVectorFieldBuilder().getBuilderList();
			}

			private RepeatedFieldBuilder<FeedReadMeta, FeedReadMeta.Builder, FeedReadMetaOrBuilder> getVectorFieldBuilder() {
				if (this.vectorBuilder_ == null) {
					this.vectorBuilder_ = new RepeatedFieldBuilder<>(this.vector_, (this.bitField0_ & 4) == 4, this.getParentForChildren(), this.isClean());
					this.vector_ = null;
				}

				return this.vectorBuilder_;
			}
		}

		public static final class FeedReadMeta extends GeneratedMessage implements FeedReadVectorWrapper.FeedReadVector.FeedReadMetaOrBuilder {
			private static final FeedReadVectorWrapper.FeedReadVector.FeedReadMeta defaultInstance;
			private final UnknownFieldSet unknownFields;
			public static final int ID_FIELD_NUMBER = 1801;
			private long id_;
			public static final int VISIBLE_FIELD_NUMBER = 1802;
			private boolean visible_;
			public static final int ADVANCED_FIELD_NUMBER = 1804;
			private boolean advanced_;
			public static final int NEXTID_FIELD_NUMBER = 1805;
			private long nextId_;
			public static Parser<FeedReadMeta> PARSER = new AbstractParser<FeedReadMeta>() {
				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
					return new FeedReadVectorWrapper.FeedReadVector.FeedReadMeta(input, extensionRegistry);
				}
			};
			private int bitField0_;
			private byte memoizedIsInitialized;
			private int memoizedSerializedSize;
			private static final long serialVersionUID = 0L;

			private FeedReadMeta(GeneratedMessage.Builder<?> builder) {
				super(builder);
				this.memoizedIsInitialized = -1;
				this.memoizedSerializedSize = -1;
				this.unknownFields = builder.getUnknownFields();
			}

			private FeedReadMeta(boolean noInit) {
				this.memoizedIsInitialized = -1;
				this.memoizedSerializedSize = -1;
				this.unknownFields = UnknownFieldSet.getDefaultInstance();
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta getDefaultInstance() {
				return defaultInstance;
			}

			public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta getDefaultInstanceForType() {
				return defaultInstance;
			}

			public final UnknownFieldSet getUnknownFields() {
				return this.unknownFields;
			}

			private FeedReadMeta(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				this.memoizedIsInitialized = -1;
				this.memoizedSerializedSize = -1;
				this.initFields();
				int mutable_bitField0_ = 0;
				com.google.protobuf.UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

				try {
					boolean done = false;

					while(!done) {
						int tag = input.readTag();
						switch(tag) {
							case 0:
								done = true;
								break;
							case 14408:
								this.bitField0_ |= 1;
								this.id_ = input.readUInt64();
								break;
							case 14416:
								this.bitField0_ |= 2;
								this.visible_ = input.readBool();
								break;
							case 14432:
								this.bitField0_ |= 4;
								this.advanced_ = input.readBool();
								break;
							case 14440:
								this.bitField0_ |= 8;
								this.nextId_ = input.readUInt64();
								break;
							default:
								if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
									done = true;
								}
						}
					}
				} catch (InvalidProtocolBufferException e) {
					throw e.setUnfinishedMessage(this);
				} catch (IOException e) {
					throw (new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this);
				} finally {
					this.unknownFields = unknownFields.build();
					this.makeExtensionsImmutable();
				}

			}

			public static final Descriptors.Descriptor getDescriptor() {
				return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadMeta_descriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadMeta_fieldAccessorTable.ensureFieldAccessorsInitialized(FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.class, FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder.class);
			}

			public Parser<FeedReadMeta> getParserForType() {
				return PARSER;
			}

			public boolean hasId() {
				return (this.bitField0_ & 1) == 1;
			}

			public long getId() {
				return this.id_;
			}

			public boolean hasVisible() {
				return (this.bitField0_ & 2) == 2;
			}

			public boolean getVisible() {
				return this.visible_;
			}

			public boolean hasAdvanced() {
				return (this.bitField0_ & 4) == 4;
			}

			public boolean getAdvanced() {
				return this.advanced_;
			}

			public boolean hasNextId() {
				return (this.bitField0_ & 8) == 8;
			}

			public long getNextId() {
				return this.nextId_;
			}

			private void initFields() {
				this.id_ = 0L;
				this.visible_ = false;
				this.advanced_ = false;
				this.nextId_ = 0L;
			}

			public final boolean isInitialized() {
				byte isInitialized = this.memoizedIsInitialized;
				if (isInitialized != -1) {
					return isInitialized == 1;
				} else if (!this.hasId()) {
					this.memoizedIsInitialized = 0;
					return false;
				} else {
					this.memoizedIsInitialized = 1;
					return true;
				}
			}

			public void writeTo(CodedOutputStream output) throws IOException {
				this.getSerializedSize();
				if ((this.bitField0_ & 1) == 1) {
					output.writeUInt64(1801, this.id_);
				}

				if ((this.bitField0_ & 2) == 2) {
					output.writeBool(1802, this.visible_);
				}

				if ((this.bitField0_ & 4) == 4) {
					output.writeBool(1804, this.advanced_);
				}

				if ((this.bitField0_ & 8) == 8) {
					output.writeUInt64(1805, this.nextId_);
				}

				this.getUnknownFields().writeTo(output);
			}

			public int getSerializedSize() {
				int size = this.memoizedSerializedSize;
				if (size != -1) {
					return size;
				} else {
					size = 0;
					if ((this.bitField0_ & 1) == 1) {
						size += CodedOutputStream.computeUInt64Size(1801, this.id_);
					}

					if ((this.bitField0_ & 2) == 2) {
						size += CodedOutputStream.computeBoolSize(1802, this.visible_);
					}

					if ((this.bitField0_ & 4) == 4) {
						size += CodedOutputStream.computeBoolSize(1804, this.advanced_);
					}

					if ((this.bitField0_ & 8) == 8) {
						size += CodedOutputStream.computeUInt64Size(1805, this.nextId_);
					}

					size += this.getUnknownFields().getSerializedSize();
					this.memoizedSerializedSize = size;
					return size;
				}
			}

			protected Object writeReplace() throws ObjectStreamException {
				return super.writeReplace();
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta parseFrom(ByteString data) throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data, extensionRegistry);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta parseFrom(byte[] data) throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return PARSER.parseFrom(data, extensionRegistry);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta parseFrom(InputStream input) throws IOException {
				return PARSER.parseFrom(input);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				return PARSER.parseFrom(input, extensionRegistry);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta parseDelimitedFrom(InputStream input) throws IOException {
				return PARSER.parseDelimitedFrom(input);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				return PARSER.parseDelimitedFrom(input, extensionRegistry);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta parseFrom(CodedInputStream input) throws IOException {
				return PARSER.parseFrom(input);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				return PARSER.parseFrom(input, extensionRegistry);
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder newBuilder() {
				return FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder.create();
			}

			public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder newBuilderForType() {
				return newBuilder();
			}

			public static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder newBuilder(FeedReadVectorWrapper.FeedReadVector.FeedReadMeta prototype) {
				return newBuilder().mergeFrom(prototype);
			}

			public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder toBuilder() {
				return newBuilder(this);
			}

			protected FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder newBuilderForType(BuilderParent parent) {
				FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder builder = new FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder(parent);
				return builder;
			}

			static {
				defaultInstance = new FeedReadVectorWrapper.FeedReadVector.FeedReadMeta(true);
				defaultInstance.initFields();
			}

			public static final class Builder extends com.google.protobuf.GeneratedMessage.Builder<FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder> implements FeedReadVectorWrapper.FeedReadVector.FeedReadMetaOrBuilder {
				private int bitField0_;
				private long id_;
				private boolean visible_;
				private boolean advanced_;
				private long nextId_;

				public static final Descriptors.Descriptor getDescriptor() {
					return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadMeta_descriptor;
				}

				protected FieldAccessorTable internalGetFieldAccessorTable() {
					return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadMeta_fieldAccessorTable.ensureFieldAccessorsInitialized(FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.class, FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder.class);
				}

				private Builder() {
					this.maybeForceBuilderInitialization();
				}

				private Builder(BuilderParent parent) {
					super(parent);
					this.maybeForceBuilderInitialization();
				}

				private void maybeForceBuilderInitialization() {
					if (FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.alwaysUseFieldBuilders) {
						;
					}

				}

				private static FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder create() {
					return new FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder();
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder clear() {
					super.clear();
					this.id_ = 0L;
					this.bitField0_ &= -2;
					this.visible_ = false;
					this.bitField0_ &= -3;
					this.advanced_ = false;
					this.bitField0_ &= -5;
					this.nextId_ = 0L;
					this.bitField0_ &= -9;
					return this;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder clone() {
					return create().mergeFrom(this.buildPartial());
				}

				public Descriptors.Descriptor getDescriptorForType() {
					return FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadMeta_descriptor;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta getDefaultInstanceForType() {
					return FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.getDefaultInstance();
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta build() {
					FeedReadVectorWrapper.FeedReadVector.FeedReadMeta result = this.buildPartial();
					if (!result.isInitialized()) {
						throw newUninitializedMessageException(result);
					} else {
						return result;
					}
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta buildPartial() {
					FeedReadVectorWrapper.FeedReadVector.FeedReadMeta result = new FeedReadVectorWrapper.FeedReadVector.FeedReadMeta(this);
					int from_bitField0_ = this.bitField0_;
					int to_bitField0_ = 0;
					if ((from_bitField0_ & 1) == 1) {
						to_bitField0_ |= 1;
					}

					result.id_ = this.id_;
					if ((from_bitField0_ & 2) == 2) {
						to_bitField0_ |= 2;
					}

					result.visible_ = this.visible_;
					if ((from_bitField0_ & 4) == 4) {
						to_bitField0_ |= 4;
					}

					result.advanced_ = this.advanced_;
					if ((from_bitField0_ & 8) == 8) {
						to_bitField0_ |= 8;
					}

					result.nextId_ = this.nextId_;
					result.bitField0_ = to_bitField0_;
					this.onBuilt();
					return result;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder mergeFrom(Message other) {
					if (other instanceof FeedReadVectorWrapper.FeedReadVector.FeedReadMeta) {
						return this.mergeFrom((FeedReadVectorWrapper.FeedReadVector.FeedReadMeta)other);
					} else {
						super.mergeFrom(other);
						return this;
					}
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder mergeFrom(FeedReadVectorWrapper.FeedReadVector.FeedReadMeta other) {
					if (other == FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.getDefaultInstance()) {
						return this;
					} else {
						if (other.hasId()) {
							this.setId(other.getId());
						}

						if (other.hasVisible()) {
							this.setVisible(other.getVisible());
						}

						if (other.hasAdvanced()) {
							this.setAdvanced(other.getAdvanced());
						}

						if (other.hasNextId()) {
							this.setNextId(other.getNextId());
						}

						this.mergeUnknownFields(other.getUnknownFields());
						return this;
					}
				}

				public final boolean isInitialized() {
					return this.hasId();
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
					FeedReadVectorWrapper.FeedReadVector.FeedReadMeta parsedMessage = null;

					try {
						parsedMessage = FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.PARSER.parsePartialFrom(input, extensionRegistry);
					} catch (InvalidProtocolBufferException e) {
						parsedMessage = (FeedReadVectorWrapper.FeedReadVector.FeedReadMeta)e.getUnfinishedMessage();
						throw e;
					} finally {
						if (parsedMessage != null) {
							this.mergeFrom(parsedMessage);
						}

					}

					return this;
				}

				public boolean hasId() {
					return (this.bitField0_ & 1) == 1;
				}

				public long getId() {
					return this.id_;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder setId(long value) {
					this.bitField0_ |= 1;
					this.id_ = value;
					this.onChanged();
					return this;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder clearId() {
					this.bitField0_ &= -2;
					this.id_ = 0L;
					this.onChanged();
					return this;
				}

				public boolean hasVisible() {
					return (this.bitField0_ & 2) == 2;
				}

				public boolean getVisible() {
					return this.visible_;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder setVisible(boolean value) {
					this.bitField0_ |= 2;
					this.visible_ = value;
					this.onChanged();
					return this;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder clearVisible() {
					this.bitField0_ &= -3;
					this.visible_ = false;
					this.onChanged();
					return this;
				}

				public boolean hasAdvanced() {
					return (this.bitField0_ & 4) == 4;
				}

				public boolean getAdvanced() {
					return this.advanced_;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder setAdvanced(boolean value) {
					this.bitField0_ |= 4;
					this.advanced_ = value;
					this.onChanged();
					return this;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder clearAdvanced() {
					this.bitField0_ &= -5;
					this.advanced_ = false;
					this.onChanged();
					return this;
				}

				public boolean hasNextId() {
					return (this.bitField0_ & 8) == 8;
				}

				public long getNextId() {
					return this.nextId_;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder setNextId(long value) {
					this.bitField0_ |= 8;
					this.nextId_ = value;
					this.onChanged();
					return this;
				}

				public FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder clearNextId() {
					this.bitField0_ &= -9;
					this.nextId_ = 0L;
					this.onChanged();
					return this;
				}
			}
		}

		public interface FeedReadMetaOrBuilder extends MessageOrBuilder {
			boolean hasId();

			long getId();

			boolean hasVisible();

			boolean getVisible();

			boolean hasAdvanced();

			boolean getAdvanced();

			boolean hasNextId();

			long getNextId();
		}
	}

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	private static Descriptors.Descriptor internal_static_weibo_FeedReadVector_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_weibo_FeedReadVector_fieldAccessorTable;
	private static Descriptors.Descriptor internal_static_weibo_FeedReadVector_FeedReadMeta_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_weibo_FeedReadVector_FeedReadMeta_fieldAccessorTable;
	private static Descriptors.Descriptor internal_static_weibo_FeedReadVector_FeedReadControl_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_weibo_FeedReadVector_FeedReadControl_fieldAccessorTable;
	private static Descriptors.FileDescriptor descriptor;

	static {
		// Serialized FileDescriptorProto of feedreadvector.proto
		String[] descriptorData = new String[]{"\n\u0014feedreadvector.proto\u0012\u0005weibo\"\u00c6\u0002\n\u000eFeedReadVector\u0012\u0014\n\breserved\u0018\u0088\u000e \u0001(\u0005:\u00011\u0012?\n\u000ffeedReadControl\u0018\u0092\u000e \u0001(\u000b2%.weibo.FeedReadVector.FeedReadControl\u00123\n\u0006vector\u0018\u008b\u000e \u0003(\u000b2\".weibo.FeedReadVector.FeedReadMeta\u001aQ\n\fFeedReadMeta\u0012\u000b\n\u0002id\u0018\u0089\u000e \u0002(\u0004\u0012\u0010\n\u0007visible\u0018\u008a\u000e \u0001(\b\u0012\u0011\n\badvanced\u0018\u008c\u000e \u0001(\b\u0012\u000f\n\u0006nextId\u0018\u008d\u000e \u0001(\u0004\u001aU\n\u000fFeedReadControl\u0012\u000f\n\u0006lastId\u0018\u008e\u000e \u0001(\u0004\u0012\r\n\u0004page\u0018\u008f\u000e \u0001(\r\u0012\u0011\n\blastTime\u0018\u0090\u000e \u0001(\u0004\u0012\u000f\n\u0006remind\u0018\u0091\u000e \u0001(\rB2\n\u0019cn.sina.api.data.protobufB\u0015FeedReadVec", "torWrapper"};
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
				FeedReadVectorWrapper.descriptor = root;
				FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_descriptor = (Descriptors.Descriptor) FeedReadVectorWrapper.getDescriptor().getMessageTypes().get(0);
				FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_descriptor, new String[]{"Reserved", "FeedReadControl", "Vector"});
				FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadMeta_descriptor = (Descriptors.Descriptor) FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_descriptor.getNestedTypes().get(0);
				FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadMeta_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadMeta_descriptor, new String[]{"Id", "Visible", "Advanced", "NextId"});
				FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadControl_descriptor = (Descriptors.Descriptor) FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_descriptor.getNestedTypes().get(1);
				FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadControl_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(FeedReadVectorWrapper.internal_static_weibo_FeedReadVector_FeedReadControl_descriptor, new String[]{"LastId", "Page", "LastTime", "Remind"});
				return null;
			}
		};
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
	}
}
