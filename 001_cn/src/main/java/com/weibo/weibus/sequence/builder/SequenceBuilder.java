/*
 * Collects memcached, mysql and redis steps into one SequencePackage and serializes it with
 * buildUp. All three resource builders hold the same package object, so steps added through any of
 * them go into that one package. The builders must be rebuilt whenever the package is replaced,
 * which setSequencePackage does through init. The app id and execute mode are stored on the
 * package, and the one-argument resource methods read the app id from it when called.
 */
package com.weibo.weibus.sequence.builder;

import com.weibo.weibus.sequence.model.ExecuteMode;
import com.weibo.weibus.sequence.model.SequencePackage;

public class SequenceBuilder {
	private SequencePackage sequencePackage;

	private MemcachedBuilder memcachedBuilder;

	private MysqlBuilder mysqlBuilder;

	private RedisBuilder redisBuilder;

	public SequenceBuilder() {
		sequencePackage = new SequencePackage();
		init();
	}

	/**
	 * Clones the source's package only when it holds at least one message. A null source, null
	 * package or empty package yields a fresh package, so the source's app id and execute mode are
	 * not carried over in that case.
	 */
	public SequenceBuilder(SequenceBuilder sequenceBuilder) {
		if (sequenceBuilder == null
				|| sequenceBuilder.getSequencePackage() == null
				|| sequenceBuilder.getSequencePackage().size() <= 0) {
			sequencePackage = new SequencePackage();
		} else {
			sequencePackage = sequenceBuilder.getSequencePackage().clone();
		}
		init();
	}

	public SequenceBuilder(String appId) {
		this();
		setAppId(appId);
	}

	public SequenceBuilder(ExecuteMode mode) {
		this();
		setExecuteMode(mode);
	}

	public SequenceBuilder(String appId, ExecuteMode mode) {
		this();
		setAppId(appId);
		setExecuteMode(mode);
	}

	private void init() {
		memcachedBuilder = new MemcachedBuilder(sequencePackage);
		mysqlBuilder = new MysqlBuilder(sequencePackage);
		redisBuilder = new RedisBuilder(sequencePackage);
	}

	public void append(SequenceBuilder builder) {
		if (builder == null || builder.getSequencePackage() == null
				|| builder.getSequencePackage().size() <= 0) {
			return;
		}
		
		// Only the messages are copied, and this builder's app id and execute mode stay unchanged.
		// A null or empty source is a no-op.
		this.sequencePackage.addAll(builder.getSequencePackage().getSequenceMessage());
	}

	public byte[] buildUp() {
		return sequencePackage.toPb();
	}

	public void setAppId(String appId) {
		sequencePackage.setAppId(appId);
	}

	public void setExecuteMode(ExecuteMode mode) {
		sequencePackage.setExecuteMode(mode);
	}

	public MemcachedBuilder getMemcached() {
		return memcachedBuilder;
	}

	public MysqlBuilder getMysql() {
		return mysqlBuilder;
	}

	public RedisBuilder getRedis() {
		return redisBuilder;
	}

	public SequencePackage getSequencePackage() {
		return sequencePackage;
	}

	/**
	 * Replacing the package rebuilds the resource builders, so getMemcached, getMysql and
	 * getRedis write to the new package.
	 */
	public void setSequencePackage(SequencePackage sequencePackage) {
		this.sequencePackage = sequencePackage;
		init();
	}

	/**
	 * Builds a one-step parallel package as a usage sample and discards the bytes.
	 */
	public static void main(String[] args) {
		SequenceBuilder builder = new SequenceBuilder();
		builder.setExecuteMode(ExecuteMode.parallel);

		builder.getMemcached().set("aa", "bb");
		builder.buildUp();
	}
}
