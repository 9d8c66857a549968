/*
 * Builds one NormalQueueClientWraper per endpoint, each over its own QueueClient, all sharing the
 * same queue and data config. The map overload does this for each partition name.
 */
package com.weibo.weibus.queue.wrapper;

import com.weibo.weibus.client.WeibusQueueClient;
import com.weibo.weibus.model.Endpoint;
import com.weibo.weibus.queue.client.QueueClient;
import com.weibo.weibus.queue.config.DataConfig;
import com.weibo.weibus.queue.config.QueueConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按队列地址创建队列客户端：每个地址一个NormalQueueClientWraper。
 */
public class QueueClientWrapperFactory {

	public static List<WeibusQueueClient> create(List<Endpoint> endpoints, QueueConfig queueConfig, DataConfig dataConfig) {
		List<WeibusQueueClient> clients = new ArrayList<WeibusQueueClient>();
		// Null endpoints give an empty list rather than null.
		if (endpoints != null) {
			for (Endpoint endpoint : endpoints) {
				// Each QueueClient is configured, and init is called on its cache client, during
				// this loop.
				clients.add(new NormalQueueClientWraper(new QueueClient(endpoint, queueConfig), dataConfig));
			}
		}
		return clients;
	}

	/**
	 * 按partition分组的地址，结果保持同样的分组
	 */
	public static Map<String, List<WeibusQueueClient>> create(Map<String, List<Endpoint>> endpoints, QueueConfig queueConfig,
			DataConfig dataConfig) {
		// LinkedHashMap keeps the input's partition order, although QueueWriteStrategy sorts the
		// names again.
		Map<String, List<WeibusQueueClient>> clients = new LinkedHashMap<String, List<WeibusQueueClient>>();
		if (endpoints != null) {
			for (Map.Entry<String, List<Endpoint>> entry : endpoints.entrySet()) {
				clients.put(entry.getKey(), create(entry.getValue(), queueConfig, dataConfig));
			}
		}
		return clients;
	}
}
