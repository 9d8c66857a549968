/*
 * Base type for one queue connection on the bus. Subclasses implement get, batched getMulti and
 * set against a topic, and expose their Endpoint. The base class only keeps the DataConfig that
 * describes the queue's data format, which callers read back through getDataConfig.
 */
package com.weibo.weibus.client;

import com.weibo.weibus.model.Endpoint;
import com.weibo.weibus.queue.client.QueueClient;
import com.weibo.weibus.queue.config.DataConfig;
import com.weibo.weibus.queue.model.QueueMessage;

import java.util.List;

/**
 * 消息总线对一个队列的读写，由各wrapper实现；dataConfig为该队列上数据的格式。
 */
public abstract class WeibusQueueClient {

	protected DataConfig dataConfig;

	public WeibusQueueClient(QueueClient queueClient, DataConfig dataConfig) {
		this.dataConfig = dataConfig;
	}

	public abstract QueueMessage get(String topic, String appId) throws Exception;

	public abstract QueueMessage get(String topic, String appId, boolean includePosition) throws Exception;

	public abstract List<QueueMessage> getMulti(String topic, String appId, int maxSize) throws Exception;

	public abstract boolean set(String topic, Object data) throws Exception;

	public abstract Endpoint getEndpoint();

	public DataConfig getDataConfig() {
		return dataConfig;
	}

	@Override
	public String toString() {
		// String.valueOf prints "null" if a subclass returns no endpoint.
		return String.valueOf(getEndpoint());
	}
}
