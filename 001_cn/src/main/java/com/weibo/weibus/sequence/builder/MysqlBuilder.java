package com.weibo.weibus.sequence.builder;

import com.weibo.weibus.sequence.model.MysqlAction;
import com.weibo.weibus.sequence.model.ResourceType;
import com.weibo.weibus.sequence.model.Sequence;
import com.weibo.weibus.sequence.model.SequencePackage;

/**
 * mysql 操作
 * 
 */
public class MysqlBuilder extends ResourceBuilder {

	public MysqlBuilder(SequencePackage sequencePackage) {
		super(sequencePackage);
	}

	/**
	 * insert
	 * 
	 * @param rowKey
	 * @param field
	 * @param value
	 */
	public void insert(String rowKey, String field, String value) {
		insert(rowKey, field, value, sequencePackage.getAppId());
	}
	
	/**
	 * insert
	 * 
	 * @param rowKey
	 * @param field
	 * @param value
	 * @param appId
	 */
	public void insert(String rowKey, String field, String value, String appId) {
		// The shorter overloads fill the missing extension and args with null and default appId to
		// the package's appId.
		insert(rowKey, field, value, null, appId);
	}

	/**
	 * insert
	 * 
	 * @param rowKey
	 * @param field
	 * @param value
	 * @param args
	 */
	public void insert(String rowKey, String field, String value,
			Object[] args) {
		insert(rowKey, field, value, args, sequencePackage.getAppId());
	}
	
	/**
	 * insert
	 * 
	 * @param rowKey
	 * @param field
	 * @param value
	 * @param args
	 * @param appId
	 */
	public void insert(String rowKey, String field, String value,
			Object[] args, String appId) {
		insert(rowKey, field, value, null, args, appId);
	}

	/**
	 * insert
	 * 
	 * @param rowKey
	 * @param field
	 * @param value
	 * @param extension
	 * @param args
	 */
	public void insert(String rowKey, String field, String value,
			String extension, Object[] args) {
		insert(rowKey, field, value, extension, args, sequencePackage.getAppId());
	}

	/**
	 * insert
	 * 
	 * @param rowKey
	 * @param field
	 * @param value
	 * @param extension
	 * @param args
	 * @param appId
	 */
	public void insert(String rowKey, String field, String value,
			String extension, Object[] args, String appId) {
		// For mysql, field is carried in the filter slot, and args travel alongside value and
		// filter.
		Sequence sequenceMessage = new Sequence(ResourceType.mysql, appId,
				MysqlAction.insert.toString(), rowKey);
		sequenceMessage.setValue(value);
		sequenceMessage.setFilter(field);
		sequenceMessage.setExtension(extension);
		sequenceMessage.setArgs(args); 
		sequencePackage.add(sequenceMessage.toPbMessage());
	}

	/**
	 * update
	 * 
	 * @param rowKey
	 * @param value
	 * @param filter
	 */
	public void update(String rowKey, String value, String filter) {
		update(rowKey, value, filter, sequencePackage.getAppId());
	}
	
	/**
	 * update
	 * 
	 * @param rowKey
	 * @param value
	 * @param filter
	 * @param appId 业务ID
	 */
	public void update(String rowKey, String value, String filter, String appId) {
		update(rowKey, value, filter, null, appId);
	}
	
	public void update(String rowKey, String value, String filter, Object[] args) {
		update(rowKey, value, filter, args , sequencePackage.getAppId());
	}

	/**
	 * Update sets no extension; value and filter are passed as given, including null.
	 */
	public void update(String rowKey, String value, String filter, Object[] args, String appId) {
		Sequence sequenceMessage = new Sequence(ResourceType.mysql, appId,
				MysqlAction.update.toString(), rowKey);
		sequenceMessage.setValue(value);
		sequenceMessage.setFilter(filter);
		sequenceMessage.setArgs(args);
		sequencePackage.add(sequenceMessage.toPbMessage());
	}

	/**
	 * delete
	 * 
	 * @param rowKey
	 * @param filter
	 */
	public void delete(String rowKey, String filter) {
		delete(rowKey, filter, sequencePackage.getAppId());
	}

	public void delete(String rowKey, String filter, String appId) {
		delete(rowKey, filter, null, appId);
	}

	public void delete(String rowKey, String filter, Object[] args) {
		delete(rowKey, filter, args, sequencePackage.getAppId());
	}
	
	/**
	 * Delete carries no value, only the filter and its args.
	 */
	public void delete(String rowKey, String filter, Object[] args, String appId) {
		Sequence sequenceMessage = new Sequence(ResourceType.mysql, appId,
				MysqlAction.delete.toString(), rowKey);
		sequenceMessage.setFilter(filter);
		sequenceMessage.setArgs(args);
		sequencePackage.add(sequenceMessage.toPbMessage());
	}
}
