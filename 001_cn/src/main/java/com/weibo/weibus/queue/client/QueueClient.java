/*
 * Wraps one VikaCacheClient bound to a single endpoint. The constructor applies settings and then
 * calls init. set and get pass straight through, with the topic used as the cache key, and destroy
 * hands shutdown to the cache client.
 */
package com.weibo.weibus.queue.client;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;

import com.weibo.weibus.model.Endpoint;
import com.weibo.weibus.queue.config.QueueConfig;
import com.weibo.weibus.queue.model.QueueMessage;

/**
 * 一台队列服务器（memcacheq协议）的客户端：set把消息写到topic队列的队尾，get取出队头。
 * <p>
 * 队列服务器不区分读者，appId只用来标识读者；includePosition要求的位置由服务器给出，
 * memcacheq不记位置，读出的消息位置为-1。
 */
public class QueueClient {

	private final Endpoint endpoint;

	private final VikaCacheClient client;

	public QueueClient(Endpoint endpoint, QueueConfig queueConfig) {
		this.endpoint = endpoint;
		this.client = new VikaCacheClient();
		// The server address is the endpoint's host:port text.
		client.setServerPort(endpoint.toString());
		// A null config keeps the cache client's own defaults. A connection count of zero or less
		// also leaves that setting at its default.
		if (queueConfig != null) {
			if (queueConfig.getMinSpareConnections() > 0) {
				client.setMinSpareConnections(queueConfig.getMinSpareConnections());
			}
			if (queueConfig.getMaxSpareConnections() > 0) {
				client.setMaxSpareConnections(queueConfig.getMaxSpareConnections());
			}
			client.setCompressEnable(queueConfig.isCompressEnable());
			client.setPrimitiveAsString(queueConfig.isPrimitiveAsString());
		}
		client.init();
	}

	public boolean set(String topic, Object data) {
		return client.set(topic, data);
	}

	public QueueMessage get(String topic, String appId, boolean includePosition) {
		// appId and includePosition do not affect the read. When the cache client returns null,
		// the method returns null instead of a message.
		Object data = client.get(topic);
		if (data == null) {
			return null;
		}
		return new QueueMessage(data, -1L);
	}

	public Endpoint getEndpoint() {
		return endpoint;
	}

	public void destroy() {
		client.destroy();
	}
}
