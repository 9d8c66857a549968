/*
 * Serializes a SequenceBuilder and hands the bytes to a WeibusIdcClient, which must be set through
 * setWeibusIdcClient before process is called. A null builder and empty or null bytes are skipped.
 * A failed send or a missing client is only logged, not thrown. Each process call logs its elapsed
 * time, including skipped calls.
 */
package com.weibo.weibus.sequence.builder;

import com.weibo.weibus.client.WeibusIdcClient;
import com.weibo.weibus.sequence.model.MessageHandlerWay;
import com.weibo.weibus.utils.WeibusLogger;

/**
 * process序列包
 * 
 * 
 */
public class SequenceDispatcher {
	private MessageHandlerWay messageHandlerWay = MessageHandlerWay
			.getDefault();

	private WeibusIdcClient weibusIdcClient;

	public void process(SequenceBuilder builder) {
		long start = System.currentTimeMillis();
		if (builder != null) {
			byte[] pbByte = builder.buildUp();
			if (pbByte != null && pbByte.length > 0) {
				asyncProcess(pbByte);
			}
		}

		long end = System.currentTimeMillis();
		WeibusLogger.info("weibus process, latency=" + (end - start));
	}

	private void asyncProcess(final byte[] pbByte) {
		if (weibusIdcClient != null) {
			try {
				// The send is issued on the caller's thread, and process waits for this call to
				// return before logging latency.
				weibusIdcClient.set(pbByte);
			} catch (Exception e) {
				WeibusLogger.error("sequence dispatcher failed,", e);
			}
		} else {
			WeibusLogger
					.error("sequence dispatcher failed, weibusIdcClient is null");
		}
	}

	public MessageHandlerWay getMessageHandlerWay() {
		return messageHandlerWay;
	}

	public void setMessageHandlerWay(MessageHandlerWay messageHandlerWay) {
		this.messageHandlerWay = messageHandlerWay;
	}

	public WeibusIdcClient getWeibusIdcClient() {
		return weibusIdcClient;
	}

	public void setWeibusIdcClient(WeibusIdcClient weibusIdcClient) {
		this.weibusIdcClient = weibusIdcClient;
	}
}
