/*
 * Mutable bean for one IDC's bus settings. Getters and setters apply no validation or defaults, so
 * any field is null until it is set. The remote and broker clusters are maps keyed by name, while
 * the local cluster is a single object.
 */
package com.weibo.weibus.model;

import java.util.Map;

/**
 * 一个IDC的消息总线配置：名字、读写的topic和各节点集群。
 * <ul>
 * <li>topic：业务消息的topic，生产者默认写入、消费者默认读取；</li>
 * <li>localTopic：写入本地队列集群时的topic；</li>
 * <li>brokerTopic：写入Broker队列集群时的topic；</li>
 * <li>localNodeCluster：本地队列集群；remoteNodeCluster、brokerNodeCluster：按名字的远程、Broker队列集群。</li>
 * </ul>
 */
public class IdcInfo {

	private String name;

	private String topic;

	private String localTopic;

	private String brokerTopic;

	private LocalNodeCluster localNodeCluster;

	/**
	 * Keyed by cluster name; toString prints only these keys.
	 */
	private Map<String, RemoteNodeCluster> remoteNodeCluster;

	private Map<String, BrokerNodeCluster> brokerNodeCluster;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getLocalTopic() {
		return localTopic;
	}

	public void setLocalTopic(String localTopic) {
		this.localTopic = localTopic;
	}

	public String getBrokerTopic() {
		return brokerTopic;
	}

	public void setBrokerTopic(String brokerTopic) {
		this.brokerTopic = brokerTopic;
	}

	public LocalNodeCluster getLocalNodeCluster() {
		return localNodeCluster;
	}

	public void setLocalNodeCluster(LocalNodeCluster localNodeCluster) {
		this.localNodeCluster = localNodeCluster;
	}

	public Map<String, RemoteNodeCluster> getRemoteNodeCluster() {
		return remoteNodeCluster;
	}

	public void setRemoteNodeCluster(Map<String, RemoteNodeCluster> remoteNodeCluster) {
		this.remoteNodeCluster = remoteNodeCluster;
	}

	public Map<String, BrokerNodeCluster> getBrokerNodeCluster() {
		return brokerNodeCluster;
	}

	public void setBrokerNodeCluster(Map<String, BrokerNodeCluster> brokerNodeCluster) {
		this.brokerNodeCluster = brokerNodeCluster;
	}

	@Override
	public String toString() {
		// Each null field prints as null instead of throwing. Only the local endpoints and the
		// remote and broker cluster names are shown. localTopic and brokerTopic are left out.
		return "IdcInfo[name=" + name + ",topic=" + topic + ",local=" + (localNodeCluster == null ? null : localNodeCluster.getEndpointList())
				+ ",remote=" + (remoteNodeCluster == null ? null : remoteNodeCluster.keySet()) + ",broker="
				+ (brokerNodeCluster == null ? null : brokerNodeCluster.keySet()) + "]";
	}
}
