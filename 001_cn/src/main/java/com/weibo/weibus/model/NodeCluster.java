/*
 * Base config shared by the node cluster kinds: a plain holder for the data, hash and queue
 * configs, which subclasses extend with their own endpoint fields. Setters store references as
 * given, and each field stays null until its setter is called.
 */
package com.weibo.weibus.model;

import com.weibo.weibus.queue.config.DataConfig;
import com.weibo.weibus.queue.config.HashConfig;
import com.weibo.weibus.queue.config.QueueConfig;

/**
 * 节点集群
 */
public class NodeCluster {

	/**
	 * data config
	 */
	private DataConfig dataConfig;

	/**
	 * hash config
	 */
	private HashConfig hashConfig;

	/**
	 * queue config
	 */
	private QueueConfig queueConfig;

	public DataConfig getDataConfig() {
		return dataConfig;
	}

	public void setDataConfig(DataConfig dataConfig) {
		this.dataConfig = dataConfig;
	}

	public HashConfig getHashConfig() {
		return hashConfig;
	}

	public void setHashConfig(HashConfig hashConfig) {
		this.hashConfig = hashConfig;
	}

	public QueueConfig getQueueConfig() {
		return queueConfig;
	}

	public void setQueueConfig(QueueConfig queueConfig) {
		this.queueConfig = queueConfig;
	}

}
