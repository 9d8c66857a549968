/*
 * Holds a batch of protobuf sequence messages with its app id, execute mode, retry count and start
 * index, and converts it to and from protobuf bytes. parserPb builds a package from bytes and uses
 * the current time as its id. toPb writes it back without id or clientIp. getSequenceList turns
 * the stored messages into Sequence objects, and clone copies the package with its own message
 * list.
 */
package com.weibo.weibus.sequence.model;

import com.google.protobuf.InvalidProtocolBufferException;
import com.weibo.weibus.protobuf.SequenceMessageWrap;
import com.weibo.weibus.protobuf.SequencePackageWrap;
import com.weibo.weibus.utils.WeibusLogger;

import java.util.ArrayList;
import java.util.List;

public class SequencePackage {
	private long id;
	private String appId;
	private ExecuteMode executeMode = ExecuteMode.getDefault();
	private List<SequenceMessageWrap.SequenceMessage> sequenceMessage;
	private int retryCount = 0;
	private int startExecuteIndex = 0;
	private String clientIp;

	public SequencePackage() {
		this.executeMode = ExecuteMode.getDefault();
		this.sequenceMessage = new ArrayList<SequenceMessageWrap.SequenceMessage>();
	}

	public void add(SequenceMessageWrap.SequenceMessage sequence) {
		sequenceMessage.add(sequence);
	}

	/**
	 * appId and executeMode must be non-null, because generated protobuf setters throw
	 * NullPointerException on null. A package parsed with an unknown mode string has a null
	 * executeMode.
	 */
	public byte[] toPb() {
		SequencePackageWrap.SequencePackage.Builder builder = SequencePackageWrap.SequencePackage.newBuilder();
		builder.setAppId(appId);
		builder.setExecuteMode(executeMode.toString());
		builder.addAllPackage(sequenceMessage);
		builder.setRetryCount(retryCount);
		builder.setStartExecuteIndex(startExecuteIndex);
		return builder.build().toByteArray();
	}

	/**
	 * Always returns a new list, which is empty when there are no messages; messages for which
	 * Sequence.parserPb returns null are dropped, so the result can be shorter than size().
	 */
	public List<Sequence> getSequenceList() {
		List<Sequence> sequenceList = new ArrayList<Sequence>();
		if (sequenceMessage != null && sequenceMessage.size() > 0) {
			for (SequenceMessageWrap.SequenceMessage msg : sequenceMessage) {
				Sequence sequence = Sequence.parserPb(msg);
				if (sequence != null) {
					sequenceList.add(sequence);
				}
			}
		}
		return sequenceList;
	}

	public int size() {
		if (sequenceMessage != null) {
			return sequenceMessage.size();
		}
		return 0;
	}

	@Override
	public SequencePackage clone() {
		SequencePackage pack = new SequencePackage();
		pack.setAppId(this.appId);
		pack.setExecuteMode(this.executeMode);
		pack.setRetryCount(this.retryCount);
		pack.setStartExecuteIndex(this.startExecuteIndex);
		if (this.size() > 0) {
			List<SequenceMessageWrap.SequenceMessage> list = new ArrayList<SequenceMessageWrap.SequenceMessage>();
			for (SequenceMessageWrap.SequenceMessage item : sequenceMessage) {
				list.add(item);
			}
			pack.setSequenceMessage(list);
		}

		return pack;
	}

	/**
	 * Null or empty input leaves the package unchanged.
	 */
	public void addAll(List<SequenceMessageWrap.SequenceMessage> messages) {
		if (messages != null && messages.size() > 0) {
			sequenceMessage.addAll(messages);
		}
	}

	/**
	 * Returns null for null or malformed bytes, logging the parse error. The id is the current
	 * time in milliseconds, so two packages parsed in the same millisecond get the same id. An
	 * unrecognised mode string becomes null, not the default.
	 */
	public static SequencePackage parserPb(byte[] bytes) {
		if (null != bytes) {
			try {
				SequencePackageWrap.SequencePackage pb = SequencePackageWrap.SequencePackage.parseFrom(bytes);
				if (pb == null) {
					return null;
				}
				SequencePackage sequencePackage = new SequencePackage();
				sequencePackage.setId(System.currentTimeMillis());
				sequencePackage.setAppId(pb.getAppId());
				sequencePackage.setExecuteMode(ExecuteMode.get(pb.getExecuteMode()));
				sequencePackage.setSequenceMessage(pb.getPackageList());
				sequencePackage.setRetryCount(pb.getRetryCount());
				sequencePackage.setStartExecuteIndex(pb.getStartExecuteIndex());
				return sequencePackage;
			} catch (InvalidProtocolBufferException e) {
				WeibusLogger.warn("unexpected protobuf msg: ", e);
				return null;
			}
		}
		return null;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public ExecuteMode getExecuteMode() {
		return executeMode;
	}

	public void setExecuteMode(ExecuteMode executeMode) {
		this.executeMode = executeMode;
	}

	public List<SequenceMessageWrap.SequenceMessage> getSequenceMessage() {
		return sequenceMessage;
	}

	public void setSequenceMessage(List<SequenceMessageWrap.SequenceMessage> sequenceMessage) {
		this.sequenceMessage = sequenceMessage;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getStartExecuteIndex() {
		return startExecuteIndex;
	}

	public void setStartExecuteIndex(int startExecuteIndex) {
		this.startExecuteIndex = startExecuteIndex;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

}
