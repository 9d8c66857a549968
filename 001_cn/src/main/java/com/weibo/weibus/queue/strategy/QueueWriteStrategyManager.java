/*
 * Public entry points for building a QueueWriteStrategy, whose constructor is package-private.
 */
package com.weibo.weibus.queue.strategy;

import com.weibo.weibus.client.WeibusQueueClient;
import com.weibo.weibus.queue.config.DataConfig;
import com.weibo.weibus.queue.config.HashConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 为队列集群创建写策略
 */
public class QueueWriteStrategyManager {

	/**
	 * 不分partition的队列集群
	 */
	public static QueueWriteStrategy create(List<WeibusQueueClient> clients, HashConfig hashConfig, DataConfig dataConfig) {
		// The flat list becomes a single partition named "0". An empty list leaves no partition,
		// so every set fails.
		return new QueueWriteStrategy(Collections.singletonMap("0", clients), hashConfig, dataConfig);
	}

	/**
	 * 按partition分组的队列集群
	 */
	public static QueueWriteStrategy create(Map<String, List<WeibusQueueClient>> clients, HashConfig hashConfig,
			DataConfig dataConfig) {
		return new QueueWriteStrategy(clients, hashConfig, dataConfig);
	}
}
