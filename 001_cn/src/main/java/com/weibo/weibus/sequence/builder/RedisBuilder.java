/*
 * Adds Redis incr and decr steps to the SequencePackage it was built with. Each call appends one
 * protobuf-encoded Sequence that holds the resource type, app id, action and key. The one-argument
 * forms read the app id from the package at call time.
 */
package com.weibo.weibus.sequence.builder;

import com.weibo.weibus.sequence.model.RedisAction;
import com.weibo.weibus.sequence.model.ResourceType;
import com.weibo.weibus.sequence.model.Sequence;
import com.weibo.weibus.sequence.model.SequencePackage;

/**
 * redis 操作 
 * 
 */
public class RedisBuilder extends ResourceBuilder {

	public RedisBuilder(SequencePackage sequencePackage) {
		super(sequencePackage);
	}

	/**
	 * incr
	 * 
	 * @param key
	 */
	public void incr(String key) {
		incr(key, sequencePackage.getAppId());
	}

	/**
	 * incr
	 * 
	 * @param key
	 * @param appId
	 */
	public void incr(String key, String appId) {
		// No value or extension is set, so the step carries no amount beyond the action and key.
		Sequence sequenceMessage = new Sequence(ResourceType.redis, appId,
				RedisAction.incr.toString(), key);
		sequencePackage.add(sequenceMessage.toPbMessage());
	}

	/**
	 * decr
	 * 
	 * @param key
	 */
	public void decr(String key) {
		decr(key, sequencePackage.getAppId());
	}
	
	/**
	 * decr
	 * 
	 * @param key
	 * @param appId
	 */
	public void decr(String key, String appId) {
		Sequence sequenceMessage = new Sequence(ResourceType.redis, appId,
				RedisAction.decr.toString(), key);
		sequencePackage.add(sequenceMessage.toPbMessage());
	}

}
