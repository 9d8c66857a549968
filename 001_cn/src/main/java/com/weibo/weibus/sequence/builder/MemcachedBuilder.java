package com.weibo.weibus.sequence.builder;

import com.weibo.weibus.sequence.model.MemcachedAction;
import com.weibo.weibus.sequence.model.ResourceType;
import com.weibo.weibus.sequence.model.Sequence;
import com.weibo.weibus.sequence.model.SequencePackage;

/**
 * memcached 操作
 * 
 */
public class MemcachedBuilder extends ResourceBuilder {
	
	/**
	 * All builders created from one SequenceBuilder share its package, so each call appends to the
	 * same sequence.
	 */
	public MemcachedBuilder(SequencePackage sequencePackage) {
		super(sequencePackage);
	}

	/**
	 * set
	 * 
	 * @param key
	 * @param value
	 */
	public void set(String key, Object value) {
		set(key, value, sequencePackage.getAppId());
	}
	
	/**
	 * set
	 * 
	 * @param key
	 * @param value
	 * @param appId
	 */
	public void set(String key, Object value, String appId) {
		// Each call appends one memcached set entry to the package; calls are kept in call order.
		Sequence sequenceMessage = new Sequence(ResourceType.memcached, appId,
				MemcachedAction.set.toString(), key);
		sequenceMessage.setValue(value);
		sequencePackage.add(sequenceMessage.toPbMessage());
	}

	/**
	 * set
	 * 
	 * @param key
	 * @param value
	 * @param expireTime
	 */
	public void set(String key, Object value, long expireTime) {
		set(key, value, expireTime, sequencePackage.getAppId());
	}
	
	/**
	 * set
	 * 
	 * @param key
	 * @param value
	 * @param expireTime
	 * @param appId
	 */
	public void set(String key, Object value, long expireTime, String appId) {
		Sequence sequenceMessage = new Sequence(ResourceType.memcached, appId,
				MemcachedAction.set.toString(), key);
		sequenceMessage.setValue(value);
		// The expire time travels as a decimal string in the extension field, e.g. 3600 becomes
		// "3600".
		sequenceMessage.setExtension(String.valueOf(expireTime));
		sequencePackage.add(sequenceMessage.toPbMessage());
	}

	/**
	 * delete
	 * 
	 * @param key
	 */
	public void delete(String key) {
		delete(key, sequencePackage.getAppId());
	}
	
	/**
	 * delete
	 * 
	 * @param key
	 * @param appId
	 */
	public void delete(String key, String appId) {
		// A delete carries only the key; no value or extension is set.
		Sequence sequenceMessage = new Sequence(ResourceType.memcached, appId,
				MemcachedAction.delete.toString(), key);
		sequencePackage.add(sequenceMessage.toPbMessage());
	}
}
