/*
 * Holds the source format, target format and hash settings for one read-to-write route. Each
 * incoming message is handed with them to WeibusMessageWrapper.parser.
 */
package com.weibo.weibus.interpreter;

import com.weibo.weibus.model.WeibusExtensionMessage;
import com.weibo.weibus.model.WeibusMessageWrapper;
import com.weibo.weibus.queue.config.DataConfig;
import com.weibo.weibus.queue.config.HashConfig;

/**
 * 把从源队列读到的消息转为目标队列的格式并算出hash key（由WeibusMessageWrapper完成）。
 */
public class MessageInterpreter {

	private final DataConfig readDataConfig;

	private final DataConfig writeDataConfig;

	private final HashConfig hashConfig;

	public MessageInterpreter(DataConfig readDataConfig, DataConfig writeDataConfig, HashConfig hashConfig) {
		this.readDataConfig = readDataConfig;
		this.writeDataConfig = writeDataConfig;
		this.hashConfig = hashConfig;
	}

	/**
	 * The fields are fixed at construction, so every call uses the same route settings.
	 */
	public WeibusExtensionMessage process(Object msg) {
		return WeibusMessageWrapper.parser(msg, readDataConfig, writeDataConfig, hashConfig);
	}
}
