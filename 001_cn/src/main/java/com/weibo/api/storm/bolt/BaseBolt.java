/*
 * Base for Storm bolts that holds an id and the output collector used to emit tuples; prepare
 * keeps the collector Storm passes in, and setCollector lets it be set directly.
 */
package com.weibo.api.storm.bolt;

import java.util.Map;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.IRichBolt;

/**
 * bolt的基类：有一个id，经collector向下游发tuple；由BoltFactory用BasicBolt包装后交给storm。
 */
public abstract class BaseBolt implements IRichBolt {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * Null until prepare or setCollector runs, so emitting earlier fails.
	 */
	protected OutputCollector collector;

	@Override
	public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
		this.collector = collector;
	}

	@Override
	public void cleanup() {
	}

	@Override
	public Map<String, Object> getComponentConfiguration() {
		// Null means the bolt has no component-specific configuration.
		return null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCollector(OutputCollector collector) {
		this.collector = collector;
	}
}
