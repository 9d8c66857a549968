/*
 * Parses raw bytes into the Kafka message envelope through the generated protobuf parser, throwing
 * InvalidProtocolBufferException on malformed input.
 */
package com.weibo.api.storm.utils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.weibo.api.kafka.model.KafkaMessageProto;

/**
 * Kafka消息信封的PB解析。
 */
public class KafkaMessagePbUtil {

	public static KafkaMessageProto.KafkaMessage parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
		return KafkaMessageProto.KafkaMessage.parseFrom(bytes);
	}
}
